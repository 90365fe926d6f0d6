/*
 * Tells clients within 32 blocks of a consumer position that essentia came to it from a source
 * position, along with a color. The source is not sent as a full position; it travels as a
 * per-axis offset from the consumer, and decode rebuilds it.
 */
package vellenix.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.network.PacketDistributor;

public record EssentiaSourcePacket(ResourceLocation dimension, BlockPos consumer, BlockPos source, int color) {
    /**
     * Differences are taken in long, so coordinates far apart cannot overflow int before the 127
     * check.
     */
    public EssentiaSourcePacket {
        consumer = consumer.m_7949_();
        source = source.m_7949_();
        // The source is sent as a signed byte offset from the consumer
        if (Math.abs((long) consumer.m_123341_() - source.m_123341_()) > 127L || Math.abs((long) consumer.m_123342_() - source.m_123342_()) > 127L
            || Math.abs((long) consumer.m_123343_() - source.m_123343_()) > 127L) {
            throw new IllegalArgumentException("Essentia source offset outside packet range");
        }
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(dimension);
        buf.m_130064_(consumer);
        // Color goes before the offsets, and decode reads it in that same place.
        buf.writeInt(color);
        // The offset is consumer minus source: consumer x 100 and source x 97 writes 3.
        buf.writeByte(consumer.m_123341_() - source.m_123341_());
        buf.writeByte(consumer.m_123342_() - source.m_123342_());
        buf.writeByte(consumer.m_123343_() - source.m_123343_());
    }

    public static EssentiaSourcePacket decode(FriendlyByteBuf buf) {
        var dim = buf.m_130281_();
        var consumer = buf.m_130135_();
        int color = buf.readInt();
        // Arguments are read left to right as x, y, z, and negating each byte undoes the
        // subtraction: 100 + (-3) gives back 97.
        return new EssentiaSourcePacket(dim,consumer,consumer.m_7918_(-buf.readByte(),-buf.readByte(),-buf.readByte()),color);
    }

    public static void send(ServerLevel level, BlockPos consumer, BlockPos source, int color) {
        // The dimension id is taken from the level, so the client can match the packet to its
        // world.
        var packet = new EssentiaSourcePacket(level.m_46472_().m_135782_(),consumer,source,color);
        TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(
            () -> new PacketDistributor.TargetPoint(consumer.m_123341_(), consumer.m_123342_(), consumer.m_123343_(), 32.0D, level.m_46472_())), packet);
    }
}
