package kr.co.obriria.nscanfingersdk;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.alcorlink.camera.AlCameraDevice;

/**
 * Reader 41064, seen through a USB camera. Frames are 640 x 480 gray; the LFD capture also keeps
 * the red, green and blue planes of the same shot.
 */
public class NScanSM {
    static final String TAG = "NScanSM";
    static final String ACTION_CAM_PERMISSION = "com.alcorlink.camera.AlDevManager.CAM_PERMISSION";
    static final String EXTRA_CAM_DEVICE = "com.alcorlink.camera.AlDevManager.CAM_BROADCASTN";
    static final int PRODUCT_ID = 41064;
    private final UsbManager mManager;
    private final Context context;
    private AlCameraDevice mDevice;
    private String version = "";
    private byte[] red;
    private byte[] green;
    private byte[] blue;

    public NScanSM(UsbManager manager, Context context) {
        this.mManager = manager;
        this.context = context;
        mDevice = getAlCameraDevice();
    }

    private UsbDevice findUsbDevice() {
        for (UsbDevice device : mManager.getDeviceList().values()) {
            if (device.getVendorId() == NScanFingerSDK.VENDOR_ID_VIRDI && device.getProductId() == PRODUCT_ID) {
                return device;
            }
        }
        return null;
    }

    /**
     * The camera of the attached 41064, or null.
     */
    public AlCameraDevice getAlCameraDevice() {
        UsbDevice device = findUsbDevice();
        return device == null ? null : new AlCameraDevice(device.getDeviceName());
    }

    public void setDevice(AlCameraDevice device) {
        mDevice = device;
    }

    public AlCameraDevice getDevice() {
        return mDevice;
    }

    /**
     * Asks for USB permission; the answer comes back as the CAM_PERMISSION broadcast that carries
     * the camera.
     */
    public void requestPermission() {
        UsbDevice device = findUsbDevice();
        if (device != null && mDevice != null) {
            Intent intent = new Intent(ACTION_CAM_PERMISSION).putExtra(EXTRA_CAM_DEVICE, mDevice);
            mManager.requestPermission(device, PendingIntent.getBroadcast(context, PRODUCT_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
        }
    }

    public boolean openDevice() {
        if (mDevice == null || !mDevice.open(mManager)) {
            return false;
        }
        version = mDevice.getFirmwareVersion();
        if (version == null) {
            mDevice.close();
            version = "";
            return false;
        }
        return true;
    }

    /**
     * The camera's settings block, with the four corners of the finger area at 0x14..0x23, or null.
     */
    public byte[] readSensorSettingValues() {
        return mDevice.readSettings();
    }

    public void release() {
        if (mDevice != null) {
            mDevice.close();
        }
    }

    public String getVersion() {
        return version;
    }

    public void setExposure(int level) {
        mDevice.setExposure(level);
    }

    public void setLED(boolean on) {
        mDevice.setLed(on);
    }

    public void setLFDSensorSetting(boolean on) {
        mDevice.setLfdMode(on);
    }

    public boolean onTouch() {
        return mDevice.isTouched();
    }

    public byte[] captureForPreview() {
        return mDevice.readFrame();
    }

    public byte[] capture() {
        return mDevice.readFrame();
    }

    /**
     * Takes one colour shot under the LFD light, keeps its planes for getRed, getGreen and getBlue,
     * and returns their mean as the gray frame. Null when the camera does not answer.
     */
    public byte[] lfdCapture() {
        byte[] planes = mDevice.readColorFrame();
        if (planes == null) {
            return null;
        }
        int size = AlCameraDevice.FRAME_WIDTH * AlCameraDevice.FRAME_HEIGHT;
        red = new byte[size];
        green = new byte[size];
        blue = new byte[size];
        System.arraycopy(planes, 0, red, 0, size);
        System.arraycopy(planes, size, green, 0, size);
        System.arraycopy(planes, 2 * size, blue, 0, size);
        byte[] gray = new byte[size];
        for (int i = 0; i < size; i++) {
            gray[i] = (byte) (((red[i] & 0xFF) + (green[i] & 0xFF) + (blue[i] & 0xFF)) / 3);
        }
        return gray;
    }

    public byte[] getRed() {
        return red;
    }

    public byte[] getGreen() {
        return green;
    }

    public byte[] getBlue() {
        return blue;
    }
}
