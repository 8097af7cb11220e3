/*
 * Supplies a ViewPager2 with two color-temperature pages: position 0 builds a CctFragment spanning
 * 3200 to 5600, position 1 one spanning 2800 to 8000, and any other position gets a blank Fragment
 * so createFragment never returns null.
 */
package eu.beltefen.smartlight.adapters;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import eu.beltefen.smartlight.fragment.CctFragment;

public class BiColorTabAdapter extends FragmentStateAdapter {

    public BiColorTabAdapter(Fragment fragment,int cct) {
        super(fragment);

    }

    @Override
    public Fragment createFragment(int position) {
        Fragment fragment;
        switch (position){
            case 0:
                fragment=CctFragment.newInstance(3200,5600);
                break;
            case 1:
                fragment=CctFragment.newInstance(2800,8000);
                break;
            default:fragment=new Fragment();
        }
        return fragment;
    }

    @Override
    public int getItemCount() {
        // Must match the two cases in createFragment; raising it without adding a case would show
        // blank pages.
        return 2;
    }

}
