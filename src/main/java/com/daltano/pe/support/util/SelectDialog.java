/*
 * Builds a bottom sheet style dialog entirely in code. It holds a white ListView showing the given
 * names centred, with a separate cancel row below it, separated from the list by a grey gap.
 * Tapping an entry dismisses the dialog and then passes the ListView's click arguments to the
 * listener. The cancel row and a touch outside only dismiss, so the listener is not called for
 * them. The views and adapter are created in onCreate, which runs when the dialog is first shown.
 */
package com.daltano.pe.support.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.SizeUtils;

import java.util.List;

/**
 * A choice list at the bottom of the screen with a cancel button; a tap on an entry calls the
 * listener with its position and closes the dialog.
 */
public class SelectDialog extends Dialog {

    /**
     * The arguments are the ListView's own click arguments, passed unchanged; position indexes the
     * names list in its given order.
     */
    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    private final SelectDialogListener listener;
    private final List<String> names;

    /**
     * The listener may be null, which the click handler checks. The names list is kept by
     * reference and handed to the adapter as is.
     */
    public SelectDialog(Activity activity, int theme, SelectDialogListener listener, List<String> names) {
        super(activity, theme);
        this.listener = listener;
        this.names = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#F2F2F2"));

        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, names) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // simple_list_item_1 inflates a single TextView, which is why the cast holds. Only
                // the text colour and centring differ from the platform row.
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTextColor(Color.parseColor("#333333"));
                item.setGravity(Gravity.CENTER);
                return item;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing before the null check means a tap always closes the dialog, even when no
            // listener was given.
            dismiss();
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView cancel = new TextView(getContext());
        cancel.setText("取消");
        cancel.setTextSize(16);
        cancel.setTextColor(Color.parseColor("#333333"));
        cancel.setBackgroundColor(Color.WHITE);
        cancel.setGravity(Gravity.CENTER);
        cancel.setOnClickListener(v -> dismiss());
        // SizeUtils converts dp to pixels, giving a 50dp row. The 8dp top margin lets the root's
        // grey background show as a band between the list and the cancel row.
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50));
        cancelParams.topMargin = SizeUtils.dp2px(8);
        root.addView(cancel, cancelParams);

        setContentView(root);
        // Window settings come after setContentView. BOTTOM gravity with MATCH_PARENT width pins
        // the dialog full-width to the lower edge of the screen.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
    }
}
