package it.obsatro.ambulatoriovirtuale;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import it.obsatro.ambulatoriovirtuale.utility.Const;
import middleware.MiddlewareStub;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app against a fresh middleware stand-in on a free port, as a user would: through the
 * screens, with Volley's answers delivered on the main looper.
 */
public abstract class AppTestBase {

    protected MiddlewareStub middleware;

    /** Starts the stand-in, in maintenance mode or not, and points the app's setting at it. */
    protected void avviaMiddleware(boolean manutenzione) throws Exception {
        middleware = new MiddlewareStub(0, Paths.get(System.getProperty("middleware.seed", "stubs/middleware/seed.txt")), manutenzione);
        Const.middleWare = "http://127.0.0.1:" + middleware.port() + "/serviceWS/service.asmx";
    }

    @Before
    public void avviaMiddleware() throws Exception {
        avviaMiddleware(false);
        // The app keeps its session in static fields, which outlive one test in the same JVM.
        Const.idUtente = -1;
        Const.idTab = -1;
        Const.tipoUtente = "";
        Const.XToken = "";
        Const.enableAddUser = false;
        Const.enableAppu = true;
        Const.enableRicette = true;
        Const.listaInViewConst = "";
        Const.directionSwipe = null;
        Const.dataCorrenteAgendamedico = null;
    }

    @After
    public void fermaMiddleware() {
        middleware.stop();
    }

    /** Runs the main looper until the condition holds, as answers arrive from the network. */
    protected static void attendi(String cosa, BooleanSupplier condizione) {
        long fine = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < fine) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condizione.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("in attesa di: " + cosa);
    }

    /**
     * Runs the action, which closes the screen, while the stand-in holds its answers back; once
     * the screen is closed, runs the main looper for a second so that the answers arrive.
     */
    protected void chiudiPrimaDellaRisposta(Fragment schermo, Runnable azione) {
        synchronized (middleware) {
            azione.run();
            attendi("la chiusura", () -> schermo.getContext() == null);
        }
        long fine = System.currentTimeMillis() + 1000;
        attendi("un secondo", () -> System.currentTimeMillis() >= fine);
    }

    /** Logs in from the login screen and returns the MainActivity that it opens. */
    protected static MainActivity accedi(String utente, String password) {
        return accedi(Robolectric.buildActivity(LoginActivity.class).setup().get(), utente, password);
    }

    protected static MainActivity accedi(LoginActivity login, String utente, String password) {
        return (MainActivity) avviaDa(login, () -> {
            ((TextView) login.findViewById(R.id.txtUsername)).setText(utente);
            ((TextView) login.findViewById(R.id.txtPassowrd)).setText(password);
            login.findViewById(R.id.btnAccedi).performClick();
        });
    }

    /** Runs the action and then the activity that it starts from the given one. */
    protected static Activity avviaDa(Activity da, Runnable azione) {
        azione.run();
        attendi("una nuova schermata da " + da.getClass().getSimpleName(), () -> shadowOf(da).peekNextStartedActivity() != null);
        Intent intent = shadowOf(da).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> classe = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(classe, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The screen showing in MainActivity's navigation host. */
    protected static Fragment schermata(FragmentActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments().get(0);
    }

    /** Opens a tab of the bottom bar and returns its screen. */
    protected static Fragment apriTab(MainActivity main, int id) {
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(id);
        return schermata(main);
    }

    /** Waits for the dialog or sheet that a screen shows under that tag, and returns it. */
    protected static Fragment attendiFoglio(FragmentManager fm, String tag) {
        attendi("il dialogo " + tag, () -> fm.findFragmentByTag(tag) != null);
        return fm.findFragmentByTag(tag);
    }

    /** Waits until the list shows a row containing the text, and returns the row's position. */
    protected static int attendiRiga(ListView lista, String testo) {
        int[] trovata = {-1};
        attendi("una riga con \"" + testo + "\"", () -> (trovata[0] = posizione(lista, testo)) >= 0);
        return trovata[0];
    }

    /** Waits until the list is shown with exactly this many rows. */
    protected static void attendiRighe(ListView lista, int quante) {
        attendi(quante + " righe", () -> lista.getAdapter() != null && lista.getAdapter().getCount() == quante
                && lista.getVisibility() == View.VISIBLE);
    }

    protected static int posizione(ListView lista, String testo) {
        if (lista.getAdapter() == null) return -1;
        for (int i = 0; i < lista.getAdapter().getCount(); i++) {
            if (testi(riga(lista, i)).contains(testo)) return i;
        }
        return -1;
    }

    /** A row of the list as its adapter binds it. */
    protected static View riga(ListView lista, int posizione) {
        return lista.getAdapter().getView(posizione, null, lista);
    }

    /** Taps a row as the user does. */
    protected static void tocca(ListView lista, int posizione) {
        lista.performItemClick(riga(lista, posizione), posizione, posizione);
    }

    /** All the texts of the visible views under a view, one per line. */
    protected static String testi(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            return (t.getText().length() == 0 && t.getHint() != null ? "[" + t.getHint() + "]" : t.getText()) + "\n";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup && !(v instanceof ListView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) sb.append(testi(g.getChildAt(i)));
        }
        return sb.toString();
    }

    /** Waits for an alert dialog whose message contains the text, and returns it. */
    protected static AlertDialog attendiDialogo(String messaggio) {
        attendi("un messaggio \"" + messaggio + "\"", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && d.isShowing() && messaggio(d).contains(messaggio);
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String messaggio(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    protected static void premi(AlertDialog dialogo, int pulsante) {
        assertNotNull(dialogo.getButton(pulsante));
        dialogo.getButton(pulsante).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void conferma(String messaggio) {
        premi(attendiDialogo(messaggio), DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits for the toast with that text. */
    protected static void attendiToast(String testo) {
        attendi("il messaggio \"" + testo + "\"", () -> ShadowToast.showedToast(testo));
    }
}
