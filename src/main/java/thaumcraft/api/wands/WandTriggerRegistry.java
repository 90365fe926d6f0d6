/*
 * Routes a wand used on a block to addon triggers. Each entry pairs a block-state test with a
 * trigger and is kept in registration order; perform reads the block state at the context's
 * position and tries each matching trigger in turn. The first result other than PASS is returned,
 * and PASS is returned when no trigger claims the use.
 */
package thaumcraft.api.wands;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WandTriggerRegistry {
    private static final Map<ResourceLocation, Entry> ENTRIES = new LinkedHashMap<>();

    public static synchronized void register(ResourceLocation id, Predicate<BlockState> matches, Trigger trigger) {
        // Each id registers once; a duplicate throws, and null tests or triggers are rejected.
        if (ENTRIES.putIfAbsent(id, new Entry(Objects.requireNonNull(matches), Objects.requireNonNull(trigger))) != null)
            throw new IllegalArgumentException("Duplicate wand trigger " + id);
    }

    public static InteractionResult perform(UseOnContext context) {
        BlockState state = context.m_43725_().m_8055_(context.m_8083_());
        for (Entry entry : ENTRIES.values()) {
            if (!entry.matches.test(state))
                continue;
            InteractionResult result = entry.trigger.use(context);
            // A matching trigger that returns PASS lets later entries try the same block.
            if (result != InteractionResult.PASS)
                return result;
        }
        return InteractionResult.PASS;
    }

    @FunctionalInterface
    public interface Trigger { InteractionResult use(UseOnContext context); }

    private record Entry(Predicate<BlockState> matches, Trigger trigger) {}
}
