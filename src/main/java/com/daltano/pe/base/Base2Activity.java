package com.daltano.pe.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.BarUtils;
import com.daltano.pe.R;
import com.daltano.pe.support.util.PermissionUtil;
import com.ruitu.arad.support.widget.dialog.ProgressHUD;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 带标题栏的Activity基类
 * The layout comes from getLayoutRes(). A layout that includes @layout/layout_title_bar gets the
 * title bar (toolbar, tv_head_title, tv_right_text); without it the title calls do nothing.
 */
public abstract class Base2Activity extends AppCompatActivity implements View.OnClickListener {

    protected Toolbar toolbar;
    protected TextView tv_head_title;
    protected TextView tv_right_text;

    /**
     * Requests started by the screen; each is disposed in onDestroy. Null entries are allowed.
     */
    protected List<Disposable> rxList = new ArrayList<>();

    private ProgressHUD mProgressHUD;

    protected abstract int getLayoutRes();

    /**
     * A view that is pushed below the status bar, or null.
     */
    protected abstract View getViewAddMargin();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        toolbar = findViewById(R.id.toolbar);
        tv_head_title = findViewById(R.id.tv_head_title);
        tv_right_text = findViewById(R.id.tv_right_text);
        if (toolbar != null) {
            toolbar.setTitle("");
            setNavigationIcon(R.mipmap.ic_left_arrow);
        }
        if (tv_right_text != null) {
            tv_right_text.setOnClickListener(v -> onRightTextClick());
        }
        View marginView = getViewAddMargin();
        if (marginView != null) {
            BarUtils.addMarginTopEqualStatusBarHeight(marginView);
        }
        initViews();
    }

    /**
     * Called at the end of onCreate, after the layout and the title bar are set.
     */
    protected void initViews() {
    }

    public void setHeadTitle(String title) {
        if (tv_head_title != null) {
            tv_head_title.setText(title);
        }
    }

    public void setRightText(String text) {
        if (tv_right_text != null) {
            tv_right_text.setText(text);
            tv_right_text.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tap on the title bar's right text.
     */
    protected void onRightTextClick() {
    }

    /**
     * Shows the back icon; tapping it acts as the back key.
     */
    public void setNavigationIcon(int res) {
        if (toolbar != null) {
            toolbar.setNavigationIcon(res);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
        }
    }

    public void setNoNavigationIcon() {
        if (toolbar != null) {
            toolbar.setNavigationIcon(null);
            toolbar.setNavigationOnClickListener(null);
        }
    }

    public ProgressHUD showProgress() {
        return showProgressWithText(true, "加载中...");
    }

    public void hideProgress() {
        showProgressWithText(false, "");
    }

    /**
     * true shows a modal HUD with the text (replacing one already shown); false dismisses it.
     */
    public ProgressHUD showProgressWithText(boolean show, String text) {
        try {
            if (mProgressHUD != null) {
                mProgressHUD.dismiss();
                mProgressHUD = null;
            }
            if (show && !isFinishing()) {
                mProgressHUD = ProgressHUD.show(this, text, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mProgressHUD;
    }

    protected void setOnClickListener(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    public void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    public void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    public boolean isDataEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        hideProgress();
        for (Disposable disposable : rxList) {
            if (disposable != null && !disposable.isDisposed()) {
                disposable.dispose();
            }
        }
        rxList.clear();
        super.onDestroy();
    }
}
