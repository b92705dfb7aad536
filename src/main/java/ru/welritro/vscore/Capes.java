package ru.welritro.vscore;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

/**
 * Server-wide cape collection.
 *
 * <p>A cape with a rank is opened by the node {@code vanillastyle.cape.<id>}.
 */
final class Capes {

	/** @param rank null for a free cape, otherwise the name of the rank that opens it. */
	record Cape(String id, String name, String description, Item icon, String rank) {
		String permission() {
			return "vanillastyle.cape." + id;
		}
	}

	/** Order is the menu order. */
	static final List<Cape> ALL = List.of(
		new Cape("vanillastyle", "&#ec4899&lПлащ VanillaStyle", "Фирменный плащ сервера",
			Items.PINK_PETALS, null),
		new Cape("sakura", "&#f9a8d4Сакура", "Ветка цветущей вишни",
			Items.CHERRY_SAPLING, null),
		new Cape("night", "&#c4b5fdЗвёздная ночь", "Луна и россыпь звёзд",
			Items.AMETHYST_SHARD, null),
		new Cape("ocean", "&#67e8f9Океан", "Морские волны",
			Items.PRISMARINE_SHARD, null),
		new Cape("forest", "&#86efacЛес", "Ели на закате",
			Items.SPRUCE_SAPLING, null),
		new Cape("prohodets", "&#c4b5fdПлащ Проходца", "Лист — знак ранга Проходец",
			Items.LILAC, "Проходец"),
		new Cape("sponsor", "&#fcd34dПлащ Спонсора", "Золото и звезда Спонсора",
			Items.GOLD_INGOT, "Спонсор")
	);

	private Capes() {
	}

	static Cape byId(String id) {
		for (Cape cape : ALL) {
			if (cape.id().equals(id)) {
				return cape;
			}
		}
		return null;
	}
}
