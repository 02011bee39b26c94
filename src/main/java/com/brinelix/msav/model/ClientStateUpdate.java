package com.brinelix.msav.model;

import java.util.ArrayList;

import u5.c_2;
import u5.g_2;
import u5.i_2;

import v5.e_2;

import w5.d_2;

import x5.b1_2;
import x5.f1_2;
import x5.h_2;
import x5.s0_2;
import x5.t0_2;
import x5.x_2;

/**
 * State update of an MSAV client: registration and connect state, mute flags and a fail reason.
 */
@g_2
public final class ClientStateUpdate
{
    public static final Companion Companion = new Companion(null);

	private final String registrationState;
	private String connectState;
	private final boolean audioMuted;
	private final boolean videoMuted;
	private final String failReason;

	/**
	 * Used by the serializer. The bit mask tells which fields were read.
	 *
	 * @param seenFields
	 *            Bit mask of the read fields.
	 * @param registrationState
	 *            The current registration state.
	 * @param connectState
	 *            The current connect-state.
	 * @param audioMuted
	 *            If we are audio-muted.
	 * @param videoMuted
	 *            If we are video-muted.
	 * @param failReason
	 *            Why we went failed state. Empty if not.
	 * @param serializationMarker
	 *            Unused marker.
	 */
	public ClientStateUpdate(int seenFields, String registrationState, String connectState, boolean audioMuted,
			boolean videoMuted, String failReason, b1_2 serializationMarker) {
		// the first four fields are required
		if ((seenFields & 15) != 15) {
			e_2 descriptor = $serializer.INSTANCE.getDescriptor();
			ArrayList<String> fieldNames = new ArrayList<>();
			int missing = ~seenFields & 15;
			for (int index = 0; index < 32; index++) {
				if ((missing & 1) != 0) {
					fieldNames.add(descriptor.a(index));
				}
				missing >>>= 1;
			}
			String serialName = descriptor.d();
			String message;
			if (fieldNames.size() == 1) {
				message = "Field '" + fieldNames.get(0) + "' is required for type with serial name '" + serialName
						+ "', but it was missing";
			} else {
				message = "Fields " + fieldNames + " are required for type with serial name '" + serialName
						+ "', but they were missing";
			}
			throw new c_2(message, null);
		}
		this.registrationState = registrationState;
		this.connectState = connectState;
		this.audioMuted = audioMuted;
		this.videoMuted = videoMuted;
		if ((seenFields & 16) == 0) {
			this.failReason = "";
		} else {
			this.failReason = failReason;
		}
	}

	/**
	 * Togethers the sent state values.
	 *
	 * @param registrationState
	 *            The current registration state.
	 * @param connectState
	 *            The current connect-state.
	 * @param audioMuted
	 *            If we are audio-muted.
	 * @param videoMuted
	 *            If we are video-muted.
	 * @param failReason
	 *            Why we went failed state. Empty if not.
	 */
    public ClientStateUpdate (String registrationState, String connectState, boolean audioMuted, boolean videoMuted, String failReason) {
        this.registrationState = registrationState;
        this.connectState = connectState;
        this.audioMuted = audioMuted;
        this.videoMuted = videoMuted;
        this.failReason = failReason;
    }

    /**
     * Uses an empty fail reason if bit 0x10 of the defaults mask is set.
     */
    public ClientStateUpdate (String registrationState, String connectState, boolean audioMuted, boolean videoMuted, String failReason, int defaultsMask, j5.e_2 marker) {
        this(registrationState, connectState, audioMuted, videoMuted, (defaultsMask & 0x10) != 0 ? "" : failReason);
    }

    public final boolean getAudioMuted() {
        return audioMuted;
    }

    public final String getConnectState() {
        return connectState;
    }

    public final String getFailReason() {
        return failReason;
    }

    public final String getRegistrationState() {
        return registrationState;
    }

    public final boolean getVideoMuted() {
        return videoMuted;
    }

    public final void setConnectState(String connectState) {
        this.connectState = connectState;
    }

    @Override
    public String toString() {
        return "MSAV received state: (registrationState='" + this.registrationState + "', connectState='" + this.connectState + "', failReason='" + this.failReason + "', audioMuted=" + this.audioMuted + ", videoMuted=" + this.videoMuted + ")";
    }

    public static final void write$Self (ClientStateUpdate self, w5.c_2 output, e_2 serialDesc) {
        output.d(serialDesc, 0, self.registrationState);
        output.d(serialDesc, 1, self.connectState);
        output.c(serialDesc, 2, self.audioMuted);
        output.c(serialDesc, 3, self.videoMuted);
        // the fail reason is only written if not the default
        if (output.a(serialDesc, 4) || !"".equals(self.failReason)) {
            output.d(serialDesc, 4, self.failReason);
        }
    }

    /**
     * Companion for static de-/serializer instance.
     */
    public static final class Companion
    {
        private Companion() { }
        public Companion(j5.e_2 marker) {
            this();
        }
        /**
         * Returns the serializer for this class.
         *
         * @return The serializer instance.
         */
        public final u5.b_2<ClientStateUpdate> serializer() {
            return $serializer.INSTANCE;
        }
    }
    public static final class $serializer implements x_2<ClientStateUpdate>
    {
        public static final e_2 descriptor;
        public static final $serializer INSTANCE;

        @Override
        public u5.b_2[] typeParametersSerializers() {
            return t0_2.a;
        }

        static {
            INSTANCE = new $serializer();
            s0_2 generated = new s0_2("com.brinelix.msav.model.ClientStateUpdate", INSTANCE, 5);
            generated.m("registrationState", false);
            generated.m("connectState", false);
            generated.m("audioMuted", false);
            generated.m("videoMuted", false);
            generated.m("failReason", true);
            descriptor = generated;
        }

        private $serializer() { }

        @Override
        public e_2 getDescriptor() {
            return $serializer.descriptor;
        }

        @Override
        public u5.b_2[] childSerializers() {
            return new u5.b_2[] { f1_2.a, f1_2.a, h_2.a, h_2.a, f1_2.a };
        }

        public void serialize(final w5.e_2 encoder, final ClientStateUpdate value) {
            final e_2 descriptor = this.getDescriptor();
            final w5.c_2 output = encoder.a(descriptor);
            ClientStateUpdate.write$Self(value, output, descriptor);
            output.b(descriptor);
        }

        @Override
        public ClientStateUpdate deserialize(final d_2 decoder) {
            final e_2 descriptor = this.getDescriptor();
            final w5.b_2 input = decoder.a(descriptor);
            final boolean sequential = input.w();
            String registrationState = null;
            String connectState = null;
            String failReason = null;
            boolean audioMuted = false;
            boolean videoMuted = false;
            int seen = 0;
            if (sequential) {
                registrationState = input.A(descriptor, 0);
                connectState = input.A(descriptor, 1);
                audioMuted = input.o(descriptor, 2);
                videoMuted = input.o(descriptor, 3);
                failReason = input.A(descriptor, 4);
                seen = 31;
            }
            else {
                boolean reading = true;
                while (reading) {
                    final int index = input.l(descriptor);
                    if (index != -1) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    if (index != 3) {
                                        if (index != 4) {
                                            throw new i_2(index);
                                        }
                                        failReason = input.A(descriptor, 4);
                                        seen |= 0x10;
                                    }
                                    else {
                                        videoMuted = input.o(descriptor, 3);
                                        seen |= 0x8;
                                    }
                                }
                                else {
                                    audioMuted = input.o(descriptor, 2);
                                    seen |= 0x4;
                                }
                            }
                            else {
                                connectState = input.A(descriptor, 1);
                                seen |= 0x2;
                            }
                        }
                        else {
                            registrationState = input.A(descriptor, 0);
                            seen |= 0x1;
                        }
                    }
                    else {
                        reading = false;
                    }
                }
            }
            input.b(descriptor);
            return new ClientStateUpdate(seen, registrationState, connectState, audioMuted, videoMuted, failReason, null);
        }
    }
}
