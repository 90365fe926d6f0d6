/*
 * Checks that the browser page for an item shows the same aspects whatever the player's knowledge
 * or game mode. It then starts an audit comparing the full recipe catalog given to a survival
 * player with the one given to a creative player. verify runs the item checks at once, then builds
 * both catalogs for one fake player and stores them in static fields. On each server tick the
 * handler drains both catalogs in batches into row-count maps. Once both report done, it compares
 * the maps and logs the outcome. clear resets all four fields, which leaves the tick handler idle
 * after a pass, a failure or a server stop.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.network.BrowserRecipesPacket;
import vellenix.research.BrowserRecipe;
import vellenix.research.BrowserRecipes;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanIdentity;

/**
 * Registration on the event bus lets the static tick and stop handlers run without being added by
 * hand.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class JeiAspectChecks {
    /**
     * null means no audit is running. verify sets survival and creative together, and clear nulls
     * both, so the tick handler only tests survival.
     */
    private static BrowserRecipes.Catalog survival;
    private static BrowserRecipes.Catalog creative;
    /**
     * Maps a row key to its count, so duplicate rows are compared as multiplicities rather than
     * collapsed.
     */
    private static final Map<String, Integer> survivalRows = new HashMap<>();
    private static final Map<String, Integer> creativeRows = new HashMap<>();

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        // Runs once per tick, at the end phase only, and does nothing when no audit is pending.
        if (event.phase != TickEvent.Phase.END || survival == null) return;
        try {
            // Both catalogs are drained on every tick, even after one has finished, because done
            // is checked only afterwards.
            collect(survival, survivalRows);
            collect(creative, creativeRows);
            // Returns until both catalogs are exhausted; the partly filled maps persist in the
            // static fields between ticks.
            if (!survival.done() || !creative.done()) return;
            if (!survivalRows.equals(creativeRows)) throw new IllegalStateException("Creative/survival catalogs differ");
            for (String type : List.of("arcane", "crucible", "infusion", "aspect_combine")) {
                // Each of the four kinds must appear as the prefix of at least one key, as in
                // "arcane|...".
                if (survivalRows.keySet().stream().noneMatch(k -> k.startsWith(type + "|")))
                    throw new IllegalStateException("Missing catalog type: " + type);
            }
            VelleNix.LOGGER.info("JEI public catalog passed: {} identical recipes across fresh survival and creative; all four recipe categories present.", survivalRows.size());
            clear();
        } catch (RuntimeException failure) {
            VelleNix.LOGGER.error("JEI public catalog FAILED", failure);
            clear();
        }
    }
    private static void collect(BrowserRecipes.Catalog catalog, Map<String, Integer> rows) {
        // The key joins kind, id, research, aspect inputs and outputs, and the output stack saved
        // to a fresh compound tag. Rows that differ only in the output's tag data therefore count
        // as different rows.
        for (BrowserRecipe row : catalog.drain(4096, 2_000_000L))
            rows.merge(row.kind() + "|" + row.id() + "|" + row.research() + "|" + row.aspectInputs() + "|" + row.aspectOutputs() + "|" + row.output().m_41739_(new CompoundTag()), 1, Integer::sum);
    }
    /**
     * Also used to drop a previous audit before verify starts a new one.
     */
    private static void clear() { survival = null; creative = null; survivalRows.clear(); creativeRows.clear(); }
    @SubscribeEvent public static void stop(ServerStoppedEvent event) { clear(); }
    /**
     * Builds three knowledge states plus null: blank, scanned and learned. Scanned records each
     * stack's scan just before that stack is tested, so later stacks see earlier scans too.
     * Learned has every aspect discovered. Every stack must yield the same page for all states and
     * mode flags.
     */
    public static int verify(CommandSourceStack source) {
        PlayerKnowledge blank = new PlayerKnowledge(TCAspects.catalog());
        PlayerKnowledge scanned = new PlayerKnowledge(TCAspects.catalog());
        PlayerKnowledge learned = new PlayerKnowledge(TCAspects.catalog());
        TCAspects.catalog().all().forEach(learned::discover);
        ItemStack sword = new ItemStack(Items.f_42383_);
        sword.m_41663_(Enchantments.f_44977_, 3);
        List<ItemStack> stacks = List.of(
                new ItemStack(Items.f_42584_),
                new ItemStack(Items.f_42383_),
                sword,
                new ItemStack(Items.f_220224_));
        for (ItemStack stack : stacks) {
            scanned.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "@" + ScanIdentity.item(stack));
            // A stack that resolves to no aspects expects an empty map.
            Map<String, Integer> expected = BrowserRecipe.amounts(ItemStackAspects.resolve(stack).orElseGet(AspectAmounts::new));
            // Only the first stack is required to have aspects; without them the comparisons below
            // would prove nothing.
            if (stack.m_150930_(Items.f_42584_) && expected.isEmpty())
                throw new IllegalStateException("Pearl aspect fixture missing");
            for (PlayerKnowledge knowledge : new PlayerKnowledge[]{null, blank, scanned, learned}) {
                // The mode sequence switches back and forth, so a result cached from an earlier
                // mode would show up as a mismatch.
                for (boolean creative : new boolean[]{true, false, true, false}) {
                    BrowserRecipe row = BrowserRecipes.item(stack, knowledge, creative).orElseThrow();
                    // The row must carry exactly the expected outputs, be neither dynamic nor
                    // research-gated, and show the original stack as its first input; the error
                    // message names NBT loss as one failure this catches.
                    if (!row.aspectOutputs().equals(expected) || row.dynamic() || !row.research().isEmpty() || !ItemStack.m_150942_(row.inputs().get(0).get(0), stack))
                        throw new IllegalStateException("JEI aspect visibility depends on player state or loses NBT");
                    FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
                    // The buffer is released in finally even when a check throws inside the round
                    // trip.
                    try {
                        new BrowserRecipesPacket(19, false, true, List.of(row)).encode(buffer);
                        // Decodes what was just encoded and compares only aspect outputs against
                        // the expected map.
                        BrowserRecipe copy = BrowserRecipesPacket.decode(buffer).recipes().get(0);
                        if (!copy.aspectOutputs().equals(expected))
                            throw new IllegalStateException("Aspect packet lost values");
                    } finally {
                        buffer.release();
                    }
                }
            }
        }
        // An empty stack must produce no page at all.
        if (BrowserRecipes.item(ItemStack.f_41583_).isPresent()) throw new IllegalStateException("Empty stack should have no page");
        clear();
        // A random id gives each audit a fresh profile, so no saved knowledge can influence the
        // two catalogs.
        FakePlayer player = new FakePlayer(source.m_81372_(), new GameProfile(UUID.randomUUID(), "JeiCatalogAudit"));
        player.m_143403_(GameType.SURVIVAL);
        // The same player is switched between modes so that game mode is the only difference
        // between the two catalogs.
        survival = BrowserRecipes.catalog(player);
        player.m_143403_(GameType.CREATIVE);
        creative = BrowserRecipes.catalog(player);
        source.m_288197_(() -> Component.m_237113_("JEI aspects passed: pearl/swords/modern item, absent/blank/scanned/learned knowledge, repeated creative-survival changes, full amounts, NBT and packet round-trip."), false);
        // verify returns before the audit finishes; the tick handler writes the result to the
        // server log.
        source.m_288197_(() -> Component.m_237113_("Full public catalog parity audit started; completion is written to the server log."), false);
        return 1;
    }
}
