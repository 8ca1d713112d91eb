package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneCallback {
    /**
     * Reports a mode and two integer values with the result code of the request.
     */
    void onResult(int requestCode, int resultCode, int mode, int value0, int value1);
}
