/*
 * Stand-in for the camera library's com.alcorlink.camera.AlCameraDevice, which cannot be had
 * here: a camera named by its USB device name, Parcelable so that it travels in the
 * CAM_PERMISSION broadcast. It speaks to the camera with plain USB control and bulk transfers:
 * C2 version, C4 LED, C1 touch, D7 exposure, DA LFD mode, D2 + 64 bytes settings block,
 * D9 + one 640 x 480 gray frame, DB + three 640 x 480 colour planes (red, green, blue).
 */
package com.alcorlink.camera;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcel;
import android.os.Parcelable;

public class AlCameraDevice implements Parcelable {
    public static final int FRAME_WIDTH = 640;
    public static final int FRAME_HEIGHT = 480;
    private static final int REQUEST_IN = 0xC0;
    private final String deviceName;
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointIn;
    private final byte[] reply = new byte[4];

    public AlCameraDevice(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /** Opens the camera's USB device and claims its first interface. */
    public synchronized boolean open(UsbManager manager) {
        UsbDevice device = manager.getDeviceList().get(deviceName);
        if (device == null || device.getInterfaceCount() == 0) {
            return false;
        }
        UsbDeviceConnection opened = manager.openDevice(device);
        if (opened == null) {
            return false;
        }
        UsbInterface intf = device.getInterface(0);
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            UsbEndpoint ep = intf.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_IN) {
                endpointIn = ep;
            }
        }
        if (endpointIn == null || !opened.claimInterface(intf, true)) {
            opened.close();
            return false;
        }
        connection = opened;
        usbInterface = intf;
        return true;
    }

    public synchronized void close() {
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }

    /** Sends a vendor request; returns its 4-byte answer, or null when the camera does not answer. */
    private synchronized byte[] control(int request, int value) {
        if (connection == null || connection.controlTransfer(REQUEST_IN, request, value, 0, reply, reply.length, 1000) < 0) {
            return null;
        }
        return reply.clone();
    }

    private synchronized byte[] read(int request, int length) {
        if (control(request, 0) == null) {
            return null;
        }
        byte[] data = new byte[length];
        return connection.bulkTransfer(endpointIn, data, length, 5000) == length ? data : null;
    }

    /** "major.minor", or null. */
    public String getFirmwareVersion() {
        byte[] b = control(0xC2, 0);
        return b == null ? null : (b[0] & 0xFF) + "." + (b[1] & 0xFF);
    }

    public boolean setLed(boolean on) {
        return control(0xC4, on ? 1 : 0) != null;
    }

    public boolean setExposure(int level) {
        return control(0xD7, level) != null;
    }

    public boolean setLfdMode(boolean on) {
        return control(0xDA, on ? 1 : 0) != null;
    }

    /** True while something touches the sensor. */
    public boolean isTouched() {
        byte[] b = control(0xC1, 0);
        return b != null && b[2] != 0;
    }

    public byte[] readSettings() {
        return read(0xD2, 64);
    }

    public byte[] readFrame() {
        return read(0xD9, FRAME_WIDTH * FRAME_HEIGHT);
    }

    /** Red, green and blue planes one after the other. */
    public byte[] readColorFrame() {
        return read(0xDB, 3 * FRAME_WIDTH * FRAME_HEIGHT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
    }

    public static final Creator<AlCameraDevice> CREATOR = new Creator<AlCameraDevice>() {
        @Override
        public AlCameraDevice createFromParcel(Parcel source) {
            return new AlCameraDevice(source.readString());
        }

        @Override
        public AlCameraDevice[] newArray(int size) {
            return new AlCameraDevice[size];
        }
    };
}
