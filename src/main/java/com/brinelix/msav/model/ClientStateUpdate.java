/*
 * Holds one client state update (registration and connect state strings, audio and video mute
 * flags, and a fail reason) and converts it to and from kotlinx.serialization formats. The nested
 * $serializer builds a five-element descriptor once in its static block. serialize hands the
 * fields to write$Self. deserialize decodes the elements either in order or by index, setting one
 * bit in a mask for each field it reads. That mask goes to the marker constructor, which throws
 * MissingFieldException unless the first four fields were read and uses an empty fail reason when
 * bit 0x10 is absent. connectState is the only field that can change after construction.
 */
package com.brinelix.msav.model;

import java.util.ArrayList;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.MissingFieldException;
import kotlinx.serialization.Serializable;
import kotlinx.serialization.UnknownFieldException;

import kotlinx.serialization.descriptors.SerialDescriptor;

import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.SerializationConstructorMarker;
import kotlinx.serialization.internal.StringSerializer;

/**
 * State update of an MSAV client: registration and connect state, mute flags and a fail reason.
 */
@Serializable
public final class ClientStateUpdate
{
    /**
     * Gives Java callers access to serializer() through a single shared Companion instance.
     */
    public static final Companion Companion = new Companion(null);

	private final String registrationState;
	/**
	 * Left non-final, unlike the other fields, because setConnectState replaces it after
	 * construction.
	 */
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
			boolean videoMuted, String failReason, SerializationConstructorMarker serializationMarker) {
		// the first four fields are required
		if ((seenFields & 15) != 15) {
			// Collects the names of the missing required fields. missing keeps only bits 0 to 3 of
			// the inverted mask, and each loop pass shifts it right, so bit i maps to descriptor
			// element i. Example: seenFields 21 (binary 10101) gives missing 1010, so indices 1
			// and 3 yield connectState and videoMuted.
			SerialDescriptor descriptor = $serializer.INSTANCE.getDescriptor();
			ArrayList<String> fieldNames = new ArrayList<>();
			int missing = ~seenFields & 15;
			for (int index = 0; index < 32; index++) {
				if ((missing & 1) != 0) {
					fieldNames.add(descriptor.getElementName(index));
				}
				missing >>>= 1;
			}
			String serialName = descriptor.getSerialName();
			String message;
			// One missing field gives the singular message. Several give the list's own text form,
			// for example [connectState, videoMuted].
			if (fieldNames.size() == 1) {
				message = "Field '" + fieldNames.get(0) + "' is required for type with serial name '" + serialName
						+ "', but it was missing";
			} else {
				message = "Fields " + fieldNames + " are required for type with serial name '" + serialName
						+ "', but they were missing";
			}
			throw new MissingFieldException(fieldNames, message, null);
		}
		this.registrationState = registrationState;
		this.connectState = connectState;
		this.audioMuted = audioMuted;
		this.videoMuted = videoMuted;
		// Bit 0x10 stands for failReason. When it was not read, the passed value is ignored and
		// the default "" is stored.
		if ((seenFields & 16) == 0) {
			this.failReason = "";
		} else {
			this.failReason = failReason;
		}
	}

	/**
	 * Bundles the sent state values.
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
    public ClientStateUpdate (String registrationState, String connectState, boolean audioMuted, boolean videoMuted, String failReason, int defaultsMask, DefaultConstructorMarker marker) {
        // Only bit 0x10 of the mask matters here. Example: a mask of 0x10 with failReason null
        // stores "", and a mask of 0 keeps the given reason.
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
        // The text lists failReason before the two mute flags, which is not the order the fields
        // are declared or serialized in.
        return "MSAV received state: (registrationState='" + this.registrationState + "', connectState='" + this.connectState + "', failReason='" + this.failReason + "', audioMuted=" + this.audioMuted + ", videoMuted=" + this.videoMuted + ")";
    }

    public static final void write$Self (ClientStateUpdate self, CompositeEncoder output, SerialDescriptor serialDesc) {
        // The element indices 0 to 4 must match the order of the addElement calls in the
        // $serializer static block, or values land under the wrong names.
        output.encodeStringElement(serialDesc, 0, self.registrationState);
        output.encodeStringElement(serialDesc, 1, self.connectState);
        output.encodeBooleanElement(serialDesc, 2, self.audioMuted);
        output.encodeBooleanElement(serialDesc, 3, self.videoMuted);
        // the fail reason is only written if not the default
        if (output.shouldEncodeElementDefault(serialDesc, 4) || !"".equals(self.failReason)) {
            output.encodeStringElement(serialDesc, 4, self.failReason);
        }
    }

    /**
     * Companion for static de-/serializer instance.
     */
    public static final class Companion
    {
        private Companion() { }
        public Companion(DefaultConstructorMarker marker) {
            this();
        }
        /**
         * Returns the serializer for this class.
         *
         * @return The serializer instance.
         */
        public final KSerializer<ClientStateUpdate> serializer() {
            // Every call returns the same singleton, so the descriptor is built only once per
            // class load.
            return $serializer.INSTANCE;
        }
    }
    public static final class $serializer implements GeneratedSerializer<ClientStateUpdate>
    {
        /**
         * Set only in the static block, which fills in all five elements before the descriptor
         * becomes visible.
         */
        public static final SerialDescriptor descriptor;
        public static final $serializer INSTANCE;

        @Override
        public KSerializer[] typeParametersSerializers() {
            return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
        }

        static {
            // INSTANCE is assigned first because the descriptor constructor takes it. The argument
            // 5 is the element count, and only failReason is added as optional.
            INSTANCE = new $serializer();
            PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor("com.brinelix.msav.model.ClientStateUpdate", INSTANCE, 5);
            generated.addElement("registrationState", false);
            generated.addElement("connectState", false);
            generated.addElement("audioMuted", false);
            generated.addElement("videoMuted", false);
            generated.addElement("failReason", true);
            descriptor = generated;
        }

        private $serializer() { }

        @Override
        public SerialDescriptor getDescriptor() {
            return $serializer.descriptor;
        }

        @Override
        public KSerializer[] childSerializers() {
            // The order must match the element indices: two strings, two booleans, then a string.
            return new KSerializer[] { StringSerializer.INSTANCE, StringSerializer.INSTANCE, BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE, StringSerializer.INSTANCE };
        }

        public void serialize(final Encoder encoder, final ClientStateUpdate value) {
            final SerialDescriptor descriptor = this.getDescriptor();
            final CompositeEncoder output = encoder.beginStructure(descriptor);
            ClientStateUpdate.write$Self(value, output, descriptor);
            output.endStructure(descriptor);
        }

        @Override
        public ClientStateUpdate deserialize(final Decoder decoder) {
            final SerialDescriptor descriptor = this.getDescriptor();
            final CompositeDecoder input = decoder.beginStructure(descriptor);
            // A format that decodes sequentially delivers every element in index order. All five
            // are therefore read, and the mask is set to 31 (all five bits), so the missing-field
            // check always passes.
            final boolean sequential = input.decodeSequentially();
            String registrationState = null;
            String connectState = null;
            String failReason = null;
            boolean audioMuted = false;
            boolean videoMuted = false;
            int seen = 0;
            if (sequential) {
                registrationState = input.decodeStringElement(descriptor, 0);
                connectState = input.decodeStringElement(descriptor, 1);
                audioMuted = input.decodeBooleanElement(descriptor, 2);
                videoMuted = input.decodeBooleanElement(descriptor, 3);
                failReason = input.decodeStringElement(descriptor, 4);
                seen = 31;
            }
            else {
                boolean reading = true;
                while (reading) {
                    // Otherwise elements may arrive in any order until DECODE_DONE. Each one sets
                    // its own bit from 0x1 to 0x10, and any other index throws
                    // UnknownFieldException. A repeated index overwrites the earlier value, and
                    // its bit simply stays set.
                    final int index = input.decodeElementIndex(descriptor);
                    if (index != CompositeDecoder.DECODE_DONE) {
                        if (index != 0) {
                            if (index != 1) {
                                if (index != 2) {
                                    if (index != 3) {
                                        if (index != 4) {
                                            throw new UnknownFieldException(index);
                                        }
                                        failReason = input.decodeStringElement(descriptor, 4);
                                        seen |= 0x10;
                                    }
                                    else {
                                        videoMuted = input.decodeBooleanElement(descriptor, 3);
                                        seen |= 0x8;
                                    }
                                }
                                else {
                                    audioMuted = input.decodeBooleanElement(descriptor, 2);
                                    seen |= 0x4;
                                }
                            }
                            else {
                                connectState = input.decodeStringElement(descriptor, 1);
                                seen |= 0x2;
                            }
                        }
                        else {
                            registrationState = input.decodeStringElement(descriptor, 0);
                            seen |= 0x1;
                        }
                    }
                    else {
                        reading = false;
                    }
                }
            }
            // The structure is closed before construction, so a MissingFieldException from the
            // constructor is raised only after the input for this object has been fully consumed.
            input.endStructure(descriptor);
            // The constructor, not this method, decides whether required fields are missing and
            // supplies the fail reason default, based on the mask built above.
            return new ClientStateUpdate(seen, registrationState, connectState, audioMuted, videoMuted, failReason, null);
        }
    }
}
