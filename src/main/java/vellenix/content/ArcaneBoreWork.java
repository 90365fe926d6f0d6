/*
 * Runs the server-side mining cycle of an arcane bore through a Host that supplies the level,
 * position, facing, base, equipment, worker player and change callbacks. Each tick tops up
 * acceleration from entropy vis or the base transport, then turns the body. When powered, equipped
 * and settled, it counts down and breaks the target picked on the previous cycle. Drops are sent
 * to the base's output, the pick is damaged, and the next target comes from the spiral scan. A
 * separate repair helper runs on every tick.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.LegacyAspect;
import vellenix.aspect.TCAspects;

public class ArcaneBoreWork {
    /**
     * Base position, the side its output goes to, and the transport that can supply acceleration.
     */
    public record Base(BlockPos pos, Direction output, ArcaneBoreBaseTransport transport) {}

    public interface Host {
        ServerLevel level();
        BlockPos pos();
        Direction facing();
        Base base();
        ItemStack focus();
        ItemStack pick();
        ServerPlayer worker();
        void changed();
        void targetSelected(BlockPos target);
        void blockBroken(BlockPos pos, int stateId);
    }

    private final Host host;
    private final ArcaneBoreScan scan = new ArcaneBoreScan();
    private final ArcaneBoreRepair repair = new ArcaneBoreRepair();
    private final ArcaneBoreRotation rotation = new ArcaneBoreRotation();
    /**
     * The target is chosen by one cycle and broken only when the countdown set from its delay next
     * runs out.
     */
    private BlockPos target;
    private int countdown;
    /**
     * The value is saved as a truncated short under SpeedyTime, so fractions are lost across a
     * save.
     */
    private float acceleration;

    public ArcaneBoreWork(Host host) { this.host = host; }

    public float acceleration() { return acceleration; }
    public ArcaneBoreRotation rotation() { return rotation; }

    /**
     * Dropping the pending target keeps the bore from breaking a block chosen for the old facing.
     */
    public void orient(boolean initial) {
        rotation.face(host.facing(), initial);
        scan.reorient();
        target = null;
    }

    public void load(CompoundTag tag) {
        acceleration = tag.m_128448_("SpeedyTime");
        orient(true);
    }

    public void save(CompoundTag tag) {
        tag.m_128376_("SpeedyTime", (short) acceleration);
    }

    public void tick() {
        ServerLevel level = host.level();
        BlockPos pos = host.pos();
        Base base = host.base();
        // Refilling happens only below 20; a successful transport draw adds a full 20, so 19 can
        // become 39.
        if (acceleration < 20) {
            float previous = acceleration;
            acceleration += VisNetwork.drain(
                    level, pos, TCAspects.get(LegacyAspect.ENTROPY), 100) / 5.0F;
            if (acceleration < 20 && base != null && base.transport().draw()) acceleration += 20;
            if (acceleration != previous) host.changed();
        }
        rotation.tick();
        ArcaneBoreEquipment equipment = ArcaneBoreEquipment.inspect(host.focus(), host.pick());
        boolean powered = level.m_276867_(pos)
                || base != null && level.m_276867_(base.pos());
        // Short-circuiting means the countdown decreases only while every other condition holds,
        // so it stays frozen while unpowered.
        if (base != null && powered && equipment.canDig(host.pick()) && rotation.settled()
                && --countdown <= 0) {
            boolean dug = false;
            if (target != null) {
                BlockPos previousTarget = target;
                // The target is cleared before it is checked, so an unloaded, out-of-range or
                // unbreakable target is dropped rather than retried.
                target = null;
                if (level.m_46805_(previousTarget)
                        && !level.m_151570_(previousTarget)) {
                    BlockState state = level.m_8055_(previousTarget);
                    if (state.m_60800_(level, previousTarget) >= 0) {
                        // Drops are collected and delivered only when the state fails this check.
                        // The pick is damaged and the position overwritten either way.
                        if (!state.m_60795_()) {
                            List<ItemStack> drops = ArcaneBoreOutput.collect(
                                    level, previousTarget, host.worker(), equipment);
                            host.blockBroken(previousTarget, Block.m_49956_(state));
                            ArcaneBoreOutput.deliver(
                                    level, pos, base.pos(), base.output(), drops);
                        }
                        ArcaneBoreOutput.damagePick(host.pick(), level);
                        level.m_7731_(previousTarget, Blocks.f_50016_.m_49966_(), 3);
                        illuminateTunnel(base);
                        host.changed();
                        dug = true;
                    }
                }
            }
            // The scan runs every time the countdown runs out, even when nothing was dug. If it
            // finds nothing, the countdown stays at or below zero and the next powered tick scans
            // again.
            ArcaneBoreScan.Target next = scan.find(level, pos, host.facing(),
                    equipment.area(), equipment.speed(), acceleration);
            if (next != null) {
                target = next.pos();
                countdown = next.delay();
                host.targetSelected(target);
            }
            // Each successful dig spends one point of acceleration.
            if (dug && acceleration > 0) {
                acceleration--;
                host.changed();
            }
        }
        // Repair runs every tick, whether or not the bore is powered.
        repair.tick(level, pos, host.pick(), host.worker(), host::changed);
    }

    /**
     * Checks the four horizontal sides of the base for an arcane lamp, uses only the first one
     * found, and tries to place one lamp-air light along the tunnel.
     */
    private void illuminateTunnel(Base base) {
        ServerLevel level = host.level();
        BlockPos pos = host.pos();
        Direction facing = host.facing();
        for (Direction side : new Direction[] {
                Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST }) {
            BlockPos lamp = base.pos().m_121945_(side);
            if (!level.m_46805_(lamp)
                    || !level.m_8055_(lamp).m_60713_(TCArcane.ARCANE_LAMP.get())) continue;
            // For example, a roll of 5 gives distance 10 and phase 1, so the light sits 11 blocks
            // ahead with no side offset.
            int distance = level.f_46441_.m_188503_(32) * 2;
            int phase = distance / 2 % 4;
            BlockPos light = pos.m_5484_(facing, 1 + distance);
            // Phases 0 and 2 shift the light 3 blocks to either side across the facing axis; phase
            // 3 on horizontal facings moves it two blocks via the vertical offset.
            int offset = phase == 0 ? 3 : phase == 2 ? -3 : 0;
            light = facing.m_122429_() != 0
                    ? light.m_7918_(0, 0, offset) : light.m_7918_(offset, 0, 0);
            if (phase == 3 && facing.m_122430_() == 0) light = light.m_6625_(2);
            // Only an empty, loaded, in-range position that is not already lamp air and has a
            // brightness below 15 receives the light.
            if (!level.m_151570_(light) && level.m_46805_(light)
                    && level.m_46859_(light)
                    && !level.m_8055_(light).m_60713_(TCArcane.LAMP_AIR.get())
                    && level.m_46803_(light) < 15) {
                level.m_7731_(light, TCArcane.LAMP_AIR.get().m_49966_(), 3);
            }
            break;
        }
    }
}
