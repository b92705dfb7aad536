// Stand-in for Minecraft's command source.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public record CommandSourceStack(ServerPlayer player, List<Component> console) {
	public ServerPlayer getPlayer() {
		return player;
	}

	public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
		if (player == null) {
			throw new CommandSyntaxException("A player is required to run this command here");
		}
		return player;
	}

	/**
	 * The broadcastToAdmins flag is ignored; Minecraft also echoes to operators.
	 */
	public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) {
		if (player == null) {
			console.add(message.get());
		} else {
			player.sendSystemMessage(message.get());
		}
	}
}
