/*
 * Checks MainActivity's bottom bar and back key after a patient logs in. Each tab id shows its own
 * fragment type, a first back from another tab returns to the booking tab with a toast, and a
 * second back finishes the activity and asks the process to exit. That exit is intercepted so the
 * test JVM stays alive.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.obsatro.ambulatoriovirtuale.fragment.GestioneFragment;
import it.obsatro.ambulatoriovirtuale.fragment.PrenotazioneFragment;
import it.obsatro.ambulatoriovirtuale.fragment.RicetteFragment;
import it.obsatro.ambulatoriovirtuale.fragment.UtenteFragment;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {

    @Test
    public void bottomBarOpensEachTab() {
        MainActivity main = accedi("mario.rossi", "paziente1");
        // The booking tab is the first screen after login.
        assertTrue(schermata(main) instanceof PrenotazioneFragment);
        assertTrue(apriTab(main, R.id.navigation_gestione) instanceof GestioneFragment);
        assertTrue(apriTab(main, R.id.navigation_ricette) instanceof RicetteFragment);
        assertTrue(apriTab(main, R.id.navigation_utente) instanceof UtenteFragment);
        assertTrue(apriTab(main, R.id.navigation_new_prenotazione) instanceof PrenotazioneFragment);
    }

    @Test
    public void backReturnsToBookingThenSecondBackCloses() {
        MainActivity main = accedi("mario.rossi", "paziente1");
        apriTab(main, R.id.navigation_utente);
        // A first back from another tab shows the booking tab again and asks for one more press.
        main.onBackPressed();
        assertTrue(schermata(main) instanceof PrenotazioneFragment);
        assertTrue(ShadowToast.showedToast("Clicca di Nuovo INDIETRO per uscire"));

        // The app ends its process on the second back: stop that exit here and see it asked for.
        SecurityManager prima = System.getSecurityManager();
        // This manager allows every permission except exit, where it throws; without it the exit
        // would stop the JVM running the tests.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permesso) {
            }

            @Override
            public void checkExit(int stato) {
                // The exception escapes onBackPressed, which is how the test sees that the exit
                // was asked for.
                throw new SecurityException("exit " + stato);
            }
        });
        try {
            main.onBackPressed();
            fail("the second back did not close the app");
        } catch (SecurityException uscita) {
            // The activity is already finishing when the exit is asked for.
            assertTrue(main.isFinishing());
        } finally {
            // The previous manager is put back whatever happened, so later tests run unchanged.
            System.setSecurityManager(prima);
        }
    }
}
