package it.taldalor.edicola.edicola;

import it.taldalor.hydra.newsstand.Issue;

import java.util.LinkedList;

/**
 * What the delete toolbar asks its screen to delete.
 */
public interface DeleteEvent {
    void deleteAll();

    void deleteIssues(LinkedList<Issue> issues);
}
