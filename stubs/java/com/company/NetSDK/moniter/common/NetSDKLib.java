// Stand-in for the camera SDK's library object (NetSDKLib of the camera SDK): init() brings up the
// stand-in cameras, held in memory at loopback addresses; search() and login() answer from them as
// cameras on the LAN would. Nothing here opens a connection.
package com.company.NetSDK.moniter.common;

import java.util.ArrayList;
import java.util.List;

public class NetSDKLib {
    private static final NetSDKLib INSTANCE = new NetSDKLib();
    private final List<Camera> cameras = new ArrayList<>();

    /** A stand-in camera: where it answers, its account and what it reports after a login. */
    public static class Camera {
        public final String name;
        public final String address;
        public final int port;
        public final String serial;
        public final int channels;
        final String user;
        final String password;

        Camera(String name, String address, int port, String serial, int channels, String user, String password) {
            this.name = name;
            this.address = address;
            this.port = port;
            this.serial = serial;
            this.channels = channels;
            this.user = user;
            this.password = password;
        }
    }

    /** Why a login was refused. */
    public static class LoginException extends Exception {
        LoginException(String message) {
            super(message);
        }
    }

    public static NetSDKLib getInstance() {
        return INSTANCE;
    }

    /** Starts the SDK: the stand-in cameras come up. Calling it again changes nothing. */
    public synchronized void init() {
        if (cameras.isEmpty()) {
            cameras.add(new Camera("大门摄像头", "127.0.0.1", 37777, "4K01A2PAZ00001", 4, "admin", "admin123"));
            cameras.add(new Camera("车库摄像头", "127.0.0.2", 37777, "4K01A2PAZ00002", 1, "admin", "garage88"));
        }
    }

    /** The cameras that answer a LAN search; none before init(). */
    public synchronized List<Camera> search() {
        return new ArrayList<>(cameras);
    }

    /** Logs in to the camera at address:port with the account; throws with the reason on refusal. */
    public synchronized Camera login(String address, String port, String user, String password) throws LoginException {
        if (cameras.isEmpty()) {
            throw new LoginException("SDK未初始化");
        }
        if (!address.matches("(\\d{1,3}\\.){3}\\d{1,3}")) {
            throw new LoginException("IP地址格式错误");
        }
        if (!port.matches("\\d{1,5}") || Integer.parseInt(port) < 1 || Integer.parseInt(port) > 65535) {
            throw new LoginException("端口错误");
        }
        for (Camera camera : cameras) {
            if (camera.address.equals(address) && camera.port == Integer.parseInt(port)) {
                if (!camera.user.equals(user) || !camera.password.equals(password)) {
                    throw new LoginException("用户名或密码错误");
                }
                return camera;
            }
        }
        throw new LoginException("连接设备超时");
    }
}
