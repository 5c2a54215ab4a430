/*
 * Shows a patient list filtered by name and phone, with the search fields in a header that sits as
 * the first row of the list. Two text watchers copy the fields into name and phone. The search
 * button and pull-to-refresh both go through onRefresh, which resets the page, clears the rows and
 * calls onLoadMore, and onLoadMore sends reqRecentPatientList. Each successful response increments
 * mPage, appends its rows, and turns load-more on only if it brought at least mPageSize rows.
 * reqUserInfo runs alongside and passes the first doctor's id to the adapter, and tapping a row
 * opens PatientDetailActivity with that patient.
 */
package com.daltano.pe.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.adapter.PatientListAdapter;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PatientListActivity extends Base2Activity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Given to the adapter when it is built; the code changes this list in place and follows each
     * change with a notify call on the adapter.
     */
    private List<Patient> patientList = new ArrayList<>();
    private PatientListAdapter adapter;
    RecyclerView rcvList;
    EditText vName, vPhoneNum;
    SmartRefreshLayout vRefresh;
    /**
     * Last text of the two search fields, null until the user types, and sent with each request as
     * it stands.
     */
    String name, phone;
    /**
     * Starts at 1, is set back to 1 by onRefresh, and rises by one after each successful response,
     * so it names the next page to ask for.
     */
    private int mPage = 1;
    /**
     * Threshold for load-more: a response with 14 rows turns it off, one with 15 or more keeps it
     * on.
     */
    private int mPageSize = 15;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_patient_list;
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);
        setHeadTitle("患者列表");
        rcvList = findViewById(R.id.rcv_list);
        vRefresh = findViewById(R.id.vRefresh);
        View header = LayoutInflater.from(this).inflate(R.layout.group_huanzhe_search, null, false);
        vName = header.findViewById(R.id.vName);
        vPhoneNum = header.findViewById(R.id.vPhoneNum);
        vName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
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
        vRefresh.setOnRefreshListener(this);
        vRefresh.setOnLoadMoreListener(this);
        vRefresh.setEnableRefresh(true);
        // Load-more stays off until a response fills a page.
        vRefresh.setEnableLoadMore(false);
        TextView vSearch = header.findViewById(R.id.vSearch);
        vSearch.setOnClickListener(v -> {
            onRefresh(vRefresh);
        });
        adapter = new PatientListAdapter(this, patientList);
        // The header takes adapter position 0, which is why rows inserted on load-more are shifted
        // by one.
        adapter.addHeaderView(header);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rcvList.setLayoutManager(manager);
        rcvList.setAdapter(adapter);
        // The user-info request runs alongside the list request, and the callbacks of both call
        // hideProgress.
        reqUserInfo();
        setListeners();
        // The progress view is hidden, the request is subscribed, and only then is the progress
        // shown; the response callbacks hide it again.
        hideProgress();
        reqRecentPatientList();
        showProgress();
    }

    private void setListeners() {
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Bundle bundle = new Bundle();
            bundle.putSerializable("patient", patientList.get(position));
            startActivity(PatientDetailActivity.class, bundle);
        });
    }

    private Disposable reqRecentPatientList() {
        return APIRetrofit.getDefault().getPatientListInfo(Global.HEADER, phone, name, mPage, 9999)
                .compose(RxUtil.subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    if (result2.isSuccess()) {
                        mPage++;
                        // The size of this response, not the total list size, decides whether
                        // another page is offered.
                        vRefresh.setEnableLoadMore(result2.getData().size() >= mPageSize);
                        // A refresh has already cleared the list, so a full redraw is used; a
                        // load-more announces the rows inserted after the old end, one row
                        // further on for the search header.
                        if (vRefresh.isRefreshing()) {
                            patientList.addAll(result2.getData());
                            adapter.notifyDataSetChanged();
                        } else {
                            // Example: with 15 rows already shown at adapter positions 1 to 15,
                            // the new rows start at position 16, which is len + 1.
                            int len = patientList.size();
                            patientList.addAll(result2.getData());
                            adapter.notifyItemRangeInserted(len + 1, result2.getData().size());
                        }
                        // Both are finished, here and on a failure, whichever gesture started the
                        // request.
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                    } else {
                        vRefresh.finishRefresh();
                        vRefresh.finishLoadMore();
                        ToastUtils.showShort(result2.getMsg());
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                    vRefresh.finishRefresh();
                    vRefresh.finishLoadMore();
                    ToastUtils.showShort("查询错误");
                });
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        reqRecentPatientList();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // The page is reset and the list cleared before the request, so page 1 is asked for and
        // the refresh branch of the response rebuilds the list from empty.
        mPage = 1;
        patientList.clear();
        adapter.notifyDataSetChanged();
        onLoadMore(vRefresh);
    }

    private Disposable reqUserInfo() {
        return APIRetrofit.getDefault().getUserInfo(Global.HEADER, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(result2 -> {
                    hideProgress();
                    if (result2.isSuccess()) {
                        List<Doctor> doctorList = result2.getData();
                        // Guards get(0) against an empty or missing doctor list.
                        if (!isDataEmpty(doctorList)) {
                            Doctor doctor = doctorList.get(0);
                            if (adapter != null) {
                                adapter.setId(doctor.getId());
                            }
                        }
                    }
                }, throwable -> {
                    hideProgress();
                    throwable.printStackTrace();
                });
    }
}
