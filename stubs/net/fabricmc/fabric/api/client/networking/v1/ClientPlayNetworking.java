// Stand-in for Fabric API's client networking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.*;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPlayNetworking {
	public static final Map<CustomPacketPayload.Type<?>, Handler<?>> RECEIVERS = new HashMap<>();

	public interface Handler<T> {
		void receive(T payload, Object context);
	}

	/**
	 * Overwrites any earlier handler, where Fabric returns false.
	 */
	public static <T extends CustomPacketPayload> void registerGlobalReceiver(CustomPacketPayload.Type<T> type, Handler<T> handler) {
		RECEIVERS.put(type, handler);
	}
}
