// Stand-in for Minecraft's menu types.
package net.minecraft.world.inventory;

public enum MenuType {
	GENERIC_9x3
}
