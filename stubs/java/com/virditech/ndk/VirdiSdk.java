/*
 * Stand-in for the template library com.virditech.ndk.VirdiSdk, which cannot be had here. It hands
 * the fingerprint work to SourceAFIS: minutiae are extracted from the 8-bit gray image, written
 * as fixed-length templates (type 2: ISO/IEC 19794-2:2005, type 3: ANSI INCITS 378-2004, type 7:
 * a 14-byte header followed by an ISO record), and matched with SourceAFIS's matcher. Scores are
 * SourceAFIS scores in hundredths, so 34.0 meets AUTH_LEVEL 5 (3400).
 */
package com.virditech.ndk;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Comparator;

public class VirdiSdk {
    static final int[] AUTH_LEVEL = {1000, 1000, 1500, 2000, 2700, 3400, 4000, 4500, 5000, 5500};
    static final int TYPE_ISO = 2;
    static final int TYPE_ANSI = 3;
    static final int TYPE_OWN = 7;
    /** Type 7: "T7", version, width, height, reserved, minutiae count at 12, quality at 13. */
    static final int OWN_HEADER = 14;
    static final int MINUTIA = 6;

    private boolean isAnsi;

    public class FeatureVo {
        public int outType;
        public int width;
        public int height;
        public byte[] pImg;
        public int tmplLen = 500;
        public byte[] pTmplOut;
    }

    public class IdentifyVo {
        public byte[] min;
        public byte[] db;
        public int offset;
        public int num;
        public int iLevel;
        public int matchedIndex = -1;
    }

    public class MatchVo {
        public byte[] tmplINf;
        public byte[] tmplINs;
        public int iMatchScore;
    }

    public class FindfingerVo {
        public int in_width;
        public int in_height;
        public byte[] src;
    }

    public void setIsAnsi(boolean isAnsi) {
        this.isAnsi = isAnsi;
    }

    public boolean getIsAnsi() {
        return isAnsi;
    }

    /**
     * Leaves a template of tmplLen bytes in pTmplOut. Its quality is 5 points per minutia, at most
     * 100; an image that gives none (or cannot be read) gives an empty template of quality 0.
     */
    public int getFeature2Finger(FeatureVo fv) {
        fv.pTmplOut = new byte[fv.tmplLen];
        FingerprintTemplate template;
        byte[] iso;
        try {
            template = new FingerprintTemplate(new FingerprintImage(fv.width, fv.height,
                    Arrays.copyOf(fv.pImg, fv.width * fv.height), new FingerprintImageOptions().dpi(500)));
            iso = FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, template);
        } catch (RuntimeException e) {
            return -1;
        }
        int count = iso[27] & 0xFF;
        int quality = Math.min(100, count * 5);
        switch (fv.outType) {
            case TYPE_ANSI:
                byte[] ansi = FingerprintCompatibility.exportTemplates(TemplateFormat.ANSI_378_2004, template);
                writeRecord(ansi, 26, fv.pTmplOut, 0, fv.width, fv.height, quality);
                break;
            case TYPE_OWN:
                fv.pTmplOut[0] = 'T';
                fv.pTmplOut[1] = '7';
                fv.pTmplOut[3] = 1;
                ByteBuffer.wrap(fv.pTmplOut).putShort(4, (short) fv.width).putShort(6, (short) fv.height);
                fv.pTmplOut[12] = (byte) writeRecord(iso, 24, fv.pTmplOut, OWN_HEADER, fv.width, fv.height, quality);
                fv.pTmplOut[13] = (byte) quality;
                break;
            default:
                writeRecord(iso, 24, fv.pTmplOut, 0, fv.width, fv.height, quality);
                break;
        }
        return 0;
    }

    /**
     * Copies the record (header of headerLength bytes, one finger view) into out at pos with the
     * minutiae that fit, nearest to the image centre first, and the view's quality set. Returns the
     * number of minutiae kept.
     */
    private static int writeRecord(byte[] record, int headerLength, byte[] out, int pos, int width, int height, int quality) {
        int count = record[headerLength + 3] & 0xFF;
        int kept = Math.min(count, (out.length - pos - headerLength - 4 - 2) / MINUTIA);
        Integer[] order = new Integer[count];
        for (int i = 0; i < count; i++) {
            order[i] = headerLength + 4 + i * MINUTIA;
        }
        ByteBuffer in = ByteBuffer.wrap(record);
        Arrays.sort(order, Comparator.comparingInt(at -> {
            int dx = (in.getShort(at) & 0x3FFF) - width / 2;
            int dy = (in.getShort(at + 2) & 0x3FFF) - height / 2;
            return dx * dx + dy * dy;
        }));
        System.arraycopy(record, 0, out, pos, headerLength + 4);
        for (int i = 0; i < kept; i++) {
            System.arraycopy(record, order[i], out, pos + headerLength + 4 + i * MINUTIA, MINUTIA);
        }
        int length = headerLength + 4 + kept * MINUTIA + 2;
        ByteBuffer buffer = ByteBuffer.wrap(out);
        if (headerLength == 26) {
            buffer.putShort(pos + 8, (short) length);
        } else {
            buffer.putInt(pos + 8, length);
        }
        out[pos + headerLength + 2] = (byte) quality;
        out[pos + headerLength + 3] = (byte) kept;
        return kept;
    }

    /**
     * Reads a template of any of the three types. In ANSI mode only ANSI records are read, and
     * otherwise only ISO and type 7 ones; anything else is null.
     */
    private FingerprintTemplate read(byte[] tmpl, int from, int to) {
        if (tmpl == null || to - from < 28 || to > tmpl.length) {
            return null;
        }
        if (tmpl[from] == 'T' && tmpl[from + 1] == '7') {
            from += OWN_HEADER;
        }
        if (tmpl[from] != 'F' || tmpl[from + 1] != 'M' || tmpl[from + 2] != 'R') {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(tmpl);
        boolean ansi = buffer.getShort(from + 8) != 0;
        int length = ansi ? buffer.getShort(from + 8) & 0xFFFF : buffer.getInt(from + 8);
        if (ansi != isAnsi || length <= 0 || from + length > to) {
            return null;
        }
        try {
            return FingerprintCompatibility.importTemplate(Arrays.copyOfRange(tmpl, from, from + length));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int score(FingerprintTemplate probe, FingerprintTemplate candidate) {
        return probe == null || candidate == null ? 0 : (int) Math.round(new FingerprintMatcher(probe).match(candidate) * 100);
    }

    /** Puts the similarity of the two templates in iMatchScore; 0 when either cannot be read. */
    public int getMatch2Finger(MatchVo mv) {
        mv.iMatchScore = score(read(mv.tmplINf, 0, mv.tmplINf == null ? 0 : mv.tmplINf.length),
                read(mv.tmplINs, 0, mv.tmplINs == null ? 0 : mv.tmplINs.length));
        return mv.iMatchScore > 0 ? 0 : -1;
    }

    /**
     * Searches num entries of offset bytes for the best one scoring above the level. Returns 0 with
     * its 0-based index in matchedIndex, or -1 when none does.
     */
    public int getMatch2Finger(IdentifyVo iv) {
        FingerprintTemplate probe = read(iv.min, 0, iv.min.length);
        int best = AUTH_LEVEL[iv.iLevel];
        iv.matchedIndex = -1;
        for (int i = 0; i < iv.num; i++) {
            int score = score(probe, read(iv.db, i * iv.offset, (i + 1) * iv.offset));
            if (score > best) {
                best = score;
                iv.matchedIndex = i;
            }
        }
        return iv.matchedIndex < 0 ? -1 : 0;
    }

    /**
     * Returns 0 when the image holds a finger: at least a tenth of it dark (below 128) and its
     * gray levels spread with a standard deviation of 32 or more.
     */
    public int getUNION_Findfinger(FindfingerVo fv) {
        int count = fv.in_width * fv.in_height;
        long sum = 0, squares = 0;
        int dark = 0;
        for (int i = 0; i < count; i++) {
            int v = fv.src[i] & 0xFF;
            sum += v;
            squares += (long) v * v;
            if (v < 128) {
                dark++;
            }
        }
        double mean = (double) sum / count;
        double deviation = Math.sqrt((double) squares / count - mean * mean);
        return dark * 10 >= count && deviation >= 32 ? 0 : 1;
    }
}
