/*
 * Collects static helpers with no shared state: conversion, comparison and hex or text formatting
 * of byte and Byte arrays, a MAC string built from a fixed prefix plus device text, a warm-to-cool
 * tint for a slider position, soft keyboard toggling and an update check. The update check sends a
 * GET for a JSON version record through a shared Volley queue. Its callbacks pick the info text
 * for the device language, compare the server version with the installed one, and end in a dialog
 * or a toast. The two dialog builders differ in whether the server's download URL may be opened.
 */
package eu.beltefen.smartlight.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.entity.NewVersionInfo;

import java.nio.charset.StandardCharsets;
import java.util.Formatter;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A util class, provides utilities for transferring and storing data.
 */
public class Util {

    public static String FROM_LUANCH = "IS_LUANCHING";
    /**
     * Scheme and host, joined by :// with no path or trailing slash, that a download URL from the
     * server must equal exactly before it is opened.
     */
    private static String OFFICIAL_DOWNLOAD_LINK = "http://vendor.example";
    /** System property naming the version server's URL in place of the default address. */
    public static final String VERSION_URL_PROPERTY = "smartlight.version.url";

    private Util() {
    }

    //convert byte array to String
    public static String byteArrayToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        // Each byte becomes two lowercase hex digits and a space, so {0x0A, (byte) 0xFF} gives "0a
        // ff " with a trailing space; a negative byte prints as its unsigned value.
        Formatter formatter = new Formatter();
        for (byte byteType : byteArray) {
            formatter.format("%02x ", byteType);
        }
        return formatter.toString();
    }

    //convert byte array to mac address
    public static String macAddressByteToStr(Byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        // The bytes are decoded as UTF-8 text and read two characters at a time, so the text must
        // have even length or the last substring runs past the end. Example: text "A1B2C3" gives
        // "9C:A5:25:A1:B2:C3".
        String ascii = byteArrayToAscii(BytesTobytes(byteArray));
        String result = "9C:A5:25";
        for (int i=0;i<ascii.length();i++) {
            if (i%2 == 0) {
                result += ":";
                result += ascii.substring(i,i+2);
            }
        }
        return result;
    }

    public static String macAddressByteToStr(byte[] byteArray) {
        if (byteArray == null) {
            return null;
        }
        String ascii = byteArrayToAscii(byteArray);
        String result = "9C:A5:25";
        // Unlike the Byte[] version, only the first six characters are used, so longer text still
        // gives three groups and text under six characters throws.
        for (int i=0;i<6;i++) {
            if (i%2 == 0) {
                result += ":";
                result += ascii.substring(i,i+2);
            }
        }
        return result;
    }

    // convert byte array to a UTF-8 String
    public static String byteArrayToAscii(byte[] byteArray) {
        // Bytes that do not form valid UTF-8 become replacement characters instead of throwing.
        return new String(byteArray, StandardCharsets.UTF_8);
    }

    // convert Byte[] to byte[]
    public static byte[] BytesTobytes(Byte[] bytes) {

        // A null array throws NullPointerException, and so does a null element when it is unboxed.
        byte[] buffer = new byte[bytes.length];
        int i = 0;
        for (Byte b : bytes) {
            buffer[i++] = b;
        }
        return buffer;
    }

    public static Byte[] bytesToBytes(byte[] bytes) {
        Byte[] buffer = new Byte[bytes.length];
        int i = 0;
        for (byte b : bytes) {
            buffer[i++] = b;
        }
        return buffer;
    }

    public static boolean isSameByteArray(byte[] b1, byte[] b2) {
        // Null arrays throw; arrays of different length are unequal without reading content,
        // otherwise the first differing index returns false.
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean isSameByteArray(byte[] b1, Byte[] b2) {
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            // Each Byte is unboxed for the comparison, so a null element in b2 throws instead of
            // counting as a mismatch.
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }

    public static String toTwoDigits(int i) {
        // Pads single digits, e.g. 7 gives "07" while 12 gives "12"; every value under 10,
        // negative ones too, gets the leading zero.
        if (i < 10) {
            return "0" + i;
        }
        return Integer.toString(i);
    }

    public static boolean isVisible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    public static int calculateColorTemperatureTintByProgress(int progress, int max) {
        // Progress 0 gives warm (249, 215, 140), half gives white (249, 249, 249) and max gives
        // cool (140, 215, 249); e.g. with max 100, progress 25 gives (249, 232, 194) and 75
        // mirrors it to (194, 232, 249).
        int half = max / 2;

        int red = 249;
        int green;
        int blue;

        if (progress > half) {
            // Mirrors the upper half onto the lower so both sides share the same ramps, with red
            // now rising toward the middle instead of blue.
            progress = max - progress;
            red = Util.sideColorChange(progress, half);
            green = Util.greenChange(progress, half);
            blue = 249;
        } else {
            green = Util.greenChange(progress, half);
            blue = Util.sideColorChange(progress, half);
        }

        return Color.rgb(red, green, blue);
    }

    private static int sideColorChange(int progress, int half) {
        // Linear from 140 at progress 0 to 249 at half, cut to an int; the double division means a
        // half of 0 yields infinity or NaN, not an exception.
        return (int) (140 + 109 * (double) progress / half);
    }

    private static int greenChange(int progress, int half) {
        // Linear from 215 at progress 0 to 249 at half, the smallest swing of the three channels.
        return (int) (215 + 34 * (double) progress / half);
    }

    public static void showKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the current state, so calling this while the keyboard is already
        // shown can hide it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void closeKeyboard(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Same toggle call as showKeyboard, differing only in the flags passed.
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
    }

    public static void checkLatestVersion(Context context) {

        // Instantiate the RequestQueue, once for the app.
        VollyRequestQueue queue = VollyRequestQueue.getInstance(context);

        // The system property, when set, takes the place of the default address; it is read on
        // every call.
        String url = System.getProperty(VERSION_URL_PROPERTY, "http://203.0.113.10:3000/version");

        // Request a json response from the provided URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // latest version eg "1.0.0"
                        String latestVersion;
                        // download url
                        String download;
                        // version information
                        String infoExp;

                        // retrieve latest version from response first, then
                        // compare with local version.
                        try {
                            // A missing version, url or locale-specific info key throws
                            // JSONException and lands in the catch below.
                            latestVersion = response.getString("version");
                            download = response.getString("url");
                            // if it is running in zh locale, pass in the info
                            // that is in Chinese
                            Locale locale;
                            // API 24 and later report a locale list whose first entry is the
                            // preferred one; older versions have only the single deprecated locale
                            // field.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                locale = context.getResources().getConfiguration().getLocales().get(0);
                            } else {
                                locale = context.getResources().getConfiguration().locale;
                            }
                            // Compares language codes only, so any Chinese region or script
                            // variant gets infozh.
                            if (locale.getLanguage().equals(new Locale("zh").getLanguage())) {
                                infoExp = response.getString("infozh");

                            } else {
                                infoExp = response.getString("info");
                            }
                        } catch (JSONException e) {
                            Log.e("VersionChecking", "Break json data from " +
                                    "http://203.0.113.10:3000/version");

                            // on broken data, offer the official download link instead
                            buildAskForUpdateDialog(context);
                            // Returning here skips the version comparison, which needs all three
                            // values.
                            return;
                        }
                        NewVersionInfo newVersionInfo =
                                new NewVersionInfo(latestVersion, download, infoExp);

                        try {
                            // versionName is the installed app's version string, which
                            // NewVersionInfo compares against the server's version.
                            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

                            if (newVersionInfo.isLaterThan(versionName)) {
                                buildAskForUpdateDialog(context, newVersionInfo);
                            } else {
                                // Shown whenever isLaterThan returns false.
                                Toast.makeText(context, R.string.no_later_version, Toast.LENGTH_SHORT).show();

                            }
                            Log.d("Version", newVersionInfo.getVersionStr());
                        } catch (PackageManager.NameNotFoundException e) {
                            // Only logged, so neither a dialog nor a toast appears in this case.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Show the network error with the server address hidden
                Log.e("NetWork", error.getMessage() == null ? "No msg" : error.getMessage());
                // A null message becomes empty, so split still yields one element and the reason
                // stays empty.
                String message = error.getMessage() == null ? "" : error.getMessage();
                // The slash form is replaced first so no stray slash is left, then the text is
                // split at colons. Example: "a: b: c" splits to "a", " b", " c" and the loop below
                // keeps " b c", dropping the first part and every colon.
                String[] s = message.replace("/203.0.113.10:3000", "server").replace("203.0.113.10:3000", "server").split(":");
                String reason = "";
                for (int i = 1; i < s.length; i++) {
                    reason += s[i];
                }
                String resultText = context.getString(R.string.network_error) + reason;

                Toast.makeText(context, resultText, Toast.LENGTH_LONG).show();
            }
        });

        // Add the request to the RequestQueue.
        queue.addToRequestQueue(jsonObjectRequest);
    }

    private static void buildAskForUpdateDialog(Context context, NewVersionInfo newVersionInfo) {
        // Appends the server's info text to the question and offers OK to open the download link
        // or Later to dismiss.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NormalDialogTheme);
        builder.setTitle(context.getString(R.string.new_version_found));
        builder.setMessage(context.getString(R.string.ask_for_update) +
                newVersionInfo.getInfo());
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // Path, query and port of the server URL play no part in the check; a URL with no
            // scheme or host puts "null" into the joined string, so it never matches and the
            // official link is used.
            Uri download = Uri.parse(newVersionInfo.getDownloadUrl());
            // Only a link on the official site is opened; any other gives the official download link.
            if (!OFFICIAL_DOWNLOAD_LINK.equals(download.getScheme() + "://" + download.getHost()))
                download = Uri.parse(context.getString(R.string.official_download_link));
            // Opens the link with whichever app handles ACTION_VIEW for that URI.
            Intent intent = new Intent(Intent.ACTION_VIEW, download);
            context.startActivity(intent);
        });
        builder.setNeutralButton(R.string.later, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Used when the server data is broken: same title and buttons, but no info text, and OK always
     * opens the official download link from resources.
     */
    private static void buildAskForUpdateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.NormalDialogTheme);
        builder.setTitle(context.getString(R.string.new_version_found));
        builder.setMessage(context.getString(R.string.ask_for_update));
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.official_download_link)));
            context.startActivity(intent);
        });
        builder.setNeutralButton(R.string.later, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.create().show();
    }

    public static int byteToIntDecimal(byte b) {
        // Maps a signed byte to 0 through 255: -1 gives 255, -128 gives 128 and 127 stays 127.
        return (b >= 0 ? b : (256 + b)) % 256;
    }
}
