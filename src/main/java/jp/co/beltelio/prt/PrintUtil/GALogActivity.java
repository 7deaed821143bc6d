/*
 * Shows the log string passed in the launching intent as selectable text inside a scroll view, so
 * a long log can be read and copied.
 */
package jp.co.beltelio.prt.PrintUtil;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the analytics hits that AnalyticsTracker2 recorded, handed over as KEY_GA_LOG_STRING.
 */
public class GALogActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextIsSelectable(true);
        // A missing extra gives null, which the text view shows as empty.
        text.setText(getIntent().getStringExtra("KEY_GA_LOG_STRING"));
        ScrollView scroller = new ScrollView(this);
        scroller.addView(text);
        setContentView(scroller);
    }
}
