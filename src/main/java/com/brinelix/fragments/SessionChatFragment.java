/*
 * Shows a session's chat and sends text typed by the user. When the service binds, onBound takes
 * the service's chat, copies its existing messages into messageAdapter and then registers for new
 * ones; unbind removes that registration. onBound fills the adapter that onCreateView creates, so
 * it relies on the view being built first. chatAllowed is shared between onClientChanged and
 * onCreateView, so a freshly inflated input field gets the last known permission.
 */
package com.brinelix.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brinelix.R;
import com.brinelix.fcc.Chat;
import com.brinelix.fcc.ChatListener;
import com.brinelix.fcc.ChatMessage;
import com.brinelix.fcc.Session;
import com.brinelix.fcc.SessionClient;

import app.ui.SessionFragment;

import util.KeyboardUtils;

import messages.MessageAdapter;

import java.util.ArrayList;

public class SessionChatFragment extends SessionFragment implements TextView.OnEditorActionListener, ChatListener
{

	/**
	 * Set in onBound and cleared in unbind; while null, onEditorAction refuses to send.
	 */
	public Chat chat = null;
	public EditText inputField = null;
	public MessageAdapter messageAdapter;

	public boolean chatAllowed = false;

	@Override
	public void unbind()
	{
		Log.i("FVSessionChatFragment", "resetSessionBinder()");
		if (chat != null)
		{
			// Removing the listener before dropping the reference stops chat callbacks reaching a
			// fragment that is no longer bound.
			chat.getListener().removeListener(this);
			chat = null;
		}
		binder = null;
	}

	@Override
	public void onBound()
	{
		this.chat = binder.service.chat;
		if (this.chat == null)
		{
			Log.w("FVSessionChatFragment", "this.chat == null");
			return;
		}
		Session s = getSession();
		if (s != null)
		{
			onClientChanged(s.getMyClient());
		}
		ArrayList<ChatMessage> currentMessages = this.chat.getMessages();
		Log.i("FVSessionChatFragment", "currentMessages:" + currentMessages);
		for (int i = 0; i < currentMessages.size(); i++)
		{
			messageAdapter.add(currentMessages.get(i));
		}
		// add listener only after those messages are shown
		this.chat.getListener().addListener(this);
	}

	@Override
	public void onClientChanged(SessionClient client)
	{
		// A null client leaves the previous chatAllowed value in place, and the input field is
		// still refreshed from it.
		if (client != null)
		{
			this.chatAllowed = client.isChatAllowed();
		}
		if (this.inputField != null)
		{
			this.inputField.setEnabled(this.chatAllowed);
			if (this.chatAllowed)
			{
				this.inputField.setHint(R.string.chat_input_hint);
			}
			else
			{
				this.inputField.setHint("");
			}
		}
	}

	@Override
	public void onChatMessageReceived(final ChatMessage message)
	{
		Activity activity = getActivity();
		// Adapter changes are posted to the UI thread, whichever thread delivers the message.
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				messageAdapter.add(message);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i("FVSessionChatFragment", "onCreateView");

		// Wrapping the activity in the ChatFragment style themes only this fragment's inflated
		// views.
		Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.ChatFragment);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

		View viewFragment = localInflater.inflate(R.layout.fragment_session_chat, container, false);

		// A fresh, empty adapter is made for each view; onBound is what fills it with earlier
		// messages.
		messageAdapter = new MessageAdapter(getActivity(), 0);
		ListView listView = (ListView) viewFragment.findViewById(R.id.listView1);
		listView.setAdapter(messageAdapter);

		this.inputField = (EditText) viewFragment.findViewById(R.id.editText1);
		this.inputField.setOnEditorActionListener(this);

		// Only the enabled state is set here; the hint is set only by onClientChanged.
		this.inputField.setEnabled(chatAllowed);

		return viewFragment;
	}

	@Override
	public void onDestroyView()
	{
		Activity activity = getActivity();
		if (activity != null && inputField != null)
		{
			KeyboardUtils.hideKeyboard(activity.getApplicationContext(), inputField);
		}
		super.onDestroyView();
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		Log.i("FVSessionChatFragment", "onEditorAction, actionId:"+actionId+" event:"+event);
		boolean handled = false;
		// send on the IME send action or on a plain enter key
		boolean send = actionId == EditorInfo.IME_ACTION_SEND;
		// A hardware enter key arrives as IME_NULL with a KEYCODE_ENTER event: its ACTION_DOWN
		// sends the message, and its ACTION_UP returns true without sending again.
		if (!send && actionId == EditorInfo.IME_NULL)
			send = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
		if (send && event != null && event.getAction() != KeyEvent.ACTION_DOWN)
			return true; // the enter key's release: its press sent the message
		if (send)
		{
			Log.i("FVSessionChatFragment", "actionId == EditorInfo.IME_ACTION_SEND");
			handled = true;
			if (this.chat == null)
			{
				Log.e("FVSessionChatFragment", "chat == null");
				// Returning false lets the editor apply its default handling, and the typed text
				// stays in the field.
				return false;
			}
			this.chat.send(v.getText().toString());
			// The field is cleared only after the text has been passed to chat.send.
			v.setText("");
		}
		return handled;
	}
}
