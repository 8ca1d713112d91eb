/*
 * Stand-in for the USB wire of the stand-in scanners: a Robolectric shadow of
 * UsbDeviceConnection that hands every control and bulk transfer to the scanner it was opened on.
 */
package usbstandin;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Map;
import java.util.WeakHashMap;

@Implements(UsbDeviceConnection.class)
public class ShadowScannerConnection extends ShadowUsbDeviceConnection {
    private static final Map<UsbDeviceConnection, Scanner> OPEN = new WeakHashMap<>();

    @RealObject
    private UsbDeviceConnection realConnection;

    static synchronized void open(UsbDeviceConnection connection, Scanner scanner) {
        OPEN.put(connection, scanner);
    }

    private Scanner scanner() {
        synchronized (ShadowScannerConnection.class) {
            return OPEN.get(realConnection);
        }
    }

    @Implementation
    @Override
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        Scanner scanner = scanner();
        return scanner != null && scanner.claimable;
    }

    @Implementation
    @Override
    protected boolean releaseInterface(UsbInterface intf) {
        // Always true in this stub, while Android can report a failed release.
        return true;
    }

    @Implementation
    protected void close() {
        synchronized (ShadowScannerConnection.class) {
            OPEN.remove(realConnection);
        }
    }

    @Implementation
    @Override
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        Scanner scanner = scanner();
        if (scanner == null) {
            return -1;
        }
        synchronized (scanner) {
            return scanner.control(request & 0xFF, value & 0xFFFF, index & 0xFFFF, buffer, length);
        }
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        Scanner scanner = scanner();
        if (scanner == null) {
            return -1;
        }
        synchronized (scanner) {
            return endpoint.getDirection() == UsbConstants.USB_DIR_IN
                    ? scanner.bulkIn(buffer, length) : scanner.bulkOut(buffer, length);
        }
    }
}
