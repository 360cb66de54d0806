/*
 * Builds the profile menu as two parallel lists, labels for the ListView and Runnables for the
 * taps. They are filled in the same order, so a row's position picks its action. Every action
 * calls into the hosting ActivityProfilo, and the two web entries are left out when the
 * ARG_OFFLINE argument is true.
 */
package it.taldalor.edicola.smartphone.profilo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.smartphone.ActivityProfilo;

import java.util.ArrayList;
import java.util.List;

/**
 * The profile menu: the account page and the subscriptions (web pages of the publisher, not while
 * offline), the favourites, the storage settings, and the reload of the newsstand.
 */
public class FragmentProfilo extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the profile menu isn't added to
        // the host's bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.profilo, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires an ActivityProfilo host; the cast throws for any other activity.
        final ActivityProfilo host = (ActivityProfilo) requireActivity();
        // Missing arguments count as online.
        boolean offline = getArguments() != null && getArguments().getBoolean("ARG_OFFLINE");
        final List<Runnable> actions = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        // Offline, the two web rows are dropped and the rest shift up; for example, favourites
        // move from position 2 to 0, and the actions list shifts the same way.
        if (!offline) {
            labels.add(getString(R.string.profilo_account));
            // The first argument is a key handed to the host, together with the row's label
            // resource.
            actions.add(() -> host.openWebview("profile_account", R.string.profilo_account));
            labels.add(getString(R.string.profilo_abbonamenti));
            actions.add(() -> host.openWebview("profile_subscriptions", R.string.profilo_abbonamenti));
        }
        labels.add(getString(R.string.preferiti));
        actions.add(host::openPreferiti);
        labels.add(getString(R.string.gestione_memoria));
        actions.add(host::openGestioneMemoria);
        labels.add(getString(R.string.aggiorna_edicola));
        actions.add(host::finishReload);
        ListView list = new ListView(inflater.getContext());
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> actions.get(position).run());
        return list;
    }
}
