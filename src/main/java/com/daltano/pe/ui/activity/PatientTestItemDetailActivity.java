/*
 * Shows one patient's test order. The patient header is filled at once from the PatientDetail
 * passed in the extras. The order summary and its item rows come from a request keyed by the "id"
 * extra. The same id is passed on as "order_id" when the report button opens ReportDetailActivity.
 * The inner TestItemListAdapter draws each ProOrder of the response.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.PatientDetail;
import com.daltano.pe.dao.bean.ProductPatientInfo;
import com.daltano.pe.dao.bean.Test;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PatientTestItemDetailActivity extends Base2Activity {
    private TestItemListAdapter adapter;
    protected RecyclerView rcv_test_item;
    private List<Test> testList = new ArrayList<>();
    private TextView tv_name, tv_sex, tv_age, tv_doctor;
    private ImageView iv_sex, iv_header;
    private TextView tv_num, tv_1, tv_price, tv_state, tv_date;
    /**
     * Order id from the "id" extra; it keys both the detail request and the report screen.
     */
    private String id;
    /**
     * Last successful response, kept after its values are copied into the summary views.
     */
    private ProductPatientInfo mInfo;
    private PatientDetail detail;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_patient_test_item_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_test_item = findViewById(R.id.rcv_test_item);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_age = findViewById(R.id.tv_age);
        tv_doctor = findViewById(R.id.tv_doctor);
        iv_sex = findViewById(R.id.iv_sex);
        iv_header = findViewById(R.id.iv_header);
        tv_num = findViewById(R.id.tv_num);
        tv_1 = findViewById(R.id.tv_1);
        tv_state = findViewById(R.id.tv_state);
        tv_date = findViewById(R.id.tv_date);
        tv_price = findViewById(R.id.tv_price);
        // The click reads id when it fires, so it sees the value set from the extras further down,
        // even though the listener is registered first.
        findViewById(R.id.tv_report_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("order_id", id);
                startActivity(ReportDetailActivity.class, bundle);
            }
        });
        setNavigationIcon(R.mipmap.ic_left_arrow);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            id = bundle.getString("id");
            detail = (PatientDetail) bundle.getSerializable("patientDetail");
        }
        // The header is filled only when a patientDetail extra was passed; otherwise these views
        // keep their layout contents.
        if(detail != null){
            tv_name.setText(detail.getName());
            // Only the value "1" shows female ("女"); any other value, null included, shows male,
            // and the icon below follows the same rule.
            tv_sex.setText(TextUtils.equals("1", detail.getSex()) ? "女" : "男");
            tv_age.setText("年龄:" + detail.getAge());
            tv_doctor.setText("负责人:"+ detail.getU_name());
            iv_sex.setImageResource("1".equals(detail.getSex()) ? R.mipmap.ic_patient_sex_female : R.mipmap.ic_patient_sex_male_2);
            GlideUtil.loadImg(detail.getPicture(), iv_header);
        }
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new TestItemListAdapter(this);
        rcv_test_item.setLayoutManager(manager);
        rcv_test_item.setAdapter(adapter);
        setHeadTitle("患者项目详情");
        // The progress view is shown only after the request is subscribed; both response callbacks
        // hide it.
        hideProgress();
        reqPatientProjectInfo();
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }


    private Disposable reqPatientProjectInfo() {
        return APIRetrofit.getDefault().reqProductPatientInfo(Global.HEADER, id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<ProductPatientInfo>>() {
                    @Override
                    public void accept(BaseResult2<ProductPatientInfo> res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()) {
                            mInfo = res.getData();
                            // Each %1$s takes the value as text, e.g. 3 abnormal items gives
                            // "共计3项异常".
                            tv_num.setText(String.format("共计%1$s项异常", mInfo.getAbnormal()));
                            tv_1.setText(String.format("更新时间：%1$s", mInfo.getUpdated_at()));
                            // The order type is turned into its status text by
                            // PeUtil.getOrderStatus.
                            tv_state.setText(PeUtil.getOrderStatus(mInfo.getType()));
                            tv_date.setText(mInfo.getTime());
                            tv_price.setText(String.format("￥%1$s", mInfo.getPrice()));
                            // The order's item list becomes the adapter's rows.
                            adapter.setDataList(mInfo.getPro_order());

                        } else {
                            // A failed result shows the server's message, while an error is only
                            // logged.
                            ToastUtils.showShort(res.getMsg());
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
     * Rows come from mDataList, which the base ListBaseAdapter holds and setDataList fills.
     */
    private class TestItemListAdapter extends ListBaseAdapter<ProductPatientInfo.ProOrder> {
        public TestItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_test_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            // The views are looked up again on every bind.
            TextView vName = holder.itemView.findViewById(R.id.tv_name);
            RoundedImageView vImg = holder.itemView.findViewById(R.id.iv_item_pic);
            TextView vItemName = holder.itemView.findViewById(R.id.tv_item_name);
            TextView vItem2 = holder.itemView.findViewById(R.id.tv_item_2);
            TextView vItem3 = holder.itemView.findViewById(R.id.tv_item_3);
            TextView vItem4 = holder.itemView.findViewById(R.id.tv_item_4);
            TextView vHint = holder.itemView.findViewById(R.id.tv_hint_info);

            ProductPatientInfo.ProOrder order = mDataList.get(position);
            vName.setText(order.getName());
            // Pictures are stored as paths relative to the server's uploads path.
            GlideUtil.loadImg(Global.uploadsUrl() + order.getPicture(), vImg);
            // The count is shown with an "x" in front, e.g. 2 gives "x2".
            vItemName.setText("x" + order.getCount());
            vItem2.setText(order.getSample());
            vItem3.setText(order.getCapacity());
            // A missing sampling note is shown as "无".
            vHint.setText(order.getSampling() == null ? "无" : order.getSampling());
        }
    }
}
