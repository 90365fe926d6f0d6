/*
 * Holds id-keyed crop-harvest rules with priorities, plus a Context through which golems break and
 * place blocks using a FakePlayer. find sorts every rule by descending priority on each call and
 * returns the first whose matches accepts the state. Context layers its checks: loaded guards the
 * position, allowed adds m_7966_ and a cancellable Forge BreakEvent, and breakBlock and place act
 * only after their checks pass.
 */
package thaumcraft.api.golems;

import java.util.Comparator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.level.BlockEvent;

import vellenix.content.GolemWorkHost;

/** Prioritised rules for golem crop harvesting. */
public class GolemCropRegistry {

    /** Harvest context with loaded-chunk and protection checks. */
    public record Context(
            GolemWorkHost golem, ServerLevel level, FakePlayer player,
            BlockPos pos, BlockState original, boolean replant) {

        public boolean loaded(BlockPos target) {
            return !level.m_151570_(target) && level.m_46805_(target);
        }

        public boolean allowed(BlockPos target) {
            // post returns true when a handler cancels the BreakEvent, so a cancelled break makes
            // allowed false.
            return loaded(target) && level.m_7966_(player, target)
                    && !MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(
                    level, target, level.m_8055_(target), player));
        }

        public boolean breakBlock(BlockPos target, boolean drop) {
            return allowed(target) && level.m_46953_(target, drop, player);
        }

        public boolean place(BlockPos target, BlockState state) {
            // Placing needs a loaded target whose current state passes m_247087_, a new state that
            // passes m_60710_ and the m_7966_ check. Any failure returns false before the world is
            // touched.
            if (!loaded(target) || !level.m_8055_(target).m_247087_()
                    || !state.m_60710_(level, target) || !level.m_7966_(player, target))
                return false;
            // The snapshot is taken before m_7731_ so the previous block can be restored if the
            // place event is cancelled.
            var snapshot = BlockSnapshot.create(level.m_46472_(), level, target);
            if (!level.m_7731_(target, state, 3)) return false;
            // Undo the placement if another handler cancels it
            if (ForgeEventFactory.onBlockPlace(player, snapshot, Direction.UP)) {
                snapshot.restore(true, false);
                return false;
            }
            return true;
        }
    }

    public interface Rule {
        boolean matches(BlockState state);
        boolean mature(ServerLevel level, BlockPos pos, BlockState state);
        boolean harvest(Context context);
    }

    private record Entry(int priority, Rule rule) {
    }

    /**
     * TreeMap orders rules by id and the sort in find is stable, so rules with equal priority are
     * tried in id order.
     */
    private static final Map<ResourceLocation, Entry> RULES = new TreeMap<>();

    public static synchronized void register(ResourceLocation id, int priority, Rule rule) {
        // A null id throws from the TreeMap, and a repeated id throws while keeping the first
        // rule.
        if (RULES.putIfAbsent(id, new Entry(priority, Objects.requireNonNull(rule))) != null)
            throw new IllegalArgumentException("Duplicate crop rule " + id);
    }

    public static synchronized Optional<Rule> find(BlockState state) {
        return RULES.values().stream()
                .sorted(Comparator.comparingInt(Entry::priority).reversed())
                .map(Entry::rule)
                .filter(rule -> rule.matches(state))
                .findFirst();
    }
}
