/*
 * One chunk of aspect-editor save data for a session token, placed by index among count chunks.
 * decode accepts at most 3 * 8192 = 24576 bytes per chunk.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record AspectEditorSave(UUID token, int index, int count, byte[] bytes) {
    public static void encode(final AspectEditorSave packet, final FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.token);
        buffer.m_130130_(packet.index);
        buffer.m_130130_(packet.count);
        buffer.m_130087_(packet.bytes);
    }

    public static AspectEditorSave decode(final FriendlyByteBuf buffer) {
        return new AspectEditorSave(buffer.m_130259_(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.m_130101_(3 * 8192));
    }
}
