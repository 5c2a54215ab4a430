/*
 * Shows one expert interpretation of an exam report. The report id and the interpretation time
 * arrive as intent extras, and initData fetches the report detail by that id. loadView then fills
 * the patient summary, vital signs and history, the expert text, a three-column image grid and the
 * list of test indicators, all from that single response. Because details is null until the
 * request succeeds, loadView runs only from the success callback. The detail link opens the full
 * report for the same id.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.ExReportDetailsResult;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 解读详情
 */
public class ExplainDetailActivity extends Base2Activity {


    @Override
    protected int getLayoutRes() {
        return R.layout.activity_explain_detail;
    }


    private TextView tv_name;
    private TextView tv_sex_age;
    private TextView tv_out_order_name;
    private RoundedImageView vExpertAvatar;

    private TextView vExpertName;
    private TextView vExplainTime;
    private TextView vExplainContent;

    private RecyclerView rcv_indicator_standard;

    private RecyclerView vImagesGrid;

    /**
     * Report id from the extra "id". The same value goes to getReportDetail and is passed on as
     * "order_id" to ReportDetailActivity.
     */
    private String id;

//样本检测
    // 1.身高体重/体温/血压
    private TextView vHeight,vHeart,vBlood,vBlood2,vWeight,vTemperature;

    // 2.患病史
    private TextView vFamily,vDrug,vTreatment,vAllergy;

    // 3.主要不适及临床表现
    private TextView vText;


    private IndicatorStandardAdapter adapter;
    /**
     * Set in the success callback; it is null before then.
     */
    private ExReportDetailsResult details;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        rcv_indicator_standard = findViewById(R.id.rcv_indicator_standard);
        id = getIntent().getStringExtra("id");
        // The interpretation time comes from the caller, not from the response, and loadView shows
        // it verbatim.
        mExplainTime = getIntent().getStringExtra("explainTime");
        setNavigationIcon(R.mipmap.ic_left_arrow);
        setHeadTitle("解读详情");
        initView();
        initData();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    public void initView() {


        //user
        tv_name = findViewById(R.id.tv_name);
        tv_out_order_name = findViewById(R.id.tv_out_order_name);
        tv_sex_age = findViewById(R.id.tv_sex_age);

        //report
        vExpertAvatar =findViewById(R.id.vExpertAvatar);
        vExpertName =findViewById(R.id.vExpertName);
        vExplainTime =findViewById(R.id.vExplainTime);
        vExplainContent =findViewById(R.id.vExplainContent);

        rcv_indicator_standard = findViewById(R.id.rcv_indicator_standard);

        //样本检测
        vHeight =findViewById(R.id.vHeight);
        vHeart =findViewById(R.id.vHeart);
        vBlood =findViewById(R.id.vBlood);
        vBlood2 =findViewById(R.id.vBlood2);
        vWeight =findViewById(R.id.vWeight);
        vTemperature =findViewById(R.id.vTemperature);
        vFamily =findViewById(R.id.vFamily);
        vDrug =findViewById(R.id.vDrug);
        vTreatment =findViewById(R.id.vTreatment);
        vAllergy =findViewById(R.id.vAllergy);

        vText =findViewById(R.id.vText);
        vImagesGrid = findViewById(R.id.vImagesGrid);



        // The activity itself handles this click; onClick passes the event to the base class
        // first.
        findViewById(R.id.tv_detail).setOnClickListener(this);

    }

    private String mExplainTime;


    public void initData() {
        // The progress indicator is hidden on both the success and error paths, so neither leaves
        // it showing.
        showProgress();
        APIRetrofit.getDefault().getReportDetail(Global.HEADER, id)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<ExReportDetailsResult>>() {
                    @Override
                    public void accept(BaseResult2<ExReportDetailsResult> res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()) {
                            //加载用户
                            details = res.getData();
                            // View filling happens only after details is assigned, since loadView
                            // reads it without a null check.
                            loadView();
                        } else {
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

    public void loadView() {
        ExReportDetailsResult.UserInfo user = details.getUser_info();
        tv_name.setText(user.getName());

        //获取年代
        Date birthDate = new Date();
        try {
            // Only year and month are read from the birth value, using the pattern yyyy-MM.
            birthDate = new SimpleDateFormat("yyyy-MM").parse(user.getBirth());
        } catch (Exception e) {
            e.printStackTrace();
        }
        Calendar ageCal = Calendar.getInstance();
        ageCal.setTime(birthDate);
        int ageYear = ageCal.get(Calendar.YEAR);
        // Age is a difference of calendar years only. The birth month is not compared, so a birth
        // month later in the year already counts the coming year.
        int age = Calendar.getInstance().get(Calendar.YEAR) - ageYear;
        // Sex "0" renders as 男 and any other value as 女, the same mapping as in
        // EditMyInfoActivity.
        tv_sex_age.setText(String.format("性别：%1$s    年龄：%2$s", "0".equals(user.getSex()) ? "男" : "女", age));
        tv_out_order_name.setText(String.format("出单人：%1$s", details.getUsername()));

        ExReportDetailsResult.ReportInfo report = details.getReport_info();
        // The image in vExpertAvatar is loaded from the user info picture, resolved through
        // PeUtil.getImageUrl.
        GlideUtil.loadImg(PeUtil.getImageUrl(user.getPicture()), vExpertAvatar);
        vExpertName.setText(String.format("专家：%1$s",report.getName()));
        vExplainTime.setText(String.format("解读时间：%1$s",mExplainTime));
        vExplainContent.setText(report.getContent());

        vHeight.setText(String.format("身高：%1$s",user.getHeight()));
        vHeart.setText(String.format("心率：%1$s",user.getHeart()));

        // Blood pressure arrives as one string, systolic then diastolic. It is split on "-" if
        // present, otherwise on ","; for example, "120-80" gives result[0] "120" and result[1]
        // "80", and "120-" gives "120" and "". With neither, the whole string is the systolic
        // value and the diastolic one is empty.
        String[] result = {user.getBlood(), ""};
        //血压的截取
        if(user.getBlood().contains("-"))
            result =  user.getBlood().split("-", -1);
        else if (user.getBlood().contains(","))
            result =   user.getBlood().split(",", -1);
        vBlood.setText(String.format("收缩压：%1$s", result[0]));
        vBlood2.setText(String.format("舒张压：%1$s",result[1]));
        vWeight.setText(String.format("体重：%1$s",user.getWeight()));
        vTemperature.setText(String.format("体温：%1$s",user.getTemperature()));
        vFamily.setText(String.format("家族史：%1$s",user.getFamily()));
        vDrug.setText(String.format("用药史：%1$s",user.getDrug()));
        vTreatment.setText(String.format("治疗史：%1$s",user.getTreatment()));
        vAllergy.setText(String.format("过敏史：%1$s",user.getAllergy()));
        // An empty or null text shows just the label, so the line never reads "null".
        vText.setText(String.format("主要不适及临床表现：%1$s",StringUtils.isEmpty(report.getText()) ? "" : report.getText()));
        //空内容兼容

        //九宫格图
        vImagesGrid.setLayoutManager(new GridLayoutManager(this, 3));
        ImageGridAdapter imgAdapter = new ImageGridAdapter(this);
        vImagesGrid.setAdapter(imgAdapter);
        // Entries of report.getImage() are stored paths; ImageGridAdapter resolves each through
        // PeUtil.getImageUrl.
        imgAdapter.setDataList(report.getImage());


        //数据报告
        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new IndicatorStandardAdapter(this);
        rcv_indicator_standard.setLayoutManager(manager);
        rcv_indicator_standard.setAdapter(adapter);
        adapter.setDataList(details.getTarget_list());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Opens the full report, passing the same id under "order_id".
            case R.id.tv_detail: //查看报告
                Bundle bundle = new Bundle();
                bundle.putString("order_id", id);
                startActivity(ReportDetailActivity.class, bundle);
                break;
        }
    }


    /**
     * Lists one test indicator per row: item name, item code, result and reference value, copied
     * straight from TargetItem without formatting.
     */
    public class IndicatorStandardAdapter extends ListBaseAdapter<ExReportDetailsResult.TargetItem> {

        public IndicatorStandardAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_indicator_standard_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {

            TextView tv_item_val = holder.getView(R.id.tv_item_val);
            TextView tv_code_val = holder.getView(R.id.tv_code_val);
            TextView tv_test_val = holder.getView(R.id.tv_test_val);
            TextView tv_reference_val = holder.getView(R.id.tv_reference_val);

            // mDataList is the target list handed over through setDataList in loadView.
            ExReportDetailsResult.TargetItem info = mDataList.get(position);

            tv_item_val.setText(info.getHosprptitemname());
            tv_code_val.setText(info.getHosprptitemcode());
            tv_test_val.setText(info.getResult_str());
            tv_reference_val.setText(info.getResult_ref());

        }
    }




    /**
     * Grid cell adapter for the report's image list; each entry is a stored path turned into a
     * loadable URL before Glide loads it.
     */
    public class ImageGridAdapter extends ListBaseAdapter<String> {

        public ImageGridAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_image_grid;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {

            RoundedImageView img = holder.itemView.findViewById(R.id.vImage);
            GlideUtil.loadImg(PeUtil.getImageUrl(mDataList.get(position)), img);

        }
    }


}
