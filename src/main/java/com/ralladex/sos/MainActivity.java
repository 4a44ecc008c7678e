/*
 * Launch activity that picks the first screen from the "sesion" integer in its private
 * preferences. A value of 2 shows login and 3 shows home. Any other value, including the default 1
 * when nothing is saved, shows the permissions screen. Each choice replaces whatever fragment is
 * in the container view.
 */
package com.ralladex.sos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralladex.sos.ui.home.HomeFragment;
import com.ralladex.sos.ui.login.LoginFragment;
import com.ralladex.sos.ui.permisos.PermisosFragment;

public class MainActivity extends AppCompatActivity {

    private SharedPreferences sharedPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // getPreferences is per activity, so the fragments that call getActivity().getPreferences
        // share this same file.
        sharedPref = getPreferences(Context.MODE_PRIVATE);


        if (sharedPref.getInt("sesion", 1) == 2) {

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new LoginFragment())
                    .commit();
        }else if(sharedPref.getInt("sesion", 1) == 3) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new HomeFragment())
                    .commit();
        }else {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new PermisosFragment())
                    .commit();
        }

    }

}
