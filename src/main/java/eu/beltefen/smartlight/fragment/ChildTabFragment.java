/*
 * Shows a tabbed ViewPager2 of sub-pages for the mode given to newInstance, but only for the
 * bi-colour and effects modes; for other modes the layout is inflated with no adapter. Bi-colour
 * uses fixed tabs with BiColorTabAdapter, and effects uses scrollable tabs with EffectsAdapter,
 * which is fed the current effect from the activity-scoped EffectViewModel. Tab labels come from
 * ResourceFactory by mode and position, and TabLayoutMediator keeps tabs and pages in step.
 */
package eu.beltefen.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.adapters.BiColorTabAdapter;
import eu.beltefen.smartlight.adapters.EffectsAdapter;
import eu.beltefen.smartlight.entity.ResourceFactory;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link ChildTabFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChildTabFragment extends SelectorFragment {
    private static final String ARG_MODE = "mode";
    ViewPager2 viewPager;
    FragmentStateAdapter childTabAdapter;
    /**
     * Read from the arguments in onCreate; it decides which adapter and tab mode are built.
     */
    private int mMode;
    private TabLayout mTabLayout;

    public ChildTabFragment() {
    }

    public static ChildTabFragment newInstance(int mode) {
        ChildTabFragment fragment = new ChildTabFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mMode = getArguments().getInt(ARG_MODE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_child_tab, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMode == MainActivity.MODE_BI_COLOR || mMode == MainActivity.MODE_EFX) {
            viewPager = view.findViewById(R.id.child_pager);
            mTabLayout = view.findViewById(R.id.child_tab_layout);
            if (mMode == MainActivity.MODE_BI_COLOR) {
                // mode 0 cct: bi-colour
                childTabAdapter = new BiColorTabAdapter(this, mMode);
                viewPager.setAdapter(childTabAdapter);
                mTabLayout.setTabMode(TabLayout.MODE_FIXED);
            } else {
                // mode 3 effects
                childTabAdapter = new EffectsAdapter(this);
                viewPager.setAdapter(childTabAdapter);
                mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

                // Activity-scoped, so a play call from another fragment of the same activity
                // reaches this adapter; the observer ends with the view lifecycle.
                EffectViewModel viewModel = new ViewModelProvider(
                        requireActivity()).get(EffectViewModel.class);
                viewModel.getCurrentEffect().observe(getViewLifecycleOwner(),
                        feature -> ((EffectsAdapter) childTabAdapter).updateEffect(feature));
            }
            TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(mTabLayout, viewPager,
                    (tab, position) -> tab.setText(ResourceFactory.getChildTabTextAt(getContext(), mMode, position)));
            // Must follow setAdapter, because the mediator builds its tabs from the pager's
            // adapter and attach throws IllegalStateException when there is none.
            tabLayoutMediator.attach();

        }
    }

    /**
     * mTabLayout is assigned only for the bi-colour and effects modes, so this call throws
     * NullPointerException for any other mode.
     */
    public void slideTo(int position) {
        mTabLayout.selectTab(mTabLayout.getTabAt(position));
    }
}
