package kr.co.obriria.nscanfingersdk.callback;

import java.util.ArrayList;

public interface StandAloneUserListCallback {
    /**
     *
     * @param deviceId 리더 장치 아이디
     */
    void onResult(int deviceId, int resultCode, ArrayList<String> userId);
}
