/*
 * Shows downloaded issues grouped by edition, either the user's archive or the back-issues list
 * depending on the "archive" argument. Each onResume calls reloadArchive, which loads an
 * ArchiveList, shows or hides the memory toolbar, hands the editions to AdapterArchive and then
 * branches. Phones pick an edition with a spinner; tablets use a side list and a screen-dependent
 * grid span. The chosen edition lives in both selectedPosition and the archive adapter, and
 * spinner or list callbacks keep them in step. Delete mode is driven by DeleteToolbar, which this
 * fragment observes; confirmed deletions clear database records and folders, reset the selection
 * and reload.
 */
package it.taldalor.edicola.edicola;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.taldalor.DSApplication;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.arretrati.AdapterArchive;
import it.taldalor.edicola.edicola.arretrati.AdapterListEditions;
import it.taldalor.edicola.edicola.arretrati.AdapterSpinnerEditions;
import it.taldalor.edicola.edicola.arretrati.DeleteToolbar;
import it.taldalor.edicola.edicola.arretrati.IArchiveEvents;
import it.taldalor.edicola.tablet.ActivityGestioneMemoria;
import it.taldalor.flipper.models.Timone;
import it.taldalor.hydra.ArchiveList;
import it.taldalor.hydra.ConfigurationDB;
import it.taldalor.hydra.newsstand.Edition;
import it.taldalor.hydra.newsstand.Issue;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.FileUtility;
import it.taldalor.utility.MemoryUtils;
import it.taldalor.utility.Utility;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as listener for the phone spinner, the tablet edition list, the archive grid's issue and
 * delete events, and the delete toolbar, both as Observer and as DeleteEvent.
 */
public class FragmentArchive extends Fragment implements AdapterView.OnItemSelectedListener, AdapterListEditions.OnEditionClick, IArchiveEvents, Observer, DeleteEvent
{
    // Se questo flag è true, vengono mostrate le edizioni raggruppate
    public static final Boolean GROUP_EDITIONS = true;
    /**
     * Bundle key for the edition index chosen in whichever selector the screen uses.
     */
    private static final String SAVE_POSITION = "SAVE_POSITION";
    /**
     * Bundle key for the Edition shown in the grid, stored as a Serializable.
     */
    private static final String SAVE_EDITION = "SAVE_EDITION";
    private View toolbarMemory;
    private TextView txtMemoryTotalSize, txtMemoryTotalSizeUnit, txtMemoryPercentage, txtMemoryTotal;
    private ProgressBar progressMemoryTotal;
    private Button btnGestioneArchivio;
    private AdapterSpinnerEditions adapterSpinnerEditions;
    private AdapterListEditions adapterListEditions;
    private RecyclerView recyclerView;
    private AdapterArchive adapterArchive;
    private TextView errorView;
    /**
     * -1 means no edition chosen yet, so the next init computes a default; delete() sets it back
     * to -1.
     */
    private int selectedPosition = -1;
    private DeleteToolbar deleteToolbar;

    /**
     * The boolean stored under "archive" is read again by reloadArchive on every resume to choose
     * the data source and texts.
     */
    public static Fragment getInstance(boolean isArchivio)
    {
        Fragment fragment = new FragmentArchive();
        Bundle arg = new Bundle();
        arg.putBoolean("archive", isArchivio);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_arretrati, container, false);

        errorView = (TextView) root.findViewById(R.id.error);

        deleteToolbar = new DeleteToolbar(root.findViewById(R.id.toolbarDeleteLayout));
        deleteToolbar.addObserver(this);
        deleteToolbar.setDeleteEvent(this);
        // The toolbar must restore its issues here, before the saved state below hands them to the
        // adapter.
        deleteToolbar.onRestoreInstanceState(savedInstanceState);

        adapterArchive = new AdapterArchive();
        adapterArchive.setArchiveEvents(this);

        // On normal-size screens the grid starts with 2 columns, otherwise 3; initTablet later
        // replaces the span count on larger screens.
        boolean isSmartphone = Utility.isNormalScreen(requireActivity());

        int nColoumns = isSmartphone ? 2 : 3;

        recyclerView = (RecyclerView) root.findViewById(R.id.recyler);
        GridLayoutManager manager = new GridLayoutManager(container.getContext(), nColoumns, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(adapterArchive);

        toolbarMemory = root.findViewById(R.id.toolbarMemory);
        txtMemoryTotalSize = (TextView) root.findViewById(R.id.txtMemoryTotalSize);
        txtMemoryTotalSizeUnit = (TextView) root.findViewById(R.id.txtMemoryTotalSizeUnit);
        txtMemoryPercentage = (TextView) root.findViewById(R.id.txtMemoryPercentage);
        progressMemoryTotal = (ProgressBar) root.findViewById(R.id.progressMemoryTotal);
        txtMemoryTotal = (TextView) root.findViewById(R.id.txtMemoryTotal);
        btnGestioneArchivio = (Button) root.findViewById(R.id.btnGestioneArchivio);

        // Only the index and the edition are restored here; the lists are rebuilt in onResume, and
        // an index still in range is kept by the init methods.
        if (savedInstanceState != null)
        {
            selectedPosition = savedInstanceState.getInt(SAVE_POSITION);
            Edition edition = (Edition) savedInstanceState.getSerializable(SAVE_EDITION);
            adapterArchive.setSelectedEdition(edition);
            adapterArchive.setIssuesToDelete(deleteToolbar.getIssues());
        }

        return root;
    }

    /**
     * Fills the memory toolbar with the space used by issues against total internal memory, and
     * wires the button that opens the memory management screen.
     */
    private void refreshToolbarMemory()
    {
        long issuesSize = MemoryUtils.getIssuesSize(getContext());
        long totalInternalMemory = MemoryUtils.getTotalInternalMemorySize();
        String issuesFormattedSize = MemoryUtils.formatSize(issuesSize);
        String formattedIntMemorySize = MemoryUtils.formatSize(totalInternalMemory);
        // The formatted size is split on a space into number and unit, so formatSize must return
        // text like "32 GB" with at least two parts.
        String[] formattedIntMemorySizeParts = formattedIntMemorySize.split(" ");
        String formattedIntMemorySizeNum = formattedIntMemorySizeParts[0];
        String formattedIntMemorySizeUnit = formattedIntMemorySizeParts[1];

        txtMemoryTotalSize.setText(formattedIntMemorySizeNum);
        txtMemoryTotalSizeUnit.setText(formattedIntMemorySizeUnit);
        txtMemoryTotal.setText(String.format(getString(R.string.memory_total), issuesFormattedSize));

        // Math.round of the ratio times 100, e.g. 512 MB of issues on 32768 MB total gives 1.5625,
        // which rounds to 2 and is shown as 2 percent.
        double percentage = Math.round((double)issuesSize/totalInternalMemory * 100);
        int percentageInt = (int)percentage;

        progressMemoryTotal.setProgress(percentageInt);
        progressMemoryTotal.setMax(100);
        txtMemoryPercentage.setText(String.format(getString(R.string.memory_percentage), percentageInt));

        // The listener is set again on each refresh, replacing the previous one on the same
        // button.
        btnGestioneArchivio.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = ActivityGestioneMemoria.getInstance(getContext());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Reloading on every resume picks up issues downloaded or deleted while another screen was
        // in front, such as the memory management activity.
        reloadArchive();
    }

    private void reloadArchive()
    {
        boolean archivio = getArguments().getBoolean("archive");
        ArchiveList archiveList;
        boolean archivioConEdizioni = false;
        if (archivio)
        {
            // The memory toolbar appears only for the archive, only when it has at least one
            // edition, and only if the inflated layout contains the toolbar view.
            archiveList = ArchiveList.getFromDB(getContext());
            if (toolbarMemory != null && archiveList != null && archiveList.getEditions() != null && archiveList.getEditions().size() > 0)
                archivioConEdizioni = true;
        }
        else
        {
            // Back issues come from the application-wide list, which is marked as archived for
            // this context before use.
            archiveList = DSApplication.getInstance(getContext()).getArchiveList();
            if (archiveList != null)
                archiveList.setArchived(getContext());
        }

        if (toolbarMemory != null)
        {
            if (archivioConEdizioni)
            {
                toolbarMemory.setVisibility(View.VISIBLE);
                refreshToolbarMemory();
            }
            else
                toolbarMemory.setVisibility(View.GONE);
        }

        // The grid gets the editions before initSmartphone or initTablet choose which one is
        // selected.
        adapterArchive.setEditions(archiveList == null ? null : archiveList.getEditions());
        int journalsCount;
        if (Utility.isNormalScreen(getActivity()))
            journalsCount = initSmartphone(getContext(), archiveList, getView());
        else
            journalsCount = initTablet(getContext(), archiveList, getView(), archivio);
        // Both init methods return the number of entries in their selector, which decides below
        // whether the empty message replaces the grid.
        adapterArchive.notifyDataSetChanged();

        if (journalsCount == 0)
        {
            // The empty message matches the mode: one text for an empty archive, another for no
            // back issues.
            int errorId = archivio ? R.string.archivio_vuoto : R.string.arretrati_vuoto;
            errorView.setText(errorId);
            errorView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else
        {
            recyclerView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the title, builds a fresh edition list adapter on every reload, selects a default entry
     * and sizes the archive grid for the current orientation and width.
     */
    private int initTablet(Context context, ArchiveList archiveList, View root, boolean isArchive)
    {
        TextView title = (TextView) root.findViewById(R.id.title);

        if (isArchive)
            title.setText(R.string.lemiecopie);
        else
            title.setText(R.string.arretrati);

        RecyclerView recylerEdizioni = (RecyclerView) root.findViewById(R.id.recylerEdizioni);
        recylerEdizioni.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapterListEditions = new AdapterListEditions();
        adapterListEditions.setOnEditionClick(this);

        int journalsCount = 0;

        if (archiveList != null)
        {
            // In the archive the grouped list can hold entries that are not Edition objects, which
            // is why it is typed as Object and why getSelectedPosition checks each entry's type.
            LinkedList<Object> listaEdizioni;
            if (GROUP_EDITIONS)
            {
                if (isArchive)
                    listaEdizioni = archiveList.getListWithGroupedEditions(DSApplication.MAIN_NEWSPAPER_NAME, DSApplication.ATTACHMNENT_GROUP_NAME);
                else
                    listaEdizioni = archiveList.getMergedList();
            }
            else
                listaEdizioni = archiveList.getMergedList();

            // The default is worked out only once, or again when a reload finds fewer entries.
            // Later reloads keep whatever the user picked until delete() resets it.
            if ((selectedPosition == -1 || selectedPosition >= listaEdizioni.size()) && listaEdizioni.size() > 0)
            {
                selectedPosition = getSelectedPosition(listaEdizioni, context);
                // The cast is safe for any index returned by getSelectedPosition, since it points
                // only at an Edition entry or is -1.
                Object o = selectedPosition == -1 ? null : listaEdizioni.get(selectedPosition);
                adapterArchive.setSelectedEdition((Edition) o);
            }

            adapterListEditions.setDataSet(listaEdizioni);
            adapterListEditions.setSelectedPosition(selectedPosition);
            journalsCount = listaEdizioni.size();
        }

        recylerEdizioni.setAdapter(adapterListEditions);

        View editionContainer = root.findViewById(R.id.editionContainer);

        Configuration configuration = context.getResources().getConfiguration();
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Compared with 1200 below to tell the larger tablets apart.
        float screenWidthDP = Utility.getScreenWidthDP(context);

        // The side list is shown only when there is more than one edition, counted on the plain
        // edition list and not on the grouped list.
        boolean showListEdition = archiveList != null && archiveList.getEditions().size() > 1;

        editionContainer.setVisibility(showListEdition ? View.VISIBLE : View.GONE);

        int spanCount;

        // With the side list, portrait uses 2 columns and landscape 3, or 4 above 1200 dp; without
        // it each case gets one more, so 3, 4 or 5. For example, a 1280 dp landscape tablet with
        // two editions gets 4.
        if (showListEdition)
        {
            if (!isLandscape)
            {
                // Edizioni + colonne dell'archivio (portrait)
                spanCount = 2;
            }
            else
            {
                if (screenWidthDP > 1200)
                    // Tablet XL, schermo grande
                    spanCount = 4;
                else
                    // Tablet L
                    spanCount = 3;
            }
        }
        else
        {
            // Lista edizioni nascosta, più colonne per l'archivio
            if (!isLandscape)
                spanCount = 3;
            else
            {
                if (screenWidthDP > 1200)
                    // Tablet XL, schermo grande
                    spanCount = 5;
                else
                    // Tablet L
                    spanCount = 4;
            }
        }

        // Reuses the grid manager created in onCreateView and only changes its column count, so
        // the adapter and scroll state stay in place.
        GridLayoutManager manager = ((GridLayoutManager) recyclerView.getLayoutManager());
        manager.setSpanCount(spanCount);

        return journalsCount;
    }

    /**
     * Saves the grid's edition, the index from whichever selector this screen type uses, and the
     * toolbar's pending issues through its own save method.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Edition selectedEdition = adapterArchive.getSelectedEdition();
        outState.putSerializable(SAVE_EDITION, selectedEdition);
        if (Utility.isNormalScreen(getContext()))
        {
            if (adapterSpinnerEditions != null)
                outState.putInt(SAVE_POSITION, adapterSpinnerEditions.getSelectedPosition());
        }
        else
        {
            if (adapterListEditions != null)
                outState.putInt(SAVE_POSITION, adapterListEditions.getSelectedPosition());
        }
        deleteToolbar.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the flat edition list to the spinner, picks a default only when no valid index is
     * kept, and returns the number of editions.
     */
    private int initSmartphone(Context context, ArchiveList archiveList, View root)
    {
        int journalsCount = 0;
        Spinner spinnerEdizioni = (Spinner) root.findViewById(R.id.spinner);

        LinkedList<Edition> listaEdizioni = null;

        if (archiveList != null)
        {
            listaEdizioni = archiveList.getEditions();

            adapterSpinnerEditions = new AdapterSpinnerEditions(context,
                    R.layout.fragment_arretrati_selector_item, R.id.editionDescription, listaEdizioni);

            // getSelectedPositionSpinner falls back to 0, so an empty list gives index 0; the size
            // check below keeps that index from being read.
            if (selectedPosition == -1 || selectedPosition >= listaEdizioni.size())
                selectedPosition = getSelectedPositionSpinner(listaEdizioni, context);

            if (listaEdizioni.size() > 0)
            {
                Edition edition = listaEdizioni.get(selectedPosition);
                adapterArchive.setSelectedEdition(edition);
            }
            else
                adapterArchive.setSelectedEdition(null);
            journalsCount = listaEdizioni.size();
            adapterSpinnerEditions.setSelectedPosition(selectedPosition);
            adapterArchive.notifyDataSetChanged();
        }

        // The spinner is hidden when there are one or zero editions; if the archive list is null
        // it stays visible with no adapter.
        spinnerEdizioni.setVisibility(listaEdizioni != null && listaEdizioni.size() <= 1 ? View.GONE : View.VISIBLE);
        spinnerEdizioni.setAdapter(adapterSpinnerEditions);
        // The saved or default index is applied with no animation, and the selection listener is
        // attached only after that.
        if (listaEdizioni != null && listaEdizioni.size() > 0)
            spinnerEdizioni.setSelection(selectedPosition, false);
        spinnerEdizioni.setOnItemSelectedListener(this);

        return journalsCount;
    }

    /**
     * Phone spinner callback: marks the row in the spinner adapter and shows that edition's issues
     * in the grid.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        adapterSpinnerEditions.setSelectedPosition(position);
        adapterSpinnerEditions.notifyDataSetChanged();
        Edition edition = ((AdapterSpinnerEditions)parent.getAdapter()).getItem(position);
        adapterArchive.setSelectedEdition(edition);
        adapterArchive.notifyDataSetChanged();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    /**
     * Tablet list callback: the list passes both the row index and its Edition, and both adapters
     * are redrawn so the highlight and the grid match.
     */
    @Override
    public void click(int position, Edition edition)
    {
        adapterListEditions.setSelectedPosition(position);
        adapterArchive.setSelectedEdition(edition);
        adapterArchive.notifyDataSetChanged();
        adapterListEditions.notifyDataSetChanged();
    }

    /**
     * For example, with entries [group, edition X, edition Y] and current code Y the loop returns
     * 2; with current code Z it returns 1; with no Edition entries it returns -1.
     */
    private int getSelectedPosition(LinkedList<Object> fullListEdition, Context context)
    {
        // The first Edition entry, returned when none matches the current edition code.
        int selectedPosition = -1;
        String currentEdition = NewsstandContainer.getCurrentEditionCode(context);

        for (int i = 0; i < fullListEdition.size(); i++)
        {
            Object data = fullListEdition.get(i);
            if (selectedPosition == -1 && data instanceof Edition)
                selectedPosition = i;
            if (data instanceof Edition && ((Edition)data).getEdition().equalsIgnoreCase(currentEdition))
            {
                return i;
            }
        }
        return selectedPosition;
    }

    /**
     * A match needs both the edition code and its description to equal the current ones, ignoring
     * case; otherwise the first entry, index 0, is chosen.
     */
    private int getSelectedPositionSpinner(LinkedList<Edition> fullListEdition, Context context)
    {
        String currentEdition = NewsstandContainer.getCurrentEditionCode(context);
        String currentEditionDescription = NewsstandContainer.getCurrentEditionName(context);

        for (int i = 0; i < fullListEdition.size(); i++)
        {
            Edition edition = fullListEdition.get(i);
            if (edition != null && edition.getEdition().equalsIgnoreCase(currentEdition))
            {
                if (edition.getEditionDescription().equalsIgnoreCase(currentEditionDescription))
                    return i;
            }
        }
        return 0;
    }

    /**
     * Puts the current edition's newspaper first: editions split into same-newspaper and other
     * groups, each sorted by description, then the others are appended. For example, current paper
     * A with A/Roma, B/Milano, A/Bari gives A/Bari, A/Roma, B/Milano.
     */
    private LinkedList<Edition> sortEditions(LinkedList<Edition> listaEdizioni, Context context)
    {
        LinkedList<Edition> listaStessoGiornale = new LinkedList<>();
        LinkedList<Edition> listaAltri = new LinkedList<>();

        Edition currentEdition = DSApplication.getInstance(context).getNewsstandContainer().getCurrentEdition(context);

        for (int i = 0; i < listaEdizioni.size(); i++)
        {
            Edition edition = listaEdizioni.get(i);
            if (edition.getNewspaper().equals(currentEdition.getNewspaper()))
                listaStessoGiornale.add(edition);
            else
                listaAltri.add(edition);
        }

        Collections.sort(listaStessoGiornale, new Comparator<Edition>()
        {
            @Override
            public int compare(Edition o1, Edition o2)
            {
                return o1.getEditionDescription().compareTo(o2.getEditionDescription());
            }
        });

        Collections.sort(listaAltri, new Comparator<Edition>()
        {
            @Override
            public int compare(Edition o1, Edition o2)
            {
                return o1.getEditionDescription().compareTo(o2.getEditionDescription());
            }
        });

        for (Edition e : listaAltri)
        {
            listaStessoGiornale.add(e);
        }


        return listaStessoGiornale;
    }

    /**
     * Metodi per la cancellazione delle copie
     */

    @Override
    public void issueClick(int position, Issue issue)
    {
        if (deleteToolbar.isDeleteEnabled())
            setIssueToDelete(issue);
        else
            ((AbsActivityEdicola) getActivity()).apriIssue(issue);
    }

    /**
     * The toolbar owns the deletion set; the grid receives its current list again so marked issues
     * are redrawn.
     */
    private void setIssueToDelete(Issue issue)
    {
        deleteToolbar.addIssue(issue);
        adapterArchive.setIssuesToDelete(deleteToolbar.getIssues());
        adapterArchive.notifyDataSetChanged();
    }

    /**
     * Unlike issueClick, this adds the issue to the deletion set whether or not delete mode is on.
     */
    @Override
    public void deleteClick(int position, Issue issue)
    {
        setIssueToDelete(issue);
    }

    /**
     * Called when the DeleteToolbar observable reports a change, so the grid reflects issues the
     * toolbar added, removed or cleared itself.
     */
    @Override
    public void update(Observable o, Object arg)
    {
        adapterArchive.setIssuesToDelete(deleteToolbar.getIssues());
        adapterArchive.notifyDataSetChanged();
    }


    /**
     * Shared confirmation dialog; the given listener runs only on the confirm button, and cancel
     * just closes the dialog.
     */
    private void showAlertDelete(DialogInterface.OnClickListener clickListener)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.eliminatutto_title);
        builder.setMessage(R.string.eliminatutto_text);
        builder.setPositiveButton(R.string.procedi, clickListener);
        builder.setNegativeButton(R.string.annulla, null);
        builder.show();
    }

    /**
     * After confirmation, deletes every downloaded issue of the edition shown in the grid, looked
     * up in the database by newspaper and edition code.
     */
    @Override
    public void deleteAll()
    {
        showAlertDelete(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Edition edizioneSelezionata = adapterArchive.getSelectedEdition();
                ConfigurationDB configurationDB = ConfigurationDB.getInstance(getContext());
                LinkedList<Issue> editionIssues = configurationDB.getDownloadedIssues(edizioneSelezionata.getNewspaper(), edizioneSelezionata.getEdition());
                delete(editionIssues);
            }
        });
    }

    /**
     * The list is final so the dialog's anonymous listener can use it after the user confirms.
     */
    @Override
    public void deleteIssues(final LinkedList<Issue> mIssuesToDelete)
    {
        showAlertDelete(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                delete(mIssuesToDelete);
            }
        });
    }

    /**
     * Removes each issue's database record and then its folder on disk, then clears the selection
     * everywhere so reloadArchive picks a default edition again; a null list skips deletion but
     * still resets and reloads.
     */
    private void delete(LinkedList<Issue> mIssuesToDelete)
    {
        if (mIssuesToDelete != null)
        {
            for (Issue i : mIssuesToDelete)
            {
                ConfigurationDB.getInstance(getContext()).deleteDownloadedIssue(i);
                String pathFolderTimone = Timone.getPathFolderTimone(getContext(), i);
                FileUtility.deleteFileOrFolder(pathFolderTimone);
            }
        }

        selectedPosition = -1;
        deleteToolbar.setIssues(null);
        adapterArchive.setIssuesToDelete(null);
        adapterArchive.setSelectedEdition(null);
        if (adapterListEditions != null)
            adapterListEditions.setSelectedPosition(-1);
        if (adapterSpinnerEditions != null)
            adapterSpinnerEditions.setSelectedPosition(-1);
        reloadArchive();
    }
}
