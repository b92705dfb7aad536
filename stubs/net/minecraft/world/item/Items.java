// Stand-in for Minecraft's items: those the mod shows.
package net.minecraft.world.item;

public final class Items {
	public static final Item BOOK = new Item("book");
	public static final Item SHEARS = new Item("shears");
	public static final Item PINK_PETALS = new Item("pink_petals");
	public static final Item CHERRY_SAPLING = new Item("cherry_sapling");
	public static final Item AMETHYST_SHARD = new Item("amethyst_shard");
	public static final Item PRISMARINE_SHARD = new Item("prismarine_shard");
	public static final Item SPRUCE_SAPLING = new Item("spruce_sapling");
	public static final Item LILAC = new Item("lilac");
	public static final Item GOLD_INGOT = new Item("gold_ingot");
}
