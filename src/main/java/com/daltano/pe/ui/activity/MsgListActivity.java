/*
 * Lists the user's messages, marks them read one at a time or all at once, and in edit mode lets
 * the user tick several and delete them. reqDataList fetches the list with Global.HEADER, stores
 * it in msgList and hands it to the adapter; marking all read and deleting both call it again on
 * success. isEditMode is shared by the title button, which flips it, and the adapter, which shows
 * checkboxes only while it is set. The ticks are kept on each Msg through isChecked. Going back
 * returns RESULT_OK to the caller.
 */
package com.daltano.pe.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.NormalDialog;
import com.daltano.pe.R;
import com.daltano.pe.base.Base2Activity;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.Msg;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.ActiviceCollector;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.ToastUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends Base2Activity {

    private RecyclerView rcv_list;
    private RelativeLayout vBottomBar;
    private MsgListAdpter adapter;
    private TextView vTagAllRead;
    private TextView vRemove;

    /**
     * Holds the list from the last load; the delete action scans it for ticked messages.
     */
    private List<Msg> msgList = new ArrayList<>();
    /**
     * Read by the adapter on every bind to decide whether checkboxes are visible.
     */
    private boolean isEditMode = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_msg_list;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActiviceCollector.addActivity(this);

        rcv_list = findViewById(R.id.rcv_list);
        vBottomBar = findViewById(R.id.vBottomBar);
        vTagAllRead = findViewById(R.id.vTagAllRead);
        vTagAllRead.setOnClickListener(this);
        vRemove = findViewById(R.id.vRemove);
        vRemove.setOnClickListener(this);
        setRightText("编辑");
        tv_right_text.setTextColor(Color.parseColor("#316EE5"));
        setHeadTitle("消息列表");

        LinearLayoutManager manager = new LinearLayoutManager(this);
        adapter = new MsgListAdpter(this);
        rcv_list.setLayoutManager(manager);
        rcv_list.setAdapter(adapter);

        // The request is subscribed first and the spinner shown after; the response handlers in
        // reqDataList hide it.
        rxList.add(reqDataList());
        showProgress();
    }

    @Override
    protected View getViewAddMargin() {
        return null;
    }

    /**
     * Flips edit mode, the title text and the bottom bar together, then rebinds every row so the
     * checkboxes appear or disappear. Ticks are not cleared on cancel, so they show again when
     * edit mode returns, until the next reload.
     */
    @Override
    protected void onRightTextClick() {
        super.onRightTextClick();
        if(isEditMode) {
            isEditMode = false;
            setRightText("编辑");
            vBottomBar.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        } else {
            isEditMode = true;
            setRightText("取消");
            vBottomBar.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.vRemove: {
                // Collects the ids of the ticked messages; with none ticked it returns without
                // showing the dialog.
                ArrayList<String> idsList = new ArrayList<>();
                for(Msg msg:msgList) {
                    if(msg.isChecked()) {
                        idsList.add(msg.getId());
                    }
                }
                if(idsList.isEmpty()) {
                    return;
                }
                String[] ids = new String[idsList.size()];
                idsList.toArray(ids);

                final NormalDialog dialog = new NormalDialog(this);
                dialog.style(1);
                dialog.setTitle("");
                dialog.content("确定要删除选中的消息吗？");
                // The first listener only closes the dialog; the second closes it and sends the
                // delete for the collected ids.
                dialog.setOnBtnClickL(new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                    }
                }, new OnBtnClickL() {
                    @Override
                    public void onBtnClick() {
                        dialog.dismiss();
                        showProgress();
                        rxList.add(APIRetrofit.getDefault().delMsg(Global.HEADER, ids)
                                .compose(RxUtil.subIoObMain())
                                .subscribe(new Consumer<BaseResult2>() {
                                    @Override
                                    public void accept(BaseResult2 res) throws Exception {
                                        hideProgress();
                                        if(res.isSuccess()) {
                                            ToastUtils.showShort("删除成功");

                                            // A reload replaces msgList with fresh server data,
                                            // which also clears every tick.
                                            rxList.add(reqDataList());
                                        } else  {
                                            ToastUtils.showShort(res.getMsg());
                                        }
                                    }
                                }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(Throwable throwable) throws Exception {
                                        hideProgress();
                                        throwable.printStackTrace();
                                    }
                                }));
                    }
                });
                dialog.show();
            }
            break;
            case R.id.vTagAllRead: {
                showProgress();
                // Marks every message read on the server; on success the list reloads so the
                // "read" labels update, and on failure only the spinner is hidden.
                rxList.add(APIRetrofit.getDefault().tagAllMsgRead(Global.HEADER)
                        .compose(RxUtil.subIoObMain())
                        .subscribe(new Consumer<BaseResult2>() {
                            @Override
                            public void accept(BaseResult2 res) throws Exception {
                                hideProgress();
                                if(res.isSuccess()) {
                                    ToastUtils.showShort("已全部标记为已读");

                                    rxList.add(reqDataList());
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                hideProgress();
                                throwable.printStackTrace();
                            }
                        }));
            }
            break;
        }
    }

    /**
     * Binds each Msg to a row, with a checkbox used only in edit mode and a tap that marks an
     * unread message read.
     */
    private class MsgListAdpter extends ListBaseAdapter<Msg> {

        public MsgListAdpter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_msg_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, final int position) {
            TextView tv_title = holder.getView(R.id.tv_title);
            TextView tv_status = holder.getView(R.id.tv_status);
            TextView tv_name_code = holder.getView(R.id.tv_name_code);

            ImageView vCheckBox = holder.getView(R.id.vCheckBox);
            final Msg item = mDataList.get(position);
            // The message is stored on the checkbox as its tag, so the click handler gets back the
            // item for this row even after the view is recycled and rebound.
            vCheckBox.setTag(item);
            vCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Msg msg = (Msg) v.getTag();
                    msg.setChecked(!msg.isChecked());
                    v.setSelected(msg.isChecked());
                }
            });
            // The handler uses the position captured at bind time. Only status "0" (unread) sends
            // a request; on success the item is set to "1" and all rows rebind, which turns its
            // label into "已读".
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Msg msg = mDataList.get(position);
                    if("0".equals(msg.getStatus())) {
                        showProgress();
                        APIRetrofit.getDefault().tagMsgRead(Global.HEADER, msg.getId())
                                .compose(RxUtil.subIoObMain())
                                .subscribe(new Consumer<BaseResult2>() {
                                    @Override
                                    public void accept(BaseResult2 res) throws Exception {
                                        hideProgress();
                                        if(res.isSuccess()) {
                                            msg.setStatus("1");
                                            notifyDataSetChanged();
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
            });

            // Sets the checkbox state from the item on every bind, so a recycled view never shows
            // the previous row's tick.
            if(isEditMode) {
                vCheckBox.setVisibility(View.VISIBLE);
                vCheckBox.setSelected(item.isChecked());
            } else {
                vCheckBox.setVisibility(View.GONE);
            }

            tv_title.setText(item.getRemark());
            // An unread ("0") message shows no status text; any other status shows "已读".
            tv_status.setText("0".equals(item.getStatus()) ? "" : "已读");
            // With username "u1" and order number "A1" the line reads "患者：u1  订单单号：A1".
            tv_name_code.setText(String.format("患者：%1$s  订单单号：%2$s",
                    item.getUsername(), item.getOrder_num()));
        }
    }

    /**
     * On success msgList and the adapter get the server's list; a failed result shows its message,
     * and an error only hides the spinner and prints the trace.
     */
    private Disposable reqDataList() {
        return APIRetrofit.getDefault().reqMsgList(Global.HEADER)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<Msg>>>() {
                    @Override
                    public void accept(BaseResult2<List<Msg>> baseResult2) throws Exception {
                        hideProgress();
                        if(baseResult2.isSuccess()) {
                            msgList = baseResult2.getData();
                            adapter.setDataList(msgList);
                        } else {
                            ToastUtils.showShort(baseResult2.getMsg());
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

    @Override
    public void onBackPressed() {
        // Set before the default back handling closes the screen, so the caller receives RESULT_OK
        // whenever the user leaves by pressing back.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
