/*
 * Hosts a stack of profile screens in one container: the profile screen is placed as the root with
 * no back-stack entry, while favorites, webview, memory management and memory detail are pushed
 * with slide animations onto a back stack named "Profile". The offline flag travels from the
 * launching intent into the activity field and then into the root fragment's arguments. Back and
 * the toolbar home button pop that stack one entry at a time and finish the activity once it is
 * empty. A back-stack listener shows the up arrow only while entries remain, and the activity
 * itself slides in and out from the bottom.
 */
package it.taldalor.edicola.smartphone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.taldalor.edicola.R;
import it.taldalor.edicola.gestionememoria.FragmentDetailMemory;
import it.taldalor.edicola.smartphone.profilo.FragmentGestioneMemoria;
import it.taldalor.edicola.smartphone.profilo.FragmentPreferiti;
import it.taldalor.edicola.smartphone.profilo.FragmentProfilo;
import it.taldalor.edicola.smartphone.profilo.FragmentWebview;
import it.taldalor.gele.models.MemoryItem;
import it.taldalor.gele.stats.Stats;

public class ActivityProfilo extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener {

    /**
     * Request code for launching this activity for a result; finishReload is the path that returns
     * RESULT_OK.
     */
    public static final int REQUEST_CODE = 40001;
    private boolean offline = false;

    /**
     * Builds the launch intent, storing the offline flag under the same key that onCreate reads
     * back, where a missing extra defaults to false.
     */
    public static Intent getIntent(Context context, boolean offline) {
        Intent i = new Intent(context, ActivityProfilo.class);
        i.putExtra("ARG_OFFLINE", offline);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.move_in_bottom, R.anim.move_in_bottom);
        // Must be read before openProfilo runs, because that method copies this value into the
        // root fragment's arguments.
        offline = getIntent().getBooleanExtra("ARG_OFFLINE", false);
        setContentView(R.layout.activity_profilo);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(null);
        }

        // On recreation the fragment manager restores the fragments already shown, so adding the
        // root profile again would put a second copy in the container.
        if (savedInstanceState==null)
            openProfilo();

        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.move_out_bottom, R.anim.move_out_bottom);
    }

    public void openProfilo(){
        FragmentProfilo fragmentProfilo = new FragmentProfilo();
        Bundle bundle = new Bundle();
        bundle.putBoolean("ARG_OFFLINE", offline);
        fragmentProfilo.setArguments(bundle);
        // Added without a back-stack entry, so back from the profile finishes the activity instead
        // of popping to an empty container.
        openFragment(fragmentProfilo, false);
        Stats.openProfile(this);
    }

    public void openPreferiti(){
        openFragment(new FragmentPreferiti(), true);
        Stats.openFavorites(this);
    }

    public void openWebview(String endpoint, int title){
        openFragment(FragmentWebview.getInstanceByService(this, endpoint, title), true);
    }

    public void openWebview(String endpoint){
        openFragment(FragmentWebview.getInstanceByService(this, endpoint, -1), true);
    }

    public void openGestioneMemoria() {
        openFragment(new FragmentGestioneMemoria(), true);
    }

    public void openDettaglioGestioneMemoria(MemoryItem memoryItem) {
        openFragment(FragmentDetailMemory.getInstance(memoryItem),true);
    }

    private void openFragment(Fragment fragment){
        openFragment(fragment, false);
    }

    /**
     * Replaces whatever is in the container; with animations on, the transaction is also recorded
     * on the back stack, and the four animations cover enter, exit, pop enter and pop exit.
     */
    protected void openFragment(Fragment fragment, boolean animationsEnabled) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if(animationsEnabled){
            transaction.setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left, R.anim.move_in_left, R.anim.move_out_right);
            transaction.replace(R.id.fragment_container, fragment).addToBackStack("Profile");
        }else{
            transaction.replace(R.id.fragment_container, fragment);
        }
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.menu_chiudi){
            finish();
        } else if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }else
            finish();
    }

    @Override
    public void onBackStackChanged() {
        // The up arrow follows stack depth: opening favorites makes the count 1 and shows it, and
        // popping back to 0 hides it again.
        if (getSupportActionBar()!=null)
            if (getSupportFragmentManager().getBackStackEntryCount()>0){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }else
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    /**
     * Sets RESULT_OK before closing, so a caller that started this activity with REQUEST_CODE
     * receives an OK result rather than the default.
     */
    public void finishReload() {
        setResult(RESULT_OK);
        finish();
    }
}
