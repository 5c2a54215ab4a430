/*
 * Hosts a search box over two tabbed pages and forwards each entered keyword to the pages that
 * have registered listeners. The pager builds the two fragments, which register through the public
 * setters. search() reads and checks the keyword, then calls each registered listener with the
 * same word. Searching starts either from the keyboard's search action or from the tv_search
 * button, and both end in search().
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.blankj.utilcode.util.KeyboardUtils;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.ui.fragment.Search2Fragment;
import com.daltano.pe.ui.fragment.SearchFragment;
import com.ruitu.arad.util.ToastUtils;

/**
 * 搜索: the keyword typed in the search box goes to both tabs, SearchFragment (items) and
 * Search2Fragment (sets); each registers itself here as a listener.
 */
public class SearchActivity extends Base2Activity {

    /**
     * Two interfaces with the same method give each tab its own setter and field, so the page
     * registering one listener never replaces the other page's.
     */
    public interface OnSearchClickListener {
        void onSearchClick(String word);
    }

    public interface OnSearchClickListener2 {
        void onSearchClick(String word);
    }

    /**
     * Tab titles; the array's length is also the page count, with index 0 the items page and index
     * 1 the sets page.
     */
    private static final String[] HOME_MODELS = new String[]{"检测项目", "检测套餐"};

    private EditText et_search;
    private TextView tv_search;
    private XTabLayout tab_2;
    private ViewPager vp_tab;

    /**
     * Null until the matching page registers; a search before then reaches only the pages already
     * registered.
     */
    private OnSearchClickListener onSearchClickListener;
    private OnSearchClickListener2 onSearchClickListener2;

    public void setOnSearchClickListener(OnSearchClickListener onSearchClickListener) {
        this.onSearchClickListener = onSearchClickListener;
    }

    public void setOnSearchClickListener2(OnSearchClickListener2 onSearchClickListener2) {
        this.onSearchClickListener2 = onSearchClickListener2;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_search;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        et_search = findViewById(R.id.et_search);
        tv_search = findViewById(R.id.tv_search);
        tab_2 = findViewById(R.id.tab_2);
        vp_tab = findViewById(R.id.vp_tab);
        setHeadTitle("搜索");

        // Both pages stay alive, so both listeners are registered before the first search.
        vp_tab.setOffscreenPageLimit(2);
        vp_tab.setAdapter(new SearchPagerAdapter(getSupportFragmentManager()));
        tab_2.setupWithViewPager(vp_tab);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled and consumed; other editor actions
                // return false so their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        setOnClickListener(tv_search);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_search) {
            search();
        }
    }

    private void search() {
        String word = et_search.getText().toString().trim();
        // The word is trimmed first, so blank input is refused with a message and no listener is
        // called.
        if (TextUtils.isEmpty(word)) {
            ToastUtils.showShort("请输入关键字");
            return;
        }
        KeyboardUtils.hideSoftInput(this);
        // Both registered pages get the same word, the items page first and then the sets page.
        if (onSearchClickListener != null) {
            onSearchClickListener.onSearchClick(word);
        }
        if (onSearchClickListener2 != null) {
            onSearchClickListener2.onSearchClick(word);
        }
    }

    private class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // Position 0 gives the items page; any other position, which with a count of 2 means
            // only 1, gives the sets page. Each page gets its own argument, "1" or "2".
            if (position == 0) {
                return SearchFragment.newInstance("1");
            }
            return Search2Fragment.newInstance("2");
        }

        @Override
        public int getCount() {
            // Count and titles both come from HOME_MODELS, so the tab strip and the pager stay in
            // step.
            return HOME_MODELS.length;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return HOME_MODELS[position];
        }
    }
}
