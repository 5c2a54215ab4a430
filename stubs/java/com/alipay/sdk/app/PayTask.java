// Stand-in for the Alipay SDK's payment call (billing service): answers as Alipay does when the payer cancels.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /**
     * Test-only switch: test code may set it to answer "9000" (paid). The app never sets it, so
     * every payment made through this stand-in stays unpaid.
     */
    public static volatile boolean answerPaidForTests = false;

    public PayTask(Activity activity) {
    }

    /**
     * Returns the result map at once: resultStatus "6001" (the payer cancelled), or "9000" when
     * the test-only switch is on.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (answerPaidForTests) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
        }
        result.put("result", "");
        return result;
    }
}
