/*
 * A request for named aspect data files at a given revision, which the server answers through
 * ServerAspectData.reply.
 */
package vellenix.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.sync.AspectDataSet;
import vellenix.aspect.sync.ServerAspectData;

public record AspectDataRequest(int revision, List<String> files) {
    public AspectDataRequest {
        // The size and key checks run on this immutable copy, so every request, including decoded
        // ones, holds at most 4096 validated keys.
        files = List.copyOf(files);
        if (files.size() > 4096) throw new IllegalArgumentException("Too many aspect files");
        files.forEach(AspectDataSet::validateKey);
    }

    public void encode(final FriendlyByteBuf buffer) {
        buffer.m_130130_(revision);
        buffer.m_130130_(files.size());
        files.forEach(key -> buffer.m_130072_(key, 512));
    }

    public static AspectDataRequest decode(final FriendlyByteBuf buffer) {
        int revision = buffer.m_130242_();
        int count = buffer.m_130242_();
        // The count is checked before the read loop, so an out-of-range count fails before any
        // keys are read; each key is read with a cap of 512.
        if (count < 0 || count > 4096) throw new IllegalArgumentException("Too many aspect files");
        var files = new ArrayList<String>();
        for (int index = 0; index < count; index++) files.add(buffer.m_130136_(512));
        return new AspectDataRequest(revision, files);
    }

    public void handle(final ServerPlayer player) {
        if (player != null) ServerAspectData.reply(player, this);
    }
}
