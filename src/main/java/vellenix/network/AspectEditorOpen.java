/*
 * Carries an aspect-editor session token and a default name. encode and decode handle the fields
 * in the same order, with a limit of 64 on the name.
 */
package vellenix.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

public record AspectEditorOpen(UUID token, String defaultName) {
    public static void encode(final AspectEditorOpen packet, final FriendlyByteBuf buffer) {
        buffer.m_130077_(packet.token);
        buffer.m_130072_(packet.defaultName, 64);
    }

    public static AspectEditorOpen decode(final FriendlyByteBuf buffer) {
        return new AspectEditorOpen(buffer.m_130259_(), buffer.m_130136_(64));
    }
}
