/*
 * Walks the user screen through registering and deleting a user on a five-slot panel. It checks
 * the SMS text that each step sends, and how the panel's replies update the stored user and the
 * row. Registration asks for the mobile number first and then for a five-digit password, which is
 * typed into a dialog.
 */
package app.devicehealth;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;

import org.junit.Test;

import app.AppTestBase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UserInfoTest extends AppTestBase {

    @Test
    public void usersAreRegisteredAndDeletedWithThePin() throws Exception {
        String id = addPanel("9876543210", 0);
        addPanel("9123456789", 2);
        DrawerActivity drawer = openMenu(R.id.menu_user);
        // Panels added with 0 and 2 list five and two user rows, each list with one more child
        // besides.
        assertEquals(5 + 1, panelItems(drawer, 0).getChildCount());
        assertEquals(2 + 1, panelItems(drawer, 1).getChildCount());

        View slot = panelItems(drawer, 0).getChildAt(0);
        click(slot, R.id.btnRegister);
        assertEquals("Please fill mobile number", toast());
        ((EditText) slot.findViewById(R.id.userMobile)).setText("9845000001");
        click(slot, R.id.btnRegister);
        setDialogText(R.id.edtPassword, "123");
        clickDialogText(R.id.btnSubmit);
        assertEquals("Please fill 5 digit password", toast());
        setDialogText(R.id.edtPassword, "12345");
        clickDialogText(R.id.btnSubmit);
        // Slot 1's registration goes to the panel's number as S1, the typed number and the
        // password, joined by commas.
        assertEquals("S1,9845000001,12345", confirmSms("9876543210"));

        receiveSms("9876543210", "USER 1 REGISTERATION SUCCESS");
        // The reply stores user 1 under index "0". The row is fetched again because the reply may
        // replace the row views.
        assertEquals("9845000001", db.getUser(app, id, "0").getMobileNumber());
        slot = panelItems(drawer, 0).getChildAt(0);
        assertEquals("9845000001", ((EditText) slot.findViewById(R.id.userMobile)).getText().toString());

        click(slot, R.id.btnDelete);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle lets the password dialog that opens after Yes appear before it is filled in.
        idle();
        setDialogText(R.id.edtPassword, "12345");
        clickDialogText(R.id.btnSubmit);
        assertEquals("S1,DEL,12345", confirmSms("9876543210"));

        // The list reply carries ten digits per slot. Its all-zero second group leaves slot 2
        // empty, so that row's Delete opens no new dialog and the latest dialog is still the
        // earlier one.
        receiveSms("9876543210", "A,98450000010000000000000000000000000000000000000000");
        Dialog shown = dialog();
        click(panelItems(drawer, 0).getChildAt(1), R.id.btnDelete);
        assertSame(shown, dialog());
    }
}
