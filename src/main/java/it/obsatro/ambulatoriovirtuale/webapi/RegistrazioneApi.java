/*
 * Posts registration forms in three narrowing lookups, each needing the values of the one before:
 * regioni, then province for a regione, then medici for a regione and provincia. Two further calls
 * create an account, one from personal data and one from an old database and user pair. Every
 * method shares LoginApi's queue and builds its form in a getParams override that Volley runs when
 * it builds the body. Unlike the other request classes shown, none of these bodies carries
 * Const.XToken.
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

public class RegistrazioneApi {

    /**
     * Sends codseg alone; this is the one call here that needs no value from another lookup.
     */
    public static void callEstraiRegioni(final Integer codseg, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiRegioneMedici";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                return map;
            }
        };
        queue.add(request);

    }

    public static void callEstraiProvince(final Integer codseg, final String regione, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/estraiProvinceMediciByRegione";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("regione",regione);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Needs both regione and provincia, so it comes after the caller has picked both; the two
     * Strings are forwarded unchanged.
     */
    public static void callEstraiMedici(final Integer codseg, final String regione, final String provincia, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/getListaMediciByRegioneProvincia";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("regione",regione);
                map.put("provincia",provincia);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Sends seven fields. The medico id goes under the camel-case key idMedico and dtnascita goes
     * under datanascita, in whatever date format the caller built.
     */
    public static void callRegistraUtente(final Integer codseg, final String cf, final Integer idMedico, final String nome, final String cognome, final String telefono, final String dtnascita, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/creaAccessoPazienti";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("codfis",cf);
                // String.valueOf takes the Integer as an Object, so a null idMedico goes out as
                // the text null instead of throwing. A null codseg, by contrast, still throws
                // NullPointerException through Integer.toString.
                map.put("idMedico",String.valueOf(idMedico));
                map.put("nome",nome);
                map.put("cognome",cognome);
                map.put("telefono",telefono);
                map.put("datanascita",dtnascita);
                return map;
            }
        };
        queue.add(request);

    }

    /**
     * Sends only codseg, oldDb and oldUser, as given.
     */
    public static void callRegistraUtenteByOldSetting(final Integer codseg, final String oldDb, final String oldUser, Response.Listener<String> listener, Response.ErrorListener error, Context context){

        RequestQueue queue = LoginApi.getRequestQueue(context);
        String url = Const.middleWare+"/creaUtenteByOldDBOldUser";
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, error) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("codseg", Integer.toString(codseg));
                map.put("oldDb",oldDb);
                map.put("oldUser",oldUser);

                return map;
            }
        };
        queue.add(request);

    }

}
