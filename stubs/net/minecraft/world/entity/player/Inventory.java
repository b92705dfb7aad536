// Stand-in for Minecraft's player inventory.
package net.minecraft.world.entity.player;

public final class Inventory {
}
