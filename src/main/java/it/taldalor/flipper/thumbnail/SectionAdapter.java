package it.taldalor.flipper.thumbnail;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.flipper.models.Section;

import java.util.List;

/**
 * The sections as a row of labels; a tap reports the section and its first page.
 */
public class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final IThumbnailEvents events;
    private List<Section> sections;

    public SectionAdapter(IThumbnailEvents events) {
        this.events = events;
    }

    public void setDataset(List<Section> sections) {
        this.sections = sections;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding / 2, padding, padding / 2);
        return new RecyclerView.ViewHolder(label) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Section section = sections.get(position);
        ((TextView) holder.itemView).setText(section.getDescription());
        holder.itemView.setOnClickListener(v -> events.onSectionClick(section, section.getPage() - 1));
    }

    @Override
    public int getItemCount() {
        return sections == null ? 0 : sections.size();
    }
}
