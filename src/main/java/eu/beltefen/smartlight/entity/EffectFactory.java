/*
 * Builds two static lists indexed by effect ID 0-9 the first time each is requested while empty.
 * One holds EffectType descriptors: name, two parameter labels with min and max, an icon, and for
 * some effects lists of item labels. The other holds a default EfxFeature per effect. The ID
 * constants index both lists, so entries must be added in constant order.
 */
package eu.beltefen.smartlight.entity;

import eu.beltefen.smartlight.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Use to define the information of effects.
 * This Factory class is the library of different effects. Please add new effect into correct corner here.
 */
public class EffectFactory {

    /**
     * Loop bound in initializeEffectTypes; each per-effect array there must have exactly this many
     * entries.
     */
    public static final int MAX_EFFECT_NUM = 10;

    /**
     * Be from 0 to 9 for each of all effects. You could use these public constant field to determine which effect you would like to use.
     */
    public static final int COLOR_CHASING = 0;
    public static final int LIGHTNING = 1;
    public static final int COP_CAR = 2;
    public static final int PAPARAZZI = 3;
    public static final int STROBE = 4;
    public static final int FIREWORKS = 5;
    public static final int PULSING = 6;
    public static final int EXPLOSION = 7;
    public static final int TELEVISION = 8;
    public static final int FIRE = 9;

    /**
     * The private constructor prevents instances; all access is static.
     */
    private EffectFactory() {
    }

    private static ArrayList<EffectType> effectTypes = new ArrayList<>();

    public static ArrayList<EffectType> getEffectTypeList() {
        if (effectTypes.isEmpty()) initializeEffectTypes();

        return effectTypes;
    }

    private static ArrayList<EfxFeature> defaultEffects = new ArrayList<>();

    public static ArrayList<EfxFeature> getDefaultEffectList() {
        if (defaultEffects.isEmpty()) initDefaultEffectList();

        return defaultEffects;
    }

    private static void initializeEffectTypes() {
        // These arrays are parallel: position i describes the effect whose constant equals i, so
        // moving an entry in one array means moving it in all of them.
        int[] centerParameterNameResId = new int[]{R.string.color_chasing_para1, R.string.lightning_para1, R.string.cop_car_para1, R.string.paparazzi_para1, R.string.strobe_para1,
                R.string.fireworks_para1, R.string.pulsing_para1, R.string.explosion_para1, R.string.tv_para1, R.string.fire_para1};
        int[] rightParameterNameResId = new int[]{R.string.color_chasing_para2, R.string.lightning_para2, R.string.cop_car_para2, R.string.paparazzi_para2, R.string.strobe_para2,
                R.string.fireworks_para2, R.string.pulsing_para2, R.string.explosion_para2, R.string.tv_para2, R.string.fire_para2};
        int[] iconResId = new int[]{R.drawable.color_chasing, R.drawable.lightning, R.drawable.copcar, R.drawable.flash, R.drawable.strobe, R.drawable.fireworks,
                R.drawable.pulse, R.drawable.explode, R.drawable.tv, R.drawable.fire};
        // Ranges are inclusive. For example, STROBE's center runs 0..104 and its right parameter
        // 1..10.
        int[] centerParameterMin = new int[]{3, 1, 1, 1, 0, 1, 0, 0, 1, 1};
        int[] centerParameterMax = new int[]{10, 3, 3, 2, 104, 3, 104, 104, 3, 3};
        int[] rightParameterMin = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        int[] rightParameterMax = new int[]{10, 10, 3, 10, 10, 10, 8, 8, 10, 10};
        int[] nameResId = new int[]{R.string.color_chasing, R.string.lightning, R.string.cop_car, R.string.paparazzi, R.string.strobe, R.string.fireworks,
                R.string.pulsing, R.string.explosion, R.string.tv, R.string.fire};

        for (int i = 0; i < MAX_EFFECT_NUM; i++) {

            EffectType type = new EffectType(nameResId[i], centerParameterNameResId[i],
                    rightParameterNameResId[i], centerParameterMin[i], centerParameterMax[i],
                    rightParameterMin[i], rightParameterMax[i], iconResId[i]);
            effectTypes.add(type);
        }

        // Cop car's three center labels cover center values 1..3, and its three right labels cover
        // right values 1..3; a value v reads entry v − min.
        Integer[] copCarCenterPara = new Integer[]{R.string.cop_car_stl_1,
                R.string.cop_car_stl_2, R.string.cop_car_stl_3};
        effectTypes.get(COP_CAR).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(copCarCenterPara)));
        Integer[] copCarRightPara = new Integer[]{R.string.cop_car_pttn_1,
                R.string.cop_car_pttn_2, R.string.cop_car_pttn_3};
        effectTypes.get(COP_CAR).setRightItemNameResIdList(new ArrayList<>(Arrays.asList(copCarRightPara)));

        // Three labels cover lightning's center range 1..3, and paparazzi's two labels below cover
        // its range 1..2.
        Integer[] lightningCenterPara = new Integer[]{R.string.lightning_stl_1,
                R.string.lightning_stl_2, R.string.lightning_stl_3};
        effectTypes.get(LIGHTNING).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(lightningCenterPara)));

        Integer[] paparazziCenterPara = new Integer[]{R.string.paparazzi_stl_1,
                R.string.paparazzi_stl_2};
        effectTypes.get(PAPARAZZI).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(paparazziCenterPara)));

        // Fireworks, television and fire each get three labels for center range 1..3.
        Integer[] fireworksCenterPara = new Integer[]{R.string.fireworks_stl_1,
                R.string.fireworks_stl_2, R.string.fireworks_stl_3};
        effectTypes.get(FIREWORKS).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(fireworksCenterPara)));

        Integer[] tvCenterPara = new Integer[]{R.string.tv_stl_1,
                R.string.tv_stl_2, R.string.tv_stl_3};
        effectTypes.get(TELEVISION).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(tvCenterPara)));

        Integer[] fireCenterPara = new Integer[]{R.string.fire_stl_1,
                R.string.fire_stl_2, R.string.fire_stl_3};
        effectTypes.get(FIRE).setCentItemNameResIdList(new ArrayList<>(Arrays.asList(fireCenterPara)));
    }

    private static void initDefaultEffectList() {
        // Added in constant order so that getDefaultEffect(id) returns that effect. Each entry's
        // third and fourth values fall within that effect's center and right ranges above; for
        // example, STROBE's 104 is its center maximum.
        defaultEffects.add(new EfxFeature(100, COLOR_CHASING, 7, 5, 0));
        defaultEffects.add(new EfxFeature(100, LIGHTNING, 1, 5, 0));
        defaultEffects.add(new EfxFeature(100, COP_CAR, 1, 2, 0));
        defaultEffects.add(new EfxFeature(100, PAPARAZZI, 1, 5, 0));

        defaultEffects.add(new EfxFeature(100, STROBE, 104, 5, 0));
        defaultEffects.add(new EfxFeature(100, FIREWORKS, 1, 5, 0));
        defaultEffects.add(new EfxFeature(100, PULSING, 0, 2, 0));
        defaultEffects.add(new EfxFeature(100, EXPLOSION, 104, 2, 0));
        defaultEffects.add(new EfxFeature(100, TELEVISION, 3, 5, 0));
        defaultEffects.add(new EfxFeature(100, FIRE, 1, 5, 0));
    }

    public static EffectType getEffectType(int index) {
        // The index must be 0..9, or the list throws IndexOutOfBoundsException.
        return getEffectTypeList().get(index);
    }

    public static EfxFeature getDefaultEffect(int effectId) {
        // effectId must be one of the effect constants, or the list throws
        // IndexOutOfBoundsException.
        return getDefaultEffectList().get(effectId);
    }
}
