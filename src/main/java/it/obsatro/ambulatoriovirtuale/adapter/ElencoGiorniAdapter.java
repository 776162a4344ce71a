/*
 * Fills each row of a list of days with availability from
 * PrenotazioneFragment.elencoDisponibilitaGroup. Three texts are shown: the date, the
 * ambulatory-and-service text and the free-places text. Three more TextViews receive the agenda
 * date and the service and ambulatory ids. The free-places text is coloured from getNrPosti().
 * getView passes every position to getViewOptimize, which inflates the layout only when no
 * recycled view is offered and otherwise reuses the six TextViews cached in the view's ViewHolder
 * tag.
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

public class ElencoGiorniAdapter extends ArrayAdapter<PrenotazioneFragment.elencoDisponibilitaGroup>{
    public ElencoGiorniAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoGiorniAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter throws
     * UnsupportedOperationException.
     */
    public ElencoGiorniAdapter(@NonNull Context context, int resource, @NonNull PrenotazioneFragment.elencoDisponibilitaGroup[] objects) {
        super(context, resource, objects);
    }

    public ElencoGiorniAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull PrenotazioneFragment.elencoDisponibilitaGroup[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoGiorniAdapter(@NonNull Context context, int resource, @NonNull List<PrenotazioneFragment.elencoDisponibilitaGroup> objects) {
        super(context, resource, objects);
    }

    public ElencoGiorniAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<PrenotazioneFragment.elencoDisponibilitaGroup> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * One per inflated row: its six fields are filled once by findViewById and reused each time
     * the list recycles that row.
     */
    private class ViewHolder {
        TextView txtDataAppuntamento;
        TextView txtAmbulatorio;
        TextView txtNrPosti;
        TextView fieldDataAgenda;
        TextView fieldIdServizio;
        TextView fieldIdAmbulatorio;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return getViewOptimize(position, convertView, parent);

    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Both branches assign holder before any text is set, so this null is never dereferenced.
        ViewHolder holder = null;

        // Only this branch inflates, so the six lookups run once per row view, not once per item
        // shown.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // With no parent given, the row is not attached here; the list attaches the view this
            // method returns.
            convertView = inflater.inflate(R.layout.adapter_elenco_giorni, null);

            holder = new ViewHolder();

            holder.txtDataAppuntamento = (TextView) convertView.findViewById(R.id.txtDataAppuntamento);
            holder.txtAmbulatorio = (TextView) convertView.findViewById(R.id.txtAmbulatorio);
            holder.txtNrPosti = (TextView) convertView.findViewById(R.id.txtNrPosti);
            holder.fieldDataAgenda = (TextView) convertView.findViewById(R.id.fieldDataAgenda);
            holder.fieldIdServizio = (TextView) convertView.findViewById(R.id.fieldIdServizio);
            holder.fieldIdAmbulatorio = (TextView) convertView.findViewById(R.id.fieldIdAmbulatorio);

            convertView.setTag(holder);
        }
        else{
            // The cast holds only for views built by this method, since only they carry a
            // ViewHolder tag.
            holder= (ViewHolder)convertView.getTag();
        }

        // A null element in the list makes the setText calls below throw a NullPointerException.
        PrenotazioneFragment.elencoDisponibilitaGroup details = getItem(position);

        holder.txtDataAppuntamento.setText(details.dataToString());
        holder.txtAmbulatorio.setText(details.AmbAndServ());
        // Text and colour come from different getters: NrPostiLiberi() gives the text, and
        // getNrPosti() below picks its colour.
        holder.txtNrPosti.setText(details.NrPostiLiberi());

        holder.fieldDataAgenda.setText(details.getDataAgenda());
        // String.valueOf turns each id into text, so 7 shows as "7"; if the ids are ints, passing
        // them straight to setText would select the resource-id overload instead.
        holder.fieldIdAmbulatorio.setText(String.valueOf(details.getIdAmbulatorio()));
        holder.fieldIdServizio.setText(String.valueOf(details.getIdServizio()));

        // green when places are free, red otherwise
        if(details.getNrPosti() > 0){
            // Both branches set a colour, so a recycled row never keeps the colour of the item it
            // showed before; a count of 1 lands here, while 0 or a negative count goes to the
            // other branch.
            holder.txtNrPosti.setTextColor(Color.parseColor("#08a130"));
        }else{
            holder.txtNrPosti.setTextColor(Color.parseColor("#D20A11"));
        }

        return convertView;

    }


}
