/*
 * Builds the four top-level mode pages for a ViewPager2 hosted by an activity. The tab order is 0
 * bi-color, 1 HSI, 2 gel and 3 effects. The bi-color and effects pages both come from
 * ChildTabFragment, told apart by a MainActivity mode constant. Positions outside 0 to 3 get a
 * blank Fragment.
 */
package eu.beltefen.smartlight.adapters;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.fragment.ChildTabFragment;
import eu.beltefen.smartlight.fragment.GelFragment;
import eu.beltefen.smartlight.fragment.HSIFragment;

public class ModeTabAdapter extends FragmentStateAdapter {
    public ModeTabAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position){
            case 0: fragment=ChildTabFragment.newInstance(MainActivity.MODE_BI_COLOR);
                    break;
            case 1: fragment= HSIFragment.newInstance();
                    break;
            case 2: fragment=GelFragment.newInstance();
                    break;
            case 3: fragment=ChildTabFragment.newInstance(MainActivity.MODE_EFX);
                    break;
            default:
                fragment=new Fragment();
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Must match the four cases in createFragment, or the extra pages show blank Fragments.
        return 4;
    }
}
