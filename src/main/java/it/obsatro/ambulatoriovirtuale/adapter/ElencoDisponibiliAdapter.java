/*
 * Fills each row of an availability list from one PrenotazioneFragment.elencoDisponibilitaDetail:
 * the texts from dataToString() and AmbAndServ(), plus the agenda id, each go to their own
 * TextView. getView hands every position to getViewOptimize. That method inflates the row layout
 * only when the list offers no recycled view, and otherwise reuses the ViewHolder kept in that
 * view's tag. The resource ids given to the constructors are kept by ArrayAdapter for its own
 * drop-down views, while normal rows always use the fixed layout below.
 */
package it.obsatro.ambulatoriovirtuale.adapter;

import android.app.Activity;
import android.content.Context;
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

public class ElencoDisponibiliAdapter extends ArrayAdapter<PrenotazioneFragment.elencoDisponibilitaDetail>{
    /**
     * Starts with an empty list; items added later through ArrayAdapter's add() show up because it
     * notifies the list on change by default.
     */
    public ElencoDisponibiliAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoDisponibiliAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter
     * throws; the List forms use the list passed in.
     */
    public ElencoDisponibiliAdapter(@NonNull Context context, int resource, @NonNull PrenotazioneFragment.elencoDisponibilitaDetail[] objects) {
        super(context, resource, objects);
    }

    public ElencoDisponibiliAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull PrenotazioneFragment.elencoDisponibilitaDetail[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoDisponibiliAdapter(@NonNull Context context, int resource, @NonNull List<PrenotazioneFragment.elencoDisponibilitaDetail> objects) {
        super(context, resource, objects);
    }

    public ElencoDisponibiliAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<PrenotazioneFragment.elencoDisponibilitaDetail> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Holds the three TextViews looked up once per inflated row, so recycled rows are rebound
     * without searching the layout again.
     */
    private class ViewHolder {
        TextView txtDataAppuntamento;
        TextView txtAmbulatorio;
        TextView fieldIdAgenda;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return getViewOptimize(position, convertView, parent);

    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Each branch below assigns holder, so it is never null by the time the texts are set.
        ViewHolder holder = null;

        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the row is not attached here; the list attaches the returned
            // view itself.
            convertView = inflater.inflate(R.layout.adapter_elenco_disponibili, null);

            holder = new ViewHolder();

            holder.txtDataAppuntamento = (TextView) convertView.findViewById(R.id.txtDataAppuntamento);
            holder.txtAmbulatorio = (TextView) convertView.findViewById(R.id.txtAmbulatorio);
            holder.fieldIdAgenda = (TextView) convertView.findViewById(R.id.fieldIdAgenda);

            convertView.setTag(holder);
        }
        else{
            // The tag was set when this view was first inflated, so the cast succeeds only for
            // rows this method built.
            holder= (ViewHolder)convertView.getTag();
        }

        // A null list element makes the setText calls below throw a NullPointerException.
        PrenotazioneFragment.elencoDisponibilitaDetail details = getItem(position);

        holder.txtDataAppuntamento.setText(details.dataToString());
        holder.txtAmbulatorio.setText(details.AmbAndServ());
        // String.valueOf turns the id into text, so an id of 12 shows as "12"; if the id is an
        // int, passing it straight to setText would pick the resource-id overload instead.
        holder.fieldIdAgenda.setText(String.valueOf(details.getIdAgenda()));

        return convertView;

    }


}
