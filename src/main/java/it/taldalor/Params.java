/*
 * Groups static string constants: two secret keys and the application identifier.
 */
package it.taldalor;

public class Params {
    public static final String SECRET_PDF = "SECRET_PDF_PLACEHOLDER";
    public static final String SSO_SECRET = "SSO_SECRET_PLACEHOLDER";
    public static final String APP_NAME = "it.elemedia.espresso.android";

}
