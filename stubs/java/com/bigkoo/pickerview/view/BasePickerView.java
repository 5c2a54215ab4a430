// Stand-in for Android-PickerView's picker base: a dialog with a title bar (or the caller's custom layout) above a row of Android NumberPicker wheels.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {
    protected final Context context;
    private final Dialog mDialog;
    private final LinearLayout mContainer;
    private final LinearLayout mWheels;
    private final boolean mIsDialog;
    private int mTextColor;
    private int mTextSizeSp;

    BasePickerView(Context context, String title, int layoutRes, CustomListener customListener,
                   final View.OnClickListener cancelListener, boolean outSideCancelable, boolean isDialog) {
        this.context = context;
        mIsDialog = isDialog;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout root = new FrameLayout(context);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        mContainer.setBackgroundColor(Color.WHITE);
        root.addView(mContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        mWheels = new LinearLayout(context);
        mWheels.setOrientation(LinearLayout.HORIZONTAL);
        mWheels.setGravity(Gravity.CENTER);

        if (layoutRes != 0) {
            // The custom layout brings its own buttons; the wheels go into its "optionspicker"
            // container when it has one, else below it.
            View custom = LayoutInflater.from(context).inflate(layoutRes, mContainer, false);
            mContainer.addView(custom);
            int wheelsId = context.getResources().getIdentifier("optionspicker", "id", context.getPackageName());
            View wheelsHolder = wheelsId != 0 ? custom.findViewById(wheelsId) : null;
            if (wheelsHolder instanceof ViewGroup) {
                ((ViewGroup) wheelsHolder).addView(mWheels, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                mContainer.addView(mWheels);
            }
            if (customListener != null) {
                customListener.customLayout(custom);
            }
        } else {
            LinearLayout bar = new LinearLayout(context);
            bar.setOrientation(LinearLayout.HORIZONTAL);
            bar.setGravity(Gravity.CENTER_VERTICAL);
            bar.setBackgroundColor(0xFFF5F5F5);
            Button cancel = new Button(context);
            cancel.setText("取消");
            cancel.setBackgroundColor(Color.TRANSPARENT);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dismiss();
                }
            });
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.BLACK);
            titleView.setGravity(Gravity.CENTER);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            Button confirm = new Button(context);
            confirm.setText("确定");
            confirm.setBackgroundColor(Color.TRANSPARENT);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onConfirm(v);
                    dismiss();
                }
            });
            bar.addView(cancel);
            bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            bar.addView(confirm);
            mContainer.addView(bar);
            mContainer.addView(mWheels);
        }

        mDialog.setContentView(root);
        mDialog.setCanceledOnTouchOutside(outSideCancelable);
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Called by the confirm button of the default title bar, with that button.
     */
    abstract void onConfirm(View v);

    void setWheelText(int textColor, int textSizeSp) {
        mTextColor = textColor;
        mTextSizeSp = textSizeSp;
    }

    NumberPicker addWheel(String label) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Text colour and size reach the wheels only on API 29 and up, where NumberPicker gained
        // setTextColor and setTextSize; below that the builder's settings are dropped, whereas
        // Android-PickerView's own wheels apply them on every level.
        if (Build.VERSION.SDK_INT >= 29) {
            if (mTextColor != 0) {
                wheel.setTextColor(mTextColor);
            }
            if (mTextSizeSp > 0) {
                wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp,
                        context.getResources().getDisplayMetrics()));
            }
        }
        mWheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.DKGRAY);
            mWheels.addView(labelView);
        }
        return wheel;
    }

    public void show() {
        mDialog.show();
        Window window = mDialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Outside dialog mode the picker is still shown in a Dialog, here pinned to the bottom
            // of the screen, whereas Android-PickerView adds its view to the activity's decor view
            // instead.
            if (!mIsDialog) {
                window.setGravity(Gravity.BOTTOM);
            }
        }
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    /**
     * Never null here, because the dialog is built in every mode; in Android-PickerView the dialog
     * exists only in dialog mode, and this returns null otherwise.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContainer;
    }
}
