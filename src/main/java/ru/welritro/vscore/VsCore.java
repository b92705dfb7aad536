/*
 * Fabric server entry point that loads Settings from the config directory, then registers payload
 * types, chat and connection hooks, commands, a block-break guard and an end-of-tick handler. The
 * settings field is replaced wholesale by /vscore reload, and every handler reads it at call time,
 * so new gates and messages apply without re-registering. The ticks counter and gateCooldown map
 * are shared by tick(), which writes them, and the disconnect hook, which drops a player's entry.
 * Gate geometry from dimension() and box() serves both the teleport check in tick() and the
 * block-break guard.
 */
package ru.welritro.vscore;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side of vscore: gates, a closable End, formatted chat, join and
 * leave lines, lobby and cape commands.
 */
public final class VsCore implements ModInitializer {

    static final Logger LOG = LoggerFactory.getLogger("vscore");

    /**
     * At the standard 20 server ticks per second this is three seconds in which gates ignore a
     * player who has just passed one.
     */
    private static final int GATE_COOLDOWN_TICKS = 60;

    private final Path configFile =
            FabricLoader.getInstance().getConfigDir().resolve("vscore.json");

    /**
     * Maps a player to the tick count before which gates skip them; compared against ticks in
     * tick().
     */
    private final Map<UUID, Integer> gateCooldown = new HashMap<>();

    private final CapeService capes = new CapeService(
            FabricLoader.getInstance().getConfigDir().resolve("vscore-capes.json"));

    private Settings settings;
    private MinecraftServer server;
    /**
     * Counts end-of-server ticks; drives both the gate cooldown and the once-per-second End check.
     */
    private int ticks;

    @Override
    public void onInitialize() {
        // Loaded before any handler is registered, because the handlers and the startup log below
        // dereference settings.
        settings = Settings.load(configFile);

        // Clientbound payloads for proxy switching and capes.
        PayloadTypeRegistry.clientboundPlay()
                .register(ProxyPayload.TYPE, ProxyPayload.CODEC);
        PayloadTypeRegistry.clientboundPlay()
                .register(CapePayload.TYPE, CapePayload.CODEC);

        ServerLifecycleEvents.SERVER_STARTED.register(s -> server = s);

        ServerPlayConnectionEvents.JOIN.register((handler, sender, s) ->
                capes.onJoin(s, handler.getPlayer()));

        // Vanilla chat is cancelled and replaced by our own formatted broadcast.
        ServerMessageEvents.ALLOW_CHAT_MESSAGE.register((message, sender, params) -> {
            // getString flattens the decorated component to plain text, so any styling in it is
            // dropped before reformatting.
            broadcastChat(sender, message.decoratedContent().getString());
            // Returning false stops the vanilla chat broadcast; the line sent by broadcastChat is
            // the only one players see.
            return false;
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, s) ->
                s.getPlayerList().broadcastSystemMessage(
                        Component.literal("+ ").withStyle(ChatFormatting.GREEN)
                                .append(LegacyText.parse(Perms.displayName(handler.getPlayer()))), false));
        ServerPlayConnectionEvents.DISCONNECT.register((handler, s) -> {
            // Dropping the entry keeps the map from growing with departed players and lets a
            // rejoining player use gates at once.
            gateCooldown.remove(handler.getPlayer().getUUID());
            s.getPlayerList().broadcastSystemMessage(
                    Component.literal("- ").withStyle(ChatFormatting.RED)
                            .append(LegacyText.parse(Perms.displayName(handler.getPlayer()))), false);
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
                registerCommands(dispatcher));

        ServerTickEvents.END_SERVER_TICK.register(this::tick);
        // Returning true allows the break: non-server players and blocks away from gates always
        // may; blocks at a gate only for holders of servercore.admin.
        PlayerBlockBreakEvents.BEFORE.register((level, player, pos, state, blockEntity) ->
                !(player instanceof ServerPlayer sp)
                        || !insideGateFrame(level, pos) || Perms.has(sp, "servercore.admin"));

        LOG.info("VsCore ready: {} gate(s), End closed: {}",
                settings.gates.size(), settings.endClosed);
    }

    /**
     * Lowercases messages with at least six letters of which more than 60%
     * are upper case, keeping the first letter capitalised.
     */
    static String calmCaps(String text) {
        // Example: "HELLO WORLd" has 10 letters, 9 upper; 90 > 60, so it becomes "Hello world".
        // "HELLO world" has 5 upper; 50 <= 60 keeps it unchanged.
        int letters = 0;
        int upper = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetter(c)) {
                letters++;
                if (Character.isUpperCase(c)) upper++;
            }
        }
        // Integer cross-multiplication avoids floating point; exactly 60% upper case is left
        // alone, as is any shout of five letters or fewer.
        if (letters < 6 || upper * 10 <= letters * 6) return text;
        String lower = text.toLowerCase(Locale.ROOT);
        for (int i = 0; i < lower.length(); i++) {
            if (Character.isLetter(lower.charAt(i))) {
                return lower.substring(0, i)
                        + Character.toUpperCase(lower.charAt(i))
                        + lower.substring(i + 1);
            }
        }
        return lower; // digits, punctuation: nothing to capitalise
    }

    private void broadcastChat(ServerPlayer sender, String text) {
        // Builds name (legacy colour codes parsed), a pink separator, then the calmed message in
        // white.
        MutableComponent line = LegacyText.parse(Perms.displayName(sender))
                .append(Component.literal(" » ")
                        .withStyle(s -> s.withColor(TextColor.fromRgb(0xEC4899))))
                .append(Component.literal(calmCaps(text)).withStyle(ChatFormatting.WHITE));
        // Sent as a system chat line to every player rather than as a signed chat message.
        sender.level().getServer().getPlayerList().broadcastSystemMessage(line, false);
    }

    private void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The requires check hides /gm from the console and from players without servercore.gm.
        dispatcher.register(Commands.literal("gm")
                .requires(src -> src.getPlayer() != null
                        && Perms.has(src.getPlayer(), "servercore.gm"))
                .executes(this::toggleGameMode));

        // Each alias reads settings.lobbyServer at execution time, so a reload changes the target
        // for all three.
        for (String name : new String[]{"hub", "lobby", "l"}) {
            dispatcher.register(Commands.literal(name)
                    .requires(src -> src.getPlayer() != null)
                    .executes(ctx -> {
                        ServerPlayNetworking.send(ctx.getSource().getPlayerOrException(),
                                ProxyPayload.connect(settings.lobbyServer));
                        return 1;
                    }));
        }

        // All three aliases open the same cape menu through CapeService.
        for (String name : new String[]{"capes", "cape", "plashi"}) {
            dispatcher.register(Commands.literal(name)
                    .requires(src -> src.getPlayer() != null)
                    .executes(ctx -> {
                        capes.open(ctx.getSource().getPlayerOrException());
                        return 1;
                    }));
        }

        // Console sources have no player and pass; players need servercore.admin.
        dispatcher.register(Commands.literal("vscore")
                .requires(src -> src.getPlayer() == null
                        || Perms.has(src.getPlayer(), "servercore.admin"))
                .then(Commands.literal("reload").executes(ctx -> {
                    // Only settings is replaced; existing gate cooldowns stay in effect.
                    settings = Settings.load(configFile);
                    ctx.getSource().sendSuccess(() -> Component.literal(
                            "VsCore: " + settings.gates.size() + " gate(s) loaded"), false);
                    return 1;
                })));
    }

    /** Toggles the player between survival and creative. */
    private int toggleGameMode(CommandContext<CommandSourceStack> ctx)
            throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        // Any mode other than creative, including adventure or spectator, switches to creative;
        // only creative switches to survival.
        boolean creative = player.gameMode() == GameType.CREATIVE;
        player.setGameMode(creative ? GameType.SURVIVAL : GameType.CREATIVE);
        player.sendSystemMessage(LegacyText.parse(creative
                ? "&7Режим: &aвыживание"
                : "&7Режим: &dкреатив"));
        return 1;
    }

    private static ResourceKey<Level> dimension(String id) {
        // Built fresh on each call and compared by equals with level dimension keys.
        return ResourceKey.create(Registries.DIMENSION, Identifier.parse(id));
    }

    /**
     * Example: min (0,64,0), max (2,66,0) gives a box from 0..3, 64..67, 0..1, covering all nine
     * blocks.
     */
    private static AABB box(Settings.Gate gate) {
        // Gate max corner is the block position; occupy the whole block.
        return new AABB(gate.min[0], gate.min[1], gate.min[2],
                gate.max[0] + 1, gate.max[1] + 1, gate.max[2] + 1);
    }

    /** Whether the block lies within one block of a gate in the same dimension. */
    private boolean insideGateFrame(Level level, BlockPos pos) {
        // inflate(1) adds one block on every side; a block just outside the gate has its centre
        // 0.5 inside the grown box, while a block two away has its centre 0.5 outside.
        for (Settings.Gate gate : settings.gates) {
            if (level.dimension().equals(dimension(gate.dimension))
                    && box(gate).inflate(1).contains(Vec3.atCenterOf(pos))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sends players out of a closed End and through gates they touch, with a
     * cooldown after each gate pass.
     */
    private void tick(MinecraftServer s) {
        ticks++;
        for (ServerPlayer player : s.getPlayerList().getPlayers()) {
            // Checked only every 20th tick, yet regardless of cooldown; continue skips gate
            // handling for a player just sent out of the End.
            if (settings.endClosed && ticks % 20 == 0
                    && player.level().dimension().equals(Level.END)) {
                send(s, player, settings.spawn);
                player.sendSystemMessage(LegacyText.parse(settings.endClosedMessage), true);
                continue;
            }

            Integer until = gateCooldown.get(player.getUUID());
            // Still cooling down while the stored tick is ahead of the counter.
            if (until != null && until > ticks) continue;

            for (Settings.Gate gate : settings.gates) {
                // inflate(0.3) makes a gate fire when the player's box comes within 0.3 blocks of
                // it, not only on overlap.
                if (player.level().dimension().equals(dimension(gate.dimension))
                        && box(gate).inflate(0.3).intersects(player.getBoundingBox())) {
                    // Set before send, so a gate whose target dimension is missing retries and
                    // logs only once per cooldown instead of every tick.
                    gateCooldown.put(player.getUUID(), ticks + GATE_COOLDOWN_TICKS);
                    // The gate message appears in the action bar only when the teleport happened
                    // and the message has text.
                    if (send(s, player, gate.target) && !gate.message.isBlank()) {
                        player.sendSystemMessage(LegacyText.parse(gate.message), true);
                    }
                    // Only the first matching gate in list order is used per tick.
                    break;
                }
            }
        }
    }

    /**
     * Returns false without moving the player when the target dimension is not loaded on this
     * server.
     */
    private static boolean send(MinecraftServer s, ServerPlayer player, Settings.Point to) {
        ServerLevel level = s.getLevel(dimension(to.dimension));
        if (level == null) {
            LOG.warn("Unknown dimension in vscore.json: {}", to.dimension);
            return false;
        }
        // Teleports with zero velocity, the configured yaw and pitch, and no post-teleport action.
        player.teleport(new TeleportTransition(level,
                new Vec3(to.x, to.y, to.z), Vec3.ZERO,
                to.yaw, to.pitch, TeleportTransition.DO_NOTHING));
        return true;
    }
}
