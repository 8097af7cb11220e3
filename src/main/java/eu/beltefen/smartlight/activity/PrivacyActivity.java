/*
 * Shows a static privacy layout under a toolbar used as the support action bar; its up arrow
 * finishes the activity and returns to the caller.
 */
package eu.beltefen.smartlight.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import eu.beltefen.smartlight.R;

public class PrivacyActivity extends AppCompatActivity {
    Toolbar actionBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy);

        actionBar = findViewById(R.id.toolbar_privacy);
        setSupportActionBar(actionBar);
        // getSupportActionBar() is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
