/*
 * Displays a list of Telefono items as rows showing number and concept, and turns each row tap
 * into an emission on a hot stream that callers obtain through getClicks and subscribe to.
 */
package es.garvodex.lemur.ui.telefonos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.garvodex.lemur.data.model.Telefono;
import es.garvodex.lemur.informa.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class TelefonosAdapter extends RecyclerView.Adapter<TelefonosAdapter.MyViewHolder> {

	/**
	 * A PublishSubject is hot: only subscribers present at the moment of a tap receive it, so
	 * getClicks must be subscribed before taps matter; one subject serves every row and never
	 * completes.
	 */
	private PublishSubject<Telefono> clicksSubject = PublishSubject.create();
	private List<Telefono> telefonos = null;

	public TelefonosAdapter(List<Telefono> telefonos) {
		this.telefonos = telefonos;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView telefono;
		public TextView concepto;
		public View row;

		public MyViewHolder(View view) {
			super(view);
			row = view;
			telefono = view.findViewById(R.id.title);
			concepto = view.findViewById(R.id.descripcion);
		}
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_post_telefonos, parent, false);
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		final Telefono telefono = telefonos.get(position);
		holder.telefono.setText(telefono.getTelefono());
		holder.concepto.setText(telefono.getConcepto());
		// The listener is reset on every bind, so a recycled holder emits the item at its current
		// position instead of the one it first showed.
		holder.row.setOnClickListener(view -> clicksSubject.onNext(telefono));
	}

	@Override
	public int getItemCount() {
		return telefonos.size();
	}

	public Observable<Telefono> getClicks() {
		return clicksSubject;
	}
}
