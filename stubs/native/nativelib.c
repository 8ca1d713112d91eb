/*
 * Stand-in for the SDK's native library "nativelib", which cannot be had here: the 14 native
 * methods of kr.co.obriria.nscanfingersdk.NScanFingerSDK, doing the image work in plain C.
 * Every method uses the width and height it is given, never the array lengths.
 * NFIQ stand-in: common_get_nfiq is not NIST NFIQ. It scores 8 x 8 blocks by ridge contrast and
 * orientation coherence, writes a block quality map (0xFF, 0xC0, 0x80, 0x40, 0 for background)
 * and answers a level 1 (best) .. 5 (worst) from the share of good blocks.
 * WSQ stand-in: common_wsq_comp is not WSQ. It writes a lossless form, "RAW8", width and height
 * (4 bytes each, big-endian) and the pixels, which common_wsq_size and common_wsq_decomp read back.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define SM_FRAME_WIDTH 640
#define SM_FRAME_HEIGHT 480
#define LFD_WIDTH 480
#define LFD_HEIGHT 270
#define WSQ_HEADER 12

typedef unsigned char u8;

static int null_check(JNIEnv *env, jbyteArray a) {
    if (a == NULL) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/NullPointerException"), "array is null");
        return 1;
    }
    return 0;
}

static u8 *pin(JNIEnv *env, jbyteArray a) {
    return (u8 *) (*env)->GetByteArrayElements(env, a, NULL);
}

static void unpin(JNIEnv *env, jbyteArray a, u8 *p, int changed) {
    (*env)->ReleaseByteArrayElements(env, a, (jbyte *) p, changed ? 0 : JNI_ABORT);
}

static u8 bilinear(const u8 *src, int sw, int sh, double x, double y) {
    if (x < 0 || y < 0 || x > sw - 1 || y > sh - 1) return 0xFF;
    int x0 = (int) x, y0 = (int) y;
    int x1 = x0 + 1 < sw ? x0 + 1 : x0, y1 = y0 + 1 < sh ? y0 + 1 : y0;
    double fx = x - x0, fy = y - y0;
    double top = src[y0 * sw + x0] * (1 - fx) + src[y0 * sw + x1] * fx;
    double bottom = src[y1 * sw + x0] * (1 - fx) + src[y1 * sw + x1] * fx;
    return (u8) (top * (1 - fy) + bottom * fy + 0.5);
}

/* true when at least a tenth of the pixels are darker than the threshold: a finger on the sensor */
static jboolean touched(JNIEnv *env, jbyteArray img, jint width, jint height, jint threshold) {
    if (null_check(env, img)) return JNI_FALSE;
    u8 *p = pin(env, img);
    long count = (long) width * height, dark = 0;
    for (long i = 0; i < count; i++) if (p[i] < threshold) dark++;
    unpin(env, img, p, 0);
    return count > 0 && dark * 10 >= count ? JNI_TRUE : JNI_FALSE;
}

/* 0 when the finger area (pixels neither black nor lighter than 200 on average) is tinted red as living skin is */
static jint live_finger(const u8 *r, const u8 *g, const u8 *b, long count, long stride) {
    long finger = 0;
    double tint = 0;
    for (long i = 0; i < count; i++) {
        int v = (r[i * stride] + g[i * stride] + b[i * stride]) / 3;
        if (v >= 8 && v < 200) {
            finger++;
            tint += (int) r[i * stride] - (int) b[i * stride];
        }
    }
    return finger * 20 >= count && tint / finger >= 20 ? 0 : 1;
}

JNIEXPORT void JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1RawToRGB(JNIEnv *env, jclass cls, jbyteArray rawImg, jbyteArray rgbImg, jint width, jint height) {
    if (null_check(env, rawImg) || null_check(env, rgbImg)) return;
    u8 *raw = pin(env, rawImg), *rgb = pin(env, rgbImg);
    for (long i = 0; i < (long) width * height; i++) {
        rgb[i * 4] = rgb[i * 4 + 1] = rgb[i * 4 + 2] = raw[i];
        rgb[i * 4 + 3] = 0xFF;
    }
    unpin(env, rawImg, raw, 0);
    unpin(env, rgbImg, rgb, 1);
}

JNIEXPORT jboolean JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1checkImage(JNIEnv *env, jobject self, jbyteArray img, jint width, jint height, jint threshold) {
    return touched(env, img, width, height, threshold);
}

JNIEXPORT jboolean JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_fa_1checkImage(JNIEnv *env, jobject self, jbyteArray img, jint width, jint height, jint level) {
    return touched(env, img, width, height, level);
}

/* pixels outside the source are white */
JNIEXPORT void JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1cropImage(JNIEnv *env, jobject self, jbyteArray srcImg, jbyteArray outImg, jint src_width, jint src_height, jint axisX, jint axisY, jint width, jint height) {
    if (null_check(env, srcImg) || null_check(env, outImg)) return;
    u8 *src = pin(env, srcImg), *out = pin(env, outImg);
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
            int sx = axisX + x, sy = axisY + y;
            out[y * width + x] = sx < 0 || sy < 0 || sx >= src_width || sy >= src_height ? 0xFF : src[sy * src_width + sx];
        }
    unpin(env, srcImg, src, 0);
    unpin(env, outImg, out, 1);
}

JNIEXPORT void JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_fa_1resizeImage(JNIEnv *env, jobject self, jbyteArray srcImg, jbyteArray dstImg, jint src_width, jint src_height, jint dst_width, jint dst_height) {
    if (null_check(env, srcImg) || null_check(env, dstImg)) return;
    u8 *src = pin(env, srcImg), *dst = pin(env, dstImg);
    double sx = dst_width > 1 ? (double) (src_width - 1) / (dst_width - 1) : 0;
    double sy = dst_height > 1 ? (double) (src_height - 1) / (dst_height - 1) : 0;
    for (int y = 0; y < dst_height; y++)
        for (int x = 0; x < dst_width; x++)
            dst[y * dst_width + x] = bilinear(src, src_width, src_height, x * sx, y * sy);
    unpin(env, srcImg, src, 0);
    unpin(env, dstImg, dst, 1);
}

/* clockwise; 90 and 270 give a height x width image */
JNIEXPORT void JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1rotate(JNIEnv *env, jobject self, jbyteArray srcImg, jbyteArray rotImg, jint width, jint height, jint angle) {
    if (null_check(env, srcImg) || null_check(env, rotImg)) return;
    u8 *src = pin(env, srcImg), *dst = pin(env, rotImg);
    long count = (long) width * height;
    for (int y = 0; y < height; y++)
        for (int x = 0; x < width; x++) {
            u8 v = src[y * width + x];
            switch (angle) {
                case 90: dst[x * height + (height - 1 - y)] = v; break;
                case 180: dst[count - 1 - ((long) y * width + x)] = v; break;
                case 270: dst[(width - 1 - x) * height + y] = v; break;
                default: dst[y * width + x] = v; break;
            }
        }
    unpin(env, srcImg, src, 0);
    unpin(env, rotImg, dst, 1);
}

/* the empty-sensor background: where the image differs from it by less than level, it turns white */
JNIEXPORT jint JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_fa_1gapImage(JNIEnv *env, jobject self, jbyteArray background, jbyteArray img, jint width, jint height, jint level) {
    if (null_check(env, background) || null_check(env, img)) return 0;
    u8 *bg = pin(env, background), *p = pin(env, img);
    jint cleared = 0;
    for (long i = 0; i < (long) width * height; i++)
        if (abs((int) p[i] - (int) bg[i]) < level) {
            p[i] = 0xFF;
            cleared++;
        }
    unpin(env, background, bg, 0);
    unpin(env, img, p, 1);
    return cleared;
}

/* 1 = a live finger in the interleaved 480 x 270 colour frame */
JNIEXPORT jint JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_fa_1check_1lfd(JNIEnv *env, jobject self, jbyteArray img, jint level) {
    if (null_check(env, img)) return 0;
    u8 *p = pin(env, img);
    jint live = live_finger(p, p + 1, p + 2, (long) LFD_WIDTH * LFD_HEIGHT, 3) == 0 ? 1 : 0;
    unpin(env, img, p, 0);
    return live;
}

/* 0 = a live finger in the three colour planes */
JNIEXPORT jint JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_sm_1check_1lfd(JNIEnv *env, jobject self, jbyteArray red, jbyteArray green, jbyteArray blue, jint width, jint height, jint level) {
    if (null_check(env, red) || null_check(env, green) || null_check(env, blue)) return 1;
    u8 *r = pin(env, red), *g = pin(env, green), *b = pin(env, blue);
    jint result = live_finger(r, g, b, (long) width * height, 1);
    unpin(env, red, r, 0);
    unpin(env, green, g, 0);
    unpin(env, blue, b, 0);
    return result;
}

/* maps the quadrilateral of the 640 x 480 frame given by its corners onto width x height */
JNIEXPORT jint JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_sm_1resizeImage(JNIEnv *env, jobject self, jbyteArray srcImg, jbyteArray dstImg, jint ltx, jint lty, jint rtx, jint rty, jint lbx, jint lby, jint rbx, jint rby, jint width, jint height) {
    if (null_check(env, srcImg) || null_check(env, dstImg)) return -1;
    u8 *src = pin(env, srcImg), *dst = pin(env, dstImg);
    for (int y = 0; y < height; y++) {
        double t = height > 1 ? (double) y / (height - 1) : 0;
        for (int x = 0; x < width; x++) {
            double s = width > 1 ? (double) x / (width - 1) : 0;
            double px = (1 - s) * (1 - t) * ltx + s * (1 - t) * rtx + (1 - s) * t * lbx + s * t * rbx;
            double py = (1 - s) * (1 - t) * lty + s * (1 - t) * rty + (1 - s) * t * lby + s * t * rby;
            dst[y * width + x] = bilinear(src, SM_FRAME_WIDTH, SM_FRAME_HEIGHT, px, py);
        }
    }
    unpin(env, srcImg, src, 0);
    unpin(env, dstImg, dst, 1);
    return 0;
}

JNIEXPORT jint JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1get_1nfiq(JNIEnv *env, jobject self, jbyteArray inImg, jint width, jint height, jbyteArray outImg, jint alg1) {
    if (null_check(env, inImg) || null_check(env, outImg)) return 5;
    u8 *in = pin(env, inImg), *out = pin(env, outImg);
    int blocks = 0, good = 0;
    for (int by = 0; by < height; by += 8)
        for (int bx = 0; bx < width; bx += 8) {
            double sum = 0, squares = 0, gxx = 0, gyy = 0, gxy = 0;
            int n = 0;
            for (int y = by; y < by + 8 && y < height; y++)
                for (int x = bx; x < bx + 8 && x < width; x++) {
                    double v = in[y * width + x];
                    sum += v;
                    squares += v * v;
                    n++;
                    if (x > 0 && y > 0 && x < width - 1 && y < height - 1) {
                        double gx = (double) in[y * width + x + 1] - in[y * width + x - 1];
                        double gy = (double) in[(y + 1) * width + x] - in[(y - 1) * width + x];
                        gxx += gx * gx;
                        gyy += gy * gy;
                        gxy += gx * gy;
                    }
                }
            double mean = sum / n, deviation = sqrt(squares / n - mean * mean);
            double coherence = gxx + gyy > 0 ? sqrt((gxx - gyy) * (gxx - gyy) + 4 * gxy * gxy) / (gxx + gyy) : 0;
            u8 q = deviation < 10 ? 0 : coherence >= 0.6 ? 0xFF : coherence >= 0.45 ? 0xC0 : coherence >= 0.3 ? 0x80 : 0x40;
            blocks++;
            if (q >= 0xC0) good++;
            for (int y = by; y < by + 8 && y < height; y++)
                for (int x = bx; x < bx + 8 && x < width; x++) out[y * width + x] = q;
        }
    unpin(env, inImg, in, 0);
    unpin(env, outImg, out, 1);
    double share = blocks > 0 ? (double) good / blocks : 0;
    return share >= 0.6 ? 1 : share >= 0.45 ? 2 : share >= 0.3 ? 3 : share >= 0.15 ? 4 : 5;
}

JNIEXPORT jbyteArray JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1wsq_1comp(JNIEnv *env, jobject self, jbyteArray rawImg, jint width, jint height) {
    if (null_check(env, rawImg)) return NULL;
    long count = (long) width * height;
    jbyteArray result = (*env)->NewByteArray(env, (jsize) (WSQ_HEADER + count));
    u8 header[WSQ_HEADER] = {'R', 'A', 'W', '8'};
    for (int i = 0; i < 4; i++) {
        header[4 + i] = (u8) (width >> (24 - 8 * i));
        header[8 + i] = (u8) (height >> (24 - 8 * i));
    }
    (*env)->SetByteArrayRegion(env, result, 0, WSQ_HEADER, (jbyte *) header);
    u8 *raw = pin(env, rawImg);
    (*env)->SetByteArrayRegion(env, result, WSQ_HEADER, (jsize) count, (jbyte *) raw);
    unpin(env, rawImg, raw, 0);
    return result;
}

static int read_size(const u8 *wsq, int size, int *width, int *height) {
    if (size < WSQ_HEADER || memcmp(wsq, "RAW8", 4) != 0) return 0;
    *width = (wsq[4] << 24) | (wsq[5] << 16) | (wsq[6] << 8) | wsq[7];
    *height = (wsq[8] << 24) | (wsq[9] << 16) | (wsq[10] << 8) | wsq[11];
    return (long) *width * *height <= size - WSQ_HEADER;
}

JNIEXPORT void JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1wsq_1size(JNIEnv *env, jobject self, jbyteArray wsqImg, jint wsqSize, jobject width, jobject height) {
    if (null_check(env, wsqImg)) return;
    u8 *wsq = pin(env, wsqImg);
    int w, h;
    if (read_size(wsq, wsqSize, &w, &h)) {
        jfieldID value = (*env)->GetFieldID(env, (*env)->FindClass(env, "java/lang/Integer"), "value", "I");
        (*env)->SetIntField(env, width, value, w);
        (*env)->SetIntField(env, height, value, h);
    }
    unpin(env, wsqImg, wsq, 0);
}

JNIEXPORT void JNICALL Java_kr_co_obriria_nscanfingersdk_NScanFingerSDK_common_1wsq_1decomp(JNIEnv *env, jobject self, jbyteArray wsqImg, jint wsqSize, jbyteArray rawImg, jint width, jint height) {
    if (null_check(env, wsqImg) || null_check(env, rawImg)) return;
    u8 *wsq = pin(env, wsqImg);
    int w, h;
    if (read_size(wsq, wsqSize, &w, &h) && w == width && h == height)
        (*env)->SetByteArrayRegion(env, rawImg, 0, width * height, (jbyte *) (wsq + WSQ_HEADER));
    unpin(env, wsqImg, wsq, 0);
}
