/*
 * Adds a group and light selector to BleFragment and keeps it in two-way sync with an
 * activity-scoped GroupLightViewModel. Selector changes are written to the model, and model
 * changes are pushed back into the selector. Because the model belongs to the activity, every
 * fragment of that activity sees the same group and light.
 */
package eu.beltefen.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.views.GroupLightSelector;

public abstract class BleSelectorFragment extends BleFragment implements GroupLightSelector.OnPickerChangeListener {
    protected GroupLightSelector mSelector;
    protected GroupLightViewModel mViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * The layout must contain group_light_selector. The observers are bound to the view lifecycle,
     * so they stop when the view is destroyed and are added again with each new view.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        mSelector = view.findViewById(R.id.group_light_selector);
        mSelector.setOnPickerChangeListener(this);

        mViewModel = new ViewModelProvider(requireActivity()).get(GroupLightViewModel.class);
        mViewModel.getGroup().observe(getViewLifecycleOwner(), group -> mSelector.setGroupNum(group));
        mViewModel.getLight().observe(getViewLifecycleOwner(), light -> mSelector.setLightNum(light));
    }

    @Override
    public void onGroupChange(int g) {
        mViewModel.setGroup(g);
    }

    @Override
    public void onLightChange(int l) {
        mViewModel.setLight(l);
    }
}
