package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneVersionCallback {
    /**
     *
     * @param requestCode the request code the call was made with
     */
    void onResult(int requestCode, int resultCode, String version);
}
