package com.brinelix.manager.model;

/**
 * Filter settings: a text query and a presence filter.
 */
public final class UserListFilter
{
	/**
	 * Text query to filter by.
	 */
	public String query = "";
	/**
	 * Whether to filter online / offline users.
	 */
	public UserListFilter.PresenceFilter presence = PresenceFilter.ALL;

	/**
	 * Presence filter. All, online users, or offline users.
	 */
	public static enum PresenceFilter
	{
		/**
		 * ALL is the default of a new filter.
		 */
		ALL, ONLINE, OFFLINE
	}

	/**
	 * Function used to set the presence filter.
	 *  
	 * @param presence New presence filter to use.
	 */
	public final void setPresence(UserListFilter.PresenceFilter presence)
	{
		// The value is stored as given, including null.
		this.presence = presence;
	}

}
