// Stand-in for Minecraft's command helpers.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;

public final class Commands {
	/**
	 * Minecraft returns LiteralArgumentBuilder.
	 */
	public static CommandDispatcher.Literal<CommandSourceStack> literal(String name) {
		return new CommandDispatcher.Literal<>(name);
	}
}
