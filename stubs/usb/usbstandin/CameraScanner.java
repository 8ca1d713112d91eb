/*
 * Stand-in for the reader 41064 behind its USB camera, answering the requests of the AlCameraDevice
 * stand-in: a 640 x 480 gray frame with the finger inside the corners of its settings block, and
 * under the LFD light three colour planes of the same shot with the opposite polarity, tinted red
 * when the finger is live.
 */
package usbstandin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class CameraScanner extends Scanner {
    static final int WIDTH = 640;
    static final int HEIGHT = 480;
    /** false: the settings block cannot be read. */
    public volatile boolean answersSettings = true;
    public volatile int exposure;
    public volatile boolean lfdMode;

    public CameraScanner() {
        super(41064, 3, 1);
    }

    @Override
    int request(int request, int value, int index, byte[] data) {
        switch (request) {
            case 0xC1:
                data[2] = (byte) (touched() ? 1 : 0);
                break;
            case 0xD7:
                exposure = value;
                break;
            case 0xDA:
                lfdMode = value == 1;
                break;
            case 0xD2:
                if (!answersSettings) {
                    return -1;
                }
                ByteBuffer settings = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
                settings.putShort(0x14, (short) 100).putShort(0x16, (short) 80).putShort(0x18, (short) 100).putShort(0x1A, (short) 400)
                        .putShort(0x1C, (short) 540).putShort(0x1E, (short) 80).putShort(0x20, (short) 540).putShort(0x22, (short) 400);
                queueIn(settings.array());
                break;
            case 0xD9:
                queueIn(gray());
                break;
            case 0xDB:
                byte[] gray = gray();
                byte[] planes = new byte[3 * gray.length];
                for (int i = 0; i < gray.length; i++) {
                    int v = 255 - (gray[i] & 0xFF);
                    boolean skin = v > 0;
                    planes[i] = (byte) (live && skin ? Math.min(255, v + 40) : v);
                    planes[gray.length + i] = (byte) v;
                    planes[2 * gray.length + i] = (byte) (live && skin ? Math.max(0, v - 40) : v);
                }
                queueIn(planes);
                break;
            default:
                break;
        }
        return data.length;
    }

    private byte[] gray() {
        byte[] frame = filled(WIDTH * HEIGHT, 0xFF);
        place(frame, WIDTH, 100, 80, 440, 320, false);
        return frame;
    }
}
