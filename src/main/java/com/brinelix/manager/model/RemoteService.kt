/*
 * Holds one remote service's state as a mutable data class: identity, online and login status,
 * update status, free-text info fields, connection mapping options, favorite flags and its
 * sessions. Three helpers derive status from favoriteType and the online and in-use flags.
 */
package com.brinelix.manager.model

import session.RemoteSessionInfo

/**
 * Every property has a default, so a no-argument constructor exists; equals and copy cover all
 * properties, including sessions.
 */
data class RemoteService(
    var guidService: String = "",
    var name: String = "",
    var iSerial: Int = 0,
    var guidParentFolder: String? = null,
    var serverInfo: String? = null,
    var lastOnline: Long = 0L,
    var lastLogin: Long = 0L,
    var lastLoginUser: String? = null,
    var guidLastLoginUser: String? = null,
    var isOnline: Boolean = false,
    var isInUse: Boolean = false,
    var onlineOnServer: String? = null,
    var stateData: String? = null,
    var clientVersion: String? = null,
    var protocolVersion: String? = null,
    var updateToVersion: String? = null,
    var filterApplies: Boolean = false,
    var autoupdateScheduled: Long = 0L,
    var updateError: String? = null,
    var protocol: String? = null,
    var comment: String? = null,
    var info1: String? = null,
    var info2: String? = null,
    var info3: String? = null,
    var info4: String? = null,
    var info5: String? = null,
    var info6: String? = null,
    var info7: String? = null,
    var info8: String? = null,
    var info9: String? = null,
    var info10: String? = null,
    var rdpUsername: String? = null,
    var rdpPassword: String? = null,
    var isMapPorts: Boolean = false,
    var isMapPrinters: Boolean = false,
    var isMapDrives: Boolean = false,
    var isMapSmartcard: Boolean = false,
    var isTransmitDesktop: Boolean = false,
    var isConnectToConsole: Boolean = false,
    // 1 = favorite, 2 = last used, 3 = both
    var favoriteType: Int = 0,
    var isWolPossible: Boolean = false,
    var sessions: ArrayList<RemoteSessionInfo> = arrayListOf(),
) {
    // A value of 3 counts as both, so 1 or 3 returns true and 2 returns false.
    fun isFavorite(): Boolean = favoriteType == 1 || favoriteType == 3
    fun isLastUsed(): Boolean = favoriteType == 2 || favoriteType == 3
    // A service that is in use is never offline, even when isOnline is false.
    fun isOffline(): Boolean = !isInUse && !isOnline
}
