/*
 * Checks the device picker. Bonded devices fill the paired list as "name\naddress" rows. A click
 * on a real row finishes the activity with RESULT_OK and the address under EXTRA_DEVICE_ADDRESS,
 * while the "No devices have been paired" row finishes nothing. A scan lists devices that arrive
 * by broadcast. Each test sets the adapter's bonded set before buildActivity(...).setup(), so the
 * paired list is built from that set.
 */
package com.prilato.cardsdeal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.prilato.cardsdeal.comm.bluetooth.DeviceListActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The device list the host picks a player from. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * Gets a remote device for the address from the shared adapter and sets its name through the
     * shadow, so its row reads, for example, "Bob\n00:11:22:33:44:02".
     */
    private BluetoothDevice device(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Returns the address extra of the result intent, or null when the activity has set no result
     * intent.
     */
    private static String result(Activity activity) {
        Intent data = shadowOf(activity).getResultIntent();
        return data == null ? null : data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
    }

    @Test
    public void pairedDeviceRowReturnsItsAddress() throws Exception {
        Set<BluetoothDevice> bonded = new HashSet<>();
        bonded.add(device("00:11:22:33:44:02", "Bob"));
        bonded.add(device("00:11:22:33:44:03", "Carol"));
        shadowOf(adapter).setBondedDevices(bonded);
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = activity.findViewById(R.id.paired_devices);
        // The rows go into a set because the bonded devices come from a HashSet with no fixed
        // order.
        Set<Object> rows = new HashSet<>();
        for (int i = 0; i < paired.getAdapter().getCount(); i++) {
            rows.add(paired.getAdapter().getItem(i));
        }
        assertEquals(new HashSet<>(Arrays.asList("Bob\n00:11:22:33:44:02", "Carol\n00:11:22:33:44:03")), rows);
        // The first row is clicked whichever device it shows; the last check only needs its text
        // to end with a newline followed by the returned address.
        TextView row = (TextView) paired.getChildAt(0);
        paired.performItemClick(row, 0, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(row.getText().toString().endsWith("\n" + result(activity)));
    }

    @Test
    public void noneRowsAreNotPicked() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = activity.findViewById(R.id.paired_devices);
        assertEquals("No devices have been paired", paired.getAdapter().getItem(0));
        // A click on the placeholder row must neither finish the activity nor change the result
        // code from RESULT_CANCELED, the default.
        shadowOf(paired).performItemClick(0);
        assertFalse(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void scanListsFoundDevices() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        activity.findViewById(R.id.button_scan).performClick();
        // Clicking scan must start discovery on the adapter.
        assertTrue(adapter.isDiscovering());
        // The found broadcast carries the device in EXTRA_DEVICE, then discovery finished is sent;
        // idling 100 ms lets the receivers run before the new-devices list is read.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device("00:11:22:33:44:04", "Dave")));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        AppHost.idle(100);
        ListView found = activity.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        // Clicking the row that contains "Dave" must return that device's address.
        shadowOf(found).clickFirstItemContainingText("Dave");
        assertEquals("00:11:22:33:44:04", result(activity));
    }
}
