/*
 * Shows the doctor's personal page: a header with the signed-in doctor's profile and a
 * three-column grid of menu entries that open other screens. onCreate builds the menu from the
 * MALL_SWITCH preference, with seven entries including the product entry when it is 1 and six
 * without it when it is 0. onCreateView binds the views and hands that list to the adapter.
 * onResume fetches the profile each time the page becomes visible, fills the header, caches the
 * first Doctor in doctor and copies balance and address into Global. The cached doctor then gates
 * the clinic and balance entries, the advisor call and the edit-profile screen, and the clinic
 * entry first fetches account info to set Global.ORG_ID.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.BarUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.EventModel;
import com.daltano.pe.dao.bean.ExpertUser;
import com.daltano.pe.dao.bean.MineMenu;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.GlideUtil;
import com.daltano.pe.support.util.PeUtil;
import com.daltano.pe.ui.activity.EditMyInfoActivity;
import com.daltano.pe.ui.activity.MyBalanceActivity;
import com.daltano.pe.ui.activity.MyClinicActivity;
import com.daltano.pe.ui.activity.MyCollectActivity;
import com.daltano.pe.ui.activity.MyIncomeActivity;
import com.daltano.pe.ui.activity.MyOrderActivity;
import com.daltano.pe.ui.activity.MyProductActivity;
import com.daltano.pe.ui.activity.MyScoreActivity;
import com.daltano.pe.ui.activity.SettingActivity;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.PhoneUtils;
import com.ruitu.arad.util.ScreenUtils;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class Home5Fragment extends BaseFragment {


    /**
     * Filled once in onCreate and never changed afterwards; it stays empty when MALL_SWITCH is
     * missing or is neither 0 nor 1, and then the grid shows no entries.
     */
    private List<MineMenu> menuList = new ArrayList<>();
    private MineMenuAdapter adapter;
    private RecyclerView rcv_mine_menu;
    // 设置
    private ImageView iv_setting;
    /**
     * NAME_ARR and ICON_ID are parallel arrays used when the mall switch is 1, so entry i of one
     * pairs with entry i of the other, and index i is also the grid position the click handler
     * switches on.
     */
    private static final String[] NAME_ARR = {"我的订单", "我的诊所", "我的收入", "我的收藏",
            "我的商品", "我的积分", "我的余额"};
    private static int[] ICON_ID = {R.mipmap.ic_mine_menu_0, R.mipmap.ic_mine_menu_1,
            R.mipmap.ic_mine_menu_2,
            R.mipmap.ic_mine_menu_4, R.mipmap.ic_mine_menu_5,R.mipmap.ic_mine_menu_6,
            R.mipmap.ic_mine_menu_7};
    /**
     * NAME_ARR1 and ICON_ID1 are the same pairs without the product entry, used when the switch is
     * 0, so from index 4 onward each entry sits one position earlier than in NAME_ARR.
     */
    private static final String[] NAME_ARR1 = {"我的订单", "我的诊所", "我的收入", "我的收藏",
             "我的积分", "我的余额"};
    private static int[] ICON_ID1 = {R.mipmap.ic_mine_menu_0, R.mipmap.ic_mine_menu_1,
            R.mipmap.ic_mine_menu_2,
            R.mipmap.ic_mine_menu_4, R.mipmap.ic_mine_menu_6,R.mipmap.ic_mine_menu_7};
    private RelativeLayout rl_top;

    /**
     * 最上面的用户信息相关
     */
    private RoundedImageView iv_header;
    private TextView tv_name;
    private TextView tv_user_tag;
    private TextView tv_year;
    private TextView tv_phone;
    private TextView tv_special_name;
    private RoundedImageView iv_special_header;
    /**
     * 缓存保存
     */
    private Doctor doctor;

    public static Home5Fragment newInstance() {
        Home5Fragment fragment = new Home5Fragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public Home5Fragment() {
        // Required empty public constructor
    }

    /**
     * Read only by the success handler of reqUserInfo2, where the value 1 opens the clinic screen;
     * both clinic menu paths set it to 1 before starting that request.
     */
    private int TO_PAGE = 1;//1是诊所
    /**
     * Keeps the default 1 when the preference is empty, and selects which position-to-screen
     * mapping the item click handler applies.
     */
    private int mallSwitch = 1;//0是关闭商城  1是开启

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new MineMenuAdapter(getActivity());

        // A stored value that is not numeric makes Integer.valueOf throw NumberFormatException, so
        // onCreate fails instead of falling back to the default.
        String mall_switch = Arad.preferences.getString("MALL_SWITCH");
        if (!TextUtils.isEmpty(mall_switch)) {
            mallSwitch = Integer.valueOf(mall_switch);
            if (mallSwitch == 0) {
                // The loop bounds 6 and 7 equal the lengths of the matching arrays, so every pair
                // is added in order.
                for (int i = 0; i < 6; i++) {
                    menuList.add(new MineMenu(NAME_ARR1[i], ICON_ID1[i]));
                }
            } else if (mallSwitch == 1) {
                for (int i = 0; i < 7; i++) {
                    menuList.add(new MineMenu(NAME_ARR[i], ICON_ID[i]));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home5, container, false);
        rcv_mine_menu = v.findViewById(R.id.rcv_mine_menu);
        iv_setting = v.findViewById(R.id.iv_setting);
        rl_top = v.findViewById(R.id.rl_top);
        iv_header = v.findViewById(R.id.iv_header);
        tv_name = v.findViewById(R.id.tv_name);
        tv_user_tag = v.findViewById(R.id.tv_user_tag);
        tv_year = v.findViewById(R.id.tv_year);
        tv_phone = v.findViewById(R.id.tv_phone);
        tv_special_name = v.findViewById(R.id.tv_special_name);
        iv_special_header = v.findViewById(R.id.iv_special_header);

        // Three columns pair with the item height of screen width / 3 set in the adapter, so each
        // cell is about as tall as it is wide.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        rcv_mine_menu.setLayoutManager(manager);
        rcv_mine_menu.setAdapter(adapter);
        adapter.setDataList(menuList);

        // Pushes the header down by the status bar height so that its content starts below the
        // status bar.
        BarUtils.addMarginTopEqualStatusBarHeight(rl_top);

        setlisteners();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the header and the cached doctor every time the page becomes visible again,
        // for example on return from the edit screen.
        reqUserInfo();
    }

    /**
     * 个人信息
     */
    private Disposable reqUserInfo() {
        // Only the first Doctor of the returned list is used; each callback on the result updates
        // the header views.
        return APIRetrofit.getDefault().getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Doctor>>>() {
                    @Override
                    public void accept(BaseResult2<List<Doctor>> result2) throws Exception {
                        hideProgress();

                        if (result2.isSuccess()) {
                            List<Doctor> doctorList = result2.getData();
                            // When isDataEmpty reports the list as empty, the header, the cached
                            // doctor and the Global fields keep their previous values.
                            if (!isDataEmpty(doctorList)) {
                                doctor = doctorList.get(0);
                                tv_name.setText(doctor.getName());
                                // An is_admin value of "1" shows the person-in-charge label and
                                // any other value, null included, shows the doctor label; the same
                                // check gates the clinic and balance entries.
                                tv_user_tag.setText(TextUtils.equals("1", doctor.getIs_admin()) ? "负责人" : "医生");
                                tv_year.setText("从业年限：" + doctor.getYear() + "年");
                                tv_phone.setText(doctor.getPhone());
                                tv_special_name.setText(doctor.getCounselor());
                                GlideUtil.loadImg(PeUtil.getImageUrl(doctor.getPicture()), iv_header);
                                // Balance and address are copied into static Global fields, which
                                // outlive this fragment.
                                Global.ORG_BALANCE = doctor.getMoney();
                                Global.ORG_ADDRESS = doctor.getOrg_address();
                                // The event is posted only after a successful, non-empty response
                                // has filled the header.
                                Arad.bus.post(new EventModel<String>(20101452L));
                            }
                        } else {
                            // On a failed response the header is reset to signed-out text, but
                            // doctor, the avatar and the advisor name keep their earlier values,
                            // so a cached doctor still gates the menu.
                            tv_name.setText("未登录");
                            tv_user_tag.setText("");
                            tv_year.setText("从业年限：0年");
                            tv_phone.setText("");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        tv_name.setText("未登录");
                        tv_user_tag.setText("");
                        tv_year.setText("从业年限：0年");
                        tv_phone.setText("");
                    }
                });
    }

    /**
     * 账户信息
     */
    private Disposable reqUserInfo2() {
        // Fetches the account record for its org id; it is started only from the clinic entry, and
        // only for an admin doctor.
        return APIRetrofit.getDefault().reqUserInfo(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<ExpertUser>>() {
                    @Override
                    public void accept(BaseResult2<ExpertUser> result2) throws Exception {
                        hideProgress();

                        // On failure the server message is shown and no screen opens.
                        if (!result2.isSuccess()) {
                            ToastUtils.showShort(result2.getMsg());
                            return;
                        }

                        ExpertUser u = result2.getData();
                        // Global.ORG_ID is assigned before the clinic screen is started.
                        Global.ORG_ID = u.getOrg_id();

                        if (TO_PAGE == 1) {
                            startActivity(MyClinicActivity.class);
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

    private void setlisteners() {
        // Clicks on these views are routed to onClick below.
        setOnClickListener(iv_setting, rl_top, iv_header, tv_special_name, iv_header);
        adapter.setOnItemClickListener(new ListBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Positions map to screens per switch value, so the same position can open
                // different screens: position 4 opens the score screen when the switch is 0 but
                // the product screen when it is 1.
                if (mallSwitch == 0) {
                    if (position == 0) {
                        startActivity(MyOrderActivity.class);
                    } else if (position == 1) {
                        // Needs a loaded doctor with admin rights; before the first profile
                        // response arrives, doctor is null and only the no-permission toast
                        // appears.
                        if (doctor != null && TextUtils.equals("1", doctor.getIs_admin())) {
                            TO_PAGE = 1;
                            // Any earlier progress is hidden, the request is started, then
                            // progress is shown; both callbacks of reqUserInfo2 call hideProgress
                            // to close it.
                            hideProgress();
                            reqUserInfo2();
                            showProgress();
                        } else {
                            ToastUtils.showShort("抱歉!您没有查看权限");
                        }
                    } else if (position == 2) {
                        startActivity(MyIncomeActivity.class);
                    } else if (position == 3) {
                        startActivity(MyCollectActivity.class);
                    } else if (position == 4) {
                        startActivity(MyScoreActivity.class);
                    } else if (position == 5) {
                        if (doctor != null && TextUtils.equals("1", doctor.getIs_admin())) {
                            startActivity(MyBalanceActivity.class);
                        } else {
                            ToastUtils.showShort("抱歉!您没有查看权限");
                        }
                    } else {
                        // Reached only for a position past the last known entry.
                        ToastUtils.showShort("欢迎使用星齐云检验");
                    }
                }else if (mallSwitch == 1){
                    if (position == 0) {
                        startActivity(MyOrderActivity.class);
                    } else if (position == 1) {
                        if (doctor != null && TextUtils.equals("1", doctor.getIs_admin())) {
                            TO_PAGE = 1;
                            hideProgress();
                            reqUserInfo2();
                            showProgress();
                        } else {
                            ToastUtils.showShort("抱歉!您没有查看权限");
                        }
                    } else if (position == 2) {
                        startActivity(MyIncomeActivity.class);
                    } else if (position == 3) {
                        startActivity(MyCollectActivity.class);
                    }else if (position == 4) {
                        startActivity(MyProductActivity.class);
                    }else if (position == 5) {
                        startActivity(MyScoreActivity.class);
                    } else if (position == 6) {
                        if (doctor != null && TextUtils.equals("1", doctor.getIs_admin())) {
                            startActivity(MyBalanceActivity.class);
                        } else {
                            ToastUtils.showShort("抱歉!您没有查看权限");
                        }
                    } else {
                        ToastUtils.showShort("欢迎使用星齐云检验");
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // These checks are independent ifs, so a tap on iv_header matches two of them, refreshing
        // the profile and, if a doctor is cached, opening the edit screen.
        if (v == iv_setting) {
            startActivity(SettingActivity.class);
        }
        if (v == rl_top) {

        }
        if (v == iv_header) {
            reqUserInfo();
        }
        if (v == tv_special_name) {
            // The advisor is dialled only when a doctor is cached and its tel is non-empty;
            // otherwise a no-advisor toast is shown.
            if (doctor != null && !TextUtils.isEmpty(doctor.getTel())) {
                PhoneUtils.dial(doctor.getTel());
            }else {
                ToastUtils.showShort("暂无专属顾问");
            }
        }
        if (v == iv_header && doctor != null) {
            // The edit screen receives the cached doctor's id under the extra key "id".
            startActivity(new Intent(getContext(), EditMyInfoActivity.class).putExtra("id",doctor.getId()));
        }
    }

    /**
     * Binds each MineMenu to one grid cell, showing its name and icon resource.
     */
    private class MineMenuAdapter extends ListBaseAdapter<MineMenu> {

        public MineMenuAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_mine_menu_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RelativeLayout rl_item = holder.getView(R.id.rl_item);
            ImageView iv_icon = holder.getView(R.id.iv_icon);
            TextView tv_name = holder.getView(R.id.tv_name);

            ViewGroup.LayoutParams params = rl_item.getLayoutParams();
            // Each cell is a third of the screen width tall; for example, a 1080-pixel-wide screen
            // gives 360-pixel cells.
            params.height = ScreenUtils.getScreenWidth() / 3;
            rl_item.setLayoutParams(params);

            MineMenu menu = mDataList.get(position);
            tv_name.setText(menu.getName());
            iv_icon.setImageResource(menu.getResId());
        }
    }
}
