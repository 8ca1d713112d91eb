/*
 * Stand-in for the USB fingerprint readers (vendor 0x1866): a device that a test attaches to
 * Robolectric's UsbManager. It answers the transfers that ShadowScannerConnection hands it,
 * serving an empty sensor until the test places a finger (an 8-bit gray image) on it. Each
 * product's protocol is a subclass.
 */
package usbstandin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Scanner {
    static final int VENDOR_ID = 0x1866;
    private static final Map<String, Scanner> ATTACHED = new ConcurrentHashMap<>();

    final int productId;
    final String name;
    UsbDevice device;
    /** false: the interface cannot be claimed. */
    public volatile boolean claimable = true;
    /** false: the board does not answer its init request. */
    public volatile boolean answersInit = true;
    /** false: the finger on the sensor is a fake one. */
    public volatile boolean live = true;
    public volatile boolean ledOn;
    /** Images rendered so far: frames, finger images and templates. */
    public volatile int frames;
    private byte[] finger;
    private int fingerWidth;
    private int fingerHeight;
    private byte[] in = new byte[0];
    private int inPos;

    /** Firmware version major, minor, as board init answers it. */
    private final int[] version;

    Scanner(int productId, int major, int minor) {
        this.productId = productId;
        this.version = new int[]{major, minor};
        this.name = "/dev/bus/usb/001/" + productId;
    }

    static Scanner attached(String name) {
        return ATTACHED.get(name);
    }

    /** Builds the device with one interface holding a bulk IN and a bulk OUT endpoint. */
    private UsbDevice build() {
        UsbInterface intf = new UsbInterface(0, 0, "reader", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{intf});
        return new UsbDevice.Builder(name, VENDOR_ID, productId, 0, 0, 0, "stand-in", "reader " + productId, "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /** Plugs the reader in, with or without USB permission, and broadcasts the attach. */
    public UsbDevice attach(Context context, boolean permission) {
        device = build();
        ATTACHED.put(name, this);
        ShadowScannerUsbManager manager = Shadow.extract(context.getSystemService(UsbManager.class));
        manager.addOrUpdateUsbDevice(device, permission);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    public void detach(Context context) {
        ATTACHED.remove(name);
        ShadowScannerUsbManager manager = Shadow.extract(context.getSystemService(UsbManager.class));
        manager.removeUsbDevice(device);
        context.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    /** Unplugs every reader without a broadcast. */
    public static void detachAll(Context context) {
        ShadowScannerUsbManager manager = Shadow.extract(context.getSystemService(UsbManager.class));
        for (Scanner scanner : ATTACHED.values()) {
            manager.removeUsbDevice(scanner.device);
        }
        ATTACHED.clear();
        ShadowScannerUsbManager.requestedDevice = null;
        ShadowScannerUsbManager.requestedIntent = null;
    }

    /** Answers the last permission request as the user would; false when there is none. */
    public static boolean answerPermission(Context context, boolean granted) {
        UsbDevice device = ShadowScannerUsbManager.requestedDevice;
        if (device == null) {
            return false;
        }
        if (granted) {
            ShadowScannerUsbManager manager = Shadow.extract(context.getSystemService(UsbManager.class));
            manager.addOrUpdateUsbDevice(device, true);
        }
        ShadowScannerUsbManager.requestedDevice = null;
        try {
            ShadowScannerUsbManager.requestedIntent.send(context, 0, new Intent()
                    .putExtra(UsbManager.EXTRA_DEVICE, device)
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        } catch (PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    public synchronized void placeFinger(byte[] gray, int width, int height) {
        finger = gray;
        fingerWidth = width;
        fingerHeight = height;
    }

    public synchronized void liftFinger() {
        finger = null;
    }

    synchronized boolean touched() {
        return finger != null;
    }

    /** The finger scaled to width x height, or null while the sensor is empty. */
    synchronized byte[] render(int width, int height) {
        frames++;
        if (finger == null) {
            return null;
        }
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[y * width + x] = finger[(y * fingerHeight / height) * fingerWidth + x * fingerWidth / width];
            }
        }
        return out;
    }

    /** Writes the rendered finger into frame (frameWidth wide) at x, y; inverted when asked. */
    void place(byte[] frame, int frameWidth, int x, int y, int width, int height, boolean invert) {
        byte[] image = render(width, height);
        if (image == null) {
            return;
        }
        for (int row = 0; row < height; row++) {
            for (int column = 0; column < width; column++) {
                int v = image[row * width + column] & 0xFF;
                frame[(y + row) * frameWidth + x + column] = (byte) (invert ? 255 - v : v);
            }
        }
    }

    static byte[] filled(int length, int value) {
        byte[] data = new byte[length];
        Arrays.fill(data, (byte) value);
        return data;
    }

    /** Makes data the next bytes that bulk IN transfers return. */
    void queueIn(byte[] data) {
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        rest.write(in, inPos, in.length - inPos);
        rest.write(data, 0, data.length);
        in = rest.toByteArray();
        inPos = 0;
    }

    int bulkIn(byte[] buffer, int length) {
        // An empty queue fails at once with -1, where a bulk IN transfer on Android waits up to
        // its timeout for data.
        int n = Math.min(length, in.length - inPos);
        if (n <= 0 && length > 0) {
            return -1;
        }
        System.arraycopy(in, inPos, buffer, 0, n);
        inPos += n;
        return n;
    }

    int bulkOut(byte[] buffer, int length) {
        return -1;
    }

    /**
     * Answers a vendor control request into its 4-byte data stage; a negative result fails it.
     * Board init (C2, answering the version) and the LED (C4) are common to every reader.
     */
    final int control(int request, int value, int index, byte[] data, int length) {
        // Unlike an Android control transfer, which reports the bytes moved up to length, this
        // ignores length, zero-fills the whole buffer and returns its full size on success.
        Arrays.fill(data, (byte) 0);
        if (request == 0xC2) {
            if (!answersInit) {
                return -1;
            }
            data[0] = (byte) version[0];
            data[1] = (byte) version[1];
        } else if (request == 0xC4) {
            ledOn = value == 1;
        } else {
            return request(request, value, index, data);
        }
        return data.length;
    }

    /** Answers the reader's own control requests. */
    abstract int request(int request, int value, int index, byte[] data);
}
