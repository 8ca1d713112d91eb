package kr.co.obriria.nscanfingersdk;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reader 41041. Control requests as for NScanFA; a frame is a stream of 858-byte line records
 * that Utils.getRawDataBiosealV turns into a 304 x 344 image, cropped to the rectangle stored in
 * the EEPROM.
 */
public class BioSealV {
    static final String TAG = "BioSealV";
    static final int STREAM_LEN = 1347584;
    Context context;
    protected UsbDeviceConnection mUsbDeviceConnection;
    private final UsbEndpoint mEndpointIn;
    protected UsbScannerMessage message;
    private byte CTL_BM_REQUEST_TYPE_IN = (byte) 0xC0;
    private byte CTL_GET_OPTION = (byte) 0xC1;
    private byte CTL_BOARD_INIT = (byte) 0xC2;
    private byte CTL_CMOS_INIT = (byte) 0xC3;
    private byte CTL_SET_LED = (byte) 0xC4;
    private byte CTL_LOAD_SENSOR_EEPROM = (byte) 0xD2;
    private byte CTL_GET_CIMAGE = (byte) 0xD9;
    private int IMG_LEN = 16 * 1024;
    private String version = "";
    /** Crop rectangle x, y, width, height, read from the EEPROM. */
    private int[] crop = new int[4];

    public BioSealV(Context context, UsbDeviceConnection connection, UsbInterface intf) {
        this.context = context;
        this.mUsbDeviceConnection = connection;
        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = ep;
                } else {
                    epIn = ep;
                }
            }
        }
        if (epOut == null || epIn == null) {
            throw new IllegalArgumentException("not all endpoints found");
        }
        mEndpointIn = epIn;

        message = new UsbScannerMessage();
    }

    private int ioRead(byte[] in) {
        return mUsbDeviceConnection.bulkTransfer(mEndpointIn, in, in.length, 10000);
    }

    public boolean initDevice() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_BOARD_INIT, (short) 0, (short) 0);
        if (!message.sendCommand(mUsbDeviceConnection)) {
            return false;
        }
        byte b[] = message.getCommandData().array();
        version = (b[0] & 0xFF) + "." + (b[1] & 0xFF);

        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_CMOS_INIT, (short) 0, (short) 0);
        return message.sendCommand(mUsbDeviceConnection);
    }

    /**
     * Fills value with the six little-endian entries at bytes 12..23 of the EEPROM block; the first
     * four are the crop rectangle.
     */
    public boolean readEEPROM(int[] value) {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_LOAD_SENSOR_EEPROM, (byte) 0, (byte) 0, (byte) 0x18, (byte) 0);
        if (!message.sendCommand(mUsbDeviceConnection)) {
            return false;
        }
        byte[] data = new byte[24];
        if (ioRead(data) != data.length) {
            return false;
        }
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < 6; i++) {
            value[i] = buffer.getShort(12 + i * 2);
        }
        System.arraycopy(value, 0, crop, 0, 4);
        return true;
    }

    public String getVersion() {
        return version;
    }

    public boolean setLED(boolean ledOn) {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_LED, ledOn ? (byte) 1 : (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        return message.sendCommand(mUsbDeviceConnection);
    }

    /**
     * True while a finger is on the sensor.
     */
    public boolean onTouch() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_OPTION, (byte) 0x00, (byte) 0xff, (byte) 0, (byte) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            return message.getCommandData().array()[2] == 0;
        }
        return false;
    }

    /**
     * Reads one line stream; the control reply gives the image size in bytes 2 and 3. Returns a
     * 304 x 344 image, or null when the reader does not answer.
     */
    public byte[] getEImage() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_CIMAGE, (byte) 0, (byte) 0, (byte) 0x01, (byte) 0);
        if (!message.sendCommand(mUsbDeviceConnection)) {
            return null;
        }
        byte[] validRect = message.getCommandData().array().clone();
        byte[] stream = new byte[STREAM_LEN];
        byte[] chunk = new byte[IMG_LEN];
        for (int offset = 0; offset < STREAM_LEN; offset += IMG_LEN) {
            int len = Math.min(IMG_LEN, STREAM_LEN - offset);
            if (ioRead(chunk) < len) {
                return null;
            }
            System.arraycopy(chunk, 0, stream, offset, len);
        }
        return Utils.getRawDataBiosealV(stream, crop[0], crop[1], crop[2], crop[3], validRect);
    }
}
