package it.taldalor.flipper.search;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.SimpleDividerItemDecoration;
import it.taldalor.flipper.models.Page;
import it.taldalor.flipper.models.Timone;
import it.taldalor.gele.stats.Stats;
import it.taldalor.hydra.model.Favorite;
import it.taldalor.sfogliatore.R;
import it.taldalor.utility.SQLiteTimoneHelper;
import it.taldalor.utility.Utility;

import java.util.LinkedList;

/**
 * Searches articles in the SQLite database. It returns the chosen one with the query to
 * the caller through setResult.
 */
public class ActivitySearch extends AppCompatActivity implements AdapterSearch.OnSearchItemClick {

    private static final String TAG = "ActivitySearch";

    public static final String ARG_FAVORITE = "ARG_FAVORITE";
    public static final String ARG_SEARCH = "ARG_SEARCH";
    public static final int REQUEST_CODE = 107;

    private String pathDB;

    private Timone timone;
    private Page page;

    private AdapterSearch adapterSearch;

    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Both extras are put by getIntent(Context, Timone, Page). timone must be non-null because
        // its database path is read immediately.
        timone = (Timone) getIntent().getSerializableExtra("ARG_TIMONE");
        page = (Page) getIntent().getSerializableExtra("ARG_PAGE");

        pathDB = timone.getPathSQLite(getApplicationContext());

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            // Normal screens get no title. Larger ones show the search hint as the title.
            String hint = Utility.isNormalScreen(this) ? null : getString(R.string.hint_ricerca);
            getSupportActionBar().setTitle(hint);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Init adapter
        adapterSearch = new AdapterSearch();
        adapterSearch.setOnSearchItemClick(this);

        RecyclerView rv = (RecyclerView) findViewById(R.id.search_recycler);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);

        rv.setLayoutManager(mLayoutManager);
        rv.setAdapter(adapterSearch);
        rv.addItemDecoration(new SimpleDividerItemDecoration(this));

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Closing from home sets no result, so the caller receives RESULT_CANCELED.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
            // Opened expanded and focused so the user can type at once.
            searchView.setIconified(false);
            searchView.setIconifiedByDefault(false);
            searchView.setQueryHint(getString(R.string.hint_ricerca));
            searchView.setFocusable(true);
            searchView.requestFocusFromTouch();
        }

        // searchView stays null if the menu has no search item. The listener is attached only when
        // it exists.
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(queryTextListener);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Queries the database on the calling thread and records a stats event on every call,
     * including empty strings.
     */
    private void search(String article) {
        LinkedList<Favorite> favorites = SQLiteTimoneHelper.searchArticles(pathDB, article);

        adapterSearch.setSearchString(article);
        adapterSearch.setFavorites(favorites);
        adapterSearch.notifyDataSetChanged();

        Stats.openSearch(this, timone, page, article);
    }

    private SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            // Every keystroke runs a full search and logs a stats event, not only on submit.
            search(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            search(query);
            return true;
        }
    };

    /**
     * The extra keys here must match those read in onCreate.
     */
    public static Intent getIntent(Context context, Timone timone, Page page) {
        Intent intent = new Intent(context, ActivitySearch.class);
        intent.putExtra("ARG_TIMONE", timone);
        intent.putExtra("ARG_PAGE", page);
        return intent;
    }

    /**
     * Returns RESULT_OK with the chosen favorite under ARG_FAVORITE and the current query under
     * ARG_SEARCH.
     */
    private void closeWithResult(Favorite favorite) {
        Intent intent = new Intent();
        intent.putExtra(ARG_FAVORITE, favorite);
        intent.putExtra(ARG_SEARCH, adapterSearch.getSearchString());
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Back finishes without a result, so the caller gets RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void searchItemClick(Favorite favorite) {
        closeWithResult(favorite);
    }
}
