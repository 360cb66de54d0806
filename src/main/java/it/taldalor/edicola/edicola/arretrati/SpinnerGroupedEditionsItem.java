/*
 * Pairs an Edition with the group name that AdapterSpinnerGroupedEditions compares between
 * neighbouring items to decide where group labels go.
 */
package it.taldalor.edicola.edicola.arretrati;

import it.taldalor.hydra.newsstand.Edition;

public class SpinnerGroupedEditionsItem {

    private String groupName;
    private Edition edition;

    public SpinnerGroupedEditionsItem (String groupName, Edition edition) {
        this.groupName = groupName;
        this.edition = edition;
    }

    public String getGroupName() {
        return groupName;
    }

    public Edition getEdition() {
        return edition;
    }
}
