package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneRecordCallback {
    /**
     *
     * @param deviceId 리더 장치 아이디
     */
    void onResult(int deviceId, int resultCode, int totalCount, byte[] record);
}
