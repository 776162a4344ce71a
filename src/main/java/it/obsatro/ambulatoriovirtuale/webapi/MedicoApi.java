/*
 * Builds POST form requests for endpoints that take one medico's id under Const.middleWare. Each
 * method wraps its arguments in an anonymous StringRequest and passes the caller's listeners
 * straight through. The requests go onto LoginApi's shared queue, so they use the same TLS socket
 * factory and dispatcher threads. Every method except callEstraiDatiMedico adds Const.XToken,
 * which is read when Volley builds the body, and a null Integer argument fails during unboxing at
 * that point.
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
 * Classe delle chiamate al Middleware relativa ai dati del medico
 */
public class MedicoApi {

    /**
     * Sends no token, matching LoginApi.callEstraiDatiMedico field for field.
     */
    public static void callEstraiDatiMedico(final Integer codseg, final Integer idmedico, Response.Listener<String> responseListener,
                                                   Response.ErrorListener errorListener, Context cntx) {

        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiDatiMedico", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Fields are encoded in HashMap iteration order rather than insertion order, so
                // the server must find them by name.
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idmedico", Integer.toString(idmedico));
                return params;
            }

        };

        // Going through LoginApi.getRequestQueue avoids a second queue, which would start its own
        // dispatcher threads and skip the TLS factory set up there.
        RequestQueue queue = LoginApi.getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callEstraiElencoPazByIdmedico(final Integer codseg, final Integer idmedico, Response.Listener<String> responseListener,
                                                   Response.ErrorListener errorListener, Context cntx) {

        // Lists the patients tied to the given medico id; the token travels with the request.
        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiListaPazientiByIdMedico", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idmedico", Integer.toString(idmedico));
                params.put("XToken", Const.XToken);
                return params;
            }

        };

        RequestQueue queue = LoginApi.getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callEstraiFunzionalitaIdmedico(final Integer codseg, final Integer idmedico, Response.Listener<String> responseListener,
                                                     Response.ErrorListener errorListener, Context cntx) {

        // Fetches the feature list for the given medico id, with the token attached.
        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiFunzionalitaMedici", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("codseg", Integer.toString(codseg));
                params.put("idmedico", Integer.toString(idmedico));
                params.put("XToken", Const.XToken);
                return params;
            }

        };

        RequestQueue queue = LoginApi.getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callEstraiAvvisiByLivello(final Integer codseg, final Integer idmedico,
                                                 final Integer livello, Response.Listener<String> responseListener,
                                                      Response.ErrorListener errorListener, Context cntx) {

        // Adds the access level under the key livaccesso, so notices are filtered by medico id and
        // access level together.
        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiAvvisiAttiviByIdMedicoLivAccesso", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("XToken", Const.XToken);
                params.put("codseg", Integer.toString(codseg));
                params.put("idmedico", Integer.toString(idmedico));
                params.put("livaccesso", Integer.toString(livello));
                return params;
            }

        };

        RequestQueue queue = LoginApi.getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

    public static void callEstraiOrariASLMedico(final Integer codseg, final Integer idmedico, Response.Listener<String> responseListener,
                                                 Response.ErrorListener errorListener, Context cntx) {

        // Fetches the ASL opening hours for the given medico id, with the token attached.
        StringRequest estraiDatiRequest = new StringRequest(Request.Method.POST, Const.middleWare + "/estraiOrariASLByIdMedico", responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("XToken", Const.XToken);
                params.put("codseg", Integer.toString(codseg));
                params.put("idmedico", Integer.toString(idmedico));
                return params;
            }

        };

        RequestQueue queue = LoginApi.getRequestQueue(cntx);
        queue.add(estraiDatiRequest);

    }

}
