// Stand-in for the credential SDK: hands the token-invalid listener to the stand-in cloud, which
// calls it when the account is signed in elsewhere.
package com.aliyun.iot.aep.sdk.credential.IotCredentialManager;

import android.app.Application;

import com.aliyun.iot.aep.sdk.credential.listener.IoTTokenInvalidListener;

import standin.StandInCloud;

public class IoTCredentialManageImpl {
    private static final IoTCredentialManageImpl INSTANCE = new IoTCredentialManageImpl();

    public static IoTCredentialManageImpl getInstance(Application application) {
        return INSTANCE;
    }

    public void setIotTokenInvalidListener(IoTTokenInvalidListener listener) {
        StandInCloud.get().setTokenInvalidListener(listener);
    }
}
