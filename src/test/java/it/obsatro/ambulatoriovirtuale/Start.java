package it.obsatro.ambulatoriovirtuale;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here: the middleware stand-in, then SplashActivity (the manifest's launcher) in
 * Robolectric, allowing the storage permission when asked, until the login screen shows.
 * Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {

    @Test
    public void avvia() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Schermata: SplashActivity\n" + testi(splash.getWindow().getDecorView()));
        Activity login = avviaDa(splash, () -> SplashActivityTest.concediArchivio(splash));
        System.out.println("Schermata: " + login.getClass().getSimpleName() + "\n" + testi(login.getWindow().getDecorView()));
    }
}
