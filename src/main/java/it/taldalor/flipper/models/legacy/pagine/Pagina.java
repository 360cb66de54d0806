package it.taldalor.flipper.models.legacy.pagine;

/**
 * A page of the previous release's XML timone.
 */
public class Pagina {
}
