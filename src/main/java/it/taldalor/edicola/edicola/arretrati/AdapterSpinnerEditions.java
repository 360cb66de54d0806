/*
 * Adapter for the edition spinner. Both the closed spinner and each drop-down row show the edition
 * description in the adapter's text view. Only drop-down rows mark the row at selectedPosition
 * with the brand colour and a trailing check. setSelectedPosition doesn't notify the adapter, so a
 * new selection shows the next time rows are drawn.
 */
package it.taldalor.edicola.edicola.arretrati;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import it.taldalor.edicola.R;
import it.taldalor.hydra.newsstand.Edition;

import java.util.List;

/**
 * The edition picker of the phone archive: each row is an edition's description, the selected one
 * in the brand colour with a check.
 */
public class AdapterSpinnerEditions extends ArrayAdapter<Edition> {
    private final int textViewResourceId;
    /**
     * Defaults to 0, so the first edition is marked until the caller sets another.
     */
    private int selectedPosition;

    public AdapterSpinnerEditions(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<Edition> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private View bind(int position, View row) {
        TextView description = row.findViewById(textViewResourceId);
        // The description replaces the Edition's toString text that ArrayAdapter put in the same
        // view.
        description.setText(getItem(position).getEditionDescription());
        return row;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        return bind(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // A recycled drop-down row keeps its old colour and drawable, so both are set on every
        // call, whether the row is selected or not.
        View row = bind(position, super.getDropDownView(position, convertView, parent));
        TextView description = row.findViewById(textViewResourceId);
        boolean selected = position == selectedPosition;
        description.setTextColor(selected ? ContextCompat.getColor(getContext(), R.color.brandColor) : Color.BLACK);
        // Only the right drawable slot is used; 0 clears it.
        description.setCompoundDrawablesWithIntrinsicBounds(0, 0, selected ? R.drawable.ic_check : 0, 0);
        return row;
    }
}
