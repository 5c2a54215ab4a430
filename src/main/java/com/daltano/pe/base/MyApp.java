package com.daltano.pe.base;

import android.app.Application;

import com.blankj.utilcode.util.Utils;
import com.ruitu.arad.Arad;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

/**
 * The application: sets up the framework fields (Arad.app, preferences, the bus), utilcode and the
 * pull-to-refresh header and footer before any screen starts.
 */
public class MyApp extends Application {

    private static MyApp instance;

    static {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Arad.init(this);
        Utils.init(this);
    }
}
