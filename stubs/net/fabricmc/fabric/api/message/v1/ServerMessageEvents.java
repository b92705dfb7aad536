// Stand-in for Fabric API's chat message events.
package net.fabricmc.fabric.api.message.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ServerMessageEvents {
	public static final Event<AllowChatMessage> ALLOW_CHAT_MESSAGE = new Event<>();

	public interface AllowChatMessage {
		/**
		 * params is untyped Object in this stub.
		 */
		boolean allowChatMessage(Message message, ServerPlayer sender, Object params);
	}

	public interface Message {
		Component decoratedContent();
	}
}
