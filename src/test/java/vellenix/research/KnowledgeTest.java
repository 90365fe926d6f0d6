/*
 * Tests a player's knowledge record in three places: the per-player saved data, the NBT codec and
 * the sync to a client receiver. The saved data commits changes with a revision counter. The NBT
 * codec lists problems instead of failing, and a separate test covers the reader for legacy stack
 * text. The sync helper collects only the messages that KnowledgeSync.flushBeforeScreen adds to
 * the channel's sent list. It encodes each one, decodes it with the decoder the channel has
 * registered, and feeds the frame to a receiver, so the test sees what a client would apply.
 * TestMod.load runs once before all tests.
 */
package vellenix.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.network.KnowledgePacket;
import vellenix.network.TCNetwork;
import vellenix.research.sync.KnowledgeSnapshot;
import vellenix.research.sync.KnowledgeTransfer;

/** A player's knowledge: stored per player, saved as NBT and sent to the player's client. */
class KnowledgeTest {
    @BeforeAll
    static void load() { TestMod.load(); }

    @Test
    void grantedKnowledgeIsSavedAndSentToThePlayer() {
        // The instance initializer puts one ServerLevel, keyed by Level.f_46428_, into the
        // server's levels before anything reads them; the fake player below is built on the
        // server's level.
        MinecraftServer server = new MinecraftServer(Thread.currentThread(), null, null, null) {{
            levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        }};
        ServerPlayer player = new FakePlayer(server.m_129783_(), new GameProfile(UUID.randomUUID(), "Knower"));
        UUID id = player.m_20148_();
        AspectCatalog catalog = TCAspects.catalog();
        Aspect lux = catalog.require("lux");
        KnowledgeSavedData data = KnowledgeSavedData.get(server);
        // The first record rolls 15 + 2 for every primal.
        data.update(id, bound -> 2, knowledge -> knowledge.rememberResearch("ASPECTS") && knowledge.changePool(lux, (short) 3));

        // Reads back through load the tag that m_7176_ fills, so the checks below see what
        // survives a save, not the live record.
        PlayerKnowledge restored = KnowledgeSavedData.load(data.m_7176_(new CompoundTag()), catalog).snapshot(id).orElseThrow();
        assertEquals(Set.of("ASPECTS"), restored.researchMarkers());
        Map<Aspect, Integer> pools = new HashMap<>(Map.of(lux, 3));
        // All six primals share 17, and lux, which is not among them, has only the 3 from
        // changePool, so the expected map has seven entries.
        for (String primal : List.of("aer", "ignis", "terra", "aqua", "ordo", "perditio")) pools.put(catalog.require(primal), 17);
        assertEquals(pools, restored.knownAspects());

        try {
            // The receiver starts with nothing, so the first flush is expected to send a single
            // reset frame.
            var receiver = new KnowledgeTransfer.Receiver(id);
            var frames = sync(player, receiver);
            assertEquals(1, frames.size());
            assertTrue(frames.get(0).reset());
            // Both sides are compared as written tags, so the check covers every field. The client
            // snapshot is first turned back into knowledge with the catalog.
            assertEquals(KnowledgeNbt.write(data.snapshot(id).orElseThrow()), KnowledgeNbt.write(receiver.snapshot().orElseThrow().toKnowledge(catalog)));
            // A change goes out as a delta on top of what the client has; no change sends nothing.
            data.update(id, bound -> 0, knowledge -> knowledge.forgetResearch("ASPECTS"));
            frames = sync(player, receiver);
            assertEquals(1, frames.size());
            // A removal travels as an Edit of the research key with a null value; nothing else
            // changed, so it is the only edit in the frame.
            assertEquals(List.of(new KnowledgeTransfer.Edit(new KnowledgeSnapshot.Key(KnowledgeSnapshot.Field.RESEARCH, "ASPECTS"), null)), frames.get(0).edits());
            assertEquals(KnowledgeNbt.write(data.snapshot(id).orElseThrow()), KnowledgeNbt.write(receiver.snapshot().orElseThrow().toKnowledge(catalog)));
            // A flush with no change in between yields no frames, so the sync is shown to track
            // what this receiver already holds.
            assertEquals(List.of(), sync(player, receiver));
        } finally {
            // In finally, so the fake player is logged out of KnowledgeSync even when an assertion
            // above throws.
            KnowledgeSync.logout(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
    }

    // Every commit raises the revision by one; a throwing change commits nothing; replace is compare-and-set.
    @Test
    void recordsChangeOnlyByWholeCommits() {
        var data = new KnowledgeSavedData(TCAspects.catalog());
        var aer = TCAspects.catalog().require("aer");
        UUID id = UUID.randomUUID();
        // ensure creates the record only once. The second call, with a different bound, changes
        // nothing, so the revision stays 1 and aer keeps 15 + 4 = 19.
        data.ensure(id, bound -> 4);
        data.ensure(id, bound -> 0);
        assertEquals(1, data.revision(id));
        assertEquals(19, data.snapshot(id).orElseThrow().pool(aer));
        // LOST is remembered before the throw, yet the checks below find neither it nor a new
        // revision, and the IllegalStateException reaches the caller.
        assertThrows(IllegalStateException.class, () -> data.update(id, bound -> 0, knowledge -> {
            knowledge.rememberResearch("LOST");
            throw new IllegalStateException("refused");
        }));
        assertEquals(1, data.revision(id));
        assertEquals(Set.of(), data.snapshot(id).orElseThrow().researchMarkers());
        // This commit succeeds, update gives back true, and the revision goes from 1 to 2.
        assertEquals(true, data.update(id, bound -> 0, knowledge -> knowledge.rememberResearch("KEPT")));
        assertEquals(2, data.revision(id));

        // The snapshot is a separate copy, so editing it leaves the stored markers at KEPT alone.
        PlayerKnowledge edited = data.snapshot(id).orElseThrow();
        edited.rememberResearch("EDITED");
        assertEquals(Set.of("KEPT"), data.snapshot(id).orElseThrow().researchMarkers());
        // A replace that expects the stale revision 1 is refused and changes nothing. With the
        // current revision 2 it commits the edited copy, and the revision becomes 3.
        assertFalse(data.replace(id, 1, edited));
        assertEquals(2, data.revision(id));
        assertTrue(data.replace(id, 2, edited));
        assertEquals(3, data.revision(id));
        assertEquals(Set.of("KEPT", "EDITED"), data.snapshot(id).orElseThrow().researchMarkers());
    }

    // Short pools (down to -32768), enhanced scans and warp come back as written; an unreadable pool is reported and skipped.
    @Test
    void nbtReadsBackWhatItWroteAndReportsTheRest() {
        AspectCatalog catalog = TCAspects.catalog();
        var knowledge = new PlayerKnowledge(catalog);
        knowledge.setPool(catalog.require("lux"), Short.MIN_VALUE);
        knowledge.rememberScan(PlayerKnowledge.ScanKind.ENTITY, "#Thaumcraft.Pech");
        knowledge.rememberResearch("ASPECTS");
        knowledge.setWarp(PlayerKnowledge.WarpKind.STICKY, 5);
        knowledge.setWarpCounter(9);
        CompoundTag tag = KnowledgeNbt.write(knowledge);
        var read = KnowledgeNbt.read(tag, catalog);
        assertEquals(List.of(), read.problems());
        // Writing the read result again must give an equal tag, so nothing set above is lost or
        // altered by the round trip.
        assertEquals(tag, KnowledgeNbt.write(read.knowledge()));

        // Pools are written in discovery order: the six primals first, lux seventh.
        tag.m_128437_("aspects", 10).m_128728_(6).m_128359_("key", "absent");
        // The 6 in the problem text is the entry's position in the aspects list. Research, scans
        // and warp still read back around the skipped pool.
        read = KnowledgeNbt.read(tag, catalog);
        assertEquals(List.of("Invalid aspect pool at 6: absent"), read.problems());
        assertFalse(read.knowledge().knows(catalog.require("lux")));
        assertEquals(Set.of("ASPECTS"), read.knowledge().researchMarkers());
        assertEquals(Set.of("#Thaumcraft.Pech"), read.knowledge().scannedKeys(PlayerKnowledge.ScanKind.ENTITY));
        assertEquals(5, read.knowledge().warp(PlayerKnowledge.WarpKind.STICKY));
    }

    // The 1.7.10 text (list indices, trailing commas) reads as the modern text does, and the result reads back from its own text.
    @Test
    void legacyStackTextReadsAsModernText() {
        // The quoted key a,[0:b holds a comma, a bracket, an index and a colon. The reader must
        // take them as string content, not as list syntax.
        CompoundTag legacy = LegacyStackNbt.read("{Aspects:[0:{amount:40,key:\"aer\",},1:{amount:2,key:\"a,[0:b\",},],}");
        CompoundTag expected = new CompoundTag();
        ListTag aspects = new ListTag();
        for (Object[] row : new Object[][] {{40, "aer"}, {2, "a,[0:b"}}) {
            CompoundTag entry = new CompoundTag();
            entry.m_128405_("amount", (int) row[0]);
            // amount is put as an int tag and key as a string tag, matching the types the reader
            // is expected to give, since CompoundTag equality compares tag types too.
            entry.m_128365_("key", StringTag.m_129297_((String) row[1]));
            aspects.add(entry);
        }
        expected.m_128365_("Aspects", aspects);
        assertEquals(expected, legacy);
        assertEquals(legacy, LegacyStackNbt.read(legacy.toString()));
        // Text cut off inside an entry is rejected with IllegalArgumentException rather than read
        // as a partial tag.
        assertThrows(IllegalArgumentException.class, () -> LegacyStackNbt.read("{Aspects:[0:{amount:40"));
    }

    // What KnowledgeSync sends the player before a screen, handed to a client-side receiver.
    private static List<KnowledgeTransfer.Frame> sync(ServerPlayer player, KnowledgeTransfer.Receiver receiver) {
        // Counts the messages sent so far, so only the ones this flush adds are decoded.
        int before = TCNetwork.CHANNEL.sentMessages().size();
        KnowledgeSync.flushBeforeScreen(player);
        var sent = TCNetwork.CHANNEL.sentMessages();
        var frames = new ArrayList<KnowledgeTransfer.Frame>();
        for (var message : sent.subList(before, sent.size())) {
            // Every message from the flush must be addressed to this player.
            assertEquals(player, message.target().getArgument());
            // Over the wire: the channel's id byte, then the packet as its registered decoder reads it.
            var wire = new FriendlyByteBuf(Unpooled.buffer());
            TCNetwork.CHANNEL.encodeMessage(message.message(), wire);
            // Reading the id byte advances the buffer, so the chosen decoder starts at the
            // packet's own bytes.
            var decoded = TCNetwork.CHANNEL.registrations().get((int) wire.readByte()).decoder().apply(wire);
            frames.add(((KnowledgePacket) decoded).frame());
            // Frames are applied in send order, as a client would, so each delta lands on the
            // state the previous frame left.
            receiver.accept(frames.get(frames.size() - 1));
        }
        return frames;
    }
}
