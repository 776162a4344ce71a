/*
 * Checks two toolbar sheets that a logged-in patient opens from the first tab: the notices sheet
 * and the timetable sheet. Each test logs in through the login screen, taps an icon, waits for the
 * sheet fragment under its tag and then reads its rows as the adapter binds them, comparing them
 * with the data the middleware serves.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BottomSheetsTest extends AppTestBase {

    /** Taps a toolbar icon and returns the list of the sheet it opens, once filled. */
    private static ListView apri(Fragment tab, int icona, String tag, int lista) {
        // The sheet is added to the tab's parent fragment manager, so that is where attendiFoglio
        // looks for the tag.
        tab.getView().findViewById(icona).performClick();
        ListView elenco = attendiFoglio(tab.getParentFragmentManager(), tag).getView().findViewById(lista);
        // The sheet can be showing before its answer has arrived, so the list is polled until an
        // adapter is set.
        attendi("le righe di " + tag, () -> elenco.getAdapter() != null);
        return elenco;
    }

    @Test
    public void noticesInForceForTheUsersLevel() {
        ListView avvisi = apri(schermata(accedi("mario.rossi", "paziente1")), R.id.search, "avvisiMedico", R.id.listAvvisi);
        assertEquals(2, avvisi.getAdapter().getCount());
        // testi puts each visible text on its own line, so a single-text row ends with one
        // newline.
        assertEquals("Lo studio resterà chiuso per aggiornamento il prossimo venerdì pomeriggio.\n", testi(riga(avvisi, 0)));
        assertEquals("Per le ricette ripetibili usare la richiesta dall'app.\n", testi(riga(avvisi, 1)));
    }

    @Test
    public void aslTimetableShowsDayAndDescription() {
        ListView orari = apri(schermata(accedi("mario.rossi", "paziente1")), R.id.time, "orariMedico", R.id.listOrari);
        // Three timetable rows are expected, but only the first two are compared.
        assertEquals(3, orari.getAdapter().getCount());
        assertEquals("LUN\n09:00 - 12:00\n", testi(riga(orari, 0)));
        assertEquals("MER\n15:00 - 18:00\n", testi(riga(orari, 1)));
    }
}
