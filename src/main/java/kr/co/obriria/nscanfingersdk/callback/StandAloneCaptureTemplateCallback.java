/*
 * Single-method listener receiving request and result codes, a bio data count and template bytes.
 */
package kr.co.obriria.nscanfingersdk.callback;

public interface StandAloneCaptureTemplateCallback {
    void onResult(int requestCode, int resultCode, int bioDataCount, byte[] template);
}
