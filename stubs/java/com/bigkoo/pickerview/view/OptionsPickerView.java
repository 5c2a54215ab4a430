// Stand-in for Android-PickerView's options picker: one to three linked NumberPicker wheels over the caller's lists.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * Wheel 2 shows options2.get(index of wheel 1) and wheel 3 options3.get(wheel 1).get(wheel 2).
 * Items show getPickerViewText() when they are IPickerViewData, else their string form.
 */
public class OptionsPickerView extends BasePickerView {
    private final OnOptionsSelectListener mSelectListener;
    private List<?> mOptions1;
    private List<? extends List<?>> mOptions2;
    private List<? extends List<? extends List<?>>> mOptions3;
    private NumberPicker mWheel1;
    private NumberPicker mWheel2;
    private NumberPicker mWheel3;

    public OptionsPickerView(Context context, OnOptionsSelectListener selectListener, String title,
                             int layoutRes, CustomListener customListener, boolean outSideCancelable,
                             boolean isDialog, int textColorCenter, int contentTextSize) {
        super(context, title, layoutRes, customListener, null, outSideCancelable, isDialog);
        mSelectListener = selectListener;
        setWheelText(textColorCenter, contentTextSize);
    }

    public void setPicker(List<?> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        mOptions1 = options1;
        mOptions2 = options2;
        mOptions3 = options3;
        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == mWheel1) {
                    // Moving wheel 1 sends wheels 2 and 3 back to their first entry, unlike
                    // Android-PickerView, which by default keeps their positions, clamped to the
                    // size of the new list.
                    fill(mWheel2, level2());
                    fill(mWheel3, level3());
                } else if (picker == mWheel2) {
                    fill(mWheel3, level3());
                }
            }
        };
        if (mWheel1 == null) {
            mWheel1 = addWheel(null);
            mWheel1.setOnValueChangedListener(onChange);
        }
        if (options2 != null && mWheel2 == null) {
            mWheel2 = addWheel(null);
            mWheel2.setOnValueChangedListener(onChange);
        }
        if (options3 != null && mWheel3 == null) {
            mWheel3 = addWheel(null);
        }
        fill(mWheel1, mOptions1);
        fill(mWheel2, level2());
        fill(mWheel3, level3());
    }

    /**
     * Hands the current wheel positions to the select listener.
     */
    public void returnData() {
        if (mSelectListener != null) {
            mSelectListener.onOptionsSelect(index(mWheel1), index(mWheel2), index(mWheel3), null);
        }
    }

    @Override
    void onConfirm(View v) {
        if (mSelectListener != null) {
            mSelectListener.onOptionsSelect(index(mWheel1), index(mWheel2), index(mWheel3), v);
        }
    }

    private List<?> level2() {
        int i1 = index(mWheel1);
        return mOptions2 != null && i1 < mOptions2.size() ? mOptions2.get(i1) : null;
    }

    private List<?> level3() {
        int i1 = index(mWheel1);
        int i2 = index(mWheel2);
        if (mOptions3 == null || i1 >= mOptions3.size() || mOptions3.get(i1) == null) {
            return null;
        }
        List<? extends List<?>> lists = mOptions3.get(i1);
        return i2 < lists.size() ? lists.get(i2) : null;
    }

    private static int index(NumberPicker wheel) {
        return wheel != null ? wheel.getValue() : 0;
    }

    /**
     * An empty or missing list leaves one blank entry, so the wheel still reads index 0.
     */
    private static void fill(NumberPicker wheel, List<?> items) {
        if (wheel == null) {
            return;
        }
        int count = items != null ? items.size() : 0;
        String[] texts = new String[Math.max(count, 1)];
        texts[0] = "";
        for (int i = 0; i < count; i++) {
            Object item = items.get(i);
            texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText()
                    : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }
}
