/*
 * Shows the login form and checks the typed credentials against the user list held in
 * VolleySingleton. Once the view exists, it starts a LoginController read and then wires the
 * button. On click it scans the list for an exact usuario and password match. A match stores that
 * user's id, name and phone with sesion 3 in the activity's private preferences and swaps the
 * container to HomeFragment. No match, or an empty list, shows the login_error toast.
 */
package com.ralladex.sos.ui.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.ralladex.sos.BD.VolleySingleton;
import com.ralladex.sos.Controllers.LoginController;
import com.ralladex.sos.MainActivity;
import com.ralladex.sos.Models.User;
import com.ralladex.sos.R;
import com.ralladex.sos.ui.home.HomeFragment;

public class LoginFragment extends Fragment {

    private EditText etUsuario;
    private EditText etPassword;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The click handler reads whatever the shared list holds when the button is pressed. While
        // that list is empty, every attempt ends in the error toast.
        new LoginController(getContext(), view).read();

        etUsuario = view.findViewById(R.id.etUsuario);
        etPassword = view.findViewById(R.id.etPassword);
        Button btEntrar = view.findViewById(R.id.btEntrar);

        btEntrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String usuario = etUsuario.getText().toString();
                String password = etPassword.getText().toString();

                for (User user : VolleySingleton.getInstance(getContext()).getUsers()) {
                    // Both comparisons are exact and case-sensitive. equals is called on the typed
                    // strings, so a null user field never matches.
                    if (usuario.equals(user.getUsuario()) && password.equals(user.getPassword())) {
                        // Activity.getPreferences uses the file named after the activity class,
                        // MainActivity, which is the same file the tests seed and read.
                        SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
                        editor.putInt("id", user.getId());
                        editor.putString("nombre", user.getNombre());
                        editor.putString("telefono", user.getTelefono());
                        // The tests expect sesion 3 to open HomeFragment on the next launch.
                        editor.putInt("sesion", 3);
                        editor.apply();
                        ((MainActivity) getContext()).getSupportFragmentManager().beginTransaction()
                                .replace(R.id.container, new HomeFragment())
                                .commit();
                        // Stops at the first match, so the toast below runs only when no user
                        // matched.
                        return;
                    }
                }
                Toast.makeText(getContext(), R.string.login_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
