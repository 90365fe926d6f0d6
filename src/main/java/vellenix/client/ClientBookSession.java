/*
 * Holds the client side of a research-book session. open() records the connection and token from
 * the server's packet, builds navigation over the bundled catalogs and pages, restores the saved
 * location and shows the browser screen. Later requests, creative completions and closes become
 * packets through the shared BookClientState and are sent to the server. Results are accepted only
 * from the connection that opened the session. Most entry points first check current(), so after
 * the connection changes or the player is gone they do nothing or return false or empty. Book
 * locations are kept per world and player in a JSON file at config/thaumcraft under f_91069_.
 */
package vellenix.client;

import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.LoggerFactory;

import vellenix.config.TCConfig;
import vellenix.content.TCSounds;
import vellenix.network.BookActionPacket;
import vellenix.network.BookOpenPacket;
import vellenix.network.BookResultPacket;
import vellenix.network.TCNetwork;
import vellenix.research.BookClientState;
import vellenix.research.BookLocationStore;
import vellenix.research.ResearchBookNavigation;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchBrowserLayout;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPages;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientBookSession {
    /**
     * The connection the session was opened on; it is null before the first open and after
     * clear().
     */
    private static Connection connection;
    /**
     * One state object is shared by every call; clear() resets it instead of replacing it.
     */
    private static final BookClientState state = new BookClientState();

    private ClientBookSession() {
    }

    public static void open(BookOpenPacket packet, Connection source) {
        // The connection is stored before state.open, so the request methods, which check
        // current(connection), work at once.
        if (!current(source)) return;
        connection = source;
        state.open(packet.token());
        // The third argument is a supplier, read each time the browser calls it, so it reflects
        // the player's f_35937_ flag at that moment and gives false while there is no player.
        ResearchBookNavigation navigation = new ResearchBookNavigation(new ResearchBrowser(
                ResearchCatalogs.bundled(),
                ResearchCatalogs::enabled,
                () -> Minecraft.m_91087_().f_91074_ != null && Minecraft.m_91087_().f_91074_.m_150110_().f_35937_),
                ResearchPages.bundled());
        Window window = Minecraft.m_91087_().m_91268_();
        ResearchBrowserLayout layout = ResearchBrowserLayout.of(window.m_85445_(),
                window.m_85446_(), TCConfig.CLIENT.maximumResearchBrowser.get());
        navigation.viewport(layout.viewportWidth(), layout.viewportHeight());
        // With no knowledge snapshot yet, navigation is not refreshed. Otherwise the known aspects
        // are re-keyed by their tag string, keeping the snapshot's order.
        ClientKnowledge.snapshot().ifPresent(knowledge -> {
            LinkedHashMap<String, Integer> discovered = new LinkedHashMap<>();
            knowledge.knownAspects().forEach((aspect, count) -> discovered.put(aspect.tag(), count));
            navigation.refresh(knowledge, discovered, TCConfig.SERVER.researchDifficulty.get());
        });
        // A failed load only logs a warning, and the book still opens at the navigation's starting
        // location.
        try {
            locations().load(locationKey())
                .ifPresent(navigation::restoreLocation);
        } catch (IOException error) {
            LoggerFactory.getLogger(ClientBookSession.class).warn("Cannot load book location", error);
        }
        // The reader's page drawer throws for any page that ResearchCraftingArtwork.draw returns
        // false for, unless that page is an IMAGE page.
        Minecraft.m_91087_().m_91152_(new ResearchBrowserScreen(packet.token(), navigation,
                (tree, nav) -> new ResearchReaderScreen(tree, nav, (reader, graphics, page, side, x, y, mx, my) -> {
                    // Crafting artwork draws itself; plain image pages need nothing more here.
                    if (!ResearchCraftingArtwork.draw(reader, graphics, page, side, x, y, mx, my)
                            && page.type() != ResearchPage.Type.IMAGE)
                        throw new IllegalArgumentException("Unsupported book page " + page.type());
                })));
        // Jump straight to the requested research, if the packet names one.
        if (!packet.research().isEmpty() && Minecraft.m_91087_().f_91080_ instanceof ResearchBrowserScreen tree)
            tree.locateRecipe(packet.research());
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) player.m_5496_(TCSounds.PAGE.get(), 1.0F, 1.0F);
    }

    /**
     * Uses the current token as the owner, and returns false when there is no session or the state
     * produces no packet.
     */
    public static boolean request(String key) {
        return token().map(owner -> request(owner, key)).orElse(false);
    }

    private static BookLocationStore locations() {
        return new BookLocationStore(
                Minecraft.m_91087_().f_91069_.toPath().resolve("config/thaumcraft/book-locations.json"));
    }

    /**
     * Builds the key from the absolute normalized path from the integrated server, else the remote
     * entry's f_105363_, else "local-network", then '#' and f_91074_.m_20148_(). For example, a
     * world at /games/w gives "/games/w#" followed by that value. f_91074_ must be non-null here.
     */
    private static String locationKey() {
        Minecraft mc = Minecraft.m_91087_();
        net.minecraft.client.server.IntegratedServer local = mc.m_91092_();
        net.minecraft.client.multiplayer.ServerData remote = mc.m_91089_();
        String world = local != null
                ? local.m_129843_(net.minecraft.world.level.storage.LevelResource.f_78182_)
                        .toAbsolutePath().normalize().toString()
                : remote != null ? remote.f_105363_ : "local-network";
        return world + "#" + mc.f_91074_.m_20148_();
    }

    public static void remember(ResearchBookNavigation navigation) {
        // Without a player nothing is saved, which keeps locationKey from reading a null f_91074_.
        if (Minecraft.m_91087_().f_91074_ == null) return;
        try {
            locations().save(locationKey(), navigation.location());
        } catch (IOException error) {
            LoggerFactory.getLogger(ClientBookSession.class).warn("Cannot save book location", error);
        }
    }

    public static boolean request(UUID owner, String key) {
        if (!current(connection)) return false;
        // state.request decides whether a packet is produced; only then is it sent and true
        // returned.
        java.util.Optional<BookActionPacket> packet = state.request(owner, key);
        packet.ifPresent(TCNetwork.CHANNEL::sendToServer);
        return packet.isPresent();
    }

    public static boolean creative(UUID owner, String key) {
        // Also requires f_35937_ on the player's m_150110_(), and the action requested is
        // CREATIVE_COMPLETE.
        if (!current(connection)
                || !Minecraft.m_91087_().f_91074_.m_150110_().f_35937_) return false;
        java.util.Optional<BookActionPacket> packet = state.request(owner, key,
                BookActionPacket.Action.CREATIVE_COMPLETE);
        packet.ifPresent(TCNetwork.CHANNEL::sendToServer);
        return packet.isPresent();
    }

    public static void receive(BookResultPacket packet, Connection source) {
        // Both checks are needed: current() alone would accept a result from a new connection that
        // never opened this session.
        if (!current(source) || source != connection) return;
        state.receive(packet);
    }

    /**
     * Not gated by current(), so a stored result can still be taken after the connection changes,
     * until clear() runs.
     */
    public static Optional<BookResultPacket> takeResult(UUID owner) {
        return state.takeResult(owner);
    }

    public static Optional<UUID> token() {
        return current(connection) ? state.token() : Optional.empty();
    }

    public static boolean active() {
        return token().isPresent();
    }

    public static boolean active(UUID owner) {
        return current(connection) && state.active(owner);
    }

    public static boolean waiting() {
        // Also not gated by current(); it reports the state as it stands.
        return state.waiting();
    }

    public static void close() {
        // Tells the server through close(UUID) while the connection is still current, then clears
        // local state regardless.
        token().ifPresent(ClientBookSession::close);
        clear();
    }

    public static void close(UUID owner) {
        // Sends only when state.close yields a packet for this owner, and does not clear the local
        // state itself.
        if (current(connection))
            state.close(owner).ifPresent(TCNetwork.CHANNEL::sendToServer);
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        connection = null;
        state.clear();
    }

    /**
     * Requires a non-null source with m_129536_() true, a player present, and the very same object
     * as m_91403_().m_104910_(); the comparison is by identity, not equals.
     */
    private static boolean current(Connection source) {
        Minecraft minecraft = Minecraft.m_91087_();
        return source != null && source.m_129536_() && minecraft.f_91074_ != null
                && minecraft.m_91403_() != null
                && minecraft.m_91403_().m_104910_() == source;
    }
}
