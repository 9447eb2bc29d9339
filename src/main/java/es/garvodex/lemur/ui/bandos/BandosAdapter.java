/*
 * Binds Bando items to single_post_bandos rows and reports row taps through a PublishSubject
 * exposed by getClicks. Each row shows the title, a plain-text preview of the bando body, the date
 * and the section. The body is HTML-like text that onBindViewHolder flattens with a chain of regex
 * replacements before display.
 */
package es.garvodex.lemur.ui.bandos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.garvodex.lemur.data.model.Bando;
import es.garvodex.lemur.informa.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class BandosAdapter extends RecyclerView.Adapter<BandosAdapter.MyViewHolder> {
    private List<Bando> bandos;
    private PublishSubject<Bando> clickSubject = PublishSubject.create();


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView seccion;
        public TextView descripcion;
        public TextView title;
        public TextView fecha;
        public View row;

        public MyViewHolder(View view) {
            super(view);
            row = view;
            title = view.findViewById(R.id.title);
            descripcion = view.findViewById(R.id.descripcion);
            seccion = view.findViewById(R.id.username);
            fecha = view.findViewById(R.id.fecha);
        }
    }

    public BandosAdapter(List<Bando> items) {
        bandos = items;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_post_bandos, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Bando bando = bandos.get(position);
        holder.title.setText(bando.getTitulo());

        String texto = bando.getBando();
        // Complete tags become spaces; for example, "<p>Hola&nbsp;mundo</p>" turns into "
        // Hola&nbsp;mundo " here and " Hola mundo " after the entity steps below.
        texto = texto.replaceAll("<(.*?)\\>", " ");
        // The pattern ends in an escaped newline, so when a '<' starts a tag that runs to a line
        // break, everything up to that break is replaced.
        texto = texto.replaceAll("<(.*?)\\\n", " ");
        // Only the first match is replaced: text from the start up to the first '>' left after the
        // previous steps becomes one space.
        texto = texto.replaceFirst("(.*?)\\>", " ");
        texto = texto.replaceAll("&nbsp;"," ");
        texto = texto.replaceAll("&amp;"," ");
        texto = texto.replaceAll("\\<.*?>", "");

        holder.descripcion.setText(texto);
        holder.fecha.setText(bando.getFecha());
        holder.seccion.setText(bando.getSeccion());

        // Set again on every bind because holders are recycled; the lambda captures this row's
        // bando.
        holder.row.setOnClickListener(view -> clickSubject.onNext(bando));
    }

    @Override
    public int getItemCount() {
        return bandos.size();
    }

    public Observable<Bando> getClicks() {
        return clickSubject;
    }
}
