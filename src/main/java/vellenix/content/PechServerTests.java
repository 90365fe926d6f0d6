/*
 * Server game tests for Pech behaviour: item pickup and taming, pack and profession persistence,
 * the trade menu, natural equipment, anger and combat, trade-pool decoding with candle blocks, and
 * the biome spawn hook. Each test builds its own entities or data on the helper's level and uses
 * the "wand_test_empty" template. Each check hands a boolean and a message to m_246336_. Each test
 * shares no state with the others and ends by calling pass.
 */
package vellenix.content;

import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

import vellenix.aspect.TCAspects;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.data.PechTradeProvider;

@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class PechServerTests {
    /**
     * Called as the last step of each test, after all of its checks, so the logged label marks the
     * end of that test.
     */
    private static void pass(GameTestHelper test, String name) {
        test.m_177412_();
        LogUtils.getLogger().info("Pech system test passed: {}", name);
    }

    @GameTest(template = "wand_test_empty")
    public static void pechPickupPackPersistenceAndProfessions(GameTestHelper test) {
        PechEntity pech = TCEntities.PECH.get().m_20615_(test.m_177100_());
        ItemStack offered = new ItemStack(Items.f_42616_, 64);
        // Each round reassigns offered to the stack returned by pickup, so the same stack keeps
        // shrinking. The loop stops at 64 rounds or as soon as the Pech turns friendly, which is
        // why the check only needs fewer than 64 items left.
        for (int index = 0; index < 64 && !pech.friendly(); index++) offered = pech.pickup(offered);
        test.m_246336_(pech.friendly() && offered.m_41613_() < 64, "Valued offerings consume singles and tame");

        // Filling slot 8, the last of the nine, and leaving slot 0 empty lets the reload check
        // cover both ends of the pack.
        pech.pack.m_6836_(8, new ItemStack(Items.f_42415_, 12));
        pech.profession(2);
        // The same tag is used again below, where its PechType is overwritten to test clamping on
        // load.
        CompoundTag saved = new CompoundTag();
        pech.m_7380_(saved);
        PechEntity restored = TCEntities.PECH.get().m_20615_(test.m_177100_());
        restored.m_7378_(saved);
        test.m_246336_(
                restored.profession() == 2 && restored.friendly()
                        && restored.pack.m_8020_(8).m_41613_() == 12 && restored.pack.m_8020_(0).m_41619_(),
                "All nine pack positions and state survive reload");

        // Worked example: slot 8 holds 12 items, so 52 of the 60 offered top it up to 64. The
        // remaining 8 must go into slot 0, the first empty slot, and nothing may be handed back.
        offered = restored.pickup(new ItemStack(Items.f_42415_, 60));
        test.m_246336_(offered.m_41619_() && restored.pack.m_8020_(8).m_41613_() == 64
                && restored.pack.m_8020_(0).m_41613_() == 8, "Partial merging preserves remainder in next empty slot");

        // orElseThrow makes the test fail with an exception if the restored Pech resolves to no
        // aspects at all.
        EntityAspectResolver.Result resolved = EntityAspects.resolve(restored).orElseThrow();
        test.m_246336_(resolved.legacyIdentity().endsWith("PechType2") && resolved.aspects()
                .amount(TCAspects.catalog().require("praecantatio")) == 4, "Archer keeps its legacy scan identity and unusual four magic aspects");

        // Slots 0 to 4 each get a single item, overwriting the 8 items left in slot 0; slot 8
        // stays full.
        for (int index = 0; index < 5; index++) restored.pack.m_6836_(index, new ItemStack(Items.f_42398_));
        test.m_246336_(!restored.m_6785_(10_000.0D), "Five occupied slots prevent distance despawn");

        // 99 is far above the three professions, so loading it must leave a profession of 2 or
        // less.
        saved.m_128405_("PechType", 99);
        restored.m_7378_(saved);
        test.m_246336_(restored.profession() <= 2, "Malformed profession cannot index beyond render/trade pools");
        pass(test, "pickup-pack-profession");
    }

    @GameTest(template = "wand_test_empty")
    public static void pechTradeMenuAndFocusAcquisition(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos spawn = test.m_177449_(new BlockPos(3, 1, 3));
        PechEntity pech = TCEntities.PECH.get().m_20615_(level);
        // The Pech is placed at the converted position, and that same spawn position later centres
        // the search for dropped items.
        pech.m_6027_(spawn.m_123341_(), spawn.m_123342_(), spawn.m_123343_());
        pech.profession(1);
        pech.friendly(true);
        level.m_7967_(pech);

        // The fake player stands on the Pech and is set both as its customer and as the open menu,
        // so the button press goes through the same ownership path a real trade uses.
        FakePlayer player = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "PechTradeTest"));
        player.m_20219_(pech.m_20182_());
        pech.customer = player;
        PechMenu menu = new PechMenu(7, player.m_150109_(), pech);
        player.f_36096_ = menu;

        // Two items are offered so that exactly one should remain after a single trade.
        menu.contents.m_6836_(0, new ItemStack(Items.f_41912_, 2));
        test.m_246336_(PechEntity.value(menu.contents.m_8020_(0)) > 5,
                "Legacy greed value enables high-tier rewards");
        test.m_246336_(menu.m_6366_(player, 0), "Real menu button trades with authenticated customer");
        test.m_246336_(menu.contents.m_8020_(0).m_41613_() == 1, "Trade consumes exactly one offered item");

        int results = 0;
        // Slots 1 to 4 are the result slots; slot 0 holds the offering.
        for (int slot = 1; slot < 5; slot++) if (!menu.contents.m_8020_(slot).m_41619_()) results++;
        test.m_246336_(results > 0 && !menu.ready(), "Results fill output-only slots and block repeat requests");
        // A second press while results are still present must both fail and leave the offering at
        // one item.
        test.m_246336_(!menu.m_6366_(player, 0) && menu.contents.m_8020_(0).m_41613_() == 1,
                "Blocked replay does not consume another offering");

        // A fixed seed keeps the 96-attempt search below repeatable from run to run.
        pech.m_217043_().m_188584_(7331L);
        boolean found = false;
        for (int attempt = 0; attempt < 96 && !found; attempt++) {
            // Every round clears the result slots and restores friendliness, the customer and a
            // two-item offering, so each press starts from the state of the first trade. Left-over
            // results would block the press, as checked above.
            for (int index = 1; index < 5; index++) menu.contents.m_6836_(index, ItemStack.f_41583_);
            pech.friendly(true);
            pech.customer = player;
            menu.contents.m_6836_(0, new ItemStack(Items.f_41912_, 2));
            test.m_246336_(menu.m_6366_(player, 0), "Repeated legitimate offers follow the real menu path");
            for (int slot = 1; slot < 5; slot++) {
                if (menu.contents.m_8020_(slot).m_150930_(TCItems.PECH_FOCUS.get())) found = true;
            }
        }
        test.m_246336_(found, "The actual mage trade menu awards a usable Pech focus");
        // After closing, the customer must be cleared and the contents emptied. Items handed back
        // must appear as item entities within 4 blocks that carry the PechDrop flag.
        menu.m_6877_(player);
        test.m_246336_(pech.customer == null && menu.contents.m_7983_(),
                "Closing clears trade ownership and inventory");
        test.m_246336_(level.m_45976_(ItemEntity.class, new AABB(spawn).m_82400_(4.0D)).stream()
                .anyMatch(item -> item.getPersistentData().m_128471_("PechDrop")),
                "Returned goods are marked against Pech repickup");
        pech.m_146870_();
        pass(test, "menu-and-focus");
    }

    @GameTest(template = "wand_test_empty")
    public static void pechNaturalEquipmentCombatAndAnger(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos position = test.m_177449_(new BlockPos(3, 1, 3));
        boolean mage = false;
        boolean archer = false;
        boolean forager = false;
        // Seeds from 9403 upward are tried one per candidate, up to 160, and the loop stops early
        // once all three professions have been seen.
        for (int seed = 0; seed < 160 && (!mage || !archer || !forager); seed++) {
            PechEntity candidate = TCEntities.PECH.get().m_20615_(level);
            candidate.m_217043_().m_188584_(9403L + seed);
            candidate.m_6027_(position.m_123341_(), position.m_123342_(), position.m_123343_());
            // The finalize call uses the NATURAL spawn type, which is the path that picks
            // profession and equipment in this test.
            candidate.m_6518_(level, level.m_6436_(position), MobSpawnType.NATURAL, null, null);
            if (candidate.profession() == 1) {
                mage = true;
                test.m_246336_(WandFocusItem.attached(candidate.m_21205_()).m_150930_(TCItems.PECH_FOCUS.get()),
                        "Natural mage equipment carries the obtainable focus");
            } else if (candidate.profession() == 2) {
                archer = true;
                test.m_246336_(candidate.m_21205_().m_150930_(Items.f_42411_), "Natural archer carries a bow");
            } else {
                forager = true;
            }
        }
        test.m_246336_(mage && archer && forager, "Natural equipment selects all three professions");

        // Only the victim is hit; the ally stands 2 blocks away and must still reach anger of at
        // least 400 and lose its friendliness.
        PechEntity victim = TCEntities.PECH.get().m_20615_(level);
        PechEntity ally = TCEntities.PECH.get().m_20615_(level);
        victim.m_6027_(position.m_123341_(), position.m_123342_(), position.m_123343_());
        ally.m_6027_(position.m_123341_() + 2.0D, position.m_123342_(), position.m_123343_());
        level.m_7967_(victim);
        level.m_7967_(ally);
        victim.friendly(true);
        ally.friendly(true);
        FakePlayer damager = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "PechAngerTest"));
        victim.m_6469_(level.m_269111_().m_269075_(damager), 1.0F);
        test.m_246336_(victim.anger() >= 400 && ally.anger() >= 400
                        && !victim.friendly() && !ally.friendly(),
                "Player damage angers nearby Pechs and clears friendliness");

        // Switching the victim to profession 1 makes the m_6504_ call against the ally the mage
        // attack. The check then looks for a PechBlastEntity within 4 blocks.
        victim.profession(1);
        victim.m_6504_(ally, 1.0F);
        test.m_246336_(!level.m_45976_(
                PechBlastEntity.class, new AABB(position).m_82400_(4.0D)).isEmpty(),
                "Mage combat launches the real focus projectile");
        victim.m_146870_();
        ally.m_146870_();
        pass(test, "equipment-combat-anger");
    }

    @GameTest(template = "wand_test_empty")
    public static void pechPoolsAndCandleDependency(GameTestHelper test) {
        JsonObject data = PechTradeProvider.definition();
        var professions = PechTrades.decode(data);
        // The archer pool at index 2 must hold exactly 16 entries of value 1.
        test.m_246336_(professions.size() == 3 && professions.get(2).stream()
                .filter(entry -> entry.value() == 1).count() == 16L, "Archer keeps bean plus old fifteen candle variants");

        ServerLevel level = test.m_177100_();
        BlockPos position = test.m_177449_(new BlockPos(3, 1, 3));
        // A support block is placed under the spot first so the candle set at 194 has something to
        // stand on. The support is then removed so the candle must break.
        level.m_7731_(position.m_7495_(), Blocks.f_50069_.m_49966_(), 18);
        for (int color = 0; color < 16; color++) {
            BlockState candle = TCArcane.candle(color).m_49966_();
            test.m_246336_(candle.m_60791_() == 14
                    && candle.m_204336_(InfusionLayout.STABILIZERS), "Every tallow candle emits old light and stabilizes infusion");
        }
        level.m_7731_(position, TCArcane.candle(9).m_49966_(), 3);
        level.m_7471_(position.m_7495_(), false);
        test.m_246336_(level.m_46859_(position), "Unsupported candle breaks");

        // The deep copy keeps data unchanged. removeIf on the Gson asList view edits the copied
        // array, dropping every value-4 row from the first profession, so decode's tier check must
        // throw.
        JsonObject broken = data.deepCopy();
        broken.getAsJsonArray("professions").get(0).getAsJsonArray().asList().removeIf(
                entry -> entry.getAsJsonObject().get("value").getAsInt() == 4);
        boolean rejected = false;
        try {
            PechTrades.decode(broken);
        } catch (IllegalArgumentException expected) {
            rejected = true;
        }
        test.m_246336_(rejected, "Missing reward tier is rejected instead of infinite-looping a server trade");
        pass(test, "trade-pools-candles");
    }

    @GameTest(template = "wand_test_empty")
    public static void pechBiomeSpawnIntegration(GameTestHelper test) {
        ServerLevel level = test.m_177100_();
        BlockPos position = test.m_177449_(new BlockPos(3, 1, 3));
        // Changing the whole column to magical forest makes biomeAllowed pass through its
        // magical-forest branch.
        WorldBiomeChanges.changeColumn(level, position, TCBiomes.MAGICAL_FOREST);
        test.m_246336_(PechSpawning.biomeAllowed(level, position), "Magical forest is an allowed Pech habitat");
        // The list already holds one unrelated entry because potentialSpawns returns early on an
        // empty list.
        WeightedRandomList<MobSpawnSettings.SpawnerData> spawns = WeightedRandomList.m_146330_(
                new MobSpawnSettings.SpawnerData(EntityType.f_20501_, 100, 4, 4));
        LevelEvent.PotentialSpawns event = new LevelEvent.PotentialSpawns(level, MobCategory.MONSTER, position, spawns);
        // Calling the hook twice checks that the second call adds no duplicate Pech entry.
        PechSpawning.potentialSpawns(event);
        PechSpawning.potentialSpawns(event);
        var pechs = event.getSpawnerDataList().stream()
                .filter(entry -> entry.f_48404_ == TCEntities.PECH.get()).toList();
        // The weight of 10 and the two counts of 1 match the 10, 1, 1 that
        // PechSpawning.potentialSpawns passes when adding the entry.
        test.m_246336_(pechs.size() == 1 && pechs.get(0).m_142631_().m_146281_() == 10
                && pechs.get(0).f_48405_ == 1 && pechs.get(0).f_48406_ == 1,
                "Natural spawn hook adds exactly one legacy-weight entry");

        // Tainted land is refused by the explicit tainted-land test in biomeAllowed, even though
        // it comes before any magical-profile pass.
        WorldBiomeChanges.changeColumn(level, position, TCBiomes.TAINTED_LAND);
        test.m_246336_(!PechSpawning.biomeAllowed(level, position), "Tainted magical land is explicitly rejected");
        pass(test, "biome-spawn-hook");
    }
}
