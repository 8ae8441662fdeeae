package hote;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * HOST: the tab screen of the device. Robolectric's own shadow of TabActivity hands out a TabHost
 * of its own, outside the layout and never set up; this one replaces no method, so getTabHost()
 * returns the layout's TabHost as on the device. Robolectric still keeps the tabs themselves (a
 * list of tab specs) and starts no tab's activity. Tests: {@code @Config(shadows = Onglets.class)}.
 */
@Implements(TabActivity.class)
public class Onglets extends ShadowActivity {
}
