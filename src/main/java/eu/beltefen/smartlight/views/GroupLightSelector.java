/*
 * Shows two buttons labelled with the current group and light, each opening a wheel-picker dialog
 * to choose a new index. init inflates the layout, reads the starting indices from XML, creates
 * the two NumberAdapters and labels the buttons. invalidateButtonViews must follow any index
 * change so the labels match mGroupNum and mLightNum. Confirming a dialog with a different value
 * stores it, relabels the buttons and reports the new index to the OnPickerChangeListener.
 * Confirming an unchanged value only closes the dialog.
 */
package eu.beltefen.smartlight.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.contrarywind.listener.OnItemSelectedListener;
import com.contrarywind.view.WheelView;

import eu.beltefen.smartlight.R;
import eu.beltefen.smartlight.adapters.NumberAdapter;

public class GroupLightSelector extends LinearLayout {

    /**
     * Localized prefixes put in front of each button's item text.
     */
    private String groupPrefixString;
    private String lightPrefixString;
    private Button mGroupButton;
    private Button mLightButton;
    /**
     * Context used for building the dialogs and their inflater.
     */
    private Context mContext;
    /**
     * Indices into the adapters, not displayed values; each label shows adapter.getItem(index).
     */
    private int mGroupNum = 0;
    private int mLightNum = 0;

    /**
     * Called only when the user confirms a different value in a dialog; setGroupNum and
     * setLightNum never call it.
     */
    private OnPickerChangeListener mListener;


    public GroupLightSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Prefixes must be loaded before init, whose final invalidateButtonViews call joins them
        // into the labels.
        initPrefixStrings(context);
        init(attrs, 0);
    }

    public GroupLightSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPrefixStrings(context);
        init(attrs, defStyleAttr);
    }

    public GroupLightSelector(Context context) {
        super(context);
        initPrefixStrings(context);
        init(null, 0);
    }

    public void setOnPickerChangeListener(OnPickerChangeListener listener) {
        this.mListener = listener;
    }

    private void initPrefixStrings(Context context) {
        this.mContext = context;
        groupPrefixString = context.getString(R.string.group);
        lightPrefixString = context.getString(R.string.light);
    }

    private void init(AttributeSet attrs, int defStyle) {
        inflate(getContext(), R.layout.view_group_light_selector, this);

        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.GroupLightSelector, defStyle, 0);

        // Index 0 is used when the attribute is absent or attrs is null.
        mGroupNum = a.getInt(R.styleable.GroupLightSelector_groupNumber, 0);
        mLightNum = a.getInt(R.styleable.GroupLightSelector_lightNumber, 0);

        a.recycle();

        mGroupButton = findViewById(R.id.view_group_btn);
        mLightButton = findViewById(R.id.view_light_btn);

        // The adapters must exist before invalidateButtonViews below, which reads items from them.
        mLightPickerAdapter = new NumberAdapter(getContext(), NumberAdapter.LIGHT);
        mGroupPickerAdapter = new NumberAdapter(getContext(), NumberAdapter.GROUP);

        // A new dialog is built on each click, so each one opens at the current index.
        mGroupButton.setOnClickListener(v -> buildGroupControlDialog().show());
        mLightButton.setOnClickListener(v -> buildLightControlDialog().show());
        invalidateButtonViews();
    }

    private void invalidateButtonViews() {
        // E.g. prefix Group and an item reading 3 give the text "Group: 3".
        String groupString = groupPrefixString + ": " + mGroupPickerAdapter.getItem(mGroupNum);
        mGroupButton.setText(groupString);
        String lightString = lightPrefixString + ": " + mLightPickerAdapter.getItem(mLightNum);
        mLightButton.setText(lightString);
    }


    public int getGroupNum() {
        return mGroupNum;
    }

    public void setGroupNum(int groupNum) {
        this.mGroupNum = groupNum;
        invalidateButtonViews();
    }

    public int getLightNum() {
        return mLightNum;
    }

    public void setLightNum(int lightNum) {
        this.mLightNum = lightNum;
        invalidateButtonViews();
    }


    /**
     * Shared by the group dialog and the group button label, so both show the same item text.
     */
    NumberAdapter mGroupPickerAdapter;

    private AlertDialog buildGroupControlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.GroupSelectDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.popup_number_picker, null);
        TextView pickerTitle = v.findViewById(R.id.picker_title);
        pickerTitle.setText(R.string.popup_group_select_title);
        TextView lbl = v.findViewById(R.id.popup_lbl);
        lbl.setText(R.string.group);
        final WheelView picker = v.findViewById(R.id.picker);
        // The wheel position is an adapter index, the same kind of value as mGroupNum.
        picker.setCurrentItem(mGroupNum);
        setupNumberPicker(picker);

        picker.setAdapter(mGroupPickerAdapter);

        builder.setView(v);
        AlertDialog dialog = builder.create();
        Button saveButton = v.findViewById(R.id.picker_ok);
        // The wheel position is read only on confirm; scrolling alone changes nothing.
        saveButton.setOnClickListener(v1 -> {
            int pickerValue = picker.getCurrentItem();
            if (pickerValue != mGroupNum) {
                mGroupNum = pickerValue;
                invalidateButtonViews();
                mListener.onGroupChange(mGroupNum);
            }
            // Dismissed on every confirm, whether or not the value changed.
            dialog.dismiss();
        });
        return dialog;
    }


    NumberAdapter mLightPickerAdapter;

    /**
     * Shared wheel styling: non-cyclic so the list stops at its ends, five visible rows, and the
     * primary colour for the centred item.
     */
    private void setupNumberPicker(WheelView picker) {
        picker.setCyclic(false);
        picker.setItemsVisibleCount(5);
        picker.setTextColorCenter(getResources().getColor(R.color.colorPrimary));
        picker.setTextColorOut(getResources().getColor(R.color.white));
        picker.setTextSize(14);
        picker.setLineSpacingMultiplier(1.8f);
        picker.setDividerType(WheelView.DividerType.WRAP);
        // The selection is read with getCurrentItem on confirm, so this listener is left empty.
        picker.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {

            }
        });
    }

    /**
     * Same flow as the group dialog, but it works on mLightNum and the light adapter and reports
     * through onLightChange.
     */
    private AlertDialog buildLightControlDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext,
                R.style.GroupSelectDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        View v = inflater.inflate(R.layout.popup_number_picker, null);
        TextView picker_title = v.findViewById(R.id.picker_title);
        picker_title.setText(R.string.popup_light_title);
        TextView lbl = v.findViewById(R.id.popup_lbl);
        lbl.setText(R.string.light);
        final WheelView picker = v.findViewById(R.id.picker);
        picker.setCurrentItem(mLightNum);
        setupNumberPicker(picker);

        picker.setAdapter(mLightPickerAdapter);

        builder.setView(v);
        AlertDialog dialog = builder.create();
        Button saveButton = v.findViewById(R.id.picker_ok);
        saveButton.setOnClickListener(v1 -> {
            int pickerValue = picker.getCurrentItem();
            if (pickerValue != mLightNum) {
                mLightNum = pickerValue;
                invalidateButtonViews();
                mListener.onLightChange(mLightNum);
            }

            dialog.dismiss();
        });
        return dialog;
    }

    /**
     * Each callback gets the new adapter index and fires only from a dialog's confirm button.
     */
    public interface OnPickerChangeListener {

        void onGroupChange(int newGroupNumber);

        void onLightChange(int newLightNumber);
    }
}
