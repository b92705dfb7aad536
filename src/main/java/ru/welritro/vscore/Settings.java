package ru.welritro.vscore;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The server's runtime configuration, one JSON file.
 */
final class Settings {

	/** A place to stand. */
	static final class Point {
		String dimension = "minecraft:overworld";
		double x = 0.5;
		double y = 63;
		double z = 0.5;
		float yaw;
		float pitch;
	}

	/** A zone between {@code min} and {@code max} that leads to {@code target}. */
	static final class Gate {
		String name = "gate";
		String dimension = "minecraft:overworld";
		int[] min = {0, 0, 0};
		int[] max = {0, 0, 0};
		Point target = new Point();
		String message = "";
	}

	String lobbyServer = "lobby";
	boolean endClosed = true;
	String endClosedMessage = "&dЭнд пока закрыт &7— скоро откроем!";

	Point spawn = new Point();
	List<Gate> gates = new ArrayList<>();

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

	/**
	 * Missing file = first start: write the defaults and keep going.
	 *
	 * <p>An unreadable file is logged and answered with defaults in memory,
	 * without overwriting what is on disk.
	 */
	static Settings load(Path file) {
		try {
			if (Files.exists(file)) {
				Settings loaded = GSON.fromJson(Files.readString(file), Settings.class);
				if (loaded != null) {
					return loaded;
				}
			}
			Settings defaults = new Settings();
			Files.createDirectories(file.getParent());
			Files.writeString(file, GSON.toJson(defaults));
			return defaults;
		} catch (IOException | RuntimeException e) {
			VsCore.LOG.error("Could not read {}, using defaults: {}", file, e.toString());
			return new Settings();
		}
	}
}
