/*
 * Collects a real-name authentication form for a person and an institution and submits it for
 * Global.USER_ID. Text fields are read only at submit time. The photo, sex, institution type and
 * area are chosen through pickers and kept in string fields that start empty. The photo is
 * uploaded as soon as it is picked, and only the returned server path is stored. The area lists
 * are built from the city.json asset the first time the area picker opens, and submit checks the
 * fields in a fixed order before sending one request.
 */
package com.daltano.pe.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.blankj.utilcode.util.KeyboardUtils;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.ImageUrl;
import com.daltano.pe.dao.bean.JsonBean;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.daltano.pe.support.util.GetJsonDataUtil;
import com.daltano.pe.support.util.GlobalReqUtil;
import com.daltano.pe.support.util.IDCardUtil;
import com.daltano.pe.support.util.PeUtil;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

/**
 * 实名认证: the person's and the institution's data for the account Global.USER_ID (set by the
 * login or register reply with code 4001); on success it goes back to the login screen.
 */
public class RealAuthAgentActivity extends Base2Activity {

    private ImageView iv_picture;
    private EditText et_name;
    private TextView tv_sex;
    private EditText et_identity;
    private EditText et_organization;
    private TextView tv_org_type;
    private EditText et_licence;
    private TextView tv_area;
    private EditText et_address;
    private EditText et_tel;
    private TextView tv_ok;

    /**
     * Server path of the uploaded photo, taken from the upload reply; it changes only after a
     * successful upload and is sent with the form as it stands.
     */
    private String picture = "";
    /**
     * Sex code set by showSexPicker, "0" or "1"; submit treats the form as incomplete until a
     * choice is made.
     */
    private String sex = "";
    /**
     * Institution type code set by showOrgTypePicker; submit rejects the form while no type has
     * been picked.
     */
    private String orgType = "";
    /**
     * Province, city and district names joined with no separator, set by showAreaPicker.
     */
    private String area = "";

    /**
     * Three parallel picker levels filled by initJsonData. options1Items holds the provinces,
     * options2Items.get(i) the city names of province i, and options3Items.get(i).get(c) the
     * district names of city c in province i. The indexes must line up, because the picker and its
     * select callback address all three with the same option indexes.
     */
    private ArrayList<JsonBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_real_auth_agent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        iv_picture = findViewById(R.id.iv_picture);
        et_name = findViewById(R.id.et_name);
        tv_sex = findViewById(R.id.tv_sex);
        et_identity = findViewById(R.id.et_identity);
        et_organization = findViewById(R.id.et_organization);
        tv_org_type = findViewById(R.id.tv_org_type);
        et_licence = findViewById(R.id.et_licence);
        tv_area = findViewById(R.id.tv_area);
        et_address = findViewById(R.id.et_address);
        et_tel = findViewById(R.id.et_tel);
        tv_ok = findViewById(R.id.tv_ok);

        setHeadTitle("实名认证");
        setOnClickListener(iv_picture, tv_sex, tv_org_type, tv_area, tv_ok);
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == iv_picture) {
            // Limits the picker to one image, which matches onActivityResult using only the first
            // result; 1901 is the request code that onActivityResult checks for.
            ImagePicker.getInstance().setSelectLimit(1);
            startActivityForResult(new Intent(this, ImageGridActivity.class), 1901);
        }
        if (v == tv_sex) {
            KeyboardUtils.hideSoftInput(this);
            showSexPicker();
        }
        if (v == tv_org_type) {
            KeyboardUtils.hideSoftInput(this);
            showOrgTypePicker();
        }
        if (v == tv_area) {
            KeyboardUtils.hideSoftInput(this);
            // The city data is parsed only on the first area tap; if parsing yields nothing, the
            // next tap tries again because options1Items is still empty.
            if (options1Items.isEmpty()) {
                initJsonData();
            }
            showAreaPicker();
        }
        if (v == tv_ok) {
            submit();
        }
    }

    private void submit() {
        // Text fields are trimmed, so input of only spaces counts as empty.
        String name = et_name.getText().toString().trim();
        String identity = et_identity.getText().toString().trim();
        String organization = et_organization.getText().toString().trim();
        String licence = et_licence.getText().toString().trim();
        String address = et_address.getText().toString().trim();
        String tel = et_tel.getText().toString().trim();
        // Checks run in form order, and the first failure shows its message and stops, so one tap
        // shows at most one message.
        if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort("请输入姓名");
            return;
        }
        if (TextUtils.isEmpty(sex)) {
            ToastUtils.showShort("请选择性别");
            return;
        }
        // The ID number is judged by IDCardUtil.isValid rather than by emptiness alone.
        if (!IDCardUtil.isValid(identity)) {
            ToastUtils.showShort("请填写正确的身份证号");
            return;
        }
        if (TextUtils.isEmpty(organization)) {
            ToastUtils.showShort("请输入机构名称");
            return;
        }
        if (TextUtils.isEmpty(orgType)) {
            ToastUtils.showShort("请选择机构类型");
            return;
        }
        if (TextUtils.isEmpty(licence)) {
            ToastUtils.showShort("请输入执业许可证号");
            return;
        }
        if (TextUtils.isEmpty(area)) {
            ToastUtils.showShort("请选择所在地区");
            return;
        }
        if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort("请输入详细地址");
            return;
        }
        if (TextUtils.isEmpty(tel)) {
            ToastUtils.showShort("请输入联系电话");
            return;
        }
        hideProgress();
        rxList.add(reqRealAuthAgent(name, identity, organization, licence, address, tel));
        showProgress();
    }

    private Disposable reqRealAuthAgent(String name, String identity, String organization,
                                        String licence, String address, String tel) {
        // Combines the trimmed texts passed in with the picker and upload values held in the
        // activity's fields.
        return APIRetrofit.getDefault().reqRealAuthAgent(Global.USER_ID, picture, sex, name, identity,
                organization, orgType, licence, area, address, tel)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2>() {
                    @Override
                    public void accept(BaseResult2 baseResult2) throws Exception {
                        hideProgress();
                        // The server message is shown on success and on failure alike; on failure
                        // the form stays filled, so the user can correct it and tap again.
                        ToastUtils.showShort(baseResult2.getMsg());
                        if (baseResult2.isSuccess()) {
                            // Back to the login screen already in the stack (register and SMS
                            // login screens above it close too).
                            startActivity(new Intent(RealAuthAgentActivity.this, LoginActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // A network error leaves the form as it is, so a second tap on tv_ok
                        // resends the same values.
                        ToastUtils.showShort("提交失败.请重试");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the image picker's result code for request 1901 with a non-null intent is handled;
        // a cancelled pick leaves the earlier photo and path untouched.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 1901) {
            ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
            if (images != null && images.size() > 0) {
                // Only the first selected image is used; its uri path becomes the file sent as the
                // multipart part named "picture".
                File file = new File(images.get(0).uri.getPath());
                MultipartBody.Part part = GlobalReqUtil.generateMultipartBody("picture", file);
                showProgress();
                rxList.add(GlobalReqUtil.reqUploadImage(part, new GlobalReqUtil.OnReqCallBack() {
                    @Override
                    public void onReqResult(BaseResult2<List<ImageUrl>> baseResult) {
                        hideProgress();
                        // The preview changes only when the server accepts the upload, together
                        // with picture; a failed upload keeps the earlier preview and path.
                        if (baseResult.isSuccess() && !isDataEmpty(baseResult.getData())) {
                            // Of the returned list, only the first entry's image path is kept.
                            picture = baseResult.getData().get(0).getImg();
                            iv_picture.setImageURI(images.get(0).uri);
                        } else {
                            ToastUtils.showShort(baseResult.getMsg());
                        }
                    }

                    @Override
                    public void onReqException(Throwable e) {
                        hideProgress();
                        e.printStackTrace();
                        ToastUtils.showShort("上传失败");
                    }
                }));
            }
        }
    }

    private void showSexPicker() {
        OptionsPickerView sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // "0" is male, "1" female, as elsewhere in the app.
                sex = options1 == 0 ? "0" : "1";
                // Index 0 maps to male and any other index to female, both for the stored code and
                // for the label.
                tv_sex.setText(options1 == 0 ? "男" : "女");
            }
        }).build();
        List<String> sexList = new ArrayList<>();
        sexList.add("男");
        sexList.add("女");
        sexPicker.setPicker(sexList);
        sexPicker.show();
    }

    private void showOrgTypePicker() {
        OptionsPickerView typePicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Institution types are coded "1" to "4".
                orgType = String.valueOf(options1 + 1);
                tv_org_type.setText(PeUtil.getAgentTypeName(orgType));
            }
        }).build();
        List<String> typeList = new ArrayList<>();
        // Builds the four labels for codes "1" to "4" in order, so list index i stands for code i
        // + 1.
        for (int i = 1; i <= 4; i++) {
            typeList.add(PeUtil.getAgentTypeName(String.valueOf(i)));
        }
        typePicker.setPicker(typeList);
        typePicker.show();
    }

    private void initJsonData() {//解析数据
        // Reads the asset as one string; parseData turns text it cannot parse into a shorter or
        // empty list instead of throwing.
        String jsonData = new GetJsonDataUtil().getJson(this, "city.json");//获取assets目录下的json文件数据
        ArrayList<JsonBean> jsonBean = parseData(jsonData);
        options1Items = jsonBean;

        for (int i = 0; i < jsonBean.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<ArrayList<String>> provinceAreaList = new ArrayList<>();

            // For each city, its name goes to the second level and its district names to the
            // third, both at index c. Example: a province with cities X (districts a, b) and Y (no
            // districts) adds [X, Y] to options2Items and [[a, b], [""]] to options3Items.
            for (int c = 0; c < jsonBean.get(i).getCityList().size(); c++) {//遍历该省份的所有城市
                cityList.add(jsonBean.get(i).getCityList().get(c).getName());

                ArrayList<String> cityAreaList = new ArrayList<>();
                //如果无地区数据，添加空字符串，防止三个选项长度不匹配
                if (jsonBean.get(i).getCityList().get(c).getAreaList() == null || jsonBean.get(i).getCityList().get(c).getAreaList().size() == 0) {
                    cityAreaList.add("");
                } else {
                    for (int d = 0; d < jsonBean.get(i).getCityList().get(c).getAreaList().size(); d++) {
                        cityAreaList.add(jsonBean.get(i).getCityList().get(c).getAreaList().get(d).getName());
                    }
                }
                provinceAreaList.add(cityAreaList);
            }
            // Both outer lists grow once per province, so their sizes match the size of
            // options1Items.
            options2Items.add(cityList);
            options3Items.add(provinceAreaList);
        }
    }

    private ArrayList<JsonBean> parseData(String result) {//Gson 解析
        ArrayList<JsonBean> detail = new ArrayList<>();
        try {
            // Expects a JSON array of objects; each object is turned back into text and mapped
            // onto JsonBean by Gson. Any exception, such as a malformed file or an element that is
            // not an object, ends the loop, and the beans parsed before it are still returned.
            JSONArray data = new JSONArray(result);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                detail.add(gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return detail;
    }

    private void showAreaPicker() {// 弹出选择器
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Each level falls back to an empty string when its list is empty, instead of
                // indexing into it.
                String opt1tx = options1Items.size() > 0 ?
                        options1Items.get(options1).getPickerViewText() : "";
                String opt2tx = options2Items.size() > 0
                        && options2Items.get(options1).size() > 0 ?
                        options2Items.get(options1).get(options2) : "";
                // The first test checks the size of options2Items, which equals the size of
                // options3Items because initJsonData adds to both once per province.
                String opt3tx = options2Items.size() > 0
                        && options3Items.get(options1).size() > 0
                        && options3Items.get(options1).get(options2).size() > 0 ?
                        options3Items.get(options1).get(options2).get(options3) : "";
                // Names are joined with nothing between them: province P, city C and district D
                // give "PCD". For a city with no districts, the stored empty string leaves just
                // "PC".
                area = opt1tx + opt2tx + opt3tx;
                tv_area.setText(area);
            }
        })
                .setTitleText("选择区域")
                .build();
        // All three levels are passed together, and the picker relies on the index alignment that
        // initJsonData builds.
        pvOptions.setPicker(options1Items, options2Items, options3Items);//三级选择器
        pvOptions.show();
    }
}
