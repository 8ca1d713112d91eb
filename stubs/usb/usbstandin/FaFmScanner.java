/*
 * Stand-in for the readers 41058 and 41072: the control requests of NScanFA and NScanFM (board
 * and CMOS init, EEPROM, LED, exposure, touch, gray and colour frames) and their stand-alone
 * commands, sent as a 20-byte header (and data) after E0 and answered with a header whose data
 * follows E1. Its memory (records, passwords, settings) lives as long as the object.
 */
package usbstandin;

import com.virditech.ndk.VirdiSdk;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FaFmScanner extends Scanner {
    public static final int NO_FINGER = 1;
    public static final int NOT_MATCHED = 10;
    public static final int NOT_FOUND = 11;
    private static final int FRAME_LEN = 32 * 16384;
    private final boolean fa;
    private int expectedOut;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private byte[] pendingData;
    private int exposure;
    private final Map<Integer, Integer> settings = new HashMap<>();
    private final Map<Integer, byte[]> passwords = new HashMap<>();
    /** Records by user ID: EE EE 55 53, total length (LE), user ID (LE), templates. */
    private final Map<Integer, byte[]> records = new LinkedHashMap<>();
    private List<byte[]> iteration = new ArrayList<>();
    private int captureTimeout = 10;
    private int similarFlip;
    private int similarLevel;
    private final VirdiSdk matcher = new VirdiSdk();
    /** A command the reader leaves unanswered (-1: none). */
    public volatile int unanswered = -1;
    /** A command whose data the reader does not send after its header (-1: none). */
    public volatile int withoutData = -1;

    /** A 41058 (NScanFA) reader when fa, else a 41072 (NScanFM) one. */
    public FaFmScanner(boolean fa) {
        super(fa ? 41058 : 41072, 1, 7);
        this.fa = fa;
    }

    public int exposure() {
        return exposure;
    }

    /** The system setting the reader keeps under the selector (0 when none was set). */
    public synchronized int setting(int selector) {
        return settings.getOrDefault(selector, 0);
    }

    @Override
    int request(int request, int value, int index, byte[] data) {
        switch (request) {
            case 0xC1:
                data[2] = (byte) (touched() ? 0 : 1);
                break;
            case 0xD2:
                short[] eeprom = fa ? new short[]{400, 40, 0, 0, 800, 1000} : new short[]{228, 164, 1052, 164, 228, 796, 1052, 796};
                ByteBuffer block = ByteBuffer.allocate(12 + eeprom.length * 2).order(ByteOrder.LITTLE_ENDIAN);
                for (int i = 0; i < eeprom.length; i++) {
                    block.putShort(12 + i * 2, eeprom[i]);
                }
                queueIn(block.array());
                break;
            case 0xD7:
                data[1] = (byte) value;
                data[2] = (byte) index;
                if (value == 2) {
                    exposure = index;
                }
                break;
            case 0xD8:
                data[0] = 1;
                data[1] = 0x32;
                data[2] = 2;
                data[3] = 0x1E;
                break;
            case 0xD9:
                data[2] = (byte) (fa ? 120 : 80);
                data[3] = (byte) (fa ? 67 : 60);
                queueIn(fa ? grayFrameFa() : grayFrameFm());
                break;
            case 0xDB:
                data[2] = 60;
                data[3] = 34;
                queueIn(colourFrame());
                break;
            case 0xE0:
                expectedOut = (value << 16) | index;
                out.reset();
                break;
            case 0xE1:
                data[1] = (byte) value;
                if (pendingData != null) {
                    queueIn(pendingData);
                    pendingData = null;
                }
                break;
            default:
                break;
        }
        return data.length;
    }

    /** 960 x 540: the finger at the EEPROM crop (halved), on white. */
    private byte[] grayFrameFa() {
        byte[] frame = filled(FRAME_LEN, 0xFF);
        place(frame, 960, 200, 20, 400, 500, false);
        return frame;
    }

    /** 640 x 480, inverted: the finger in the EEPROM corners (halved), on black. */
    private byte[] grayFrameFm() {
        byte[] frame = new byte[640 * 480];
        place(frame, 640, 114, 82, 412, 316, true);
        return frame;
    }

    /** 480 x 270, three bytes a pixel: the finger at the crop (quartered), tinted red when live. */
    private byte[] colourFrame() {
        byte[] frame = filled(FRAME_LEN, 0xFF);
        byte[] finger = render(200, 250);
        if (finger != null) {
            for (int y = 0; y < 250; y++) {
                for (int x = 0; x < 200; x++) {
                    int v = finger[y * 200 + x] & 0xFF, at = ((10 + y) * 480 + 100 + x) * 3;
                    frame[at] = (byte) (live ? Math.min(255, v + 40) : v);
                    frame[at + 1] = (byte) v;
                    frame[at + 2] = (byte) (live ? Math.max(0, v - 40) : v);
                }
            }
        }
        return frame;
    }

    @Override
    int bulkOut(byte[] buffer, int length) {
        out.write(buffer, 0, length);
        if (out.size() >= expectedOut) {
            byte[] request = out.toByteArray();
            out.reset();
            ByteBuffer header = ByteBuffer.wrap(request);
            byte[] data = Arrays.copyOfRange(request, 20, request.length);
            if ((request[1] & 0xFF) != unanswered) {
                command(request[1] & 0xFF, header.getInt(2), header.getInt(6), Arrays.copyOfRange(request, 2, 10), data);
            }
        }
        return length;
    }

    private void reply(int command, int error, int wParam, int param1, int param2, byte[] data) {
        ByteBuffer header = ByteBuffer.allocate(20);
        header.put(0, (byte) 0x02).put(1, (byte) command).putInt(2, param1).putInt(6, param2)
                .putInt(10, data == null ? 0 : data.length).putShort(14, (short) wParam).putShort(16, (short) error);
        pendingData = command == withoutData ? null : data;
        queueIn(header.array());
    }

    private void reply(int command, int error, int param1, int param2) {
        reply(command, error, 0, param1, param2, null);
    }

    private byte[] template() {
        byte[] image = render(300, 360);
        if (image == null) {
            return null;
        }
        VirdiSdk.FeatureVo feature = matcher.new FeatureVo();
        feature.outType = 2;
        feature.width = 300;
        feature.height = 360;
        feature.pImg = image;
        matcher.getFeature2Finger(feature);
        return feature.pTmplOut;
    }

    private boolean matches(byte[] first, byte[] second) {
        VirdiSdk.MatchVo match = matcher.new MatchVo();
        match.tmplINf = first;
        match.tmplINs = second;
        matcher.getMatch2Finger(match);
        return match.iMatchScore > 3400;
    }

    private static byte[] record(int userId, byte[] body) {
        ByteBuffer record = ByteBuffer.allocate(12 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        record.put(new byte[]{(byte) 0xEE, (byte) 0xEE, 0x55, 0x53}).putInt(12 + body.length).putInt(userId).put(body);
        return record.array();
    }

    private static int userOf(byte[] record) {
        return ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).getInt(8);
    }

    /** The user whose record holds a template matching probe, or -1. */
    private int find(byte[] probe, Integer only) {
        for (Map.Entry<Integer, byte[]> entry : records.entrySet()) {
            byte[] record = entry.getValue();
            for (int at = 12; at + 500 <= record.length && (only == null || only.equals(entry.getKey())); at += 500) {
                if (matches(probe, Arrays.copyOfRange(record, at, at + 500))) {
                    return entry.getKey();
                }
            }
        }
        return -1;
    }

    private void enroll(int command, int userId, boolean add) {
        byte[] finger = template();
        if (finger == null) {
            reply(command, NO_FINGER, userId, 0);
            return;
        }
        byte[] old = records.get(userId);
        byte[] body = old == null || !add ? finger : concat(Arrays.copyOfRange(old, 12, old.length), finger);
        records.put(userId, record(userId, body));
        reply(command, 0, userId, (body.length) / 500);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    private void identify(int command, byte[] probe) {
        int user = probe == null ? -1 : find(probe, null);
        reply(command, probe == null ? NO_FINGER : user < 0 ? NOT_MATCHED : 0, user, 0);
    }

    private void verify(int command, byte[] probe, int userId) {
        if (!records.containsKey(userId)) {
            reply(command, NOT_FOUND, userId, 0);
        } else {
            reply(command, probe == null ? NO_FINGER : find(probe, userId) < 0 ? NOT_MATCHED : 0, userId, 0);
        }
    }

    private void command(int command, int param1, int param2, byte[] params, byte[] data) {
        switch (command) {
            case 0x05:
                reply(command, 0, 3, 14);
                break;
            case 0x38:
                reply(command, 0, 0, 0, 0, "STANDIN01V2.01.03".getBytes());
                break;
            case 0x06:
            case 0x11:
            case 0x47:
                reply(command, 0, 0, 0);
                break;
            case 0x88:
                records.clear();
                passwords.clear();
                settings.clear();
                reply(command, 0, 0, 0);
                break;
            case 0x20:
                settings.put(param1, param2);
                reply(command, 0, param1, param2);
                break;
            case 0x30:
                reply(command, 0, param1, settings.getOrDefault(param1, 0));
                break;
            case 0x28:
                captureTimeout = param1;
                reply(command, 0, param1, param2);
                break;
            case 0x48:
                reply(command, 0, captureTimeout, 0);
                break;
            case 0x29:
                similarFlip = param1;
                similarLevel = param2;
                reply(command, 0, param1, param2);
                break;
            case 0x49:
                reply(command, 0, similarFlip, similarLevel);
                break;
            case 0x43:
                byte[] image = render(316, 412);
                int error = image == null ? NO_FINGER : live ? 0 : 3;
                reply(command, error, 0, 316, 412, image == null ? filled(316 * 412, 0xFF) : image);
                break;
            case 0xAC:
                byte[] finger = template();
                reply(command, finger == null ? NO_FINGER : 0, 0, param1, 0, finger);
                break;
            case 0x46:
            case 0x4D:
            case 0x4F:
                reply(command, 0, records.size(), 0);
                break;
            case 0x4E:
                byte[] own = records.get(param1);
                reply(command, own == null ? NOT_FOUND : 0, own == null ? 0 : (own.length - 12) / 500, 0);
                break;
            case 0x7D:
            case 0x7E:
                ByteBuffer ids = ByteBuffer.allocate(4 * records.size()).order(ByteOrder.LITTLE_ENDIAN);
                records.keySet().forEach(ids::putInt);
                reply(command, 0, 0, records.size(), 0, ids.array());
                break;
            case 0x50:
            case 0x5E:
                if (params[5] == 0) {
                    reply(command, 0, param1, 0);
                } else {
                    enroll(command, param1, command == 0x5E);
                }
                break;
            case 0x51:
            case 0x5F:
                enroll(command, param1, command == 0x5F);
                break;
            case 0x55:
                verify(command, template(), param1);
                break;
            case 0x56:
            case 0x57:
            case 0x58:
                identify(command, template());
                break;
            case 0x5C:
                byte[] probe = template();
                reply(command, probe == null ? NO_FINGER : matches(probe, data) ? 0 : NOT_MATCHED, 0, 0);
                break;
            case 0x78:
                verify(command, data, param1);
                break;
            case 0x79:
            case 0x7B:
            case 0x7C:
                identify(command, data.length == 0 ? null : data);
                break;
            case 0x60:
                reply(command, records.containsKey(param1) ? 0 : NOT_FOUND, param1, 0);
                break;
            case 0x6E:
                passwords.put(param1, data);
                reply(command, 0, param1, param2);
                break;
            case 0x6C:
                byte[] password = passwords.get(param1);
                reply(command, password == null ? NOT_FOUND : 0, 0, param1, 0, password);
                break;
            case 0x6D:
                reply(command, Arrays.equals(passwords.get(param1), data) ? 0 : NOT_MATCHED, param1, 0);
                break;
            case 0x6F:
                reply(command, passwords.remove(param1) == null ? NOT_FOUND : 0, param1, 0);
                break;
            case 0xB0:
                records.put(param1, record(param1, data));
                reply(command, 0, param1, 0);
                break;
            case 0xAF:
                records.put(userOf(data), data);
                reply(command, 0, userOf(data), 0);
                break;
            case 0x73:
                byte[] found = records.get(param1);
                reply(command, found == null ? NOT_FOUND : 0, 0, param1, 0, found);
                break;
            case 0x74:
                iteration = new ArrayList<>(records.values());
                reply(command, iteration.isEmpty() ? NOT_FOUND : 0, 0, 0, 0, iteration.isEmpty() ? null : iteration.remove(0));
                break;
            case 0x75:
                reply(command, iteration.isEmpty() ? NOT_FOUND : 0, 0, 0, 0, iteration.isEmpty() ? null : iteration.remove(0));
                break;
            case 0x72:
                reply(command, records.remove(param1) == null ? NOT_FOUND : 0, param1, 0);
                break;
            case 0x76:
            case 0x9C:
                records.clear();
                reply(command, 0, 0, 0);
                break;
            default:
                reply(command, 0, 0, 0);
                break;
        }
    }
}
