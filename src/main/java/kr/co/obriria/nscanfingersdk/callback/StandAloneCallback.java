package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneCallback {
    /**
     * Reports a mode and three integer values with the result code.
     */
    void onResult(int resultCode, int mode, int value0, int value1, int value2);
}
