/*
 * Checks that the sender asks before sending. Answering No sends nothing. A confirmed send shows a
 * Sending SMS progress dialog that closes by itself and ends with an SMS Sent toast.
 */
package com.app.network;

import android.app.ProgressDialog;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;

import com.app.thinkxgsm.AddPanelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class SmsSenderTest extends AppTestBase {

    @Test
    public void sendsOnlyAfterYesAndReportsIt() throws Exception {
        SmsSender sender = new SmsSender(Robolectric.buildActivity(AddPanelActivity.class).setup().get());
        // Clears any earlier message on the SMS shadow, so that null afterwards means this call
        // sent nothing.
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
        sender.confirmSend("SYSACT", "9876543210", "SYSACT");
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

        sender.confirmSend("SYSACT", "9876543210", "SYSACT");
        assertEquals("SYSACT", confirmSms("9876543210"));
        ProgressDialog progress = (ProgressDialog) dialog();
        assertEquals("Sending SMS", shadowOf(progress).getMessage().toString());
        assertEquals(true, progress.isShowing());
        // Polls for up to about five seconds, running the main looper after each pause, because
        // the dialog is closed by later work.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(false, progress.isShowing());
        assertEquals("SMS Sent", toast());
    }
}
