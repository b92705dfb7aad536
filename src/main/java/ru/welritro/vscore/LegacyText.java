package ru.welritro.vscore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;

/**
 * Text with {@code &} codes, as in Minecraft's legacy {@code §} format, plus
 * {@code &#rrggbb} hex colours. A colour ends the formats before it; an
 * {@code &} that starts no code stays as text.
 */
final class LegacyText {

	private static final Pattern CODE = Pattern.compile("&(?:#(\\p{XDigit}{6})|([0-9a-fk-or]))");

	private LegacyText() {
	}

	static MutableComponent parse(String text) {
		MutableComponent out = Component.empty();
		Style style = Style.EMPTY;
		Matcher code = CODE.matcher(text);
		int from = 0;
		while (code.find()) {
			append(out, text.substring(from, code.start()), style);
			from = code.end();
			if (code.group(1) != null) {
				style = Style.EMPTY.withColor(TextColor.fromRgb(Integer.parseInt(code.group(1), 16)));
			} else {
				ChatFormatting format = ChatFormatting.getByCode(code.group(2).charAt(0));
				style = (format.isFormat() ? style : Style.EMPTY).applyFormat(format);
			}
		}
		append(out, text.substring(from), style);
		return out;
	}

	private static void append(MutableComponent out, String text, Style style) {
		if (!text.isEmpty()) {
			out.append(Component.literal(text).setStyle(style));
		}
	}
}
