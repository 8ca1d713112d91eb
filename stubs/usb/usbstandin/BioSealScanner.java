/*
 * Stand-in for the reader 41041 (BioSealV): control requests as the FA reader, and a frame
 * stream of 858-byte line records (an image start record, then lines bottom-up, each a marker and
 * the inverted pixels of a 320 x 360 image), three frames long.
 */
package usbstandin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BioSealScanner extends Scanner {
    static final int WIDTH = 320;
    static final int HEIGHT = 360;
    static final int RECORD = 858;
    static final int FRAME = 450450;
    static final int STREAM = 1347584;

    public BioSealScanner() {
        super(41041, 2, 3);
    }

    @Override
    int request(int request, int value, int index, byte[] data) {
        switch (request) {
            case 0xC1:
                data[2] = (byte) (touched() ? 0 : 1);
                break;
            case 0xD2:
                ByteBuffer eeprom = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
                eeprom.putShort(12, (short) 8).putShort(14, (short) 8).putShort(16, (short) 304).putShort(18, (short) 344);
                queueIn(eeprom.array());
                break;
            case 0xD9:
                data[2] = WIDTH / 8;
                data[3] = HEIGHT / 8;
                queueIn(stream());
                break;
            default:
                break;
        }
        return data.length;
    }

    private byte[] stream() {
        byte[] image = filled(WIDTH * HEIGHT, 0xFF);
        place(image, WIDTH, 0, 0, WIDTH, HEIGHT, false);
        byte[] stream = new byte[STREAM];
        for (int frame = 0; frame * FRAME < STREAM; frame++) {
            for (int line = 0; line < FRAME / RECORD && frame * FRAME + line * RECORD < STREAM; line++) {
                int at = frame * FRAME + line * RECORD;
                byte[] record = new byte[RECORD];
                record[0] = (byte) 0xFF;
                record[3] = (byte) (line == 0 ? 0xB6 : 0xAB);
                int row = HEIGHT - line;
                for (int x = 0; line > 0 && row >= 0 && x < WIDTH; x++) {
                    record[4 + x] = (byte) ~image[row * WIDTH + x];
                }
                System.arraycopy(record, 0, stream, at, Math.min(RECORD, STREAM - at));
            }
        }
        return stream;
    }
}
