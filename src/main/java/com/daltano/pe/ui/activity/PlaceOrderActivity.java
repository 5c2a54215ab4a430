/*
 * Booking screen with two tabs over a ViewPager. VpTabAdapter supplies the pages and the tab
 * layout is linked to the pager. Page 0 is an entry form fragment that receives the patient from
 * the "patient" extra, and page 1 is a booking list fragment. Tab and page titles both come from
 * HOME_MODELS.
 */
package com.daltano.pe.ui.activity;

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
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.ui.fragment.PlaceOrder1Fragment;
import com.daltano.pe.ui.fragment.PlaceOrder2Fragment;

public class PlaceOrderActivity extends Base2Activity {
    private XTabLayout tab_2;
    private ViewPager vp_tab;
    /**
     * Indexed by page position, so its two entries must stay in step with getCount and getItem.
     */
    private static final String[] HOME_MODELS = new String[]{
            "信息录入", "预约列表"
    };
    /**
     * May stay null when the screen is opened without extras, and is passed to the form fragment
     * as it is.
     */
    private Patient patient;
    private VpTabAdapter vpTabAdapter;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_place_order;
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);
        setHeadTitle("预约");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            patient = (Patient) bundle.getSerializable("patient");
        }
        // The loop bound of 2 matches the two titles and the two pages.
        for (int i = 0; i < 2; i++) {
            tab_2.addTab(tab_2.newTab().setText(HOME_MODELS[i]), i);
        }
        vpTabAdapter = new VpTabAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(vpTabAdapter);
        tab_2.setupWithViewPager(vp_tab);
    }

    private class VpTabAdapter extends FragmentPagerAdapter {
        public VpTabAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Only position 1 gets the list fragment; every other position gets the form fragment.
            if (position==1){
                return PlaceOrder2Fragment.newInstance("2");
            }
            return PlaceOrder1Fragment.newInstance("1",patient);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return HOME_MODELS[position];
        }
    }
}
