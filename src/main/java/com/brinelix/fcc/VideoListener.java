/*
 * Notified when a client starts streaming, with its decoder, or stops.
 */
package com.brinelix.fcc;

public interface VideoListener {
	void onVideoClientStartsStreaming(
			Video.ClientStartsStreamingArgument clientStartsStreamingArgument);

	void onVideoClientStopsStreaming(int clientId);
}
