/*
 * Shows the user's orders in five tabs, each a MyOrder1Fragment created with a status code. The
 * tab strip follows the ViewPager. Every page change posts a RefreshEvent carrying the new
 * position. Activity results are passed on to the fragment of the visible tab, which is looked up
 * through the tag the pager adapter gave it.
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
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.ui.fragment.MyOrder1Fragment;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的订单
 *
 */
public class MyOrderActivity extends Base2Activity {
    /**
     * Tab titles, read by getPageTitle. The array must keep as many entries as getCount returns
     * (5), or a title lookup goes out of bounds.
     */
    private static final String[] HOME_MODELS = {"全部", "待付款", "已付款", "已取消","退款"};
    private MyOrderAdapter vpTabAdapter;
    private XTabLayout tab_2;
    private ViewPager vp_tab;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_order;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);

        setHeadTitle("我的订单");

        vpTabAdapter = new MyOrderAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(vpTabAdapter);
        //tabview和viewpager联动
        tab_2.setupWithViewPager(vp_tab);
        // The limit of 9 is larger than the 5 pages, so every page stays attached once it has been
        // created.
        vp_tab.setOffscreenPageLimit(9);

        vp_tab.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Sends the position as a string under the name "refreshMyOrder"; selecting the
                // third tab, for example, posts "2".
                EventBus.getDefault().post(new RefreshEvent("refreshMyOrder", position+""));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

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

    private class MyOrderAdapter extends FragmentPagerAdapter{

        public MyOrderAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Each position maps to the same number as a string, from position 0 to "0" through
            // position 4 to "4". Any other position falls back to "0".
            if(position==0){
                return MyOrder1Fragment.newInstance("0");
            }
            if(position==1){
                return MyOrder1Fragment.newInstance("1");
            }
            if(position==2){
                return MyOrder1Fragment.newInstance("2");
            }
            if(position==3){
                return MyOrder1Fragment.newInstance("3");
            }
            if(position==4){
                return MyOrder1Fragment.newInstance("4");
            }
            return MyOrder1Fragment.newInstance("0");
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
