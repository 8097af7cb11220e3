/*
 * Shows a three-column grid of gels and a power slider, and sends the chosen gel and power level
 * as a Bluetooth LE advertisement to the light or group picked in the inherited selector. Tapping
 * a gel and releasing the slider each build a control broadcast from the slider's progress, a gel
 * number and the selector's light and group numbers. A light number of zero addresses the whole
 * group. The grid's scroll state is captured when state is saved and reapplied on resume, and a
 * failed advertiser start opens the Bluetooth restart dialog.
 */
package eu.beltefen.smartlight.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.adapters.GelAdapter;
import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.broadcast.ControlBroadcast;
import eu.beltefen.smartlight.entity.GelFeature;

public class GelFragment extends BleSelectorFragment implements GelAdapter.OnGelItemClickListener {
  /**
   * Bundle key under which the grid's layout manager state is stored.
   */
  private String LIST_STATE_KEY = "gel_list_state";
  private GroupLightViewModel mViewModel;
  private int mCurGelNum;
  private StaggeredGridLayoutManager mLayoutManager;
  /**
   * Layout manager state captured in onSaveInstanceState and reapplied in onResume for as long as
   * this instance lives.
   */
  private Parcelable mListState;
  private RecyclerView mGelRecyclerView;
  private GelAdapter mGelAdapter;
  private TextView mPowerValueView;
  private SeekBar mPowerBar;

  public static GelFragment newInstance() {
    return new GelFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_gel, container, false);

    mGelRecyclerView = root.findViewById(R.id.gel_list);
    mGelAdapter = new GelAdapter(getContext(), this);
    mGelRecyclerView.setAdapter(mGelAdapter);
    // With no item animator, item changes are drawn at once.
    mGelRecyclerView.setItemAnimator(null);
    mLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
    mGelRecyclerView.setLayoutManager(mLayoutManager);

    mPowerValueView = root.findViewById(R.id.power_percentage);
    mPowerBar = root.findViewById(R.id.power_bar);
    setupPowerBarListener();

    return root;
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);

    // The state is kept in the field as well as the bundle, so onResume can restore it without
    // reading the bundle.
    mListState = mLayoutManager.onSaveInstanceState();
    state.putParcelable(LIST_STATE_KEY, mListState);
  }

  @Override
  public void onResume() {
    super.onResume();

    // The field is null until state has been saved once, so the first resume leaves the grid at
    // its initial position.
    if (mListState != null) {
      mLayoutManager.onRestoreInstanceState(mListState);
    }
  }

  @Override
  public void onClick(int gelNum) {
    // Change gel number
    mCurGelNum = gelNum;
    // Zero from the selector means no single light, so the broadcast switches to group mode and
    // carries the group number.
    int lightNum = mSelector.getLightNum();
    ControlBroadcast bc = new ControlBroadcast(
            lightNum == 0 ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
            lightNum,
            mSelector.getGroupNum(),
            new GelFeature(new int[]{mPowerBar.getProgress(), mCurGelNum})
    );

    startAdvertising(MainActivity.TIMEOUT_MILLIS, AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, bc.getFullContent());
  }

  private void setupPowerBarListener() {
    mPowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @SuppressLint("SetTextI18n")
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every move of the thumb, but nothing is sent until the thumb is
        // released.
        mPowerValueView.setText(progress + "%");
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
        int lightNum = mSelector.getLightNum();
        // The gel comes from the adapter's current selection, paired with the power level at
        // release.
        ControlBroadcast bc = new ControlBroadcast(
                lightNum == 0 ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                lightNum,
                mSelector.getGroupNum(),
                new GelFeature(new int[]{seekBar.getProgress(), mGelAdapter.getSelectedGelNum()})
        );

        startMultiAdvertising(MainActivity.TIMEOUT_MILLIS, AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, bc.getFullContent());
      }
    });
  }

  @Override
  public void onAdvertiserStartFailure(int errorCode, byte[] payload) {
    buildBluetoothRestartDialog();
  }

  /**
   * A timeout needs no action here.
   */
  @Override
  public void onAdvertiserTimeout() {}
}
