/*
 * Shows two buttons that open the NetSDK monitor module's IP login screen and its device search
 * screen. The fragment is its own click listener, holds only the two button references, and
 * recolours the status bar when it is created or shown again.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.company.NetSDK.moniter.DeviceSearchActivity;
import com.company.NetSDK.moniter.IPLoginActivity;
import com.tengen.master.R;

public class MonitorFragment extends Fragment implements View.OnClickListener {

    private Button btnIPLogin;
    private Button btnIPSearch;

    /**
     * The bundle is stored as the fragment's arguments, but nothing in this class reads it.
     */
    public static Fragment getInstance(Bundle bundle) {
        MonitorFragment fragment = new MonitorFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the status bar is coloured only on API 21 and above.
        View rootView = inflater.inflate(R.layout.activity_monitor, null);
        if (Build.VERSION.SDK_INT >= 21) {
            FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
        }
        // Buttons must be bound before initListener attaches this fragment as their listener.
        initView(rootView);
        initListener();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (Build.VERSION.SDK_INT >= 21) {
                FloatWindowHelper.setStatusBarUpper(getActivity(), R.color.main_color);
            }
        }
    }

    private void initListener() {
        btnIPLogin.setOnClickListener(this);
        btnIPSearch.setOnClickListener(this);
    }

    private void initView(View rootView) {
        btnIPLogin = (Button) rootView.findViewById(R.id.btnIPLogin);
        btnIPSearch = (Button) rootView.findViewById(R.id.btnIPSearch);
    }


    /**
     * Each button starts its activity with an explicit intent and no extras; any other id reaches
     * the default case and does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnIPLogin:
                Intent intentIPLogin = new Intent(getActivity(), IPLoginActivity.class);
                startActivity(intentIPLogin);
                break;
            case R.id.btnIPSearch:
                Intent intentSearch = new Intent(getActivity(), DeviceSearchActivity.class);
                startActivity(intentSearch);
                break;
            default:
                break;
        }
    }
}
