// Stand-in for the device-center SDK's provisioning progress notice; the stand-in flow sends none
// (it provisions at once), so nothing of it is read.
package com.aliyun.alink.business.devicecenter.api.add;

public class ProvisionStatus {
}
