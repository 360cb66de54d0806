package it.taldalor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import it.taldalor.edicola.ActivityEdicola;
import it.taldalor.edicola.ActivityEdicolaSmartphone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The README's start command (not one of the tests): starts the backend stand-in, launches the app as
 * the launcher would, runs until the newsstand shows, prints the screen and its texts, and saves a
 * screenshot in target/start.png. -Dtablet=true starts it on a tablet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }

    @Test
    public void start() throws Exception {
        boolean tablet = Boolean.getBoolean("tablet");
        if (tablet)
            RuntimeEnvironment.setQualifiers("w1280dp-h800dp-land");
        BackendRule.get();
        Class<? extends Activity> newsstand = tablet ? ActivityEdicola.class : ActivityEdicolaSmartphone.class;
        Activity shown = App.start(new Intent(Intent.ACTION_MAIN), newsstand);
        App.runUntil(() -> true, 1);
        View screen = shown.getWindow().getDecorView();
        System.out.println("Screen: " + shown.getClass().getSimpleName());
        printTexts(screen);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }
}
