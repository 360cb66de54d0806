package it.taldalor.utility;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity that can hide the system bars. Subclasses set fullscreen and call hide().
 */
public class FullScreenActivity extends AppCompatActivity {
    protected boolean fullscreen;

    protected void hide() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
