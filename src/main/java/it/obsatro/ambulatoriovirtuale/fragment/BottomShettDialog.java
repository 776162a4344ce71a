/*
 * Shows a bottom sheet listing the accounts saved in the local database, with one extra "add user"
 * row at the end, and logs in as whichever row is tapped. Tapping the extra row sets
 * Const.enableAddUser and opens LoginActivity. Tapping a saved account sets Const.idUtente and
 * starts a chain of three requests: creaToken stores Const.XToken and calls refreshLogin, which
 * rewrites the user's local data and calls openApp, which reads idMedico back from that data, sets
 * the feature flags in Const and starts MainActivity. Each step starts only from the previous
 * step's successful answer, and all of them read the shared Const.idUtente and the static
 * mDatabaseHelper.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.LoginActivity;
import it.obsatro.ambulatoriovirtuale.MainActivity;
import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoUtentiAdapter;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.webapi.LoginApi;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BottomShettDialog extends BottomSheetDialogFragment {

    ListView listUtenti;
    /**
     * Rows backing the list adapter. init clears the list and refills it, and the synthetic add
     * row is always the last element.
     */
    List<utente> elencoUtenti = new ArrayList<>();
    /**
     * Static, so every instance shares it, and each onCreateView replaces it. The network
     * callbacks below read whichever helper was created last.
     */
    private static DatabaseHelper mDatabaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.bottom_sheet_layout, container, false);

        // Has to exist before init runs, because init reads every saved account from it.
        mDatabaseHelper = new DatabaseHelper(getContext());
        this.listUtenti = view.findViewById(R.id.listUtenti);
        init();

        listUtenti.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The ids are read from the tapped row's own views, not from elencoUtenti by
                // position. This relies on the adapter layout filling fieldIdAccesso and
                // fieldIdTab.
                TextView txtIdAccesso = view.findViewById(R.id.fieldIdAccesso);
                TextView txtIdTab = view.findViewById(R.id.fieldIdTab);
                String idTab = txtIdTab.getText().toString();
                // "-1" is the idTab that init gives the synthetic add row, so this text comparison
                // is what tells that row apart from a saved account.
                if (idTab.equals("-1")){

                    // AGGIUNGI NUOVO UTENTE
                    Const.enableAddUser = true;
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);

                } else {
                    // Const.idUtente has to be set before creaToken runs, because each later step
                    // reads it. Integer.valueOf throws on text that is not a number, such as an
                    // empty field.
                    Const.idUtente = Integer.valueOf(txtIdAccesso.getText().toString());
                    creaToken();
                }

            }
        });

        return view;
    }

    /**
     * First step of the switch. It asks the server for a token for Const.idUtente. A missing or
     * false Result, a parse error or a network error ends the chain with nothing shown, and the
     * sheet stays open.
     */
    void creaToken(){

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // The has check comes first because getBoolean throws when the key is absent.
                    // A payload of {"Result":false} simply stops here.
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {

                        // The token is stored globally before refreshLogin is called, so it is
                        // already in place for the next request.
                        Const.XToken = jsonObject.getString("XToken");
                        refreshLogin();

                    }
                } catch (Exception e) {
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        };

        LoginApi.callCreaTokenByIdAccesso(codiceChiamata,
                Const.idUtente,
                onSuccess, onError, getContext());

    }

    /**
     * Second step. It fetches fresh login data for Const.idUtente and replaces the local copy, and
     * openApp runs only after that data has been written.
     */
    void refreshLogin(){

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {

                        // Deleting before inserting means openApp's query for this user finds the
                        // data the server has just returned. A missing "Dati" throws before the
                        // delete, so the old data is left in place.
                        JSONObject dataObject = jsonObject.getJSONObject("Dati");
                        // Cancelliamo i vecchi dati
                        mDatabaseHelper.eliminaUserData(Const.idUtente);
                        // Inseriamo i nuovi dati
                        mDatabaseHelper.addUserDataAccess(dataObject);
                        openApp();

                    }

                } catch (Exception ex){
                    // A failure here is only logged to Crashlytics. The user sees no message and
                    // the app is not opened.
                    FirebaseCrashlytics.getInstance().log("refreshLogin Error - Catch:" + ex.getMessage());
                }

            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {

                FirebaseCrashlytics.getInstance().log("refreshLogin Error - Listener:" + error.getMessage());

            }
        };

        LoginApi.callRefreshLogin(codiceChiamata, Const.idUtente, onSuccess, onError, getContext());

    }

    /**
     * Last step. It takes idMedico from the freshly stored user data, asks which features that
     * doctor has, sets the Const flags and opens MainActivity.
     */
    void openApp(){

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        // Used unchanged when the query returns no row for Const.idUtente.
        Integer idMedico = 1;

        Cursor data = mDatabaseHelper.getUserDataAccess(Const.idUtente);

        if (data.moveToFirst()){
            idMedico = data.getInt(data.getColumnIndex("idMedico"));
        }
        // The cursor is closed before the request is sent, because only idMedico is needed from
        // it.
        data.close();

        Response.Listener<String> onSuccess = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result")) {

                        JSONObject dataObject = jsonObject.getJSONObject("Dati");
                        // Both flags come from the server's "Dati" object. If either key is
                        // missing, getBoolean throws, and the flags and MainActivity are skipped.
                        Const.enableRicette = dataObject.getBoolean("enableRicette");
                        Const.enableAppu = dataObject.getBoolean("enableAppu");

                    } else {
                        // When Result is false or missing, both features are switched on rather
                        // than left as they were.
                        Const.enableRicette = true;
                        Const.enableAppu = true;

                    }

                    // Cleared on every answer that parses, whatever Result held, so the add-user
                    // mode from an earlier tap does not carry into MainActivity.
                    Const.enableAddUser = false;
                    // Carichiamo il tipo di utente
                    if(AmbVirUtils.caricaTipoUtente(getContext())){

                        Intent intent = new Intent(getContext(), MainActivity.class);
                        startActivity(intent);

                    }

                } catch (Exception ex){
                }

            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
            }
        };

        MedicoApi.callEstraiFunzionalitaIdmedico(codiceChiamata,
                idMedico,
                onSuccess, onError, getContext());

    }

    /**
     * Rebuilds the list shown in the sheet. It turns each row from getAllUserData into a utente,
     * appends the add row, and attaches a new adapter. With an empty table the sheet shows only
     * the add row.
     */
    private void init() {

        // Clearing first prevents duplicate rows if init runs again on the same instance.
        elencoUtenti.clear();

        Cursor data = mDatabaseHelper.getAllUserData();

        if (data.moveToFirst()){
            do {

                String nome = data.getString(data.getColumnIndex("nome"));
                String cognome = data.getString(data.getColumnIndex("cognome"));
                Integer idAccesso = data.getInt(data.getColumnIndex("idAccesso"));
                Integer idTab = data.getInt(data.getColumnIndex("idTab"));
                Integer livelloAccesso = data.getInt(data.getColumnIndex("livelloAccesso"));

                utente singoloUtente = new utente();
                singoloUtente.setNome(nome);
                singoloUtente.setCognome(cognome);
                singoloUtente.setIdAccesso(idAccesso);
                singoloUtente.setIdtab(idTab);
                singoloUtente.setLivelloAccesso(livelloAccesso);
                elencoUtenti.add(singoloUtente);

            } while (data.moveToNext());
        }

        data.close();

        // The add row uses -1 for every id, and the click handler checks for that value. Its
        // toString gives "Aggiungi Utente".
        utente newItem = new utente();
        newItem.setNome("Utente");
        newItem.setCognome("Aggiungi");
        newItem.setIdAccesso(-1);
        newItem.setIdtab(-1);
        newItem.setLivelloAccesso(-1);
        elencoUtenti.add(newItem);

        ElencoUtentiAdapter adapter = new ElencoUtentiAdapter(getContext(), R.layout.adapter_utenti, elencoUtenti);
        adapter.notifyDataSetChanged();
        // A fresh adapter is attached on each call, so it does not matter what the previous
        // adapter held.
        listUtenti.setAdapter(adapter);

    }

    /**
     * Plain holder for one list row. Its toString puts cognome before nome, joined by a space, so
     * the add row reads "Aggiungi Utente".
     */
    public static class utente{

        Integer livelloAccesso;
        String nome;
        String cognome;
        Integer idtab;
        Integer idAccesso;

        public Integer getLivelloAccesso() {
            return livelloAccesso;
        }

        public void setLivelloAccesso(Integer livelloAccesso) {
            this.livelloAccesso = livelloAccesso;
        }

        @Override
        public String toString() {
            return cognome + " " + nome;
        }

        public String getNome() {
            return nome;
        }

        public void setNome(String nome) {
            this.nome = nome;
        }

        public String getCognome() {
            return cognome;
        }

        public void setCognome(String cognome) {
            this.cognome = cognome;
        }

        public Integer getIdtab() {
            return idtab;
        }

        public void setIdtab(Integer idtab) {
            this.idtab = idtab;
        }

        public Integer getIdAccesso() {
            return idAccesso;
        }

        public void setIdAccesso(Integer idAccesso) {
            this.idAccesso = idAccesso;
        }

    }


}
