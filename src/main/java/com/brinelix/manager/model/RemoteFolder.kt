/*
 * Holds one node of a remote folder tree: its own and parent GUIDs, display data, loading
 * progress, and child folders nested in subFolders.
 */
package com.brinelix.manager.model

import android.graphics.drawable.Drawable

data class RemoteFolder(
	var guidFolder: String = "",
	var name: String = "",
	var guidParentFolder: String = "",
	var serial: Int = 0,
	var isTreeRoot: Boolean = false,
	var isVirtualRoot: Boolean = false,
	var comment: String? = null,
	var folderInfo: String? = null,
	var isLoading: Boolean = false,
	var isLoadingCompleted: Boolean = false,
	var loadingPercent: Int = 0,
	var loadParam: String? = null,
	var position: Int = 0,
	var favoriteType: Int = 0,
	var icon: Drawable? = null,
	var subFolders: ArrayList<RemoteFolder> = ArrayList()
)
