// Stand-in for the Arad framework's base fragment: click wiring, a progress HUD and activity starting helpers.
package com.ruitu.arad.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ruitu.arad.support.widget.dialog.ProgressHUD;

import java.util.List;

public class BaseFragment extends Fragment implements View.OnClickListener {
    private ProgressHUD mProgressHUD;

    @Override
    public void onClick(View v) {
    }

    protected void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public ProgressHUD showProgress() {
        return showProgressWithText(true, "加载中...");
    }

    public void hideProgress() {
        showProgressWithText(false, null);
    }

    /**
     * true shows a modal HUD with the text (replacing one already shown); false dismisses it. It
     * may run from a late network callback, so a fragment without its activity shows nothing.
     */
    public ProgressHUD showProgressWithText(boolean show, String text) {
        try {
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
                mProgressHUD = null;
            }
            Activity activity = getActivity();
            if (show && activity != null && !activity.isFinishing()) {
                mProgressHUD = ProgressHUD.show(activity, text, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProgressHUD;
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(getActivity(), cls));
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        hideProgress();
        super.onDestroyView();
    }

    public boolean isDataEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }
}
