/*
 * Edits the retention settings of one MemoryItem: a spinner of day counts and a checkbox that
 * enables deletion. Each user change is written at once through MemoryDB. The item must come from
 * getInstance, because onCreateView reads it from the arguments and onActivityCreated later uses
 * it for the action bar title.
 */
package it.taldalor.edicola.gestionememoria;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import it.taldalor.edicola.R;
import it.taldalor.gele.MemoryDB;
import it.taldalor.gele.models.MemoryItem;
import it.taldalor.gele.stats.Stats;

import java.util.LinkedList;
import java.util.List;

public class FragmentDetailMemory extends Fragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Builds 244 labels, from "1 giorno" to "244 giorni". The label at position p stands for p + 1
     * days, the rule that onCreateView and save rely on.
     */
    public List<String> getDays() {
        List<String> days = new LinkedList<>();
        for (int i = 1; i < 245; i++) {
            String ext = i == 1 ? "o" : "i";
            days.add(i + " giorn" + ext);
        }
        return days;
    }

    public static final String ARG_MEMORY_ITEM = "ARG_MEMORY_ITEM";
    private Spinner spinner;
    private CheckBox checkBox;
    private MemoryItem memoryItem;
    /**
     * Swallows the first onItemSelected, which the spinner fires for the selection made in
     * onCreateView, so opening the screen does not save.
     */
    private boolean initDisplay = true;

    public static FragmentDetailMemory getInstance(MemoryItem memoryItem) {
        FragmentDetailMemory fragmentDetailMemory = new FragmentDetailMemory();
        Bundle arguments = new Bundle();
        arguments.putSerializable(ARG_MEMORY_ITEM, memoryItem);
        fragmentDetailMemory.setArguments(arguments);
        return fragmentDetailMemory;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be an AppCompatActivity, or this cast fails.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(memoryItem.getEditionDescription());
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        memoryItem = (MemoryItem) getArguments().getSerializable(ARG_MEMORY_ITEM);
        View view = inflater.inflate(R.layout.fragment_detail_memory, container, false);

        spinner = (Spinner) view.findViewById(R.id.spinnerDays);
        ArrayAdapter dataAdapter = new ArrayAdapter<String>(getContext(), R.layout.fragment_gestione_memoria_days, getDays()
        );

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);
        // -1 days selects position 29, the "30 giorni" label. Otherwise a stored 7 selects
        // position 6.
        if (memoryItem.getDays() == -1) {
            spinner.setSelection(29);
        } else {
            spinner.setSelection(memoryItem.getDays() - 1);
        }


        View contentContainer = view.findViewById(R.id.spinnerDaysContainer);
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });
        spinner.setOnItemSelectedListener(this);

        checkBox = (CheckBox) view.findViewById(R.id.toggleCancellazione);
        checkBox.setChecked(memoryItem.isEnabled());
        // Attached after setChecked, so the initial state does not trigger a save.
        checkBox.setOnCheckedChangeListener(this);

        return view;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (!initDisplay)
            save();
        else
            initDisplay = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Saves both controls together. The stats event is sent only when deletion is turned on,
        // not when it is turned off.
        save();
        if (isChecked)
            Stats.openClearMemory(getActivity());
    }


    private void save() {
        boolean checkBoxIsChecked = checkBox.isChecked();
        // Converts the position back to days: position 6 saves 7.
        int selectedDay = spinner.getSelectedItemPosition() + 1;

        MemoryDB.saveMemoryItem(getContext(), memoryItem, selectedDay, checkBoxIsChecked);
    }
}
