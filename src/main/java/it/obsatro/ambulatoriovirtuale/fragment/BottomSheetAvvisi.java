/*
 * Shows in a bottom sheet list the notices the server returns for the user whose id is in
 * Const.idUtente. When the view is created, it reads that user's livelloAccesso and idMedico from
 * the local access table and sends them, with a call code, to MedicoApi. On a reply whose Result
 * is true, each element of Dati becomes an avvisi holder, and the list is bound to a new
 * ElencoAvvisiAdapter. A failed request, or a reply without Result true, sets no new adapter.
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
import it.obsatro.ambulatoriovirtuale.adapter.ElencoAvvisiAdapter;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.webapi.MedicoApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BottomSheetAvvisi extends BottomSheetDialogFragment {
    ListView listAvvisi;
    /**
     * Static, so each new sheet replaces the helper made by the previous one; it is read only
     * inside init.
     */
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Filled from each server reply and handed to the adapter.
     */
    List<avvisi> elencoAvvisi = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_avvisi,container,false);

        // Must exist before init runs, since init queries it at once.
        mDatabaseHelper = new DatabaseHelper(this.getContext());

        listAvvisi = (ListView) view.findViewById(R.id.listAvvisi);
        init();

        return view;
    }

    /**
     * Both values stay -1 when no access row exists for Const.idUtente, and they are sent to the
     * server as -1 in that case.
     */
    private void init() {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();

        Cursor data = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        int livelloAccesso = -1;
        int idMedico = -1;
        if(data.moveToFirst()) {
            livelloAccesso = data.getInt(data.getColumnIndex("livelloAccesso"));
            idMedico = data.getInt(data.getColumnIndex("idMedico"));
        }
        // Closed before the request is sent, because only the two ints are needed afterwards.
        data.close();

        MedicoApi.callEstraiAvvisiByLivello(codiceChiamata, idMedico, livelloAccesso, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Cleared first so that a reply replaces the previous notices instead of adding to
                // them.
                elencoAvvisi.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if(jObj.has("Result") && jObj.getBoolean("Result")) {
                        JSONArray array = jObj.getJSONArray("Dati");
                        for (int i = 0; i < array.length(); ++i) {
                            // Each element is read as a string and parsed again, so it may be a
                            // JSON object or a string holding one.
                            JSONObject json = new JSONObject(array.getString(i));
                            avvisi o = new avvisi();
                            // parseInt accepts a number or numeric text. Anything else throws, the
                            // empty catch below ends the loop silently, and no adapter is set for
                            // that reply.
                            o.setIdAvviso(Integer.parseInt(json.getString("idAvviso")));
                            o.setIdMedico(Integer.parseInt(json.getString("idMedico")));
                            o.setDataPubblicazione(json.getString("dataPubblicazione"));
                            o.setDataScadenza(json.getString("dataScadenza"));
                            o.setAvviso(json.getString("avviso"));
                            elencoAvvisi.add(o);
                        }
                        // Reached only after the whole array has parsed, so the new adapter
                        // receives every notice in the reply.
                        ElencoAvvisiAdapter ap = new ElencoAvvisiAdapter(getContext(), R.layout.adapter_avvisi, elencoAvvisi);
                        ap.notifyDataSetChanged();
                        listAvvisi.setAdapter(ap);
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
     * Holds one notice as sent by the server; the publication and expiry dates stay as the raw
     * strings from the reply.
     */
    public static class avvisi {
        Integer idAvviso;
        Integer idMedico;
        String dataPubblicazione;
        String dataScadenza;
        String avviso;

        public Integer getIdAvviso() {
            return idAvviso;
        }

        public void setIdAvviso(Integer idAvviso) {
            this.idAvviso = idAvviso;
        }

        public Integer getIdMedico() {
            return idMedico;
        }

        public void setIdMedico(Integer idMedico) {
            this.idMedico = idMedico;
        }

        public String getDataPubblicazione() {
            return dataPubblicazione;
        }

        public void setDataPubblicazione(String dataPubblicazione) {
            this.dataPubblicazione = dataPubblicazione;
        }

        public String getDataScadenza() {
            return dataScadenza;
        }

        public void setDataScadenza(String dataScadenza) {
            this.dataScadenza = dataScadenza;
        }

        public String getAvviso() {
            return avviso;
        }

        public void setAvviso(String avviso) {
            this.avviso = avviso;
        }
    }
}
