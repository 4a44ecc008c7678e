/*
 * Logs in against users served over HTTP by ServidorWeb through the app's own request code. A
 * wrong password must keep LoginFragment, store no id and show the error toast. The right password
 * must store Ana's id, name, phone and sesion 3 and open HomeFragment.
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
import android.content.SharedPreferences;
import android.widget.EditText;

import com.ralladex.sos.BD.VolleySingleton;
import com.ralladex.sos.ui.home.HomeFragment;
import com.ralladex.sos.ui.login.LoginFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * performClick runs the listener synchronously, so the result can be checked right after this
     * returns.
     */
    private void entrar(MainActivity activity, String usuario, String password) {
        ((EditText) activity.findViewById(R.id.etUsuario)).setText(usuario);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btEntrar).performClick();
    }

    @Test
    public void entraSoloConUsuarioYPasswordDelServicio() throws Exception {
        MainActivity activity = abrir(2);
        VolleySingleton singleton = VolleySingleton.getInstance(activity);
        // Logging in before the users arrive would always fail, so the test waits for the list.
        esperar(() -> !singleton.getUsers().isEmpty());
        SharedPreferences preferencias = activity.getPreferences(Context.MODE_PRIVATE);

        entrar(activity, "ana", "luis123");
        assertTrue(pantalla(activity) instanceof LoginFragment);
        // Uses contains rather than a getInt default, because a failed login must not write id at
        // all.
        assertFalse(preferencias.contains("id"));
        assertEquals(activity.getString(R.string.login_error), ShadowToast.getTextOfLatestToast());

        // Granted before the successful login, the same step MainActivityTest takes before opening
        // HomeFragment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        entrar(activity, "ana", "ana123");
        assertTrue(pantalla(activity) instanceof HomeFragment);
        assertEquals(1, preferencias.getInt("id", 0));
        assertEquals("Ana", preferencias.getString("nombre", ""));
        assertEquals("911", preferencias.getString("telefono", ""));
        assertEquals(3, preferencias.getInt("sesion", 1));
        // Gives the home screen its fix, so its pending work can finish inside this test.
        ubicar(activity, 1, 2);
    }
}
