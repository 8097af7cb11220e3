/*
 * Builds a fixed two-level table of light models in a static block. The outer list holds four
 * series and each inner list holds that series' models. ID-A becomes an outer index by subtracting
 * SERIES_START_NUMBER, and an invalid ID-A throws InvalidParameterException. ID-B is offset by the
 * same number to pick the model.
 */
package eu.beltefen.smartlight.entity;

import eu.beltefen.smartlight.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;

/**
 * Maps device IDs to models. ID-A selects the series and ID-B the model within it, both starting at 1.
 */
public class DeviceIdMap {

    public static final Model ML1000D = new Model("ML-1000D", R.drawable.ml1000d);

    /**
     * Uses the same drawable as ML-1000D.
     */
    public static final Model ML2000D = new Model("ML-2000D", R.drawable.ml1000d);

    private static ArrayList<Model> ML_SERIES = new ArrayList<>();

    public static final Model ST800 = new Model("ST-800B", R.drawable.st800b);
    private static ArrayList<Model> ST_SERIES = new ArrayList<>();
    public static final Model RPAD450 = new Model("RPAD-450B", R.drawable.rpad450);
    public static final Model RPAD330 = new Model("RPAD-330B", R.drawable.rpad330);
    private static ArrayList<Model> RPAD_SERIES = new ArrayList<>();
    public static final Model SPL210 = new Model("SPL-210B", R.drawable.spl210);
    public static final Model SPL420 = new Model("SPL-420B", R.drawable.spl420);
    private static ArrayList<Model> SPL_SERIES = new ArrayList<>();

    private static ArrayList<ArrayList<Model>> SERIES = new ArrayList<>();

    private static final int SERIES_START_NUMBER = 1;

    static {
        ML_SERIES.add(ML1000D);
        ML_SERIES.add(ML2000D);

        ST_SERIES.add(ST800);

        // Add order within a series defines ID-B: for RPAD, 1 is RPAD-330B and 2 is RPAD-450B.
        RPAD_SERIES.add(RPAD330);
        RPAD_SERIES.add(RPAD450);

        SPL_SERIES.add(SPL210);
        SPL_SERIES.add(SPL420);

        // Add order defines ID-A: 1 is RPAD, 2 is SPL, 3 is ST and 4 is ML. Reordering changes
        // which model every existing ID pair maps to.
        SERIES.add(RPAD_SERIES);
        SERIES.add(SPL_SERIES);
        SERIES.add(ST_SERIES);
        SERIES.add(ML_SERIES);
    }

    public static Model getModel(int IDA, int IDB) {
        // An invalid ID-A throws InvalidParameterException. ID-B is not checked here, so an
        // out-of-range ID-B throws IndexOutOfBoundsException. Example: (2, 2) gives SPL-420B.
        return SERIES.get(idAToSeriesIndex(IDA)).get(IDB - SERIES_START_NUMBER);
    }

    public static boolean isValidIdA(int deviceIdA) {
        // With four series, valid ID-A values are 1 to 4.
        return SERIES_START_NUMBER <= deviceIdA && deviceIdA < SERIES.size() + SERIES_START_NUMBER;
    }

    public static boolean isValidDeviceId(int deviceIdA, int deviceIdB) {
        // isValidIdA comes first so that && short-circuits before idAToSeriesIndex could throw.
        return isValidIdA(deviceIdA)
                && deviceIdB <= SERIES.get(idAToSeriesIndex(deviceIdA)).size()
                && deviceIdB > 0;
    }

    public static int getSeriesSizeByIdA(int deviceIdA) {
        // Throws InvalidParameterException for an invalid ID-A instead of returning a size.
        return SERIES.get(idAToSeriesIndex(deviceIdA)).size();
    }

    private static int idAToSeriesIndex(int deviceIdA) throws InvalidParameterException {
        if (!isValidIdA(deviceIdA)) {
            throw new InvalidParameterException(
                "deviceIdA must greater or equal to SERIES_START_NUMBER:"
                    + SERIES_START_NUMBER + " or smaller than SERIES_START_NUMBER + size of SERIES: " +
                    (SERIES.size() + SERIES_START_NUMBER));
        }
        return deviceIdA - SERIES_START_NUMBER;
    }
}
