package kr.co.obriria.nscanfingersdk.callback;

public interface UsbStatusCallback {
    /**
     * Attach passes vid as an int; detach carries no value.
     */
    void onAttached(int vid);
    void onDetached();
}
