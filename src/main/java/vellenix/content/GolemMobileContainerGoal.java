/*
 * Moves items, fluids or essentia between a golem's home anchor and the marked containers within
 * range, choosing the mode from the configured core type. On each tick that passes the action
 * delay, tick resolves the home endpoint and a nearest-first list of marked endpoints, then hands
 * both to the handler for the core. A handler either delivers what the golem already carries or
 * looks for a source whose contents some destination would accept. All movement goes through
 * approach, which reports success only once the golem is within two blocks of the target centre.
 * The transfer then happens and acted pushes nextAction forward, so at most one transfer happens
 * per delay.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.FluidUtil;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import vellenix.aspect.Aspect;

import thaumcraft.api.aspects.IEssentiaStorage;
import thaumcraft.api.golems.GolemAnchor;
import thaumcraft.api.golems.GolemLocations;

public class GolemMobileContainerGoal extends Goal {
    /**
     * Pairs a resolved target with the anchor and marker color it came from; home uses color -1,
     * which color treats as accepting any item that matches at least one filter color.
     */
    private record Endpoint(GolemAnchor anchor, byte color, GolemLocations.Target target) {}

    private final GolemEntity golem;
    /**
     * Level time before which tick does nothing; acted sets it at least five ticks past the last
     * transfer, and its initial zero lets the first tick act at once.
     */
    private long nextAction;

    public GolemMobileContainerGoal(GolemEntity golem) {
        this.golem = golem;
        m_7021_(EnumSet.allOf(Goal.Flag.class));
    }

    @Override
    public boolean m_8036_() {
        // m_8045_ reuses this test, so the goal also ends as soon as mobile bindings or work are
        // turned off.
        return golem.mobileBindings() && golem.state().workEnabled();
    }

    @Override
    public boolean m_8045_() {
        return m_8036_();
    }

    @Override
    public boolean m_183429_() {
        return true;
    }

    @Override
    public void m_8041_() {
        golem.m_21573_().m_26573_();
    }

    /**
     * Returns null when the home anchor no longer resolves; tick treats that as nothing to do.
     */
    private Endpoint home(ServerLevel level) {
        GolemAnchor anchor = golem.state().homeAnchor();
        GolemLocations.Target target = GolemLocations.resolve(level, anchor);
        return target == null ? null : new Endpoint(anchor, (byte) -1, target);
    }

    /**
     * Keeps markers for this level's dimension whose target resolves, lies within the configured
     * range and is not the home anchor, compared by id. Range compares squared distances: with
     * range 16, a target 15 blocks away gives 225 <= 256 and is kept, while one 17 away gives 289
     * and is dropped.
     */
    private List<Endpoint> marked(ServerLevel level) {
        var result = new ArrayList<Endpoint>();
        for (GolemMarker marker : golem.markers().inDimension(level.m_46472_().m_135782_())) {
            GolemLocations.Target target = GolemLocations.resolve(level, marker.anchor());
            if (target != null
                    && target.center().m_82557_(golem.m_20182_()) <= Math.pow(golem.configuration().range(), 2)
                    && !marker.anchor().id().equals(golem.state().homeAnchor().id())) {
                result.add(new Endpoint(marker.anchor(), marker.color(), target));
            }
        }
        // Nearest first, so every handler prefers the closest accepting endpoint.
        result.sort(Comparator.comparingDouble(e -> e.target.center().m_82557_(golem.m_20182_())));
        return result;
    }

    @Override
    public void m_8037_() {
        // Server side only, and only once the delay set by acted has passed.
        if (!(golem.m_9236_() instanceof ServerLevel level) || level.m_46467_() < nextAction) {
            return;
        }
        Endpoint home = home(level);
        if (home == null) {
            golem.m_21573_().m_26573_();
            return;
        }
        List<Endpoint> marked = marked(level);
        GolemCoreType core = golem.configuration().core();
        // A golem with no core simply returns, leaving navigation as it is; unknown cores fall to
        // the default branch instead.
        if (core == null) {
            return;
        }
        switch (core) {
            case FILL, EMPTY, SORTING -> items(level, home, marked, core);
            case LIQUID -> liquids(level, home, marked);
            case ESSENTIA -> essentia(level, home, marked);
            default -> golem.m_21573_().m_26573_();
        }
    }

    /**
     * Points the look target at the target centre, and while the squared distance is over 4
     * (farther than two blocks) paths to a point 0.75 out from the target's face. For a face of
     * UP, that point is the centre raised by 0.75. Returns true only once in reach, and callers
     * transfer only then; a null path just leaves the golem to retry next tick.
     */
    private boolean approach(Endpoint endpoint) {
        Vec3 at = endpoint.target.center();
        Direction face = endpoint.target.face();
        Vec3 goal = at.m_82549_(Vec3.m_82528_(face.m_122436_()).m_82490_(0.75));
        golem.m_21563_().m_24946_(at.f_82479_, at.f_82480_, at.f_82481_);
        if (golem.m_20182_().m_82557_(at) > 4) {
            Path path = golem.m_21573_().m_7864_(BlockPos.m_274446_(goal), 0);
            if (path != null) {
                golem.m_21573_().m_26536_(path, golem.navigationSpeed());
            }
            return false;
        }
        golem.m_21573_().m_26573_();
        return true;
    }

    private void acted(ServerLevel level) {
        // A work delay of 2 still waits 5 ticks; a delay of 20 waits 20.
        nextAction = level.m_46467_() + Math.max(5, golem.workDelay());
        golem.action();
    }

    /**
     * Sums the stack sizes of slots matching the sample under the golem's matching rules; a null
     * inventory counts as 0.
     */
    private int count(IItemHandler inventory, ItemStack sample) {
        int count = 0;
        if (inventory != null) {
            for (int i = 0; i < inventory.getSlots(); i++) {
                if (GolemItemMatching.matches(inventory.getStackInSlot(i), sample, golem.configuration())) {
                    count += inventory.getStackInSlot(i).m_41613_();
                }
            }
        }
        return count;
    }

    /**
     * For home (color -1), an item matching any filter color qualifies. For a marked endpoint, the
     * item must match a filter whose color is -1 or equal to the marker's color.
     */
    private boolean color(Endpoint marked, ItemStack item) {
        if (marked.color == -1) {
            return !golem.filters().matchingColors(item, golem.configuration()).isEmpty();
        }
        return golem.filters().matchingColors(item, golem.configuration()).stream()
                .anyMatch(c -> c == -1 || c == marked.color);
    }

    /**
     * Non-FILL cores move up to the carry limit. FILL with no filters wants nothing. Otherwise it
     * asks the filters for the needed amount, passing whether upgrades(5) is positive. If toggle 0
     * is set it takes a full carry limit, else only the shortfall at home: needing 32 with 20 at
     * home gives 12, and with 40 at home gives 0.
     */
    private int wanted(Endpoint home, ItemStack item, GolemCoreType core) {
        if (core != GolemCoreType.FILL) {
            return golem.configuration().carryLimit();
        }
        if (golem.filters().isEmpty()) {
            return 0;
        }
        int desired = golem.filters().amountNeeded(item, golem.configuration().upgrades(5) > 0);
        return desired <= 0
                ? 0
                : golem.configuration().toggle(0)
                        ? golem.configuration().carryLimit()
                        : Math.max(0, desired - count(home.target.items(), item));
    }

    /**
     * FILL delivers only to home, and only if a trial insert (third argument false) there leaves
     * fewer items than offered. Other cores scan marked endpoints nearest first, skipping color
     * mismatches and, for SORTING, containers holding none of the item. The first that would take
     * part of the stack wins; null means nothing accepts it.
     */
    private Endpoint destination(Endpoint home, List<Endpoint> marked, ItemStack item, GolemCoreType core) {
        if (core == GolemCoreType.FILL) {
            return GolemItemTransfer.insert(home.target.items(), item, false).m_41613_() < item.m_41613_() ? home : null;
        }
        for (Endpoint target : marked) {
            if (!color(target, item)) {
                continue;
            }
            if (core == GolemCoreType.SORTING && count(target.target.items(), item) <= 0) {
                continue;
            }
            if (GolemItemTransfer.insert(target.target.items(), item, false).m_41613_() < item.m_41613_()) {
                return target;
            }
        }
        return null;
    }

    private void items(ServerLevel level, Endpoint home, List<Endpoint> marked, GolemCoreType core) {
        // A carried stack is delivered before anything new is picked up; if nothing accepts it,
        // the golem keeps holding it.
        if (!golem.carried().m_41619_()) {
            Endpoint destination = destination(home, marked, golem.carried(), core);
            if (destination == null) {
                golem.m_21573_().m_26573_();
                return;
            }
            if (approach(destination)) {
                // Whatever the destination leaves over stays carried and is retried on a later
                // action.
                golem.carried(GolemItemTransfer.insert(destination.target.items(), golem.carried(), true));
                acted(level);
            }
            return;
        }
        // FILL pulls from marked containers into home, while EMPTY and SORTING pull from home out
        // to marked ones.
        List<Endpoint> sources = core == GolemCoreType.FILL ? marked : List.of(home);
        for (Endpoint source : sources) {
            IItemHandler inventory = source.target.items();
            if (inventory == null) {
                continue;
            }
            for (int slot = 0; slot < inventory.getSlots(); slot++) {
                ItemStack sample = inventory.getStackInSlot(slot);
                // Skips empty slots, FILL sources whose marker color rejects the item, and for
                // EMPTY any item matching no filter color. SORTING relies on destination to
                // require a container already holding the item.
                if (sample.m_41619_()
                        || (core == GolemCoreType.FILL && !color(source, sample))
                        || (core != GolemCoreType.FILL
                                && core != GolemCoreType.SORTING
                                && golem.filters().matchingColors(sample, golem.configuration()).isEmpty())) {
                    continue;
                }
                int limit = Math.min(golem.configuration().carryLimit(), wanted(home, sample, core));
                if (limit <= 0) {
                    continue;
                }
                // Simulated extraction, up to the limit, that moves nothing.
                ItemStack extract = inventory.extractItem(slot, limit, true);
                if (extract.m_41619_()) {
                    continue;
                }
                Endpoint destination = destination(home, marked, extract, core);
                if (destination == null) {
                    continue;
                }
                // Only what the destination would take is picked up: extracting 16 where the trial
                // insert leaves 6 gives 10.
                int accepted =
                        extract.m_41613_() - GolemItemTransfer.insert(destination.target.items(), extract, false).m_41613_();
                if (accepted > 0) {
                    // The golem walks to the source first and extracts only on arrival; returning
                    // either way keeps one slot per tick and lets the next tick re-evaluate.
                    if (approach(source)) {
                        golem.carried(inventory.extractItem(slot, accepted, false));
                        acted(level);
                    }
                    return;
                }
            }
        }
        golem.m_21573_().m_26573_();
    }

    /**
     * An empty filter list allows every fluid; otherwise the fluid must equal the one contained in
     * some filter sample.
     */
    private boolean fluidAllowed(FluidStack fluid) {
        if (golem.filters().isEmpty()) {
            return true;
        }
        for (int i = 0; i < golem.filters().size(); i++) {
            if (FluidUtil.getFluidContained(golem.filters().sample(i))
                    .map(f -> f.isFluidEqual(fluid))
                    .orElse(false)) {
                return true;
            }
        }
        return false;
    }

    private void liquids(ServerLevel level, Endpoint home, List<Endpoint> marked) {
        // Liquids flow only from marked tanks into home, so without a home fluid handler nothing
        // happens.
        IFluidHandler sink = home.target.fluids();
        if (sink == null) {
            return;
        }
        if (!golem.fluid().isEmpty()) {
            // Walks home only if home would accept some of the carried fluid; the leftover after
            // the real fill stays on the golem.
            if (sink.fill(golem.fluid(), IFluidHandler.FluidAction.SIMULATE) > 0 && approach(home)) {
                FluidStack rest = golem.fluid();
                rest.shrink(sink.fill(rest, IFluidHandler.FluidAction.EXECUTE));
                golem.fluid(rest);
                acted(level);
            }
            return;
        }
        for (Endpoint source : marked) {
            IFluidHandler inventory = source.target.fluids();
            if (inventory == null) {
                continue;
            }
            for (int tank = 0; tank < inventory.getTanks(); tank++) {
                // Copied so the amount can be trimmed without altering the stack the tank reports.
                FluidStack probe = inventory.getFluidInTank(tank).copy();
                if (probe.isEmpty() || !fluidAllowed(probe)) {
                    continue;
                }
                // The load is capped by the carry limit, then by what the tank drains, then by
                // what home accepts: 1000 stored, limit 250 and home space 100 give 100.
                probe.setAmount(Math.min(probe.getAmount(), golem.configuration().fluidCarryLimit()));
                probe = inventory.drain(probe, IFluidHandler.FluidAction.SIMULATE);
                if (!probe.isEmpty()) {
                    probe.setAmount(sink.fill(probe, IFluidHandler.FluidAction.SIMULATE));
                    if (!probe.isEmpty()) {
                        if (approach(source)) {
                            golem.fluid(inventory.drain(probe, IFluidHandler.FluidAction.EXECUTE));
                            acted(level);
                        }
                        return;
                    }
                }
            }
        }
        golem.m_21573_().m_26573_();
    }

    private void essentia(ServerLevel level, Endpoint home, List<Endpoint> marked) {
        // Carried essentia goes to the nearest marked storage that would take some; if none will,
        // the golem keeps it and returns without a new course.
        if (golem.essentia() != null && golem.essentiaAmount() > 0) {
            for (Endpoint destination : marked) {
                IEssentiaStorage sink = destination.target.essentia();
                if (sink != null && sink.insert(golem.essentia(), golem.essentiaAmount(), true) > 0) {
                    if (approach(destination)) {
                        int rest = golem.essentiaAmount()
                                - sink.insert(golem.essentia(), golem.essentiaAmount(), false);
                        // A fully delivered load clears the aspect, so the check above sees the
                        // golem as empty.
                        golem.essentia(rest == 0 ? null : golem.essentia(), rest);
                        acted(level);
                    }
                    return;
                }
            }
            return;
        }
        // Essentia flows from home out to marked storages, the opposite of liquids.
        IEssentiaStorage source = home.target.essentia();
        if (source == null) {
            return;
        }
        // For each aspect home can give up to the carry limit, the first marked storage accepting
        // part of it decides the trip, and only the accepted amount is extracted.
        for (Aspect aspect : source.contents().aspects()) {
            int amount = source.extract(aspect, golem.configuration().carryLimit(), true);
            if (amount <= 0) {
                continue;
            }
            for (Endpoint destination : marked) {
                IEssentiaStorage sink = destination.target.essentia();
                if (sink == null) {
                    continue;
                }
                int accepted = sink.insert(aspect, amount, true);
                if (accepted <= 0) {
                    continue;
                }
                // Home is the source here, so the golem walks there; the destination is chosen
                // again when the carried load is delivered.
                if (approach(home)) {
                    int taken = source.extract(aspect, accepted, false);
                    golem.essentia(taken == 0 ? null : aspect, taken);
                    acted(level);
                }
                return;
            }
        }
        golem.m_21573_().m_26573_();
    }
}
