/*
 * Shows one unpaged list of coupons, filtered by a type string taken from the fragment arguments.
 * The adapter is created in onCreate and attached in onCreateView, which also sends the list
 * request. Each response's data replaces couponList and is handed to the adapter, whose rows show
 * the amount, the validity range and whether the coupon was used.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Coupon;
import com.daltano.pe.dao.http.APIRetrofit;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class CouponTrans1Fragment extends BaseFragment {

    /**
     * Read from the argument bundle in onCreate, so instances must be created through newInstance
     * for that bundle to exist.
     */
    private String type ;
    private CouponTransAdapter adapter;

    private RecyclerView rcv_list;
    private List<Coupon> couponList = new ArrayList<>();
    public static CouponTrans1Fragment newInstance(String type) {
        CouponTrans1Fragment fragment = new CouponTrans1Fragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type =  this.getArguments().getString("type");
        // Created in onCreate, before any view exists, so it lives as long as the fragment
        // instance and is simply reattached each time the view is created.
        adapter = new CouponTransAdapter(getActivity());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_coupon_trans1, container, false);
        rcv_list = v.findViewById(R.id.rcv_list);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        hideProgress();
        // The request is subscribed before showProgress; both of its callbacks call hideProgress
        // when the response or error arrives.
        reqCouponList();
        showProgress();
        return v;
    }

    private Disposable reqCouponList() {
        return APIRetrofit.getDefault().reqMyCouponList(Global.HEADER,type)
                .compose(RxUtil.<BaseResult2<List<Coupon>>>subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Coupon>>>() {
                    @Override
                    public void accept( BaseResult2<List<Coupon>> listResult2) throws Exception {
                        hideProgress();
                        listResult2.isSuccess();
                        // The returned data becomes the list and is passed to the adapter on every
                        // response, whatever isSuccess returned.
                        couponList = listResult2.getData();
                        adapter.setDataList(couponList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                    }
                });
    }


    private class CouponTransAdapter extends ListBaseAdapter<Coupon> {

        public CouponTransAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_coupon_trans;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            TextView tv_money = holder.getView(R.id.tv_money);
            TextView tv_date = holder.getView(R.id.tv_date);
            TextView view = holder.getView(R.id.tv_desc);

            TextView tv_status = holder.getView(R.id.tv_status);
            TextView tv_to_use = holder.getView(R.id.tv_to_use);

            Coupon c = mDataList.get(position);

            tv_money.setText(c.getPrice()+"元优惠券");
            // Shown as start time, a dash, then end time, both taken as the server sends them.
            tv_date.setText(c.getEfficient_time()+"-"+c.getLose_time());

            // This compares the coupon's own type, not the fragment's type filter: "1" shows the
            // used label and hides the use button. Both branches set both views because row
            // holders are reused.
            if (TextUtils.equals("1",c.getType())){
                tv_status.setText("已使用");
                tv_to_use.setVisibility(View.GONE);
            }else{
                tv_status.setText("");
                tv_to_use.setVisibility(View.VISIBLE);
            }
        }
    }


}
