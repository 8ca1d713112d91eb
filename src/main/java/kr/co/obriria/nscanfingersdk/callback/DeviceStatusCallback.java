/*
 * Listener with a no-argument connect call and a disconnect call carrying an int result code.
 */
package kr.co.obriria.nscanfingersdk.callback;

public interface DeviceStatusCallback {
    void onConnected();

    void onDisconnected(int resultCode);
}
