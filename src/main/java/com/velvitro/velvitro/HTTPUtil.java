/*
 * Builds backend and SoundCloud endpoint URLs as query strings, with most string values wrapped in
 * literal double quotes, and wraps Volley GET and POST requests with a shared retry policy. A
 * caller builds a URL with one of the string methods, passes it with a listener to a getRequest
 * variant, and adds the returned request to its own RequestQueue. postRequest instead enqueues
 * itself on the queue it is given. Only some builders percent-encode their arguments, so callers
 * encode the rest themselves, as the signup screen does.
 */
package com.velvitro.velvitro;

import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Classe utilitaire factorisant toutes les requêtes HTTP
 */

public class HTTPUtil {

    /**
     * Base of most endpoints and the prefix of every postRequest endpoint.
     */
    public static final String url = "http://backend.example/";

    // Les identifiants passent par HTTPS
    public static final String urlSecure = "https://backend.example/";


    // RECUPERATION INFORMATION SUR L'APPLICATION //


    public static String getVersionAndZone() {

        return url + "infos";
    }




    // RECUPERATION DES INFORMATIONS UTILISATEUR //

    public static String changeInfos(String prenom, String nom, String id_Soiree, String mail, String pwd, String oldPwd){

        // Only the names are percent-encoded here; the mail and both passwords go in as given.
        nom = Uri.encode(nom);
        prenom = Uri.encode(prenom);

        // Each value is wrapped in literal double quotes, for example id 42 gives id="42".
        return url+"user/changeInfos/?prenom=\""+prenom+"\"&nom=\""+nom+"\"&id=\""+id_Soiree+"\"&mail=\""+mail+"\"&pass=\""+pwd+"\"&oldPass=\""+oldPwd+"\"";

    }


    public static String getSoiree(final int idSoiree,String idFetard){

        // idSoiree is added as an unquoted path segment; only idFetard is quoted.
        return url+"event/"+idSoiree+"/?idFetard=\""+idFetard+"\"";
    }


    public static String useCode(String idFetard,String code){

        code = Uri.encode(code);
        idFetard = Uri.encode(idFetard);

        return url+"user/useCode/?idFetard=\""+idFetard+"\"&code=\""+code+"\"";
    }


    public static String getLogin(String mail, String password){

        mail = Uri.encode(mail);
        password = Uri.encode(password);

        // Login goes through urlSecure, the HTTPS base, and both values are encoded first.
        return urlSecure+"user/login/?pseudo=\""+mail+"\"&password=\""+ password+"\"";
    }

    public static String getLoginFacebook(String mail , String name, String surname, Date birth, int sexe, String id){

        name = Uri.encode(name);
        surname = Uri.encode(surname);

        // The birth date is sent as day-month-year; Locale.US keeps the digits ASCII whatever the
        // device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        String dateReadable = sdf.format(birth);

        // sexe is the only unquoted parameter.
        return url+"user/loginFb/?mail=\""+mail+"\"&name=\""+name+"\"&surname=\""+surname+"\"&birthString=\""+dateReadable+"\"&sexe="+sexe+"&fbId=\""+id+"\"";
    }

    public static String getLikedSoirees(String DEVICE_ID, int zone){

        return url+"user/likedEvents/?id=\""+DEVICE_ID+"\"&zone="+zone;

    }

    public static String setGCM(String DEVICE_ID, int action, String iid, int disconnect){

        return url+"user/setgcm/?idUser=\""+DEVICE_ID+"\"&id=\""+iid+"\"&type="+action+"&disconect="+disconnect;

    }

    public static String soundcloudResolve(String track,String Client_ID){

        // track is appended without encoding, so it must arrive already encoded if it holds & or
        // ?.
        return "http://api.soundcloud.com/resolve?url="+track+"&client_id="+Client_ID;

    }

    public static String getAllTracks(String idSoundcloud, String Client_ID ){

        return "http://api.soundcloud.com/users/"+idSoundcloud+"/tracks.json?&client_id="+Client_ID;

    }



    public static String getTickets(String idFetard){

        return url+"user/tickets/?idFetard=\""+idFetard+"\"";
    }


    public static String likeUnlikeSong(String idFetard, String lien){

        return url+"user/likeSong/?idFetard=\""+idFetard+"\"&lien=\""+lien+"\"";

    }

    public static String likeUnlikeArtiste(String idFetard, String lienArtiste, int idSoiree, int typeLike){

        return url+"user/likeArtist/?&idFetard=\""+idFetard+"\"&lienArtiste=\""+lienArtiste+"\"&idSoiree="+idSoiree+"&typeLike="+typeLike;

    }


    public static String getMyInfos(String idFetard){

        return url+"user/infos/?id=\""+idFetard+"\"";

    }

    public static String recupPwd(String mail){

        return url+"retrievePassword/?mail=\""+mail+"\"";

    }


    public static String inscriptionFetard( String mail,String pwd, String ageString, String nom,String prenom,int sexe){

        // Signup also uses the HTTPS base; unlike getLogin it encodes nothing, so
        // InscriptionActivity encodes the mail and names before calling.
        return urlSecure+"user/signin/?mail=\""+mail+"\"&pwd=\""+pwd+"\"&ageString=\""+ageString+"\"&nom=\""+nom+"\"&prenom=\""+prenom+"\"&sexe="+sexe;

    }


    public static String getLikedSongs(String idFetard){

        return url+"user/likedSongs/?idFetard=\""+idFetard+"\"";

    }


    public static String toggleLikeParty(String idFetard, int idParty,int like){

        // idParty is quoted although it is an int, so 7 gives idParty="7"; like goes out unquoted
        // as type.
        return url+"user/likeEvent/?idFetard=\""+idFetard+"\"&idParty=\""+idParty+"\"&type="+like;
    }



    public static String setCity(String idFetard, int idCity){

        return url+"user/city/?idFetard="+"\""+idFetard+"\""+"&city="+idCity;

    }


    public static String shareCode(String DEVICE_ID, String code){

        return url+"user/shareCode?idFetard=\""+DEVICE_ID+"\"&code=\""+code+"\"";
    }


    public static String getNextSongs(String idFetard, int style[], String date, double lat, double lng) {

        // date is quoted; styles becomes a bracketed, comma-separated list with no quotes.
        String retour = url+"user/nextArtists/?idFetard=\""+idFetard+"\"&lastDate=\""+date+"\"&styles=[";

        // Commas go only between elements: {2,5,9} gives styles=[2,5,9], and an empty array gives
        // styles=[].
        for(int i = 0; i < style.length; ++i) {

            retour += style[i];

            if(i != style.length-1)
                retour+= ",";
        }
        retour += "]&latitude="+lat+"&longitude="+lng;

        Log.d("Volley:",retour);


        return retour;
    }



    /**
     * The url parameter shadows the class field, so the request goes exactly to the given address.
     * Errors are only logged, so the listener hears of successes only.
     */
    public static JsonObjectRequest getRequest(String url, Response.Listener<JSONObject> listener){
        JsonObjectRequest j = new JsonObjectRequest
                (Request.Method.GET, url, listener,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                android.util.Log.d("Volley", "ERROR: " + error.getMessage());
                            }
                        });

        // 7000 ms first timeout, up to 5 retries and backoff multiplier 2; Volley adds twice the
        // current timeout after each failure, so 7000 ms becomes 21000 ms.
        j.setRetryPolicy(new DefaultRetryPolicy(7000,5,2));

        return j;
    }

    /**
     * Same as the two-argument version, but tags the request so a caller can cancel it with
     * RequestQueue.cancelAll(tag).
     */
    public static JsonObjectRequest getRequest(String url, Response.Listener<JSONObject> listener,final String tag){
        JsonObjectRequest j = new JsonObjectRequest
                (Request.Method.GET, url, listener,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                android.util.Log.d("Volley", "ERROR: " + error.getMessage());
                            }
                        });
         j.setTag(tag);
        j.setRetryPolicy(new DefaultRetryPolicy(7000,5,2));

        return j;
    }


    /**
     * Array counterpart of getRequest, for endpoints whose body is a JSON array, with the same
     * logging-only error handling and retry policy.
     */
    public static JsonArrayRequest getRequestArray(String url, Response.Listener<JSONArray>listener) {

        JsonArrayRequest jar = new JsonArrayRequest(Request.Method.GET,url,listener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        android.util.Log.d("Volley", "ERROR: " + error.getMessage());
                    }
                });

        jar.setRetryPolicy(new DefaultRetryPolicy(7000,5,2));

        return jar;
    }

    /**
     * Lets the caller handle errors and turns off Volley's response cache, so answers are neither
     * read from nor stored in it.
     */
    public static JsonObjectRequest getRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener error){

        JsonObjectRequest j = new JsonObjectRequest(Request.Method.GET,url,listener,error);
        j.setRetryPolicy(new DefaultRetryPolicy(7000,5,2));
        j.setShouldCache(false);
        return j;

    }

    /**
     * Same as the overload above, but keeps Volley's default caching, so a cached response may be
     * delivered.
     */
    public static JsonObjectRequest getRequestWithCache(String url, Response.Listener<JSONObject> listener, Response.ErrorListener error){

        JsonObjectRequest j = new JsonObjectRequest(Request.Method.GET,url,listener,error);
        j.setRetryPolicy(new DefaultRetryPolicy(7000,5,2));
        return j;

    }




    /**
     * Sends params as a form-encoded POST to url + endpoint. Unlike the get helpers, it enqueues
     * the request itself and returns nothing.
     */
    public static void postRequest(RequestQueue queue, String endpoint, final HashMap<String,String> params,Response.Listener listener, Response.ErrorListener err){

        StringRequest sr = new StringRequest(Request.Method.POST, url + endpoint,listener, err) {

            @Override

            public Map<String, String> getHeaders() throws AuthFailureError {

                // A fresh header map on each call; this local name hides the outer params, which
                // getParams below still returns.
                Map<String, String>  params = new HashMap<String, String>();

                params.put("Content-Type", "application/x-www-form-urlencoded");

                return params;
            }

            @Override

            public String getBodyContentType()

            {

                // The body type and charset Volley uses when it encodes the getParams map.
                return "application/x-www-form-urlencoded; charset=UTF-8";

            }

            @Override

            protected Map<String, String> getParams()

            {

                // Returns the caller's own map rather than a copy.
                return  params;

            }

        };



        queue.add(sr);
    }



}
