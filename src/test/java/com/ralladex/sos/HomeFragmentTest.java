/*
 * Robolectric tests for the home screen. Each test grants location, SMS and call, seeds Ana's id,
 * name and phone, and clears the shared contact and SMS lists. It then opens MainActivity at
 * sesion 3 and feeds a location fix. The tests check the call to her saved phone, the stored
 * coordinates and one text per contact. They cover the repeat button with SMS allowed and denied,
 * the settings button, and leaving, which must close the session and leave no listener or
 * HomeFragment thread behind.
 */
package com.ralladex.sos;

import static com.ralladex.sos.MainActivityTest.abrir;
import static com.ralladex.sos.MainActivityTest.esperar;
import static com.ralladex.sos.MainActivityTest.pantalla;
import static com.ralladex.sos.MainActivityTest.ubicar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.provider.Settings;

import com.ralladex.sos.BD.VolleySingleton;
import com.ralladex.sos.Models.Telefono;
import com.ralladex.sos.ui.home.HomeFragment;
import com.ralladex.sos.ui.login.LoginFragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * Starts with a space because SmsEnviados records the destination, a space, then the text. An
     * expected entry is therefore the number followed by ALERTA.
     */
    private static final String ALERTA = " Ana esta en peligro en estas coordenadas: http://maps.google.com/?q=19.4,-99.1";

    private MainActivity activity;

    // Ana (id 1, two contacts) logged in with every permission: Home opens, finds its fix and alerts
    @Before
    public void abrirHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE);
        // Seeded under the name MainActivity because Activity.getPreferences reads the file named
        // after the activity class. commit writes synchronously, so the values are in place before
        // the activity opens.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit()
                .putInt("id", 1).putString("nombre", "Ana").putString("telefono", "911").commit();
        ArrayList<Telefono> telefonos = VolleySingleton.getInstance(RuntimeEnvironment.getApplication()).getTelefonos();
        // Emptied first so that leftover entries can neither satisfy the wait below at once nor
        // break the exact list comparisons.
        telefonos.clear();
        SmsEnviados.enviados.clear();
        activity = abrir(3);
        // Polls for up to about 5 s; esperar returns quietly if the list never fills, leaving the
        // failure to later assertions.
        esperar(() -> !telefonos.isEmpty());
        ubicar(activity, 19.4, -99.1);
    }

    private void assertLlama() {
        // getNextStartedActivity consumes the intent, so successive calls see started activities
        // in order. 911 is the phone seeded above.
        Intent llamada = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, llamada.getAction());
        assertEquals("tel:911", llamada.getDataString());
    }

    @Test
    public void alAbrirLlamaYAvisaACadaContacto() {
        assertLlama();
        SharedPreferences preferencias = activity.getPreferences(Context.MODE_PRIVATE);
        assertEquals("19.4", preferencias.getString("latitud", ""));
        assertEquals("-99.1", preferencias.getString("longitud", ""));
        // List equality also fixes the order: 5550101 must be texted before 5550102.
        assertEquals(Arrays.asList("5550101" + ALERTA, "5550102" + ALERTA), SmsEnviados.enviados);
    }

    @Test
    public void repetirAvisaYLlamaDeNuevoOPideElPermisoDeSms() {
        assertLlama();
        // Cleared so that only the messages from the repeat click are counted.
        SmsEnviados.enviados.clear();
        activity.findViewById(R.id.btIni).performClick();
        assertEquals(Arrays.asList("5550101" + ALERTA, "5550102" + ALERTA), SmsEnviados.enviados);
        assertLlama();

        SmsEnviados.enviados.clear();
        // With SMS denied, the click must send nothing and request SMS instead, seen as the first
        // permission of the last request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        activity.findViewById(R.id.btIni).performClick();
        assertTrue(SmsEnviados.enviados.isEmpty());
        assertEquals(Manifest.permission.SEND_SMS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void ajustesAbreLosDelDispositivo() {
        assertLlama();
        activity.findViewById(R.id.bt_GA).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void salirCierraLaSesion() throws Exception {
        activity.findViewById(R.id.bt_Salir).performClick();
        SharedPreferences preferencias = activity.getPreferences(Context.MODE_PRIVATE);
        // The defaults make these strict: getInt defaults to 1, so sesion must have been written
        // as 2. The phone default is null, so it must be stored as an empty string, not removed.
        assertEquals(2, preferencias.getInt("sesion", 1));
        assertEquals("", preferencias.getString("telefono", null));
        assertTrue(pantalla(activity) instanceof LoginFragment);
        // No location listener may stay registered once the screen is gone.
        assertTrue(shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());

        // Leaving before the first fix: no thread goes on waiting for it
        activity = abrir(3);
        activity.findViewById(R.id.bt_Salir).performClick();
        pantalla(activity);
        // Gives threads time to end. Afterwards no live stack may hold a frame whose class name
        // starts with HomeFragment's, which also covers its nested classes.
        Thread.sleep(100);
        assertFalse(Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(llamada -> llamada.getClassName().startsWith(HomeFragment.class.getName())));
    }
}
