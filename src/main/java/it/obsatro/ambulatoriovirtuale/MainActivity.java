/*
 * Hosts the app's main screens as navigation destinations, with one NavController linked to both
 * the action bar and the bottom navigation bar, and then hides the action bar. A back press never
 * pops the back stack. The first press sends the user to the new-booking destination, sets a flag
 * and shows a hint, and a Handler clears the flag after 2 seconds. A second press while the flag
 * is still set closes every activity in the task and ends the process.
 */
package it.obsatro.ambulatoriovirtuale;

import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import it.obsatro.ambulatoriovirtuale.fragment.PrenotazioneFragment;
import it.obsatro.ambulatoriovirtuale.utility.Const;

import java.util.Objects;

public class MainActivity extends AppCompatActivity {
    /**
     * True only within the 2000 ms after a back press. It is read at the start of onBackPressed
     * and cleared by the delayed Runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        BottomNavigationView navView = findViewById(R.id.nav_view);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.navigation_new_prenotazione, R.id.navigation_gestione, R.id.navigation_ricette, R.id.navigation_utente)
                .build();

        // The controller belongs to the nav_host_fragment container, so the action bar and the
        // bottom bar share one navigation state.
        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
        //non visualizzo la titlebar
        ActionBar supportActionBar = getSupportActionBar();
        // requireNonNull throws NullPointerException if the theme provides no support action bar,
        // so this screen needs a theme that has one.
        Objects.requireNonNull(supportActionBar).hide();
    }
    @Override
    public void onBackPressed()
    {
        // When the flag is still set, System.exit ends the process, so none of the code below runs
        // on that press.
        if (doubleBackToExitPressedOnce)
        {
            finishAffinity();
            System.exit(0);
        }

            // Takes the first child of the primary navigation fragment, which is the destination
            // now on screen.
            Fragment fragmentInCui = getSupportFragmentManager().getPrimaryNavigationFragment().getChildFragmentManager().getFragments().get(0);
            if(fragmentInCui instanceof PrenotazioneFragment){
                // On the booking screen, back does nothing while Const.listaInViewConst is
                // "elencoGiorni". Any other value returns to the new-booking destination.
                if(!Const.listaInViewConst.equals("elencoGiorni")) {
                    NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                    navController.navigate(R.id.navigation_new_prenotazione);
                }
            }else {
                NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
                navController.navigate(R.id.navigation_new_prenotazione);
            }

            // The flag is set on every first press, even when no navigation happened.
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Clicca di Nuovo INDIETRO per uscire", Toast.LENGTH_SHORT).show();

            // new Handler() uses the main thread's looper here, so the reset runs on the UI thread
            // after 2000 ms.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
    }
}
