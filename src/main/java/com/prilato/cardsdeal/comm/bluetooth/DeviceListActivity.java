/*
 * Shows the Bluetooth devices a user can pick from and hands the chosen MAC back to the activity
 * that started this screen. onCreate builds two lists, registers mReceiver and fills the paired
 * list at once. The scan button calls doDiscovery, and mReceiver then appends each unpaired device
 * found into mNewDevicesArrayAdapter until discovery ends. Both lists share mDeviceClickListener,
 * which reads the MAC back out of the row text. mBtAdapter is shared by all of these, and
 * onDestroy stops discovery and unregisters the receiver that onCreate registered.
 */
package com.prilato.cardsdeal.comm.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.cardsdeal.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lists the paired devices and, after the scan button, the discovered ones. Each row reads
 * "name\nMAC". A tapped device row returns its MAC under EXTRA_DEVICE_ADDRESS with RESULT_OK;
 * leaving any other way returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {
    private static Logger log = LoggerFactory.getLogger(DeviceListActivity.class);

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter mBtAdapter;
    private ArrayAdapter<String> mNewDevicesArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        setTitle(R.string.select_device);
        // Only mDeviceClickListener replaces this code, so back presses and finishes before a
        // valid tap keep it.
        setResult(Activity.RESULT_CANCELED);

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
                // The button hides itself, so this screen starts a scan from it only once.
                v.setVisibility(View.GONE);
            }
        });

        ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        mNewDevicesArrayAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesArrayAdapter);
        pairedListView.setOnItemClickListener(mDeviceClickListener);
        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
        // One listener serves both lists; it works from the row text alone, so it needs no
        // knowledge of which list was tapped.
        newDevicesListView.setOnItemClickListener(mDeviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before any scan can start; onDestroy unregisters it, so the two calls must
        // stay paired.
        registerReceiver(mReceiver, filter);

        // Only reached from the Bluetooth screen, which MainActivity opens only when an adapter exists.
        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
            // Same "name\nMAC" format that the click listener takes apart, so a change here must
            // change the substring there too.
            pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
        }
        findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
        if (pairedDevicesArrayAdapter.isEmpty()) {
            // A placeholder row so the list is not blank; a tap on it fails the address check and
            // is ignored.
            pairedDevicesArrayAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Discovery runs on the adapter, not the activity, so it would keep going after this
        // screen closes without this call.
        mBtAdapter.cancelDiscovery();
        unregisterReceiver(mReceiver);
    }

    private void doDiscovery() {
        log.debug("doDiscovery()");
        setTitle(R.string.scanning);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // A scan already in progress is cancelled first, so startDiscovery begins a fresh one.
        if (mBtAdapter.isDiscovering()) {
            mBtAdapter.cancelDiscovery();
        }
        mBtAdapter.startDiscovery();
    }

    /**
     * The MAC is the last 17 characters of the row. The "none" rows hold no valid MAC and are
     * ignored.
     */
    private final AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            String info = ((TextView) v).getText().toString();
            // A MAC is 17 characters; for the row "Deck\n00:11:22:33:44:01" (22 characters) this
            // takes substring(5). Math.max keeps a row shorter than 17 from giving a negative
            // index.
            String address = info.substring(Math.max(0, info.length() - 17));
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                return;
            }
            // The scan is stopped before the result goes back, so it is not still running once the
            // caller has the address.
            mBtAdapter.cancelDiscovery();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Paired devices are listed already.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Found rows use the same format as paired rows, so the shared click listener
                    // can parse them.
                    mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                // Puts the title back from the scanning text that doSiscovery set.
                setTitle(R.string.select_device);
                if (mNewDevicesArrayAdapter.isEmpty()) {
                    // The placeholder is added only when the scan found no unpaired device.
                    mNewDevicesArrayAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };
}
