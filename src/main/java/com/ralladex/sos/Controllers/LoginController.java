/*
 * Fetches the user list from the web service and stores the parsed users in the shared
 * VolleySingleton. read() only enqueues a Volley GET and returns at once. The response arrives
 * later on Volley's callback, which passes it to readParseResponse, where Gson turns the "body"
 * array into User objects added to the singleton's list. Callers cannot expect the list to be
 * filled when read() returns.
 */
package com.ralladex.sos.Controllers;

import static com.ralladex.sos.BD.ConstantsBD.URL_USER_READ;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralladex.sos.BD.VolleySingleton;
import com.ralladex.sos.Models.User;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginController {

    private Gson gson;

    private Context context;

    private View view;


    public LoginController(Context context, View view) {
        this.context = context;

        this.view = view;

        gson = new Gson();
    }


    public void read(){
        // A null request body makes this a plain GET; on failure the error is only logged and the
        // user list stays as it was.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, URL_USER_READ, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.wtf("WEBSERVICE", "" + response.toString());

                        readParseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error
                        Log.wtf("WEBSERVICE", "" + error.toString());

                    }
                }
        );

        VolleySingleton.getInstance(context).addRequestQueue(request);
    }

    private void readParseResponse(JSONObject response){
        Log.d("cosa", "Respuesta de read" + response.toString());
        try{
            // getString throws JSONException when "body" is absent, and the catch below swallows
            // it, so a missing key leaves the list untouched.
            if(response.getString("body") != null){
                JSONArray jsonArray = response.getJSONArray("body");

                ArrayList<User> users = new ArrayList<>
                        (Arrays.asList(gson.fromJson(jsonArray.toString(), User[].class)));

                VolleySingleton singleton = VolleySingleton.getInstance(context);
                // Users are appended rather than replaced, so calling read() twice adds the same
                // users again.
                singleton.getUsers().addAll(users);

                Log.d("prueba",singleton.getUsers().toString());
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
    }


}
