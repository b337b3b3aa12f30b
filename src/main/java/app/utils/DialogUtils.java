/*
 * Small UI helpers: short or long toasts, OK-only alert dialogs, one alert that reports its
 * dismissal to a listener, and a blank-field check.
 */
package app.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

public class DialogUtils {
    public static void showMessage(Context context, String message) {
        // The one-argument form always uses the short toast duration.
        showMessage(context, message, false);
    }

    public static void showMessage(Context context, String message, boolean longToast) {
        Toast.makeText(context, message, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).show();
    }

    public static void showAlertWithDismiss(Context context, String message, DialogInterface.OnDismissListener listener) {
        // The dialog is created rather than shown so the dismiss listener is attached before it
        // appears. The OK button has no click handler of its own, so pressing it just dismisses
        // the dialog, and that fires the listener.
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("OK", null).create();
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * True when the field holds nothing but white space.
     */
    public static boolean isFieldEmpty(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }
}
