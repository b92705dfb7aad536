package ru.welritro.vscore;

import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.user.User;
import net.minecraft.server.level.ServerPlayer;

/**
 * LuckPerms access; without LuckPerms loaded every check fails.
 */
final class Perms {

	private static final boolean LUCKPERMS = FabricLoader.getInstance().isModLoaded("luckperms");

	private Perms() {
	}

	private static User user(ServerPlayer player) {
		return LUCKPERMS ? LuckPermsProvider.get().getUserManager().getUser(player.getUUID()) : null;
	}

	static boolean has(ServerPlayer player, String node) {
		User user = user(player);
		return user != null && user.getCachedData().getPermissionData().checkPermission(node).asBoolean();
	}

	/**
	 * Display name with the prefix and the {@code name-color} meta value
	 * (default {@code &7}) in front of the player's name.
	 */
	static String displayName(ServerPlayer player) {
		String prefix = "";
		String nameColor = "&7";
		User user = user(player);
		if (user != null) {
			CachedMetaData meta = user.getCachedData().getMetaData();
			if (meta.getPrefix() != null) {
				prefix = meta.getPrefix();
			}
			String color = meta.getMetaValue("name-color");
			if (color != null) {
				nameColor = color;
			}
		}
		return prefix + nameColor + player.getName().getString();
	}
}
