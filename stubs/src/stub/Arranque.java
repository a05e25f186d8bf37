package stub;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.practicatufreestyle.Pruebas;
import com.talrorel.practicatufreestyle.R;
import com.talrorel.practicatufreestyle.gui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the stub server up, the launcher started under Robolectric (the app's host here),
 * routed to its next screen, whose visible texts it prints. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {

    @Test
    public void arrancar() {
        Pruebas.servidor();
        Intent siguiente = Pruebas.arrancarApp(new Intent(Intent.ACTION_MAIN));
        Activity pantalla = Pruebas.abrir(siguiente);
        // the home page fills its pages from a worker thread
        Pruebas.esperar(() -> !(pantalla instanceof MainActivity) || pantalla.findViewById(R.id.button_palabras) != null);
        StringBuilder sb = new StringBuilder("\n=== " + pantalla.getClass().getSimpleName() + " ===\n");
        textos(pantalla.getWindow().getDecorView(), sb);
        System.out.println(sb);
    }

    private static void textos(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) textos(((ViewGroup) v).getChildAt(i), sb);
        }
    }
}
