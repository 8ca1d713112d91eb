package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneRecordCallback {
    /**
     *
     * @param requestCode the request code the call was made with
     */
    void onResult(int requestCode, int resultCode, int totalCount, byte[] record);
}
