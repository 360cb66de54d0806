/*
 * Hosts the tablet newsstand. On first creation it installs FragmentEdicola under a tag so that
 * later results can be routed to it. The archive, web pages and paywall each replace it in the
 * same container with a back-stack entry, so Back, or the pop in backWebViewLogin, brings the
 * newsstand back. The profile runs as a separate activity, and its OK result reloads.
 * Edition-choice and reload results are forwarded to the tagged fragment.
 */
package it.taldalor.edicola;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import it.taldalor.edicola.edicola.AbsActivityEdicola;
import it.taldalor.edicola.edicola.FragmentArchive;
import it.taldalor.edicola.sceltaedizione.ActivitySceltaEdizione;
import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.edicola.smartphone.profilo.FragmentWebview;
import it.taldalor.edicola.tablet.FragmentEdicola;

/**
 * The newsstand on a tablet: the newsstand's page (FragmentEdicola), with the back issues, my
 * copies (its button, online and offline) and the web pages (the paywall, the sign-in) opened
 * over it.
 */
public class ActivityEdicola extends AbsActivityEdicola {
    /**
     * onActivityResult uses this tag to find the newsstand fragment again, also after the activity
     * is recreated.
     */
    private static final String TAG_EDICOLA = "edicola";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicola);
        findViewById(R.id.btn_lemiecopie).setOnClickListener(v -> openArchive(true));
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second newsstand in the container.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new FragmentEdicola(), TAG_EDICOLA).commit();
    }

    private void showOver(Fragment fragment) {
        // The back-stack entry lets Back or popBackStack undo this replace and show the newsstand
        // again.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment)
                .addToBackStack(null).commit();
    }

    public void openProfile() {
        startActivityForResult(ActivityProfilo.getIntent(this, offline), ActivityProfilo.REQUEST_CODE);
    }

    public void openArchive(boolean archive) {
        showOver(FragmentArchive.getInstance(archive));
    }

    public void openStoreUrl(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void openWebview(String url) {
        showOver(FragmentWebview.getInstance(url, -1));
    }

    /**
     * The flag is ignored here, so every web page opens over the newsstand.
     */
    @Override
    protected void openWebview(String url, boolean flag) {
        openWebview(url);
    }

    @Override
    public void openPaywall(String newspaper, String edition, String issueId, String issueNumber) {
        String url = ActivityWebview.paywallUrl(this, newspaper);
        // When no paywall service is configured, nothing opens.
        if (url == null)
            return;
        Fragment paywall = FragmentWebview.getInstance(url, -1);
        // The paywall keys are merged into the Bundle that getInstance set as arguments, before
        // the fragment is shown.
        paywall.getArguments().putAll(ActivityWebview.paywallArguments(edition, issueId, issueNumber));
        showOver(paywall);
    }

    /**
     * The web page closed itself (after a sign-in or a purchase): back to the newsstand, reloaded.
     */
    public void backWebViewLogin() {
        getSupportFragmentManager().popBackStack();
        reload();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment edicola = getSupportFragmentManager().findFragmentByTag(TAG_EDICOLA);
        // Edition-choice and reload results go to the newsstand fragment when it is found. A
        // profile result reloads only on RESULT_OK, and any other request is left to the
        // superclass.
        if ((requestCode == ActivitySceltaEdizione.REQUEST_CODE || requestCode == ActivityReload.REQUEST_CODE) && edicola != null)
            edicola.onActivityResult(requestCode, resultCode, data);
        else if (requestCode == ActivityProfilo.REQUEST_CODE && resultCode == RESULT_OK)
            reload();
    }
}
