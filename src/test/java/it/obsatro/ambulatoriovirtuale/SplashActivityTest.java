/*
 * Checks the splash screen's start-up. It explains storage access in a dialog, requests
 * WRITE_EXTERNAL_STORAGE, then asks the middleware about maintenance. It either opens the login
 * screen or shows the maintenance message and stops there. concediArchivio is also used by Start
 * to get past the splash.
 */
package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest extends AppTestBase {

    /** Plays the user's "allow" on the storage request the splash makes after its explanation. */
    static void concediArchivio(SplashActivity splash) {
        premi(attendiDialogo("accesso all'archivio"), DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest richiesta = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, richiesta.requestedPermissions[0]);
        // The permission request started an activity of its own. Consuming it here leaves the
        // login screen as the next started activity for avviaDa.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        shadowOf(splash.getApplication()).grantPermissions(richiesta.requestedPermissions);
        // The result callback is called by hand with a granted result once the permission has been
        // granted to the application.
        splash.onRequestPermissionsResult(richiesta.requestCode, richiesta.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void showsVersionFromLayout() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The version text is read straight from the layout.
        assertEquals("v. 3.9", ((TextView) splash.findViewById(R.id.txt_splash_version)).getText().toString());
    }

    @Test
    public void asksStorageChecksMaintenanceAndOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class, avviaDa(splash, () -> concediArchivio(splash)).getClass());
    }

    @Test
    public void maintenanceShowsMessageAndGoesNoFurther() throws Exception {
        middleware.stop();
        // Replaces the middleware started in @Before with one in maintenance mode; avviaMiddleware
        // also points Const.middleWare at the new port.
        avviaMiddleware(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        concediArchivio(splash);
        premi(attendiDialogo("la App è in manutenzione"), DialogInterface.BUTTON_POSITIVE);
        // After the message is acknowledged, nothing else is started.
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }
}
