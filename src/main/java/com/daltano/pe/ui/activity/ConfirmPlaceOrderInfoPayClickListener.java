package com.daltano.pe.ui.activity;

import android.view.View;
import android.widget.RadioButton;

/**
 * Click listener that holds an activity and four radio buttons. On each click it passes them, with
 * the clicked view, to the activity's onPayDialogOk.
 */
public final class ConfirmPlaceOrderInfoPayClickListener implements View.OnClickListener {
   private final ConfirmPlaceOrderInfoActivity activity;
   private final RadioButton aliButton;
   private final RadioButton wxButton;
   private final RadioButton unionButton;
   private final RadioButton balanceButton;

   public ConfirmPlaceOrderInfoPayClickListener(ConfirmPlaceOrderInfoActivity activity, RadioButton aliButton, RadioButton wxButton, RadioButton unionButton, RadioButton balanceButton) {
      this.activity = activity;
      this.aliButton = aliButton;
      this.wxButton = wxButton;
      this.unionButton = unionButton;
      this.balanceButton = balanceButton;
   }

   @Override
   public final void onClick(View view) {
      this.activity.onPayDialogOk(this.aliButton, this.wxButton, this.unionButton, this.balanceButton, view);
   }
}
