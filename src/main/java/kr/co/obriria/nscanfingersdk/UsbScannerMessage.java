/*
 * Packs USB control and bulk transfers for an Android UsbDeviceConnection using three
 * little-endian buffers: an 8-byte setup, a 4-byte control payload and a bulk buffer. A caller
 * fills the setup with a setCommand overload and then calls sendCommand, which builds a
 * controlTransfer from setup bytes 0 to 5 and the whole payload array. Bulk data is written with
 * setBulkData and sent either synchronously with sendBulk or queued through a UsbRequest with
 * sendBulkQueue. getBulkData and getCommandData expose the backing storage, so replies can be read
 * after a transfer.
 */
package kr.co.obriria.nscanfingersdk;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbRequest;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class UsbScannerMessage {

    /**
     * Setup layout: request type, request, value and index as little-endian shorts, a length byte,
     * then a zero pad byte.
     */
    private final static byte COMMAND_REQ_VAL_LEN = 8;
    private final static byte COMMAND_DATA_VAL_LEN = 4;
    private final static int BULK_VAL_LEN = 16384;
    private final static int TIMEOUT_DEFAULT = 10000;

    /**
     * Only setBulkData moves this buffer's position and nothing resets it, so repeated calls
     * append, and writing past capacity throws BufferOverflowException.
     */
    private final ByteBuffer mBulkBuffer;
    private final ByteBuffer mCommandReqBuffer;
    private final ByteBuffer mCommandDataBuffer;


    public UsbScannerMessage() {
        mCommandReqBuffer = ByteBuffer.allocate(COMMAND_REQ_VAL_LEN);
        // Little-endian order makes putShort and getShort keep the low byte first; for example,
        // value 0x1234 is stored as 0x34, 0x12 at offsets 2 and 3.
        mCommandReqBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mCommandDataBuffer = ByteBuffer.allocate(COMMAND_DATA_VAL_LEN);
        mCommandDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mBulkBuffer = ByteBuffer.allocate(BULK_VAL_LEN);
        mBulkBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    public UsbScannerMessage(int sizeBytes) {
        mCommandReqBuffer = ByteBuffer.allocate(COMMAND_REQ_VAL_LEN);
        mCommandReqBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mCommandDataBuffer = ByteBuffer.allocate(COMMAND_DATA_VAL_LEN);
        mCommandDataBuffer.order(ByteOrder.LITTLE_ENDIAN);

        mBulkBuffer = ByteBuffer.allocate(sizeBytes);
        mBulkBuffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /**
     * Rewinding to 0 makes each call overwrite all 8 setup bytes. The payload buffer is left
     * untouched, so sendCommand resends whatever an earlier call wrote there.
     */
    public void setCommand(byte requestType, byte request, short value, short index) {
        ((Buffer) mCommandReqBuffer).position(0);
        mCommandReqBuffer.put(requestType);
        mCommandReqBuffer.put(request);
        mCommandReqBuffer.putShort(value);
        mCommandReqBuffer.putShort(index);
        mCommandReqBuffer.put(COMMAND_DATA_VAL_LEN);
        mCommandReqBuffer.put((byte)0x0);
    }


    /**
     * The data buffer is rewound too, so Data (at most 4 bytes) is written from its start on each
     * call.
     */
    public void setCommand(byte requestType, byte request, short value, short index, byte[] Data, byte DataLen) {
        ((Buffer) mCommandReqBuffer).position(0);
        mCommandReqBuffer.put(requestType);
        mCommandReqBuffer.put(request);
        mCommandReqBuffer.putShort(value);
        mCommandReqBuffer.putShort(index);
        // sendCommand never reads this byte and always passes the full 4-byte payload array as the
        // length.
        mCommandReqBuffer.put(DataLen);
        mCommandReqBuffer.put((byte)0x0);
        ((Buffer) mCommandDataBuffer).position(0);
        // A payload of more than 4 bytes throws BufferOverflowException, and a shorter one leaves
        // the tail bytes of an earlier payload in place.
        mCommandDataBuffer.put(Data);
    }

    /**
     * In this raw form, sendCommand reads bytes 2-3 and 4-5 as little-endian shorts, so bCmd_02 is
     * the low byte of the value and bCmd_05 is the high byte of the index.
     */
    public void setCommand(byte bCmd_00, byte bCmd_01, byte bCmd_02, byte bCmd_03, byte bCmd_04, byte bCmd_05){
        ((Buffer) mCommandReqBuffer).position(0);
        mCommandReqBuffer.put(bCmd_00);
        mCommandReqBuffer.put(bCmd_01);
        mCommandReqBuffer.put(bCmd_02);
        mCommandReqBuffer.put(bCmd_03);
        mCommandReqBuffer.put(bCmd_04);
        mCommandReqBuffer.put(bCmd_05);
        mCommandReqBuffer.put(COMMAND_DATA_VAL_LEN);
        mCommandReqBuffer.put((byte)0x0);
    }

    public void setCommand(byte bCmd_00, byte bCmd_01, byte bCmd_02, byte bCmd_03, byte bCmd_04, byte bCmd_05,
                           byte[] Data, byte DataLen){
        ((Buffer) mCommandReqBuffer).position(0);
        mCommandReqBuffer.put(bCmd_00);
        mCommandReqBuffer.put(bCmd_01);
        mCommandReqBuffer.put(bCmd_02);
        mCommandReqBuffer.put(bCmd_03);
        mCommandReqBuffer.put(bCmd_04);
        mCommandReqBuffer.put(bCmd_05);
        mCommandReqBuffer.put(DataLen);
        mCommandReqBuffer.put((byte)0x0);
        ((Buffer) mCommandDataBuffer).position(0);
        mCommandDataBuffer.put(Data);
    }

    public void setBulkData(byte[] Data) {
        mBulkBuffer.put(Data);
    }

    /**
     * controlTransfer returns the number of bytes transferred, or a negative value on failure, so
     * a zero-byte transfer still counts as success. For an IN request the reply lands in the
     * payload array, where getCommandData can read it.
     */
    public boolean sendCommand(UsbDeviceConnection conn, int timeoutMillis) {
        if (mCommandReqBuffer != null) {
            int result = conn.controlTransfer(
                    mCommandReqBuffer.get(0),
                    mCommandReqBuffer.get(1),
                    mCommandReqBuffer.getShort(2),
                    mCommandReqBuffer.getShort(4),
                    mCommandDataBuffer.array(),
                    mCommandDataBuffer.array().length,
                    timeoutMillis);
            return (result >= 0);
        }
        return false;
    }

    public boolean sendCommand(UsbDeviceConnection conn) {
        return sendCommand(conn, TIMEOUT_DEFAULT);
    }

    public boolean sendBulk(UsbDeviceConnection conn, UsbEndpoint endpoint, int timeoutMillis) {
        if (mBulkBuffer != null) {
            // The whole backing array is sent whatever the buffer position, so the length is
            // always the capacity and not the amount setBulkData wrote.
            int result = conn.bulkTransfer(endpoint, mBulkBuffer.array(), mBulkBuffer.array().length, timeoutMillis);
            return (result >= 0);
        } else {
            return false;
        }
    }

    public boolean sendBulk(UsbDeviceConnection conn, UsbEndpoint endpoint) {
        return sendBulk(conn, endpoint, TIMEOUT_DEFAULT);
    }

    /**
     * setClientData(this) lets the request returned by requestWait be traced back to this message.
     */
    public boolean sendBulkQueue(UsbRequest dataUsbRequest, int length) {
        dataUsbRequest.setClientData(this);
        return dataUsbRequest.queue(mBulkBuffer, length);
    }

    public boolean sendBulkQueue(UsbRequest dataUsbRequest) {
        // The buffer's size is passed to queue as the length in bytes.
        int length = mBulkBuffer.capacity();
        dataUsbRequest.setClientData(this);
        return dataUsbRequest.queue(mBulkBuffer, length);
    }

    /**
     * Returns the backing array itself, so data from a bulk read or a queued request shows up
     * here.
     */
    public byte[] getBulkData() {
        return mBulkBuffer.array();
    }

    public ByteBuffer getCommandData() {
        return mCommandDataBuffer;
    }
}
