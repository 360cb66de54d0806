package it.taldalor.edicola.edicola.arretrati;

import it.taldalor.hydra.newsstand.Issue;

/**
 * Taps on a cover of the archive grid: on the cover, or on its delete icon.
 */
public interface IArchiveEvents {
    void issueClick(int position, Issue issue);

    void deleteClick(int position, Issue issue);
}
