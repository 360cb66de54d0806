/*
 * Shows the downloaded attachment issues from the application's attachment archive as a single
 * grid, where the user can open an issue or mark issues and delete them. Each reload merges the
 * issues of every attachment edition into one Edition, makes it the grid adapter's selected
 * edition, and shows an empty message instead of the grid when there are none. The DeleteToolbar
 * owns the list of issues marked for deletion, and this fragment copies that list into
 * AdapterArchive after every change, including after restored state. Every deletion is confirmed
 * in a dialog first, then removes each issue's database record and folder, clears all selection
 * state and reloads the grid.
 */
package it.taldalor.edicola.edicola;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.DSApplication;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.arretrati.AdapterArchive;
import it.taldalor.edicola.edicola.arretrati.AdapterListEditions;
import it.taldalor.edicola.edicola.arretrati.AdapterSpinnerEditions;
import it.taldalor.edicola.edicola.arretrati.DeleteToolbar;
import it.taldalor.edicola.edicola.arretrati.IArchiveEvents;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.ArchiveList;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.Utility;

import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as the listener for the grid adapter (IArchiveEvents), and as both observer and
 * delete-event target for the DeleteToolbar.
 */
public class FragmentAllegati extends Fragment implements AdapterView.OnItemSelectedListener, AdapterListEditions.OnEditionClick, IArchiveEvents, Observer, DeleteEvent {

    private static final String TAG = "FragmentAllegati";
    private static final String SAVE_POSITION = "SAVE_POSITION";
    /**
     * Bundle key for the adapter's selected edition, which is read back with a cast to Edition.
     */
    private static final String SAVE_EDITION = "SAVE_EDITION";
    private RecyclerView recyclerView;
    private AdapterArchive adapterArchive;
    private AdapterSpinnerEditions adapterSpinnerEditions;
    private AdapterListEditions adapterListEditions;
    private TextView errorView;
    private View toolbarMemory;
    private DeleteToolbar deleteToolbar;
    /**
     * Stays at -1 while no edition position is selected, and delete() sets it back to -1.
     */
    private int selectedPosition = -1;


    public FragmentAllegati() {
    }

    public static Fragment getInstance() {
        return new FragmentAllegati();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_arretrati, container, false);

        errorView = (TextView) view.findViewById(R.id.error);

        // findViewById returns null when the layout has no such view, so the memory toolbar is
        // hidden only when it exists.
        toolbarMemory = view.findViewById(R.id.toolbarMemory);
        if (toolbarMemory != null) {
            toolbarMemory.setVisibility(View.GONE);
        }

        // Registering as observer makes update() run whenever the toolbar's issue list changes,
        // and setDeleteEvent routes its delete actions to deleteAll() and deleteIssues().
        deleteToolbar = new DeleteToolbar(view.findViewById(R.id.toolbarDeleteLayout));
        deleteToolbar.addObserver(this);
        deleteToolbar.setDeleteEvent(this);
        // The toolbar must restore its state before the saved state below reads its issues back
        // into the adapter.
        deleteToolbar.onRestoreInstanceState(savedInstanceState);



        adapterArchive = new AdapterArchive();
        adapterArchive.setArchiveEvents(this);
        // Defaults to 3 columns, or 2 on normal screens; on other screens reloadArchive later
        // replaces this count through disableEditionContainer.
        int span = 3;

        if(Utility.isNormalScreen(getActivity())) {
            span = 2;
        }



        recyclerView = (RecyclerView) view.findViewById(R.id.recyler);
        // Uses the container's context, so the fragment has to be inflated into a non-null parent.
        recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), span, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapterArchive);

        // On recreation, restores the saved edition and the toolbar's marked issues into the
        // adapter; onResume then replaces the edition with a newly merged one whenever the
        // attachment list exists.
        if(savedInstanceState!=null) {
            selectedPosition = savedInstanceState.getInt(SAVE_POSITION);

            Edition selected = (Edition) savedInstanceState.getSerializable(SAVE_EDITION);
            adapterArchive.setSelectedEdition(selected);
            adapterArchive.setIssuesToDelete(deleteToolbar.getIssues());
        }

        return view;

    }


    @Override
    public void onResume() {
        super.onResume();

        reloadArchive();


    }

    /**
     * Rebuilds the grid from the application's attachment list and runs from both onResume and
     * delete(), so the grid reflects any deletion made in between.
     */
    private void reloadArchive() {
        DSApplication application = DSApplication.getInstance(getContext());


        ArchiveList attachmentsList = application.getAttachmentsList();


        if(attachmentsList!=null) {
            attachmentsList.setArchived(getContext());
        }

        DSLog.d(TAG, "SET EDITIONS");
        // With no attachment list, the adapter is given null editions.
        adapterArchive.setEditions(attachmentsList==null?null:attachmentsList.getEditions());


        DSLog.d(TAG, "MERGING ISSUES");
        if(!Utility.isNormalScreen(getActivity())) {
            TextView title = (TextView) getView().findViewById(R.id.title);
            title.setText(R.string.inserti);
        }

        int itemCount = 0;
        // Concatenates issues in edition order; for example, editions with 3 and 2 issues give a
        // merged edition of 5 issues and itemCount 5.
        if(attachmentsList!=null) {
            Edition mergedEdition = new Edition();

            LinkedList<Issue> mergedIssues = new LinkedList<Issue>();
            for (Edition edition : attachmentsList.getEditions()) {
                mergedIssues.addAll(edition.getIssues());
            }
            DSLog.d(TAG, "MERGED ISSUES LIST SIZE = " + mergedIssues.size());

            itemCount = mergedIssues.size();

            mergedEdition.setIssues(mergedIssues);

            adapterArchive.setSelectedEdition(mergedEdition);
        }

        // On screens other than normal, the edition picker is hidden, because the grid already
        // shows the merged issues of all editions.
        if(!Utility.isNormalScreen(getActivity())) {
            disableEditionContainer(getContext(), getView());
        }

        adapterArchive.notifyDataSetChanged();

        DSLog.d(TAG, "SHOW/HIDE RECYCLER VIEW");

        DSLog.d(TAG, "itemCount = " + itemCount);

        // itemCount stays 0 both when the attachment list is null and when every edition is empty,
        // and either case shows the empty message and hides the grid.
        if(itemCount==0) {
            DSLog.d(TAG, "Mostra errore NO ITEMS");
            errorView.setText(R.string.allegati_vuoto);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            DSLog.d(TAG, "Mostra RECYCLER VIEW");
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }




    }

    /**
     * Hides the edition container and sets the grid's column count from orientation and width: 2
     * in portrait, 3 in landscape, or 4 in landscape wider than 1200 (for example 1280 gives 4 and
     * 960 gives 3).
     */
    private void disableEditionContainer(Context context, View view) {
        View editionContainer = view.findViewById(R.id.editionContainer);
        boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float screenWidth = Utility.getScreenWidthDP(context);

        editionContainer.setVisibility(View.GONE);

        int span = 2;
        if (isLandscape) {
            if(screenWidth>1200) {
                span = 4;
            } else {
                span = 3;
            }
        }

        // The cast holds because onCreateView installed a GridLayoutManager on this RecyclerView.
        GridLayoutManager gridLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        gridLayoutManager.setSpanCount(span);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the selected edition, and the toolbar writes its own marked issues into the same
        // bundle; onCreateView reads both back.
        outState.putSerializable(SAVE_EDITION, adapterArchive.getSelectedEdition());
        deleteToolbar.onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        adapterSpinnerEditions.setSelectedPosition(position);
        adapterSpinnerEditions.notifyDataSetChanged();

        AdapterSpinnerEditions adapter = (AdapterSpinnerEditions) parent.getAdapter();
        Edition selected = adapter.getItem(position);

        adapterArchive.setSelectedEdition(selected);
        adapterArchive.notifyDataSetChanged();
        recyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }


    @Override
    public void click(int pos, Edition edition) {
        adapterListEditions.setSelectedPosition(pos);

        adapterArchive.setSelectedEdition(edition);
        adapterArchive.notifyDataSetChanged();

        adapterListEditions.notifyDataSetChanged();

    }

    private int getSelectedPosition(LinkedList<Object> elements, Context context) {
        String code = NewsstandContainer.getCurrentEditionCode(context);

        for(int i = 0; i<elements.size(); i++) {
            Object o = elements.get(i);

            if(o instanceof Edition) {
                Edition edition = (Edition) o;

                if(edition.getEdition().equalsIgnoreCase(code)) {
                    return i;
                }
            }
        }

        return 1;
    }

    @Override
    public void issueClick(int position, Issue issue) {

        // In delete mode, a tap marks the issue for deletion instead of opening it.
        if(deleteToolbar.isDeleteEnabled()) {
            setIssueToDelete(issue);
        } else {
            // The hosting activity has to be an AbsActivityEdicola, otherwise this cast throws.
            AbsActivityEdicola activityEdicola = (AbsActivityEdicola) getActivity();
            activityEdicola.apriIssue(issue);
        }
    }

    /**
     * The toolbar holds the marked list, and the adapter is handed that same list so the grid can
     * draw the marks.
     */
    private void setIssueToDelete(Issue issue) {
        deleteToolbar.addIssue(issue);
        adapterArchive.setIssuesToDelete(deleteToolbar.getIssues());
        adapterArchive.notifyDataSetChanged();
    }

    /**
     * The adapter's delete action follows the same path as a tap in delete mode.
     */
    @Override
    public void deleteClick(int position, Issue issue) {
        setIssueToDelete(issue);


    }

    /**
     * Called by the DeleteToolbar after it changes, so the grid's marks stay in step with the
     * toolbar's list.
     */
    @Override
    public void update(Observable observable, Object data) {
        adapterArchive.setIssuesToDelete(deleteToolbar.getIssues());
        adapterArchive.notifyDataSetChanged();

    }


    /**
     * The positive button runs the given listener, while the negative button only dismisses the
     * dialog, so nothing is deleted without confirmation.
     */
    private void showAlertDelete(DialogInterface.OnClickListener click) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.eliminatutto_title);
        builder.setMessage(R.string.eliminatutto_text);

        builder.setPositiveButton(R.string.procedi, click);
        builder.setNegativeButton(R.string.annulla, null);

        builder.show();
    }

    @Override
    public void deleteAll() {

        showAlertDelete(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The grid's merged edition has no newspaper or edition code, so every attachment
                // edition's downloaded issues are deleted.
                ConfigurationDB cdb = ConfigurationDB.getInstance(getContext());
                LinkedList<Issue> allegati = new LinkedList<>();
                ArchiveList attachmentsList = DSApplication.getInstance(getContext()).getAttachmentsList();
                // With no attachment list the collected list stays empty, so delete() removes
                // nothing but still clears the selection and reloads the grid.
                if (attachmentsList != null)
                    for (Edition edition : attachmentsList.getEditions())
                        allegati.addAll(cdb.getDownloadedIssues(edition.getNewspaper(), edition.getEdition()));

                delete(allegati);
            }
        });



    }

    /**
     * The list is final because the dialog listener captures it, and it is deleted only when the
     * user confirms.
     */
    @Override
    public void deleteIssues(final LinkedList<Issue> issues) {

        showAlertDelete(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                delete(issues);
            }
        });



    }

    /**
     * A null list skips all removal, but the reset and reload below still run.
     */
    private void delete(LinkedList<Issue> issues) {
        if(issues!=null) {
            for (Issue issue : issues) {
                // Each issue loses its downloaded-issue record in ConfigurationDB and then has its
                // folder deleted from disk.
                ConfigurationDB.getInstance(getContext()).deleteDownloadedIssue(issue);

                String pathFolderTimone = Timone.getPathFolderTimone(getContext(), issue);
                FileUtility.deleteFileOrFolder(pathFolderTimone);
            }
        }

        // After deletion, the selected position, the toolbar's marked issues and every adapter's
        // selection are cleared, so no deleted issue is still marked or selected.
        selectedPosition = -1;
        deleteToolbar.setIssues(null);
        adapterArchive.setIssuesToDelete(null);
        adapterArchive.setSelectedEdition(null);

        // The edition list and spinner adapters are checked for null before they are reset.
        if(adapterListEditions!=null)
            adapterListEditions.setSelectedPosition(-1);

        if(adapterSpinnerEditions!=null)
            adapterSpinnerEditions.setSelectedPosition(-1);

        // Reloading rebuilds the merged edition without the deleted issues and shows the empty
        // message if none are left.
        reloadArchive();
    }

}
