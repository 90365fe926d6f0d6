/*
 * On every fifth tick, at the end of a server player's tick and while golem locations are enabled,
 * rebuilds the marker data in the tags of golem bell or golem placer stacks held in either hand.
 * For a bell with a selected golem, it first writes that golem's markers, home anchor, home
 * position and facing into the tag. It then reads the markers back and resolves each one in the
 * player's current dimension to its anchor's target. Non-empty anchor views are collected by
 * anchor id, and the rebuilt marker list and views replace the old tag entries.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import thaumcraft.api.golems.GolemAnchor;
import thaumcraft.api.golems.GolemLocations;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class GolemAnchorViewEvents {
    @SubscribeEvent
    public static void tick(TickEvent.PlayerTickEvent event) {
        // Skips the start phase, non-server players, four ticks out of five, and the whole pass
        // when golem locations are disabled.
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)
                || player.f_19797_ % 5 != 0 || !GolemLocations.enabled()) {
            return;
        }
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack stack = player.m_21120_(hand);
            // Skips stacks that are neither a bell nor a placer, and any stack of either kind that
            // has no tag.
            if (!(stack.m_41720_() instanceof GolemBellItem) && !(stack.m_41720_() instanceof GolemPlacerItem)
                    || !stack.m_41782_()) {
                continue;
            }
            CompoundTag tag = stack.m_41783_();
            CompoundTag views = new CompoundTag();
            // A placer never yields a golem here, so for placers only the marker pass below runs.
            GolemEntity golem = stack.m_41720_() instanceof GolemBellItem
                    ? GolemBellItem.selected(stack, player.m_9236_())
                    : null;
            if (golem != null) {
                // Called before the golem's markers are saved, so the saved list reflects the
                // refresh.
                GolemMobileBindings.refresh(golem);
                tag.m_128365_("markers", golem.markers().save());
                GolemAnchor anchor = golem.state().homeAnchor();
                if (anchor != null) {
                    tag.m_128365_("golemhomeanchor", anchor.save());
                    CompoundTag view = GolemLocations.view(player.m_284548_(), anchor);
                    if (!view.m_128456_()) {
                        views.m_128365_(anchor.id().toString(), view);
                    }
                }
                // Home position and facing are written even when the golem has no home anchor.
                tag.m_128405_("golemhomex", golem.home().m_123341_());
                tag.m_128405_("golemhomey", golem.home().m_123342_());
                tag.m_128405_("golemhomez", golem.home().m_123343_());
                tag.m_128405_("golemhomeface", golem.homeFacing().m_122411_());
            }
            ListTag updated = new ListTag();
            // 10 is the compound tag type
            for (Tag value : tag.m_128437_("markers", 10)) {
                GolemMarker marker = GolemMarker.load((CompoundTag) value).orElse(null);
                // Markers that fail to load are dropped, because they never reach the updated
                // list.
                if (marker == null) {
                    continue;
                }
                // Markers from other dimensions are copied through unchanged and add no view.
                if (marker.dimension().equals(player.m_9236_().m_46472_().m_135782_())) {
                    // A marker without an anchor gets one bound from its stored position and face.
                    GolemAnchor anchor = marker.anchor() == null
                            ? GolemLocations.bind(player.m_284548_(), marker.pos(), marker.face())
                            : marker.anchor();
                    GolemLocations.Target target = GolemLocations.resolve(player.m_284548_(), anchor);
                    // With no resolved target the stored position and face are kept; otherwise the
                    // marker moves to the floored target centre and takes the target's face.
                    marker = new GolemMarker(
                            target == null ? marker.pos() : BlockPos.m_274446_(target.center()),
                            marker.dimension(),
                            target == null ? marker.face() : target.face(),
                            marker.color(),
                            anchor);
                    CompoundTag view = GolemLocations.view(player.m_284548_(), anchor);
                    if (!view.m_128456_()) {
                        views.m_128365_(anchor.id().toString(), view);
                    }
                }
                updated.add(marker.save());
            }
            // Both entries are replaced outright, so a view from the previous pass disappears once
            // its anchor no longer yields one.
            tag.m_128365_("markers", updated);
            tag.m_128365_("MovingMarkerFrames", views);
        }
    }
}
