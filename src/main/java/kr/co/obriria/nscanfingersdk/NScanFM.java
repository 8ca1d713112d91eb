/*
 * Drives a USB fingerprint module from Android over two channels. Vendor control transfers go
 * through a shared UsbScannerMessage and handle board setup, LEDs, touch polling, sensor EEPROM
 * and raw image reads. Framed function commands go through setFuncCommand over the bulk endpoints,
 * as a 20-byte HeaderPacket plus optional extra data. Each public command builds a header, passes
 * it to setFuncCommand, and reports the reply's error code and parameters to a callback, using
 * 1006 whenever no response was obtained. The image calls share the width, height and crop fields:
 * captures set the size, readEEPROM fills the crop values, and restoreWidthHeightSimultaneously
 * needs both.
 */
package kr.co.obriria.nscanfingersdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;

import kr.co.obriria.nscanfingersdk.callback.StandAloneCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCaptureCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCaptureTemplateCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAlonePasswordCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneRecordCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneUserListCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneVersionCallback;

/**
 * One instance owns one connection and the bulk endpoint pair found on one interface. Bulk
 * transfers here are synchronous, so every call blocks its thread until each transfer finishes or
 * its 10- or 30-second timeout passes.
 */
public class NScanFM {

    /**
     * Control-transfer helper shared by every control request and by setFuncCommand. Each use
     * overwrites its command with setCommand before sendCommand, so requests on one instance must
     * not overlap.
     */
    protected UsbScannerMessage message;
    Context context;
    /**
     * 0xC0 is the USB bmRequestType for a vendor request from device to host, with the device as
     * recipient. Every control request here uses it, including the ones that set values.
     */
    private byte CTL_BM_REQUEST_TYPE_IN = (byte) 0xC0;
    /**
     * Vendor request codes for the control channel. CTL_SET_FUNC_COMMAND and CTL_GET_EXTRA_DATA
     * frame the bulk function commands; the others serve board, sensor, LED and raw-image
     * requests.
     */
    private byte CTL_GET_OPTION = (byte) 0xC1;
    private byte CTL_BOARD_INIT = (byte) 0xC2;
    private byte CTL_CMOS_INIT = (byte) 0xC3;
    private byte CTL_SET_LED = (byte) 0xC4;
    private byte CTL_LOAD_SENSOR_EEPROM = (byte) 0xD2;
    private byte CTL_SET_LEDPWM = (byte) 0xD7;
    private byte CTL_GET_LEDPWM = (byte) 0xD8;
    private byte CTL_GET_CIMAGE = (byte) 0xD9;
    private byte CTL_SET_FUNC_COMMAND = (byte) 0xE0;
    private byte CTL_GET_EXTRA_DATA = (byte) 0xE1;
    /**
     * Board version as "major.minor", written by boardInit; it stays empty until that step
     * succeeds.
     */
    private String version = "";
    /**
     * Image size in pixels from the latest CMD_GET_IMAGE response or getCImage call, -1 until
     * then. getFingerImage and restoreWidthHeightSimultaneously both read these fields.
     */
    private int width = -1;
    private int height = -1;
    /**
     * Eight halved EEPROM values written by readEEPROM; they stay all zero until then.
     */
    private int[] cropSizeArr = new int[8];
    /**
     * Chunk size, 16384 bytes, of every bulk read of image or extra data.
     */
    private int IMG_LEN = 16384;

    /**
     * Function command codes written into the HeaderPacket command field. setFuncCommand compares
     * the response's command against CMD_GET_IMAGE to decide how much extra data to fetch.
     */
    private byte CMD_GET_VERSION = 0x05;
    private byte CMD_IS_ROOT_MASTER = 0x06;
    private byte CMD_DEVICE_RESET = 0x11;
    private byte CMD_DEVICE_PVERSION = 0x38;

    private byte CMD_SET_SYSTEM_INFO = 0x20;
    private byte CMD_SET_CAPTURE_TIMEOUT = 0x28;
    private byte CMD_SET_CHECK_SIMILAR_FP_REGISTER = 0x29;


    private byte CMD_GET_SYSTEM_INFO = 0x30;
    /**
     * System information keys, sent as param1 of CMD_GET_SYSTEM_INFO or CMD_SET_SYSTEM_INFO; the
     * set commands carry the new value in param2.
     */
    private byte SI_USING_MASTER_AUTHENTICATION = 0x00;
    private byte SI_SECURITY_LEVEL = 0x02;
    private byte SI_SECURITY_LEVEL_IDENTIFY = 0x08;
    private byte SI_LFD_LEVEL = 0x1A;
    private byte SI_TEMPLATE_TYPE = 0x26;
    private byte SI_REGISTER_QUALITY = 0x0B;
    private byte SI_VERIFY_QUALITY = 0x0C;

    private byte CMD_GET_IMAGE = 0x43;
    private byte CMD_GET_REC_COUNT = 0x46;
    private byte CMD_GET_MASTER_COUNT = 0x47;
    private byte CMD_GET_CAPTURE_TIMEOUT = 0x48;
    private byte CMD_GET_CHECK_SIMILAR_FP_REGISTER = 0x49;
    private byte CMD_GET_USER_FPREC_COUNT = 0x4E;
    private byte CMD_GET_TPREC_COUNT = 0x4D;
    private byte CMD_GET_FPREC_COUNT = 0x4F;
    private byte CMD_GET_FP_MIN_SAVE = (byte) 0xAC;
    private byte CMD_FP_REGISTER_START = 0x50;
    private byte CMD_FP_REGISTER_END = 0x51;
    private byte CMD_FP_VERIFY = 0x55;
    private byte CMD_FP_IDENTIFY = 0x56;
    private byte CMD_FP_IDENTIFY_MASTER = 0x57;
    private byte CMD_FP_IDENTIFY_MASTER_END = 0x58;
    private byte CMD_FP_MIN_VERIFY = 0x5C;
    private byte CMD_FP_ADD_START = 0x5E;
    private byte CMD_FP_ADD_END = 0x5F;
    private byte CMD_FP_IDELETE = (byte) 0x9C;
    private byte CMD_IS_REGISTERED_USER = 0x60;

    private byte CMD_GET_PW = 0x6C;
    private byte CMD_PW_VERIFY = 0x6D;
    private byte CMD_PW_ADD = 0x6E;
    private byte CMD_PW_DELETE = 0x6f;

    private byte CMD_DB_DELETE_REC = 0x72;
    private byte CMD_DB_GET_REC = 0x73;
    private byte CMD_DB_GET_FIRSTREC = 0x74;
    private byte CMD_DB_GET_NEXTREC = 0x75;
    private byte CMD_DB_DELETE_ALL = 0x76;
    private byte CMD_DB_VERIFY = 0x78;
    private byte CMD_DB_IDENTIFY = 0x79;
    private byte CMD_DB_IDENTIFY_MASTER = 0x7B;
    private byte CMD_DB_IDENTIFY_MASTER_END = 0x7C;
    private byte CMD_DB_GET_ID_LIST = 0x7d;
    private byte CMD_DB_GET_MASTER_LIST = 0x7E;

    private byte CMD_DEVICE_INITIALIZE = (byte) 0x88;
    private byte CMD_DB_NEW_ADD_REC_EX = (byte) 0xAF;
    private byte CMD_DB_NEW_ADD_REC = (byte) 0xB0;

    /**
     * Output size of restoreWidthHeightSimultaneously: 316 by 412 pixels, 130192 bytes.
     */
    static final int RAW_WIDTH = 0x013C;
    static final int RAW_HEIGHT = 0x019C;
    /**
     * Start value placed in every request header before the checksum is set.
     */
    static final byte START = 0x02;
    protected UsbDeviceConnection mUsbDeviceConnection;
    /**
     * Wait for the response header of commands that need a finger on the sensor: 30 seconds.
     */
    private static final int TIMEOUT_FINGER = 30000;
    /**
     * Ten-second wait used for all other response headers, for every bulk write and for every
     * chunk read.
     */
    private static final int TIMEOUT_DEFAULT = 10000;

    /**
     * Bulk endpoints chosen once in the constructor and never changed afterwards.
     */
    private final UsbEndpoint mEndpointOut;
    private final UsbEndpoint mEndpointIn;


    /**
     * Keeps the caller's connection as given; opening it and claiming the interface are left to
     * the caller. Scans every endpoint and keeps the bulk ones by direction, so with several bulk
     * endpoints in one direction the highest index wins. Both directions must exist, or
     * construction fails with IllegalArgumentException, which keeps the final endpoint fields
     * non-null.
     */
    public NScanFM(Context context, UsbDeviceConnection usbDeviceConnection, UsbInterface usbInterface) {
        UsbEndpoint ownedEndpointOut = null;
        UsbEndpoint ownedEndpointIn = null;
        this.context = context;
        this.mUsbDeviceConnection = usbDeviceConnection;

        for (int i = 0; i < usbInterface.getEndpointCount(); ++i) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    ownedEndpointOut = endpoint;
                } else {
                    ownedEndpointIn = endpoint;
                }
            }
        }

        if (ownedEndpointOut == null || ownedEndpointIn == null) {
            throw new IllegalArgumentException("not all endpoints found");
        }

        mEndpointOut = ownedEndpointOut;
        mEndpointIn = ownedEndpointIn;

        message = new UsbScannerMessage();
    }

    /**
     * Second step of a multi-template add, reached only from addFinger after its start command
     * returned 0. It sends CMD_FP_ADD_END for the same fid and waits up to TIMEOUT_FINGER. Its
     * outcome is the single result the caller sees for the whole add.
     */
    private void addFingerEnd(int requestId, int fid, final StandAloneCallback onFingerPrintListener) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_ADD_END);
        headerPacket.setParam1(fid);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (response != null) {
            headerPacket.setBytes(response);
            // The reply overwrites the request header in place, so the getters now read the
            // device's values. The callback order is requestId, error code, wParam, param1,
            // param2, the same in every command below.
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            // With no response the header still holds the request, so the callback gets 1006 plus
            // the request's own values: param1 is the fid that was sent, not a device value.
            onFingerPrintListener.onResult(requestId, 1006, headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * First step of initDevice. On a successful control transfer, the first two response bytes
     * become the version string. They are read unsigned, so 0xFF shows as 255, and bytes 2 and 10
     * give "2.10". On failure the field keeps its previous value.
     */
    private boolean boardInit() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_BOARD_INIT, (short) 0, (short) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] temp = message.getCommandData().array();
            version = (temp[0] & 0xFF) + "." + (temp[1] & 0xFF);
            return true;
        }
        return false;
    }

    /**
     * Second step of initDevice. Success means only that the control transfer went through; the
     * response content is never examined.
     */
    private boolean CMOSInit() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_CMOS_INIT, (short) 0, (short) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            return true;
        }
        return false;
    }

    /**
     * Combines the first two bytes big-endian: {0x12, 0x34} gives 0x1234 and {0x00, 0x14} gives
     * 20. The masks stop the low byte's sign bit from spreading into the upper half.
     */
    private short byteToShort(byte[] data) {
        short result;
        result = (short) ((data[0] << 8) & 0xff00);
        result |= (short) (data[1] & 0xff);
        return result;
    }

    /**
     * Second step of a multi-template enrollment, called from enrollFinger only after its start
     * command returned error code 0. The master flag goes here as a plain 0 or 1 in param2, while
     * the start command carried it in byte 3 of param2. Unlike addFingerEnd, a missing response
     * reports -1 for all three values.
     */
    private void enrollUserEnd(int requestId, int fid, boolean isMaster, final StandAloneCallback onFingerPrintListener) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_REGISTER_END);
        headerPacket.setParam1(fid);
        if (isMaster)
            headerPacket.setParam2(1);
        else
            headerPacket.setParam2(0);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);

        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }


    // Reads the extra data that follows a response header.
    private byte[] getExtraData(byte commandCode, int extraDataLen) {
        // Asks for the pending data with a control transfer that carries the command code, then
        // reads the data from the bulk IN endpoint. Returns null if the control transfer fails, if
        // byte 1 of the control response does not echo the command code, or if any bulk read comes
        // back short. A partial result is never returned.
        byte[] result = null;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_EXTRA_DATA, commandCode, (byte) 0, (byte) 0, (byte) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {

            byte[] data = message.getCommandData().array();
            byte expectedCommandCode = data[1];

            if (commandCode != expectedCommandCode) {
                return null;
            }
            // Payloads larger than one chunk are read as full IMG_LEN chunks plus a tail. For
            // 40000 bytes, the quotient is 2 (32768 bytes) and the remainder 7232, read as three
            // transfers placed at offsets 0, 16384 and 32768.
            if (extraDataLen > IMG_LEN) {

                int quotient = extraDataLen / IMG_LEN;
                int remainder = extraDataLen % IMG_LEN;

                result = new byte[extraDataLen];

                for (int i = 0; i < quotient; i++) {
                    byte[] imageTemp = new byte[IMG_LEN];
                    if (ioRead(imageTemp) < IMG_LEN) {
                        return null;
                    }
                    System.arraycopy(imageTemp, 0, result, i * IMG_LEN, IMG_LEN);
                }
                byte[] imageTemp = new byte[remainder];

                if (ioRead(imageTemp) < remainder) {
                    return null;
                }
                System.arraycopy(imageTemp, 0, result, quotient * IMG_LEN, remainder);
            } else {
                // A payload of at most one chunk is read into a buffer that is always IMG_LEN
                // long. At least extraDataLen bytes must arrive, and only that many are copied
                // out, so a 500-byte payload gives a 500-byte result.
                byte[] imageTemp = new byte[IMG_LEN];

                if (ioRead(imageTemp) < extraDataLen) {
                    return null;
                }
                result = new byte[extraDataLen];

                System.arraycopy(imageTemp, 0, result, 0, extraDataLen);
            }
        }
        return result;
    }

    /**
     * Reads the LED PWM settings through a control transfer and returns a copy of the response, or
     * null on failure. The copy keeps the values fixed while initDevice sends further commands
     * through the same message object; initDevice uses entries 0 and 2.
     */
    private byte[] getLedPwm() {
        byte[] result = null;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_LEDPWM, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            result = message.getCommandData().array().clone();
        }
        return result;
    }

    /**
     * Uses the 10-second default timeout; every extra-data and raw image chunk is read through
     * this overload.
     */
    private int ioRead(byte[] buffer) {
        return ioRead(buffer, TIMEOUT_DEFAULT);
    }

    /**
     * Returns the byte count of the bulk transfer: negative on failure or timeout, and -1 when
     * there is no connection. Callers compare it against the length they need.
     */
    private int ioRead(byte[] buffer, int timeout) {
        if (mUsbDeviceConnection == null) return -1;
        return mUsbDeviceConnection.bulkTransfer(mEndpointIn, buffer, buffer.length, timeout);
    }


    /**
     * Writes the whole buffer to the bulk OUT endpoint with the default timeout. Returns the byte
     * count, a negative value on failure, or -1 without a connection.
     */
    private int ioWrite(byte[] buffer) {
        if (mUsbDeviceConnection == null) return -1;
        return mUsbDeviceConnection.bulkTransfer(mEndpointOut, buffer, buffer.length, TIMEOUT_DEFAULT);
    }


    /**
     * Overload for commands that need no finger on the sensor; it waits for the response header
     * for at most TIMEOUT_DEFAULT.
     */
    private byte[] setFuncCommand(HeaderPacket requestHeaderPacket, byte[] requestExtra) {
        return setFuncCommand(requestHeaderPacket, requestExtra, TIMEOUT_DEFAULT);
    }

    /**
     * Runs one framed command in four steps: announce the request length with a control transfer,
     * write the header and extra data in one bulk write, read the 20-byte response header, then
     * fetch any extra data the response announces. Returns the header alone, the header followed
     * by its extra data, or null. Only the header read uses the timeout argument; the writes and
     * extra-data reads always use TIMEOUT_DEFAULT.
     */
    private byte[] setFuncCommand(HeaderPacket requestHeaderPacket, byte[] requestExtra, int timeout) {
        byte[] headerInterARR;
        if (requestExtra != null) {
            // With extra data, its checksum goes into the header first, and the announced length
            // is header plus extra. A 20-byte header with an 8-byte password block announces 28.
            requestHeaderPacket.setExtraCheckSum(requestHeaderPacket.getCheckSum(requestExtra));
            int headerInterLen = requestHeaderPacket.getBytes().length;
            headerInterARR = ByteBuffer.allocate(4).putInt(requestExtra.length + headerInterLen).array();
        } else {
            // Without extra data the announced length is always 20, the size of a bare header.
            headerInterARR = ByteBuffer.allocate(4).putInt(20).array();
        }
        // The four big-endian length bytes are split into two 16-bit values for the control
        // request: headerInterL takes the upper two bytes and headerInterH the lower two. A length
        // of 20 becomes 0 and 20; 70000 (0x00011170) becomes 1 and 4464.
        byte[] headerInterL = new byte[2];
        byte[] headerInterH = new byte[2];
        System.arraycopy(headerInterARR, 0, headerInterL, 0, 2);
        System.arraycopy(headerInterARR, 2, headerInterH, 0, 2);
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_FUNC_COMMAND, byteToShort(headerInterL), byteToShort(headerInterH));
        if (message.sendCommand(mUsbDeviceConnection)) {
            // Header and extra data are joined so the device gets the whole request in one bulk
            // write of exactly the announced length.
            if (requestHeaderPacket.getBytes() != null && requestExtra != null) {
                byte[] requestDataARR = new byte[requestHeaderPacket.getBytes().length + requestExtra.length];
                System.arraycopy(requestHeaderPacket.getBytes(), 0, requestDataARR, 0, requestHeaderPacket.getBytes().length);
                System.arraycopy(requestExtra, 0, requestDataARR, requestHeaderPacket.getBytes().length, requestExtra.length);
                ioWrite(requestDataARR);
                Trace.e("\uc694\uccad : " + getHexString(requestHeaderPacket.getBytes()) + " + " + requestExtra.length + "Byte");
            } else if (requestHeaderPacket.getBytes() != null && requestExtra == null) {
                // A request without extra data is written as the bare header.
                ioWrite(requestHeaderPacket.getBytes());
                Trace.e("\uc694\uccad : " + getHexString(requestHeaderPacket.getBytes()));
            }
            // Every response starts with a 20-byte header. A shorter read, including a failure or
            // timeout that returns a negative count, ends the command with null.
            byte[] responseHeader = new byte[20];
            if (ioRead(responseHeader, timeout) < responseHeader.length) {
                return null;
            }
            HeaderPacket responseHeaderPacket = new HeaderPacket(responseHeader);

            // The response header announces extra data that has to be fetched separately.
            if (responseHeaderPacket.getExtraDataLen() != 0) {
                // For image replies the length is not the header's extra-data length but the
                // reply's width times height. Those dimensions are stored in the shared fields
                // even if the image read that follows fails. A 320 by 400 image is fetched as
                // 128000 bytes.
                if (responseHeaderPacket.getCommand() == CMD_GET_IMAGE) {
                    width = responseHeaderPacket.getWidth();
                    height = responseHeaderPacket.getHeight();
                    int extraDataLen = width * height;
                    byte[] extraData = getExtraData((byte) responseHeaderPacket.getCommand(), extraDataLen);
                    if (extraData == null) {
                        return null;
                    }
                    Trace.e("\uc751\ub2f5 : " + getHexString(responseHeaderPacket.getBytes()) + " + " + extraData.length + "Byte");
                    byte[] result = new byte[extraDataLen + 20];
                    System.arraycopy(responseHeader, 0, result, 0, 20);
                    System.arraycopy(extraData, 0, result, 20, extraData.length);
                    return result;
                } else {
                    // All other commands fetch exactly the extra-data length the header announces,
                    // so callers find the payload at offset 20.
                    byte[] extraData = getExtraData((byte) responseHeaderPacket.getCommand(), responseHeaderPacket.getExtraDataLen());
                    if (extraData == null) {
                        return null;
                    }
                    Trace.e("\uc751\ub2f5 : " + getHexString(responseHeaderPacket.getBytes()) + " + " + extraData.length + "Byte");
                    byte[] result = new byte[responseHeaderPacket.getExtraDataLen() + 20];
                    System.arraycopy(responseHeader, 0, result, 0, 20);
                    System.arraycopy(extraData, 0, result, 20, extraData.length);
                    return result;
                }
            } else {
                Trace.e("\uc751\ub2f5 : " + getHexString(responseHeaderPacket.getBytes()));
                // With no extra data the 20-byte header buffer itself is returned.
                byte[] result = responseHeader;
                return result;
            }
        }
        return null;
    }

    /**
     * Sets one LED PWM channel (param1) to a level (param2). It succeeds only if the control
     * response echoes both back in bytes 1 and 2; a failed transfer or a mismatched echo returns
     * false.
     */
    private boolean setLedPwm(byte param1, byte param2) {
        boolean result = false;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_LEDPWM, param1, (byte) 0, param2, (byte) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = message.getCommandData().array();
            int command = data[1];
            int awb = data[2];
            result = (command == param1) && (awb == param2);
        }
        return result;
    }


    /**
     * Adds a finger for fid, with byte 1 of param2 selecting single-template mode. In
     * single-template mode, or on any error, the start command's reply is reported directly.
     * Otherwise a successful start goes straight on to addFingerEnd, whose result is the only one
     * reported. The callback fires exactly once per call, and each step may wait up to
     * TIMEOUT_FINGER.
     */
    public void addFinger(int requestId, int fid, boolean isSingleTemplate, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_ADD_START);
        headerPacket.setParam1(fid);
        byte[] arrParam2 = new byte[4];
        if (isSingleTemplate)
            arrParam2[1] = 1;
        else
            arrParam2[1] = 0;
        headerPacket.setParam2(arrParam2);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);

        if (response != null) {
            headerPacket.setBytes(response);

            int errorCode = headerPacket.getErrorCode();
            if (errorCode == 0x0000) {
                if (isSingleTemplate) {
                    onFingerPrintListener.onResult(requestId, errorCode,
                            headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
                } else {
                    addFingerEnd(requestId, fid, onFingerPrintListener);
                }
            } else {
                onFingerPrintListener.onResult(requestId, errorCode,
                        headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
            }
        } else {
            // With no response, the values passed come from the request header, as in
            // addFingerEnd.
            onFingerPrintListener.onResult(requestId, 1006, headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Stores one template under userId by sending it as extra data with CMD_DB_NEW_ADD_REC. On a
     * response, the callback's param1 is the userId passed in, not the device's value. With no
     * response, all three values come from the request header.
     */
    public void addRecord(int requestId, int userId, byte[] templateData, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_NEW_ADD_REC);
        headerPacket.setParam1(userId);
        headerPacket.setExtraDataLen(templateData.length);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, templateData);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), userId, headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Uploads a buffer of concatenated records, sending each one separately with
     * CMD_DB_NEW_ADD_REC_EX. Each record must start with the four marker bytes tested below, then
     * a little-endian 32-bit length that counts the whole record including those eight bytes.
     * Processing stops at the first problem: 45 for a malformed record, the device code for a
     * refused one, 1006 for no response. Records sent before a failure stay stored, and an empty
     * buffer reports 0 with no transfer.
     */
    public void addRecordAll(int requestId, byte[] all, StandAloneCallback onFingerPrintListener) {

        int nowIndex = 0;

        while (nowIndex != all.length) {
            // At least eight bytes must remain before the marker and length are read. A trailing
            // fragment of one to seven bytes is therefore reported as 45 instead of being read
            // past the end.
            if (all.length - nowIndex >= 8
                    && ((int) all[nowIndex] & 0xff) == 0xee
                    && ((int) all[nowIndex + 1] & 0xff) == 0xee
                    && ((int) all[nowIndex + 2] & 0xff) == 0x55
                    && ((int) all[nowIndex + 3] & 0xff) == 0x53) {

                byte[] lengthByte = new byte[]{all[nowIndex + 4], all[nowIndex + 5], all[nowIndex + 6], all[nowIndex + 7]};
                ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(lengthByte);
                buffer.position(0);
                // Length bytes 10 02 00 00 give 0x210 = 528, so the record is the 528 bytes
                // starting at its marker.
                int length = buffer.getInt();

                // A length under 8 cannot cover the prefix, and a length of 0 would never advance
                // nowIndex. A length past the remaining bytes would overrun the buffer. Both are
                // rejected with 45 before anything is sent.
                if (length < 8 || length > all.length - nowIndex) {
                    onFingerPrintListener.onResult(requestId, 45, -1, -1, -1);
                    return;
                }

                byte[] template = new byte[length];
                System.arraycopy(all, nowIndex, template, 0, length);
                nowIndex += length;

                HeaderPacket headerPacket = new HeaderPacket();

                headerPacket.setStart(START);
                headerPacket.setCommand(CMD_DB_NEW_ADD_REC_EX);
                headerPacket.setExtraDataLen(length);
                headerPacket.setHeaderCheckSum();

                byte[] responseHeader = setFuncCommand(headerPacket, template);
                if (responseHeader != null) {
                    headerPacket.setBytes(responseHeader);
                    // A non-zero device code stops the upload and is passed on alone; the other
                    // three values are -1.
                    if (headerPacket.getErrorCode() != 0x0000) {
                        onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), -1, -1, -1);
                        return;
                    }
                } else {
                    onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
                    return;
                }
            } else {
                onFingerPrintListener.onResult(requestId, 45, -1, -1, -1);
                return;
            }
        }

        // Reached only when nowIndex lands exactly on the end of the buffer, meaning the device
        // accepted every record.
        onFingerPrintListener.onResult(requestId, 0, -1, -1, -1);
    }

    /**
     * Sends CMD_IS_ROOT_MASTER with no parameters and reports the reply unchanged; the caller
     * reads the answer from the error code and parameters.
     */
    public void checkExistMaster(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_IS_ROOT_MASTER);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }


    /**
     * Captures with CMD_GET_IMAGE, param1 set to 1, and returns only the device error code,
     * waiting up to TIMEOUT_FINGER. Because the command is CMD_GET_IMAGE, setFuncCommand also
     * updates the shared width and height and downloads any image data, which is then dropped. No
     * response returns 1.
     */
    public int checkSpoofFinger() {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_IMAGE);
        headerPacket.setParam1(1);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {
            // Only the first 20 bytes are kept, so setBytes gets a bare header even when image
            // data follows it.
            byte info[] = new byte[20];
            System.arraycopy(responseHeader, 0, info, 0, 20);
            headerPacket.setBytes(info);
            return headerPacket.getErrorCode();
        }
        return 1;
    }

    /**
     * Sends CMD_DB_DELETE_ALL the moment it is called, with no confirmation step here, and reports
     * the reply.
     */
    public void deleteAll(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_DELETE_ALL);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Deletes the password stored under pid. The reply is reported unchanged, or 1006 with -1
     * values when none arrives.
     */
    public void deletePassword(int requestId, int pid, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_PW_DELETE);
        headerPacket.setParam1(pid);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Deletes the record with the given id using CMD_DB_DELETE_REC and reports the reply.
     */
    public void deleteRecord(int requestId, int id, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_DELETE_REC);
        headerPacket.setParam1(id);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null);
        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }


    /**
     * Enrolls a finger under id. param2 carries two flags: byte 1 for single-template mode and
     * byte 3 for master, so single plus master gives {0, 1, 0, 1}. As in addFinger, a successful
     * multi-template start is completed by enrollUserEnd, whose result is the only one reported.
     */
    public void enrollFinger(int requestId, int id, boolean isSingleTemplate, boolean isMaster, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_REGISTER_START);
        headerPacket.setParam1(id);
        byte[] arrParam2 = new byte[4];
        if (isSingleTemplate)
            arrParam2[1] = 1;
        else
            arrParam2[1] = 0;
        if (isMaster)
            arrParam2[3] = 1;
        else
            arrParam2[3] = 0;

        headerPacket.setParam2(arrParam2);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (response != null) {
            headerPacket.setBytes(response);
            int errorCode = headerPacket.getErrorCode();

            if (errorCode == 0x0000) {
                if (isSingleTemplate) {
                    onFingerPrintListener.onResult(requestId, errorCode,
                            headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
                } else {
                    enrollUserEnd(requestId, id, isMaster, onFingerPrintListener);
                }
            } else {
                onFingerPrintListener.onResult(requestId, errorCode,
                        headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
            }
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Converts an 8-bit image into an ARGB_8888 bitmap, which needs four bytes per pixel, so 316
     * by 412 takes 520768 bytes. common_RawToRGB fills the buffer's backing array, and position is
     * reset because copyPixelsFromBuffer reads from the current position. A null image gives a
     * null bitmap, and width and height must match the image data.
     */
    public Bitmap getBitmap(byte[] image, int width, int height) {
        Bitmap bitmap = null;
        if (image != null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer buf = ByteBuffer.allocate(width * height * 4);
            NScanFingerSDK.common_RawToRGB(image, buf.array(), width, height);
            buf.position(0);
            bitmap.copyPixelsFromBuffer(buf);
        }
        return bitmap;
    }


    /**
     * Reads a raw image through a control request using the same type and code as
     * CTL_BM_REQUEST_TYPE_IN and CTL_GET_CIMAGE, then pulls the pixels from the bulk IN endpoint
     * in IMG_LEN chunks. The response gives width and height in units of 8 pixels and stores them
     * in the shared fields, so 40 and 50 mean 320 by 400. Returns null only when the control
     * transfer fails.
     */
    public byte[] getCImage() {
        message.setCommand((byte) 0xC0, (byte) 0xD9, (byte) 0, (byte) 0, (byte) 0x01, (byte) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = message.getCommandData().array();

            width = (int) data[2] * 8;
            height = (int) data[3] * 8;
            // The buffer has a fixed size, independent of the image, and starts as all 0xFF, so
            // bytes past width times height stay 0xFF. A 320 by 400 image arrives as seven full
            // chunks (114688 bytes) plus a 13312-byte tail.
            byte[] raw_image = new byte[2073600];
            Arrays.fill(raw_image, (byte) 0xFF);
            int quotient = width * height / IMG_LEN;
            int remainder = width * height % IMG_LEN;
            for (int i = 0; i < quotient; i++) {
                byte[] imageTemp = new byte[IMG_LEN];
                ioRead(imageTemp);
                System.arraycopy(imageTemp, 0, raw_image, i * IMG_LEN, IMG_LEN);
            }
            if (remainder != 0) {
                // The tail is read into a full chunk buffer and only remainder bytes are copied.
                // It is skipped when the size is an exact multiple of IMG_LEN.
                byte[] imageTemp = new byte[IMG_LEN];
                ioRead(imageTemp);
                System.arraycopy(imageTemp, 0, raw_image, quotient * IMG_LEN, remainder);
            }
            return raw_image;
        }
        return null;
    }

    /**
     * Counterpart of setCaptureTimeout. Sends CMD_GET_CAPTURE_TIMEOUT with no parameters and
     * reports the reply unchanged.
     */
    public void getCaptureTimeout(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_CAPTURE_TIMEOUT);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Counterpart of setCheckSimilarFinger. Sends CMD_GET_CHECK_SIMILAR_FP_REGISTER and reports
     * the reply unchanged.
     */
    public void getCheckSimilarFinger(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_CHECK_SIMILAR_FP_REGISTER);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Captures an image with CMD_GET_IMAGE, size as param1, waiting up to TIMEOUT_FINGER. On
     * success the payload after the header becomes a bitmap, using the width and height
     * setFuncCommand just stored from this reply, and size is echoed back. On a device error or no
     * response, the bitmap is null and the size argument is -1.
     */
    public void getFingerImage(int requestId, int size, final StandAloneCaptureCallback onFingerPrintListener
    ) {

        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_IMAGE);
        headerPacket.setParam1(size);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {

            byte info[] = new byte[20];
            System.arraycopy(responseHeader, 0, info, 0, 20);
            headerPacket.setBytes(info);

            if (headerPacket.getErrorCode() == 0x0000) {
                int imageLen = responseHeader.length - 20;
                byte image[] = new byte[imageLen];
                System.arraycopy(responseHeader, 20, image, 0, image.length);

                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), size, getBitmap(image, width, height));
            } else {
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), -1, null);
            }
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, null);
        }
    }

    /**
     * Asks for the fingerprint record count. The reply values are passed on only when the error
     * code is 0; otherwise -1 replaces all three.
     */
    public void getFingerRecordCount(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_FPREC_COUNT);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);

            if (headerPacket.getErrorCode() == 0)
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                        headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
            else
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                        -1, -1, -1);
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Captures a finger and returns a template, waiting up to TIMEOUT_FINGER. param1 is built as
     * {0, type, size high byte, size low byte}, so size must fit in 16 bits: type 1 with size 400
     * gives {0x00, 0x01, 0x01, 0x90}. On success the callback gets byte 1 of the reply's param1
     * and the payload after the header.
     */
    public void getFingerTemplate(int requestId, int type, int size, final StandAloneCaptureTemplateCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_FP_MIN_SAVE);
        byte[] param1ARR = new byte[4];
        param1ARR[1] = (byte) type;
        param1ARR[2] = (byte) (size >> 8 & 0xff);
        param1ARR[3] = (byte) (size & 0xff);
        headerPacket.setParam1(param1ARR);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {

            byte info[] = new byte[20];
            System.arraycopy(responseHeader, 0, info, 0, 20);
            headerPacket.setBytes(info);

            if (headerPacket.getErrorCode() == 0x0000) {
                int imageLen = responseHeader.length - 20;
                byte image[] = new byte[imageLen];
                System.arraycopy(responseHeader, 20, image, 0, image.length);

                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), headerPacket.getParam1byteArray()[1], image);
            } else {
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), -1, null);
            }
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, null);
        }
    }

    /**
     * Formats each byte as two upper-case hex digits plus a space, negative bytes included, so
     * {0x0A, (byte) 0xFF} gives "0A FF " with a trailing space. The builder's capacity is only an
     * initial size.
     */
    public String getHexString(byte[] atr) {
        StringBuilder sb = new StringBuilder(atr.length);
        for (byte b : atr) {
            sb.append(String.format("%02X ", b));
        }
        return sb.toString();
    }

    /**
     * Lists stored IDs in two round trips: first the master or normal count, then the list
     * command. A count of 0 ends early with code 11 and a null list. The normal list asks for
     * entries starting at 1, with the count as param2; the master list sends no parameters.
     */
    public void getIDList(int requestId, boolean isMaster, final StandAloneUserListCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        if (isMaster) {
            headerPacket.setCommand(CMD_GET_MASTER_COUNT);
        } else {
            headerPacket.setCommand(CMD_GET_REC_COUNT);
        }
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);

            if (headerPacket.getErrorCode() == 0) {
                int idCount = headerPacket.getParam1();
                if (idCount == 0) {
                    onFingerPrintListener.onResult(requestId, 11, null);
                } else {
                    HeaderPacket headerPacket2 = new HeaderPacket();

                    headerPacket2.setStart(START);
                    if (isMaster) {
                        headerPacket2.setCommand(CMD_DB_GET_MASTER_LIST);
                    } else {
                        headerPacket2.setCommand(CMD_DB_GET_ID_LIST);
                        headerPacket2.setParam1(1);
                        headerPacket2.setParam2(idCount);
                    }
                    headerPacket2.setHeaderCheckSum();

                    byte[] ret = setFuncCommand(headerPacket2, null);
                    if (ret == null) {
                        onFingerPrintListener.onResult(requestId, 1006, null);
                        return;
                    }
                    byte info[] = new byte[20];
                    System.arraycopy(ret, 0, info, 0, 20);
                    headerPacket2.setBytes(info);

                    if (headerPacket2.getErrorCode() == 0) {
                        // The second reply's param1 gives how many IDs follow. Each ID is a
                        // little-endian 32-bit value at offset 20 + 4i; bytes 39 30 00 00 give
                        // 12345, formatted as "000012345".
                        int recordCount = headerPacket2.getParam1();
                        ArrayList<String> arrayList = new ArrayList<>();
                        for (int i = 0; i < recordCount; i++) {
                            byte info2[] = new byte[4];
                            System.arraycopy(ret, i * 4 + 20, info2, 0, 4);

                            ByteBuffer buffer = ByteBuffer.allocate(Integer.BYTES);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put(info2);
                            arrayList.add(String.format("%09d", buffer.getInt(0)));
                        }
                        onFingerPrintListener.onResult(requestId, headerPacket2.getErrorCode(), arrayList);
                    } else
                        onFingerPrintListener.onResult(requestId, headerPacket2.getErrorCode(), null);
                }
            } else
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), null);
        } else {
            onFingerPrintListener.onResult(requestId, 1006, null);
        }
    }

    /**
     * Reads the SI_LFD_LEVEL value with CMD_GET_SYSTEM_INFO, the key in param1. setLFDLevel writes
     * the same key with the value in param2.
     */
    public void getLFDLevel(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_SYSTEM_INFO);
        headerPacket.setParam1(SI_LFD_LEVEL);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * Reads the SI_USING_MASTER_AUTHENTICATION value, the setting that setMasterAuth writes.
     */
    public void getMasterAuth(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_SYSTEM_INFO);
        headerPacket.setParam1(SI_USING_MASTER_AUTHENTICATION);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Sends CMD_DEVICE_PVERSION. On success it reports a serial number string built from response
     * offsets 29 to 36, the eight payload bytes after the first nine, decoded with the platform
     * default charset. On an error or no response the string is empty.
     */
    public void getPVersion(int requestId, final StandAloneVersionCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DEVICE_PVERSION);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {

            byte info[] = new byte[20];
            System.arraycopy(responseHeader, 0, info, 0, 20);
            headerPacket.setBytes(info);

            if (headerPacket.getErrorCode() == 0x0000) {
                byte info2[] = new byte[9];
                System.arraycopy(responseHeader, 20, info2, 0, info2.length);
                byte sub[] = new byte[8];
                System.arraycopy(responseHeader, 29, sub, 0, sub.length);
                String serialNumber = new String(sub);
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), serialNumber);
            } else
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), "");
        } else {
            onFingerPrintListener.onResult(requestId, 1006, "");
        }
    }

    /**
     * Reads the 8-byte password stored under pid. Zero bytes are dropped and the rest reversed,
     * which undoes the reversed, zero-padded block that setPassword and verifyPassword send:
     * stored '4','3','2','1',0,0,0,0 gives "1234". The reply's param1 and param2 are passed on
     * with the text.
     */
    public void getPassword(int requestId, int pid, final StandAlonePasswordCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_PW);
        headerPacket.setParam1(pid);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {

            byte info[] = new byte[20];
            System.arraycopy(responseHeader, 0, info, 0, 20);
            headerPacket.setBytes(info);

            if (headerPacket.getErrorCode() == 0) {
                byte info2[] = new byte[8];
                System.arraycopy(responseHeader, 20, info2, 0, 8);
                StringBuilder sb = new StringBuilder(responseHeader.length);
                for (byte a : info2) {
                    if (a != 0) {
                        sb.append(Character.toString((char) a));
                    }
                }

                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), headerPacket.getParam1(), headerPacket.getParam2(), sb.reverse().toString());
            } else {
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), -1, -1, null);
            }
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, null);
        }
    }

    /**
     * Fetches one stored record. On success the template is the payload after the 20-byte header,
     * and the pid passed in is echoed back.
     */
    public void getRecord(int requestId, int pid, final StandAloneRecordCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_GET_REC);
        headerPacket.setParam1(pid);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            byte info[] = new byte[20];
            System.arraycopy(responseHeader, 0, info, 0, 20);
            headerPacket.setBytes(info);

            if (headerPacket.getErrorCode() == 0x0000) {
                int templateLen = responseHeader.length - 20;
                byte template[] = new byte[templateLen];
                System.arraycopy(responseHeader, 20, template, 0, template.length);

                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), pid, template);
            } else {
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), -1, null);
            }
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, null);
        }
    }

    /**
     * Downloads every stored record: CMD_DB_GET_FIRSTREC for the first, then CMD_DB_GET_NEXTREC
     * until the device answers error code 11, which ends the list and is reported as success with
     * the records joined in arrival order. Any other error, or a missing response at any point,
     * reports failure with a null array and discards what was collected.
     */
    public void getRecordAll(int requestId, final StandAloneRecordCallback onFingerPrintListener
    ) {

        ArrayList<byte[]> all = new ArrayList<>();

        HeaderPacket headerPacket = new HeaderPacket();
        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_GET_FIRSTREC);
        headerPacket.setHeaderCheckSum();
        byte[] response = setFuncCommand(headerPacket, null);

        if (response != null) {
            byte info[] = new byte[20];
            System.arraycopy(response, 0, info, 0, 20);
            headerPacket.setBytes(info);

            if (headerPacket.getErrorCode() == 0x0000) {
                int firstTemplateLen = response.length - 20;
                byte firstTemplate[] = new byte[firstTemplateLen];
                System.arraycopy(response, 20, firstTemplate, 0, firstTemplate.length);
                all.add(firstTemplate);

                // Fetch records until the device reports the end of the list.
                while (true) {
                    HeaderPacket headerPacketNext = new HeaderPacket();
                    headerPacketNext.setStart(START);
                    headerPacketNext.setCommand(CMD_DB_GET_NEXTREC);
                    headerPacketNext.setHeaderCheckSum();
                    byte[] nextResponse = setFuncCommand(headerPacketNext, null);

                    int nextResponseLen = 0;
                    if (nextResponse != null) {
                        byte nextInfo[] = new byte[20];
                        System.arraycopy(nextResponse, 0, nextInfo, 0, 20);
                        nextResponseLen = nextResponse.length - 20;
                        headerPacketNext.setBytes(nextInfo);
                    } else {
                        onFingerPrintListener.onResult(requestId, 1006, -1, null);
                        break;
                    }

                    if (headerPacketNext.getErrorCode() == 0x0000) {
                        int nextTemplateLen = nextResponseLen;
                        byte nextTemplate[] = new byte[nextTemplateLen];
                        System.arraycopy(nextResponse, 20, nextTemplate, 0, nextTemplate.length);
                        all.add(nextTemplate);

                    } else {
                        // Three records of 500, 520 and 510 bytes are joined into 1530 bytes,
                        // placed at offsets 0, 500 and 1020.
                        if (headerPacketNext.getErrorCode() == 11) {
                            int length = 0;
                            for (byte[] temp : all) {
                                length += temp.length;
                            }
                            byte[] result = new byte[length];
                            int from = 0;
                            for (int i = 0; i < all.size(); i++) {
                                System.arraycopy(all.get(i), 0, result, from, all.get(i).length);
                                from += all.get(i).length;
                            }
                            onFingerPrintListener.onResult(requestId, 0, -1, result);
                        } else {
                            onFingerPrintListener.onResult(requestId, headerPacketNext.getErrorCode(), -1, null);
                        }
                        break;
                    }
                }
            } else {
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), -1, null);
            }

        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, null);
        }
    }

    /**
     * Sends CMD_GET_MASTER_COUNT when isMaster is true, CMD_GET_REC_COUNT otherwise; getIDList
     * sends the same command first. A device error replaces all three values with -1.
     */
    public void getRecordCount(int requestId, boolean isMaster, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        if (isMaster) {
            headerPacket.setCommand(CMD_GET_MASTER_COUNT);
        } else {
            headerPacket.setCommand(CMD_GET_REC_COUNT);
        }
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);

            if (headerPacket.getErrorCode() == 0)
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                        headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
            else
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                        -1, -1, -1);
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Reads the SI_REGISTER_QUALITY value that setRegisterQuality writes.
     */
    public void getRegisterQuality(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_SYSTEM_INFO);
        headerPacket.setParam1(SI_REGISTER_QUALITY);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * isReg picks which level is read: SI_SECURITY_LEVEL when true, SI_SECURITY_LEVEL_IDENTIFY
     * when false. setSecurityLevel makes the same choice.
     */
    public void getSecurityLevel(int requestId, boolean isReg, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_SYSTEM_INFO);
        if (isReg)
            headerPacket.setParam1(SI_SECURITY_LEVEL);
        else
            headerPacket.setParam1(SI_SECURITY_LEVEL_IDENTIFY);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * Reads the template record count with CMD_GET_TPREC_COUNT. As with the other counts, the
     * values become -1 unless the error code is 0.
     */
    public void getTemplateRecordCount(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_TPREC_COUNT);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            if (headerPacket.getErrorCode() == 0)
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                        headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
            else
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                        -1, -1, -1);
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Reads the SI_TEMPLATE_TYPE value; setTemplateType writes the same key.
     */
    public void getTemplateType(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_SYSTEM_INFO);
        headerPacket.setParam1(SI_TEMPLATE_TYPE);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Asks how many finger records exist for fid and reports the reply unchanged.
     */
    public void getUserFingerCount(int requestId, int fid, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_USER_FPREC_COUNT);
        headerPacket.setParam1(fid);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Reads SI_VERIFY_QUALITY, the key that setVerifyIdentifyQuality writes.
     */
    public void getVerifyIdentifyQuality(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_SYSTEM_INFO);
        headerPacket.setParam1(SI_VERIFY_QUALITY);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * Returns the board version that boardInit stored during initDevice; it is empty until that
     * step succeeds, and no transfer happens here.
     */
    public String getVersion() {
        return version;
    }

    /**
     * Asks the device for its version with CMD_GET_VERSION and joins param1 and param2 with a dot,
     * so 3 and 12 give "3.12". This is separate from the board version that getVersion() returns.
     */
    public void getVersion(int requestId, final StandAloneVersionCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_GET_VERSION);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            if (headerPacket.getErrorCode() == 0) {
                String firmwareVersion = headerPacket.getParam1() + "." + headerPacket.getParam2();
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), firmwareVersion);
            } else
                onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(), "");
        } else {
            onFingerPrintListener.onResult(requestId, 1006, "");
        }
    }

    /**
     * Sends CMD_FP_IDELETE with no parameters and waits up to TIMEOUT_FINGER. With no response,
     * the callback gets 1006 plus the request header's values.
     */
    public void iDeleteFinger(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_IDELETE);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Waits up to TIMEOUT_FINGER for CMD_FP_IDENTIFY to match a live finger and reports the reply.
     * When nothing comes back, the values passed are those of the request header just built.
     */
    public void identifyFinger(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_IDENTIFY);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Starts master identification with count in param1. The matching end command is a separate
     * identifyFingerMasterEnd call that the caller makes.
     */
    public void identifyFingerMaster(int requestId, int count, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_IDENTIFY_MASTER);
        headerPacket.setParam1(count);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }

    }

    /**
     * Sends CMD_FP_IDENTIFY_MASTER_END. identifyFingerMaster never triggers it, so the caller
     * decides when it goes out.
     */
    public void identifyFingerMasterEnd(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_IDENTIFY_MASTER_END);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Identifies a template sent as extra data rather than a live finger, so the response is
     * awaited with the default timeout only.
     */
    public void identifyTemplate(int requestId, byte[] templateData, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_IDENTIFY);
        headerPacket.setExtraDataLen(templateData.length);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, templateData);
        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }


    /**
     * Template counterpart of identifyFingerMaster: count in param1, template as extra data,
     * closed by a separate identifyTemplateMasterEnd call.
     */
    public void identifyTemplateMaster(int requestId, int count, byte[] templateData, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_IDENTIFY_MASTER);
        headerPacket.setParam1(count);
        headerPacket.setExtraDataLen(templateData.length);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, templateData);
        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }

    }

    /**
     * Ends template master identification, waiting up to TIMEOUT_FINGER even though it sends no
     * template.
     */
    public void identifyTemplateMasterEnd(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_IDENTIFY_MASTER_END);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);
        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Runs the control-channel setup in a fixed order and stops at the first failure. The steps
     * are board init (which also records the version), CMOS init, reading the LED PWM settings,
     * then setting the channel in entry 0 to 50 and the channel in entry 2 to 30. True means every
     * step succeeded, including both PWM echoes.
     */
    public boolean initDevice() {
        if (!boardInit()) {
            return false;
        }
        if (!CMOSInit()) {
            return false;
        }


        byte[] ledPwm = getLedPwm();
        if (ledPwm == null) return false;
        if (!setLedPwm(ledPwm[0], (byte) 50)) return false;
        if (!setLedPwm(ledPwm[2], (byte) 30)) return false;

        return true;
    }

    /**
     * Sends CMD_DEVICE_INITIALIZE as a function command. It is separate from initDevice, which
     * uses only control transfers.
     */
    public void initializeDevice(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DEVICE_INITIALIZE);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Asks whether fid is registered; the answer comes back in the error code and parameters,
     * passed on unchanged.
     */
    public void isRegisteredUser(int requestId, int fid, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_IS_REGISTERED_USER);
        headerPacket.setParam1(fid);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, null);

        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * Polls the sensor with CTL_GET_OPTION and returns true when byte 2 of the control response is
     * 0. A failed transfer also returns false, so false means either no touch or no answer.
     */
    public boolean onTouch() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_OPTION, (byte) 0x00, (byte) 0xff, (byte) 0, (byte) 0);

        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = message.getCommandData().array();
            return data[2] == 0;
        }
        return false;
    }

    /**
     * Requests 28 (0x1C) sensor EEPROM bytes, reads them from the bulk IN endpoint, and fills
     * cropSizeArr from bytes 12 to 27 as eight little-endian 16-bit values, each halved. Returns
     * true once the control transfer succeeds. It has to run before
     * restoreWidthHeightSimultaneously, which depends on these values.
     */
    public boolean readEEPROM() {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_LOAD_SENSOR_EEPROM, (byte) 0, (byte) 0, (byte) 0x1C, (byte) 0);
        if (message.sendCommand(mUsbDeviceConnection)) {
            byte[] data = new byte[28];
            ioRead(data);
            ByteBuffer buffer = ByteBuffer.allocate(Short.BYTES);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(data[12]);
            buffer.put(data[13]);
            buffer.position(0);
            // Bytes 0x40 0x01 give 320, stored as 160. getShort is signed, so values from 0x8000
            // up come out negative, and integer division truncates toward zero.
            cropSizeArr[0] = buffer.getShort() / 2;
            buffer.position(0);
            // clear resets position and limit so the same two-byte buffer can take the next pair.
            buffer.clear();
            buffer.put(data[14]);
            buffer.put(data[15]);
            buffer.position(0);
            cropSizeArr[1] = buffer.getShort() / 2;
            buffer.position(0);
            buffer.clear();
            buffer.put(data[16]);
            buffer.put(data[17]);
            buffer.position(0);
            cropSizeArr[2] = buffer.getShort() / 2;
            buffer.position(0);
            buffer.clear();
            buffer.put(data[18]);
            buffer.put(data[19]);
            buffer.position(0);
            cropSizeArr[3] = buffer.getShort() / 2;
            buffer.position(0);
            buffer.clear();
            buffer.put(data[20]);
            buffer.put(data[21]);
            buffer.position(0);
            cropSizeArr[4] = buffer.getShort() / 2;
            buffer.position(0);
            buffer.clear();
            buffer.put(data[22]);
            buffer.put(data[23]);
            buffer.position(0);
            cropSizeArr[5] = buffer.getShort() / 2;
            buffer.position(0);
            buffer.clear();
            buffer.put(data[24]);
            buffer.put(data[25]);
            buffer.position(0);
            cropSizeArr[6] = buffer.getShort() / 2;
            buffer.position(0);
            buffer.clear();
            buffer.put(data[26]);
            buffer.put(data[27]);
            buffer.position(0);
            cropSizeArr[7] = buffer.getShort() / 2;
            return true;
        }
        return false;
    }

    /**
     * Sends CMD_DEVICE_RESET and reports the reply, or 1006 with -1 values when none arrives.
     */
    public void resetDevice(int requestId, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DEVICE_RESET);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * Resamples a captured image into RAW_WIDTH by RAW_HEIGHT bytes using bilinear interpolation
     * with a shear and a vertical skew, then rotates and inverts it. temp must hold width times
     * height bytes from the last capture, and cropSizeArr must already be filled by readEEPROM.
     * Target pixels that map outside the source get 0 before inversion.
     */
    public byte[] restoreWidthHeightSimultaneously(byte[] temp) {
        int width2 = width / 2;
        int height2 = height / 2;

        // The crop origin is entries 0 and 1. The horizontal size runs from entry 0 to entry 2 and
        // the vertical size from entry 1 to entry 5; the half sizes centre the sampling on the
        // crop area.
        int xStart = cropSizeArr[0];
        int yStart = cropSizeArr[1];
        int xSize = cropSizeArr[2] - xStart;
        int ySize = cropSizeArr[5] - yStart;
        int xHalf = xSize / 2;
        int yHalf = ySize / 2;

        double skewY = 0.07;

        // 158 * 0.07 - 0.5 = 10.56, so the vertical offset is yStart minus 10.56, truncated:
        // yStart 40 gives 29.
        int offsetY = (int) (yStart - (158 * skewY - 0.5));
        // These ratios set the source step per target step. With xSize 206, coefficientX is 412 /
        // 206 = 2, so each target x step moves 0.5 source columns.
        float coefficientX = (float) RAW_HEIGHT / xSize;
        float coefficientY = (float) RAW_WIDTH / ySize;
        int halfWidth = RAW_WIDTH / 2;
        int halfHeight = RAW_HEIGHT / 2;

        byte[] result = new byte[RAW_WIDTH * RAW_HEIGHT];
        Arrays.fill(result, (byte) 0x00);
        // Target coordinates are centred: y runs from -158 to 157 and x from -206 to 205.
        for (int y = -halfWidth; y < halfWidth; y++) {
            for (int x = -halfHeight; x < halfHeight; x++) {
                // These ratios depend only on cropSizeArr and are the same for every pixel. If
                // entries 5 and 1, or 7 and 3, are equal, the divisor is zero and the floating
                // division gives an infinite or NaN ratio.
                double widthV = (float) (cropSizeArr[4] - cropSizeArr[0]) / (cropSizeArr[5] - cropSizeArr[1]);
                double heightV = (float) (cropSizeArr[6] - cropSizeArr[2]) / (cropSizeArr[7] - cropSizeArr[3]);

                double oValue;
                // oValue shears each column in proportion to how far down the row lies (y +
                // halfWidth, from 0 to 315) and how far x is from the centre. The right half uses
                // heightV; the left half uses widthV with an extra -0.5.
                if (x > 0)
                    oValue = heightV * (y + halfWidth) * ((float) x / halfHeight);
                else
                    oValue = -widthV * (y + halfWidth) * ((float) x / halfHeight) - 0.5;

                double xAngle = x / coefficientX + oValue;
                // The vertical source position adds 7 percent of the distance from the centre,
                // stretching rows away from the middle: y = 100 with coefficientY 1 gives 107.
                double yAngle = y / coefficientY + (y < 0 ? -y : y) * skewY;

                // Non-whole values round toward negative infinity: -2.3 gives -3 with ratio 0.7.
                // Zero and negative whole numbers also drop by one, so -2.0 gives -3 with ratio
                // 1.0. That puts all the weight on the second neighbour and yields the same value.
                int row = yAngle > 0 ? (int) yAngle : (int) yAngle - 1;
                int column = xAngle > 0 ? (int) xAngle : (int) xAngle - 1;

                double rowRatio = yAngle - row;
                double columnRatio = xAngle - column;
                int value;

                // Bilinear interpolation of the four neighbouring source pixels.
                if (row >= -height2 && row < height2 && column >= -width2 && column < width2) {
                    // Only positions within half the captured size of the centre are sampled. The
                    // index adds the crop centre (xHalf + xStart across, yHalf + offsetY down) to
                    // the centred row and column. t1 to t4 are the pixels at (row, column), (row,
                    // column + 1), (row + 1, column) and (row + 1, column + 1).
                    double columnRatioR = 1.0 - columnRatio;

                    int index = (row + yHalf + offsetY) * width + column;
                    int t1 = temp[index + xHalf + xStart] & 0xFF;
                    int t2 = temp[index + 1 + xHalf + xStart] & 0xFF;

                    int nextIndex = (row + 1 + yHalf + offsetY) * width + column;
                    int t3 = temp[nextIndex + xHalf + xStart] & 0xFF;
                    int t4 = temp[nextIndex + 1 + xHalf + xStart] & 0xFF;

                    // With rowRatio 0.25 and columnRatio 0.5, t1 and t2 each weigh 0.375 and t3
                    // and t4 each weigh 0.125.
                    value = (int) ((1.0 - rowRatio) * (t1 * columnRatioR + t2 * columnRatio)
                            + rowRatio * (columnRatioR * t3 + columnRatio * t4));
                } else {
                    value = 0;
                }
                // An interpolated value lies between its neighbours, so the clamp to 0..255 only
                // guards the byte conversion.
                if (value < 0)
                    value = 0;

                if (value > 255)
                    value = 255;

                // The intermediate image has RAW_WIDTH rows of RAW_HEIGHT columns, with target (y,
                // x) at row y + 158, column x + 206.
                result[RAW_HEIGHT * (y + halfWidth) + (x + halfHeight)] = (byte) value;
            }
        }

        // Rotate by 90 degrees and invert the pixel values.
        byte[] resultReverse = new byte[RAW_WIDTH * RAW_HEIGHT];
        // Source row y, column x lands at row x, column 315 - y of an image with RAW_HEIGHT rows
        // of RAW_WIDTH columns. That is a clockwise turn, so the top-left pixel moves to the
        // top-right. The bitwise NOT maps 0 to 255 and 200 to 55, so unmapped pixels end up 255.
        for (int y = 0; y < RAW_WIDTH; y++) {
            for (int x = 0; x < RAW_HEIGHT; x++) {
                resultReverse[RAW_WIDTH * x + (RAW_WIDTH - y - 1)] = (byte) ~result[RAW_HEIGHT * y + x];
            }
        }

        return resultReverse;
    }

    /**
     * Writes timeout as param1 with param2 fixed at 1; getCaptureTimeout sends the matching read
     * command.
     */
    public void setCaptureTimeout(int requestId, int timeout, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_CAPTURE_TIMEOUT);
        headerPacket.setParam1(timeout);
        headerPacket.setParam2(1);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Sends the on/off switch in param1 and the level in param2, passed through without range
     * checks.
     */
    public void setCheckSimilarFinger(int requestId, int isOn, int level, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_CHECK_SIMILAR_FP_REGISTER);
        headerPacket.setParam1(isOn);
        headerPacket.setParam2(level);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Selects one of three LED settings. Channel 1 is always set to 0x32 (50), and channel 2 to
     * 0x0A, 0x1E or 0x37 (10, 30 or 55) for index 0, 1 or 2. Any other index sends nothing. Unlike
     * initDevice, the channels here are fixed rather than read from getLedPwm.
     */
    public void setExposure(int index) {
        switch (index) {
            case 0:
                setLedPwm((byte) 0x01, (byte) 0x32);
                setLedPwm((byte) 0x02, (byte) 0x0A);
                break;
            case 1:
                setLedPwm((byte) 0x01, (byte) 0x32);
                setLedPwm((byte) 0x02, (byte) 0x1E);
                break;
            case 2:
                setLedPwm((byte) 0x01, (byte) 0x32);
                setLedPwm((byte) 0x02, (byte) 0x37);

                break;
        }
    }


    /**
     * Switches the LED with a 1 or 0 in the first value byte. The result says only whether the
     * control transfer went through; the response content is not checked.
     */
    public boolean setLED(boolean ledOn) {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_LED, ledOn ? (byte) 1 : (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        return message.sendCommand(mUsbDeviceConnection);
    }

    /**
     * Writes a system value: CMD_SET_SYSTEM_INFO with the SI_LFD_LEVEL key in param1 and the new
     * level in param2. The set methods below follow the same key-value pattern.
     */
    public void setLFDLevel(int requestId, int level, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_SYSTEM_INFO);
        headerPacket.setParam1(SI_LFD_LEVEL);
        headerPacket.setParam2(level);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Writes use as the SI_USING_MASTER_AUTHENTICATION value; getMasterAuth reads it back.
     */
    public void setMasterAuth(int requestId, int use, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_SYSTEM_INFO);
        headerPacket.setParam1(SI_USING_MASTER_AUTHENTICATION);
        headerPacket.setParam2(use);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Stores up to 8 password characters under userId, written last to first into a zero-padded
     * 8-byte block, so "1234" becomes '4','3','2','1',0,0,0,0. With more than 8 characters only
     * the last 8 are kept: "123456789" stores '9' down to '2', and getPassword later returns
     * "23456789". Each char is cut to its low byte.
     */
    public void setPassword(int requestId, int userId, boolean isMaster, boolean isOverwrite, String ps, final StandAloneCallback onFingerPrintListener
    ) {

        byte[] psB = new byte[8];
        for (int i = 0; i < Math.min(ps.length(), psB.length); i++) psB[i] = (byte) ps.charAt(ps.length() - 1 - i);

        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_PW_ADD);
        headerPacket.setParam1(userId);

        // param2 holds overwrite in byte 1 and master in byte 3, the same layout enrollFinger uses
        // for its flags.
        byte[] param2 = new byte[4];
        if (isOverwrite)
            param2[1] = 1;
        else
            param2[1] = 0;

        if (isMaster)
            param2[3] = 1;
        else
            param2[3] = 0;

        headerPacket.setParam2(param2);
        // The extra length is always 8, matching the fixed password block sent after the header.
        headerPacket.setExtraDataLen(8);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, psB);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Writes level under SI_REGISTER_QUALITY; getRegisterQuality reads that key.
     */
    public void setRegisterQuality(int requestId, int level, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_SYSTEM_INFO);
        headerPacket.setParam1(SI_REGISTER_QUALITY);
        headerPacket.setParam2(level);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * isReg picks the key, SI_SECURITY_LEVEL or SI_SECURITY_LEVEL_IDENTIFY, just as
     * getSecurityLevel does, and level goes in param2.
     */
    public void setSecurityLevel(int requestId, boolean isReg, int level, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_SYSTEM_INFO);

        if (isReg)
            headerPacket.setParam1(SI_SECURITY_LEVEL);
        else
            headerPacket.setParam1(SI_SECURITY_LEVEL_IDENTIFY);

        headerPacket.setParam2(level);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Writes type under SI_TEMPLATE_TYPE, the key getTemplateType reads.
     */
    public void setTemplateType(int requestId, int type, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_SYSTEM_INFO);
        headerPacket.setParam1(SI_TEMPLATE_TYPE);
        headerPacket.setParam2(type);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Writes level under SI_VERIFY_QUALITY, the key getVerifyIdentifyQuality reads.
     */
    public void setVerifyIdentifyQuality(int requestId, int level, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_SET_SYSTEM_INFO);
        headerPacket.setParam1(SI_VERIFY_QUALITY);
        headerPacket.setParam2(level);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null);
        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006, -1, -1, -1);
        }
    }

    /**
     * One-to-one check of a live finger against fid, waiting up to TIMEOUT_FINGER. With no
     * response, the callback gets the request header's values, so param1 is the fid that was sent.
     */
    public void verifyFinger(int requestId, int fid, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_VERIFY);
        headerPacket.setParam1(fid);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, null, TIMEOUT_FINGER);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Sends a template as extra data with CMD_FP_MIN_VERIFY. No timeout argument is given, so the
     * response header is awaited with the default timeout.
     */
    public void verifyFingerAndTemplate(int requestId, byte[] temp, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_FP_MIN_VERIFY);
        headerPacket.setExtraDataLen(temp.length);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, temp);
        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }
    }

    /**
     * Encodes ps exactly as setPassword does, reversed and zero-padded to 8 bytes, so the same
     * string always produces the same block setPassword sent.
     */
    public void verifyPassword(int requestId, int pid, String ps, final StandAloneCallback onFingerPrintListener
    ) {
        byte[] psB = new byte[8];

        for (int i = 0; i < Math.min(ps.length(), psB.length); i++) psB[i] = (byte) ps.charAt(ps.length() - 1 - i);

        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_PW_VERIFY);
        headerPacket.setParam1(pid);
        headerPacket.setExtraDataLen(8);
        headerPacket.setHeaderCheckSum();

        byte[] responseHeader = setFuncCommand(headerPacket, psB);

        if (responseHeader != null) {
            headerPacket.setBytes(responseHeader);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    -1, -1, -1);
        }
    }

    /**
     * Checks a supplied template against the record for fid with CMD_DB_VERIFY, with fid in param1
     * and the template as extra data; it uses the default timeout.
     */
    public void verifyTemplate(int requestId, int fid, byte[] temp, final StandAloneCallback onFingerPrintListener
    ) {
        HeaderPacket headerPacket = new HeaderPacket();

        headerPacket.setStart(START);
        headerPacket.setCommand(CMD_DB_VERIFY);
        headerPacket.setParam1(fid);
        headerPacket.setExtraDataLen(temp.length);
        headerPacket.setHeaderCheckSum();

        byte[] response = setFuncCommand(headerPacket, temp);
        if (response != null) {
            headerPacket.setBytes(response);
            onFingerPrintListener.onResult(requestId, headerPacket.getErrorCode(),
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        } else {
            onFingerPrintListener.onResult(requestId, 1006,
                    headerPacket.getwParam(), headerPacket.getParam1(), headerPacket.getParam2());
        }

    }
}
