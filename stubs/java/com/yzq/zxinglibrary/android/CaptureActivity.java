// Stand-in for the zxing scanner library's camera screen: the camera is a device, so the code is typed in and returned as a scan result.
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.yzq.zxinglibrary.bean.ZxingConfig;
import com.yzq.zxinglibrary.common.Constant;

/**
 * Confirm returns RESULT_OK with the typed code under "codedContent"; back returns
 * RESULT_CANCELED without data, as when a scan is abandoned.
 */
public class CaptureActivity extends Activity {
    private EditText mCodeInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setText("扫一扫");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        root.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mCodeInput = new EditText(this);
        mCodeInput.setHint("请输入条形码");
        mCodeInput.setSingleLine(true);
        mCodeInput.setInputType(InputType.TYPE_CLASS_TEXT);
        root.addView(mCodeInput, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Button confirm = new Button(this);
        confirm.setText("确定");
        ZxingConfig config = (ZxingConfig) getIntent().getSerializableExtra(Constant.INTENT_ZXING_CONFIG);
        // This stub reads only the corner colour from the settings, and uses it only to tint the
        // confirm button. The library draws its scan frame corners in that colour.
        if (config != null && config.getReactColor() != 0) {
            confirm.setTextColor(ContextCompat.getColor(this, config.getReactColor()));
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = mCodeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    mCodeInput.setError("请输入条形码");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(Constant.CODED_CONTENT, code));
                finish();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }
}
