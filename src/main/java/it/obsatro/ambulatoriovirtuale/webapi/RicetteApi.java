/*
 * Posts forms for ricetta requests in five groups: lists by patient or by medico, a drug list,
 * inserts with or without a name, and state changes on one request id (delete, reject, fulfil).
 * Every method uses LoginApi's queue and an anonymous StringRequest whose getParams builds the
 * body when Volley sends it. Every body includes Const.XToken. Ids go out as decimal strings under
 * lowercase keys such as idmedico and idrichiesta, and the response reaches listener as a raw
 * String.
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

public class RicetteApi {

    /**
     * The lookup key is idpaziente, all lowercase, unlike the idPaziente key in PrenotazioniApi.
     */
    public static void callEstraiRicetteByIdPaz(final Integer codseg, final Integer idPaziente, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiRichiesteRicetteByIdPaziente";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idpaziente",Integer.toString(idPaziente));
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    public static void callEstraiRicetteByIdMedico(final Integer codseg, final Integer idMedico, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiRichiesteRicetteByIdMedico";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico",Integer.toString(idMedico));
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * The parameter order is idRicetta before idMedico, while the body names them idrichiesta and
     * idmedico. Swapping the two at a call site compiles because both are Integer.
     */
    public static void callEliminaRicetteById(final Integer codseg, final Integer idRicetta, final Integer idMedico, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/eliminaRichiestaRicetta";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idMedico));
                map.put("idrichiesta",Integer.toString(idRicetta));
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Posts to richiestaRifiutata with the same ids as the delete call plus three fixed fields.
     */
    public static void callRifiutaRicettaById(final Integer codseg, final Integer idRicetta, final Integer idMedico, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/richiestaRifiutata";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idMedico));
                map.put("idrichiesta",Integer.toString(idRicetta));
                // motivo is empty, inviaEmail is the text false and indirizzoEmail is empty. No
                // reason or email address can pass through this method without adding parameters.
                map.put("motivo","");
                map.put("inviaEmail","false");
                map.put("indirizzoEmail","");
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Needs only codseg and the token, and takes no id.
     */
    public static void callElencoFarmaci(final Integer codseg, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiElencoFarmaci";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * qta is unboxed by Integer.toString, so 2 is sent as "2" and a null quantity throws when the
     * body is built. farmaco and commento go out as given.
     */
    public static void callInserisciRichiesta(final Integer codseg, final Integer idmedico, final String cf, final String farmaco, final Integer qta, final String commento, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/inserisciRichiestaRicetta";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idmedico));
                map.put("cf",cf);
                map.put("farmaco",farmaco);
                map.put("qta",Integer.toString(qta));
                map.put("commento",commento);
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Posts to the same inserisciRichiestaRicetta path as callInserisciRichiesta. The two calls
     * are told apart only by the extra nomeCognome field in this body.
     */
    public static void callInserisciRichiestaNoCF(final Integer codseg, final Integer idmedico, final String cf, final String farmaco, final Integer qta, final String commento, final String nomcog, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/inserisciRichiestaRicetta";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idmedico));
                map.put("cf",cf);
                map.put("nomeCognome",nomcog);
                map.put("farmaco",farmaco);
                map.put("qta",Integer.toString(qta));
                map.put("commento",commento);
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Sends the same three ids and token as callEliminaRicetteById, but to richiestaEvasa. Here
     * the parameter order puts idmedico before idrichiesta, the reverse of the delete and reject
     * methods.
     */
    public static void callEvadiRichiesta(final Integer codseg, final Integer idmedico, final Integer idrichiesta,  Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/richiestaEvasa";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("idmedico", Integer.toString(idmedico));
                map.put("idrichiesta", Integer.toString(idrichiesta));
                map.put("XToken", Const.XToken);
                return map;
            }
        };
        queue.add(request);

    }

}
