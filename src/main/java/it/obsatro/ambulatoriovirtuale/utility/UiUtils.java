package it.obsatro.ambulatoriovirtuale.utility;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Messaggi all'utente. Un Toast resta visibile anche quando l'activity che lo mostra ne apre
 * un'altra subito dopo (RegistratiActivity mostra l'esito e apre il login).
 */
public class UiUtils {

    public static void showError(AppCompatActivity activity, String messaggio) {
        Toast.makeText(activity, messaggio, Toast.LENGTH_LONG).show();
    }
}
