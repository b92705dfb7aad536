package ru.welritro.vscore;

import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.IOException;
import java.io.UncheckedIOException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Data server → proxy: a BungeeCord plugin message, read by BungeeCord and
 * Velocity alike. Each part is written as {@code DataOutput.writeUTF} does.
 */
public record ProxyPayload(String subchannel, String argument) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<ProxyPayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("bungeecord", "main"));

	public static final StreamCodec<FriendlyByteBuf, ProxyPayload> CODEC = CustomPacketPayload.codec(
		(payload, buf) -> payload.write(buf),
		ProxyPayload::read);

	/** Asks the proxy to move the player to {@code server}. */
	public static ProxyPayload connect(String server) {
		return new ProxyPayload("Connect", server);
	}

	private static ProxyPayload read(FriendlyByteBuf buf) {
		try (ByteBufInputStream in = new ByteBufInputStream(buf)) {
			return new ProxyPayload(in.readUTF(), in.readUTF());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private void write(FriendlyByteBuf buf) {
		try (ByteBufOutputStream out = new ByteBufOutputStream(buf)) {
			out.writeUTF(subchannel);
			out.writeUTF(argument);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public Type<ProxyPayload> type() {
		return TYPE;
	}
}
