// Stand-in for Minecraft's stream codec.
package net.minecraft.network.codec;

import java.util.function.*;

public record StreamCodec<B, V>(BiConsumer<V, B> encoder, Function<B, V> decoder) {
	public void encode(B buf, V value) {
		encoder.accept(value, buf);
	}

	public V decode(B buf) {
		return decoder.apply(buf);
	}
}
