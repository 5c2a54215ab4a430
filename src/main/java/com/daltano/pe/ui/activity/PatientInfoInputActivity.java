/*
 * Collects a patient's details and either creates a new patient or edits an existing one: name,
 * phone, sex, age, ID card number, blood pressure split into two fields, remarks, an avatar image
 * and a multi-select grid of medical-history items. onCreate binds the views and first requests
 * the history items; only when they arrive, and only if an "id" extra was passed, is the existing
 * patient loaded, so that its stored history names can be matched against the loaded items. On
 * confirm, the inputs are read and validated into the String fields, and then an add or an edit
 * request is sent depending on whether mId is null. A successful save posts
 * RefreshEvent("patient") and finishes. The avatar is picked through ImagePicker and uploaded at
 * once, and the returned image value is kept in picture for the later save.
 */
package com.daltano.pe.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.StringUtils;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.History;
import com.daltano.pe.dao.bean.ImageUrl;
import com.daltano.pe.dao.bean.PatientDetail;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.GlobalReqUtil;
import com.daltano.pe.support.util.IDCardUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.ViewUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 信息录入
 */
public class PatientInfoInputActivity extends Base2Activity {

    private AppCompatEditText et_phone;
    private AppCompatEditText et_sex;
    private AppCompatEditText et_id;
    private AppCompatEditText et_shrink;
    private AppCompatEditText et_relax;
    private AppCompatEditText et_special_info;
    private TimePickerView pvTime;
    private TextView tv_ok;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private RelativeLayout rl_6;
    private TextView tv_name0;
    private TextView tv_phone0;
    private TextView tv_sex0;
    private TextView tv_birth0;
    private String name;
    private String phone;
    private String sex;
    private String id;
    private String shrink;
    private String relax;
    private String specialInfo;
    private RecyclerView rcv_history;    //病历史
    private HistoryListAdapter adapter;
    /**
     * Rebuilt by genMedicalNames before every save and holds the selected history names joined by
     * commas.
     */
    private StringBuffer medicalNames;
    /**
     * Shared by the adapter's click handlers, the preselection in initPatientInfo and
     * genMedicalNames; it is replaced as a whole when the history request returns, and selection
     * state lives in each History object.
     */
    private List<History> historyList = new ArrayList<>();
    private RelativeLayout rl_header;
    private RoundedImageView iv_header;
    private PatientDetail detail;
    /**
     * Avatar value sent with the save; it stays empty until it is set from a loaded patient or
     * from a successful upload.
     */
    private String picture="";
    /**
     * Patient id from the intent; null makes the screen create a new patient, and any other value
     * makes it edit that patient.
     */
    private String mId;
    /**
     * Shown in the ID field when a patient is loaded, in place of a value from the fetched detail.
     */
    private String mIdCard;
    /**
     * Comma-separated history names from the intent, used to preselect matching items in edit
     * mode.
     */
    private String mMedical;
    private AppCompatEditText etAge;
    private String age;
    private AppCompatEditText et_name;
    private TextView tv_day;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_patient_info_input;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);

        rcv_history = findViewById(R.id.rcv_history);
        et_name = findViewById(R.id.et_name);
        et_phone = findViewById(R.id.et_phone);
        et_sex = findViewById(R.id.et_sex);
        et_id = findViewById(R.id.et_id);
        et_shrink = findViewById(R.id.et_shrink);
        et_relax = findViewById(R.id.et_relax);
        et_special_info = findViewById(R.id.et_special_info);
        tv_ok = findViewById(R.id.tv_ok);
        tv_day = findViewById(R.id.tv_day);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        rl_6 = findViewById(R.id.rl_6);
        tv_name0 = findViewById(R.id.tv_name0);
        tv_phone0 = findViewById(R.id.tv_phone0);
        tv_sex0 = findViewById(R.id.tv_sex0);
        tv_birth0 = findViewById(R.id.tv_birth0);
        rl_header=findViewById(R.id.rl_header);
        iv_header=findViewById(R.id.iv_header);
        etAge=findViewById(R.id.et_age);

        ViewUtil.setImportantText(tv_name0, "*患者姓名");
        ViewUtil.setImportantText(tv_phone0, "*手机号");
        ViewUtil.setImportantText(tv_sex0, "*性别");
        ViewUtil.setImportantText(tv_birth0, "*年龄");

        // Three history items per row.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        adapter = new HistoryListAdapter(this);
        rcv_history.setLayoutManager(manager);
        rcv_history.setAdapter(adapter);
        setHeadTitle("信息录入");
        setListeners();

        // The request starts before the extras below are read; its callback checks mId, so it
        // relies on the result arriving after onCreate has stored them.
        reqMedicalHistoryList();
        mId = getIntent().getStringExtra("id");
        mIdCard = getIntent().getStringExtra("idCard");
        mMedical = getIntent().getStringExtra("medical");
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    /**
     * Fetches the patient by mId and fills the form. It must run after historyList is loaded
     * because it marks matching items as selected, which is why reqMedicalHistoryList calls it. If
     * the response is not successful, detail stays as it was and nothing is filled.
     */
    public void initPatientInfo() {
        APIRetrofit.getDefault().reqPatientInfo(Global.HEADER, mId)
                .compose(RxUtil.<BaseResult2<PatientDetail>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<PatientDetail>>() {
                    @Override
                    public void accept(BaseResult2<PatientDetail> patientDetailResult2) throws Exception {
                        hideProgress();
                        if (patientDetailResult2.isSuccess()) {
                            detail = patientDetailResult2.getData();
                        }
                        if (detail != null) {
                            picture = detail.getPicture();
                            GlideUtil.loadImg(detail.getPicture(),iv_header);
                            et_name.setText(detail.getName());
                            et_phone.setText(detail.getPhone());
                            // The value "1" checks rb_2 and anything else checks rb_1, the reverse
                            // of the "0"/"1" encoding in getAndVerifyInfo.
                            boolean female = "1".equals(detail.getSex());
                            if(female){
                                rb_1.setChecked(false);
                                rb_2.setChecked(true);
                            }else {
                                rb_1.setChecked(true);
                                rb_2.setChecked(false);
                            }
                            etAge.setText(detail.getAge());

                            String blood = detail.getBlood().trim();

                            // Blood pressure is stored with "-" as the separator (the form saves
                            // write it that way) or with ","; each branch handles both values
                            // present, only the first, only the second, or neither. For example
                            // "130-" puts "130" in the first field and leaves the second empty,
                            // and "-75" fills only the second.
                            if(blood.contains("-")){
                                //130-75
                                if(PatientInfoInputActivity.isStartWithNumber(blood)&&PatientInfoInputActivity.isEndsWithNumber(blood)){
                                    // Reached only when the text starts and ends with a digit, so
                                    // "130-75" splits into "130" and "75".
                                    String[] bloodArray=blood.split("-");
                                    et_shrink.setText(bloodArray[0]);
                                    et_relax.setText(bloodArray[1]);
                                }else {
                                    if(PatientInfoInputActivity.isStartWithNumber(blood)&&blood.endsWith("-")){
                                        et_shrink.setText(blood.replace("-",""));
                                        et_relax.setText("");
                                    }else {
                                        if(PatientInfoInputActivity.isEndsWithNumber(blood)&&blood.startsWith("-")){
                                            et_shrink.setText("");
                                            et_relax.setText(blood.replace("-",""));
                                        }else {
                                            et_shrink.setText("");
                                            et_relax.setText("");
                                        }
                                    }
                                }
                            }else {
                                // The comma form, for example "130,75", is handled the same way as
                                // the dash form above; a single value such as "130" fills only the
                                // first field.
                                if(PatientInfoInputActivity.isStartWithNumber(blood)&&PatientInfoInputActivity.isEndsWithNumber(blood)){
                                    String[] bloodArray=blood.split(",");
                                    et_shrink.setText(bloodArray[0]);
                                    et_relax.setText(bloodArray.length > 1 ? bloodArray[1] : "");
                                }else {
                                    if(PatientInfoInputActivity.isStartWithNumber(blood)&&blood.endsWith(",")){
                                        et_shrink.setText(blood.replace(",",""));
                                        et_relax.setText("");
                                    }else {
                                        if(PatientInfoInputActivity.isEndsWithNumber(blood)&&blood.startsWith(",")){
                                            et_shrink.setText("");
                                            et_relax.setText(blood.replace(",",""));
                                        }else {
                                            et_shrink.setText("");
                                            et_relax.setText("");
                                        }
                                    }
                                }
                            }

                            et_id.setText(mIdCard);
                            et_special_info.setText(detail.getRemark());

                            // Each stored name selects the first history item with an equal name;
                            // names that no item has are ignored.
                            String[] medicalArray = mMedical.split(",");
                            for (String medical : medicalArray) {
                                for (History h : historyList) {
                                    if (h.getName().equals(medical)) {
                                        h.setSelect(true);
                                        break;
                                    }
                                }
                            }
                            // Redraws the checkboxes from the updated selection flags.
                            adapter.notifyDataSetChanged();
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

    /**判断字符串是否以数字开头 0-9*/

    public static boolean isStartWithNumber(String str){
        //Pattern用于创建正则表达式，Matcher用于匹配
        Pattern pattern = Pattern.compile("[0-9]*");
        // Only the first character is tested, and the pattern matches a single character only when
        // it is a digit. An empty string has no first character and gives false.
        if (str.isEmpty()) {
            return false;
        }
        Matcher isNum = pattern.matcher(""+str.charAt(0));
        if( !isNum.matches() ){
            return false;
        }
        return true;
    }

    /**判断字符串是否以数字结尾*/

    public static Boolean isEndsWithNumber(String str) {
        // 判断字符串是否以数字结尾
        boolean flag = true;
        // For an empty string the charAt call throws, and the exception is caught so the method
        // returns false.
        try {
            Pattern pattern = Pattern.compile("[0-9]*");
            Matcher isNum = pattern.matcher("" + str.charAt(str.length() - 1));

            if (!isNum.matches()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return flag;

    }


    private void setListeners() {
        // The base class routes clicks on these three views to onClick.
        setOnClickListener(tv_ok, rl_6, rl_header);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // getAndVerifyInfo also fills the fields that the requests read, so it must run first; if
        // a check fails, a toast is shown and nothing is sent.
        if (v == tv_ok && getAndVerifyInfo()) {
            hideProgress();
            showProgress();
            // A null mId means create; otherwise the loaded patient is updated.
            if (mId == null) {
                reqAddPatient();
            } else {
                reqEditPatient();
            }
        }

        if (v == rl_header) {
            chooseImage();
        }
    }

    /**
     * 更新患者信息
     */
    private void reqEditPatient() {
        // Joined with "-" so that initPatientInfo can split it again; an empty second field gives
        // "130-", which reloads as the first value only.
        String blood = shrink + "-" + relax;
        // Must run before medicalNames is read, or the previous save's selection would be sent.
        genMedicalNames();
        String medical = medicalNames.toString();
        // In editPatient's arguments, picture comes before id, which is the reverse of the order
        // in reqAddPatient, so keep the two argument lists in step with their signatures.
        APIRetrofit.getDefault().editPatient(Global.HEADER, name, phone, sex, age, picture, id, blood, medical, specialInfo,mId)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 res) throws Exception {
                        hideProgress();
                        if(res.isSuccess()){
                            ToastUtils.showShort("修改成功");
                            // Subscribers to RefreshEvent use this tag to reload their patient
                            // data before this screen closes.
                            EventBus.getDefault().post(new RefreshEvent("patient"));
                            finish();
                        }else {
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

    private void chooseImage(){
        // Only one image can be picked; request code 1901 is the one onActivityResult checks.
        ImagePicker.getInstance().setSelectLimit(1);
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 1901);
    }

    private void uploadImage(File file) {

        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        // The image is sent as the multipart form field "picture", with the file's own name.
        MultipartBody.Part part = MultipartBody.Part.createFormData("picture", file.getName(), requestBody);
        GlobalReqUtil.reqUploadImage1(part, new GlobalReqUtil.OnReqCallBack() {
            @Override
            public void onReqResult(BaseResult2<List<ImageUrl>> baseResult2) {
                hideProgress();
                if (baseResult2.isSuccess()) {
                    // Only the first returned image is kept; the save request later sends this
                    // value.
                    picture = baseResult2.getData().get(0).getImg();
                    // The returned value is not a full address, so the preview prefixes the server's
                    // upload path before loading it.
                    GlideUtil.loadImg(Global.uploadsUrl() + picture,iv_header);
                    Logg.e("==图片上传成功=="+baseResult2.getData().get(0).getImg());
                }
                // The server message is shown whether or not the upload succeeded.
                ToastUtils.showShort(baseResult2.getMsg());
            }

            @Override
            public void onReqException(Throwable throwable) {
                hideProgress();
                throwable.printStackTrace();
            }
        });
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with code ImagePicker.RESULT_CODE_ITEMS are handled; others are ignored.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == 1901) {
                // The picked items are read from the ImagePicker.EXTRA_RESULT_ITEMS extra; the
                // avatar uses only the first one.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images.size()>0) {
                    Logg.i("images.get(0).uri.getPath() = " + images.get(0).uri.getPath());
                    File file=new File(images.get(0).uri.getPath());
                    uploadImage(file);
                }
            } else {
                // Shown when the data is null or the request code is not 1901.
                ToastUtils.showShort("没有数据");
            }
        }
    }

    /**
     * 初始化时间选择器
     */
    private void initTimePicker() {
        pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
            }
        }).setTimeSelectChangeListener(new OnTimeSelectChangeListener() {
            @Override
            public void onTimeSelectChanged(Date date) {
            }
        })
                .setType(new boolean[]{true, true, false, false, false, false})
                .isDialog(true)
                .addOnCancelClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .setTitleText("选择时间")
                .build();

        Dialog mDialog = pvTime.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * 将日期格式化为年-月
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        return format.format(date);
    }

    // 非空检查并提取信息
    private boolean getAndVerifyInfo() {
        // Reads every input into the fields the requests use, then checks name, phone, sex, ID and
        // age in that order; the first failure shows its message and returns false.
        name = et_name.getText().toString().trim();
        phone = et_phone.getText().toString().trim();
        // rb_1 checked gives "0", and otherwise the value is "1".
        sex = rb_1.isChecked() ? "0" : "1";
        id = et_id.getText().toString().trim();
        shrink = et_shrink.getText().toString().trim();
        relax = et_relax.getText().toString().trim();
        specialInfo = et_special_info.getText().toString().trim();
        age = etAge.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入姓名");
            return false;
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort("请输入手机号");
            return false;
        } else if (TextUtils.isEmpty(sex)) {
            ToastUtils.showShort("请输入性别");
            return false;
        } else if (!TextUtils.isEmpty(id) && !IDCardUtil.isValid(id)) {
            ToastUtils.showShort("请填写正确的身份证号");
            return false;
        }else if(!checkAge(age)){
            ToastUtils.showShort("请按年龄格式填写");
            return false;
        }
        return true;
    }



    /**
     * Accepts digits followed by one unit character, which must be 岁, 月 or 天. With "25岁", the
     * prefix "25" yields a count of 2, which equals its length, so it is accepted. With "2a月", the
     * loop stops at 'a' with a count of 1, which is not 2, so it is rejected. The unit alone gives
     * an empty prefix, so count 0 equals length 0 and it is accepted.
     */
    private boolean checkAge(String s) {
        if (StringUtils.isEmpty(s)) {
            return false;
        }
        if (!s.endsWith("岁") && !s.endsWith("月") && !s.endsWith("天")) {
            return false;
        }
        int count = 0;
        // Drops the unit character and keeps the part that must be all digits.
        String digits = s.substring(0, s.length() - 1);
        char[] chs = digits.toCharArray();
        for (char ch : chs) {
            if (ch < '0' || ch > '9') {
                System.out.println("输入的格式有误，请重新输入：");
                break;
            }
            count++;
        }
        return count==digits.length();
    }

    /**
     * Loads the selectable history items, hands them to the adapter, and in edit mode only then
     * loads the patient, so that preselection runs against the loaded items.
     */
    private Disposable reqMedicalHistoryList() {
        return APIRetrofit.getDefault().reqMedicalHistoryList()
                .compose(RxUtil.<BaseResult2<List<History>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<History>>>() {
                    @Override
                    public void accept(BaseResult2<List<History>> listBaseResult2) throws Exception {
                        hideProgress();
                        // Replaces the shared list; the adapter and its click handlers use this
                        // same list object.
                        historyList = listBaseResult2.getData();
                        adapter.setDataList(historyList);

                        if (mId != null){
                            initPatientInfo();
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
     * Collects the selected items in list order and joins their names with commas, with none after
     * the last, so selecting items "A" and "C" gives "A,C". If nothing is selected, the result is
     * an empty string.
     */
    private void genMedicalNames() {
        medicalNames = new StringBuffer("");
        List<History> selHisList = new ArrayList<>();
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).isSelect()) {
                selHisList.add(historyList.get(i));
            }
        }
        if (selHisList.size() >= 1) {
            for (int i = 0; i < selHisList.size(); i++) {
                if (i < selHisList.size() - 1) {
                    medicalNames.append(selHisList.get(i).getName() + ",");
                } else {
                    medicalNames.append(selHisList.get(i).getName());
                }
            }
        }
        medicalNames.append("");
    }

    //创建患者
    private Disposable reqAddPatient() {
        // Built the same way as in reqEditPatient, so a record can be reopened and parsed by
        // initPatientInfo.
        String blood = shrink + "-" + relax;
        genMedicalNames();
        String medical = medicalNames.toString();
        return APIRetrofit.getDefault().reqAddPatient(Global.HEADER, name, phone, sex,age, id, picture, blood, medical, specialInfo)
                .compose(RxUtil.<BaseResult2>subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        // The server message is shown on both success and failure; only success
                        // posts the refresh event and closes the screen.
                        ToastUtils.showShort(result2.getMsg());
                        if (result2.isSuccess()){
                            EventBus.getDefault().post(new RefreshEvent("patient"));
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network failure while adding also shows a fixed failure message.
                        ToastUtils.showShort("患者添加失败");
                    }
                });
    }

    private History currHis = new History();

    // 病史列表适配器
    private class HistoryListAdapter extends ListBaseAdapter<History> {
        public HistoryListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_history_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            CheckBox cb_check = holder.getView(R.id.cb_check);
            TextView tv_name = holder.getView(R.id.tv_name);

            // mDataList is the list last given to setDataList, which is historyList.
            History h = mDataList.get(position);

            tv_name.setText(h.getName());
            if (h.isSelect()) {
                cb_check.setChecked(true);
            } else {
                cb_check.setChecked(false);
            }

            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the name toggles the same flag as the checkbox. The handlers index
                    // historyList by position, which works because that list is the adapter's
                    // data; setDataList then redraws the checked state.
                    currHis = historyList.get(position);
                    historyList.get(position).setSelect(!historyList.get(position).isSelect());
                    adapter.setDataList(historyList);
                }
            });
            cb_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Same toggle as tapping the name, so both views stay in step with the item's
                    // flag.
                    currHis = historyList.get(position);
                    historyList.get(position).setSelect(!historyList.get(position).isSelect());
                    adapter.setDataList(historyList);
                }
            });
        }
    }

}
