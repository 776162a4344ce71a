/*
 * Collects the data for a new account and registers it. When the tax-code field reaches 16
 * characters, the code looks up the patient. A record without an access account prefills the form
 * and then fetches the doctor's name. A record with an existing account shows an error and clears
 * the code. When no record exists, a doctor-search dialog opens. The doctor's numeric id is kept
 * in txtIdMedico, which is filled by the lookup or by selezionaMedico and later read by
 * creaUtente. A successful registration opens the login screen.
 */
package it.obsatro.ambulatoriovirtuale;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.obsatro.ambulatoriovirtuale.fragment.RicercaMedicoFragment;
import it.obsatro.ambulatoriovirtuale.interfaces.ISelezionaMedico;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.LoginApi;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;
import it.obsatro.ambulatoriovirtuale.webapi.RegistrazioneApi;

import org.json.JSONObject;

public class RegistratiActivity  extends AppCompatActivity implements ISelezionaMedico {

    /**
     * txtMedico holds only the doctor label shown to the user. txtIdMedico holds the numeric id
     * that creaUtente parses and sends.
     */
    TextView txtLogin, txtCF, txtMedico, txtNome, txtCognome, txtTelefono, txtDtNascita, txtIdMedico;
    CardView btnAccedi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registrati);

        txtLogin = findViewById(R.id.txtLogin);
        txtCF = findViewById(R.id.txtCF);
        txtMedico = findViewById(R.id.txtMedico);
        txtNome = findViewById(R.id.txtNome);
        txtCognome = findViewById(R.id.txtCognome);
        txtTelefono = findViewById(R.id.txtTelefono);
        txtDtNascita = findViewById(R.id.txtDtNascita);
        btnAccedi = findViewById(R.id.btnAccedi);
        txtIdMedico = findViewById(R.id.txtIdMedico);

        // Opens the login screen without finishing this activity.
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RegistratiActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });

        // Sends the form through creaUtente, which validates the fields before any network call.
        btnAccedi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                creaUtente();
            }
        });

        //quando cambia codice fiscale
        txtCF.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // A lookup starts on every edit that leaves exactly 16 characters, so retyping the
                // last character sends the request again. Clearing the field at the error branch
                // gives a length of 0 and sends nothing.
                if (txtCF.getText().toString().length() == 16) {
                    // The same codseg is passed on to the chained doctor lookup below.
                    Integer codseg = AmbVirUtils.getCodiceChiamata();
                    LoginApi.callEstraiDatiPazienteByCF(codseg,txtCF.getText().toString(), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonRoot = new JSONObject(response);
                                // A missing or false Result means no patient record, and the code
                                // takes the dialog branch.
                                if (jsonRoot.has("Result") && jsonRoot.getBoolean("Result")){
                                    //presente nel db
                                    JSONObject jsonObjectDati = jsonRoot.getJSONObject("Dati");
                                    // An idAccesso of -1 means the record has no access account
                                    // yet, so the form is prefilled. Any other value is treated as
                                    // an existing account.
                                    Integer idAccesso = jsonObjectDati.getInt("idAccesso");
                                    if(idAccesso==-1) {
                                        Integer idMedico = jsonObjectDati.getInt("idMedico");
                                        txtNome.setText(jsonObjectDati.getString("nome"));
                                        txtCognome.setText(jsonObjectDati.getString("cognome"));
                                        txtTelefono.setText(jsonObjectDati.getString("telefono"));
                                        txtDtNascita.setText(jsonObjectDati.getString("dataNascita"));
                                        txtIdMedico.setText(String.valueOf(idMedico));
                                        // Only the doctor label depends on this second call. On
                                        // failure the id stays in txtIdMedico but the label stays
                                        // empty.
                                        MedicoApi.callEstraiDatiMedico(codseg,idMedico, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                try {
                                                    JSONObject jsonRoot = new JSONObject(response);
                                                    if (jsonRoot.has("Result") && jsonRoot.getBoolean("Result")){
                                                        // Unlike the first response, Dati is read as a
                                                        // string and parsed again into an object.
                                                        JSONObject jsonObjectDati = new JSONObject(jsonRoot.getString("Dati"));
                                                        String nomeMedico = jsonObjectDati.getString("nomeMedico");
                                                        String cognomeMedico = jsonObjectDati.getString("cognomeMedico");
                                                        String nomeSpecialita = jsonObjectDati.getString("nomeSpecialita");
                                                        // The label shows the surname first, for example
                                                        // "Rossi Mario".
                                                        txtMedico.setText(cognomeMedico +" "+nomeMedico);
                                                    }

                                                } catch (Exception e) {
                                                    //errore server
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                //errore server
                                            }
                                        },RegistratiActivity.this);

                                    }else {
                                        // Clearing the field and focusing it lets the user enter a
                                        // different tax code.
                                        UiUtils.showError(RegistratiActivity.this, getString(R.string.errore_accesso_esistente));
                                        txtCF.setText("");
                                        txtCF.requestFocus();
                                    }

                                }else {
                                    //cerco il medico se non è presente
                                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                                    // This activity implements ISelezionaMedico, and
                                    // selezionaMedico fills the doctor label and id.
                                    DialogFragment newFragment = new RicercaMedicoFragment();
                                    newFragment.show(ft, "dialogRicercaMedico");
                                }
                            } catch (Exception e) {
                                //errore server
                                Log.i("LoginActivity", "callEstraiDatiPazienteByCF -  ERROR RESPONSE");
                                // Bad JSON or a missing key in Dati ends here with the general
                                // error.
                                UiUtils.showError(RegistratiActivity.this, getString(R.string.error_general));
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            //errore server
                            UiUtils.showError(RegistratiActivity.this, getString(R.string.error_general));
                        }
                    },RegistratiActivity.this);
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


    }


    /**
     * Checks the fields in order and reports only the first empty one. The tax code is checked
     * only for being non-empty, not for length. The phone field is not checked, so it can be sent
     * empty.
     */
    private void creaUtente(){
        //controllo medico + dati utente
        if(txtNome.getText().toString().isEmpty()){
            UiUtils.showError(this,getString(R.string.error_nome)); return;
        }
        if(txtCognome.getText().toString().isEmpty()){
            UiUtils.showError(this,getString(R.string.error_cognome)); return;
        }
        if(txtCF.getText().toString().isEmpty()){
            UiUtils.showError(this,getString(R.string.error_cfnovalido)); return;
        }
        if(txtDtNascita.getText().toString().isEmpty()){
            UiUtils.showError(this,getString(R.string.error_dtnascita)); return;
        }
        if(txtIdMedico.getText().toString().isEmpty()){
            UiUtils.showError(this,getString(R.string.error_medico)); return;
        }

        // A new codseg is taken for each registration attempt.
        Integer codseg = AmbVirUtils.getCodiceChiamata();
        // txtIdMedico must hold a decimal integer. Integer.valueOf parses it here, before the
        // request is built and outside any try block.
        RegistrazioneApi.callRegistraUtente(codseg,txtCF.getText().toString(),Integer.valueOf(txtIdMedico.getText().toString()),txtNome.getText().toString(),txtCognome.getText().toString(), txtTelefono.getText().toString(),txtDtNascita.getText().toString(), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRoot = new JSONObject(response);
                    // A false or missing Result shows the general error and keeps the user on this
                    // screen.
                    if (jsonRoot.has("Result") && jsonRoot.getBoolean("Result")){
                        //presente nel db
                        if(jsonRoot.getBoolean("userFind")) {
                            UiUtils.showError(RegistratiActivity.this, getString(R.string.msg_registrazioneSMS));
                        }else {
                            UiUtils.showError(RegistratiActivity.this, getString(R.string.msg_registrazioneNOSMS));
                        }
                        // This activity stays on the back stack under the login screen.
                        Intent intent = new Intent(RegistratiActivity.this, LoginActivity.class);
                        startActivity(intent);
                    } else {
                        UiUtils.showError(RegistratiActivity.this, getString(R.string.error_general));
                    }

                } catch (Exception e) {
                    //errore server
                    UiUtils.showError(RegistratiActivity.this, getString(R.string.error_general));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //errore server
                UiUtils.showError(RegistratiActivity.this, getString(R.string.error_general));
            }
        },RegistratiActivity.this);
    }



    /**
     * Called with the doctor picked in the search dialog. It overwrites any doctor label and id
     * set by the tax-code lookup.
     */
    @Override
    public void selezionaMedico(String medico) {
        // Expects "id-name", for example "42-Surname Name" gives id "42" and label "Surname Name".
        // A name with its own dash keeps it, and input without a dash throws.
        String[] dati = medico.split("-", 2);
        txtMedico.setText(dati[1]);
        txtIdMedico.setText(dati[0]);
    }
}
