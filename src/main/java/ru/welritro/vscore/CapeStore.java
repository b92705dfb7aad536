package ru.welritro.vscore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Persists who wears which cape: a plain {@code uuid → capeId} JSON map,
 * rewritten on every change.
 */
final class CapeStore {

	private static final Gson GSON = new Gson();

	private final Path file;
	private final Map<UUID, String> capes = new HashMap<>();

	CapeStore(Path file) {
		this.file = file;
		try {
			if (Files.exists(file)) {
				Map<String, String> raw = GSON.fromJson(Files.readString(file), new TypeToken<Map<String, String>>() { }.getType());
				if (raw != null) {
					raw.forEach((uuid, id) -> {
						if (Capes.byId(id) != null) { // drop records of capes that no longer exist
							capes.put(UUID.fromString(uuid), id);
						}
					});
				}
			}
		} catch (IOException | RuntimeException e) {
			VsCore.LOG.error("Could not read {}: {}", file, e.toString());
		}
	}

	String get(UUID player) {
		return capes.get(player);
	}

	void set(UUID player, String id) {
		if (id == null) {
			capes.remove(player);
		} else {
			capes.put(player, id);
		}

		Map<String, String> raw = new HashMap<>();
		capes.forEach((uuid, cape) -> raw.put(uuid.toString(), cape));
		try {
			// Write to a temp file and move it over the live one, so a crash
			// never leaves a half-written JSON behind.
			Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
			Files.writeString(tmp, GSON.toJson(raw));
			Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			VsCore.LOG.error("Could not save {}: {}", file, e.toString());
		}
	}
}
