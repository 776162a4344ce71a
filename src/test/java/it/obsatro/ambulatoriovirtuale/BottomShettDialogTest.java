/*
 * Checks the user-switching sheet opened from the toolbar's user icon. It lists the stored
 * accounts, with a check mark on the current one, and a last row that adds a user through the
 * login screen. Tapping a stored account starts a new activity and restores that account's
 * session, which the test reads back from Const's static session fields.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.obsatro.ambulatoriovirtuale.utility.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomShettDialogTest extends AppTestBase {

    /** Opens the user sheet from the toolbar's user icon and returns its list. */
    static ListView apriUtenti(MainActivity main) {
        Fragment tab = schermata(main);
        tab.getView().findViewById(R.id.user).performClick();
        return attendiFoglio(tab.getParentFragmentManager(), "cambioUtente").getView().findViewById(R.id.listUtenti);
    }

    @Test
    public void addsASecondUserAndSwitchesBack() {
        MainActivity main = accedi("mario.rossi", "paziente1");
        ListView utenti = apriUtenti(main);
        // Two rows after one login: the stored account and the add row after it.
        assertEquals(2, utenti.getAdapter().getCount());
        View mario = riga(utenti, 0);
        assertEquals("Rossi Mario\nPaziente\n", testi(mario.findViewById(R.id.txtNomeCognome)) + testi(mario.findViewById(R.id.txtTipologia)));
        assertEquals(View.VISIBLE, mario.findViewById(R.id.chkCurrent).getVisibility());
        assertEquals("Aggiungi Utente\n", testi(riga(utenti, 1).findViewById(R.id.txtNomeCognome)));

        LoginActivity login = (LoginActivity) avviaDa(main, () -> tocca(utenti, 1));
        // Idling the looper lets any automatic login of the remembered user run; none may start a
        // screen, or the second account could not be typed in.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull("no automatic login while adding a user", shadowOf(login).peekNextStartedActivity());
        MainActivity medico = accedi(login, "dott.bianchi", "medico1");
        assertEquals(Const.STR_Medico, Const.tipoUtente);

        ListView entrambi = apriUtenti(medico);
        // Three rows after two logins: both accounts and the add row. Their order is not assumed,
        // so rows are looked up by text.
        assertEquals(3, entrambi.getAdapter().getCount());
        int posMario = posizione(entrambi, "Rossi Mario");
        // The earlier account is listed but not current: its mark is INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, riga(entrambi, posMario).findViewById(R.id.chkCurrent).getVisibility());
        assertEquals("Medico\n", testi(riga(entrambi, posizione(entrambi, "Bianchi Giulia")).findViewById(R.id.txtTipologia)));

        // Switching back runs through a new activity, so the session is checked only after avviaDa
        // has started it.
        avviaDa(medico, () -> tocca(entrambi, posMario));
        assertEquals(Const.STR_Paziente, Const.tipoUtente);
        // 11 is the user id that LoginActivityTest expects this same account to store at login.
        assertEquals(11, (int) Const.idUtente);
    }
}
