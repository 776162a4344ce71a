/*
 * Shows the signed-in account's profile and handles switching to another stored account or leaving
 * the app. On creation it picks one of three fill-in paths from Const.tipoUtente and reads local
 * database rows keyed by Const.idTab, plus Const.idUtente for patients. For patients it also asks
 * the server for their doctor's details. Logging out deletes the current account's rows, then
 * either exits when no stored access row remains, or chains creaToken, refreshLogin and openApp to
 * sign in as the next stored account and start MainActivity. Static fields in Const carry the
 * current account, token and feature flags between these steps.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.MainActivity;
import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.interfaces.IOnBackPressed;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.webapi.LoginApi;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;

import org.json.JSONObject;

/**
 * Back presses that reach onBackPressed are consumed: it navigates and returns true.
 */
public class UtenteFragment extends Fragment implements  IOnBackPressed {

    /**
     * Static, so one helper is shared by every instance; it is replaced each time onCreateView
     * runs, and the network callbacks use whichever helper was set last.
     */
    private static DatabaseHelper mDatabaseHelper;

    SharedPreferences sharedPref;
    ImageView ivProfile;
    TextView tvName, tvDescription;
    TextInputEditText txtCodiceFiscale, txtDtNascita, txtCellulare;
    Button btnCambia, btnEsci;
    NavController navController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_utente, container, false);

        // The NavController is looked up through the activity's nav_host_fragment, not this
        // fragment's view, so it is available before root is attached; onBackPressed depends on it
        // being set here.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        ivProfile = (ImageView) root.findViewById(R.id.ivProfile);
        tvName = (TextView) root.findViewById(R.id.tvName);
        tvDescription = (TextView) root.findViewById(R.id.tvDescription);
        txtCodiceFiscale = (TextInputEditText) root.findViewById(R.id.txtCodiceFiscale);
        txtDtNascita = (TextInputEditText) root.findViewById(R.id.txtDtNascita);
        txtCellulare = (TextInputEditText) root.findViewById(R.id.txtCellulare);
        btnCambia = (Button) root.findViewById(R.id.btnCambia);
        btnEsci = (Button) root.findViewById(R.id.btnEsci);
        // Must exist before the branch below, since every init method reads the database.
        mDatabaseHelper = new DatabaseHelper(getContext());

        // Const.STR_Medico and Const.STR_Informatore get their own headers; any other value falls
        // through to the patient layout.
        if (Const.tipoUtente.equals(Const.STR_Medico)) {
            initMedico();
        } else if (Const.tipoUtente.equals(Const.STR_Informatore)) {
            initInformatore();
        } else {
            initPaziente();

        }

        btnCambia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching accounts is left to the BottomShettDialog shown under the tag
                // "cambioUtente".
                BottomShettDialog cambioUtente = new BottomShettDialog();
                cambioUtente.show(getFragmentManager(), "cambioUtente");
            }
        });

        btnEsci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One listener serves both buttons. Only BUTTON_POSITIVE runs the logout; NEGATIVE
                // just lets the dialog close.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                doEsciUtente();
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Sei Sicuro di voler Uscire dall'applicazione?").setPositiveButton("SI", dialogClickListener)
                        .setNegativeButton("NO", dialogClickListener).show();
            }
        });

        return root;
    }

    /**
     * Deletes the type-specific row for Const.idTab and the access row for Const.idUtente, then
     * checks whether any access row is left. If one is, its idAccesso becomes Const.idUtente and
     * the "idutente" preference, and creaToken starts the re-login chain. If none is, the
     * preference key is removed and finishAffinity closes every activity in the task.
     */
    private void doEsciUtente() {
        if (Const.tipoUtente.equals(Const.STR_Medico)) {
            mDatabaseHelper.eliminaMedico(Const.idTab);
        } else if (Const.tipoUtente.equals(Const.STR_Informatore)) {
            mDatabaseHelper.eliminaInformatore(Const.idTab);
        } else {
            mDatabaseHelper.eliminaPaziente(Const.idTab);
        }

        mDatabaseHelper.eliminaUserData(Const.idUtente);
        // -1 marks "no other stored account", so it relies on no real idAccesso being -1.
        Integer idAccesso = -1;
        Cursor data = mDatabaseHelper.getAllUserData();
        if (data.moveToFirst()){
            // Only the first row from getAllUserData is used, so with several stored accounts the
            // one the query returns first is chosen.
            idAccesso = data.getInt(data.getColumnIndex("idAccesso"));
        }
        data.close();

        if (idAccesso != -1){
            Const.idUtente = idAccesso;
            sharedPref = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
            // The preference is written before any network call, so it already points at the new
            // account whether or not the following calls succeed.
            sharedPref.edit().putString("idutente", String.valueOf(Const.idUtente)).apply();
            creaToken();
        } else {
            sharedPref = getActivity().getSharedPreferences("myPref", Context.MODE_PRIVATE);
            sharedPref.edit().remove("idutente").apply();
            getActivity().finishAffinity();
        }
    }

    /**
     * Requests a token for Const.idUtente. Only a response whose "Result" is present, non-null and
     * true stores "XToken" into Const.XToken and goes on to refreshLogin. Any other response, a
     * parse error or a network error stops the chain here, leaving this screen as it is.
     */
    void creaToken(){
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        LoginApi.callCreaTokenByIdAccesso(codiceChiamata, Const.idUtente, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("Result") && !jObj.isNull("Result")) {
                        if (jObj.getBoolean("Result")) {
                            Const.XToken = jObj.getString("XToken");
                            refreshLogin();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, getContext());
    }

    /**
     * Fetches account data for Const.idUtente. Unlike creaToken it only checks that "Result"
     * exists, so a null "Result" makes getBoolean throw. That exception and any network error are
     * logged to Crashlytics, and openApp is not reached.
     */
    void refreshLogin(){
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        LoginApi.callRefreshLogin(codiceChiamata, Const.idUtente, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.has("Result")) {
                        if (jObj.getBoolean("Result")) {
                            JSONObject datiUser = jObj.getJSONObject("Dati");
                            // The server's "Dati" replaces the stored access row for this account.
                            // The new account's type is loaded from this row before openApp
                            // picks its branch, and openApp then reads idMedico from it.
                            mDatabaseHelper.eliminaUserData(Const.idUtente);
                            mDatabaseHelper.addUserDataAccess(datiUser);
                            AmbVirUtils.caricaTipoUtente(getContext());
                            openApp();
                        }
                    }
                } catch (Exception ex) {
                    FirebaseCrashlytics.getInstance().log("refreshLogin Error - Catch: " + ex.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().log("refreshLogin Error - Listener:" + error.getMessage());
            }
        }, getContext());
    }

    /**
     * Sets the feature flags and launches MainActivity. Informatore accounts get fixed flags with
     * no server call. For every other type the doctor's features are fetched: a true "Result"
     * copies enableRicette and enableAppu from "Dati", while a false or missing "Result" turns
     * both on.
     */
    void openApp(){
        if (Const.tipoUtente.equals(Const.STR_Informatore)) {
            Const.enableRicette = false;
            Const.enableAppu = true;
            Const.enableAddUser = false;
            Intent intent = new Intent(getContext(), MainActivity.class);
            startActivity(intent);
        } else {
            Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
            Cursor data = mDatabaseHelper.getUserDataAccess(Const.idUtente);
            // 1 is sent as idMedico when no access row exists for Const.idUtente.
            Integer idMedico = 1;
            if (data.moveToFirst()){
                idMedico = data.getInt(data.getColumnIndex("idMedico"));
            }
            data.close();
            MedicoApi.callEstraiFunzionalitaIdmedico(codiceChiamata, idMedico, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);

                        if (jObj.has("Result")) {
                            if (jObj.getBoolean("Result")) {
                                JSONObject apiData = jObj.getJSONObject("Dati");
                                Const.enableRicette = apiData.getBoolean("enableRicette");
                                Const.enableAppu = apiData.getBoolean("enableAppu");
                            } else {
                                Const.enableRicette = true;
                                Const.enableAppu = true;
                            }
                        } else {
                            Const.enableRicette = true;
                            Const.enableAppu = true;
                        }
                        // Set on every response that parses, whatever "Result" held.
                        Const.enableAddUser = false;

                        // MainActivity starts only when caricaTipoUtente returns true; otherwise
                        // the flags are updated but the screen stays.
                        if (AmbVirUtils.caricaTipoUtente(getContext())){
                            Intent intent = new Intent(getContext(), MainActivity.class);
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                    }
                }
            }, new Response.ErrorListener() {
                // A network error leaves the flags as they were and starts nothing.
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }, getContext());
        }
    }

    /**
     * Fills the header for a doctor from the row keyed by Const.idTab and hides the three
     * patient-only fields. With no row, the empty defaults leave just "Dottor.  " and a blank
     * description.
     */
    private void initMedico(){
        String nomeMedico = "";
        String cognomeMedico = "";
        String nomeSpecialita = "";

        Cursor data = mDatabaseHelper.getMedicoData(Const.idTab);
        if (data.moveToFirst()){
            nomeMedico = data.getString(data.getColumnIndex("nomeMedico"));
            cognomeMedico = data.getString(data.getColumnIndex("cognomeMedico"));
            nomeSpecialita = data.getString(data.getColumnIndex("nomeSpecialita"));
        }
        data.close();
        // Surname comes before first name: cognomeMedico "A" and nomeMedico "B" show "Dottor. A
        // B".
        tvName.setText("Dottor. " + cognomeMedico + " " + nomeMedico);
        tvDescription.setText(nomeSpecialita);
        txtCodiceFiscale.setVisibility(View.GONE);
        txtDtNascita.setVisibility(View.GONE);
        txtCellulare.setVisibility(View.GONE);
    }

    /**
     * Same shape as initMedico for an Informatore row: surname first, casafarma as the
     * description, patient fields hidden.
     */
    private void initInformatore() {
        String nome = "";
        String cognome = "";
        String casafarma = "";

        Cursor data = mDatabaseHelper.getInformatoreData(Const.idTab);
        if (data.moveToFirst()){
            nome = data.getString(data.getColumnIndex("nome"));
            cognome = data.getString(data.getColumnIndex("cognome"));
            casafarma = data.getString(data.getColumnIndex("casafarma"));
        }
        data.close();

        tvName.setText(cognome + " " + nome);
        tvDescription.setText(casafarma);
        txtCodiceFiscale.setVisibility(View.GONE);
        txtDtNascita.setVisibility(View.GONE);
        txtCellulare.setVisibility(View.GONE);
    }

    /**
     * Makes two local reads, then one server call. idMedico comes from the access row for
     * Const.idUtente and stays null if there is none. The personal fields come from the row keyed
     * by Const.idTab and stay empty strings if it is missing.
     */
    private void initPaziente(){
        Integer idMedico = null;
        String nome = "";
        String cognome = "";
        String codFiscale = "";
        String dtNascita = "";
        String telefono = "";

        Cursor data = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        if (data.moveToFirst()){
            idMedico = data.getInt(data.getColumnIndex("idMedico"));
        }
        data.close();

        data = mDatabaseHelper.getPazienteData(Const.idTab);
        if (data.moveToFirst()){
            codFiscale = data.getString(data.getColumnIndex("codFiscale"));
            nome = data.getString(data.getColumnIndex("nome"));
            cognome = data.getString(data.getColumnIndex("cognome"));
            dtNascita = data.getString(data.getColumnIndex("dataNascita"));
            telefono = data.getString(data.getColumnIndex("telefono"));

        }
        data.close();

        // Patients show first name before surname, the reverse of the other two headers.
        tvName.setText(nome + " " + cognome);
        // A placeholder that the response below always overwrites.
        tvDescription.setText("Medico :");
        txtCodiceFiscale.setText(codFiscale);
        txtDtNascita.setText(dtNascita);
        txtCellulare.setText(telefono);

        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        // The callback runs later on the response, so the fields set above are already shown while
        // the doctor's details load.
        MedicoApi.callEstraiDatiMedico(codiceChiamata, idMedico, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    if (jObj.has("Result") && !jObj.isNull("Result")) {
                        if (jObj.getBoolean("Result")) {
                            // "Dati" is taken with getString and parsed again, where openApp reads
                            // it with getJSONObject.
                            JSONObject apiData = new JSONObject(jObj.getString("Dati"));
                            // With cognomeMedico "A", nomeMedico "B" and nomeSpecialita "C", this
                            // shows "Medico: dott. A B (C)".
                            tvDescription.setText("Medico: dott. " + apiData.getString("cognomeMedico") + " " + apiData.getString("nomeMedico") + " (" + apiData.getString("nomeSpecialita") + ")");
                        } else {
                            // Every other outcome clears the description: a false or missing
                            // "Result" here, a parse failure below, or a network error.
                            tvDescription.setText("");
                        }
                    } else {
                        tvDescription.setText("");
                    }
                } catch (Exception ex) {
                    tvDescription.setText("");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                tvDescription.setText("");
            }
        }, getContext());
    }


    @Override
    public boolean onBackPressed() {
        // Always goes to navigation_new_prenotazione, whatever the current account type.
        navController.navigate(R.id.navigation_new_prenotazione);
        // Returns true to report the press as handled.
        return true;
    }
}
