/*
 * Shows the expert-interpretation list as a two-tab pager, with one ExpertExplainFragment per tab.
 * HOME_MODELS supplies the tab titles and fixes the page count. Each page position maps to a
 * fragment argument: position 0 (已解读) gets "1" and position 1 (待解读) gets "0". The tabs are added
 * by hand and then bound to the ViewPager, so swiping and tab taps stay in sync.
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
import com.daltano.pe.ui.fragment.ExpertExplainFragment;

/**
 * 专家解读列表
 */
public class ExpertExplainActivity extends Base2Activity {
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_expert_explain;
    }

    @Nullable
    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private ExpertExplainAdapter vpTabAdapter;

    /**
     * Order matters here: each index is both the tab position and the key getItem uses to choose
     * the fragment argument.
     */
    public static final String[] HOME_MODELS = {"已解读", "待解读"};

    private XTabLayout tab_2;

    private ViewPager vp_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);

        setHeadTitle("专家解读");
        for (int i = 0; i < HOME_MODELS.length; i++) {
            tab_2.addTab(tab_2.newTab().setText(HOME_MODELS[i]), i);
        }
        vpTabAdapter = new ExpertExplainAdapter(getSupportFragmentManager());
        vp_tab.setAdapter(vpTabAdapter);
        // Binding after the adapter is set lets the tab layout take its titles from getPageTitle.
        tab_2.setupWithViewPager(vp_tab);
    }

    /**
     * Page adapter over the fixed two entries of HOME_MODELS.
     */
    private class ExpertExplainAdapter extends FragmentPagerAdapter {

        public ExpertExplainAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {

            if (position == 0) {
                return ExpertExplainFragment.newInstance("1");
            } else if (position == 1) {
                return ExpertExplainFragment.newInstance("0");
            }
            // Any other position falls back to the "1" list. getCount returns 2, so the pager
            // never asks for such a position.
            return ExpertExplainFragment.newInstance("1");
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
