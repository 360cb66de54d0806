/*
 * Shows the saved favourites from ConfigurationDB as a headline plus issue text. The list is
 * re-read on each resume, so a favourite deleted in the article screen is gone on return, and a
 * tap opens that favourite in the article screen.
 */
package it.taldalor.edicola.smartphone.profilo;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import it.taldalor.flipper.article.AbsActivityArticle;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.model.Favorite;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The saved favourite articles; one opens in the article screen, where it can be deleted.
 */
public class FragmentPreferiti extends Fragment {
    private ListView list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new ListView(inflater.getContext());
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        final LinkedList<Favorite> favorites = ConfigurationDB.getInstance(requireContext()).getFavorites();
        List<String> labels = new ArrayList<>();
        for (Favorite f : favorites)
            labels.add(Html.fromHtml(String.valueOf(f.getHeadline())).toString().trim() + "\n" + f.getIssue_description());
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, labels));
        // favorites is the list the labels came from, so positions line up; the true argument is
        // passed unchanged to AbsActivityArticle.
        list.setOnItemClickListener((parent, view, position, id) ->
                startActivity(AbsActivityArticle.getIntent(requireContext(), favorites.get(position), true)));
    }
}
