package it.obsatro.ambulatoriovirtuale.utility;

import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Messages to the user. A Toast stays visible when the activity showing it opens another one right
 * after (RegistratiActivity shows the outcome and then opens the login screen).
 */
public class UiUtils {

    public static void showError(AppCompatActivity activity, String messaggio) {
        Toast.makeText(activity, messaggio, Toast.LENGTH_LONG).show();
    }
}
