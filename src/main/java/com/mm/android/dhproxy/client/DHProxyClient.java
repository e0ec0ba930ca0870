/*
 * Wraps a native proxy library behind one instance that holds a single native handle. The handle
 * comes from init or initWithName. Every other method first checks it and returns -1 (or "failed"
 * for getDeviceInfo) without calling native code when it is 0 or -1. Otherwise the method logs the
 * handle and forwards its arguments plus the handle to a matching private native method. exit
 * clears the handle before releasing it, so later calls fail fast until init runs again.
 */
package com.mm.android.dhproxy.client;

import android.util.Log;

public class DHProxyClient {

    static {
        // Runs once, when the class is first initialised, so the native methods below are bound
        // before any instance can call them.
        System.loadLibrary("ToUProxy");
    }
    /**
     * Starts at -1, so every call made before a successful init takes the early-return path; 0 is
     * treated as invalid as well.
     */
    private long mHandle = -1;
    
    public boolean init(String svraddr, int svrport, String svrkey) {
        // The returned value replaces mHandle even when it is 0 or -1, so a failed call leaves the
        // client in the uninitialised state and init returns false.
        mHandle = Init(svraddr, svrport, svrkey);
        if (mHandle == 0 || mHandle == -1)
            return false;
        Log.d("proxy_log", "init:"+mHandle);
        
        return true;
    }
    
    /**
     * Behaves like init, with an extra username handed to the native initialiser; the same 0 and
     * -1 results count as failure.
     */
    public boolean initWithName(String svraddr, int svrport, String svrkey, String username) {
        mHandle = InitWithName(svraddr, svrport, svrkey, username);
        if (mHandle == 0 || mHandle == -1)
            return false;
        Log.d("proxy_log", "initWithName:"+mHandle);

        return true;
    }

    public int addPort(String uuid, int remote_port, int local_port) {
        // With no valid handle this returns -1 directly; for example, calling addPort right after
        // construction yields -1 because mHandle is still -1.
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "addPort:"+mHandle);
        return AddPort(uuid, mHandle, remote_port, local_port);
    }
    
    /**
     * The timeout in milliseconds is forwarded untouched; the synchronous variant differs from
     * addPort only in that argument.
     */
    public int addPortSync(String uuid, int remote_port, int local_port, int timeoutms) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "addPortSync:"+mHandle);
        return AddPortSync(uuid, mHandle, remote_port, local_port, timeoutms);
    }
    
    public int addTcpRelayPort(String uuid, int remote_port, int local_port) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "addTcpRelayPort:"+mHandle);
        return AddTcpRelayPort(uuid, mHandle, remote_port, local_port);
    }
    
    public int addTcpRelayPortSync(String uuid, int remote_port, int local_port, int timeoutms) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "addTcpRelayPortSync:"+mHandle);
        return AddTcpRelayPortSync(uuid, mHandle, remote_port, local_port, timeoutms);
    }
    
    public int delPort(int local_port) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "delPort:"+mHandle);
        return DelPort(local_port, mHandle);
    }
    
    public int portStatus(int local_port) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "portStatus:"+mHandle);
        return PortStatus(local_port, mHandle);
    }
    
    public int status() {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "status:"+mHandle);
        return Status(mHandle);
    }

    public int query(String uuid) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "query:"+mHandle);
        return Query(uuid, mHandle);
    }
    
    /**
     * The caller supplies the DHProxyRateParam object, and it is passed to native code together
     * with the local port and the handle.
     */
    public int queryRate(int local_port, DHProxyRateParam rateparam) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "queryRate:"+mHandle);
        return QueryRate(local_port, rateparam, mHandle);
    }
    
    public int queryRemoteInfo(int local_port, DHProxyRemotePortInfo remoteportinfo) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "queryRemoteInfo:"+mHandle);
        return QueryRemoteInfo(local_port, remoteportinfo, mHandle);
    }
    
    public int p2pSetOption(int avglen, int softhold) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "p2pSetOption:"+mHandle);
        return P2PSetOption(avglen, softhold, mHandle);
    }
    
    public int p2pGetOption(int local_port) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "p2pGetOption:"+mHandle);
        return P2PGetOption(local_port, mHandle);
    }
    
    public int setLogLevel(int level) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "setLogLevel:"+mHandle);
        return SetLogLevel(level, mHandle);
    }
    
    public String getDeviceInfo(String uuid) {
        // Failure is signalled by the string "failed" rather than -1, because this method returns
        // a String.
        if (mHandle == 0 || mHandle == -1)
            return "failed";
        Log.d("proxy_log", "getDeviceInfo:"+mHandle);
        return GetDeviceInfo(uuid, mHandle);
    }
    
    /**
     * The notifier object is handed to native code with the handle; a missing handle returns -1
     * without registering it.
     */
    public int regP2PTraversalInfoHandler(DHProxyEventNotifier notifier) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "regP2PTraversalInfoHandler:"+mHandle);
        return RegP2PTraversalInfoHandler(notifier, mHandle);
    }
    
    public int getSockFamily(int local_port) {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "getSockFamily:"+mHandle);
        return GetSockFamily(local_port, mHandle);
    }
    
    public int exit() {
        if (mHandle == 0 || mHandle == -1)
            return -1;
        Log.d("proxy_log", "exit:"+mHandle);
        // The handle is copied and mHandle is reset before Exit runs, so whatever Exit returns,
        // this instance stops using the old handle and a second exit returns -1.
        long handle = mHandle;
        mHandle = -1;
        return Exit(handle);
    }
    
    /**
     * Parameter order differs between these declarations and the public wrappers (uuid first, the
     * handle in the middle or last), and it must match the native implementations exactly.
     */
    private native long Init(String svraddr, int svrport, String svrkey);
    private native long InitWithName(String svraddr, int svrport, String svrkey, String username);
    private native int AddPort(String uuid, long handle, int remote_port, int local_port);
    private native int AddPortSync(String uuid, long handle, int remote_port, int local_port, int timeoutms);
    private native int AddTcpRelayPort(String uuid, long handle, int remote_port, int local_port);
    private native int AddTcpRelayPortSync(String uuid, long handle, int remote_port, int local_port, int timeoutms);
    private native int DelPort(int local_port, long handle);
    private native int PortStatus(int local_port, long handle);
    private native int Status(long handle);
    private native int Query(String uuid, long handle);
    private native int QueryRate(int local_port, DHProxyRateParam rate, long handle);
    private native int QueryRemoteInfo(int local_port, DHProxyRemotePortInfo RemoteInfo, long handle);
    private native int P2PSetOption(int avgtime, int threshold,long handle);
    private native int P2PGetOption(int local_port, long handle);
    private native int SetLogLevel(int level, long handle);
    private native String GetDeviceInfo(String uuid, long handle);
    private native int RegP2PTraversalInfoHandler(DHProxyEventNotifier notifier, long handle);
    private native int GetSockFamily(int local_port, long handle);
    private native int Exit(long handle);
}
