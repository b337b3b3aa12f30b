/*
 * Shows each stored panel as a collapsible row, with one editable slot per user. It turns register
 * and delete taps into SMS commands sent to the panel's own number. buildPanels reads panels and
 * users through TableHelper and rebuilds the whole list. onClick handles the register and delete
 * buttons that buildPanels wires up, reading the panel or user record from view tags. A local
 * broadcast with action "com.user" rebuilds the list and re-expands the panel named by its "pid"
 * extra, sharing the refreshing flag and expandedPanel with the row click handler.
 */
package app.devicehealth;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import android.support.v4.content.LocalBroadcastManager;
import app.db.PanelRecord;
import app.db.TableHelper;
import app.db.UserRecord;
import app.utils.AppConfig;
import app.utils.DialogUtils;
import app.utils.SessionManager;
import com.androidapp.app.thinkxgsm.R;
import com.app.network.SmsSender;

/**
 * <ul>
 * <li>Lists the users registered on each panel.</li>
 * </ul>
 */


public class UserInfoFragment extends Fragment implements View.OnClickListener {
	
	private View rootView;
	
	/**
	 * Set by each "com.user" broadcast and cleared three seconds later; while it is set, a tap on
	 * the header of the row already held in expandedPanel is ignored.
	 */
	private boolean refreshing = false;
	private BroadcastReceiver userInfoReceiver = new UserInfoReceiver();
	/**
	 * The row whose header was tapped last; the click handler hides this row's slot list when a
	 * different row is tapped. buildPanels does not reset it, so after a rebuild it can refer to a
	 * row that was removed.
	 */
	private View expandedPanel = null;
	private LinearLayout panelList;
	String logTag = "UserInfoFragment";
	SessionManager prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_user_info, container,
				false);
		prefs = new SessionManager(getActivity());
		panelList = (LinearLayout) rootView.findViewById(R.id.panelList);
		buildPanels();
		// Expands the first panel on open by simulating a tap on its header, which runs the click
		// handler set in buildPanels.
		if (panelList.getChildCount() > 0) {
			View newview = panelList.getChildAt(0).findViewById(R.id.rl_panel_details);
			newview.performClick();
		}
		// Registered here and unregistered in onDestroyView, so rebuilds from broadcasts happen
		// only while this view exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				userInfoReceiver,
				new IntentFilter("com.user"));
		return rootView;
	}
	
	/**
	 * <ul>
	 * <li>buildPanels</li>
	 * <li>Build User Information in Panels</li>
	 * </ul>
	 */
	
	private void buildPanels() {
		// Clearing first lets the receiver call this again to rebuild from the database rather
		// than append duplicate rows.
		panelList.removeAllViews();
		ArrayList<PanelRecord> panels = new TableHelper().getPanels(getActivity());
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Log.e(logTag, "size panel = " + panels.size());
		for (int i = 0; i < panels.size(); i++) {
			final PanelRecord panelRecord = panels.get(i);
			View itemPanel = inflater.inflate(R.layout.item_panel,
					null);
			((Button) itemPanel.findViewById(R.id.itemPanel)).setText(panelRecord.getProductName());
			((TextView) itemPanel.findViewById(R.id.txt_panel_name))
					.setText(panelRecord.getSiteName());
			
			((RelativeLayout) itemPanel.findViewById(R.id.rl_panel_details))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The tapped header's parent is the row view. If another row was
							// expanded, its visible slot list is hidden before expandedPanel moves
							// to the tapped row.
							if (expandedPanel != null) {
								if (expandedPanel == ((View) view.getParent())
										&& refreshing) {
									return;
								} else if (expandedPanel != ((View) view
										.getParent())) {
									if (expandedPanel.findViewById(
											R.id.panelItems).isShown()) {
										expandedPanel
												.findViewById(R.id.panelItems)
												.setVisibility(View.GONE);
									}
									expandedPanel = (View) view.getParent();
								}
							} else {
								expandedPanel = (View) view.getParent();
							}
							// With expandedPanel now the tapped row, a shown slot list is hidden
							// and a hidden one is shown.
							if (expandedPanel.findViewById(R.id.panelItems)
									.isShown()) {
								expandedPanel.findViewById(R.id.panelItems).setVisibility(View.GONE);
							} else {
								expandedPanel.findViewById(R.id.panelItems).setVisibility(View.VISIBLE);
							}
						}
					});
			
			ArrayList<UserRecord> users = new TableHelper().getUsers(getActivity(), panelRecord.getId());
			Log.e(logTag, "total user = " + users.size());
			// Each panel gets a fixed number of user slots, 5 by default or 2 for the product
			// names at positions 2, 6 and 9 of AppConfig.MODELS.
			int maxUsers = 5;
			if(panels.get(i).getProductName().equals(AppConfig.MODELS[2]) || panels.get(i).getProductName().equals(AppConfig.MODELS[6]) || panels.get(i).getProductName().equals(AppConfig.MODELS[9]))
				maxUsers = 2;
			// Example: five slots and users stored at index 0 and 3. Slots 0 and 3 show the stored
			// numbers with delete wired, while slots 1, 2 and 4 show hints such as "User - 2
			// Mobile Number".
			for (int u = 0; u < maxUsers; u++) {
				View userLayout = inflater.inflate(R.layout.item_user_info, null);
				if(users.size() >0) {
					// Scans every user for one whose userIndex equals the slot. A user with an
					// index at or beyond maxUsers never gets a slot.
					boolean isUserAdded = false;
					for (int uI = 0; uI < users.size(); uI++) {
						UserRecord userRecord = users.get(uI);
						Log.e(logTag, userRecord.getUserIndex() + "");
						if(userRecord.getUserIndex() == u) {
							if (!TextUtils.isEmpty(userRecord.getMobileNumber())) {
								((EditText) userLayout.findViewById(R.id.userMobile)).setText(userRecord.getMobileNumber());
							} else {
								((EditText) userLayout.findViewById(R.id.userMobile)).setHint("User - " + (u + 1) + " Mobile Number");
							}
							// The delete button carries its UserRecord, which onClick needs for
							// the DEL command; only slots that match a user get a delete listener.
							userLayout.findViewById(R.id.btnDelete).setTag(userRecord);
							userLayout.findViewById(R.id.btnDelete).setOnClickListener(this);
							userLayout.findViewById(R.id.btnRegister).setOnClickListener(this);
							// onClick reads this zero-based slot index from the register button's
							// grandparent, so the nesting in item_user_info must keep that
							// relation.
							userLayout.findViewById(R.id.userRegister).setTag(Integer.valueOf(u));
							userLayout.findViewById(R.id.btnRegister).setTag(panelRecord);
							((LinearLayout) itemPanel.findViewById(R.id.panelItems)).addView(userLayout);
							isUserAdded = true;
						}
					}
					// A filled slot skips the empty-slot setup below.
					if(isUserAdded) continue;
					userLayout.findViewById(R.id.btnRegister).setTag(panelRecord);
					userLayout.findViewById(R.id.btnRegister).setOnClickListener(this);
					((EditText)userLayout.findViewById(R.id.userMobile)).setHint("User - " + (u + 1) + " Mobile Number");
					userLayout.findViewById(R.id.userRegister).setTag(Integer.valueOf(u));
					((LinearLayout) itemPanel.findViewById(R.id.panelItems))
							.addView(userLayout);
				}else{
					// The panel has no users, so every slot becomes an empty registration row.
					userLayout.findViewById(R.id.btnRegister).setTag(panelRecord);
					userLayout.findViewById(R.id.btnRegister).setOnClickListener(this);
					((EditText) userLayout.findViewById(R.id.userRegister).findViewById(R.id.userMobile)).setHint("User - " + (u + 1) + " Mobile Number");
					userLayout.findViewById(R.id.userRegister).setTag(Integer.valueOf(u));
					((LinearLayout) itemPanel.findViewById(R.id.panelItems)).addView(userLayout);
				}
			}
			
			// One more row follows the slots, with both its delete and register sections hidden.
			View userLayout = inflater.inflate(R.layout.item_user_info, null);
			userLayout.findViewById(R.id.userDelete).setVisibility(View.GONE);
			userLayout.findViewById(R.id.userRegister).setVisibility(View.GONE);
			((LinearLayout) itemPanel.findViewById(R.id.panelItems))
					.addView(userLayout);
			panelList.addView(itemPanel);
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(userInfoReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnRegister:
				// The register button's grandparent is expected to hold the mobile field of the
				// same slot.
				LinearLayout layout = (LinearLayout) v.getParent().getParent();
				final EditText edtMobile = (EditText) layout.findViewById(R.id.userMobile);
				
				final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_user_info_pin, null);
				final EditText passwordInput = (EditText) dialogView.findViewById(R.id.edtPassword);
				Button btnSubmit = (Button) dialogView.findViewById(R.id.btnSubmit);
				Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
				// Submit keeps the tapped register button as its tag, so its handler can reach the
				// panel record and the slot row.
				btnSubmit.setTag(v);
				// An empty mobile field stops here, before the password dialog is shown.
				if (DialogUtils.isFieldEmpty(edtMobile)) {
					DialogUtils.showMessage(getActivity(), "Please fill mobile number");
					return ;
				} else {
					dialog.setView(dialogView);
					dialog.show();
					btnSubmit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SmsSender smsSender = new SmsSender(getActivity());
							View view = (View)v.getTag();
							final PanelRecord panelRecord = (PanelRecord) view.getTag();
							LinearLayout layout = (LinearLayout)view.getParent().getParent();
							// The zero-based slot from buildPanels; it is incremented below, so
							// slot 0 is sent as "S1".
							int userId = (Integer) layout.getTag();
							final EditText edtMobile = (EditText) layout.findViewById(R.id.userMobile);
							// Passwords are accepted at five or more characters after trimming.
							if(DialogUtils.isFieldEmpty(passwordInput)){
								DialogUtils.showMessage(getActivity(), "Please fill 5 digit password");
								return;
							}else if(passwordInput.getText().toString().trim().length() < 5){
								DialogUtils.showMessage(getActivity(), "Please fill 5 digit password");
								return;
							}
							dialog.dismiss();
							userId++;
							// Both values are keyed by panel id and stored before the SMS is
							// handed to SmsSender.
							prefs.putString("uregistrationid" +  panelRecord.getId(), "" + userId);
							prefs.putString("uregistrationnum" +  panelRecord.getId(), edtMobile.getText().toString());
							// Example: slot 1 sends "S2,<mobile>,<password>" to the panel's mobile
							// number, with "S2" also passed as the first argument.
							smsSender.confirmSend("S" +userId,
									panelRecord.getMobileNumber(), "S" + userId + "," + edtMobile.getText().toString().trim() + "," + passwordInput.getText().toString());
						}
					});
					
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				}
				break;
			case R.id.btnDelete:
				if (v.getTag() != null) {
					final UserRecord userRecord = (UserRecord) v.getTag();
					// A confirmation is shown only for a user with a non-blank mobile number;
					// otherwise the tap does nothing.
					if (!TextUtils.isEmpty(userRecord.getMobileNumber()) && userRecord.getMobileNumber().trim().length() != 0) {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Confirmation");
						builder.setMessage("Are you sure to remove this user ?");
						builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialogInterface, int i) {
								// After YES, a second dialog asks for the password before anything
								// is sent.
								dialogInterface.dismiss();
								final AlertDialog deleteDialog = new AlertDialog.Builder(getActivity()).create();
								View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_user_info_pin, null);
								final EditText passwordInput = (EditText) dialogView.findViewById(R.id.edtPassword);
								Button btnSubmit = (Button) dialogView.findViewById(R.id.btnSubmit);
								Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
								btnSubmit.setTag(v);
								btnSubmit.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										if(passwordInput.getText().toString().trim().length() < 5){
											DialogUtils.showMessage(getActivity(), "Please fill 5 digit password");
											return;
										}
										SmsSender smsSender = new SmsSender(getActivity());
										// Reads the panel by the user's panel id to get the number
										// the command goes to.
										PanelRecord panelRecord = new TableHelper().getPanel(getActivity(), userRecord.getPanelId());
										int userId = userRecord.getUserIndex();
										userId++;
										prefs.putString("uregistrationid" + panelRecord.getId(), "" + userId);
										prefs.putString("uregistrationnum" + panelRecord.getId(), panelRecord.getMobileNumber());
										// Example: the user at index 2 yields "S3,DEL,<password>",
										// the same one-based numbering as registration.
										smsSender.confirmSend("S" + userId, panelRecord.getMobileNumber(), "S" + userId + ",DEL," + passwordInput.getText().toString());
										deleteDialog.dismiss();
									}
								});
								
								btnCancel.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										deleteDialog.dismiss();
									}
								});
								deleteDialog.setView(dialogView);
								deleteDialog.show();
							}
						});
						builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								dialogInterface.dismiss();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
				break;
		}
	}
	
	class UserInfoReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Set before rebuilding, so a header tap during the next three seconds cannot collapse
			// the panel re-expanded below.
			refreshing = true;
			
			String action = intent.getAction();
			
			if (action.equals("com.user")) {
				intent.getStringExtra("message");
				// The rebuild creates new row views, so the previously expanded row is replaced by
				// a collapsed one.
				buildPanels();
				// Panels are re-read in the order buildPanels used, so index i matches child i of
				// panelList. The row whose id equals the "pid" extra is opened through its
				// header's click handler.
				ArrayList<PanelRecord> panels = new TableHelper().getPanels(getActivity());
				for (int i = 0; i < panels.size(); i++) {
					Log.e(logTag, "onreceive, panel masters count = " + i + " ");
					if (panels.get(i).getId().equals(intent.getStringExtra("pid"))) {
						View newview = panelList.getChildAt(i).findViewById(R.id.rl_panel_details);
						newview.performClick();
					}
				}
			}
			
			class ResetRefreshingRunnable implements Runnable {
				@Override
				public void run() {
					refreshing = false;
				}
			}
			
			// Clears refreshing 3000 ms later on the looper of the thread that delivered the
			// broadcast.
			new Handler().postDelayed(new ResetRefreshingRunnable(), 3 * 1000);
			
		}
	}
}
