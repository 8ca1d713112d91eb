/*
 * Turns a raw marker-delimited capture stream into a fixed-size grey image and formats bytes for
 * logging. getRawDataBiosealV copies inverted pixel lines into a bottom-up bitmap sized from
 * ValidRect, crops it, and passes the crop to resizeImage for a 304 by 344 result. resizeImage is
 * a fixed-point bilinear scaler.
 */
package kr.co.obriria.nscanfingersdk;

import java.util.Arrays;

class Utils {
    static final int VGA_FRAME_SIZE_BIOSEAL_V = 450450;

    public static byte[] getRawDataBiosealV(byte[] rawData, int cropX, int cropY, int cropW, int cropH, byte[] ValidRect){
        int capturedCount = 2;
        byte[] inPixels = new byte[1347584];
        System.arraycopy(rawData, 0, inPixels, 0, 1347584);
        // ValidRect bytes are signed, so 80 gives a width of 640, but any value above 127 gives a
        // negative size.
        int bmpWidth = ValidRect[2] * 8;
        int bmpHeight = ValidRect[3] * 8;
        byte[] outPixels = new byte[bmpWidth * bmpHeight];
        // Two passes share outPixels, and each one rescans from index 0. The first pass jumps at
        // its first line marker after a start marker and stops at the next marker. The second pass
        // stops at the first such marker, so the rows it reaches overwrite those from the first
        // pass.
        while(capturedCount > 0) {
            final byte[] FrameIndex = new byte[]{(byte)0xFF, 0x00, 0x00, (byte)0xAB};
            final byte[] IMGStartIndex = new byte[]{(byte)0xFF, 0x00, 0x00, (byte)0xB6};

            capturedCount --;
            int searchCounter = 0;
            int imgLineCount = 0;

            // start header
            int sourceIndex = 0;
            for(; sourceIndex + 4 <= inPixels.length; sourceIndex++) {
                byte[] indexValue = new byte[4];
                System.arraycopy(inPixels, sourceIndex, indexValue, 0, 4);
                if(Arrays.equals(indexValue, IMGStartIndex)) {
                    sourceIndex += 857;
                    imgLineCount ++;
                }
                if(imgLineCount > 0 && Arrays.equals(indexValue, FrameIndex)){
                    searchCounter ++;
                    if(capturedCount  != 1) {
                        break;
                    } else {
                        if(searchCounter == 1) {
                            // Past the offset the index steps back by this size, otherwise it
                            // steps forward, less 859 either way; for example, a marker at 1000
                            // moves to 450591.
                            if(sourceIndex > VGA_FRAME_SIZE_BIOSEAL_V) {
                                sourceIndex -= 859;
                            } else {
                                sourceIndex += VGA_FRAME_SIZE_BIOSEAL_V - 859;
                            }
                        }else if(searchCounter > 1){
                            break;
                        }
                    }
                }
            }
            // image data
            searchCounter =0;
            // Each row needs a marker at sourceIndex. The pass ends on a missing marker, at the
            // end of the data, or after bmpHeight rows. Lines are 858 bytes apart: 4 marker bytes
            // plus 854.
            while (sourceIndex + 4 <= inPixels.length && searchCounter < bmpHeight) {
                //skip the 4-byte line marker.
                searchCounter ++;
                byte[] indexValue = new byte[4];
                System.arraycopy(inPixels, sourceIndex, indexValue, 0, 4);
                if (Arrays.equals(indexValue, FrameIndex)) {
                    sourceIndex += 4;
                    for (int i = 0; i < bmpWidth; i++) {
                        // Row 1 goes to the last output row, so the bitmap is stored bottom-up,
                        // and ~ inverts each pixel, so 0x10 becomes 0xEF.
                        outPixels[(bmpHeight - searchCounter) * bmpWidth + i] = (byte) (~inPixels[sourceIndex + i]);
                    }
                    sourceIndex += 854;
                } else {
                    break;
                }
            }
        }
        byte[] pixelCut = new byte[cropW * cropH];
        for(int y = 0; y < cropH; y++) {
            // For example, with bmpWidth 640, cropX 20 and cropY 10, crop row 0 starts at 6420.
            // The crop must lie inside the bitmap or arraycopy throws.
            System.arraycopy(
                    outPixels,
                    (cropY + y) * bmpWidth + cropX,
                    pixelCut,
                    (y * cropW),
                    (cropW));
        }

        return resizeImage(pixelCut, cropW, cropH, 304, 344);
    }

    public static void printByteArray(String tag, byte[] data){
        StringBuilder sb = new StringBuilder(data.length);
        for(int i = 0; i < data.length; i++){
            if(i % 20 == 0){
                sb.append("\n"+String.format("0x%02X ", data[i]));
            }else {
                sb.append(String.format("0x%02X ", data[i]));
            }
        }
        Trace.e(tag + " size " + data.length + " : " + sb.toString());
    }

    public static byte[] resizeImage(byte[] input, int originImageWidth, int originImageHeight, int resizeImageWidth, int resizeImageHeight) {
        byte[] output = new byte[resizeImageWidth * resizeImageHeight];

        // Scale factors are in 1/128 units and truncated: scaling 400 to 304 gives 38912/400 = 97.
        int xRatio = (resizeImageWidth << 7) / originImageWidth;
        int yRatio = (resizeImageHeight << 7) / originImageHeight;
        for (int y = 0; y < resizeImageHeight; y++) {
            final int yScaled = (y << 14) / yRatio;
            final int yA =  yScaled >> 7;
            final int yB =  yScaled & 0x7F;
            for (int x = 0; x < resizeImageWidth; x++) {
                // Source position is in 1/128 pixels: for x 10 and xRatio 97, 163840/97 = 1689, so
                // xA is 13 and xB is 25.
                final int xScaled = (x << 14) / xRatio;
                output[y * resizeImageWidth + x] = (byte)0xFF;
                final int xA =  xScaled >> 7;
                final int xB =  xScaled & 0x7F;

                // check array index
                if( yA < 0 || yA >= originImageHeight - 1 || xA < 0 || xA >= originImageWidth - 1 ) {
                    continue;
                }

                // The four weights sum to 128*128 = 16384, so >>14 normalises them. Shifting each
                // term separately can round the sum down by up to 3.
                short out = (short) (((input[(originImageWidth * yA) + xA] & 0xFF) * (short)((128 - xB) * (128 - yB))) >> 14);
                out += (short) (((input[(originImageWidth * yA) + xA + 1] & 0xFF) * (short)((xB) * (128 - yB))) >> 14);
                out += (short) (((input[(originImageWidth * (yA + 1)) + xA] & 0xFF) * (short)((128 - xB) * (yB))) >> 14);
                out += (short) (((input[(originImageWidth * (yA + 1)) + xA + 1] & 0xFF) * (short)((xB) * (yB))) >> 14);
                output[y * resizeImageWidth + x] = (byte) (out);
            }
        }
        return output;
    }

    public static String toHexaString(int num, int paddingCount) {
        // paddingCount sets the minimum number of digits, so toHexaString(26, 4) gives 0x001A.
        return String.format("0x%0" + paddingCount + "X", num);
    }
}
