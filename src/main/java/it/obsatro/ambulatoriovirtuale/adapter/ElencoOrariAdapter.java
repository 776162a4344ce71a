/*
 * Shows a list of opening hours, one row per BottomSheetOrari.Orari. Each row displays a short
 * upper-case day label cut from getDescrizioneGiorno() and the text from getDescrizione(). getView
 * passes every position to getViewOptimize, which inflates the row layout only when the list
 * offers no recycled view and otherwise reuses the two TextViews cached in the view's ViewHolder
 * tag.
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
import it.obsatro.ambulatoriovirtuale.fragment.BottomSheetOrari;

import java.util.List;

public class ElencoOrariAdapter extends ArrayAdapter<BottomSheetOrari.Orari>{
    public ElencoOrariAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoOrariAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter throws
     * UnsupportedOperationException.
     */
    public ElencoOrariAdapter(@NonNull Context context, int resource, @NonNull BottomSheetOrari.Orari[] objects) {
        super(context, resource, objects);
    }

    public ElencoOrariAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull BottomSheetOrari.Orari[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoOrariAdapter(@NonNull Context context, int resource, @NonNull List<BottomSheetOrari.Orari> objects) {
        super(context, resource, objects);
    }

    public ElencoOrariAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<BottomSheetOrari.Orari> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Holds the two TextViews found once per inflated row, stored as the row's tag so recycled
     * rows are rebound without new lookups.
     */
    private class ViewHolder {
        TextView txtGiorno;
        TextView txtDescrizione;

    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Both branches assign holder before any text is set, so this null is never dereferenced.
        ViewHolder holder = null;

        // Only when no recycled view is offered is the layout inflated and searched; otherwise the
        // cached views are reused.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the row is not attached here; the list attaches the view
            // this method returns.
            convertView = inflater.inflate(R.layout.adapter_orariasl, null);

            holder = new ViewHolder();

            holder.txtGiorno = (TextView) convertView.findViewById(R.id.txtGiorno);
            holder.txtDescrizione = (TextView) convertView.findViewById(R.id.txtDescrizione);

            convertView.setTag(holder);
        }
        else{
            // The cast holds only for views built by this method, since only they carry a
            // ViewHolder tag.
            holder= (ViewHolder)convertView.getTag();
        }

        // A null element, or a null day description, makes the next line throw a
        // NullPointerException.
        BottomSheetOrari.Orari details = getItem(position);

        // abbreviated day name, e.g. the first three letters in upper case
        holder.txtGiorno.setText(details.getDescrizioneGiorno().substring(0, 3).toUpperCase());
        // A day description shorter than three characters makes the line above throw
        // StringIndexOutOfBoundsException before this text is set; "lunedì" gives "LUN", and
        // toUpperCase follows the default locale.
        holder.txtDescrizione.setText(details.getDescrizione());

        return convertView;

    }


}
