package com.ralladex.sos;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The README's start command (mvn test -Dtest=Inicio): Robolectric, the app's host here, opens
// MainActivity as the launcher does and prints the screen it shows. Not one of the tests.
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void abrir() throws Exception {
        // null writes no sesion, so on a fresh run this shows PermisosFragment, as
        // MainActivityTest expects.
        MainActivity activity = MainActivityTest.abrir(null);
        System.out.println("MainActivity muestra " + MainActivityTest.pantalla(activity).getClass().getSimpleName());
        mostrar(activity.findViewById(R.id.container));
    }

    /**
     * Depth first. Buttons and EditTexts are TextViews, so their text prints too. Other leaf views
     * print nothing.
     */
    private static void mostrar(View view) {
        if (view instanceof TextView) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                mostrar(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
