// Stand-in for the lzy ImagePicker image loader interface: draws a picked image into an ImageView.
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    /**
     * width and height of 0 keep the image's own size.
     */
    void displayImage(Activity activity, Uri uri, ImageView imageView, int width, int height);
}
