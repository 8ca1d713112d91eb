/*
 * Drives a set of USB fingerprint scanners and exposes image capture, live preview, template
 * extraction and matching, plus a pass-through set of on-device commands. A device is found by
 * vendor and product ID, permission is requested through a broadcast receiver, and once it opens,
 * CURRENT_DEVICE selects which driver object (mNScanFM, mNScanFA, mNScanSM or mBioSealV) the
 * device calls use. capture and startPreview run loops on new threads that share isBreak, isEmpty,
 * temp_buffer and mImageData and report through the callback fields. cancelCapture, stopPreview
 * and close end those loops by setting isBreak. Pixel work is done by native methods from
 * nativelib, and matching by the virdiSdk object.
 */
package kr.co.obriria.nscanfingersdk;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import com.alcorlink.camera.AlCameraDevice;
import com.virditech.ndk.VirdiSdk;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import kr.co.obriria.nscanfingersdk.callback.CaptureCallback;
import kr.co.obriria.nscanfingersdk.callback.DeviceStatusCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCaptureCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneCaptureTemplateCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAlonePasswordCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneRecordCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneUserListCallback;
import kr.co.obriria.nscanfingersdk.callback.StandAloneVersionCallback;
import kr.co.obriria.nscanfingersdk.callback.UsbStatusCallback;

public class NScanFingerSDK {
    /**
     * Vendor ID that findDevice and openDevice require; a device must also carry one of the
     * product IDs listed there before it is reported or opened.
     */
    static final int VENDOR_ID_VIRDI = 0x1866;
    static final String TAG = "NScanFingerSDK";
    /**
     * Singleton slot filled only by getInstance and cleared by releaseNFingerSDK; the public
     * constructor leaves it untouched, so instances built that way are not returned by
     * getInstance.
     */
    static NScanFingerSDK mNScanFingerSDK;
    /**
     * Action of the PendingIntent passed to UsbManager.requestPermission for every product except
     * 41064; the receiver matches the same string to pick up the user's answer.
     */
    static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    UsbManager mManager;
    /**
     * Static, so every instance shares one Context; getInstance replaces it on each later call and
     * releaseNFingerSDK sets it to null.
     */
    static Context mContext;
    BioSealV mBioSealV;
    /**
     * Created on first use by getStandAlone and kept for the life of this object.
     */
    StandAlone standAlone;
    /**
     * Each driver field is non-null only after openDevice created it for its product; close() sets
     * all four back to null.
     */
    NScanFA mNScanFA;
    NScanFM mNScanFM;
    NScanSM mNScanSM;
    VirdiSdk virdiSdk;

    /**
     * Product ID of the opened device, or -1 while none is open. It is set only after initDevice or
     * openDevice succeeds, stays set if the EEPROM or sensor-setting read that follows fails, and
     * is cleared by close().
     */
    int CURRENT_DEVICE = -1;
    /**
     * Set in capture() before the loop thread starts; the timeout check compares the current time
     * with it on every pass.
     */
    long startTime;
    /**
     * Written by the caller's thread (cancelCapture, stopPreview, close) and read by the loop
     * threads, so volatile makes a stop request visible to a loop that is already running.
     */
    volatile boolean isBreak;
    /**
     * Reset to false by capture(); set true once a loop sees the sensor in its idle state, and
     * frames are only delivered after that, so a finger already resting when capture starts is not
     * taken.
     */
    boolean isEmpty;
    /**
     * First idle frame of product 41058, kept as a reference and handed to fa_gapImage together
     * with each later frame.
     */
    byte[] backgroundArr;
    /**
     * Rotation chosen by setRotationDegree; the loops read it on every frame and handle 0, 90, 180
     * and 270, sending any other value to the default branch of each switch.
     */
    private int degree;

    private UsbStatusCallback mUsbStatusCallback;
    private DeviceStatusCallback mDeviceStatusCallback;
    private CaptureCallback mCaptureCallback;
    /**
     * Set only by cancelCapture and cleared by capture(); once the loop ends, isBreak and this
     * flag together trigger onCaptured with code 2.
     */
    volatile boolean isUserCancel;
    /**
     * Field that openDevice sets to true when the isExpire() method returns false; it is separate
     * from that method and nothing in this class reads it.
     */
    protected boolean isExpire = false;

    public boolean isExpire() {
        // Builds the end moment from the stored date: HOUR_OF_DAY 24 on a lenient Calendar rolls
        // to 00 hours of the following day, while minutes, seconds and milliseconds keep the
        // current time's values. With the defaults 9999, 11 and 31 the end falls on the first of
        // January of year 10000.
        Calendar expire = Calendar.getInstance();
        expire.set(Calendar.YEAR, mStartYear);
        expire.set(Calendar.MONTH, mStartMonth);
        expire.set(Calendar.DAY_OF_MONTH, mStartDay);
        expire.set(Calendar.HOUR_OF_DAY, 24);
        long end = expire.getTimeInMillis();
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // True while the current time has not passed the end moment; openDevice stops with code
        // 1007 as soon as this returns false.
        boolean re = end < currentTime ? false : true;
        Trace.d("isExpire :" + re + " end:" + end + " current:" + currentTime);
        return re;
    }

    /**
     * Exact, case-sensitive comparison with Build.MODEL; on any other model openDevice stops with
     * code 1008 before looking at USB devices.
     */
    public boolean isUBioTablet() {
        final String model = Build.MODEL;

        if ("UBio Tablet 5".equals(model)) {
            return true;
        }
        Trace.d("Model :" + model);
        return false;
    }

    /**
     * The month is zero-based as in Calendar, so getExpireDate adds one when printing; the
     * defaults give "9999.12.31".
     */
    private int mStartYear = 9999, mStartMonth = 11, mStartDay = 31;
    public String getExpireDate() {
        return mStartYear + "." + (mStartMonth + 1) + "." + mStartDay;
    }

    /**
     * One ImageData object is reused across frames: each new frame sets width, height and raw on
     * it again, and it is set to null before codes 1, 2 and 3 so the callback receives null for
     * those.
     */
    ImageData mImageData;

    /**
     * These three are owned by setInterface, which releases and closes them before opening
     * anything new.
     */
    private UsbDevice mDevice;
    private UsbInterface mUsbInterface;
    private UsbDeviceConnection mUsbDeviceConnection;
    /**
     * Built once in the private constructor and reused for every permission request made through
     * mManager.
     */
    private PendingIntent mPermissionIntent;
    /**
     * Handles the four actions that registerReceiver adds to its filter; onReceive runs on the
     * main thread by default, so work done here, including openDevice(device), happens there.
     */
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // findDevice scans the whole device list rather than the intent's device, so the
            // callback gets the product ID of a matching scanner or -1 if the attached device is
            // not one.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                onAttached(findDevice());
                return;
            }

            // The intent's device is not checked, so detaching any USB device closes the open
            // scanner before onDetached is reported.
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                close();
                onDetached();

                return;
            }

            // Answer to the camera permission request that openDevice issues through mNScanSM for
            // product 41064; mNScanSM must already be set, which openDevice does before asking.
            if ("com.alcorlink.camera.AlDevManager.CAM_PERMISSION".equals(action)) {
                synchronized (this) {
                    AlCameraDevice camDev = intent.getParcelableExtra("com.alcorlink.camera.AlDevManager.CAM_BROADCASTN");

                    // The granted camera must be the one mNScanSM holds; a different name reports
                    // 1001, a failed open 1003, and missing sensor settings 1005.
                    if (0 == mNScanSM.getDevice().getDeviceName().compareTo(camDev.getDeviceName())) {
                        if (mNScanSM.openDevice()) {
                            // CURRENT_DEVICE is set before the settings are read, so after a 1005
                            // report the device still counts as open.
                            CURRENT_DEVICE = 41064;

                            byte[] settings = mNScanSM.readSensorSettingValues();

                            if (settings != null) {
                                // Each coordinate is a little-endian 16-bit value: ByteBuffer
                                // reads big-endian, so putting the higher offset first makes it
                                // the high byte. With settings[0x14]=0x10 and settings[0x15]=0x01
                                // the result is 0x0110 = 272; the array must hold at least 0x24 =
                                // 36 bytes, and getShort returns values with the top bit set as
                                // negative.
                                sm_leftTopX = ByteBuffer.wrap(new byte[]{settings[0x15], settings[0x14]}).getShort();
                                sm_leftTopY = ByteBuffer.wrap(new byte[]{settings[0x17], settings[0x16]}).getShort();
                                sm_leftBottomX = ByteBuffer.wrap(new byte[]{settings[0x19], settings[0x18]}).getShort();
                                sm_leftBottomY = ByteBuffer.wrap(new byte[]{settings[0x1B], settings[0x1A]}).getShort();
                                sm_rightTopX = ByteBuffer.wrap(new byte[]{settings[0x1D], settings[0x1C]}).getShort();
                                sm_rightTopY = ByteBuffer.wrap(new byte[]{settings[0x1F], settings[0x1E]}).getShort();
                                sm_rightBottomX = ByteBuffer.wrap(new byte[]{settings[0x21], settings[0x20]}).getShort();
                                sm_rightBottomY = ByteBuffer.wrap(new byte[]{settings[0x23], settings[0x22]}).getShort();

                                // onConnected fires only after all eight corner values are stored,
                                // so captures that follow use the new corners.
                                onConnected();
                            } else {
                                onDisconnect(1005);
                            }
                        } else {
                            onDisconnect(1003);
                        }
                    } else {
                        onDisconnect(1001);
                    }
                }

                return;
            }

            // Answer to mManager.requestPermission for products 41041, 41058 and 41072.
            if (ACTION_USB_PERMISSION.equals(action)) {
                synchronized (this) {
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (device != null) {
                        // Granted opens the device right here on the receiver's thread; denial
                        // reports 1002; an intent without a device reports nothing at all.
                        if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                            openDevice(device);
                        } else {
                            onDisconnect(1002);
                        }
                    }
                }
            }
        }
    };

    /**
     * Private path used by getInstance and by the public constructor: it fetches UsbManager,
     * builds the permission intent, creates the matcher and registers the receiver, so every
     * construction registers one more receiver on the Context.
     */
    private NScanFingerSDK(Context context) {
        mContext = context;
        mManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);

        virdiSdk = new VirdiSdk();
        degree = 0;

        registerReceiver();
    }

    /**
     * Registering the status callback here also reports an already attached scanner at once,
     * because setUsbStatusCallback calls findDevice.
     */
    public NScanFingerSDK(Context context, UsbStatusCallback callback) {
        this(context);
        setUsbStatusCallback(callback);
    }

    /**
     * Setting isBreak first lets a running capture or preview loop leave at its next check; only
     * mNScanSM gets an explicit release, the other drivers are just dropped, and the USB interface
     * and connection are freed last. No callback fires here; closeDevice adds onDisconnect(0).
     */
    private void close() {
        isBreak = true;
        CURRENT_DEVICE = -1;

        if (mNScanSM != null) {
            mNScanSM.release();
            mNScanSM = null;
        }

        if (mNScanFM != null) {
            mNScanFM = null;
        }

        if (mNScanFA != null) {
            mNScanFA = null;
        }

        if (mBioSealV != null) {
            mBioSealV = null;
        }

        setInterface(null, null);
    }

    /**
     * Returns the first non-null interface, which for a device that reports any interface is index
     * 0; a device with no interfaces gives null, and openDevice(device) then reports 1004.
     */
    private UsbInterface findInterface(UsbDevice device) {
        int count = device.getInterfaceCount();

        for (int i = 0; i < count; i++) {
            UsbInterface intf = device.getInterface(i);

            if (intf != null) {
                return intf;
            }
        }

        return null;
    }

    /**
     * HashMap iteration order is unspecified, so with several matching scanners attached the
     * product ID returned is whichever comes first in that order; -1 means none match.
     */
    private int findDevice() {
        HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
        Iterator<UsbDevice> iterator = deviceList.values().iterator();

        while (iterator.hasNext()) {
            UsbDevice device = iterator.next();

            if (device.getVendorId() == VENDOR_ID_VIRDI
                    && (device.getProductId() == 41041
                    || device.getProductId() == 41058
                    || device.getProductId() == 41072
                    || device.getProductId() == 41064)) {
                return device.getProductId();
            }
        }

        return -1;
    }

    /**
     * The first call builds the instance with the given Context; later calls keep the same
     * instance and only swap the static Context, which the receiver registration made earlier
     * still uses.
     */
    public static NScanFingerSDK getInstance(Context context){
        if (mNScanFingerSDK == null) {
            mNScanFingerSDK = new NScanFingerSDK(context);
        } else {
            mContext = context;
        }

        return mNScanFingerSDK;
    }

    /**
     * Always tears down the current connection first, so passing nulls is how close() releases the
     * device; it then returns false without opening anything.
     */
    private boolean setInterface(UsbDevice device, UsbInterface intf) {
        if (mUsbDeviceConnection != null) {
            if (mUsbInterface != null) {
                mUsbDeviceConnection.releaseInterface(mUsbInterface);
                mUsbInterface = null;
            }

            mUsbDeviceConnection.close();
            mDevice = null;
            mUsbDeviceConnection = null;
        }

        if (device == null || intf == null) {
            return false;
        }

        // claimInterface with force false leaves any kernel driver bound to the interface; if the
        // claim fails, the new connection is closed so no handle is left open and the fields stay
        // null.
        UsbDeviceConnection connection = mManager.openDevice(device);

        if (connection != null) {
            if (connection.claimInterface(intf, false)) {
                mDevice = device;
                mUsbDeviceConnection = connection;
                mUsbInterface = intf;

                return true;
            } else {
                connection.close();
            }
        }

        return false;
    }

    /**
     * Unlike stopPreview, this also marks the stop as a user cancel, so a capture loop reports
     * code 2 after it exits; a preview loop just ends.
     */
    public void cancelCapture() {
        isBreak = true;
        isUserCancel = true;
    }

    /**
     * The callback replaces the shared mCaptureCallback, so a second capture started with another
     * callback redirects reports from any loop still running.
     */
    public void capture(int requestCode, CaptureCallback callback) {
        setCaptureCallback(callback);
        capture(requestCode);
    }

    /**
     * close() sends no callback itself, so this adds onDisconnect with code 0 to tell the listener
     * the device was closed on request.
     */
    public void closeDevice() {
        close();

        onDisconnect(0);
    }

    /**
     * Returns null for null input; otherwise the native call fills four bytes per pixel, e.g. 392
     * by 496 needs 777,728 bytes.
     */
    public Bitmap getBitmap(byte[] raw, int width, int height) {
        Bitmap bitmap = null;

        if (raw != null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer dstBuffer = ByteBuffer.allocate(width * height * 4);
            common_RawToRGB(raw, dstBuffer.array(), width, height);
            ((Buffer) dstBuffer).position(0);
            bitmap.copyPixelsFromBuffer(dstBuffer);
        }

        return bitmap;
    }

    /**
     * Product ID of the open device, or -1 when none is open.
     */
    public int getDevice() {
        return CURRENT_DEVICE;
    }

    public NFIQ getNFIQlevel(byte[] rawImg, int width, int height) {
        // When the width is already a multiple of 8 the image is measured as it is; otherwise it
        // is shrunk to the next lower multiple of 8 first.
        int temp = width%8;

        if(temp == 0) {
            byte[] outImg = new byte[width * height];
            int nfiqLevel = common_get_nfiq(rawImg, width, height, outImg, -2);
            return new NFIQ(nfiqLevel, outImg, width, height);
        }

        // Height is scaled by the same ratio with integer division: 394 by 492 gives newWidth 392
        // and newHeight 392*492/394 = 489, and the returned NFIQ carries those resized dimensions,
        // not the input ones.
        int newWidth = width - temp;
        int newHeight = newWidth * height / width;

        byte[] resizeImg = new byte[newWidth * newHeight];
        fa_resizeImage(rawImg, resizeImg, width, height, newWidth, newHeight);

        byte[] outImg = new byte[newWidth * newHeight];
        int nfiqLevel = common_get_nfiq(resizeImg, newWidth, newHeight, outImg, -2);
        return new NFIQ(nfiqLevel, outImg, newWidth, newHeight);
    }

    /**
     * Fixed string that does not depend on any device being open.
     */
    public String getSdkVersion() {
        return "1.3(11)";
    }

    public StandAlone getStandAlone() {
        if (standAlone == null) {
            standAlone = new StandAlone();
        }

        return standAlone;
    }

    /**
     * Runs feature extraction on a raw image and returns whatever pTmplOut the native call leaves
     * in the FeatureVo.
     */
    public byte[] getTemplate(byte[] imageBuffer, int type, int width, int height) {
        VirdiSdk.FeatureVo fv = virdiSdk.new FeatureVo();
        fv.outType = type;
        fv.width = width;
        fv.height = height;
        fv.pImg = imageBuffer;

        // Output length is preset to 500 for types 2 and 3 and 400 for type 7; any other type
        // keeps the FeatureVo's own default length.
        if (type == 2 || type == 3) {
            fv.tmplLen = 500;
        } else if (type == 7) {
            fv.tmplLen = 400;
        }

        virdiSdk.getFeature2Finger(fv);

        return fv.pTmplOut;
    }

    /**
     * Reads one quality byte at a fixed offset that depends on the template type; unknown types
     * give 0, and data must be longer than the offset (29 bytes for type 3).
     */
    public int getTemplateQuality(int type, byte[] data) {
        int result = 0;

        switch (type) {
            case 7:
                // Java sign-extends the byte, so a stored value above 127 comes back negative.
                result = data[0x0D];
                break;
            case 3:
                result = data[0x1C];
                break;
            case 2:
                result = data[0x1A];
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Dispatches on CURRENT_DEVICE to the open driver; with no device open the empty string is
     * returned.
     */
    public String getVersion() {
        String version = "";

        switch (CURRENT_DEVICE) {
            case 41041:
                version = mBioSealV.getVersion();
                break;

            case 41058:
                version = mNScanFA.getVersion();
                break;

            case 41072:
                version = mNScanFM.getVersion();
                break;

            case 41064:
                version = mNScanSM.getVersion();
                break;

            default:
                break;
        }

        return version;
    }

    public int identify(byte[] tmpl, byte[] tmplDB, int level, int type) {
        // The ANSI flag is rewritten on every call, type 3 setting it and any other type clearing
        // it, and it stays that way for later matches and isMatchTypeAnsi.
        if (type != 3) {
            virdiSdk.setIsAnsi(false);
        } else {
            virdiSdk.setIsAnsi(true);
        }

        VirdiSdk.IdentifyVo iv = virdiSdk.new IdentifyVo();
        iv.min = tmpl;
        iv.db = tmplDB;
        iv.offset = tmpl.length;
        // Record count by integer division, so trailing bytes that do not fill a whole template
        // are ignored: a 5,250-byte database with 500-byte templates gives 10 records.
        iv.num = tmplDB.length / tmpl.length;
        // Levels outside 0 to 9 fall back to 5.
        iv.iLevel = level < 0 || level > 9 ? 5 : level;

        int result = virdiSdk.getMatch2Finger(iv);

        // A nonzero native result becomes -1; otherwise the index the matcher stored in
        // matchedIndex is returned.
        return result == 0 ? iv.matchedIndex : -1;
    }

    /**
     * Same as the other identify, but records sit at a stride given by offset rather than the
     * template length: 500-byte templates in 512-byte slots need offset 512, and a 5,120-byte
     * database then holds 10 records. An offset of 0 throws ArithmeticException.
     */
    public int identify(byte[] tmpl, byte[] tmplDB, int level, int offset, int type) {
        if (type != 3) {
            virdiSdk.setIsAnsi(false);
        } else {
            virdiSdk.setIsAnsi(true);
        }

        VirdiSdk.IdentifyVo iv = virdiSdk.new IdentifyVo();
        iv.min = tmpl;
        iv.db = tmplDB;
        iv.offset = offset;
        iv.num = tmplDB.length / offset;
        iv.iLevel = level < 0 || level > 9 ? 5 : level;

        int result = virdiSdk.getMatch2Finger(iv);

        return result == 0 ? iv.matchedIndex : -1;
    }

    /**
     * Reports the flag last left by identify, verify or setMatchTypeAnsi.
     */
    public boolean isMatchTypeAnsi() {
        return virdiSdk.getIsAnsi();
    }

    /**
     * True for the two products that StandAlone forwards commands to.
     */
    public boolean isSupportStandAloneMode() {
        if (CURRENT_DEVICE == 41058 || CURRENT_DEVICE == 41072) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Colors a quality map one byte per pixel; bytes are written in R, G, B, A memory order for
     * ARGB_8888, alpha is always opaque, and null input returns null.
     */
    public Bitmap makeQualityMap(byte[] qMap, int width, int height) {
        Bitmap bitmap = null;

        if (qMap != null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer dstBuffer = ByteBuffer.allocate(width * height * 4);

            byte[] arr = dstBuffer.array();

            for (int i = 0; i < (width * height); i++) {
                // Values 0xFF, 0xC0, 0x80 and 0x40 step from green through yellow toward red: 0xC0
                // gives red 0x40, green 0xC0, while 0x40 gives red 0xC0, green 0x40; every other
                // value becomes black.
                if (qMap[i] == (byte) 0xFF) {
                    arr[i * 4] = (byte) 0x00;
                    arr[i * 4 + 1] = (byte) 0xFF;
                    arr[i * 4 + 2] = (byte) 0x00;
                } else if (qMap[i] == (byte) 0xC0) {
                    arr[i * 4] = (byte) 0x40;
                    arr[i * 4 + 1] = (byte) 0xC0;
                    arr[i * 4 + 2] = (byte) 0x00;
                } else if (qMap[i] == (byte) 0x80) {
                    arr[i * 4] = (byte) 0x80;
                    arr[i * 4 + 1] = (byte) 0x80;
                    arr[i * 4 + 2] = (byte) 0x00;
                } else if (qMap[i] == (byte) 0x40) {
                    arr[i * 4] = (byte) 0xC0;
                    arr[i * 4 + 1] = (byte) 0x40;
                    arr[i * 4 + 2] = (byte) 0x00;
                } else {
                    arr[i * 4] = (byte) 0x00;
                    arr[i * 4 + 1] = (byte) 0x00;
                    arr[i * 4 + 2] = (byte) 0x00;
                }

                arr[i * 4 + 3] = (byte) 0xFF;
            }

            ((Buffer) dstBuffer).position(0);
            bitmap.copyPixelsFromBuffer(dstBuffer);
        }

        return (bitmap);
    }

    /**
     * These wrappers ignore a missing callback and run on whatever thread calls them, which for
     * capture and preview is the loop thread, not the main thread.
     */
    public void onAttached(int device) {
        if (mUsbStatusCallback != null)
            mUsbStatusCallback.onAttached(device);
    }

    /**
     * With no capture callback this returns true, which capture treats as accepted, so capture
     * stops after the first frame.
     */
    public boolean onCaptured(int requestCode, int message) {
        if(mCaptureCallback == null)
            return true;

        return mCaptureCallback.onCaptured(requestCode, message, mImageData);
    }

    public void onConnected() {
        if (mDeviceStatusCallback != null)
            mDeviceStatusCallback.onConnected();
    }

    public void onDetached() {
        if (mUsbStatusCallback != null)
            mUsbStatusCallback.onDetached();
    }

    public void onDisconnect(int errorCode) {
        if (mDeviceStatusCallback != null)
            mDeviceStatusCallback.onDisconnected(errorCode);
    }

    public void onMessage(int requestCode, int message) {
        if (mCaptureCallback != null)
            mCaptureCallback.onMessage(requestCode, message);
    }

    /**
     * Everything runs on a new thread and the result arrives only through the device status
     * callback; checks run in the order empty list (1001), model (1008), date (1007), then the
     * device scan.
     */
    public void openDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();

                if (deviceList.size() == 0) {
                    onDisconnect(1001);
                    return;
                }

                if (!isUBioTablet()) {
                    onDisconnect(1008);
                    return;
                }

                // isExpire() returning false is what stops here; the field isExpire is then set to
                // true.
                if (!isExpire()) {
                    onDisconnect(1007);
                    isExpire = true;
                    return;
                }

                Iterator<UsbDevice> iterator = deviceList.values().iterator();

                // Iteration stops at the first device that is opened or asked for permission; only
                // a failed camera open for 41064 moves on to the next device.
                while (iterator.hasNext()) {
                    UsbDevice device = iterator.next();

                    if (device.getVendorId() == VENDOR_ID_VIRDI) {
                        if (device.getProductId() == 41064) {
                            // A new NScanSM is created for every pass through this branch, and it
                            // must exist before requestPermission because the camera permission
                            // answer is handled through it in the receiver.
                            mNScanSM = new NScanSM(mManager, mContext);

                            if (mManager.hasPermission(device)) {
                                AlCameraDevice camDev = mNScanSM.getAlCameraDevice();
                                mNScanSM.setDevice(camDev);

                                // Repeats the receiver's camera branch: CURRENT_DEVICE is set on
                                // open, then the eight corner values are parsed with the same
                                // little-endian byte pairing before onConnected, or 1005 if the
                                // settings are missing.
                                if (mNScanSM.openDevice()) {
                                    CURRENT_DEVICE = 41064;

                                    byte[] settings = mNScanSM.readSensorSettingValues();

                                    if (settings != null) {
                                        sm_leftTopX = ByteBuffer.wrap(new byte[]{settings[0x15], settings[0x14]}).getShort();
                                        sm_leftTopY = ByteBuffer.wrap(new byte[]{settings[0x17], settings[0x16]}).getShort();
                                        sm_leftBottomX = ByteBuffer.wrap(new byte[]{settings[0x19], settings[0x18]}).getShort();
                                        sm_leftBottomY = ByteBuffer.wrap(new byte[]{settings[0x1B], settings[0x1A]}).getShort();
                                        sm_rightTopX = ByteBuffer.wrap(new byte[]{settings[0x1D], settings[0x1C]}).getShort();
                                        sm_rightTopY = ByteBuffer.wrap(new byte[]{settings[0x1F], settings[0x1E]}).getShort();
                                        sm_rightBottomX = ByteBuffer.wrap(new byte[]{settings[0x21], settings[0x20]}).getShort();
                                        sm_rightBottomY = ByteBuffer.wrap(new byte[]{settings[0x23], settings[0x22]}).getShort();

                                        onConnected();
                                    } else {
                                        onDisconnect(1005);
                                    }

                                    return;
                                } else {
                                    onDisconnect(1003);
                                    // After a failed open, 1003 is reported and the scan
                                    // continues, so a later matching device can still connect, and
                                    // 1001 follows if none does.
                                    continue;
                                }
                            } else {
                                // Without permission the request goes through NScanSM, whose
                                // answer comes back as the camera permission action handled in the
                                // receiver.
                                mNScanSM.requestPermission();
                                return;
                            }
                        }

                        if (device.getProductId() == 41072 ||
                                device.getProductId() == 41058 ||
                                device.getProductId() == 41041) {
                            // With permission the device opens on this thread; otherwise the
                            // answer arrives later as ACTION_USB_PERMISSION and opens on the
                            // receiver's thread.
                            if (mManager.hasPermission(device)) {
                                openDevice(device);
                            } else {
                                mManager.requestPermission(device, mPermissionIntent);
                            }

                            return;
                        }
                    }
                }

                // Reached when no device in the list has the vendor ID and a listed product ID, or
                // after every 41064 open failed.
                onDisconnect(1001);
            }
        }).start();
    }

    /**
     * Returns the native WSQ encoding of a raw image with the given size.
     */
    public byte[] rawTowsq(byte[] rawImg, int width, int height) {
        return (common_wsq_comp(rawImg, width, height));
    }

    /**
     * 브로드 캐스트 등록
     */
    public void registerReceiver() {
        // Listens for both permission answers and for attach and detach; registration failures are
        // only printed, so callers get no sign that events will not arrive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction("com.alcorlink.camera.AlDevManager.CAM_PERMISSION");
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        try {
            mContext.registerReceiver(mUsbReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A second call finds mContext null and does only close(); after the first call the static
     * Context is gone, so receiver and device calls that use it need a new instance.
     */
    public void releaseNFingerSDK() {
        close();

        if (mContext != null) {
            unregisterReceiver();
            mContext = null;

            if (mNScanFingerSDK != null) {
                mNScanFingerSDK = null;
            }
        }
    }

    /**
     * 콜백 등록
     */
    public void setCaptureCallback(CaptureCallback callback) {
        mCaptureCallback = callback;
    }

    public void setDeviceStatusCallback(DeviceStatusCallback callback) {
        mDeviceStatusCallback = callback;
    }

    /**
     * Exposure level stored by setExposure and applied again on every capture pass and at preview
     * start for products 41064 and 41072.
     */
    int exposureLevel = 0;
    public int setExposure(int exposure) {
        // Returns 0 when accepted, 2 when exposure is outside 0 to 2, and 1 for any product other
        // than 41064 and 41072, including no device; the device call itself runs on a new thread,
        // so 0 does not mean the device has applied it.
        int result = 1;

        switch (CURRENT_DEVICE) {
            case 41064:
                if (exposure >= 0 && exposure <= 2) {
                    exposureLevel = exposure;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanSM.setExposure(exposure);
                        }
                    }).start();

                    result = 0;
                } else {
                    result = 2;
                }
                break;
            case 41072:
                if (exposure >= 0 && exposure <= 2) {
                    exposureLevel = exposure;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setExposure(exposure);
                        }
                    }).start();

                    result = 0;
                } else {
                    result = 2;
                }
                break;
        }

        return result;
    }

    /**
     * Threshold per verify level 0 to 9; levels 0 and 1 share 1000, and an out-of-range level uses
     * index 5, which is 3400.
     */
    final int AUTH_LEVEL[] = new int[]{1000, 1000, 1500, 2000, 2700, 3400, 4000, 4500, 5000, 5500};

    boolean isLfdMode = false;
    public int setLfdMode(int enable) {
        // Returns 0 when accepted, 2 when enable is out of range and 1 for other products; the
        // stored flag is true for any enable above 0.
        int result = 1;

        switch (CURRENT_DEVICE) {
            case 41058:
            case 41064:
                // Products 41058 and 41064 only keep the flag in memory; capture reads it on later
                // passes.
                if (enable >= 0 && enable <= 1) {
                    isLfdMode = enable > 0;
                    result = 0;
                } else {
                    result = 2;
                }
                break;

            case 41072:
                // Product 41072 accepts 0 to 3 and also sends the value to the device as an LFD
                // level with request code 0; the reply goes to an empty callback, so a failure is
                // not seen. For example, enable 2 sets the flag and sends level 2.
                if (enable >= 0 && enable <= 3) {
                    isLfdMode = enable > 0;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // setLFDLevel starts its own thread, so this thread only hands the
                            // request on.
                            getStandAlone().setLFDLevel(0, enable, new StandAloneCallback() {
                                @Override
                                public void onResult(int requestCode, int what, int responseCode, int reserved1, int reserved2) {

                                }
                            });
                        }
                    }).start();
                    result = 0;
                } else {
                    result = 2;
                }
                break;

            default:
                result = 1;
                break;
        }

        return result;
    }

    /**
     * The next identify or verify call overwrites this with a value taken from its type argument.
     */
    public void setMatchTypeAnsi(boolean isAnsi) {
        virdiSdk.setIsAnsi(isAnsi);
    }

    /**
     * Takes effect on the next frame of a running loop, since every pass reads degree again.
     */
    public void setRotationDegree(int degree) {
        this.degree = degree;
    }


    public void setUsbStatusCallback(UsbStatusCallback callback) {
        mUsbStatusCallback = callback;

        // Reports an already attached scanner at once so a listener registered late still learns
        // of it; findDevice runs twice, once for the check and once for the value.
        if (findDevice() != -1)
            onAttached(findDevice());
    }

    /**
     * Interruption is printed and swallowed, so a loop that calls this cannot be stopped by
     * interrupting its thread; only isBreak ends it.
     */
    public void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean startPreview(int requestCode) {
        // Clearing isBreak here means a stop request made before this call is forgotten; products
        // without a preview branch return false and start nothing.
        isBreak = false;
        boolean result = false;

        switch (CURRENT_DEVICE) {
            case 41072:
                // Product 41072 preview: exposure is set once at start, every frame goes to
                // onCaptured with code 0, and its return value is ignored, so only isBreak ends
                // the loop; a null frame retries at once without sleeping.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mNScanFM.setLED(true);
                            mNScanFM.setExposure(exposureLevel);

                            do {
                                temp_buffer = mNScanFM.getCImage();

                                if (temp_buffer != null) {
                                    byte[] resizeImgBuf = mNScanFM.restoreWidthHeightSimultaneously(temp_buffer);

                                    if (mImageData == null)
                                        mImageData = new ImageData();

                                    mImageData.setWidth(NScanFM.RAW_WIDTH);
                                    mImageData.setHeight(NScanFM.RAW_HEIGHT);
                                    mImageData.setRaw(resizeImgBuf);

                                    onCaptured(requestCode, 0);
                                }
                            } while (!isBreak);

                            // The LED is switched off on normal exit and, if the driver still
                            // exists, in the catch block too.
                            mNScanFM.setLED(false);
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (mNScanFM != null) {
                                mNScanFM.setLED(false);
                            }
                        }
                    }
                }).start();

                result = true;
                break;

            case 41064:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mNScanSM.setLED(true);

                            do {
                                // Product 41064 preview forces the LFD sensor setting off and
                                // reapplies exposure on every frame, then warps the frame to 292
                                // by 256 using the corners read at connect time.
                                mNScanSM.setLFDSensorSetting(false);
                                mNScanSM.setExposure(exposureLevel);

                                temp_buffer = mNScanSM.captureForPreview();

                                if (temp_buffer != null) {
                                    byte[] temp2 = new byte[292 * 256];
                                    sm_resizeImage(temp_buffer, temp2, sm_leftTopX, sm_leftTopY, sm_rightTopX, sm_rightTopY, sm_leftBottomX, sm_leftBottomY, sm_rightBottomX, sm_rightBottomY, 292, 256);

                                    byte[] temp3 = new byte[temp2.length];
                                    int width;
                                    int height;

                                    // Rotation is offset by 90 degrees from the requested angle:
                                    // 90 keeps the warped frame (292 by 256), 180 rotates it by 90
                                    // and 0 by 270 (both 256 by 292), and 270 or any other value
                                    // rotates it by 180, which stays 292 by 256.
                                    switch (degree) {
                                        case 90:
                                            width = 292;
                                            height = 256;
                                            temp3 = temp2.clone();
                                            break;

                                        case 180:
                                            width = 256;
                                            height = 292;
                                            common_rotate(temp2, temp3, 292, 256, 90);
                                            break;

                                        case 0:
                                            width = 256;
                                            height = 292;
                                            common_rotate(temp2, temp3, 292, 256, 270);
                                            break;

                                        case 270:
                                        default:
                                            width = 292;
                                            height = 256;
                                            common_rotate(temp2, temp3, 256, 292, 180);
                                            break;
                                    }

                                    if (mImageData == null)
                                        mImageData = new ImageData();

                                    mImageData.setWidth(width);
                                    mImageData.setHeight(height);
                                    mImageData.setRaw(temp3);

                                    onCaptured(requestCode, 0);
                                } else
                                    sleep(50);
                            } while (!isBreak);

                            mNScanSM.setLED(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                result = true;
                break;

            case 41058:
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Product 41058 preview: the first frame after start becomes the
                            // background and is not delivered; later frames are compared with it
                            // through fa_gapImage before rotation.
                            backgroundArr = null;
                            mNScanFA.setLED(true);

                            do {
                                temp_buffer = mNScanFA.getCImage();

                                if (temp_buffer != null) {
                                    byte[] temp2 = new byte[fa_crop_width / 2 * fa_crop_height / 2];
                                    // The frame is treated as 960 by 540, so the EEPROM crop
                                    // values are halved; fa_start_x 400 and fa_crop_width 600 crop
                                    // from x 200 for 300 pixels before resizing to 392 by 496.
                                    common_cropImage(temp_buffer, temp2, 960, 540, fa_start_x / 2, fa_start_y / 2, fa_crop_width / 2, fa_crop_height / 2);


                                    byte[] temp3 = new byte[392 * 496];
                                    fa_resizeImage(temp2, temp3, fa_crop_width / 2, fa_crop_height / 2, 392, 496);

                                    // The result of this check is not used in preview; capture
                                    // uses the same call to tell idle frames from touched ones.
                                    fa_checkImage(temp3, 392, 496, 250);

                                    if (backgroundArr == null) {
                                        backgroundArr = temp3;
                                    } else {
                                        fa_gapImage(backgroundArr, temp3, 392, 496, 50);
                                        byte[] temp4 = new byte[392 * 496];
                                        int width;
                                        int height;

                                        // Here 90 and 270 swap the output to 496 by 392, 180 keeps
                                        // 392 by 496, and 0 or any other value passes the frame
                                        // through unrotated.
                                        switch (degree) {
                                            case 90:
                                                width = 496;
                                                height = 392;
                                                common_rotate(temp3, temp4, 392, 496, degree);
                                                break;

                                            case 180:
                                                width = 392;
                                                height = 496;
                                                common_rotate(temp3, temp4, 392, 496, degree);
                                                break;

                                            case 270:
                                                width = 496;
                                                height = 392;
                                                common_rotate(temp3, temp4, 392, 496, degree);
                                                break;

                                            case 0:
                                            default:
                                                width = 392;
                                                height = 496;
                                                temp4 = temp3.clone();
                                                break;
                                        }

                                        if (mImageData == null)
                                            mImageData = new ImageData();

                                        mImageData.setWidth(width);
                                        mImageData.setHeight(height);
                                        mImageData.setRaw(temp4);

                                        onCaptured(requestCode, 0);
                                    }
                                } else
                                    sleep(50);
                            } while (!isBreak);

                            mNScanFA.setLED(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

                result = true;
                break;

            default:
                break;
        }

        return result;
    }

    public void stopPreview() {
        // Ends a preview or capture loop at its next check without marking a user cancel, so no
        // code 2 is sent.
        isBreak = true;
    }

    /**
     * 브로드 캐스트 등록 해제
     */
    public void unregisterReceiver() {
        // The receiver is registered once more just before unregistering, so the unregister call
        // always finds a registration on the current mContext and does not throw.
        registerReceiver();
        mContext.unregisterReceiver(mUsbReceiver);
    }

    /**
     * ANSI mode follows the type as in identify; the score comes from the native match and must be
     * strictly greater than the threshold, so at level 5 a score of exactly 3400 fails.
     */
    public boolean verify(byte[] tmplINf, byte[] tmplINs, int level, int type) {
        boolean result = false;

        if (type != 3) {
            virdiSdk.setIsAnsi(false);
        } else {
            virdiSdk.setIsAnsi(true);
        }

        VirdiSdk.MatchVo mv = virdiSdk.new MatchVo();
        mv.tmplINs = tmplINs;
        mv.tmplINf = tmplINf;

        virdiSdk.getMatch2Finger(mv);

        // Out-of-range levels fall back to 5, which indexes AUTH_LEVEL safely for any int input.
        int iLevel = level < 0 || level > 9 ? 5 : level;
        result = mv.iMatchScore > AUTH_LEVEL[iLevel];

        return result;
    }

    /**
     * Asks the native code for the image size, allocates width times height bytes and decodes into
     * them; the returned ImageData holds those same width and height values.
     */
    public ImageData wsqToraw(byte[] wsqImg) {
        Integer width = new Integer(0);
        Integer height = new Integer(0);
        ImageData imgData = new ImageData();

        common_wsq_size(wsqImg, wsqImg.length, width, height);

        byte[] rawImg = new byte[width * height];

        common_wsq_decomp(wsqImg, wsqImg.length, rawImg, width, height);

        imgData.setRaw(rawImg);
        imgData.setWidth(width);
        imgData.setHeight(height);

        return(imgData);
    }

    /**
     * Stores the callback and starts capture with the given timeout; -1 means no timeout.
     */
    public void capture(int requestCode, int timeout, CaptureCallback callback) {
        setCaptureCallback(callback);
        capture(requestCode, timeout);
    }

    /**
     * Stores the status callback first so the asynchronous result of openDevice reaches it.
     */
    public void openDevice(DeviceStatusCallback callback) {
        setDeviceStatusCallback(callback);
        openDevice();
    }

    private void openDevice(UsbDevice device) {
        // Every failure to reach a claimed interface (null device, no interface, claim refused)
        // clears the connection and reports 1004; an unlisted product ID, though claimed, reports
        // nothing.
        if (device != null) {
            UsbInterface intf = findInterface(device);

            if (intf != null) {
                if (setInterface(device, intf)) {
                    switch (device.getProductId()) {
                        case 41072:
                            // Driver creation needs the connection and interface that setInterface
                            // just stored; if initDevice fails, the connection is released and
                            // 1004 reported, while an EEPROM failure after a good init keeps the
                            // device open and reports 1005.
                            mNScanFM = new NScanFM(mContext, mUsbDeviceConnection, mUsbInterface);

                            if (mNScanFM.initDevice()) {
                                CURRENT_DEVICE = 41072;

                                if (mNScanFM.readEEPROM()) {
                                    onConnected();
                                } else {
                                    onDisconnect(1005);
                                }
                            } else {
                                setInterface(null, null);
                                onDisconnect(1004);
                            }

                            break;

                        case 41058:
                            mNScanFA = new NScanFA(mContext, mUsbDeviceConnection, mUsbInterface);

                            if (mNScanFA.initDevice()) {
                                CURRENT_DEVICE = 41058;

                                // Of the six values read, indexes 0 and 1 become the crop origin
                                // and 4 and 5 the crop size used by every 41058 capture and
                                // preview; 2 and 3 are not used here.
                                short value[] = new short[6];

                                if (mNScanFA.readEEPROM(value)) {
                                    fa_start_x = value[0];
                                    fa_start_y = value[1];
                                    fa_crop_width = value[4];
                                    fa_crop_height = value[5];

                                    onConnected();
                                } else {
                                    onDisconnect(1005);
                                }
                            } else {
                                setInterface(null, null);
                                onDisconnect(1004);
                            }

                            break;

                        case 41041:
                            mBioSealV = new BioSealV(mContext, mUsbDeviceConnection, mUsbInterface);

                            if (mBioSealV.initDevice()) {
                                CURRENT_DEVICE = 41041;

                                // Indexes 0 to 3 are kept in the bioSealV fields; the capture path
                                // for this product does not read them.
                                int value[] = new int[6];

                                if (mBioSealV.readEEPROM(value)) {
                                    bioSealVx1 = value[0];
                                    bioSealVy1 = value[1];
                                    bioSealVWidth = value[2];
                                    bioSealVHeight = value[3];

                                    onConnected();
                                } else {
                                    onDisconnect(1005);
                                }
                            } else {
                                setInterface(null, null);
                                onDisconnect(1004);
                            }

                            break;

                        default:
                            break;
                    }
                } else {
                    setInterface(null, null);
                    onDisconnect(1004);
                }
            } else {
                setInterface(null, null);
                onDisconnect(1004);
            }
        } else {
            setInterface(null, null);
            onDisconnect(1004);
        }
    }

    /**
     * Allocated once on first LFD use and reused on every later pass; temp_buffer is shared by all
     * loops, so two loops running at the same time overwrite each other's frame.
     */
    byte[] lfd_buffer;
    byte[] green_buffer;
    byte[] temp_buffer;

    public void capture(final int requestCode) {
        // Uses a 10,000 ms timeout.
        capture(requestCode, 10000);
    }

    /**
     * 캡쳐 시작
     */
    public void capture(final int requestCode, final int timeout) {
        // State is reset on the caller's thread before the loop thread starts, so a cancel issued
        // right after this call is not lost.
        isBreak = false;
        isEmpty = false;
        isUserCancel = false;
        startTime = System.currentTimeMillis();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // CURRENT_DEVICE is read once when the thread starts; with no open device the
                // thread ends without any callback.
                switch (CURRENT_DEVICE) {
                    case 41072:
                        try {
                            mNScanFM.setLED(true);

                            do {
                                // On timeout, code 1 is sent with null image data and the loop is
                                // left by break, which leaves isBreak false, so the cancel report
                                // below is skipped.
                                if (timeout != -1) {
                                    long currentTime = System.currentTimeMillis();

                                    if (currentTime - startTime >= timeout) {
                                        mImageData = null;
                                        onCaptured(requestCode, 1);
                                        mNScanFM.setLED(false);
                                        break;
                                    }
                                }

                                mNScanFM.setExposure(exposureLevel);

                                // Until the sensor is seen idle, each frame is checked with
                                // common_checkImage at 250: true sends message 1 and tries again,
                                // false sends message 0 and marks the sensor empty. A continue in
                                // a do-while jumps to the isBreak test, so a cancel still ends the
                                // loop.
                                if (!isEmpty) {
                                    temp_buffer = mNScanFM.getCImage();
                                    byte[] resizeImgBuf = mNScanFM.restoreWidthHeightSimultaneously(temp_buffer);

                                    if (common_checkImage(resizeImgBuf, NScanFM.RAW_WIDTH, NScanFM.RAW_HEIGHT, 250)) {
                                        onMessage(requestCode, 1);
                                        continue;
                                    } else {
                                        onMessage(requestCode, 0);
                                        temp_buffer = null;
                                        isEmpty = true;
                                    }
                                }

                                // With LFD mode on, a nonzero spoof check ends the capture with
                                // code 3; with it off, the check is skipped.
                                if((isLfdMode ? mNScanFM.checkSpoofFinger() : 0) != 0) {
                                    mImageData = null;
                                    onCaptured(requestCode, 3);
                                    mNScanFM.setLED(false);
                                    break;
                                }

                                temp_buffer = mNScanFM.getCImage();

                                if (temp_buffer != null) {
                                    byte[] resizeImgBuf = mNScanFM.restoreWidthHeightSimultaneously(temp_buffer);

                                    if (mImageData == null)
                                        mImageData = new ImageData();

                                    mImageData.setWidth(NScanFM.RAW_WIDTH);
                                    mImageData.setHeight(NScanFM.RAW_HEIGHT);
                                    mImageData.setRaw(resizeImgBuf);

                                    // A true return from the callback accepts the frame and ends
                                    // the loop; false keeps capturing, and the next frame
                                    // overwrites the same mImageData.
                                    if (onCaptured(requestCode, 0)) {
                                        mNScanFM.setLED(false);
                                        isBreak = true;
                                    }
                                } else
                                    sleep(50);
                            } while (!isBreak);

                            // Reached after any exit; code 2 is sent only when cancelCapture set
                            // both flags, while success sets isBreak alone, and timeout or code 3
                            // sets neither.
                            if (isBreak && isUserCancel) {
                                mImageData = null;
                                onCaptured(requestCode, 2);
                                mNScanFM.setLED(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (mNScanFM != null) {
                                mNScanFM.setLED(false);
                            }
                        }
                        break;

                    case 41064:
                        try {
                            mNScanSM.setLED(true);

                            do {
                                if (timeout != -1) {
                                    long currentTime = System.currentTimeMillis();

                                    if (currentTime - startTime >= timeout) {
                                        mImageData = null;
                                        onCaptured(requestCode, 1);
                                        mNScanSM.setLED(false);
                                        break;
                                    }
                                }

                                // LFD setting and exposure are reapplied on every pass, so changes
                                // made by setLfdMode or setExposure during a capture take effect
                                // on the next frame.
                                mNScanSM.setLFDSensorSetting(isLfdMode);
                                mNScanSM.setExposure(exposureLevel);

                                // A touch is acted on only after the sensor was once seen
                                // untouched (message 0, isEmpty set); a touch before that sends
                                // message 1 and yields no frame. The 200 ms waits pace the loop.
                                if (mNScanSM.onTouch()) {
                                    sleep(200);

                                    if (isEmpty) {
                                        if (isLfdMode) {
                                            temp_buffer = mNScanSM.lfdCapture();

                                            // The red, green and blue planes are checked as 640 by
                                            // 480 at level 1; only a 0 result keeps the frame, any
                                            // other ends the capture with code 3.
                                            if (sm_check_lfd(mNScanSM.getRed(), mNScanSM.getGreen(), mNScanSM.getBlue(), 640, 480, 1) == 0)
                                            {
                                                // invert the captured image
                                                for (int i = 0; i < temp_buffer.length; i++) {
                                                    // 0xff minus the sign-extended byte, cast back,
                                                    // equals the bitwise inverse: 0x10 becomes 0xEF and
                                                    // (byte)0x80 becomes 0x7F.
                                                    temp_buffer[i] = (byte) (0xff - temp_buffer[i]);
                                                }
                                            } else {
                                                mImageData = null;
                                                onCaptured(requestCode, 3);
                                                mNScanSM.setLED(false);
                                                break;
                                            }
                                        } else {
                                            temp_buffer = mNScanSM.capture();
                                        }
                                    } else {
                                        onMessage(requestCode, 1);
                                        temp_buffer = null;
                                    }
                                } else {
                                    onMessage(requestCode, 0);
                                    sleep(200);
                                    temp_buffer = null;
                                    isEmpty = true;
                                }

                                if (temp_buffer != null) {
                                    byte[] temp2 = new byte[292 * 256];
                                    // The frame is warped to 292 by 256 with the connect-time
                                    // corners, then rotated with the same 90-degree offset mapping
                                    // that preview uses.
                                    sm_resizeImage(temp_buffer, temp2, sm_leftTopX, sm_leftTopY, sm_rightTopX, sm_rightTopY, sm_leftBottomX, sm_leftBottomY, sm_rightBottomX, sm_rightBottomY, 292, 256);

                                    byte[] temp3 = new byte[temp2.length];
                                    int width;
                                    int height;

                                    switch (degree) {
                                        case 90:
                                            width = 292;
                                            height = 256;
                                            temp3 = temp2.clone();
                                            break;

                                        case 180:
                                            width = 256;
                                            height = 292;
                                            common_rotate(temp2, temp3, 292, 256, 90);
                                            break;

                                        case 0:
                                            width = 256;
                                            height = 292;
                                            common_rotate(temp2, temp3, 292, 256, 270);
                                            break;

                                        case 270:
                                        default:
                                            width = 292;
                                            height = 256;
                                            common_rotate(temp2, temp3, 256, 292, 180);
                                            break;
                                    }

                                    if (mImageData == null)
                                        mImageData = new ImageData();

                                    mImageData.setWidth(width);
                                    mImageData.setHeight(height);
                                    mImageData.setRaw(temp3);

                                    if (onCaptured(requestCode, 0)) {
                                        mNScanSM.setLED(false);
                                        isBreak = true;
                                    }
                                } else
                                    sleep(50);
                            } while (!isBreak);

                            if (isBreak && isUserCancel) {
                                mImageData = null;
                                onCaptured(requestCode, 2);
                                mNScanSM.setLED(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            mNScanSM.setLED(false);
                        }
                        break;

                    case 41058:
                        try {
                            backgroundArr = null;
                            mNScanFA.setLED(true);

                            do {
                                if (timeout != -1) {
                                    long currentTime = System.currentTimeMillis();

                                    if (currentTime - startTime >= timeout) {
                                        mImageData = null;
                                        onCaptured(requestCode, 1);
                                        mNScanFA.setLED(false);
                                        break;
                                    }
                                }

                                // LFD on product 41058 first takes a background frame: while
                                // fa_checkImage at 250 is true the loop sends message 1 and
                                // retries, and the first false frame becomes the background with
                                // message 0.
                                if (isLfdMode) {
                                    if (backgroundArr == null) {
                                        temp_buffer = mNScanFA.getCImage();
                                        byte[] temp2 = new byte[fa_crop_width / 2 * fa_crop_height / 2];
                                        common_cropImage(temp_buffer, temp2, 960, 540, fa_start_x / 2, fa_start_y / 2, fa_crop_width / 2, fa_crop_height / 2);

                                        byte[] temp3 = new byte[392 * 496];
                                        fa_resizeImage(temp2, temp3, fa_crop_width / 2, fa_crop_height / 2, 392, 496);

                                        if (fa_checkImage(temp3, 392, 496, 250)) {
                                            onMessage(requestCode, 1);
                                            continue;
                                        } else {
                                            onMessage(requestCode, 0);
                                            backgroundArr = temp3;
                                            temp_buffer = null;
                                            isEmpty = true;
                                        }
                                    }

                                    // A color frame of 129,600 three-byte pixels is split into
                                    // lfd_buffer and a separate green plane.
                                    temp_buffer = mNScanFA.getColorImage();
                                    if (lfd_buffer == null) {
                                        lfd_buffer = new byte[129600 * 3];
                                    }
                                    if (green_buffer == null) {
                                        green_buffer = new byte[129600];
                                    }

                                    // the third byte of each pixel also fills the green buffer
                                    int k = 0;
                                    for (int i = 0; i < 129600; i++) {
                                        lfd_buffer[3 * i + 0] = temp_buffer[k++];
                                        lfd_buffer[3 * i + 1] = temp_buffer[k++];
                                        green_buffer[i] = temp_buffer[k];
                                        lfd_buffer[3 * i + 2] = temp_buffer[k++];
                                    }

                                    // Only a result of exactly 1 lets the capture go on; any other
                                    // value retries without a message, so with LFD on a finger
                                    // that fails this check loops until timeout or cancel.
                                    int fake = fa_check_lfd(lfd_buffer, 1);
                                    if (fake == 1) {
                                        int temp = 0;
                                        // The crop values are halved twice, once for the 960 by
                                        // 540 frame and once more for the color frame, whose green
                                        // plane is indexed as 480 pixels wide (129,600 / 480 = 270
                                        // rows); fa_start_x 400 starts the crop at column 100.
                                        int bufcropx = fa_start_x / 2;
                                        int bufcropy = fa_start_y / 2;
                                        int bufcropw = fa_crop_width / 2;
                                        int bufcroph = fa_crop_height / 2;
                                        for (int j = bufcropy / 2; j < bufcropy / 2 + bufcroph / 2; j++) {
                                            for (int i = bufcropx / 2; i < bufcropx / 2 + bufcropw / 2; i++) {
                                                int green_i = j * 480 + i;
                                                // The inverted green crop is packed from the start
                                                // of lfd_buffer, reusing it as scratch space, then
                                                // resized into temp_buffer as 394 by 492.
                                                lfd_buffer[temp++] = (byte) ~(green_buffer[green_i]);
                                            }
                                        }
                                        fa_resizeImage(lfd_buffer, temp_buffer, bufcropw / 2, bufcroph / 2, 394, 492);

                                        byte[] nfiqImgBuf = new byte[394 * 492];
                                        int nfiqLevel = common_get_nfiq(temp_buffer, 394, 492, nfiqImgBuf, -2);
                                        // An NFIQ level above 2 retries the whole pass; 2 or lower
                                        // falls through to the normal capture below.
                                        if (nfiqLevel > 2) {
                                            continue;
                                        }
                                    } else {
                                        continue;
                                    }
                                }

                                temp_buffer = mNScanFA.getCImage();

                                if (temp_buffer != null) {
                                    byte[] temp2 = new byte[fa_crop_width / 2 * fa_crop_height / 2];
                                    common_cropImage(temp_buffer, temp2, 960, 540, fa_start_x / 2, fa_start_y / 2, fa_crop_width / 2, fa_crop_height / 2);


                                    byte[] temp3 = new byte[392 * 496];
                                    fa_resizeImage(temp2, temp3, fa_crop_width / 2, fa_crop_height / 2, 392, 496);

                                    // A true check means the frame differs from idle; it is
                                    // delivered only if an idle frame was seen since start,
                                    // otherwise message 1 is sent.
                                    if (fa_checkImage(temp3, 392, 496, 250)) {
                                        Trace.e("CHECK");
                                        if (!isEmpty) {
                                            onMessage(requestCode, 1);
                                            temp_buffer = null;
                                            continue;
                                        }

                                        // The latest idle frame is the background here; its gap
                                        // with the current frame is computed, and the frame is
                                        // then rotated with the same mapping as 41058 preview.
                                        fa_gapImage(backgroundArr, temp3, 392, 496, 50);
                                        byte[] temp4 = new byte[392 * 496];
                                        int width;
                                        int height;

                                        switch (degree) {
                                            case 90:
                                                width = 496;
                                                height = 392;
                                                common_rotate(temp3, temp4, 392, 496, degree);
                                                break;

                                            case 180:
                                                width = 392;
                                                height = 496;
                                                common_rotate(temp3, temp4, 392, 496, degree);
                                                break;

                                            case 270:
                                                width = 496;
                                                height = 392;
                                                common_rotate(temp3, temp4, 392, 496, degree);
                                                break;

                                            case 0:
                                            default:
                                                width = 392;
                                                height = 496;
                                                temp4 = temp3.clone();
                                                break;
                                        }

                                        if (mImageData == null)
                                            mImageData = new ImageData();

                                        mImageData.setWidth(width);
                                        mImageData.setHeight(height);
                                        mImageData.setRaw(temp4);

                                        if (onCaptured(requestCode, 0)) {
                                            mNScanFA.setLED(false);
                                            isBreak = true;
                                        }
                                    } else {
                                        Trace.e("NOT CHECK");
                                        onMessage(requestCode, 0);
                                        // Each idle frame replaces the background, so the
                                        // reference follows slow changes until a finger arrives.
                                        backgroundArr = temp3;
                                        sleep(50);
                                        temp_buffer = null;
                                        isEmpty = true;
                                    }
                                } else
                                    sleep(50);
                            } while (!isBreak);

                            if (isBreak && isUserCancel) {
                                mImageData = null;
                                onCaptured(requestCode, 2);
                                mNScanFA.setLED(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case 41041:
                        try {
                            mBioSealV.setLED(true);

                            do {
                                if (timeout != -1) {
                                    long currentTime = System.currentTimeMillis();

                                    if (currentTime - startTime >= timeout) {
                                        mImageData = null;
                                        onCaptured(requestCode, 1);
                                        mBioSealV.setLED(false);
                                        break;
                                    }
                                }

                                // A touch is turned into a frame only after the sensor was seen
                                // untouched once; otherwise message 1 is sent.
                                if (mBioSealV.onTouch()) {
                                    if (isEmpty) {
                                        temp_buffer = mBioSealV.getEImage();
                                    } else {
                                        onMessage(requestCode, 1);
                                        temp_buffer = null;
                                    }
                                } else {
                                    onMessage(requestCode, 0);
                                    temp_buffer = null;
                                    isEmpty = true;
                                }

                                if (temp_buffer != null) {
                                    byte[] temp2 = new byte[304 * 344];
                                    int width;
                                    int height;

                                    // Frames are 304 by 344; 90 and 270 swap the output to 344 by
                                    // 304, 180 keeps the size, and 0 or any other value copies the
                                    // frame unrotated.
                                    switch (degree) {
                                        case 90:
                                            width = 344;
                                            height = 304;
                                            common_rotate(temp_buffer, temp2, 304, 344, degree);
                                            break;

                                        case 180:
                                            width = 304;
                                            height = 344;
                                            common_rotate(temp_buffer, temp2, 304, 344, degree);
                                            break;

                                        case 270:
                                            width = 344;
                                            height = 304;
                                            common_rotate(temp_buffer, temp2, 304, 344, degree);
                                            break;

                                        case 0:
                                        default:
                                            width = 304;
                                            height = 344;
                                            temp2 = temp_buffer.clone();
                                            break;
                                    }

                                    VirdiSdk.FindfingerVo findfingerVo = virdiSdk.new FindfingerVo();
                                    findfingerVo.in_width = width;
                                    findfingerVo.in_height = height;
                                    findfingerVo.src = temp2;

                                    // A finger check on the rotated frame must return 0 before
                                    // anything is delivered; any other result retries at once,
                                    // with no sleep and no message.
                                    if (virdiSdk.getUNION_Findfinger(findfingerVo) == 0) {//finger checker
                                        for (int j = 0; j < height; j++) {
                                            for (int i = 0; i < width; i++) {
                                                // Pixels of temp_buffer are set to 0xFF above 128
                                                // and 0 otherwise, indexed with the rotated width,
                                                // while mImageData receives temp2, the rotated copy
                                                // made before this step.
                                                int binValue = (temp_buffer[j * width + i]) & 0xFF;
                                                if (binValue > 128) {
                                                    temp_buffer[j * width + i] = (byte) 0xff;
                                                } else {
                                                    temp_buffer[j * width + i] = 0;
                                                }
                                            }
                                        }

                                        if (mImageData == null)
                                            mImageData = new ImageData();

                                        mImageData.setWidth(width);
                                        mImageData.setHeight(height);
                                        mImageData.setRaw(temp2);

                                        if (onCaptured(requestCode, 0)) {
                                            mBioSealV.setLED(false);
                                            isBreak = true;
                                        }
                                    }
                                }
                            } while (!isBreak);

                            if (isBreak && isUserCancel) {
                                mImageData = null;
                                onCaptured(requestCode, 2);
                                mBioSealV.setLED(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                            mBioSealV.setLED(false);
                        }
                        break;

                    default:
                        break;
                }
            }
        }).start();
    }

    /**
     * Native image helpers from nativelib; every size argument is in pixels of one byte each,
     * except that the RGB target takes four bytes per pixel, as getBitmap allocates.
     */
    public static native void common_RawToRGB(byte[] rawImg, byte[] rgbImg, int width, int height);

    public native boolean common_checkImage(byte[] img, int width, int height, int threshold);

    public native void common_cropImage(byte[] srcImg, byte[] outImg, int src_width, int src_height, int axisX, int axisY, int width, int height);

    public native int common_get_nfiq(byte[] inImg, int width, int height, byte[] outImg, int alg1);

    public native void common_rotate(byte[] src, byte[] rot, int width, int height, int angle);

    public native byte[] common_wsq_comp(byte[] rawImg, int width, int height);

    public native void common_wsq_decomp(byte[] wsqImg, int wsqSize, byte[] rawImg, int width, int height);

    public native void common_wsq_size(byte[] wsqImg, int wsqSize, Integer width, Integer height);

    public native boolean fa_checkImage(byte[] img, int width, int height, int level);

    public native int fa_check_lfd(byte[] img, int level);

    public native int fa_gapImage(byte[] background, byte[] img, int width, int height, int level);

    public native void fa_resizeImage(byte[] srcImg, byte[] dstImg, int src_width, int src_height, int dst_width, int dst_height);

    public native int sm_check_lfd(byte[] red_img, byte[] green_img, byte[] blue_img, int width, int height, int level);

    public native int sm_resizeImage(byte[] srcImg, byte[] dstImg, int left_top_x, int left_top_y, int right_top_x, int right_top_y, int left_bottom_x, int left_bottom_y, int right_bottom_x, int right_bottom_y, int width, int height);


    static {
        // Runs when the class is first initialized; if nativelib cannot be loaded, an
        // UnsatisfiedLinkError is thrown then and the class cannot be used.
        System.loadLibrary("nativelib");
    }

    /**
     * Crop origin and size for product 41058 from EEPROM values 0, 1, 4 and 5; they stay 0 until a
     * connect reads them, and every capture and preview halves them for the 960 by 540 frame.
     */
    short fa_start_x = 0;
    short fa_start_y = 0;
    short fa_crop_width = 0;
    short fa_crop_height = 0;

    /**
     * Corners of the sensor area for product 41064, read from sensor settings at connect and
     * passed to sm_resizeImage to warp each frame to 292 by 256.
     */
    int sm_leftTopX = 0;
    int sm_leftTopY = 0;
    int sm_leftBottomX = 0;
    int sm_leftBottomY = 0;
    int sm_rightTopX = 0;
    int sm_rightTopY = 0;
    int sm_rightBottomX = 0;
    int sm_rightBottomY = 0;

    /**
     * Filled from EEPROM values 0 to 3 when product 41041 connects.
     */
    int bioSealVx1;
    int bioSealVy1;
    int bioSealVWidth;
    int bioSealVHeight;

    /**
     * Forwards on-device commands: product 41072 goes to mNScanFM and 41058 to mNScanFA, each on a
     * new thread that calls the callback from there. For any other product the callback runs at
     * once on the caller's thread with code 254 and -1, null or empty placeholders, so callers
     * must handle both threads.
     */
    public class StandAlone {
        /**
         * userID and isSingleTemplate pass through unchanged to the driver's addFinger; the driver
         * field is read when the thread runs, not when this is called.
         */
        public void addFinger(final int requestCode, final int userID, final boolean isSingleTemplate, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.addFinger(requestCode, userID, isSingleTemplate, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.addFinger(requestCode, userID, isSingleTemplate, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The record array is passed by reference, so changing it before the thread runs changes
         * what the driver receives.
         */
        public void addRecord(final int requestCode, final int userID, final byte[] record, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.addRecord(requestCode, userID, record, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.addRecord(requestCode, userID, record, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Sends all records in one driver call; the array is shared with the new thread, not
         * copied.
         */
        public void addRecordAll(final int requestCode, final byte[] records, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.addRecordAll(requestCode, records, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.addRecordAll(requestCode, records, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Takes only the request code; the reply arrives through the callback from the driver's
         * thread.
         */
        public void checkExistMaster(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.checkExistMaster(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.checkExistMaster(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Forwards without any guard of its own, so any confirmation step rests with the caller.
         */
        public void deleteAll(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.deleteAll(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.deleteAll(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * userId is forwarded as is, with no range check here.
         */
        public void deletePassword(final int requestCode, final int userId, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.deletePassword(requestCode, userId, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.deletePassword(requestCode, userId, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The only argument besides the callback is the user ID, forwarded unchanged.
         */
        public void deleteRecord(final int requestCode, final int userID, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.deleteRecord(requestCode, userID, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.deleteRecord(requestCode, userID, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Both flags, isSingleTemplate and isMaster, reach the driver untouched.
         */
        public void enrollFinger(final int requestCode, final int userID, final boolean isSingleTemplate, final boolean isMaster, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.enrollFinger(requestCode, userID, isSingleTemplate, isMaster, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.enrollFinger(requestCode, userID, isSingleTemplate, isMaster, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Reads the device's stored timeout, which is separate from the timeout argument of
         * capture().
         */
        public void getCaptureTimeout(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getCaptureTimeout(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getCaptureTimeout(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Reply comes through the standard five-value callback.
         */
        public void getCheckSimilarFinger(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getCheckSimilarFinger(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getCheckSimilarFinger(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Uses a capture callback whose placeholder form is 254, -1 and a null image, so null must
         * be handled in that branch.
         */
        public void getFingerImage(final int requestCode, final int size, final StandAloneCaptureCallback captureCallback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getFingerImage(requestCode, size, captureCallback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getFingerImage(requestCode, size, captureCallback);
                        }
                    }).start();
                    break;
                default:
                    captureCallback.onResult(requestCode, 254, -1, null);
                    break;
            }
        }

        /**
         * Plain forward; both drivers receive the same arguments.
         */
        public void getFingerRecordCount(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getFingerRecordCount(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getFingerRecordCount(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * On product 41072 only types 0 and 2 reach the driver; any other type gets 254 from the
         * new thread, unlike the synchronous 254 for unsupported products. Product 41058 forwards
         * every type.
         */
        public void getFingerTemplate(final int requestCode, final int type, final int size, final StandAloneCaptureTemplateCallback templateCallback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (type != 0 && type != 2) {
                                templateCallback.onResult(requestCode, 254, -1, null);
                            } else {
                                mNScanFM.getFingerTemplate(requestCode, type, size, templateCallback);
                            }
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getFingerTemplate(requestCode, type, size, templateCallback);
                        }
                    }).start();
                    break;
                default:
                    templateCallback.onResult(requestCode, 254, -1, null);
                    break;
            }
        }

        /**
         * The list callback's placeholder is 254 with a null list.
         */
        public void getIDList(final int requestCode, final boolean isMaster, final StandAloneUserListCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getIDList(requestCode, isMaster, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getIDList(requestCode, isMaster, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, null);
                    break;
            }
        }

        /**
         * Maps to getSecurityLevel with false; getVerifyLevel asks the same driver method with
         * true.
         */
        public void getIdentifyLevel(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getSecurityLevel(requestCode, false, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getSecurityLevel(requestCode, false, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Reads the device-side level that setLfdMode writes for product 41072.
         */
        public void getLFDLevel(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getLFDLevel(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getLFDLevel(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Request code is all that is sent.
         */
        public void getMasterAuth(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getMasterAuth(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getMasterAuth(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Placeholder reply is 254 with an empty string rather than null.
         */
        public void getPVersion(final int requestCode, final StandAloneVersionCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getPVersion(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getPVersion(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, "");
                    break;
            }
        }

        /**
         * The password callback takes five values; its placeholder ends with a null password.
         */
        public void getPassword(final int requestCode, final int userId, final StandAlonePasswordCallback passwordCallback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getPassword(requestCode, userId, passwordCallback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getPassword(requestCode, userId, passwordCallback);
                        }
                    }).start();
                    break;
                default:
                    passwordCallback.onResult(requestCode, 254, -1, -1, null);
                    break;
            }
        }

        /**
         * uid is forwarded as the record to read; the placeholder reply carries a null record.
         */
        public void getRecord(final int requestCode, final int uid, final StandAloneRecordCallback recordCallback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getRecord(requestCode, uid, recordCallback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getRecord(requestCode, uid, recordCallback);
                        }
                    }).start();
                    break;
                default:
                    recordCallback.onResult(requestCode, 254, -1, null);
                    break;
            }
        }

        /**
         * Same callback type as getRecord, with the same null placeholder.
         */
        public void getRecordAll(final int requestCode, final StandAloneRecordCallback recordCallback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getRecordAll(requestCode, recordCallback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getRecordAll(requestCode, recordCallback);
                        }
                    }).start();
                    break;
                default:
                    recordCallback.onResult(requestCode, 254, -1, null);
                    break;
            }
        }

        /**
         * isMaster is forwarded to pick which count the driver returns.
         */
        public void getRecordCount(final int requestCode, final boolean isMaster, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getRecordCount(requestCode, isMaster, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getRecordCount(requestCode, isMaster, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Reads the value that setRegisterQuality sends.
         */
        public void getRegisterQuality(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getRegisterQuality(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getRegisterQuality(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Plain forward for both products.
         */
        public void getTemplateRecordCount(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getTemplateRecordCount(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getTemplateRecordCount(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Reads the type that setTemplateType writes; for 41072 only types 0 and 2 can have been
         * written through this class.
         */
        public void getTemplateType(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getTemplateType(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getTemplateType(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * userId is not checked here.
         */
        public void getUserFingerCount(final int requestCode, final int userId, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getUserFingerCount(requestCode, userId, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getUserFingerCount(requestCode, userId, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Reads the value that setVerifyIdentifyQuality sends.
         */
        public void getVerifyIdentifyQuality(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getVerifyIdentifyQuality(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getVerifyIdentifyQuality(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Maps to getSecurityLevel with true, the counterpart of getIdentifyLevel.
         */
        public void getVerifyLevel(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getSecurityLevel(requestCode, true, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getSecurityLevel(requestCode, true, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Distinct from the outer getVersion, which returns a string from the open driver
         * synchronously.
         */
        public void getVersion(final int requestCode, final StandAloneVersionCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.getVersion(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.getVersion(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, "");
                    break;
            }
        }

        /**
         * Takes no user ID, only the request code.
         */
        public void iDeleteFinger(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.iDeleteFinger(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.iDeleteFinger(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The whole exchange is left to the driver; the reply comes through the callback.
         */
        public void identifyFinger(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.identifyFinger(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.identifyFinger(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * count is forwarded unchanged.
         */
        public void identifyFingerMaster(final int requestCode, final int count, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.identifyFingerMaster(requestCode, count, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.identifyFingerMaster(requestCode, count, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Pairs with identifyFingerMaster by name; no state links the two calls in this class.
         */
        public void identifyFingerMasterEnd(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.identifyFingerMasterEnd(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.identifyFingerMasterEnd(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The template array is shared with the new thread, not copied.
         */
        public void identifyTemplate(final int requestCode, final byte[] template, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.identifyTemplate(requestCode, template, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.identifyTemplate(requestCode, template, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * count and template reach the driver as given.
         */
        public void identifyTemplateMaster(final int requestCode, final int count, final byte[] template, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.identifyTemplateMaster(requestCode, count, template, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.identifyTemplateMaster(requestCode, count, template, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Plain forward of the request code.
         */
        public void identifyTemplateMasterEnd(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.identifyTemplateMasterEnd(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.identifyTemplateMasterEnd(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Plain forward; it touches no state of this class, so CURRENT_DEVICE and the cached
         * calibration values stay as they are.
         */
        public void initializeDevice(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.initializeDevice(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.initializeDevice(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * userId is forwarded to the driver's check.
         */
        public void isRegisteredUser(final int requestCode, final int userId, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.isRegisteredUser(requestCode, userId, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.isRegisteredUser(requestCode, userId, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Like initializeDevice, it changes no field of this class.
         */
        public void resetDevice(final int requestCode, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.resetDevice(requestCode, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.resetDevice(requestCode, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Sets the device's stored timeout; capture() keeps using its own timeout argument.
         */
        public void setCaptureTimeout(final int requestCode, final int timeout, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setCaptureTimeout(requestCode, timeout, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setCaptureTimeout(requestCode, timeout, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * isOn and level are ints here and passed on without range checks.
         */
        public void setCheckSimilarFinger(final int requestCode, final int isOn, final int level, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setCheckSimilarFinger(requestCode, isOn, level, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setCheckSimilarFinger(requestCode, isOn, level, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * On product 41072, levels 1 and 2 are refused with 254 from the new thread; other levels
         * go to setSecurityLevel with false. Product 41058 forwards every level.
         */
        public void setIdentifyLevel(final int requestCode, final int level, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (level == 1 || level == 2) {
                                callback.onResult(requestCode, 254, -1, -1, -1);
                            } else {
                                mNScanFM.setSecurityLevel(requestCode, false, level, callback);
                            }
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setSecurityLevel(requestCode, false, level, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Unlike setLfdMode, this does not change isLfdMode, so the capture loops do not see the
         * new level.
         */
        public void setLFDLevel(final int requestCode, final int level, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setLFDLevel(requestCode, level, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setLFDLevel(requestCode, level, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * isOn is forwarded as an int without checking it.
         */
        public void setMasterAuth(final int requestCode, final int isOn, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setMasterAuth(requestCode, isOn, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setMasterAuth(requestCode, isOn, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The password string and both flags are forwarded together; no length check is made here.
         */
        public void setPassword(final int requestCode, final int userId, final boolean isMaster, final boolean isOverwrite, final String password, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setPassword(requestCode, userId, isMaster, isOverwrite, password, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setPassword(requestCode, userId, isMaster, isOverwrite, password, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Writes the value that getRegisterQuality reads.
         */
        public void setRegisterQuality(final int requestCode, final int value, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setRegisterQuality(requestCode, value, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setRegisterQuality(requestCode, value, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Product 41072 accepts only types 0 and 2, refusing others with 254 from the new thread;
         * product 41058 forwards any type.
         */
        public void setTemplateType(final int requestCode, final int type, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (type != 0 && type != 2) {
                                callback.onResult(requestCode, 254, -1, -1, -1);
                            } else {
                                mNScanFM.setTemplateType(requestCode, type, callback);
                            }
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setTemplateType(requestCode, type, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Writes the value that getVerifyIdentifyQuality reads.
         */
        public void setVerifyIdentifyQuality(final int requestCode, final int value, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setVerifyIdentifyQuality(requestCode, value, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setVerifyIdentifyQuality(requestCode, value, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Maps to setSecurityLevel with true and, unlike setIdentifyLevel, forwards every level on
         * both products.
         */
        public void setVerifyLevel(final int requestCode, final int level, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.setSecurityLevel(requestCode, true, level, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.setSecurityLevel(requestCode, true, level, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * userID is forwarded unchanged.
         */
        public void verifyFinger(final int requestCode, final int userID, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.verifyFinger(requestCode, userID, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.verifyFinger(requestCode, userID, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The template is shared with the new thread, not copied.
         */
        public void verifyFingerAndTemplate(final int requestCode, final byte[] template, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.verifyFingerAndTemplate(requestCode, template, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.verifyFingerAndTemplate(requestCode, template, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * The password string is forwarded as given.
         */
        public void verifyPassword(final int requestCode, final int userId, final String password, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.verifyPassword(requestCode, userId, password, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.verifyPassword(requestCode, userId, password, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }

        /**
         * Last of the forwards: userID and template go to the driver of the open product, or the
         * caller gets 254 at once.
         */
        public void verifyTemplate(final int requestCode, final int userID, final byte[] template, final StandAloneCallback callback) {
            switch (CURRENT_DEVICE) {
                case 41072:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFM.verifyTemplate(requestCode, userID, template, callback);
                        }
                    }).start();
                    break;
                case 41058:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mNScanFA.verifyTemplate(requestCode, userID, template, callback);
                        }
                    }).start();
                    break;
                default:
                    callback.onResult(requestCode, 254, -1, -1, -1);
                    break;
            }
        }
    }
}
