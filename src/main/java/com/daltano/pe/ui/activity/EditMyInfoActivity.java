/*
 * Lets a user view and edit a doctor profile: avatar, name, gender and years of work. initData
 * fetches the record for the intent's "id" and seeds both the views and the state fields
 * mAvatarUrl, mGender and mWorkAge. The avatar, gender and work-age controls then change those
 * fields. Submit validates the name and sends the fields plus the trimmed name. A picked image is
 * uploaded first, and the returned name becomes the new avatar URL that the next save sends.
 */
package com.daltano.pe.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.ImageUrl;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.GlobalReqUtil;
import com.daltano.pe.support.util.Logg;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

public class EditMyInfoActivity extends Activity implements View.OnClickListener {

    private RoundedImageView vAvatar;
    private TextView vName;
    private TextView vGender;
    private TextView vJob;
    private TextView vIdCardNo;
    private TextView vWorkAge;
    /**
     * Doctor id from the intent extra "id". It is used both to load the record and as the key of
     * the save request.
     */
    private String mId;

    /**
     * Avatar value sent on save. It starts empty and becomes the stored picture value once the
     * detail loads. After a new image is uploaded, it becomes a full URL instead. Only the loaded
     * form is passed through PeUtil.getImageUrl for display.
     */
    private String mAvatarUrl = "";
    /**
     * Gender code: "0" is displayed as 男, any other value as 女. The default is what gets sent if
     * save happens before the detail request returns or after it fails.
     */
    private String mGender = "0";
    /**
     * Work age as a decimal string, kept apart from the TextView so the picker value is what gets
     * submitted.
     */
    private String mWorkAge = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_my_info);
        ActiviceCollector.addActivity(this);
        // initView must run first, because initData's callback writes into the views it looks up.
        initView();
        initData();
    }

    public void initView() {

        vAvatar = findViewById(R.id.vAvatar);
        vAvatar.setOnClickListener(this);
        vName = findViewById(R.id.vName);
        vJob = findViewById(R.id.vJob);
        vIdCardNo = findViewById(R.id.vIdCardNo);
        vWorkAge = findViewById(R.id.vWorkAge);
        vWorkAge.setOnClickListener(this);
        vGender = findViewById(R.id.vGender);
        vGender.setOnClickListener(this);
        // Job and ID number get no listener and are not part of the save request; they only show
        // loaded values.
        findViewById(R.id.vSubmit).setOnClickListener(this);
        findViewById(R.id.vBack).setOnClickListener(this);
    }

    public void initData() {
        mId = getIntent().getStringExtra("id");
        // The success callback fills the views directly and overwrites the state-field defaults.
        APIRetrofit.getDefault().getDoctorDetail(Global.HEADER, mId)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<Doctor>>() {
                    @Override
                    public void accept(BaseResult2<Doctor> res) throws Exception {
                        if (res.isSuccess()) {
                            Doctor doctor = res.getData();
                            GlideUtil.loadImg(PeUtil.getImageUrl(doctor.getPicture()), vAvatar);
                            // The raw picture value is kept unchanged for resubmission; only the
                            // displayed copy goes through PeUtil.getImageUrl.
                            mAvatarUrl = doctor.getPicture();
                            vGender.setText("0".equals(doctor.getSex()) ? "男" : "女");
                            // Seeding mGender and mWorkAge from the server means an untouched form
                            // resends the stored values rather than the "0" defaults.
                            mGender = doctor.getSex();
                            // is_admin "1" shows 负责人, as on the mine tab; any other value shows 医生.
                            vJob.setText(TextUtils.equals("1", doctor.getIs_admin()) ? "负责人" : "医生");
                            vName.setText(doctor.getName());
                            vWorkAge.setText(doctor.getYear());
                            mWorkAge = doctor.getYear();
                            vIdCardNo.setText(doctor.getIdentity());
                        } else {
                            // A failed response only shows the server message; the state fields
                            // keep their defaults.
                            ToastUtils.showShort(res.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network errors are only logged, leaving the form empty with its
                        // defaults.
                        throwable.printStackTrace();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vAvatar:
                // Limits the shared ImagePicker instance to one image, which matches
                // onActivityResult reading only the first item.
                ImagePicker.getInstance().setSelectLimit(1);
                Intent intent = new Intent(this, ImageGridActivity.class);
                // 1901 is the request code that onActivityResult checks before handling the
                // result.
                startActivityForResult(intent, 1901);
                break;
            case R.id.vGender:
                // A new picker is built on every click, so no selection state carries between
                // opens.
                OptionsPickerView genderPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // Index 0 maps to "0" (男) and index 1 to "1" (女), matching the order of
                        // genderList below.
                        if (options1 == 0) mGender = "0";
                        else
                            mGender = "1";
                        vGender.setText("0".equals(mGender) ? "男" : "女");
                    }
                }).build();
                List<String> genderList = new ArrayList<>();
                genderList.add("男");
                genderList.add("女");
                genderPicker.setPicker(genderList);
                genderPicker.show();
                break;
            case R.id.vWorkAge:
                OptionsPickerView workAgePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // The list holds "0" to "99" in order, so the selected index equals the
                        // value; picking the fifth entry gives index 4 and mWorkAge "4".
                        vWorkAge.setText(String.valueOf(options1));
                        mWorkAge = String.valueOf(options1);
                    }
                }).build();
                List<String> workAgeList = new ArrayList<>();
                for (int i = 0; i < 100; i++) {
                    workAgeList.add(String.valueOf(i));
                }
                workAgePicker.setPicker(workAgeList);
                workAgePicker.show();
                break;
            case R.id.vSubmit:
                //  保存
                if (vName.getText().toString().trim().isEmpty()) {
                    ToastUtils.showShort("请输入姓名");
                    return;
                }
                // Avatar, gender and work age come from the state fields, not the views; the name
                // is the only value read from a view.
                APIRetrofit.getDefault().editMyInfo(Global.HEADER, mId,
                        mAvatarUrl, vName.getText().toString().trim(), mGender, mWorkAge)
                        .compose(RxUtil.subIoObMain())
                        .subscribe(new Consumer<BaseResult2>() {
                            @Override
                            public void accept(BaseResult2 res) throws Exception {
                                if (res.isSuccess()) {
                                    ToastUtils.showShort("保存成功");
                                    // The screen closes only after the server confirms; on failure
                                    // it stays open and shows the server message.
                                    finish();
                                } else {
                                    ToastUtils.showShort(res.getMsg());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
                break;
            case R.id.vBack:
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //添加图片返回
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 1901) {
            //返回多张照片的集合
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            // An empty selection does nothing. Otherwise only the first item is used.
            if (images.size() > 0) {
                Logg.e("images.get(0).uri.getPath() = " + images.get(0).uri.getPath());
                // The picked item's uri path is treated as a local file path for the upload.
                File file = new File(images.get(0).uri.getPath());
                // The file is sent under the form part name "picture".
                MultipartBody.Part part = GlobalReqUtil.generateMultipartBody("picture", file);
                GlobalReqUtil.reqUploadImage(part, new GlobalReqUtil.OnReqCallBack() {
                    @Override
                    public void onReqResult(BaseResult2<List<ImageUrl>> baseResult2) {
                        if (baseResult2.isSuccess()) {
                            // The avatar becomes the upload host prefix plus the first returned
                            // image name. This full URL is what later saves send, and it is loaded
                            // into the view without PeUtil.getImageUrl.
                            mAvatarUrl = Global.uploadsUrl() + baseResult2.getData().get(0).getImg();
                            Logg.e("==修改头像==" + mAvatarUrl);
                            GlideUtil.loadImg(mAvatarUrl, vAvatar);
                        }
                    }

                    @Override
                    public void onReqException(Throwable throwable) {
                        // Upload failures are only logged; mAvatarUrl keeps its previous value.
                        throwable.printStackTrace();
                    }
                });
            }
        }
    }

}
