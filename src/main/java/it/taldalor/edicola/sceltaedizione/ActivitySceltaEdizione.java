/*
 * Lists the editions of the main title, highlights the current one, and lets the user pick
 * another. A pick is saved as the current edition, logged as either a first choice or a change,
 * and after 250 ms the activity returns RESULT_OK. The ARG_PRIMA_SCELTA extra decides the heading
 * text and which stats event is sent. The close button finishes without a result.
 */
package it.taldalor.edicola.sceltaedizione;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import it.taldalor.DSApplication;
import it.taldalor.edicola.R;
import it.taldalor.edicola.edicola.AbsActivityEdicola;
import it.taldalor.gele.stats.Stats;
import it.taldalor.hydra.EditionList;
import it.taldalor.hydra.newsstand.NewsstandContainer;
import it.taldalor.utility.AnimationUtils;
import it.taldalor.utility.DSLog;
import it.taldalor.utility.FullScreenActivity;
import it.taldalor.utility.Utility;

public class ActivitySceltaEdizione extends FullScreenActivity {

    private final static String TAG = "ActivitySceltaEdizione";

    /**
     * Public request code for callers that start this screen for a result.
     */
    public final static int REQUEST_CODE = 20001;

    public static final String ARG_PRIMA_SCELTA = "ARG_PRIMA_SCELTA";
    public static final String ARG_RESULT = "ARG_RESULT";

    private boolean primaScelta;

    private Handler handler;

    /**
     * The activity argument is used only as a Context. This overload also sets the first-choice
     * flag.
     */
    public static Intent getIntent(AbsActivityEdicola activityEdicola, boolean primaScelta){
        Intent intent = getIntent(activityEdicola);
        intent.putExtra(ARG_PRIMA_SCELTA, primaScelta);
        return intent;
    }

    public static Intent getIntent(Context context){
        Intent intent = new Intent(context, ActivitySceltaEdizione.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        fullscreen = !Utility.isNormalScreen(this); // Se non è "normal" gestisco il fullscreen altrimenti no
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scelta_edizione);

        // Fades in on entry. finish applies the same fade on exit.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

        ListView listView = (ListView) findViewById(R.id.list_editions);

        EditionList.Item testataPrincipale = DSApplication.getInstance(this).getEditionLists().getTestataPrincipale(this);

        // Saved edition code "B" among editions [A, B, C] gives index 1. With no saved code, or no
        // match, the first row (0) is highlighted.
        int currentEditionPosition = getCurrentEditionPosition(testataPrincipale);
        AdapterSceltaEdizione adapter = new AdapterSceltaEdizione(this, R.layout.activity_scelta_edizione_item, R.id.text_sceltaedizione,
                testataPrincipale.getEditionItems());
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE); // Importante per settare il background sull'item selezionato
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemSelectedListener);

        adapter.setSelectedPosition(currentEditionPosition);

        findViewById(R.id.btn_close).setOnClickListener(onCloseListener);

        // Defaults to false when the extra is missing, as with an intent built by
        // getIntent(Context).
        primaScelta = getIntent().getBooleanExtra(ARG_PRIMA_SCELTA, false);

        if (primaScelta){
            TextView tv = (TextView) findViewById(R.id.textSceltaEdizione);
            tv.setText(R.string.scegli_edizione);
        }

        handler = new Handler();
        if (fullscreen) {
            hide();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every exit fades out over the screen that fades in,
        // whether from the close button or from a choice.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private int getCurrentEditionPosition(EditionList.Item testataPrincipale){
        int result = 0;
        String currentEditionCode = NewsstandContainer.getCurrentEditionCode(this);
        if (currentEditionCode == null){
            return result;
        }
        int index = 0;
        for (EditionList.EditionItem edition : testataPrincipale.getEditionItems()){
            if (edition.getEdition().equals(currentEditionCode)){
                result = index;
                break;
            }
            index++;
        }
        return result;
    }

    private AdapterView.OnItemClickListener onItemSelectedListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The highlight moves at once. The choice is stored only if a newsstand container
            // exists, but the stats event is sent either way.
            EditionList.EditionItem editionItem = (EditionList.EditionItem) parent.getItemAtPosition(position);
            AdapterSceltaEdizione adapter = (AdapterSceltaEdizione) parent.getAdapter();
            adapter.setSelectedPosition(position);

            if (DSApplication.getInstance(ActivitySceltaEdizione.this).getNewsstandContainer() != null){
                DSApplication.getInstance(ActivitySceltaEdizione.this).getNewsstandContainer().saveCurrentEdition(
                        ActivitySceltaEdizione.this, editionItem.getEdition(), editionItem.getEdition_description());
            }

            String edition = editionItem.getEdition();
            if (primaScelta) {
                Stats.openSelezioneEdizione(getApplicationContext(), edition);
            } else {
                Stats.openCambioEdizione(getApplicationContext(), edition);
            }
            DSLog.d(TAG, "Edition Item " + editionItem);

            // Waits 250 ms so the newly highlighted row is shown before the screen closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    // The intent carries no data. The caller learns only that a choice was made,
                    // and the edition itself is stored through saveCurrentEdition.
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }, 250);

        }
    };

    private View.OnClickListener onCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No setResult is called here, so a caller waiting for a result gets the default
            // RESULT_CANCELED.
            AnimationUtils.fadeIn(view);
            finish();
        }
    };
}
