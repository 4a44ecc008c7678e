/*
 * Home screen that, once shown, places a call to the saved number, loads the user's contact phones
 * and waits for a GPS fix to send an SMS alert with a map link to each saved contact. Location,
 * name and the number to call pass through the activity's shared preferences: the location
 * listener writes latitude and longitude, and the message builders read them back along with the
 * name. The volatile done flag links the listener to a background thread that spins until the
 * first fix arrives and then sends once. Buttons repeat the alert, open system settings or log out
 * to the login screen.
 */
package com.ralladex.sos.ui.home;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralladex.sos.BD.VolleySingleton;
import com.ralladex.sos.Controllers.TelefonoController;
import com.ralladex.sos.MainActivity;
import com.ralladex.sos.Models.Telefono;
import com.ralladex.sos.R;
import com.ralladex.sos.ui.login.LoginFragment;

public class HomeFragment extends Fragment {

    private TelefonoController tc;

    private LocationManager locationManager;
    private LocationListener locationListener;
    private SharedPreferences sharedPref;
    private Button btGA;
    private Button btSa;
    private ImageButton repetirAccion;
    private VolleySingleton singleton;
    /**
     * Request code sent with the SMS permission request at both call sites.
     */
    final int SEND_SMS_PERMISSION_REQUEST_CODE = 1;
    private int limite = 0;
    /**
     * Set to true by the location listener on a fix. It is volatile so the waiting thread started
     * in onViewCreated sees the write without locking.
     */
    private volatile boolean done = false;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);



        // Exceptions from starting location updates are swallowed so the rest of the screen setup
        // still runs.
        try {
            getCoordinates();
        }catch (Exception e) {

        }


        // onLocationChanged writes through sharedPref. Updates requested without a looper arrive
        // on the main thread after this method returns, so the field is set by then.
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        callPhone();





        tc = new TelefonoController(getContext(), view);
        sharedPref = getActivity().getPreferences(Context.MODE_PRIVATE);

        // The user id defaults to 0 when no "id" has been saved, and the phone list is then
        // requested for id 0.
        int id = sharedPref.getInt("id", 0);

        // read() is asynchronous, so the contact list may still be empty or hold older numbers
        // when an alert is sent soon after.
        tc.read(id);

        btGA = view.findViewById(R.id.bt_GA);
        btSa = view.findViewById(R.id.bt_Salir);
        repetirAccion = view.findViewById(R.id.btIni);
        getContext().getPackageManager().getInstalledPackages(0);


        repetirAccion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                if (checkPermission(Manifest.permission.SEND_SMS)) {
                    // Uses the last coordinates the listener stored, not a fresh fix.
                    String mensaje = sharedPref.getString("nombre","")+
                            " esta en peligro en estas coordenadas: http://maps.google.com/?q=" +
                            sharedPref.getString("latitud","") + "," + sharedPref.getString("longitud","");

                    Log.d("mensaje", mensaje);
                    send(mensaje);
                }
                else {
                    // Without SMS permission nothing is sent on this tap; the permission is only
                    // requested, so the user must tap again after granting it.
                    ActivityCompat.requestPermissions((MainActivity) getContext(), new String[]{Manifest.permission.SEND_SMS}, SEND_SMS_PERMISSION_REQUEST_CODE);
                }
                // The call is placed whether or not the SMS went out.
                callPhone();














            }
        });

        btGA.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openSettings();
            }
        });
        btSa.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Logging out sets sesion to 2 so MainActivity opens login on the next launch, and
                // clears the saved call number.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putInt("sesion",2);
                editor.putString("telefono","");
                editor.apply();
                ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction()
                        .replace(R.id.container, new LoginFragment())
                        .commit();

            }
        });
        // Waits for the first location fix while Home is shown, then sends the alert SMS
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Busy-waits on the volatile flag and returns without sending if the fragment is
                // detached before any fix arrives.
                while (!done) {
                    if (!isAdded()) return;
                }
                // A second thread waits one more second and then sends the alert once. Nothing
                // here resets done, so later fixes do not send again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Thread.sleep(1000);
                            if (checkPermission(Manifest.permission.SEND_SMS)) {
                                String mensaje = sharedPref.getString("nombre","")+
                                        " esta en peligro en estas coordenadas: http://maps.google.com/?q=" +
                                        sharedPref.getString("latitud","") + "," + sharedPref.getString("longitud","");

                                Log.d("mensaje", mensaje);
                                send(mensaje);
                            }
                            else {
                                ActivityCompat.requestPermissions((MainActivity) getContext(), new String[]{Manifest.permission.SEND_SMS}, SEND_SMS_PERMISSION_REQUEST_CODE);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }


                    }
                }).start();
            }
        }).start();






    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Guarded because getCoordinates returns before creating the listener when location
        // permission is missing.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public boolean checkPermission(String permission){
        int check = ContextCompat.checkSelfPermission(getContext(), permission);
        return (check == PackageManager.PERMISSION_GRANTED);
    }




    public void openSettings() {
        Intent i = new Intent(Settings.ACTION_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }





    /**
     * Sends the same text to each number in the singleton's shared contact list, one SMS per
     * entry; an empty list sends nothing.
     */
    public void send(String data) {

        SmsManager sm = SmsManager.getDefault();

        singleton = VolleySingleton.getInstance(getContext());

        for (Telefono telefono:singleton.getTelefonos()) {
            sm.sendTextMessage(telefono.getNumero(),null,data,null,null);

        }

    }





    /**
     * Starts ACTION_CALL to the "telefono" preference directly rather than opening the dialer. The
     * number is read fresh each time, so a logout that clears it affects the next call.
     */
    public void callPhone() {



        SharedPreferences preferences = getActivity().getPreferences(Context.MODE_PRIVATE);
        Intent i = new Intent(Intent.ACTION_CALL);
        Log.wtf("prueba2", preferences.getString("telefono",""));
        i.setData(Uri.parse("tel:" + preferences.getString("telefono","")));
        startActivity(i);
    }


    public void getCoordinates() {
        locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Stops when neither fine nor coarse location permission is granted, leaving
        // locationListener null.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("latitud",  location.getLatitude() + "");
                editor.putString("longitud",  location.getLongitude() + "");
                editor.apply();
                Log.wtf("location", location.getLatitude() + ", " + location.getLongitude());

                // Each fix sets done, but only the first one releases the waiting thread.
                done = true;
            }

            public void onProviderEnabled(String provider) {
            }

            // Disabling a provider opens the system location settings screen.
            public void onProviderDisabled(String provider) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(i);

            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
                switch (status) {
                    case LocationProvider.AVAILABLE:
                        Log.v("tag", "Status Changed: Available");
                        break;
                    case LocationProvider.OUT_OF_SERVICE:
                        Log.v("tag", "Status Changed: Out of Service");
                        break;
                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        Log.v("tag", "Status Changed: Temporarily Unavailable");
                        break;
                }
            }
        };

        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions((MainActivity) getContext(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET}, 1);
            return;

        }
        // Uses GPS only, with a minimum time of 60000 ms between updates and no minimum distance.
        // Until GPS delivers a fix, done stays false and no automatic alert is sent.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, locationListener);


    }
}
