/*
 * Binds a list of businesses to rows that show each name, and exposes two click streams: one for
 * the whole row and one for the info view. Listeners are set on every bind and push the bound
 * Business into a PublishSubject. Subscribers therefore receive only clicks made after they
 * subscribe.
 */
package es.garvodex.lemur.ui.business;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.garvodex.lemur.data.model.Business;
import es.garvodex.lemur.informa.R;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

public class BusinessesAdapter extends RecyclerView.Adapter<BusinessesAdapter.MyViewHolder> {
    private List<Business> businessList;

    /**
     * Row clicks and info clicks go to separate subjects, so callers can route them to different
     * screens.
     */
    private PublishSubject<Business> rowClicksSubject = PublishSubject.create();
    private PublishSubject<Business> infoClicksSubject = PublishSubject.create();

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        View row, info ,arrow;

        MyViewHolder(View view) {
            super(view);
            row = view;
            info = view.findViewById(R.id.verInformacionComercio);
            arrow = view.findViewById(R.id.abrirComunicadosComercio);
            textView = view.findViewById(R.id.titulo_categoria);
        }
    }

    public BusinessesAdapter(List<Business> businessList) {
        this.businessList = businessList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.single_post_comercios, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Business business = businessList.get(position);
        holder.textView.setText(business.getNombre_comercio());
        // The lambdas capture the business at this position. Rebinding a recycled holder replaces
        // both listeners, so a click always reports the row's current item.
        holder.info.setOnClickListener(v -> infoClicksSubject.onNext(business));
        holder.row.setOnClickListener(v -> rowClicksSubject.onNext(business));
    }

    @Override
    public int getItemCount() {
        return businessList.size();
    }

    public Observable<Business> getInfoClicks() {
        return infoClicksSubject;
    }

    public Observable<Business> getRowClicks() {
        return rowClicksSubject;
    }
}
