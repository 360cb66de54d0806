/*
 * Feeds a Spinner whose drop-down lists editions grouped under newspaper labels. The closed
 * Spinner is always a freshly inflated selector layout, whatever the item. A drop-down row marks
 * the adapter's own selectedPosition with the brand color and a check icon; this position is kept
 * apart from the Spinner's selection and set by the caller. A group label is shown on the first
 * row and wherever the group name differs from the row before it, so items of one group have to be
 * adjacent to share a label.
 */
package it.taldalor.edicola.edicola.arretrati;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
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

public class AdapterSpinnerGroupedEditions extends ArrayAdapter<SpinnerGroupedEditionsItem> {

    /**
     * Defaults to 0, so the first item is marked until the caller sets a position.
     */
    private int selectedPosition;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public AdapterSpinnerGroupedEditions(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<SpinnerGroupedEditionsItem> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View result = convertView;
        // Recycled rows are reused, which is why both branches below reset color and icon.
        if (result == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            result = inflater.inflate(R.layout.fragment_arretrati_selector_grouped_item, parent, false);
        }

        SpinnerGroupedEditionsItem item = getItem(position);
        Edition edition = item.getEdition();

        TextView descriptionEdition = (TextView) result.findViewById(R.id.editionDescription);

        if (position == selectedPosition) {
            descriptionEdition.setTextColor(ContextCompat.getColor(getContext(), R.color.brandColor));

            descriptionEdition.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.ic_check, 0);
        } else {
            descriptionEdition.setTextColor(Color.BLACK);

            // Clears the check icon that a recycled row may still show.
            descriptionEdition.setCompoundDrawables(null,null,null,null);
        }
        descriptionEdition.setText(edition.getEditionDescription());

        TextView groupLabel = result.findViewById(R.id.groupLabel);
        boolean isGroupLabelVisible = false;
        // With group names A, A, B the labels appear on rows 0 and 2 only.
        if (position == 0)
            isGroupLabelVisible = true;
        else {
            String groupNamePrevious = getItem(position - 1).getGroupName();
            // equals is called on the previous item's group name, so it must not be null.
            if (!groupNamePrevious.equals(item.getGroupName())) {
                isGroupLabelVisible = true;
            }
        }

        if (isGroupLabelVisible) {
            groupLabel.setVisibility(View.VISIBLE);
            // The label text is the edition's newspaper description, not the groupName used for
            // the comparison.
            groupLabel.setText(edition.getNewspaperDescription());
        } else {
            groupLabel.setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Ignores position and convertView, so the closed Spinner never shows which edition is
        // selected.
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_arretrati_selector, parent, false);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
