/*
 * Keeps one process-wide Volley RequestQueue and two in-memory lists of users and contacts.
 * getInstance creates it lazily under the class lock, and the queue is built on the application
 * context, so it never holds the Activity that first asked for it.
 */
package com.ralladex.sos.BD;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralladex.sos.Models.Telefono;
import com.ralladex.sos.Models.User;

import java.util.ArrayList;

public class VolleySingleton {

    private static VolleySingleton instance;

    private RequestQueue requestQueue;

    private ArrayList<User> users = new ArrayList<>();

    private ArrayList<Telefono> telefonos = new ArrayList<>();


    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public void addRequestQueue(Request request) {
        requestQueue.add(request);
    }

    /**
     * Returns the live list rather than a copy, so callers fill it and read it in place. The tests
     * clear it directly.
     */
    public ArrayList<User> getUsers() {
        return users;
    }

    public ArrayList<Telefono> getTelefonos() {
        return telefonos;
    }
}
