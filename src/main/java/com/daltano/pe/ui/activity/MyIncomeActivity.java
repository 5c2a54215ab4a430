/*
 * Lists the user's income records, optionally limited to a start and end date picked from a bottom
 * date picker. Tapping either date field sets dateType, builds a fresh picker and shows it. The
 * picker's callback formats the chosen date, stores it in startDate or endDate and writes it into
 * the matching field. That field's TextWatcher rereads the text and, once both dates are set,
 * requests the list again with those bounds. The first request runs from onCreate while both dates
 * are still null, and each successful response replaces the adapter's rows.
 */
package com.daltano.pe.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Income;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyIncomeActivity extends Base2Activity {
    private RecyclerView rcv_list;
    private IncomeListAdapter adapter;
    /**
     * Holds the data from the last successful response; only the response handler writes it.
     */
    private List<Income> incomeList=new ArrayList<>();
    private TextView tv_start_time;
    private TextView tv_end_time;
    /**
     * Both stay null until a date is picked and are sent to the request unchanged. They are
     * written by the picker callback and then again by the TextWatchers.
     */
    private String startDate,endDate;
    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_income;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_list = findViewById(R.id.rcv_list);
        tv_start_time = findViewById(R.id.tv_start_time);
        tv_end_time = findViewById(R.id.tv_end_time);

        setHeadTitle("我的收入");
        adapter=new IncomeListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        setListeners();
        hideProgress();
        // Initial load with no date bounds, since no date has been picked yet.
        reqIncomeList();
        showProgress();

    }


    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private void setListeners(){

        // Sends taps on both date fields to onClick below.
        setOnClickListener(tv_start_time,tv_end_time);

        tv_start_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reads the date back from the field and reloads only when both ends are set.
                // Picking a start date alone triggers nothing until an end date exists.
                startDate=tv_start_time.getText().toString().trim();
                if(!TextUtils.isEmpty(startDate)&& !TextUtils.isEmpty(endDate)){
                    hideProgress();
                    reqIncomeList();
                    showProgress();
                }
            }
        });

        tv_end_time.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the start watcher. If a start date is already picked, picking the end
                // date sends one request that carries both dates.
                endDate=tv_end_time.getText().toString().trim();
                if(!TextUtils.isEmpty(startDate)&& !TextUtils.isEmpty(endDate)){
                    hideProgress();
                    reqIncomeList();
                    showProgress();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // dateType must be set before the picker is shown, because the picker's select callback
        // and getTime read it when a date is chosen.
        if(v==tv_start_time){
            dateType=1;
            initDatePicker();
            pvTime.show();
        }
        if(v==tv_end_time){
            dateType=2;
            initDatePicker();
            pvTime.show();
        }
    }

    private TimePickerView pvTime;
    /**
     * Shared by onClick, the picker callback and getTime; it decides which field and which
     * variable receive the picked date.
     */
    private int dateType=1; //1-开始日期；2-结束日期
    /**
     * Builds a new picker in dialog mode on every call and leaves showing it to the caller. The
     * setType flags show year, month and day and hide hour, minute and second.
     */
    private void initDatePicker() {
        // When a date is selected it goes to whichever field dateType names. Calling setText then
        // fires that field's TextWatcher, which may reload the list.
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                if(dateType==1){
                    startDate=getTime(date);
                    tv_start_time.setText(startDate);
                }else {
                    endDate=getTime(date);
                    tv_end_time.setText(endDate);
                }
            }
        })
                .setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
                    @Override
                    public void onTimeSelectChanged(Date date) {

                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText("选择日期")
                .build();

        // The dialog exists only in dialog mode. Its container is stretched to full width, given
        // no side margins and pinned to the bottom.
        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams  params = new FrameLayout.LayoutParams
                    (ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;

            pvTime.getDialogContainerLayout().setLayoutParams(params);

            // These window settings make the dialog behave like a bottom sheet: it slides in, sits
            // at the bottom and dims what is behind it by 0.3.
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Both branches use the same pattern, so start and end dates share one text form: a four-digit
     * year, a two-digit month and a two-digit day, joined by hyphens. Each call creates a new
     * SimpleDateFormat, which uses the device's default locale and time zone.
     */
    private String getTime(Date date) {
        if(dateType==1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        }else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        }
    }


    //获取我的收入列表
    private Disposable reqIncomeList() {
        // Page 1 with a size of 999999 fetches every matching record at once. startDate and
        // endDate are sent even when they are null.
        return APIRetrofit.getDefault().reqMyIncomeList(Global.HEADER, 1, 999999,startDate,endDate)
                .compose(RxUtil.<BaseResult2<List<Income>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Income>>>() {
                    @Override
                    public void accept(BaseResult2<List<Income>> listResult2) throws Exception {
                        hideProgress();
                        // A failed result shows its message and keeps the list as it is.
                        if (!listResult2.isSuccess()) {
                            ToastUtils.showShort(listResult2.getMsg());
                            return;
                        }
                        // On success the whole list is replaced rather than appended to.
                        incomeList=listResult2.getData();
                        adapter.setDataList(incomeList);

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // An error only hides the progress indicator and logs the stack trace; the
                        // rows already shown stay in place.
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * Each row shows the record's date, money, price, payment and share values, with alternating
     * background colours.
     */
    private class IncomeListAdapter extends ListBaseAdapter<Income> {
        public IncomeListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_income_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_date = holder.getView(R.id.tv_date);
            TextView tv_test = holder.getView(R.id.tv_test);
            TextView tv_paid = holder.getView(R.id.tv_paid);
            TextView tv_back = holder.getView(R.id.tv_back);
            TextView tv_distribite = holder.getView(R.id.tv_distribite);
            LinearLayout ll_item=holder.getView(R.id.ll_item);

            Income income = mDataList.get(position);
            tv_date.setText(income.getCreated_at());
            tv_test.setText(income.getMoney());
            tv_paid.setText(income.getPrice());
            tv_back.setText(income.getPayment());
            tv_distribite.setText(income.getShare());

            // Even positions are white and odd ones gray, so rows 0 and 2 are white and rows 1 and
            // 3 are gray. Both branches set a colour because a recycled row keeps whatever
            // background it last had.
            if(position%2==0){
                ll_item.setBackgroundResource(R.color.white);
            }else {
                ll_item.setBackgroundResource(R.color.com_gray);
            }
        }
    }
}
