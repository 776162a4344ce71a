/*
 * Fills each row of a per-doctor availability list from
 * PrenotazioneFragment.elencoDispoInformatoriMedico. The doctor's name, the locality, a combined
 * ambulatory-and-slot text, the province code and the doctor id each go to a TextView. The
 * combined text is coloured from getNrSlot(). getView passes every position to getViewOptimize,
 * which inflates the row layout only when no recycled view is offered and otherwise reuses the
 * ViewHolder kept in the view's tag.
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

public class ElencoInformMediciAdapter extends ArrayAdapter<PrenotazioneFragment.elencoDispoInformatoriMedico>{
    public ElencoInformMediciAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoInformMediciAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter throws
     * UnsupportedOperationException.
     */
    public ElencoInformMediciAdapter(@NonNull Context context, int resource, @NonNull PrenotazioneFragment.elencoDispoInformatoriMedico[] objects) {
        super(context, resource, objects);
    }

    public ElencoInformMediciAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull PrenotazioneFragment.elencoDispoInformatoriMedico[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoInformMediciAdapter(@NonNull Context context, int resource, @NonNull List<PrenotazioneFragment.elencoDispoInformatoriMedico> objects) {
        super(context, resource, objects);
    }

    public ElencoInformMediciAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<PrenotazioneFragment.elencoDispoInformatoriMedico> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Holds the five TextViews looked up once per inflated row; it travels with the row as its
     * tag, so recycled rows are rebound directly.
     */
    private class ViewHolder {
      TextView txtNomeMedico;
      TextView txtLocalita;
      TextView txtSlot;
      TextView fieldSiglaProvincia;
      TextView fieldIdMedico;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return getViewOptimize(position, convertView, parent);

    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Both branches assign holder before use, so this null is never dereferenced.
        ViewHolder holder = null;

        // Only a missing convertView leads to inflation and the five lookups; a recycled view
        // skips them.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // With no parent given, the row is not attached here; the list attaches the view this
            // method returns.
            convertView = inflater.inflate(R.layout.adapter_elenco_medici, null);

            holder = new ViewHolder();

            holder.txtNomeMedico = (TextView) convertView.findViewById(R.id.txtNomeMedico);
            holder.txtLocalita = (TextView) convertView.findViewById(R.id.txtLocalita);
            holder.txtSlot = (TextView) convertView.findViewById(R.id.txtSlot);
            holder.fieldSiglaProvincia = (TextView) convertView.findViewById(R.id.fieldSiglaProvincia);
            holder.fieldIdMedico = (TextView) convertView.findViewById(R.id.fieldIdMedico);

            convertView.setTag(holder);
        }
        else{
            // The cast holds only for rows this method inflated, because only they were given a
            // ViewHolder tag.
            holder= (ViewHolder)convertView.getTag();
        }

        // A null list element makes the setText calls below throw a NullPointerException.
        PrenotazioneFragment.elencoDispoInformatoriMedico details = getItem(position);

        holder.txtNomeMedico.setText(details.getNomeMedico());
        holder.txtLocalita.setText(details.getLocalita());
        // Two counts share one TextView, joined by a single space, so the colour chosen below
        // applies to both of them.
        holder.txtSlot.setText(details.NrAmbulatoriString() + " " + details.NrSlotString());
        holder.fieldSiglaProvincia.setText(details.getSiglaProv());
        // String.valueOf turns the id into text, so 42 shows as "42"; if the id is an int, passing
        // it straight to setText would select the resource-id overload.
        holder.fieldIdMedico.setText(String.valueOf(details.getIdMedico()));

        // green when slots are available, red otherwise
        if(details.getNrSlot() > 0){
            // Both branches set a colour, so a recycled row never keeps the previous item's
            // colour; getNrSlot() of 1 or more lands here, and 0 goes to the other branch.
            holder.txtSlot.setTextColor(Color.parseColor("#08a130"));
        }else{
            holder.txtSlot.setTextColor(Color.parseColor("#D20A11"));
        }

        return convertView;

    }


}
