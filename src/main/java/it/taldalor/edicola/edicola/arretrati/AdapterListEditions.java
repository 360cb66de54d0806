/*
 * Lists newspaper headers and their editions in one RecyclerView and reports taps on editions to
 * an OnEditionClick listener. String entries in the data set are headers (view type 1), and every
 * other entry is treated as an Edition (view type 2). Each type has its own layout, but both use
 * the same holder, which reads only a description TextView. The selection is just a position in
 * the mixed list, and the setters do not notify the adapter. The selected edition is drawn bold in
 * the brand color, and only non-selected editions respond to taps.
 */
package it.taldalor.edicola.edicola.arretrati;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.R;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.utility.AnimationUtils;

import java.util.LinkedList;

public class AdapterListEditions extends RecyclerView.Adapter<AdapterListEditions.HolderNewspaper> {

    /**
     * Mixes header Strings and Edition objects; any non-String entry is cast to Edition when
     * bound.
     */
    private LinkedList<Object> dataSet;
    private OnEditionClick onEditionClick;
    /**
     * Indexes the mixed list, headers included: the default 1 is the first edition when the list
     * starts with a single header.
     */
    private int selectedPosition = 1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setDataSet(LinkedList<Object> dataSet) {
        this.dataSet = dataSet;
    }

    @Override
    public int getItemViewType(int position) {
        Object o = dataSet.get(position);

        // Any entry that is not a String gets type 2, which also decides the layout inflated
        // below.
        if (o instanceof String)
            return 1;

        return 2;
    }

    @Override
    public HolderNewspaper onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = null;

        // getItemViewType only returns 1 or 2, so one of these branches always runs.
        if (viewType == 1) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_arretrati_listeditions_newspaper, parent, false);
        } else if (viewType == 2) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_arretrati_listeditions_edition, parent, false);
        }

        return new HolderNewspaper(itemView);
    }

    @Override
    public void onBindViewHolder(final HolderNewspaper holder, int position) {
        Object entry = dataSet.get(position);
        if (entry instanceof String) {
            // Header rows get no listener, so tapping a newspaper name does nothing.
            holder.description.setText(entry.toString());
        } else {
            final Edition edition = (Edition) entry;
            holder.description.setText(edition.getEditionDescription());

            // The selected edition is bold in the brand color and loses any click listener that
            // its recycled row held.
            if (position == selectedPosition) {
                holder.description.setOnClickListener(null);
                int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.brandColor);
                holder.description.setTextColor(color);
                holder.description.setTypeface(null, Typeface.BOLD);
            } else {
                // Typeface and color are reset because a recycled row may have been the selected
                // one.
                holder.description.setTypeface(null, Typeface.NORMAL);
                int color = ContextCompat.getColor(holder.itemView.getContext(), R.color.textColor);
                holder.description.setTextColor(color);
                holder.description.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnimationUtils.fadeIn(v);
                        // onEditionClick is not null-checked, so it has to be set before any
                        // edition row can be tapped.
                        onEditionClick.click(holder.getAdapterPosition(), edition);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        if (dataSet == null) return 0;
        return dataSet.size();
    }

    /**
     * One holder serves both layouts; each layout has to provide a view with id description.
     */
    protected class HolderNewspaper extends RecyclerView.ViewHolder {
        private TextView description;

        public HolderNewspaper(View itemView) {
            super(itemView);

            description = (TextView) itemView.findViewById(R.id.description);
        }
    }

    public interface OnEditionClick {
        void click(int position, Edition edition);
    }

    public void setOnEditionClick(OnEditionClick onEditionClick) {
        this.onEditionClick = onEditionClick;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }
}
