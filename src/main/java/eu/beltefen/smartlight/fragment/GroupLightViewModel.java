/*
 * Holds the selected group and light numbers as observable values shared by the selector
 * fragments. getGroup creates the group value lazily with zero, and the setters push new numbers
 * to observers.
 */
package eu.beltefen.smartlight.fragment;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GroupLightViewModel extends ViewModel {
  /**
   * Only light is created here, and group stays null until getGroup runs, so getGroup must be
   * called before setGroup.
   */
  private MutableLiveData<Integer> group, light = new MutableLiveData<>();

  public LiveData<Integer> getGroup() {
    if (group == null) {
      group = new MutableLiveData<>();
      group.setValue(0);
    }
    return group;
  }

  public void setGroup(int groupNum) {
    group.setValue(groupNum);
  }

  public LiveData<Integer> getLight() {
    if (light == null) {
      light = new MutableLiveData<>();
      light.setValue(0);
    }
    return light;
  }

  public void setLight(int lightNum) {
    light.setValue(lightNum);
  }
}
