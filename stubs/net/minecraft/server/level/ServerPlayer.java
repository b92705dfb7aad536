// Stand-in for Minecraft's server player; records what it is sent.
package net.minecraft.server.level;

import java.util.*;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.*;

public final class ServerPlayer extends Player {
	public final List<Component> chat = new ArrayList<>();
	public final List<Component> bar = new ArrayList<>();
	public final List<CustomPacketPayload> payloads = new ArrayList<>();
	/** With the mod; the local one is this JVM's own client. */
	public final boolean modded;
	public final boolean local;
	public ChestMenu containerMenu;
	public Component menuTitle;

	private final Component name;
	private final UUID uuid;
	private ServerLevel level;
	private Vec3 position = new Vec3(0.5, 63, 0.5);
	private GameType gameMode = GameType.SURVIVAL;

	public ServerPlayer(String name, UUID uuid, ServerLevel level, boolean modded, boolean local) {
		this.name = Component.literal(name);
		this.uuid = uuid;
		this.level = level;
		this.modded = modded;
		this.local = local;
	}

	public UUID getUUID() {
		return uuid;
	}

	public Component getName() {
		return name;
	}

	public ServerLevel level() {
		return level;
	}

	public Vec3 position() {
		return position;
	}

	public GameType gameMode() {
		return gameMode;
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
	}

	public void sendSystemMessage(Component message) {
		sendSystemMessage(message, false);
	}

	/**
	 * Recorded only, not sent.
	 */
	public void sendSystemMessage(Component message, boolean actionBar) {
		(actionBar ? bar : chat).add(message);
	}

	/**
	 * Only level and position change; rotation, velocity and the post-transition action are
	 * ignored.
	 */
	public void teleport(TeleportTransition to) {
		level = to.newLevel();
		position = to.position();
	}

	public AABB getBoundingBox() {
		return new AABB(position.x() - 0.3, position.y(), position.z() - 0.3,
			position.x() + 0.3, position.y() + 1.8, position.z() + 0.3);
	}

	public BlockPos blockPosition() {
		return new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.y()), (int) Math.floor(position.z()));
	}

	public void openMenu(SimpleMenuProvider provider) {
		// The menu id is always 1; Minecraft cycles ids and closes the previous menu first.
		containerMenu = provider.menuConstructor().createMenu(1, new Inventory(), this);
		menuTitle = provider.title();
	}
}
