// Stand-in for FlycoDialog's button listener: called when its dialog button is tapped.
package com.flyco.dialog.listener;

public interface OnBtnClickL {
    void onBtnClick();
}
