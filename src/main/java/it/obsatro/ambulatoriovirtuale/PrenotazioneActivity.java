/*
 * Shows the activity_prenotazione layout and nothing else.
 */
package it.obsatro.ambulatoriovirtuale;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PrenotazioneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prenotazione);
    }
}
