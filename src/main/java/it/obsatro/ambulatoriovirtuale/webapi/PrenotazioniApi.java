/*
 * Each method takes the shared RequestQueue from LoginApi, appends one fixed path to
 * Const.middleWare and queues a POST StringRequest. An anonymous getParams override in that
 * request turns the captured final arguments into form fields. Volley calls getParams only when it
 * builds the request body, so the map is put together on a network thread after the method has
 * already returned. All fourteen methods also send Const.XToken. They keep no state of their own
 * between calls, so their order matters only through what the server does with the posts.
 */
package it.obsatro.ambulatoriovirtuale.webapi;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import it.obsatro.ambulatoriovirtuale.utility.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * Static helpers that each POST one form to a path under Const.middleWare and return at once. The
 * outcome arrives later through the given listener or error listener, which Volley calls on the
 * main thread. Every call goes through the app's one RequestQueue from LoginApi, over HurlStack with
 * its socket factory. Its network threads run side by side, so two calls made back to back are not
 * ordered against each other.
 */
public class PrenotazioniApi {


    /**
     * Posts to inserisciPrenotazione with codseg, idAgenda, codfis, idaccesso, commento and the
     * token. Every Integer argument is unboxed inside getParams, so a null one throws
     * NullPointerException when Volley builds the body, not when this method is called.
     */
    public static void callConfermaPrenotazione(final Integer codseg, final Integer idAgenda, final String cf, final Integer idAccesso, final String commento, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        // RegistrazioneApi and RicetteApi fetch the same queue the same way, so requests from all
        // three classes share its dispatch threads.
        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/inserisciPrenotazione";
        // Volley form-encodes the map returned by getParams as the POST body. For example, codseg
        // 3 and idAgenda 120 become codseg=3 and idAgenda=120 among the other fields, in an order
        // set by the map.
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Because this is a HashMap, the order of the put calls below does not fix the
                // order of the fields in the body.
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idAgenda", Integer.toString(idAgenda));
                map.put("codfis", cf);
                map.put("idaccesso",Integer.toString(idAccesso));
                map.put("commento",commento);
                // Const.XToken is read here, at body-building time, so the request carries the
                // value the field holds when Volley builds the body, not when
                // callConfermaPrenotazione was invoked.
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        // add only enqueues the request. The method returns before any network traffic, and the
        // response string or the error arrives later through listener or error.
        queue.add(request);

    }

    /**
     * Same form as callConfermaPrenotazione but posted to inserisciPrenotazioneInformatore and
     * with no codfis field. The other four fields and the token are identical.
     */
    public static void callConfermaPrenotazioneInformatore(final Integer codseg, final Integer idAgenda, final Integer idAccesso, final String commento, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/inserisciPrenotazioneInformatore";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idAgenda", Integer.toString(idAgenda));
                map.put("idaccesso",Integer.toString(idAccesso));
                map.put("commento",commento);
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Posts to inserisciPrenotazioneNoCF and adds nomeCognome, taken from nomcog, alongside
     * codfis.
     */
    public static void callConfermaPrenotazioneNoCF(final Integer codseg, final Integer idAgenda, final String cf, final Integer idAccesso, final String commento, final String nomcog, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/inserisciPrenotazioneNoCF";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idAgenda", Integer.toString(idAgenda));
                map.put("nomeCognome",nomcog);
                map.put("codfis", cf);
                // telefono is always the empty string, because no parameter feeds it.
                map.put("telefono","");
                map.put("idaccesso",Integer.toString(idAccesso));
                map.put("commento",commento);
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Sends only codseg, idPaziente and the token. The reply reaches listener as the raw response
     * string, and the caller must parse it.
     */
    public static void callEstraiPrenotazioniFutureByIdPaz(final Integer codseg, final Integer idPaz, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPrenotazioniFutureByIdPaziente";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idPaziente", Integer.toString(idPaz));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Mirror of callEstraiPrenotazioniFutureByIdPaz for idInformatore, posting the same
     * three-field body to a different path.
     */
    public static void callEstraiPrenotazioniFutureByIdInformatore(final Integer codseg, final Integer idInfo, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPrenotazioniFutureByIdInformatore";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idInformatore", Integer.toString(idInfo));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * data is forwarded unchanged as a String, so its format is whatever the caller builds;
     * nothing here parses or checks it.
     */
    public static void callEstraiProgrammaDelGiornoByIdMedico(final Integer codseg, final Integer idmedico, final String data, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiProgrammadelGiornoByIdMedico";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idmedico));
                map.put("data",data);
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Sends the medico id under the lowercase key idmedico and livAccess under livelloAccesso. For
     * example, codseg 1, idMedico 25 and livAccess 2 give codseg=1, idmedico=25 and
     * livelloAccesso=2, plus the token.
     */
    public static void callEstraiPostiLiberiGroupDataByIdMedicoLivAcc(final Integer codseg, final Integer idMedico, final Integer livAccess, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPostiLiberiGroupDataByIdMedicoLivelloAccesso";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idMedico));
                map.put("livelloAccesso",Integer.toString(livAccess));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * The arguments come as idAmb then idServ, which follows the path's order rather than the
     * method name's. Swapping the two at a call site still compiles because both are Integer.
     * dtScelta goes out as given.
     */
    public static void callEstraiPostiLiberiByIdMedLivAccIdServIdAmbData(final Integer codseg, final Integer idMedico, final Integer livAccess, final Integer idAmb, final Integer idServ, final String dtScelta, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPostiLiberiByIdMedLivAccIdAmbIdServData";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idMedico));
                map.put("livelloAccesso",Integer.toString(livAccess));
                map.put("idAmb",Integer.toString(idAmb));
                map.put("idServ",Integer.toString(idServ));
                map.put("dtScelta",dtScelta);
                map.put("XToken",Const.XToken);

                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Sends the informatore id under the short key idInfo, whereas
     * callEstraiPrenotazioniFutureByIdInformatore uses idInformatore.
     */
    public static void callEstraiPostiLiberiInformatoriGroupProvincia(final Integer codseg, final Integer idInformatore, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPostiLiberiForInformatoriGroupProvincia";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idInfo", Integer.toString(idInformatore));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Same fields as callEstraiPostiLiberiInformatoriGroupProvincia plus provincia, so the caller
     * needs a provincia value already in hand.
     */
    public static void callEstraiPostiLiberiInformatoriGroupDistretti(final Integer codseg, final Integer idInformatore, final String provincia, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPostiLiberiForInformatoriGroupDistretti";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idInfo", Integer.toString(idInformatore));
                map.put("XToken",Const.XToken);
                map.put("provincia",provincia);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Adds both distretto and provincia to the informatore fields; neither String is checked here.
     */
    public static void callEstraiPostiLiberiInformatoriGroupMedicoByDistretto(final Integer codseg, final Integer idInformatore, final String distretto, final String provincia, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiPostiLiberiForInformatoriGroupMedicoByDistretto";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idInfo", Integer.toString(idInformatore));
                map.put("distretto", distretto);
                map.put("XToken",Const.XToken);
                map.put("provincia",provincia);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Posts only codseg, idAgenda and the token to eliminaPrenotazione, so idAgenda is the sole
     * booking identifier sent.
     */
    public static void callEliminaPrenotazioneByIdAgenda(final Integer codseg, final Integer idAgenda, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/eliminaPrenotazione";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idAgenda", Integer.toString(idAgenda));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Posts to inserisciBloccoSingolo with idAgenda and idaccesso. callSbloccoSingoloAgenda sends
     * the matching request to eliminaBloccoSingolo.
     */
    public static void callBloccoSingoloAgenda(final Integer codseg, final Integer idAgenda, final Integer idAccesso, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/inserisciBloccoSingolo";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idAgenda", Integer.toString(idAgenda));
                map.put("idaccesso", Integer.toString(idAccesso));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Counterpart of callBloccoSingoloAgenda that omits idaccesso. When the block must land before
     * the unblock for the same idAgenda, start this call from the block call's listener.
     */
    public static void callSbloccoSingoloAgenda(final Integer codseg, final Integer idAgenda, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/eliminaBloccoSingolo";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idAgenda", Integer.toString(idAgenda));
                map.put("XToken",Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

}
