/*
 * Stand-in for the USB host side of the stand-in scanners: a Robolectric shadow of UsbManager
 * that ties each opened connection to the scanner attached under the device's name, and keeps
 * the last permission request so that a test can answer it as the system's dialog would.
 */
package usbstandin;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowScannerUsbManager extends ShadowUsbManager {
    static volatile UsbDevice requestedDevice;
    static volatile PendingIntent requestedIntent;

    @Implementation
    @Override
    protected UsbDeviceConnection openDevice(UsbDevice device) {
        Scanner scanner = Scanner.attached(device.getDeviceName());
        // Without permission this gives null, where Android throws SecurityException.
        if (scanner == null || !hasPermission(device)) {
            return null;
        }
        UsbDeviceConnection connection = super.openDevice(device);
        ShadowScannerConnection.open(connection, scanner);
        return connection;
    }

    @Implementation
    protected void requestPermission(UsbDevice device, PendingIntent pi) {
        requestedDevice = device;
        requestedIntent = pi;
    }
}
