// Stand-in for Fabric API's payload type registry.
package net.fabricmc.fabric.api.networking.v1;

import java.util.*;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class PayloadTypeRegistry {
	static final Map<CustomPacketPayload.Type<?>, StreamCodec<FriendlyByteBuf, ?>> CLIENTBOUND = new HashMap<>();

	public static PayloadTypeRegistry clientboundPlay() {
		return new PayloadTypeRegistry();
	}

	/**
	 * Overwrites a duplicate type, where Fabric throws on a second registration.
	 */
	public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<FriendlyByteBuf, T> codec) {
		CLIENTBOUND.put(type, codec);
	}
}
