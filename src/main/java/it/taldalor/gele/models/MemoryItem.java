/*
 * A serializable bean with a setter for each field. Newspaper and edition identify the edition,
 * the two descriptions are display text, and days and enabled hold the deletion setting.
 */
package it.taldalor.gele.models;

import java.io.Serializable;

/**
 * The storage setting of one edition: whether its downloaded issues are deleted automatically, and
 * after how many days (-1: never set).
 */
public class MemoryItem implements Serializable {
    /**
     * These fields carry the same names as the columns of the conf_memory table that
     * ConfigurationDB creates, where newspaper and edition together form the key.
     */
    private String newspaper;
    private String newspaperDescription;
    private String edition;
    private String editionDescription;
    private int days;
    /**
     * Whether automatic deletion is switched on. It is kept apart from days, so a day count can be
     * stored while deletion is off.
     */
    private boolean enabled;

    public String getNewspaper() {
        return newspaper;
    }

    public void setNewspaper(String newspaper) {
        this.newspaper = newspaper;
    }

    public void setNewspaperDescription(String newspaperDescription) {
        this.newspaperDescription = newspaperDescription;
    }

    public String getEdition() {
        return edition;
    }

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getEditionDescription() {
        return editionDescription;
    }

    public void setEditionDescription(String editionDescription) {
        this.editionDescription = editionDescription;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
