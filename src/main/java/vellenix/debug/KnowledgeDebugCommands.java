/*
 * Provides the "knowledge" debug commands for player research knowledge. The first is an in-memory
 * check of starting pools, scan rules, soft caps and the NBT round trip. Another is a real
 * clear_scans command for a named player. A third check runs that command through the dispatcher
 * and reloads the saved data. A write and verify fixture pair is meant to span a save and a
 * restart. Persisted players are changed only through KnowledgeSavedData.update, which takes a
 * UUID, a bound function and a mutator. Checks that fail report through fail and return 0, except
 * verifyScanReset, which throws.
 */
package vellenix.debug;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.research.KnowledgeNbt;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ScanRules;

class KnowledgeDebugCommands {
    /**
     * A name-based UUID built from a fixed string is the same on every start, so writeFixture and
     * verifyFixture, run in different server sessions, address the same record.
     */
    private static final UUID FIXTURE = UUID.nameUUIDFromBytes("vellenix:validation:knowledge:v1".getBytes(StandardCharsets.UTF_8));

    private KnowledgeDebugCommands() {
    }

    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("knowledge")
                .then(Commands.m_82127_("verify_scan_reset")
                        .executes(context -> verifyScanReset(context.getSource())))
                .then(Commands.m_82127_("clear_scans")
                        .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                .executes(context -> {
                                    ServerPlayer player = EntityArgument.m_91474_(context, "player");
                                    // The player's random source is passed as the bound function.
                                    // The value update returns is reported as the number of scan
                                    // records cleared.
                                    int count = KnowledgeSavedData.get(player.m_20194_()).update(
                                            player.m_20148_(),
                                            player.m_217043_()::m_188503_,
                                            PlayerKnowledge::clearScans);
                                    // The true flag broadcasts this feedback to other operators,
                                    // unlike the debug checks, which pass false.
                                    context.getSource().m_288197_(() -> Component.m_237113_(
                                            "Cleared " + count + " scan records for "
                                                    + player.m_36316_().getName()
                                                    + "; research, aspect pools and warp preserved."), true);
                                    return 1;
                                })))
                .then(Commands.m_82127_("verify")
                        .executes(context -> verify(context.getSource())))
                .then(Commands.m_82127_("fixture")
                        .then(Commands.m_82127_("write")
                                .executes(context -> writeFixture(context.getSource())))
                        .then(Commands.m_82127_("verify")
                                .executes(context -> verifyFixture(context.getSource()))));
    }

    private static int verify(CommandSourceStack source) {
        AspectCatalog catalog = TCAspects.catalog();
        // A bound function that always returns 2 makes the starting rolls deterministic. The check
        // expects six known aspects at 17 each, a value within the 15..19 range the success
        // message states.
        PlayerKnowledge player = PlayerKnowledge.firstLogin(catalog, bound -> 2);
        if (player.knownAspects().size() != 6 || player.knownAspects().values().stream().anyMatch(value -> value != 17))
            return fail(source, "Initial research pools differ");

        AspectAmounts metal = new AspectAmounts().add(catalog.require("metallum"), 4);
        // Scanning metal while a parent aspect is unknown must be rejected. Scanning glass next
        // provides what the metal scan needs.
        if (ScanRules.apply(player, catalog, PlayerKnowledge.ScanKind.OBJECT, "metal", PlayerKnowledge.ScanMode.THAUMOMETER, metal, 100)
                .status() != ScanRules.Status.MISSING_PARENT)
            return fail(source, "Missing-parent scan accepted");

        AspectAmounts glass = new AspectAmounts().add(catalog.require("vitreus"), 2);
        ScanRules.apply(player, catalog, PlayerKnowledge.ScanKind.OBJECT, "glass", PlayerKnowledge.ScanMode.THAUMOMETER, glass, 100);
        ScanRules.apply(player, catalog, PlayerKnowledge.ScanKind.OBJECT, "metal", PlayerKnowledge.ScanMode.THAUMOMETER, metal, 100);
        ScanRules.Result repeated = ScanRules.apply(player, catalog, PlayerKnowledge.ScanKind.OBJECT, "metal",
                PlayerKnowledge.ScanMode.THAUMOMETER, metal, 100);
        // Pools are the scanned amount plus a discovery bonus of 2: vitreus 2 + 2 = 4 and metallum
        // 4 + 2 = 6. The third metal scan must be refused as already scanned and leave 6
        // unchanged.
        if (player.pool(catalog.require("vitreus")) != 4 || player.pool(catalog.require("metallum")) != 6
                || repeated.status() != ScanRules.Status.ALREADY_SCANNED)
            return fail(source, "Discovery or repeated scan rewards differ");

        Aspect air = catalog.require("aer");
        player.setPool(air, (short) 100);
        // At pool 100, a grant of 16 yields 4, its square root; at 125 the same grant must yield
        // exactly 1.
        if (ScanRules.grant(player, air, 16, 100).gained() != 4) return fail(source, "Soft cap sqrt differs");
        player.setPool(air, (short) 125);
        if (ScanRules.grant(player, air, 16, 100).gained() != 1) return fail(source, "Soft cap one-point threshold differs");
        // 32767 is the largest short. The grant must wrap the stored pool to -32768 rather than
        // clamp it.
        player.setPool(air, (short) 32767);
        ScanRules.grant(player, air, 4, 100);
        if (player.pool(air) != -32768) return fail(source, "Legacy short overflow changed");

        // Writes and rereads the knowledge; the reread must report no problems and the same known
        // aspects, including the wrapped pool.
        KnowledgeNbt.ReadResult loaded = KnowledgeNbt.read(KnowledgeNbt.write(player), catalog);
        if (!loaded.problems().isEmpty() || !loaded.knowledge().knownAspects().equals(player.knownAspects()))
            return fail(source, "Knowledge NBT round trip differs");
        source.m_288197_(() -> Component.m_237113_("Knowledge checks passed: initial pools 15..19; discovery +2; parent gating; repeated-scan rejection; sqrt/1-point soft caps; legacy short overflow; NBT round trip."), false);
        return 1;
    }

    private static int verifyScanReset(CommandSourceStack source) throws CommandSyntaxException {
        UUID id = UUID.nameUUIDFromBytes("vellenix:validation:scan_reset:v1".getBytes(StandardCharsets.UTF_8));
        KnowledgeSavedData data = KnowledgeSavedData.get(source.m_81377_());
        FakePlayer fake = FakePlayerFactory.get(source.m_81372_(), new GameProfile(id, "TC4ScanReset"));
        // Seeds scans of both key prefixes for every kind, together with research, a pool and warp
        // values that the reset must leave untouched.
        data.update(id, bound -> 2, knowledge -> {
            knowledge.clearScans();
            knowledge.rememberResearch("@RESET_PRESERVE");
            knowledge.setPool(TCAspects.catalog().require("aer"), (short) 39);
            knowledge.setWarp(PlayerKnowledge.WarpKind.STICKY, 5);
            knowledge.setWarpCounter(17);
            for (PlayerKnowledge.ScanKind kind : PlayerKnowledge.ScanKind.values()) {
                knowledge.rememberScan(kind, "@normal");
                knowledge.rememberScan(kind, "#enhanced");
            }
            return true;
        });
        // The expected tag is captured before the command runs: the current record with every
        // "scans_<kind>" list replaced by an empty list.
        CompoundTag expected = KnowledgeNbt.write(data.snapshot(id).orElseThrow());
        for (PlayerKnowledge.ScanKind kind : PlayerKnowledge.ScanKind.values())
            expected.m_128365_("scans_" + kind.name().toLowerCase(Locale.ROOT), new ListTag());
        // The command string goes through the server dispatcher as the fake player at permission
        // level 2. Parsing, the @s selector and the clear_scans handler are all exercised.
        int result = source.m_81377_().m_129892_().m_82094_().execute(
                "tcdebug knowledge clear_scans @s",
                source.m_81329_(fake).m_81325_(2));
        // Saving the data into a new tag and loading it back simulates persistence without a
        // restart.
        PlayerKnowledge restored = KnowledgeSavedData.load(data.m_7176_(new CompoundTag()), TCAspects.catalog()).snapshot(id).orElseThrow();
        if (result != 1 || !expected.equals(KnowledgeNbt.write(restored)))
            throw new IllegalStateException("Scan reset altered unrelated knowledge or did not persist");
        // Scan keys are checked without their "@" and "#" prefixes, for every kind and every mode.
        for (PlayerKnowledge.ScanKind kind : PlayerKnowledge.ScanKind.values())
            for (PlayerKnowledge.ScanMode mode : PlayerKnowledge.ScanMode.values())
                if (!restored.canScan(kind, "normal", mode) || !restored.canScan(kind, "enhanced", mode))
                    throw new IllegalStateException("Scan remains blocked");
        // Fetches every aspect texture so that a failing lookup aborts the command before success
        // is reported.
        for (Aspect aspect : TCAspects.catalog().all()) aspect.texture();
        source.m_288197_(() -> Component.m_237113_("Scan reset passed: real command, all three kinds and both modes, persistence, preserved knowledge; aspect textures valid."), false);
        return 1;
    }

    private static int writeFixture(CommandSourceStack source) {
        AspectCatalog catalog = TCAspects.catalog();
        try {
            KnowledgeSavedData.get(source.m_81377_()).update(FIXTURE, bound -> 2, player -> {
                // Wiping first keeps earlier test data from adding to the counts that
                // verifyFixture checks.
                player.wipe();
                catalog.primals().forEach(aspect -> player.setPool(aspect, (short) 17));
                player.setPool(catalog.require("vitreus"), (short) 4);
                player.rememberResearch("@VELLENIX_VALIDATION");
                player.rememberScan(PlayerKnowledge.ScanKind.OBJECT, "#validation_stone");
                player.rememberScan(PlayerKnowledge.ScanKind.ENTITY, "@validation_pig");
                player.rememberScan(PlayerKnowledge.ScanKind.PHENOMENON, "#validation_node");
                player.setWarp(PlayerKnowledge.WarpKind.PERMANENT, 3);
                player.setWarp(PlayerKnowledge.WarpKind.STICKY, 5);
                player.setWarp(PlayerKnowledge.WarpKind.TEMPORARY, 7);
                player.setWarpCounter(11);
                return true;
            });
        } catch (IllegalStateException exception) {
            return fail(source, exception.getMessage());
        }
        source.m_288197_(() -> Component.m_237113_("Knowledge fixture written for " + FIXTURE + "; run save-all flush, restart, then fixture verify."), false);
        return 1;
    }

    private static int verifyFixture(CommandSourceStack source) {
        AspectCatalog catalog = TCAspects.catalog();
        Optional<PlayerKnowledge> saved = KnowledgeSavedData.get(source.m_81377_()).snapshot(FIXTURE);
        if (saved.isEmpty()) return fail(source, "Knowledge fixture not present");
        PlayerKnowledge player = saved.get();
        // Seven known aspects corresponds to the primal pools plus vitreus written by
        // writeFixture; every other written field is compared exactly.
        if (player.knownAspects().size() != 7
                || catalog.primals().stream().anyMatch(aspect -> player.pool(aspect) != 17)
                || player.pool(catalog.require("vitreus")) != 4
                || !player.researchMarkers().contains("@VELLENIX_VALIDATION")
                || !player.scannedKeys(PlayerKnowledge.ScanKind.OBJECT).contains("#validation_stone")
                || !player.scannedKeys(PlayerKnowledge.ScanKind.ENTITY).contains("@validation_pig")
                || !player.scannedKeys(PlayerKnowledge.ScanKind.PHENOMENON).contains("#validation_node")
                || player.warp(PlayerKnowledge.WarpKind.PERMANENT) != 3
                || player.warp(PlayerKnowledge.WarpKind.STICKY) != 5
                || player.warp(PlayerKnowledge.WarpKind.TEMPORARY) != 7
                || player.warpCounter() != 11)
            return fail(source, "Knowledge fixture values differ");
        source.m_288197_(() -> Component.m_237113_("Knowledge fixture verified: " + FIXTURE + "; 7 aspects, research marker, 3 scan categories, warp 3/5/7 and counter 11."), false);
        return 1;
    }

    /**
     * Shared failure path: sends the message as an error and returns 0 as the command result.
     */
    private static int fail(CommandSourceStack source, String message) {
        source.m_81352_(Component.m_237113_(message));
        return 0;
    }
}
