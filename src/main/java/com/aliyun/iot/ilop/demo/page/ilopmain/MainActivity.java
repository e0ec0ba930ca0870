/*
 * Hosts four bottom-bar tabs and a voice-command button. onCreate stores this activity in static
 * fields, initialises NetSDKLib and binds the views. It then hands the four tab layouts, their
 * icon and text pairs and four fragment classes to FragmentSwitchTool, all in home, function,
 * monitor, me order, and opens the home tab. The speak button asks for audio permission and opens
 * a speech dialog. That dialog gathers result pieces into a JSON array, maps the final text by
 * pinyin similarity and passes it to VoiceControllerManager. onResume sends a logged-out user to
 * login, onActivityResult handles request codes 1 and 100, and back must be pressed twice within a
 * second to exit.
 */
package com.aliyun.iot.ilop.demo.page.ilopmain;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aliyun.iot.aep.component.scan.ScanManager;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.ilop.demo.page.device.bind.BindAndUseActivity;
import com.aliyun.iot.ilop.demo.page.device.scan.AddDeviceScanPlugin;
import com.aliyun.iot.ilop.demo.page.fragment.BatteryFragment;
import com.aliyun.iot.ilop.demo.page.fragment.FunctionTabFragment;
import com.aliyun.iot.ilop.demo.page.fragment.HomeTabFragment;
import com.aliyun.iot.ilop.demo.page.fragment.MyAccountTabFragment;
import com.aliyun.iot.ilop.demo.page.login3rd.OALoginActivity;
import com.aliyun.iot.ilop.demo.tgData.DictationResult;
import com.aliyun.iot.ilop.demo.tgData.VoiceControllerManager;
import com.aliyun.iot.ilop.demo.utils.FloatWindowHelper;
import com.aliyun.iot.ilop.demo.utils.FragmentSwitchTool;
import com.aliyun.iot.ilop.demo.utils.PinyinSimilarity;
import com.aliyun.iot.ilop.demo.utils.ToastUtils;
import com.company.NetSDK.moniter.common.NetSDKLib;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechUtility;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.tengen.master.R;

import java.util.List;

/**
 * 主画面程序
 */
public class MainActivity extends FragmentActivity {

    /**
     * The log tag comes from HomeTabFragment, so this activity's log lines appear under that
     * fragment's simple name.
     */
    private String TAG = HomeTabFragment.class.getSimpleName();

    //声明里面的底边栏控件
    private LinearLayout index_bottom_bar_home, index_bottom_bar_function, index_bottom_bar_monitor, index_bottom_bar_me;
    private TextView index_bottom_bar_home_text, index_bottom_bar_function_text, index_bottom_bar_monitor_text, index_bottom_bar_me_text;
    private ImageView index_bottom_bar_home_image, index_bottom_bar_function_image, index_bottom_bar_monitor_image, index_bottom_bar_me_image, index_bottom_bar_speak;
    private Handler mHandler = new Handler();
    /**
     * Set in onCreate. mInitListener and the speak handler both use this reference, so they rely
     * on onCreate having run.
     */
    public static Activity activity = null;
    public static MainActivity instance = null;
    private Application app;
    private FragmentSwitchTool tool;
    private Context context;
    private RecognizerDialog iatDialog;
    /**
     * Request code used for the RECORD_AUDIO permission request made in verifyAudioPermissions.
     */
    private final static int GET_RECODE_AUDIO = 1;

    private String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
    };

    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int i) {
            // Any non-success init code from the speech engine is shown as a short toast followed
            // by the numeric code.
            if (i != ErrorCode.SUCCESS) {
                Toast.makeText(activity, "初始化失败，错误码：" + i, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        context = this;
        instance = this;
        AppManager.getAppManager().addActivity(MainActivity.this);

        // The local variable shadows the static instance field, which still points at this
        // activity.
        NetSDKLib instance = NetSDKLib.getInstance();
        instance.init();

        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // initView must run before the tool is configured, since the views passed to it are the
        // fields that initView fills; otherwise they would be null.
        initView();
        tool = new FragmentSwitchTool(getSupportFragmentManager(),R.id.flContainer);
        tool.setClickableViews(index_bottom_bar_home, index_bottom_bar_function, index_bottom_bar_monitor, index_bottom_bar_me);
        tool.addSelectedViews(index_bottom_bar_home_image, index_bottom_bar_home_text)
                .addSelectedViews(index_bottom_bar_function_image, index_bottom_bar_function_text)
                .addSelectedViews(index_bottom_bar_monitor_image, index_bottom_bar_monitor_text)
                .addSelectedViews(index_bottom_bar_me_image, index_bottom_bar_me_text);
        // The fragment classes follow the same home, function, monitor, me order as the clickable
        // views and the selected-view pairs above, so all three lists must be changed together.
        tool.setFragments(HomeTabFragment.class, FunctionTabFragment.class, BatteryFragment.class, MyAccountTabFragment.class);
        tool.changeTag(index_bottom_bar_home);

        // 注册扫码二维码插件
        ScanManager.getInstance().registerPlugin("AddDeviceScanPlugin", new AddDeviceScanPlugin(this));
    }

    /**
     * The prompt appears only when the permission is not yet granted. requestPermissions is
     * asynchronous, so the click handler carries on and opens the dialog before the user answers.
     */
    public void verifyAudioPermissions(Activity activity) {
        // Check if we have record audio permission
        int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    activity,
                    PERMISSION_AUDIO,
                    GET_RECODE_AUDIO
            );
        }
    }

    private void initView() {
        index_bottom_bar_home = (LinearLayout) findViewById(R.id.index_bottom_bar_home);
        index_bottom_bar_function = (LinearLayout) findViewById(R.id.index_bottom_bar_function);
        index_bottom_bar_monitor = (LinearLayout) findViewById(R.id.index_bottom_bar_monitor);
        index_bottom_bar_me = (LinearLayout) findViewById(R.id.index_bottom_bar_me);
        index_bottom_bar_speak = (ImageView) findViewById(R.id.index_bottom_bar_speak);
        index_bottom_bar_home_image = (ImageView) findViewById(R.id.index_bottom_bar_home_image);
        index_bottom_bar_function_image = (ImageView) findViewById(R.id.index_bottom_bar_function_image);
        index_bottom_bar_monitor_image = (ImageView) findViewById(R.id.index_bottom_bar_monitor_image);
        index_bottom_bar_me_image = (ImageView) findViewById(R.id.index_bottom_bar_me_image);
        index_bottom_bar_home_text = (TextView) findViewById(R.id.index_bottom_bar_home_text);
        index_bottom_bar_function_text = (TextView) findViewById(R.id.index_bottom_bar_function_text);
        index_bottom_bar_monitor_text = (TextView) findViewById(R.id.index_bottom_bar_monitor_text);
        index_bottom_bar_me_text = (TextView) findViewById(R.id.index_bottom_bar_me_text);
        // 语音识别
        index_bottom_bar_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAudioPermissions(activity);
                // The id string is handed to SpeechUtility on every click, before the dialog is
                // built.
                String APPID = "appid=YOUR_IFLYTEK_APPID";
                SpeechUtility.createUtility(activity, APPID);
                // 1. 创建RecognizerDialog对象
                iatDialog = new RecognizerDialog(activity, mInitListener);
                // 2. 设置参数
                // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音，范围{0~10000}
                iatDialog.setParameter(SpeechConstant.VAD_EOS, "2000");
                // 3. 设置回调接口
                iatDialog.setListener(new RecognizerDialogListener() {
                    // Each click creates a new listener, so this buffer starts fresh each time.
                    // Pieces are joined with commas and closed with "]" on the last one; for
                    // example, pieces A, B and C become "[A,B,C]".
                    String resultJson = "[";
                    /**
                     * @param recognizerResult :语音识别结果。
                     * @param isLast :是否最后一段结果
                     */
                    @Override
                    public void onResult(RecognizerResult recognizerResult, boolean isLast) {
                        if(!isLast) {
                            resultJson +=  recognizerResult.getResultString() +",";
                        } else {
                            resultJson += recognizerResult.getResultString() +"]";
                        }

                        if (isLast){
                            Gson gson = new Gson();
                            // The array is parsed only once the closing bracket has been added.
                            // The list's toString, built from each DictationResult's toString, is
                            // the text that gets mapped.
                            List<DictationResult> resultList =gson.fromJson(resultJson, new TypeToken<List<DictationResult>>(){}.getType());

                            // VoiceControllerManager reads the whole circuit number, 20 and 30 included.
                            String mResult = changeToOurWords(resultList.toString());
                            VoiceControllerManager.initVoice(mResult, context);
                        }
                    }
                    /**
                     * @param speechError :返回错误码信息
                     */
                    @Override
                    public void onError(SpeechError speechError) {
                        speechError.getPlainDescription(true);
                        // The error label is found by the tag "errtxt" in the dialog's window.
                        // Only the no-data error replaces its text; other errors keep the dialog's
                        // own message.
                        TextView tv_error = (TextView) iatDialog.getWindow().getDecorView().findViewWithTag("errtxt");
                        if(speechError.getErrorCode() == ErrorCode.MSP_ERROR_NO_DATA){
                            tv_error.setText("您好像没有说话哦...");
                        }
                    }
                });
                iatDialog.show();
                // After show(), the view tagged "textlink" is blanked and given an empty click
                // listener, so tapping it does nothing.
                TextView txt = (TextView) iatDialog.getWindow().getDecorView().findViewWithTag("textlink");
                txt.setText("");
                txt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            }
        });

    }

    /**
     * Maps recognised text onto the app's own vocabulary by pinyin similarity.
     */
    String changeToOurWords(String mSpeak) {
        // A new PinyinSimilarity, built with the argument true, is created on every call.
        return new PinyinSimilarity(true).changeOurWordsWithPinyin(mSpeak);
    }

    @Override
    protected void onDestroy() {
        // Removes the plugin by the same name it was registered under in onCreate.
        ScanManager.getInstance().unRegisterPlugin("AddDeviceScanPlugin");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 未登录时跳转到登录页
        if(!LoginBusiness.isLogin()){
            Intent i = new Intent(getApplicationContext(), OALoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        doubleExit();
    }

    private long mExitTime = 0;

    /**
     * Example: the first press at 5000 ms shows the toast and stores 5000. A second press at 5800
     * ms (800 ms apart, not over 1000) exits. A press at 6200 ms instead shows the toast again and
     * stores the new time. Because mExitTime starts at 0, the first press only ever shows the
     * toast.
     */
    private void doubleExit() {
        if ((System.currentTimeMillis() - mExitTime) > 1000) {
            ToastUtils.Show(this, "再次点击退出程序");
            mExitTime = System.currentTimeMillis();

        } else {
            finish();
            // Ends the whole process after finishing, not just this activity.
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(TAG,"data: "+ data);
        Log.e(TAG,"resultCode: "+ resultCode);
        if (requestCode == 1) {
            Log.e(TAG,"onActivityResult");
            // With no data or no productKey, nothing happens. Otherwise productKey, deviceName and
            // token are forwarded to BindAndUseActivity.
            if(data== null||data.getStringExtra("productKey")==null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("productKey",data.getStringExtra("productKey"));
            bundle.putString("deviceName", data.getStringExtra("deviceName"));
            bundle.putString("token",data.getStringExtra("token"));
            Intent intent = new Intent(this, BindAndUseActivity.class);
            intent.putExtras(bundle);
            this.startActivity(intent);
        }
        // Request 100 comes back from the overlay settings screen. On API 23 and above, the float
        // window flag is set only when Settings.canDrawOverlays reports permission. Below API 23,
        // nothing is done.
        if(requestCode == 100){//悬浮窗口 返回
            if(Build.VERSION.SDK_INT >= 23){
                boolean isOK = Settings.canDrawOverlays(this);
                if(!isOK){//悬浮窗 用户不允许
                    // 不予显示
                }else{//悬浮窗 用户允许
                    FloatWindowHelper floatWindow = FloatWindowHelper.getInstance(this.getApplication());

                    if(floatWindow != null){
                        floatWindow.setNeedShowFloatWindowFlag(true);
                    }
                }
            }
        }
    }
}
