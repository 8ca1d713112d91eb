/*
 * Drives a USB fingerprint scanner over two channels: vendor control requests on endpoint zero,
 * sent through the shared UsbScannerMessage, and command packets exchanged on one bulk OUT and one
 * bulk IN endpoint. Almost every public operation builds a HeaderPacket and hands it, with an
 * optional payload, to setFuncCommand. That method announces the total length by control request,
 * writes the packet, reads a 20-byte reply header and fetches any extra reply data through
 * getExtraData; the operation then decodes the reply into a callback. Every call blocks its thread
 * for up to its bulk timeouts and invokes its callback on that same thread before returning. The
 * message object, the width and height fields and the reused image buffer are shared by all calls
 * with no locking, so commands have to run one at a time. initDevice is the only path that fills
 * the version string.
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
 * An instance is bound to a connection and interface that the caller has already opened, and no
 * method here closes or releases them.
 */
public class NScanFA {
    static final String TAG = "NScanFA";
    /**
     * Written by setStart into every outgoing HeaderPacket built in this class.
     */
    static final byte START = 0x02;
    Context context;
    /**
     * ioRead and ioWrite test this for null and return -1 without touching USB, so a null
     * connection turns every bulk command into a missing reply (code 1006).
     */
    protected UsbDeviceConnection mUsbDeviceConnection;
    /**
     * Chosen once in the constructor and never reassigned: every bulk write goes to mEndpointOut
     * and every bulk read comes from mEndpointIn.
     */
    private final UsbEndpoint mEndpointOut;
    private final UsbEndpoint mEndpointIn;
    /**
     * When several bulk endpoints share a direction, the last one in endpoint order wins, because
     * each match overwrites the earlier choice. If either direction is missing, the constructor
     * throws before the endpoint fields are set, so any instance that exists has both endpoints.
     */
    public NScanFA(Context context, UsbDeviceConnection connection, UsbInterface intf) {
        this.context= context;
        this.mUsbDeviceConnection = connection;
        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        // look for our bulk endpoints
        for (int i = 0; i < intf.getEndpointCount(); i++) {
            // Each endpoint is logged through Trace as it is examined, including endpoints that
            // are not bulk.
            UsbEndpoint ep = intf.getEndpoint(i);
            Trace.e("ENDPOINT " + ep.toString());
            // Endpoints that are not bulk are ignored, and any bulk endpoint whose direction is
            // not USB_DIR_OUT is taken as the IN endpoint.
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
        mEndpointOut = epOut;
        mEndpointIn = epIn;

        // Created last, after endpoint selection has succeeded. Every control request in the class
        // reuses this one object.
        message = new UsbScannerMessage();

    }
    /******************************************************************************
     *	Private Member Variables
     ******************************************************************************/
    private byte CTL_GET_EXTRA_DATA = (byte) 0xE1;
    /**
     * Vendor request codes given to message.setCommand as the request byte. Each one used here is
     * paired with the request type in CTL_BM_REQUEST_TYPE_IN.
     */
    private byte CTL_SET_LED = (byte) 0xC4;
    private byte CTL_LOAD_SENSOR_EEPROM = (byte) 0xD2;
    private byte CTL_SET_LEDPWM = (byte) 0xD7;
    private byte CTL_GET_LEDPWM = (byte) 0xD8;
    private byte CTL_GET_IMAGE_CL = (byte) 0xDB;
    private byte CTL_SET_FUNC_COMMAND = (byte) 0xE0;
    private byte CTL_GET_OPTION = (byte) 0xC1;
    private byte CTL_BOARD_INIT = (byte) 0xC2;
    private byte CTL_CMOS_INIT = (byte) 0xC3;
    private byte CTL_GET_CIMAGE = (byte) 0xD9;
    /**
     * Shared by all control requests. A reply is read through getCommandData right after
     * sendCommand, before the next setCommand reuses the object.
     */
    protected UsbScannerMessage message;
    /**
     * In the USB setup-packet encoding, 0xC0 means device-to-host, vendor type, device recipient.
     * It is used even for requests whose purpose is to pass a value, such as setLED.
     */
    private byte CTL_BM_REQUEST_TYPE_IN = (byte) 0xC0;
    /**
     * Stays empty until boardInit succeeds, and getVersion() returns it as is.
     */
    private String version = "";
    /**
     * Both start at -1 and are overwritten by getCImage, getColorImage and any CMD_GET_IMAGE reply
     * in setFuncCommand. getFingerImage reads them straight after that reply has set them.
     */
    private int width = -1;
    private int height = -1;
    private int IMG_CNT = 32;
    /**
     * 16 KB is the bulk chunk size for image reads and for getExtraData. With IMG_CNT chunks it
     * gives a 32 * 16384 = 524288-byte frame buffer.
     */
    private int IMG_LEN = 16 * 1024;
    /**
     * One buffer is reused by getCImage and getColorImage and returned to callers directly, so the
     * array a caller holds is overwritten by the next image call.
     */
    private byte totalArr[] = new byte[IMG_CNT * IMG_LEN];
    /**
     * Command bytes placed in the HeaderPacket command field. setFuncCommand compares a reply's
     * command with CMD_GET_IMAGE to decide how to size its payload.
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
     * Selectors sent as param1 of CMD_GET_SYSTEM_INFO or CMD_SET_SYSTEM_INFO. The set variant
     * carries the new value in param2.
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
    private byte CMD_PW_DELETE = 0x6F;
    private byte CMD_DB_DELETE_REC = 0x72;
    private byte CMD_DB_GET_REC = 0x73;
    private byte CMD_DB_GET_FIRSTREC = 0x74;
    private byte CMD_DB_GET_NEXTREC = 0x75;
    private byte CMD_DB_DELETE_ALL = 0x76;
    private byte CMD_DB_VERIFY = 0x78;
    private byte CMD_DB_IDENTIFY = 0x79;
    private byte CMD_DB_IDENTIFY_MASTER = 0x7B;
    private byte CMD_DB_IDENTIFY_MASTER_END = 0x7C;
    private byte CMD_DB_GET_ID_LIST = 0x7D;
    private byte CMD_DB_GET_MASTER_LIST = 0x7E;
    private byte CMD_DEVICE_INITIALIZE = (byte) 0x88;
    private byte CMD_DB_NEW_ADD_REC_EX = (byte) 0xAF;
    private byte CMD_DB_NEW_ADD_REC = (byte) 0xB0;
    /******************************************************************************
     *	Private Member Functions
     ******************************************************************************/

    private boolean CMOSInit() {
        // Sends CTL_CMOS_INIT with zero value and index and reports only whether the control
        // transfer succeeded. No reply bytes are read.
        boolean bResult = false;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_CMOS_INIT, (short) 0, (short) 0);

        bResult = message.sendCommand(mUsbDeviceConnection);

        return bResult;

    }



    /**
     * Second step of a multi-template addFinger. It sends CMD_FP_ADD_END for the same id with the
     * 30-second reply wait and passes the device's answer to the callback. If no reply arrives, it
     * reports 1006 together with the fields still held by the request header.
     */
    private void addFingerEnd(int requestId, int id, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_ADD_END);
        hp.setParam1(id);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());
    }

    /**
     * Sends CTL_BOARD_INIT and, on success, builds version from the first two reply bytes read as
     * unsigned decimals. For example, reply bytes 0x01, 0x0A give "1.10". initDevice calls this
     * first.
     */
    private boolean boardInit() {
        boolean bResult = false;
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_BOARD_INIT, (short) 0, (short) 0);

        bResult = message.sendCommand(mUsbDeviceConnection);
        if (bResult) {
            byte b[] = message.getCommandData().array();
            version = (b[0] & 0xFF) + "." + (b[1] & 0xFF);
        }
        return bResult;
    }

    /**
     * Joins two bytes big-endian, so {0x01, 0x02} gives 0x0102 = 258. The masks stop the sign
     * extension of a negative byte from spilling into the other half. setFuncCommand uses it to
     * turn each half of the length into a short.
     */
    private short byteToShort(byte[] bytes) {
        short result = 0;
        result |= (bytes[0] << 8) & 0XFF00;
        result |= (bytes[1]) & 0xFF;

        return result;
    }



    /**
     * Second step of a multi-template enrollFinger. The master flag goes here as a plain 1 or 0 in
     * param2, whereas the start command packs it into byte 3 of param2. The reply wait is 30
     * seconds, and a missing reply is reported as 1006 with -1 fields.
     */
    private void enrollUserEnd(int requestId,int id , boolean isMaster, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_REGISTER_END);
        hp.setParam1(id);

        if (isMaster) hp.setParam2(1); else hp.setParam2(0);

        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Asks the device by CTL_GET_EXTRA_DATA to stage the payload that belongs to the given reply
     * command, then reads it over bulk IN. The second byte of the control reply must echo the
     * command. If it does not, or the control transfer fails, or any bulk read comes up short, the
     * result is null.
     */
    private byte[] getExtraData(byte command, int size) {
        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_EXTRA_DATA, command, (byte) 0x0, (byte) 0, (byte) 0);
        boolean ret = message.sendCommand(mUsbDeviceConnection);

        byte returnBuffer[] = null;
        if (ret) {
            byte b[] = message.getCommandData().array();
            if (command == b[1]) {


                // Large payloads are read as whole IMG_LEN chunks followed by a remainder. For
                // size 40000, loop is 2 (32768 bytes) and last is 40000 - 32768 = 7232.
                if (size > IMG_LEN) {
                    int loop = size / IMG_LEN;
                    int last = size % IMG_LEN;

                    byte entirepacket[] = new byte[size];
                    for (int t = 0; t < loop; t++) {
                        byte[] databuff = new byte[IMG_LEN];
                        // Each chunk has to arrive complete. A negative return from ioRead also
                        // counts as short and abandons the whole payload.
                        if (ioRead(databuff) < databuff.length)
                            return null;

                        System.arraycopy(databuff, 0, entirepacket, t * IMG_LEN, IMG_LEN);
                    }
                    byte[] lastbuff = new byte[last];
                    if (ioRead(lastbuff) < last)
                        return null;

                    System.arraycopy(lastbuff, 0, entirepacket, loop * IMG_LEN, last);

                    returnBuffer = entirepacket;
                } else {
                    // A small payload is read into a full IMG_LEN buffer so that a longer transfer
                    // still fits, and only its first size bytes are kept. A size of 0 yields an
                    // empty array.
                    byte[] databuff = new byte[IMG_LEN];
                    if (ioRead(databuff) < size)
                        return null;


                    byte[] tempArr = new byte[size];
                    System.arraycopy(databuff, 0, tempArr, 0, size);
                    returnBuffer = tempArr;
                }
            }

        }
        return returnBuffer;
    }

    /**
     * Default bulk read with a 10-second timeout, used by every caller that does not wait for a
     * finger.
     */
    private int ioRead(byte[] in) {
        return ioRead(in, 10000);
    }

    /**
     * Returns the byte count from bulkTransfer, a negative value on failure, or -1 without a
     * connection. Callers compare the result against the expected length, so a failure reads as a
     * short transfer.
     */
    private int ioRead(byte[] in, int timeout) {
        if (mUsbDeviceConnection == null) {
            return -1;
        }

        return mUsbDeviceConnection.bulkTransfer(mEndpointIn, in, in.length, timeout);
    }

    /**
     * Bulk write with a fixed 10-second timeout. It returns the byte count, or -1 when there is no
     * connection.
     */
    private int ioWrite(byte[] out) {
        if (mUsbDeviceConnection == null) {
            return -1;
        }
        return mUsbDeviceConnection.bulkTransfer(mEndpointOut, out, out.length, 10000);
    }

    /**
     * Core bulk exchange. It returns the 20-byte reply header, followed by the reply payload when
     * the header announces one. It returns null if the control request fails, the header read is
     * short, the announced size is out of range or the payload read fails. Callers set the header
     * checksum before calling, and for a payload this method adds the payload checksum through
     * setExtraCheckSum.
     */
    private byte[] setFuncCommand(HeaderPacket rp, byte[] data, int timeout) {
        boolean ret = false;
        byte[] lenArr = null;

        if (data != null) {
            rp.setExtraCheckSum(rp.getCheckSum(data));
            // The announced length is header plus payload. Without a payload it is 20, the fixed
            // header size that the reply read also uses.
            lenArr = ByteBuffer.allocate(4).putInt(rp.getBytes().length + data.length).array();
        } else {
            lenArr = ByteBuffer.allocate(4).putInt(20).array();
        }

        // The 4-byte big-endian length is split into its high and low 16-bit halves for the two
        // short arguments of the control request. A 20-byte header plus an 8-byte password is 28 =
        // 0x0000001C, which gives halves 0x0000 and 0x001C.
        byte w_a[] = new byte[2];
        byte w_b[] = new byte[2];

        System.arraycopy(lenArr, 0, w_a, 0, 2);
        System.arraycopy(lenArr, 2, w_b, 0, 2);


        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_FUNC_COMMAND, byteToShort(w_a), byteToShort(w_b));
        ret = message.sendCommand(mUsbDeviceConnection);


        byte[] returnBuffer = null;
        if (ret) {

            // The packet is written only after the device accepts the length request, and header
            // and payload go out together in a single bulk write.
            if (rp.getBytes() != null && data != null) {
                byte[] temp = new byte[rp.getBytes().length + data.length];

                System.arraycopy(rp.getBytes(), 0, temp, 0, rp.getBytes().length);
                System.arraycopy(data, 0, temp, rp.getBytes().length, data.length);

                ioWrite(temp);
                Trace.e("요청 : " + getHexString(rp.getBytes()) + " + " + data.length + "Byte");
            } else if (rp.getBytes() != null && data == null) {
                ioWrite(rp.getBytes());
                Trace.e("요청 : " + getHexString(rp.getBytes()));
            }
            // Every reply begins with a 20-byte header read with the caller's timeout. Fewer
            // bytes, including a timeout, yields null.
            byte[] bb = new byte[20];

            if (ioRead(bb, timeout) < bb.length)
                return null;


            HeaderPacket hp = new HeaderPacket(bb);

            // A reply without extra data is returned as the bare 20-byte header.
            if(hp.getExtraDataLen()==0) {
                Trace.e("응답 : " + getHexString(hp.getBytes()));

                return bb;
            }
            // Image replies are sized from the reply's width times height, at one byte per pixel,
            // rather than from the extra length. The dimensions are also stored in the fields for
            // getFingerImage.
            if (hp.getCommand() == CMD_GET_IMAGE) {
                width = hp.getWidth();
                height = hp.getHeight();

                // Rejects zero or negative dimensions, and sizes whose 4-bytes-per-pixel bitmap
                // buffer in getBitmap would leave int range. For example, 50000 x 20000 needs
                // 4,000,000,000 bytes, which is above the limit, so the result is null.
                if (width <= 0 || height <= 0 || (long) width * height * 4 > Integer.MAX_VALUE - 20) {
                    return null;
                }

                byte[] returnData = getExtraData((byte) hp.getCommand(), width * height);
                if (returnData == null) {
                    return null;
                }
                Trace.e("응답 : " + getHexString(hp.getBytes()) + " + " + returnData.length + "Byte");

                // The result is laid out as the reply header followed by the payload, so callers
                // split it at offset 20.
                byte[] temp = new byte[width * height + 20];

                System.arraycopy(bb, 0, temp, 0, 20);
                System.arraycopy(returnData, 0, temp, 20, returnData.length);
                returnBuffer = temp;
            } else {
                // Other replies take the payload size from the header after checking its range. A
                // negative length, or one that would overflow the 20-byte prefix, gives null.
                if (hp.getExtraDataLen() < 0 || hp.getExtraDataLen() > Integer.MAX_VALUE - 20) {
                    return null;
                }
                byte[] returnData = getExtraData((byte) hp.getCommand(), hp.getExtraDataLen());
                if (returnData == null) {
                    return null;
                }
                Trace.e("응답 : " + getHexString(hp.getBytes()) + " + " + returnData.length + "Byte");

                byte[] temp = new byte[hp.getExtraDataLen() + 20];

                System.arraycopy(bb, 0, temp, 0, 20);
                System.arraycopy(returnData, 0, temp, 20, returnData.length);
                returnBuffer = temp;

            }


        }
        return returnBuffer;
    }

    /**
     * The default 10-second reply wait, used by commands that do not involve a finger on the
     * sensor.
     */
    private byte[] setFuncCommand(HeaderPacket rp, byte[] data) {
        return setFuncCommand(rp, data, 10000);
    }

    /******************************************************************************
     *	Public API Functions
     ******************************************************************************/

    public boolean initDevice() {
        // boardInit runs before CMOSInit, and a failure in either stops the sequence. The result
        // is true only when both control requests succeed.
        if(!boardInit())
            return false;

        if(!CMOSInit())
            return false;

        return true;
    }

    /**
     * Byte 1 of param2 carries the single-template flag. With one template, the start reply is
     * reported directly. With several, a successful start leads into addFingerEnd, whose result is
     * the only callback. A nonzero code from the start step is reported without sending the end
     * command.
     */
    public void addFinger(int requestId,int userId, boolean isSingleTemplate, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_ADD_START);
        hp.setParam1(userId);
        byte[] param2 = new byte[4];
        if (isSingleTemplate)
            param2[1] = 1;
        else
            param2[1] = 0;

        hp.setParam2(param2);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);

            short errorcode = hp.getErrorCode();
            if (errorcode == 0) {
                if (isSingleTemplate)
                    callback.onResult(requestId,errorcode,hp.getwParam(),hp.getParam1(),hp.getParam2());
                else {
                    addFingerEnd(requestId,userId,callback);
                }
            } else {
                callback.onResult(requestId,errorcode,hp.getwParam(),hp.getParam1(),hp.getParam2());
            }

        } else
            callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());
    }
    /**
     * The payload length is written into the header before the checksum is set. On success the
     * callback reports the caller's id as param1 instead of the reply's param1.
     */
    public void addRecord(int requestId,int id, byte[] data, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_NEW_ADD_REC);
        hp.setParam1(id);
        hp.setExtraDataLen(data.length);
        hp.setHeaderCheckSum();

        byte[] d = setFuncCommand(hp, data);
        if (d != null) {
            hp.setBytes(d);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),id,hp.getParam2());
        } else  callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());

    }

    /**
     * Expects back-to-back records. Each starts with a 4-byte signature that is checked, followed
     * by a little-endian int at bytes 4 to 7 giving the whole record's length. Each complete
     * record, signature included, goes out as the payload of its own CMD_DB_NEW_ADD_REC_EX. The
     * method stops at the first bad signature (code 45), device error or missing reply (1006). It
     * reports 0 only once len lands exactly on data.length, so empty data reports 0 without
     * sending anything.
     */
    public void addRecordAll(int requestId,byte[] data, StandAloneCallback callback) {
        int len = 0;
        while (true) {
            if (len == data.length)
                break;
            if ((data[len] & 0xFF) != 0xEE || (data[len + 1] & 0xFF) != 0xEE || (data[len + 2] & 0xFF) != 0x55 || (data[len + 3] & 0xFF) != 0x53) {
                callback.onResult(requestId,45,-1,-1,-1);
                return;
            }

            // Length example: bytes 0x40, 0x01, 0x00, 0x00 give 0x0140 = 320. The record then
            // spans data[len] to data[len + 319], and the next record starts at len + 320.
            byte b[] = new byte[]{data[len + 4], data[len + 5], data[len + 6], data[len + 7]};
            ByteBuffer buffer = ByteBuffer.allocate(4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.put(b);
            buffer.position(0);
            int slen = buffer.getInt();

            byte[] bb = new byte[slen];
            System.arraycopy(data, len, bb, 0, slen);
            len += slen;


            HeaderPacket hp = new HeaderPacket();
            hp.setStart(START);
            hp.setCommand(CMD_DB_NEW_ADD_REC_EX);
            hp.setExtraDataLen(slen);
            hp.setHeaderCheckSum();

            byte[] d = setFuncCommand(hp, bb);
            if (d != null) {
                hp.setBytes(d);
                // A zero code moves on to the next record. Records already sent stay on the device
                // when a later one fails.
                if (hp.getErrorCode() == 0) {
                    continue;
                } else {
                    callback.onResult(requestId,hp.getErrorCode(),-1,-1,-1);
                    return;
                }
            } else {
                callback.onResult(requestId,1006,-1,-1,-1);
                return;
            }
        }

        callback.onResult(requestId,0,-1,-1,-1);


    }
    /**
     * A header-only query with the default wait. All three reply fields are passed to the callback
     * unchanged.
     */
    public void checkExistMaster(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_IS_ROOT_MASTER);

        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);



    }
    /**
     * A header-only command. Its success or failure reaches the caller only through the error
     * code.
     */
    public void deleteAll(int requestId,StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_DELETE_ALL);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data!= null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);


    }
    /**
     * Sends the user id in param1 and reports the reply fields unchanged.
     */
    public void deletePassword(int requestId,int userId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_PW_DELETE);
        hp.setParam1(userId);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data!= null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);

    }
    /**
     * Sends the record number in param1 and reports the reply fields unchanged.
     */
    public void deleteRecord(int requestId,int recno, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_DELETE_REC);
        hp.setParam1(recno);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data!= null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);

    }
    /**
     * Byte 1 of param2 is the single-template flag and byte 3 the master flag. With several
     * templates, a successful start is followed by enrollUserEnd, whose reply is the only one
     * reported. The start step waits 30 seconds for its reply.
     */
    public void enrollFinger(int requestId,int userId, boolean isSingleTemplate, boolean isMaster, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_REGISTER_START);
        hp.setParam1(userId);
        byte[] param2 = new byte[4];
        if (isSingleTemplate)
            param2[1] = 1;
        else
            param2[1] = 0;
        if (isMaster)
            param2[3] = 1;
        else
            param2[3] = 0;
        hp.setParam2(param2);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);

            short errorcode = hp.getErrorCode();
            if (errorcode == 0) {
                if (isSingleTemplate)
                    callback.onResult(requestId,errorcode,hp.getwParam(),hp.getParam1(),hp.getParam2());
                else {
                    enrollUserEnd(requestId,userId, isMaster, callback);
                }
            } else {
                callback.onResult(requestId,errorcode,hp.getwParam(),hp.getParam1(),hp.getParam2());
            }

        } else callback.onResult(requestId,1006,-1,-1,-1);

    }


    /**
     * Returns null for null data. Otherwise it allocates a width x height ARGB_8888 bitmap and a
     * 4-bytes-per-pixel buffer, which for 256 x 360 is 368640 bytes. It hands the raw data and
     * that buffer's backing array to NScanFingerSDK.common_RawToRGB, then copies the buffer into
     * the bitmap from position 0.
     */
    public Bitmap getBitmap(byte[] data, int width, int height) {
        Bitmap bitmap = null;

        if (data != null) {

            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

            ByteBuffer dst = ByteBuffer.allocate(width * height * 4);
            NScanFingerSDK.common_RawToRGB(data, dst.array(), width, height);

            dst.position(0);
            bitmap.copyPixelsFromBuffer(dst);
        }
        return bitmap;
    }


    /**
     * Uses a control request rather than a bulk command packet. Reply bytes 2 and 3, each times 8,
     * become width and height, so 32 and 40 give 256 x 320.
     */
    public byte[] getCImage() {
        boolean ret = false;

        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_CIMAGE, (byte) 0x0, (byte) 0x0, (byte) 1, (byte) 0);
        ret = message.sendCommand(mUsbDeviceConnection);

        if(ret) {
            byte b[] = message.getCommandData().array();
            width = b[2]*8;
            height = b[3]*8;

            Arrays.fill(totalArr, (byte)0);

            // Always reads IMG_CNT chunks, whatever the reported size. Each chunk is copied in
            // full whatever ioRead returned, so a short read leaves zeros from the fresh chunk
            // buffer in totalArr.
            for (int i = 0; i < IMG_CNT; i++) {

                byte[] data = new byte[IMG_LEN];
                ioRead(data);
                System.arraycopy(data, 0, totalArr, i * IMG_LEN, IMG_LEN);

            }
            return totalArr;
        }

        return null;
    }
    /**
     * A header-only query with the default wait. The reply fields are reported unchanged.
     */
    public void getCaptureTimeout(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_CAPTURE_TIMEOUT);

        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);


        if (data!= null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);



    }

    /**
     * A header-only query. The reply fields are reported unchanged, or -1 for each when no reply
     * arrives.
     */
    public void getCheckSimilarFinger(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_CHECK_SIMILAR_FP_REGISTER);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data!= null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Same flow as getCImage, but it sends CTL_GET_IMAGE_CL with a first parameter of 1. It fills
     * and returns the same shared totalArr and sets the same width and height fields.
     */
    public byte[] getColorImage() {
        boolean ret = false;

        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_GET_IMAGE_CL, (byte) 1, (byte) 0, (byte) 1, (byte) 0);
        ret = message.sendCommand(mUsbDeviceConnection);

        if(ret) {
            byte b[] = message.getCommandData().array();
            width = b[2]*8;
            height = b[3]*8;

            Arrays.fill(totalArr, (byte)0);

            for (int i = 0; i < IMG_CNT; i++) {

                byte[] data = new byte[IMG_LEN];
                ioRead(data);
                System.arraycopy(data, 0, totalArr, i * IMG_LEN, IMG_LEN);

            }

            return totalArr;
        }

        return null;
    }

    /**
     * The size argument goes to the device as param1 and is echoed back as the callback's second
     * argument. The bitmap is built from the payload, using the width and height that
     * setFuncCommand stored while handling this reply. The reply wait is 30 seconds.
     */
    public void getFingerImage(int requestId,int size, StandAloneCaptureCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_IMAGE);
        hp.setParam1(size);

        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);


        if (data!= null) {

            // Only the first 20 bytes are given to the header object, so the pixel payload does
            // not disturb header decoding.
            byte[] headerTemp = new byte[20];

            System.arraycopy(data, 0, headerTemp, 0, 20);
            hp.setBytes(headerTemp);

            if(hp.getErrorCode()==0) {
                // The payload is everything after the 20-byte header, which for a W x H image is W
                // * H bytes.
                byte[] temp = new byte[data.length-20];


                System.arraycopy(data, 20, temp, 0, temp.length);
                data = temp;

                callback.onResult(requestId, hp.getErrorCode(), size, getBitmap(data, width, height));
            }
            else
                callback.onResult(requestId, hp.getErrorCode(), -1,  null);

        } else callback.onResult(requestId,1006,-1,null);

    }

    /**
     * Unlike the plain pass-through queries, a nonzero code here is reported with -1 fields
     * instead of the reply's values.
     */
    public void getFingerRecordCount(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_FPREC_COUNT);

        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);
            if(hp.getErrorCode()==0) {
                callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
            }
            else
                callback.onResult(requestId,hp.getErrorCode(),-1,-1,-1);
        } else  callback.onResult(requestId,1006,-1,-1,-1);


    }

    /**
     * Packs param1 as bytes [0, type, size high, size low]. For type 1 and size 400 = 0x0190, that
     * gives 0x00, 0x01, 0x01, 0x90. The callback receives byte 1 of the reply's param1 and the
     * payload after the header.
     */
    public void getFingerTemplate(int requestId,int type, int size, StandAloneCaptureTemplateCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_FP_MIN_SAVE);

        byte[] b = new byte[4];
        b[1] = (byte) type;
        b[2] = (byte) ((size >> 8) & 0xFF);
        b[3] = (byte) (size & 0xFF);

        hp.setParam1(b);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null, 30000);


        if (data!= null) {

            byte[] headerTemp = new byte[20];

            System.arraycopy(data, 0, headerTemp, 0, 20);
            hp.setBytes(headerTemp);

            if(hp.getErrorCode()==0) {
                byte[] temp = new byte[data.length-20];


                System.arraycopy(data, 20, temp, 0, temp.length);
                data = temp;

                callback.onResult(requestId, hp.getErrorCode(), hp.getParam1byteArray()[1], data);
            }
            else
                callback.onResult(requestId, hp.getErrorCode(), -1,  null);

        } else  callback.onResult(requestId,1006,-1,null);

    }

    /**
     * Formats each byte as two uppercase hex digits plus a space, so {0x02, 0xAB} becomes "02 AB "
     * with a trailing space.
     */
    public String getHexString(byte[] key) {
        StringBuilder hex = new StringBuilder(key.length);

        for (byte b : key) {
            hex.append(String.format("%02X ", b));
        }
        return hex.toString();
    }

    /**
     * Works in two steps. A count query (master or regular) is sent first, and only a nonzero
     * count leads to the list request. A zero count reports code 11 with a null list and sends
     * nothing more.
     */
    public void getIDList(int requestId, boolean master, StandAloneUserListCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        if (master)
            hp.setCommand(CMD_GET_MASTER_COUNT);
        else
            hp.setCommand(CMD_GET_REC_COUNT);

        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);
            if(hp.getErrorCode()==0) {

                int nCount = hp.getParam1();
                if (nCount == 0)
                    callback.onResult(requestId, 11, null);
                else {
                    HeaderPacket hp2 = new HeaderPacket();
                    hp2.setStart(START);
                    // The master list request carries no parameters. The regular list request
                    // sends 1 in param1 and the count in param2.
                    if (master)
                        hp2.setCommand(CMD_DB_GET_MASTER_LIST);
                    else {
                        hp2.setCommand(CMD_DB_GET_ID_LIST);
                        hp2.setParam1(1);
                        hp2.setParam2(nCount);
                    }
                    hp2.setHeaderCheckSum();
                    byte[] data2 = setFuncCommand(hp2, null);

                    if (data2 == null) {
                        callback.onResult(requestId, 1006, null);
                        return;
                    }

                    byte[] headerTemp = new byte[20];

                    System.arraycopy(data2, 0, headerTemp, 0, 20);
                    hp2.setBytes(headerTemp);

                    if (hp2.getErrorCode() == 0) {
                        // The count is capped by the bytes that actually arrived. If param1 says
                        // 10 but only 28 payload bytes came back, 7 ids are read.
                        int count = Math.min(hp2.getParam1(), (data2.length - 20) / 4);

                        ArrayList<String> users = new ArrayList();
                        for (int i = 0; i < count; i++) {
                            byte[] b = new byte[4];
                            System.arraycopy(data2, i * 4 + 20, b, 0, b.length);

                            ByteBuffer buffer = ByteBuffer.allocate(4);
                            buffer.order(ByteOrder.LITTLE_ENDIAN);
                            buffer.put(b);
                            // Each id is a little-endian int printed as nine zero-padded digits,
                            // so bytes 0xD2, 0x04, 0, 0 (1234) become "000001234".
                            users.add(String.format("%09d",buffer.getInt(0)));
                        }
                        callback.onResult(requestId, hp2.getErrorCode(), users);
                    } else
                        callback.onResult(requestId, hp2.getErrorCode(), null);
                }
            }
            else
                callback.onResult(requestId, hp.getErrorCode(),  null);
        } else  callback.onResult(requestId,1006,null);

    }

    /**
     * Reads the SI_LFD_LEVEL setting through CMD_GET_SYSTEM_INFO. The reply fields are passed on
     * as the device returns them.
     */
    public void getLFDLevel(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_SYSTEM_INFO);
        hp.setParam1(SI_LFD_LEVEL);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Reads the SI_USING_MASTER_AUTHENTICATION setting through CMD_GET_SYSTEM_INFO, with the same
     * pass-through reporting.
     */
    public void getMasterAuth(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_SYSTEM_INFO);
        hp.setParam1(SI_USING_MASTER_AUTHENTICATION);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }
    /**
     * The payload holds 9 model bytes at offset 20 and 8 version bytes at offset 29, so at least
     * 20 + 9 + 8 = 37 bytes must arrive. The callback gets only the version bytes, decoded with
     * the platform default charset. Zero bytes are kept as characters in the string.
     */
    public void getPVersion(int requestId, StandAloneVersionCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DEVICE_PVERSION);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            byte[] headerTemp = new byte[20];

            System.arraycopy(data, 0, headerTemp, 0, 20);
            hp.setBytes(headerTemp);

            if(hp.getErrorCode()==0) {
                // A successful code with a payload that is too short is reported as 1006 with an
                // empty string, rather than read past the end of the array.
                if (data.length < 37) {
                    callback.onResult(requestId, 1006, "");
                    return;
                }
                byte[] model = new byte[9];
                byte[] pVer = new byte[8];

                System.arraycopy(data, 20, model, 0, model.length);
                System.arraycopy(data, 29, pVer, 0, pVer.length);

                callback.onResult(requestId, hp.getErrorCode(), (new String(pVer)));
            }
            else
                callback.onResult(requestId, hp.getErrorCode(),  "");

        } else  callback.onResult(requestId,1006,"");

    }
    /**
     * Needs the 20-byte header plus 8 password bytes, 28 in total. Zero bytes are skipped and the
     * rest are reversed, because setPassword stores characters last-first. For example, stored
     * bytes '4', '3', '2', '1', 0, 0, 0, 0 return "1234". The callback also gets the reply's
     * param1 and param2.
     */
    public void getPassword(int requestId, int userId, StandAlonePasswordCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_PW);
        hp.setParam1(userId);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data!= null) {

            byte[] passwordTemp = new byte[20];
            System.arraycopy(data, 0, passwordTemp, 0, 20);
            hp.setBytes(passwordTemp);

            if(hp.getErrorCode()==0) {
                if (data.length < 28) {
                    callback.onResult(requestId, 1006, -1, -1, null);
                    return;
                }
                byte[] password = new byte[8];


                System.arraycopy(data, 20, password, 0, password.length);


                StringBuilder hex = new StringBuilder(data.length);

                for (int i = 0; i < 8; i++) {
                    if (password[i] != 0) {
                        hex.append(Character.toString((char) password[i]));
                    }
                }

                callback.onResult(requestId, hp.getErrorCode(), hp.getParam1(),hp.getParam2(),hex.reverse().toString());
            }
            else
                callback.onResult(requestId, hp.getErrorCode(),  -1, -1, null);

        } else callback.onResult(requestId,1006,-1,-1,null);


    }

    /**
     * Returns the payload after the header as the record. The record number passed to the callback
     * is the caller's recno, not a value from the reply.
     */
    public void getRecord(int requestId, int recno, StandAloneRecordCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_GET_REC);
        hp.setParam1(recno);

        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            byte[] headerTemp = new byte[20];
            System.arraycopy(data, 0, headerTemp, 0, 20);
            hp.setBytes(headerTemp);



            if(hp.getErrorCode()==0) {
                byte[] temp = new byte[data.length-20];
                System.arraycopy(data, 20, temp, 0, temp.length);
                data = temp;

                callback.onResult(requestId, hp.getErrorCode(), recno, data);
            }
            else
                callback.onResult(requestId, hp.getErrorCode(), -1,  null);

        } else  callback.onResult(requestId,1006,-1,null);

    }

    /**
     * Walks the device's records with one first-record command and then repeated next-record
     * commands. Each payload is collected, and the walk ends at the first nonzero code. Code 11
     * ends the walk as a success, and the payloads are joined in order and reported with code 0.
     * Any other code, or a missing reply, discards what has been collected.
     */
    public void getRecordAll(int requestId, StandAloneRecordCallback callback) {
        boolean loop = true;
        ArrayList<byte[]> dataList = new ArrayList();

        HeaderPacket hp = new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_GET_FIRSTREC);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);

        if (data != null) {

            byte[] headerTemp = new byte[20];

            System.arraycopy(data, 0, headerTemp, 0, 20);
            hp.setBytes(headerTemp);

            if(hp.getErrorCode()==0) {
                byte[] temp = new byte[data.length - 20];


                System.arraycopy(data, 20, temp, 0, temp.length);
                dataList.add(temp);

                while (loop) {
                    HeaderPacket hp2 = new HeaderPacket();
                    hp2.setStart(START);
                    hp2.setCommand(CMD_DB_GET_NEXTREC);
                    hp2.setHeaderCheckSum();
                    byte[] data2 = setFuncCommand(hp2, null);

                    if (data2 == null) {
                        callback.onResult(requestId,1006, -1, null);
                        return;
                    }

                    byte[] headerTemp2 = new byte[20];

                    System.arraycopy(data2, 0, headerTemp2, 0, 20);
                    hp2.setBytes(headerTemp2);

                    short errorcode = hp2.getErrorCode();


                    // A successful step adds its payload after the header to the list. The record
                    // count is not known ahead, so the loop runs until the device returns a code.
                    if (errorcode == 0) {
                        temp = new byte[data2.length - 20];

                        System.arraycopy(data2, 20, temp, 0, temp.length);
                        dataList.add(temp);
                    }
                    if (errorcode != 0) {
                        loop = false;
                        if (errorcode == 11) {

                            int tempLen = 0;

                            for (byte[] barr : dataList)
                                tempLen += barr.length;

                            // Payloads of 320 and 512 bytes produce an 832-byte array, with the
                            // second record starting at offset 320.
                            byte[] total = new byte[tempLen];
                            int offset = 0;

                            for (int i = 0; i < dataList.size(); i++) {

                                System.arraycopy(dataList.get(i), 0, total, offset, dataList.get(i).length);
                                offset += dataList.get(i).length;
                            }
                            callback.onResult(requestId,0, -1, total);
                        } else
                            callback.onResult(requestId,hp2.getErrorCode(), -1, null);
                    }
                }
            }
            else
                callback.onResult(requestId, hp.getErrorCode(), -1,  null);

        } else  callback.onResult(requestId,1006,-1,null);

    }

    /**
     * The master flag picks which count command is sent. A nonzero code is reported with -1
     * fields.
     */
    public void getRecordCount(int requestId, boolean master, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        if (master)
            hp.setCommand(CMD_GET_MASTER_COUNT);
        else
            hp.setCommand(CMD_GET_REC_COUNT);

        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            if(hp.getErrorCode()==0) {
                callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
            }
            else
                callback.onResult(requestId,hp.getErrorCode(),-1,-1,-1);
        } else  callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Reads SI_REGISTER_QUALITY and passes the reply fields on unchanged.
     */
    public void getRegisterQuality(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_SYSTEM_INFO);
        hp.setParam1(SI_REGISTER_QUALITY);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);


    }

    /**
     * The save flag picks SI_SECURITY_LEVEL, and otherwise SI_SECURITY_LEVEL_IDENTIFY.
     * setSecurityLevel uses the same pairing.
     */
    public void getSecurityLevel(int requestId, boolean save, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_SYSTEM_INFO);
        if (save)
            hp.setParam1(SI_SECURITY_LEVEL);
        else
            hp.setParam1(SI_SECURITY_LEVEL_IDENTIFY);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);


    }
    /**
     * Reports the reply fields on success and -1 fields on a nonzero code.
     */
    public void getTemplateRecordCount(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_TPREC_COUNT);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            if(hp.getErrorCode()==0) {
                callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
            }
            else
                callback.onResult(requestId,hp.getErrorCode(),-1,-1,-1);
        } else  callback.onResult(requestId,1006,-1,-1,-1);
    }
    /**
     * Reads SI_TEMPLATE_TYPE through the system-info query.
     */
    public void getTemplateType(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_SYSTEM_INFO);
        hp.setParam1(SI_TEMPLATE_TYPE);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);


    }
    /**
     * Sends the user id in param1 and passes the reply on unchanged.
     */
    public void getUserFingerCount(int requestId, int id, StandAloneCallback callback) {


        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_USER_FPREC_COUNT);
        hp.setParam1(id);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }
    /**
     * Reads SI_VERIFY_QUALITY through the system-info query.
     */
    public void getVerifyIdentifyQuality(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_SYSTEM_INFO);
        hp.setParam1(SI_VERIFY_QUALITY);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Returns the "major.minor" string set by boardInit, or "" before initDevice has succeeded.
     */
    public String getVersion() {
        return version;
    }
    /**
     * A header-only command that waits 30 seconds for its reply.
     */
    public void iDeleteFinger(int requestId, StandAloneCallback callback) {
        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_IDELETE);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());

    }
    /**
     * Waits 30 seconds for the reply and reports the reply fields unchanged.
     */
    public void identifyFinger(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_IDENTIFY);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());



    }
    /**
     * param1 carries count. Nothing here sends CMD_FP_IDENTIFY_MASTER_END afterwards;
     * identifyFingerMasterEnd sends it only when the caller calls it.
     */
    public void identifyFingerMaster(int requestId, int count, StandAloneCallback callback) {


        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_IDENTIFY_MASTER);
        hp.setParam1(count);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());


    }
    /**
     * A header-only command that waits 30 seconds for its reply.
     */
    public void identifyFingerMasterEnd(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_IDENTIFY_MASTER_END);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());


    }

    /**
     * The template goes out as the payload with the default 10-second reply wait, unlike the
     * finger-based identify commands.
     */
    public void identifyTemplate(int requestId, byte[] template, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_IDENTIFY);
        hp.setExtraDataLen(template.length);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, template);


        if (data != null) {
            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());

    }
    /**
     * Combines a count in param1 with a template payload, and waits the default 10 seconds.
     */
    public void identifyTemplateMaster(int requestId, int count, byte[] template, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_IDENTIFY_MASTER);
        hp.setParam1(count);
        hp.setExtraDataLen(template.length);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, template);


        if (data != null) {
            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());

    }
    /**
     * Waits 30 seconds for its reply, although it carries no payload.
     */
    public void identifyTemplateMasterEnd(int requestId, StandAloneCallback callback) {


        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_IDENTIFY_MASTER_END);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());


    }
    /**
     * Sends a bulk command (CMD_DEVICE_INITIALIZE). This is separate from initDevice, which only
     * issues the board and sensor control requests.
     */
    public void initializeDevice(int requestId, StandAloneCallback callback) {


        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DEVICE_INITIALIZE);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Sends the id in param1 and reports the reply fields unchanged.
     */
    public void isRegisteredUser(int requestId,int id, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_IS_REGISTERED_USER);
        hp.setParam1(id);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);
    }

    /**
     * Reads 24 bytes after the CTL_LOAD_SENSOR_EEPROM request and decodes bytes 0x0C to 0x17 as
     * six little-endian shorts into xy[0] to xy[5], so xy needs at least six slots. For example,
     * bytes 0x34, 0x12 become 0x1234. Bytes 0 to 11 are not used.
     */
    public boolean readEEPROM(short[] xy) {
        boolean ret = true;

        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_LOAD_SENSOR_EEPROM, (byte) 0, (byte) 0, (byte) 0x18, (byte) 0);
        ret = message.sendCommand(mUsbDeviceConnection);

        if (ret) {
            byte b[] = new byte[0x18];
            ioRead(b);

            ByteBuffer buffer = ByteBuffer.allocate(2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.put(b[0x0C]);
            buffer.put(b[0x0D]);
            buffer.position(0);
            xy[0] = buffer.getShort();
            buffer.position(0);
            // clear resets position and limit, so the next two puts fit the 2-byte buffer again.
            buffer.clear();

            buffer.put(b[0x0E]);
            buffer.put(b[0x0F]);
            buffer.position(0);
            xy[1] = buffer.getShort();
            buffer.position(0);
            buffer.clear();

            buffer.put(b[0x10]);
            buffer.put(b[0x11]);
            buffer.position(0);
            xy[2] = buffer.getShort();
            buffer.position(0);
            buffer.clear();

            buffer.put(b[0x12]);
            buffer.put(b[0x13]);
            buffer.position(0);
            xy[3] = buffer.getShort();
            buffer.position(0);
            buffer.clear();

            buffer.put(b[0x14]);
            buffer.put(b[0x15]);
            buffer.position(0);
            xy[4] = buffer.getShort();
            buffer.position(0);
            buffer.clear();

            buffer.put(b[0x16]);
            buffer.put(b[0x17]);
            buffer.position(0);
            xy[5] = buffer.getShort();
            buffer.position(0);
            buffer.clear();

        }
        return ret;
    }
    /**
     * A header-only command with the default wait. The reply fields are reported unchanged.
     */
    public void resetDevice(int requestId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DEVICE_RESET);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);
    }
    /**
     * The new timeout goes in param1, and param2 is always 1.
     */
    public void setCaptureTimeout(int requestId, int timeout, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_CAPTURE_TIMEOUT);
        hp.setParam1(timeout);
        hp.setParam2(1);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);


    }

    /**
     * param1 carries isOn and param2 carries level, both as given by the caller.
     */
    public void setCheckSimilarFinger(int requestId, int isOn, int level, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_CHECK_SIMILAR_FP_REGISTER);
        hp.setParam1(isOn);
        hp.setParam2(level);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }
    /**
     * Passes 1 or 0 as the first parameter of CTL_SET_LED and returns only whether the control
     * transfer succeeded.
     */
    public boolean setLED(boolean flag) {
        boolean ret = false;

        int val = flag ? 1:0;

        message.setCommand(CTL_BM_REQUEST_TYPE_IN, CTL_SET_LED, (byte) val, (byte) 0, (byte) 0, (byte) 0);

        ret = message.sendCommand(mUsbDeviceConnection);
        return ret;
    }
    /**
     * Every setting writer here follows one pattern: the SI selector goes in param1 and the new
     * value in param2 of CMD_SET_SYSTEM_INFO.
     */
    public void setLFDLevel(int requestId, int level, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_SYSTEM_INFO);
        hp.setParam1(SI_LFD_LEVEL);
        hp.setParam2(level);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }
    /**
     * Writes isOn as the value of SI_USING_MASTER_AUTHENTICATION.
     */
    public void setMasterAuth(int requestId, int isOn, StandAloneCallback callback) {


        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_SYSTEM_INFO);
        hp.setParam1(SI_USING_MASTER_AUTHENTICATION);
        hp.setParam2(isOn);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data!= null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Up to 8 characters are stored last-first, each cut to its low byte, and zero-padded. "1234"
     * becomes '4', '3', '2', '1', 0, 0, 0, 0. For "abcdefghij", only the last eight characters are
     * kept, as j to c. Byte 1 of param2 is the overwrite flag and byte 3 the master flag, and the
     * payload length is fixed at 8.
     */
    public void setPassword(int requestId, int userId, boolean isMaster, boolean isOverwrite, String password, StandAloneCallback callback) {

        byte[] pass = new byte[8];
        for (int i = 0; i < Math.min(password.length(), pass.length); i++)
            pass[i] = (byte) password.charAt(password.length() - 1 - i);

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_PW_ADD);
        hp.setParam1(userId);
        byte[] param2 = new byte[4];
        if (isOverwrite)
            param2[1] = 1;
        else
            param2[1] = 0;
        if (isMaster)
            param2[3] = 1;
        else
            param2[3] = 0;
        hp.setParam2(param2);
        hp.setExtraDataLen(8);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, pass);
        if (data != null) {

            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);


    }

    /**
     * Writes level as SI_REGISTER_QUALITY.
     */
    public void setRegisterQuality(int requestId, int level, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_SYSTEM_INFO);
        hp.setParam1(SI_REGISTER_QUALITY);
        hp.setParam2(level);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);
    }

    /**
     * The save flag picks the same selector pair as getSecurityLevel.
     */
    public void setSecurityLevel(int requestId, boolean save, int level, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_SYSTEM_INFO);
        if (save)
            hp.setParam1(SI_SECURITY_LEVEL);
        else
            hp.setParam1(SI_SECURITY_LEVEL_IDENTIFY);
        hp.setParam2(level);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Writes type as SI_TEMPLATE_TYPE.
     */
    public void setTemplateType(int requestId, int type, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_SYSTEM_INFO);
        hp.setParam1(SI_TEMPLATE_TYPE);
        hp.setParam2(type);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);

    }

    /**
     * Writes level as SI_VERIFY_QUALITY.
     */
    public void setVerifyIdentifyQuality(int requestId, int level, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_SET_SYSTEM_INFO);
        hp.setParam1(SI_VERIFY_QUALITY);
        hp.setParam2(level);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,-1,-1,-1);
    }

    /**
     * Waits 30 seconds for the reply.
     */
    public void verifyFinger(int requestId, int userId, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_VERIFY);
        hp.setParam1(userId);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, null, 30000);
        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());

    }
    /**
     * The template goes out as the payload with the default 10-second reply wait.
     */
    public void verifyFingerAndTemplate(int requestId, byte[] template, StandAloneCallback callback) {


        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_FP_MIN_VERIFY);
        hp.setExtraDataLen(template.length);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, template);


        if (data != null) {
            hp.setBytes(data);

            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());
    }

    /**
     * Encodes the password exactly as setPassword does (last-first, 8 bytes, zero-padded), so the
     * same string produces the same payload.
     */
    public void verifyPassword(int requestId, int userId, String password, StandAloneCallback callback) {

        byte[] pass = new byte[8];
        for (int i = 0; i < Math.min(password.length(), pass.length); i++)
            pass[i] = (byte) password.charAt(password.length() - 1 - i);

        HeaderPacket hp = new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_PW_VERIFY);
        hp.setParam1(userId);
        hp.setExtraDataLen(8);
        hp.setHeaderCheckSum();
        byte[] data = setFuncCommand(hp, pass);
        if (data != null) {

            hp.setBytes(data);

            callback.onResult(requestId, hp.getErrorCode(), hp.getwParam(), hp.getParam1(), hp.getParam2());
        } else  callback.onResult(requestId,1006,-1,-1,-1);



    }

    /**
     * Sends the user id in param1 and the template as the payload.
     */
    public void verifyTemplate(int requestId,int userId, byte[] template, StandAloneCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_DB_VERIFY);
        hp.setParam1(userId);
        hp.setExtraDataLen(template.length);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, template);

        if (data != null) {
            hp.setBytes(data);
            callback.onResult(requestId,hp.getErrorCode(),hp.getwParam(),hp.getParam1(),hp.getParam2());
        } else callback.onResult(requestId,1006,hp.getwParam(),hp.getParam1(),hp.getParam2());
    }

    /**
     * Builds "param1.param2" from the reply, so 3 and 2 give "3.2". It uses a local variable and
     * leaves the version field from boardInit unchanged.
     */
    public void getVersion(int requestId, StandAloneVersionCallback callback) {

        HeaderPacket hp= new HeaderPacket();
        hp.setStart(START);
        hp.setCommand(CMD_GET_VERSION);
        hp.setHeaderCheckSum();

        byte[] data = setFuncCommand(hp, null);


        if (data != null) {
            hp.setBytes(data);
            if(hp.getErrorCode() == 0) {
                String version = hp.getParam1() + "." + hp.getParam2();
                callback.onResult(requestId, hp.getErrorCode(), version);
            }
            else callback.onResult(requestId,hp.getErrorCode(),"");
        } else  callback.onResult(requestId,1006,"");

    }
}
