/*
 * Lists each edition's automatic-deletion setting as two-line text read from MemoryDB, and hands a
 * tapped edition to ActivityProfilo for its detail page. The list is rebuilt in every onResume, so
 * changes made on the detail page show on return.
 */
package it.taldalor.edicola.smartphone.profilo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.gele.MemoryDB;
import it.taldalor.gele.models.MemoryItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The editions with their automatic deletion; one opens its settings (FragmentDetailMemory).
 */
public class FragmentGestioneMemoria extends Fragment {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // items is captured by the click listener, so a tapped position indexes the same list the
        // labels were built from.
        final LinkedList<MemoryItem> items = MemoryDB.getEditionList(requireContext());
        List<String> labels = new ArrayList<>();
        for (MemoryItem item : items)
            labels.add(item.getEditionDescription() + "\n" + (item.isEnabled() && item.getDays() != -1
                    ? getString(R.string.cancellazione_dopo, item.getDays()) : getString(R.string.cancellazione_disattivata)));
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        // The host must be ActivityProfilo; the cast throws ClassCastException for any other
        // activity.
        list.setOnItemClickListener((parent, view, position, id) ->
                ((ActivityProfilo) requireActivity()).openDettaglioGestioneMemoria(items.get(position)));
    }
}
