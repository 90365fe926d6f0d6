/*
 * One frame of a chunked aspect-data transfer, tagged with a revision, a manifest flag and its
 * position among count frames.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;

public record AspectDataFrame(int revision, boolean manifest, int index, int count, byte[] bytes) {
    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130130_(revision);
        buffer.writeBoolean(manifest);
        buffer.m_130130_(index);
        buffer.m_130130_(count);
        buffer.m_130087_(bytes);
    }

    public static AspectDataFrame decode(final FriendlyByteBuf buffer) {
        int revision = buffer.m_130242_();
        boolean manifest = buffer.readBoolean();
        int index = buffer.m_130242_();
        int count = buffer.m_130242_();
        // With count 3, indices 0 to 2 pass and 3 is rejected. At most 256 frames are allowed, and
        // each frame's bytes are read with a cap of 65536.
        if (count < 1 || count > 256 || index < 0 || index >= count) {
            throw new IllegalArgumentException("Invalid aspect sync frame");
        }
        return new AspectDataFrame(revision, manifest, index, count, buffer.m_130101_(65536));
    }
}
