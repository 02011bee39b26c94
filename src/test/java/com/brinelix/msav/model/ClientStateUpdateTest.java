package com.brinelix.msav.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.brinelix.fragments.MediaServerFragment;

import java.util.Collections;

import kotlinx.serialization.MissingFieldException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The page's client-state JSON goes through MediaServerFragment.onClientStateUpdate, as the web bridge calls it. */
@RunWith(RobolectricTestRunner.class)
public class ClientStateUpdateTest {

    @Test
    public void clientStateJsonDecodesIgnoringUnknownKeys() {
        MediaServerFragment fragment = new MediaServerFragment();

        fragment.onClientStateUpdate("{\"registrationState\":\"registered\",\"connectState\":\"connecting\","
                + "\"audioMuted\":true,\"videoMuted\":false,\"sipCallId\":\"a1\",\"stats\":{\"rtt\":12}}");

        ClientStateUpdate state = fragment.clientState;
        assertEquals("registered", state.getRegistrationState());
        assertEquals("connecting", state.getConnectState());
        assertTrue(state.getAudioMuted());
        assertFalse(state.getVideoMuted());
        // failReason is optional and defaults to empty
        assertEquals("", state.getFailReason());

        fragment.onClientStateUpdate("{\"registrationState\":\"unregistered\",\"connectState\":\"connecting\","
                + "\"audioMuted\":false,\"videoMuted\":true,\"failReason\":\"busy\"}");
        assertEquals("busy", fragment.clientState.getFailReason());
        assertTrue(fragment.clientState.getVideoMuted());
    }

    @Test
    public void missingRequiredFieldIsReported() {
        MediaServerFragment fragment = new MediaServerFragment();

        MissingFieldException ex = assertThrows(MissingFieldException.class, () -> fragment.onClientStateUpdate(
                "{\"registrationState\":\"registered\",\"audioMuted\":true,\"videoMuted\":false}"));

        assertEquals(Collections.singletonList("connectState"), ex.getMissingFields());
        assertTrue(ex.getMessage(), ex.getMessage().contains("'connectState' is required"));
    }
}
