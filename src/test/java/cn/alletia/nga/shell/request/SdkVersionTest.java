/*
 * Runs under Robolectric to check two version strings: one that SdkVersion reads through the
 * application context, and the build version name, which has one more dotted part.
 */
package cn.alletia.nga.shell.request;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkVersionTest {

    @Test
    public void versionsFromTheAssetAndBuildConfig() {
        assertEquals("2.0.2", SdkVersion.readSdkVersion(RuntimeEnvironment.getApplication()));
        assertEquals("2.0.2.1", SdkVersion.getBuildVersionName());
    }
}
