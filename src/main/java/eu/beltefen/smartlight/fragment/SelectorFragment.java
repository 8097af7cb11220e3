/*
 * Base for fragments whose layout contains a group and light selector, keeping that selector in
 * step with an activity-wide view model. In onViewCreated it finds the selector, registers itself
 * for picker changes and observes the model's group and light values. Picker changes are written
 * to the model, which then pushes the numbers back to every observing selector in the same
 * activity.
 */
package eu.beltefen.smartlight.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.views.GroupLightSelector;

public abstract class SelectorFragment extends Fragment implements GroupLightSelector.OnPickerChangeListener {
  protected GroupLightViewModel mViewModel;
  protected GroupLightSelector mSelector;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The layout must contain this selector id, because it is used below without a null check.
    mSelector = view.findViewById(R.id.group_light_selector);
    mSelector.setOnPickerChangeListener(this);
    // Set observer for changes in view model
    mViewModel = new ViewModelProvider(requireActivity()).get(GroupLightViewModel.class);
    // The model is scoped to the activity, so all these fragments share one selection. The
    // observers are bound to the view lifecycle and receive the current value as soon as they
    // become active.
    mViewModel.getGroup().observe(
            getViewLifecycleOwner(),
            group -> mSelector.setGroupNum(group)
    );
    mViewModel.getLight().observe(
            getViewLifecycleOwner(),
            light -> mSelector.setLightNum(light)
    );
  }

  @Override
  public void onGroupChange(int groupNum) {
    // The selector is updated back through the group observer.
    mViewModel.setGroup(groupNum);
  }

  @Override
  public void onLightChange(int lightNum) {
    mViewModel.setLight(lightNum);
  }

}
