// Stand-in for the Arad framework's toast helper: short toasts through the application context.
package com.ruitu.arad.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.ruitu.arad.Arad;

public class ToastUtils {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static void showShort(CharSequence text) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            showShortSafe(text);
            return;
        }
        Toast.makeText(Arad.app, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * May be called from any thread: the toast is posted to the main thread.
     */
    public static void showShortSafe(final CharSequence text) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(Arad.app, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
