/*
 * Server-side control of hover-harness flight. request toggles hovering on when the harness jar
 * has fuel, or off at any time. The end-of-tick handler burns fuel through HoverFuel, cancels fall
 * distance while hovering and keeps the flight abilities in step with the hover state through
 * permissions. Per-player state lives in STATES, and a persistent-data lease records the player's
 * own flight permission so it can be restored even when the in-memory state is gone. The harness's
 * "hover" byte is how the client side learns the state, since STATES is only filled on the server.
 */
package vellenix.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class HoverFlight {
    /**
     * Weak keys let entries vanish with their player; logout and the ineligible branch of tick
     * also remove them explicitly.
     */
    private static final Map<Player, State> STATES = new WeakHashMap<>();
    /**
     * Persistent-data key holding the mayfly value from before hover was granted; its presence
     * means a grant has not yet been undone.
     */
    private static final String FLIGHT_LEASE = "TC4HoverPreviousMayfly";

    private static class State {
        /**
         * granted means permissions has enabled flight and previousMayfly holds the value to
         * restore.
         */
        boolean hovering, granted, previousMayfly;
    }

    private HoverFlight() {
    }

    public static boolean equipped(Player player) {
        return player.m_6844_(EquipmentSlot.CHEST).m_41720_() instanceof HoverHarnessItem;
    }

    public static boolean girdle(Player player) {
        return WandInventory.wornBaubles(player).stream().anyMatch(s -> s.m_41720_() instanceof HoverGirdleItem);
    }

    public static boolean active(Player player) {
        // On the client side STATES is never filled, so the hover byte in the harness tag is read
        // instead.
        if (player.m_9236_().f_46443_) {
            ItemStack harness = player.m_6844_(EquipmentSlot.CHEST);
            return equipped(player) && harness.m_41782_() && harness.m_41783_().m_128445_("hover") == 1;
        }
        State state = STATES.get(player);
        return state != null && state.hovering;
    }

    public static void request(ServerPlayer player) {
        if (player == null || !player.m_6084_() || player.m_5833_() || player.m_150110_().f_35937_ || !equipped(player))
            return;
        ItemStack harness = player.m_6844_(EquipmentSlot.CHEST);
        State state = state(player, harness);
        // Turning hover on needs fuel above zero; turning it off is always allowed.
        if (!state.hovering && HoverFuel.fuel(harness) <= 0)
            return;
        state.hovering = !state.hovering;
        // The byte mirrors the new state so client-side active() and a later state() creation see
        // it.
        harness.m_41784_().m_128344_("hover", (byte) (state.hovering ? 1 : 0));
        permissions(player, state, state.hovering);
        player.m_9236_().m_6269_(null, player, state.hovering ? TCSounds.HH_ON.get() : TCSounds.HH_OFF.get(), SoundSource.PLAYERS, 0.33f, 1f);
        player.m_150109_().m_6596_();
        player.f_36096_.m_38946_();
    }

    private static State state(Player player, ItemStack harness) {
        // A new entry seeds hovering from the harness byte, so a stack still marked hovering
        // resumes after its map entry was dropped.
        return STATES.computeIfAbsent(player, p -> {
            State s = new State();
            s.hovering = harness.m_41782_() && harness.m_41783_().m_128445_("hover") == 1;
            return s;
        });
    }

    private static void permissions(ServerPlayer player, State state, boolean enable) {
        Abilities a = player.m_150110_();
        boolean oldFlying = a.f_35935_;
        boolean oldMayfly = a.f_35936_;
        if (enable) {
            if (!state.granted) {
                // An existing lease wins over the current ability. If a player without mayfly
                // hovered and the grant was never undone, mayfly can still read true while the
                // lease holds false, and the false is kept.
                state.previousMayfly = player.getPersistentData().m_128441_(FLIGHT_LEASE)
                    ? player.getPersistentData().m_128471_(FLIGHT_LEASE)
                    : a.f_35936_;
                player.getPersistentData().m_128379_(FLIGHT_LEASE, state.previousMayfly);
                state.granted = true;
            }
            a.f_35936_ = true;
            a.f_35935_ = true;
        } else if (state.granted || player.getPersistentData().m_128441_(FLIGHT_LEASE)) {
            // Without an in-memory grant, the stored lease value is used, so the restore still
            // happens after the map entry was lost.
            boolean previous = state.granted ? state.previousMayfly
                : player.getPersistentData().m_128471_(FLIGHT_LEASE);
            // The m_5833_ and f_35937_ cases keep mayfly and flying regardless of the restored
            // value.
            a.f_35936_ = player.m_5833_() || a.f_35937_ || previous;
            if (!player.m_5833_() && !a.f_35937_)
                a.f_35935_ = false;
            state.granted = false;
            player.getPersistentData().m_128473_(FLIGHT_LEASE);
        }
        // Abilities are sent to the client only when mayfly or flying actually changed.
        if (oldFlying != a.f_35935_ || oldMayfly != a.f_35936_)
            player.m_6885_();
    }

    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Runs once per tick, at the end phase, and only for server players.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;

        ItemStack harness = player.m_6844_(EquipmentSlot.CHEST);
        if (!equipped(player) && inRestrictedFlight(player, player.m_150110_().f_35935_)) {
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
            announceRestriction(player);
        }
        // When the player is no longer eligible, the state is dropped and flight revoked. A fresh
        // State is used when none exists, so a leftover lease is still restored and cleared.
        if (!equipped(player) || !player.m_6084_() || player.m_5833_() || player.m_150110_().f_35937_) {
            State removed = STATES.remove(player);
            permissions(player, removed == null ? new State() : removed, false);
            return;
        }

        State state = state(player, harness);
        // inRestrictedFlight is only true on ticks where f_19797_ % 20 == 0 (tick 40 yes, 41 no),
        // so flight in the outer lands is cut once per second.
        if (inRestrictedFlight(player, state.hovering || player.m_150110_().f_35935_)) {
            state.hovering = false;
            player.m_150110_().f_35935_ = false;
            player.m_6885_();
            announceRestriction(player);
        }
        // before is read after the restriction step, so a hover cancelled there plays no off
        // sound; only running out of fuel does.
        boolean before = state.hovering;
        // While fuel lasts, fall distance is zeroed. Otherwise hover ends and fall distance
        // shrinks by a quarter each tick, for example 8 then 6 then 4.5.
        if (state.hovering && HoverFuel.expend(harness, girdle(player)))
            player.f_19789_ = 0f;
        else {
            state.hovering = false;
            player.f_19789_ *= 0.75f;
        }
        if (before && !state.hovering)
            player.m_9236_().m_6269_(null, player, TCSounds.HH_OFF.get(), SoundSource.PLAYERS, 0.33f, 1f);
        permissions(player, state, state.hovering);
        // The byte is written from before, not the new state, so it drops to 0 one tick after
        // hovering ends.
        harness.m_41784_().m_128344_("hover", (byte) (before ? 1 : 0));
    }

    private static boolean inRestrictedFlight(ServerPlayer player, boolean flying) {
        return flying && !player.m_5833_() && !player.m_150110_().f_35937_
            && player.m_9236_().m_46472_().equals(TCEldritch.OUTER_LANDS) && player.f_19797_ % 20 == 0;
    }

    private static void announceRestriction(ServerPlayer player) {
        player.m_213846_(Component.m_237115_("tc.break.fly")
            .m_130944_(ChatFormatting.ITALIC, ChatFormatting.GRAY));
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry and revoking flight at logout clears the lease and restores the
        // player's own mayfly.
        State state = STATES.remove(event.getEntity());
        if (state != null && event.getEntity() instanceof ServerPlayer player)
            permissions(player, state, false);
    }

    @SubscribeEvent
    public static void mining(PlayerEvent.BreakSpeed event) {
        // Hovering off the ground mines five times as fast, for example 2.0 becomes 10.0.
        if (!event.getEntity().m_20096_() && active(event.getEntity()))
            event.setNewSpeed(event.getOriginalSpeed() * 5f);
    }
}
