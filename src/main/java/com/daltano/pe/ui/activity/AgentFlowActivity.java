/*
 * Lists the institution's expense records, fetched in a single request for page 1 of size 999999
 * and filtered by two fields: expert (doctor id) and payType. Each picker writes its field and
 * label, then sends a new request. Every response replaces the adapter's whole list and toggles
 * the empty view. Request Disposables are added to the inherited rxList. With no "doctorList"
 * extra, the doctor picker offers only "全部医生".
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.AgentFlow;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * The institution's expense flow (支出流水), opened from MyClinicActivity with the clinic's doctors
 * (extra "doctorList"); the list can be narrowed to one doctor and to one way of payment.
 */
public class AgentFlowActivity extends Base2Activity {

    private TextView tv_doctor;
    private TextView tv_pay_way;
    private RecyclerView rcv_list;
    private TextView empty_view;
    private AgentFlowAdapter adapter;
    /**
     * Replaced as a whole by each response, never appended to.
     */
    private List<AgentFlow> flowList = new ArrayList<>();
    /**
     * The empty default keeps the doctor picker usable when the extra is absent.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    /**
     * Id of the chosen doctor; "" lists the whole institution.
     */
    private String expert = "";
    /**
     * Way of payment (PeUtil.getAgentFlowType codes "1"-"4"); "" lists every way.
     */
    private String payType = "";

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_agent_flow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        setHeadTitle("支出流水");

        tv_doctor = findViewById(R.id.tv_doctor);
        tv_pay_way = findViewById(R.id.tv_pay_way);
        rcv_list = findViewById(R.id.rcv_list);
        empty_view = findViewById(R.id.empty_view);

        // The extra is null when absent, which leaves the empty default list in place.
        List<Doctor> doctors = (List<Doctor>) getIntent().getSerializableExtra("doctorList");
        if (doctors != null) {
            doctorList = doctors;
        }

        adapter = new AgentFlowAdapter(this);
        rcv_list.setLayoutManager(new LinearLayoutManager(this));
        rcv_list.setAdapter(adapter);
        setOnClickListener(tv_doctor, tv_pay_way);

        hideProgress();
        // The first load runs with both filters empty: the whole institution and every way of
        // payment. The same hide, request, show sequence is used for every reload.
        rxList.add(reqAgentFlowList());
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Two separate checks; a view matches at most one of them.
        if (v == tv_doctor) {
            showDoctorPicker();
        }
        if (v == tv_pay_way) {
            showPayTypePicker();
        }
    }

    private void showDoctorPicker() {
        OptionsPickerView doctorPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Entry 0 is "全部医生"; entry i is doctorList[i - 1].
                if (options1 == 0) {
                    expert = "";
                    tv_doctor.setText("全部医生");
                } else {
                    // Example: with doctorList [A, B], picking entry 2 reads doctorList.get(1),
                    // which is B, and sends B's id as expert.
                    Doctor doctor = doctorList.get(options1 - 1);
                    expert = doctor.getId();
                    tv_doctor.setText(doctor.getName());
                }
                hideProgress();
                rxList.add(reqAgentFlowList());
                showProgress();
            }
        }).build();
        // Names are built in the same order the selection callback assumes: the "全部医生" label at
        // index 0, then doctors in list order. Reordering one side breaks the options1 - 1 lookup.
        List<String> names = new ArrayList<>();
        names.add("全部医生");
        for (Doctor doctor : doctorList) {
            names.add(doctor.getName());
        }
        doctorPicker.setPicker(names);
        doctorPicker.show();
    }

    private void showPayTypePicker() {
        OptionsPickerView payTypePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Entry 0 is "全部方式"; entry i is the way with code i.
                payType = options1 == 0 ? "" : String.valueOf(options1);
                // The label uses the same lookup that filled the picker, so it matches the chosen
                // entry; for example, entry 3 sends payType "3".
                tv_pay_way.setText(options1 == 0 ? "全部方式" : PeUtil.getAgentFlowType(payType));
                hideProgress();
                rxList.add(reqAgentFlowList());
                showProgress();
            }
        }).build();
        List<String> names = new ArrayList<>();
        names.add("全部方式");
        // The bound 4 must match the codes getAgentFlowType knows, because an entry's index
        // becomes its code.
        for (int i = 1; i <= 4; i++) {
            names.add(PeUtil.getAgentFlowType(String.valueOf(i)));
        }
        payTypePicker.setPicker(names);
        payTypePicker.show();
    }

    private Disposable reqAgentFlowList() {
        // expert and payType are read when the request is built, so the pickers assign them before
        // calling this.
        return APIRetrofit.getDefault().reqAgentFlowList(Global.HEADER, 1, 999999, Global.ORG_ID, expert, payType)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<AgentFlow>>>() {
                    @Override
                    public void accept(BaseResult2<List<AgentFlow>> listBaseResult2) throws Exception {
                        hideProgress();
                        // A failed result, or a successful one without data, clears the list and
                        // toasts the server's message.
                        if (listBaseResult2.isSuccess() && listBaseResult2.getData() != null) {
                            flowList = listBaseResult2.getData();
                        } else {
                            flowList = new ArrayList<>();
                            ToastUtils.showShort(listBaseResult2.getMsg());
                        }
                        adapter.setDataList(flowList);
                        // The empty view is shown or hidden against the new list, so it also
                        // appears after a failed result.
                        empty_view.setVisibility(isDataEmpty(flowList) ? View.VISIBLE : View.GONE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // On an error the previous list and empty view stay as they were; only the
                        // progress is hidden.
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

    private class AgentFlowAdapter extends ListBaseAdapter<AgentFlow> {

        public AgentFlowAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_agent_flow;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            TextView tv_order_num = holder.getView(R.id.tv_order_num);
            TextView tv_money = holder.getView(R.id.tv_money);
            TextView tv_pay_type = holder.getView(R.id.tv_pay_type);
            TextView tv_time = holder.getView(R.id.tv_time);

            // mDataList is the adapter's list, filled through setDataList.
            AgentFlow flow = mDataList.get(position);
            tv_order_num.setText("订单号:" + flow.getOrder_num());
            // The amount is shown as returned, with a minus sign and ¥ prefix because these are
            // expenses.
            tv_money.setText("-¥" + flow.getMoney());
            // Uses the same code-to-name lookup as the pay-type picker.
            tv_pay_type.setText(PeUtil.getAgentFlowType(flow.getPay_type()));
            tv_time.setText(flow.getCreated_at());
        }
    }
}
