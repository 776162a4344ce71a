/*
 * Shows in a bottom sheet list the schedule entries the server returns for the doctor linked to
 * the user in Const.idUtente. When the view is created, it reads idMedico from that user's local
 * access row and passes it, with a call code, to MedicoApi.callEstraiOrariASLMedico. On a reply
 * whose Result is true, each element of Dati is parsed into an Orari holder, and the whole list is
 * bound to a new ElencoOrariAdapter. A failed request, or a reply without Result true, leaves the
 * view without a new adapter.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoOrariAdapter;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomSheetOrari extends BottomSheetDialogFragment {
    ListView listorari;
    /**
     * Static, so each new sheet replaces the helper made by the previous one; only init reads it.
     */
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Filled from each server reply and handed to the adapter.
     */
    List<Orari> elencoOrari = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_orari,container,false);

        // Created before init, which queries it immediately.
        mDatabaseHelper = new DatabaseHelper(this.getContext());

        listorari = (ListView) view.findViewById(R.id.listOrari);
        init();

        return view;
    }

    private void init() {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        Cursor data = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        // Stays -1 when there is no access row for Const.idUtente, and is sent to the server as -1
        // in that case.
        int idMedico = -1;
        if(data.moveToFirst())
            idMedico = data.getInt(data.getColumnIndex("idMedico"));
        // Closed before the request, because only idMedico is needed afterwards.
        data.close();

        MedicoApi.callEstraiOrariASLMedico(codiceChiamata, idMedico, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so that a reply replaces the previous entries instead of adding to
                // them.
                elencoOrari.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Only a reply whose Result is true is read; otherwise the list stays empty
                    // and no adapter is set.
                    if(jObj.has("Result") && jObj.getBoolean("Result")) {
                        JSONArray array = jObj.getJSONArray("Dati");
                        for (int i = 0; i < array.length(); ++i) {
                            // Each element is read as a string and parsed again, so it may be a
                            // JSON object or a string holding one.
                            JSONObject json = new JSONObject(array.getString(i));
                            Orari o = new Orari();
                            // parseInt accepts a number or numeric text. Anything else throws, the
                            // empty catch ends the loop silently, and no adapter is set.
                            o.setIdOrario(Integer.parseInt(json.getString("idOrario")));
                            o.setIdMedico(Integer.parseInt(json.getString("idMedico")));
                            o.setTitoloScheda(json.getString("titoloScheda"));
                            // giorno is kept as a number, while descrizioneGiorno keeps the
                            // server's own text for that day.
                            o.setGiorno(Integer.parseInt(json.getString("giorno")));
                            o.setDescrizioneGiorno(json.getString("descrizioneGiorno"));
                            o.setDescrizione(json.getString("descrizione"));
                            o.setNote_aggiuntive(json.getString("note_aggiuntive"));

                            elencoOrari.add(o);
                        }
                        // Reached only after every element has parsed, so the new adapter receives
                        // the full list from this reply.
                        ElencoOrariAdapter ap = new ElencoOrariAdapter(getContext(),R.layout.adapter_orariasl,elencoOrari);
                        ap.notifyDataSetChanged();
                        listorari.setAdapter(ap);
                    }
                } catch (Exception e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Codice da gestire in caso di errore connessione
            }
        }, this.getContext());
    }

    /**
     * Holds one schedule entry exactly as sent by the server, with the three numeric fields
     * already parsed to Integer and the rest kept as strings.
     */
    public static class Orari {
        Integer idOrario;
        Integer idMedico;
        String titoloScheda;
        Integer giorno;
        String descrizioneGiorno;
        String descrizione;
        String note_aggiuntive;

        public Integer getIdOrario() {
            return idOrario;
        }

        public void setIdOrario(Integer idOrario) {
            this.idOrario = idOrario;
        }

        public Integer getIdMedico() {
            return idMedico;
        }

        public void setIdMedico(Integer idMedico) {
            this.idMedico = idMedico;
        }

        public String getTitoloScheda() {
            return titoloScheda;
        }

        public void setTitoloScheda(String titoloScheda) {
            this.titoloScheda = titoloScheda;
        }

        public Integer getGiorno() {
            return giorno;
        }

        public void setGiorno(Integer giorno) {
            this.giorno = giorno;
        }

        public String getDescrizioneGiorno() {
            return descrizioneGiorno;
        }

        public void setDescrizioneGiorno(String descrizioneGiorno) {
            this.descrizioneGiorno = descrizioneGiorno;
        }

        public String getDescrizione() {
            return descrizione;
        }

        public void setDescrizione(String descrizione) {
            this.descrizione = descrizione;
        }

        public String getNote_aggiuntive() {
            return note_aggiuntive;
        }

        public void setNote_aggiuntive(String note_aggiuntive) {
            this.note_aggiuntive = note_aggiuntive;
        }
    }
}
