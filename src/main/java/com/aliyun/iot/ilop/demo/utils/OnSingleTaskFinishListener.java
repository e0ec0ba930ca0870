/*
 * Callback with one method for a task that finishes and one for a timeout.
 */
package com.aliyun.iot.ilop.demo.utils;

interface OnSingleTaskFinishListener {
    void onTaskFinish();
    void onTimeOut();
}
