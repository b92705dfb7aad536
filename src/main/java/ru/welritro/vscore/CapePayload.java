package ru.welritro.vscore;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Data server → client: which cape each player wears.
 *
 * <ul>
 *   <li>{@code replaceAll == true}: a full snapshot, sent on join.</li>
 *   <li>{@code replaceAll == false}: one-player update. An empty cape id
 *       means "no cape".</li>
 * </ul>
 */
public record CapePayload(boolean replaceAll, Map<UUID, String> capes) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<CapePayload> TYPE =
		new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("vscore", "capes"));

	public static final StreamCodec<FriendlyByteBuf, CapePayload> CODEC = CustomPacketPayload.codec(
		(payload, buf) -> payload.write(buf),
		CapePayload::read);

	private static CapePayload read(FriendlyByteBuf buf) {
		boolean replaceAll = buf.readBoolean();
		int size = buf.readVarInt();
		Map<UUID, String> capes = new LinkedHashMap<>();
		for (int i = 0; i < size; i++) {
			capes.put(buf.readUUID(), buf.readUtf(32)); // cape ids are short
		}
		return new CapePayload(replaceAll, capes);
	}

	private void write(FriendlyByteBuf buf) {
		buf.writeBoolean(replaceAll);
		buf.writeVarInt(capes.size());
		capes.forEach((uuid, id) -> {
			buf.writeUUID(uuid);
			buf.writeUtf(id, 32);
		});
	}

	@Override
	public Type<CapePayload> type() {
		return TYPE;
	}
}
