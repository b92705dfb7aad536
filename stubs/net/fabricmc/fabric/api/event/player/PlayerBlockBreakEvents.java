// Stand-in for Fabric API's block break events.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PlayerBlockBreakEvents {
	public static final Event<Before> BEFORE = new Event<>();

	public interface Before {
		/**
		 * State and block entity are untyped here.
		 */
		boolean beforeBlockBreak(Level level, Player player, BlockPos pos, Object state, Object blockEntity);
	}
}
