// Stand-in for the UnionPay SDK's pay screen (billing service): ends at once with the cancelled answer.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = UPPayAssistEx.answerPaidForTests;
        setResult(paid ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra("pay_result", paid ? "success" : "cancel"));
        finish();
    }
}
