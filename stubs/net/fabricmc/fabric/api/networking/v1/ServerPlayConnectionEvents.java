// Stand-in for Fabric API's player connection events.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayConnectionEvents {
	public static final Event<Join> JOIN = new Event<>();
	public static final Event<Disconnect> DISCONNECT = new Event<>();

	public interface Handler {
		ServerPlayer getPlayer();
	}

	public interface Join {
		/**
		 * sender is untyped Object here, unlike Fabric's packet sender.
		 */
		void onPlayReady(Handler handler, Object sender, MinecraftServer server);
	}

	public interface Disconnect {
		void onPlayDisconnect(Handler handler, MinecraftServer server);
	}
}
