/*
 * Shows the current organisation's clinic profile and its list of doctors, with entry points to
 * add, edit or delete doctors, to open coupons and to view account flow. onCreate sets up the list
 * adapter and loads the clinic details once. onResume reloads the doctor list every time the
 * screen returns, so changes made in AddDoctorActivity appear. Deleting a doctor first asks for
 * confirmation in a dialog, then reloads the list from the server. The class also holds a
 * three-level province, city and area dataset parsed from the city.json asset, plus a picker that
 * reads it; initJsonData must fill the three option lists before ShowPickerView is useful.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Clinic;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.JsonBean;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.support.util.GetJsonDataUtil;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class MyClinicActivity extends Base2Activity {

    private RecyclerView rcv_list;

    private TextView tv_coupon;
    private TextView et_agent_name;
    private TextView et_type_name;
    private TextView et_licence;
    private TextView et_charge;
    private TextView et_charge_phone;
    private TextView et_addr;
    private TextView et_time;
    private TextView tv_add_member;
    private TextView tv_pay_detail;
    private TextView tv_addr;
    private MemberListAdapter adapter;

    private Clinic clinic;
    /**
     * Latest doctor list from the server, also passed to AgentFlowActivity; the cast to
     * Serializable needs the list object to be a serializable type such as ArrayList, otherwise it
     * throws ClassCastException.
     */
    private List<Doctor> doctorList = new ArrayList<>();
    private LinearLayout ll_addr;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_my_clinic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);

        rcv_list = findViewById(R.id.rcv_list);

        tv_coupon = findViewById(R.id.tv_coupon);
        et_agent_name = findViewById(R.id.et_agent_name);
        et_type_name = findViewById(R.id.et_type_name);
        et_licence = findViewById(R.id.et_licence);
        et_charge = findViewById(R.id.et_charge);
        et_charge_phone = findViewById(R.id.et_charge_phone);
        et_addr = findViewById(R.id.et_addr);
        et_time = findViewById(R.id.et_time);
        tv_addr = findViewById(R.id.tv_addr);
        tv_add_member = findViewById(R.id.tv_add_member);
        tv_pay_detail = findViewById(R.id.tv_pay_detail);
        ll_addr = findViewById(R.id.ll_addr);

        setHeadTitle("我的诊所");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new MemberListAdapter(this);
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        setListeners();
        // The request returns at once, so showProgress runs before the callback's hideProgress
        // closes the dialog; the leading hideProgress clears any dialog already open.
        hideProgress();
        reqMyClinic();
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the doctors on every resume, including the first, so additions and edits made in
        // AddDoctorActivity show up when the user comes back.
        reqMyClinicDoctorList();

    }

    private void setListeners() {
        setOnClickListener(tv_coupon, tv_add_member, tv_pay_detail, ll_addr);
    }

    /**
     * Loads the clinic for Global.ORG_ID into the clinic field, then fills the profile views
     * through setViewData; a network error only hides the progress dialog and logs the error.
     */
    private Disposable reqMyClinic() {
        return APIRetrofit.getDefault().reqMyClinic(Global.HEADER, Global.ORG_ID)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<Clinic>>() {
                    @Override
                    public void accept(BaseResult2<Clinic> result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {

                        }
                        clinic = result2.getData();
                        setViewData();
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
     * Replaces doctorList with the server's list and hands the same list to the adapter, which
     * keeps the adapter and the extra sent to AgentFlowActivity in step; reqDelDoctor calls this
     * again after each delete.
     */
    private Disposable reqMyClinicDoctorList() {
        return APIRetrofit.getDefault().reqMyClinicDoctorList(Global.HEADER, Global.ORG_ID)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Doctor>>>() {
                    @Override
                    public void accept(BaseResult2<List<Doctor>> listResult2) throws Exception {
                        hideProgress();
                        if (listResult2.isSuccess()) {

                        }
                        doctorList = listResult2.getData();
                        adapter.setDataList(doctorList);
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
     * Deletes one doctor by id, then fetches the whole list again instead of removing the row
     * locally, so the rows shown afterwards come from a fresh server response.
     */
    private Disposable reqDelDoctor(String doctorId) {
        return APIRetrofit.getDefault().reqDelDoctor(Global.HEADER, doctorId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()) {

                        }
                        reqMyClinicDoctorList();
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
     * Copies clinic fields into the read-only profile views; the numeric or coded type is turned
     * into a display name by PeUtil.getAgentTypeName.
     */
    private void setViewData() {
        et_agent_name.setText(clinic.getName());
        et_type_name.setText(PeUtil.getAgentTypeName(clinic.getType()));
        et_agent_name.setText(clinic.getName());
        et_licence.setText(clinic.getLicence());
        et_charge.setText(clinic.getUsername());
        et_charge_phone.setText(clinic.getPhone());
        tv_addr.setText(clinic.getArea());
        et_addr.setText(clinic.getAddress());
        et_time.setText(clinic.getCreated_at());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == tv_coupon) {
            startActivity(CouponTransActivity.class);
        }
        if (v == tv_add_member) {
            startActivity(AddDoctorActivity.class);
        }
        if (v == ll_addr) {
        }
        // Sends whatever doctorList holds at this moment, which is the initial empty list if the
        // first reqMyClinicDoctorList call has not finished yet.
        if (v == tv_pay_detail) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("doctorList", (Serializable) doctorList);
            startActivity(AgentFlowActivity.class, bundle);
        }
    }

    /**
     * Renders each doctor as a name with edit and delete actions. The doctor is captured as a
     * final local for each bind, so both listeners act on the item bound at that position, even
     * after the row view is recycled and rebound.
     */
    private class MemberListAdapter extends ListBaseAdapter<Doctor> {

        public MemberListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_my_clinic_member_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_rank = holder.getView(R.id.tv_rank);
            TextView tv_edit = holder.getView(R.id.tv_edit);
            TextView tv_del = holder.getView(R.id.tv_del);
            final Doctor doctor = mDataList.get(position);
            tv_name.setText(doctor.getName());
            tv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing reuses AddDoctorActivity with the doctor's id in the id extra, while
                    // the add-member button starts the same activity without that extra.
                    startActivity(new Intent(MyClinicActivity.this, AddDoctorActivity.class)
                            .putExtra("id", doctor.getId()));
                }
            });
            tv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String msg = "是否删除该医生?";
                    // The delete request runs only when the dialog is confirmed; cancel does
                    // nothing.
                    AlertUtil.showComDialog(MyClinicActivity.this, msg, new AlertUtil.OnAlertBtnClickListner() {
                        @Override
                        public void onConfirmClick() {
                            hideProgress();
                            reqDelDoctor(doctor.getId());
                            showProgress();
                        }

                        @Override
                        public void onCancelClick() {

                        }
                    });
                }
            });

        }
    }

    /**
     * The three lists are parallel. options2Items.get(p) holds the city names of province p, and
     * options3Items.get(p).get(c) holds the area names of city c in that province, so the picker's
     * three indices address all of them consistently.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    private void initJsonData() {//解析数据
        String JsonData = new GetJsonDataUtil().getJson(this, "city.json");//获取assets目录下的json文件数据

        ArrayList<JsonBean> jsonBean = parseData(JsonData);//用Gson 转成实体

        /**
         * 添加省份数据
         * 
         * 注意：如果是添加的JavaBean实体，则实体类需要实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = jsonBean;
        // Builds one city list and one list of area lists per province. For a province with two
        // cities, where the second has no areas, this adds [cityA, cityB] to options2Items and
        // [[a1, a2], [one blank entry]] to options3Items.
        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> CityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> Province_AreaList = new ArrayList<>();//该省的所有地区列表（第三级）
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                String CityName = jsonBean.get(i).getCityList().get(c).getName();
                CityList.add(CityName);//添加城市
                ArrayList<String> City_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加空字符串，防止数据为null 导致三个选项长度不匹配造成崩溃
                if (jsonBean.get(i).getCityList().get(c).getAreaList() == null
                        || jsonBean.get(i).getCityList().get(c).getAreaList().size() == 0) {
                    City_AreaList.add("");
                }else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getAreaList().size(); d++) {//该城市对应地区所有数据
                        String AreaName = jsonBean.get(i).getCityList().get(c).getAreaList().get(d).getName();
                        City_AreaList.add(AreaName);//添加该城市所有地区数据
                    }
                }
                Province_AreaList.add(City_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(CityList);

            /**
             * 添加地区数据
             */
            options3Items.add(Province_AreaList);
        }

    }

    /**
     * Parses the JSON array element by element with Gson. Any exception stops the loop and returns
     * only the entries parsed so far, and a string that is not a JSON array yields an empty list.
     */
    public ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
                detail.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    private void ShowPickerView() {// 弹出选择器

        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String opt1tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";

                // Each level falls back to an empty string when its list is empty, so a province
                // without cities still gives a text; the three parts are joined without separators
                // and shown as a toast.
                String opt2tx = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";

                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";

                String tx = opt1tx + opt2tx + opt3tx;
                ToastUtils.showShort(tx);
            }
        })

                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .setOutSideCancelable(false)//点击屏幕，点在控件外部范围时，是否取消显示

                .build();

        // setPicker needs the three lists in the parallel shape that initJsonData builds; with
        // lists left empty the picker has nothing to show.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
        ToastUtils.showShort("选择地址");
    }

}
