/*
 * Shows the signed-in user's bookings, picking the screen by Const.tipoUtente: future bookings for
 * a patient or an informatore, or the day's agenda for a doctor. Each load calls a PrenotazioniApi
 * method with Volley listeners, turns the JSON "Dati" array into elencoPrenotazioni rows, and sets
 * a new ElencoPrenotazioniAdapter that gets this fragment as its callback. The state it shares
 * through Const carries the doctor's agenda date and swipe direction across reloads. Swipes and
 * the date picker change that date and then reload. The confirm dialog and the adapter call back
 * into ricaricaPrenotazioni or doResponseConferma to reload.
 */
package it.obsatro.ambulatoriovirtuale.fragment;

import android.app.DatePickerDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import it.obsatro.ambulatoriovirtuale.R;
import it.obsatro.ambulatoriovirtuale.adapter.ElencoPrenotazioniAdapter;
import it.obsatro.ambulatoriovirtuale.database.DatabaseHelper;
import it.obsatro.ambulatoriovirtuale.interfaces.IConfermaPrenotazione;
import it.obsatro.ambulatoriovirtuale.interfaces.IOnBackPressed;
import it.obsatro.ambulatoriovirtuale.interfaces.IPrenotaFromAgenda;
import it.obsatro.ambulatoriovirtuale.interfaces.IRicaricaPrenotazioni;
import it.obsatro.ambulatoriovirtuale.listener.OnSwipeTouchListener;
import it.obsatro.ambulatoriovirtuale.utility.AmbVirUtils;
import it.obsatro.ambulatoriovirtuale.utility.Const;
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
 * The fragment acts as the callback for the adapter and the confirm dialog: reload, confirm,
 * back-press and book-from-agenda.
 */
public class GestioneFragment extends Fragment implements IRicaricaPrenotazioni,IConfermaPrenotazione, IOnBackPressed, IPrenotaFromAgenda {

    /**
     * Static, so every instance shares one helper, and each onCreateView replaces it.
     * loadGestioneMedico reads the doctor id through it, so it must be set before init runs.
     */
    private static DatabaseHelper mDatabaseHelper;
    private ListView lst_elenco_gestione;
    private TextView txtNoPrenotazione;
    private TextView txtData;
    /**
     * Each successful response replaces this reference with a new list rather than clearing it. An
     * adapter built on the old list keeps it until a new adapter is set.
     */
    List<elencoPrenotazioni> elencoPrenotazioniList =  new ArrayList<elencoPrenotazioni>();
    NavController navController;
    MaterialToolbar appbar;
    /**
     * Set only by selezionaNuovaData: the calendar that seeds the picker and the dialog last
     * shown.
     */
    Calendar c;
    DatePickerDialog dpd;

    @Override
    public void ricaricaPrenotazioni() {
        // Any other user type matches no branch, so nothing is requested and the views stay as
        // they were.
        if(Const.tipoUtente.equals(Const.STR_Paziente))
        {
            loadGestionePaziente();
        }
        else if(Const.tipoUtente.equals(Const.STR_Medico))
        {
            loadGestioneMedico();
        }
        else if(Const.tipoUtente.equals(Const.STR_Informatore))
        {
            loadGestioneInformatore();
        }
    }

    @Override
    public void doResponseConferma() {
        // A confirmed booking is handled by reloading the whole list for the current user type,
        // with no local patch of the changed row.
        ricaricaPrenotazioni();
    }

    @Override
    public boolean onBackPressed() {
        // Back always goes to the new-booking destination, whatever screen came before, and the
        // event is reported as handled.
        navController.navigate(R.id.navigation_new_prenotazione);
        return true;
    }

    @Override
    public void doPrenotaAgenda(String dataOra, String ambServ,Integer idAgenda) {
        // The dialog reads these three keys from its arguments. Renaming a key here means changing
        // it there too.
        Bundle bundle = new Bundle();
        bundle.putString("data",dataOra);
        bundle.putString("ambulatorio",ambServ);
        bundle.putInt("idagenda",idAgenda);
        FragmentManager fmDialog = getFragmentManager();
        DialogFragment msg = new ConfermaPrenotazioneMedicoFragment();
        msg.setArguments(bundle);
        // The target fragment and request code let the dialog reach this fragment once it is shown
        // through the fragment manager.
        msg.setTargetFragment(this, 109);
        msg.show(fmDialog,"dialogPrenotazione");
    }

    /**
     * Plain holder for one agenda slot as the server returns it. Fields are boxed types and stay
     * null until a setter runs. Only the doctor load fills the patient name, tax code and
     * idAccessoBlocco, and the other loads set telefonoPaz to an empty string.
     */
    public static class elencoPrenotazioni
    {

        public String getTelefonoPaz() {
            return telefonoPaz;
        }

        public void setTelefonoPaz(String telefonoPaz) {
            this.telefonoPaz = telefonoPaz;
        }


        public Integer getIdAccessoBlocco() {
            return idAccessoBlocco;
        }

        public void setIdAccessoBlocco(Integer idAccessoBlocco) {
            this.idAccessoBlocco = idAccessoBlocco;
        }

        public Boolean getPrenotato() {
            return prenotato;
        }

        public void setPrenotato(Boolean prenotato) {
            this.prenotato = prenotato;
        }

        public Boolean getBloccato() {
            return bloccato;
        }

        public void setBloccato(Boolean bloccato) {
            this.bloccato = bloccato;
        }


        /**
         * Both flags come straight from JSON booleans in every load path, so they are never null
         * after a successful parse.
         */
        Boolean prenotato;
        Boolean bloccato;
        //Cosa Utili nel caso ci sia il paziente
        String cognomeNomePaziente;
        String codfiscPaziente;
        Integer idAgenda;
        Integer idMedico;
        Integer idServizio;
        Integer idAmbulatorio;
        String cognomeNomeMedico;
        String nomeAmbulatorio;
        String nomeServizio;
        String dataAgenda;
        String oraInizio;
        String oraFine;
        String slot;
        Integer idPazientePrenotazione;
        Integer idAccessoPrenotazione;
        Integer idAccessoBlocco;
        String commento;
        String telefonoPaz;

        public String getCognomeNomePaziente() {
            return cognomeNomePaziente;
        }

        public void setCognomeNomePaziente(String cognomeNomePaziente) {
            this.cognomeNomePaziente = cognomeNomePaziente;
        }

        public String getCodfiscPaziente() {
            return codfiscPaziente;
        }

        public void setCodfiscPaziente(String codfiscPaziente) {
            this.codfiscPaziente = codfiscPaziente;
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

        public String getSlot() {
            return slot;
        }

        public void setSlot(String slot) {
            this.slot = slot;
        }

        public Integer getIdPazientePrenotazione() {
            return idPazientePrenotazione;
        }

        public void setIdPazientePrenotazione(Integer idPazientePrenotazione) {
            this.idPazientePrenotazione = idPazientePrenotazione;
        }

        public Integer getIdAccessoPrenotazione() {
            return idAccessoPrenotazione;
        }

        public void setIdAccessoPrenotazione(Integer idAccessoPrenotazione) {
            this.idAccessoPrenotazione = idAccessoPrenotazione;
        }

        public String getCommento() {
            return commento;
        }

        public void setCommento(String commento) {
            this.commento = commento;
        }

        /**
         * Builds a label of the form "<weekday> <dd> <month> - <oraInizio>" from dataAgenda in
         * dd/MM/yyyy, with Italian day and month names.
         */
        public String dataToString()
        {
            String nomeGiorno = "";
            String numeroGiorno = "";
            String nomeMese = "";

            // getWeekdays is indexed by the Calendar.DAY_OF_WEEK constants (1 to 7, index 0
            // empty), so the value from Calendar can index it directly without shifting.
            DateFormatSymbols symbolsWeekdays = new DateFormatSymbols(Locale.ITALIAN);
            String[] weekdays = symbolsWeekdays.getWeekdays();

            DateFormatSymbols symbolsMonths = new DateFormatSymbols(Locale.ITALIAN);
            String[] months = symbolsMonths.getMonths();


            // The pattern must match what the server sends. If dataAgenda is null or has another
            // shape, the parse fails.
            SimpleDateFormat spf=new SimpleDateFormat("dd/MM/yyyy");
            Date newDate= null;
            try {
                newDate = spf.parse(dataAgenda);
                Calendar calendario = Calendar.getInstance();
                calendario.setTime(newDate);
                int diaSettimana = calendario.get(Calendar.DAY_OF_WEEK);
                // Calendar.MONTH is zero-based, matching getMonths, where index 0 is the first
                // month.
                int meseAnno = calendario.get(Calendar.MONTH);
                nomeGiorno = weekdays[diaSettimana];
                // Two-digit day, so day 7 shows as "07".
                numeroGiorno = (String) DateFormat.format("dd", newDate);
                nomeMese = months[meseAnno];
            } catch (ParseException e) {
                // On a parse failure all three parts stay empty and the label shrinks to spaces
                // followed by " - " and the start time. No exception reaches the caller.
                e.printStackTrace();
            }
            return nomeGiorno + " " + numeroGiorno +" "+ nomeMese +" - "+oraInizio;
        }

        /**
         * Same steps as dataToString without the time suffix. The doctor view uses it for the date
         * header above the list.
         */
        public String dataToStringNoOra()
        {
            String nomeGiorno = "";
            String numeroGiorno = "";
            String nomeMese = "";

            DateFormatSymbols symbolsWeekdays = new DateFormatSymbols(Locale.ITALIAN);
            String[] weekdays = symbolsWeekdays.getWeekdays();

            DateFormatSymbols symbolsMonths = new DateFormatSymbols(Locale.ITALIAN);
            String[] months = symbolsMonths.getMonths();


            SimpleDateFormat spf=new SimpleDateFormat("dd/MM/yyyy");
            Date newDate= null;
            try {
                newDate = spf.parse(dataAgenda);
                Calendar calendario = Calendar.getInstance();
                calendario.setTime(newDate);
                int diaSettimana = calendario.get(Calendar.DAY_OF_WEEK);
                int meseAnno = calendario.get(Calendar.MONTH);
                nomeGiorno = weekdays[diaSettimana];
                numeroGiorno = (String) DateFormat.format("dd", newDate);
                nomeMese = months[meseAnno];
            } catch (ParseException e) {
                e.printStackTrace();
            }
            return nomeGiorno + " " + numeroGiorno +" "+ nomeMese;
        }

        /**
         * Plain concatenation. A null name shows as the text "null" because of Java string
         * conversion.
         */
        public String AmbAndServ()
        {
            return nomeAmbulatorio +" "+ nomeServizio;
        }
    }
    public GestioneFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views must be looked up before init(), because the load methods touch txtData and the
        // list synchronously or from their callbacks.
        View root = inflater.inflate(R.layout.fragment_gestione, container, false);
        mDatabaseHelper = new DatabaseHelper(getContext());
        lst_elenco_gestione = (ListView) root.findViewById(R.id.lst_elenco_gestione);
        txtNoPrenotazione = (TextView) root.findViewById(R.id.txtNoPrenotazione);
        txtData = (TextView) root.findViewById(R.id.txtData);

        // The controller is taken from the activity's nav host and is needed later by
        // onBackPressed.
        navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
        // Starts the first network load. Results arrive later on the Volley callbacks and fill the
        // views found above.
        init();

        appbar = root.findViewById(R.id.topAppBar);
        // If any of the three icons is missing from the toolbar, findViewById returns null, the
        // call throws, and the catch logs it. Icons after the failing one then get no listener.
        try {
            appbar.findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap creates and shows a new bottom sheet with its own tag on the
                    // fragment manager.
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
                    BottomSheetOrari bottomSheetDialog = new BottomSheetOrari();
                    bottomSheetDialog.show(getFragmentManager(), "orariMedico");
                }
            });


        }catch (Exception ex)
        {
            // Only logged to Crashlytics; the screen goes on without the toolbar actions.
            FirebaseCrashlytics.getInstance().log("Prenotazione Error AppBar: "+ex.getMessage());
        }
        // Swiping between days and tapping the date are wired only for doctors, since only their
        // load depends on Const.dataCorrenteAgendamedico.
        if(Const.tipoUtente.equals(Const.STR_Medico))
        {
            // Up and down swipes are ignored. Right moves the agenda one day back, left one day
            // forward.
            root.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
                @Override
                public void onSwipeTop() {
                }
                @Override
                public void onSwipeRight() {
                    String tempDate = Const.dataCorrenteAgendamedico;
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Calendar calendario = Calendar.getInstance();
                    try {
                        // If the stored date does not parse, the calendar keeps the current time,
                        // so the swipe moves one day from today instead.
                        calendario.setTime(formatter.parse(tempDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Calendar.add rolls across month and year ends, so the first of a month minus
                    // one day gives the last day of the month before.
                    calendario.add(Calendar.DAY_OF_MONTH, -1);
                    Const.dataCorrenteAgendamedico = new SimpleDateFormat("dd/MM/yyyy").format(calendario.getTime());
                    // Stored for loadGestioneMedico, which picks the left-entering list animation
                    // only for "RIGHT".
                    Const.directionSwipe="RIGHT";
                    ricaricaPrenotazioni();
                }
                @Override
                public void onSwipeLeft() {
                    String tempDate = Const.dataCorrenteAgendamedico;
                    SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
                    Calendar calendario = Calendar.getInstance();
                    try {
                        calendario.setTime(formatter.parse(tempDate));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Mirror of the right swipe: one day forward, with the same fallback to today
                    // on a bad stored date.
                    calendario.add(Calendar.DAY_OF_MONTH, 1);
                    Const.dataCorrenteAgendamedico = new SimpleDateFormat("dd/MM/yyyy").format(calendario.getTime());
                    Const.directionSwipe="LEFT";
                    ricaricaPrenotazioni();
                }
                @Override
                public void onSwipeBottom() {
                }
            });
            // Tapping the date header, or the empty-day message, opens the date picker. This gives
            // a way to jump days when the list is hidden.
            txtData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selezionaNuovaData();
                }
            });
            txtNoPrenotazione.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selezionaNuovaData();
                }
            });
        }


        return root;
    }

    private void selezionaNuovaData()
    {
        // The picker always opens on today's date, not on the agenda date currently shown.
        c = Calendar.getInstance();
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        int mMonth = c.get(Calendar.MONTH);
        int mYear = c.get(Calendar.YEAR);

        dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String sYear,sMonth,sDay;
                sYear = String.valueOf(year);
                // DatePicker months are zero-based, so one is added before formatting.
                monthOfYear +=1;
                sMonth = String.valueOf(monthOfYear);
                sDay = String.valueOf(dayOfMonth);

                // "00".substring(len) pads to two digits: day 7 gives "0"+"7" = "07", month 11
                // gives ""+"11" = "11". This keeps the dd/MM/yyyy shape that the swipe handlers
                // and the server call expect.
                Const.dataCorrenteAgendamedico = "00".substring(sDay.length()) + dayOfMonth + "/" + "00".substring(sMonth.length()) + monthOfYear + "/" + year;
                // A picked date always uses the standard animation, the same as a left swipe.
                Const.directionSwipe="LEFT";
                ricaricaPrenotazioni();
            }
        }, mYear, mMonth, mDay);
        dpd.show();
    }

    private void init()
    {
        // Same dispatch as ricaricaPrenotazioni, run once when the view is created.
        if(Const.tipoUtente.equals(Const.STR_Paziente))
        {
            loadGestionePaziente();
        }
        else if(Const.tipoUtente.equals(Const.STR_Medico))
        {
            loadGestioneMedico();
        }
        else if(Const.tipoUtente.equals(Const.STR_Informatore))
        {
            loadGestioneInformatore();
        }
    }

    private void loadGestioneInformatore()
    {
        // The date header applies only to the doctor view, so it is hidden before the request.
        txtData.setVisibility(View.GONE);
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        // Volley delivers the response on the main thread, so the callbacks can touch the views
        // directly.
        PrenotazioniApi.callEstraiPrenotazioniFutureByIdInformatore(codiceChiamata,Const.idTab, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A new list for each response replaces the old rows instead of appending to
                    // them, and leaves the list of the adapter on screen as it is.
                    elencoPrenotazioniList = new ArrayList<elencoPrenotazioni>();
                    JSONObject rispostaWeb = new JSONObject(response);
                    // A missing or false "Result" shows the no-bookings message. A true result
                    // with an empty "Dati" instead shows an empty list with no message.
                    if (rispostaWeb.has("Result") && rispostaWeb.getBoolean("Result")) {
                        JSONArray jsonArray = rispostaWeb.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is read as a string and parsed again. This works
                            // whether the server sends the row as an object or as an encoded JSON
                            // string.
                            String objJson = jsonArray.getString(i);
                            JSONObject explrObject = new JSONObject(objJson);
                            elencoPrenotazioni oEl = new elencoPrenotazioni();
                            // IDs are read as strings and converted, so a null or non-numeric
                            // value throws NumberFormatException. The catch then abandons the
                            // whole refresh, leaving the views and the rows on screen unchanged.
                            oEl.setIdAgenda(Integer.valueOf(explrObject.getString("idAgenda")));
                            oEl.setIdMedico(Integer.valueOf(explrObject.getString("idMedico")));
                            oEl.setIdServizio(Integer.valueOf(explrObject.getString("idServizio")));
                            oEl.setIdAmbulatorio(Integer.valueOf(explrObject.getString("idAmbulatorio")));
                            oEl.setCognomeNomeMedico(explrObject.getString("cognomeNomeMedico"));
                            oEl.setNomeAmbulatorio(explrObject.getString("nomeAmbulatorio"));
                            oEl.setNomeServizio(explrObject.getString("nomeServizio"));
                            oEl.setDataAgenda(explrObject.getString("dataAgenda"));
                            oEl.setOraInizio(explrObject.getString("oraInizio"));
                            oEl.setOraFine(explrObject.getString("oraFine"));
                            oEl.setSlot(explrObject.getString("minutiSlot"));
                            oEl.setIdPazientePrenotazione(Integer.valueOf(explrObject.getString("idPazientePrenotazione")));
                            oEl.setIdAccessoPrenotazione(Integer.valueOf(explrObject.getString("idAccessoPrenotazione")));
                            oEl.setCommento(explrObject.getString("commento"));
                            oEl.setBloccato(explrObject.getBoolean("bloccato"));
                            oEl.setPrenotato(explrObject.getBoolean("prenotato"));
                            oEl.setTelefonoPaz("");
                            elencoPrenotazioniList.add(oEl);
                        }
                        lst_elenco_gestione.setVisibility(View.VISIBLE);
                        txtNoPrenotazione.setVisibility(View.GONE);
                        // requireNonNull throws if the fragment has been detached before the
                        // response arrives. The catch below swallows it and the response is
                        // dropped.
                        ElencoPrenotazioniAdapter meetingAdapter = new ElencoPrenotazioniAdapter(Objects.requireNonNull(getContext()),R.layout.adapter_elenco_prenotazioni,elencoPrenotazioniList,GestioneFragment.this,GestioneFragment.this);
                        meetingAdapter.notifyDataSetChanged();
                        lst_elenco_gestione.setAdapter(meetingAdapter);

                        // The layout animation is attached after the adapter is set and runs when
                        // the list next lays out its children.
                        LayoutAnimationController controller =
                                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                        lst_elenco_gestione.setLayoutAnimation(controller);

                    } else {
                        // GONE here collapses the list. The doctor branch uses INVISIBLE instead,
                        // so its layout keeps the list's space.
                        lst_elenco_gestione.setVisibility(View.GONE);
                        txtNoPrenotazione.setVisibility(View.VISIBLE);
                        Log.i("GestioneFragment", "loadGestionePaziente - Result False");
                    }

                } catch (Exception e) {
                    // Any parse or view error is only logged. The previous rows, if any, stay on
                    // screen.
                    Log.i("GestioneFragment", "loadGestionePaziente - ERROR CATCH");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged. There is no retry and no message to the user.
                Log.i("GestioneFragment", "loadGestionePaziente - ERROR LISTENER");
            }
        },getContext());
    }

    private void loadGestionePaziente()
    {
        // Same flow as the informatore load, but calls the endpoint that selects bookings by
        // patient.
        txtData.setVisibility(View.GONE);
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        PrenotazioniApi.callEstraiPrenotazioniFutureByIdPaz(codiceChiamata,Const.idTab, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Replacing the list here also drops rows from a failed earlier parse.
                    elencoPrenotazioniList = new ArrayList<elencoPrenotazioni>();
                    JSONObject rispostaWeb = new JSONObject(response);
                    if (rispostaWeb.has("Result") && rispostaWeb.getBoolean("Result")) {
                        JSONArray jsonArray = rispostaWeb.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String objJson = jsonArray.getString(i);
                            JSONObject explrObject = new JSONObject(objJson);
                            elencoPrenotazioni oEl = new elencoPrenotazioni();
                            oEl.setIdAgenda(Integer.valueOf(explrObject.getString("idAgenda")));
                            oEl.setIdMedico(Integer.valueOf(explrObject.getString("idMedico")));
                            oEl.setIdServizio(Integer.valueOf(explrObject.getString("idServizio")));
                            oEl.setIdAmbulatorio(Integer.valueOf(explrObject.getString("idAmbulatorio")));
                            oEl.setCognomeNomeMedico(explrObject.getString("cognomeNomeMedico"));
                            oEl.setNomeAmbulatorio(explrObject.getString("nomeAmbulatorio"));
                            oEl.setNomeServizio(explrObject.getString("nomeServizio"));
                            oEl.setDataAgenda(explrObject.getString("dataAgenda"));
                            oEl.setOraInizio(explrObject.getString("oraInizio"));
                            oEl.setOraFine(explrObject.getString("oraFine"));
                            oEl.setSlot(explrObject.getString("minutiSlot"));
                            oEl.setIdPazientePrenotazione(Integer.valueOf(explrObject.getString("idPazientePrenotazione")));
                            oEl.setIdAccessoPrenotazione(Integer.valueOf(explrObject.getString("idAccessoPrenotazione")));
                            oEl.setCommento(explrObject.getString("commento"));
                            oEl.setBloccato(explrObject.getBoolean("bloccato"));
                            oEl.setPrenotato(explrObject.getBoolean("prenotato"));
                            // The patient response's phone field is not read, so the adapter gets
                            // an empty string rather than null.
                            oEl.setTelefonoPaz("");
                            elencoPrenotazioniList.add(oEl);
                        }
                        lst_elenco_gestione.setVisibility(View.VISIBLE);
                        txtNoPrenotazione.setVisibility(View.GONE);
                        ElencoPrenotazioniAdapter meetingAdapter = new ElencoPrenotazioniAdapter(Objects.requireNonNull(getContext()),R.layout.adapter_elenco_prenotazioni,elencoPrenotazioniList,GestioneFragment.this,GestioneFragment.this);
                        meetingAdapter.notifyDataSetChanged();
                        lst_elenco_gestione.setAdapter(meetingAdapter);

                        LayoutAnimationController controller =
                                AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                        lst_elenco_gestione.setLayoutAnimation(controller);

                    } else {
                        lst_elenco_gestione.setVisibility(View.GONE);
                        txtNoPrenotazione.setVisibility(View.VISIBLE);
                        Log.i("GestioneFragment", "loadGestionePaziente - Result False");
                    }

                } catch (Exception e) {
                    // A row with a non-numeric id aborts the whole refresh, as in the informatore
                    // load.
                    Log.i("GestioneFragment", "loadGestionePaziente - ERROR CATCH");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("GestioneFragment", "loadGestionePaziente - ERROR LISTENER");
            }
        },getContext());
    }

    private void loadGestioneMedico()
    {
        Integer codiceChiamata = AmbVirUtils.getCodiceChiamata();
        // The doctor id comes from local storage keyed by Const.idUtente. If no row is found, the
        // request goes out with -1.
        Cursor curs = mDatabaseHelper.getUserDataAccess(Const.idUtente);
        int idMedico=-1;
        if(curs.moveToFirst())
        {
            idMedico = curs.getInt(curs.getColumnIndex("idMedico"));
        }
        // The cursor is closed before the asynchronous call, since only the int is needed
        // afterwards.
        curs.close();
        // Requests a single day's agenda, the one in Const.dataCorrenteAgendamedico, which the
        // swipes and the picker change.
        PrenotazioniApi.callEstraiProgrammaDelGiornoByIdMedico(codiceChiamata,idMedico,Const.dataCorrenteAgendamedico, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Holds the header label. After the loop it holds the date of the last row,
                    // and stays empty when "Dati" is empty.
                    String stringData = "";
                    elencoPrenotazioniList = new ArrayList<elencoPrenotazioni>();
                    JSONObject rispostaWeb = new JSONObject(response);
                    if (rispostaWeb.has("Result") && rispostaWeb.getBoolean("Result")) {
                        JSONArray jsonArray = rispostaWeb.getJSONArray("Dati");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String objJson = jsonArray.getString(i);
                            JSONObject explrObject = new JSONObject(objJson);
                            elencoPrenotazioni oEl = new elencoPrenotazioni();
                            oEl.setIdAgenda(Integer.valueOf(explrObject.getString("idAgenda")));
                            oEl.setIdMedico(Integer.valueOf(explrObject.getString("idMedico")));
                            oEl.setIdServizio(Integer.valueOf(explrObject.getString("idServizio")));
                            oEl.setIdAmbulatorio(Integer.valueOf(explrObject.getString("idAmbulatorio")));
                            oEl.setCognomeNomeMedico(explrObject.getString("cognomeNomeMedico"));
                            oEl.setNomeAmbulatorio(explrObject.getString("nomeAmbulatorio"));
                            oEl.setNomeServizio(explrObject.getString("nomeServizio"));
                            oEl.setDataAgenda(explrObject.getString("dataAgenda"));
                            oEl.setOraInizio(explrObject.getString("oraInizio"));
                            oEl.setOraFine(explrObject.getString("oraFine"));
                            oEl.setSlot(explrObject.getString("minutiSlot"));
                            oEl.setIdPazientePrenotazione(Integer.valueOf(explrObject.getString("idPazientePrenotazione")));
                            oEl.setIdAccessoPrenotazione(Integer.valueOf(explrObject.getString("idAccessoPrenotazione")));
                            oEl.setCommento(explrObject.getString("commento"));
                            oEl.setBloccato(explrObject.getBoolean("bloccato"));
                            oEl.setPrenotato(explrObject.getBoolean("prenotato"));
                            // Only the doctor response carries patient details, blocking info and
                            // phone. A missing key throws and abandons the refresh.
                            oEl.setCognomeNomePaziente(explrObject.getString("cognomeNomePaziente"));
                            oEl.setCodfiscPaziente(explrObject.getString("codfiscPaziente"));
                            oEl.setIdAccessoBlocco(Integer.valueOf(explrObject.getString("idAccessoBlocco")));
                            oEl.setTelefonoPaz(explrObject.getString("telefonoPaz"));
                            // Formatted on every row, so only the last row's value survives.
                            stringData = oEl.dataToStringNoOra();
                            elencoPrenotazioniList.add(oEl);
                        }
                        lst_elenco_gestione.setVisibility(View.VISIBLE);
                        txtNoPrenotazione.setVisibility(View.GONE);
                        ElencoPrenotazioniAdapter meetingAdapter = new ElencoPrenotazioniAdapter(Objects.requireNonNull(getContext()),R.layout.adapter_elenco_prenotazioni,elencoPrenotazioniList,GestioneFragment.this,GestioneFragment.this);
                        meetingAdapter.notifyDataSetChanged();
                        lst_elenco_gestione.setAdapter(meetingAdapter);
                        // The header is set only after the rows parse, so a failed parse leaves
                        // the old date visible.
                        txtData.setText(stringData);
                        txtData.setVisibility(View.VISIBLE);

                        LayoutAnimationController controller = null;
                        // A right swipe (the day before) loads the mirrored animation. Left swipes
                        // and picked dates use the standard one.
                        if("RIGHT".equals(Const.directionSwipe))
                        {
                            controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller_left);
                        }
                        else
                        {
                            controller = AnimationUtils.loadLayoutAnimation(getContext(), R.anim.list_layout_controller);
                        }
                        lst_elenco_gestione.setLayoutAnimation(controller);
                    } else {
                        // On no data the header is hidden, and the message carries the requested
                        // date, so the user can still see and tap which day is empty.
                        lst_elenco_gestione.setVisibility(View.INVISIBLE);
                        txtNoPrenotazione.setVisibility(View.VISIBLE);
                        txtData.setVisibility(View.GONE);
                        // Uses the stored date string as it is, in dd/MM/yyyy, not the Italian
                        // long form used by the header.
                        String stringFormatted = "Data Agenda\n"+Const.dataCorrenteAgendamedico+"\n"+getString(R.string.hint_noprenotazione_medico);
                        txtNoPrenotazione.setText(stringFormatted);
                        Log.i("GestioneFragment", "loadGestionePaziente - Result False");
                    }

                } catch (Exception e) {
                    Log.i("GestioneFragment", "loadGestionePaziente - ERROR CATCH");
                }
            }
        }, new Response.ErrorListener() {
            // Empty handler: after a network failure the previous day's rows and header stay on
            // screen, even though the stored date has already moved.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        },getContext());
    }

}
