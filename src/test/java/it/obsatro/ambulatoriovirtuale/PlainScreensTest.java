/*
 * Opens two screens with no login and no middleware and checks the texts of their layouts; it uses
 * AppTestBase's static testi helper without extending that class.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlainScreensTest {

    @Test
    public void lostPasswordAndBookingScreensOpenWithTheirLayouts() {
        Activity lost = Robolectric.buildActivity(LostpasswordActivity.class).setup().get();
        assertTrue(AppTestBase.testi(lost.findViewById(R.id.btnInviaLink)).contains("INVIA LINK"));
        Activity prenotazione = Robolectric.buildActivity(PrenotazioneActivity.class).setup().get();
        // The whole content view holds a single visible text.
        assertEquals("Prenotazione\n", AppTestBase.testi(prenotazione.findViewById(android.R.id.content)));
    }
}
