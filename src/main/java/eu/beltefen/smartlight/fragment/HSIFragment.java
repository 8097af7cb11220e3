/*
 * Drives a light's hue, saturation and intensity from a color picker, and sends each propagated
 * change as a Bluetooth LE control broadcast to the light or group chosen in the inherited
 * selector. Two buttons show the current hue and saturation and open numeric dialogs. A dialog's
 * OK writes the typed value into the picker's current color through an HSV conversion, keeping the
 * other components. One text watcher, used by both dialogs, checks the input range and enables or
 * disables OK, and a failed advertiser start opens the Bluetooth restart dialog.
 */
package eu.beltefen.smartlight.fragment;

import android.bluetooth.le.AdvertiseSettings;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.activity.MainActivity;
import eu.beltefen.smartlight.broadcast.Broadcast;
import eu.beltefen.smartlight.broadcast.ControlBroadcast;
import eu.beltefen.smartlight.entity.HSIFeature;
import eu.beltefen.smartlight.util.Util;

import top.defaults.colorpicker.ColorPickerView;

public class HSIFragment extends BleSelectorFragment {
  /**
   * Tells setupEditTextWatcher which range and error text to apply.
   */
  private static final int HUE_EDIT = 0;
  private static final int SAT_EDIT = 1;

  private GroupLightViewModel mViewModel;
  private ColorPickerView hsiColorPicker;
  private Button mPanHue;
  private Button mPanSat;

  public static HSIFragment newInstance() {
    return new HSIFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    View root = inflater.inflate(R.layout.fragment_hsi, container, false);
    hsiColorPicker = root.findViewById(R.id.colorPicker);
    mPanHue = root.findViewById(R.id.pan_hue);
    mPanSat = root.findViewById(R.id.pan_sat);
    mPanHue.setOnClickListener((v) -> {
      buildHueSetupDialog().show();
      Util.showKeyboard(requireContext());
    });
    mPanSat.setOnClickListener((v) -> {
      buildSatSetupDialog().show();
      Util.showKeyboard(requireContext());
    });
    initHSIPanColorPicker();

    return root;
  }

  private void initHSIPanColorPicker() {
    hsiColorPicker.setInitialColor(Color.WHITE);
    // Callbacks fire while the finger moves, not only when it is lifted.
    hsiColorPicker.setOnlyUpdateOnTouchEventUp(false);
    hsiColorPicker.subscribe((color, fromUser, shouldPropagate) -> {
      String hDes = getString(R.string.hsi_h) + ":";
      String sDes = getString(R.string.hsi_s) + ":";
      // Casts truncate, so an array of 210.7, 0.456 and 0.8 labels the buttons H:210° and S:45%.
      mPanHue.setText(hDes + (int)color[0] + "°");
      mPanSat.setText(sDes + (int)(color[1] * 100) + "%");

      // The labels update on every callback, but only propagated changes are broadcast.
      if (shouldPropagate) {
        // The third, second and first entries go out as whole numbers, so 0.8, 0.456 and 210.7
        // become 80, 45 and 210.
        ControlBroadcast bc = new ControlBroadcast(
                mSelector.getLightNum() == 0 ? Broadcast.Mode.GROUP : Broadcast.Mode.SINGLE,
                mSelector.getLightNum(),
                mSelector.getGroupNum(),
                new HSIFeature((int)(color[2] * 100), (int)(color[1] * 100), (int)color[0])
        );

        startAdvertising(MainActivity.TIMEOUT_MILLIS, AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY, bc.getFullContent());
      }
    });
  }

  @Override
  public void onAdvertiserStartFailure(int errorCode, byte[] payload) {
    buildBluetoothRestartDialog();
  }

  @Override
  public void onAdvertiserTimeout() {}

  private AlertDialog buildHueSetupDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.GroupSelectDialogTheme);
    View content = LayoutInflater.from(getContext()).inflate(R.layout.popup_edit_number, null);
    TextView popupTitle = content.findViewById(R.id.popup_number_title);
    popupTitle.setText(R.string.setup_hue);
    builder.setView(content);
    final AlertDialog alertDialog = builder.create();
    Button okBtn = content.findViewById(R.id.popup_number_ok);
    EditText editText = content.findViewById(R.id.popup_number_edit);
    // The hint shows the current hue, so leaving the field empty shows which value is kept.
    float[] hsv = new float[3];
    Color.colorToHSV(hsiColorPicker.getColor(), hsv);
    editText.setHint(String.valueOf((int)hsv[0]));
    setupEditTextWatcher(content, HUE_EDIT);
    okBtn.setOnClickListener(v -> {
      String hueText = editText.getText().toString();
      int color = hsiColorPicker.getColor();
      mPanHue.setText(getString(R.string.hint_hue) + hueText + "°");

      // Change HSI color
      float[] newHsv = new float[3];
      Color.colorToHSV(color, newHsv);
      // Empty text leaves the hue unchanged, and the watcher keeps OK disabled for whole numbers
      // outside 0 to 359.
      if (!hueText.isEmpty()) {
        newHsv[0] = Float.valueOf(hueText);
      }
      // Writing the full HSV array back keeps the saturation and value of the current color.
      hsiColorPicker.setColor(newHsv);

      alertDialog.dismiss();
    });

    // The keyboard is closed on any dismissal, including back or a tap outside, matching the
    // showKeyboard call in the button handler.
    alertDialog.setOnDismissListener(dialog -> Util.closeKeyboard(getContext()));

    return alertDialog;
  }

  private AlertDialog buildSatSetupDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.GroupSelectDialogTheme);
    View content = LayoutInflater.from(getContext()).inflate(R.layout.popup_edit_number, null);
    TextView popupTitle = content.findViewById(R.id.popup_number_title);
    popupTitle.setText(R.string.setup_sat);
    builder.setView(content);
    final AlertDialog alertDialog = builder.create();
    Button okBtn = content.findViewById(R.id.popup_number_ok);
    EditText editText = content.findViewById(R.id.popup_number_edit);
    float[] hsv = new float[3];
    Color.colorToHSV(hsiColorPicker.getColor(), hsv);
    // Saturation is shown as a percent, so 0.456 gives a hint of 45.
    editText.setHint(String.valueOf((int)(hsv[1] * 100)));
    setupEditTextWatcher(content, SAT_EDIT);
    okBtn.setOnClickListener(v -> {
      String satText = editText.getText().toString();
      int color = hsiColorPicker.getColor();

      // Change HSI color
      mPanSat.setText(getString(R.string.hint_sat) + satText + "%");
      float[] newHsv = new float[3];
      Color.colorToHSV(color, newHsv);
      if (!satText.isEmpty()) {
        // Percent goes back to a fraction, so 50 becomes 0.5.
        newHsv[1] = Float.valueOf(satText) / 100;
      }
      hsiColorPicker.setColor(newHsv);

      alertDialog.dismiss();
    });

    alertDialog.setOnDismissListener(dialog -> Util.closeKeyboard(getContext()));
    return alertDialog;
  }

  /**
   * Looks up the same view ids the dialog builders use, then on every edit parses the text as an
   * integer, checks it against the range for the given type, and toggles the error line and the OK
   * button.
   */
  private void setupEditTextWatcher(View view, int type) {
    EditText editText = view.findViewById(R.id.popup_number_edit);
    TextView errMsg = view.findViewById(R.id.popup_number_error);
    Button okBtn = view.findViewById(R.id.popup_number_ok);
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

      @Override
      public void onTextChanged(CharSequence s, int i, int i1, int i2) {
        try {
          // Empty or non-numeric text throws here and is handled by the catch.
          int input = Integer.valueOf(s.toString());
          if (type == HUE_EDIT) {
            // Hue is valid from 0 to 359, so 360 shows the error and disables OK.
            if (input > 359 || input < 0) {
              errMsg.setText(getString(R.string.popup_invalid_hue_format));
              errMsg.setVisibility(View.VISIBLE);
              okBtn.setEnabled(false);
            } else {
              errMsg.setVisibility(View.GONE);
              okBtn.setEnabled(true);
            }
          } else if (type == SAT_EDIT) {
            // Saturation is valid from 0 to 100 inclusive.
            if (input > 100 || input < 0) {
              errMsg.setText(getString(R.string.popup_invalid_sat_format));
              errMsg.setVisibility(View.VISIBLE);
              okBtn.setEnabled(false);
            } else {
              errMsg.setVisibility(View.GONE);
              okBtn.setEnabled(true);
            }
          }
        } catch (Exception e) {
          // Each field's own message is shown. OK is left in its previous enabled state, and the
          // dialog's OK handler treats empty text as "keep the current value".
          errMsg.setText(getString(type == HUE_EDIT ? R.string.popup_invalid_hue_format : R.string.popup_invalid_sat_format));
          errMsg.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void afterTextChanged(Editable editable) {}
    });
  }
}
