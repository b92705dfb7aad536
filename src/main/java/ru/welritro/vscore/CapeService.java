/*
 * Keeps each player's cape choice on the server and pushes it to clients over the capes channel.
 * On join, onJoin sends the joiner a full snapshot of online players' permitted capes and then
 * broadcasts the joiner's own cape to everyone. The chest menu shows an info book, one icon per
 * cape and a remove button. A click runs choose, which saves the choice to the store and
 * broadcasts a one-player update; the menu then refills so the glint follows the equipped cape.
 */
package ru.welritro.vscore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ContainerInput;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;

/**
 * Server side of the server-wide cape system.
 *
 * <p>Ownership is always decided here, on the server ({@link #allowedCape}):
 * a player who lost the rank loses the cape on the next broadcast. Clients
 * that do not know the channel receive nothing ({@code canSend}).
 */
final class CapeService {

	/**
	 * Cape i sits at slot 10 + i, so the seven capes fill slots 10 to 16, which stay clear of
	 * slots 4 and 22.
	 */
	private static final int FIRST_CAPE_SLOT = 10;
	private static final int INFO_SLOT = 4;
	private static final int REMOVE_SLOT = 22;

	private final CapeStore store;

	CapeService(Path file) {
		this.store = new CapeStore(file);
	}

	// --- networking ---------------------------------------------------------

	void onJoin(MinecraftServer server, ServerPlayer joined) {
		// The snapshot only holds players whose stored cape still passes allowedCape, so capes
		// from a lost rank are left out.
		Map<UUID, String> all = new HashMap<>();
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			String cape = allowedCape(p);
			if (cape != null) {
				all.put(p.getUUID(), cape);
			}
		}
		// replaceAll is true here, marking the map as the complete set rather than a single
		// change.
		send(joined, new CapePayload(true, all));

		// Other players learn the joiner's cape through a one-player update; nothing is sent if
		// the joiner has no permitted cape.
		String own = allowedCape(joined);
		if (own != null) {
			broadcast(server, joined.getUUID(), own);
		}
	}

	/** The cape the player actually has right now: stored AND still allowed. */
	private String allowedCape(ServerPlayer player) {
		String id = store.get(player.getUUID());
		Capes.Cape cape = id == null ? null : Capes.byId(id);
		// A stored "sponsor" for a player without vanillastyle.cape.sponsor gives null, as does an
		// id missing from Capes; a free cape returns its id.
		return cape != null && (cape.rank() == null || Perms.has(player, cape.permission())) ? id : null;
	}

	private static void send(ServerPlayer player, CapePayload payload) {
		if (ServerPlayNetworking.canSend(player, CapePayload.TYPE)) {
			ServerPlayNetworking.send(player, payload);
		}
	}

	private static void broadcast(MinecraftServer server, UUID who, String id) {
		// A removal (null) is sent as an empty string, which the client reads as "no cape"; Map.of
		// would reject a null value.
		CapePayload payload = new CapePayload(false, Map.of(who, id == null ? "" : id));
		for (ServerPlayer p : server.getPlayerList().getPlayers()) {
			send(p, payload);
		}
	}

	// --- menu ---------------------------------------------------------------

	void open(ServerPlayer player) {
		player.openMenu(new SimpleMenuProvider(
			(id, inventory, p) -> new Menu(id, inventory, (ServerPlayer) p),
			LegacyText.parse("&#ec4899&lПлащи &8· &7VanillaStyle")));
	}

	private ItemStack icon(ServerPlayer player, Capes.Cape cape) {
		boolean unlocked = cape.rank() == null || Perms.has(player, cape.permission());
		// Equipped compares against the raw stored id, not allowedCape, so a locked cape that is
		// still stored shows as equipped.
		boolean equipped = cape.id().equals(store.get(player.getUUID()));

		ItemStack stack = new ItemStack(cape.icon());
		stack.set(DataComponents.CUSTOM_NAME, line(cape.name()));

		List<Component> lore = new ArrayList<>();
		lore.add(line("&7" + cape.description()));
		if (cape.rank() != null) {
			// Only the "Проходец" rank gets the " и выше" suffix.
			lore.add(line("&7Для ранга «" + cape.rank() + "»"
				+ ("Проходец".equals(cape.rank()) ? " и выше" : "")));
		}
		lore.add(Component.empty());
		lore.add(line(equipped ? "&#ec4899● Надет" : unlocked ? "&#86efac● Доступен" : "&#f87171● Закрыт"));
		lore.add(line(equipped ? "&#f9a8d4▶ Нажми, чтобы снять"
			: unlocked ? "&#f9a8d4▶ Нажми, чтобы надеть" : "&8Открывается рангом"));
		stack.set(DataComponents.LORE, new ItemLore(lore));

		if (equipped) { // enchant glint = "this one is on"
			stack.set(DataComponents.ENCHANTMENT_GLINT_OVERRIDE, true);
		}
		return stack;
	}

	private static Component line(String legacy) {
		// Item names and lore render in italics by default, so italic is switched off explicitly.
		return LegacyText.parse(legacy).withStyle(s -> s.withItalic(false));
	}

	private static ItemStack named(ItemStack stack, String name, String... lore) {
		stack.set(DataComponents.CUSTOM_NAME, line(name));
		List<Component> lines = new ArrayList<>();
		for (String l : lore) {
			lines.add(line(l));
		}
		stack.set(DataComponents.LORE, new ItemLore(lines));
		return stack;
	}

	private void fill(Container container, ServerPlayer player) {
		// Clearing first means a refill never leaves icons from an earlier fill behind.
		container.clearContent();
		container.setItem(INFO_SLOT, named(new ItemStack(Items.BOOK),
			"&#ec4899&lПлащи VanillaStyle",
			"&7Нажми на плащ, чтобы надеть его.",
			"&7Нажми ещё раз — плащ снимется.",
			"",
			"&7Плащ видят все игроки со сборкой",
			"&7VanillaStyle — и на элитрах тоже."));

		for (int i = 0; i < Capes.ALL.size(); i++) {
			container.setItem(FIRST_CAPE_SLOT + i, icon(player, Capes.ALL.get(i)));
		}
		container.setItem(REMOVE_SLOT, named(new ItemStack(Items.SHEARS), "&#f472b6Снять плащ"));
	}

	/** Clicking the same cape again takes it off. */
	private void choose(ServerPlayer player, int slot) {
		String id;
		if (slot == REMOVE_SLOT) {
			id = null;
		} else {
			int index = slot - FIRST_CAPE_SLOT;
			// A slot outside the cape range, such as the info slot 4 (index -6), does nothing.
			if (index < 0 || index >= Capes.ALL.size()) {
				return;
			}
			Capes.Cape cape = Capes.ALL.get(index);
			if (cape.rank() != null && !Perms.has(player, cape.permission())) {
				player.sendSystemMessage(LegacyText.parse(
					"&#f87171Этот плащ открывается рангом «" + cape.rank() + "»"), true);
				return;
			}
			// Toggle: clicking the cape already stored yields null, which removes it.
			id = cape.id().equals(store.get(player.getUUID())) ? null : cape.id();
		}

		// The store is written before the broadcast; set(null) deletes the entry and rewrites the
		// file.
		store.set(player.getUUID(), id);
		broadcast(player.level().getServer(), player.getUUID(), id);
		player.level().playSound(null, player.blockPosition(),
			SoundEvents.ARMOR_EQUIP_ELYTRA.value(), SoundSource.PLAYERS, 0.6f, 1.2f);
		player.sendSystemMessage(LegacyText.parse(id == null
			? "&7Плащ снят" : "&7Надет: " + Capes.byId(id).name()), true);
	}

	private final class Menu extends ChestMenu {

		private final ServerPlayer viewer;
		private final Container buttons;

		Menu(int id, Inventory inventory, ServerPlayer viewer) {
			// Twenty-seven slots match the three rows of GENERIC_9x3.
			this(id, inventory, viewer, new SimpleContainer(27));
		}

		private Menu(int id, Inventory inventory, ServerPlayer viewer, Container buttons) {
			super(MenuType.GENERIC_9x3, id, inventory, buttons, 3);
			this.viewer = viewer;
			this.buttons = buttons;
			fill(buttons, viewer);
		}

		@Override
		public void clicked(int slot, int button, ContainerInput input, Player player) {
			// Slots 0 to 26 are the buttons; higher indices belong to the player's inventory and
			// change nothing.
			if (slot >= 0 && slot < 27) {
				choose(viewer, slot);
				fill(buttons, viewer); // re-read the data: the equipped glint has moved
			}
			// This resends the whole container on every click, so any item the client moved snaps
			// back to the server's state.
			broadcastFullState();
		}

		@Override
		public ItemStack quickMoveStack(Player player, int slot) {
			// Returning EMPTY makes shift-click move nothing out of the menu.
			return ItemStack.EMPTY;
		}

		@Override
		public boolean stillValid(Player player) {
			return true;
		}
	}
}
