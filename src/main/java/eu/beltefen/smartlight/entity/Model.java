/*
 * Pairs a display name with an image resource id for one light model; both are set once and then
 * only read.
 */
package eu.beltefen.smartlight.entity;

public class Model {
    private int mImgResId;
    private String mName;
    private Feature.Type[] mSupportedFeature;

    public Model(String name, int imgResId) {
        mName = name;
        mImgResId = imgResId;
    }

    public  String getName() {
        return mName;
    }

    public  int getImageResourceId() {
        return mImgResId;
    }

}
