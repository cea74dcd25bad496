/*
 * Manages Bluetooth RFCOMM links for a multiplayer card game with up to five peers, and carries
 * game, slot-index and player-list messages among them. The device that calls connect stays host
 * and dials peers with ConnectThread, while a device whose AcceptThread takes an incoming link
 * marks itself non-host. Each live link gets a ConnectedThread kept in one of five slots, shared
 * by position with mDeviceAddresses and mDeviceNames. Every read is posted to mHandler, which
 * parses the text, updates the game through Constant.gameMethod and, on the host, relays messages
 * to the other slots. After construction mState changes through setState, which also posts the new
 * state to the handler. Sends go through the instance stored with setmChatService on
 * Constant.bluetoothChatService.
 */
package com.prilato.cardsdeal.comm.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.prilato.cardsdeal.R;
import com.prilato.cardsdeal.comm.bean.Player;
import com.prilato.cardsdeal.util.Constant;
import com.prilato.cardsdeal.util.service.PlayerService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles the connectivity between this android device and other
 * Android devices that have Bluetooth enabled. It startsup a server that
 * listens for incoming requests and also a client that will initiate a
 * connection to other devices.
 */

public class BluetoothChatService {
    private static Logger log = LoggerFactory.getLogger(BluetoothChatService.class);
    /**
     * Bundle keys: TOAST carries text that the MESSAGE_TOAST branch shows or inspects, DEVICE_NAME
     * carries the peer name for MESSAGE_DEVICE_NAME, and DEVICE_ADDRESS below carries the address
     * of a lost peer.
     */
    private static final String TOAST = "toast";
    private static final String DEVICE_NAME = "device_name";

    /**
     * Values for Message.what posted to mHandler. For MESSAGE_READ, arg1 holds the byte count,
     * arg2 the sender's slot and obj a copy of the read buffer.
     */
    private static final int MESSAGE_STATE_CHANGE = 1;
    private static final int MESSAGE_READ = 2;
    private static final int MESSAGE_WRITE = 3;
    private static final int MESSAGE_DEVICE_NAME = 4;
    private static final int MESSAGE_TOAST = 5;
    private static final String DEVICE_ADDRESS = "device_address";
    /**
     * These are compile-time constants, so they can serve as case labels in the handler and
     * AcceptThread switches.
     */
    private final int STATE_NONE = 0; // we're doing nothing
    private final int STATE_LISTEN = 1; // now listening for incoming
    private final int STATE_CONNECTING = 2; // now initiating an outgoing
    // connection
    private final int STATE_CONNECTED = 3; // now connected to a remote device
    /**
     * Used as the Toast context and for runOnUiThread.
     */
    private AppCompatActivity activity;
    /**
     * Host-side roster rebuilt in the MESSAGE_DEVICE_NAME branch or after a lost link, then sorted
     * and applied by the MESSAGE_STATE_CHANGE branch. It stays null until this device acts as host
     * for a new peer.
     */
    private List<Player> playerList;

    private BluetoothAdapter mAdapter;
    /**
     * At most one listener and one outgoing attempt exist at a time. mConnectedThread is only
     * cancelled and cleared in start and stop; live links are kept in mConnThreads.
     */
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Five parallel slots with keys 0 to 4: the address, name, socket and reader thread of one
     * peer share a slot number, and a null address means the slot is free. LinkedHashMap iterates
     * keys in insertion order, 0 to 4, so scans find the lowest matching or free slot and
     * values().toString() lists addresses in slot order.
     */
    private LinkedHashMap<Integer, String> mDeviceAddresses; // bluetooth
    private ArrayList<String> mDeviceNames;
    private ArrayList<BluetoothSocket> mSockets;
    private ArrayList<ConnectedThread> mConnThreads;
    /**
     * Name of the latest peer, set by the MESSAGE_DEVICE_NAME branch for its toast.
     */
    private String mConnectedDeviceName;
    private int mState;

    /**
     * True until an AcceptThread takes an incoming link. The accepting side becomes non-host and
     * the connecting side stays host.
     */
    private boolean isHost;
    /**
     * RFCOMM service UUID this device listens on. AcceptThread builds it from this adapter's own
     * address.
     */
    private UUID MY_UUID;
    /**
     * Instance that sendMessage, the handler branches and the threads reach through
     * Constant.bluetoothChatService. Outgoing writes and getPlayerList calls go to that instance,
     * not necessarily to this.
     */
    private BluetoothChatService mChatService;
    /**
     * Addresses parsed from the last clientIndex message, in the host's slot order.
     */
    private ArrayList<String> connectedDeviceList;
    private BluetoothAdapter mLocalBluetoothAdapter;
    private ArrayAdapter<String> mPlayerListArrayAdapter;
    private ListView mPlayerListView;
    /**
     * This device's position in the host's slot list, sent in every game message header. It stays
     * 0 until a clientIndex message sets it.
     */
    private int myIndex = 0;

    /**
     * Constructor. Prepares a new BluetoothChat session.
     *
     * @param activity The UI Activity Context
     */
    public BluetoothChatService(AppCompatActivity activity) {
        this.activity = activity;
        // Shared outgoing buffer that sendMessage empties after each send.
        Constant.mOutStringBuffer = new StringBuffer("");
        mState = STATE_NONE;
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Slots must exist before any set(index, value) call, so they are created filled with
        // nulls here.
        initializeArrayLists();
        mConnectedDeviceName = null;
        // Every service starts as host. Only accepting an incoming link turns it into a non-host.
        setHost(true);
    }

    private UUID getMY_UUID() {
        return MY_UUID;
    }

    private void setMY_UUID(UUID mY_UUID) {
        MY_UUID = mY_UUID;
    }

    /**
     * fill ArrayLists with empty data so we can set values at specific
     * positions later
     */
    private void initializeArrayLists() {
        // A capacity alone leaves a list empty, and set(x, value) on an empty ArrayList throws. So
        // each of the five slots gets a null entry, and afterwards all four collections hold
        // exactly five entries.
        mDeviceAddresses = new LinkedHashMap<>(5);
        mDeviceNames = new ArrayList<>(5);
        mConnThreads = new ArrayList<>(5);
        mSockets = new ArrayList<>(5);
        for (int x = 0; x < 5; x++) {
            mDeviceAddresses.put(x, null);
            mDeviceNames.add(null);
            mConnThreads.add(null);
            mSockets.add(null);
        }
        log.info("mConnThreads.size() in Service Constructor--" + mConnThreads.size());
    }

    /**
     * Set the current state of the chat connection
     *
     * @param state An integer defining the current connection state
     */
    private synchronized void setState(int state) {
        // Runs under the service lock, so each state change and its message are ordered with the
        // other synchronized calls. In the handler only the STATE_CONNECTED value leads to work:
        // sorting and applying the host roster.
        log.debug("setState() " + mState + " -> " + state);
        mState = state;
        // Give the new state to the Handler so the UI Activity can update
        mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Return the current connection state.
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Start the chat service. Specifically start AcceptThread to begin a
     * session in listening (server) mode.
     */
    public synchronized void start() {
        log.debug("start");
        // The shared instance from Constant is only checked and logged; the work below acts on
        // this instance.
        if (Constant.bluetoothChatService.getmChatService() == null)
            log.error("Constant.bluetoothChatService.getmChatService() == null");
        else
            log.info("Constant.bluetoothChatService.getmChatService() != null");
        // Cancel any thread attempting to make a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // Start the thread to listen on a BluetoothServerSocket
        if (mAcceptThread == null) {
            // An existing listener is reused, so calling start again, as ConnectThread does after
            // a failed attempt, doesn't open a second server socket.
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        // The state follows the occupied slots: with any recorded address the service stays
        // connected so writes keep working, otherwise it listens. Example: one slot holds an
        // address, so the state becomes STATE_CONNECTED.
        setState(countConnectedDevices() > 0 ? STATE_CONNECTED : STATE_LISTEN);
    }

    /**
     * Start the ConnectThread to initiate a connection to a remote device.
     *
     * @param device The BluetoothDevice to connect
     */
    public synchronized void connect(BluetoothDevice device, int selectedPosition) {
        // A device already recorded in mDeviceAddresses isn't dialled again; the else branch only
        // posts a toast.
        int index = getPositionIndexOfDevice(device);
        if (index == -1) {
            // Start the thread to connect with the given device
            log.debug("connect to: " + device);
            // Only a pending attempt is cancelled here; the new attempt below replaces
            // mConnectThread.
            if (mState == STATE_CONNECTING) {
                if (mConnectThread != null) {
                    mConnectThread.cancel();
                    mConnectThread = null;
                }
            }
            // free the slot at the selected position for the new thread
            if (mConnThreads.get(selectedPosition) != null) {
                mConnThreads.get(selectedPosition).cancel();
                mConnThreads.set(selectedPosition, null);
            }
            // Start the thread to connect with the given device
            try {
                // The UUID's last group is the remote adapter's address without colons, six byte
                // pairs giving twelve hex digits. The remote AcceptThread listens on the same
                // UUID, built from its own address, so both sides agree without exchanging it.
                mConnectThread = new ConnectThread(
                        device, UUID.fromString("00001101-0000-1000-8000-"
                        + device.getAddress().replace(":", "")), selectedPosition);
                log.debug("uuid-string at server side" + "00001101-0000-1000"
                        + "-8000" + device.getAddress().replace(":", ""));
                mConnectThread.start();
                // Set after the thread starts. The thread later records the peer and calls
                // connected, or calls connectionFailed and then start.
                setState(STATE_CONNECTING);
            } catch (Exception e) {
                log.debug("connect Exception");
            }
        } else {
            Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
            Bundle bundle = new Bundle();
            bundle.putString(TOAST, "This device " + device.getName()
                    + " Already Connected");
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Start the ConnectedThread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device, int selectedPosition) {
        // Reached from ConnectThread after a successful connect, and from AcceptThread under the
        // service lock.
        log.debug("connected");

        // Start the thread to manage the connection and perform transmissions
        ConnectedThread connectedThread = new ConnectedThread(socket);
        connectedThread.start();
        // Storing the reader in the slot lets write, askForClientIndex and writeDistribute reach
        // it by position.
        mConnThreads.set(selectedPosition, connectedThread);
        log.debug("selectedPosition " + selectedPosition + " device.getName() " + device.getName());
        // Send the name of the connected device back to the UI Activity
        Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
        // This message is queued before the state change below. The handler therefore runs
        // MESSAGE_DEVICE_NAME, which builds and sends the roster, before MESSAGE_STATE_CHANGE
        // applies it.
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
        log.debug("connected End");
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
        log.debug("stop");

        // Teardown order is the pending attempt, then mConnectedThread, then the listener, then
        // every slot.
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        // All five slots are emptied. Each address is cleared before its reader's socket is
        // closed, so when the blocked read throws, connectionLost finds no slot to clear and posts
        // nothing. A non-host reader also calls exit on the game.
        for (int y = 0; y < 5; y++) {
            mDeviceNames.set(y, null);
            mDeviceAddresses.put(y, null);
            mSockets.set(y, null);
            if (mConnThreads.get(y) != null) {
                mConnThreads.get(y).cancel();
                mConnThreads.set(y, null);
            }
        }
        setState(STATE_NONE);
    }

    /**
     * Write to the ConnectedThread in an unsynchronized manner
     *
     * @param out The bytes to write
     * @see ConnectedThread#write(byte[])
     */
    private boolean write(byte[] out) {
        // Sends the same bytes to every slot in turn. The lock is held only while reading the
        // state and the slot, so a slow socket write doesn't block other synchronized calls.
        boolean readyToSendMessage = false;
        int x = 0;
        boolean toDisplay = true;
        while (x < mConnThreads.size()) {
            try {
                // r is null for an empty slot, so the write below throws. The catch sets the flag
                // to false and the loop moves on to the next slot.
                ConnectedThread r;
                // Synchronize a copy of the ConnectedThread
                synchronized (this) {
                    // means some of the connections were shutdown
                    if (mState != STATE_CONNECTED)
                        return false;
                    r = mConnThreads.get(x);
                }
                // Perform the write unsynchronized
                r.write(out);

                // Only the first slot whose write runs posts MESSAGE_WRITE, so the handler gets
                // one notice per send however many peers exist.
                if (toDisplay) {
                    r.writeToUi(out);
                    toDisplay = false;
                }
                readyToSendMessage = true;

            } catch (Exception e) {
                readyToSendMessage = false;
            }
            x++;
        }
        // The flag is overwritten for each slot, so the result reflects slot 4: false if it is
        // empty, true if its thread took the write. A state other than connected returns false at
        // once, even after earlier slots were written.
        return readyToSendMessage;
    }

    // host-->non_host
    private void broadcastClientIndex() {
        // Builds clientIndex- followed by the slot addresses in order, for example
        // clientIndex-[a1, a2, null, null, null]. Each receiver finds its own address in that list
        // and uses its position as myIndex.
        StringBuilder sb = new StringBuilder();
        sb.append("clientIndex-").append(mDeviceAddresses.values().toString());
        String index = sb.toString();
        sb.delete(0, sb.length());
        log.debug("index: " + index);
        // getBytes uses the platform default charset, and the receiver decodes with new String,
        // which uses the same default.
        byte[] out = index.getBytes();
        askForClientIndex(out);
    }

    /**
     * Sends to every slot. An empty slot throws on writeIndex and is only logged; the loop stops
     * early if the state leaves STATE_CONNECTED.
     */
    private void askForClientIndex(byte[] out) {
        int x = 0;
        while (x < mConnThreads.size()) {
            try {
                ConnectedThread r;
                // Synchronize a copy of the ConnectedThread
                synchronized (this) {
                    // means some of the connections were shutdown
                    if (mState != STATE_CONNECTED)
                        return;
                    r = mConnThreads.get(x);
                }
                // Perform the write unsynchronized
                r.writeIndex(out);
            } catch (Exception e) {
                log.error("Exception", e.getMessage());
            }
            x++;
        }
    }

    // host-->non_host
    private void writeDistribute(byte[] out, int index) {
        // Relays bytes to every slot except slot number index. The host passes the sender's
        // myIndex from the message header. Example: index 1 sends to slots 0, 2, 3 and 4, and
        // empty slots are only logged.
        log.debug("writeDistribute index " + index);
        for (int x = 0; x < mConnThreads.size(); x++) {
            if (x != index) {
                try {
                    ConnectedThread r;
                    // Synchronize a copy of the ConnectedThread
                    synchronized (this) {
                        // means some of the connections were shutdown
                        if (mState != STATE_CONNECTED)
                            return;
                        r = mConnThreads.get(x);
                    }
                    // Perform the write unsynchronized
                    r.writeDistribute(out);
                } catch (Exception e) {
                    log.debug("Exception " + e.getMessage());
                }
            }
        }
    }

    /**
     * Indicate that the connection attempt failed and notify the UI Activity.
     */
    private void connectionFailed(BluetoothDevice device) {
        // Picks the state the same way start does: connected if any slot is still occupied,
        // otherwise listening. Then it shows which device failed.
        setState(countConnectedDevices() > 0 ? STATE_CONNECTED : STATE_LISTEN);
        // Send a failure message back to the Activity
        Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(TOAST, "Unable to connect device "
                + device.getName() + " - " + device.getAddress());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Indicate that the connection was lost and notify the UI Activity.
     */
    private void connectionLost(BluetoothDevice device) {
        // Send a failure message back to the Activity
        int positionIndex = getPositionIndexOfDevice(device);
        // Only a device recorded in mDeviceAddresses is handled. Its address, name and thread slot
        // are cleared so the slot can be reused. The address goes in the bundle so the host's
        // toast branch can rebuild and rebroadcast the roster. A peer that was accepted through
        // AcceptThread is never recorded, so losing it posts nothing.
        if (positionIndex != -1) {
            log.debug("<<<==== connectionLost ====>>> getPositionIndexOfDevice(device) ===" + mDeviceAddresses.get(getPositionIndexOfDevice(device)));
            mDeviceAddresses.put(positionIndex, null);
            mDeviceNames.set(positionIndex, null);
            mConnThreads.set(positionIndex, null);

            Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
            Bundle bundle = new Bundle();
            bundle.putString(TOAST, "Device connection was lost from "
                    + device.getName()
            );
            bundle.putString(DEVICE_ADDRESS, device.getAddress());
            msg.setData(bundle);
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Linear scan of the five slots, comparing addresses case-insensitively. Returns the lowest
     * matching slot or -1; empty slots are skipped, so a null address never matches.
     */
    private int getPositionIndexOfDevice(BluetoothDevice device) {
        for (Integer index : mDeviceAddresses.keySet()) {
            if (mDeviceAddresses.get(index) != null) {
                if (mDeviceAddresses.get(index).equalsIgnoreCase(
                        device.getAddress())) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * This method will look through our list of connected devices and find the
     * first open index for another bluetooth device connection
     *
     * @return the first open index, or -1 if the device is already connected
     * or no index is open
     */
    private int getAvailablePositionIndexForNewConnection(BluetoothDevice device) {
        // Example: slots 0 and 1 hold addresses and the device isn't among them, so 2 is returned.
        // With all five slots full, or the device already present, the result is -1.
        if (getPositionIndexOfDevice(device) == -1) {
            for (Integer index : mDeviceAddresses.keySet()) {
                if (mDeviceAddresses.get(index) == null) {
                    return index;
                }
            }
        }
        return -1;
    }

    /**
     * Counts slots with a non-null address. start and connectionFailed use the count to choose
     * between STATE_CONNECTED and STATE_LISTEN.
     */
    public int countConnectedDevices() {
        int x = 0;
        for (String addr : mDeviceAddresses.values()) {
            if (addr != null)
                x++;
        }
        return x;
    }

    /**
     * Makes a Player for each occupied slot, in slot order, passing the slot number as the first
     * argument together with the stored name and address, and marks it active. Clones go into the
     * returned list.
     */
    private List<Player> getPlayerList() {
        List<Player> playerList = new ArrayList<>();
        for (Integer index : mDeviceAddresses.keySet()) {
            if (mDeviceAddresses.get(index) != null) {
                Player player = new Player(index, mDeviceNames.get(index), mDeviceAddresses.get(index));
                player.setPlayActive(1);
                playerList.add((Player) player.clone());
            }
        }
        return playerList;
    }

    /**
     * Sends a message.
     *
     * @param json A string of text to send.
     */
    public void sendMessage(String json) {
        // Locks on the application context, the same object the game-message branch of the handler
        // locks through Constant.gameMethod's activity. So sending and handling an incoming game
        // message don't interleave.
        synchronized (this.activity.getApplicationContext()) {
            // The state is read from the shared instance in Constant, not from this, and the write
            // below also goes to that instance.
            if (Constant.bluetoothChatService.getmChatService().getState() != STATE_CONNECTED) {
                Toast.makeText(this.activity, R.string.not_connected, Toast.LENGTH_SHORT).show();
                return;
            }
            // Check that there's actually something to send
            if (json.length() > 0) {
                log.debug("Name() " + Constant.gameMethod.getLocalName());
                log.debug("sendMessage: " + json);
                log.debug("myIndex: " + myIndex);
                StringBuilder sb = new StringBuilder();
                // Wire format is localName~index~myIndex~:~json. Example: name P, index 2 and json
                // {} give P~index~2~:~{}. The receiver splits on ~:~ to get the body, then splits
                // on ~index~ to get the name and the index.
                sb.append(Constant.gameMethod.getLocalName()).append("~index~").append(myIndex).append("~:~").append(json);
                String message = sb.toString();
                sb.delete(0, sb.length());
                log.debug("Send length: " + message.length());

                // Each peer read takes at most 1024 bytes and is handled as one message, so a
                // longer payload arrives as more than one MESSAGE_READ.
                byte[] send = message.getBytes();
                log.debug("Send byte length: " + send.length);
                // send the message to all connected devices
                Constant.bluetoothChatService.getmChatService().write(send);

                // Reset out string buffer to zero
                Constant.mOutStringBuffer.setLength(0);
            }
        }
    }

    /**
     * Same connected check as sendMessage, then the host's slot list goes to every peer.
     */
    private void sendClientIndex() {
        if (Constant.bluetoothChatService.getmChatService().getState() != STATE_CONNECTED) {
            Toast.makeText(this.activity, R.string.not_connected, Toast.LENGTH_SHORT).show();
            return;
        }
        broadcastClientIndex();
    }

    public boolean isHost() {
        return isHost;
    }

    public void setHost(boolean host) {
        isHost = host;
    }

    /**
     * The Handler that gets information back from the BluetoothChatService
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        // Created during field initialisation with no Looper argument, so it runs on the looper of
        // the thread that builds the service. All threads report here: state changes, reads,
        // device names and toasts.
        @SuppressLint("HardwareIds")
        @Override
        public void handleMessage(Message msg) {
            // Each branch locks on the handler object itself; the nested locks on the same object
            // are reentrant.
            synchronized (this) {
                switch (msg.what) {
                    case MESSAGE_STATE_CHANGE:
                        synchronized (this) {
                            log.debug("MESSAGE_STATE_CHANGE: "
                                    + msg.arg1);
                            switch (msg.arg1) {
                                // Only a move to STATE_CONNECTED is acted on. Any visible showcase
                                // view is hidden and the three buttons are set back to full
                                // opacity, then the host applies playerList.
                                case STATE_CONNECTED:
                                    if (null != Constant.gameMethod.getShowcaseView() && Constant.gameMethod.getShowcaseView().isShowing()) {
                                        log.info("showcaseView.isShowing() " + Constant.gameMethod.getShowcaseView().isShowing());
                                        Constant.gameMethod.getShowcaseView().hide();
                                        Constant.setAlpha((float) 1.0, Constant.gameMethod.getInvite(), Constant.gameMethod.getPlay(), Constant.gameMethod.getDiscoverable());
                                    }
                                    log.debug("isHost: " + Constant.bluetoothChatService.isHost());
                                    if (Constant.bluetoothChatService.isHost()) {
                                        if (null != playerList) {
                                            log.debug("playerList: " + playerList.size());
                                            // Sorts by pointView in ascending order. In the host's
                                            // roster the host has pointView 1, so it moves to the
                                            // front. Example: pointViews 2, 3, 1 become 1, 2, 3.
                                            Collections.sort(playerList, new Comparator<Player>() {
                                                @Override
                                                public int compare(
                                                        Player player1,
                                                        Player player2) {
                                                    if (player1.getPlayerPointView() < player2.getPlayerPointView())
                                                        return -1;
                                                    else if (player1.getPlayerPointView() > player2.getPlayerPointView())
                                                        return 1;
                                                    else
                                                        return 0;
                                                }
                                            });
                                            // Runs only once the DEVICE_NAME branch or a lost link
                                            // has built playerList; until then nothing is applied.
                                            Constant.gameMethod.SetPlayer(playerList, true);
                                            Constant.gameMethod.setChangeLocalUserName();
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                    case MESSAGE_READ:
                        synchronized (this) {
                            // obj is a clone of the reader's buffer, so later reads don't
                            // overwrite it. Only the first arg1 bytes are valid.
                            byte[] readBuf = (byte[]) msg.obj;
                            log.debug("byte readMessage length: " + readBuf.length);
                            // construct a string from the valid bytes in the
                            // buffer
                            String readMessage = new String(readBuf, 0, msg.arg1);
                            log.debug("readMessage: " + readMessage);
                            log.debug("readMessage length : " + readMessage.length());
                            // Three text formats arrive here, told apart by prefix: clientIndex-
                            // carries the host's slot list, clientJoinDevice- carries a roster,
                            // possibly with a lost address, and anything else is a game message.
                            if (readMessage.startsWith("clientIndex-")) {
                                // Splitting on a prefix found at position 0 gives an empty first
                                // element, so the payload is split[1].
                                String[] split = readMessage.split("clientIndex-");
                                if (split.length < 2) {
                                    log.error("malformed clientIndex message");
                                    break;
                                }
                                log.debug("split: " + split[1]);
                                if (null != connectedDeviceList) {
                                    connectedDeviceList.clear();
                                    connectedDeviceList = null;
                                }
                                // The payload looks like [a1, a2, null, null, null]. Stripping the
                                // brackets and splitting on commas gives one entry per slot, and
                                // trim removes the space after each comma. Example: if this
                                // adapter's address is the second entry, myIndex becomes 1. Empty
                                // slots appear as the text null and never match.
                                connectedDeviceList = new ArrayList<>(Arrays.asList(split[1].replace("[", "").replace("]", "").split(",")));
                                for (int i = 0; i < connectedDeviceList.size(); i++) {
                                    log.debug("connectedDeviceList.get(i) " + connectedDeviceList.get(i) + " mBluetoothAdapter.getAddress() " + mAdapter.getAddress());
                                    if (connectedDeviceList.get(i).trim().equalsIgnoreCase(mAdapter.getAddress().trim())) {
                                        log.debug("<<<*** setMyIndex ***>>> " + i);
                                        Constant.bluetoothChatService.setMyIndex(i);
                                    }
                                }
                                log.debug("myIndex: " + Constant.bluetoothChatService.getMyIndex());
                            }
                            else if (readMessage.startsWith("clientJoinDevice-")) {
                                // The text is clientJoinDevice-json, or clientJoinDevice-json
                                // followed by clientJoinDevice-address when the host reports a
                                // lost peer. So split[1] is the JSON and split[2], when present,
                                // is the lost address.
                                String[] split = readMessage.split("clientJoinDevice-");
                                if (split.length < 2) {
                                    log.error("malformed clientJoinDevice message");
                                    break;
                                }
                                log.debug("split: " + split[1]);
                                GsonBuilder gbuilder = new GsonBuilder().setLenient();
                                gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
                                Gson gson = gbuilder.create();
                                boolean isSetIndexPosition = true;
                                log.debug("split.length: " + split.length);
                                // A lost address means the roster reports a departure. The game
                                // recycles that player, and the local player isn't added back
                                // below.
                                if (split.length > 2 && null != split[2]) {
                                    log.debug("delete: " + split[2]);
                                    isSetIndexPosition = false;
                                    if (null != activity) {
                                        Constant.gameMethod.recyclePlayers(split[2]);
                                        Constant.gameMethod.setRecycleNextPlayer(split[2]);
                                    }
                                }
                                // Reads the JSON-encoded string.
                                final JsonReader reader = new JsonReader(
                                        new StringReader(split[1]));
                                // Lenient reading accepts JSON that the strict parser would
                                // reject. The Gson date format matches the one the host uses when
                                // writing the roster.
                                reader.setLenient(true);
                                // Converts JSON to a list of players.
                                Type listType = new TypeToken<List<Player>>() {
                                }.getType();
                                List<Player> players;
                                try {
                                    // On a parse failure the branch ends without touching the
                                    // player list.
                                    players = gson.fromJson(reader, listType);
                                } catch (JsonParseException e) {
                                    log.error("malformed player list", e.getMessage());
                                    break;
                                }
                                if (null != players) {
                                    Collections.sort(players, new Comparator<Player>() {
                                        @Override
                                        public int compare(
                                                Player player1,
                                                Player player2) {
                                            if (player1.getPlayerPointView() < player2.getPlayerPointView())
                                                return -1;
                                            else if (player1.getPlayerPointView() > player2.getPlayerPointView())
                                                return 1;
                                            else
                                                return 0;
                                        }
                                    });
                                    // Tells whether the host's roster already contains this
                                    // adapter's address.
                                    boolean isMyData = false;
                                    for (Player player : players) {
                                        if (player.get_address().equals(mAdapter.getAddress()))
                                            isMyData = true;
                                    }
                                    // When the roster lacks this device and nobody left, the local
                                    // player is added, using the PlayerService record if one
                                    // exists or a new Player otherwise. A client takes the
                                    // pointView after the listed players and a host takes 1.
                                    // Example: three listed players give a client pointView 4,
                                    // inserted at index 2, just before the last entry.
                                    if (isSetIndexPosition && !isMyData) {
                                        Player player = PlayerService.findPlayer(mAdapter.getAddress());
                                        if (null == player)
                                            player = new Player(1, mAdapter.getName(), mAdapter.getAddress());
                                        //if client
                                        if (!Constant.bluetoothChatService.isHost())
                                            player.setPlayerPointView(players.size() + 1);
                                        else
                                            player.setPlayerPointView(1);
                                        player.setPlayActive(1);
                                        players.add(players.size() - 1, (Player) player.clone());
                                    }
                                    // isSetIndexPosition is false when a departure was reported,
                                    // and that flag is passed on to the game.
                                    Constant.gameMethod.SetPlayer(players, isSetIndexPosition);
                                    Constant.gameMethod.setChangeLocalUserName();
                                }
                            }  // game messages
                            else {
                                // Game messages lock on the application context, as sendMessage
                                // does, so handling and sending run one at a time.
                                synchronized (Constant.gameMethod.getActivity().getApplicationContext()) {
                                    log.debug("readMessage " + readMessage);
                                    // Example: P~index~2~:~body splits into P~index~2 and body,
                                    // and the header splits into P and 2. A missing piece or a
                                    // non-numeric index drops the message.
                                    String[] split = readMessage.split("~:~");
                                    if (split.length < 2) {
                                        log.error("malformed game message");
                                        break;
                                    }
                                    String[] splitIndex = split[0].split("~index~");
                                    if (splitIndex.length < 2) {
                                        log.error("malformed game message header");
                                        break;
                                    }
                                    int senderIndex;
                                    try {
                                        senderIndex = Integer.parseInt(splitIndex[1]);
                                    } catch (NumberFormatException e) {
                                        log.error("malformed sender index", e.getMessage());
                                        break;
                                    }
                                    String mSenderName = splitIndex[0];
                                    log.debug("mSenderName "
                                            + splitIndex[0]);
                                    log.debug("isHost: " + Constant.bluetoothChatService.isHost());
                                    // The host relays the original text unchanged to every slot
                                    // except senderIndex, so the other clients see the same
                                    // header. Then every device, host included, passes the body
                                    // and the sender name to the game.
                                    if (Constant.bluetoothChatService.isHost()) {
                                        if (null != Constant.bluetoothChatService.getmChatService()) {
                                            log.debug("===<<<*** Distribute: "
                                                    + " index: " + splitIndex[1] + " mSenderName "
                                                    + splitIndex[0] + " readMessage: "
                                                    + readMessage + " ***>>>===");
                                            Constant.bluetoothChatService.getmChatService().writeDistribute(readMessage.getBytes(), senderIndex);
                                        }
                                    }
                                    log.debug("split[1] length " + split[1].length());
                                    Constant.gameMethod
                                            .syncMessageCommunication(
                                                    split[1],
                                                    mSenderName
                                            );
                                }
                            }
                        }
                        break;
                    case MESSAGE_DEVICE_NAME:
                        synchronized (this) {
                            log.debug("MESSAGE_DEVICE_NAME");
                            // save the connected device's name
                            mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                            Toast.makeText(
                                    activity,
                                    "Connected to "
                                            + mConnectedDeviceName,
                                    Toast.LENGTH_SHORT).show();
                            // Both checks test the same shared instance. When it is missing, the
                            // branch returns before the final bundle clear.
                            if (null != Constant.bluetoothChatService.getmChatService()) {
                                if (Constant.bluetoothChatService.getmChatService() != null) {
                                    List<Player> pList = Constant.bluetoothChatService.getmChatService().getPlayerList();
                                    log.debug("isHost: " + Constant.bluetoothChatService.isHost());
                                    // Only the host rebuilds and announces the roster. pointViews
                                    // are given in slot order: peers get 2, 3 and so on, and the
                                    // host gets 1 and is appended last. Example: peers in slots 0
                                    // and 1 get 2 and 3, then the host is added with 1.
                                    if (Constant.bluetoothChatService.isHost()) {
                                        int pointView = 1;

                                        Player player = PlayerService.findPlayer(mAdapter.getAddress());

                                        if (null == player)
                                            player = new Player(1, mAdapter.getName(), mAdapter.getAddress());

                                        player.setPlayerPointView(pointView);
                                        player.setPlayActive(1);
                                        if (null != pList && pList.size() > 0) {
                                            log.debug("pList.size(): " + pList.size());
                                            playerList = new ArrayList<Player>();
                                            for (int i = 0; i < pList.size(); i++) {
                                                // A stored PlayerService record is preferred over
                                                // the slot's bare Player. Either way a clone goes
                                                // into playerList.
                                                Player playerInList = PlayerService.findPlayer(pList.get(i).get_address());
                                                if (null != playerInList) {
                                                    log.debug("address: " + playerInList.get_address() + " name " + playerInList.get_name() + " IndexPosition " + playerInList.getIndexPosition() + " PointView " + playerInList.getPlayerPointView());
                                                    playerInList.setPlayerPointView(pointView + 1);
                                                    playerInList.setPlayActive(1);
                                                    log.debug("IndexPosition " + playerInList.getIndexPosition());
                                                    playerList.add(i, (Player) playerInList.clone());
                                                } else {
                                                    log.debug("address: " + pList.get(i).get_address() + " name " + pList.get(i).get_name() + " IndexPosition " + pList.get(i).getIndexPosition() + " PointView " + pList.get(i).getPlayerPointView());
                                                    pList.get(i).setPlayerPointView(pointView + 1);
                                                    log.debug("IndexPosition " + pList.get(i).getIndexPosition());
                                                    log.debug("PlayActive " + pList.get(i).getPlayActive());
                                                    playerList.add((Player) pList.get(i).clone());
                                                }
                                                pointView++;
                                            }
                                            playerList.add((Player) player.clone());
                                            log.debug("playerList.size(): " + playerList.size());
                                        }
                                        log.debug("sendClientIndex");
                                        // The slot list goes out first so that clients can set
                                        // myIndex before the roster arrives.
                                        sendClientIndex();
                                        try {
                                            // Spaces the two writes a second apart on the
                                            // handler's thread and holds back every other queued
                                            // handler message meanwhile. If both writes landed in
                                            // one read, the receiver would treat the whole chunk
                                            // as a clientIndex message.
                                            Thread.sleep(1000);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        GsonBuilder gbuilder = new GsonBuilder().setLenient();
                                        gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
                                        Gson gson = gbuilder.create();
                                        Type listType = new TypeToken<List<Player>>() {
                                        }.getType();
                                        StringBuilder sb = new StringBuilder();
                                        // Sent as clientJoinDevice-json. writeDistribute skips the
                                        // slot whose number equals the host's myIndex.
                                        sb.append("clientJoinDevice-").append(gson.toJson(playerList, listType));
                                        String json = sb.toString();
                                        sb.delete(0, sb.length());
                                        log.debug("writeDistribute");
                                        Constant.bluetoothChatService.getmChatService().writeDistribute(json.getBytes(), Constant.bluetoothChatService.getMyIndex());
                                    }
                                }
                            }else {
                                log.error("Constant.bluetoothChatService.getmChatService() == null");
                                return;
                            }
                        }
                        break;
                    case MESSAGE_TOAST:
                        synchronized (this) {
                            // A lost link is recognised by the toast text that connectionLost
                            // writes, so changing that wording there changes which branch runs.
                            if (null != msg.getData().getString(TOAST) && msg.getData().getString(TOAST).contains("Device connection was lost from")) {
                                log.debug("<<<====TOAST====>>>: " + msg.getData().getString(TOAST));
                                if (Constant.bluetoothChatService.getmChatService() != null) {
                                    List<Player> pList = Constant.bluetoothChatService.getmChatService().getPlayerList();
                                    log.debug("isHost: " + Constant.bluetoothChatService.isHost());

                                    // The host rebuilds the roster from the remaining slots,
                                    // keeping peers that have a PlayerService record. It adds
                                    // itself, sorts by pointView and announces the result with the
                                    // lost address appended.
                                    if (Constant.bluetoothChatService.isHost()) {
                                        Player player = PlayerService.findPlayer(mAdapter.getAddress());

                                        // A newly created host player gets pointView 1; a stored
                                        // one keeps its saved value.
                                        if (null == player) {
                                            player = new Player(1, mAdapter.getName(), mAdapter.getAddress());
                                            player.setPlayerPointView(1);
                                        }
                                        if (null != pList && pList.size() > 0) {
                                            playerList = new ArrayList<Player>();
                                            for (int i = 0; i < pList.size(); i++) {
                                                Player playerInList = PlayerService.findPlayer(pList.get(i).get_address());
                                                if (null != playerInList) {
                                                    playerList.add((Player) playerInList.clone());
                                                }
                                            }
                                            playerList.add((Player) player.clone());
                                            Collections.sort(playerList, new Comparator<Player>() {
                                                @Override
                                                public int compare(
                                                        Player player1,
                                                        Player player2) {
                                                    if (player1.getPlayerPointView() < player2.getPlayerPointView())
                                                        return -1;
                                                    else if (player1.getPlayerPointView() > player2.getPlayerPointView())
                                                        return 1;
                                                    else
                                                        return 0;
                                                }
                                            });
                                            GsonBuilder gbuilder = new GsonBuilder().setLenient();
                                            gbuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss'T'Z");
                                            Gson gson = gbuilder.create();
                                            Type listType = new TypeToken<List<Player>>() {
                                            }.getType();
                                            StringBuilder sb = new StringBuilder();
                                            // Format is clientJoinDevice-json followed by
                                            // clientJoinDevice-address, and the receiving branch
                                            // reads that address as split[2].
                                            sb.append("clientJoinDevice-").append(gson.toJson(playerList, listType)).append("clientJoinDevice-").append(msg.getData().getString(DEVICE_ADDRESS));
                                            String json = sb.toString();
                                            sb.delete(0, sb.length());

                                            if (null != activity) {
                                                Constant.gameMethod.recyclePlayers(msg.getData().getString(DEVICE_ADDRESS));
                                            }
                                            // The host applies the roster locally with false, the
                                            // same flag receivers derive when a lost address is
                                            // present.
                                            Constant.gameMethod.SetPlayer(playerList, false);
                                            Constant.bluetoothChatService.getmChatService().writeDistribute(json.getBytes(), myIndex);
                                        } else {
                                            Toast.makeText(activity, "Please re-invite other player to play!", Toast.LENGTH_LONG).show();
                                            Constant.gameMethod.exit();
                                        }
                                    }
                                }
                            } else {
                                // Any other toast, such as a failed connection or the
                                // already-connected notice, is simply shown.
                                Toast.makeText(activity, msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                }
            }
            // Empties the bundle once the message is handled.
            msg.getData().clear();
        }
    };

    public BluetoothChatService getmChatService() {
        return mChatService;
    }

    public void setmChatService(BluetoothChatService mChatService) {
        this.mChatService = mChatService;
    }

    /**
     * This thread runs while listening for incoming connections. It behaves
     * like a server-side client. It runs until a connection is accepted (or
     * until cancelled).
     */
    private class AcceptThread extends Thread {
        /**
         * Null when the listening socket couldn't be created; being final, both run and cancel use
         * the value fixed in the constructor.
         */
        private final BluetoothServerSocket mmServerSocket;
        /**
         * Service name registered along with the listening UUID.
         */
        String NAME = "i BT";

        // look for connections
        @SuppressLint("HardwareIds")
        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                // MY_UUID is built from the local adapter address, matching the UUID that connect
                // builds from this device's address on the dialling side. When the adapter is off,
                // MY_UUID keeps its earlier value.
                if (mAdapter.isEnabled()) {
                    setMY_UUID(UUID.fromString("00001101-0000-1000-8000-" + mAdapter.getAddress().replace(":",
                            "")));
                }
                log.debug("MY_UUID.toString()==" + getMY_UUID().toString());
                if (Constant.bluetoothChatService.getmChatService() == null)
                    log.error("Constant.bluetoothChatService.getmChatService() == null");
                else
                    log.info("Constant.bluetoothChatService.getmChatService() != null");

                // Create a new listening server socket
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, getMY_UUID());

            } catch (IOException e) {
                log.error("listen() failed", (Object) e.getStackTrace());
                e.printStackTrace();
            }
            mmServerSocket = tmp;
        }

        @Override
        public void run() {
            log.debug("BEGIN mAcceptThread" + this);
            setName("AcceptThread");
            BluetoothSocket socket;
            // keep listening until we exit or a socket is returned
            log.debug("mState in acceptThread==" + mState);
            if (Constant.bluetoothChatService.getmChatService() == null)
                log.error("Constant.bluetoothChatService.getmChatService() == null");
            else
                log.info("Constant.bluetoothChatService.getmChatService() != null");
            // The state is checked before each accept, and once connected sets STATE_CONNECTED the
            // loop ends at the next check. accept() blocks; closing the server socket in cancel
            // makes it throw, which also ends the loop.
            while (mState != STATE_CONNECTED) {
                try {
                    socket = mmServerSocket.accept();
                } catch (IOException e) {
                    log.error("accept() failed ", e);
                    break;
                }

                // use a separate thread for each connection once accepted
                if (socket != null) {
                    // The state is read under the service lock, so it can't change between the
                    // switch and the call to connected.
                    synchronized (BluetoothChatService.this) {
                        switch (mState) {
                            case STATE_LISTEN:
                            case STATE_CONNECTING:
                                log.debug("getAvailablePositionIndexForNewConnection(socket.getRemoteDevice()) " + getAvailablePositionIndexForNewConnection(socket.getRemoteDevice()));
                                if (Constant.bluetoothChatService.getmChatService() == null)
                                    log.error("Constant.bluetoothChatService.getmChatService() == null");
                                else
                                    log.info("Constant.bluetoothChatService.getmChatService() != null");
                                // On the accepting side this device's stored player gets pointView
                                // 0. The stored list is updated with that copy before index
                                // positions are recalculated.
                                Player p = PlayerService.findPlayer(mAdapter.getAddress());
                                if ((null != p)) {
                                    p.setPlayerPointView(0);
                                    List<Player> pList = PlayerService.findAllPlayers();
                                    if (null != pList && pList.size() > 0) {
                                        for (int i = 0; i < pList.size(); i++) {
                                            if (pList.get(i).get_address().equals(p.get_address()))
                                                pList.set(i, (Player) p.clone());
                                        }
                                        Constant.gameMethod.setPlayerIndexPositions(0, pList, false);
                                    }
                                }
                                // situation normal. Start the connected thread.
                                Constant.bluetoothChatService.setHost(false);
                                connected(
                                        socket,
                                        socket.getRemoteDevice(),
                                        getAvailablePositionIndexForNewConnection(socket
                                                .getRemoteDevice()));
                                break;
                            // STATE_NONE shows a toast and then falls through to the rejection
                            // path below, which closes the socket.
                            case STATE_NONE:
                                Toast.makeText(activity,
                                        "STATE_NONE", Toast.LENGTH_SHORT).show();
                            case STATE_CONNECTED:
                                // either not ready or already connected. Terminate
                                // new socket.
                                log.debug("Either not ready or already connected");
                                if (Constant.bluetoothChatService.getmChatService() == null)
                                    log.error("Constant.bluetoothChatService.getmChatService() == null");
                                else
                                    log.info("Constant.bluetoothChatService.getmChatService() != null");
                                try {
                                    Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
                                    Bundle bundle = new Bundle();
                                    bundle.putString(TOAST, "This device is either not ready or already connected");
                                    msg.setData(bundle);
                                    mHandler.sendMessage(msg);
                                    socket.close();
                                } catch (IOException e) {
                                    log.error("Could not close unwanted socket", e.getMessage());
                                    e.printStackTrace();
                                }

                                break;
                        }
                    }
                }
            }
            log.debug("END mAcceptThread");
        }

        /**
         * Closing the server socket makes a blocked accept in run throw, ending the thread.
         */
        void cancel() {
            log.debug("cancel " + this);
            try {
                mmServerSocket.close();
            } catch (IOException e) {
                log.error("close() of server failed", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * This thread runs while attempting to make an outgoing connection with a
     * device. It runs straight through; the connection either succeeds or
     * fails.
     */
    private class ConnectThread extends Thread {
        /**
         * Null if socket creation failed in the constructor.
         */
        private final BluetoothSocket mmSocket;
        private final BluetoothDevice mmDevice;
        /**
         * Slot the peer will take once connected.
         */
        private int selectedPosition;

        ConnectThread(BluetoothDevice device, UUID uuidToTry, int selectedPosition) {
            mmDevice = device;
            BluetoothSocket tmp = null;
            this.selectedPosition = selectedPosition;
            try {
                // Creates an RFCOMM socket aimed at the given UUID on the remote device; no
                // connection is made until run.
                tmp = device.createRfcommSocketToServiceRecord(uuidToTry);
            } catch (IOException e) {
                log.error("create() failed", e.getMessage());
                e.printStackTrace();
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            log.debug("BEGIN mConnectThread");
            setName("ConnectThread");
            if (Constant.bluetoothChatService.getmChatService() == null)
                log.error("Constant.bluetoothChatService.getmChatService() == null");
            else
                log.info("Constant.bluetoothChatService.getmChatService() != null");

            // always cancel discovery because it will slow down a connection
            mAdapter.cancelDiscovery();
            // make a connection to the BluetoothSocket
            try {
                log.debug("mmSocket.connect()");
                // Blocks until the link is made or fails.
                mmSocket.connect();
            } catch (IOException e) {
                // On failure the UI is told, the socket is closed and start restores the listening
                // or connected state; the slot stays free.
                connectionFailed(mmDevice);
                // close the socket
                try {
                    mmSocket.close();
                } catch (IOException e2) {
                    log.error("unable to close() socket during connection failure", e2.getMessage());
                    e.printStackTrace();
                }
                // start the service over to restart listening mode
                log.debug("Start the service over to restart listening mode");
                BluetoothChatService.this.start();
                return;
            }

            // reset the ConnectThread because we're done
            synchronized (BluetoothChatService.this) {
                // Cleared under the lock, so connect and stop don't cancel an attempt that has
                // already succeeded.
                mConnectThread = null;
            }

            log.debug("selectedPosition " + selectedPosition + " mmDevice.getName() " + mmDevice.getName());
            // Only this outgoing path writes a real address and name into a slot, and
            // getPositionIndexOfDevice, countConnectedDevices and getPlayerList read those values.
            // These writes happen outside the service lock, before connected takes it.
            mDeviceAddresses.put(selectedPosition,
                    mmDevice.getAddress());
            mDeviceNames.set(selectedPosition,
                    mmDevice.getName());
            // start the connected thread
            log.debug("Start the connected thread");
            connected(mmSocket, mmDevice, selectedPosition);
        }

        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                log.error("close() of connect socket failed", (Object) e.getStackTrace());
                e.printStackTrace();
            }
        }
    }

    /**
     * This thread runs during a connection with a remote device. It handles all
     * incoming and outgoing transmissions.
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            log.debug("create ConnectedThread");
            mmSocket = socket;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            // Get the BluetoothSocket input and output streams
            try {
                // A failure is logged and leaves the matching stream null.
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) {
                log.error("temp sockets not created", e.getMessage());
                e.printStackTrace();
            }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        @Override
        public void run() {
            log.debug("BEGIN mConnectedThread");
            // Each read fills at most 1024 bytes. The buffer is cloned for every message because
            // the next read reuses it before the handler runs.
            byte[] buffer = new byte[1024];
            int bytes;
            // Keep listening to the InputStream while connected
            while (true) {
                // read blocks until data arrives. An IOException, including one caused by cancel
                // closing the socket, ends the link.
                try {
                    // Read from the InputStream
                    bytes = mmInStream.read(buffer);
                    // Send the obtained bytes to the UI Activity
                    mHandler.obtainMessage(MESSAGE_READ, bytes,
                            getPositionIndexOfDevice(mmSocket.getRemoteDevice()),
                            buffer.clone()).sendToTarget();
                    log.debug("**********read", "read Called........");
                } catch (IOException e) {
                    // The lost device is cleared from its slot if it was recorded. A non-host also
                    // leaves the game, while the host stays and rebuilds the roster in the toast
                    // branch.
                    BluetoothDevice device = mmSocket.getRemoteDevice();
                    log.debug("disconnected isHost " + Constant.bluetoothChatService.isHost() + " device.getAddress() " + device.getAddress());
                    connectionLost(device);
                    if (!Constant.bluetoothChatService.isHost())
                        Constant.gameMethod.exit();
                    break;
                }
            }
        }

        /**
         * Write to the connected OutStream.
         *
         * @param buffer The bytes to write
         */
        void write(byte[] buffer) {
            // Writes and flushes. Errors are logged rather than thrown, so the service's write
            // can't learn of a failed send from this call.
            try {
                mmOutStream.write(buffer, 0, buffer.length);
                mmOutStream.flush();
            } catch (IOException e) {
                log.error("Exception during write", e.getMessage());
            }
        }

        /**
         * Posts the sent bytes to the handler as MESSAGE_WRITE.
         */
        void writeToUi(byte[] buffer) {
            mHandler.obtainMessage(MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
        }

        /**
         * Unlike write, this doesn't flush the stream.
         */
        void writeIndex(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                log.error("Exception during write", e.getMessage());
            }
        }

        /**
         * Same stream write as writeIndex, used for host relays and roster broadcasts.
         */
        void writeDistribute(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
            } catch (IOException e) {
                log.error("Exception during write", e.getMessage());
            }
        }

        /**
         * Closing the socket unblocks the pending read in run, which then takes the
         * connection-lost path.
         */
        void cancel() {
            try {
                mmSocket.close();
            } catch (IOException e) {
                log.error("close() of connect socket failed", e.getMessage());
            }
        }
    }

    /**
     * Lets callers compare getState against the idle value 0.
     */
    public int getSTATE_NONE() {
        return STATE_NONE;
    }


    /**
     * Separate adapter reference kept for callers; the service itself works through mAdapter.
     */
    public BluetoothAdapter getmLocalBluetoothAdapter() {
        return mLocalBluetoothAdapter;
    }

    public void setmLocalBluetoothAdapter(BluetoothAdapter mLocalBluetoothAdapter) {
        this.mLocalBluetoothAdapter = mLocalBluetoothAdapter;
    }

    public ArrayAdapter<String> getmPlayerListArrayAdapter() {
        return mPlayerListArrayAdapter;
    }

    public void setmPlayerListArrayAdapter(ArrayAdapter<String> playerListArrayAdapter) {
        this.mPlayerListArrayAdapter = playerListArrayAdapter;
    }

    /**
     * clears all the 'connected' devices out of the list view so it can be re-populated
     */
    public void clearmPlayerListArrayAdapter() {
        // The clear is posted to the UI thread so it can be called from the Bluetooth threads.
        // addmPlayerListArrayAdapter below runs on the caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BluetoothChatService.this.mPlayerListArrayAdapter.clear();
            }
        });
    }

    /**
     * add a player list so it can be displayed in the list view on this device
     */
    public void addmPlayerListArrayAdapter(String playerEntry) {
        mPlayerListArrayAdapter.add(playerEntry);
    }

    public ListView getmPlayerListView() {
        return mPlayerListView;
    }

    public void setmPlayerListView(ListView playerListView) {
        this.mPlayerListView = playerListView;
    }

    /**
     * The host passes this to writeDistribute as the slot to skip when sending the roster.
     */
    private int getMyIndex() {
        return myIndex;
    }

    /**
     * Called by the clientIndex branch on the shared instance from Constant.
     */
    public void setMyIndex(int myIndex) {
        this.myIndex = myIndex;
    }
}
