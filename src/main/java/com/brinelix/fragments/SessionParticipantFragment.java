/*
 * Shows the session's participants in a list and a per-participant settings dialog that sends
 * moderator actions back to the session. The fragment gets its session from the bound service in
 * onBound, fills the adapter's permission groups, and registers itself as a session listener;
 * unbind reverses this. Join, leave and update callbacks arrive off the UI thread and are posted
 * with runOnUiThread before they touch the adapter or dialog. Tapping a row opens the dialog. The
 * dialog content is kept in settingsView so later updates can refresh its controls and enabled
 * states.
 */
package com.brinelix.fragments;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;

import app.ui.DisconnectClientListener;
import app.ui.RenameClientListener;
import app.ui.ResetNameCancelListener;
import app.ui.SessionFragment;

import com.brinelix.DisplayError;
import com.brinelix.EnabledModules;
import com.brinelix.LoginResult;
import com.brinelix.R;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;
import com.brinelix.fcc.SessionListener;

import java.util.ArrayList;

import app.clientlist.ClientListAdapter;

/**
 * List fragment and session listener. Of the listener callbacks, only the client joined, left and
 * updated ones do anything here.
 */
public class SessionParticipantFragment extends SessionFragment implements SessionListener {

	/**
	 * Set by onBound and cleared by unbind. Dialog handlers read it at event time and skip their
	 * action while it is null.
	 */
	public Session session = null;
	public ClientListAdapter participantAdapter;
	public AlertDialog settingsDialog;
	/**
	 * Content view of the most recently opened settings dialog. Once set, client updates rebind it
	 * when they concern the selected client or the local client.
	 */
	public View settingsView = null;
	/** id of the client whose settings dialog is shown */
	public int selectedClientId;

	/**
	 * The adapter is created here, so onBound does nothing until this has run.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i("SampleappSessionPartic", "onCreateView");

		// create view
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(),
				R.style.ParticipantFragment);
		// Inflating through a cloned inflater with a ContextThemeWrapper applies the
		// ParticipantFragment style to this layout only, not to the activity.
		final LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		final View ret = localInflater.inflate(R.layout.fragment_session_participants, container, false);

		// create adapter
		final ListView lv = (ListView) ret.findViewById(R.id.session_participants);
		lv.setAdapter(participantAdapter = new ClientListAdapter(getActivity()));
		lv.setClickable(true);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				// The row id is used as the client id; showClientSettings ignores negative ids.
				showClientSettings(id);
			}
		});

		return ret;
	}

	@Override
	public void unbind() {
		Log.i("SampleappSessionPartic", "resetSessionBinder()");
		// The listener is removed before the session is dropped, so no further callbacks reach
		// this fragment after unbinding.
		if (session != null) {
			Log.i("SampleappSessionPartic", "rm listener");
			session.getListener().removeListener(this);
			session = null;
		}
		binder = null;
	}

	@Override
	public void onBound() {
		// Returns early when called before onCreateView has created the adapter.
		if (participantAdapter == null) {
			return;
		}

		final Session session = binder.service.session;
		this.session = session;
		if (session == null) {
			Log.w("SampleappSessionPartic", "this.session == null");
			return;
		}

		// get clients
		final ArrayList<SessionClient> currentClients = session.getClients();
		Log.i("SampleappSessionPartic", "currentClients:" + currentClients);
		// regroup the adapter's clients by their permission
		for (int i = 0; i < 3; i++) {
			// Exactly three groups are cleared, matching permission values 1 to 3.
			participantAdapter.clientsByPermission.get(i).clear();
		}
		for (SessionClient client : currentClients) {
			// Permission values are 1-based and group indexes 0-based. For example, a client with
			// permission 2 goes into group 1, keyed by its id, so a repeated id overwrites rather
			// than duplicates.
			participantAdapter.clientsByPermission.get(client.getPermission() - 1).put(client.getId(), client);
		}
		participantAdapter.notifyObservers();
		updateControlAndSharing();

		// and receiver our own incoming events as well
		Log.i("SampleappSessionPartic", "add listener");
		// The listener is registered after the initial fill, so later join, leave and update
		// events apply to an already populated adapter.
		session.getListener().addListener(this);
	}

	@Override
	public void onSessionError(final int status, final int subStatus, final String detailData) {
	}

	@Override
	public void onSessionSessionError(final int errorCode, final String detailData) {
	}

	@Override
	public void onSessionOpenResult(final int sessionId, final int errorCode) {
	}

	@Override
	public void onSessionCreated(final int sessionId) {
	}

	@Override
	public void onSessionConnectionInfo(final int status) {
	}

	@Override
	public void onSessionConnectionStateChanged(int state) {
	}

	@Override
	public void onSessionJoined() {
	}

	@Override
	public void onSessionModulePermissionUpdated(final EnabledModules enabledModules) {
	}

	@Override
	public void onSessionClientJoined(final SessionClient client) {
		Log.i("SampleappSessionPartic", "debug onSessionClientJoined id:" + client.getId() + " name:"
				+ client.getName());

		// The callback may come from a non-UI thread, and adapter changes must happen on the UI
		// thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleClientJoined(client);
			}
		});
	}

	@Override
	public void onSessionClientLeft(final int clientToUpdate) {
		Log.i("SampleappSessionPartic", "debug onSessionClientLeft id:" + clientToUpdate);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				handleClientLeft(clientToUpdate);
			}
		});
	}

	@Override
	public void onSessionClientUpdated(final SessionClient client) {
		// A null client is ignored before anything is posted.
		if (client == null) {
			return;
		}

		Log.i("SampleappSessionPartic", "onSessionClientUpdated, client:" + client);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (session == null) {
					return; // unbound meanwhile: onBound lists the clients anew
				}
				// replace the adapter's entry if the client is listed
				if (participantAdapter.removeClient(client.getId())) {
					participantAdapter.addClient(client);
				} else {
					Log.w("SampleappSessionPartic", "client Updated got called although not joined");
				}

				if (settingsView != null) {
					// If the dialog shows this client, all its controls are rebound to the new
					// state; bindClientSettings detaches listeners first, so this sends nothing
					// back to the session.
					if (client.getId() == selectedClientId) {
						bindClientSettings(settingsView, client);
						updateMuteAndParkSwitches(client, settingsView);
						updateSettingsEnabled(settingsView, client);
					} else {
						final SessionClient myClient = session.getMyClient();
						// If the local client changed, its moderator role may have changed, so the
						// enabled states of the displayed client's controls are recomputed.
						if (myClient != null && myClient.getId() == client.getId()) {
							updateSettingsEnabled(settingsView, session.getClient(selectedClientId));
						}
					}
				}
				updateControlAndSharing();
			}
		});
	}

	@Override
	public void onSessionUserLoginSuccess(final LoginResult login) {
	}

	@Override
	public void onSessionUserLoginError(final int errorCode, final int errorSubcode) {
	}

	@Override
	public void onSessionReceivedSSOAuthInfo(final String ssoAuthId, final String link, final int state) {
	}

	@Override
	public void onSessionDisplayError(final DisplayError displayError) {
	}

	@Override
	public void onMediaSessionAvailable(final String url, final String pin) {
	}

	@Override
	public void onChangedAccessControl(final int clientId, final int controlState, final String service) {
	}

	@Override
	public void onJoinInfoReceived(final int sessionId, final boolean doesNotExist, final long startTimestamp) {
	}

	/** handle from within UI thread */
	private void handleClientJoined(final SessionClient client) {
		// ensure to call this within UI thread
		Log.i("SampleappSessionPartic", "debug handleClientJoined, id:" + client.getId());
		// Called only through runOnUiThread from onSessionClientJoined.
		participantAdapter.addClient(client);
		updateControlAndSharing();
	}

	/** handle from within UI thread */
	private void handleClientLeft(final int clientToUpdate) {
		// ensure to call this within UI thread
		Log.i("SampleappSessionPartic", "debug handleClientLeft, clientToUpdate:" + clientToUpdate);
		Log.i("SampleappSessionPartic", "debug removeClientFromAdapter id:" + clientToUpdate);
		participantAdapter.removeClient(clientToUpdate);
	}

	/**
	 * Opens a settings dialog for the tapped row. Does nothing when unbound or for a negative id.
	 */
	private void showClientSettings(final long id) {
		Log.i("SampleappSessionPartic", "showClientSettings, id:" + id);

		if (session == null) {
			return;
		}
		if (id < 0) {
			return;
		}

		final SessionClient client = session.getClient((int) id);
		// Remembered so onSessionClientUpdated can tell whether an update concerns the open
		// dialog.
		selectedClientId = client.getId();

		// show more options
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater localInflater = getActivity().getLayoutInflater();
		final View dialogContent = localInflater.inflate(R.layout.fragment_session_participant_settings, null);
		// Values are bound before enabled states are applied, then the mute and park switches are
		// set from the client again.
		bindClientSettings(dialogContent, client);
		updateSettingsEnabled(dialogContent, client);
		updateMuteAndParkSwitches(client, dialogContent);

		final EditText nameBox = (EditText) dialogContent.findViewById(R.id.participants_setting_name);

		builder.setTitle(client.getName());
		builder.setView(dialogContent);
		builder.setPositiveButton(getString(R.string.participants_setting_ok),
				new RenameClientListener(this, nameBox, client));
		builder.setCancelable(true); // false would disable back/outside click

		settingsDialog = builder.create();
		settingsDialog.setCanceledOnTouchOutside(true);
		// Runs on back press, outside touch, and the explicit cancel from the disconnect button.
		settingsDialog.setOnCancelListener(new ResetNameCancelListener(this));

		settingsView = dialogContent;
		settingsDialog.show();
	}

	/**
	 * Sets only the checked state. Whatever listeners bindClientSettings attached are still in
	 * place when this runs.
	 */
	public final void updateMuteAndParkSwitches(final SessionClient muteChanged,
			final View contentView) {
		((Switch)contentView.findViewById(R.id.participants_setting_mute)).setChecked((muteChanged.isMuted()));
		((Switch)contentView.findViewById(R.id.participants_setting_park)).setChecked((muteChanged.isParked()));
	}

	public final void updateControlAndSharing() {
		Log.i("SampleappSessionPartic", "updateControlAndSharing");

		// Needs a bound service, a session and a created view.
		if (binder == null || session == null || getView() == null) {
			Log.w("SampleappSessionPartic", "updateControlAndSharing failed due null instance");
			return;
		}
	}

	/**
	 * Fills the dialog with the client's values and attaches handlers that call the session.
	 * Returns without touching the view while the local client is unknown.
	 */
	public final void bindClientSettings(final View editDlgView, final SessionClient client) {
		final int id = client.getId();
		final SessionClient myClient = session.getMyClient();
		if (myClient == null) {
			Log.i("SampleappSessionPartic", "onItemClick, client==null || myClient==null, id:" + id);
			return;
		}

		int sharingClientI = -1;

		final ArrayList<SessionClient> clients = session.getClients();
		// If several clients report sharing, the last one in list order wins; -1 means nobody
		// shares. For example, ids 4 (not sharing) and 7 (sharing) give 7.
		for (int i = 0; i < clients.size(); i++) {
			SessionClient c = clients.get(i);
			if (c.isSharingDesktop()) {
				sharingClientI = c.getId();
			}
		}

		final EditText nameBox = (EditText) editDlgView.findViewById(R.id.participants_setting_name);
		nameBox.setText(client.getName());

		// update permission radio button
		final RadioGroup permissionsRadioGroupButtonLayout = (RadioGroup) editDlgView
				.findViewById(R.id.participants_setting_permission);
		// Detaching first keeps check() below from firing the handler and sending a permission
		// change the user never made.
		permissionsRadioGroupButtonLayout.setOnCheckedChangeListener(null);
		int checkedRadioButtonId;
		if (client.isMaster()) {
			checkedRadioButtonId = R.id.participants_setting_moderator;
		} else {
			if (client.isActive()) {
				checkedRadioButtonId = R.id.participants_setting_active;
			} else {
				checkedRadioButtonId = R.id.participants_setting_passive;
			}
		}
		permissionsRadioGroupButtonLayout.check(checkedRadioButtonId);
		permissionsRadioGroupButtonLayout
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(final RadioGroup group, final int checkedId) {
						// Reads the field at click time, so a click after unbind does nothing.
						Session s = session;
						if (s != null) {

							int permission = 0;
							switch (checkedId) {
								case R.id.participants_setting_moderator:
									// Radio buttons map to permission values: moderator 1, active
									// 2, passive 3.
									permission = 1;
									break;
								case R.id.participants_setting_active:
									permission = 2;
									break;
								case R.id.participants_setting_passive:
									permission = 3;
									break;
								default:
									Log.e("SampleappSessionPartic", "invalid checkedId:" + checkedId);
									return;
							}

							// Uses the id captured at bind time, not selectedClientId.
							s.setPermission(id, permission);
						}
					}
				});

		// show mute/park only if use_telephone is enabled
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// Mute and park rows are shown only when the use_telephone preference is true; it defaults
		// to false.
		final boolean useTelephone = prefs.getBoolean("use_telephone", false);
		final int useTelephoneVisibility = (useTelephone) ? View.VISIBLE : View.GONE;

		// set mute switch
		editDlgView.findViewById(R.id.participants_setting_mute_container).setVisibility(useTelephoneVisibility);
		final Switch muteSwitch = (Switch) editDlgView.findViewById(R.id.participants_setting_mute);
		// Same detach, set, reattach order as the radio group, so restoring the state sends no
		// setMuted call.
		muteSwitch.setOnCheckedChangeListener(null);
		muteSwitch.setChecked(client.isMuted());

		muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Session s = session;
				if (s != null) {
					s.setMuted(id, isChecked);
				}
			}
		});

		// set park switch
		editDlgView.findViewById(R.id.participants_setting_park_container).setVisibility(useTelephoneVisibility);
		final Switch parkSwitch = (Switch) editDlgView.findViewById(R.id.participants_setting_park);
		parkSwitch.setOnCheckedChangeListener(null);
		parkSwitch.setChecked(client.isParked());

		parkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Session s = session;
				if (s != null) {
					s.setParked(id, isChecked);
				}
			}
		});

		// set presentator switch
		final Switch sharingPresentConferenceSwitch = ((Switch) editDlgView.findViewById(R.id.participants_setting_sharing));
		sharingPresentConferenceSwitch.setOnCheckedChangeListener(null);
		sharingPresentConferenceSwitch.setChecked(client.isSharingDesktop());

		sharingPresentConferenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Session s = session;
				if (s != null) {
					if ( isChecked ) {
						// Turning the switch off passes -1 instead of the client id.
						s.setPresentator(id);
					} else {
						s.setPresentator(-1);
					}
				}
			}
		});

		// set controling switch
		final Switch controllingPresentConferenceSwitch = ((Switch) editDlgView.findViewById(R.id.participants_setting_controlling));
		controllingPresentConferenceSwitch.setOnCheckedChangeListener(null);
		// The sharer id below is captured now. A sharer change after this bind is picked up only
		// when the dialog is rebound.
		controllingPresentConferenceSwitch.setChecked(client.isControlling());

		final int sharingClientId = sharingClientI;
		controllingPresentConferenceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				Session s = session;
				if (s != null) {
					if ( isChecked ) {
						s.setController(id, sharingClientId);
					} else {
						// Turning control off passes -1 as the controller, with the same sharer
						// id.
						s.setController(-1, sharingClientId);
					}
				}
			}
		});

		// disconnect button
		final Button button = (Button) editDlgView.findViewById(R.id.participants_setting_disconnect);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				/* alert dialog */
				AlertDialog.Builder builder = new AlertDialog.Builder(SessionParticipantFragment.this.getActivity());
				builder.setTitle(SessionParticipantFragment.this.getText(R.string.participant_disonnect_user_title));
				final String msg = String.format(
						(String) SessionParticipantFragment.this.getText(R.string.participant_disonnect_user_message),
						client.getName());
				builder.setMessage(msg);
				// Disconnecting happens only if the user confirms in this second dialog.
				builder.setPositiveButton(android.R.string.yes, new DisconnectClientListener( SessionParticipantFragment.this, client));
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.show();

				// Closes the settings dialog right after the confirmation is shown, so its cancel
				// listener runs too.
				settingsDialog.cancel(); // close existing settings dlg
			}
		});
	}

	/**
	 * Enables or hides controls based on the local client's rights over the given client. Returns
	 * when either client is null.
	 */
	public final void updateSettingsEnabled(final View editDlgView,
																		 final SessionClient client) {
		final SessionClient myClient = session.getMyClient();
		if (myClient == null || client == null) {
			return;
		}

		final RadioGroup permissionGroup = (RadioGroup) editDlgView
				.findViewById(R.id.participants_setting_permission);

		final int clientId = client.getId();
		final int myClientId = myClient.getId();
		final boolean isMe = clientId == myClientId;
		for (int i = 0; i < permissionGroup.getChildCount(); i++) {
			final View radioBtn = permissionGroup.getChildAt(i);
			// Permission buttons work only for a moderator changing someone else; nobody can
			// change their own permission here.
			radioBtn.setEnabled(myClient.isMaster() && !isMe);
		}

		// Same rule as permissions: a moderator may disconnect others but never themselves.
		final boolean canDisconnect = myClient.isMaster() && !isMe;
		((Button) editDlgView.findViewById(R.id.participants_setting_disconnect))
				.setVisibility(canDisconnect ? View.VISIBLE : View.GONE);

		((Switch) editDlgView.findViewById(R.id.participants_setting_mute)).setEnabled(myClient.isMaster());
		((Switch) editDlgView.findViewById(R.id.participants_setting_park)).setEnabled(myClient.isMaster());
		((EditText) editDlgView.findViewById(R.id.participants_setting_name)).setEnabled(myClient.isMaster() || myClientId == clientId);

		((Switch)editDlgView.findViewById(R.id.participants_setting_sharing)).setEnabled(client.isCanShareDesktop()
				&& myClient.isMaster());


		// Recomputed here rather than taken from bindClientSettings, so it reflects the session's
		// current list.
		int sharingClientI = -1;
		final ArrayList<SessionClient> clients = session.getClients();
		for (int i = 0; i < clients.size(); i++) {
			SessionClient c = clients.get(i);
			if (c.isSharingDesktop()) {
				sharingClientI = c.getId();
			}
		}

		((Switch) editDlgView.findViewById(R.id.participants_setting_controlling)).setEnabled(client.isCanControlDesktop()
				&& sharingClientI != client.getId()
				&& myClient.isMaster());
	}
}
