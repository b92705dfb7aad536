// Stand-in for Minecraft's packet buffer, on a netty heap buffer.
package net.minecraft.network;

import io.netty.buffer.*;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FriendlyByteBuf extends UnpooledHeapByteBuf {
	public FriendlyByteBuf() {
		super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
	}

	public FriendlyByteBuf writeVarInt(int value) {
		while ((value & ~0x7F) != 0) {
			writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		writeByte(value);
		return this;
	}

	public int readVarInt() {
		int value = 0;
		for (int shift = 0; shift < 35; shift += 7) {
			byte b = readByte();
			value |= (b & 0x7F) << shift;
			if ((b & 0x80) == 0) {
				return value;
			}
		}
		throw new IllegalArgumentException("VarInt too big");
	}

	public FriendlyByteBuf writeUUID(UUID uuid) {
		writeLong(uuid.getMostSignificantBits());
		writeLong(uuid.getLeastSignificantBits());
		return this;
	}

	public UUID readUUID() {
		return new UUID(readLong(), readLong());
	}

	public FriendlyByteBuf writeUtf(String text, int maxLength) {
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String longer than " + maxLength);
		}
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		writeVarInt(bytes.length);
		writeBytes(bytes);
		return this;
	}

	/**
	 * Reads the whole string before checking; Minecraft first rejects a byte length above three
	 * times maxLength.
	 */
	public String readUtf(int maxLength) {
		String text = readCharSequence(readVarInt(), StandardCharsets.UTF_8).toString();
		if (text.length() > maxLength) {
			throw new IllegalArgumentException("String longer than " + maxLength);
		}
		return text;
	}
}
