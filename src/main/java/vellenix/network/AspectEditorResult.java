/*
 * Reports the result of an aspect-editor action for a session token: a success flag, a message
 * limited to 1024 and a next name limited to 64. The reads in decode must mirror the writes in
 * encode field by field.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record AspectEditorResult(UUID token, boolean success, String message, String nextName) {
    public static void encode(final AspectEditorResult packet, final FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.token);
        buffer.writeBoolean(packet.success);
        buffer.m_130072_(packet.message, 1024);
        buffer.m_130072_(packet.nextName, 64);
    }

    public static AspectEditorResult decode(final FriendlyByteBuf buffer) {
        return new AspectEditorResult(buffer.m_130259_(), buffer.readBoolean(),
                buffer.m_130136_(1024), buffer.m_130136_(64));
    }
}
