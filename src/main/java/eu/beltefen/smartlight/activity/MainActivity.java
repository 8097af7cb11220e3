/*
 * Hosts the mode tabs and, on first creation, walks a start-up chain: Bluetooth present, Bluetooth
 * enabled (asking the user if not, answered in onActivityResult), advertising supported, location
 * permission (answered in onRequestPermissionsResult), then the one-time agreement dialog. Any
 * failed step ends in buildMsgDialog, whose only button finishes the activity. The shared
 * advertiser service is prepared in onStart and released in onStop, so it is set up only while the
 * activity is visible. The agreement flag lives in this activity's private preferences.
 */
package eu.beltefen.smartlight.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.SmartLightApplication;
import eu.beltefen.smartlight.adapters.ModeTabAdapter;
import eu.beltefen.smartlight.entity.ResourceFactory;
import eu.beltefen.smartlight.util.Permissions;

import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    ViewPager2 viewPager;
    ModeTabAdapter modeTabAdapter;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Fixed page positions; HSI sits at 1 and GEL at 2, so the numbering differs from declaration
     * order.
     */
    public static final int MODE_BI_COLOR = 0, MODE_GEL = 2, MODE_HSI = 1, MODE_EFX = 3;
    public static int TIMEOUT_MILLIS = 5000;
    public static int THRESHOLD_OF_DISPLAY_SM_TITLE = 76;
    public static int THRESHOLD_OF_DISPLAY_SEARCHBAR = 24;
    public static int SCROLL_POSITION_BELOW_LG_TITLE = 48;
    public static int BOTTOM_NAV_TOTAL = 55;
    /**
     * 1 until the agreement is accepted; read with 1 as the default, so a fresh install counts as
     * first time.
     */
    private int is_first_time;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brief);

        setupUI();

        is_first_time = this.getPreferences(Context.MODE_PRIVATE).getInt("is_first_time", 1);
        // A non-null bundle means the activity is being recreated, for example after rotation, so
        // the Bluetooth and permission checks are not run again.
        if( savedInstanceState == null ) {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            // getAdapter() returns null on devices without Bluetooth, which leads to the exit
            // dialog below.
            bluetoothAdapter = bluetoothManager.getAdapter();
            // Is Bluetooth supported on this device?
            if( bluetoothAdapter != null) {
                // Is Bluetooth turned on?
                if( bluetoothAdapter.isEnabled() ) {
                    setupAdvertiserAndLocationPermissions(bluetoothAdapter);
                } else {
                    Intent enableAdapter = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE );
                    // Request code 100 is matched in onActivityResult to continue the chain once
                    // the user answers.
                    startActivityForResult(enableAdapter, 100);
                }
            } else {
                buildMsgDialog(getString(R.string.error_bluetooth_not_available));
            }
        }
    }

    private void setupUI() {
        modeTabAdapter = new ModeTabAdapter(this);
        viewPager = findViewById(R.id.mode_pager);
        viewPager.setAdapter(modeTabAdapter);
        TabLayout tabLayout = findViewById(R.id.mode_tab_layout);
        // The mediator calls getModeTabView for each page position to build that tab's custom
        // view.
        new TabLayoutMediator(tabLayout, viewPager,
                (tab, position) -> tab.setCustomView(getModeTabView(position))).attach();
    }

    private View getModeTabView(int position){
        // Inflated with a null parent, so layout params on the root of tab_item_view_mode are not
        // applied.
        View row = LayoutInflater.from(getApplicationContext()).inflate(R.layout.tab_item_view_mode, null);
        TextView title = row.findViewById(R.id.mode_tab_text);
        ImageView image = row.findViewById(R.id.mode_tab_img);
        // position indexes the ResourceFactory arrays, so they need an entry for every page the
        // adapter reports.
        title.setText(ResourceFactory.MODE_TEXT_RES_ID_ARRAY[position]);
        image.setImageResource(ResourceFactory.MODE_ICON_RES_ID_ARRAY[position]);
        return row;
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    /**
     * Runs on every start, not only the first, pairing with cleanUpAdvService in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        SmartLightApplication.getAdvertiserService(this).prepareAdvService(getApplicationContext());
    }

    @Override
    protected void onStop() {
        super.onStop();
        SmartLightApplication.getAdvertiserService(this).cleanUpAdvService();
    }


    /**
     * Stands in for a URL link in the agreement text, so a tap opens WebActivity with the link's
     * URL as the "url" extra instead of sending it to an outside browser.
     */
    private class ActivitySpan extends ClickableSpan {
        private String mUrl;

        ActivitySpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            Intent web_intent = new Intent(MainActivity.this, WebActivity.class);
            web_intent.putExtra("url", mUrl);
            startActivity(web_intent);
        }
    }

    /**
     * Shows a non-cancelable agreement dialog: Agree stores is_first_time 0 so the dialog never
     * appears again, Reject finishes the activity.
     */
    public void popAgreementWindow(){
        DialogInterface.OnClickListener dialogButtonClickListener = new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                    case DialogInterface.BUTTON_POSITIVE:
                        SharedPreferences sharedPref = getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt("is_first_time", 0);
                        editor.apply();
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        finish();
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        break;
                }
            }
        };

        WebView webView = new WebView(this);
        webView.loadUrl(getString(R.string.agreement_url));
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.NormalDialogTheme);

        TextView msg = new TextView(this);
        msg.setText(R.string.agreement_popup);
        msg.setClickable(false);
        msg.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = msg.getText();
        if (text instanceof Spannable) {
            int end = text.length();
            Spannable spannable = (Spannable) msg.getText();
            URLSpan[] urls = spannable.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            // clearSpans also drops the copied URLSpans, so taps reach only the ActivitySpans
            // added below.
            style.clearSpans();//should clear old spans
            for (URLSpan url : urls) {
                ActivitySpan activitySpan = new ActivitySpan(url.getURL());
                // Start and end come from the original text, so each ActivitySpan covers the same
                // characters as the link it replaces.
                style.setSpan(activitySpan, spannable.getSpanStart(url), spannable.getSpanEnd(url), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            msg.setText(style);
        }
        int padding_hor = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        int padding_ver = getResources().getDimensionPixelSize(R.dimen.thin_margin);
        msg.setPadding(padding_hor, padding_ver, padding_hor, padding_ver);
        // Both buttons share one listener that switches on the button id.
        builder.setView(msg)
                .setTitle(R.string.user_agreement_privacy)
                .setNegativeButton(R.string.reject, dialogButtonClickListener)
                .setPositiveButton(R.string.agree, dialogButtonClickListener)
                .setCancelable(false)
                .create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == Permissions.LOCATION_REQUEST_CODE ){
            // An empty result array (an interrupted request) counts as a denial and ends in the
            // exit dialog; only the first permission's result is checked.
            if((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                prepareAgreementForFirstTime();
            }else{
                buildMsgDialog(getString(R.string.error_location_permission_missing));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the enable-Bluetooth request from onCreate is handled; declining it leads to the
        // exit dialog.
        if(requestCode == 100) {
            if( resultCode == RESULT_OK ) {
                setupAdvertiserAndLocationPermissions(bluetoothAdapter);
            } else {
                buildMsgDialog(getString(R.string.error_bluetooth_disabled));
            }
        }
    }

    private void setupAdvertiserAndLocationPermissions(BluetoothAdapter adapter){
        // Advertising support is checked first, so a device that cannot advertise stops here
        // without being asked for location.
        if(SmartLightApplication.getAdvertiserService(this).isAdvertingSupported(this)){
            setupLocationPermission();
        }else{
            buildMsgDialog(getString(R.string.error_bluetooth_adv_not_available));
        }
    }


    /**
     * Setup Location permission
     */
    private void setupLocationPermission(){
        // If already granted, the chain goes straight to the agreement step; otherwise the answer
        // to the system prompt arrives in onRequestPermissionsResult.
        if(Permissions.checkLocationPermissionGranted(this)) {
            prepareAgreementForFirstTime();
        }else{
            Permissions.requestLocationPermission(this);
        }
    }

    private void prepareAgreementForFirstTime() {
        String locale = Locale.getDefault().getLanguage();
        // The agreement is shown only to first-time users whose default language is "zh"; everyone
        // else continues without a dialog.
        if(is_first_time==1 && locale.equals("zh")){
            popAgreementWindow();
        }
    }

    /**
     * Terminal error dialog: it cannot be cancelled, and OK finishes the activity.
     */
    private void buildMsgDialog(String message){
        AlertDialog.Builder builder
                = new AlertDialog.Builder(this, R.style.NormalDialogTheme);
        builder.setTitle(getText(R.string.exiting_app));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (DialogInterface di, int i) -> finish());
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }
}
