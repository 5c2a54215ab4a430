/*
 * Drives the first step of placing a test order: choosing a patient, a date, and the single items
 * and sets to order, then passing them to the confirm screen. Selections collect in itemSetList
 * and setList. They come from four slide-in dialogs (name search, category browse, set search,
 * favourites), from a one-tap common-items request, and from an item passed in through the
 * activity intent. Every change ends in setSelectedItemListAndPrice, which rebinds both selected
 * lists and recomputes the total. Dates come from the server, are cut to at most three, and the
 * chosen one is held in currOrderData; set contents are fetched per id into mSetDetailArray and
 * listed under each chosen set.
 */
package com.daltano.pe.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.google.gson.Gson;
import com.daltano.pe.R;
import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.Global;
import com.daltano.pe.dao.bean.EventModel;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.bean.ItemType;
import com.daltano.pe.dao.bean.OrderDate;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.bean.SetDetail;
import com.daltano.pe.dao.http.APIRetrofit;
import com.daltano.pe.support.util.AlertUtil;
import com.daltano.pe.ui.activity.ChoosePatientActivity;
import com.daltano.pe.ui.activity.ConfirmPlaceOrderInfoActivity;
import com.ruitu.arad.Arad;
import com.ruitu.arad.api.RxUtil;
import com.ruitu.arad.base.BaseFragment;
import com.ruitu.arad.base.base_list.ListBaseAdapter;
import com.ruitu.arad.base.base_list.SuperViewHolder;
import com.ruitu.arad.util.BarUtils;
import com.ruitu.arad.util.SizeUtils;
import com.zyyoona7.popup.EasyPopup;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PlaceOrder1Fragment extends BaseFragment {

    /**
     * Feeds the horizontal date strip from dateList; its rows write the tapped date into
     * currOrderData.
     */
    private DateListAdapter adapter;
    private QueryItemListAdapter querySetAdapter;
    private SelectedItemListAdapter itemAdapter;
    /**
     * Both chosen lists use the same adapter class. onCreate switches setAdapter to TYPE 2, so its
     * delete button removes from setList and its rows also list the set's contents.
     */
    private SelectedItemListAdapter setAdapter;
    private ItemTypeAdapter itemTypeAdapter;
    private CollectItemListAdapter collectItemAdapter;
    /**
     * rcv_query_item, tv_reset and tv_confirm are reassigned each time a search or favourites
     * dialog opens, so they always point at the views of the dialog opened most recently.
     */
    private RecyclerView rcv_date, rcv_item_selected, rcv_set_selected, rcv_query_item;
    private RelativeLayout rl_sel_patient;
    private TextView tv_patient, tv_one_all, tv_item_name, tv_item_category, tv_item_set, tv_item_collect, tv_content,
            tv_price, tv_ok, tv_query, tv_reset, tv_confirm;

    /**
     * One reusable full-screen dialog per picker. Each showDialog call shows it and fills it with
     * a freshly inflated view, which is stored in the matching alert_view field.
     */
    private AlertDialog alert, alert2, alert3, alert4;
    private View alert_view, alert_view2, alert_view3, alert_view4;
    /**
     * One tip popup is shared by every list. Each tip icon writes its item's significance into
     * tv_content and then shows the popup under the icon.
     */
    private EasyPopup mCirclePop;

    private AppCompatEditText et_search;
    /**
     * Dates shown in the strip. reqDateList replaces the whole list; a tapped row marks itself
     * selected in it.
     */
    private List<OrderDate> dateList = new ArrayList<>();
    /**
     * Chosen single items, sent to the confirm screen as itemList. The dialogs compare names to
     * avoid duplicates, while reqComItem compares ids.
     */
    private List<ItemSet> itemSetList = new ArrayList<>();
    /**
     * Chosen sets, sent to the confirm screen as setList. The set search and favourites dialogs
     * skip any name that is already present.
     */
    private List<ItemSet> setList = new ArrayList<>();
    private List<ItemType> itemTypeList = new ArrayList<>();
    /**
     * Items of the category expanded last in the category dialog. That dialog's confirm button
     * reads only this list, and reqItemList replaces it whenever another category is expanded.
     */
    private List<ItemSet> itemByTypeList = new ArrayList<>();
    /**
     * Favourites from reqCollect, with each id overwritten by its pid. The favourites dialog's
     * check marks and confirm step work on this list.
     */
    private List<ItemSet> collectItemList = new ArrayList<>();
    /**
     * Set contents keyed by numeric set id. Entries are only added, never removed, so once a set's
     * detail has been stored, reqSetDetail sends no further request for that id.
     */
    private SparseArray<SetDetail> mSetDetailArray = new SparseArray<>();

    /**
     * Stays null until a patient arrives through the arguments or the choose-patient event.
     * verifyInfo blocks confirmation while it is null.
     */
    private Patient currPatient;

    /**
     * The selected date. reqDateList gives it a year-month-day scalar, and that scalar is what
     * verifyInfo compares and what the confirm screen receives as time.
     */
    private OrderDate currOrderData;
    private ItemSet mFirstAddItemSet;

    /**
     * The arguments bundle is always attached, even without a patient, and onCreate relies on that
     * when it reads getArguments() without a null check.
     */
    public static PlaceOrder1Fragment newInstance(String status, Patient patient) {
        PlaceOrder1Fragment fragment = new PlaceOrder1Fragment();
        Bundle bundle = new Bundle();
        if (patient!=null){
            bundle.putSerializable("patient", patient);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stays registered until onDestroy. eventMsg writes to tv_patient, which exists only after
        // onCreateView has run.
        Arad.bus.register(this);

        // A bundle without the key yields null here, so currPatient stays unset and the patient
        // row shows its layout default.
        Patient p = (Patient) getArguments().getSerializable("patient");
        if (p != null) {
            currPatient = p;
        }

        // These adapters are built once and outlive any recreation of the view. The search and
        // favourites adapters are instead rebuilt each time their dialog opens.
        adapter = new DateListAdapter(getActivity());
        itemAdapter = new SelectedItemListAdapter(getActivity());
        setAdapter = new SelectedItemListAdapter(getActivity());
        setAdapter.TYPE = 2;
        itemTypeAdapter = new ItemTypeAdapter(getActivity());
        // One adapter serves the nested item list of every category row, and its data is
        // itemByTypeList.
        itemByTypeAdapter = new ItemByTypeListAdapter(getActivity());
        collectItemAdapter = new CollectItemListAdapter(getActivity());
    }

    // 接收事件：选择病人
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMsg(EventModel ev) {
        // Only events carrying this code are handled. The attached object must be a Patient, or
        // the cast throws.
        if (ev.getEventCode() == 20092351L) {
            currPatient = (Patient) ev.getEventObj();

            // Name and phone are joined by a run of spaces, the same format onCreateView uses for
            // a patient passed in at creation.
            tv_patient.setText(currPatient.getName() + "        " + currPatient.getPhone());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Arad.bus.isRegistered(this)) {
            Arad.bus.unregister(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_place_order1, container, false);
        rcv_date = v.findViewById(R.id.rcv_date);
        rcv_item_selected = v.findViewById(R.id.rcv_item_selected);
        rcv_set_selected = v.findViewById(R.id.rcv_set_selected);
        rl_sel_patient = v.findViewById(R.id.rl_sel_patient);
        tv_patient = v.findViewById(R.id.tv_patient);
        tv_one_all = v.findViewById(R.id.tv_one_all);
        tv_item_name = v.findViewById(R.id.tv_item_name);
        tv_item_category = v.findViewById(R.id.tv_item_category);
        tv_item_set = v.findViewById(R.id.tv_item_set);
        tv_item_collect = v.findViewById(R.id.tv_item_collect);
        tv_price = v.findViewById(R.id.tv_price);
        tv_ok = v.findViewById(R.id.tv_ok);
        tv_query = v.findViewById(R.id.tv_query);

        // Shows a patient that was passed in through the arguments or received earlier through the
        // event.
        if (currPatient != null) {
            tv_patient.setText(currPatient.getName() + "        " + currPatient.getPhone());
        }

        // Dates run horizontally; the two selected lists below use the default vertical layout.
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rcv_date.setLayoutManager(manager);
        rcv_date.setAdapter(adapter);

        LinearLayoutManager manager2 = new LinearLayoutManager(getActivity());
        rcv_item_selected.setLayoutManager(manager2);
        rcv_item_selected.setAdapter(itemAdapter);

        LinearLayoutManager manager3 = new LinearLayoutManager(getActivity());
        rcv_set_selected.setLayoutManager(manager3);
        rcv_set_selected.setAdapter(setAdapter);

        // The date request is sent before the dialogs and popup below are built. Its handlers
        // touch only the date adapter, dateList and currOrderData.
        reqDateList();

        setListeners();

        // The dialogs are created empty. Their content is supplied each time the matching
        // showDialog method runs.
        alert = new AlertDialog.Builder(getActivity(), R.style.Dialog_FS).create();
        alert2 = new AlertDialog.Builder(getActivity(), R.style.Dialog_FS).create();
        alert3 = new AlertDialog.Builder(getActivity(), R.style.Dialog_FS).create();
        alert4 = new AlertDialog.Builder(getActivity(), R.style.Dialog_FS).create();

        mCirclePop = EasyPopup.create()
                .setContentView(getActivity(), R.layout.layout_pop_item_tips)
                .setFocusAndOutsideEnable(true)
                .apply();
        // The popup's text view is kept so every adapter can write a tip into it before showing
        // the popup.
        tv_content = mCirclePop.findViewById(R.id.tv_content);

        // An item may come as JSON in the hosting activity's intent. Type "1" marks a single item;
        // any other value, a missing type included, marks a set.
        String item = getActivity().getIntent().getStringExtra("item");
        if (item != null) {
            Gson gson = new Gson();
            ItemSet itemSet = gson.fromJson(item, ItemSet.class);
            String type = getActivity().getIntent().getStringExtra("type");
            if ("1".equals(type)) {
                itemSetList.add(itemSet);
                // Refreshes at once so the preselected item and its price appear on first display.
                setSelectedItemListAndPrice();
            } else {
                // The set is added before its detail is requested. When the detail arrives, the
                // refresh then draws this set's row with its contents.
                setList.add(itemSet);
                // The id must be a numeric string, or parseInt throws. The detail handler
                // refreshes the lists itself.
                reqSetDetail(Integer.parseInt(itemSet.getId()));
            }

        }

        return v;
    }

    private void genDateList() {

        String f = " MM-dd";

        SimpleDateFormat format = new SimpleDateFormat(f);
        Long todayMill = new Date().getTime();
        Long oneDay = 1000 * 60 * 60 * 24L;
        OrderDate date1 = new OrderDate("今天", format.format(todayMill));
        OrderDate date2 = new OrderDate("明天", format.format(todayMill + oneDay));
        OrderDate date3 = new OrderDate("后天", format.format(todayMill + oneDay * 2));
        date1.setSelect(true);

        currOrderData = date1;

        dateList.add(date1);
        dateList.add(date2);
        dateList.add(date3);

        adapter.setDataList(dateList);
    }

    private void setListeners() {
        // Only these views route clicks to onClick. The query, reset and confirm buttons inside
        // the dialogs get their own listeners when a dialog opens.
        setOnClickListener(rl_sel_patient, tv_one_all, tv_item_name, tv_item_category, tv_item_set, tv_item_collect, tv_ok);
    }

    @Override
    public void onClick(View v) {
        // Each branch compares the clicked view with a field, so only the views registered in
        // setListeners reach this method.
        if (v == rl_sel_patient) {
            startActivity(ChoosePatientActivity.class);
        }

        if (v == tv_one_all) {
            // Adds the server's common items to the selection. The progress indicator is shown
            // after the request is sent, and both of reqComItem's handlers hide it.
            hideProgress();
            reqComItem();
            showProgress();
        }

        if (v == tv_item_name) {
            showDialog();
        }

        if (v == tv_item_category) {
            showDialog2();
        }

        if (v == tv_item_set) {
            showDialog3();
        }

        if (v == tv_item_collect) {
            showDialog4();
        }

        if (v == tv_ok) {
            // verifyInfo needs a patient and at least one item or set; it shows a toast and
            // returns false otherwise.
            if (verifyInfo()) {

                Bundle bundle = new Bundle();
                bundle.putSerializable("patient", currPatient);
                // An empty dateList means reqDateList got no dates. orderTime is then today's date
                // prefixed with the today label; otherwise it is the selected date's scalar.
                if (dateList.size() >= 1) {
                    bundle.putString("orderTime", currOrderData.getScalar());
                } else {
                    bundle.putString("orderTime", "今天:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                }

                bundle.putSerializable("itemList", (Serializable) itemSetList);
                bundle.putSerializable("setList", (Serializable) setList);
                // time always comes from currOrderData, which reqDateList sets on a non-empty, an
                // empty or a failed response.
                bundle.putString("time", currOrderData.getScalar());

                startActivity(ConfirmPlaceOrderInfoActivity.class, bundle);
            }
        }
    }

    public void showDialog4() {
        // The dialog is shown first, then a new view is inflated and every listener is bound
        // again, so state from an earlier opening is not reused apart from collectItemList.
        alert4.show();
        alert_view4 = View.inflate(getActivity(), R.layout.layout_alert_collect_item_list, null);

        // Padding the top by the status bar height keeps the dialog's content below the status bar
        // in the full-screen window.
        alert_view4.findViewById(R.id.vContainer)
                .setPadding(0, BarUtils.getStatusBarHeight(getContext()), 0, 0);
        tv_reset = alert_view4.findViewById(R.id.tv_reset);
        tv_confirm = alert_view4.findViewById(R.id.tv_confirm);
        rcv_query_item = alert_view4.findViewById(R.id.rcv_query_item);

        alert_view4.findViewById(R.id.v_dismiss)
                .setOnClickListener(v -> {
                    alert4.dismiss();
                });

        ((TextView) alert_view4.findViewById(R.id.tv_title)).setText("选择收藏项目");

        // The request is sent before collectItemAdapter is replaced just below. Its handler reads
        // the field, so the list reaches the new adapter when the response comes after this method
        // returns.
        reqCollect();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        collectItemAdapter = new CollectItemListAdapter(getActivity());
        rcv_query_item.setLayoutManager(manager);
        rcv_query_item.setAdapter(collectItemAdapter);

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears only the check marks in the dialog. Favourites already confirmed stay in
                // itemSetList or setList.
                if (!isDataEmpty(collectItemList)) {
                    for (int i = 0; i < collectItemList.size(); i++) {
                        collectItemList.get(i).setSelect(false);
                    }

                    collectItemAdapter.setDataList(collectItemList);
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unchecking an entry here never removes anything that was chosen earlier; only
                // checked entries are considered.
                for (int i = 0; i < collectItemList.size(); i++) {
                    ItemSet s = collectItemList.get(i);
                    // Favourites of type "0" are single items and go to itemSetList; every other
                    // type goes to setList. In both cases a name that is already present is
                    // skipped.
                    if (TextUtils.equals("0",s.getType())) {
                        if (s.isSelect()) {
                            String name = s.getName();
                            boolean isExist = false;
                            for (int j = 0; j < itemSetList.size(); j++) {
                                if (TextUtils.equals(name, itemSetList.get(j).getName())) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                itemSetList.add(s);
                            }
                        }
                    } else {
                        if (s.isSelect()) {
                            String name = s.getName();
                            boolean isExist = false;
                            for (int j = 0; j < setList.size(); j++) {
                                if (TextUtils.equals(name, setList.get(j).getName())) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                setList.add(s);
                            }
                        }
                    }
                }
                setSelectedItemListAndPrice();
                alert4.dismiss();
            }
        });

        AlertUtil.setAlertRightInStyleNoDim(alert4.getWindow(), alert_view4, getActivity());
    }

    public void showDialog() {
        alert.show();
        // et_search and the button fields now point at this dialog's views. showDialog3 reassigns
        // the same fields to its own views.
        alert_view = View.inflate(getActivity(), R.layout.layout_alert_search_by_name, null);

        alert_view.findViewById(R.id.v_dismiss)
                .setOnClickListener(v -> {
                    alert.dismiss();
                });

        et_search = alert_view.findViewById(R.id.et_search);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field reloads the results with an empty keyword. Other text sends
                // nothing until the query button is pressed.
                if (et_search.getText().toString().trim().isEmpty()) {
                    reqQueryItem("");
                }
            }
        });

        tv_query = alert_view.findViewById(R.id.tv_query);
        tv_reset = alert_view.findViewById(R.id.tv_reset);
        tv_confirm = alert_view.findViewById(R.id.tv_confirm);
        rcv_query_item = alert_view.findViewById(R.id.rcv_query_item);

        alert_view.findViewById(R.id.vContainer)
                .setPadding(0, BarUtils.getStatusBarHeight(getContext()), 0, 0);

        ((TextView) alert_view.findViewById(R.id.tv_title)).setText("项目名称检索");

        // The first load uses the trimmed text of the newly inflated field, and searchName keeps
        // it.
        searchName = et_search.getText().toString().trim();
        reqQueryItem(searchName);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        // A new adapter every time the dialog opens. The reqQueryItem handler above writes into
        // this field, which relies on the response arriving after this method returns.
        queryItemAdapter = new QueryItemListAdapter(getActivity());
        rcv_query_item.setLayoutManager(manager);
        rcv_query_item.setAdapter(queryItemAdapter);

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchName = et_search.getText().toString().trim();
                // An empty keyword is rejected here, even though the first load and clearing the
                // field both send one.
                if (searchName.isEmpty()) {
                    ToastUtils.showShort("请输入关键字");
                } else {
                    reqQueryItem(searchName);
                }
            }
        });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the check marks in place and redraws. Items already added to itemSetList
                // stay.
                if (!isDataEmpty(queryItemList)) {
                    for (int i = 0; i < queryItemList.size(); i++) {
                        queryItemList.get(i).setSelect(false);
                    }

                    queryItemAdapter.notifyDataSetChanged();
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds each checked result whose name is not yet in itemSetList. Results that
                // reqQueryItem pre-checked because they are already chosen are therefore skipped
                // rather than added twice.
                for (int i = 0; i < queryItemList.size(); i++) {
                    ItemSet s = queryItemList.get(i);
                    if (s.isSelect()) {
                        String name = s.getName();
                        boolean isExist = false;
                        for (int j = 0; j < itemSetList.size(); j++) {
                            if (TextUtils.equals(name, itemSetList.get(j).getName())) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            itemSetList.add(s);
                        }
                    }
                }
                setSelectedItemListAndPrice();
                alert.dismiss();
            }
        });

        AlertUtil.setAlertRightInStyleNoDim(alert.getWindow(), alert_view, getActivity());
        // Clearing these flags lets the search field take focus and keyboard input. The soft-input
        // mode opens the keyboard and resizes the window to fit above it.
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public void showDialog2() {
        alert2.show();
        alert_view2 = View.inflate(getActivity(), R.layout.layout_alert_item_type_list, null);

        alert_view2.findViewById(R.id.vContainer)
                .setPadding(0, BarUtils.getStatusBarHeight(getContext()), 0, 0);

        alert_view2.findViewById(R.id.v_dismiss)
                .setOnClickListener(v -> {
                    alert2.dismiss();
                });

        // Collapses every category by clearing its selected flag. Check marks on the items in
        // itemByTypeList are kept.
        alert_view2.findViewById(R.id.tv_reset)
                .setOnClickListener(v -> {
                    if (!isDataEmpty(itemTypeList)) {
                        for (int i = 0; i < itemTypeList.size(); i++) {
                            itemTypeList.get(i).setSelect(false);
                            itemTypeAdapter.setDataList(itemTypeList);
                        }
                    }
                });

        // Only itemByTypeList is scanned, which holds the items of the category expanded last.
        // Checks made under an earlier category were lost when reqItemList replaced the list.
        alert_view2.findViewById(R.id.tv_confirm)
                .setOnClickListener(v -> {
                    for (int i = 0; i < itemByTypeList.size(); i++) {
                        ItemSet s = itemByTypeList.get(i);
                        if (s.isSelect()) {
                            String name = s.getName();
                            boolean isExist = false;
                            for (int j = 0; j < itemSetList.size(); j++) {
                                if (TextUtils.equals(name, itemSetList.get(j).getName())) {
                                    isExist = true;
                                }
                            }
                            if (!isExist) {
                                itemSetList.add(s);
                            }
                        }
                    }
                    setSelectedItemListAndPrice();
                    alert2.dismiss();
                });

        RecyclerView rcv_item_type = alert_view2.findViewById(R.id.rcv_item_type);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        rcv_item_type.setLayoutManager(manager);
        // itemTypeAdapter was built in onCreate and is reused across openings. reqItemTypeList
        // below replaces its data each time.
        rcv_item_type.setAdapter(itemTypeAdapter);

        // Reloading the categories replaces itemTypeList, so each opening starts with the
        // categories as the server returns them.
        reqItemTypeList();

        AlertUtil.setAlertRightInStyleNoDim(alert2.getWindow(), alert_view2, getActivity());
    }

    public void showDialog3() {
        alert3.show();
        // Reuses the name-search layout for sets. The set adapter's COMBO mode makes each tap also
        // fetch that set's contents.
        alert_view3 = View.inflate(getActivity(), R.layout.layout_alert_search_by_name, null);

        alert_view3.findViewById(R.id.vContainer)
                .setPadding(0, BarUtils.getStatusBarHeight(getContext()), 0, 0);

        alert_view3.findViewById(R.id.v_dismiss)
                .setOnClickListener(v -> {
                    alert3.dismiss();
                });

        et_search = alert_view3.findViewById(R.id.et_search);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (et_search.getText().toString().trim().isEmpty()) {
                    // Clearing the field reloads the set results with an empty keyword, just as
                    // the item search does.
                    reqQuerySet("");
                }
            }
        });

        tv_query = alert_view3.findViewById(R.id.tv_query);
        tv_reset = alert_view3.findViewById(R.id.tv_reset);
        tv_confirm = alert_view3.findViewById(R.id.tv_confirm);
        rcv_query_item = alert_view3.findViewById(R.id.rcv_query_item);

        ((TextView) alert_view3.findViewById(R.id.tv_title)).setText("套餐检索");

        searchName = et_search.getText().toString().trim();
        reqQuerySet(searchName);

        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        querySetAdapter = new QueryItemListAdapter(getActivity());
        // COMBO makes row taps refresh querySetAdapter and request the set's detail.
        querySetAdapter.TYPE = QueryItemListAdapter.COMBO;
        rcv_query_item.setLayoutManager(manager);
        rcv_query_item.setAdapter(querySetAdapter);

        tv_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchName = et_search.getText().toString().trim();
                if (searchName.isEmpty()) {
                    ToastUtils.showShort("请输入关键字");
                } else {
                    reqQuerySet(searchName);
                }
            }
        });

        tv_reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears check marks only. Sets already in setList are kept.
                if (!isDataEmpty(querySetList)) {
                    for (int i = 0; i < querySetList.size(); i++) {
                        querySetList.get(i).setSelect(false);
                    }

                    querySetAdapter.notifyDataSetChanged();
                }
            }
        });

        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds each checked set whose name is not yet in setList. The contents are usually
                // cached already, because tapping a row requested them.
                for (int i = 0; i < querySetList.size(); i++) {
                    ItemSet s = querySetList.get(i);
                    if (s.isSelect()) {
                        String name = s.getName();
                        boolean isExist = false;
                        for (int j = 0; j < setList.size(); j++) {
                            if (TextUtils.equals(name, setList.get(j).getName())) {
                                isExist = true;
                            }
                        }
                        if (!isExist) {
                            setList.add(s);
                        }
                    }
                }
                setSelectedItemListAndPrice();
                alert3.dismiss();
            }
        });

        AlertUtil.setAlertRightInStyleNoDim(alert3.getWindow(), alert_view3, getActivity());
        alert3.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        alert3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Fetches the favourites and copies each entry's pid into its id. Later id uses, such as
     * numeric parsing and the set-detail lookup, therefore work on the pid.
     */
    private Disposable reqCollect() {
        return APIRetrofit.getDefault()
                .reqMyCollectList(Global.HEADER, 1, 999999)
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            // On a failed result collectItemList keeps its previous contents, and
                            // the empty check below still runs.
                            collectItemList = result.getData();
                            if (!isDataEmpty(collectItemList)) {
                                for (int i = 0; i < collectItemList.size(); i++) {
                                    collectItemList.get(i).setId(collectItemList.get(i).getPid());
                                }
                            }
                            collectItemAdapter.setDataList(collectItemList);
                        } else {
                            com.ruitu.arad.util.ToastUtils.showShort(result.getMsg());
                        }

                        // Runs after success and failure alike, so a failed request whose list is
                        // empty shows the no-data toast as well as the server message.
                        if (isDataEmpty(collectItemList)) {
                            com.ruitu.arad.util.ToastUtils.showShort("暂无数据");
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
     * Loads the categories for the category dialog. A success replaces itemTypeList, dropping
     * which row was expanded before.
     */
    private Disposable reqItemTypeList() {
        return APIRetrofit.getDefault()
                .reqItemTypeList("")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemType>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemType>> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            // Categories come back collapsed unless the server sets their flag, so
                            // the nested lists stay hidden until a row is tapped.
                            itemTypeList = result.getData();

                            itemTypeAdapter.setDataList(itemTypeList);
                        } else {
                            com.ruitu.arad.util.ToastUtils.showShort(result.getMsg());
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
     * Checks the patient first, then that at least one item or set is chosen. The midday check
     * that follows only shows a notice and reloads the dates; the method still returns true after
     * it.
     */
    private boolean verifyInfo() {
        if (currPatient == null) {
            com.ruitu.arad.util.ToastUtils.showShort("请选择病人");
            return false;
        }
        if (itemSetList.size() <= 0 && setList.size() <= 0) {
            com.ruitu.arad.util.ToastUtils.showShort("请选择检验项目");
            return false;
        }

        // Example: at 14:00 with today selected, hour is 14 and now equals the scalar, so the
        // notice appears. At 11:59, hour is 11 and nothing happens.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        String now = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (hour>=12 && now.equals(currOrderData.getScalar())){
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("当日12点后支持预约下单")
                    .setPositiveButton("确定", null)
                    .create()
                    .show();
            reqDateList();
        }

        return true;
    }

    /**
     * Loads bookable dates and rebuilds dateList from at most the first three. Both the response
     * handler and the error handler set currOrderData, which onClick and verifyInfo read.
     */
    private Disposable reqDateList() {

        return APIRetrofit.getDefault()
                .reqDateList2("time")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<OrderDate>>>() {
                    @Override
                    public void accept(BaseResult2<List<OrderDate>> result) throws Exception {
                        hideProgress();
                        // A failed result counts as no dates.
                        dateList = result.isSuccess() && result.getData() != null ? result.getData() : new ArrayList<>();
                        // With no dates the strip stays empty and currOrderData becomes today. Its
                        // scalar uses the same year-month-day pattern that verifyInfo builds for
                        // its comparison.
                        if (isDataEmpty(dateList)) {
                            String f = " MM-dd";
                            SimpleDateFormat format = new SimpleDateFormat(f);
                            Long todayMill = new Date().getTime();
                            OrderDate date1 = new OrderDate("今天", format.format(todayMill));
                            date1.setScalar(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

                            currOrderData = date1;
                        } else {

                            List<OrderDate> tmpList = new ArrayList<>();
                            for (int i = 0; i < dateList.size(); i++) {
                                // Each scalar must be year-month-day joined by hyphens; one that
                                // splits into any other number of parts is dropped. Only source
                                // positions 0 to 2 are read, so a fourth date is ignored even when
                                // an earlier one was dropped.
                                String[] array = dateList.get(i).getScalar().split("-");
                                if (array.length == 3) {
                                    if (i == 0) {
                                        // The label comes from getDayString, the shown text is the
                                        // month and day parts joined by a hyphen, and the scalar
                                        // keeps the full string for ordering and for the midday
                                        // check.
                                        OrderDate orderDate = new OrderDate(getDayString(dateList.get(i).getScalar()), array[1] + "-" + array[2]);
                                        orderDate.setScalar(dateList.get(i).getScalar());
                                        tmpList.add(orderDate);
                                    } else if (i == 1) {
                                        OrderDate orderDate = new OrderDate(getDayString(dateList.get(i).getScalar()), array[1] + "-" + array[2]);
                                        orderDate.setScalar(dateList.get(i).getScalar());
                                        tmpList.add(orderDate);
                                    } else if (i == 2) {
                                        OrderDate orderDate = new OrderDate(getDayString(dateList.get(i).getScalar()), array[1] + "-" + array[2]);
                                        orderDate.setScalar(dateList.get(i).getScalar());
                                        tmpList.add(orderDate);
                                    }

                                }
                            }
                            // tmpList is built first because the loop reads dateList. Emptying it
                            // before the loop would lose the source entries.
                            dateList.clear();
                            dateList.addAll(tmpList);
                            // The first kept date starts selected and becomes currOrderData.
                            dateList.get(0).setSelect(true);
                            currOrderData = dateList.get(0);
                        }

                        // Runs in both branches; with no dates the adapter receives the empty
                        // list.
                        adapter.setDataList(dateList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        // Without the dates the order is for today, as when the server returns none.
                        currOrderData = new OrderDate("今天", new SimpleDateFormat(" MM-dd").format(new Date()));
                        currOrderData.setScalar(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                    }
                });
    }

    /**
     * Gives a relative-day label for a year-month-day string by comparing local day numbers.
     * Distances outside minus two to plus three, or an unparsable string, give an empty string.
     */
    public String getDayString(String startTime) {

        String s = "";

        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
        Date startDate = null;
        try {
            startDate = df.parse(startTime);
            // 加上本地时区偏移后按天取整，求与今天相差的天数
            int offset = Calendar.getInstance().getTimeZone().getRawOffset();
            // Example: with a raw offset of 8 hours (28800000 ms), a local midnight parses to an
            // instant 8 hours earlier in UTC. Adding the offset back and dividing by 86400000
            // gives the same day number as any moment of that local day, so tomorrow's date gives
            // start minus today equal to 1.
            long today = (System.currentTimeMillis() + offset) / 86400000;
            long start = (startDate.getTime() + offset) / 86400000;

            switch ((int) (start - today)) {
                case -2:
                    s = "前天";
                    break;
                case -1:
                    s = "昨天";
                    break;
                case 0:
                    s = "今天";
                    break;
                case 1:
                    s = "明天";
                    break;
                case 2:
                    s = "后天";
                    break;
                case 3:
                    s = "大后天";
                    break;
                default:
                    break;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }


    /**
     * The last trimmed keyword, shared by the item search and the set search dialogs.
     */
    private String searchName;

    /**
     * Set as the nested adapter of every category row, so all rows show the same itemByTypeList.
     */
    ItemByTypeListAdapter itemByTypeAdapter;
    private QueryItemListAdapter queryItemAdapter;
    /**
     * The latest item search results. The name dialog's reset and confirm work on this list, and
     * the set dialog uses querySetList in the same way.
     */
    private List<ItemSet> queryItemList = new ArrayList<>();
    private List<ItemSet> querySetList = new ArrayList<>();

    /**
     * Loads the items of one category into itemByTypeList and the shared adapter. A failed result
     * leaves the previous category's items in place.
     */
    private Disposable reqItemList(ItemType type) {
        return APIRetrofit.getDefault()
                .reqItemList("0", type.getId())
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            itemByTypeList = result.getData();
                            itemByTypeAdapter.setDataList(itemByTypeList);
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
     * Merges the server's common items into itemSetList, skipping any whose id equals an existing
     * item's id. The dialogs compare names instead. The result is iterated without checking
     * isSuccess.
     */
    private Disposable reqComItem() {
        return APIRetrofit.getDefault()
                .reqComItemCategory("auth","time")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> result) throws Exception {
                        hideProgress();
                        for (ItemSet i: result.getData()){
                            boolean hasIt=false;
                            for (ItemSet item:itemSetList){
                                if (i.getId().equals(item.getId())){
                                    hasIt = true;
                                    break;
                                }
                            }
                            if (!hasIt) {
                                itemSetList.add(i);
                            }
                        }
                        setSelectedItemListAndPrice();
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
     * Searches items, marking them with the second argument "1" where reqQuerySet sends "2". A
     * failed result shows the server message and clears the adapter; a request error only shows a
     * toast.
     */
    private Disposable reqQueryItem(String itemName) {
        return APIRetrofit.getDefault()
                .reqSearchItemList(itemName, "1")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            // Example: if itemSetList holds A and the search returns A and B, only
                            // A is checked. Confirming with B also checked then adds B and skips A
                            // by name.
                            queryItemList = result.getData();

                            // 标记已选择的项目
                            for (int i = 0; i < itemSetList.size(); i++) {
                                for (int j = 0; j < queryItemList.size(); j++) {
                                    if (TextUtils.equals(itemSetList.get(i).getName(), queryItemList.get(j).getName())) {
                                        queryItemList.get(j).setSelect(true);
                                    }
                                }
                            }

                            queryItemAdapter.setDataList(queryItemList);
                        } else {
                            com.ruitu.arad.util.ToastUtils.showShort(result.getMsg());
                            queryItemAdapter.clear();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        com.ruitu.arad.util.ToastUtils.showShort("查询错误");
                    }
                });
    }

    /**
     * Searches sets and pre-checks results whose names are already in setList, so the dialog opens
     * showing the sets already chosen.
     */
    private Disposable reqQuerySet(String itemName) {
        return APIRetrofit.getDefault()
                .reqSearchItemList(itemName, "2")
                .compose(RxUtil.subIoObMain())
                .subscribe(new Consumer<BaseResult2<List<ItemSet>>>() {
                    @Override
                    public void accept(BaseResult2<List<ItemSet>> result) throws Exception {
                        hideProgress();
                        if (result.isSuccess()) {
                            querySetList = result.getData();

                            // 标记已选择的套餐
                            for (int i = 0; i < setList.size(); i++) {
                                for (int j = 0; j < querySetList.size(); j++) {
                                    if (TextUtils.equals(setList.get(i).getName(), querySetList.get(j).getName())) {
                                        querySetList.get(j).setSelect(true);
                                    }
                                }
                            }

                            querySetAdapter.setDataList(querySetList);
                        } else {
                            com.ruitu.arad.util.ToastUtils.showShort(result.getMsg());
                            querySetAdapter.clear();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        throwable.printStackTrace();
                        com.ruitu.arad.util.ToastUtils.showShort("查询错误");
                    }
                });
    }

    /**
     * The single refresh point after any change to itemSetList, setList or the cached set
     * contents. It rebinds both lists, which redraws set contents from mSetDetailArray, and
     * rewrites the total.
     */
    private void setSelectedItemListAndPrice() {
        itemAdapter.setDataList(itemSetList);
        setAdapter.setDataList(setList);

        tv_price.setText("总价：" + "¥" + getItemSetTotalPrice());
    }

    /**
     * Parses each price string as a double and sums the values through BigDecimal, returning the
     * double's string form. Example: items at "12.5" and "30" plus a set at "57.5" give "100.0";
     * no selection gives "0.0". A price that is not a number makes parseDouble throw.
     */
    private String getItemSetTotalPrice() {
        BigDecimal total = new BigDecimal(0);
        if (itemSetList.size() <= 0 && setList.size() <= 0) {
            return total.doubleValue() + "";
        }

        for (int i = 0; i < itemSetList.size(); i++) {
            double temp = Double.parseDouble(itemSetList.get(i).getPrice());
            total = total.add(new BigDecimal(temp));
        }

        for (int i = 0; i < setList.size(); i++) {
            double temp = Double.parseDouble(setList.get(i).getPrice());
            total = total.add(new BigDecimal(temp));
        }

        return total.doubleValue() + "";
    }

    private class QueryItemListAdapter extends ListBaseAdapter<ItemSet> {
        /**
         * PROJECT is the default. showDialog3 switches its own adapter to COMBO.
         */
        public static final int PROJECT = 1;
        public static final int COMBO = 2;
        public int TYPE = 1;

        public QueryItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_query_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {

            LinearLayout ll_item = holder.getView(R.id.ll_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_check = holder.getView(R.id.tv_check);
            ImageView iv_tips = holder.getView(R.id.iv_tips);

            ItemSet item = mDataList.get(position);
            tv_name.setText(item.getName());
            tv_price.setText("¥" + item.getPrice());
            if (item.isSelect()) {
                tv_check.setText("√");
            } else {
                tv_check.setText("");
            }

            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TYPE == PROJECT) {
                        // The flag is flipped on the model itself, so it survives rebinds and is
                        // what confirm reads. The notify goes through the outer field, which is
                        // this adapter while its dialog is open.
                        mDataList.get(position).setSelect(!item.isSelect());
                        queryItemAdapter.notifyDataSetChanged();
                    } else {
                        mDataList.get(position).setSelect(!item.isSelect());
                        querySetAdapter.notifyDataSetChanged();
                        // Runs even when a set is unchecked. reqSetDetail sends no request for an
                        // id already cached; the id must be numeric.
                        reqSetDetail(Integer.valueOf(item.getId()));
                    }
                }
            });

            iv_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tv_content.setText(item.getSignificance());

                    // The popup drops below the tapped icon, shifted 90 dp to the left.
                    mCirclePop.showAsDropDown(v, -SizeUtils.dp2px(90), 0);
                }
            });

        }
    }

    /**
     * Rows of the expanded category's items, in the search-result layout. A tap only toggles the
     * check mark that the category dialog's confirm reads.
     */
    private class ItemByTypeListAdapter extends ListBaseAdapter<ItemSet> {

        public ItemByTypeListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_query_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_check = holder.getView(R.id.tv_check);
            ImageView iv_tips = holder.getView(R.id.iv_tips);

            ItemSet item = mDataList.get(position);
            tv_name.setText(item.getName());
            tv_price.setText("¥" + item.getPrice());

            if (item.isSelect()) {
                tv_check.setText("√");
            } else {
                tv_check.setText("");
            }

            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDataList.get(position).setSelect(!item.isSelect());
                    itemByTypeAdapter.notifyDataSetChanged();
                }
            });

            iv_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tv_content.setText(item.getSignificance());

                    mCirclePop.showAsDropDown(v, -SizeUtils.dp2px(90), 0);
                }
            });
        }
    }

    /**
     * Category rows, each with a nested item list that is shown only while its category is
     * selected.
     */
    private class ItemTypeAdapter extends ListBaseAdapter<ItemType> {

        public ItemTypeAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_item_type_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            RelativeLayout rl_type_name = holder.getView(R.id.rl_type_name);
            TextView tv_type_name = holder.getView(R.id.tv_type_name);
            ImageView iv_right_icon = holder.getView(R.id.iv_right_icon);
            RecyclerView rcv_item_by_type_list = holder.getView(R.id.rcv_item_by_type_list);

            ItemType type = mDataList.get(position);
            tv_type_name.setText(type.getName());
            if (type.isSelect()) {
                iv_right_icon.setImageResource(R.mipmap.ai_sick_down_arrow);
                rcv_item_by_type_list.setVisibility(View.VISIBLE);
            } else {
                iv_right_icon.setImageResource(R.mipmap.ai_sick_right_arrow);
                rcv_item_by_type_list.setVisibility(View.GONE);
            }

            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            rcv_item_by_type_list.setLayoutManager(manager);
            // Every row gets the same adapter and the same itemByTypeList, so only the selected,
            // visible row's nested list shows anything.
            rcv_item_by_type_list.setAdapter(itemByTypeAdapter);

            itemByTypeAdapter.setDataList(itemByTypeList);

            rl_type_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // After this loop exactly one category is selected: the tapped one.
                    for (int i = 0; i < itemTypeList.size(); i++) {
                        if (i == position) {
                            itemTypeList.get(i).setSelect(true);
                        } else {
                            itemTypeList.get(i).setSelect(false);
                        }
                    }
                    itemTypeAdapter.setDataList(itemTypeList);
                    // The items arrive asynchronously. Until they do, the newly expanded row shows
                    // the previous category's items.
                    reqItemList(type);
                }
            });
        }
    }

    /**
     * Rows of the chosen items (TYPE 1) or chosen sets (TYPE 2) on the main screen, each with a
     * delete button and a tip button. Set rows also list their contents.
     */
    private class SelectedItemListAdapter extends ListBaseAdapter<ItemSet> {

        public int TYPE = 1;

        public SelectedItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_selected_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {

            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_time = holder.getView(R.id.tv_time);
            TextView tv_price = holder.getView(R.id.tv_price);
            ImageView iv_del = holder.getView(R.id.iv_del);
            ImageView iv_tips = holder.getView(R.id.iv_tips);
            RecyclerView rcv_sub_item = holder.getView(R.id.rcv_sub_item);

            ItemSet item = mDataList.get(position);

            tv_name.setText(item.getName());
            // The item's day count followed by a working-days suffix.
            tv_time.setText(item.getDay() + "个工作日");
            tv_price.setText("¥" + item.getPrice());

            iv_del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TYPE == 1) {
                        // Removes by the position captured at bind time.
                        // setSelectedItemListAndPrice rebinds every row right after, so each row's
                        // position is current again before the next tap.
                        itemSetList.remove(position);
                    } else {
                        setList.remove(position);
                    }
                    setSelectedItemListAndPrice();
                }
            });

            iv_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tv_content.setText(item.getSignificance());

                    mCirclePop.showAsDropDown(v, -SizeUtils.dp2px(90), 0);
                }
            });

            if (TYPE == 2) {

                SubItemListAdapter adapter = new SubItemListAdapter(getActivity());

                LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                rcv_sub_item.setLayoutManager(manager);
                rcv_sub_item.setAdapter(adapter);

                // 套餐详情可能尚未加载完成
                SetDetail setDetail = mSetDetailArray.get(Integer.parseInt(item.getId()));

                List<ItemSet> itemSets = new ArrayList<>();
                // A set whose detail has not arrived gets an empty sub-list. reqSetDetail's
                // handler calls setSelectedItemListAndPrice when the detail arrives, and that
                // rebinds this row with the contents.
                if (setDetail != null) {
                    List<SetDetail.Project> projectList = setDetail.getProject_list();
                    for (SetDetail.Project pro : projectList) {
                        // Only the project names are copied, into new ItemSets used for display
                        // alone.
                        ItemSet set = new ItemSet();
                        set.setName(pro.getName());
                        itemSets.add(set);
                    }
                }

                adapter.setDataList(itemSets);
            }
        }
    }

    /**
     * Plain name rows for the contents of one chosen set.
     */
    private class SubItemListAdapter extends ListBaseAdapter<ItemSet> {

        public SubItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_set_project;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            ItemSet set = mDataList.get(position);
            TextView name = holder.itemView.findViewById(R.id.item_set_project_name);
            name.setText(set.getName());
        }
    }

    /**
     * Date chips. The selected chip gets the blue rounded background and white text; the others
     * get no background and dark grey text.
     */
    private class DateListAdapter extends ListBaseAdapter<OrderDate> {

        public DateListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_order_date;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {

            TextView tv_date = holder.getView(R.id.tv_date);
            OrderDate date = mDataList.get(position);

            // Shows the relative-day label and the month-day text joined by a colon.
            tv_date.setText(date.getTimeStrCn() + ":" + date.getTimeStr());

            if (date.isSelect()) {
                tv_date.setBackgroundResource(R.drawable.shape_blue_rad_13_5dp_bg);
                tv_date.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv_date.setBackground(null);
                tv_date.setTextColor(getResources().getColor(R.color.text_dark_gray));
            }

            tv_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // currOrderData is the same object held in dateList, so the chosen date and
                    // its selected flag stay in step.
                    currOrderData = dateList.get(position);

                    for (int i = 0; i < dateList.size(); i++) {
                        if (position == i) {
                            dateList.get(i).setSelect(true);
                        } else {
                            dateList.get(i).setSelect(false);
                        }
                        adapter.setDataList(dateList);
                    }
                }
            });
        }
    }

    /**
     * Fetches a set's contents once per id and caches them. The cache is checked before sending
     * and again in the handler, so overlapping requests for one id keep the first result. Failures
     * are not cached, so a later call tries again.
     */
    private void reqSetDetail(int id) {

        if (mSetDetailArray.get(id) == null) {
            APIRetrofit.getDefault()
                    .reqSetDetail(String.valueOf(id))
                    .compose(RxUtil.subIoObMain())
                    .subscribe(new Consumer<BaseResult2<SetDetail>>() {
                        @Override
                        public void accept(BaseResult2<SetDetail> setResult2) throws Exception {
                            if (setResult2.isSuccess()) {
                                SetDetail setDetail = setResult2.getData();
                                if (setDetail != null && mSetDetailArray.get(id) == null) {
                                    mSetDetailArray.put(id, setDetail);
                                    // Redraws so the chosen set rows pick up the new contents.
                                    setSelectedItemListAndPrice();
                                }
                            } else {
                                com.ruitu.arad.util.ToastUtils.showShort(setResult2.getMsg());
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });

        }
    }

    /**
     * Rows of the favourites dialog. Tapping toggles the check mark that the dialog's confirm step
     * reads.
     */
    private class CollectItemListAdapter extends ListBaseAdapter<ItemSet> {

        public CollectItemListAdapter(Context context) {
            super(context);
        }

        @Override
        public int getLayoutId() {
            return R.layout.item_query_item_list;
        }

        @Override
        public void onBindItemHolder(SuperViewHolder holder, int position) {
            LinearLayout ll_item = holder.getView(R.id.ll_item);
            TextView tv_name = holder.getView(R.id.tv_name);
            TextView tv_price = holder.getView(R.id.tv_price);
            TextView tv_check = holder.getView(R.id.tv_check);
            ImageView iv_tips = holder.getView(R.id.iv_tips);

            ItemSet item = mDataList.get(position);
            tv_name.setText(item.getName());
            tv_price.setText("¥" + item.getPrice());

            if (item.isSelect()) {
                tv_check.setText("√");
            } else {
                tv_check.setText("");
            }

            ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDataList.get(position).setSelect(!item.isSelect());
                    collectItemAdapter.notifyDataSetChanged();

                    // A name containing the set keyword marks a favourite set, whose contents are
                    // fetched on tap using the pid copied into its id. The confirm step instead
                    // chooses the target list by the entry's type.
                    if (item.getName() != null && item.getName().indexOf("套餐") != -1) {
                        reqSetDetail(Integer.valueOf(item.getId()));
                    }
                }
            });

            iv_tips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tv_content.setText(item.getSignificance());

                    mCirclePop.showAsDropDown(v, -SizeUtils.dp2px(90), 0);
                }
            });
        }
    }

}
