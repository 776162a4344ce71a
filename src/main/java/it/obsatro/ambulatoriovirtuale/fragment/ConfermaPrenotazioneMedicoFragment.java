/*
 * Dialog that confirms a booking for one agenda slot, which the caller passes in the arguments as
 * a date, a clinic name and "idagenda". On opening, it loads the current doctor's patients into
 * the autocomplete field. On confirm, it sends one of two booking requests, chosen by whether the
 * typed text contains "-". After a successful answer, an alert whose OK button notifies the target
 * fragment through IConfermaPrenotazione and closes the dialog. Const.idUtente decides both which
 * doctor's patients are listed and which user is sent with the booking.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoPazientiAdapter;
import it.obsatro.ambulatoriovirtuale.classi.pazientiMedico;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.interfaces.IConfermaPrenotazione;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;
import it.obsatro.ambulatoriovirtuale.webapi.PrenotazioniApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfermaPrenotazioneMedicoFragment extends DialogFragment {

    /**
     * Filled in step with elencoPazienti, one entry per patient in the server's order. This list
     * is what the autocomplete adapter shows.
     */
    List<pazientiMedico> elencoPazientiMedico = new ArrayList<>();
    /**
     * Holds each patient's toString, at the same index as the matching entry in
     * elencoPazientiMedico.
     */
    ArrayList<String> elencoPazienti = new ArrayList<>();

    AutoCompleteTextView txtCodFiscale;
    TextView txtAmbulatorio;
    TextInputEditText txtCommento;
    TextView txtDataAppuntamento;
    Button btnAnnulla;
    Button btnConferma;

    /**
     * -1 means no slot was passed in. The confirm button refuses to book while it is -1.
     */
    Integer idAgenda;

    /**
     * Taken from the target fragment. It is null when no target is set, which is why each use
     * checks it first.
     */
    private IConfermaPrenotazione callback;
    private static DatabaseHelper mDatabaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_conferma_prenotazione_medico, container, false);
        // Has to exist before caricaElencoPazienti, which reads the current user's idMedico from
        // it.
        mDatabaseHelper = new DatabaseHelper(getContext());
        this.txtCodFiscale = view.findViewById(R.id.txtCodFiscale);
        this.txtCommento = view.findViewById(R.id.txtCommento);
        this.txtAmbulatorio = view.findViewById(R.id.txtAmbulatorio);
        this.txtDataAppuntamento = view.findViewById(R.id.txtDataAppuntamento);
        this.btnConferma = view.findViewById(R.id.btnConferma);
        this.btnAnnulla = view.findViewById(R.id.btnAnnulla);
        // The cast throws ClassCastException if a target fragment is set but does not implement
        // IConfermaPrenotazione.
        callback = (IConfermaPrenotazione) getTargetFragment();

        Bundle bundle = getArguments();
        if (bundle != null){
            txtDataAppuntamento.setText(bundle.getString("data", ""));
            txtAmbulatorio.setText(bundle.getString("ambulatorio", ""));
            // getInt falls back to -1 when the key is absent. An argument bundle without
            // "idagenda" therefore behaves like no bundle at all.
            idAgenda = bundle.getInt("idagenda", -1);
        } else {
            txtDataAppuntamento.setText("");
            txtAmbulatorio.setText("");
            idAgenda = -1;
        }

        // Carica l'elenco dei pazienti del medico
        caricaElencoPazienti();

        btnAnnulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog without notifying the target, so the caller is not told about
                // a cancelled booking.
                dismiss();
            }
        });

        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both a slot and some text are required, and otherwise error_cf is shown. Text
                // made only of spaces passes the isEmpty check and gets sent.
                if(idAgenda != -1 && !txtCodFiscale.getText().toString().isEmpty()) {
                    // Fai la Prenotazione

                    if (txtCodFiscale.getText().toString().contains("-")){

                        // Riempiamo a vista

                        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
                        // Text containing "-" is taken as a picked entry ("Cognome Nome-CF"), and
                        // the part after the last dash is sent as the fiscal code; for "a-b-c" that
                        // is "c", and for "a-" it is empty.
                        String codFiscale = txtCodFiscale.getText().toString().replaceAll(".*-", "");

                        // Shows the confirmation only when Result is true. A false Result and a
                        // parse error both show error_general.
                        Response.Listener<String> onSuccess = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                // The screen may have closed before the answer came: then nothing is shown.
                                if (!isAdded()) return;

                                try {

                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {

                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which){
                                                    case DialogInterface.BUTTON_POSITIVE:

                                                        if (callback != null) {
                                                            callback.doResponseConferma();
                                                        }

                                                        dismiss();
                                                        break;
                                                }
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        // Only the OK button calls doResponseConferma and
                                        // dismisses this dialog. Closing the alert any other way
                                        // leaves both the dialog and the target as they are.
                                        builder.setMessage("Prenotazione Confermata").setPositiveButton("OK", dialogClickListener).show();

                                    } else {
                                        Log.i("LoginActivity", "callConfermaPrenotazione - ERROR RESPONSE");
                                        // The cast assumes the host activity is an
                                        // AppCompatActivity.
                                        UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                    }

                                } catch (Exception ex){
                                    Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR RESPONSE");
                                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                }

                            }
                        };

                        Response.ErrorListener onError = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                if (!isAdded()) return;
                                Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR LISTENER");
                                UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                            }
                        };

                        // Books the slot for the extracted fiscal code on behalf of
                        // Const.idUtente, sending the comment text with it.
                        PrenotazioniApi.callConfermaPrenotazione(codiceChiamata,
                                idAgenda,
                                codFiscale,
                                Const.idUtente,
                                txtCommento.getText().toString(),
                                onSuccess, onError, getContext());

                    } else {

                        // Riempiamo a mano
                        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
                        // Text without a dash is sent exactly as typed, with no trimming or case
                        // change.
                        String codFiscale = txtCodFiscale.getText().toString();

                        // Handles the answer the same way as the dash branch: a confirmation alert
                        // on true, and error_general on false, on a parse error or on a network
                        // error.
                        Response.Listener<String> onSuccess = new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (!isAdded()) return;

                                try {

                                    JSONObject jsonObject = new JSONObject(response);
                                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {

                                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                switch (which){
                                                    case DialogInterface.BUTTON_POSITIVE:

                                                        if (callback != null) {
                                                            callback.doResponseConferma();
                                                        }

                                                        dismiss();
                                                        break;
                                                }
                                            }
                                        };

                                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                        builder.setMessage("Prenotazione Confermata").setPositiveButton("OK", dialogClickListener).show();

                                    } else {
                                        Log.i("LoginActivity", "callConfermaPrenotazione - ERROR RESPONSE");
                                        UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                    }

                                } catch (Exception ex){
                                    Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR RESPONSE");
                                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                }

                            }
                        };

                        Response.ErrorListener onError = new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(final VolleyError error) {
                                if (!isAdded()) return;
                                Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR LISTENER");
                                UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                            }
                        };

                        // The fixed string goes in the fiscal-code position. The typed text is
                        // passed separately, after the comment.
                        PrenotazioniApi.callConfermaPrenotazioneNoCF(codiceChiamata,
                                idAgenda,
                                "XXXXXXXXXXXXXXXX",
                                Const.idUtente,
                                txtCommento.getText().toString(),
                                codFiscale,
                                onSuccess, onError, getContext());

                    }

                } else {
                    // Errore
                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_cf));
                }
            }
        });

        return view;
    }

    /**
     * Reads the current user's idMedico from local data, requests that doctor's patients, and
     * fills both lists and the autocomplete adapter from the answer. Any failure leaves the field
     * without suggestions and shows no message.
     */
    private void caricaElencoPazienti(){

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        Cursor data = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        // Stays -1 when there is no local row for Const.idUtente, and the request is still sent
        // with that value.
        Integer idMedico = -1;
        if (data.moveToFirst()){
            idMedico= data.getInt(data.getColumnIndex("idMedico"));
        }
        data.close();

        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    // Both lists are cleared before Result is checked. A false Result therefore
                    // empties them while the field keeps whatever adapter it already had.
                    elencoPazienti.clear();
                    elencoPazientiMedico.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonarray;

                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {

                        jsonarray = jsonObject.getJSONArray("Dati");

                        for (int i = 0; i < jsonarray.length(); i++) {

                            // getString gives each array element's JSON text, which is parsed back
                            // into an object. A missing key in any element throws and stops the
                            // loop, leaving the lists partly filled and no adapter set.
                            JSONObject jsonobject = new JSONObject(jsonarray.getString(i));

                            pazientiMedico paz = new pazientiMedico();

                            paz.setCf(jsonobject.getString("codFiscale"));
                            paz.setNome(jsonobject.getString("nome"));
                            paz.setCognome(jsonobject.getString("cognome"));
                            paz.setDtNascita(jsonobject.getString("dataNascita"));
                            elencoPazientiMedico.add(paz);
                            elencoPazienti.add(paz.toString());

                        }

                        // The adapter is built only after the loop, from elencoPazientiMedico, so
                        // suggestions show up all at once.
                        ElencoPazientiAdapter adapter = new ElencoPazientiAdapter(getContext(), R.layout.adapter_elenco_pazienti, elencoPazientiMedico);
                        adapter.notifyDataSetChanged();
                        txtCodFiscale.setAdapter(adapter);

                    }

                } catch (Exception ex){

                }

            }
        };

        // Network errors are ignored, so the field works as plain text input with no suggestions.
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

            }
        };

        // The answer is handled by onSuccess above, which replaces the lists on each call rather
        // than adding to them.
        MedicoApi.callEstraiElencoPazByIdmedico(codiceChiamata,
                idMedico,
                onSuccess, onError, getContext());

    }

}
