// Stand-in for Minecraft's sound events.
package net.minecraft.sounds;

public final class SoundEvents {
	public static final Holder<String> ARMOR_EQUIP_ELYTRA = new Holder<>("item.armor.equip_elytra");

	public record Holder<T>(T value) {
	}
}
