/*
 * Shows a support form whose email field is prefilled from the session. It checks the five fields
 * in a fixed order and reports the first problem in an alert. When all pass, it builds a
 * plain-text email to the address in the thinkxmail string resource and opens it through a chooser
 * with request code 44. If that result comes back as RESULT_OK, a thank-you alert appears and,
 * once dismissed, DrawerActivity switches to a new HomeFragment.
 */
package app.devicehealth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.androidapp.app.thinkxgsm.R;
import com.app.thinkxgsm.DrawerActivity;

import app.utils.DialogUtils;
import app.utils.SessionManager;

public class SupportFragment extends Fragment implements View.OnClickListener {
    private View rootView;
    private EditText nameField, contactField, cityField, emailField, descriptionField;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_support, container, false);
        emailField = ((EditText) rootView.findViewById(R.id.edtEmail));
        nameField = ((EditText) rootView.findViewById(R.id.edtName));
        cityField = ((EditText) rootView.findViewById(R.id.edtCity));
        contactField = ((EditText) rootView.findViewById(R.id.edtContactDetail));
        descriptionField = ((EditText) rootView.findViewById(R.id.edtDescription));

        SessionManager session = new SessionManager(getActivity());
        emailField.setText(session.getUserEmail());

        rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Reads every field at call time and sends them untrimmed, even though onClick checked the
     * trimmed values. The user name and phone come from the session rather than the form.
     */
    public void sendEmail() {
        SessionManager session = new SessionManager(getActivity());
        String name = nameField.getText().toString();
        String contact = contactField.getText().toString();
        // For a name of "A" and a contact of "12345" the subject is "Support:Mine - A(12345)".
        String subject = "Support:Mine - " + name + "(" + contact + ")";
        String city = cityField.getText().toString();
        String email = emailField.getText().toString();
        String description = descriptionField.getText().toString();
        String[] to = {getActivity().getString(R.string.thinkxmail)};

        String message = "Hello Admin,\n\n"
                + "UserName: " + session.getUserName() + "\n"
                + "Mobile: " + session.getUserPhone() + " have following issues\n"
                + "\n" + description + "\n"
                + "\n"
                + "\nContact Details:- "
                + "\n\tCity: " + city
                + "\n\tPerson Name: " + name
                + "\n\tMobile:" + contact
                + "\n\tEmail:" + email;

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(Intent.EXTRA_TEXT, message);

        try {
            // Request code 44 is the one onActivityResult checks. With no app able to handle the
            // intent, the toast below is shown instead.
            startActivityForResult(Intent.createChooser(emailIntent, "Send mail..."), 44);
            Log.i("Finished se...", "");
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "There is no email client installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run top to bottom, and only the first failure is reported. The email format is
     * checked last, so an empty or short description is reported before a bad address.
     */
    @Override
    public void onClick(View view) {
        String msg = null;

        if (nameField.getText().toString().trim().length() == 0) {
            msg = "Please fill your name";
        } else if (contactField.getText().toString().trim().length() == 0) {
            msg = "Please fill your contact detail";
        } else if (cityField.getText().toString().trim().length() == 0) {
            msg = "Please fill your city";
        } else if (emailField.getText().toString().trim().length() == 0) {
            msg = "Please fill your email address";
        } else if (descriptionField.getText().toString().trim().length() == 0) {
            msg = "Please fill description";
        } else if (descriptionField.getText().toString().trim().length() < 10) {
            msg = "Please fill valid description";
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailField.getText().toString().trim()).matches()) {
            msg = "Please fill valid email address";
        } else {
            sendEmail();
            return;
        }
        DialogUtils.showAlert(getActivity(), msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only the email chooser's request code is handled, and only a RESULT_OK result shows the
        // thank-you alert; any other result leaves the form as it is.
        if (requestCode == 44) {
            if (resultCode == Activity.RESULT_OK) {
                // The move to HomeFragment happens in the dismiss listener, so it runs however the
                // alert is closed.
                DialogUtils.showAlertWithDismiss(getActivity(), "We will contact you shortly" + "\n" + "Thanking You",
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                ((DrawerActivity) getActivity()).showFragment(new HomeFragment());
                            }
                        });
            }
        }
    }
}
