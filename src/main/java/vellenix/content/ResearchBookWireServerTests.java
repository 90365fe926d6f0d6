/*
 * Checks that opening the research book sends the player's full knowledge before the screen
 * packet, and that a failed send leaves no session behind. A Connection subclass captures custom
 * payloads on the thaumcraft:main channel and decodes knowledge frames into a
 * KnowledgeTransfer.Receiver. When the open packet arrives, it compares the receiver's view with
 * the stored knowledge. With 700 recorded scans, the first opening must be paged over several
 * frames; a second opening with no change must send only the open packet, and one after a change
 * must send a single delta. Finally the open packet send is made to throw, and the live session
 * registry must then report CLOSED.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.VelleNix;
import vellenix.aspect.TCAspects;
import vellenix.network.BookOpenPacket;
import vellenix.network.KnowledgePacket;
import vellenix.research.KnowledgeNbt;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.KnowledgeSync;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookOpening;
import vellenix.research.ResearchBookSessions;
import vellenix.research.ServerResearchBook;
import vellenix.research.ServerResearchBookSession;
import vellenix.research.sync.KnowledgeTransfer;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class ResearchBookWireServerTests {
    @GameTest(template = "wand_test_empty")
    public static void bookOpeningSendsCompleteKnowledgeBeforeScreen(GameTestHelper test) {
        FakePlayer player = new FakePlayer(test.m_177100_(), new GameProfile(UUID.randomUUID(), "BookWire"));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(TCItems.THAUMONOMICON.get()));
        // Every decoded message is appended here in send order. rejectOpen is a one-element array
        // so the anonymous connection sees the later switch.
        ArrayList<Object> messages = new ArrayList<>();
        boolean[] rejectOpen = {false};
        KnowledgeTransfer.Receiver receiver = new KnowledgeTransfer.Receiver(player.m_20148_());
        // Overrides m_129512_ so outbound packets are inspected here. The checks inside run during
        // the send itself, so packet order is checked as each one arrives.
        Connection connection = new Connection(PacketFlow.SERVERBOUND) {
            @Override
            public void m_129512_(Packet<?> packet) {
                if (packet instanceof ClientboundCustomPayloadPacket payload
                        && payload.m_132042_().toString().equals("thaumcraft:main")) {
                    // Reads from a copy so the packet's own buffer is not consumed; the copy is
                    // released in finally even when decoding or a check throws.
                    var buffer = new FriendlyByteBuf(payload.m_132045_().copy());
                    try {
                        // Discriminator 0 is decoded as a KnowledgePacket and 8 as a
                        // BookOpenPacket; any other value is ignored.
                        int discriminator = buffer.readUnsignedByte();
                        if (discriminator == 0) {
                            KnowledgePacket message = KnowledgePacket.decode(buffer);
                            messages.add(message);
                            receiver.accept(message.frame());
                        } else if (discriminator == 8) {
                            // Thrown before decoding, from inside the send, so the opening call
                            // sees its screen send fail.
                            if (rejectOpen[0]) throw new IllegalStateException("Fixture rejected opening send");
                            BookOpenPacket message = BookOpenPacket.decode(buffer);
                            messages.add(message);
                            // When the open packet is seen, the receiver must already hold a
                            // committed snapshot whose NBT equals the server's stored knowledge
                            // written the same way.
                            test.m_246336_(receiver.snapshot().isPresent(), "Screen packet follows committed knowledge");
                            test.m_246336_(KnowledgeNbt.write(receiver.snapshot().orElseThrow()
                                            .toKnowledge(TCAspects.catalog()))
                                    .equals(KnowledgeNbt.write(KnowledgeSavedData.get(player.f_8924_)
                                            .snapshot(player.m_20148_()).orElseThrow())),
                                    "All knowledge pages arrive before opening");
                        }
                    } finally { buffer.release(); }
                }
            }
        };
        // The listener instance is not kept; it is built with the capturing connection so that the
        // player's sends reach it.
        new ServerGamePacketListenerImpl(player.f_8924_, connection, player);
        KnowledgeSavedData data = KnowledgeSavedData.get(player.f_8924_);
        data.update(player.m_20148_(), bound -> 0, k -> {
            // 700 distinct scans make the knowledge large enough that the first opening needs
            // several frames.
            for (int i = 0; i < 700; i++) k.rememberScan(PlayerKnowledge.ScanKind.PHENOMENON, "#book-wire-" + i);
            return null;
        });
        try {
            var opening = ResearchBookOpening.open(player, InteractionHand.MAIN_HAND,
                    s -> s.m_150930_(TCItems.THAUMONOMICON.get()), s -> false);
            // More than six messages with the open packet last means at least six knowledge frames
            // came first, and the token sent must be the one the opening returned.
            test.m_246336_(messages.size() > 6 && messages.get(messages.size() - 1) instanceof BookOpenPacket p
                            && p.token().equals(opening.token()),
                    "Paged actual channel messages end with correct opening token");
            messages.clear();
            var second = ResearchBookOpening.open(player, InteractionHand.MAIN_HAND,
                    s -> s.m_150930_(TCItems.THAUMONOMICON.get()), s -> false);
            test.m_246336_(messages.size() == 1 && messages.get(0) instanceof BookOpenPacket p
                    && p.token().equals(second.token()), "Unchanged knowledge suppressed on reopening");
            messages.clear();
            // One new research marker is added, so the next opening must send exactly one
            // non-reset KnowledgePacket (a delta) followed by the open packet.
            data.update(player.m_20148_(), bound -> 0, k -> {
                k.rememberResearch("@wire-new-clue");
                return null;
            });
            ResearchBookOpening.open(player, InteractionHand.MAIN_HAND,
                    s -> s.m_150930_(TCItems.THAUMONOMICON.get()), s -> false);
            test.m_246336_(messages.size() == 2
                            && messages.get(0) instanceof KnowledgePacket k && !k.frame().reset()
                            && messages.get(1) instanceof BookOpenPacket,
                    "Changed knowledge delta precedes new opening");
            // From here on every open packet send throws, and the exception must come back out of
            // open with the fixture's message.
            rejectOpen[0] = true;
            boolean failed = false;
            try {
                ResearchBookOpening.open(player, InteractionHand.MAIN_HAND,
                        s -> s.m_150930_(TCItems.THAUMONOMICON.get()), s -> false);
            } catch (IllegalStateException expected) {
                failed = expected.getMessage().equals("Fixture rejected opening send");
            }
            // A request with a random token and sequence 0 through the live registry must be
            // Denied with reason CLOSED, showing no session was left for this player.
            ServerResearchBook.Outcome denied = ResearchBookSessions.LIVE.request(player,
                    UUID.randomUUID(), 0L, "THAUMIUM");
            test.m_246336_(failed && denied instanceof ServerResearchBook.Denied d
                            && d.reason() == ServerResearchBookSession.Rejection.CLOSED,
                    "Failed send removes opening rather than leaving an orphan session");
        } finally {
            // Runs whether or not a check failed, handing both the session registry and
            // KnowledgeSync a logout event for the fake player.
            ResearchBookSessions.logout(new PlayerEvent.PlayerLoggedOutEvent(player));
            KnowledgeSync.logout(new PlayerEvent.PlayerLoggedOutEvent(player));
        }
        VelleNix.LOGGER.info("PASS bookOpeningSendsCompleteKnowledgeBeforeScreen: registered channel capture, "
                + "700 records, atomic receiver before screen, no-op and delta");
        test.m_177412_();
    }
}
