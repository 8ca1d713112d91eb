/*
 * Single-method listener receiving request and result codes, a bio data count and a Bitmap.
 */
package kr.co.obriria.nscanfingersdk.callback;

import android.graphics.Bitmap;

public interface StandAloneCaptureCallback {
    void onResult(int requestCode, int resultCode, int bioDataCount, Bitmap bitmap);
}
