/*
 * Lists free appointment slots fetched from a web API and lets the user drill down through them
 * and book one, all inside a single ListView whose adapter is replaced at every level. Users whose
 * Const.tipoUtente equals Const.STR_Informatore start at provinces and pass through districts and
 * doctors before reaching days; other users start directly at the days. Each loader sends its
 * request through PrenotazioniApi, parses the "Dati" array of an answer whose "Result" is true
 * into one of the nested row classes, installs a new adapter and records the level name in
 * listaInView, which the item click listener switches on to pick the next step. A tapped slot is
 * confirmed either through ConfermaPrenotazioneMedicoFragment or through an AlertDialog with a
 * comment field, after which the booking call is sent and a list is reloaded. Choices made at
 * earlier levels travel forward in appoProvincia and appoMedicoInfo.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoDisponibiliAdapter;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoGiorniAdapter;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoInformDistrettiAdapter;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoInformMediciAdapter;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoInformProvinceAdapter;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.interfaces.IConfermaPrenotazione;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.PrenotazioniApi;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The no-argument doResponseConferma is the IConfermaPrenotazione callback; the confirmation
 * dialog opened for Const.STR_Medico users gets this fragment as its target with request code 109.
 */
public class PrenotazioneFragment extends Fragment implements IConfermaPrenotazione {

    /**
     * The one list shown at every level; each loader replaces its adapter instead of updating the
     * old one, and sets listaInView right after, so clicks are read against the adapter that
     * belongs to the current level.
     */
    ListView lst_elenco;
    /**
     * Shown instead of the list when Const.enableAppu is false, or when the province or day loader
     * gets no rows; it and lst_elenco are switched between VISIBLE and INVISIBLE together.
     */
    TextView txtNoPrenotazione;

    NavController navController;

    /**
     * Static, so all instances share the helper created by the most recent onCreateView; it
     * supplies access level, doctor id and fiscal code from the local database.
     */
    private static DatabaseHelper mDatabaseHelper;

    /**
     * Backing lists for the five levels; each loader clears its own list before refilling it and
     * hands that same list object to a new adapter.
     */
    List<elencoDisponibilitaGroup> elencoDisponibilitaGroupList = new ArrayList<>();
    List<elencoDisponibilitaDetail> elencoDisponibilitaDetailList = new ArrayList<>();
    List<elencoDispoInformatoriProvincia> elencoDispoInformatoriProvinciaList = new ArrayList<>();
    List<elencoDispoInformatoriDistretto> elencoDispoInformatoriDistrettoList = new ArrayList<>();
    List<elencoDispoInformatoriMedico> elencoDispoInformatoriMedicoList = new ArrayList<>();

    /**
     * Name of the level on screen: "elencoGiorni", "elencoDettaglio", "elencoProvince",
     * "elencoDistretti" or "elencoMedici". It stays null until the first loader succeeds, which is
     * also the first moment the list has rows to tap. appoProvincia keeps the sigla of the tapped
     * province so that doResponseConfermaInformatore can reload that province's districts.
     */
    String listaInView, appoProvincia = "";

    MaterialToolbar appbar;
    /**
     * Doctor id picked at the "elencoMedici" level; init and initDetail send it in place of a
     * stored doctor id for informatore users. It is -1 until a doctor row is tapped.
     */
    Integer appoMedicoInfo = -1;

    /**
     * Reloads the day list from its first step, replacing whatever level is on screen.
     */
    @Override
    public void doResponseConferma() {
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_prenotazione, container, false);

        // A new helper bound to this fragment's context replaces the static one each time the view
        // is created.
        mDatabaseHelper = new DatabaseHelper(this.getContext());

        lst_elenco = (ListView) rootView.findViewById(R.id.lst_elenco);
        txtNoPrenotazione = (TextView) rootView.findViewById(R.id.txtNoPrenotazione);

        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);

        appbar = rootView.findViewById(R.id.topAppBar);
        // Informatore users lose the search and time buttons; INVISIBLE keeps their space in the
        // toolbar, so the remaining icons do not shift.
        if (Const.tipoUtente.equals(Const.STR_Informatore)){
            appbar.findViewById(R.id.search).setVisibility(View.INVISIBLE);
            appbar.findViewById(R.id.time).setVisibility(View.INVISIBLE);
        }

        // Listener setup is wrapped so that a failure here is only logged to Crashlytics and the
        // list setup below still runs.
        try {
            appbar.findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each toolbar button opens its own bottom sheet through the fragment manager,
                    // under the tags "cambioUtente", "avvisiMedico" and "orariMedico".
                    BottomShettDialog bottomSheetDialog = new BottomShettDialog();
                    bottomSheetDialog.show(getFragmentManager(), "cambioUtente");
                }
            });
            appbar.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetAvvisi bottomSheetDialog = new BottomSheetAvvisi();
                    bottomSheetDialog.show(getFragmentManager(), "avvisiMedico");
                }
            });
            appbar.findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BottomSheetOrari bottomSheetOrari = new BottomSheetOrari();
                    bottomSheetOrari.show(getFragmentManager(), "orariMedico");
                }
            });
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("Prenotazione Error AppBar: "+e.getMessage());
        }

        // Const.enableAppu gates the whole feature: when false, no request is sent and only the
        // disabled message appears.
        if (Const.enableAppu){
            txtNoPrenotazione.setVisibility(View.INVISIBLE);
            lst_elenco.setVisibility(View.VISIBLE);

            // Informatore users begin at the province level and everyone else at the days; this
            // decides which chain of levels the click listener later walks.
            if (Const.tipoUtente.equals(Const.STR_Informatore)){
                initInformatore();
            }
            else {
                init();
            }
        }
        else {
            txtNoPrenotazione.setVisibility(View.VISIBLE);
            lst_elenco.setVisibility(View.INVISIBLE);
            txtNoPrenotazione.setText(getString(R.string.funzionalitaDisabilitata));
        }

        // Attached in every case, also when the feature is disabled; with no adapter installed
        // there are simply no rows to tap.
        lst_elenco.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the level stored by the loader that filled the list, so one
                // handler serves all five levels; a value that matches no case ignores the click.
                switch (listaInView) {
                    case "elencoGiorni":
                        // The day row view carries the date and the two ids as text;
                        // Integer.parseInt throws NumberFormatException if either id text is not
                        // an integer.
                        TextView fieldDataAgenda   = (TextView) view.findViewById(R.id.fieldDataAgenda);
                        TextView fieldIdServizio   = (TextView) view.findViewById(R.id.fieldIdServizio);
                        TextView fieldIdAmbulatorio = (TextView) view.findViewById(R.id.fieldIdAmbulatorio);

                        // The date text is passed on unchanged as the dataAgenda parameter of the
                        // slot request.
                        initDetail(fieldDataAgenda.getText().toString(), Integer.parseInt(fieldIdServizio.getText().toString()), Integer.parseInt(fieldIdAmbulatorio.getText().toString()));
                        break;

                    case "elencoDettaglio":
                        TextView fieldIdAgenda = (TextView) view.findViewById(R.id.fieldIdAgenda);
                        // As with the day ids, the agenda id is read back from the tapped row's
                        // text and parsed.
                        Integer idAgenda = Integer.parseInt(fieldIdAgenda.getText().toString());

                        String dataPresentazione = null, ambulatorioPresentazione = null;

                        // Looks up the slot with the tapped agenda id to build the dialog texts;
                        // if several match the last one wins, and if none matches both texts stay
                        // null.
                        for (elencoDisponibilitaDetail gn: elencoDisponibilitaDetailList) {
                            if (gn.idAgenda == Integer.parseInt(fieldIdAgenda.getText().toString())){
                                dataPresentazione = gn.dataToString();
                                ambulatorioPresentazione = gn.AmbAndServ();
                            }
                        }

                        // Medico users confirm through a dialog fragment that receives date, place
                        // and agenda id in a Bundle under "data", "ambulatorio" and "idagenda".
                        if (Const.tipoUtente.equals(Const.STR_Medico)){
                            Bundle bundle = new Bundle();
                            bundle.putString("data", dataPresentazione);
                            bundle.putString("ambulatorio", ambulatorioPresentazione);
                            bundle.putInt("idagenda", idAgenda);

                            FragmentManager fm = getFragmentManager();
                            ConfermaPrenotazioneMedicoFragment dialogFragment = new ConfermaPrenotazioneMedicoFragment();
                            dialogFragment.setArguments(bundle);
                            // Request code 109 with this fragment as target lets the dialog reach
                            // back to this fragment, which implements IConfermaPrenotazione.
                            dialogFragment.setTargetFragment(PrenotazioneFragment.this, 109);
                            dialogFragment.show(fm, "dialogPrenotazione");
                        }
                        else{
                            // Every other user type gets an AlertDialog built from the
                            // confirmation layout, with an editable comment.
                            LayoutInflater inflater = getLayoutInflater();
                            // Inflated with a null parent because the AlertDialog, not a view
                            // group, hosts the layout.
                            final View dialogLayout = inflater.inflate(R.layout.fragment_conferma_prenotazione, null);

                            TextView txtAmbulatorio = (TextView) dialogLayout.findViewById(R.id.txtAmbulatorio);
                            TextView txtDataAppuntamento = (TextView) dialogLayout.findViewById(R.id.txtDataAppuntamento);
                            EditText txtCommento = (EditText) dialogLayout.findViewById(R.id.txtCommento);

                            txtAmbulatorio.setText(ambulatorioPresentazione);
                            txtDataAppuntamento.setText(dataPresentazione);

                            AlertDialog.Builder builder = new AlertDialog.Builder(PrenotazioneFragment.this.getContext());
                            builder.setView(dialogLayout);

                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            String commento = txtCommento.getText().toString();

                                            // This branch covers every type except
                                            // Const.STR_Medico, so the type is checked again here
                                            // to choose the informatore call, which takes no
                                            // fiscal code.
                                            if (Const.tipoUtente.equals(Const.STR_Informatore)){
                                                doResponseConfermaInformatore(idAgenda, commento);
                                            }
                                            else{
                                                doResponseConferma(idAgenda, commento);
                                            }

                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Passing -1 makes doResponseConferma send nothing, so
                                            // cancelling leaves the slot list on screen.
                                            doResponseConferma(-1, null);
                                            break;
                                    }
                                }
                            };

                            // Both buttons share one listener that branches on which; closing the
                            // dialog any other way calls neither case.
                            builder.setPositiveButton("CONFERMA", dialogClickListener)
                                    .setNegativeButton("ANNULLA", dialogClickListener).show();
                        }

                        break;

                    case "elencoProvince":
                        TextView fieldSiglaProvincia = (TextView) view.findViewById(R.id.fieldSiglaProvincia);
                        // Kept so that after an informatore booking the districts of this same
                        // province can be reloaded.
                        appoProvincia = fieldSiglaProvincia.getText().toString();
                        initDistretto(fieldSiglaProvincia.getText().toString());
                        break;

                    case "elencoDistretti":
                        // District rows also carry the province sigla, which initMedici needs
                        // together with the district text.
                        fieldSiglaProvincia = (TextView) view.findViewById(R.id.fieldSiglaProvincia);
                        TextView txtDistretto = (TextView)  view.findViewById(R.id.txtDistretto);
                        initMedici(txtDistretto.getText().toString(), fieldSiglaProvincia.getText().toString());
                        break;

                    case "elencoMedici":
                        TextView fieldIdMedico = (TextView) view.findViewById(R.id.fieldIdMedico);
                        // The doctor id is stored first because init reads appoMedicoInfo when the
                        // user is an informatore.
                        appoMedicoInfo = Integer.parseInt(fieldIdMedico.getText().toString());
                        init();
                        break;
                }
            }
        });
        return rootView;
    }

    /**
     * Loads the free slots of one day for one service and one ambulatorio and shows them as the
     * "elencoDettaglio" level. The doctor id and access level are chosen exactly as in init, so
     * the day list and its slots are requested for the same doctor.
     */
    private void initDetail(String dataAgenda, Integer idServizio, Integer idAmbulatorio) {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        Integer livelloAccesso = -1, idMedico = -1;

        // Informatore users send the doctor picked earlier with access level 3; others read both
        // values from the first row the local database returns for Const.idUtente. With no row,
        // both are sent as -1.
        if (Const.tipoUtente.equals(Const.STR_Informatore)) {
            idMedico = appoMedicoInfo;
            livelloAccesso = 3;
        }
        else {
            Cursor dati = mDatabaseHelper.getUserDataAccess(Const.idUtente);
            if (dati.moveToFirst()) {
                livelloAccesso = dati.getInt(dati.getColumnIndex("livelloAccesso"));
                idMedico = dati.getInt(dati.getColumnIndex("idMedico"));
            }
            // The cursor is closed before the request goes out, since only two ints are needed
            // from it.
            dati.close();
        }

        // The answer is handled in the listener; the error listener does nothing, so a failed
        // request leaves the day list on screen.
        PrenotazioniApi.callEstraiPostiLiberiByIdMedLivAccIdServIdAmbData(codiceChiamata, idMedico, livelloAccesso, idAmbulatorio, idServizio, dataAgenda, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Cleared as soon as an answer arrives and before parsing, so rows from an earlier
                // day never mix with the new ones.
                elencoDisponibilitaDetailList.clear();

                try {
                    JSONObject responseJSON = new JSONObject(response);

                    // A missing or false "Result" leaves the adapter and listaInView unchanged, so
                    // the user stays at the day level.
                    if (responseJSON.has("Result") && responseJSON.getBoolean("Result")){
                        JSONArray jArray = responseJSON.getJSONArray("Dati");

                        for (int i = 0; i < jArray.length(); i++) {
                            // Each array element is read as text and parsed again as an object;
                            // numeric fields also arrive as strings and go through
                            // Integer.parseInt.
                            String line = jArray.getString(i);
                            JSONObject jsonLine = new JSONObject(line);

                            elencoDisponibilitaDetail elencoDettaglio = new elencoDisponibilitaDetail();
                            // A non-numeric field throws; the catch below then skips installing
                            // the adapter, and the level does not change.
                            elencoDettaglio.setIdAgenda(Integer.parseInt(jsonLine.getString("idAgenda")));
                            elencoDettaglio.setIdMedico(Integer.parseInt(jsonLine.getString("idMedico")));
                            elencoDettaglio.setIdServizio(Integer.parseInt(jsonLine.getString("idServizio")));
                            elencoDettaglio.setIdAmbulatorio(Integer.parseInt(jsonLine.getString("idAmbulatorio")));
                            elencoDettaglio.setCognomeNomeMedico(jsonLine.getString("cognomeNomeMedico"));
                            elencoDettaglio.setNomeAmbulatorio(jsonLine.getString("nomeAmbulatorio"));
                            elencoDettaglio.setNomeServizio(jsonLine.getString("nomeServizio"));
                            elencoDettaglio.setDataAgenda(jsonLine.getString("dataAgenda"));
                            elencoDettaglio.setOraInizio(jsonLine.getString("oraInizio"));
                            elencoDettaglio.setOraFine(jsonLine.getString("oraFine"));
                            elencoDettaglio.setMinutiSlot(Integer.parseInt(jsonLine.getString("minutiSlot")));
                            elencoDettaglio.setCommento(jsonLine.getString("commento"));

                            elencoDisponibilitaDetailList.add(elencoDettaglio);
                        }

                        // requireNonNull throws when the fragment is no longer attached; that is
                        // caught below too, so an answer arriving after detachment is dropped.
                        ElencoDisponibiliAdapter adapter = new ElencoDisponibiliAdapter(Objects.requireNonNull(getContext()), R.layout.adapter_elenco_disponibili, elencoDisponibilitaDetailList);
                        adapter.notifyDataSetChanged();
                        lst_elenco.setAdapter(adapter);

                        // The level name is set after the adapter and copied into
                        // Const.listaInViewConst, where code outside this class can read it.
                        listaInView = "elencoDettaglio";
                        Const.listaInViewConst = listaInView;

                        // The entrance animation is set each time a level loads, so every new list
                        // animates in.
                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                        lst_elenco.setLayoutAnimation(controller);
                    }
                }
                catch (Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }

    /**
     * Books one slot for the user stored in the local database. The fiscal code comes from the row
     * that getPazienteData returns for Const.idTab and is null when there is no row;
     * Const.idUtente and the optional comment are sent with it.
     */
    public void doResponseConferma(Integer idAgenda, String commento){
        // -1 means the user cancelled the booking
        if (!idAgenda.equals(-1)) {
            Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
            String codFiscale = null;
            Cursor dati = mDatabaseHelper.getUserDataAccess(Const.idUtente);
            Integer livelloAccesso = -1;

            if (dati.moveToFirst()) {
                livelloAccesso = dati.getInt(dati.getColumnIndex("livelloAccesso"));
            }
            dati.close();

            // The cursor variable is reused for a second query; the first cursor is already closed
            // at this point.
            dati = mDatabaseHelper.getPazienteData(Const.idTab);
            if (dati.moveToFirst()) {
                codFiscale = dati.getString(dati.getColumnIndex("codFiscale"));
            }
            dati.close();

            PrenotazioniApi.callConfermaPrenotazione(codiceChiamata, idAgenda, codFiscale, Const.idUtente, commento, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // The screen may have closed before the answer came: then nothing is shown.
                    if (!isAdded()) return;
                    try {
                        JSONObject responseJSON = new JSONObject(response);

                        // Only a true "Result" counts as booked; any other answer, a parse failure
                        // or a network error shows the general error message.
                        if (responseJSON.has("Result") && responseJSON.getBoolean("Result")) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Pressing OK reloads the day list, so the counts come
                                            // from a fresh request.
                                            init();
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(getContext()).setMessage("Prenotazione Confermata").setPositiveButton("OK", dialogClickListener).show();
                        } else {
                            Log.i("LoginActivity", "callConfermaPrenotazione - ERROR RESPONSE");

                            // The cast requires the host activity to be an AppCompatActivity.
                            UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                        }
                    } catch (Exception ex) {
                        Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR RESPONSE");

                        UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR LISTENER");

                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                }
            }, getContext());
        }
    }

    /**
     * Informatore version of the booking: sends agenda id, Const.idUtente and comment, without a
     * fiscal code and without reading the local database. On success, OK reloads the districts of
     * appoProvincia rather than the days, sending the user back to the district level.
     */
    public void doResponseConfermaInformatore(Integer idAgenda, String commento){
        if (!idAgenda.equals(-1)){
            Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

            PrenotazioniApi.callConfermaPrenotazioneInformatore(codiceChiamata, idAgenda, Const.idUtente, commento, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    try {
                        JSONObject responseJSON = new JSONObject(response);

                        if (responseJSON.has("Result") && responseJSON.getBoolean("Result")) {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // appoProvincia was set when a province was tapped; if
                                            // none was, it still holds its initial empty value.
                                            initDistretto(appoProvincia);
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(getContext()).setMessage("Prenotazione Confermata").setPositiveButton("OK", dialogClickListener).show();
                        } else {
                            Log.i("LoginActivity", "callConfermaPrenotazione - ERROR RESPONSE");

                            UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                        }
                    } catch (Exception ex) {
                        Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR RESPONSE");

                        UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    Log.i("LoginActivity", "callConfermaPrenotazione -  ERROR LISTENER");

                    UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.error_general));
                }
            }, getContext());
        }
    }

    /**
     * First informatore level: requests the provinces with free slots for Const.idTab and shows
     * them as "elencoProvince", or the no-slot message when there are none.
     */
    private void initInformatore() {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        PrenotazioniApi.callEstraiPostiLiberiInformatoriGroupProvincia(codiceChiamata, Const.idTab, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    elencoDispoInformatoriProvinciaList.clear();

                    JSONObject responseJSON = new JSONObject(response);

                    if (responseJSON.has("Result") && responseJSON.getBoolean("Result")) {
                        JSONArray jArray = responseJSON.getJSONArray("Dati");

                        // idx counts the parsed rows, so it ends equal to the array length when no
                        // row throws.
                        Integer idx = 0;
                        for (int i = 0; i < jArray.length(); i++){
                            String line = jArray.getString(i);
                            JSONObject jsonLine = new JSONObject(line);

                            elencoDispoInformatoriProvincia elencoDispoInformatoriProvincia = new elencoDispoInformatoriProvincia();
                            elencoDispoInformatoriProvincia.setSiglaProv(jsonLine.getString("SiglaProv"));
                            elencoDispoInformatoriProvincia.setProvincia(jsonLine.getString("Provincia"));
                            elencoDispoInformatoriProvincia.setNrMedici(jsonLine.getInt("NrMedici"));
                            elencoDispoInformatoriProvincia.setNrSlot(jsonLine.getInt("NrSlot"));

                            elencoDispoInformatoriProvinciaList.add(elencoDispoInformatoriProvincia);

                            idx++;
                        }

                        // An empty array is treated like a false "Result": the list is hidden and
                        // the no-slot text shown.
                        if (idx > 0) {
                            ElencoInformProvinceAdapter adapter = new ElencoInformProvinceAdapter(Objects.requireNonNull(getContext()), R.layout.adapter_elenco_province, elencoDispoInformatoriProvinciaList);
                            adapter.notifyDataSetChanged();
                            lst_elenco.setAdapter(adapter);

                            listaInView = "elencoProvince";
                            Const.listaInViewConst = listaInView;

                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                            lst_elenco.setLayoutAnimation(controller);
                        }
                        else{
                            // lst_elenco is set VISIBLE only in onCreateView, so once hidden here
                            // the list stays hidden until the view is created again.
                            txtNoPrenotazione.setVisibility(View.VISIBLE);
                            lst_elenco.setVisibility(View.INVISIBLE);
                            txtNoPrenotazione.setText(getString(R.string.string_nessun_posto));
                        }
                    }
                    else {
                        txtNoPrenotazione.setVisibility(View.VISIBLE);
                        lst_elenco.setVisibility(View.INVISIBLE);
                        txtNoPrenotazione.setText(getString(R.string.string_nessun_posto));
                    }
                }
                catch (Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }

    /**
     * Second informatore level: districts of one province with their doctor and slot counts, shown
     * as "elencoDistretti". Unlike the province and day loaders there is no row count check, so an
     * empty array installs an empty list.
     */
    private void initDistretto(String siglaProvincia) {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        PrenotazioniApi.callEstraiPostiLiberiInformatoriGroupDistretti(codiceChiamata, Const.idTab, siglaProvincia, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared on every answer, also when "Result" turns out false.
                elencoDispoInformatoriDistrettoList.clear();

                try {
                    JSONObject responseJSON = new JSONObject(response);

                    if (responseJSON.has("Result") && responseJSON.getBoolean("Result")) {
                        JSONArray jArray = responseJSON.getJSONArray("Dati");

                        for (int i = 0; i < jArray.length(); i++){
                            String line = jArray.getString(i);
                            JSONObject jsonLine = new JSONObject(line);

                            elencoDispoInformatoriDistretto elencoDispoInformatoriDistretto = new elencoDispoInformatoriDistretto();
                            elencoDispoInformatoriDistretto.setSiglaProv(jsonLine.getString("SiglaProv"));
                            elencoDispoInformatoriDistretto.setProvincia(jsonLine.getString("Provincia"));
                            elencoDispoInformatoriDistretto.setDistretto(jsonLine.getString("Distretto"));
                            elencoDispoInformatoriDistretto.setNrMedici(jsonLine.getInt("NrMedici"));
                            elencoDispoInformatoriDistretto.setNrSlot(jsonLine.getInt("NrSlot"));

                            elencoDispoInformatoriDistrettoList.add(elencoDispoInformatoriDistretto);
                        }

                        // The district adapter replaces the province adapter, so the previous
                        // level is no longer reachable by tapping.
                        ElencoInformDistrettiAdapter adapter = new ElencoInformDistrettiAdapter(Objects.requireNonNull(getContext()), R.layout.adapter_elenco_distretti, elencoDispoInformatoriDistrettoList);
                        adapter.notifyDataSetChanged();
                        lst_elenco.setAdapter(adapter);

                        listaInView = "elencoDistretti";
                        Const.listaInViewConst = listaInView;

                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                        lst_elenco.setLayoutAnimation(controller);
                    }
                }
                catch (Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }

    /**
     * Third informatore level: doctors of one district, shown as "elencoMedici"; it receives the
     * district text and the province sigla read from the tapped district row.
     */
    private void initMedici(String distretto, String provincia) {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        PrenotazioniApi.callEstraiPostiLiberiInformatoriGroupMedicoByDistretto(codiceChiamata, Const.idTab, distretto, provincia, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                elencoDispoInformatoriMedicoList.clear();

                try {
                    JSONObject responseJSON = new JSONObject(response);

                    if (responseJSON.has("Result") && responseJSON.getBoolean("Result")) {
                        JSONArray jArray = responseJSON.getJSONArray("Dati");

                        for (int i = 0; i < jArray.length(); i++){
                            String line = jArray.getString(i);
                            JSONObject jsonLine = new JSONObject(line);

                            elencoDispoInformatoriMedico elencoDispoInformatoriMedico = new elencoDispoInformatoriMedico();
                            elencoDispoInformatoriMedico.setSiglaProv(jsonLine.getString("SiglaProv"));
                            elencoDispoInformatoriMedico.setNomeMedico(jsonLine.getString("NomeMedico"));
                            elencoDispoInformatoriMedico.setLocalita(jsonLine.getString("Localita"));
                            // Counts and IdMedico are read with getInt, unlike the day and slot
                            // loaders, which parse strings with Integer.parseInt.
                            elencoDispoInformatoriMedico.setIdMedico(jsonLine.getInt("IdMedico"));
                            elencoDispoInformatoriMedico.setNrAmbulatori(jsonLine.getInt("NrAmbulatori"));
                            elencoDispoInformatoriMedico.setNrSlot(jsonLine.getInt("NrSlot"));

                            elencoDispoInformatoriMedicoList.add(elencoDispoInformatoriMedico);
                        }

                        ElencoInformMediciAdapter adapter = new ElencoInformMediciAdapter(Objects.requireNonNull(getContext()), R.layout.adapter_elenco_medici, elencoDispoInformatoriMedicoList);
                        adapter.notifyDataSetChanged();
                        lst_elenco.setAdapter(adapter);

                        listaInView = "elencoMedici";
                        Const.listaInViewConst = listaInView;

                        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                        lst_elenco.setLayoutAnimation(controller);
                    }
                }
                catch (Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("LoginActivity", "doEseguiLogin - INSERT DATA INTO DB");
            }
        }, getContext());
    }

    /**
     * Loads the day list: one row per date, service and ambulatorio with free slots for the chosen
     * doctor, shown as "elencoGiorni". It is reached both at start-up for non-informatore users
     * and as the last step of the informatore drill-down.
     */
    private void init() {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        Integer livelloAccesso = -1, idMedico = -1;

        // Same rule as initDetail: informatore users send appoMedicoInfo with level 3, others the
        // values stored for Const.idUtente, or -1 when none are stored.
        if (Const.tipoUtente.equals(Const.STR_Informatore)) {
            idMedico = appoMedicoInfo;
            livelloAccesso = 3;
        }
        else {
            Cursor dati = mDatabaseHelper.getUserDataAccess(Const.idUtente);
            if (dati.moveToFirst()) {
                livelloAccesso = dati.getInt(dati.getColumnIndex("livelloAccesso"));
                idMedico = dati.getInt(dati.getColumnIndex("idMedico"));
            }
            dati.close();
        }

        PrenotazioniApi.callEstraiPostiLiberiGroupDataByIdMedicoLivAcc(codiceChiamata, idMedico, livelloAccesso, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Cleared inside the try and before the answer is parsed.
                    elencoDisponibilitaGroupList.clear();

                    JSONObject responseJSON = new JSONObject(response);

                    if (responseJSON.has("Result") && responseJSON.getBoolean("Result")) {
                        JSONArray jArray = responseJSON.getJSONArray("Dati");

                        Integer idx = 0;
                        for (int i = 0; i < jArray.length(); i++) {
                            String line = jArray.getString(i);
                            JSONObject jsonLine = new JSONObject(line);

                            elencoDisponibilitaGroup elencoDisponibilitàGroup = new elencoDisponibilitaGroup();
                            elencoDisponibilitàGroup.setIdMedico(Integer.parseInt(jsonLine.getString("idMedico")));
                            elencoDisponibilitàGroup.setIdServizio(Integer.parseInt(jsonLine.getString("idServizio")));
                            elencoDisponibilitàGroup.setIdAmbulatorio(Integer.parseInt(jsonLine.getString("idAmbulatorio")));
                            elencoDisponibilitàGroup.setLivAccesso(Integer.parseInt(jsonLine.getString("livAccesso")));
                            elencoDisponibilitàGroup.setCognomeNomeMedico(jsonLine.getString("cognomeNomeMedico"));
                            elencoDisponibilitàGroup.setNomeAmbulatorio(jsonLine.getString("nomeAmbulatorio"));
                            elencoDisponibilitàGroup.setNomeServizio(jsonLine.getString("nomeServizio"));
                            elencoDisponibilitàGroup.setDataAgenda(jsonLine.getString("dataAgenda"));
                            // nrPosti becomes the count that NrPostiLiberi turns into text.
                            elencoDisponibilitàGroup.setNrPosti(Integer.parseInt(jsonLine.getString("nrPosti")));

                            elencoDisponibilitaGroupList.add(elencoDisponibilitàGroup);

                            idx++;
                        }

                        // No rows means the no-slot text replaces the list, as with a false
                        // "Result".
                        if (idx > 0) {
                            ElencoGiorniAdapter adapterGiorni = new ElencoGiorniAdapter(Objects.requireNonNull(getContext()), R.layout.adapter_elenco_giorni, elencoDisponibilitaGroupList);
                            adapterGiorni.notifyDataSetChanged();
                            lst_elenco.setAdapter(adapterGiorni);

                            listaInView = "elencoGiorni";
                            Const.listaInViewConst = listaInView;

                            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                            lst_elenco.setLayoutAnimation(controller);
                        }
                        else{
                            txtNoPrenotazione.setVisibility(View.VISIBLE);
                            lst_elenco.setVisibility(View.INVISIBLE);
                            txtNoPrenotazione.setText(getString(R.string.string_nessun_posto));
                        }
                    }
                    else {
                        txtNoPrenotazione.setVisibility(View.VISIBLE);
                        lst_elenco.setVisibility(View.INVISIBLE);
                        txtNoPrenotazione.setText(getString(R.string.string_nessun_posto));
                    }
                }
                catch (Exception ex){

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }

    /**
     * One row of the day list, built by init; its ids are what the click handler needs to ask for
     * slot details, and its helper methods turn the names, date and count into display texts.
     */
    public static class elencoDisponibilitaGroup {
        Integer idMedico, idAmbulatorio, idServizio, livAccesso, nrPosti;
        String cognomeNomeMedico, nomeAmbulatorio, nomeServizio, dataAgenda;

        /**
         * Turns dataAgenda, expected as dd/MM/yyyy, into the Italian weekday name, the two-digit
         * day and the Italian month name, separated by single spaces.
         */
        public String dataToString(){
            // getWeekdays is indexed by Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday,
            // with index 0 empty; getMonths is indexed 0 to 11 like Calendar.MONTH, so both values
            // index the arrays directly.
            String[] giorniSettimana = new DateFormatSymbols(Locale.ITALIAN).getWeekdays();
            String[] mesi = new DateFormatSymbols(Locale.ITALIAN).getMonths();

            Date date;
            // The pattern uses the default locale and the default lenient parsing, so an
            // out-of-range day rolls over into the next month instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            String nomeGiorno = "", numeroGiorno = "", nomeMese = "";
            int month;

            try {
                date = formatter.parse(dataAgenda);
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                month = c.get(Calendar.MONTH);
                nomeGiorno = giorniSettimana[dayOfWeek];

                // The day keeps its leading zero, so day 7 prints as 07.
                numeroGiorno = (String) DateFormat.format("dd", date);

                nomeMese = mesi[month];
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return nomeGiorno + " " + numeroGiorno + " " + nomeMese;
        }

        /**
         * Builds one label from the ambulatorio and service names, comparing them
         * case-insensitively: equal names give the ambulatorio name once, a name equal to
         * "AMBULATORIO" on either side gives way to the other name, and otherwise both are joined
         * with a space. Example: "Ambulatorio" with "Prelievi" gives "Prelievi"; "Sede" with
         * "Prelievi" gives "Sede Prelievi". A null name throws NullPointerException.
         */
        public String AmbAndServ() {
            if (nomeAmbulatorio.toUpperCase().equals(nomeServizio.toUpperCase())){
                return nomeAmbulatorio;
            }
            else if (nomeAmbulatorio.toUpperCase().equals("AMBULATORIO")){
                return nomeServizio;
            }
            else if (nomeServizio.toUpperCase().equals("AMBULATORIO")){
                return nomeAmbulatorio;
            }
            else{
                return nomeAmbulatorio + " " + nomeServizio;
            }
        }

        /**
         * Singular only for exactly 1: 1 gives "1 Posto Libero", while 0 and 2 give "0 Posti
         * Liberi" and "2 Posti Liberi".
         */
        public String NrPostiLiberi(){
            if (nrPosti.equals(1))
                return nrPosti + " Posto Libero";
            else
                return nrPosti + " Posti Liberi";
        }

        public Integer getIdMedico() {
            return idMedico;
        }

        public void setIdMedico(Integer idMedico) {
            this.idMedico = idMedico;
        }

        public Integer getIdAmbulatorio() {
            return idAmbulatorio;
        }

        public void setIdAmbulatorio(Integer idAmbulatorio) {
            this.idAmbulatorio = idAmbulatorio;
        }

        public Integer getIdServizio() {
            return idServizio;
        }

        public void setIdServizio(Integer idServizio) {
            this.idServizio = idServizio;
        }

        public Integer getLivAccesso() {
            return livAccesso;
        }

        public void setLivAccesso(Integer livAccesso) {
            this.livAccesso = livAccesso;
        }

        public String getCognomeNomeMedico() {
            return cognomeNomeMedico;
        }

        public void setCognomeNomeMedico(String cognomeNomeMedico) {
            this.cognomeNomeMedico = cognomeNomeMedico;
        }

        public String getNomeAmbulatorio() {
            return nomeAmbulatorio;
        }

        public void setNomeAmbulatorio(String nomeAmbulatorio) {
            this.nomeAmbulatorio = nomeAmbulatorio;
        }

        public String getNomeServizio() {
            return nomeServizio;
        }

        public void setNomeServizio(String nomeServizio) {
            this.nomeServizio = nomeServizio;
        }

        public String getDataAgenda() {
            return dataAgenda;
        }

        public void setDataAgenda(String dataAgenda) {
            this.dataAgenda = dataAgenda;
        }

        public Integer getNrPosti() {
            return nrPosti;
        }

        public void setNrPosti(Integer nrPosti) {
            this.nrPosti = nrPosti;
        }
    }

    /**
     * One free slot of a day, built by initDetail; idAgenda is the key the click handler matches
     * and then sends with the booking.
     */
    public static class elencoDisponibilitaDetail {
        Integer idAgenda, idMedico, idAmbulatorio, idServizio, minutiSlot;
        String cognomeNomeMedico, nomeAmbulatorio, nomeServizio, dataAgenda, oraInizio, oraFine, commento;

        /**
         * Same date text as the day row, followed by " - " and the slot start time; a parse
         * failure gives two spaces, then " - " and oraInizio.
         */
        public String dataToString(){
            String[] giorniSettimana = new DateFormatSymbols(Locale.ITALIAN).getWeekdays();
            String[] mesi = new DateFormatSymbols(Locale.ITALIAN).getMonths();

            Date date;
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");

            String nomeGiorno = "", numeroGiorno = "", nomeMese = "";
            int month;

            try {
                date = formatter.parse(dataAgenda);
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                month = c.get(Calendar.MONTH);
                nomeGiorno = giorniSettimana[dayOfWeek];

                numeroGiorno = (String) DateFormat.format("dd", date);

                nomeMese = mesi[month];
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return nomeGiorno + " " + numeroGiorno + " " + nomeMese + " - " + oraInizio;
        }

        /**
         * Same label rule as the day row, so a slot and its day show the same place name.
         */
        public String AmbAndServ() {
            if (nomeAmbulatorio.toUpperCase().equals(nomeServizio.toUpperCase())){
                return nomeAmbulatorio;
            }
            else if (nomeAmbulatorio.toUpperCase().equals("AMBULATORIO")){
                return nomeServizio;
            }
            else if (nomeServizio.toUpperCase().equals("AMBULATORIO")){
                return nomeAmbulatorio;
            }
            else{
                return nomeAmbulatorio + " " + nomeServizio;
            }
        }

        public Integer getIdAgenda() {
            return idAgenda;
        }

        public void setIdAgenda(Integer idAgenda) {
            this.idAgenda = idAgenda;
        }

        public Integer getIdMedico() {
            return idMedico;
        }

        public void setIdMedico(Integer idMedico) {
            this.idMedico = idMedico;
        }

        public Integer getIdServizio() {
            return idServizio;
        }

        public void setIdServizio(Integer idServizio) {
            this.idServizio = idServizio;
        }

        public Integer getIdAmbulatorio() {
            return idAmbulatorio;
        }

        public void setIdAmbulatorio(Integer idAmbulatorio) {
            this.idAmbulatorio = idAmbulatorio;
        }

        public String getCognomeNomeMedico() {
            return cognomeNomeMedico;
        }

        public void setCognomeNomeMedico(String cognomeNomeMedico) {
            this.cognomeNomeMedico = cognomeNomeMedico;
        }

        public String getNomeAmbulatorio() {
            return nomeAmbulatorio;
        }

        public void setNomeAmbulatorio(String nomeAmbulatorio) {
            this.nomeAmbulatorio = nomeAmbulatorio;
        }

        public String getNomeServizio() {
            return nomeServizio;
        }

        public void setNomeServizio(String nomeServizio) {
            this.nomeServizio = nomeServizio;
        }

        public String getDataAgenda() {
            return dataAgenda;
        }

        public void setDataAgenda(String dataAgenda) {
            this.dataAgenda = dataAgenda;
        }

        public String getOraInizio() {
            return oraInizio;
        }

        public void setOraInizio(String oraInizio) {
            this.oraInizio = oraInizio;
        }

        public String getOraFine() {
            return oraFine;
        }

        public void setOraFine(String oraFine) {
            this.oraFine = oraFine;
        }

        public Integer getMinutiSlot() {
            return minutiSlot;
        }

        public void setMinutiSlot(Integer minutiSlot) {
            this.minutiSlot = minutiSlot;
        }

        public String getCommento() {
            return commento;
        }

        public void setCommento(String commento) {
            this.commento = commento;
        }
    }

    /**
     * One province row built by initInformatore, holding the sigla, the province name and the
     * counts of doctors and slots.
     */
    public static class elencoDispoInformatoriProvincia {
        Integer NrMedici, NrSlot;
        String SiglaProv, Provincia;

        public String getSiglaProv() {
            return SiglaProv;
        }

        public void setSiglaProv(String siglaProv) {
            SiglaProv = siglaProv;
        }

        public String getProvincia() {
            return Provincia;
        }

        public void setProvincia(String provincia) {
            Provincia = provincia;
        }

        public Integer getNrMedici() {
            return NrMedici;
        }

        public void setNrMedici(Integer nrMedici) {
            NrMedici = nrMedici;
        }

        public Integer getNrSlot() {
            return NrSlot;
        }

        public void setNrSlot(Integer nrSlot) {
            NrSlot = nrSlot;
        }

        /**
         * Display labels; a null count is printed as "null".
         */
        public String NrMediciString(){
            return "Nr Medici: " + getNrMedici();
        }

        public String NrSlotString(){
            return "Nr slot: " + getNrSlot();
        }
    }

    /**
     * One district row built by initDistretto, with the same counts as a province row plus the
     * district name.
     */
    public static class elencoDispoInformatoriDistretto {
        Integer NrMedici, NrSlot;
        String SiglaProv, Provincia, Distretto;

        public String getDistretto() {
            return Distretto;
        }

        public void setDistretto(String distretto) {
            Distretto = distretto;
        }

        public String getSiglaProv() {
            return SiglaProv;
        }

        public void setSiglaProv(String siglaProv) {
            SiglaProv = siglaProv;
        }

        public String getProvincia() {
            return Provincia;
        }

        public void setProvincia(String provincia) {
            Provincia = provincia;
        }

        public Integer getNrMedici() {
            return NrMedici;
        }

        public void setNrMedici(Integer nrMedici) {
            NrMedici = nrMedici;
        }

        public Integer getNrSlot() {
            return NrSlot;
        }

        public void setNrSlot(Integer nrSlot) {
            NrSlot = nrSlot;
        }

        public String NrMediciString(){
            return "Nr Medici: " + getNrMedici();
        }

        public String NrSlotString(){
            return "Nr slot: " + getNrSlot();
        }
    }

    /**
     * One doctor row built by initMedici, with the doctor's id, name, province sigla and place,
     * and counts of ambulatori and slots.
     */
    public static class elencoDispoInformatoriMedico {
        Integer IdMedico, NrAmbulatori, NrSlot;
        String NomeMedico, SiglaProv, Localita;

        public Integer getIdMedico() {
            return IdMedico;
        }

        public void setIdMedico(Integer idMedico) {
            IdMedico = idMedico;
        }

        public String getNomeMedico() {
            return NomeMedico;
        }

        public void setNomeMedico(String nomeMedico) {
            NomeMedico = nomeMedico;
        }

        public String getSiglaProv() {
            return SiglaProv;
        }

        public void setSiglaProv(String siglaProv) {
            SiglaProv = siglaProv;
        }

        public String getLocalita() {
            return Localita;
        }

        public void setLocalita(String localita) {
            Localita = localita;
        }

        public Integer getNrAmbulatori() {
            return NrAmbulatori;
        }

        public void setNrAmbulatori(Integer nrAmbulatori) {
            NrAmbulatori = nrAmbulatori;
        }

        public Integer getNrSlot() {
            return NrSlot;
        }

        public void setNrSlot(Integer nrSlot) {
            NrSlot = nrSlot;
        }

        /**
         * Display labels in the same form as the province and district rows; a null count is
         * printed as "null".
         */
        public String NrAmbulatoriString(){
            return "Nr Amb: " + getNrAmbulatori();
        }

        public String NrSlotString(){
            return "Nr slot: " + getNrSlot();
        }
    }
}
