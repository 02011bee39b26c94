/*
 * Displays remote sessions parsed from a block of text passed in the intent. onCreate and
 * onNewIntent follow the same path: they read the GUID and text extras, title the action bar with
 * the GUID, rebuild the shared sessions list through loadSessions, then copy that list into the
 * SessionAdapter and notify it. onNewIntent reuses the adapter that onCreate installed, so
 * onCreate must have run first.
 */
package com.brinelix.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brinelix.R
import app.databinding.RemoteSessionInfoBinding
import androidx.appcompat.app.AppCompatActivity
import session.RemoteSessionInfo
import remote.ui.SessionAdapter

class SessionInfoActivity : AppCompatActivity() {
	lateinit var binding: RemoteSessionInfoBinding
	/**
	 * Cleared and refilled by each loadSessions call, then copied into the adapter.
	 */
	val sessions = ArrayList<RemoteSessionInfo>()

	// Parses "key=value" lines and builds one entry per session ID found among the keys.
	fun loadSessions(sessionInfo: String) {
		sessions.clear()
		val values = sessionInfo.split("\n")
		val list = values.associate {
			// limit = 2 keeps any further '=' inside the value, and a line with no '=' maps to an
			// empty value; associate keeps the last value when a key repeats.
			val v = it.split("=", limit = 2).run { if (size > 1) Pair(this[0], this[1].trim()) else Pair(this[0], "") }
			Pair(v.first, v.second)
		}
		// Any key containing "ID" counts, and its value becomes the session ID; the sort compares
		// strings, so "10" comes before "2".
		val ids = list.filter { it.key.contains("ID") }.map { it.value }.toMutableList()
		if (ids.size > 1) ids.sort()
		for (id in ids) {
			val s = RemoteSessionInfo()
			s.id = id
			val username = list["Session[$id].Username"] ?: ""
			val userDisplayName = list["Session[$id].UserDisplayName"] ?: ""
			val domain = list["Session[$id].Userdomain"] ?: ""
			// Example: domain CORP, username ann and display name Ann give "Ann (CORP\ann)".
			var display = if (domain.isNotEmpty()) "$domain\\$username" else username
			if (userDisplayName.isNotEmpty()) display = "$userDisplayName ($display)"
			s.user = if (display.isNotEmpty()) display else username
			s.type = list["Session[$id].Type"] ?: ""
			s.status = list["Session[$id].State"] ?: ""
			s.remoteHost = list["Session[$id].ClientName"] ?: ""
			sessions.add(s)
		}
	}

	public override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = DataBindingUtil.setContentView(this, R.layout.activity_session_info)
		val serviceGuid = intent.getStringExtra("remote_service_guid")
		val sessionInfo = intent.getStringExtra("remote_service_name") ?: ""
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.let {
			val title = getString(R.string.session_info, serviceGuid)
			it.title = title
		}
		loadSessions(sessionInfo)
		binding.sessionList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
		val remoteSessionButtonAdapter = SessionAdapter(this)
		remoteSessionButtonAdapter.sessions.clear()
		remoteSessionButtonAdapter.sessions.addAll(sessions)
		remoteSessionButtonAdapter.notifyDataSetChanged()
		binding.sessionList.adapter = remoteSessionButtonAdapter
		binding.sessionList.isNestedScrollingEnabled = false
	}

	override fun onNewIntent(intent: Intent) {
		super.onNewIntent(intent)
		val serviceGuid = intent.getStringExtra("remote_service_guid")
		val sessionInfo = intent.getStringExtra("remote_service_name") ?: ""
		val actionBar = supportActionBar
		actionBar?.let {
			val title = getString(R.string.session_info, serviceGuid)
			it.title = title
		}
		loadSessions(sessionInfo)
		// The cast succeeds only when onCreate has already set a SessionAdapter.
		val remoteSessionButtonAdapter = binding.sessionList.adapter as SessionAdapter
		remoteSessionButtonAdapter.sessions.clear()
		remoteSessionButtonAdapter.sessions.addAll(sessions)
		remoteSessionButtonAdapter.notifyDataSetChanged()
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			// The up arrow closes the activity, and the event still reaches super.
			android.R.id.home -> finish()
		}
		return super.onOptionsItemSelected(item)
	}
}
