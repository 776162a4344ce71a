/*
 * Drives the booking tab, a single list that changes level (provinces, districts, doctors, days,
 * slots) and reports the level it shows in Const.listaInViewConst. The static helpers are shared
 * with GestioneFragmentTest: one finds the list, one waits for a level with rows, one books the
 * first slot of the first day and one walks a rep down to the days. Tests cover a patient's
 * booking and cancel, empty or disabled booking, the rep's path and the doctor's booking dialog,
 * including an answer that arrives after the screen is closed.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import it.obsatro.ambulatoriovirtuale.utility.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrenotazioneFragmentTest extends AppTestBase {

    static ListView elenco(Fragment tab) {
        return tab.getView().findViewById(R.id.lst_elenco);
    }

    /** Waits until the booking list shows that level with some rows. */
    static void attendiLivello(ListView lista, String livello) {
        // Both the level and a filled adapter are required, since the level can be set before the
        // rows arrive.
        attendi("il livello " + livello, () -> Const.listaInViewConst.equals(livello)
                && lista.getAdapter() != null && lista.getAdapter().getCount() > 0);
    }

    static int posti(ListView giorni, int riga) {
        // The places text starts with the count, so its first word is parsed; for example "3 Posti
        // Liberi" gives 3.
        return Integer.parseInt(testi(riga(giorni, riga).findViewById(R.id.txtNrPosti)).split(" ")[0]);
    }

    /** Taps the first day, then its first slot, and confirms with a comment. */
    static void prenotaPrimoPosto(ListView lista, String commento, String dopo) {
        attendiLivello(lista, "elencoGiorni");
        tocca(lista, 0);
        attendiLivello(lista, "elencoDettaglio");
        tocca(lista, 0);
        // Tapping a slot shows a confirm alert with a comment field; it is the latest dialog.
        Dialog conferma = ShadowDialog.getLatestDialog();
        ((TextView) conferma.findViewById(R.id.txtCommento)).setText(commento);
        premi((AlertDialog) conferma, DialogInterface.BUTTON_POSITIVE);
        conferma("Prenotazione Confermata");
        // The level reached after booking differs by user: days for a patient, districts for a
        // rep.
        attendiLivello(lista, dopo);
    }

    /**
     * Walks a pharma rep from the provinces down to the days of the first doctor of Roma, and
     * returns the free slots that the district listed.
     */
    static int scendiAiGiorni(ListView lista) {
        attendiLivello(lista, "elencoProvince");
        // Three provinces are expected at the rep's first level.
        assertEquals(3, lista.getAdapter().getCount());
        tocca(lista, attendiRiga(lista, "Roma"));
        attendiLivello(lista, "elencoDistretti");
        int distretto = attendiRiga(lista, "Distretto 1");
        // (?s) lets the pattern span the row's lines and keep only the digits after "Nr slot: "; a
        // row ending "Nr slot: 7\n" gives 7.
        int slot = Integer.parseInt(testi(riga(lista, distretto)).replaceAll("(?s).*Nr slot: (\\d+).*", "$1"));
        tocca(lista, distretto);
        attendiLivello(lista, "elencoMedici");
        // The first doctor row starts with name, area and clinic count; its slot count is left
        // open.
        assertTrue(testi(riga(lista, 0)).startsWith("Bianchi Giulia\nRoma Prati\nNr Amb: 1 Nr slot: "));
        tocca(lista, 0);
        return slot;
    }

    @Test
    public void patientBooksAFreeSlot() {
        MainActivity main = accedi("mario.rossi", "paziente1");
        ListView lista = elenco(schermata(main));
        attendiLivello(lista, "elencoGiorni");
        String giorno = testi(riga(lista, 0));
        // A day row: weekday, day number and month, then clinic and service, then the free places
        // in singular or plural form.
        assertTrue(giorno, giorno.matches("[^ ]+ \\d\\d [^ ]+\nStudio Via Cola di Rienzo Visita\n\\d+ Post[io] Liber[io]\n"));
        int posti = posti(lista, 0);
        tocca(lista, 0);
        attendiLivello(lista, "elencoDettaglio");
        // The slot level lists exactly as many rows as the day announced free places.
        assertEquals(posti, lista.getAdapter().getCount());
        // Each slot row starts with its day's heading followed by " - ".
        assertTrue(testi(riga(lista, 0)).startsWith(giorno.split("\n")[0] + " - "));

        // ANNULLA books nothing: the same slot can then be booked.
        tocca(lista, 0);
        // ANNULLA leaves the list at the slot level.
        premi((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals("elencoDettaglio", Const.listaInViewConst);

        tocca(lista, 0);
        premi((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        conferma("Prenotazione Confermata");
        attendiLivello(lista, "elencoGiorni");
        // When the last free place of the day is booked the day leaves the list, so the first row
        // is then another day.
        if (posti > 1) assertEquals(posti - 1, posti(lista, 0));
        else assertTrue(!testi(riga(lista, 0)).startsWith(giorno.split("\n")[0]));

        // A screen closed before the answer comes shows nothing.
        tocca(lista, 0);
        attendiLivello(lista, "elencoDettaglio");
        tocca(lista, 0);
        // The booking is confirmed and the activity recreated while the middleware holds its
        // answer; the answer then reaches a closed screen, and the test passes if that causes no
        // failure.
        chiudiPrimaDellaRisposta(schermata(main), () -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.recreate(); // as a turn of the phone does
        });
    }

    @Test
    public void emptyAndDisabledBookingShowTheirMessages() {
        Fragment anna = schermata(accedi("anna.gialli", "paziente4"));
        TextView messaggio = anna.getView().findViewById(R.id.txtNoPrenotazione);
        // This account has no free places, so the list is replaced by the no-places message.
        attendi("nessun posto", () -> messaggio.getVisibility() == View.VISIBLE);
        assertEquals(anna.getString(R.string.string_nessun_posto), messaggio.getText().toString());

        // The flag is set before this second login; for this account booking is disabled, so the
        // message shows and the list is INVISIBLE.
        Const.enableAddUser = true;
        Fragment paola = schermata(accedi("paola.conti", "paziente5"));
        assertEquals(paola.getString(R.string.funzionalitaDisabilitata), testi(paola.getView().findViewById(R.id.txtNoPrenotazione)).trim());
        assertEquals(View.INVISIBLE, elenco(paola).getVisibility());
    }

    @Test
    public void pharmaRepBooksThroughProvinceDistrictAndDoctor() {
        ListView lista = elenco(schermata(accedi("luca.bruni", "informatore1")));
        int slot = scendiAiGiorni(lista);
        attendiLivello(lista, "elencoGiorni");
        // For a rep the day rows show the clinic with the reps' service.
        assertTrue(testi(riga(lista, 0)).contains("Studio Via Cola di Rienzo Informatori"));

        prenotaPrimoPosto(lista, "Presentazione prodotto", "elencoDistretti");
        // Booking one slot lowers the district's slot count by one.
        assertTrue(testi(riga(lista, 0)).contains("Nr slot: " + (slot - 1)));
    }

    @Test
    public void doctorBooksForAPatientPickedOrTyped() {
        Fragment tab = schermata(accedi("dott.bianchi", "medico1"));
        ListView lista = elenco(tab);
        attendiLivello(lista, "elencoGiorni");
        // A day with at least three places stays listed after two bookings, so its count can be
        // compared each time: 3 places leave 1.
        int giorno = 0; // a day with places for the two bookings below, whatever the hour
        while (posti(lista, giorno) < 3) giorno++;
        int posti = posti(lista, giorno);
        tocca(lista, giorno);
        attendiLivello(lista, "elencoDettaglio");
        // The slot's time and clinic are kept to check that the dialog shows the same slot.
        String slot = testi(riga(lista, 0).findViewById(R.id.txtDataAppuntamento)).trim();
        String ambulatorio = testi(riga(lista, 0).findViewById(R.id.txtAmbulatorio)).trim();

        Fragment dialogo = apriConferma(tab, lista);
        assertEquals(slot, testi(dialogo.getView().findViewById(R.id.txtDataAppuntamento)).trim());
        assertEquals(ambulatorio, testi(dialogo.getView().findViewById(R.id.txtAmbulatorio)).trim());
        AutoCompleteTextView paziente = dialogo.getView().findViewById(R.id.txtCodFiscale);
        attendi("i pazienti del medico", () -> paziente.getAdapter() != null && paziente.getAdapter().getCount() == 2);
        ListAdapter pazienti = paziente.getAdapter();
        // A suggestion row shows the name and the fiscal code on separate lines.
        assertEquals("Rossi Mario\nRSSMRA80A01H501U\n", testi(pazienti.getView(0, null, lista)));

        // Empty field: error and nothing sent; ANNULLA closes.
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        // An empty field gives the fiscal-code error toast at once, with no call made.
        assertEquals(tab.getString(R.string.error_cf), ShadowToast.getTextOfLatestToast());
        // Typed text whose only dash ends it: sent with no fiscal code, and refused.
        paziente.setText("Rossi-");
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        attendiToast(tab.getString(R.string.error_general));
        dialogo.getView().findViewById(R.id.btnAnnulla).performClick();
        // ANNULLA removes the dialog fragment from the manager.
        attendi("la chiusura", () -> tab.getParentFragmentManager().findFragmentByTag("dialogPrenotazione") == null);

        // A picked patient books with that fiscal code.
        dialogo = apriConferma(tab, lista);
        AutoCompleteTextView scelto = dialogo.getView().findViewById(R.id.txtCodFiscale);
        attendi("i pazienti del medico", () -> scelto.getAdapter() != null && scelto.getAdapter().getCount() == 2);
        // Picking the first suggestion fills the field with its toString, the form with the code
        // after the dash.
        scelto.setText(scelto.getAdapter().getItem(0).toString());
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        conferma("Prenotazione Confermata");
        attendiLivello(lista, "elencoGiorni");
        assertNull(tab.getParentFragmentManager().findFragmentByTag("dialogPrenotazione"));
        // The booked day lists one place fewer.
        assertEquals(posti - 1, posti(lista, giorno));

        // A typed name without "-" books through the call without a fiscal code.
        tocca(lista, giorno);
        attendiLivello(lista, "elencoDettaglio");
        dialogo = apriConferma(tab, lista);
        ((TextView) dialogo.getView().findViewById(R.id.txtCodFiscale)).setText("Paolo Esterno");
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        conferma("Prenotazione Confermata");
        attendiLivello(lista, "elencoGiorni");
        // After the second booking the same day lists two places fewer than at first.
        assertEquals(posti - 2, posti(lista, giorno));

        // Closing the dialog before the answer comes shows nothing.
        tocca(lista, 0);
        attendiLivello(lista, "elencoDettaglio");
        dialogo = apriConferma(tab, lista);
        ((TextView) dialogo.getView().findViewById(R.id.txtCodFiscale)).setText("Paolo Esterno");
        Fragment chiuso = dialogo;
        // The booking is sent and the dialog dismissed while the middleware holds its answer, so
        // the answer arrives with the dialog gone.
        chiudiPrimaDellaRisposta(chiuso, () -> {
            chiuso.getView().findViewById(R.id.btnConferma).performClick();
            ((DialogFragment) chiuso).dismiss();
        });
    }

    private static Fragment apriConferma(Fragment tab, ListView lista) {
        // For a doctor, tapping the first slot opens the booking dialog fragment rather than the
        // patient's alert.
        tocca(lista, 0);
        return attendiFoglio(tab.getParentFragmentManager(), "dialogPrenotazione");
    }
}
