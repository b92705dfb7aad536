// Stand-in for the LuckPerms plugin behind the served API.
package net.luckperms.api;

import java.lang.reflect.Proxy;
import java.util.*;

import net.luckperms.api.cacheddata.*;
import net.luckperms.api.model.user.*;
import net.luckperms.api.util.Tristate;

public final class LuckPermsStandIn {
	private static final Map<UUID, Map<String, String>> USERS = new HashMap<>();

	private LuckPermsStandIn() {
	}

	public static void install() {
		LuckPermsProvider.register((LuckPerms) proxy(LuckPerms.class, null));
	}

	/** Sets {@code permission NODE}, {@code prefix} or {@code meta KEY} of a user. */
	public static void set(UUID user, String key, String value) {
		USERS.computeIfAbsent(user, u -> new HashMap<>()).put(key, value);
	}

	private static Object proxy(Class<?> type, UUID user) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
			Map<String, String> data = USERS.getOrDefault(user, Map.of());
			return switch (method.getName()) {
				case "getUserManager" -> proxy(UserManager.class, null);
				case "getUser" -> proxy(User.class, (UUID) args[0]);
				case "getCachedData" -> proxy(CachedDataManager.class, user);
				case "getPermissionData" -> proxy(CachedPermissionData.class, user);
				case "getMetaData" -> proxy(CachedMetaData.class, user);
				// Gives only TRUE or FALSE, with any stored value counting as set; LuckPerms gives
				// UNDEFINED for an unset node.
				case "checkPermission" -> Tristate.of(data.containsKey("permission " + args[0]));
				case "getPrefix" -> data.get("prefix");
				case "getMetaValue" -> data.get("meta " + args[0]);
				default -> throw new UnsupportedOperationException(method.getName());
			};
		});
	}
}
