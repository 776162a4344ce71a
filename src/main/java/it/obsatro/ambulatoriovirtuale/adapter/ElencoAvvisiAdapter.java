/*
 * Shows a list of notices, one row per BottomSheetAvvisi.avvisi, each row displaying the text from
 * getAvviso(). The constructors differ only in how ArrayAdapter receives the items. getView passes
 * every row to getViewOptimize. That method inflates the row layout only when the list offers no
 * recycled view, and keeps the row's TextView in a ViewHolder stored as the view's tag.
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
import it.obsatro.ambulatoriovirtuale.fragment.BottomSheetAvvisi;

import java.util.List;

public class ElencoAvvisiAdapter extends ArrayAdapter<BottomSheetAvvisi.avvisi>{
    public ElencoAvvisiAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public ElencoAvvisiAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    /**
     * The array forms wrap the array in a fixed-size list, so add or remove on this adapter throws
     * UnsupportedOperationException; the List forms work on the given list itself.
     */
    public ElencoAvvisiAdapter(@NonNull Context context, int resource, @NonNull BottomSheetAvvisi.avvisi[] objects) {
        super(context, resource, objects);
    }

    public ElencoAvvisiAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull BottomSheetAvvisi.avvisi[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoAvvisiAdapter(@NonNull Context context, int resource, @NonNull List<BottomSheetAvvisi.avvisi> objects) {
        super(context, resource, objects);
    }

    public ElencoAvvisiAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<BottomSheetAvvisi.avvisi> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    /**
     * Caches the row's TextView so a recycled row is rebound without another findViewById; one
     * instance lives in the tag of each inflated row.
     */
    private class ViewHolder {
        TextView txtAvviso;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        return getViewOptimize(position, convertView, parent);

    }

    public View getViewOptimize(int position, @Nullable View convertView, @NonNull ViewGroup parent){
        // Both branches below assign holder, so this null start never reaches the setText call.
        ViewHolder holder = null;

        // A null convertView means the list has no recycled row to offer, so a new one is built
        // and tagged; a recycled view must carry the tag set here, or the cast in the else branch
        // fails.
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the inflated row is not attached here; the list attaches the
            // view this method returns.
            convertView = inflater.inflate(R.layout.adapter_avvisi, null);

            holder = new ViewHolder();

            holder.txtAvviso = (TextView) convertView.findViewById(R.id.txtAvviso);

            convertView.setTag(holder);
        }
        else{
            holder= (ViewHolder)convertView.getTag();
        }

        // A null element in the adapter's list makes the next line throw a NullPointerException.
        BottomSheetAvvisi.avvisi details = getItem(position);

        holder.txtAvviso.setText(details.getAvviso());

        return convertView;

    }


}
