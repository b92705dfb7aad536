// Stand-in for Fabric API's server networking.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayNetworking {

	@SuppressWarnings("unchecked")
	public static void send(ServerPlayer player, CustomPacketPayload payload) {
		var codec = (StreamCodec<FriendlyByteBuf, CustomPacketPayload>) PayloadTypeRegistry.CLIENTBOUND.get(payload.type());
		if (codec == null) {
			throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
		}
		// Round-trips the payload through the codec and records the copy on the player instead of
		// sending a network packet.
		FriendlyByteBuf buf = new FriendlyByteBuf();
		codec.encode(buf, payload);
		CustomPacketPayload received = codec.decode(buf);
		player.payloads.add(received);
		var client = (ClientPlayNetworking.Handler<CustomPacketPayload>) ClientPlayNetworking.RECEIVERS.get(payload.type());
		if (player.local && client != null) {
			client.receive(received, null);
		}
	}

	public static boolean canSend(ServerPlayer player, CustomPacketPayload.Type<?> type) {
		return player.modded && ClientPlayNetworking.RECEIVERS.containsKey(type);
	}
}
