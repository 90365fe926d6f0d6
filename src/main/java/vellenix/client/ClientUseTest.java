/*
 * Simulates holding the use key for a chosen number of client ticks while the player holds a
 * thaumometer or a casting wand in either hand. schedule resets the state and stores the tick
 * count plus a five-tick delay. Each END tick then counts down the delay, presses the use key and
 * decrements remaining. Once remaining reaches zero, the next tick releases the key. A missing or
 * dead player, or neither item in hand, cancels the run. An open screen cancels it while the key
 * is held and otherwise pauses it.
 */
package vellenix.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.CastingWandItem;
import vellenix.content.TCItems;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class ClientUseTest {
    private static int remaining;
    private static int delay;
    private static boolean holding;

    private ClientUseTest() { }

    public static int schedule(int ticks) {
        // Accepts 1..40 ticks and returns the count unchanged.
        if (ticks < 1 || ticks > 40) throw new IllegalArgumentException("Use test must last 1..40 ticks");
        // Releases any key still held from an earlier run before starting over.
        cancel();
        remaining = ticks;
        delay = 5;
        return ticks;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Idle ticks exit early, but a tick with remaining at zero and the key still held
        // continues so the key can be released.
        if (event.phase != TickEvent.Phase.END || (remaining == 0 && !holding)) return;
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.level == null || !minecraft.player.isAlive()
                || !(minecraft.player.getMainHandItem().is(TCItems.THAUMOMETER.get())
                || minecraft.player.getOffhandItem().is(TCItems.THAUMOMETER.get())
                || minecraft.player.getMainHandItem().getItem() instanceof CastingWandItem
                || minecraft.player.getOffhandItem().getItem() instanceof CastingWandItem)) {
            cancel();
            return;
        }
        if (minecraft.screen != null) {
            if (holding) cancel();
            return;
        }
        if (delay > 0) {
            delay--;
            return;
        }
        // For example, schedule(3) waits 5 ticks, presses for 3 ticks and releases on the next
        // tick, for 9 ticks in all.
        if (remaining == 0) {
            cancel();
            return;
        }
        minecraft.options.keyUse.setDown(true);
        holding = true;
        remaining--;
    }

    @SubscribeEvent public static void logout(ClientPlayerNetworkEvent.LoggingOut event) { cancel(); }

    private static void cancel() {
        // The key is released only if this class pressed it.
        if (holding) Minecraft.getInstance().options.keyUse.setDown(false);
        remaining = 0;
        delay = 0;
        holding = false;
    }
}
