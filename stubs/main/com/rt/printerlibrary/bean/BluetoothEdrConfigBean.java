/* Stand-in for the printer vendor's Android SDK, which no registry serves (see README): the Bluetooth device to connect to. */
package com.rt.printerlibrary.bean;

import android.bluetooth.BluetoothDevice;

public class BluetoothEdrConfigBean {

    public final BluetoothDevice bluetoothDevice;

    public BluetoothEdrConfigBean(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

    @Override
    public String toString() {
        return bluetoothDevice.getAddress();
    }
}
