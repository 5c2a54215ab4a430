package com.daltano.pe.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.SizeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

/**
 * BottomNavigationView with the item look set from code (label animation, shifting, icon size and
 * margin, text size) and a link to a ViewPager.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    private OnNavigationItemSelectedListener itemSelectedListener;
    private ViewPager viewPager;

    public BottomNavigationViewEx(Context context) {
        super(context);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BottomNavigationMenuView getBottomNavigationMenuView() {
        return (BottomNavigationMenuView) getMenuView();
    }

    /**
     * false: the checked item's label keeps the size of the others (no scaling).
     */
    public void enableAnimation(boolean enable) {
        if (!enable) {
            setItemTextAppearanceInactive(android.R.style.TextAppearance_Small);
            setItemTextAppearanceActive(android.R.style.TextAppearance_Small);
        }
    }

    /**
     * false: every item shows its label, whatever the number of items.
     */
    public void enableShiftingMode(boolean enable) {
        setLabelVisibilityMode(enable ? LABEL_VISIBILITY_AUTO : LABEL_VISIBILITY_LABELED);
    }

    /**
     * false: the checked item does not move its neighbours aside.
     */
    public void enableItemShiftingMode(boolean enable) {
        setItemHorizontalTranslationEnabled(enable);
    }

    /**
     * Distance in px from the top of each item to its icon.
     */
    public void setIconsMarginTop(int marginTop) {
        int defaultMargin = getResources().getDimensionPixelSize(com.google.android.material.R.dimen.design_bottom_navigation_margin);
        ViewGroup menuView = getBottomNavigationMenuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            View item = menuView.getChildAt(i);
            item.setPadding(item.getPaddingLeft(), marginTop - defaultMargin, item.getPaddingRight(), item.getPaddingBottom());
        }
    }

    /**
     * Icon size in dp.
     */
    public void setIconSize(int width, int height) {
        ViewGroup menuView = getBottomNavigationMenuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            for (View view : findViews(menuView.getChildAt(i), ImageView.class)) {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = SizeUtils.dp2px(width);
                params.height = SizeUtils.dp2px(height);
                view.setLayoutParams(params);
            }
        }
    }

    /**
     * Label text size in sp, for the checked and the other items.
     */
    public void setTextSize(float sp) {
        ViewGroup menuView = getBottomNavigationMenuView();
        for (int i = 0; i < menuView.getChildCount(); i++) {
            for (View view : findViews(menuView.getChildAt(i), TextView.class)) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
            }
        }
    }

    /**
     * Item i shows page i: a tap on an item turns the pager, and a page change checks its item.
     * The listener set with setOnNavigationItemSelectedListener is still called first.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Menu menu = getMenu();
                if (position < menu.size() && getSelectedItemId() != menu.getItem(position).getItemId()) {
                    setSelectedItemId(menu.getItem(position).getItemId());
                }
            }
        });
        installListener();
    }

    @Override
    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        itemSelectedListener = listener;
        installListener();
    }

    private void installListener() {
        super.setOnItemSelectedListener(item -> {
            boolean selected = itemSelectedListener == null || itemSelectedListener.onNavigationItemSelected(item);
            if (selected && viewPager != null) {
                Menu menu = getMenu();
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i) == item && viewPager.getCurrentItem() != i) {
                        viewPager.setCurrentItem(i, false);
                    }
                }
            }
            return selected;
        });
    }

    @NonNull
    private static List<View> findViews(View view, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findViews(group.getChildAt(i), type));
            }
        }
        return found;
    }
}
