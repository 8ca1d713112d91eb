package kr.co.obriria.nscanfingersdk.callback;

import java.util.ArrayList;

public interface StandAloneUserListCallback {
    /**
     *
     * @param requestCode the request code the call was made with
     */
    void onResult(int requestCode, int resultCode, ArrayList<String> userId);
}
