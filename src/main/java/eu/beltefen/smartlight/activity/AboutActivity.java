/*
 * Shows the about screen: a back-only toolbar, the installed version name, and buttons that open
 * the privacy, contact and agreement pages or start an update check. Page buttons pass WebActivity
 * short keys rather than addresses, and WebActivity maps each key to its URL resource.
 */
package eu.beltefen.smartlight.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.util.Util;

public class AboutActivity extends AppCompatActivity {
    private ImageButton mBackNav, mRightTopBtn;
    private TextView mToolbarLgTitle, mToolbarParentTitle;
    private TextView mToolbarSmTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        Button contact_us = findViewById(R.id.contact_us);
        TextView agreement = findViewById(R.id.user_agreement);
        TextView privacy = findViewById(R.id.privacy_declaration);
        Button check_update = findViewById(R.id.check_update);

        mRightTopBtn = findViewById(R.id.top_right_corner_btn);
        mBackNav = findViewById(R.id.back_nav);
        mToolbarLgTitle = findViewById(R.id.toolbar_lg_title);
        mToolbarSmTitle = findViewById(R.id.toolbar_title);
        mToolbarParentTitle = findViewById(R.id.toolbar_parent_title);

        // Hides the large title and top-right button, leaving a back arrow plus a parent title
        // that forwards its clicks to the arrow.
        mToolbarLgTitle.setVisibility(View.GONE);
        mBackNav.setVisibility(View.VISIBLE);
        mToolbarParentTitle.setVisibility(View.VISIBLE);
        mToolbarParentTitle.setText(R.string.back);
        mRightTopBtn.setVisibility(View.GONE);

        mBackNav.setOnClickListener(view -> onBackPressed());
        mToolbarParentTitle.setOnClickListener(view -> mBackNav.performClick());

        privacy.setClickable(true);
        agreement.setClickable(true);

        // Each key must match a string WebActivity compares against, or the opened page stays
        // empty.
        privacy.setOnClickListener(view -> startWebViewActivity("privacy"));
        contact_us.setOnClickListener(view -> startWebViewActivity("contact_us"));
        agreement.setOnClickListener(view -> startWebViewActivity("user_agreement"));

        TextView version_num = findViewById(R.id.version_number);
        // Read from the installed package; if the lookup fails the text view keeps whatever the
        // layout set.
        try {
            version_num.setText(this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionName);
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // Version comparison and any prompt are left to Util.checkLatestVersion with this activity
        // as context.
        check_update.setOnClickListener(view -> {
            Util.checkLatestVersion(this);
        });
    }

    /**
     * The "url" extra carries the page key, not an address.
     */
    private void startWebViewActivity(String URL){
        Intent web_intent = new Intent(this, WebActivity.class);
        web_intent.putExtra("url", URL);
        startActivity(web_intent);
    }
}
