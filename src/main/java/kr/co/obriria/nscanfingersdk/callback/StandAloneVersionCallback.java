package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneVersionCallback {
    /**
     *
     * @param deviceId 리더 장치 아이디
     */
    void onResult(int deviceId, int resultCode, String version);
}
