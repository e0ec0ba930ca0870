/*
 * Inflates the account tab and shows the user name from LoginBusiness whenever the tab becomes
 * visible: on resume, or when a fragment transaction un-hides it. The name is read fresh each
 * time, never cached. One shared click listener routes each row to its activity.
 */
package com.aliyun.iot.ilop.demo.page.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.aep.sdk.login.data.UserInfo;
import com.aliyun.iot.ilop.demo.page.ilopmain.AccountActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.AppOperatingManualActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.ElectronicBoxDirectionActivity;
import com.aliyun.iot.ilop.demo.page.ilopmain.TestControllerIntroduceActivity;
import com.tengen.master.R;

/**
 * The "me" tab: the signed-in user's name, and rows to the account, shares, the manual, the
 * electronic box screen and direct control.
 */
public class MyAccountTabFragment extends Fragment implements View.OnClickListener {
    /**
     * Written only by showUserName.
     */
    private TextView my_account_name;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.myaccounttab_fragment_layout, container, false);
        my_account_name = (TextView) view.findViewById(R.id.my_account_name);
        // All five rows share this fragment as their listener; onClick tells them apart by view
        // id.
        view.findViewById(R.id.my_account_row_account).setOnClickListener(this);
        view.findViewById(R.id.my_account_row_share).setOnClickListener(this);
        view.findViewById(R.id.my_account_row_manual).setOnClickListener(this);
        view.findViewById(R.id.my_account_row_box).setOnClickListener(this);
        view.findViewById(R.id.my_account_row_direct).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The name may have changed on the account screen.
        showUserName();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding and showing a fragment does not call onResume, so a tab switch refreshes the name
        // here.
        if (!hidden) {
            showUserName();
        }
    }

    /** Nickname, else phone, else email, as the account screen shows it. */
    private void showUserName() {
        UserInfo userInfo = LoginBusiness.getUserInfo();
        // Stays empty when no user info is available, which clears the label.
        String userName = "";
        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.userNick)) {
                userName = userInfo.userNick;
            } else if (!TextUtils.isEmpty(userInfo.userPhone)) {
                userName = userInfo.userPhone;
            } else {
                // Used even when empty, so a user with no nick, phone or email sees no name.
                userName = userInfo.userEmail;
            }
        }
        my_account_name.setText(userName);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        switch (v.getId()) {
            case R.id.my_account_row_account:
                screen = AccountActivity.class;
                break;
            case R.id.my_account_row_share:
                screen = ShareFragment.class;
                break;
            case R.id.my_account_row_manual:
                screen = AppOperatingManualActivity.class;
                break;
            case R.id.my_account_row_box:
                screen = ElectronicBoxDirectionActivity.class;
                break;
            // Any other id, including the direct-control row, opens the direct-control screen.
            default:
                screen = TestControllerIntroduceActivity.class;
                break;
        }
        // getContext is the hosting activity while the fragment is attached.
        startActivity(new Intent(getContext(), screen));
    }
}
