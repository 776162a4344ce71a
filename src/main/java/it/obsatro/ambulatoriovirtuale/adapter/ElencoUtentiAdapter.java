package it.obsatro.ambulatoriovirtuale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.fragment.BottomShettDialog;
import it.obsatro.ambulatoriovirtuale.utility.Const;

import java.util.List;

/**
 * Rows of the user list shown in BottomShettDialog, with a mark on the current user.
 */
public class ElencoUtentiAdapter extends ArrayAdapter<BottomShettDialog.utente> {

    public ElencoUtentiAdapter(Context context, int resource) {
        super(context, resource);
    }

    public ElencoUtentiAdapter(Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public ElencoUtentiAdapter(Context context, int resource, BottomShettDialog.utente[] objects) {
        super(context, resource, objects);
    }

    public ElencoUtentiAdapter(Context context, int resource, int textViewResourceId, BottomShettDialog.utente[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public ElencoUtentiAdapter(Context context, int resource, List<BottomShettDialog.utente> objects) {
        super(context, resource, objects);
    }

    public ElencoUtentiAdapter(Context context, int resource, int textViewResourceId, List<BottomShettDialog.utente> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Reuses the row view through its ViewHolder tag. Every field is set again on each bind
     * because recycled rows keep their old state.
     */
    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.adapter_utenti, null);
            holder = new ViewHolder();
            holder.txtNomeCognome = (TextView) convertView.findViewById(R.id.txtNomeCognome);
            holder.fieldIdAccesso = (TextView) convertView.findViewById(R.id.fieldIdAccesso);
            holder.fieldIdTab = (TextView) convertView.findViewById(R.id.fieldIdTab);
            holder.btnSeleziona = (ImageView) convertView.findViewById(R.id.btnSeleziona);
            holder.chkCurrent = (ImageView) convertView.findViewById(R.id.chkCurrent);
            holder.lltipologia = convertView.findViewById(R.id.lltipologia);
            holder.txtTipologia = convertView.findViewById(R.id.txtTipologia);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final BottomShettDialog.utente item = getItem(position);
        holder.txtNomeCognome.setText(item.toString());
        holder.fieldIdAccesso.setText(String.valueOf(item.getIdAccesso()));
        holder.fieldIdTab.setText(String.valueOf(item.getIdtab()));
        // Only the row of the current account (idAccesso equal to Const.idUtente) shows the check
        // mark; idtab alone is not unique, since a patient and a doctor may share one.
        if (item.getIdAccesso().equals(Const.idUtente)) {
            holder.chkCurrent.setVisibility(View.VISIBLE);
        } else {
            holder.chkCurrent.setVisibility(View.INVISIBLE);
        }

        // Rows with idtab -1 get the add icon and hide the type line. Its text is still set below.
        if (item.getIdtab().equals(-1)) {
            holder.btnSeleziona.setImageResource(R.drawable.ic_add_48);
            holder.lltipologia.setVisibility(View.GONE);
        } else {
            holder.btnSeleziona.setImageResource(R.drawable.ic_supervised_user_circle_48);
            holder.lltipologia.setVisibility(View.VISIBLE);
        }
        // Both level constants are strings parsed on every bind, and a non-numeric value throws
        // NumberFormatException. Any level other than doctor or informatore is shown as
        // "Paziente".
        if (item.getLivelloAccesso().equals(Integer.parseInt(Const.livelloMedico))) {
            holder.txtTipologia.setText("Medico");
        } else {
            if (item.getLivelloAccesso().equals(Integer.parseInt(Const.livelloInformatore))) {
                holder.txtTipologia.setText("Informatore");
            } else {
                holder.txtTipologia.setText("Paziente");
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView txtNomeCognome, fieldIdAccesso, fieldIdTab, txtTipologia;
        ImageView btnSeleziona, chkCurrent;
        LinearLayout lltipologia;
    }
}
