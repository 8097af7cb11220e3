/*
 * Pages the default effect list from EffectFactory through a ViewPager2, one SingleEffectFragment
 * per entry, each handed the listener when one was given. The adapter also remembers which effect
 * is playing. updateEffect copies an incoming feature into the list entry at its effect number,
 * and when that feature is on it switches the previously playing entry off and records the new
 * one.
 */
package eu.beltefen.smartlight.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import eu.beltefen.smartlight.entity.EffectFactory;
import eu.beltefen.smartlight.entity.EfxFeature;
import eu.beltefen.smartlight.fragment.SingleEffectFragment;

import java.util.ArrayList;

public class EffectsAdapter extends FragmentStateAdapter {

    /**
     * Means no effect is playing; effect numbers are list indexes starting at 0, so -1 cannot
     * match one.
     */
    public static int NONE=-1;
    private ArrayList<EfxFeature> mEffects;
    private SingleEffectFragment.OnEffectChangeListener mListener;
    private int playingEffectNum;

    public EffectsAdapter(@NonNull Fragment fragment,SingleEffectFragment.OnEffectChangeListener listener) {
        super(fragment);
        mListener=listener;
        mEffects= EffectFactory.getDefaultEffectList();
        playingEffectNum=NONE;
    }

    public EffectsAdapter(@NonNull Fragment fragment) {
        super(fragment);
        mEffects= EffectFactory.getDefaultEffectList();
        playingEffectNum=NONE;
    }


    @Override
    public Fragment createFragment(int position) {
        // The position is used directly as a list index, so the default list needs at least
        // MAX_EFFECT_NUM entries, the count getItemCount reports.
        SingleEffectFragment fragment=SingleEffectFragment.newInstance(mEffects.get(position));
        if(mListener!=null){
            fragment.setOnEffectChangeListener(mListener);
        }
        return fragment;
    }

    public void updateEffect(EfxFeature feature){
        // The effect number doubles as the list index. Example: effect 2 is playing and effect 5
        // arrives switched on: entry 5 takes the new values, entry 2 is set off and
        // playingEffectNum becomes 5. If effect 5 arrives switched off, it is only copied and
        // playingEffectNum stays 2.
        mEffects.get(feature.getEfxNum()).copy(feature);
        if(feature.isOn()){
            if(feature.getEfxNum()!=playingEffectNum&&playingEffectNum!=NONE){
                mEffects.get(playingEffectNum).setOff();
            }
            playingEffectNum=feature.getEfxNum();
        }
    }

    @Override
    public int getItemCount() {
        return EffectFactory.MAX_EFFECT_NUM;
    }

}
