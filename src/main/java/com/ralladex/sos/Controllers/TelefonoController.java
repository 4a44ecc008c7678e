/*
 * Fetches the phone numbers stored for one user id from the web service and keeps them in the
 * VolleySingleton's shared list, which HomeFragment's send() later reads to address alert SMS.
 * read() enqueues an asynchronous Volley GET. Its listener passes the JSON to readParseResponse,
 * which maps the "body" array to Telefono objects with Gson.
 */
package com.ralladex.sos.Controllers;

import static com.ralladex.sos.BD.ConstantsBD.URL_TELEFONO_READ;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralladex.sos.BD.VolleySingleton;
import com.ralladex.sos.Models.Telefono;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TelefonoController {

    private Gson gson;

    private Context context;

    private View view;


    public TelefonoController(Context context, View view) {
        this.context = context;

        this.view = view;

        gson = new Gson();
    }


    public void read(int id_usuario){
        // The id goes in as the id_usuario query parameter, so id 7 gives read.php?id_usuario=7;
        // on error only the network response is logged.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_TELEFONO_READ + "?id_usuario=" + id_usuario,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        readParseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.wtf("WEBSERVICE", "" + error.networkResponse);
                    }
                }
        );

        VolleySingleton.getInstance(context).addRequestQueue(request);
    }

    private void readParseResponse(JSONObject response){
        Log.d("cosa", "Respuesta de read" + response.toString());
        try{
            if(response.getString("body") != null){
                JSONArray jsonArray = response.getJSONArray("body");

                ArrayList<Telefono> telefonos = new ArrayList<>
                        (Arrays.asList(gson.fromJson(jsonArray.toString(), Telefono[].class)));

                ArrayList<Telefono> telefonosGuardados = VolleySingleton.getInstance(context).getTelefonos();
                // Clearing before adding means that, after a successful parse, the shared list
                // holds only the latest response's numbers instead of growing across reads. A
                // parse failure before this point keeps the previous numbers.
                telefonosGuardados.clear();

                telefonosGuardados.addAll(telefonos);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }





}
