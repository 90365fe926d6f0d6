/*
 * Backs the furnace's block entities. The core (PART 0) owns an InfernalFurnaceProcess and serves
 * as its Host, supplying smelting lookups, the bellows count, fire vis draining, output and
 * experience ejection, and effects. Any other part with a block entity acts as a nozzle: it finds
 * an adjacent core once, then periodically pulls one ignis essentia from the block beyond it into
 * that core's process. The nozzle link lives only in memory and is cleared on load, so it is found
 * again on the next tick.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

public class InfernalFurnaceBlockEntity extends BlockEntity implements InfernalFurnaceProcess.Host, EssentiaTransport {
    /**
     * Only the core uses and saves this instance; nozzle parts leave theirs idle.
     */
    private final InfernalFurnaceProcess process = new InfernalFurnaceProcess();
    private boolean nozzleChecked;
    /**
     * Points from the core toward this nozzle, and the essentia source is the next block further
     * in this direction.
     */
    private Direction nozzleFacing;
    private BlockPos corePosition;
    /**
     * Counts draw attempts, and it only advances while a linked core's speedy time is under 60.
     */
    private int drawDelay;

    public InfernalFurnaceBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.INFERNAL_FURNACE_ENTITY.get(), pos, state);
    }

    public boolean core() {
        return m_58900_().m_61143_(InfernalFurnaceBlock.PART) == 0;
    }

    public InfernalFurnaceProcess process() {
        return process;
    }

    public Direction outlet() {
        return m_58900_().m_61143_(InfernalFurnaceBlock.FACING);
    }

    public void tick() {
        if (f_58857_ == null) return;
        if (core()) {
            // The core runs the process on the server only; on the client it just returns here.
            if (!f_58857_.f_46443_) process.tick(this);
            return;
        }
        if (!nozzleChecked) {
            nozzleChecked = true;
            // Takes the first side, in Direction.values() order, whose neighbour is a loaded core.
            // If none is found, corePosition stays null and the nozzle idles until its next load.
            for (Direction side : Direction.values()) {
                BlockPos target = f_58858_.m_121945_(side);
                if (!f_58857_.m_46805_(target) || !(f_58857_.m_7702_(target) instanceof InfernalFurnaceBlockEntity furnace) || !furnace.core())
                    continue;
                corePosition = target;
                nozzleFacing = side.m_122424_();
                break;
            }
        }
        InfernalFurnaceBlockEntity furnace = linkedCore();
        // The checks short-circuit in order, so drawDelay advances only once the speedy-time check
        // passes, and every fifth such tick tries a draw. A non-null furnace also implies that
        // nozzleFacing was set.
        if (f_58857_.f_46443_ || furnace == null || furnace.process.speedyTime() >= 60 || ++drawDelay % 5 != 0) return;
        BlockPos sourcePos = f_58858_.m_121945_(nozzleFacing);
        if (!f_58857_.m_46805_(sourcePos) || !(f_58857_.m_7702_(sourcePos) instanceof EssentiaTransport source)
                || !source.connectable(nozzleFacing.m_122424_()) || !source.canOutput(nozzleFacing.m_122424_()))
            return;
        // Takes one ignis only when the source's suction on that face is below this nozzle's own.
        // Suction is 128 under speedy time 40 and 0 from 40 to 59, so in that band a draw needs a
        // negative source suction. A successful take feeds the core through addFireEssentia.
        if (source.suction(nozzleFacing.m_122424_()) < suction(nozzleFacing)
                && source.takeEssentia(TCAspects.catalog().require("ignis"), 1, nozzleFacing.m_122424_()) == 1)
            furnace.process.addFireEssentia(furnace);
    }

    private InfernalFurnaceBlockEntity linkedCore() {
        // The core is re-resolved on every call, giving null once it is unloaded or no longer a
        // core.
        if (f_58857_ == null || corePosition == null || !f_58857_.m_46805_(corePosition)) return null;
        return f_58857_.m_7702_(corePosition) instanceof InfernalFurnaceBlockEntity furnace && furnace.core() ? furnace : null;
    }

    public boolean insert(ItemStack stack) {
        return core() && f_58857_ != null && !f_58857_.f_46443_ && process.insert(stack, this);
    }

    @Override
    public Optional<InfernalFurnaceProcess.Smelting> recipe(ItemStack input) {
        if (f_58857_ == null) return Optional.empty();
        SimpleContainer inventory = new SimpleContainer(input);
        // Wraps the first matching f_44108_ recipe's output and its m_43750_ value, and drops
        // outputs that pass m_41619_.
        return f_58857_.m_7465_().m_44015_(RecipeType.f_44108_, inventory, f_58857_)
                .map(recipe -> new InfernalFurnaceProcess.Smelting(recipe.m_5874_(inventory, f_58857_.m_9598_()), recipe.m_43750_()))
                .filter(recipe -> !recipe.output().m_41619_());
    }

    @Override
    public int bellows() {
        if (f_58857_ == null) return 0;
        int count = 0;
        // Counts BellowsBlockEntity blocks exactly two blocks away on the five sides other than
        // up, where the bellows faces back toward this block and m_276867_ is false there. Four
        // qualifying bellows still give 3 because of the cap.
        for (Direction side : Direction.values()) {
            if (side == Direction.UP) continue;
            BlockPos pos = f_58858_.m_5484_(side, 2);
            if (f_58857_.m_46805_(pos) && f_58857_.m_7702_(pos) instanceof BellowsBlockEntity bellows
                    && bellows.facing() == side.m_122424_() && !f_58857_.m_276867_(pos)) count++;
        }
        return Math.min(3, count);
    }

    @Override
    public int drainFireVis(int requested) {
        return VisNetwork.drain(f_58857_, f_58858_, TCAspects.catalog().require("ignis"), requested);
    }

    private void ejectStack(ItemStack stack) {
        if (stack.m_41619_()) return;
        Direction direction = outlet();
        // Spawns 1.2 blocks from the centre along the outlet and 0.4 above the base, moving
        // outward at 0.13 with a random sideways drift under 0.03.
        ItemEntity entity = new ItemEntity(f_58857_, f_58858_.m_123341_() + 0.5D + direction.m_122429_() * 1.2D,
                f_58858_.m_123342_() + 0.4D, f_58858_.m_123343_() + 0.5D + direction.m_122431_() * 1.2D, stack);
        entity.m_20334_(motion(direction.m_122429_(), 0.03F), 0.0D, motion(direction.m_122431_(), 0.03F));
        f_58857_.m_7967_(entity);
    }

    private double motion(int step, float spread) {
        // For a zero axis step this returns a random value strictly between -spread and spread;
        // otherwise it returns step times 0.13, which is the outward speed.
        return step == 0 ? (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * spread : step * 0.13F;
    }

    @Override
    public void eject(InfernalFurnaceProcess.Smelting recipe, ItemStack input) {
        ejectStack(recipe.output().m_41777_());
        // The bonus, if any, is rolled with the current bellows count and ejected as a second
        // stack.
        InfernalBonusRecipe.find(f_58857_, input).ifPresent(bonus -> ejectStack(bonus.roll(bellows(), f_58857_.f_46441_)));
        // Experience comes from the main output's count times the recipe rate, with the fractional
        // part kept as a chance. For example, count 1 and rate 0.35 give 0, plus a 35% chance of
        // 1.
        int experience = recipe.output().m_41613_();
        float rate = recipe.experience();
        if (rate == 0.0F) experience = 0;
        else {
            float exact = experience * rate;
            experience = (int) Math.floor(exact);
            if (experience < Math.ceil(exact) && Math.random() < exact - experience) experience++;
        }
        Direction direction = outlet();
        while (experience > 0) {
            int split = ExperienceOrb.m_20782_(experience);
            experience -= split;
            ExperienceOrb orb = new ExperienceOrb(f_58857_, f_58858_.m_123341_() + 0.5D + direction.m_122429_() * 1.2D,
                    f_58858_.m_123342_() + 0.4D, f_58858_.m_123343_() + 0.5D + direction.m_122431_() * 1.2D, split);
            orb.m_20334_(motion(direction.m_122429_(), 0.025F), 0.0D, motion(direction.m_122431_(), 0.025F));
            f_58857_.m_7967_(orb);
        }
    }

    @Override
    public void destroyedInput() {
        f_58857_.m_5594_(null, f_58858_, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3F,
                2.6F + (f_58857_.f_46441_.m_188501_() - f_58857_.f_46441_.m_188501_()) * 0.8F);
        if (f_58857_ instanceof ServerLevel server)
            server.m_8767_(ParticleTypes.f_123756_, f_58858_.m_123341_() + f_58857_.f_46441_.m_188501_(),
                    f_58858_.m_123342_() + 1.0D, f_58858_.m_123343_() + f_58857_.f_46441_.m_188501_(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }

    @Override
    public void smelted() {
        // Block event 3 reaches InfernalFurnaceBlock.m_8133_, which plays the smelt effects on the
        // client.
        f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 3, 0);
    }

    @Override
    public void changed() {
        m_6596_();
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Only the core writes process data, while loading always reads it.
        if (core()) process.save(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        process.load(tag);
        // The nozzle link is not saved, so resetting it makes the next tick scan the neighbours
        // again.
        nozzleChecked = false;
        nozzleFacing = null;
        corePosition = null;
    }

    @Override
    public boolean connectable(Direction face) {
        // Only a nozzle that has found a core is connectable, and it then accepts input on any
        // face.
        return !core() && nozzleFacing != null;
    }

    @Override
    public boolean canInput(Direction face) {
        return connectable(face);
    }

    @Override
    public boolean canOutput(Direction face) {
        return false;
    }

    @Override
    public Aspect suctionType(Direction face) {
        return TCAspects.catalog().require("ignis");
    }

    @Override
    public int suction(Direction face) {
        InfernalFurnaceBlockEntity furnace = linkedCore();
        return furnace != null && furnace.process.speedyTime() < 40 ? 128 : 0;
    }

    @Override
    public int minimumSuction() {
        return 0;
    }

    @Override
    public Aspect essentiaType(Direction face) {
        return null;
    }

    @Override
    public int essentiaAmount(Direction face) {
        return 0;
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }

    /**
     * Essentia arrives only through the pull in tick; transfers pushed into or taken from this
     * entity always move nothing.
     */
    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        return 0;
    }
}
