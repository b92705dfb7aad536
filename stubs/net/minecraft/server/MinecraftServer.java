// Stand-in for Minecraft's server, with the host part and its console (main).
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.*;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.*;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.luckperms.api.LuckPermsStandIn;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.*;
import net.minecraft.server.level.*;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
	/** What was said to the console. */
	public final List<Component> console = new ArrayList<>();

	private final Map<ResourceKey<Level>, ServerLevel> levels = new HashMap<>();
	private final PlayerList playerList = new PlayerList();
	private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

	public static final class PlayerList {
		private final List<ServerPlayer> players = new ArrayList<>();

		public List<ServerPlayer> getPlayers() {
			return players;
		}

		public void broadcastSystemMessage(Component message, boolean actionBar) {
			players.forEach(p -> p.sendSystemMessage(message, actionBar));
		}
	}

	public static MinecraftServer start(Path gameDir) throws Exception {
		LuckPermsStandIn.install();
		FabricLoader.getInstance().load(gameDir, "luckperms");
		MinecraftServer server = new MinecraftServer();
		// Only these three dimensions exist; Minecraft also creates a level for each datapack
		// dimension.
		for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
			server.levels.put(key, new ServerLevel(server, key));
		}
		// Listeners get null for the build context and environment, which Fabric always supplies.
		CommandRegistrationCallback.EVENT.listeners().forEach(l -> l.register(server.commands, null, null));
		ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));
		return server;
	}

	/** Offline mode: a name keeps its UUID across starts. */
	public static UUID uuidOf(String name) {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerLevel getLevel(ResourceKey<Level> key) {
		return levels.get(key);
	}

	/** The first modded client online is this JVM's own. */
	public ServerPlayer join(String name, boolean modded) {
		boolean local = modded && playerList.players.stream().noneMatch(p -> p.local);
		ServerPlayer player = new ServerPlayer(name, uuidOf(name), getLevel(Level.OVERWORLD), modded, local);
		playerList.players.add(player);
		ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(() -> player, null, this));
		return player;
	}

	public void leave(ServerPlayer player) {
		playerList.players.remove(player);
		ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(() -> player, this));
		// Client DISCONNECT fires with null handler and client, and only for the local player.
		if (player.local) {
			ClientPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(null, null));
		}
	}

	public void chat(ServerPlayer player, String text) {
		Component message = Component.literal(text);
		// Only ALLOW_CHAT_MESSAGE listeners run, with null parameters; the line goes out as a
		// system message, and CHAT_MESSAGE never fires.
		if (ServerMessageEvents.ALLOW_CHAT_MESSAGE.listeners().stream()
				.allMatch(l -> l.allowChatMessage(() -> message, player, null))) {
			playerList.broadcastSystemMessage(Component.literal("<" + player.getName().getString() + "> " + text), false);
		}
	}

	/** As the console when the player is null. */
	public void command(ServerPlayer player, String command) throws CommandSyntaxException {
		commands.execute(command, new CommandSourceStack(player, console));
	}

	public void tick(int count) {
		for (int i = 0; i < count; i++) {
			// Only END_SERVER_TICK listeners run; START_SERVER_TICK and the world tick events
			// never fire.
			ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(this));
		}
	}

	public boolean breakBlock(ServerPlayer player, BlockPos pos) {
		// Only BEFORE listeners run, with null state and block entity; no block is removed, and
		// AFTER or CANCELED never fire.
		return PlayerBlockBreakEvents.BEFORE.listeners().stream()
			.allMatch(l -> l.beforeBlockBreak(player.level(), player, pos, null, null));
	}

	private static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);

	/** The console, in the current directory. */
	public static void main(String[] args) throws Exception {
		MinecraftServer server = start(Path.of("").toAbsolutePath());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			try {
				server.run(line.trim().split(" +"));
			} catch (CommandSyntaxException | IllegalStateException e) {
				OUT.println(e.getMessage());
			} catch (RuntimeException e) { // unknown verb or dimension, missing word, bad number
				OUT.println("usage: see README.md");
			}
			for (ServerPlayer player : server.playerList.players) {
				String who = "[" + player.getName().getString() + "] ";
				player.chat.forEach(c -> OUT.println(who + c.getString()));
				player.bar.forEach(c -> OUT.println(who + "(bar) " + c.getString()));
				player.payloads.forEach(p -> OUT.println(who + "payload " + p));
				player.chat.clear();
				player.bar.clear();
				player.payloads.clear();
			}
			server.console.forEach(c -> OUT.println("[console] " + c.getString()));
			server.console.clear();
		}
	}

	private void run(String[] w) throws CommandSyntaxException {
		switch (w[0]) {
			case "join" -> join(w[1], !(w.length > 2 && w[2].equals("vanilla")));
			case "leave" -> leave(player(w[1]));
			case "chat" -> chat(player(w[1]), rest(w, 2));
			case "cmd" -> command(player(w[1]), rest(w, 2));
			case "console" -> command(null, rest(w, 1));
			case "click" -> player(w[1]).containerMenu.clicked(Integer.parseInt(w[2]), 0, ContainerInput.PICKUP, player(w[1]));
			case "move" -> player(w[1]).teleport(new TeleportTransition(Objects.requireNonNull(getLevel(ResourceKey.create(Registries.DIMENSION,
				Identifier.parse(w[2])))), new Vec3(Double.parseDouble(w[3]), Double.parseDouble(w[4]), Double.parseDouble(w[5])),
				Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
			case "break" -> OUT.println(breakBlock(player(w[1]), new BlockPos(Integer.parseInt(w[2]),
				Integer.parseInt(w[3]), Integer.parseInt(w[4]))) ? "block broken" : "breaking refused");
			case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
			// For example, "lp Steve meta rank Gold Member" stores key "meta rank" with value
			// "Gold Member"; a permission always stores "true".
			case "lp" -> LuckPermsStandIn.set(uuidOf(w[1]), switch (w[2]) {
				case "permission", "meta" -> w[2] + " " + w[3];
				case "prefix" -> "prefix";
				default -> throw new IllegalArgumentException(w[2]);
			}, w[2].equals("permission") ? "true" : rest(w, w[2].equals("meta") ? 4 : 3));
			case "look" -> look(player(w[1]));
			default -> throw new IllegalArgumentException(w[0]);
		}
	}

	private ServerPlayer player(String name) {
		return playerList.players.stream().filter(p -> p.getName().getString().equals(name)).findFirst()
			.orElseThrow(() -> new IllegalStateException(name + " is not online"));
	}

	private static String rest(String[] words, int from) {
		return String.join(" ", Arrays.copyOfRange(words, from, words.length));
	}

	private static void look(ServerPlayer player) {
		String who = "[" + player.getName().getString() + "] ";
		OUT.println(who + player.level().dimension().location() + " " + player.position() + " " + player.gameMode());
		if (player.containerMenu != null) {
			OUT.println(who + "menu: " + player.menuTitle.getString());
			Container items = player.containerMenu.getContainer();
			for (int slot = 0; slot < items.getContainerSize(); slot++) {
				ItemStack stack = items.getItem(slot);
				if (!stack.isEmpty()) {
					OUT.println(who + slot + ": " + stack.getItem().id() + " \"" + stack.get(DataComponents.CUSTOM_NAME).getString() + "\" "
						+ stack.get(DataComponents.LORE).lines().stream().map(Component::getString).toList()
						+ (Boolean.TRUE.equals(stack.get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE)) ? " (glint)" : ""));
				}
			}
		}
	}
}
