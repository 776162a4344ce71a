/*
 * Fills each row of a per-district availability list from
 * PrenotazioneFragment.elencoDispoInformatoriDistretto. The province, the district, a combined
 * doctor-and-slot text and the province code each go to a TextView. The combined text is coloured
 * from getNrSlot(). getView delegates every position to getViewOptimize, which inflates the row
 * layout only when the list has no recycled view and otherwise reuses the ViewHolder saved in the
 * view's tag.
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

public class ElencoInformDistrettiAdapter extends ArrayAdapter<PrenotazioneFragment.elencoDispoInformatoriDistretto>{
    /**
     * Starts with an empty list; ArrayAdapter's add() grows it later and, with its default
     * notify-on-change, refreshes the list.
     */
    public ElencoInformDistrettiAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoInformDistrettiAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter
     * throws; the List forms work on the list passed in.
     */
    public ElencoInformDistrettiAdapter(@NonNull Context context, int resource, @NonNull PrenotazioneFragment.elencoDispoInformatoriDistretto[] objects) {
        super(context, resource, objects);
    }

    public ElencoInformDistrettiAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull PrenotazioneFragment.elencoDispoInformatoriDistretto[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoInformDistrettiAdapter(@NonNull Context context, int resource, @NonNull List<PrenotazioneFragment.elencoDispoInformatoriDistretto> objects) {
        super(context, resource, objects);
    }

    public ElencoInformDistrettiAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<PrenotazioneFragment.elencoDispoInformatoriDistretto> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Caches the four TextViews of one inflated row, so recycling a row skips findViewById; it is
     * stored as that row's tag.
     */
    private class ViewHolder {
      TextView txtProvincia;
      TextView txtDistretto;
      TextView txtSlot;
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

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // views looked up just this once.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the row is not attached here; the list attaches the returned
            // view itself.
            convertView = inflater.inflate(R.layout.adapter_elenco_distretti, null);

            holder = new ViewHolder();

            holder.txtProvincia = (TextView) convertView.findViewById(R.id.txtProvincia);
            holder.txtDistretto = (TextView) convertView.findViewById(R.id.txtDistretto);
            holder.txtSlot = (TextView) convertView.findViewById(R.id.txtSlot);
            holder.fieldSiglaProvincia = (TextView) convertView.findViewById(R.id.fieldSiglaProvincia);

            convertView.setTag(holder);
        }
        else{
            // Only views built by this method carry a ViewHolder tag, so the cast depends on the
            // list handing back this adapter's own rows.
            holder= (ViewHolder)convertView.getTag();
        }

        PrenotazioneFragment.elencoDispoInformatoriDistretto details = getItem(position);
        // A null list element throws here.
        holder.txtProvincia.setText(details.getProvincia());
        holder.txtDistretto.setText(details.getDistretto());
        // The doctor-count and slot-count texts share one TextView, joined by a single space. The
        // slot colour below therefore covers both.
        holder.txtSlot.setText(details.NrMediciString() + " " + details.NrSlotString());

        holder.fieldSiglaProvincia.setText(details.getSiglaProv());

        // green when slots are available, red otherwise
        if(details.getNrSlot() > 0){
            // Both branches set a colour, so a recycled row never keeps the previous item's
            // colour; getNrSlot() of 3 lands here, and 0 takes the red branch.
            holder.txtSlot.setTextColor(Color.parseColor("#08a130"));
        }else{
            holder.txtSlot.setTextColor(Color.parseColor("#D20A11"));
        }

        // When a recycled view was offered, that same view is returned, now bound to this
        // position's item.
        return convertView;

    }


}
