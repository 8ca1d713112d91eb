package kr.co.obriria.nscanfingersdk;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The 20-byte header of a stand-alone command and of its reply. Multi-byte fields are big-endian.
 * 0 start, 1 command, 2-5 param1 (width of an image reply), 6-9 param2 (height of an image
 * reply), 10-13 extra data length, 14-15 wParam, 16-17 error code, 18 header checksum (sum of
 * bytes 0..17), 19 checksum of the extra data.
 */
class HeaderPacket {
    static final int LENGTH = 20;
    private final byte[] bytes = new byte[LENGTH];
    private final ByteBuffer buffer = ByteBuffer.wrap(bytes);

    HeaderPacket() {
    }

    HeaderPacket(byte[] header) {
        setBytes(header);
    }

    void setBytes(byte[] data) {
        Arrays.fill(bytes, (byte) 0);
        System.arraycopy(data, 0, bytes, 0, Math.min(LENGTH, data.length));
    }

    byte[] getBytes() {
        return bytes;
    }

    void setStart(byte start) {
        bytes[0] = start;
    }

    void setCommand(byte command) {
        bytes[1] = command;
    }

    int getCommand() {
        return bytes[1] & 0xFF;
    }

    void setParam1(int param1) {
        buffer.putInt(2, param1);
    }

    void setParam1(byte[] param1) {
        System.arraycopy(param1, 0, bytes, 2, 4);
    }

    int getParam1() {
        return buffer.getInt(2);
    }

    byte[] getParam1byteArray() {
        return Arrays.copyOfRange(bytes, 2, 6);
    }

    void setParam2(int param2) {
        buffer.putInt(6, param2);
    }

    void setParam2(byte[] param2) {
        System.arraycopy(param2, 0, bytes, 6, 4);
    }

    int getParam2() {
        return buffer.getInt(6);
    }

    int getWidth() {
        return getParam1();
    }

    int getHeight() {
        return getParam2();
    }

    void setExtraDataLen(int length) {
        buffer.putInt(10, length);
    }

    int getExtraDataLen() {
        return buffer.getInt(10);
    }

    int getwParam() {
        return buffer.getShort(14) & 0xFFFF;
    }

    short getErrorCode() {
        return buffer.getShort(16);
    }

    int getCheckSum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return sum & 0xFF;
    }

    void setHeaderCheckSum() {
        bytes[18] = (byte) getCheckSum(Arrays.copyOf(bytes, 18));
    }

    void setExtraCheckSum(int checkSum) {
        bytes[19] = (byte) checkSum;
    }
}
