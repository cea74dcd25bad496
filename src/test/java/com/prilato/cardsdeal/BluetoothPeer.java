package com.prilato.cardsdeal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.prilato.cardsdeal.comm.bluetooth.DeviceListActivity;
import com.prilato.cardsdeal.ui.MainActivity;
import com.prilato.cardsdeal.util.Constant;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * A second device running the app, seen from this one over Robolectric's Bluetooth shadows: it
 * writes its messages in the app's wire format and reads what the app writes to it.
 */
public class BluetoothPeer {
    public final String address;
    public final String name;
    public int index = 1;
    private final StringBuffer inbox = new StringBuffer();
    private OutputStream toApp;
    private InputStream appReads;

    public BluetoothPeer(String address, String name) {
        this.address = address;
        this.name = name;
    }

    /** The app, as host, invites this device: Invite, then the device picked in the device list. */
    public static BluetoothPeer invite(MainActivity activity, String address, String name) throws Exception {
        BluetoothPeer peer = new BluetoothPeer(address, name);
        ShadowBluetoothDevice.reset(); // Robolectric hands every device the same socket until reset
        pick(activity, address, name);
        peer.attach(peer.waitForSocket());
        peer.settle();
        return peer;
    }

    /** Invite, then the device picked in the device list; what comes of the connect is left to the caller. */
    public static void pick(MainActivity activity, String address, String name) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)).setName(name);
        activity.findViewById(R.id.button_invite).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (!DeviceListActivity.class.getName().equals(asked.getComponent().getClassName())) {
            throw new AssertionError("Invite opened " + asked);
        }
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address));
    }

    /** This device, a host, connects to the app, which listens in Bluetooth mode and so joins as a client. */
    public static BluetoothPeer connect(String address, String name) throws Exception {
        BluetoothPeer peer = new BluetoothPeer(address, name);
        peer.index = 0;
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        Object accept = field(Constant.bluetoothChatService.getmChatService(), "mAcceptThread");
        BluetoothServerSocket server = (BluetoothServerSocket) field(accept, "mmServerSocket");
        peer.attach(shadowOf(server).deviceConnected(device));
        peer.settle();
        return peer;
    }

    private BluetoothSocket waitForSocket() throws Exception {
        Object service = Constant.bluetoothChatService.getmChatService();
        for (int i = 0; i < 200; i++) {
            synchronized (service) {
                java.util.Map<?, ?> addresses = (java.util.Map<?, ?>) field(service, "mDeviceAddresses");
                for (java.util.Map.Entry<?, ?> e : addresses.entrySet()) {
                    Object thread = ((List<?>) field(service, "mConnThreads")).get((Integer) e.getKey());
                    if (address.equals(e.getValue()) && thread != null) {
                        index = (Integer) e.getKey();
                        BluetoothSocket socket = (BluetoothSocket) field(thread, "mmSocket");
                        // a phone's socket knows its remote device; Robolectric's is left without one
                        Field device = BluetoothSocket.class.getDeclaredField("mDevice");
                        device.setAccessible(true);
                        device.set(socket, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
                        return socket;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no connection to " + address);
    }

    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    void attach(BluetoothSocket socket) throws java.io.IOException {
        toApp = shadowOf(socket).getInputStreamFeeder();
        appReads = socket.getInputStream();
        final InputStream fromApp = shadowOf(socket).getOutputStreamSink();
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            while (true) {
                try {
                    int n = fromApp.read(buffer);
                    if (n < 0) {
                        return;
                    }
                    inbox.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                } catch (java.io.IOException e) {
                    // a pipe calls itself broken once the thread that last wrote has ended, even
                    // though the app's other threads go on writing: wait for them, until closed
                    if ("Pipe closed".equals(e.getMessage())) {
                        return;
                    }
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Lets the app's threads and main looper run until both are quiet. */
    public void settle() throws Exception {
        for (int i = 0; i < 5; i++) {
            Thread.sleep(30);
            AppHost.idle(100);
        }
    }

    /** Writes one raw line to the app, as the remote device's ConnectedThread would. */
    public void sendRaw(String text) throws Exception {
        write(text);
        settle();
    }

    /** Writes one raw line and waits until the app's reading thread has taken it, leaving the main looper alone. */
    public void write(String text) throws Exception {
        toApp.write(text.getBytes(StandardCharsets.UTF_8));
        toApp.flush();
        for (int i = 0; i < 200 && appReads.available() > 0; i++) {
            Thread.sleep(5);
        }
    }

    /** The link to this device breaks: the app's read on it fails, as when the phone goes out of range. */
    public void drop() throws Exception {
        ((Thread) ((List<?>) field(Constant.bluetoothChatService.getmChatService(), "mConnThreads")).get(index)).interrupt();
        settle();
    }

    /** Sends one game envelope, framed as the app frames it. */
    public void send(String envelope) throws Exception {
        sendRaw(name + "~index~" + index + "~:~" + envelope);
    }

    /** Sends the inner content as the next numbered message (sync). */
    public void sync(int seqId, String content) throws Exception {
        send(new JSONArray().put(new JSONObject().put("seq_id", seqId))
                .put(new JSONObject().put("seq_cont", content)).toString());
    }

    /** Sends the inner content as a coded message (sync2). */
    public void sync2(String code, String content) throws Exception {
        sendRaw(coded(code, content));
    }

    /** The raw line of a coded message (sync2), framed as send frames it. */
    public String coded(String code, String content) throws Exception {
        return name + "~index~" + index + "~:~" + new JSONArray().put(new JSONObject().put("seq_cod", code))
                .put(new JSONObject().put("seq_cod_cont", content));
    }

    /** Everything the app has written to this device so far, as one text. */
    public String received() {
        return inbox.toString();
    }

    /** The inner contents of the app's numbered and coded messages, in the order written. */
    public List<JSONArray> contents() throws Exception {
        List<JSONArray> out = new ArrayList<>();
        String all = received();
        for (int at = all.indexOf("~:~"); at >= 0; at = all.indexOf("~:~", at + 3)) {
            JSONArray envelope = new JSONArray(new org.json.JSONTokener(all.substring(at + 3)));
            JSONObject head = envelope.getJSONObject(0);
            String key = head.has("seq_id") ? "seq_cont" : head.has("seq_cod") ? "seq_cod_cont"
                    : head.has("req_seq_id") ? "req_seq_cont" : head.has("req_seq_cod") ? "req_seq_cod_cont" : null;
            if (key != null) {
                out.add(new JSONArray(envelope.getJSONObject(1).getString(key)));
            }
        }
        return out;
    }

    /** The fields of the last message the app wrote with this header code (e.g. "103"), or null. */
    public JSONObject last(String code) {
        JSONObject fields = null;
        try {
            for (JSONArray content : contents()) {
                if (content.getJSONObject(0).has(code)) {
                    fields = new JSONObject();
                    for (int i = 1; i < content.length(); i++) {
                        JSONObject field = content.getJSONObject(i);
                        fields.put(field.keys().next(), field.get(field.keys().next()));
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return fields;
    }
}
