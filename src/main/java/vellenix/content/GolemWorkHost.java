/*
 * Declares the golem state that work goals read and write, such as the mob, carried stack,
 * markers, filters and configuration. It also adds default helpers built only on those accessors.
 */
package vellenix.content;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

import vellenix.aspect.Aspect;

public interface GolemWorkHost {
    PathfinderMob mob();
    BlockPos home();
    Direction homeFacing();
    int workDelay();
    boolean workEnabled();
    GolemConfiguration configuration();
    GolemFilterInventory filters();
    GolemMarkers markers();
    GolemTransportState transport();
    Aspect essentia();
    int essentiaAmount();
    void essentia(Aspect aspect, int amount);
    FluidStack fluid();
    void fluid(FluidStack value);
    boolean watchingFluid();
    void watchingFluid(boolean value);
    ItemStack watched();
    void watched(ItemStack stack);
    /**
     * Computed afresh by GolemMissingItems on each call.
     */
    default List<ItemStack> missingItems() { return GolemMissingItems.calculate(this); }
    double navigationSpeed();
    ItemStack carried();
    void carried(ItemStack stack);
    void action();
    void leftArm();
    void rightArm();
    String ownerName();
    void dart(LivingEntity target);
    void openInventory(BlockPos pos);
    void closeInventory(BlockPos pos);

    /**
     * The neighbour of home reached through m_122424_ of homeFacing.
     */
    default BlockPos homeInventory() { return home().m_121945_(homeFacing().m_122424_()); }
    /**
     * With nothing carried the whole carryLimit applies; otherwise the result is the lesser of the
     * room under the limit and the room under m_41741_, so limit 16, count 10 and m_41741_ 64 give
     * min(6, 54) = 6.
     */
    default int carrySpace() {
        return carried().m_41619_() ? configuration().carryLimit() :
                Math.min(configuration().carryLimit() - carried().m_41613_(),
                        carried().m_41741_() - carried().m_41613_());
    }
    /**
     * True when work is enabled, navigation reports m_26571_ and m_20275_ to the centre of home is
     * at most 5.0.
     */
    default boolean nearHomeAndIdle() {
        return workEnabled() && mob().m_21573_().m_26571_() && mob().m_20275_(home().m_123341_() + 0.5,
                home().m_123342_() + 0.5, home().m_123343_() + 0.5) <= 5.0;
    }
}
