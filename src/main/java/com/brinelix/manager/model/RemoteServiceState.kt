/*
 * Carries three flags for a remote service: whether it was found, whether it is online and whether
 * it is in use.
 */
package com.brinelix.manager.model

data class RemoteServiceState(
	val found: Boolean = false,
	val online: Boolean = false,
	val inUse: Boolean = false
)
