/*
 * Shows a searchable, paged list of patients, with a search bar as the list header; tapping a row
 * posts the chosen patient on the app bus and closes the host activity. The name and phone fields
 * are copied into fields as the user types. The search button sets status to 1 and starts a
 * pull-to-refresh, which resets to page 1, clears the list and calls the paged request; load-more
 * calls the same request for the next page. A separate request loads the current doctor and hands
 * the first entry to the adapter. A "patient" RefreshEvent on EventBus also refreshes the list,
 * and the registration made in onCreateView is undone in onDestroyView.
 */
package com.daltano.pe.ui.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.daltano.pe.R;
import com.daltano.pe.adapter.ChoosePatientListAdapter;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.EventModel;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.bean.RefreshEvent;
import com.daltano.pe.dao.http.APIRetrofit;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChoosePatient1Fragment extends BaseFragment implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {


    private SmartRefreshLayout vRefresh;
    private String phone, name;
    /**
     * Sent with every list request; it is 0 until the first accepted search sets it to 1, and
     * nothing in this class sets it back.
     */
    private int status;
    private Doctor mSelfUserInfo;
    private ChoosePatientListAdapter adapter;
    /**
     * Shared with the adapter through its constructor; onRefresh clears it and the request appends
     * to it, always in place and never by replacing the list.
     */
    private List<Patient> patientList = new ArrayList<>();

    /**
     * Next page to request: reset to 1 on refresh and advanced after each successful response, so
     * after the first page it is 2 when load-more fires.
     */
    private int mPage = 1;
    /**
     * A response with fewer rows than this turns load-more off.
     */
    private int mPageSize = 15;


    public static ChoosePatient1Fragment newInstance() {
        return new ChoosePatient1Fragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_choose_patient1, container, false);
        RecyclerView rcv_list = v.findViewById(R.id.rcv_list);
        vRefresh = v.findViewById(R.id.vRefresh);

        // Inflated with no parent because it is added to the adapter as its header rather than to
        // this fragment's layout.
        View searchBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_patient_search_bar, null, false);
        LinearLayout vSearchBar = searchBar.findViewById(R.id.vSearchBar);
        EditText vName = searchBar.findViewById(R.id.vName);
        TextView tips = searchBar.findViewById(R.id.tips);

        // The leading label is coloured with a font tag, so the text goes through Html.fromHtml
        // instead of being set directly.
        String tip = "<font color='#333333'>提示：</font>请您务必正确填写患者姓名、性别、手机号。\n" +
                "患者仅能使用您输入的手机号查看报告。\n" +
                "患者在其他诊所建档，请输入患者姓名、电话查找。";
        tips.setText(Html.fromHtml(tip));

        EditText vPhoneNum = searchBar.findViewById(R.id.vPhoneNum);
        vName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each request reads name and phone when it is sent, so load-more and later
                // refreshes use whatever is typed at that moment, even if search was not pressed.
                name = s.toString();
            }
        });
        vPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phone = s.toString();
            }
        });
        TextView vSearch = searchBar.findViewById(R.id.vSearch);
        vSearch.setOnClickListener(this);

        adapter = new ChoosePatientListAdapter(getActivity(), patientList);
        adapter.addHeaderView(searchBar);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        setListeners();
        vSearchBar.setVisibility(View.VISIBLE);
        vRefresh.autoRefresh();

        //获取当前医生信息
        APIRetrofit.getDefault().getUserInfo(Global.HEADER, "1").compose(RxUtil.<BaseResult2<List<Doctor>>>subIoObMain())
                .subscribe(result2 -> {
                    if (result2.isSuccess()) {
                        List<Doctor> doctorList = result2.getData();
                        // Only the first doctor is used; on a failed result or an empty list,
                        // mSelfUserInfo stays as it was and the adapter is not touched.
                        if (!isDataEmpty(doctorList)) {
                            mSelfUserInfo = doctorList.get(0);
                            adapter.setSelfUserInfo(mSelfUserInfo);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                });

        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        // Load-more stays off until a response fills a whole page.
        vRefresh.setEnableLoadMore(false);
        EventBus.getDefault().register(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vSearch) {
            // At least one of name or phone must be non-empty; both are null before any typing,
            // which StringUtils.isEmpty also treats as empty.
            if (StringUtils.isEmpty(name) && StringUtils.isEmpty(phone)) {
                ToastUtils.showShort("请输入患者姓名或电话");
            } else {
                status = 1;
                vRefresh.autoRefresh();
            }

        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The page and the list are reset before the request, so the refresh results replace the
        // old rows instead of being appended to them.
        mPage = 1;
        patientList.clear();
        adapter.notifyDataSetChanged();
        reqPatientListAgent();

    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Uses mPage as already advanced by the last successful response; a failed page is not
        // skipped, because mPage only moves on success.
        reqPatientListAgent();
    }

    private void setListeners() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Posts the tapped patient wrapped in an EventModel under the fixed code 20092351,
            // then finishes the activity.
            Arad.bus.post(new EventModel<>(20092351, patientList.get(position)));
            getActivity().finish();
        });
    }

    /**
     * 门店的患者接口代理人
     */
    private Disposable reqPatientListAgent() {
        return APIRetrofit.getDefault().reqPatientListAgent(Global.HEADER, status, phone, name, mPage, mPageSize)
                .compose(RxUtil.<BaseResult2<List<Patient>>>subIoObMain())
                .subscribe(listBaseResult2 -> {
                    hideProgress();
                    if (listBaseResult2.isSuccess()) {
                        // Advanced only on success, so after a failure the next load-more asks for
                        // the same page again.
                        mPage++;
                        // For example, 15 rows returned keeps load-more on, and 7 rows turns it
                        // off.
                        vRefresh.setEnableLoadMore(listBaseResult2.getData().size() >= mPageSize);
                        // During a refresh the list was cleared in onRefresh, so the whole adapter
                        // is redrawn; on load-more only the new range is announced. For example,
                        // with 15 rows shown and 15 returned, the insert starts at position 16 and
                        // covers 15 items.
                        if (vRefresh.isRefreshing()) {
                            patientList.addAll(listBaseResult2.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            int len = patientList.size();
                            patientList.addAll(listBaseResult2.getData());
                            // The search bar header takes adapter position 0.
                            adapter.notifyItemRangeInserted(len + 1, patientList.size() - len);
                        }
                    } else {
                        ToastUtils.showShort(listBaseResult2.getMsg());
                    }
                    // Both indicators are finished whatever the result.
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();

                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(RefreshEvent e) {
        // Only the "patient" action triggers a reload; other RefreshEvents are ignored.
        if (e.getAction().equals("patient")) {
            vRefresh.autoRefresh();
        }
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


}
