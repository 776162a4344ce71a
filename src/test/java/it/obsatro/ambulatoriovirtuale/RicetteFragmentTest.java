/*
 * Exercises the prescription-request tab for each role, logging in from the login screen and
 * opening the tab from the bottom bar. The helpers read a row's own text block and its background
 * colour, which tells the state: green for fulfilled, red for rejected, white for pending. Several
 * tests change data through one account and then log in with another to see the change. The
 * middleware keeps its data for the whole test, so row counts grow or shrink as requests are sent,
 * fulfilled, rejected or deleted.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.obsatro.ambulatoriovirtuale.fragment.RicetteFragment;
import it.obsatro.ambulatoriovirtuale.utility.Const;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RicetteFragmentTest extends AppTestBase {

    /**
     * Each call logs in from a new login screen. A second call in the same test needs
     * Const.enableAddUser set first, as the tests do.
     */
    private static Fragment ricette(String utente, String password) {
        return apriTab(accedi(utente, password), R.id.navigation_ricette);
    }

    private static ListView richieste(Fragment tab) {
        return tab.getView().findViewById(R.id.lst_elenco_ricette);
    }

    private static void attendiRighe(Fragment tab, int quante) {
        attendiRighe(richieste(tab), quante);
    }

    /** The request's own texts in a row, without the words of its action icons. */
    private static String testo(View riga) {
        // The action icons sit outside layoutTesto, so their texts are left out of the compared
        // string.
        return testi(riga.findViewById(R.id.layoutTesto));
    }

    private static int colore(View riga) {
        // The mask drops the alpha byte, so an opaque green such as 0xFF00FF00 compares as
        // 0x00FF00.
        return ((ColorDrawable) riga.findViewById(R.id.layoutTesto).getBackground()).getColor() & 0xFFFFFF;
    }

    /** Opens the new-request dialog from the + button, once its drug list has arrived. */
    private static Fragment nuovaRichiesta(Fragment tab) {
        tab.getView().findViewById(R.id.btnAddRichiesta).performClick();
        Fragment dialogo = attendiFoglio(tab.getParentFragmentManager(), "dialogRicetta");
        AutoCompleteTextView farmaco = dialogo.getView().findViewById(R.id.txtFarmaco);
        // The dialog's drug list comes from the network. Until five entries have arrived, getItem
        // in invia would have nothing to pick.
        attendi("i farmaci", () -> farmaco.getAdapter() != null && farmaco.getAdapter().getCount() == 5);
        return dialogo;
    }

    /** Fills and sends the request: the drug picked from the suggestions, the quantity as typed. */
    private static void invia(Fragment tab, Fragment dialogo, int farmaco, String quantita, String commento) {
        AutoCompleteTextView farmaci = dialogo.getView().findViewById(R.id.txtFarmaco);
        // The suggestion's text is typed into the field rather than chosen from the dropdown; the
        // dialog reads the field's text on confirm.
        farmaci.setText(farmaci.getAdapter().getItem(farmaco).toString());
        ((TextView) dialogo.getView().findViewById(R.id.txtQta)).setText(quantita);
        ((TextView) dialogo.getView().findViewById(R.id.txtCommento)).setText(commento);
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        // The dialog closes itself only after a send the screen accepts, so its removal marks the
        // request as sent.
        attendi("la chiusura", () -> tab.getParentFragmentManager().findFragmentByTag("dialogRicetta") == null);
    }

    @Test
    public void patientSeesOwnRequestsByState() {
        Fragment tab = ricette("mario.rossi", "paziente1");
        // This patient starts with four requests. The asserts below expect the fulfilled one at
        // position 0, the rejected one at 1 and the pending one at 2.
        attendiRighe(tab, 4);
        ListView lista = richieste(tab);
        View evasa = riga(lista, 0), rifiutata = riga(lista, 1), attesa = riga(lista, 2);
        // A decided row reads: quantity and drug, the date with a hint to tap for details, then
        // the comment. The pending row below has no hint and an empty comment line.
        assertTrue(testo(evasa), testo(evasa).matches("2x Cardioaspirin 100 mg compresse\n\\d\\d/\\d\\d/\\d{4} \\(Clicca per dettagli\\)\nTerapia abituale\n"));
        assertEquals(0x00FF00, colore(evasa));
        // The delete icon is hidden once a request is decided and shown while it is pending. The
        // confirm icon never shows for a patient.
        assertEquals(View.INVISIBLE, evasa.findViewById(R.id.btnElimina).getVisibility());
        assertTrue(testo(rifiutata).endsWith(" (Clicca per dettagli)\nRichiesta Rifiutata\n"));
        assertEquals(0xFF0000, colore(rifiutata));
        assertTrue(testo(attesa), testo(attesa).matches("3x Eutirox 50 mcg compresse\n\\d\\d/\\d\\d/\\d{4}\n\n"));
        assertEquals(0xFFFFFF, colore(attesa));
        assertEquals(View.VISIBLE, attesa.findViewById(R.id.btnElimina).getVisibility());
        assertEquals(View.INVISIBLE, attesa.findViewById(R.id.btnConferma).getVisibility());

        // Leaving the tab before a reload's answer comes shows nothing there.
        chiudiPrimaDellaRisposta(tab, () -> {
            ((RicetteFragment) tab).ricaricaRicette();
            // The tab switch happens while the middleware holds back the reload's answer, so the
            // answer reaches a detached fragment. The test passes if that late answer is handled
            // without error.
            apriTab((MainActivity) tab.getActivity(), R.id.navigation_utente);
        });
    }

    @Test
    public void doctorSeesPendingRequestsWithThePatientsName() {
        Fragment tab = ricette("dott.bianchi", "medico1");
        // A doctor sees only the pending requests. In place of the comment, each row shows the
        // patient's name, and each row has the confirm icon.
        attendiRighe(tab, 3);
        for (int i = 0; i < 3; i++) {
            View riga = riga(richieste(tab), i);
            assertEquals("Mario Rossi\n", testi(riga.findViewById(R.id.txtCommento)));
            assertEquals(View.VISIBLE, riga.findViewById(R.id.btnConferma).getVisibility());
        }
    }

    @Test
    public void disabledAndEmptyListsShowTheirMessages() {
        // Both accounts get the disabled-feature message in place of a list and no + button.
        for (String[] utente : new String[][]{{"luca.bruni", "informatore1"}, {"dott.verdi", "medico3"}}) {
            // Set before each login because every call to ricette starts again from the login
            // screen.
            Const.enableAddUser = true;
            Fragment tab = ricette(utente[0], utente[1]);
            assertEquals(tab.getString(R.string.funzionalitaDisabilitata), testi(tab.getView().findViewById(R.id.txtNoRicette)).trim());
            assertEquals(View.INVISIBLE, tab.getView().findViewById(R.id.btnAddRichiesta).getVisibility());
        }
        Const.enableAddUser = true;
        Fragment lucia = ricette("lucia.verdi", "paziente2");
        // The empty message appears only once the (empty) answer has arrived, so it is awaited.
        attendi("nessuna richiesta", () -> lucia.getView().findViewById(R.id.txtNoRicette).getVisibility() == View.VISIBLE);
        assertEquals("Nessuna richiesta di ricetta", testi(lucia.getView().findViewById(R.id.txtNoRicette)).trim());
    }

    @Test
    public void patientSendsRequestsWithTheQuantityRules() {
        Fragment tab = ricette("lucia.verdi", "paziente2");
        Fragment dialogo = nuovaRichiesta(tab);
        // The patient field is hidden for a patient, so the request goes out under the logged-in
        // patient.
        assertEquals(View.GONE, dialogo.getView().findViewById(R.id.txtCodFiscale).getVisibility());
        invia(tab, dialogo, 0, "3", "Per la febbre");
        attendiRighe(tab, 1);
        assertTrue(testo(riga(richieste(tab), 0)).startsWith("3x Tachipirina 500 mg compresse\n"));
        assertTrue(testo(riga(richieste(tab), 0)).endsWith("(Clicca per dettagli)\nPer la febbre\n"));

        // The quantity rules as the rows show them: "2,5" is stored as 1, and an empty quantity as
        // 0. New requests are added at the end of the list.
        invia(tab, nuovaRichiesta(tab), 1, "2,5", "");
        attendiRighe(tab, 2);
        assertTrue(testo(riga(richieste(tab), 1)).startsWith("1x Cardioaspirin"));

        invia(tab, nuovaRichiesta(tab), 2, "", "");
        attendiRighe(tab, 3);
        assertTrue(testo(riga(richieste(tab), 2)).startsWith("0x Eutirox"));
    }

    @Test
    public void doctorSendsForAPickedTypedOrMissingPatient() {
        Fragment tab = ricette("dott.bianchi", "medico1");
        attendiRighe(tab, 3);
        Fragment dialogo = nuovaRichiesta(tab);
        AutoCompleteTextView paziente = dialogo.getView().findViewById(R.id.txtCodFiscale);
        assertEquals(View.VISIBLE, paziente.getVisibility());
        // The patient suggestions come from the doctor's patient list, two entries here, each
        // shown as surname, name, a dash and the fiscal code.
        attendi("i pazienti del medico", () -> paziente.getAdapter() != null && paziente.getAdapter().getCount() == 2);

        // Without a patient the send is refused with a toast and the dialog stays open, so the
        // same dialog is used next.
        dialogo.getView().findViewById(R.id.btnConferma).performClick();
        assertEquals(tab.getString(R.string.error_cf), ShadowToast.getTextOfLatestToast());

        // The picked text carries the fiscal code after the first dash, and that code is where the
        // request is sent.
        paziente.setText(paziente.getAdapter().getItem(1).toString());
        invia(tab, dialogo, 4, "1", "");
        attendiRighe(tab, 4);
        assertEquals("Lucia Verdi\n", testi(riga(richieste(tab), 3).findViewById(R.id.txtCommento)));

        Fragment perNome = nuovaRichiesta(tab);
        ((TextView) perNome.getView().findViewById(R.id.txtCodFiscale)).setText("Paolo Esterno");
        // A typed name with no dash is still accepted.
        invia(tab, perNome, 0, "1", "");
        attendiRighe(tab, 5);
        // The row shows the typed name with a trailing space.
        assertEquals("Paolo Esterno \n", testi(riga(richieste(tab), 4).findViewById(R.id.txtCommento)));
    }

    @Test
    public void doctorFulfilsAndRejectsThenPatientSeesIt() {
        Fragment tab = ricette("dott.bianchi", "medico1");
        attendiRighe(tab, 3);
        // Rows are found by drug name, since positions shift as the list changes.
        riga(richieste(tab), attendiRiga(richieste(tab), "Eutirox")).findViewById(R.id.btnConferma).performClick();
        conferma("Sei Sicuro di voler Evadere la Richiesta?");
        // A fulfilled request leaves the doctor's pending list, so three rows become two.
        attendiRighe(tab, 2);
        assertEquals(-1, posizione(richieste(tab), "Eutirox"));

        riga(richieste(tab), attendiRiga(richieste(tab), "Ventolin")).findViewById(R.id.btnElimina).performClick();
        conferma("Sei Sicuro di voler Rifiutare la Richiesta?");
        // A rejected request stays in the list but turns red once the reload arrives, so the test
        // waits on the colour.
        attendi("il rifiuto", () -> colore(riga(richieste(tab), posizione(richieste(tab), "Ventolin"))) == 0xFF0000);

        // The patient's own list then shows the doctor's two decisions.
        Const.enableAddUser = true;
        Fragment paziente = ricette("mario.rossi", "paziente1");
        attendiRighe(paziente, 4);
        assertEquals(0x00FF00, colore(riga(richieste(paziente), posizione(richieste(paziente), "Eutirox"))));
        assertTrue(testo(riga(richieste(paziente), posizione(richieste(paziente), "Ventolin"))).endsWith("Richiesta Rifiutata\n"));
    }

    @Test
    public void patientDeletesAndRequestsAgain() {
        Fragment tab = ricette("mario.rossi", "paziente1");
        attendiRighe(tab, 4);
        // Deleting a pending request removes it from the patient's list, so four rows become
        // three.
        riga(richieste(tab), attendiRiga(richieste(tab), "Ventolin")).findViewById(R.id.btnElimina).performClick();
        conferma("Sei Sicuro di voler Eliminare la Richiesta?");
        attendiRighe(tab, 3);
        assertEquals(-1, posizione(richieste(tab), "Ventolin"));

        // Tapping a decided row's text opens the detail dialog, which holds the drug, the
        // patient's comment and the doctor's comment.
        riga(richieste(tab), posizione(richieste(tab), "Augmentin")).findViewById(R.id.layoutTesto).performClick();
        String dettaglio = messaggio(attendiDialogo("DETTAGLIO RICHIESTA"));
        assertEquals("DETTAGLIO RICHIESTA\n\nFarmaco:\nAugmentin 875 mg compresse\n\nCommento Paziente:\n\n\nCommento Medico:\n"
                + "Serve una visita prima della prescrizione", dettaglio);
        // The negative button of the detail dialog sends the same drug again as a new pending
        // request, added at the end with quantity 1.
        premi(attendiDialogo("DETTAGLIO RICHIESTA"), DialogInterface.BUTTON_NEGATIVE);
        attendiRighe(tab, 4);
        View nuova = riga(richieste(tab), 3);
        assertTrue(testo(nuova).startsWith("1x Augmentin 875 mg compresse\n"));
        assertEquals(0xFFFFFF, colore(nuova));
    }
}
