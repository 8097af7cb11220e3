/*
 * Opens one of three web pages chosen by a key in the "url" extra (privacy, contact_us or
 * user_agreement), each resolved to a URL string resource. A missing or unknown key loads nothing,
 * so the WebView stays blank. The toolbar matches AboutActivity's back-only layout and is titled
 * after the about screen it returns to.
 */
package eu.beltefen.smartlight.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import eu.beltefen.smartlight.R;

public class WebActivity extends AppCompatActivity {

    private ImageButton mBackNav, mRightTopBtn;
    private TextView mToolbarLgTitle, mToolbarParentTitle;
    private TextView mToolbarSmTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent web_intent = getIntent();
        String target_url = web_intent.getStringExtra("url");
        setContentView(R.layout.activity_web);

        WebView webview = findViewById(R.id.web_view);

        // The comparisons are exact and case-sensitive, so "Privacy" would match nothing.
        if( target_url != null ) {
            if( target_url.equals("privacy") ) { loadPrivacyWeb(webview); }
            if( target_url.equals("contact_us") ) { loadContactUsWeb(webview); }
            if( target_url.equals("user_agreement") ) { loadUserAgreementWeb(webview); }
        }

        mRightTopBtn = findViewById(R.id.top_right_corner_btn);
        mBackNav = findViewById(R.id.back_nav);
        mToolbarLgTitle = findViewById(R.id.toolbar_lg_title);
        mToolbarSmTitle = findViewById(R.id.toolbar_title);
        mToolbarParentTitle = findViewById(R.id.toolbar_parent_title);

        mToolbarLgTitle.setVisibility(View.GONE);
        mBackNav.setVisibility(View.VISIBLE);
        mToolbarParentTitle.setVisibility(View.VISIBLE);
        mToolbarParentTitle.setText(R.string.title_about);
        mRightTopBtn.setVisibility(View.GONE);

        // onBackPressed finishes this activity, returning to whichever screen started it.
        mBackNav.setOnClickListener(view -> onBackPressed());
        mToolbarParentTitle.setOnClickListener(view -> mBackNav.performClick());
    }

    @SuppressLint("setJavaScriptEnabled")
    private void loadPrivacyWeb(WebView webview){
        webview.loadUrl(getString(R.string.privacy_url));
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webview.setWebViewClient(new WebViewClient());
    }

    /**
     * Loaded with the WebView's default settings and no client, so JavaScript stays off and tapped
     * links may open outside the app.
     */
    private void loadUserAgreementWeb(WebView webview){
        webview.loadUrl(getString(R.string.agreement_url));
    }

    @SuppressLint("setJavaScriptEnabled")
    private void loadContactUsWeb(WebView webview){
        webview.loadUrl(getString(R.string.contactus_url));
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webview.setWebViewClient(new WebViewClient());
    }
}
