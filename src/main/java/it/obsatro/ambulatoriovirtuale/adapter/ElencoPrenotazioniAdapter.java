/*
 * Shows booking slots as list rows whose layout, labels and action buttons depend on the global
 * role in Const.tipoUtente (Paziente, Medico or Informatore). getView hands each row to
 * getViewOptimize, which reuses a ViewHolder stored in the view's tag and wires click handlers
 * that read that holder when clicked. Delete, block and unblock go to PrenotazioniApi through
 * Volley and, when the server answers with a true Result, ask IRicaricaPrenotazioni to reload.
 * Confirm is passed on to IPrenotaFromAgenda. Horizontal swipes move the shared
 * Const.dataCorrenteAgendamedico by one day and then also trigger a reload.
 */
package it.obsatro.ambulatoriovirtuale.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.fragment.GestioneFragment.elencoPrenotazioni;
import it.obsatro.ambulatoriovirtuale.interfaces.IConfermaPrenotazione;
import it.obsatro.ambulatoriovirtuale.interfaces.IPrenotaFromAgenda;
import it.obsatro.ambulatoriovirtuale.interfaces.IRicaricaPrenotazioni;
import it.obsatro.ambulatoriovirtuale.listener.OnSwipeTouchListener;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
import it.obsatro.ambulatoriovirtuale.utility.UiUtils;
import it.obsatro.ambulatoriovirtuale.webapi.PrenotazioniApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * Also implements IConfermaPrenotazione, so a confirmation flow can call back into
 * doResponseConferma to refresh the list. Row data comes only from the ArrayAdapter's own storage
 * through getItem(position).
 */
public class ElencoPrenotazioniAdapter extends ArrayAdapter<elencoPrenotazioni> implements IConfermaPrenotazione {
    private static DatabaseHelper mDatabaseHelper;
    /**
     * Called after every successful server change and after each swipe. It must be non-null,
     * because none of those paths check it.
     */
    private IRicaricaPrenotazioni interfacciaRicarica;
    /**
     * Receives the slot chosen with the confirm button; only doPrenotaSlot calls it.
     */
    private IPrenotaFromAgenda interfacciaPrenota;

    /**
     * Each constructor forwards its layout and item arguments to the matching ArrayAdapter
     * constructor and stores both callbacks. Both callbacks must be non-null, since clicks, swipes
     * and responses call them without checks.
     */
    public ElencoPrenotazioniAdapter(Context context, int textViewResourceId, IRicaricaPrenotazioni interfacciaRicarica, IPrenotaFromAgenda interfacciaPrenota) {
        super(context, textViewResourceId);
        this.interfacciaRicarica = interfacciaRicarica;
        this.interfacciaPrenota = interfacciaPrenota;
    }

    public ElencoPrenotazioniAdapter(Context context, int resource, int textViewResourceId, IRicaricaPrenotazioni interfacciaRicarica, IPrenotaFromAgenda interfacciaPrenota) {
        super(context, resource, textViewResourceId);
        this.interfacciaRicarica = interfacciaRicarica;
        this.interfacciaPrenota = interfacciaPrenota;
    }

    /**
     * ArrayAdapter wraps an array with Arrays.asList, so adapters built from an array cannot add
     * or remove items afterwards; the List variants below keep the given list.
     */
    public ElencoPrenotazioniAdapter(Context context, int resource, elencoPrenotazioni[] objects, IRicaricaPrenotazioni interfacciaRicarica, IPrenotaFromAgenda interfacciaPrenota) {
        super(context, resource, objects);
        this.interfacciaRicarica = interfacciaRicarica;
        this.interfacciaPrenota = interfacciaPrenota;
    }

    public ElencoPrenotazioniAdapter(Context context, int resource, int textViewResourceId, elencoPrenotazioni[] objects, IRicaricaPrenotazioni interfacciaRicarica, IPrenotaFromAgenda interfacciaPrenota) {
        super(context, resource, textViewResourceId, objects);
        this.interfacciaRicarica = interfacciaRicarica;
        this.interfacciaPrenota = interfacciaPrenota;
    }

    public ElencoPrenotazioniAdapter(Context context, int resource, List<elencoPrenotazioni> objects, IRicaricaPrenotazioni interfacciaRicarica, IPrenotaFromAgenda interfacciaPrenota) {
        super(context, resource, objects);
        this.interfacciaRicarica = interfacciaRicarica;
        this.interfacciaPrenota = interfacciaPrenota;
    }

    public ElencoPrenotazioniAdapter(Context context, int resource, int textViewResourceId, List<elencoPrenotazioni> objects, IRicaricaPrenotazioni interfacciaRicarica, IPrenotaFromAgenda interfacciaPrenota) {
        super(context, resource, textViewResourceId, objects);
        this.interfacciaRicarica = interfacciaRicarica;
        this.interfacciaPrenota = interfacciaPrenota;
    }

    /**
     * Delegates entirely to getViewOptimize, so the recycling and binding logic lives in one
     * place.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Caches a row's child views plus the item currently bound to it. One instance lives in each
     * inflated view's tag and is rewritten on every bind, so handlers that read it always see the
     * row's latest item.
     */
    private class ViewHolder {
        public TextView txtDataAppuntamento, txtOra, txtAmbulatorio, txtServizio, lblAmb, lblServ;
        public ImageView btnElimina, btnConferma, btnBlocca, btnSblocca;
        /**
         * Copied from the item on each bind, so the button handlers can pass the slot id without
         * looking the item up again by position.
         */
        public Integer idAgenda;
        /**
         * Preformatted strings from dataToString and AmbAndServ, handed to the booking callback
         * when the confirm button is pressed.
         */
        public String dataOraComplete, ambServComplete;
        public LinearLayout layoutConferma, layoutBlocca, layoutSblocca, layoutElimina, llprimary, lldetail, layoutData, layoutOra, layoutAmbulatorio, layoutServizio;
        public elencoPrenotazioni prenotazione;

        public elencoPrenotazioni getPrenotazione() {
            return prenotazione;
        }

        public void setPrenotazione(elencoPrenotazioni prenotazione) {
            this.prenotazione = prenotazione;
        }

        /**
         * Builds the text for the detail dialog from the bound item, choosing the fields by role.
         * An unmatched role yields an empty string, so the dialog then shows only its header.
         * prenotazione must be set first, which getViewOptimize does before any listener can fire.
         */
        public String getDettaglioRichiesta() {
            String dettaglio = "";
            // Const.tipoUtente must be non-null here, because equals is called on it.
            if (Const.tipoUtente.equals(Const.STR_Paziente)) {
                dettaglio = "Data e ora: " + prenotazione.getDataAgenda() + " " + prenotazione.getOraInizio() + 
                           "\n\nMedico: " + prenotazione.getCognomeNomeMedico() + 
                           "\n\nAmbulatorio:" + prenotazione.getNomeAmbulatorio() + 
                           "\n\nCommento:" + prenotazione.getCommento();
            } else if (Const.tipoUtente.equals(Const.STR_Medico)) {
                // For doctors the state is checked in the order booked, blocked, free, and only
                // the booked case lists patient, service and phone.
                if (prenotazione.getPrenotato()) {
                    dettaglio = "Data e ora: " + prenotazione.getDataAgenda() + " " + prenotazione.getOraInizio() + 
                                "\n\nPaziente: " + prenotazione.getCognomeNomePaziente() + 
                                "\n\nAmbulatorio:" + prenotazione.getNomeAmbulatorio() + 
                                "\n\nServizio:" + prenotazione.getNomeServizio() + 
                                "\n\nCommento:" + prenotazione.getCommento() + 
                                "\n\nTelefono:" + prenotazione.getTelefonoPaz();
                } else if (prenotazione.getBloccato()) {
                    // A positive idAccessoBlocco, or exactly -2, is described as a reserve slot;
                    // zero or any other negative value is described as a hard block.
                    // getViewOptimize uses the same test, and the two must stay in step. The value
                    // must be non-null, since the comparison unboxes it.
                    if (prenotazione.getIdAccessoBlocco() > 0 || prenotazione.getIdAccessoBlocco().equals(-2))
                        dettaglio = "Data e ora: " + prenotazione.getDataAgenda() + " " + prenotazione.getOraInizio() + "\n\nSLOT RISERVA";
                    else dettaglio = "Data e ora: " + prenotazione.getDataAgenda() + " " + prenotazione.getOraInizio() + "\n\nSLOT BLOCCATO";
                } else {
                    // Neither booked nor blocked, so the slot is described as free.
                    dettaglio = "Data e ora: " + prenotazione.getDataAgenda() + " " + prenotazione.getOraInizio() + "\n\nSLOT LIBERO";
                }
            } else if (Const.tipoUtente.equals(Const.STR_Informatore)) {
                dettaglio = "Data e ora: " + prenotazione.getDataAgenda() + " " + prenotazione.getOraInizio() + 
                            "\n\nMedico: " + prenotazione.getCognomeNomeMedico() + 
                            "\n\nAmbulatorio:" + prenotazione.getNomeAmbulatorio() + 
                            "\n\nCommento:" + prenotazione.getCommento();
            }
            return dettaglio;
        }

        public String getAmbServComplete() {
            return ambServComplete;
        }

        public void setAmbServComplete(String ambServComplete) {
            this.ambServComplete = ambServComplete;
        }

        public String getDataOraComplete() {
            return dataOraComplete;
        }

        public void setDataOraComplete(String dataOraComplete) {
            this.dataOraComplete = dataOraComplete;
        }

        public Integer getIdAgenda() {
            return idAgenda;
        }

        public void setIdAgenda(Integer idAgenda) {
            this.idAgenda = idAgenda;
        }
    }

    /**
     * Either inflates a fresh row and caches its children in a new ViewHolder, or reuses the
     * holder from a recycled view's tag. It then fills the texts, applies the role's visibility
     * and colour rules, and installs every handler again. Because rows are recycled, each branch
     * below must set every visibility it relies on rather than assume the layout defaults.
     */
    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final ViewHolder viewHolder;
        // Only new views pay for the findViewById lookups; a recycled convertView already carries
        // its holder in the tag set below.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the row is not attached here; the list attaches the
            // returned view itself.
            vi = inflater.inflate(R.layout.adapter_elenco_prenotazioni, null);
            viewHolder = new ViewHolder();
            viewHolder.txtDataAppuntamento = (TextView) vi.findViewById(R.id.txtDataAppuntamento);
            viewHolder.txtAmbulatorio = (TextView) vi.findViewById(R.id.txtAmbulatorio);
            viewHolder.txtServizio = (TextView) vi.findViewById(R.id.txtServizio);
            viewHolder.txtOra = (TextView) vi.findViewById(R.id.txtOra);
            viewHolder.btnElimina = (ImageView) vi.findViewById(R.id.btnElimina);
            viewHolder.lblAmb = (TextView) vi.findViewById(R.id.lblAmb);
            viewHolder.lblServ = (TextView) vi.findViewById(R.id.lblServ);
            viewHolder.btnConferma = (ImageView) vi.findViewById(R.id.btnConferma);
            viewHolder.btnSblocca = (ImageView) vi.findViewById(R.id.btnSblocca);
            viewHolder.btnBlocca = (ImageView) vi.findViewById(R.id.btnBlocca);
            viewHolder.layoutConferma = (LinearLayout) vi.findViewById(R.id.layoutConferma);
            viewHolder.layoutElimina = (LinearLayout) vi.findViewById(R.id.layoutElimina);
            viewHolder.layoutBlocca = (LinearLayout) vi.findViewById(R.id.layoutBlocca);
            viewHolder.layoutSblocca = (LinearLayout) vi.findViewById(R.id.layoutSblocca);
            viewHolder.llprimary = (LinearLayout) vi.findViewById(R.id.llprimary);
            viewHolder.lldetail = (LinearLayout) vi.findViewById(R.id.lldetail);
            viewHolder.layoutData = (LinearLayout) vi.findViewById(R.id.layoutData);
            viewHolder.layoutOra = (LinearLayout) vi.findViewById(R.id.layoutOra);
            viewHolder.layoutAmbulatorio = (LinearLayout) vi.findViewById(R.id.layoutAmbulatorio);
            viewHolder.layoutServizio = (LinearLayout) vi.findViewById(R.id.layoutServizio);
            // Stores the holder so the else branch can recover it when this view comes back as
            // convertView.
            vi.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        // Default texts are written first; the Medico branch then overwrites txtAmbulatorio and
        // txtServizio with values for that role.
        elencoPrenotazioni elencoPrenotazioni = getItem(position);
        viewHolder.txtDataAppuntamento.setText(elencoPrenotazioni.getDataAgenda());
        viewHolder.txtAmbulatorio.setText(elencoPrenotazioni.getNomeAmbulatorio());
        viewHolder.txtServizio.setText(elencoPrenotazioni.getNomeServizio());
        viewHolder.txtOra.setText(elencoPrenotazioni.getOraInizio());
        // Holder state is refreshed on every bind, recycled views included, so the click handlers
        // act on this position's slot and not on the one the view showed before.
        viewHolder.setIdAgenda(elencoPrenotazioni.getIdAgenda());
        viewHolder.setDataOraComplete(elencoPrenotazioni.dataToString());
        viewHolder.setAmbServComplete(elencoPrenotazioni.AmbAndServ());
        viewHolder.setPrenotazione(elencoPrenotazioni);

        // Patients see date, time, clinic and service with the delete action only; four visible
        // columns give a weight sum of 4.
        if (Const.tipoUtente.equals(Const.STR_Paziente)) {
            viewHolder.layoutConferma.setVisibility(View.GONE);
            viewHolder.layoutBlocca.setVisibility(View.GONE);
            viewHolder.layoutSblocca.setVisibility(View.GONE);
            viewHolder.layoutElimina.setVisibility(View.VISIBLE);
            viewHolder.layoutData.setVisibility(View.VISIBLE);
            viewHolder.layoutOra.setVisibility(View.VISIBLE);
            viewHolder.layoutAmbulatorio.setVisibility(View.VISIBLE);
            viewHolder.layoutServizio.setVisibility(View.VISIBLE);
            viewHolder.llprimary.setWeightSum(4);
            viewHolder.lblAmb.setText(getContext().getString(R.string.hint_ambulatorio));
            viewHolder.lblServ.setText(getContext().getString(R.string.hint_servizio));
        } else if (Const.tipoUtente.equals(Const.STR_Medico)) {
            viewHolder.layoutData.setVisibility(View.GONE);
            viewHolder.layoutOra.setVisibility(View.VISIBLE);
            viewHolder.layoutAmbulatorio.setVisibility(View.VISIBLE);
            viewHolder.layoutServizio.setVisibility(View.GONE);
            viewHolder.lblAmb.setText(getContext().getString(R.string.hint_paziente));
            viewHolder.lblServ.setText(getContext().getString(R.string.hint_commento));
            // Blocked is tested before booked, so a blocked slot offers only unblock, whatever its
            // booking flag says.
            if (elencoPrenotazioni.getBloccato()) {
                // Same reserve rule as getDettaglioRichiesta: above zero or exactly -2 shows
                // RISERVA, anything else shows BLOCCATO.
                if (elencoPrenotazioni.getIdAccessoBlocco() > 0 || elencoPrenotazioni.getIdAccessoBlocco().equals(-2)) {
                    viewHolder.txtAmbulatorio.setText("RISERVA");
                    viewHolder.llprimary.setBackgroundColor(Color.parseColor("#FFFF00")); //GIALLO
                    // setAlpha takes 0 to 255, so 50 leaves the yellow at about a fifth of full
                    // opacity (50/255 ≈ 0.2).
                    viewHolder.llprimary.getBackground().setAlpha(50);
                } else {
                    viewHolder.txtAmbulatorio.setText("BLOCCATO");
                    viewHolder.llprimary.setBackgroundColor(Color.parseColor("#FF0000")); //ROSSO
                    viewHolder.llprimary.getBackground().setAlpha(50);
                }
                viewHolder.layoutConferma.setVisibility(View.GONE);
                viewHolder.layoutBlocca.setVisibility(View.GONE);
                viewHolder.layoutSblocca.setVisibility(View.VISIBLE);
                viewHolder.layoutElimina.setVisibility(View.GONE);
                viewHolder.txtServizio.setText("");
                viewHolder.llprimary.setWeightSum(5);
            } else if (elencoPrenotazioni.getPrenotato()) {
                viewHolder.layoutConferma.setVisibility(View.GONE);
                viewHolder.layoutBlocca.setVisibility(View.GONE);
                viewHolder.layoutSblocca.setVisibility(View.GONE);
                viewHolder.layoutElimina.setVisibility(View.VISIBLE);
                viewHolder.txtAmbulatorio.setText(elencoPrenotazioni.getCognomeNomePaziente());
                viewHolder.txtServizio.setText(elencoPrenotazioni.getNomeServizio());
                viewHolder.llprimary.setWeightSum(5);
                viewHolder.llprimary.setBackgroundColor(Color.parseColor("#2bff27")); //VERDE
                viewHolder.llprimary.getBackground().setAlpha(65);
            } else {
                viewHolder.layoutConferma.setVisibility(View.VISIBLE);
                viewHolder.layoutBlocca.setVisibility(View.VISIBLE);
                viewHolder.layoutSblocca.setVisibility(View.GONE);
                viewHolder.layoutElimina.setVisibility(View.GONE);
                viewHolder.llprimary.setWeightSum(5);
                viewHolder.txtAmbulatorio.setText("");
                viewHolder.txtServizio.setText("");
                viewHolder.llprimary.setBackgroundColor(Color.parseColor("#FFFFFF")); //BIANCO
            }
        } else if (Const.tipoUtente.equals(Const.STR_Informatore)) {
            viewHolder.layoutConferma.setVisibility(View.GONE);
            viewHolder.layoutBlocca.setVisibility(View.GONE);
            viewHolder.layoutSblocca.setVisibility(View.GONE);
            viewHolder.layoutElimina.setVisibility(View.VISIBLE);
            viewHolder.layoutData.setVisibility(View.VISIBLE);
            viewHolder.layoutOra.setVisibility(View.VISIBLE);
            viewHolder.layoutAmbulatorio.setVisibility(View.VISIBLE);
            viewHolder.layoutServizio.setVisibility(View.GONE);
            viewHolder.llprimary.setWeightSum(4);
            viewHolder.lblAmb.setText(getContext().getString(R.string.hint_medico));
            viewHolder.txtAmbulatorio.setText(elencoPrenotazioni.getCognomeNomeMedico());
        }

        // Effectively-final alias for the anonymous listeners. They read the holder when clicked
        // instead of capturing the item, which keeps them correct after recycling.
        final ViewHolder finalViewHolder = viewHolder;
        // Delete asks for confirmation first. Only the positive button sends the request; the
        // negative button just closes the dialog.
        viewHolder.btnElimina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                doEliminaPrenotazione(finalViewHolder.getIdAgenda());
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Sei Sicuro di voler Eliminare la Prenotazione?").setPositiveButton("SI", dialogClickListener)
                        .setNegativeButton("NO", dialogClickListener).show();
            }
        });

        // Confirming makes no server call here. It hands the preformatted date/time and
        // clinic/service strings, plus the slot id, to the booking callback.
        viewHolder.btnConferma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPrenotaSlot(finalViewHolder.getIdAgenda(), finalViewHolder.getDataOraComplete(), finalViewHolder.getAmbServComplete());
            }
        });

        // The dialog's two buttons pick the block type: BLOCCO passes -1 and RISERVA passes 1 as
        // the sign multiplier for doBloccaSlot.
        viewHolder.btnBlocca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                doBloccaSlot(finalViewHolder.getIdAgenda(), -1);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                doBloccaSlot(finalViewHolder.getIdAgenda(), 1);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Che tipo di Blocco volete Impostare?\nBLOCCO->Sbloccabile solo da Medico\nRISERVA->Sbloccabile da Medico e CallCenter")
                        .setPositiveButton("BLOCCO", dialogClickListener)
                        .setNegativeButton("RISERVA", dialogClickListener).show();
            }
        });

        // Unblocking runs at once, with no confirmation dialog.
        viewHolder.btnSblocca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSbloccaSlot(finalViewHolder.getIdAgenda());
            }
        });

        // Tapping the detail area opens a read-only dialog built from getDettaglioRichiesta. Its
        // button listener is empty, so OK just closes the dialog.
        viewHolder.lldetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("DETTAGLIO\n\n" + finalViewHolder.getDettaglioRichiesta())
                        .setPositiveButton("OK", dialogClickListener).show();
            }
        });

        // A new swipe listener replaces the row's touch listener on every bind. Horizontal swipes
        // change the shared day in Const.dataCorrenteAgendamedico, record the direction in
        // Const.directionSwipe and then reload; vertical swipes do nothing.
        vi.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
            @Override
            public void onSwipeRight() {
                 String tmp = Const.dataCorrenteAgendamedico;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar giorno = Calendar.getInstance();
                try {
                    // If the stored day does not parse as dd/MM/yyyy, the exception is only
                    // printed and the Calendar keeps the current time, so the swipe moves one day
                    // back from today.
                    giorno.setTime(sdf.parse(tmp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Calendar.add carries across month and year ends, so going back from the first
                // day of a month gives the last day of the previous month.
                giorno.add(Calendar.DATE, -1);
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                tmp = sdf.format(giorno.getTime());
                // Written back in the same dd/MM/yyyy pattern, so the next swipe can parse it
                // again.
                Const.dataCorrenteAgendamedico = tmp;
                Const.directionSwipe = "RIGHT";
                // Both globals are written before this call, so anything the reload reads from
                // Const already holds the new day and direction.
                interfacciaRicarica.ricaricaPrenotazioni();
            }

            @Override
            public void onSwipeLeft() {
                  String tmp = Const.dataCorrenteAgendamedico;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                Calendar giorno = Calendar.getInstance();
                try {
                    // A failed parse here likewise leaves the current time, so the swipe steps
                    // forward from today.
                    giorno.setTime(sdf.parse(tmp));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Mirror of onSwipeRight with +1 day; a day at the end of a month rolls into the
                // next month.
                giorno.add(Calendar.DATE, 1);
                sdf = new SimpleDateFormat("dd/MM/yyyy");
                tmp = sdf.format(giorno.getTime());
                Const.dataCorrenteAgendamedico = tmp;
                Const.directionSwipe = "LEFT";
                interfacciaRicarica.ricaricaPrenotazioni();
            }

            @Override
            public void onSwipeTop() {

            }

            @Override
            public void onSwipeBottom() {

            }
        });

        return vi;
    }

    /**
     * Callback of IConfermaPrenotazione: after a confirmation the list is reloaded, and the items
     * are not changed locally.
     */
    @Override
    public void doResponseConferma() {
        interfacciaRicarica.ricaricaPrenotazioni();
    }

    /**
     * Deletes the booking by slot id. Success needs a JSON body whose Result is true. A missing
     * Result counts as false, and a non-JSON body or a non-boolean Result falls into the catch, so
     * every failure path logs and shows the same error.
     */
    private void doEliminaPrenotazione(Integer idAgenda) {
        PrenotazioniApi.callEliminaPrenotazioneByIdAgenda(AmbVirUtils.getCodiceChiamata(), idAgenda, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mainData = new JSONObject(response);
                            boolean result = false;
                            if (mainData.has("Result"))
                                result = mainData.getBoolean("Result");
                            if (result)
                                interfacciaRicarica.ricaricaPrenotazioni();
                            else {
                                Log.i("ElencoPrenotAdapter", "doEliminaPrenotazione - Result False");
                                // The cast requires the adapter to have been built with an
                                // AppCompatActivity context; with any other context this error
                                // path throws ClassCastException.
                                UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di eliminazione Prenotazione");
                            }
                        } catch (Exception ex) {
                            Log.i("ElencoPrenotAdapter", "doEliminaPrenotazione - Error Catch");
                            UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di eliminazione Prenotazione");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ElencoPrenotAdapter", "doEliminaPrenotazione - Error Listener");
                        // Network or HTTP failures reported by Volley get the same message as a
                        // false Result, so the user cannot tell them apart.
                        UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di eliminazione Prenotazione");
                    }
                }, getContext());
    }

    /**
     * Sends Const.idUtente multiplied by the sign chosen in the dialog. For a user id of 42,
     * BLOCCO sends -42 and RISERVA sends 42. A positive value, if it comes back as
     * idAccessoBlocco, is what the row rendering labels RISERVA.
     */
    private void doBloccaSlot(Integer idAgenda, Integer riserva) {
        PrenotazioniApi.callBloccoSingoloAgenda(AmbVirUtils.getCodiceChiamata(), idAgenda, Const.idUtente * riserva, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mainData = new JSONObject(response);
                            boolean result = false;
                            if (mainData.has("Result"))
                                result = mainData.getBoolean("Result");
                            // Only a confirmed Result reloads, so the row keeps its old state
                            // until the server has accepted the block.
                            if (result)
                                interfacciaRicarica.ricaricaPrenotazioni();
                            else {
                                Log.i("ElencoPrenotAdapter", "doBloccaSlot - Result False");
                                UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di inserimento Blocco");
                            }
                        } catch (Exception ex) {
                            Log.i("ElencoPrenotAdapter", "doBloccaSlot - Error Catch");
                            UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di inserimento Blocco");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ElencoPrenotAdapter", "doBloccaSlot - Error Listener");
                        UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di inserimento Blocco");
                    }
                }, getContext());
    }

    /**
     * Removes the block on a slot. It uses the same Result parsing, reload and error reporting as
     * the other calls; only the log tag and the message differ.
     */
    private void doSbloccaSlot(Integer idAgenda) {
        PrenotazioniApi.callSbloccoSingoloAgenda(AmbVirUtils.getCodiceChiamata(), idAgenda, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject mainData = new JSONObject(response);
                            boolean result = false;
                            if (mainData.has("Result"))
                                result = mainData.getBoolean("Result");
                            if (result)
                                interfacciaRicarica.ricaricaPrenotazioni();
                            else {
                                Log.i("ElencoPrenotAdapter", "doSbloccaSlot - Result False");
                                UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di eliminazione Blocco");
                            }
                        } catch (Exception ex) {
                            Log.i("ElencoPrenotAdapter", "doSbloccaSlot - Error Catch");
                            UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di eliminazione Blocco");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.i("ElencoPrenotAdapter", "doSbloccaSlot - Error Listener");
                        UiUtils.showError((AppCompatActivity) ElencoPrenotazioniAdapter.this.getContext(), "Errore in fase di eliminazione Blocco");
                    }
                }, getContext());
    }

    /**
     * Only forwards to IPrenotaFromAgenda, with the slot id as the last argument; this method
     * sends no request and triggers no reload.
     */
    private void doPrenotaSlot(Integer idAgenda, String dataOra, String ambServ) {
        interfacciaPrenota.doPrenotaAgenda(dataOra, ambServ, idAgenda);
    }
}
