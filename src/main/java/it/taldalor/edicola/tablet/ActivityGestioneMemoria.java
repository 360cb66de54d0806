package it.taldalor.edicola.tablet;

import android.content.Context;
import android.content.Intent;

import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.edicola.smartphone.profilo.FragmentGestioneMemoria;

/**
 * The storage settings on a tablet: the profile screen, opened on its storage page.
 */
public class ActivityGestioneMemoria extends ActivityProfilo {

    public static Intent getInstance(Context context) {
        return new Intent(context, ActivityGestioneMemoria.class);
    }

    @Override
    public void openProfilo() {
        openFragment(new FragmentGestioneMemoria(), false);
    }
}
