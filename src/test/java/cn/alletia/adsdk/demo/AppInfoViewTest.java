/*
 * Checks under Robolectric that an AppInfoView built from the application shows the app label and
 * an icon with a background, and exposes a container for an ad.
 */
package cn.alletia.adsdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoViewTest {

    @Test
    public void showsTheAppLabelAndIconWithASlotForAnAd() {
        AppInfoView view = new AppInfoView(RuntimeEnvironment.getApplication());
        TextView name = view.getRootView().findViewById(R.id.iax_demo_app_banner_name_view);
        assertEquals("Alletia Ad Demo", name.getText().toString());
        assertNotNull(view.getRootView().findViewById(R.id.iax_demo_app_banner_icon_view).getBackground());
        // assertSame requires getContainer to return the laid-out view itself.
        assertSame(view.getRootView().findViewById(R.id.iax_demo_app_banner_container), view.getContainer());
        // This compares classes rather than using instanceof, so a FrameLayout subclass would fail
        // here.
        assertEquals(FrameLayout.class, view.getContainer().getClass());
    }
}
