/*
 * List adapter for choosing an edition. Each row shows ArrayAdapter's default text, and the row at
 * selectedPosition is drawn bold in the brand colour. setSelectedPosition redraws the list at
 * once.
 */
package it.taldalor.edicola.sceltaedizione;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import it.taldalor.edicola.R;
import it.taldalor.hydra.EditionList;

import java.util.List;

/**
 * The editions to choose from, the current one in bold in the brand colour.
 */
public class AdapterSceltaEdizione extends ArrayAdapter<EditionList.EditionItem> {
    private final int textViewResourceId;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public AdapterSceltaEdizione(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<EditionList.EditionItem> objects) {
        super(context, resource, textViewResourceId, objects);
        this.textViewResourceId = textViewResourceId;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Redraws the visible rows so the previous selection loses its style.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView text = row.findViewById(textViewResourceId);
        // Colour and typeface are also reset for unselected rows, because convertView can be a row
        // that was drawn selected.
        boolean selected = position == selectedPosition;
        text.setTextColor(selected ? ContextCompat.getColor(getContext(), R.color.brandColor) : Color.BLACK);
        text.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        return row;
    }
}
