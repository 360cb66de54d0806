package it.taldalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import it.taldalor.edicola.ActivityEdicolaSmartphone;
import it.taldalor.edicola.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        BackendRule.get();
    }

    @Test
    public void startOnAPhoneReachesTheNewsstandWithTheLatestIssue() {
        ActivityEdicolaSmartphone home = App.start(new Intent(Intent.ACTION_MAIN), ActivityEdicolaSmartphone.class);
        assertFalse(home.isOffline());
        assertEquals("Nazionale", ((TextView) home.findViewById(R.id.editionDescription)).getText().toString());
        assertEquals("17 dicembre 2026", ((TextView) home.findViewById(R.id.issueDescription)).getText().toString());
        assertTrue(DSApplication.getInstance(RuntimeEnvironment.getApplication()).getArchiveList().getEditions().size() > 1);
    }
}
