package ru.welritro.vscore.client;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import ru.welritro.vscore.CapePayload;

/**
 * Client side of the capes: remembers which cape id every player should
 * wear.
 */
public final class VsCoreClient implements ClientModInitializer {

    /**
     * Concurrent map, since cape() may be called from a thread other than the one applying
     * payloads.
     */
    private static final Map<UUID, String> CAPES = new ConcurrentHashMap<>();

    /** Cape id of the player, or null if none is known. */
    public static String cape(UUID player) {
        return CAPES.get(player);
    }

    @Override
    public void onInitializeClient() {
        ClientPlayNetworking.registerGlobalReceiver(CapePayload.TYPE, (payload, context) -> {
            // A replaceAll payload is a full snapshot. Others only change the listed players.
            if (payload.replaceAll()) CAPES.clear();
            payload.capes().forEach((uuid, id) -> {
                // An empty id means the player no longer wears a cape.
                if (id.isEmpty()) CAPES.remove(uuid);
                else CAPES.put(uuid, id);
            });
        });

        // Prevents capes from one server showing on the next.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CAPES.clear());
    }
}
