/*
 * Lets an operator start one GameTest by name at their own position while the server is running,
 * using a private ticker advanced once per server tick. Test functions are gathered on the first
 * command registration, by reflection over the @GameTest methods of the listed classes, and stored
 * under their lower-cased names. Pass, fail and start-failure outcomes are written to the log with
 * CONTINUE2_TEST_ markers; the command itself replies only with "Started" or the exception text.
 * Both handlers do nothing unless the system property reads true.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestInfo;
import net.minecraft.gametest.framework.GameTestListener;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.gametest.framework.GameTestTicker;
import net.minecraft.gametest.framework.TestFunction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.VelleNix;
import vellenix.content.BlockScanCoverageServerTests;
import vellenix.content.InventoryScanAndBrowserServerTests;
import vellenix.content.GolemPlacementServerTests;
import vellenix.content.GolemSystemServerTests;
import vellenix.content.InfusionEnchantmentServerTests;
import vellenix.content.InfusionMatchingServerTests;
import vellenix.content.InventoryAspectDisplayServerTests;
import vellenix.content.GolemInfusionAndDeviceServerTests;
import vellenix.content.ModernAspectTableServerTests;
import vellenix.content.BookSessionAndGolemReachServerTests;
import vellenix.content.ScanSessionServerTests;

/// Registers the `tccontinue2` command, which starts one of the GameTests of
/// the classes listed below by name and ticks it with its own ticker.  Active only when the
/// `vellenix.continue2Validation` system property is set.
@Mod.EventBusSubscriber(modid = "thaumcraft")
public class GameTestRunCommand {
    /**
     * Insertion-ordered map from lower-cased method name to test function, filled once and reused
     * by later registrations. If two classes have methods with the same lower-cased name, only the
     * later one is kept.
     */
    private static final Map<String, TestFunction> functions = new LinkedHashMap<>();
    /**
     * One ticker shared by every started test; only the tick handler below advances it.
     */
    private static final GameTestTicker ticker = new GameTestTicker();

    @SubscribeEvent
    public static void tick(final TickEvent.ServerTickEvent event) {
        // Boolean.getBoolean is true only when the property's value is "true", ignoring case, so
        // merely defining the property with another value leaves everything off.
        if (Boolean.getBoolean("vellenix.continue2Validation")
            && event.phase == TickEvent.Phase.END) {
            ticker.m_127790_();
        }
    }

    @SubscribeEvent
    public static void commands(final RegisterCommandsEvent event) {
        if (!Boolean.getBoolean("vellenix.continue2Validation")) {
            return;
        }
        // Skipped when the map already has entries, so a repeated registration reuses the
        // functions gathered the first time.
        if (functions.isEmpty()) {
            for (final Class<?> type : List.of(
                InventoryScanAndBrowserServerTests.class,
                ScanSessionServerTests.class,
                InventoryAspectDisplayServerTests.class,
                InfusionMatchingServerTests.class,
                InfusionEnchantmentServerTests.class,
                ModernAspectTableServerTests.class,
                BlockScanCoverageServerTests.class,
                BookSessionAndGolemReachServerTests.class,
                GolemInfusionAndDeviceServerTests.class,
                GolemSystemServerTests.class,
                GolemPlacementServerTests.class)) {
                for (final Method method : type.getDeclaredMethods()) {
                    if (method.isAnnotationPresent(GameTest.class)) {
                        // The lower-cased name is both the map key and the test name, so the
                        // command argument must be typed in lower case to match.
                        final String name = method.getName().toLowerCase(Locale.ROOT);
                        // Every function shares the continue2 batch, the
                        // thaumcraft:wand_test_empty structure, and the same 2000 and 0L values.
                        functions.put(name, new TestFunction(
                            "continue2", name, "thaumcraft:wand_test_empty", 2000, 0L, true,
                            helper -> {
                                try {
                                    // Invoked with a null receiver, so each @GameTest method must
                                    // be static and take the helper as its only argument. The
                                    // target's own exception is unwrapped from
                                    // InvocationTargetException, so the test fails with the real
                                    // cause rather than the reflection wrapper.
                                    method.invoke(null, helper);
                                } catch (final InvocationTargetException failure) {
                                    throw new RuntimeException(failure.getCause());
                                } catch (final ReflectiveOperationException failure) {
                                    throw new RuntimeException(failure);
                                }
                            }));
                    }
                }
            }
        }
        event.getDispatcher().register(
            Commands.m_82127_("tccontinue2").requires(source -> source.m_6761_(4))
                .then(Commands.m_82129_("name", StringArgumentType.word())
                    .executes(context -> {
                        final String name =
                            StringArgumentType.getString(context, "name");
                        try {
                            final TestFunction function = functions.get(name);
                            if (function == null) {
                                throw new IllegalArgumentException("No such test: " + name);
                            }
                            final GameTestInfo info = new GameTestInfo(
                                function, Rotation.NONE,
                                context.getSource().m_81372_());
                            // Only pass and fail are logged; the other listener callback is left
                            // empty.
                            info.m_127624_(new GameTestListener() {
                                @Override
                                public void m_8073_(final GameTestInfo test) {
                                }

                                @Override
                                public void m_142378_(final GameTestInfo test) {
                                    VelleNix.LOGGER.info(
                                        "CONTINUE2_TEST_PASS {}", test.m_127633_());
                                }

                                @Override
                                public void m_8066_(final GameTestInfo test) {
                                    VelleNix.LOGGER.error(
                                        "CONTINUE2_TEST_FAIL " + test.m_127633_(),
                                        test.m_127642_());
                                }
                            });
                            // Starts the test at the source's block position on the shared ticker.
                            // It then runs over later server ticks, so the "Started" reply only
                            // means it began.
                            GameTestRunner.m_127742_(
                                info,
                                net.minecraft.core.BlockPos.m_274446_(
                                    context.getSource().m_81371_()),
                                ticker);
                            context.getSource().m_288197_(
                                () -> Component.m_237113_("Started " + name), false);
                            return 1;
                        } catch (final Exception failure) {
                            // Clears the ticker when starting a known test fails, so that a
                            // half-started test is not left to tick.
                            if (functions.containsKey(name)) {
                                ticker.m_127787_();
                            }
                            // Unknown names and start failures both end here with result 0.
                            VelleNix.LOGGER.error(
                                "CONTINUE2_TEST_START_FAIL " + name, failure);
                            context.getSource().m_81352_(
                                Component.m_237113_(failure.toString()));
                            return 0;
                        }
                    })));
    }
}
