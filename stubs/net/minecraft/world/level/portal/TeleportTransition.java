// Stand-in for Minecraft's teleport target.
package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
		Runnable postTeleport) {
	public static final Runnable DO_NOTHING = () -> { };
}
