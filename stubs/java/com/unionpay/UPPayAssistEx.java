// Stand-in for the UnionPay SDK's payment call (billing service): answers as UnionPay does when the payer cancels.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

/**
 * Opens the stand-in pay screen, which ends at once; the calling activity's onActivityResult gets
 * request code 10 and the extra "pay_result" = "cancel".
 */
public class UPPayAssistEx {
    static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(context, PayActivity.class);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return 0;
    }
}
