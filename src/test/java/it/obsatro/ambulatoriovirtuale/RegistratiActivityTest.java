/*
 * Drives the registration screen against the local middleware. Typing a fiscal code either fills
 * the form from a known record or opens the doctor search dialog, and pressing the button sends
 * the registration and opens the next screen. Each call to apri builds a fresh RegistratiActivity,
 * so a second apri in the same test shows what the middleware now remembers: a code that is
 * already registered is refused with a toast. The last test checks the form's field checks one by
 * one, then stops the middleware to get the network failure message.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistratiActivityTest extends AppTestBase {

    /**
     * Replaced on each call to apri, so campo always reads the screen opened last.
     */
    private RegistratiActivity registrati;

    private TextView campo(int id) {
        return registrati.findViewById(id);
    }

    private void apri() {
        registrati = Robolectric.buildActivity(RegistratiActivity.class).setup().get();
    }

    /** Picks a spinner entry as the user does, once its list has arrived. */
    private static void scegli(Spinner spinner, String voce) {
        // attendi runs the main looper between tries, so the search repeats until the spinner's
        // entries have come back from the network. A null adapter makes the loop stop at once, and
        // the lambda returns false.
        attendi("la voce " + voce, () -> {
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                if (spinner.getAdapter().getItem(i).toString().equals(voce)) {
                    spinner.setSelection(i);
                    // The listener is called directly with the chosen position and no row view, so
                    // the screen reacts to the choice inside this call.
                    if (spinner.getOnItemSelectedListener() != null)
                        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, i, i);
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void knownCodeFillsTheFormAndRegistersOnce() {
        apri();
        campo(R.id.txtCF).setText("NRIGNN90B02F205X");
        // The lookup answer arrives asynchronously. The test waits on the doctor's name and then
        // expects the other fields to be filled already.
        attendi("il medico", () -> campo(R.id.txtMedico).getText().toString().equals("Verdi Paolo"));
        assertEquals("Gianni", campo(R.id.txtNome).getText().toString());
        assertEquals("Neri", campo(R.id.txtCognome).getText().toString());
        assertEquals("3337778888", campo(R.id.txtTelefono).getText().toString());
        assertEquals("02/02/1990", campo(R.id.txtDtNascita).getText().toString());
        assertEquals("3", campo(R.id.txtIdMedico).getText().toString());

        // avviaDa presses the button and waits for the next screen to start. The toast is checked
        // afterwards because, as UiUtils notes, it stays visible across the switch.
        avviaDa(registrati, () -> registrati.findViewById(R.id.btnAccedi).performClick());
        // A code found with its record gives the SMS variant of the success message; the
        // unknown-code test below expects the NOSMS one.
        assertTrue(ShadowToast.showedToast(registrati.getString(R.string.msg_registrazioneSMS)));

        // A fresh screen given the same code now hits the existing-account check, which also
        // empties the code field.
        apri();
        campo(R.id.txtCF).setText("NRIGNN90B02F205X");
        attendiToast(registrati.getString(R.string.errore_accesso_esistente));
        assertEquals("", campo(R.id.txtCF).getText().toString());
    }

    @Test
    public void unknownCodeSearchesTheDoctorAndRegisters() {
        apri();
        campo(R.id.txtCF).setText("BNCLRA95C41H501K");
        // A code with no record makes the screen open the doctor search under this tag instead of
        // filling the form.
        Fragment ricerca = attendiFoglio(registrati.getSupportFragmentManager(), "dialogRicercaMedico");
        // Region, province and doctor are picked in this order, and each pick waits until that
        // spinner's entries have arrived.
        scegli(ricerca.getView().findViewById(R.id.spinnerRegioni), "Lazio");
        scegli(ricerca.getView().findViewById(R.id.spinnerProvincia), "Latina");
        // The doctor entry holds the id before the dash and the name after it. On confirm, 4 goes
        // into txtIdMedico and the name into txtMedico, as the two asserts check.
        scegli(ricerca.getView().findViewById(R.id.spinnerMedico), "4-Russo Marco");
        ricerca.getView().findViewById(R.id.btnConferma).performClick();
        assertEquals("Russo Marco", campo(R.id.txtMedico).getText().toString());
        assertEquals("4", campo(R.id.txtIdMedico).getText().toString());

        // With no record to copy from, name, surname and birth date are typed by hand before
        // sending.
        campo(R.id.txtNome).setText("Clara");
        campo(R.id.txtCognome).setText("Bianco");
        campo(R.id.txtDtNascita).setText("01/03/1995");
        avviaDa(registrati, () -> registrati.findViewById(R.id.btnAccedi).performClick());
        assertTrue(ShadowToast.showedToast(registrati.getString(R.string.msg_registrazioneNOSMS)));

        apri();
        campo(R.id.txtCF).setText("BNCLRA95C41H501K");
        attendiToast(registrati.getString(R.string.errore_accesso_esistente));
    }

    @Test
    public void eachMissingFieldOrAFailedSendShowsItsError() {
        apri();
        // Each pair is a field and the error the button shows while that field is the first one
        // still empty. The order here must therefore match the order in which the screen checks
        // the fields.
        int[][] passi = {{R.id.txtNome, R.string.error_nome}, {R.id.txtCognome, R.string.error_cognome},
                {R.id.txtCF, R.string.error_cfnovalido}, {R.id.txtDtNascita, R.string.error_dtnascita},
                {R.id.txtIdMedico, R.string.error_medico}};
        for (int[] passo : passi) {
            registrati.findViewById(R.id.btnAccedi).performClick();
            assertEquals(registrati.getString(passo[1]), ShadowToast.getTextOfLatestToast());
            // Any non-empty text is enough to pass each check. The doctor id gets "1" and the
            // other fields get "X".
            campo(passo[0]).setText(passo[0] == R.id.txtIdMedico ? "1" : "X");
        }
        // After the five refused clicks, no screen has been started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(registrati).peekNextStartedActivity());

        // With the form full but the back end out of reach, the form says so.
        middleware.stop();
        // With every field filled, the click reaches the network. The stopped middleware makes the
        // request fail, which gives the general error toast.
        registrati.findViewById(R.id.btnAccedi).performClick();
        attendiToast(registrati.getString(R.string.error_general));
    }
}
