/*
 * Drives the newsstand's three archive tabs on a phone: back issues, my copies and attachments.
 * Each test seeds downloaded issues with App.download, starts the app from the launcher, opens a
 * tab and reads the grid, then checks the database rows and the issue folders after deletes. grid
 * must run before issue, since issue reads the adapter of the list that grid returns.
 */
package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.edicola.ActivityEdicolaSmartphone;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.FragmentArchive;
import it.taldalor.edicola.edicola.arretrati.AdapterArchive;
import it.taldalor.flipper.Flipper;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.newsstand.Issue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArchiveTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The backend is brought up before the app starts, since the splash screen and the
        // back-issues list call it.
        BackendRule.get();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Clicks a tab, lets the main thread handle the click, then measures and lays out the list at
     * 640 by 2000 pixels. Without layout the list has no view holders, and
     * findViewHolderForAdapterPosition returns null.
     */
    private static RecyclerView grid(ActivityEdicolaSmartphone home, int tab) {
        home.findViewById(tab).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView grid = home.findViewById(R.id.recyler);
        grid.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 640, 2000);
        return grid;
    }

    /**
     * Reads the issue from the adapter's selected edition rather than from views, so rows that are
     * not laid out can be checked too.
     */
    private static Issue issue(RecyclerView grid, int position) {
        return ((AdapterArchive) grid.getAdapter()).getSelectedEdition().getIssues().get(position);
    }

    /**
     * Presses the positive button of the latest dialog, then idles the main thread so the work the
     * button posts runs.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void backIssuesListAnEditionsIssuesAndSwitchEdition() throws Exception {
        App.download("TALDALOR", "NAZIONALE", "20261216");
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        RecyclerView grid = grid(home, R.id.btn_arretrati);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals("NAZIONALE", issue(grid, 0).getEdition());
        assertFalse(issue(grid, 0).isArchived());
        assertTrue(issue(grid, 1).isArchived());
        // Row 1 is archived, and its view is drawn at alpha 0.7, checked within 0.01.
        assertEquals(0.7f, grid.findViewHolderForAdapterPosition(1).itemView.getAlpha(), 0.01f);

        Spinner editions = home.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, editions.getVisibility());
        // Choosing the second edition reloads the grid with that edition's two issues.
        editions.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("MILANO", issue(grid, 0).getEdition());
    }

    @Test
    public void myCopiesOpenADownloadedIssueWithoutTheNetworkAndDeleteIt() throws Exception {
        Issue issue = App.download("TALDALOR", "NAZIONALE", "20261216");
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        // The backend is stopped after start, so opening and deleting must work from the local
        // files and the database alone.
        BackendRule.stop();
        RecyclerView grid = grid(home, R.id.btn_lemiecopie);
        assertEquals(1, grid.getAdapter().getItemCount());

        // A tap on the cover opens the reader, which gets the issue's date in ARG_ISSUE.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coverContainer).performClick();
        Intent flipper = App.started(Flipper.class, 10);
        assertEquals("20261216", flipper.getStringExtra("ARG_ISSUE"));

        // A tap on the cover icon marks the row, and the delete-selected button removes the marked
        // rows once confirmed.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.coverIcon).performClick();
        home.findViewById(R.id.btnDeleteSelected).performClick();
        confirm();
        assertNull(ConfigurationDB.getInstance(context).getDownloadedIssue("TALDALOR", "20261216", "NAZIONALE"));
        assertFalse(new File(Timone.getPathFolderTimone(context, issue)).exists());
        // With the only copy gone, the list is empty and the error view shows.
        assertEquals(View.VISIBLE, home.findViewById(R.id.error).getVisibility());
    }

    @Test
    public void attachmentsListTheInsertiIssuesAndDeleteAll() throws Exception {
        Issue sette = App.download("SETTE", "SETTE", "20261212");
        Issue casa = App.download("CASA", "CASA", "20261201");
        App.download("TALDALOR", "NAZIONALE", "20261216");
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        RecyclerView grid = grid(home, R.id.btn_inserti);
        assertEquals(3, grid.getAdapter().getItemCount());
        assertTrue(issue(grid, 0).isArchived());

        home.findViewById(R.id.btnDeleteMode).performClick();
        home.findViewById(R.id.btnDeleteAll).performClick();
        confirm();
        assertTrue(ConfigurationDB.getInstance(context).getDownloadedIssues("SETTE", "SETTE").isEmpty());
        assertTrue(ConfigurationDB.getInstance(context).getDownloadedIssues("CASA", "CASA").isEmpty());
        assertFalse(new File(Timone.getPathFolderTimone(context, sette)).exists());
        assertFalse(new File(Timone.getPathFolderTimone(context, casa)).exists());
        // Delete-all in the attachments tab leaves the newspaper's own issue downloaded.
        assertNotNull(ConfigurationDB.getInstance(context).getDownloadedIssue("TALDALOR", "20261216", "NAZIONALE"));

        // restored after its process ended, the app has no attachments list: delete-all keeps
        // what it can't name
        App.download("SETTE", "SETTE", "20261212");
        DSApplication.getInstance(context).setAttachmentsList(null);
        grid(home, R.id.btn_inserti);
        home.findViewById(R.id.btnDeleteMode).performClick();
        home.findViewById(R.id.btnDeleteAll).performClick();
        confirm();
        // With no list to match against, the SETTE issue stays in the database.
        assertNotNull(ConfigurationDB.getInstance(context).getDownloadedIssue("SETTE", "20261212", "SETTE"));
    }

    @Test
    public void myCopiesStillShowWhenTheSelectedEditionsIssuesAreDeletedElsewhere() throws Exception {
        Issue nazionale = App.download("TALDALOR", "NAZIONALE", "20261216");
        App.download("TALDALOR", "MILANO", "20261217");
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        RecyclerView grid = grid(home, R.id.btn_lemiecopie);
        assertEquals("NAZIONALE", issue(grid, 0).getEdition());
        // the storage screen deletes the Nazionale issue, and the list comes back
        ConfigurationDB.getInstance(context).deleteDownloadedIssue(nazionale);
        // onResume is called by hand on the archive fragment, which makes it reload its list as it
        // would on coming back to the screen.
        for (Fragment shown : home.getSupportFragmentManager().getFragments())
            if (shown instanceof FragmentArchive)
                shown.onResume();
        // The selected edition has no issues left, so the tab shows the MILANO copy instead of an
        // empty list.
        assertEquals("MILANO", issue(grid, 0).getEdition());
    }
}
