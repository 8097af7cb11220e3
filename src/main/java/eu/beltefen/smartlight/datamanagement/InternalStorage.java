/*
 * Holds the file names and entry keys for three stored data sets (display settings, saved
 * favourites and saved devices), and captures the app's private files directory from the Context
 * given at construction.
 */
package eu.beltefen.smartlight.datamanagement;

import android.content.Context;

import java.io.File;

public class InternalStorage {
    /**
     * The setting file name and its keys are public; each string must stay identical wherever the
     * same setting is read or written, or the entry will not be found.
     */
    public static final String SETTING_FILENAME = "MettleSetting";
    public static final String SETTING_BRIEF_TYPE = "brief_display_type";
    public static final String SETTING_BRIEF_GROUP = "brief_display_group";
    public static final String SETTING_BRIEF_LIGHT = "brief_display_light";
    public static final String SETTING_MODE = "display_mode";
    /**
     * A favourite is stored by its name, light type, power and CCT under these keys.
     */
    private static final String FAV_FILENAME = "MettleSavedFavourites";
    private static final String FAV_NAME = "fav_name";
    private static final String FAV_TYPE = "fav_type";
    private static final String FAV_POWER = "fav_power";
    private static final String FAV_CCT = "fav_cct";
    /**
     * A saved device uses these keys for its identity (name, description, MAC address, ida and
     * idb), its state (battery, connected), its feature type with CCT and power, and its group
     * data with a selected flag and a list.
     */
    private static final String DEVICES_FILENAME = "MettleSavedDevices";
    private static final String PRODUCT_TITLE = "name";
    private static final String PRODUCT_DESCRIPTION = "description";
    private static final String PRODUCT_MAC_ADDRESS = "macAddress";
    private static final String PRODUCT_IDA = "ida";
    private static final String PRODUCT_IDB = "idb";
    private static final String PRODUCT_BATTERY = "battery";
    private static final String PRODUCT_CONNECTED = "connected";
    private static final String PRODUCT_FEATURE_TYPE = "featureType";
    private static final String PRODUCT_CCT = "cct";
    private static final String PRODUCT_POWER = "power";
    private static final String PRODUCT_LIGHT = "light";
    private static final String PRODUCT_GROUP = "group";
    private static final String PRODUCT_GROUP_SELECTED = "selected";
    private static final String PRODUCT_GROUP_LIST = "list";
    private Context mContext;
    private File mDir;

    public InternalStorage(Context context) {
        mContext = context;
        // getFilesDir resolves the app-private internal storage directory once, at construction.
        mDir = context.getFilesDir();
    }
}
