/*
 * Fills each row of a per-province availability list from
 * PrenotazioneFragment.elencoDispoInformatoriProvincia. The province, the doctor count, the slot
 * count and the province code each go to their own TextView. The doctor-count text is the one
 * coloured, and its colour is decided by getNrSlot(). getView passes every position to
 * getViewOptimize, which inflates the row layout only when the list has no recycled view and
 * otherwise reuses the ViewHolder in the view's tag.
 */
package it.obsatro.ambulatoriovirtuale.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.fragment.PrenotazioneFragment;

import java.util.List;

public class ElencoInformProvinceAdapter extends ArrayAdapter<PrenotazioneFragment.elencoDispoInformatoriProvincia>{
    /**
     * Starts with an empty list; ArrayAdapter's add() grows it later and, with its default
     * notify-on-change, refreshes the list.
     */
    public ElencoInformProvinceAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoInformProvinceAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter
     * throws; the List forms use the given list.
     */
    public ElencoInformProvinceAdapter(@NonNull Context context, int resource, @NonNull PrenotazioneFragment.elencoDispoInformatoriProvincia[] objects) {
        super(context, resource, objects);
    }

    public ElencoInformProvinceAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull PrenotazioneFragment.elencoDispoInformatoriProvincia[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoInformProvinceAdapter(@NonNull Context context, int resource, @NonNull List<PrenotazioneFragment.elencoDispoInformatoriProvincia> objects) {
        super(context, resource, objects);
    }

    public ElencoInformProvinceAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<PrenotazioneFragment.elencoDispoInformatoriProvincia> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Caches the four TextViews of one inflated row as its tag, so recycling the row skips
     * findViewById.
     */
    private class ViewHolder {
      TextView txtProvincia;
      TextView txtNrMedici;
      TextView txtNrSlot;
      TextView fieldSiglaProvincia;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return getViewOptimize(position, convertView, parent);

    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Each branch below assigns holder, so the null start never reaches the setText calls.
        ViewHolder holder = null;

        // A null convertView means nothing can be recycled, so the layout is inflated and its
        // views looked up once.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the row is not attached here; the list attaches the returned
            // view.
            convertView = inflater.inflate(R.layout.adapter_elenco_province, null);

            holder = new ViewHolder();

            holder.txtProvincia = (TextView) convertView.findViewById(R.id.txtProvincia);
            holder.txtNrMedici = (TextView) convertView.findViewById(R.id.txtNrMedici);
            holder.txtNrSlot = (TextView) convertView.findViewById(R.id.txtNrSlot);
            holder.fieldSiglaProvincia = (TextView) convertView.findViewById(R.id.fieldSiglaProvincia);

            convertView.setTag(holder);
        }
        else{
            // Only rows built by this method carry a ViewHolder tag, so the cast relies on the
            // list handing back this adapter's own views.
            holder= (ViewHolder)convertView.getTag();
        }

        // A null list element makes the setText calls below throw a NullPointerException.
        PrenotazioneFragment.elencoDispoInformatoriProvincia details = getItem(position);

        holder.txtProvincia.setText(details.getProvincia());
        holder.txtNrMedici.setText(details.NrMediciString());
        holder.txtNrSlot.setText(details.NrSlotString());

        holder.fieldSiglaProvincia.setText(details.getSiglaProv());

        // green when slots are available, red otherwise
        if(details.getNrSlot() > 0){
            // The colour goes on txtNrMedici while its condition reads getNrSlot(). Both branches
            // set it, so a recycled row never keeps an earlier colour. txtNrSlot is not recoloured
            // here and keeps what the layout gives it. For example, getNrSlot() of 2 lands here.
            holder.txtNrMedici.setTextColor(Color.parseColor("#08a130"));
        }else{
            holder.txtNrMedici.setTextColor(Color.parseColor("#D20A11"));
        }

        return convertView;

    }


}
