package it.taldalor.edicola;

import android.content.Context;
import android.content.Intent;

/**
 * Runs the start again (the lists from the backend, the login) without the splash pages, and hands
 * back ARG_OFFLINE to the newsstand that asked for it.
 */
public class ActivityReload extends Splashscreen {

    public static Intent getIntentReload(Context context) {
        return new Intent(context, ActivityReload.class).putExtra(ARG_RELOAD, true);
    }
}
