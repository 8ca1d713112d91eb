package kr.co.obriria.nscanfingersdk.callback;

public interface UsbStatusCallback {
    /**
     * Attach passes the product ID as an int; detach carries no value.
     */
    void onAttached(int productId);
    void onDetached();
}
