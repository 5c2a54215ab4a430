// Stand-in for the Arad framework's handler helper: a main-thread Handler that passes messages to a weakly held listener.
package com.ruitu.arad.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerUtil {

    public interface OnReceiveMessageListener {
        void handlerMessage(Message msg);
    }

    /**
     * Holds the listener weakly, so pending delayed messages do not keep a closed screen alive;
     * once it is gone, messages are dropped.
     */
    public static class HandlerHolder extends Handler {
        private final WeakReference<OnReceiveMessageListener> mListener;

        public HandlerHolder(OnReceiveMessageListener listener) {
            super(Looper.getMainLooper());
            mListener = new WeakReference<>(listener);
        }

        @Override
        public void handleMessage(Message msg) {
            OnReceiveMessageListener listener = mListener.get();
            if (listener != null) {
                listener.handlerMessage(msg);
            }
        }
    }
}
