/*
 * Lists search results as plain text rows, one per Favorite in the list's order, and passes the
 * tapped Favorite to the registered listener. The list and search string are set from outside;
 * setting the list doesn't refresh the view, so the caller must notify the adapter.
 */
package it.taldalor.flipper.search;

import android.text.Html;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.hydra.model.Favorite;

import java.util.LinkedList;

/**
 * The articles a search found: the page and the heading of each; a tap reports the article.
 */
public class AdapterSearch extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnSearchItemClick {
        void searchItemClick(Favorite favorite);
    }

    private OnSearchItemClick onSearchItemClick;
    private String searchString;
    private LinkedList<Favorite> favorites = new LinkedList<>();

    public void setOnSearchItemClick(OnSearchItemClick onSearchItemClick) {
        this.onSearchItemClick = onSearchItemClick;
    }

    public String getSearchString() {
        return searchString;
    }

    public void setSearchString(String searchString) {
        this.searchString = searchString;
    }

    public void setFavorites(LinkedList<Favorite> favorites) {
        this.favorites = favorites;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        // The empty subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final Favorite favorite = favorites.get(position);
        // Html.fromHtml turns the heading's markup into plain text; a null heading gives an empty
        // one, so page 4 shows "Pag. 4 - ".
        String heading = favorite.getHeadline() == null ? "" : Html.fromHtml(favorite.getHeadline()).toString();
        ((TextView) holder.itemView).setText("Pag. " + favorite.getPage_number() + " - " + heading);
        // The listener must be set before a row is tapped, as it is called without a null check.
        holder.itemView.setOnClickListener(v -> onSearchItemClick.searchItemClick(favorite));
    }

    @Override
    public int getItemCount() {
        return favorites.size();
    }
}
