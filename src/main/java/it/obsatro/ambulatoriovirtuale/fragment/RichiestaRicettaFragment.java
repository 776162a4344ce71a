/*
 * Dialog for submitting a prescription request, with autocomplete fields for a drug and, when
 * Const.tipoUtente is the doctor type, for a patient, plus quantity and comment fields. On
 * creation it opens the local DatabaseHelper and starts asynchronous Volley loads. One loads the
 * drug list for every user, and doctors also load their patient list; each fills its field's
 * suggestions when the response arrives. Confirming resolves the doctor id and the cf from the
 * local database or from the patient text, and normalises the quantity. It then sends the request
 * through one of two RicetteApi calls, chosen by whether cf holds the placeholder. When a response
 * has Result true, the target fragment, cast to IRicaricaRicette, is told to reload and the dialog
 * closes; any other outcome keeps the dialog open and shows an error message.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoPazientiAdapter;
import it.obsatro.ambulatoriovirtuale.classi.pazientiMedico;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.interfaces.IRicaricaRicette;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;
import it.obsatro.ambulatoriovirtuale.webapi.RicetteApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichiestaRicettaFragment extends DialogFragment {


    /**
     * Static, so one helper is shared by every instance of this dialog; each onCreateView replaces
     * it with a new helper built on the current context, and both the click handler and
     * caricaPazienti read it from here.
     */
    private static DatabaseHelper mDatabaseHelper;

    AutoCompleteTextView txtCodFiscale;
    AutoCompleteTextView txtFarmaco;
    TextInputEditText txtQta;
    TextInputEditText txtCommento;

    Button btnConferma;
    Button btnAnnulla;

    /**
     * Patients parsed from the last caricaPazienti response; this list backs the patient adapter.
     */
    List<pazientiMedico> elencoPazientiMedico = new ArrayList<>();
    /**
     * Drug names shown as suggestions in txtFarmaco, refilled on each successful
     * caricaElencoFarmaci response.
     */
    ArrayList<String> elencoFarmaciString  = new ArrayList<>();
    /**
     * Holds the toString of each patient in the same order as elencoPazientiMedico; both lists are
     * cleared together on every response.
     */
    ArrayList<String> elencoPazienti  = new ArrayList<>();

    /**
     * Taken from getTargetFragment in onCreateView, so the host must set a target fragment
     * implementing IRicaricaRicette before showing the dialog, since a successful submission calls
     * ricaricaRicette on it.
     */
    private IRicaricaRicette callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_richiesta_ricetta, container, false);

        mDatabaseHelper = new DatabaseHelper(getContext());

        txtCodFiscale = view.findViewById(R.id.txtCodFiscale);
        txtFarmaco = view.findViewById(R.id.txtFarmaco);
        txtQta = view.findViewById(R.id.txtQta);
        txtCommento = view.findViewById(R.id.txtCommento);

        btnConferma = view.findViewById(R.id.btnConferma);
        btnAnnulla = view.findViewById(R.id.btnAnnulla);

        callback = (IRicaricaRicette) getTargetFragment();

        //Se l'utente è un medico
        if (Const.tipoUtente.equals(Const.STR_Medico)) {
            //Mostro la textview con cod fiscale e nome-cognome paziente e carico i dati nell'autocompletetxtview
            txtCodFiscale.setVisibility(View.VISIBLE);
            // Only doctors load patients, so for other users txtCodFiscale gets no adapter and
            // stays hidden.
            caricaPazienti();
        } else {
            //Nascondo la textview del codice fiscale
            txtCodFiscale.setVisibility(View.GONE);
        }

        // Both loads are asynchronous, so the dialog is usable before they finish; typing in a
        // field before its adapter is set just shows no suggestions.
        caricaElencoFarmaci();

        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Se l'utente è un medico e non ha compilato la casella cf non puo procedere
                if (Const.tipoUtente.equals(Const.STR_Medico) && txtCodFiscale.getText().toString().isEmpty()) {
                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_cf));
                }
                else {

                    Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

                    Cursor datiUtente = mDatabaseHelper.getUserDataAccess(Const.idUtente);
                    // idMedico stays null when no row exists for Const.idUtente and is then sent
                    // as null, whereas caricaPazienti uses -1 in the same case.
                    Integer idMedico = null;
                    if (datiUtente.moveToFirst()){
                        idMedico = datiUtente.getInt(datiUtente.getColumnIndex("idMedico"));
                    }
                    datiUtente.close();

                    String cf = "";

                    if (Const.tipoUtente.equals(Const.STR_Medico)) {
                        // cf is the second piece of the text split on "-": "Mario Rossi-ABC123"
                        // gives "ABC123", "A-B-C" gives "B" and "-ABC" gives "ABC". "ABC-" splits
                        // to just ["ABC"] because String.split drops trailing empty strings, so it
                        // falls to the placeholder, as does text with no dash.
                        if (txtCodFiscale.getText().toString().contains("-")) {
                            String[] dividiCf = txtCodFiscale.getText().toString().split("-");
                            if (dividiCf.length > 1) {
                                cf = dividiCf[1];
                            }
                            else {
                                // This 16-character literal is compared below to choose the
                                // endpoint, so it must stay identical to the one in that equals
                                // check.
                                cf = "XXXXXXXXXXXXXXXX";
                            }
                        }
                        else {
                            cf = "XXXXXXXXXXXXXXXX";
                        }
                    }
                    else {
                        // Non-doctors take cf from the codFiscale column of the row for
                        // Const.idTab; with no row cf stays empty, which is not the placeholder,
                        // so callInserisciRichiesta is used with an empty cf.
                        Cursor datipaziente = mDatabaseHelper.getPazienteData(Const.idTab);

                        if (datipaziente.moveToFirst()){
                            cf = datipaziente.getString(datipaziente.getColumnIndex("codFiscale"));
                        }
                        datipaziente.close();
                    }



                    // Quantity rules: empty gives 0, digits only, up to nine so that the number
                    // fits an int, are parsed ("3" gives 3), and anything else gives 1. This
                    // includes "-3" and "2.5", since isDigitsOnly rejects signs and dots.
                    Integer qta = 0;


                    if (txtQta.getText().toString().isEmpty()){
                        qta = 0;
                    }
                    else {
                        if (TextUtils.isDigitsOnly(txtQta.getText().toString()) && txtQta.getText().length() < 10){
                            qta = Integer.valueOf(txtQta.getText().toString());
                        }
                        else {
                            qta = 1;
                        }
                    }

                    // Only the placeholder branch also passes the raw txtCodFiscale text, as the
                    // last argument before the listeners.
                    if (cf.equals("XXXXXXXXXXXXXXXX")) {
                        RicetteApi.callInserisciRichiestaNoCF(codiceChiamata, idMedico, cf,
                                txtFarmaco.getText().toString(),
                                qta,
                                txtCommento.getText().toString(),
                                txtCodFiscale.getText().toString(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonRisultato = new JSONObject(response);
                                            // A missing Result key counts as failure; a
                                            // non-boolean Result makes getBoolean throw, which the
                                            // catch below turns into the same general error.
                                            if (jsonRisultato.has("Result") && jsonRisultato.getBoolean("Result")) {
                                                // The target fragment reloads before the dialog
                                                // closes; on every failure path the dialog stays
                                                // open, so the user can resend with the same input.
                                                callback.ricaricaRicette();
                                                dismiss();
                                            } else {
                                                // Crashlytics receives the whole response body,
                                                // while Logcat gets only a fixed message.
                                                FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR FALSE - " + jsonRisultato.toString());
                                                Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR FALSE");
                                                UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                            }
                                        } catch (Exception e) {
                                            // Also reached when the response is not valid JSON or
                                            // when the callback itself throws.
                                            FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR CATCH - " + e.getMessage());
                                            Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR CATCH");
                                            UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // Reached on Volley network or HTTP errors; a null
                                        // error.getMessage() is concatenated as the text "null".
                                        FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR LISTENER - " + error.getMessage());
                                        Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR LISTENER");
                                        UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                    }
                                }, getContext());
                    }
                    else {
                        // Handled exactly like the placeholder branch; only the API call and its
                        // arguments differ.
                        RicetteApi.callInserisciRichiesta(codiceChiamata, idMedico, cf,
                                txtFarmaco.getText().toString(),
                                qta,
                                txtCommento.getText().toString(),
                                new Response.Listener<String>() {
                                    @Override
                                    public void onResponse(String response) {
                                        try {
                                            JSONObject jsonRisultato = new JSONObject(response);
                                            if (jsonRisultato.has("Result") && jsonRisultato.getBoolean("Result")) {
                                               callback.ricaricaRicette();
                                                dismiss();
                                            } else {
                                                FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR FALSE - " + jsonRisultato.toString());
                                                Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR FALSE");
                                                UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                            }
                                        } catch (Exception e) {
                                            FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR CATCH - " + e.getMessage());
                                            Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR CATCH");
                                            UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        FirebaseCrashlytics.getInstance().log("inserimento Richiesta Ricetta ERROR LISTENER - " + error.getMessage());
                                        Log.i("RichiestaRicetta", "inserimento Richiesta -  ERROR LISTENER");
                                        UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                                    }
                                }, getContext());
                    }

                }

            }
        });

        btnAnnulla.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes without sending anything or calling the callback.
                dismiss();
            }
        });



        return view;
    }

    /**
     * Fetches the logged-in doctor's patients through MedicoApi and sets them as suggestions on
     * txtCodFiscale; without a local user row the request goes out with idMedico -1.
     */
    private void caricaPazienti() {

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        Cursor datiUtente = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        Integer idMedico = -1;
        if (datiUtente.moveToFirst()){
            idMedico = datiUtente.getInt(datiUtente.getColumnIndex("idMedico"));
        }
        datiUtente.close();


        MedicoApi.callEstraiElencoPazByIdmedico(codiceChiamata, idMedico, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Both lists are cleared before parsing, so a repeated load replaces entries
                    // instead of appending; a parse failure leaves them partly filled and sets no
                    // new adapter.
                    elencoPazienti.clear();
                    elencoPazientiMedico.clear();

                    JSONObject jsonRisultato = new JSONObject(response);
                    if (jsonRisultato.has("Result") && jsonRisultato.getBoolean("Result")){

                        JSONArray jsonDatiArray = jsonRisultato.getJSONArray("Dati");

                        for (int i = 0; i < jsonDatiArray.length(); i++){
                            // JSONArray.getString turns an object element into its JSON text, so
                            // re-parsing works whether the array holds objects or JSON-encoded
                            // strings.
                            JSONObject jsonPazienteJSON = new JSONObject(jsonDatiArray.getString(i));

                            pazientiMedico pazienteMedico = new pazientiMedico();
                            // All four keys are required: getString throws on a missing one, and
                            // the catch then drops the rest of the list silently.
                            pazienteMedico.setCf(jsonPazienteJSON.getString("codFiscale"));
                            pazienteMedico.setNome(jsonPazienteJSON.getString("nome"));
                            pazienteMedico.setCognome(jsonPazienteJSON.getString("cognome"));
                            pazienteMedico.setDtNascita(jsonPazienteJSON.getString("dataNascita"));

                            elencoPazienti.add(pazienteMedico.toString());
                            elencoPazientiMedico.add(pazienteMedico);
                        }

                        // The suggestion text that ends up in txtCodFiscale comes from
                        // ElencoPazientiAdapter, and the click handler reads cf from that text, so
                        // it needs a "-" followed by the cf for the normal endpoint to be used.
                        ElencoPazientiAdapter adapter =
                                new ElencoPazientiAdapter(getContext(), R.layout.adapter_elenco_pazienti, elencoPazientiMedico);

                        adapter.notifyDataSetChanged();
                        txtCodFiscale.setAdapter(adapter);

                    }
                }
                catch (Exception e){
                    //Errore di lettura dei dati ignorato
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //Errore di connessione ignorato
            }
        }, getContext());

    }

    /**
     * Fetches the drug list for txtFarmaco for every user type; failures are only logged, which
     * leaves the field without suggestions.
     */
    private void caricaElencoFarmaci() {

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        RicetteApi.callElencoFarmaci(codiceChiamata, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    elencoFarmaciString.clear();

                    JSONObject jsonRisultato = new JSONObject(response);
                    if (jsonRisultato.has("Result") && jsonRisultato.getBoolean("Result")){

                        JSONArray jsonDatiArray = jsonRisultato.getJSONArray("Dati");

                        for (int i = 0; i < jsonDatiArray.length(); i++){
                            JSONObject jsonFarmacoJSON = new JSONObject(jsonDatiArray.getString(i));

                            // classe is parsed but not shown, since toString returns only the
                            // name; a missing classe key still throws and aborts the whole list.
                            farmaci farmaco = new farmaci();
                            farmaco.setFarmaco(jsonFarmacoJSON.getString("farmaco"));
                            farmaco.setClasse(jsonFarmacoJSON.getString("classe"));

                            elencoFarmaciString.add(farmaco.toString());

                        }

                        // ArrayAdapter writes each string into the nomeFarmaco TextView of
                        // item_farmaco and supplies the filter that narrows suggestions as the
                        // user types.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                                R.layout.item_farmaco, R.id.nomeFarmaco, elencoFarmaciString);
                        txtFarmaco.setAdapter(adapter);
                    }
                    else {
                        Log.i("RichiestaRicetta", "caricaElencoFarmaci -  NO DATI");
                    }
                }
                catch (Exception e){
                    Log.i("RichiestaRicetta", "caricaElencoFarmaci -  ERROR CATCH");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("RichiestaRicetta", "caricaElencoFarmaci -  ERROR LISTENER");

            }
        }, getContext());
    }


    /**
     * Holder for one drug entry, used only inside caricaElencoFarmaci to turn each JSON item into
     * its display string.
     */
    private static class farmaci {

        String farmaco;

        public String getFarmaco() {
            return farmaco;
        }

        public void setFarmaco(String farmaco) {
            this.farmaco = farmaco;
        }


        String classe;

        public String getClasse() {
            return classe;
        }

        public void setClasse(String classe) {
            this.classe = classe;
        }

        /**
         * This value is what elencoFarmaciString stores, so it is both the suggestion shown and
         * the text inserted on selection, which the click handler then sends as the drug.
         */
        @Override
        public String toString() {
            return farmaco;
        }
    }


}
