package kr.co.obriria.nscanfingersdk.callback;

import kr.co.obriria.nscanfingersdk.ImageData;

/**
 * Delivers capture results and also device messages as two integers.
 */
public interface CaptureCallback {
    /**
     * @param requestCode the request code of the capture
     * @param resultCode 결과 값
     */
    boolean onCaptured(int requestCode, int resultCode, ImageData imageData);
    void onMessage(int code, int value);
}
