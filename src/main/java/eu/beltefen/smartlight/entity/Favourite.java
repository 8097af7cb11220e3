/*
 * Names a saved Feature so it can be listed and renamed; the Feature reference is kept as given,
 * not copied.
 */
package eu.beltefen.smartlight.entity;

public class Favourite {
    private String mName;
    private Feature mFeature;

    public Favourite(String name, Feature feature) {
        mName = name;
        mFeature = feature;
    }

    public String getName() {
        return mName;
    }

    public Feature getFeature() {
        return mFeature;
    }

    public void setName(String name) {
        mName = name;
    }
}
