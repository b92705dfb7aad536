// Stand-in for Minecraft's item stack.
package net.minecraft.world.item;

import java.util.*;

import net.minecraft.core.component.DataComponents;

public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack(null);

	private final Item item;
	private final Map<DataComponents.Type<?>, Object> components = new HashMap<>();

	public ItemStack(Item item) {
		this.item = item;
	}

	public Item getItem() {
		return item;
	}

	/**
	 * Has no count; Minecraft's isEmpty also checks air and count.
	 */
	public boolean isEmpty() {
		return item == null;
	}

	public <T> void set(DataComponents.Type<T> type, T value) {
		components.put(type, value);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(DataComponents.Type<T> type) {
		return (T) components.get(type);
	}
}
