/*
 * Drives a USB fingerprint reader through its SDK from Cordova JavaScript, and only on the single
 * device model the code checks. execute queues every action on the Cordova thread pool. init
 * creates the SDK instance, registers the USB, device-status and capture callbacks, powers the
 * sensor with a broadcast and opens the device after a short delay. connect and capture store
 * their CallbackContext in a field, and the SDK callbacks answer it later and clear it in most
 * branches. verify and detect compare Base64 templates through the SDK, while release and
 * onDestroy free the SDK and power the sensor off. The SDK reference, the connected flag and the
 * two pending callbacks are shared between pool threads and SDK callbacks.
 */
package com.cysaro.cordova.fingerprint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import kr.co.obriria.nscanfingersdk.ImageData;
import kr.co.obriria.nscanfingersdk.NScanFingerSDK;
import kr.co.obriria.nscanfingersdk.callback.CaptureCallback;
import kr.co.obriria.nscanfingersdk.callback.DeviceStatusCallback;
import kr.co.obriria.nscanfingersdk.callback.UsbStatusCallback;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FingerPrintAuthPlugin extends CordovaPlugin {

  public static final String TAG = "FingerPrintAuthPlugin";
  /**
   * The activity, reassigned on every execute; used for the power broadcast, for toasts and by
   * onDestroy.
   */
  private Context context;
  /**
   * Pending connect reply; null when nothing is waiting. A new connect call replaces an earlier
   * unanswered one.
   */
  private CallbackContext mConnectCallbackContext;
  /**
   * Pending capture reply; null when nothing is waiting. It is set before capture() so that
   * capture() or onCaptured can answer it.
   */
  private CallbackContext mCaptureCallbackContext;
  /**
   * Null until fnInit runs and null again after release. capture, verify, detect, openDevice and
   * closeDevice dereference it without a check.
   */
  private NScanFingerSDK mNScanFingerSDK;
  /**
   * Set by onConnected and cleared on disconnect or USB detach. fnConnect and capture read it to
   * decide whether to reach the device.
   */
  private boolean isFingerprintDeviceConnected;
  private final int REQUEST_CAPTURE = 1;
  /**
   * The same template type is passed to every extraction, quality check and comparison in this
   * class.
   */
  private int CURRENT_TEMPLATE_TYPE = 7;
  /**
   * Created once and reused for every power broadcast; only its "enable" extra changes between
   * calls.
   */
  private Intent powerIntent = null;
  private UsbStatusCallback mUsbStatusCallback = new UsbStatusCallback() {
    @Override
    public void onAttached(int productName) {
      // Product ids the switch does not list leave deviceName as it was, which is null before any
      // match.
      switch (productName) {
        case 41064:
          deviceName = "NScanSM";
          break;
        case 41072:
          deviceName = "NScanFM";
          break;
        case 41058:
          deviceName = "NScanFA";
          break;
        case 41041:
          deviceName = "BioSeal-V";
          break;
      }
      // A capture request that is still waiting when the reader attaches is issued again.
      if (mCaptureCallbackContext != null) {
        capture();
      }
    }

    @Override
    public void onDetached() {
      // Detaching only clears the flag; pending callbacks are left in place.
      isFingerprintDeviceConnected = false;
    }
  };
  private String deviceName;
  private DeviceStatusCallback mDeviceStatusCallback = new DeviceStatusCallback() {
    @Override
    public void onConnected() {
      isFingerprintDeviceConnected = true;
      if (mConnectCallbackContext != null) {
        mConnectCallbackContext.success();
        mConnectCallbackContext = null;
      }
    }
    @Override
    public void onDisconnected(int error) {
      isFingerprintDeviceConnected = false;
      String strError = "Unknow Error";
      // Each disconnect code gets its own message: one adds the SDK expiry date, one adds the
      // device model, and any other code gives a generic message.
      if (error == 1007) {
        strError = "ExpireDate : " + mNScanFingerSDK.getExpireDate();
      } else if (error == 1008) {
        strError = "INVALID MODEL : " + Build.MODEL;
      } if (mConnectCallbackContext != null) {
        mConnectCallbackContext.error(strError);
      }
    }
  };

  private CaptureCallback mCaptureCallback = new CaptureCallback() {
    byte[] temp;
    Bitmap image;

    @Override
    public void onMessage(int type, int message) {
    }

    @Override
    public boolean onCaptured(int type, int errorcode, ImageData imagedata) {
      // Only capture mode REQUEST_CAPTURE, the mode capture() requests, is handled. Returns true
      // only for an accepted capture.
      if (type == REQUEST_CAPTURE) {
        if (errorcode == 0) {
          // temp holds the extracted template only so that its quality can be scored.
          temp = mNScanFingerSDK.getTemplate(imagedata.getRaw(), CURRENT_TEMPLATE_TYPE, imagedata.getWidth(), imagedata.getHeight());
          // Only captures with a template quality of at least 50 are accepted
          int QualityScore = mNScanFingerSDK.getTemplateQuality(CURRENT_TEMPLATE_TYPE, temp);
          // For example, a quality of 49 returns false without replying, so JavaScript keeps
          // waiting; a quality of 50 is answered with the capture.
          if (QualityScore >= 50) {
            if (mCaptureCallbackContext != null) {
              JSONObject obj = new JSONObject();
              try {
                // The template is extracted again from the same raw data and Base64-encoded
                // without line breaks for the reply.
                String template = Base64.encodeToString(mNScanFingerSDK.getTemplate(imagedata.getRaw(), CURRENT_TEMPLATE_TYPE, imagedata.getWidth(), imagedata.getHeight()), Base64.NO_WRAP);
                image = mNScanFingerSDK.getBitmap(imagedata.getRaw(), imagedata.getWidth(), imagedata.getHeight());
                // The bitmap is recycled inside fnGetBitmapToByteArray, so image must not be used
                // after this line.
                byte[] imageData = fnGetBitmapToByteArray(image);
                obj.put("raw", template);
                obj.put("capture_quality", QualityScore);
                obj.put("width", imagedata.getWidth());
                obj.put("height", imagedata.getHeight());
                obj.put("raw_image", Base64.encodeToString(imageData, Base64.NO_WRAP));
              } catch (JSONException e) {}
              // A JSONException while filling obj is ignored, and obj is sent with whatever fields
              // were put before it.
              mCaptureCallbackContext.success(obj);
              mCaptureCallbackContext = null;

            }
            // An accepted capture returns true even when no JavaScript request was pending.
            return true;
          } else {
            return false;
          }
        } else if (errorcode == 1) {
          if (mCaptureCallbackContext != null) {
            mCaptureCallbackContext.error("Capture timeout");
            mCaptureCallbackContext = null;
          }
        } else if (errorcode == 3) {
          if (mCaptureCallbackContext != null) {
            mCaptureCallbackContext.error("Capture Fail");
            mCaptureCallbackContext = null;
          }
        } else {
          if (mCaptureCallbackContext != null) {
            mCaptureCallbackContext.error("Unknown Capture Error");
            mCaptureCallbackContext = null;
          }
        }
      }
      return false;
    }
  };

  /**
   * Answers at once when already connected. Otherwise the reply comes later from onConnected or
   * onDisconnected after openDevice.
   */
  private void fnConnect() {
    if (isFingerprintDeviceConnected) {
      if (mConnectCallbackContext != null) {
        mConnectCallbackContext.success();
        mConnectCallbackContext = null;
      }
    } else {
      openDevice();
    }
  }

  private byte[] fnGetBitmapToByteArray(Bitmap bitmap) {
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    // PNG is lossless, so the quality value 100 does not change the output.
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
    byte[] byteArray = stream.toByteArray();
    // Recycling here frees the pixels; callers get only the encoded bytes.
    bitmap.recycle();
    return byteArray;
  }

  /**
   * 리더기 초기화
   *
   * @param activity
   */
  private void fnInit(Context activity) {
    // Only the first call builds and wires the SDK; repeated calls do nothing until release sets
    // the field back to null.
    if (mNScanFingerSDK == null) {
      mNScanFingerSDK = NScanFingerSDK.getInstance(activity);
      mNScanFingerSDK.setUsbStatusCallback(mUsbStatusCallback);
      mNScanFingerSDK.setDeviceStatusCallback(mDeviceStatusCallback);
      mNScanFingerSDK.setCaptureCallback(mCaptureCallback);

      if ("UBio Tablet 5".equals(Build.MODEL)) {
        fmPower(true, activity);
        // Opens the device one second after the power-on broadcast, on a separate thread so the
        // caller is not blocked. An interrupt skips the wait but still opens; a release within
        // that second leaves nothing to open.
        new Thread(new Runnable() {
          @Override
          public void run() {
            try {
              Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // Skips opening when release cleared the SDK during the one-second wait.
            if (mNScanFingerSDK != null) {
              openDevice();
            }
          }
        }).start();
      }
    }
  }

  /**
   * 자원 해제
   *
   * @param activity
   */
  private void fnRelease(Context activity) {
    // The SDK is released before the sensor power is turned off.
    release();
    if ("UBio Tablet 5".equals(Build.MODEL)) {
      fmPower(false, activity);
    }
  }

  private void fnSendErrorCallback(int code, String reason, CallbackContext callbackContext) throws JSONException {
    // Error payload shape: {"code": int, "reason": string}.
    JSONObject errorJson = new JSONObject();
    errorJson.put("code", code);
    errorJson.put("reason", reason);
    callbackContext.error(errorJson);
  }

  /**
   * Toast show
   *
   * @param strMessage
   */
  private void fnShowToast(final String strMessage) {
    ((Activity) context).runOnUiThread(new Runnable() {

      @Override
      public void run() {
        // runOnUiThread needs context to be an Activity, and the Toast must be shown on the UI
        // thread.
        Toast.makeText(context, strMessage, Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * Capture
   */
  public void capture() {
    // REQUEST_CAPTURE here must match the type checked in onCaptured. The result is delivered
    // asynchronously through mCaptureCallback.
    if (isFingerprintDeviceConnected) {
      mNScanFingerSDK.capture(REQUEST_CAPTURE);
    } else {
      // With no connected device the capture is refused at once and the pending callback is
      // cleared.
      if (mCaptureCallbackContext != null) {
        mCaptureCallbackContext.error("Device Not Connected!, Please Connect first!");
        mCaptureCallbackContext = null;
      }
    }
  }

  /**
   * 단말기 연결 종료
   */
  public void closeDevice() {
    // Requires fnInit to have created the SDK instance.
    mNScanFingerSDK.closeDevice();
  }

  public boolean detect(byte[] tmp1, String b64Prt2) {
    // Invalid Base64 throws IllegalArgumentException. detectFingerPrint does not catch it, so
    // execute answers "Exception - ...".
    byte[] tmp2 = Base64.decode(b64Prt2, Base64.NO_WRAP);
    int fSensitivity = 5;
    if (mNScanFingerSDK.verify(tmp1, tmp2, fSensitivity, CURRENT_TEMPLATE_TYPE)) {
      return true;
    }
    return false;
  }

  /**
   * - UBio Tablet 5
   * Sends the index of the matching stored print to the callback, or -1 if none matches.
   * @param b64CurrPrt - Base64 of current user print
   * @param b64StrPrt - Base64 array of stored user print
   */
  public void detectFingerPrint(CallbackContext callbackContext, String b64CurrPrt, JSONArray b64StrPrt) {
    // The current print is decoded once and reused for every comparison.
    byte[] tmp1 = Base64.decode(b64CurrPrt, Base64.NO_WRAP);
    int index = -1;

    try {
      for (int i = 0; i < b64StrPrt.length(); i++) {
        // An entry is either one Base64 template or a nested array of them; a nested entry matches
        // when any of its templates matches.
        if(b64StrPrt.get(i) instanceof JSONArray)
        {
          JSONArray subArr = b64StrPrt.optJSONArray(i);
          for(int j=0;j<subArr.length();j++)
          {
            if(this.detect(tmp1, subArr.optString(j)))
            {
              index = i;
              break;
            }
          }
        }else {
          if(this.detect(tmp1, b64StrPrt.optString(i)))
          {
            index = i;
            break;
          }
        }
      }
      // For example, with stored [A, [B, C]] and a current print matching only C, the reply is 1.
      callbackContext.success(index);
    } catch (JSONException e) {
      // Only JSONException from reading an entry leads here, and it is answered with -1.
      callbackContext.error(-1);
    }
  }

  @Override
  public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
    // All actions run on a pool thread, so execute returns true before any reply is sent, even for
    // an unknown action.
    cordova.getThreadPool().execute(new Runnable() {
      public void run() {
        try {
          context = cordova.getActivity();
  
          switch (action) {
            case "init": {
              // Only init, connect, capture and detect check the device model; verify and release
              // run on any device.
              if ("UBio Tablet 5".equals(Build.MODEL)) {
                fnInit(context);
                callbackContext.success();
              } else {
                callbackContext.error("Supported only on - UBio Tablet 5");
              }
              break;
            }
  
            case "connect": {
              if ("UBio Tablet 5".equals(Build.MODEL)) {
                // Stored before fnConnect because onConnected or onDisconnected may answer it from
                // the SDK callback.
                mConnectCallbackContext = callbackContext;
                fnConnect();
              } else {
                callbackContext.error("Supported only on - UBio Tablet 5");
              }
              break;
            }
            case "capture": {
              if ("UBio Tablet 5".equals(Build.MODEL)) {
                mCaptureCallbackContext = callbackContext;
                capture();
              } else {
                callbackContext.error("Supported only on - UBio Tablet 5");
              }
              break;
            }
            case "verify": {
              // Missing arguments throw JSONException and are answered with "Exception - ...".
              String b64Prt1 = args.getString(0), b64Prt2 = args.getString(1);
              byte[] tmp1 = Base64.decode(b64Prt1, Base64.NO_WRAP);
              byte[] tmp2 = Base64.decode(b64Prt2, Base64.NO_WRAP);
              if (verify(tmp1, tmp2)) {
                callbackContext.success();
              } else {
                callbackContext.error("Didn't MAtch!");
              }
              break;
            }
            case "release": {
              // Success is sent whether or not an SDK instance existed to release.
              fnRelease(context);
              callbackContext.success();
              break;
            }
            case "detect": {
              if ("UBio Tablet 5".equals(Build.MODEL)) {
                // Initialises the SDK on first use; later calls to fnInit do nothing.
                fnInit(context);
                // The stored prints come first and the current print second, the reverse of
                // detectFingerPrint's parameter order. A missing or non-array first argument gives
                // null, so the length call in the loop throws and execute answers "Exception -
                // ...".
                JSONArray b64StrValues = args.optJSONArray(0);
                String b64crntPrt = args.getString(1);
                detectFingerPrint(callbackContext, b64crntPrt, b64StrValues);
              } else {
                callbackContext.error("Supported only on - UBio Tablet 5");
              }
              break;
            }
            default:
              callbackContext.error("Error - Unimplemented Method");
          }
        } catch (Exception e) {
          callbackContext.error("Exception - " + e.toString());
        }
      }
    });
    return true;
  }


  public void fmPower(boolean bOn, Context activity) {
    // Does nothing unless given an Activity, because sendBroadcast is called on it.
    if (activity != null && activity instanceof Activity) {
      if (powerIntent == null) {
        powerIntent = new Intent();
      }
      powerIntent.setAction("mtk.intent.ACTION_FINGER_CONFIG");
      powerIntent.putExtra("enable", bOn);
      ((Activity) activity).sendBroadcast(powerIntent);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Uses the last activity seen by execute. If execute never ran, context is null and fmPower
    // does nothing.
    fnRelease(context);
  }

  /**
   * 단말기 연결
   */
  public void openDevice() {
    // The outcome arrives through mDeviceStatusCallback, not as a return value.
    mNScanFingerSDK.openDevice();
  }

  public void release() {
    // Can be called repeatedly; after the first call the field is null and a later fnInit creates
    // a new instance.
    if (mNScanFingerSDK != null) {
      mNScanFingerSDK.releaseNFingerSDK();
      mNScanFingerSDK = null;
    }
  }

  /**
   * Template 매칭
   * @param tmp1, 저장된 지문의 Template = getTemplate()
   * @param tmp2, 캡쳐된 지문의 Template = getTemplate()
   * @return true = 매칭 성공, false = 매칭 실패(다른지문)
   */
  public boolean verify(byte[] tmp1, byte[] tmp2) {
    // Uses the same sensitivity and template type as detect.
    int fSensitivity = 5;
    if (mNScanFingerSDK.verify(tmp1, tmp2, fSensitivity, CURRENT_TEMPLATE_TYPE)) {
      return true;
    }
    return false;
  }
}
