// Stand-in for Android-PickerView's time picker: NumberPicker wheels for the chosen fields of year, month, day, hour, minute and second, kept within the range.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;
import java.util.Locale;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final OnTimeSelectListener mSelectListener;
    private final OnTimeSelectChangeListener mChangeListener;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private Calendar mSelected = Calendar.getInstance();

    /**
     * type switches the six wheels on or off; a null start or end leaves that side open (years
     * 1900 to 2100). The selection starts at now, moved into the range.
     */
    public TimePickerView(Context context, OnTimeSelectListener selectListener,
                          OnTimeSelectChangeListener changeListener, boolean[] type, String title,
                          Calendar start, Calendar end, View.OnClickListener cancelListener,
                          boolean outSideCancelable, boolean isDialog) {
        super(context, title, 0, null, cancelListener, outSideCancelable, isDialog);
        mSelectListener = selectListener;
        mChangeListener = changeListener;
        mStart = start;
        mEnd = end;
        clampSelected();

        NumberPicker.OnValueChangeListener onChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                readWheels();
                if (mChangeListener != null) {
                    mChangeListener.onTimeSelectChanged(mSelected.getTime());
                }
            }
        };
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        };
        for (int i = 0; i < FIELDS.length; i++) {
            if (type == null || i >= type.length || !type[i]) {
                continue;
            }
            NumberPicker wheel = addWheel(LABELS[i]);
            if (FIELDS[i] == Calendar.YEAR) {
                wheel.setMinValue(mStart != null ? mStart.get(Calendar.YEAR) : 1900);
                wheel.setMaxValue(mEnd != null ? mEnd.get(Calendar.YEAR) : 2100);
            } else {
                wheel.setFormatter(twoDigits);
                // The month, day, hour, minute and second wheels keep their full ranges even in
                // the start and end years, and a choice outside the range snaps to the start or
                // end on the next change; Android-PickerView narrows those wheels instead.
                wheel.setMinValue(FIELDS[i] == Calendar.MONTH || FIELDS[i] == Calendar.DAY_OF_MONTH ? 1 : 0);
                wheel.setMaxValue(FIELDS[i] == Calendar.MONTH ? 12
                        : FIELDS[i] == Calendar.DAY_OF_MONTH ? 31
                        : FIELDS[i] == Calendar.HOUR_OF_DAY ? 23 : 59);
            }
            wheel.setOnValueChangedListener(onChange);
            mWheels[i] = wheel;
        }
        writeWheels();
    }

    @Override
    void onConfirm(View v) {
        if (mSelectListener != null) {
            mSelectListener.onTimeSelect(mSelected.getTime(), v);
        }
    }

    private void readWheels() {
        int[] values = new int[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            values[i] = mWheels[i] != null ? mWheels[i].getValue() : wheelValue(i);
        }
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(values[0], values[1] - 1, 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(values[2], c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        c.set(Calendar.HOUR_OF_DAY, values[3]);
        c.set(Calendar.MINUTE, values[4]);
        c.set(Calendar.SECOND, values[5]);
        mSelected = c;
        clampSelected();
        writeWheels();
    }

    private void writeWheels() {
        for (int i = 0; i < FIELDS.length; i++) {
            NumberPicker wheel = mWheels[i];
            if (wheel == null) {
                continue;
            }
            if (FIELDS[i] == Calendar.DAY_OF_MONTH) {
                wheel.setMaxValue(mSelected.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
            wheel.setValue(wheelValue(i));
        }
    }

    private int wheelValue(int index) {
        int value = mSelected.get(FIELDS[index]);
        return FIELDS[index] == Calendar.MONTH ? value + 1 : value;
    }

    private void clampSelected() {
        if (mStart != null && mSelected.before(mStart)) {
            mSelected = (Calendar) mStart.clone();
        }
        if (mEnd != null && mSelected.after(mEnd)) {
            mSelected = (Calendar) mEnd.clone();
        }
    }
}
