/*
 * Binds a list of Event objects to rows of the single_post_eventos2 layout and turns a tap on any
 * row into an emission on a PublishSubject, which the owner reads through getClicks. Each holder
 * looks up its row views once. Each bind copies the event's text fields into those views and sets
 * the row's click listener again.
 */
package es.garvodex.lemur.ui.agenda;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.garvodex.lemur.data.model.Event;
import es.garvodex.lemur.informa.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class EventosAdapter extends RecyclerView.Adapter<EventosAdapter.MyViewHolder> {
    /**
     * Kept by reference, not copied; getItemCount and onBindViewHolder read it directly, so
     * changing it without a notify call leaves the list out of step.
     */
    private List<Event> events;
    /**
     * A PublishSubject has no replay, so a click reaches only the subscribers present when it
     * happens.
     */
    private PublishSubject<Event> clicksSubject = PublishSubject.create();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public TextView miTitulo;
        public TextView descripcion;
        public TextView falta;
        public TextView hora;
        public TextView dia;
        public TextView seccion;

        public MyViewHolder(View view) {
            super(view);
            row = view;
            miTitulo = view.findViewById(R.id.mititulo);
            descripcion = view.findViewById(R.id.descripcion);
            dia = view.findViewById(R.id.dia2);
            hora = view.findViewById(R.id.hora);
            falta = view.findViewById(R.id.falta);
            seccion = view.findViewById(R.id.seccion);
        }
    }

    public EventosAdapter(List<Event> events) {
        this.events = events;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_post_eventos2, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Event event = events.get(position);
        holder.miTitulo.setText(event.getMititulo());
        holder.descripcion.setText(event.getDescripcion());
        holder.dia.setText(event.getDia());
        holder.hora.setText(event.getHora());
        // The falta view shows the event's month value.
        holder.falta.setText(event.getMes());
        holder.seccion.setText(event.getSeccion());
        // Holders are recycled, so the listener is replaced on every bind; it captures this
        // position's event, so a tap emits the item now shown.
        holder.row.setOnClickListener(view -> clicksSubject.onNext(event));
    }

    @Override
    public int getItemCount() {
        return events.size();
    }

    public Observable<Event> getClicks() {
        return clicksSubject;
    }
}
