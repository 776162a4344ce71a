/*
 * Shows the lost-password screen and binds its registration link, phone field and send-link button
 * to fields, without attaching any behaviour to them.
 */
package it.obsatro.ambulatoriovirtuale;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.material.textfield.TextInputEditText;

public class LostpasswordActivity extends AppCompatActivity {
    TextView txtRegistrati;
    TextInputEditText txtTelefono;
    CardView btnInviaLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lostpassword);

        txtRegistrati=(TextView) findViewById(R.id.txtRegistrati);
        txtTelefono=(TextInputEditText) findViewById(R.id.txtTelefono);
        btnInviaLink=(CardView) findViewById(R.id.btnInviaLink);
    }
}
