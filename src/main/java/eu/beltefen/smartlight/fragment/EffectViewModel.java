/*
 * Holds the currently playing effect as LiveData, so observers such as the effects tab adapter get
 * the latest value; play uses setValue and must run on the main thread.
 */
package eu.beltefen.smartlight.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import eu.beltefen.smartlight.entity.EfxFeature;

public class EffectViewModel extends ViewModel {
    private MutableLiveData<EfxFeature> curEffect;

    public EffectViewModel() {
        curEffect = new MutableLiveData<>();
    }

    public void play(EfxFeature effect) {
        curEffect.setValue(effect);
    }

    public LiveData<EfxFeature> getCurrentEffect() {
        return curEffect;
    }
}
