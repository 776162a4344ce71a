/*
 * Builds POST form requests for the login and user-data endpoints under Const.middleWare and
 * queues them on one shared Volley RequestQueue, which MedicoApi also uses. Each call wraps its
 * arguments in an anonymous StringRequest whose getParams supplies the form fields, and it passes
 * the caller's listeners straight through. Volley calls getParams when it builds the request body,
 * so fields read from Const.XToken take the token's value at send time, not at call time. A null
 * Integer argument fails while unboxing inside getParams.
 */
package it.obsatro.ambulatoriovirtuale.webapi;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import it.obsatro.ambulatoriovirtuale.utility.Const;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

/**
 * Classe delle chiamate al Middleware relativa alla procedura di login e di gestione dei dati degli utenti
 */
public class LoginApi {

    /**
     * Static, so every call in this class and in MedicoApi shares the same queue for the life of
     * the process.
     */
    private static RequestQueue requestQueue;

    /**
     * Every call shares one RequestQueue. The first call makes and starts it over HurlStack with
     * the socket factory below; later calls reuse it, so its dispatcher threads start only once.
     */
    public static synchronized RequestQueue getRequestQueue(final Context cntx) {
        // The application context is used because the static queue outlives any single caller;
        // holding an activity here would keep it in memory.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(cntx.getApplicationContext(), new HurlStack(null, getSocketFactory(cntx)));
        return requestQueue;
    }

    /**
     * Passing null key and trust managers makes the TLS context use the platform defaults. If
     * either checked exception is thrown, it is swallowed and null is returned.
     */
    public static SSLSocketFactory getSocketFactory(final Context cntx) {

        SSLSocketFactory myFactory = null;

        try {

            SSLContext sslContext = SSLContext.getInstance( "TLS" );
            // trust manager di sistema: i certificati del server vengono verificati
            sslContext.init( null, null, new SecureRandom());
            // This also replaces the process-wide default factory for every HttpsURLConnection,
            // not only for Volley, and it does so on each call to this method.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
            myFactory = sslContext.getSocketFactory();
        }catch( NoSuchAlgorithmException |KeyManagementException ex){

        }
        return myFactory;
    }

    /**
     * Sends no XToken. The password bytes become text through the platform default charset, and
     * telefono is always sent empty.
     */
    public static void callEseguiLogin(final Integer codseg, final String utente, final byte[] password, Response.Listener<String> responseListener,
                                       Response.ErrorListener errorListener, Context cntx) {

        StringRequest loginRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/eseguiLogin", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("utente", utente);
                params.put("pwd", new String(password));
                params.put("telefono", "");
                params.put("applicativo", "ANDROID");
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);

        queue.add(loginRequest);

    }

    public static void callRefreshLogin(final Integer codseg, final Integer idAccesso, Response.Listener<String> responseListener,
                                       Response.ErrorListener errorListener, Context cntx) {

        // Keeps an existing session going: it sends the access id with the current Const.XToken,
        // so a token set after this call but before dispatch is still the one used.
        StringRequest loginRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/refreshLogin", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idAccesso", Integer.toString(idAccesso));
                params.put("XToken", Const.XToken);
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);

        queue.add(loginRequest);

    }

    /**
     * The fiscal code goes out unchanged under the key cf, with no token attached.
     */
    public static void callEstraiDatiPazienteByCF(final Integer codseg, final String cf, Response.Listener<String> responseListener,
                                       Response.ErrorListener errorListener, Context cntx) {

        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiDatiPaziente", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("cf", cf);
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callEstraiDatiPaziente(final Integer codseg, final Integer idTab, Response.Listener<String> responseListener,
                                               Response.ErrorListener errorListener, Context cntx) {

        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiDatiPazienteById", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                // The server field is named id, although the argument is called idTab.
                params.put("id", Integer.toString(idTab));
                params.put("XToken", Const.XToken);
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    /**
     * Builds the same request, with the same fields and no token, as
     * MedicoApi.callEstraiDatiMedico.
     */
    public static void callEstraiDatiMedico(final Integer codseg, final Integer idTab, Response.Listener<String> responseListener,
                                              Response.ErrorListener errorListener, Context cntx) {

        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiDatiMedico", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idmedico", Integer.toString(idTab));
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callEstraiDatiInformatore(final Integer codseg, final Integer idTab, Response.Listener<String> responseListener,
                                            Response.ErrorListener errorListener, Context cntx) {

        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiDatiInformatoreById", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idinformatore", Integer.toString(idTab));
                params.put("XToken", Const.XToken);
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }


    public static void callGetManutenzione(Response.Listener<String> responseListener,
                                            Response.ErrorListener errorListener, Context cntx) {

        // Takes neither codseg nor token, and the empty map leaves the POST form body empty.
        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/getAppInManutenzione", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callCreaTokenByIdAccesso(final Integer codseg, final Integer idAcc, Response.Listener<String> responseListener,
                                                   Response.ErrorListener errorListener, Context cntx) {

        // Asks the server for a token for an access id; the key here is the lowercase idaccesso,
        // unlike idAccesso in refreshLogin, so each endpoint must keep its own spelling.
        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/creaTokenByIdAccesso", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idaccesso", Integer.toString(idAcc));
                params.put("applicativo", "ANDROID");
                return params;
            }

        };

        RequestQueue queue = getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

}
