/*
 * Shows four tabs of test orders, one per status label, each backed by a TestStatusFragment
 * created for a status value. The tab layout is tied to the view pager, so swiping and tapping
 * stay in step. The adapter's page count and page titles both come from HOME_MODELS.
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
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.ui.fragment.TestStatusFragment;

public class TestStatusActivity extends Base2Activity {
    private XTabLayout tab_2;
    private ViewPager vp_tab;
    private TestStatusAdapter vpTabAdapter;
    /**
     * The order of these labels fixes which status value each page loads, through getItem.
     */
    public static final String[] HOME_MODELS = new String[]{"未接单", "运输中", "检验中", "已出报告"};
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_test_status;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);
        setHeadTitle("检验状态");

        for (int i = 0; i < HOME_MODELS.length; i++) {
            tab_2.addTab(tab_2.newTab().setText(HOME_MODELS[i]), i);
        }

        vpTabAdapter = new TestStatusAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(vpTabAdapter);
        tab_2.setupWithViewPager(vp_tab);
        // A limit of 9 is more than the three neighbours any of the four pages can have, so each
        // page stays alive once built instead of being destroyed on swipe.
        vp_tab.setOffscreenPageLimit(9);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private class TestStatusAdapter extends FragmentPagerAdapter {
        public TestStatusAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {

            // Positions 0 to 3 map to status values "1" to "4". The last branch also returns "1",
            // though getCount keeps positions within 0 to 3.
            if (position == 0) {
                return TestStatusFragment.newInstance("1");
            } else if (position == 1) {
                return TestStatusFragment.newInstance("2");
            } else if (position == 2) {
                return TestStatusFragment.newInstance("3");
            } else if (position == 3) {
                return TestStatusFragment.newInstance("4");
            } else {
                return TestStatusFragment.newInstance("1");
            }

        }

        @Override
        public int getCount() {
            return HOME_MODELS.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return HOME_MODELS[position];
        }
    }
}
