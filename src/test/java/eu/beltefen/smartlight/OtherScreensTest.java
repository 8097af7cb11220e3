/*
 * Robolectric tests for the screens outside the light controls. About opens each of its three web
 * pages by intent, and each back arrow finishes its activity. The privacy toolbar's up arrow
 * closes that screen. An alert dialog shows when MainActivity comes up after the app was in the
 * background, but not when moving between the app's own activities.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.dialogWith;
import static eu.beltefen.smartlight.Screens.idle;
import static eu.beltefen.smartlight.Screens.string;
import static eu.beltefen.smartlight.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import eu.beltefen.smartlight.activity.AboutActivity;
import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.activity.PrivacyActivity;
import eu.beltefen.smartlight.activity.WebActivity;
import eu.beltefen.smartlight.util.AppLifecycleHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** About and its web pages, the privacy screen, and the foreground alert. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Test
    public void aboutShowsVersionAndOpensEachPage() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("v1.0.1", text(about.getWindow().getDecorView(), R.id.version_number));
        int[][] pages = {{R.id.contact_us, R.string.contactus_url},
                {R.id.privacy_declaration, R.string.privacy_url}, {R.id.user_agreement, R.string.agreement_url}};
        for (int[] page : pages) {
            about.findViewById(page[0]).performClick();
            // Each click's intent is built into a WebActivity, which must load the URL held in the
            // matching string resource.
            Intent intent = shadowOf(about).getNextStartedActivity();
            WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(string(page[1]), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
            web.findViewById(R.id.back_nav).performClick();
            assertTrue(web.isFinishing());
        }
        about.findViewById(R.id.back_nav).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void privacyUpArrowClosesTheScreen() {
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        Toolbar toolbar = privacy.findViewById(R.id.toolbar_privacy);
        // The up arrow is found as an ImageButton child of the toolbar, not by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) child.performClick();
        }
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void alertWhenAnActivityStartsWhileTheAppWasInTheBackground() throws Exception {
        // a new process: nothing has been resumed or stopped yet
        for (String counter : new String[]{"resumed", "stopped"}) {
            // These counters are private statics of AppLifecycleHelper that outlive a single test,
            // so reflection zeroes them to look like a fresh process.
            Field field = AppLifecycleHelper.class.getDeclaredField(counter);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
        ActivityController<MainActivity> main = Screens.startMain();
        assertNotNull("launched from outside the app", dialogWith(string(R.string.alert)));

        // Clears the recorded dialogs so the next check sees only new ones.
        ShadowDialog.reset();
        main.get().findViewById(R.id.about).performClick();
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(main.get()).getNextStartedActivity());
        // These calls follow the order Android uses when one activity opens over another and then
        // returns: the new activity resumes before the old one stops, so no activity is in the
        // background between steps.
        main.pause();
        about.setup();
        main.stop();
        about.pause();
        main.restart().start().resume();
        about.stop().destroy();
        idle();
        assertNull("moving inside the app", dialogWith(string(R.string.alert)));

        // Stopping the only activity and then restarting it is the app going to the background and
        // coming back.
        main.pause().stop();
        main.restart().start().resume();
        idle();
        assertNotNull("back from the background", dialogWith(string(R.string.alert)));
    }
}
