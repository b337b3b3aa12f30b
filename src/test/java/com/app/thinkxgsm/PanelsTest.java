/*
 * Covers panel management and the drawer. It tests the add-panel form's checks and the record it
 * stores, and deleting panels from the list screen together with their users, zones, alerts and
 * activations. It also tests the drawer's header, its toggle and menu screens, and the add/remove
 * screen's panel limit. With no panels left, both the drawer and the list lead to the add-panel
 * screen.
 */
package com.app.thinkxgsm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidapp.app.thinkxgsm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.AppTestBase;
import app.db.ActivationRecord;
import app.db.OutputSetting;
import app.db.PanelRecord;
import app.db.UserRecord;
import app.db.ZoneRecord;
import app.devicehealth.AddRemoveFragment;
import app.devicehealth.DeviceHealthFragment;
import app.devicehealth.DeviceSettingFragment;
import app.devicehealth.HomeFragment;
import app.devicehealth.SupportFragment;
import app.devicehealth.UserInfoFragment;
import app.devicehealth.ZoneStatusFragment;
import app.utils.AppConfig;
import app.utils.SessionManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelsTest extends AppTestBase {

    /**
     * Fills in the site name and mobile number, then clicks Save, finding the button inside its
     * own view.
     */
    private static void save(AddPanelActivity activity, String site, String number) {
        ((EditText) activity.findViewById(R.id.edt_site_name)).setText(site);
        ((EditText) activity.findViewById(R.id.edt_mobile_no_alert)).setText(number);
        click(activity.findViewById(R.id.btn_save), R.id.btn_save);
    }

    @Test
    public void addPanelChecksTheFormAndStoresANewPanel() {
        addPanel("9876543210", 0);
        AddPanelActivity activity = Robolectric.buildActivity(AddPanelActivity.class).setup().get();
        EditText site = activity.findViewById(R.id.edt_site_name);
        EditText number = activity.findViewById(R.id.edt_mobile_no_alert);
        // Empty fields put an error on each field, not just on the first.
        save(activity, "", "");
        assertEquals("Please fill site name", site.getError());
        assertEquals("Please fill mobile number", number.getError());
        // A +91 prefix before a stored number still counts as the same panel, so the save is
        // refused and the count stays at 1.
        save(activity, "Home", "+919876543210");
        assertEquals("Panel with this number already exist.", number.getError());
        assertEquals(1, db.countPanels(app));

        save(activity, "Shop", "9123456789");
        PanelRecord panel = db.getPanels(app).get(1);
        // A new panel takes the first model, with status 2 for activate, alarm and bike.
        assertEquals("Shop|9123456789|" + AppConfig.MODELS[0] + "|2|2|2", panel.getSiteName() + "|" + panel.getMobileNumber() + "|"
                + panel.getProductName() + "|" + panel.getActivateStatus() + "|" + panel.getAlarmStatus() + "|" + panel.getBikeStatus());
        started(activity, DrawerActivity.class);
    }

    @Test
    public void deletingAPanelRemovesItsRecordsAndTheLastOneLeadsToAddPanel() {
        String id = addPanel("9876543210", 0);
        String other = addPanel("9123456789", 0);
        // One record of each kind is tied to the first panel. The same user object is then
        // inserted again for the second panel, to show that the delete leaves it alone.
        UserRecord user = new UserRecord();
        user.setPanelId(id);
        db.insertUser(app, user);
        ZoneRecord zone = new ZoneRecord();
        zone.setPanelId(id);
        db.insertZone(app, zone);
        OutputSetting alert = new OutputSetting();
        alert.setPanelId(id);
        db.insertAlert(app, alert);
        ActivationRecord activation = new ActivationRecord();
        activation.setPanelId(id);
        db.insertActivation(app, activation);
        user.setPanelId(other);
        db.insertUser(app, user);

        PanelListActivity list = Robolectric.buildActivity(PanelListActivity.class).setup().get();
        LinearLayout rows = list.findViewById(R.id.panelList);
        assertEquals(2, rows.getChildCount());
        click(rows.getChildAt(0), R.id.btnDelete);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(2, db.countPanels(app));
        click(rows.getChildAt(0), R.id.btnDelete);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the delete run before the checks.
        idle();
        assertNull(db.getPanel(app, id));
        assertEquals(0, db.getUsers(app, id).size() + db.getZones(app, id).size() + db.getAlerts(app, id).size() + db.getActivations(app, id).size());
        assertEquals(1, db.getUsers(app, other).size());
        // The row disappears from the same list view that was found earlier.
        assertEquals(1, rows.getChildCount());

        // Deleting the last panel sends the list to the add-panel screen.
        click(rows.getChildAt(0), R.id.btnDelete);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        started(list, AddPanelActivity.class);
    }

    /** Lets the drawer's slide run: it moves on each drawing pass. */
    private static void settle(View layout) {
        // The bitmap matches the view's size so each draw covers it. Thirty passes of 50 ms give
        // the slide one and a half seconds.
        Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            layout.draw(canvas);
        }
    }

    @Test
    public void drawerShowsTheUserAndEachMenuItemsScreen() {
        addPanel("9876543210", 0);
        new SessionManager(app).setUserEmail("asha@example.com");
        DrawerActivity drawer = openMenu(R.id.menu_home);
        // Only the email is stored, so the greeting and the email line both come from it.
        assertEquals("Welcome Asha", ((TextView) drawer.findViewById(R.id.navUName)).getText().toString());
        assertEquals("asha@example.com", ((TextView) drawer.findViewById(R.id.navUEmail)).getText().toString());

        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);
        // The toolbar's menu button opens the drawer, and a second press closes it.
        click(drawer.findViewById(R.id.toolbar), R.id.menu);
        settle(layout.getRootView());
        assertTrue(layout.isDrawerOpen(Gravity.START));
        click(drawer.findViewById(R.id.toolbar), R.id.menu);
        settle(layout.getRootView());
        assertFalse(layout.isDrawerOpen(Gravity.START));

        // Menu items and fragment classes are paired by position. Each item must show its own
        // fragment in the container.
        int[] items = {R.id.menu_home, R.id.menu_add_remove, R.id.menu_device_status, R.id.menu_zone, R.id.menu_user, R.id.menu_device_settings, R.id.menu_support};
        Class<?>[] screens = {HomeFragment.class, AddRemoveFragment.class, DeviceHealthFragment.class, ZoneStatusFragment.class,
                UserInfoFragment.class, DeviceSettingFragment.class, SupportFragment.class};
        for (int i = 0; i < items.length; i++) {
            ((android.support.design.widget.NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(items[i], 0);
            // Runs the pending fragment transaction, so the lookup finds the new fragment rather
            // than the previous one.
            drawer.getSupportFragmentManager().executePendingTransactions();
            Fragment shown = drawer.getSupportFragmentManager().findFragmentById(R.id.container);
            assertEquals(screens[i], shown.getClass());
            assertTrue(shown.getView().isShown());
        }
    }

    @Test
    public void drawerWithoutPanelsOpensAddPanel() {
        // With no panels stored, setting up the drawer starts the add-panel screen.
        started(Robolectric.buildActivity(DrawerActivity.class).setup().get(), AddPanelActivity.class);
    }

    @Test
    public void addRemoveOpensTheListsAndStopsAtThePanelLimit() {
        addPanel("9876543210", 0);
        // With a limit of 2 and one panel, Add is enabled. Both buttons are found and clicked
        // through the fragment container.
        new SessionManager(app).setPanelLimit(2);
        DrawerActivity drawer = openMenu(R.id.menu_add_remove);
        assertTrue(drawer.findViewById(R.id.btnAddPanel).isEnabled());
        click(drawer.findViewById(R.id.container), R.id.btnRemovePanel);
        started(drawer, PanelListActivity.class);
        click(drawer.findViewById(R.id.container), R.id.btnAddPanel);
        started(drawer, AddPanelActivity.class);

        addPanel("9123456789", 0);
        // A second panel reaches the limit, so a fresh drawer shows Add disabled.
        assertFalse(openMenu(R.id.menu_add_remove).findViewById(R.id.btnAddPanel).isEnabled());
    }
}
