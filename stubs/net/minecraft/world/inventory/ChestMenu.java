// Stand-in for Minecraft's chest menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.*;
import net.minecraft.world.item.ItemStack;

public abstract class ChestMenu {
	private final Container container;

	protected ChestMenu(MenuType type, int id, Inventory inventory, Container container, int rows) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}

	public abstract void clicked(int slot, int button, ContainerInput input, Player player);

	public abstract ItemStack quickMoveStack(Player player, int slot);

	public abstract boolean stillValid(Player player);

	/**
	 * Empty here; Minecraft resends all slots and the carried item.
	 */
	public void broadcastFullState() {
	}
}
