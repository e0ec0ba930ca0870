// Stand-in for the gateway's own Wi-Fi web server (http://192.168.4.1:80 on the gateway's
// hotspot): a small HTTP server on 127.0.0.1 at a free port, holding the breakers on the gateway's
// bus (address, state) and the home Wi-Fi saved to the gateway. Point TenGenConfig.gatewayUrl at
// start()'s answer. Paths: GET /bkinfo, PUT /dispatch, PUT /leakcheck, POST /savewifi (the
// stand-in cloud's pending device named devName joins that Wi-Fi and shows up on LAN discovery),
// PUT /onekeyctrl; bad input gets 400 and {"error": ...}. After stop() nothing answers.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GatewayWebServer {
    private final String devName;
    /** Breakers in bus order, each {address, state}; address 0 = not yet assigned, state 1 = closed. */
    private final List<int[]> breakers = new ArrayList<>();
    private String savedSsid;
    private String savedKey;
    private int leakChecks;
    private ServerSocket socket;
    private Thread accept;

    /** A gateway whose device name (answered by /savewifi) is devName. */
    public GatewayWebServer(String devName) {
        this.devName = devName;
    }

    /** Puts a breaker on the bus. */
    public synchronized GatewayWebServer breaker(int address, int state) {
        breakers.add(new int[]{address, state});
        return this;
    }

    /** Listens on 127.0.0.1 at a free port; returns the server's URL (no trailing slash). */
    public synchronized String start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket listening = socket;
        accept = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket client = listening.accept();
                        Thread handler = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        }, "gateway-web-request");
                        handler.setDaemon(true);
                        handler.start();
                    } catch (IOException closed) {
                        return;
                    }
                }
            }
        }, "gateway-web-server");
        accept.setDaemon(true);
        accept.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Closes the port: later requests find no server. */
    public synchronized void stop() throws IOException {
        if (socket != null) {
            socket.close();
            // the port stays open until the thread blocked in accept() has left it
            try {
                accept.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** State of the breaker at the address, or -1 when none has it. */
    public synchronized int state(int address) {
        int[] breaker = find(address);
        return breaker == null ? -1 : breaker[1];
    }

    /** Addresses in bus order. */
    public synchronized List<Integer> addresses() {
        List<Integer> result = new ArrayList<>();
        for (int[] breaker : breakers) {
            result.add(breaker[0]);
        }
        return result;
    }

    public synchronized String savedSsid() {
        return savedSsid;
    }

    public synchronized String savedKey() {
        return savedKey;
    }

    public synchronized int leakChecks() {
        return leakChecks;
    }

    private void serve(Socket client) {
        try {
            InputStream in = client.getInputStream();
            String head = readHead(in);
            String[] requestLine = head.split("\r\n", 2)[0].split(" ");
            int length = 0;
            for (String line : head.split("\r\n")) {
                if (line.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    length = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            for (int read = 0; read < length; ) {
                int n = in.read(body, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            int status;
            String answer;
            try {
                answer = answer(requestLine[0], requestLine.length > 1 ? requestLine[1] : "",
                        new String(body, StandardCharsets.UTF_8)).toString();
                status = 200;
            } catch (Refusal refusal) {
                status = refusal.status;
                answer = error(refusal.getMessage());
            } catch (JSONException e) {
                status = 400;
                answer = error("bad JSON: " + e.getMessage());
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream out = client.getOutputStream();
            out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: application/json; charset=utf-8\r\n"
                    + "Content-Length: " + bytes.length + "\r\n"
                    + "Connection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.flush();
        } catch (IOException | RuntimeException ignored) {
            // the client went away; nothing to answer
        } finally {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private synchronized JSONObject answer(String method, String path, String body) throws JSONException {
        switch (path) {
            case "/bkinfo":
                expect(method, "GET");
                return new JSONObject().put("data", list());
            case "/dispatch": {
                expect(method, "PUT");
                flag(body, "dispatch");
                // each breaker without an address gets the lowest free one
                for (int[] breaker : breakers) {
                    if (breaker[0] == 0) {
                        int address = 1;
                        while (find(address) != null) {
                            address++;
                        }
                        breaker[0] = address;
                    }
                }
                return new JSONObject().put("data", list());
            }
            case "/leakcheck":
                expect(method, "PUT");
                flag(body, "leakCurrentCheck");
                leakChecks++;
                return new JSONObject().put("leakCurrentCheck", 1).put("num", breakers.size());
            case "/savewifi": {
                expect(method, "POST");
                JSONObject json = new JSONObject(body);
                String ssid = json.optString("ssid");
                if (ssid.isEmpty() || !json.has("wifikey")) {
                    throw new Refusal(400, "ssid and wifikey are needed");
                }
                savedSsid = ssid;
                savedKey = json.getString("wifikey");
                // the gateway joins that Wi-Fi: the cloud's pending device of this name comes on line
                StandInCloud.get().provision(devName, ssid);
                return new JSONObject().put("devname", devName);
            }
            case "/onekeyctrl": {
                expect(method, "PUT");
                JSONObject json = new JSONObject(body);
                JSONArray address = json.getJSONArray("address");
                int value = json.getInt("ctrlValue");
                if ((value != 0 && value != 1) || json.getInt("num") != address.length()) {
                    throw new Refusal(400, "ctrlValue is 0 or 1 and num counts the addresses");
                }
                List<int[]> wanted = new ArrayList<>();
                for (int i = 0; i < address.length(); i++) {
                    int[] breaker = find(address.getInt(i));
                    if (breaker == null) {
                        throw new Refusal(400, "no breaker at address " + address.getInt(i));
                    }
                    wanted.add(breaker);
                }
                for (int[] breaker : wanted) {
                    breaker[1] = value;
                }
                return new JSONObject().put("data", list());
            }
            default:
                throw new Refusal(404, "no such path: " + path);
        }
    }

    private JSONArray list() throws JSONException {
        JSONArray data = new JSONArray();
        for (int[] breaker : breakers) {
            data.put(new JSONObject().put("Address", breaker[0]).put("BkState", breaker[1]));
        }
        return data;
    }

    private int[] find(int address) {
        for (int[] breaker : breakers) {
            if (address != 0 && breaker[0] == address) {
                return breaker;
            }
        }
        return null;
    }

    private static void expect(String method, String wanted) {
        if (!wanted.equals(method)) {
            throw new Refusal(405, method + " is not allowed here");
        }
    }

    /** The body must be {name: 1}. */
    private static void flag(String body, String name) throws JSONException {
        if (new JSONObject(body).optInt(name) != 1) {
            throw new Refusal(400, name + " must be 1");
        }
    }

    private static String error(String message) {
        try {
            return new JSONObject().put("error", message).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int matched = 0;
        int c;
        while (matched < 4 && (c = in.read()) >= 0) {
            head.write(c);
            matched = (c == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (c == '\r' ? 1 : 0);
        }
        return new String(head.toByteArray(), StandardCharsets.US_ASCII);
    }

    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
