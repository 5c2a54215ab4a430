/*
 * Holds an order fragment and four payment radio buttons fixed at construction, and on every click
 * passes all four plus the clicked view to the fragment's onPayDialogOk.
 */
package com.daltano.pe.ui.fragment;

import android.view.View;
import android.widget.RadioButton;

public final class ShowDialogClickListener implements View.OnClickListener {
            private final MyOrder1Fragment fragment;
            private final RadioButton aliButton;
            private final RadioButton wxButton;
            private final RadioButton unionButton;
            private final RadioButton balanceButton;

            public ShowDialogClickListener(MyOrder1Fragment fragment, RadioButton aliButton, RadioButton wxButton, RadioButton unionButton, RadioButton balanceButton) {
                this.fragment = fragment;
                this.aliButton = aliButton;
                this.wxButton = wxButton;
                this.unionButton = unionButton;
                this.balanceButton = balanceButton;
            }

            @Override
            public final void onClick(View view) {
                // All four arguments are RadioButton, so swapping two of them would still compile;
                // the order here must follow onPayDialogOk's parameter list: ali, wx, union,
                // balance.
                this.fragment.onPayDialogOk(this.aliButton, this.wxButton, this.unionButton, this.balanceButton, view);
            }
        }
