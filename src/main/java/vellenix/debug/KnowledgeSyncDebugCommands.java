/*
 * Registers the debug subcommands that check knowledge synchronization: inspect prints a player's
 * stored knowledge, exercise and wipe_fixture rewrite one designated test account, and verify runs
 * an offline protocol test. verify takes the knowledge stored under a fixed fixture id and
 * publishes it through a KnowledgePublisher. It passes every frame through the registered network
 * codec into a KnowledgeTransfer.Receiver, then compares the receiver's view with the source after
 * each scenario. The publisher and receiver keep their state across steps, so the scenarios must
 * run in the order written. Any failed check throws and stops the run at that point.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import io.netty.buffer.Unpooled;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import vellenix.aspect.TCAspects;
import vellenix.network.KnowledgePacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeNbt;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.sync.KnowledgeDiagnostics;
import vellenix.research.sync.KnowledgePublisher;
import vellenix.research.sync.KnowledgeSnapshot;
import vellenix.research.sync.KnowledgeTransfer;

class KnowledgeSyncDebugCommands {
    /**
     * Name-based UUID built from a fixed string, so it is the same on every run and every server;
     * verify reads stored knowledge under this id, never under an online player's id.
     */
    private static final UUID FIXTURE = UUID.nameUUIDFromBytes(
            "vellenix:validation:knowledge:v1".getBytes(StandardCharsets.UTF_8));

    private KnowledgeSyncDebugCommands() {
    }

    /**
     * Each branch reads its target player from the "player" argument; verify takes no argument and
     * always works on FIXTURE.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("knowledge_sync")
                .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
                .then(Commands.m_82127_("inspect").then(Commands
                        .m_82129_("player", EntityArgument.m_91466_()).executes(context -> {
                            ServerPlayer player = EntityArgument.m_91474_(context, "player");
                            // orElseThrow makes inspect fail with an exception when nothing is
                            // stored for the player's UUID, rather than printing an empty
                            // description.
                            PlayerKnowledge state = KnowledgeSavedData.get(player.m_20194_())
                                    .snapshot(player.m_20148_()).orElseThrow();
                            context.getSource().m_288197_(() -> Component.m_237113_("Server knowledge: "
                                    + KnowledgeDiagnostics.describe(state)), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("exercise").then(Commands
                        .m_82129_("player", EntityArgument.m_91466_()).executes(context -> {
                            ServerPlayer player = EntityArgument.m_91474_(context, "player");
                            // Only the one designated test account may be overwritten; any other
                            // player name throws before any stored data is touched.
                            if (!player.m_36316_().getName().equals("TC4Tester")) {
                                throw new IllegalArgumentException(
                                        "Exercise is restricted to the designated TC4Tester test account");
                            }
                            KnowledgeSavedData.get(player.m_20194_()).update(player.m_20148_(),
                                    player.m_217043_()::m_188503_, state -> {
                                        // Wiping first makes the fixture replace existing
                                        // knowledge instead of merging with it; Short.MIN_VALUE
                                        // below tests the negative end of the short pool range.
                                        state.wipe();
                                        state.setPool(TCAspects.catalog().require("aer"), (short) 17);
                                        state.setPool(TCAspects.catalog().require("vitreus"), Short.MIN_VALUE);
                                        state.rememberResearch("@VELLENIX_NETWORK");
                                        state.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "@network_object");
                                        state.rememberScan(PlayerKnowledge.ScanKind.ENTITY, "#network_entity");
                                        // Large enough to force multiple chunked synchronization packets.
                                        for (int i = 0; i < 700; i++) {
                                            state.rememberScan(PlayerKnowledge.ScanKind.PHENOMENON,
                                                    "#network_node" + i);
                                        }
                                        // Three different warp values plus a separate counter
                                        // value, so a mix-up between kinds shows up as a mismatch
                                        // after transfer.
                                        state.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 3);
                                        state.setWarp(PlayerKnowledge.WarpKind.STICKY, 5);
                                        state.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 7);
                                        state.setWarpCounter(11);
                                        return true;
                                    });
                            context.getSource().m_288197_(() -> Component.m_237113_(
                                    "TC4Tester network fixture applied; requires saved knowledge backup before testing."), false);
                            return 1;
                        })))
                .then(Commands.m_82127_("wipe_fixture").then(Commands
                        .m_82129_("player", EntityArgument.m_91466_()).executes(context -> {
                            ServerPlayer player = EntityArgument.m_91474_(context, "player");
                            if (!player.m_36316_().getName().equals("TC4Tester")) {
                                throw new IllegalArgumentException("Exercise is restricted to TC4Tester");
                            }
                            // Uses the same name guard and update path as exercise, but the
                            // callback only wipes.
                            KnowledgeSavedData.get(player.m_20194_()).update(player.m_20148_(),
                                    player.m_217043_()::m_188503_, state -> {
                                        state.wipe();
                                        return true;
                                    });
                            context.getSource().m_288197_(() -> Component.m_237113_(
                                    "TC4Tester knowledge wiped; legacy counter preserved."), false);
                            return 1;
                        })));
    }

    /**
     * Fails at once when no knowledge is stored under FIXTURE, so exercise or another setup step
     * must have stored it first.
     */
    private static int verify(CommandSourceStack source) {
        PlayerKnowledge saved = KnowledgeSavedData.get(source.m_81377_())
                .snapshot(FIXTURE).orElseThrow();
        // NBT form of the stored fixture taken before any edits; the final check compares the
        // stored data against it.
        CompoundTag original = KnowledgeNbt.write(saved);
        KnowledgeTransfer.Receiver receiver = new KnowledgeTransfer.Receiver(FIXTURE);
        KnowledgePublisher publisher = new KnowledgePublisher();
        ArrayList<KnowledgeTransfer.Frame> frames = new ArrayList<>();
        AtomicInteger bytes = new AtomicInteger();

        // The first publish on a new publisher sends the full state, which lets the empty receiver
        // build its first snapshot.
        publisher.publish(FIXTURE, saved, false, frames::add);
        deliver(frames, receiver, bytes);
        same(saved, receiver);
        // The sink throws if it is ever called, so this passes only when publishing unchanged
        // state calls the sink zero times and returns 0.
        require(publisher.publish(FIXTURE, saved, false, ignored -> {
            throw new IllegalStateException("No-op sent data");
        }) == 0, "No-op not suppressed");

        // 700 new scans plus a pool change make a large delta against what the receiver already
        // holds.
        for (int i = 0; i < 700; i++) {
            saved.rememberScan(PlayerKnowledge.ScanKind.PHENOMENON, "#validation_network_node" + i);
        }
        saved.setPool(TCAspects.catalog().require("vitreus"), Short.MIN_VALUE);
        frames.clear();
        publisher.publish(FIXTURE, saved, false, frames::add);
        // More than five frames with no reset on the first frame means the change went out as a
        // paged delta, not as a full replacement.
        require(frames.size() > 5 && !frames.get(0).reset(), "Expected paged delta");
        KnowledgeSnapshot before = receiver.snapshot().orElseThrow();
        // Until the last frame arrives the receiver must return the very same snapshot object
        // (reference equality), so a half-applied delta is never visible.
        for (int i = 0; i < frames.size(); i++) {
            receiver.accept(wire(frames.get(i), bytes));
            if (i < frames.size() - 1) {
                require(receiver.snapshot().orElseThrow() == before, "Partial update became visible");
            }
        }
        same(saved, receiver);

        long revision = receiver.revision();
        frames.clear();
        // With the force flag the first frame is a reset; the revision must then rise by exactly
        // one instead of starting over.
        publisher.publish(FIXTURE, saved, true, frames::add);
        require(frames.get(0).reset(), "Respawn replacement not sent");
        deliver(frames, receiver, bytes);
        require(receiver.revision() == revision + 1, "Connection revision restarted on forced sync");
        same(saved, receiver);

        // Wiping, then publishing normally, checks that an emptied state reaches the receiver.
        saved.wipe();
        frames.clear();
        publisher.publish(FIXTURE, saved, false, frames::add);
        deliver(frames, receiver, bytes);
        same(saved, receiver);

        // A new receiver starts with no snapshot and a new publisher has no history, which models
        // a fresh connection sending empty knowledge.
        KnowledgeTransfer.Receiver reconnected = new KnowledgeTransfer.Receiver(FIXTURE);
        require(reconnected.snapshot().isEmpty(), "Fresh connection kept old world knowledge");
        frames.clear();
        new KnowledgePublisher().publish(FIXTURE, new PlayerKnowledge(TCAspects.catalog()),
                false, frames::add);
        deliver(frames, reconnected, bytes);
        same(new PlayerKnowledge(TCAspects.catalog()), reconnected);
        // Sending the first frame again after the full sequence must throw
        // IllegalArgumentException; any other outcome fails the check.
        boolean rejected = false;
        try {
            reconnected.accept(frames.get(0));
        } catch (IllegalArgumentException expected) {
            rejected = true;
        }
        require(rejected, "Replayed revision accepted");
        // Requires that none of the edits to saved above appear in the knowledge now stored under
        // FIXTURE.
        require(original.equals(KnowledgeNbt.write(KnowledgeSavedData.get(source.m_81377_())
                .snapshot(FIXTURE).orElseThrow())), "Protocol test mutated saved knowledge");

        // The byte total adds every encoded packet from all the scenarios above.
        source.m_288197_(() -> Component.m_237113_("Knowledge synchronization checks passed: "
                + "registered S2C codec, stored fixture, 700-record atomic delta, negative "
                        + "short pool, no-op suppression, forced replacement, wipe/counter, fresh "
                        + "connection and replay rejection; " + bytes.get() + " encoded bytes; "
                        + "world data unchanged. Actual client connection remains pending."), false);
        return 1;
    }

    /**
     * Frames are encoded and decoded in list order, which is the order the receiver needs for
     * paged updates.
     */
    private static void deliver(ArrayList<KnowledgeTransfer.Frame> frames,
            KnowledgeTransfer.Receiver receiver, AtomicInteger bytes) {
        frames.forEach(frame -> receiver.accept(wire(frame, bytes)));
    }

    /**
     * Round-trips one frame through the registered channel encoder, adds its encoded size to
     * bytes, and returns the decoded copy, so receivers only ever see data that crossed the codec.
     */
    private static KnowledgeTransfer.Frame wire(KnowledgeTransfer.Frame frame, AtomicInteger bytes) {
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        try {
            TCNetwork.CHANNEL.encodeMessage(new KnowledgePacket(frame), buffer);
            bytes.addAndGet(buffer.readableBytes());
            // The encoded buffer must start with discriminator 0 before the packet body.
            require(buffer.readUnsignedByte() == 0, "Wrong registered packet discriminator");
            KnowledgeTransfer.Frame decoded = KnowledgePacket.decode(buffer).frame();
            // The decoded frame must equal the input and use up the whole buffer; leftover bytes
            // would mean the encoder wrote more than the decoder reads.
            require(decoded.equals(frame) && !buffer.isReadable(), "Registered codec round trip changed data");
            return decoded;
        } finally {
            // Released in finally, so the buffer is freed even when a check above throws.
            buffer.release();
        }
    }

    /**
     * Compares NBT forms instead of the objects, so the receiver's snapshot, once turned back into
     * knowledge, must serialize exactly like the expected state.
     */
    private static void same(PlayerKnowledge expected, KnowledgeTransfer.Receiver receiver) {
        require(KnowledgeNbt.write(expected).equals(KnowledgeNbt.write(
                receiver.snapshot().orElseThrow().toKnowledge(TCAspects.catalog()))),
                "Knowledge changed over network encoding");
    }

    /**
     * Throws IllegalStateException with the given message, which ends the whole check at the first
     * failure.
     */
    private static void require(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
