/*
 * Checks that a CordovaHost built from the configuration starts both plugins and that they handle
 * an unknown action differently. The storage plugin declines it, so execute reports it as not
 * accepted. The fingerprint plugin accepts it and later sends an ERROR result with its
 * unimplemented-method message, which await collects.
 */
package com.cysaro.dhqone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cysaro.cordova.dronahq.DronaHQStorage;
import com.cysaro.cordova.fingerprint.FingerPrintAuthPlugin;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostTest {
    @Test
    public void configXmlStartsBothPluginsAndEachAnswersAnUnknownActionItsOwnWay() throws Exception {
        CordovaHost host = new CordovaHost();
        assertTrue(host.plugin(DronaHQStorage.TAG) instanceof DronaHQStorage);
        assertTrue(host.plugin(FingerPrintAuthPlugin.TAG) instanceof FingerPrintAuthPlugin);

        assertFalse(host.execute(DronaHQStorage.TAG, "unknown").accepted);

        CordovaHost.Reply reply = host.execute(FingerPrintAuthPlugin.TAG, "unknown");
        PluginResult result = reply.await();
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("Error - Unimplemented Method", result.getStrMessage());
    }
}
