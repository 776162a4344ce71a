/*
 * Shows a list of patients, one row per pazientiMedico. Each row displays the text from
 * cognomeNome() and the value from getCf(). getView passes every position to getViewOptimize,
 * which inflates the row layout only when the list has no recycled view and otherwise reuses the
 * ViewHolder saved in that view's tag.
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
import it.obsatro.ambulatoriovirtuale.classi.pazientiMedico;

import java.util.List;

public class ElencoPazientiAdapter extends ArrayAdapter<pazientiMedico>{
    /**
     * Starts with an empty list; ArrayAdapter's add() grows it later and, with its default
     * notify-on-change, refreshes the list.
     */
    public ElencoPazientiAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoPazientiAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter
     * throws; the List forms work on the list passed in.
     */
    public ElencoPazientiAdapter(@NonNull Context context, int resource, @NonNull pazientiMedico[] objects) {
        super(context, resource, objects);
    }

    public ElencoPazientiAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull pazientiMedico[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoPazientiAdapter(@NonNull Context context, int resource, @NonNull List<pazientiMedico> objects) {
        super(context, resource, objects);
    }

    public ElencoPazientiAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<pazientiMedico> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Caches the row's two TextViews as its tag, so a recycled row skips findViewById.
     */
    private class ViewHolder {
      TextView txtCognomeNome;
      TextView txtCF;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Each branch below assigns holder, so the null start never reaches the setText calls.
        ViewHolder holder = null;

        // A null convertView means nothing can be recycled, so a new row is inflated and tagged
        // once.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // With no parent given, the row is not attached here; the list attaches the returned
            // view itself.
            convertView = inflater.inflate(R.layout.adapter_elenco_pazienti, null);

            holder = new ViewHolder();

            holder.txtCognomeNome = (TextView) convertView.findViewById(R.id.txtCognomeNome);
            holder.txtCF = (TextView) convertView.findViewById(R.id.txtCF);

            convertView.setTag(holder);
        }
        else{
            // Only views inflated by this method carry a ViewHolder tag, so the cast depends on
            // the list handing back this adapter's own rows.
            holder= (ViewHolder)convertView.getTag();
        }

        // A null list element makes the setText calls below throw a NullPointerException.
        pazientiMedico details = getItem(position);

        holder.txtCognomeNome.setText(details.cognomeNome());
        holder.txtCF.setText(details.getCf());

        return convertView;

    }


}
