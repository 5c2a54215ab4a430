/*
 * Shows the user's goods in five tabs, each a MyProduct1Fragment created with a status code, with
 * the tab strip tied to the ViewPager. Unlike the order screen, changing pages posts no event.
 * Activity results are passed to the fragment of the visible tab, found through the pager
 * adapter's position-based tag.
 */
package com.daltano.pe.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.ui.fragment.MyProduct1Fragment;

/**
 * 我的商品
 *
 */
public class MyProductActivity extends Base2Activity {
    /**
     * Tab titles, indexed directly by getPageTitle. The array must keep the same length as
     * getCount's 5, or a title lookup goes out of bounds.
     */
    private static final String[] HOME_MODELS = {"全部", "待付款", "已付款", "已发货","已取消"};
    private MyProductAdapter vpTabAdapter;
    private XTabLayout tab_2 ;
    private ViewPager vp_tab ;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_product;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);

        setHeadTitle("我的商品");

        vpTabAdapter = new MyProductAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(vpTabAdapter);
        //tabview和viewpager联动
        tab_2.setupWithViewPager(vp_tab);
        // The limit of 9 is above the 5 pages, so no page is destroyed while the user swipes
        // between tabs.
        vp_tab.setOffscreenPageLimit(9);

    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The UnionPay plugin answers this activity; the page on screen started the payment.
        Fragment page = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_tab + ":" + vp_tab.getCurrentItem());
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }
    private class MyProductAdapter extends FragmentPagerAdapter {

        public MyProductAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Codes do not follow positions: 0 gives "", 1 gives "0", 2 gives "2", 3 gives "3" and
            // 4 gives "6". Any other position falls back to "". Changing a tab's title means
            // changing its code here as well.
            if(position==0){
                return MyProduct1Fragment.newInstance("");
            }
            if(position==1){
                return MyProduct1Fragment.newInstance("0");
            }
            if(position==2){
                return MyProduct1Fragment.newInstance("2");
            }
            if(position==3){
                return MyProduct1Fragment.newInstance("3");
            }
            if(position==4){
                return MyProduct1Fragment.newInstance("6");
            }
            return MyProduct1Fragment.newInstance("");
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return HOME_MODELS[position];
        }
    }
}
