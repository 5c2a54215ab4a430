/*
 * Shows one patient's profile and a list of that patient's test records, and opens a record's
 * detail screen when a row is tapped. onCreate binds the views, reads the Patient from the intent
 * extras and starts two independent requests whose disposables join rxList. The profile response
 * stores the shared field detail and fills the header views. The history response stores
 * mTestHistories and hands it to the adapter. The click handler reads both fields, so it relies on
 * both responses having arrived.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.bean.PatientDetail;
import com.daltano.pe.dao.bean.TestHistory;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.SizeUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;

public class PatientDetailActivity extends Base2Activity {

    /**
     * Null until the history request succeeds; onItemClick indexes into it by adapter position.
     */
    private List<TestHistory> mTestHistories;
    private RecyclerView rcv_test_history;
    private RoundedImageView iv_header;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_phone;
    private TextView tv_doctor;
    private TextView tv_history_info, tv_special_info;
    private TestHistoryListAdapter adapter;
    /**
     * Set only when the profile request reports success; it is passed along with every row click.
     */
    private PatientDetail detail;
    /**
     * Both requests read patient.getId(), so callers must put a Patient under the key "patient" in
     * the extras.
     */
    private Patient patient;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_patient_detail;
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    private ImageView iv_sex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_test_history = findViewById(R.id.rcv_test_history);
        iv_header = findViewById(R.id.iv_header);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_age = findViewById(R.id.tv_age);
        tv_phone = findViewById(R.id.tv_phone);
        tv_doctor = findViewById(R.id.tv_doctor);
        tv_history_info = findViewById(R.id.tv_history_info);
        tv_special_info = findViewById(R.id.tv_special_info);
        iv_sex = findViewById(R.id.iv_sex);
        toolbar.setNavigationIcon(R.mipmap.ic_left_arrow);

        adapter = new TestHistoryListAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new TestHistoryListAdapter(this);
        rcv_test_history.setLayoutManager(manager);
        rcv_test_history.setAdapter(adapter);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The Patient is taken from the extras before the requests below are built, since both
            // requests need its id.
            patient = (Patient) bundle.getSerializable("patient");
        }
        setHeadTitle("患者详情");
        setListeners();
        hideProgress();
        // The two requests run independently and may complete in either order.
        rxList.add(reqPatientDetail());
        rxList.add(reqTestHistory());
        // Progress is shown after both requests are subscribed; whichever callback runs first,
        // success or error, hides it.
        showProgress();

    }

    protected void setListeners() {
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                Bundle bundle = new Bundle();
                // The row's numeric id is sent as a String under "id", with the whole profile
                // under "patientDetail".
                bundle.putString("id", String.valueOf(mTestHistories.get(position).getId()));
                bundle.putSerializable("patientDetail", detail);
                startActivity(PatientTestItemDetailActivity.class, bundle);
            }
        });
    }

    /**
     * The returned Disposable goes to rxList, so the request is disposed when the activity is
     * destroyed before it returns.
     */
    private Disposable reqPatientDetail() {
        return APIRetrofit.getDefault()
                .reqPatientInfo(Global.HEADER, patient.getId())
                .compose(RxUtil.<BaseResult2<PatientDetail>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<PatientDetail>>() {
                    @Override
                    public void accept(BaseResult2<PatientDetail> patientDetailResult2) throws Exception {
                        hideProgress();
                        if (patientDetailResult2.isSuccess()) {
                            // On a failed result detail keeps its earlier value, so the views
                            // below are refilled from that value if one exists.
                            detail = patientDetailResult2.getData();
                        }
                        if (detail!=null){
                            tv_name.setText(detail.getName());
                            // Sex comes from the Patient passed in, not from the fetched profile;
                            // "1" gives the female text and icon, and any other value, including
                            // null, gives the male ones.
                            tv_sex.setText(TextUtils.equals("1", patient.getSex()) ? "女" : "男");
                            tv_age.setText("年龄:" + detail.getAge());
                            tv_phone.setText(detail.getPhone());
                            tv_doctor.setText("负责人:" + detail.getU_name());
                            tv_history_info.setText(detail.getMedical());
                            tv_special_info.setText(detail.getRemark());
                            iv_sex.setImageResource(TextUtils.equals("1", patient.getSex()) ? R.mipmap.ic_patient_sex_female : R.mipmap.ic_patient_sex_male_2);
                            GlideUtil.loadImg(detail.getPicture(), iv_header);
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }

    private Disposable reqTestHistory() {
        return APIRetrofit.getDefault()
                .getTestHistory(Global.HEADER, 1, 999999, Integer.parseInt(patient.getId()))
                .compose(RxUtil.<BaseResult2<List<TestHistory>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<TestHistory>>>() {
                    @Override
                    public void accept(BaseResult2<List<TestHistory>> res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()) {
                            mTestHistories = res.getData();
                            // The list is handed to the adapter only on success; on failure the
                            // list keeps whatever it showed before.
                            adapter.setDataList(mTestHistories);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Inner class, so it can use the activity's resources; its rows come from mDataList, the list
     * given to setDataList.
     */
    private class TestHistoryListAdapter extends ListBaseAdapter<TestHistory> {

        public TestHistoryListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_test_history_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RelativeLayout rl_item = holder.getView(R.id.rl_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_state = holder.getView(R.id.tv_state);
            TextView tv_num = holder.getView(R.id.tv_num);
            TextView tv_date = holder.getView(R.id.tv_date);
            TextView tv_detail = holder.getView(R.id.tv_detail);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_item.getLayoutParams();
            // Rows are spaced 5dp apart, with 10dp added at the outer edges. The first row gets 10
            // top and 5 bottom, the last 5 top and 10 bottom, and the rest 5 and 5. A list of one
            // row takes the position 0 branch, so it gets 10 top and 5 bottom.
            if (position == 0) {
                params.topMargin = SizeUtils.dp2px(10);
                params.bottomMargin = SizeUtils.dp2px(5);
            } else if (position == mDataList.size() - 1) {
                params.topMargin = SizeUtils.dp2px(5);
                params.bottomMargin = SizeUtils.dp2px(10);
            } else {
                params.topMargin = SizeUtils.dp2px(5);
                params.bottomMargin = SizeUtils.dp2px(5);
            }
            // The params object is changed in place and set back, because recycled views carry the
            // margins of the row they showed before.
            rl_item.setLayoutParams(params);
            TestHistory test = mDataList.get(position);
            tv_name.setText(test.getProject_name());
            // The numeric type is turned into a String before PeUtil maps it to the status text.
            tv_state.setText(PeUtil.getOrderStatus(String.valueOf(test.getType())));
            // The abnormal count is placed between fixed prefix and suffix text. A count of 3
            // shows the prefix, then 3, then the suffix.
            tv_num.setText("共计" + test.getAbnormal() + "项异常");
            tv_date.setText(test.getTime());
        }
    }
}
