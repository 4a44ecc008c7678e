/*
 * Tests the permission screen. With all four permissions granted in advance, the button goes
 * straight to login and writes sesion 2. With none, the button requests exactly those four and the
 * screen stays with sesion unwritten. The screen moves on once the permissions are granted and the
 * result callback runs.
 */
package com.ralladex.sos;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.ralladex.sos.MainActivityTest.abrir;
import static com.ralladex.sos.MainActivityTest.pantalla;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.ralladex.sos.ui.login.LoginFragment;
import com.ralladex.sos.ui.permisos.PermisosFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermisosFragmentTest {

    /**
     * Same order as the fragment's array, since assertArrayEquals compares position by position.
     */
    private static final String[] PERMISOS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE};

    @Test
    public void conLosPermisosPasaAlLogin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        MainActivity activity = abrir(null);
        activity.findViewById(R.id.btPermisos).performClick();

        assertTrue(pantalla(activity) instanceof LoginFragment);
        assertEquals(2, activity.getPreferences(Context.MODE_PRIVATE).getInt("sesion", 1));
    }

    @Test
    public void sinPermisosLosPideYSigueAlConcederlos() throws Exception {
        MainActivity activity = abrir(null);
        PermisosFragment permisos = (PermisosFragment) pantalla(activity);
        activity.findViewById(R.id.btPermisos).performClick();

        assertArrayEquals(PERMISOS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertTrue(pantalla(activity) instanceof PermisosFragment);
        // The default here is 1, so this passes when sesion was never written.
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("sesion", 1));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISOS);
        // The test calls the callback itself after granting. Since the fragment rechecks each
        // permission, the grant just above matters, not the array passed here.
        permisos.onRequestPermissionsResult(1, PERMISOS,
                new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(pantalla(activity) instanceof LoginFragment);
    }
}
