/*
 * Shared helpers for the Robolectric tests plus one test of the start screen. abrir starts the
 * local web service, seeds sesion and builds MainActivity. pantalla drains the main looper so
 * pending fragment transactions land before the container is read. esperar and ubicar give
 * asynchronous work time to reach the main thread. The test checks which fragment each sesion
 * value opens.
 */
package com.ralladex.sos;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ralladex.sos.ui.home.HomeFragment;
import com.ralladex.sos.ui.login.LoginFragment;
import com.ralladex.sos.ui.permisos.PermisosFragment;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.ServidorWeb;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Opens MainActivity with the given sesion (null: unset), as the launcher does, against the stand-in
    static MainActivity abrir(Integer sesion) throws IOException {
        // iniciar returns at once after its first call, so every test can call it freely.
        ServidorWeb.iniciar();
        Context app = RuntimeEnvironment.getApplication();
        // With null nothing is written, so the activity sees whatever sesion the preferences
        // already hold.
        if (sesion != null) {
            app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putInt("sesion", sesion).commit();
        }
        // setupActivity drives the activity through create, start and resume, so its first
        // fragment transaction is already queued.
        return Robolectric.setupActivity(MainActivity.class);
    }

    static Fragment pantalla(MainActivity activity) {
        // Fragment commits run later on the main looper, and idling applies them so
        // findFragmentById sees the current screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    // Runs the main looper, where Volley delivers, until the condition holds (5 s at most)
    static void esperar(BooleanSupplier condicion) throws InterruptedException {
        // 100 rounds of 50 ms give the 5 s cap. The loop ends quietly on timeout.
        for (int i = 0; i < 100 && !condicion.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    // HomeFragment waits for a fix before its alert: gives one and lets its SMS thread run
    static void ubicar(MainActivity activity, double latitud, double longitud) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitud);
        location.setLongitude(longitud);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep covers the SMS thread, which runs off the main looper.
        Thread.sleep(2000);
    }

    @Test
    public void muestraLaPantallaDeSuSesion() throws Exception {
        assertTrue(pantalla(abrir(null)) instanceof PermisosFragment);
        // sesion 1 leads to the same screen as an unset value.
        assertTrue(pantalla(abrir(1)) instanceof PermisosFragment);
        assertTrue(pantalla(abrir(2)) instanceof LoginFragment);

        // Location is granted before opening at sesion 3, the screen that needs a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity home = abrir(3);
        assertTrue(pantalla(home) instanceof HomeFragment);
        ubicar(home, 1, 2);
    }
}
