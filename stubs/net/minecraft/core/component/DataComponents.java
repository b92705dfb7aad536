// Stand-in for Minecraft's data components: those the mod sets.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.component.ItemLore;

public final class DataComponents {
	public static final Type<Component> CUSTOM_NAME = new Type<>();
	public static final Type<ItemLore> LORE = new Type<>();
	public static final Type<Boolean> ENCHANTMENT_GLINT_OVERRIDE = new Type<>();

	public static final class Type<T> {
	}
}
