/*
 * Checks the profile tab for each role and sign-out when several accounts are stored. Accounts are
 * added by logging in again with Const.enableAddUser set. Signing out one of two accounts opens a
 * new MainActivity for the other. Signing out the last one finishes the activity and empties the
 * local user data and the stored idutente preference.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.utility.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtenteFragmentTest extends AppTestBase {

    /**
     * The trim drops the newline that testi appends.
     */
    private static String testo(Fragment f, int id) {
        return testi(f.getView().findViewById(id)).trim();
    }

    /** Signs out from the profile tab and returns the screen of the next stored account. */
    private static MainActivity esci(MainActivity main) {
        Fragment profilo = apriTab(main, R.id.navigation_utente);
        // After the confirmation, a new MainActivity is started for the remaining account, and
        // avviaDa returns it.
        return (MainActivity) avviaDa(main, () -> {
            profilo.getView().findViewById(R.id.btnEsci).performClick();
            conferma("Sei Sicuro di voler Uscire");
        });
    }

    @Test
    public void profileShowsEachRole() {
        Fragment paziente = apriTab(accedi("mario.rossi", "paziente1"), R.id.navigation_utente);
        assertEquals("Mario Rossi", testo(paziente, R.id.tvName));
        assertEquals("RSSMRA80A01H501U", testo(paziente, R.id.txtCodiceFiscale));
        assertEquals("01/01/1980", testo(paziente, R.id.txtDtNascita));
        assertEquals("3331112222", testo(paziente, R.id.txtCellulare));
        // The doctor's line of the patient profile arrives with its own answer, so it is awaited,
        // unlike the fields above.
        attendi("il medico", () -> testo(paziente, R.id.tvDescription).equals("Medico: dott. Bianchi Giulia (Medicina generale)"));

        Const.enableAddUser = true; // logging in another account, as "Aggiungi Utente" does
        Fragment medico = apriTab(accedi("dott.bianchi", "medico1"), R.id.navigation_utente);
        assertEquals("Dottor. Bianchi Giulia", testo(medico, R.id.tvName));
        assertEquals("Medicina generale", testo(medico, R.id.tvDescription));
        // A doctor's profile leaves the fiscal code empty.
        assertEquals("", testo(medico, R.id.txtCodiceFiscale));

        Const.enableAddUser = true;
        Fragment informatore = apriTab(accedi("luca.bruni", "informatore1"), R.id.navigation_utente);
        assertEquals("Bruni Luca", testo(informatore, R.id.tvName));
        assertEquals("Farmaceutica Esempio", testo(informatore, R.id.tvDescription));
    }

    @Test
    public void signOutOpensTheOtherAccountThenCloses() {
        accedi("mario.rossi", "paziente1");
        Const.enableAddUser = true;
        MainActivity medico = accedi("dott.bianchi", "medico1");
        // Reads the app's local database directly to check what sign-out removed.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());

        MainActivity paziente = esci(medico);
        // The doctor account's local rows are gone, and the session in Const and the idutente
        // preference now agree on the patient account.
        assertFalse(db.getUserDataAccess(21).moveToFirst());
        assertFalse(db.getMedicoData(1).moveToFirst());
        assertEquals(11, (int) Const.idUtente);
        assertEquals(Const.STR_Paziente, Const.tipoUtente);
        assertEquals("11", RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("idutente", null));

        apriTab(paziente, R.id.navigation_utente).getView().findViewById(R.id.btnEsci).performClick();
        conferma("Sei Sicuro di voler Uscire");
        // Signing out the last account finishes the activity instead of opening another one. It
        // leaves no user rows and removes the preference.
        assertTrue(paziente.isFinishing());
        assertFalse(db.getAllUserData().moveToFirst());
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("idutente", null));
    }

    @Test
    public void signingOutARepOpensThePatientAsAPatient() {
        accedi("mario.rossi", "paziente1");
        Const.enableAddUser = true;
        MainActivity informatore = accedi("luca.bruni", "informatore1");
        MainActivity paziente = esci(informatore);
        // The patient's booking tab reaching its day list, followed by the profile name, shows
        // that the remaining account opened with the patient's screens.
        PrenotazioneFragmentTest.attendiLivello(PrenotazioneFragmentTest.elenco(schermata(paziente)), "elencoGiorni");
        assertEquals("Mario Rossi", testo(apriTab(paziente, R.id.navigation_utente), R.id.tvName));
    }
}
