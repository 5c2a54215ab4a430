// Stand-in for the Arad app framework's global holder: application context, Glide options, saved preferences and the event bus.
package com.ruitu.arad;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.bumptech.glide.request.RequestOptions;

import org.greenrobot.eventbus.EventBus;

public class Arad {
    public static Application app;
    public static RequestOptions opts = new RequestOptions();
    public static Preferences preferences;
    public static EventBus bus = EventBus.getDefault();

    /**
     * Called once from the Application's onCreate, before any screen reads these fields.
     */
    public static void init(Application application) {
        app = application;
        preferences = new Preferences(application);
    }

    /**
     * String settings kept in SharedPreferences, so they survive restarts. A missing key reads as
     * null; putString(...).flush() writes the value to disk.
     */
    public static class Preferences {
        private final SharedPreferences mPreferences;
        private SharedPreferences.Editor mEditor;

        Preferences(Context context) {
            mPreferences = context.getSharedPreferences("arad_preferences", Context.MODE_PRIVATE);
        }

        public String getString(String key) {
            return mPreferences.getString(key, null);
        }

        public Preferences putString(String key, String value) {
            if (mEditor == null) {
                mEditor = mPreferences.edit();
            }
            mEditor.putString(key, value);
            return this;
        }

        public void flush() {
            if (mEditor != null) {
                mEditor.commit();
                mEditor = null;
            }
        }
    }
}
