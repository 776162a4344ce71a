package it.obsatro.ambulatoriovirtuale.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.fragment.RicetteFragment;
import it.obsatro.ambulatoriovirtuale.interfaces.IRicaricaRicette;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.RicetteApi;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows for prescription requests. Actions never edit this adapter's list: each successful web call
 * asks interfacciaRicarica to reload, so the owner has to refill the adapter.
 */
public class ElencoRichiesteRicetteAdapter extends ArrayAdapter<RicetteFragment.elencoRichieste> {

    /**
     * Must not be null. A null here throws inside the success callbacks, which catch it and show
     * the error message even though the server accepted the request.
     */
    private IRicaricaRicette interfacciaRicarica;

    public ElencoRichiesteRicetteAdapter(Context context, int resource, IRicaricaRicette ricaricaRicette) {
        super(context, resource);
        this.interfacciaRicarica = ricaricaRicette;
    }

    public ElencoRichiesteRicetteAdapter(Context context, int resource, int textViewResourceId, IRicaricaRicette ricaricaRicette) {

        super(context, resource, textViewResourceId);
        this.interfacciaRicarica = ricaricaRicette;
    }

    public ElencoRichiesteRicetteAdapter(Context context, int resource, RicetteFragment.elencoRichieste[] objects, IRicaricaRicette ricaricaRicette) {
        super(context, resource, objects);
        this.interfacciaRicarica = ricaricaRicette;
    }

    public ElencoRichiesteRicetteAdapter(Context context, int resource, int textViewResourceId, RicetteFragment.elencoRichieste[] objects, IRicaricaRicette ricaricaRicette) {
        super(context, resource, textViewResourceId, objects);
        this.interfacciaRicarica = ricaricaRicette;
    }

    public ElencoRichiesteRicetteAdapter(Context context, int resource, List<RicetteFragment.elencoRichieste> objects, IRicaricaRicette ricaricaRicette) {
        super(context, resource, objects);
        this.interfacciaRicarica = ricaricaRicette;
    }

    public ElencoRichiesteRicetteAdapter(Context context, int resource, int textViewResourceId, List<RicetteFragment.elencoRichieste> objects, IRicaricaRicette ricaricaRicette) {
        super(context, resource, textViewResourceId, objects);
        this.interfacciaRicarica = ricaricaRicette;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Reuses the row view through its ViewHolder tag. Texts, colours, visibility and listeners are
     * all set again on every bind, because a recycled view still carries the previous row's state.
     */
    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            convertView = vi.inflate(R.layout.adapter_elenco_ricette, null);
            holder = new ViewHolder();
            holder.txtFarmaco = (TextView) convertView.findViewById(R.id.txtFarmaco);
            holder.txtData = convertView.findViewById(R.id.txtData);
            holder.txtCommento = convertView.findViewById(R.id.txtCommento);
            holder.btnConferma = convertView.findViewById(R.id.btnConferma);
            holder.btnElimina = convertView.findViewById(R.id.btnElimina);
            holder.layoutConferma = convertView.findViewById(R.id.layoutConferma);
            holder.layoutElimina = convertView.findViewById(R.id.layoutElimina);
            holder.layoutTesto = convertView.findViewById(R.id.layoutTesto);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final RicetteFragment.elencoRichieste item = getItem(position);

        String quantita = String.valueOf(item.getQuantita());
        // getCommento and getMotivoRifiuto must not return null, since equals is called on both
        // below.
        String data = item.getDataRichiesta();

        //Se ho commento o motivo rifiuto faccio sapere
        if (!item.getCommento().equals("") || !item.getMotivoRifiuto().equals("")) {
            // When either text is present the date gets the hint " (Clicca per dettagli)"
            // appended, telling the user the row opens the detail dialog.
            data+=" (Clicca per dettagli)";
        }

        holder.txtData.setText(data);
        // A quantity of 3 shows as "3x " followed by the drug name.
        holder.txtFarmaco.setText(String.format("%sx %s", quantita, item.getFarmaco()));
        holder.txtCommento.setText(item.getCommento());

        // The listeners below read ids and item from the holder at click time. After recycling
        // they therefore act on the row bound now, not the one bound when they were made.
        holder.setIdRichiesta(item.getIdRichiestaRicetta());
        holder.setIdMedico(item.getIdMedico());
        holder.setRichiesta(item);

        // Fulfilled takes precedence over rejected: with both flags true the row is green and the
        // delete/reject button stays hidden.
        if (item.getRichiestaEvasa()) {
            holder.layoutConferma.setBackgroundColor(Color.GREEN);
            // An alpha of 50 out of 255 leaves the colour at about 20% opacity.
            holder.layoutConferma.getBackground().setAlpha(50);
            holder.layoutTesto.setBackgroundColor(Color.GREEN);
            holder.layoutTesto.getBackground().setAlpha(50);
            holder.layoutElimina.setBackgroundColor(Color.GREEN);
            holder.layoutElimina.getBackground().setAlpha(50);
            holder.btnElimina.setVisibility(View.INVISIBLE);
        } else {
            if (item.getRichiestaRifiutata()) {
                holder.layoutConferma.setBackgroundColor(Color.RED);
                holder.layoutConferma.getBackground().setAlpha(50);
                holder.layoutTesto.setBackgroundColor(Color.RED);
                holder.layoutTesto.getBackground().setAlpha(50);
                holder.layoutElimina.setBackgroundColor(Color.RED);
                holder.layoutElimina.getBackground().setAlpha(50);
                holder.btnElimina.setVisibility(View.VISIBLE);
                // Replaces the patient comment. For a doctor the patient name set below overwrites
                // it again.
                holder.txtCommento.setText("Richiesta Rifiutata");
            } else {
                holder.layoutConferma.setBackgroundColor(Color.WHITE);
                holder.layoutTesto.setBackgroundColor(Color.WHITE);
                holder.layoutElimina.setBackgroundColor(Color.WHITE);
                holder.btnElimina.setVisibility(View.VISIBLE);
            }
        }

        // Runs after the status colouring, so a doctor always sees the patient name in place of
        // the comment or "Richiesta Rifiutata".
        if (Const.tipoUtente.equals(Const.STR_Medico)) {
            holder.btnConferma.setVisibility(View.VISIBLE);
            holder.txtCommento.setText(item.getNomePaziente()+" "+item.getCognomePaziente());
        } else {
            holder.btnConferma.setVisibility(View.INVISIBLE);
        }

        // The anonymous listeners need an effectively final reference. The holder belongs to the
        // view, so it follows recycling.
        final ViewHolder finalViewHolder = holder;

        holder.btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Only the positive "SI" button sends the request. "NO" only
                                // closes the dialog.
                                doEvadiRichiesta(finalViewHolder.getIdRichiesta(), finalViewHolder.getIdMedico());
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(getContext()).setMessage("Sei Sicuro di voler Evadere la Richiesta?").setPositiveButton("SI", dialogClickListener)
                        .setNegativeButton("NO", dialogClickListener).show();
            }
        });

        //Se utente è Paziente puo cancellare
        //Se utente è Medico puo rifiutare (anche di un altro)
        holder.btnElimina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The role is checked at click time, not bind time. A doctor rejects the request,
                // any other user deletes it.
                if (Const.tipoUtente.equals(Const.STR_Medico)) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    doRifutaRicetta(finalViewHolder.getIdRichiesta(), finalViewHolder.getIdMedico());
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(getContext()).setMessage("Sei Sicuro di voler Rifiutare la Richiesta?").setPositiveButton("SI", dialogClickListener)
                            .setNegativeButton("NO", dialogClickListener).show();

                } else {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    doEliminaRichiesta(finalViewHolder.getIdRichiesta(), finalViewHolder.getIdMedico());
                                    break;

                                case DialogInterface.BUTTON_NEGATIVE:
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(getContext()).setMessage("Sei Sicuro di voler Eliminare la Richiesta?").setPositiveButton("SI", dialogClickListener)
                            .setNegativeButton("NO", dialogClickListener).show();
                }

            }
        });

        // In this dialog the roles are swapped. The positive "OK" does nothing, and the negative
        // "RICHIEDI DI NUOVO" resubmits the request.
        holder.layoutTesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                doRichiediRicetta(finalViewHolder.getRichiesta());
                                break;

                            case DialogInterface.BUTTON_POSITIVE:
                                //OK button clicked
                                break;
                        }
                    }
                };

                new AlertDialog.Builder(getContext()).setMessage("DETTAGLIO RICHIESTA\n\n"+finalViewHolder.getDettaglio()).setPositiveButton("OK", dialogClickListener)
                        .setNegativeButton("RICHIEDI DI NUOVO", dialogClickListener).show();
            }
        });

        return convertView;
    }

    /**
     * Row holder stored as the view tag. Ids and item are overwritten on every bind.
     */
    private class ViewHolder {
        ImageView btnConferma, btnElimina;
        LinearLayout layoutConferma, layoutElimina, layoutTesto;
        TextView txtFarmaco, txtData, txtCommento;
        public Integer idRichiesta, idMedico;
        public RicetteFragment.elencoRichieste richiesta;

        public RicetteFragment.elencoRichieste getRichiesta() {
            return richiesta;
        }

        public void setRichiesta(RicetteFragment.elencoRichieste richiesta) {
            this.richiesta = richiesta;
        }

        public Integer getIdMedico() {
            return idMedico;
        }

        public void setIdMedico(Integer idMedico) {
            this.idMedico = idMedico;
        }

        public Integer getIdRichiesta() {
            return idRichiesta;
        }

        public void setIdRichiesta(Integer idRichiesta) {
            this.idRichiesta = idRichiesta;
        }

        /**
         * richiesta must already be set, which every bind does before a click can happen. A null
         * text is concatenated as "null".
         */
        public String getDettaglio(){
            return "Farmaco:\n"+richiesta.getFarmaco()+"\n\nCommento Paziente:\n"+richiesta.getCommento()+"\n\nCommento Medico:\n"+richiesta.getMotivoRifiuto();
        }

    }

    ///////////////////////////////////////////////////////////////////
    /// CALL WEB
    ///////////////////////////////////////////////////////////////////

    private void doRichiediRicetta(RicetteFragment.elencoRichieste richiesta){

        // Sends a new request built from the old one's doctor, patient tax code, drug, quantity
        // and comment. The old request is left as it is.
        RicetteApi.callInserisciRichiesta(
                AmbVirUtils.getCodiceChiamata(),
                richiesta.getIdMedico(),
                richiesta.getCodfisPaziente(),
                richiesta.getFarmaco(),
                richiesta.getQuantita(),
                richiesta.getCommento(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Success only when "Result" exists and is true. A non-boolean value
                            // or a non-JSON body throws and ends in the catch branch.
                            if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {
                                interfacciaRicarica.ricaricaRicette();
                            } else {
                                // Only this call adds a Crashlytics log line. The other calls log
                                // to Logcat only.
                                FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR FALSE - "+jsonObject.toString());
                                Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR FALSE");
                                // Every error path casts the adapter context, so the adapter has
                                // to be built with an AppCompatActivity.
                                UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di Richiesta ricetta");
                            }
                        } catch (Exception ex) {
                            FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR CATCH - "+ex.getMessage());
                            Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR CATCH");
                            UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di Richiesta ricetta");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR LISTENER - "+error.getMessage());
                        Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR LISTENER");
                        UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di Richiesta ricetta");
                    }
                }, getContext());
    }

    private void doEvadiRichiesta(Integer idRichiesta, Integer idMedico){

        // In this call the doctor id comes before the request id. The delete and reject calls take
        // the request id first.
        RicetteApi.callEvadiRichiesta(
                AmbVirUtils.getCodiceChiamata(),
                idMedico,
                idRichiesta,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {
                                interfacciaRicarica.ricaricaRicette();
                            } else {
                                Log.i("ElencoRicetteAdapter", "doEvadiRichiesta - Result False");
                                UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di evasione ricetta");
                            }
                        } catch (Exception ex){
                            Log.i("ElencoRicetteAdapter", "doEvadiRichiesta - Error catch");
                            UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di evasione ricetta");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ElencoRicetteAdapter", "doEvadiRichiesta - Error Listener");
                        UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di evasione ricetta");
                    }
                }, getContext());
    }

    /**
     * Deletes the request on the server, then reloads the list on success.
     */
    private void doEliminaRichiesta(Integer idRichiesta, Integer idMedico){

        RicetteApi.callEliminaRicetteById(
                AmbVirUtils.getCodiceChiamata(),
                idRichiesta,
                idMedico,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {
                                interfacciaRicarica.ricaricaRicette();
                            } else {
                                Log.i("ElencoRicetteAdapter", "doEliminaRichiesta - Result False");
                                UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di eliminazione Ricetta");
                            }
                        } catch (Exception ex){
                            Log.i("ElencoRicetteAdapter", "doEliminaRichiesta - Error catch");
                            UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di eliminazione Ricetta");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ElencoRicetteAdapter", "doEliminaRichiesta - Error Listener");
                        UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di eliminazione Ricetta");
                    }
                }, getContext());

    }

    /**
     * Marks the request as rejected on the server, then reloads the list on success.
     */
    private void doRifutaRicetta(Integer idRichiesta, Integer idMedico){

        RicetteApi.callRifiutaRicettaById(
                AmbVirUtils.getCodiceChiamata(),
                idRichiesta,
                idMedico,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try{
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {
                                interfacciaRicarica.ricaricaRicette();
                            } else {
                                Log.i("ElencoRicetteAdapter", "doRifutaRicetta - Result False");
                                UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di rifiuto Ricetta");
                            }
                        } catch (Exception ex){
                            Log.i("ElencoRicetteAdapter", "doRifutaRicetta - Error catch");
                            UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di rifiuto Ricetta");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ElencoRicetteAdapter", "doRifutaRicetta - Error Listener");
                        UiUtils.showError((AppCompatActivity) getContext(), "Errore in fase di rifiuto Ricetta");
                    }
                }, getContext());
    }
}
