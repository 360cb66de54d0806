/*
 * An immutable pair of newspaper code and display description, made for each distinct row of
 * ConfigurationDB.getDownloadedNewspaper.
 */
package it.taldalor.hydra.model;

/**
 * A newspaper that has downloaded issues on this device.
 */
public class Newspaper {
    private final String newspaper;
    private final String newspaperDescription;

    public Newspaper(String newspaper, String newspaperDescription) {
        this.newspaper = newspaper;
        this.newspaperDescription = newspaperDescription;
    }

    public String getNewspaper() {
        return newspaper;
    }

    public String getNewspaperDescription() {
        return newspaperDescription;
    }
}
