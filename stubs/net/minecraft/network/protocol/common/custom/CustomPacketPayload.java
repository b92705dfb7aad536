// Stand-in for Minecraft's custom payload.
package net.minecraft.network.protocol.common.custom;

import java.util.function.*;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
	Type<? extends CustomPacketPayload> type();

	static <T extends CustomPacketPayload> StreamCodec<FriendlyByteBuf, T> codec(BiConsumer<T, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, T> decoder) {
		return new StreamCodec<>(encoder, decoder);
	}

	record Type<T extends CustomPacketPayload>(Identifier id) {
	}
}
