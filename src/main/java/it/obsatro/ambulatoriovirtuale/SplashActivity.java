/*
 * Runs startup steps one after another on the splash screen. It shows the version label, then
 * checks the storage permission and, if it is granted, the internet permission. If either is
 * missing, it explains why in a dialog and asks for it. Once the permissions pass, it asks the
 * server whether the app is under maintenance. If so, it shows a notice and goes no further.
 * Otherwise it waits 2.5 seconds off the main thread, then finishes and opens the login screen.
 * Each step calls the next one directly or from a callback, so the chain stops at any step that
 * does not call onward.
 */
package it.obsatro.ambulatoriovirtuale;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.LoginApi;

import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity {
    TextView txt_splash_version;

    /**
     * Request codes passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int WRITE_EXTERNAL_STORAGE_CODE = 100;
    private static final int INTERNET_CODE = 110;
    private static final int REQUEST_INSTALL_CODE = 120;




    @Override
            protected void onCreate(@Nullable Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(R.layout.activity_splash);

                // Stored in the shared static Const.nomeVersione so other screens can read the
                // same label, such as "v. 3.9".
                Const.nomeVersione = "v. " + "3.9";
                txt_splash_version = findViewById(R.id.txt_splash_version);
                txt_splash_version.setText(Const.nomeVersione);

                // Starts the chain: storage, then internet, then maintenance, then login.
                checkPermission();
            }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a granted storage request continues, and it goes straight to the maintenance check.
        // A denial, or an empty grantResults from an interrupted request, leaves the user on the
        // splash screen.
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_CODE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkManutenzione();
                }
            }
        }
    }

    public void checkPermission(){
        Boolean success = false;
        success = checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_CODE);
        // If the permission is missing, the next step runs only from the permission result
        // callback, not from this method.
        if (!success) {
            AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
            // Because the dialog is cancelable, dismissing it sends no request and the chain
            // stops.
            alert.setCancelable(true)
                    .setTitle("Accesso Archivio Richiesto")
                    .setMessage("Ti verrà richiesta ora l'autorizzazione per l'accesso all'archivio del tuo Smartphone\n" +
                            "Questa autorizzazione serve SOLO per salvataggio utente.\n" +
                            "Non accederemo a nessun dato personale (file,foto o altro) presente nel tuo smartphone.\n" +
                            "Per noi la tua privacy è molto importante, visita il sito per leggere tutte le informazioni su come trattiamo i tuoi dati in totale sicurezza.\n" +
                            "Senza l'autorizzazione all'archivio la app non funzionerà")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The outcome arrives in onRequestPermissionsResult with
                            // WRITE_EXTERNAL_STORAGE_CODE.
                            ActivityCompat.requestPermissions(
                                    SplashActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WRITE_EXTERNAL_STORAGE_CODE);
                        }
                    });
            alert.create().show();
        }else{
            checkPermissionInternet();
        }
    }

    public void checkPermissionInternet() {
        Boolean success = false;
        success = checkPermission(Manifest.permission.INTERNET, INTERNET_CODE);
        if (!success) {
            AlertDialog.Builder alert = new AlertDialog.Builder(SplashActivity.this);
            alert.setCancelable(true)
                    .setTitle("Accesso Internet Richiesto")
                    .setMessage("Ti verrà richiesta ora l'autorizzazione per l'accesso all'utilizzo di internet\n" +
                            "Questa autorizzazione serve SOLO per caricare i dati in modo corretto\n" +
                            "Per noi la tua privacy è molto importante, visita il sito per leggere tutte le informazioni su come trattiamo i tuoi dati in totale sicurezza.\n" +
                            "Senza l'autorizzazione ad internet la app non funzionerà")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The outcome arrives in onRequestPermissionsResult with
                            // INTERNET_CODE.
                            ActivityCompat.requestPermissions(
                                    SplashActivity.this,
                                    new String[]{Manifest.permission.INTERNET},
                                    INTERNET_CODE);
                        }
                    });
            alert.create().show();
        }else{
            checkManutenzione();
        }
    }


    public void checkManutenzione() {
        // A true Result means maintenance is active.
        LoginApi.callGetManutenzione(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonRoot  = new JSONObject(response);
                    if (jsonRoot.has("Result") && jsonRoot.getBoolean("Result")){
                        // The OK button only closes the dialog. No navigation follows, so the user
                        // stays on the splash screen.
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                        String strMessaggio = "Gentile Utente,\n" +
                                        "la App è in manutenzione e non è possibile utilizzarla in questo momento.\n" +
                                        "Utilizzare il sito www.servizio-medico.example scegliendo il proprio medico da tendina e come codice assistito il proprio Codice Fiscale.\n" +
                                        "Ci scusiamo per il disguido.\n" +
                                        "Stiamo lavorando per offrirvi funzionalità sempre migliori.\n" +
                                        "Grazie!";
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setMessage(strMessaggio).setPositiveButton("OK, VI PERDONO!", listener).show();
                    }else{
                        openform();
                    }
                } catch (Exception e) {
                    Log.i("SplashActivity", "checkManutenzione - ERROR CATCH");
                    // Reached when the body is not valid JSON or Result is not a boolean. The
                    // exception message is added to the general error text.
                    UiUtils.showError(SplashActivity.this, getString(R.string.error_general) + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("SplashActivity", "checkManutenzione - ERROR LISTENER");
                // String concatenation turns a null message into the text "null".
                UiUtils.showError(SplashActivity.this, getString(R.string.error_general) + error.getMessage());
            }
        },SplashActivity.this);
    }


    public void openform() {
        // doInBackground sleeps on a worker thread so the splash stays visible for 2500 ms.
        // onPostExecute then runs on the main thread.
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] objects) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    // An interrupt only cuts the wait short. The switch to login still happens.
                    e.printStackTrace();
                }
                return null;
            }
            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                // Finishing first takes the splash off the back stack, so back from login does not
                // return here.
                finish();
                    //USCITA VERSO FORM LOGIN DOPO LA PAUSA
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
            }
        }.execute();

    }

    public boolean checkPermission(String permission, int requestCode) {
        // checkSelfPermission returns PERMISSION_GRANTED or PERMISSION_DENIED, so any value other
        // than PERMISSION_DENIED counts as granted.
        return ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_DENIED;
    }

}
