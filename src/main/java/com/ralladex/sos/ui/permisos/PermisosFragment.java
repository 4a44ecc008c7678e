/*
 * Asks for fine and coarse location, SMS and call permissions before login. The button first runs
 * continuar and requests all four only if one is missing. When the system answers, continuar
 * checks again. Only once every permission is held does it write sesion 2 and replace the
 * container with LoginFragment. Otherwise this screen stays.
 */
package com.ralladex.sos.ui.permisos;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.ralladex.sos.MainActivity;
import com.ralladex.sos.R;
import com.ralladex.sos.ui.login.LoginFragment;

public class PermisosFragment extends Fragment {

    /**
     * Passed with the request; the result callback does not check it.
     */
    final int PERMISOS_REQUEST_CODE = 1;
    private final String[] permisos = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.SEND_SMS, Manifest.permission.CALL_PHONE};


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permisos, container, false);

        Button btPermisos = view.findViewById(R.id.btPermisos);
        btPermisos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (!continuar()) {
                    requestPermissions(permisos, PERMISOS_REQUEST_CODE);
                }
            }
        });

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // grantResults is ignored; continuar rechecks each permission itself, so a partial grant
        // leaves this screen in place.
        continuar();
    }

    // With every permission granted, stores sesion 2 and shows LoginFragment
    private boolean continuar() {
        // Returns false at the first missing permission, before any preference or fragment change.
        for (String permiso : permisos) {
            if (ContextCompat.checkSelfPermission(getContext(), permiso) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
        editor.putInt("sesion", 2);
        editor.apply();
        ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new LoginFragment())
                .commit();
        // Tells the click handler that nothing needs requesting.
        return true;
    }
}
