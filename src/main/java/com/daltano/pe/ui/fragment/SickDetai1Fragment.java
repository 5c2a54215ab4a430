/*
 * Shows three text fields (manifestation, health and assist) of a SickDetail record passed in
 * through the fragment arguments. The record is read in onCreate and written into the inflated
 * layout in onCreateView.
 */
package com.daltano.pe.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daltano.pe.R;
import com.daltano.pe.dao.bean.SickDetail;
import com.ruitu.arad.base.BaseFragment;

/**
 * A simple {@link Fragment} subclass.
 */
public class SickDetai1Fragment extends BaseFragment {

    private TextView tv_medical_show;
    private TextView tv_health_danger;
    private TextView tv_assist_test;

    private SickDetail detail;

    public SickDetai1Fragment() {
        // Required empty public constructor
    }


    public static SickDetai1Fragment newInstance(String param1, SickDetail detail) {
        SickDetai1Fragment fragment = new SickDetai1Fragment();
        Bundle args = new Bundle();
        args.putSerializable("detail", detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null if newInstance was not used to create the fragment.
        detail = (SickDetail) getArguments().getSerializable("detail");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_sick_detai1, container, false);
        tv_medical_show = v.findViewById(R.id.tv_medical_show);
        tv_health_danger = v.findViewById(R.id.tv_health_danger);
        tv_assist_test = v.findViewById(R.id.tv_assist_test);

        // With no record, the layout is returned with its three text views left as inflated.
        if(null == detail)return v;
        tv_medical_show.setText(detail.getManifestation());
        tv_health_danger.setText(detail.getHealth());
        tv_assist_test.setText(detail.getAssist());

        return v;
    }
}
