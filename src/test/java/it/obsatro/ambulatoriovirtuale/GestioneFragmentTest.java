/*
 * Drives the management tab, which lists a patient's or pharma rep's own bookings and, for a
 * doctor, an agenda of one day's slots. Patient and rep tests first book through
 * PrenotazioneFragmentTest's helpers, then find the booking here and delete it until the list is
 * empty. Doctor tests move the agenda by fling and by date picker, and act on single slots: block,
 * reserve, unblock, book for a patient and free. Each slot's state is read from which action
 * layouts are visible and from the row's background colour.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GestioneFragmentTest extends AppTestBase {

    private static ListView prenotazioni(Fragment tab) {
        return tab.getView().findViewById(R.id.lst_elenco_gestione);
    }

    private static void attendiVuoto(Fragment tab) {
        attendi("il messaggio di elenco vuoto", () -> tab.getView().findViewById(R.id.txtNoPrenotazione).getVisibility() == View.VISIBLE);
    }

    /** The day heading of the agenda for today plus some days. */
    private static String giorno(int traGiorni, String formato) {
        // Dates are counted from today, so the expected headings follow the clock; for example
        // traGiorni -1 with "dd/MM/yyyy" gives yesterday's date.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, traGiorni);
        // Locale.ITALIAN gives Italian day and month names in "EEEE dd MMMM", matching what the
        // screen shows.
        return new SimpleDateFormat(formato, Locale.ITALIAN).format(c.getTime());
    }

    private static int sfondo(View riga) {
        // Masking drops the alpha byte so that colours compare as plain RGB: opaque white
        // 0xFFFFFFFF becomes 0xFFFFFF.
        return ((ColorDrawable) riga.findViewById(R.id.llprimary).getBackground()).getColor() & 0xFFFFFF;
    }

    /** A horizontal fling over the view's own touch listener. */
    private static void scorri(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        // The events go straight to the listener set on the fragment's root view instead of being
        // dispatched, so they reach the fling handling whatever child lies at that point.
        View.OnTouchListener l = shadowOf(v).getOnTouchListener();
        // Down, a move halfway and up over 40 ms, with y kept at 300, make a purely horizontal
        // fling; a positive dx moves right.
        l.onTouch(v, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 300, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 500 + dx / 2, 300, 0));
        l.onTouch(v, MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 500 + dx, 300, 0));
    }

    private static void eliminaPrimaEAttendiVuoto(Fragment tab) {
        // Only one booking may exist, because after this delete the list must show its empty
        // message.
        riga(prenotazioni(tab), 0).findViewById(R.id.btnElimina).performClick();
        conferma("Sei Sicuro di voler Eliminare la Prenotazione?");
        attendiVuoto(tab);
    }

    @Test
    public void patientSeesDetailAndDeletesOwnBooking() {
        MainActivity main = accedi("lucia.verdi", "paziente2");
        // Waiting for the empty list first means the one row seen later is the booking made here.
        attendiVuoto(apriTab(main, R.id.navigation_gestione));
        PrenotazioneFragmentTest.prenotaPrimoPosto(PrenotazioneFragmentTest.elenco(apriTab(main, R.id.navigation_new_prenotazione)),
                "Controllo pressione", "elencoGiorni");

        Fragment tab = apriTab(main, R.id.navigation_gestione);
        attendiRighe(prenotazioni(tab), 1);
        View riga = riga(prenotazioni(tab), 0);
        // The pattern fixes the order of the row's texts while accepting any date and time, since
        // the first free slot depends on when the test runs.
        assertTrue(testi(riga), testi(riga).matches("Data\n\\d\\d/\\d\\d/\\d{4}\nOra\n\\d\\d:\\d\\d\nAmbulatorio\nStudio Via Cola di Rienzo\nServizio\nVisita\nElimina\n"));
        riga.findViewById(R.id.lldetail).performClick();
        // The detail is an alert whose message contains DETTAGLIO; the same dialog is fetched
        // again to press its OK button.
        String dettaglio = messaggio(attendiDialogo("DETTAGLIO"));
        assertTrue(dettaglio, dettaglio.contains("Medico: Bianchi Giulia") && dettaglio.contains("Commento:Controllo pressione"));
        premi(attendiDialogo("DETTAGLIO"), DialogInterface.BUTTON_POSITIVE);
        eliminaPrimaEAttendiVuoto(tab);
    }

    @Test
    public void pharmaRepListsAndDeletesOwnBooking() {
        MainActivity main = accedi("luca.bruni", "informatore1");
        // A rep's first screen is the booking tab at the provinces level, and after booking it
        // returns to districts rather than days.
        ListView elenco = PrenotazioneFragmentTest.elenco(schermata(main));
        PrenotazioneFragmentTest.scendiAiGiorni(elenco);
        PrenotazioneFragmentTest.prenotaPrimoPosto(elenco, "Nuovo farmaco", "elencoDistretti");

        Fragment tab = apriTab(main, R.id.navigation_gestione);
        attendiRighe(prenotazioni(tab), 1);
        View riga = riga(prenotazioni(tab), 0);
        // For a rep the layout that holds the clinic for a patient shows the doctor instead.
        assertEquals("Medico\nBianchi Giulia\n", testi(riga.findViewById(R.id.layoutAmbulatorio)));
        eliminaPrimaEAttendiVuoto(tab);
    }

    @Test
    public void doctorAgendaMovesBetweenDays() {
        Fragment tab = apriTab(accedi("dott.bianchi", "medico1"), R.id.navigation_gestione);
        ListView lista = prenotazioni(tab);
        TextView data = tab.getView().findViewById(R.id.txtData), vuoto = tab.getView().findViewById(R.id.txtNoPrenotazione);
        attendiRighe(lista, 5);
        // The layout animation is set on the very first load too, not only on day changes.
        assertNotNull("the first load animates the rows too", lista.getLayoutAnimation());
        assertEquals(giorno(0, "EEEE dd MMMM"), data.getText().toString());
        View libera = riga(lista, 0);
        // A free slot: white background, confirm and block shown, delete hidden.
        assertEquals(0xFFFFFF, sfondo(libera));
        assertEquals(View.VISIBLE, libera.findViewById(R.id.layoutConferma).getVisibility());
        assertEquals(View.VISIBLE, libera.findViewById(R.id.layoutBlocca).getVisibility());
        assertEquals(View.GONE, libera.findViewById(R.id.layoutElimina).getVisibility());

        // A fling to the right goes to the previous day, which has no slots.
        scorri(tab.getView(), 400); // right: the day before, which has no slots
        attendiVuoto(tab);
        // The empty message carries the shown date as dd/MM/yyyy between its title and the
        // doctor's hint.
        assertEquals("Data Agenda\n" + giorno(-1, "dd/MM/yyyy") + "\n" + tab.getString(R.string.hint_noprenotazione_medico), vuoto.getText().toString());

        // Tapping the empty message opens a date picker; choosing today plus two and confirming
        // loads that day.
        vuoto.performClick();
        DatePickerDialog calendario = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar scelta = Calendar.getInstance();
        scelta.add(Calendar.DAY_OF_MONTH, 2);
        calendario.updateDate(scelta.get(Calendar.YEAR), scelta.get(Calendar.MONTH), scelta.get(Calendar.DAY_OF_MONTH));
        calendario.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        attendi("il giorno scelto", () -> data.getVisibility() == View.VISIBLE && data.getText().toString().equals(giorno(2, "EEEE dd MMMM")));

        // A fling to the left from today plus two moves to today plus three, which again has five
        // slots.
        scorri(tab.getView(), -400); // left: the day after
        attendi("il giorno dopo", () -> data.getText().toString().equals(giorno(3, "EEEE dd MMMM")));
        attendiRighe(lista, 5);
    }

    @Test
    public void doctorBlocksReservesBooksAndFreesSlots() {
        Fragment tab = apriTab(accedi("dott.bianchi", "medico1"), R.id.navigation_gestione);
        ListView lista = prenotazioni(tab);
        attendiRighe(lista, 5);

        riga(lista, 0).findViewById(R.id.btnBlocca).performClick();
        // The dialog's positive button gives a full block: the row then reads BLOCCATO on red
        // 0xFF0000.
        premi(attendiDialogo("Che tipo di Blocco"), DialogInterface.BUTTON_POSITIVE);
        attendi("BLOCCATO", () -> testi(riga(lista, 0)).contains("BLOCCATO"));
        assertEquals(0xFF0000, sfondo(riga(lista, 0)));

        riga(lista, 1).findViewById(R.id.btnBlocca).performClick();
        // The negative button gives a reserve instead: yellow 0xFFFF00, with the unblock action
        // shown.
        premi(attendiDialogo("Che tipo di Blocco"), DialogInterface.BUTTON_NEGATIVE);
        attendi("RISERVA", () -> testi(riga(lista, 1)).contains("RISERVA"));
        assertEquals(0xFFFF00, sfondo(riga(lista, 1)));
        assertEquals(View.VISIBLE, riga(lista, 1).findViewById(R.id.layoutSblocca).getVisibility());

        // Unblocking the first row makes it free again, which shows as its confirm action coming
        // back.
        riga(lista, 0).findViewById(R.id.btnSblocca).performClick();
        attendi("lo sblocco", () -> riga(lista, 0).findViewById(R.id.layoutConferma).getVisibility() == View.VISIBLE);

        riga(lista, 2).findViewById(R.id.btnConferma).performClick();
        // On a free slot the confirm action opens the booking dialog fragment, tagged
        // dialogPrenotazione, in place of an alert.
        Fragment dialogo = attendiFoglio(tab.getParentFragmentManager(), "dialogPrenotazione");
        AutoCompleteTextView paziente = dialogo.getView().findViewById(R.id.txtCodFiscale);
        // The patient field's suggestions load with their own answer; this doctor has two
        // patients.
        attendi("i pazienti del medico", () -> paziente.getAdapter() != null && paziente.getAdapter().getCount() == 2);
        // The chosen suggestion's toString is the name, a dash and the fiscal code, the form that
        // is read back after its first dash.
        paziente.setText(paziente.getAdapter().getItem(0).toString());
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        conferma("Prenotazione Confermata");
        attendi("il paziente in agenda", () -> testi(riga(lista, 2)).contains("Rossi Mario"));
        // A booked slot turns green, 0x2BFF27, and shows the patient's name.
        assertEquals(0x2BFF27, sfondo(riga(lista, 2)));

        riga(lista, 2).findViewById(R.id.btnElimina).performClick();
        conferma("Sei Sicuro di voler Eliminare la Prenotazione?");
        // Deleting the booking returns the slot to free, with its confirm action visible again.
        attendi("il posto libero", () -> riga(lista, 2).findViewById(R.id.layoutConferma).getVisibility() == View.VISIBLE);
    }
}
