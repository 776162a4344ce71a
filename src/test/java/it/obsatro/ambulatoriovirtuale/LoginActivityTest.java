/*
 * Checks what each kind of login leaves behind: the user id in the "myPref" shared preferences,
 * account rows in the local database read through DatabaseHelper, and the session and feature
 * flags in Const. It also covers refused input, the automatic login of a remembered user and the
 * two links to the website. The helper is built on the Robolectric application, so it reads the
 * database that the app writes during the test.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.utility.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestBase {

    private final DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

    private static String idUtenteSalvato() {
        // Null means no user id has been stored yet.
        return RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("idutente", null);
    }

    private static String campo(Cursor c, String colonna) {
        // Fails the test when the query returns no row; only the first row is read.
        assertTrue(c.moveToFirst());
        return c.getString(c.getColumnIndex(colonna));
    }

    @Test
    public void patientLogsInAndStoresAccount() {
        accedi("mario.rossi", "paziente1");
        // The id is stored as a string.
        assertEquals("11", idUtenteSalvato());
        assertEquals(Const.STR_Paziente, Const.tipoUtente);
        // The access row for user 11 names the patients' table; the patient's details are then
        // looked up by 1, not by the user id.
        assertEquals("T_Pazienti", campo(db.getUserDataAccess(11), "tabExternal"));
        assertEquals("RSSMRA80A01H501U", campo(db.getPazienteData(1), "codFiscale"));
        // A patient gets both prescriptions and appointments.
        assertTrue(Const.enableRicette && Const.enableAppu);

        // Counting Volley's NetworkDispatcher threads before and after a second login shows
        // whether that login started a request queue of its own or reused the one already running.
        long threadDiRete = threadDiRete();
        accedi("lucia.verdi", "paziente2");
        assertEquals("the calls share one queue", threadDiRete, threadDiRete());
    }

    private static long threadDiRete() {
        // Counts every live thread in the JVM that is a dispatcher, whichever queue started it.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void doctorLogsInWithTheDoctorsFeatures() {
        accedi("dott.verdi", "medico3");
        assertEquals(Const.STR_Medico, Const.tipoUtente);
        assertEquals("Pediatria", campo(db.getMedicoData(3), "nomeSpecialita"));
        assertEquals("0298765432", campo(db.getMedicoData(3), "telefonoMedico"));
        // Doctors and reps get appointments but not prescriptions.
        assertFalse(Const.enableRicette);
        assertTrue(Const.enableAppu);
    }

    @Test
    public void pharmaRepLogsInWithPrescriptionsOff() {
        accedi("luca.bruni", "informatore1");
        assertEquals(Const.STR_Informatore, Const.tipoUtente);
        assertEquals("Farmaceutica Esempio", campo(db.getInformatoreData(1), "casafarma"));
        assertFalse(Const.enableRicette);
        assertTrue(Const.enableAppu);
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView utente = login.findViewById(R.id.txtUsername), password = login.findViewById(R.id.txtPassowrd);
        // With both fields empty each field gets its own error toast and no token is set, so
        // nothing reached the middleware.
        login.findViewById(R.id.btnAccedi).performClick();
        assertTrue(ShadowToast.showedToast(login.getString(R.string.error_utente)));
        assertTrue(ShadowToast.showedToast(login.getString(R.string.error_pwd)));
        assertEquals("", Const.XToken);

        utente.setText("mario.rossi");
        password.setText("sbagliata");
        login.findViewById(R.id.btnAccedi).performClick();
        // A wrong password is refused only once the answer arrives, so the toast is awaited rather
        // than checked at once.
        attendiToast(login.getString(R.string.error_login));
        // After a refusal both fields are cleared, no screen opens and no user id is stored.
        assertEquals("", utente.getText().toString());
        assertEquals("", password.getText().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(idUtenteSalvato());
    }

    @Test
    public void rememberedUserLogsInByItself() {
        accedi("lucia.verdi", "paziente2");
        // Clearing the session but not the stored preference makes the next login screen log the
        // user in without typing.
        Const.XToken = "";
        Const.tipoUtente = "";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        attendi("MainActivity", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Const.STR_Paziente, Const.tipoUtente);
        // idTab 2 is restored for this account from the data saved at its first login.
        assertEquals(2, (int) Const.idTab);
    }

    @Test
    public void linksOpenTheSitePages() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Each link starts an ACTION_VIEW intent to a page under Const.linkSiteWeb.
        login.findViewById(R.id.txtPwdLost).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Const.linkSiteWeb + "/pages/auth/forgot-password", intent.getDataString());
        login.findViewById(R.id.txtRegistrati).performClick();
        assertEquals(Const.linkSiteWeb + "/pages/auth/register", shadowOf(login).getNextStartedActivity().getDataString());
    }
}
