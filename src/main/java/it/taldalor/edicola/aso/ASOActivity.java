/*
 * Shows a prompt whose message and three button labels come from DSApplication services looked up
 * by key. The first two buttons finish with RESULT_OK and their aso_button link in the "url"
 * extra, which the launching activity routes by REQUEST_CODE. The third button calls
 * AsoManager.resetAsoSecondOpen and finishes with no result data.
 */
package it.taldalor.edicola.aso;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.taldalor.DSApplication;
import it.taldalor.edicola.R;

public class ASOActivity extends AppCompatActivity {
    /**
     * Callers pass this to startActivityForResult so that onActivityResult can tell this prompt's
     * result apart from others.
     */
    public static final int REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aso_view);
        final DSApplication app = DSApplication.getInstance(this);
        TextView aso_message = (TextView) findViewById(R.id.aso_message);
        TextView aso_btn1 = (TextView) findViewById(R.id.aso_btn1);
        TextView aso_btn2 = (TextView) findViewById(R.id.aso_btn2);
        TextView aso_btn3 = (TextView) findViewById(R.id.aso_btn3);
        aso_message.setText(app.getService("aso_message"));
        aso_btn1.setText(app.getService("aso_button1_txt"));
        aso_btn2.setText(app.getService("aso_button2_txt"));
        aso_btn3.setText(app.getService("aso_button3_txt"));
        // The two links are read once here and captured by the click listeners below; the third
        // button has no link.
        final String link1 = app.getService("aso_button1_link");
        final String link2 = app.getService("aso_button2_link");
        aso_btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(link1);
            }
        });
        aso_btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLink(link2);
            }
        });
        aso_btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the result at RESULT_CANCELED, so the caller
                // opens nothing; the reset only changes when the prompt is next due.
                AsoManager.getManager(ASOActivity.this).resetAsoSecondOpen();
                finish();
            }
        });
    }

    private void openLink(String link) {
        setResult(RESULT_OK, new Intent().putExtra("url", link));
        finish();
    }
}
