/*
 * Shows category names as rows and turns each row tap into the category string, emitted on a
 * PublishSubject that getClicks exposes.
 */
package es.garvodex.lemur.ui.bandos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.garvodex.lemur.informa.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class CategoriasAdapter extends RecyclerView.Adapter<CategoriasAdapter.MyViewHolder> {

    /**
     * Held by reference exactly as passed to the constructor.
     */
    private List<String> categories;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public View row;
        public MyViewHolder(View row) {
            super(row);
            this.row = row;
            textView = row.findViewById(R.id.titulo_categoria);
        }
    }

    public CategoriasAdapter(List<String> categories) {
        this.categories = categories;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_post_categoria, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final String category = categories.get(position);
        holder.textView.setText(category);

        // The listener is reassigned on every bind, so a recycled row emits the category it
        // currently shows.
        holder.row.setOnClickListener(view -> clicksSubject.onNext(category));
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * PublishSubject delivers only taps made after subscribing; earlier taps are not replayed.
     */
    private PublishSubject<String> clicksSubject = PublishSubject.create();

    public Observable<String> getClicks() {
        return clicksSubject;
    }
}
