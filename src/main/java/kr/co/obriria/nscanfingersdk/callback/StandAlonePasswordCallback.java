package kr.co.obriria.nscanfingersdk.callback;

public interface StandAlonePasswordCallback {
    /**
     * Reports the command and return value, with the password as a String.
     */
    void onResult(int requestCode, int resultCode, int resultCmd, int retValue, String password);
}
