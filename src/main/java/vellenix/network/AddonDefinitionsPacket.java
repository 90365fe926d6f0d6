/*
 * Carries the server's research definitions to a client as gzip-compressed JSON, tagged with a
 * SHA-256 fingerprint of the aspect catalog and addon definitions. encode and decode bound the
 * payload on both sides, and send and sync deliver it. A sync for all players first applies any
 * missing automatic unlocks to each player's stored knowledge.
 */
package vellenix.network;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.OnDatapackSyncEvent;
import net.minecraftforge.network.PacketDistributor;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.data.AddonDefinitions;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinitions;

public record AddonDefinitionsPacket(String fingerprint, JsonObject research) {
    /**
     * Cap on the compressed payload in bytes, checked when encoding and used as the read limit
     * when decoding.
     */
    private static final int MAX_COMPRESSED = 1_000_000;

    /**
     * The aspect catalog and the three addon kinds are added in a fixed order, so equal data gives
     * the same hash. SHA-256 yields 32 bytes, which become 64 hex characters, the same limit used
     * for the fingerprint on the wire.
     */
    public static String fingerprintNow() {
        var data = new JsonArray();
        data.add(new Gson().toJsonTree(TCAspects.catalog().all()));
        for (var kind : List.of("wand_rods", "wand_caps", "focus_upgrades")) {
            data.add(AddonDefinitions.load(kind));
        }
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(data.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException error) {
            throw new IllegalStateException(error);
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130072_(fingerprint, 64);
        try {
            var bytes = new ByteArrayOutputStream();
            // The gzip stream must be closed before the size is read, because closing writes its
            // trailer; checking earlier would measure an incomplete stream.
            try (var zip = new GZIPOutputStream(bytes)) {
                zip.write(research.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (bytes.size() > MAX_COMPRESSED) throw new IllegalArgumentException("Research snapshot exceeds 1 MB compressed limit");
            buffer.m_130087_(bytes.toByteArray());
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    public static AddonDefinitionsPacket decode(FriendlyByteBuf buffer) {
        var fingerprint = buffer.m_130136_(64);
        try (var zip = new GZIPInputStream(new ByteArrayInputStream(buffer.m_130101_(MAX_COMPRESSED)))) {
            // Reading one byte past 8 MiB (8,388,609 bytes) tells an exactly 8,388,608-byte
            // payload apart from a larger one, and the larger one is rejected.
            var bytes = zip.readNBytes(8 * 1024 * 1024 + 1);
            if (bytes.length > 8 * 1024 * 1024) throw new IllegalArgumentException("Research snapshot too large");
            return new AddonDefinitionsPacket(fingerprint, JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException error) {
            throw new IllegalArgumentException("Invalid research snapshot", error);
        }
    }

    public static void send(final ServerPlayer player) {
        var data = ResearchDefinitions.server();
        if (data != null) TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new AddonDefinitionsPacket(fingerprintNow(), data.json()));
    }

    public static void sync(final OnDatapackSyncEvent event) {
        if (event.getPlayer() != null) send(event.getPlayer());
        else event.getPlayerList().m_11314_().forEach(player -> {
            var data = KnowledgeSavedData.get(player.f_8924_);
            if (data.snapshot(player.m_20148_()).filter(knowledge ->
                    !ResearchCatalogs.progression().missingAutomatic(knowledge).isEmpty()).isPresent()) {
                data.update(player.m_20148_(), player.m_217043_()::m_188503_, knowledge ->
                        ResearchCatalogs.progression().unlockAutomatic(knowledge, TCConfig.SERVER.disableWarp.get()));
            }
            send(player);
        });
    }
}
