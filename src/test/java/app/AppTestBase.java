package app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.CountDownLatch;

import app.db.PanelRecord;
import app.db.TableHelper;
import app.utils.AppConfig;
import app.utils.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers shared by the tests: stored panels, the drawer with a menu item opened, dialogs, the SMS
 * that the app sends and panel replies delivered as SMS_RECEIVED broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Application app = RuntimeEnvironment.getApplication();
    protected final TableHelper db = new TableHelper();

    /** Lets the background work of a test's SMS sends end within it, so that none reaches the next test. */
    @After
    public void finishSmsSends() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    /** Stores a panel of model index, as AddPanelActivity does, and returns its id. */
    protected String addPanel(String number, int model) {
        PanelRecord panel = new PanelRecord();
        panel.setSiteName("Site " + number);
        panel.setMobileNumber(number);
        panel.setProductName(AppConfig.MODELS[model]);
        panel.setActivateStatus("2");
        panel.setAlarmStatus("2");
        panel.setBikeStatus("2");
        db.insertPanel(app, panel);
        return db.getPanels(app).get(db.countPanels(app) - 1).getId();
    }

    /** The drawer of a registered user with the given menu item chosen. */
    protected DrawerActivity openMenu(int menuItem) {
        new SessionManager(app).setUserName("Asha");
        DrawerActivity drawer = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        showMenu(drawer, menuItem);
        return drawer;
    }

    /** Chooses a menu item in an open drawer. */
    protected static void showMenu(DrawerActivity drawer, int menuItem) {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(menuItem, 0);
        drawer.getSupportFragmentManager().executePendingTransactions();
        idle();
    }

    /** The item section of the n-th panel row on the open screen. */
    protected static ViewGroup panelItems(Activity activity, int panel) {
        return ((ViewGroup) activity.findViewById(R.id.panelList)).getChildAt(panel).findViewById(R.id.panelItems);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickDialogText(int id) {
        click(dialog().getWindow().getDecorView(), id);
    }

    protected static void setDialogText(int id, String text) {
        ((TextView) dialog().findViewById(id)).setText(text);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Answers YES on the SmsSender confirmation and returns the text sent to the number. */
    protected static String confirmSms(String number) throws InterruptedException {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentTextMessageParams();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 100 && sms.getLastSentTextMessageParams() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(number, sms.getLastSentTextMessageParams().getDestinationAddress());
        return sms.getLastSentTextMessageParams().getText();
    }

    /** Delivers a panel's reply as the phone does, one GSM deliver PDU in the "pdus" extra. */
    protected void receiveSms(String from, String text) {
        Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
        intent.putExtra("pdus", new Object[]{pdu(from, text)});
        intent.putExtra("format", "3gpp");
        app.sendBroadcast(intent);
        idle();
    }

    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String digits = from.replace("+", "");
        out.write(0);
        out.write(4);
        out.write(digits.length());
        out.write(from.startsWith("+") ? 0x91 : 0x81);
        for (int i = 0; i < digits.length(); i += 2) {
            int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
            out.write((high << 4) | (digits.charAt(i) - '0'));
        }
        out.write(0);
        out.write(0);
        for (int i = 0; i < 7; i++)
            out.write(i == 6 ? 0 : 0x11);
        out.write(text.length());
        int buffer = 0, bits = 0;
        for (char c : text.toCharArray()) {
            buffer |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(buffer & 0xFF);
                buffer >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0)
            out.write(buffer);
        return out.toByteArray();
    }

    protected static void started(Activity activity, Class<?> expected) {
        assertEquals(expected.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
