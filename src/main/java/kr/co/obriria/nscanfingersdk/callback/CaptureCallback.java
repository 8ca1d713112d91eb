package kr.co.obriria.nscanfingersdk.callback;

import kr.co.obriria.nscanfingersdk.ImageData;

/**
 * Delivers capture results and also device messages as two integers.
 */
public interface CaptureCallback {
    /**
     * @param resultCode 결과 값
     * @param gripStatus 손인식 상태
     */
    boolean onCaptured(int resultCode, int gripStatus, ImageData imageData);
    void onMessage(int code, int value);
}
