/*
 * Lets an item act as an automation core that runs wand actions on behalf of an owning player,
 * exposing that player's research markers.
 */
package thaumcraft.api.wands;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public interface AutomationCore {
    UUID owner(ItemStack stack);

    default boolean enabled(ItemStack stack) { return true; }

    /**
     * Returns an empty set when the core is disabled, has no owner, or the owner has no knowledge
     * snapshot; otherwise the owner's research markers read from the server's saved knowledge.
     */
    default Set<String> research(ItemStack stack, ServerLevel level) {
        if (!enabled(stack))
            return Set.of();
        UUID id = owner(stack);
        return id == null ? Set.of() : KnowledgeSavedData.get(level.m_7654_()).snapshot(id).map(PlayerKnowledge::researchMarkers).orElse(Set.of());
    }
}
