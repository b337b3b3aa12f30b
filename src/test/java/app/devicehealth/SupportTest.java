/*
 * Robolectric test of the support form. It checks that the stored email is prefilled, then walks
 * through each validation alert by filling one field at a time. It then checks the mail chooser's
 * request code, subject and body, and that a RESULT_OK return shows a thank-you alert whose
 * dismissal puts HomeFragment back in the container.
 */
package app.devicehealth;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import app.AppTestBase;
import app.utils.SessionManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SupportTest extends AppTestBase {

    /**
     * Reads the text of the latest dialog's standard message view, where the form's alerts appear.
     */
    private static String alert() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void supportFormChecksTheFieldsThenMailsAndThanks() {
        addPanel("9876543210", 0);
        new SessionManager(app).setUserEmail("asha@example.com");
        DrawerActivity drawer = openMenu(R.id.menu_support);
        assertEquals("asha@example.com", ((EditText) drawer.findViewById(R.id.edtEmail)).getText().toString());
        ((EditText) drawer.findViewById(R.id.edtEmail)).setText("");
        // The three arrays run in step: each submit must raise alerts[i], then fields[i] gets
        // values[i]. Description and email appear twice because a bad value is rejected after the
        // empty check, e.g. "Siren" fails as a short description and "ravi@" fails later as an
        // invalid email.
        int[] fields = {R.id.edtName, R.id.edtContactDetail, R.id.edtCity, R.id.edtEmail, R.id.edtDescription, R.id.edtDescription, R.id.edtEmail};
        String[] values = {"Ravi", "9845000001", "Pune", "ravi@", "Siren", "Siren does not stop", "ravi@example.com"};
        String[] alerts = {"Please fill your name", "Please fill your contact detail", "Please fill your city", "Please fill your email address",
                "Please fill description", "Please fill valid description", "Please fill valid email address"};
        for (int i = 0; i < fields.length; i++) {
            click(drawer.findViewById(R.id.container), R.id.btnSubmit);
            assertEquals(alerts[i], alert());
            ((EditText) drawer.findViewById(fields[i])).setText(values[i]);
        }
        click(drawer.findViewById(R.id.container), R.id.btnSubmit);

        ShadowActivity.IntentForResult chooser = shadowOf(drawer).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a fragment's request code reaches the
        // activity with the fragment's index in the upper bits.
        assertEquals(44, chooser.requestCode & 0xffff);
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        // The subject joins the entered name and contact number.
        assertEquals("Support:Mine - Ravi(9845000001)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Siren does not stop"));

        // Returning RESULT_OK for the chooser's intent is what brings up the thank-you alert.
        shadowOf(drawer).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("We will contact you shortly\nThanking You", alert());
        dialog().dismiss();
        idle();
        drawer.getSupportFragmentManager().executePendingTransactions();
        assertEquals(HomeFragment.class, drawer.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }
}
