/*
 * Controls wand use by automation: a wand may carry an automation core item under KEY in its tag.
 * When such a core is present, only fake players may use the wand, and only while the core is
 * enabled and has an owner. open sets a thread-local mapping from the fake player's UUID to that
 * owner, which readIdentity consults; the returned Scope restores whatever mapping was there
 * before.
 */
package thaumcraft.api.wands;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;

public class WandAutomation {
    public static final String KEY = "thaumcraft:automation_core";
    private static final ThreadLocal<Identity> ACTIVE = new ThreadLocal<>();

    public static boolean installed(ItemStack wand) {
        return wand.m_41782_() && wand.m_41783_().m_128441_(KEY);
    }

    public static ItemStack core(ItemStack wand) {
        // Rebuilds the core item from the nested compound; wands without one get the empty stack.
        return installed(wand) ? ItemStack.m_41712_(wand.m_41783_().m_128469_(KEY)) : ItemStack.f_41583_;
    }

    public static boolean allowed(ItemStack wand, Player player) {
        if (!installed(wand))
            return true;
        ItemStack core = core(wand);
        return player instanceof FakePlayer && core.m_41720_() instanceof AutomationCore item
                && item.enabled(core) && item.owner(core) != null;
    }

    // While a scope is open for this actor, the core's owner stands in for it
    public static java.util.UUID readIdentity(java.util.UUID actor) {
        Identity current = ACTIVE.get();
        return current != null && current.actor().equals(actor) ? current.owner() : actor;
    }

    /**
     * When the core does not qualify the thread-local is cleared, so an outer scope's identity
     * never applies inside this one. Close the returned scope, for example with
     * try-with-resources, or the mapping stays on the thread.
     */
    public static Scope open(ItemStack wand, Player player) {
        Identity previous = ACTIVE.get();
        ItemStack core = core(wand);
        if (player instanceof FakePlayer && core.m_41720_() instanceof AutomationCore item
                && item.enabled(core) && item.owner(core) != null)
            ACTIVE.set(new Identity(player.m_20148_(), item.owner(core)));
        else
            ACTIVE.remove();
        return new Scope(previous);
    }

    private record Identity(UUID actor, UUID owner) {}

    public static class Scope implements AutoCloseable {
        private final Identity previous;
        private boolean closed;

        private Scope(Identity previous) {
            this.previous = previous;
        }

        public void close() {
            // Closing more than once has no further effect, so a later scope's state is not
            // overwritten again.
            if (closed)
                return;
            closed = true;
            if (previous == null)
                ACTIVE.remove();
            else
                ACTIVE.set(previous);
        }
    }
}
