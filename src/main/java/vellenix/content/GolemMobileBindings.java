/*
 * Updates a golem's home and markers from location anchors, only on the server and when the
 * location service is enabled. Missing anchors are bound first. A resolved home anchor sets the
 * home to the block in front of its face and restricts the golem to 32 blocks around it. The
 * result tells whether the home or any marker anchor is moving.
 */
package vellenix.content;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import thaumcraft.api.golems.GolemLocations;

public class GolemMobileBindings {
    private GolemMobileBindings() {}

    public static boolean refresh(GolemEntity golem) {
        if (!(golem.m_9236_() instanceof ServerLevel level) || !GolemLocations.enabled()) return false;
        var state = golem.state();
        if (state.homeAnchor() == null) state.homeAnchor(GolemLocations.bind(level, golem.homeInventory(), golem.homeFacing()));
        var moving = GolemLocations.moving(level, state.homeAnchor());
        var home = GolemLocations.resolve(level, state.homeAnchor());
        if (home != null) {
            // The home is projected one block out from the anchored face, not placed at the
            // anchor's centre.
            state.projectHome(BlockPos.m_274446_(home.center()).m_121945_(home.face()), home.face());
            golem.m_21446_(golem.home(), 32);
        }
        var markers = new ArrayList<GolemMarker>();
        var changed = false;
        for (var marker : golem.markers().inDimension(level.m_46472_().m_135782_())) {
            var anchor = marker.anchor();
            if (anchor == null) {
                anchor = GolemLocations.bind(level, marker.pos(), marker.face());
                changed = true;
            }
            moving |= GolemLocations.moving(level, anchor);
            var target = GolemLocations.resolve(level, anchor);
            // An unresolved anchor keeps the old position and face but still stores the anchor.
            var updated = new GolemMarker(target == null ? marker.pos() : BlockPos.m_274446_(target.center()), marker.dimension(), target == null ? marker.face() : target.face(), marker.color(), anchor);
            changed |= !updated.equals(marker);
            markers.add(updated);
        }
        // Rewrites the marker list only when an anchor was bound or a marker changed.
        if (changed) golem.markers().replace(markers);
        return moving;
    }
}
