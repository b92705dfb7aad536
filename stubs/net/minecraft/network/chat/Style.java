// Stand-in for Minecraft's text style.
package net.minecraft.network.chat;

import java.util.*;

import net.minecraft.ChatFormatting;

public record Style(TextColor color, Set<ChatFormatting> formats) {
	public static final Style EMPTY = new Style(null, Set.of());

	public Style withColor(TextColor color) {
		return new Style(color, formats);
	}

	public Style withItalic(boolean italic) {
		return with(ChatFormatting.ITALIC, italic);
	}

	public Style applyFormat(ChatFormatting format) {
		if (format == ChatFormatting.RESET) {
			return EMPTY;
		}
		return format.isFormat() ? with(format, true) : withColor(TextColor.fromRgb(format.getColor()));
	}

	private Style with(ChatFormatting format, boolean on) {
		Set<ChatFormatting> set = EnumSet.noneOf(ChatFormatting.class);
		set.addAll(formats);
		if (on) {
			set.add(format);
		} else {
			set.remove(format);
		}
		return new Style(color, set);
	}
}
