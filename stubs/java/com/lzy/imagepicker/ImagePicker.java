// Stand-in for the lzy ImagePicker entry point: the selection limit, a Glide image loader, and the result codes and extra keys of the picker screens.
package com.lzy.imagepicker;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lzy.imagepicker.loader.ImageLoader;

public class ImagePicker {
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final int RESULT_CODE_BACK = 1005;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";
    public static final String EXTRA_FROM_ITEMS = "extra_from_items";

    private static ImagePicker sInstance;

    private int mSelectLimit = 9;
    private final ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void displayImage(Activity activity, Uri uri, ImageView imageView, int width, int height) {
            if (width > 0 && height > 0) {
                Glide.with(activity).load(uri).override(width, height).into(imageView);
            } else {
                Glide.with(activity).load(uri).into(imageView);
            }
        }
    };

    public static synchronized ImagePicker getInstance() {
        if (sInstance == null) {
            sInstance = new ImagePicker();
        }
        return sInstance;
    }

    public int getSelectLimit() {
        return mSelectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        mSelectLimit = selectLimit;
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
