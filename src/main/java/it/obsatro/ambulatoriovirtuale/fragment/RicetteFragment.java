/*
 * Shows the list of prescription requests for the logged-in user, loaded from RicetteApi.
 * onCreateView wires the app bar and the add button and, when Const.enableRicette is set, calls
 * init. init uses Const.tipoUtente to pick the patient load, keyed by Const.idTab, or the doctor
 * load, keyed by the idMedico stored locally for Const.idUtente. Both loads parse the same reply
 * shape into elencoRichieste objects held in elencoRichiesteList and bind them to a fresh
 * ElencoRichiesteRicetteAdapter; the doctor load keeps only requests whose RichiestaEvasa is
 * false. ricaricaRicette re-runs init, so anything holding this fragment as IRicaricaRicette can
 * refresh the list.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoRichiesteRicetteAdapter;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.interfaces.IOnBackPressed;
import it.obsatro.ambulatoriovirtuale.interfaces.IRicaricaRicette;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.RicetteApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class RicetteFragment extends Fragment implements IRicaricaRicette, IOnBackPressed {

    /**
     * Taken from the activity's nav_host_fragment in onCreateView, so onBackPressed works only
     * after the view has been created.
     */
    NavController navController;
    /**
     * The list shared by both loads; it is cleared at the start of each reply's parse and handed
     * to each new adapter.
     */
    List<elencoRichieste> elencoRichiesteList = new ArrayList<>();
    /**
     * Static, so all instances share one helper; each onCreateView replaces it with a helper built
     * on the current context.
     */
    private static DatabaseHelper mDatabaseHelper;
    private ListView lst_elenco_ricette;
    private TextView txtNoRicette;
    private FloatingActionButton btnAddRichiesta;
    MaterialToolbar appbar;

    /**
     * Holds one request as parsed from a reply; the boxed fields stay null until they are set, and
     * both loads set all thirteen.
     */
    public static class elencoRichieste {

        Integer idRichiestaRicetta;
        Integer idMedico;
        Integer idPaziente;
        String farmaco;
        Integer quantita;
        String commento;
        String dataRichiesta;
        /**
         * Filled from the JSON key RichiestaEvasa; in the doctor list it is always false because
         * of the filter in loadGestioneMedico.
         */
        Boolean RichiestaEvasa;
        String nomePaziente;
        String cognomePaziente;
        Boolean RichiestaRifiutata;
        /**
         * Read from the key MotivoRifiuto, which is capitalised unlike most of the other keys.
         */
        String motivoRifiuto;
        String codfisPaziente;

        public String getCodfisPaziente() {
            return codfisPaziente;
        }

        public void setCodfisPaziente(String codfisPaziente) {
            this.codfisPaziente = codfisPaziente;
        }

        public String getMotivoRifiuto() {
            return motivoRifiuto;
        }

        public void setMotivoRifiuto(String motivoRifiuto) {
            this.motivoRifiuto = motivoRifiuto;
        }

        public Boolean getRichiestaRifiutata() {
            return RichiestaRifiutata;
        }

        public void setRichiestaRifiutata(Boolean richiestaRifiutata) {
            RichiestaRifiutata = richiestaRifiutata;
        }

        public String getNomePaziente() {
            return nomePaziente;
        }

        public void setNomePaziente(String nomePaziente) {
            this.nomePaziente = nomePaziente;
        }

        public String getCognomePaziente() {
            return cognomePaziente;
        }

        public void setCognomePaziente(String cognomePaziente) {
            this.cognomePaziente = cognomePaziente;
        }

        public Integer getIdRichiestaRicetta() {
            return idRichiestaRicetta;
        }

        public void setIdRichiestaRicetta(Integer idRichiestaRicetta) {
            this.idRichiestaRicetta = idRichiestaRicetta;
        }

        public Integer getIdMedico() {
            return idMedico;
        }

        public void setIdMedico(Integer idMedico) {
            this.idMedico = idMedico;
        }

        public Integer getIdPaziente() {
            return idPaziente;
        }

        public void setIdPaziente(Integer idPaziente) {
            this.idPaziente = idPaziente;
        }

        public String getFarmaco() {
            return farmaco;
        }

        public void setFarmaco(String farmaco) {
            this.farmaco = farmaco;
        }

        public Integer getQuantita() {
            return quantita;
        }

        public void setQuantita(Integer quantita) {
            this.quantita = quantita;
        }

        public String getCommento() {
            return commento;
        }

        public void setCommento(String commento) {
            this.commento = commento;
        }

        public String getDataRichiesta() {
            return dataRichiesta;
        }

        public void setDataRichiesta(String dataRichiesta) {
            this.dataRichiesta = dataRichiesta;
        }

        public Boolean getRichiestaEvasa() {
            return RichiestaEvasa;
        }

        public void setRichiestaEvasa(Boolean richiestaEvasa) {
            RichiestaEvasa = richiestaEvasa;
        }
    }

    /**
     * Repeats the role-based load that init chose at creation; it does not check
     * Const.enableRicette again.
     */
    @Override
    public void ricaricaRicette() {
        init();
    }

    /**
     * Back always navigates to navigation_new_prenotazione and returns true, whatever screen came
     * before.
     */
    @Override
    public boolean onBackPressed() {
        navController.navigate(R.id.navigation_new_prenotazione);
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ricette, container, false);
        // Created before any load runs, because loadGestioneMedico reads the doctor id from it.
        mDatabaseHelper = new DatabaseHelper(getContext());
        txtNoRicette = view.findViewById(R.id.txtNoRicette);
        lst_elenco_ricette = view.findViewById(R.id.lst_elenco_ricette);
        btnAddRichiesta = view.findViewById(R.id.btnAddRichiesta);
        // Looked up through the activity, so the activity's layout must contain nav_host_fragment
        // when this view is created.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        appbar = view.findViewById(R.id.topAppBar);
        // A failure while wiring any of the three app bar icons, such as an icon missing from the
        // toolbar, is only logged to Crashlytics, so setup and the list load still go ahead.
        try {
            appbar.findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click builds a new sheet and shows it under its own tag; the two
                    // handlers below do the same.
                    BottomShettDialog bottomShettDialog = new BottomShettDialog();
                    bottomShettDialog.show(getFragmentManager(), "cambioUtente");
                }
            });

            appbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BottomSheetAvvisi bottomShettDialog = new BottomSheetAvvisi();
                    bottomShettDialog.show(getFragmentManager(), "avvisiMedico");
                }
            });

            appbar.findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    BottomSheetOrari bottomShettDialog = new BottomSheetOrari();
                    bottomShettDialog.show(getFragmentManager(), "orariMedico");
                }
            });

        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().log("Ricette Error AppBar: " + ex.getMessage());
        }

        btnAddRichiesta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fragmentManager = getFragmentManager();
                DialogFragment richiestaDialog = new RichiestaRicettaFragment();
                // Sets this fragment as the dialog's target with request code 109; this fragment
                // implements IRicaricaRicette.
                richiestaDialog.setTargetFragment(RicetteFragment.this, 109);
                richiestaDialog.show(fragmentManager, "dialogRicetta");
            }
        });

        // With the feature turned off, no request is made: the list is hidden and txtNoRicette
        // shows the disabled message instead of the empty-list text.
        if (Const.enableRicette) {
            init();
            btnAddRichiesta.setVisibility(View.VISIBLE);
        } else {
            lst_elenco_ricette.setVisibility(View.INVISIBLE);
            txtNoRicette.setVisibility(View.VISIBLE);
            txtNoRicette.setText(getString(R.string.funzionalitaDisabilitata));
            btnAddRichiesta.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    private void init() {
        // Const.tipoUtente must be non-null; any value other than Const.STR_Paziente is treated as
        // a doctor.
        if (Const.tipoUtente.equals(Const.STR_Paziente))
            loadGestionePaziente();
        else
            loadGestioneMedico();
    }

    private void loadGestionePaziente() {
        Integer codice = AmbVirUtils.getCodiceChiamata();
        // The patient's requests are fetched by Const.idTab.
        RicetteApi.callEstraiRicetteByIdPaz(codice, Const.idTab, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The screen may have closed before the answer came: then nothing is shown.
                if (!isAdded()) return;
                try {
                    // Cleared first, so a reload replaces the previous entries instead of adding
                    // to them.
                    elencoRichiesteList.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    // A true Result with an empty Dati still shows the list, with no rows, and
                    // hides txtNoRicette; only a missing or false Result shows the
                    // no-prescriptions text.
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result") == true) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Each array entry is read as a string and then parsed as its own JSON
                            // object.
                            String dato = jsonArray.getString(i);
                            JSONObject jsonRichiesta = new JSONObject(dato);

                            elencoRichieste e = new elencoRichieste();
                            // The numeric ids are read as strings and converted, so a quoted "12"
                            // and a bare 12 both give 12; a non-numeric value throws
                            // NumberFormatException into the catch below.
                            e.setIdRichiestaRicetta(Integer.valueOf(jsonRichiesta.getString("idRichiestaRicetta")));
                            e.setIdMedico(Integer.valueOf(jsonRichiesta.getString("idMedico")));
                            e.setIdPaziente(Integer.valueOf(jsonRichiesta.getString("idPaziente")));
                            e.setFarmaco(jsonRichiesta.getString("farmaco"));
                            e.setQuantita(Integer.valueOf(jsonRichiesta.getString("quantita")));
                            e.setCommento(jsonRichiesta.getString("commento"));
                            e.setDataRichiesta(jsonRichiesta.getString("dataRichiesta"));
                            // Unlike the ids, the two flags are read directly with getBoolean, and
                            // a value it cannot read as a boolean throws into the catch.
                            e.setRichiestaEvasa(jsonRichiesta.getBoolean("RichiestaEvasa"));
                            e.setNomePaziente(jsonRichiesta.getString("nomePaziente"));
                            e.setCognomePaziente(jsonRichiesta.getString("cognomePaziente"));
                            e.setRichiestaRifiutata(jsonRichiesta.getBoolean("RichiestaRifiutata"));
                            e.setMotivoRifiuto(jsonRichiesta.getString("MotivoRifiuto"));
                            e.setCodfisPaziente(jsonRichiesta.getString("codfisPaziente"));

                            elencoRichiesteList.add(e);
                        }
                        lst_elenco_ricette.setVisibility(View.VISIBLE);
                        txtNoRicette.setVisibility(View.INVISIBLE);
                        // A new adapter is built on every load and receives this fragment as well;
                        // Objects.requireNonNull relies on the isAdded check above to ensure a
                        // context is present.
                        ElencoRichiesteRicetteAdapter adapter = new ElencoRichiesteRicetteAdapter(Objects.requireNonNull(getContext()),R.layout.adapter_elenco_ricette, elencoRichiesteList,RicetteFragment.this);
                        adapter.notifyDataSetChanged();
                        lst_elenco_ricette.setAdapter(adapter);
                        // The layout animation is attached after the adapter, so the rows of each
                        // reload animate in.
                        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(),R.anim.list_layout_controller);
                        lst_elenco_ricette.setLayoutAnimation(layoutAnimationController);
                    } else {
                        lst_elenco_ricette.setVisibility(View.INVISIBLE);
                        txtNoRicette.setVisibility(View.VISIBLE);
                        Log.i("RicetteFragment", "loadGestionePaziente -  NO RICETTE");

                    }
                } catch (Exception e) {
                    // A single bad entry ends the whole parse: the rows added before it stay in
                    // elencoRichiesteList, but no new adapter is bound, and the general error is
                    // shown.
                    Log.i("RicetteFragment", "loadGestionePaziente -  ERROR CATCH");
                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns early once the fragment is detached, as the success path does, so
                // getContext is non-null for the cast below.
                if (!isAdded()) return;
                Log.i("RicetteFragment", "loadGestionePaziente -  ERROR LISTENER");
                UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
            }
        }, getContext());
    }

    /**
     * The doctor's load first looks up idMedico for Const.idUtente in the local database, then
     * asks the server for that doctor's requests.
     */
    private void loadGestioneMedico() {
        Integer codice = AmbVirUtils.getCodiceChiamata();
        // Sent as -1 when the local database has no row for Const.idUtente.
        Integer identificativoMedico = -1;
        Cursor datiMedico = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        if (datiMedico.moveToFirst()) {
            identificativoMedico = (datiMedico.getInt(datiMedico.getColumnIndex("idMedico")));
        }
        // The cursor is closed before the request is sent, since only the id is needed from it.
        datiMedico.close();
        RicetteApi.callEstraiRicetteByIdMedico(codice, identificativoMedico, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                try {
                    elencoRichiesteList.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result") == true) {
                        JSONArray jsonArray = jsonObject.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            // Parsed the same way as in the patient load: each entry is read as a
                            // string and then parsed as an object.
                            String dato = jsonArray.getString(i);
                            JSONObject jsonRichiesta = new JSONObject(dato);

                            // il medico vede solo le richieste non ancora evase
                            if (!jsonRichiesta.getBoolean("RichiestaEvasa")) {
                                elencoRichieste e = new elencoRichieste();
                                e.setIdRichiestaRicetta(Integer.valueOf(jsonRichiesta.getString("idRichiestaRicetta")));
                                e.setIdMedico(Integer.valueOf(jsonRichiesta.getString("idMedico")));
                                e.setIdPaziente(Integer.valueOf(jsonRichiesta.getString("idPaziente")));
                                e.setFarmaco(jsonRichiesta.getString("farmaco"));
                                e.setQuantita(Integer.valueOf(jsonRichiesta.getString("quantita")));
                                e.setCommento(jsonRichiesta.getString("commento"));
                                e.setDataRichiesta(jsonRichiesta.getString("dataRichiesta"));
                                e.setRichiestaEvasa(jsonRichiesta.getBoolean("RichiestaEvasa"));
                                e.setNomePaziente(jsonRichiesta.getString("nomePaziente"));
                                e.setCognomePaziente(jsonRichiesta.getString("cognomePaziente"));
                                e.setRichiestaRifiutata(jsonRichiesta.getBoolean("RichiestaRifiutata"));
                                e.setMotivoRifiuto(jsonRichiesta.getString("MotivoRifiuto"));
                                e.setCodfisPaziente(jsonRichiesta.getString("codfisPaziente"));

                                elencoRichiesteList.add(e);
                            }
                        }
                        // If every request was already fulfilled, the filter leaves the list
                        // empty, yet it is still shown and txtNoRicette stays hidden.
                        lst_elenco_ricette.setVisibility(View.VISIBLE);
                        txtNoRicette.setVisibility(View.INVISIBLE);
                        ElencoRichiesteRicetteAdapter adapter = new ElencoRichiesteRicetteAdapter(Objects.requireNonNull(getContext()),R.layout.adapter_elenco_ricette, elencoRichiesteList,RicetteFragment.this);
                        adapter.notifyDataSetChanged();
                        lst_elenco_ricette.setAdapter(adapter);
                        LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(getContext(),R.anim.list_layout_controller);
                        lst_elenco_ricette.setLayoutAnimation(layoutAnimationController);
                    } else {
                        lst_elenco_ricette.setVisibility(View.INVISIBLE);
                        txtNoRicette.setVisibility(View.VISIBLE);
                        Log.i("RicetteFragment", "loadGestionePaziente -  NO RICETTE");

                    }
                } catch (Exception e) {
                    // As in the patient load, a malformed entry among the kept requests aborts the
                    // whole parse and shows the general error.
                    Log.i("RicetteFragment", "loadGestioneMedico -  ERROR CATCH");
                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns early once the fragment is detached, so the cast of getContext below
                // gets a non-null value.
                if (!isAdded()) return;
                Log.i("RicetteFragment", "loadGestioneMedico -  ERROR LISTENER");
                UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
            }
        }, getContext());
    }


}
