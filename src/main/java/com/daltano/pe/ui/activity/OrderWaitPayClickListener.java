package com.daltano.pe.ui.activity;

import android.view.View;
import android.widget.RadioButton;

/**
 * Click listener that holds the order wait activity and four radio buttons. On a click it forwards
 * them and the view to onPayDialogOk.
 */
public final class OrderWaitPayClickListener implements View.OnClickListener {
   private final OrderWaitActivity activity;
   private final RadioButton aliButton;
   private final RadioButton wxButton;
   private final RadioButton unionButton;
   private final RadioButton balanceButton;

   public OrderWaitPayClickListener(OrderWaitActivity activity, RadioButton aliButton, RadioButton wxButton, RadioButton unionButton, RadioButton balanceButton) {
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
