/*
 * Collects a member's photo, name, sex, year, ID number, phone and password, checks them, and then
 * either creates a new member or saves changes to an existing one through the API. The intent
 * extra "id" decides the mode: when it is absent the screen adds a member; when it is present the
 * form is first filled by loadDoctorInfo and is later submitted with that id. Tapping tv_ok copies
 * the inputs into fields and checks them in order. Only when every check passes does it call
 * reqAddDoctor or reqEditDoctor, and both of those read the fields. Tapping the header opens the
 * image picker; the picked image is uploaded and the name it returns is kept in picture for
 * submission.
 */
package com.daltano.pe.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.ImageUrl;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.GlobalReqUtil;
import com.daltano.pe.support.util.IDCardUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.support.util.ViewUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class AddDoctorActivity extends Base2Activity {
    private RelativeLayout rl_header;
    private RoundedImageView iv_header;
    private AppCompatEditText et_name;
    private AppCompatEditText et_year;
    private AppCompatEditText et_id;
    private AppCompatEditText et_phone;
    private AppCompatEditText et_pwd;
    private RadioButton rb_1;
    private RadioButton rb_2;
    private TextView tv_ok;
    private TextView tv_name0;
    private TextView tv_sex0;
    private TextView tv_id0;
    private TextView tv_phone0;
    private TextView tv_pwd0;
    /**
     * Member id from the launching intent. Null puts the screen in add mode; any other value puts
     * it in edit mode for that member.
     */
    private String mId;

    /**
     * Image value passed to the add and edit requests. A successful upload or loadDoctorInfo sets
     * it; in add mode it stays null if no photo is picked.
     */
    private String picture;
    /**
     * These fields hold the trimmed form values that onClick copies in, and the request methods
     * read them, so they must be filled before either request is sent.
     */
    private String name;
    private String sex;
    private String year;
    private String id;
    private String phone;
    private String pwd;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_add_doctor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        mId = getIntent().getStringExtra("id");
        et_name = findViewById(R.id.et_name);
        et_year = findViewById(R.id.et_year);
        et_id = findViewById(R.id.et_id);
        et_phone = findViewById(R.id.et_phone);
        et_pwd = findViewById(R.id.et_pwd);
        rb_1 = findViewById(R.id.rb_1);
        rb_2 = findViewById(R.id.rb_2);
        tv_ok = findViewById(R.id.tv_ok);
        tv_name0 = findViewById(R.id.tv_name0);
        tv_sex0 = findViewById(R.id.tv_sex0);
        tv_id0 = findViewById(R.id.tv_id0);
        tv_phone0 = findViewById(R.id.tv_phone0);
        tv_pwd0 = findViewById(R.id.tv_pwd0);
        rl_header = findViewById(R.id.rl_header);
        iv_header = findViewById(R.id.iv_header);
        // The required inputs get a leading asterisk; year gets none, which matches onClick never
        // checking it.
        ViewUtil.setImportantText(tv_name0,"*姓名");
        ViewUtil.setImportantText(tv_sex0,"*性别");
        ViewUtil.setImportantText(tv_id0,"*身份证号");
        ViewUtil.setImportantText(tv_phone0,"*手机号");
        ViewUtil.setImportantText(tv_pwd0,"*密码");
        if (mId == null) {
            setHeadTitle("添加成员");
        } else {
            setHeadTitle("编辑成员");
            // The form is filled asynchronously in edit mode, so anything typed before the
            // response arrives is overwritten with the server values.
            loadDoctorInfo();
        }

        // Both targets lead to onClick, which tells them apart by view identity.
        setOnClickListener(rl_header,tv_ok);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v==tv_ok){
            // The checks run top to bottom and return at the first failure, so each tap shows at
            // most one toast and sends no request unless every check passes.
            name = et_name.getText().toString().trim();
            if (TextUtils.isEmpty(name)){
                ToastUtils.showShort("请填写姓名");
                return;
            }
            // rb_1 maps to "0" and anything else to "1"; loadDoctorInfo applies the same mapping
            // in reverse.
            sex = rb_1.isChecked()?"0":"1";
            year = et_year.getText().toString().trim();
            id = et_id.getText().toString().trim();
            // The empty case is caught before IDCardUtil.isValid runs, so a blank ID and a
            // malformed ID get different messages.
            if (TextUtils.isEmpty(id)) {
                ToastUtils.showShort("请填写身份证号");
                return;
            }
            if (!IDCardUtil.isValid(id)) {
                ToastUtils.showShort("请填写正确的身份证号");
                return;
            }
            phone = et_phone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)){
                ToastUtils.showShort("请输入手机号");
                return;
            }
            pwd = et_pwd.getText().toString().trim();
            // Only add mode checks for an empty password; an edit may leave it empty to keep the
            // old one, and any password typed must pass isPasswordForm.
            if (mId == null && TextUtils.isEmpty(pwd)){
                ToastUtils.showShort("请输入密码");
                return;
            }
            if (!TextUtils.isEmpty(pwd) && !isPasswordForm(pwd)){
                ToastUtils.showShort("请输入8-16位的数字和字母组合密码");
                return;
            }
            // Every request callback calls hideProgress on success, on failure and on error, which
            // closes the indicator shown here once the request ends.
            hideProgress();
            showProgress();
            if (mId==null){
                reqAddDoctor();
            }else {
                reqEditDoctor();
            }
        }
        // tv_ok and rl_header are different views, so at most one of the two blocks runs on a tap.
        if (v == rl_header) {
            chooseImage();
        }
    }

    /*
     * @Description 判断密码是否复合规则 ^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$ 密码为8-16位的数字和字母组合
     * @Param [pwd]
     * @return boolean
     */
    public static boolean isPasswordForm(String pwd) {
        // Null or empty input returns false at once, so matches is never called on null. Otherwise
        // the whole string must be 8 to 16 ASCII letters or digits, and the two lookaheads reject
        // all-digit and all-letter strings: "abc12345" passes, "12345678" and "abcdefgh" fail, and
        // "abc1234" fails on length.
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }

        String regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$";
        return pwd.matches(regex);
    }

    /**
     * Limits the picker to one image before opening its grid. Request code 1901 is the value
     * onActivityResult checks before it reads the selection.
     */
    private void chooseImage(){
        //1.修改图片选取配置
        ImagePicker.getInstance().setSelectLimit(1);
        //2.页面跳转
        Intent intent = new Intent(this, ImageGridActivity.class);
        startActivityForResult(intent, 1901);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重写onActivityResult回调函数中调用反馈函数方法
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS){
            if (data != null && requestCode == 1901) {
                // The picked items come back under ImagePicker.EXTRA_RESULT_ITEMS, and only the
                // first is used, which fits the select limit of 1.
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images.size() > 0){
                    //已选择图片列表集合
                    Logg.i("images.get(0).uri.getPath() = " + images.get(0).uri.getPath());
                    // The URI path of the picked image is used as a file path and sent as the
                    // multipart part named "picture".
                    File file = new File(images.get(0).uri.getPath());
                    MultipartBody.Part part = GlobalReqUtil.generateMultipartBody("picture",file);
                    GlobalReqUtil.reqUploadImage(part, new GlobalReqUtil.OnReqCallBack() {
                        @Override
                        public void onReqResult(BaseResult2<List<ImageUrl>> baseResult2) {
                            // The server message is shown as a toast whether the upload succeeded
                            // or not.
                            hideProgress();
                            if (baseResult2.isSuccess()){
                                // Keeps the image name from the first returned entry for the later
                                // add or edit request, while the preview loads that name under the
                                // upload base address.
                                picture = baseResult2.getData().get(0).getImg();
                                GlideUtil.loadImg(Global.uploadsUrl() + picture,iv_header);
                            }
                            ToastUtils.showShort(baseResult2.getMsg());
                        }

                        @Override
                        public void onReqException(Throwable throwable) {
                            hideProgress();
                            throwable.printStackTrace();
                        }
                    });
                }
            }else {
                ToastUtils.showShort("没有数据");
            }
        }
    }

    public void loadDoctorInfo(){
        // Fetches the member by mId, then fills the photo, the sex radio pair and the four text
        // inputs from the response; the password input stays empty.
        showProgress();
        APIRetrofit.getDefault().getDoctorDetail(Global.HEADER,mId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<Doctor>>() {
                    @Override
                    public void accept(BaseResult2<Doctor> res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()){
                            Doctor doctor = res.getData();
                            // In edit mode picture starts as the stored image name, as an upload
                            // gives it, and changes only if a new photo is uploaded.
                            picture = doctor.getPicture();
                            GlideUtil.loadImg(PeUtil.getImageUrl(doctor.getPicture()),iv_header);
                            // Any sex value other than "0", including null, checks rb_2.
                            if ("0".equals(doctor.getSex())){
                                rb_1.setChecked(true);
                                rb_2.setChecked(false);
                            }else {
                                rb_1.setChecked(false);
                                rb_2.setChecked(true);
                            }
                            et_name.setText(doctor.getName());
                            et_year.setText(doctor.getYear());
                            et_id.setText(doctor.getIdentity());
                            et_phone.setText(doctor.getPhone());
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

    /**
     * Creates a member from the fields that onClick filled. On success the screen closes, and the
     * server message is shown as a toast in both outcomes.
     */
    private Disposable reqAddDoctor(){
        return APIRetrofit.getDefault().reqAddDoctor(Global.HEADER,picture,pwd,name,sex,id,phone,year)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 result2) throws Exception {
                        hideProgress();
                        if (result2.isSuccess()){
                            finish();
                        }
                        ToastUtils.showShort(result2.getMsg());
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
     * Works like the add request but also sends mId. Success shows a fixed saved message and
     * closes the screen; failure shows the server message and keeps the form open.
     */
    private void reqEditDoctor(){
        APIRetrofit.getDefault().editDoctor(Global.HEADER,mId,picture,pwd,name,sex,id,phone,year)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 res) throws Exception {
                        hideProgress();
                        if (res.isSuccess()){
                            ToastUtils.showShort("保存成功");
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
}
