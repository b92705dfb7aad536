package ru.welritro.vscore;

import static net.minecraft.server.MinecraftServer.uuidOf;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import io.netty.buffer.ByteBufInputStream;

import java.io.DataInputStream;
import java.nio.file.*;
import java.util.*;

import net.luckperms.api.LuckPermsStandIn;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.*;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.level.*;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;
import ru.welritro.vscore.client.VsCoreClient;

/** Each feature, through the stand-in server; Alice, the first modded player, is this JVM's own client. */
final class VsCoreTest {

	/**
	 * Shared by all tests as the server's run folder; it holds config/vscore.json and
	 * config/vscore-capes.json.
	 */
	@TempDir
	static Path dir;
	static MinecraftServer server;
	static ServerPlayer alice;
	/**
	 * Read right after start, before any test's reload overwrites vscore.json, so
	 * firstStartWritesTheDefaults sees the file the server wrote itself.
	 */
	static String firstConfig;

	@BeforeAll
	static void start() throws Exception {
		Files.createDirectories(dir.resolve("config"));
		// a cape that no longer exists, and a rank cape of a player without the rank
		Files.writeString(dir.resolve("config/vscore-capes.json"), "{\"" + uuidOf("Gone") + "\":\"dragon\",\"" + uuidOf("Sly") + "\":\"sponsor\"}");
		server = MinecraftServer.start(dir);
		firstConfig = Files.readString(dir.resolve("config/vscore.json"));
		// Joined as modded, so the cape payloads sent to Alice reach VsCoreClient, which
		// clientKeepsTheCapesItIsSent reads.
		alice = server.join("Alice", true);
	}

	@Test
	void firstStartWritesTheDefaults() {
		// "lobby" is also the server name that hubAsksTheProxyForTheLobbyServer expects in the
		// Connect message.
		assertTrue(firstConfig.contains("\"lobbyServer\": \"lobby\""), firstConfig);
	}

	@Test
	void chatIsReplacedByTheFormattedLine() {
		LuckPermsStandIn.set(uuidOf("Chatty"), "prefix", "&c[Admin] ");
		LuckPermsStandIn.set(uuidOf("Chatty"), "meta name-color", "&b");
		ServerPlayer reader = server.join("Reader", false);
		server.chat(server.join("Chatty", false), "HELLO EVERYONE HERE");
		// The prefix code &c and the name colour &b become styles rather than text, and the
		// all-caps message is lowered to sentence case.
		assertEquals("[Admin] Chatty » Hello everyone here", text(reader.chat));
		// The name is the second sibling; &b maps to aqua, 0x55FFFF.
		assertEquals(TextColor.fromRgb(0x55FFFF), last(reader.chat).getSiblings().get(1).getStyle().color());
		// These cases pin calmCaps: a short all-caps line stays, and 6 capitals in 10 letters
		// stay. With 7 capitals in 10 letters, everything after the first letter is lowered.
		assertEquals("HEY YO", VsCore.calmCaps("HEY YO"));
		assertEquals("ABCDEFghij", VsCore.calmCaps("ABCDEFghij"));
		assertEquals("123 Abcdefghij!", VsCore.calmCaps("123 ABCDEFGhij!"));
	}

	@Test
	void legacyCodesStyleTheTextThatFollows() {
		// Trace: the hex colour plus &l make "Плащи " pink and bold. &8 sets dark grey and drops
		// bold, and &7 sets grey. &l then adds bold to the grey for "Style". &r clears everything,
		// and "&D" (upper case) and "&z" are not codes, so they stay as uncoloured text.
		List<Component> parts = LegacyText.parse("&#ec4899&lПлащи &8· &7Vanilla&lStyle&r R&D &z").getSiblings();
		assertEquals(List.of("Плащи ", "· ", "Vanilla", "Style", " R&D &z"), parts.stream().map(Component::getString).toList());
		TextColor grey = TextColor.fromRgb(0xAAAAAA);
		assertEquals(Arrays.asList(TextColor.fromRgb(0xEC4899), TextColor.fromRgb(0x555555), grey, grey, null),
			parts.stream().map(p -> p.getStyle().color()).toList());
		assertEquals(List.of(true, false, false, true, false),
			parts.stream().map(p -> p.getStyle().formats().contains(ChatFormatting.BOLD)).toList());
	}

	@Test
	void joinAndLeaveLinesGoToEveryone() {
		ServerPlayer watcher = server.join("Watcher", false);
		server.leave(server.join("Guest", false));
		// The watcher's own join line is in its list too, so join lines reach the joiner as well.
		assertEquals(List.of("+ Watcher", "+ Guest", "- Guest"), watcher.chat.stream().map(Component::getString).toList());
	}

	@Test
	void gmTogglesCreativeOnlyWithItsNode() throws Exception {
		ServerPlayer builder = server.join("Builder", false);
		// Without servercore.gm the command is refused with a syntax exception.
		assertThrows(CommandSyntaxException.class, () -> server.command(builder, "gm"));
		grant(builder, "servercore.gm");
		server.command(builder, "gm");
		assertEquals(GameType.CREATIVE, builder.gameMode());
		assertEquals("Режим: креатив", text(builder.chat));
		// A second gm goes back to survival.
		server.command(builder, "gm");
		assertEquals(GameType.SURVIVAL, builder.gameMode());
	}

	@Test
	void hubAsksTheProxyForTheLobbyServer() throws Exception {
		ServerPlayer traveller = server.join("Traveller", false);
		server.command(traveller, "hub");
		FriendlyByteBuf buf = new FriendlyByteBuf();
		// The payload is encoded through its codec and read back with DataInputStream.readUTF, so
		// the bytes must match what a proxy reads.
		ProxyPayload.CODEC.encode(buf, (ProxyPayload) last(traveller.payloads));
		DataInputStream in = new DataInputStream(new ByteBufInputStream(buf));
		assertEquals(List.of("Connect", "lobby"), List.of(in.readUTF(), in.readUTF()));
	}

	@Test
	void capeMenuEquipsTakesOffAndSaves() throws Exception {
		ServerPlayer wearer = server.join("Wearer", true);
		ServerPlayer plain = server.join("Plain", false);
		server.command(wearer, "capes");
		// Slot 4 puts nothing on the action bar, as the one-line list below shows; slot 11 is
		// Сакура.
		click(wearer, 4);
		click(wearer, 11);
		assertEquals(List.of("Надет: Сакура"), wearer.bar.stream().map(Component::getString).toList());
		// The glint marks the worn cape's slot in the still-open menu.
		assertEquals(true, wearer.containerMenu.getContainer().getItem(11).get(DataComponents.ENCHANTMENT_GLINT_OVERRIDE));
		assertEquals(new CapePayload(false, Map.of(wearer.getUUID(), "sakura")), last(wearer.payloads));
		// Plain joined unmodded and got no cape payload.
		assertTrue(plain.payloads.isEmpty());
		String saved = capes();
		// Saving also dropped Gone's unknown dragon cape.
		assertTrue(saved.contains(wearer.getUUID() + "\":\"sakura") && !saved.contains("dragon"), saved);

		// Clicking the worn cape again takes it off.
		click(wearer, 11);
		assertEquals("Плащ снят", text(wearer.bar));
		// After slots 12 and 22 the wearer has no saved entry at all.
		click(wearer, 12);
		click(wearer, 22);
		assertFalse(capes().contains(wearer.getUUID().toString()));
	}

	@Test
	void rankCapeNeedsItsNode() throws Exception {
		ServerPlayer fan = server.join("Fan", true);
		server.command(fan, "plashi");
		// Slot 16 is the sponsor cape; without the node it is refused and nothing is saved.
		click(fan, 16);
		assertEquals("Этот плащ открывается рангом «Спонсор»", text(fan.bar));
		assertFalse(capes().contains(fan.getUUID().toString()));
		grant(fan, "vanillastyle.cape.sponsor");
		// The menu stays open after the refusal, so the same click now equips the cape.
		click(fan, 16);
		assertEquals("Надет: Плащ Спонсора", text(fan.bar));
	}

	@Test
	void joinerGetsEveryAllowedCapeAndEveryoneGetsTheJoiners() throws Exception {
		ServerPlayer early = server.join("Early", true);
		server.command(early, "cape");
		// Slot 13 is ocean.
		click(early, 13);
		ServerPlayer sly = server.join("Sly", true);
		Map<UUID, String> snapshot = ((CapePayload) sly.payloads.get(0)).capes();
		// Sly's only payload so far is the join snapshot. It holds Early's ocean but not Sly's own
		// sponsor cape from the file, since Sly lacks the rank.
		assertTrue(sly.payloads.size() == 1 && "ocean".equals(snapshot.get(early.getUUID())) && !snapshot.containsKey(sly.getUUID()));
		server.leave(early);
		server.join("Early", true);
		// The cape outlived the leave: Early's rejoin sends Sly a one-entry update.
		assertEquals(new CapePayload(false, Map.of(early.getUUID(), "ocean")), last(sly.payloads));
	}

	@Test
	void clientKeepsTheCapesItIsSent() throws Exception {
		ServerPlayer bob = server.join("Bob", false);
		server.command(bob, "capes");
		// Bob is plain, yet his cape reaches Alice, the modded client in this JVM.
		click(bob, 12);
		assertEquals("night", VsCoreClient.cape(bob.getUUID()));
		// Clicking the worn cape again removes it on the client too.
		click(bob, 12);
		assertNull(VsCoreClient.cape(bob.getUUID()));
		click(bob, 12);
		// Alice leaving clears the client's cape map; her rejoin snapshot brings Bob's night back.
		server.leave(alice);
		assertNull(VsCoreClient.cape(bob.getUUID()));
		// Reassigned so that later tests use the live Alice.
		alice = server.join("Alice", true);
		assertEquals("night", VsCoreClient.cape(bob.getUUID()));
	}

	@Test
	void reloadRunsForTheConsoleAndAdminsAndKeepsAnUnreadableFile() throws Exception {
		// Two empty gate objects still count as two gates.
		reload("{\"gates\": [{}, {}]}");
		assertEquals("VsCore: 2 gate(s) loaded", text(server.console));
		ServerPlayer admin = server.join("Admin", false);
		grant(admin, "servercore.admin");
		server.command(admin, "vscore reload");
		assertEquals("VsCore: 2 gate(s) loaded", text(admin.chat));
		// A player without servercore.admin is refused.
		assertThrows(CommandSyntaxException.class, () -> server.command(server.join("User", false), "vscore reload"));
		// Unparsable JSON leaves no gates loaded and leaves the file untouched, rather than
		// replacing it with defaults.
		reload("{ not json");
		assertEquals("VsCore: 0 gate(s) loaded", text(server.console));
		assertEquals("{ not json", Files.readString(dir.resolve("config/vscore.json")));
	}

	@Test
	void gateSendsThePlayerOnOnceTheCooldownIsOver() throws Exception {
		reload("""
			{"gates": [{"min": [100, 64, 100], "max": [101, 66, 100], "message": "&aНезер",
				"target": {"dimension": "minecraft:the_nether", "x": 5.5, "y": 70, "z": 5.5}},
			{"min": [200, 64, 200], "max": [200, 64, 200], "target": {"dimension": "minecraft:moon"}}]}""");
		ServerPlayer walker = server.join("Walker", false);
		// The point 100.5, 64, 100.5 is inside the first gate's box, so one tick sends the walker
		// to the Nether target.
		move(walker, Level.OVERWORLD, 100.5, 1);
		assertEquals(new Vec3(5.5, 70, 5.5), walker.position());
		// &a became green styling, so only the text shows.
		assertEquals("Незер", text(walker.bar));
		// Back in the gate, 59 ticks are not enough; the next tick sends the walker on again.
		move(walker, Level.OVERWORLD, 100.5, 59);
		assertEquals(Level.OVERWORLD, walker.level().dimension());
		server.tick(1);
		assertEquals(Level.NETHER, walker.level().dimension());
		// The second gate names a dimension the server lacks, so even past the cooldown the walker
		// stays put.
		move(walker, Level.OVERWORLD, 200.5, 61);
		assertEquals(new Vec3(200.5, 64, 200.5), walker.position());
	}

	@Test
	void closedEndSendsPlayersToSpawn() {
		ServerPlayer explorer = server.join("Explorer", false);
		// After 20 ticks in the End the player is back in the overworld.
		move(explorer, Level.END, 0, 20);
		assertEquals(Level.OVERWORLD, explorer.level().dimension());
		assertEquals("Энд пока закрыт — скоро откроем!", text(explorer.bar));
	}

	@Test
	void gateFramesBreakOnlyForAdmins() throws Exception {
		reload("{\"gates\": [{\"min\": [300, 64, 300], \"max\": [300, 65, 300]}]}");
		ServerPlayer miner = server.join("Miner", false);
		ServerPlayer boss = server.join("Boss", false);
		grant(boss, "servercore.admin");
		// 301, 66, 300 is one block past the gate's max corner on x and y and counts as frame.
		// 303, 64, 300 is three blocks out and breaks freely.
		assertFalse(server.breakBlock(miner, new BlockPos(301, 66, 300)));
		assertTrue(server.breakBlock(boss, new BlockPos(301, 66, 300)));
		assertTrue(server.breakBlock(miner, new BlockPos(303, 64, 300)));
	}

	private static String capes() throws Exception {
		return Files.readString(dir.resolve("config/vscore-capes.json"));
	}

	private static void reload(String json) throws Exception {
		Files.writeString(dir.resolve("config/vscore.json"), json);
		// A null player runs the command as the console, whose replies land in server.console.
		server.command(null, "vscore reload");
	}

	/** Puts the player at XZ, Y 64, and lets the ticks pass. */
	private static void move(ServerPlayer player, ResourceKey<Level> dimension, double xz, int ticks) {
		// xz is used for both x and z, with no movement and no rotation.
		player.teleport(new TeleportTransition(server.getLevel(dimension), new Vec3(xz, 64, xz), Vec3.ZERO, 0, 0, null));
		server.tick(ticks);
	}

	private static void grant(ServerPlayer player, String node) {
		LuckPermsStandIn.set(player.getUUID(), "permission " + node, "true");
	}

	private static void click(ServerPlayer player, int slot) {
		// Button 0 with pickup: a plain left click on the slot.
		player.containerMenu.clicked(slot, 0, ContainerInput.PICKUP, player);
	}

	private static <T> T last(List<T> items) {
		// Throws on an empty list, so a missing chat or bar line fails the test.
		return items.get(items.size() - 1);
	}

	private static String text(List<Component> lines) {
		return last(lines).getString();
	}
}
