package it.taldalor.flipper.models.legacy.pagine;

/**
 * An enrichment of the previous release's XML timone.
 */
public class Arrichimento {
}
