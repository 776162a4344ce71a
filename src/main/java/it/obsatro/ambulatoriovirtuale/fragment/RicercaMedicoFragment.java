/*
 * Drives a three-step dialog in which the user picks a region, then a province, then a doctor,
 * with each list fetched from RegistrazioneApi. init shows only the region section and requests
 * the regions. Choosing a region calls initProvincie, whose reply fills the province spinner and
 * hides the doctor and confirm sections. Choosing a province calls initMedici with the current
 * region, whose reply fills the doctor spinner and shows every section. Each reply is JSON with a
 * boolean "Result" and a "Dati" array, and only a true Result changes the visible sections;
 * confermaScelta then hands the chosen entry to the host activity through ISelezionaMedico and
 * closes the dialog.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.interfaces.ISelezionaMedico;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.RegistrazioneApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RicercaMedicoFragment extends DialogFragment {

    /**
     * Section containers whose visibility shows how far the selection has got; init, initProvincie
     * and initMedici each set all four of them.
     */
    LinearLayout llMedico;
    LinearLayout llConferma;
    LinearLayout llRegione;
    LinearLayout llProvincia;

    Spinner spinnerRegioni;
    /**
     * Backing list for the region adapter built in init, which wraps this same list object; init
     * empties it before each request.
     */
    List<String> regioni = new ArrayList<String>();

    Spinner spinnerProvincia;
    /**
     * Backing list for the province adapter; each province reply empties it and refills it, then a
     * new adapter is built on it.
     */
    List<String> provincie = new ArrayList<String>();

    Spinner spinnerMedico;
    /**
     * Backing list for the doctor adapter, with each entry formed as idMedico-cognome nome; that
     * text is also what confermaScelta passes to the host.
     */
    List<String> medici = new ArrayList<String>();
    Button btnConferma;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ricerca_medico, container, false);

        llRegione = view.findViewById(R.id.llRegione);
        spinnerRegioni = view.findViewById(R.id.spinnerRegioni);
        llProvincia = view.findViewById(R.id.llProvincia);
        spinnerProvincia = view.findViewById(R.id.spinnerProvincia);
        llMedico = view.findViewById(R.id.llMedico);
        spinnerMedico = view.findViewById(R.id.spinnerMedico);
        llConferma = view.findViewById(R.id.llConferma);
        btnConferma = view.findViewById(R.id.btnConferma);

        // The region request starts here, and its reply is handled by the callback inside init
        // rather than in this method.
        init();

        btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confermaScelta();
            }
        });

        // Setting a new adapter on a spinner selects its first entry, which fires this listener,
        // so each list that loads also starts the next request down the chain; the province
        // listener below works the same way.
        spinnerRegioni.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // An entry equal to "-" counts as no region and triggers no request; any other
                // value loads that region's provinces.
                if (spinnerRegioni.getItemAtPosition(i).toString() != null && !spinnerRegioni.getItemAtPosition(i).toString().equals("-"))
                    initProvincie(spinnerRegioni.getItemAtPosition(i).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerProvincia.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Passes the picked province and the region currently selected in spinnerRegioni,
                // so the region spinner must have a selection at this point.
                if (spinnerProvincia.getItemAtPosition(i).toString() != null)
                    initMedici(spinnerProvincia.getItemAtPosition(i).toString(),spinnerRegioni.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        return view;
    }

    private void confermaScelta() {
        // Covers both no selection at all (no adapter, or an empty list) and a blank entry; the
        // error is shown through the context cast to AppCompatActivity.
        if (spinnerMedico.getSelectedItem() == null || spinnerMedico.getSelectedItem().toString().isEmpty()) {
            UiUtils.showError((AppCompatActivity) getContext(), getString(R.string.errore_seleziona_medico));
        }
        else {
            String medicoSelezionato = spinnerMedico.getSelectedItem().toString();
            // The host activity must implement ISelezionaMedico, or this cast throws
            // ClassCastException.
            ISelezionaMedico iSelezionaMedico = (ISelezionaMedico) getActivity();
            // The whole spinner text is passed, so an entry built as 12-Cognome Nome reaches the
            // host as that exact string.
            iSelezionaMedico.selezionaMedico(medicoSelezionato);
            // dismiss runs only after a successful hand-off, so the error path leaves the dialog
            // open for another try.
            dismiss();
        }
    }

    /**
     * The parameters arrive as province then region, but they are forwarded to callEstraiMedici as
     * region then province.
     */
    private void initMedici(String provincia, String regione) {
        Integer codice = AmbVirUtils.getCodiceChiamata();
        RegistrazioneApi.callEstraiMedici(codice, regione, provincia, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The same list object backs the spinner adapter, so it is emptied, and the adapter
                // told, before the new reply fills it.
                medici.clear();
                if (spinnerMedico.getAdapter() != null)
                    ((ArrayAdapter<?>) spinnerMedico.getAdapter()).notifyDataSetChanged();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing or false Result leaves the doctor spinner empty, because medici
                    // was cleared above, and leaves the sections as they were.
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result") == true) {
                        //Con i riscontri
                        JSONArray jsonArray = jsonObject.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject dato = jsonArray.getJSONObject(i);
                            // Example: idMedico 12, cognomeMedico Cognome and nomeMedico Nome give
                            // the entry 12-Cognome Nome; a missing key throws into the catch,
                            // which skips the adapter and visibility steps.
                            medici.add(dato.getString("idMedico") + "-" + dato.getString("cognomeMedico") + " " + dato.getString("nomeMedico"));
                        }
                        // Each reply builds a new adapter on the same medici list, replacing the
                        // previous one.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.item_spinner, medici);
                        spinnerMedico.setAdapter(arrayAdapter);
                        llRegione.setVisibility(View.VISIBLE);
                        llProvincia.setVisibility(View.VISIBLE);
                        llMedico.setVisibility(View.VISIBLE);
                        llConferma.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }

    /**
     * Loads the provinces of a region; on a true Result it hides the doctor and confirm sections,
     * so a new region requires a fresh province and doctor choice.
     */
    private void initProvincie(String regione) {
        Integer codice = AmbVirUtils.getCodiceChiamata();
        RegistrazioneApi.callEstraiProvince(codice, regione, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {

                    // Cleared before parsing, so even a reply with a false Result or bad JSON
                    // leaves the list empty.
                    provincie.clear();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result") == true) {
                        //Con i riscontri
                        JSONArray jsonArray = jsonObject.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (jsonArray.getString(i) != null)
                                provincie.add(jsonArray.getString(i));
                        }
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.item_spinner, provincie);
                        spinnerProvincia.setAdapter(arrayAdapter);
                        llRegione.setVisibility(View.VISIBLE);
                        llProvincia.setVisibility(View.VISIBLE);
                        llMedico.setVisibility(View.GONE);
                        llConferma.setVisibility(View.GONE);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }

    /**
     * Resets to the first step: only the region section is visible, and the region list is emptied
     * before the request is sent.
     */
    private void init() {
        llRegione.setVisibility(View.VISIBLE);
        llProvincia.setVisibility(View.GONE);
        llMedico.setVisibility(View.GONE);
        llConferma.setVisibility(View.GONE);
        regioni.clear();
        Integer codice = AmbVirUtils.getCodiceChiamata();
        RegistrazioneApi.callEstraiRegioni(codice, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Result") && jsonObject.getBoolean("Result") == true) {
                        //Con i riscontri
                        JSONArray jsonArray = jsonObject.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {

                            if (jsonArray.getString(i) != null)
                                regioni.add(jsonArray.getString(i));

                        }
                        // Binding this adapter selects the first region, which starts the province
                        // request through the listener in onCreateView.
                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.item_spinner, regioni);
                        spinnerRegioni.setAdapter(arrayAdapter);
                    }
                } catch (Exception e) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, getContext());
    }


}
