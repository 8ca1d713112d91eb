package kr.co.obriria.nscanfingersdk.callback;

public interface StandAlonePasswordCallback {
    /**
     * Reports the command, return value and IDs in one String.
     */
    void onResult(int deviceId, int resultCode, int resultCmd, int retValue, String Ids);
}
