package it.taldalor.edicola.edicola.arretrati;

import android.os.Bundle;
import android.view.View;

import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.DeleteEvent;
import it.taldalor.hydra.newsstand.Issue;

import java.util.LinkedList;
import java.util.Observable;

/**
 * The delete bar of the archive screens. "Elimina" turns the delete mode on, where a tap on a cover
 * marks it (or unmarks it); then "Elimina selezionate" deletes the marked issues, "Elimina tutte"
 * every downloaded issue of the edition, and "Annulla" leaves the mode. Observers hear when the
 * marked issues change.
 */
public class DeleteToolbar extends Observable {
    private static final String SAVE_ISSUES = "DeleteToolbar.issues";
    private static final String SAVE_ENABLED = "DeleteToolbar.enabled";

    private final View btnDeleteMode;
    private final View deleteActions;
    private DeleteEvent deleteEvent;
    private LinkedList<Issue> issues = new LinkedList<>();
    private boolean deleteEnabled;

    public DeleteToolbar(View toolbarDeleteLayout) {
        btnDeleteMode = toolbarDeleteLayout.findViewById(R.id.btnDeleteMode);
        deleteActions = toolbarDeleteLayout.findViewById(R.id.deleteActions);
        btnDeleteMode.setOnClickListener(v -> setDeleteEnabled(true));
        toolbarDeleteLayout.findViewById(R.id.btnDeleteCancel).setOnClickListener(v -> setDeleteEnabled(false));
        toolbarDeleteLayout.findViewById(R.id.btnDeleteSelected).setOnClickListener(v -> {
            if (deleteEvent != null && !issues.isEmpty())
                deleteEvent.deleteIssues(new LinkedList<>(issues));
        });
        toolbarDeleteLayout.findViewById(R.id.btnDeleteAll).setOnClickListener(v -> {
            if (deleteEvent != null)
                deleteEvent.deleteAll();
        });
        showMode();
    }

    public void setDeleteEvent(DeleteEvent deleteEvent) {
        this.deleteEvent = deleteEvent;
    }

    private void showMode() {
        btnDeleteMode.setVisibility(deleteEnabled ? View.GONE : View.VISIBLE);
        deleteActions.setVisibility(deleteEnabled ? View.VISIBLE : View.GONE);
    }

    private void setDeleteEnabled(boolean enabled) {
        deleteEnabled = enabled;
        if (!enabled)
            issues.clear();
        showMode();
        changed();
    }

    private void changed() {
        setChanged();
        notifyObservers();
    }

    public boolean isDeleteEnabled() {
        return deleteEnabled;
    }

    public LinkedList<Issue> getIssues() {
        return issues;
    }

    /**
     * Replaces the marked issues (null: none) and leaves the delete mode.
     */
    public void setIssues(LinkedList<Issue> issues) {
        this.issues = issues == null ? new LinkedList<>() : issues;
        deleteEnabled = false;
        showMode();
    }

    /**
     * Marks the issue, or unmarks it when it is marked already; a mark turns the delete mode on.
     */
    public void addIssue(Issue issue) {
        if (!issues.remove(issue))
            issues.add(issue);
        deleteEnabled = true;
        showMode();
        changed();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable(SAVE_ISSUES, issues);
        outState.putBoolean(SAVE_ENABLED, deleteEnabled);
    }

    @SuppressWarnings("unchecked")
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null || savedInstanceState.getSerializable(SAVE_ISSUES) == null)
            return;
        issues = (LinkedList<Issue>) savedInstanceState.getSerializable(SAVE_ISSUES);
        deleteEnabled = savedInstanceState.getBoolean(SAVE_ENABLED);
        showMode();
    }
}
