/*
 * Signs a user in to the service and, once the server confirms, copies the account record and the
 * role-specific profile into the local database before opening MainActivity. There are two ways
 * in. At startup, a user id saved in the "myPref" preferences skips the form and goes through
 * creaToken (only when no token is held) and then refreshLogin. Pressing the access button sends
 * the typed credentials through doEseguiLogin. Both paths chain asynchronous Volley calls whose
 * listeners write static fields of Const (idUtente, XToken, feature flags) that later steps read,
 * so each step is started only from the previous step's success listener. The patient, doctor and
 * informatore chains end in openApp, which opens the home screen once the feature flags are set.
 */
package it.obsatro.ambulatoriovirtuale;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.LoginApi;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;
import it.obsatro.ambulatoriovirtuale.webapi.RegistrazioneApi;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Every server reply here is parsed the same way: a JSON object whose boolean "Result" decides
 * success and whose "Dati" object carries the payload; a missing key or a malformed body throws
 * and ends in the surrounding catch, which shows the error instead of moving on.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Private preferences file "myPref"; its only key used here is "idutente", stored as a decimal
     * string, written after a successful login or conversion and read in onCreate to decide on
     * automatic login.
     */
    SharedPreferences sharedPref;

    /**
     * Local database where the access record and the patient, doctor or informatore profile
     * returned by the server are stored; openApp later reads the doctor id back from the access
     * record.
     */
    DatabaseHelper mDatabaseHelper;

    /**
     * Form widgets bound in onCreate; the two text fields are read by the access button listener
     * and cleared after a rejected login.
     */
    TextInputEditText txtUsername;
    TextInputEditText txtPassowrd;
    TextView txtPwdLost;
    CardView btnAccedi;
    TextView txtRegistrati;
    SharedPreferences oldPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before the findViewById calls below, otherwise they find nothing.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        txtUsername= (TextInputEditText) findViewById(R.id.txtUsername);
        txtPassowrd= (TextInputEditText) findViewById(R.id.txtPassowrd);
        txtPwdLost= (TextView) findViewById(R.id.txtPwdLost);
        btnAccedi= (CardView) findViewById(R.id.btnAccedi);
        txtRegistrati=(TextView) findViewById(R.id.txtRegistrati);

        //PRELEVA DATA CORRENTE
        Const.dataCorrenteAgendamedico = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date());

        //PRELEVA L'ID UTENTE DALLE SHARED SE PRESENTE
        sharedPref = getSharedPreferences("myPref", MODE_PRIVATE);
        // Created before the automatic-login branch because the refreshLogin listeners write
        // through it as soon as the server replies.
        mDatabaseHelper = new DatabaseHelper(this);

        //VERIFICA SE HO SALVATO L'UTENTE
        Integer idutente = Integer.valueOf(sharedPref.getString("idutente", "-1"));
        // When Const.enableAddUser is true the saved id is ignored and the form is shown even
        // though a user exists; openApp sets the flag back to false before opening the home
        // screen.
        if(idutente != -1 && !Const.enableAddUser){
            // Set before any network call, because creaToken and refreshLogin both send
            // Const.idUtente to the server.
            Const.idUtente = idutente;
            // If AmbVirUtils.caricaTipoUtente returns false, no call is made and the login form
            // simply stays on screen.
            if(AmbVirUtils.caricaTipoUtente(this)){
                // Without a token one is first requested; creaToken calls refreshLogin itself on
                // success, so the refresh always runs after a token has been stored.
                if(Const.XToken.isEmpty()){
                    //CREA TOKEN
                    creaToken();
                }else{
                    // A token is already present, so the refresh starts straight away.
                    refreshLogin();
                }
            }
        }

        //AL CLICK DEL PULSANTE ACCEDI VERIFICO CHE SIANO STATI COMPILATI I CAMPI DI USERNAME E PASSWORD
        btnAccedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks run independently, so an empty username and an empty password each
                // raise their own error; when both are empty the password field ends up with focus
                // because it is checked last.
                boolean bHasErr = false;
                if(txtUsername.getText().toString().isEmpty()){
                    UiUtils.showError(LoginActivity.this, getString(R.string.error_utente));
                    txtUsername.requestFocus();
                    bHasErr = true;
                }
                if(txtPassowrd.getText().toString().isEmpty()){
                    UiUtils.showError(LoginActivity.this, getString(R.string.error_pwd));
                    txtPassowrd.requestFocus();
                    bHasErr = true;
                }
                // Login starts only when both fields are non-empty; the text is not trimmed, so a
                // value made only of spaces still passes.
                if(!bHasErr){
                    String sUser = txtUsername.getText().toString();
                    String sPassw = txtPassowrd.getText().toString();
                    //ESEGUI LOGIN
                    doEseguiLogin(sUser, sPassw);
                }
            }
        });
        //AL CLICK DEL LINK PASSWORD DIMENTICATA APRO IL BROWSER
        txtPwdLost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the forgot-password page under Const.linkSiteWeb in the browser rather
                // than in this app.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse( Const.linkSiteWeb + "/pages/auth/forgot-password"));
                startActivity(browserIntent);
            }
        });
        //AL CLICK DEL LINK REGISTRATI APRO UNA PAGINA CHIEDENDO INFORAMZIONI
        txtRegistrati.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is also done on the website: the register page under
                // Const.linkSiteWeb is opened in the browser.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse( Const.linkSiteWeb + "/pages/auth/register"));
                startActivity(browserIntent);
            }
        });
    }
    //CREA TOKEN DI ACCESSO
    void creaToken(){
        //CODICE SEGURITY
        Integer codseg = AmbVirUtils.getCodiceChiamata();
        // Asks the server for an access token for the saved Const.idUtente, using a fresh code
        // from AmbVirUtils.getCodiceChiamata for this call.
        LoginApi.callCreaTokenByIdAccesso(codseg, Const.idUtente, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply without "Result", or with "Result" false, is ignored: no token is
                // stored, no error is shown and the form stays usable.
                try {
                    JSONObject jo_obj = new JSONObject(response);
                    if(jo_obj.has("Result")){
                        if(jo_obj.getBoolean("Result") == true){
                            //OTTIENI TOKEN
                            Const.XToken = jo_obj.getString("XToken");
                            // Continues the startup chain now that Const.XToken is filled.
                            refreshLogin();
                        }
                    }
                }catch (Exception e){
                    // Reached when the body is not JSON or "XToken" is missing; the exception
                    // message is appended to the general error.
                    Log.i("LoginActivity", "openApp - ERROR LISTENER");
                    UiUtils.showError(LoginActivity.this, getString(R.string.error_general) + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network or HTTP failure: the Volley error message is appended to the general
                // error and the chain stops.
                Log.i("LoginActivity", "openApp - ERROR LISTENER");
                UiUtils.showError(LoginActivity.this,getString(R.string.error_general) + error.getMessage());
            }
        },LoginActivity.this);
    }

    //REAGGIORNA LOGIN
    void refreshLogin(){
        // Refreshes the saved account's data from the server; on success it replaces the local
        // access record, then loads and stores the profile matching the user type, and finally
        // calls openApp.
        LoginApi.callRefreshLogin(AmbVirUtils.getCodiceChiamata(), Const.idUtente,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo_obj = new JSONObject(response);
                            // Without braces, the nested ifs mean that a missing or false "Result"
                            // simply ends the listener with no message.
                            if(jo_obj.has("Result"))
                                if(jo_obj.getBoolean("Result") == true) {
                                    JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                    // The old access row for this id is deleted first so that
                                    // addUserDataAccess stores the fresh server copy rather than
                                    // adding a second row next to the stale one.
                                    mDatabaseHelper.eliminaUserData(Const.idUtente);
                                    //ACCESS - INSERT DATA INTO DB
                                    boolean addUser = mDatabaseHelper.addUserDataAccess(jo_obj_dati);
                                    // If the insert reports failure, the chain stops silently and
                                    // MainActivity is not opened.
                                    if(addUser)
                                        //CARICA TIPO UTENTE
                                        if(AmbVirUtils.caricaTipoUtente(LoginActivity.this)){
                                            //CODICE SEGURITY
                                            Integer codseg = AmbVirUtils.getCodiceChiamata();
                                            //AL CARICAMENTO DELLO STATO PAZIENTE APRO LA MAIN ACTIVITY
                                            if(Const.tipoUtente.equals(Const.STR_Paziente)){
                                                // The stored patient profile for Const.idTab is
                                                // removed before the request so the reply can
                                                // replace it.
                                                mDatabaseHelper.eliminaPaziente(Const.idTab);
                                                // Each of the three role branches follows the same
                                                // pattern: fetch the profile by Const.idTab, store
                                                // its "Dati", and only if the store succeeds call
                                                // openApp.
                                                LoginApi.callEstraiDatiPaziente(codseg, Const.idTab,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo_obj = new JSONObject(response);
                                                                    if(jo_obj.has("Result")){
                                                                        if(jo_obj.getBoolean("Result") == true){
                                                                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                            //PAZIENTE - INSERT DATA INTO DB
                                                                            boolean addPaz = mDatabaseHelper.addPazienteData(jo_obj_dati);
                                                                            // openApp runs only after the profile is saved, so
                                                                            // the home screen finds it in the local database.
                                                                            if(addPaz){
                                                                                openApp();
                                                                            }
                                                                        }
                                                                    }
                                                                }catch (Exception e){
                                                                    // Parsing errors or missing keys in the patient
                                                                    // reply end here; the chain stops with a general
                                                                    // error.
                                                                    Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                    UiUtils.showError(LoginActivity.this,
                                                                            getString(R.string.error_general) + e.getMessage());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                UiUtils.showError(LoginActivity.this,
                                                                        getString(R.string.error_general) + error.getMessage());
                                                            }
                                                        },LoginActivity.this);
                                            }else if(Const.tipoUtente.equals(Const.STR_Medico)){
                                                // The stored doctor profile for Const.idTab is
                                                // removed before the request, as for patients above.
                                                mDatabaseHelper.eliminaMedico(Const.idTab);
                                                //MEDICO
                                                LoginApi.callEstraiDatiMedico(codseg, Const.idTab,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo_obj = new JSONObject(response);
                                                                    if(jo_obj.has("Result")){
                                                                        if(jo_obj.getBoolean("Result") == true){
                                                                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                            //MEDICO - INSERT DATA INTO DB
                                                                            boolean addMedico = mDatabaseHelper.addMedicoData(jo_obj_dati);
                                                                            if(addMedico){
                                                                                // Doctor profile stored; openApp will now look up
                                                                                // the doctor id and fetch the feature switches.
                                                                                openApp();
                                                                            }
                                                                        }
                                                                    }
                                                                }catch (Exception e){
                                                                    Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                    UiUtils.showError(LoginActivity.this,
                                                                            getString(R.string.error_general) + e.getMessage());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                UiUtils.showError(LoginActivity.this,
                                                                        getString(R.string.error_general) + error.getMessage());
                                                            }
                                                        },LoginActivity.this);
                                            }else if(Const.tipoUtente.equals(Const.STR_Informatore)){
                                                //INFORMATORE
                                                LoginApi.callEstraiDatiInformatore(codseg, Const.idTab,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo_obj = new JSONObject(response);
                                                                    if(jo_obj.has("Result")){
                                                                        if(jo_obj.getBoolean("Result") == true){
                                                                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                            //INFORMATORE - INSERT DATA INTO DB
                                                                            boolean addInf = mDatabaseHelper.addInformatoreData(jo_obj_dati);
                                                                            if(addInf){
                                                                                // Informatore profile stored; openApp takes the
                                                                                // branch that sets the flags locally without a
                                                                                // further server call.
                                                                                openApp();
                                                                            }
                                                                        }
                                                                    }
                                                                }catch (Exception e){
                                                                    Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                    UiUtils.showError(LoginActivity.this,
                                                                            getString(R.string.error_general) + e.getMessage());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                UiUtils.showError(LoginActivity.this,
                                                                        getString(R.string.error_general) + error.getMessage());
                                                            }
                                                        },LoginActivity.this);
                                            }
                                        }
                                }
                            }catch (Exception e){
                                // Failures of the refresh itself are also recorded as Crashlytics
                                // log lines, so they appear alongside any later crash report,
                                // before the error is shown.
                                FirebaseCrashlytics.getInstance().log("refreshLogin Error - Catch: " + e.getMessage());
                                UiUtils.showError(LoginActivity.this, getString(R.string.error_general) + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure of the refresh: logged to Crashlytics and shown; the
                        // user stays on the login form and can sign in manually.
                        FirebaseCrashlytics.getInstance().log("refreshLogin Error - Listener: " + error.getMessage());
                        UiUtils.showError(LoginActivity.this,getString(R.string.error_general) + error.getMessage());
                    }
                },LoginActivity.this);
    }

    //APRI HOME PAGE IN BASE AL TIPO DI UTENTE
    void openApp(){
        // Sets the feature flags that MainActivity is opened with; an informatore gets
        // prescriptions off and appointments on without asking the server.
        if(Const.tipoUtente.equals(Const.STR_Informatore)){
            Const.enableRicette = false;
            Const.enableAppu = true;
            // Cleared here so that the next startup takes the automatic-login path again.
            Const.enableAddUser = false;
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
        }else{
            //CODICE SEGURITY
            Integer codseg = AmbVirUtils.getCodiceChiamata();
            // Fallback doctor id used when no access row exists locally for Const.idUtente.
            Integer idMedico = 1; //DI DEFAULT 1
            //PRELEVA IL MEDICO DAL DB
            Cursor getUtenteAccesso = mDatabaseHelper.getUserDataAccess(Const.idUtente);
            if(getUtenteAccesso.moveToFirst())
                idMedico = getUtenteAccesso.getInt(getUtenteAccesso.getColumnIndex("idMedico"));
            // The cursor is closed before the asynchronous call, since its value has already been
            // copied into idMedico.
            getUtenteAccesso.close();
            // Asks which features the user's doctor has enabled; MainActivity is started only
            // inside this listener, so the flags are set before it opens.
            MedicoApi.callEstraiFunzionalitaIdmedico(codseg, idMedico,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jo_obj = new JSONObject(response);
                                // A reply without "Result", or with "Result" false, falls back to
                                // enabling both prescriptions and appointments.
                                if(jo_obj.has("Result")) {
                                    if (jo_obj.getBoolean("Result")) {
                                        JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                        // If "Result" is true but either key is missing,
                                        // getBoolean throws, the catch below shows an error and
                                        // MainActivity is not opened.
                                        Const.enableRicette = jo_obj_dati.getBoolean("enableRicette");
                                        Const.enableAppu = jo_obj_dati.getBoolean("enableAppu");
                                    } else {
                                        Const.enableRicette = true;
                                        Const.enableAppu = true;
                                    }
                                }else {
                                    Const.enableRicette = true;
                                    Const.enableAppu = true;
                                }
                                // Reset before navigation for the same reason as in the
                                // informatore branch above.
                                Const.enableAddUser = false;
                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(intent);
                            }catch (Exception e){
                                // JSON errors in the feature reply stop navigation; the user
                                // remains on the login screen with the error shown.
                                Log.i("LoginActivity", "openApp - ERROR CATCH");
                                UiUtils.showError(LoginActivity.this,
                                        getString(R.string.error_general) + e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure of the feature request also leaves the user on the login
                    // screen.
                    Log.i("LoginActivity", "openApp - ERROR LISTENER");
                    UiUtils.showError(LoginActivity.this,getString(R.string.error_general) + error.getMessage());
                }
            },LoginActivity.this);
        }
    }

    //CREA UTENTE DA VECCHIO
    void doCreaUtenteDaOld(String old_databasecode, String old_username){
        //CODICE SEGURITY
        Integer codseg = AmbVirUtils.getCodiceChiamata();
        // Registers an account on the server from an older database code and username; on success
        // it stores the new access record, saves its id for automatic login and, for patients,
        // stores the profile and shows the assigned credentials.
        RegistrazioneApi.callRegistraUtenteByOldSetting(codseg, old_databasecode, old_username, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo_obj = new JSONObject(response);
                    // Both conditions are joined, so a missing or false "Result" goes to the else
                    // branch with an explicit error instead of being ignored.
                    if(jo_obj.has("Result") && jo_obj.getBoolean("Result") == true){
                            //ESTRAI IL JSON OBJ DATI
                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                            // The server returns the new id as "idAccesso"; it replaces
                            // Const.idUtente before the insert and the preference write that use
                            // it.
                            Const.idUtente = jo_obj_dati.getInt("idAccesso");
                            // Username and password are read before the insert so the patient
                            // dialog below can display them; a missing key throws and ends in the
                            // catch.
                            String user = jo_obj_dati.getString("username");
                            String pwd = jo_obj_dati.getString("password");
                            //ACCESSO - INSERT DATA INTO DB
                            boolean addUser = mDatabaseHelper.addUserDataAccess(jo_obj_dati);
                            // The id is written to preferences only after the local insert
                            // succeeds; apply() saves it in the background.
                            if(addUser){
                                //SALVA NELLE SHARED IL NUOVO IDUTENTE
                                sharedPref.edit().putString("idutente", String.valueOf(Const.idUtente)).apply();
                                //AL CARICAMENTO DELLO STATO PAZIENTE APRO LA MAIN ACTIVITY
                                if(AmbVirUtils.caricaTipoUtente(LoginActivity.this))
                                    if(Const.tipoUtente.equals(Const.STR_Paziente)){
                                        // Reuses the codseg obtained at the start of this method
                                        // rather than asking for a new one.
                                        LoginApi.callEstraiDatiPaziente(codseg, Const.idTab,
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            JSONObject jo_obj = new JSONObject(response);
                                                            if(jo_obj.has("Result")){
                                                                if(jo_obj.getBoolean("Result") == true){
                                                                    JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                    //PAZIENTE - INSERT DATA INTO DB
                                                                    boolean addPaz = mDatabaseHelper.addPazienteData(jo_obj_dati);
                                                                    if(addPaz){
                                                                        // The positive button opens the website root in the
                                                                        // browser; no other button is set on the dialog
                                                                        // below.
                                                                        DialogInterface.OnClickListener dialogClickListener =
                                                                                new DialogInterface.OnClickListener() {
                                                                                    @Override
                                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                                        switch (which){
                                                                                            case DialogInterface.BUTTON_POSITIVE:
                                                                                                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                                                                                                // The user and password shown above stay out of the URL, which browser history and logs keep.
                                                                                                browserIntent.setData(Uri.parse(Const.linkSiteWeb));
                                                                                                startActivity(browserIntent);
                                                                                                break;
                                                                                            case DialogInterface.BUTTON_NEGATIVE:
                                                                                                //No button clicked
                                                                                                break;
                                                                                        }
                                                                                    }
                                                                                };
                                                                        // The message shows the patient the username and
                                                                        // password just returned by the server and offers
                                                                        // IMPOSTA PASSWORD to change them; this path ends
                                                                        // with the dialog and does not open MainActivity.
                                                                        new AlertDialog.Builder(LoginActivity.this)
                                                                                .setMessage("Gentile Paziente,\n" +
                                                                                        "nel rispetto della privacy, oltre al codice utente " +
                                                                                        "ora è necessario inserire una password personale.\n"+
                                                                                        "Il suo utente è:"+user+"\n"+
                                                                                        "La password attuale è:"+pwd+"\n" +
                                                                                        "Clicchi IMPOSTA PASSWORD per modificarla.")
                                                                                .setPositiveButton("IMPOSTA PASSWORD", dialogClickListener)
                                                                                .show();
                                                                    }
                                                                }
                                                            }
                                                        }catch (Exception e){
                                                            Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                            UiUtils.showError(LoginActivity.this,
                                                                    getString(R.string.error_general) + e.getMessage());
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                        UiUtils.showError(LoginActivity.this,
                                                                getString(R.string.error_general) + error.getMessage());
                                                    }
                                                },LoginActivity.this);
                                    }
                            }
                        } else {
                            // Server refused the conversion: the old database code and username
                            // are appended to the error so the user can see which settings failed.
                            Log.i("LoginActivity", "doCreaUtenteDaOld - ERROR IF");
                            UiUtils.showError(LoginActivity.this, getString(R.string.error_loadold)
                                    +"errorif "+old_databasecode+" "+old_username);
                        }
                } catch (Exception e){
                    // Parsing failure of the conversion reply; the message carries the exception
                    // text and the same old values.
                    Log.i("LoginActivity", "doCreaUtenteDaOld - ERROR CATCH");
                    UiUtils.showError(LoginActivity.this,
                            getString(R.string.error_loadold)+"error catch  "+e.getMessage()+" "+old_databasecode+" "+old_username);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failure of the conversion request, reported with the same old values.
                Log.i("LoginActivity", "doCreaUtenteDaOld - ERROR LISTENER");
                UiUtils.showError(LoginActivity.this, getString(R.string.error_loadold)
                        +"error listener "+old_databasecode+" "+old_username);
            }
        },LoginActivity.this);
    }

    //ESEGUI LOGIN
    void doEseguiLogin(String sUser, String sPassw){
        //CODICE SEGURITY
        Integer codseg = AmbVirUtils.getCodiceChiamata();
        //ESEGUI CONVERSIONE PASSWORD
        byte[] sPasswEnc = Base64.encode(sPassw.getBytes(), Base64.DEFAULT);
        //AVVIA LOGIN
        LoginApi.callEseguiLogin(codseg, sUser, sPasswEnc,
                new Response.Listener<String>() {
                    // On success the token and id are stored, the access record is inserted, the
                    // id is saved for automatic login and the profile matching the user type is
                    // fetched; any failure stops before MainActivity.
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo_obj = new JSONObject(response);
                            // Base64 with DEFAULT flags adds a trailing newline, so "abc" is sent
                            // as the bytes of "YWJj" followed by a line break; sPasswEnc holds
                            // those bytes, not a String.
                            if(jo_obj.has("Result") && jo_obj.getBoolean("Result") == true){
                                    JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                    // The token sits at the top level of the reply, next to
                                    // "Result", not inside "Dati".
                                    Const.XToken = jo_obj.getString("XToken");
                                    // The server's access id becomes the current user id used by
                                    // the insert, the preference write and later requests.
                                    Const.idUtente = jo_obj_dati.getInt("idAccesso");
                                    //ACCESSO - INSERT DATA INTO DB
                                    boolean addUser = mDatabaseHelper.addUserDataAccess(jo_obj_dati);
                                    // Saving "idutente" here is what lets onCreate skip the form
                                    // on the next launch.
                                    if(addUser){
                                        //SALVA NELLE SHARED IL NUOVO IDUTENTE
                                        sharedPref.edit().putString("idutente", String.valueOf(Const.idUtente)).apply();
                                        //AL CARICAMENTO DELLO STATO PAZIENTE APRO LA MAIN ACTIVITY
                                        if(AmbVirUtils.caricaTipoUtente(LoginActivity.this))
                                            if(Const.tipoUtente.equals(Const.STR_Paziente)){
                                                // Reuses the codseg from the login call for the
                                                // patient profile request.
                                                LoginApi.callEstraiDatiPaziente(codseg, Const.idTab,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo_obj = new JSONObject(response);
                                                                    if(jo_obj.has("Result")){
                                                                        if(jo_obj.getBoolean("Result") == true){
                                                                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                            //PAZIENTE - INSERT DATA INTO DB
                                                                            boolean addPaz = mDatabaseHelper.addPazienteData(jo_obj_dati);
                                                                            if(addPaz){
                                                                                // The patient profile is stored, so the home screen
                                                                                // can be opened.
                                                                                openApp();
                                                                            }
                                                                        }
                                                                    }
                                                                }catch (Exception e){
                                                                    Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                    UiUtils.showError(LoginActivity.this,
                                                                            getString(R.string.error_general) + e.getMessage());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                UiUtils.showError(LoginActivity.this,
                                                                        getString(R.string.error_general) + error.getMessage());
                                                            }
                                                        },LoginActivity.this);
                                            }else if(Const.tipoUtente.equals(Const.STR_Medico)){
                                                //MEDICO
                                                LoginApi.callEstraiDatiMedico(codseg, Const.idTab,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo_obj = new JSONObject(response);
                                                                    if(jo_obj.has("Result")){
                                                                        if(jo_obj.getBoolean("Result") == true){
                                                                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                            //MEDICO - INSERT DATA INTO DB
                                                                            boolean addMedico = mDatabaseHelper.addMedicoData(jo_obj_dati);
                                                                            if(addMedico){
                                                                                // The doctor profile is stored; openApp will fetch
                                                                                // the doctor's feature switches next.
                                                                                openApp();
                                                                            }
                                                                        }
                                                                    }
                                                                }catch (Exception e){
                                                                    Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                    UiUtils.showError(LoginActivity.this,
                                                                            getString(R.string.error_general) + e.getMessage());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                UiUtils.showError(LoginActivity.this,
                                                                        getString(R.string.error_general) + error.getMessage());
                                                            }
                                                        },LoginActivity.this);
                                            }else if(Const.tipoUtente.equals(Const.STR_Informatore)){
                                                //INFORMATORE
                                                LoginApi.callEstraiDatiInformatore(codseg, Const.idTab,
                                                        new Response.Listener<String>() {
                                                            @Override
                                                            public void onResponse(String response) {
                                                                try {
                                                                    JSONObject jo_obj = new JSONObject(response);
                                                                    if(jo_obj.has("Result")){
                                                                        if(jo_obj.getBoolean("Result") == true){
                                                                            JSONObject jo_obj_dati = jo_obj.getJSONObject("Dati");
                                                                            //INFORMATORE - INSERT DATA INTO DB
                                                                            boolean addInf = mDatabaseHelper.addInformatoreData(jo_obj_dati);
                                                                            if(addInf){
                                                                                // The informatore profile is stored; openApp will
                                                                                // set the flags locally and open the home screen.
                                                                                openApp();
                                                                            }
                                                                        }
                                                                    }
                                                                }catch (Exception e){
                                                                    Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                    UiUtils.showError(LoginActivity.this,
                                                                            getString(R.string.error_general) + e.getMessage());
                                                                }
                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                                                UiUtils.showError(LoginActivity.this,
                                                                        getString(R.string.error_general) + error.getMessage());
                                                            }
                                                        },LoginActivity.this);
                                            }
                                    }else{
                                        // The server accepted the login but the local insert
                                        // failed, so a general error without detail is shown.
                                        Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
                                        UiUtils.showError(LoginActivity.this,
                                                getString(R.string.error_general));
                                    }
                            }else{
                                // Rejected credentials: both fields are cleared and focus returns
                                // to the username so the user can retype from the start.
                                UiUtils.showError(LoginActivity.this, getString(R.string.error_login));
                                //VUOTO I CAMPI
                                txtPassowrd.setText("");
                                txtUsername.setText("");
                                txtUsername.requestFocus();
                            }
                        }catch (Exception e){
                            // Reached when the login reply is not valid JSON or lacks "Dati",
                            // "XToken" or "idAccesso".
                            Log.i("LoginActivity", "doEseguiLogin - ERROR CATCH");
                            UiUtils.showError(LoginActivity.this,
                                    getString(R.string.error_general) + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failure of the login request itself; the fields are left as
                        // typed so the user can retry.
                        Log.i("LoginActivity", "doEseguiLogin - ERROR LISTENER");
                        UiUtils.showError(LoginActivity.this,
                                getString(R.string.error_general) + error.getMessage());
                    }
                },LoginActivity.this);
    }

}
