// Stand-in for Fabric Loader: loads the entrypoints of fabric.mod.json.
package net.fabricmc.loader.api;

import com.google.gson.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.api.*;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private final Set<String> mods = new HashSet<>();
	private Path gameDir;

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	public boolean isModLoaded(String id) {
		return mods.contains(id);
	}

	/** For the host: the game dir, then the entrypoints. */
	public void load(Path gameDir, String... present) throws Exception {
		this.gameDir = gameDir;
		// Ids given here count as loaded though none of their code runs.
		mods.addAll(Set.of(present));
		JsonObject mod = JsonParser.parseString(new String(FabricLoader.class.getResourceAsStream("/fabric.mod.json").readAllBytes(),
			StandardCharsets.UTF_8)).getAsJsonObject();
		mods.add(mod.get("id").getAsString());
		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		for (JsonElement main : entrypoints.getAsJsonArray("main")) {
			((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
		}
		for (JsonElement client : entrypoints.getAsJsonArray("client")) {
			((ClientModInitializer) Class.forName(client.getAsString()).getConstructor().newInstance()).onInitializeClient();
		}
	}
}
