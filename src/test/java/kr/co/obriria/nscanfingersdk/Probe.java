/*
 * Turns every SDK callback into a text event in a thread-safe queue, so a test can wait for one
 * specific event with await. Callbacks may arrive on SDK threads while the test thread polls,
 * which is why the queue is blocking and the shared fields are volatile. onCaptured also keeps the
 * last image and, through its return value, tells the SDK whether to stop capturing.
 */
package kr.co.obriria.nscanfingersdk;

import com.cysaro.dhqone.CordovaHost;

import kr.co.obriria.nscanfingersdk.callback.CaptureCallback;
import kr.co.obriria.nscanfingersdk.callback.DeviceStatusCallback;
import kr.co.obriria.nscanfingersdk.callback.UsbStatusCallback;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Keeps what the SDK reports, as "attached 41058", "connected", "disconnected 1001",
 * "message 1 0", "captured 1 0 392x496".
 */
class Probe implements UsbStatusCallback, DeviceStatusCallback, CaptureCallback {
    final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * When true, onCaptured returns true for a frame with a finger, which ends the capture. When
     * false, every frame is recorded and false is returned, so a preview keeps running.
     */
    volatile boolean stopOnImage = true;
    volatile ImageData image;

    @Override
    public void onAttached(int vid) {
        events.add("attached " + vid);
    }

    @Override
    public void onDetached() {
        events.add("detached");
    }

    @Override
    public void onConnected() {
        events.add("connected");
    }

    @Override
    public void onDisconnected(int resultCode) {
        events.add("disconnected " + resultCode);
    }

    @Override
    public boolean onCaptured(int requestCode, int code, ImageData imageData) {
        if (imageData != null) {
            // An empty-sensor frame is neither recorded nor accepted, so the capture continues
            // until a finger appears.
            if (stopOnImage && !holdsFinger(imageData.getRaw())) {
                return false;
            }
            image = imageData;
            events.add("captured " + requestCode + " " + code + " " + imageData.getWidth() + "x" + imageData.getHeight());
        } else {
            // A null image gives an event with the code only, such as code 1 after a timeout or
            // code 2 after cancelCapture.
            events.add("captured " + requestCode + " " + code);
        }
        return stopOnImage;
    }

    /** As a consumer that checks the image would: frames of an empty sensor are passed over. */
    private static boolean holdsFinger(byte[] raw) {
        for (byte b : raw) {
            // One pixel darker than 128 is enough. An all-white empty sensor has none, so it is
            // reported as holding no finger.
            if ((b & 0xFF) < 128) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMessage(int requestCode, int message) {
        events.add("message " + requestCode + " " + message);
    }

    /** Waits for the event, skipping others; fails after 20 s. */
    String await(String expected) throws InterruptedException {
        // Remembers the last event consumed so the failure message shows where the sequence
        // stopped. Events before the expected one are removed from the queue for good, so awaits
        // must follow the order in which events arrive.
        String[] seen = new String[1];
        boolean found = CordovaHost.idleUntil(() -> {
            String event;
            while ((event = events.poll()) != null) {
                seen[0] = event;
                if (event.equals(expected)) {
                    return true;
                }
            }
            return false;
        }, 20);
        if (!found) {
            throw new AssertionError("expected " + expected + ", last event " + seen[0]);
        }
        return expected;
    }
}
