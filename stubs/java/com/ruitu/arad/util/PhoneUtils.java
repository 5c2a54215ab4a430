// Stand-in for the Arad framework's phone helper: opens the system dialler with the number filled in.
package com.ruitu.arad.util;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ruitu.arad.Arad;

public class PhoneUtils {

    /**
     * ACTION_DIAL needs no call permission; the user places the call in the dialler.
     */
    public static void dial(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Arad.app.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
