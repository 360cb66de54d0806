/*
 * Hosts the phone newsstand. A bottom bar swaps one fragment at a time into a single container
 * with no back stack, so Back leaves the activity instead of walking through the tabs. Only the
 * profile and web pages run as separate activities. Results rebuild the home after a reload or an
 * edition change, and reload the newsstand after the profile or a web page return OK. On first
 * creation it may also show the publisher's notice.
 */
package it.taldalor.edicola;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.taldalor.DSApplication;
import it.taldalor.edicola.edicola.AbsActivityEdicola;
import it.taldalor.edicola.edicola.FragmentAllegati;
import it.taldalor.edicola.edicola.FragmentArchive;
import it.taldalor.edicola.sceltaedizione.ActivitySceltaEdizione;
import it.taldalor.edicola.smartphone.ActivityProfilo;
import it.taldalor.edicola.smartphone.FragmentHome;

/**
 * The newsstand on a phone: the latest issue of the current edition, and a bar to the back issues,
 * my copies, the attachments and the profile.
 */
public class ActivityEdicolaSmartphone extends AbsActivityEdicola {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edicola_smartphone);
        findViewById(R.id.btn_home).setOnClickListener(v -> show(new FragmentHome()));
        findViewById(R.id.btn_arretrati).setOnClickListener(v -> show(FragmentArchive.getInstance(false)));
        findViewById(R.id.btn_lemiecopie).setOnClickListener(v -> show(FragmentArchive.getInstance(true)));
        findViewById(R.id.btn_inserti).setOnClickListener(v -> show(FragmentAllegati.getInstance()));
        findViewById(R.id.btn_profilo).setOnClickListener(v ->
                startActivityForResult(ActivityProfilo.getIntent(this, offline), ActivityProfilo.REQUEST_CODE));
        // Skipped on recreation, so the restored fragment stays and a rotation doesn't raise the
        // notice again.
        if (savedInstanceState == null) {
            show(new FragmentHome());
            showBannerInfo();
        }
    }

    private void show(Fragment fragment) {
        // There is no addToBackStack, so each tab simply replaces the previous one.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * The publisher's notice, once a start, while its dates include today.
     */
    private void showBannerInfo() {
        DSApplication app = DSApplication.getInstance(this);
        long now = System.currentTimeMillis();
        // Returns when the notice is disabled, already flagged as shown, or now falls outside the
        // start–end window. Both ends are inclusive, and both are compared with currentTimeMillis,
        // so they must be epoch milliseconds.
        if (!app.isBannerInfoEnabled() || DSApplication.isBannerInfoShown(this)
                || now < app.bannerInfoStart() || now > app.bannerInfoEnd())
            return;
        // The flag is set before the dialog appears, so the notice counts as shown even if it is
        // dismissed at once.
        DSApplication.setBannerInfoShown(this, true);
        new AlertDialog.Builder(this).setTitle(app.bannerInfoTitle()).setMessage(app.bannerInfoContent())
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void openPaywall(String newspaper, String edition, String issueId, String issueNumber) {
        String url = ActivityWebview.paywallUrl(this, newspaper);
        if (url != null)
            ActivityWebview.startActivityPaywall(this, url, edition, issueId, issueNumber);
    }

    /**
     * The flag is ignored; each link opens its own ActivityWebview, whose OK result triggers the
     * reload below.
     */
    @Override
    protected void openWebview(String url, boolean flag) {
        ActivityWebview.startActivityUrl(this, url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every branch below needs RESULT_OK, so a cancelled reload, edition choice or profile
        // changes nothing.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == ActivityReload.REQUEST_CODE) {
            // Reads the offline flag that the reload hands back in data, defaulting to online, and
            // then builds a fresh FragmentHome for the newly loaded state.
            setOffline(data.getBooleanExtra(Splashscreen.ARG_OFFLINE, false));
            show(new FragmentHome());
        } else if (requestCode == ActivitySceltaEdizione.REQUEST_CODE) {
            show(new FragmentHome());
        } else if (requestCode == ActivityProfilo.REQUEST_CODE || requestCode == ActivityWebview.REQUEST_CODE) {
            reload();
        }
    }
}
