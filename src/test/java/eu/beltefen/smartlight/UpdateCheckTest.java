/*
 * Tests the About screen's update check against a local HTTP server, whose address reaches the app
 * through the system property Util.VERSION_URL_PROPERTY. serve() starts that server, or picks a
 * port nobody listens on. checkUpdate() opens About, taps check update and polls for a toast or
 * the new-version dialog, and stop() shuts the server and clears the property after each test. The
 * answers are JSON with version, url, info and infozh. The tests expect v1.0.1 to count as the
 * installed version, so only later versions raise the dialog.
 */
package eu.beltefen.smartlight;

import static eu.beltefen.smartlight.Screens.dialogWith;
import static eu.beltefen.smartlight.Screens.idle;
import static eu.beltefen.smartlight.Screens.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sun.net.httpserver.HttpServer;

import eu.beltefen.smartlight.activity.AboutActivity;
import eu.beltefen.smartlight.util.Util;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** About -> check update, against a version server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private HttpServer server;

    /** Answers GET /version with this body on a free port of 127.0.0.1; null: nothing listens there. */
    private void serve(String body) throws Exception {
        int port;
        if (body == null) {
            // Port 0 lets the system pick a free port. The socket closes at the end of the try,
            // leaving a port where nothing listens, so the app's request cannot connect.
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        } else {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            port = server.getAddress().getPort();
            server.createContext("/version", exchange -> {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                // The content length is the byte count of the UTF-8 body, not its char count, so
                // non-ASCII text is framed correctly.
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            // With no executor set, HttpServer answers on the thread that start() creates, so
            // requests are served while the test thread polls.
            server.start();
        }
        System.setProperty(Util.VERSION_URL_PROPERTY, "http://127.0.0.1:" + port + "/version");
    }

    @After
    public void stop() {
        // server stays null after serve(null). After a stop() called mid-test, the next serve()
        // replaces the server, so this stops the newer one.
        if (server != null) server.stop(0);
        System.clearProperty(Util.VERSION_URL_PROPERTY);
    }

    /** Taps "check update" on About and waits up to five seconds for a dialog or a toast. */
    private AboutActivity checkUpdate() throws InterruptedException {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.check_update).performClick();
        // The wait ends on whichever appears first. On timeout it returns quietly and the test's
        // own asserts fail.
        Screens.waitFor(5000, () -> ShadowToast.getLatestToast() != null || dialogWith(string(R.string.new_version_found)) != null);
        return about;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void laterVersionOffersItsDownload() throws Exception {
        // The fixture file is read relative to the working directory. The asserts below expect it
        // to announce v1.0.2 with an info text and a download URL.
        serve(new String(Files.readAllBytes(Paths.get("stubs/version-server/version")), StandardCharsets.UTF_8));
        AboutActivity about = checkUpdate();
        AlertDialog dialog = (AlertDialog) dialogWith(string(R.string.new_version_found));
        // The message is ask_for_update with the server's info appended directly, with no
        // separator.
        assertEquals(string(R.string.ask_for_update) + "Version 1.0.2 makes effects start faster.", message(dialog));
        // The app logs the received version under the Version tag, which ShadowLog captures.
        assertEquals("v1.0.2", ShadowLog.getLogsForTag("Version").get(0).msg);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://vendor.example/download", download.getDataString());
    }

    @Test
    public void sameVersionSaysNoLaterVersion() throws Exception {
        // Equal to the installed version, so the toast is shown instead of the dialog.
        serve("{\"version\":\"v1.0.1\",\"url\":\"u\",\"info\":\"i\",\"infozh\":\"z\"}");
        checkUpdate();
        assertEquals(string(R.string.no_later_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionsOfOtherLengthsCompareByEveryPart() throws Exception {
        serve("{\"version\":\"v1.0\",\"url\":\"u\",\"info\":\"i\",\"infozh\":\"z\"}");
        checkUpdate();
        assertEquals(string(R.string.no_later_version), ShadowToast.getTextOfLatestToast());
        // The first toast is reset away, or the second wait would end on it at once.
        stop();
        ShadowToast.reset();
        serve("{\"version\":\"v1.0.1.1\",\"url\":\"u\",\"info\":\"i\",\"infozh\":\"z\"}");
        checkUpdate();
        assertNotNull(dialogWith(string(R.string.new_version_found)));
    }

    @Test
    public void brokenAnswerOffersTheOfficialDownloadLink() throws Exception {
        // No url and no infozh. The dialog still appears, showing ask_for_update alone, and its
        // download button falls back to official_download_link.
        serve("{\"version\":\"v1.0.2\",\"info\":\"i\"}");
        AboutActivity about = checkUpdate();
        AlertDialog dialog = (AlertDialog) dialogWith(string(R.string.new_version_found));
        assertEquals(string(R.string.ask_for_update), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.official_download_link), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void unreachableServerShowsNetworkError() throws Exception {
        serve(null);
        checkUpdate();
        // Checked with startsWith because more text may follow network_error. The failure message
        // shows the actual toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(string(R.string.network_error)));
    }
}
