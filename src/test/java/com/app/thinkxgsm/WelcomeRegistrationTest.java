/*
 * Robolectric tests of the first-run flow. The welcome slider in MainActivity must have its terms
 * box ticked before it opens RegistrationActivity, and later launches go straight there.
 * RegistrationActivity checks its six fields, posts them to a local RegistrationEndpoint found
 * through the registration.url system property, and then opens AddPanelActivity. It skips to
 * DrawerActivity once a user name is stored, and while offline it waits for a connectivity
 * broadcast. click, toast, started, idle and app are inherited from AppTestBase.
 */
package com.app.thinkxgsm;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.androidapp.app.thinkxgsm.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

import app.AppTestBase;
import app.utils.AppConfig;
import app.utils.SessionManager;
import endpoint.RegistrationEndpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WelcomeRegistrationTest extends AppTestBase {

    @Test
    public void sliderNeedsTheTermsOnceThenLaunchesGoToRegistration() {
        // setup() drives the activity through create, start and resume, so its views can be looked
        // up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewPager);
        Button next = main.findViewById(R.id.btn_next);
        // Three dots means three slides, so two clicks move from page 0 to the last page, index 2,
        // where the button reads START.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.layoutDots)).getChildCount());
        click(next, R.id.btn_next);
        click(next, R.id.btn_next);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("START", next.getText().toString());
        // Clicking START with the terms box unticked only shows the agree toast and starts
        // nothing.
        click(next, R.id.btn_next);
        assertEquals(main.getString(R.string.agreetoast), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((CheckBox) pager.findViewById(R.id.checkboxTerms)).setChecked(true);
        // The checkbox sits on a slider page, so it is looked up through the pager rather than the
        // activity.
        click(next, R.id.btn_next);
        started(main, RegistrationActivity.class);

        // A fresh MainActivity still sees the earlier acceptance, so it forwards to registration
        // and finishes itself at once.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        started(again, RegistrationActivity.class);
        assertTrue(again.isFinishing());
    }

    /**
     * Fills the six fields in the order of ids, so each value must sit at the same index as its
     * field id, then presses register.
     */
    private static void fill(RegistrationActivity activity, String name, String email, String phone, String address, String city, String state) {
        int[] ids = {R.id.edt_name, R.id.edt_email, R.id.edt_phoneno, R.id.edt_address, R.id.edt_city, R.id.edt_state};
        String[] values = {name, email, phone, address, city, state};
        for (int i = 0; i < ids.length; i++)
            ((EditText) activity.findViewById(ids[i])).setText(values[i]);
        click(activity.findViewById(R.id.btn_register), R.id.btn_register);
    }

    @Test
    public void registrationReachesTheEndpointThenAddsTheFirstPanel() throws Exception {
        RegistrationEndpoint endpoint = new RegistrationEndpoint();
        // Points the app's registration post at the local server, so the submitted form can be
        // read back from endpoint.registrations.
        System.setProperty("registration.url", endpoint.url());
        shadowOf(app).grantPermissions(AppConfig.PERMISSIONS);
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();

        // Every one of these values is rejected, so each of the six fields must end up with an
        // error.
        fill(activity, "As", "asha@", "", "Road", "Pu", "MH");
        assertEquals("Registration failed", toast());
        int[] ids = {R.id.edt_name, R.id.edt_email, R.id.edt_phoneno, R.id.edt_address, R.id.edt_city, R.id.edt_state};
        for (int id : ids)
            assertTrue(((EditText) activity.findViewById(id)).getError() != null);

        fill(activity, "Asha", "asha@example.com", "9845000001", "12 Hill Road", "Pune", "Maharashtra");
        // The post goes over a real socket, so the loop sleeps in real time. It waits up to 200 ×
        // 50 ms, about 10 s, and idles the main looper between checks so the result can be
        // handled.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        started(activity, AddPanelActivity.class);
        // The endpoint strips action, so the map holds only the form fields. The join order is
        // fixed here and does not follow the posting order.
        Map<String, String> posted = endpoint.registrations.get(0);
        assertEquals("Asha|9845000001|asha@example.com|Pune|Maharashtra|12 Hill Road", String.join("|", posted.get("Name"),
                posted.get("PhoneNO"), posted.get("EmailID"), posted.get("City"), posted.get("State"), posted.get("Address")));
        // A successful registration also stores a panel limit of 5.
        assertEquals(5, new SessionManager(app).getPanelLimit());
        endpoint.stop();
    }

    @Test
    public void registeredUserSkipsToTheDrawer() {
        // A stored user name is enough for registration to count as done.
        new SessionManager(app).setUserName("Asha");
        started(Robolectric.buildActivity(RegistrationActivity.class).setup().get(), DrawerActivity.class);
    }

    @Test
    public void offlineRegistrationWaitsForTheNetwork() {
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        // A null active network makes the app see no connection. It is set after the activity is
        // built.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        fill(activity, "Asha", "asha@example.com", "9845000001", "12 Hill Road", "Pune", "Maharashtra");
        assertEquals("Turn on internet for registration.", toast());
        // The button stays enabled for a retry, and no user name was stored, so a new
        // RegistrationActivity does not finish itself.
        assertTrue(activity.findViewById(R.id.btn_register).isEnabled());
        assertFalse(Robolectric.buildActivity(RegistrationActivity.class).setup().get().isFinishing());

        // Builds a connected Wi-Fi network so the broadcast below reports a working connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        // idle() delivers the connectivity broadcast to the activity's receiver, which then shows
        // the retry toast.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertEquals("Connected to Internet, Click on register button for registration.", toast());
    }
}
