/*
 * Holds a golem's configuration, filters, markers, home position and anchor, owner, carried item,
 * fluid and essentia, and writes them to and reads them from a compound tag. Most setters report
 * edits through changed(), which runs the callback given to the constructor. load and
 * applyVisualData mute that callback with the loading flag, so a full load fires it once at the
 * end and a visual update never fires it. visualData builds a smaller tag of the fields a client
 * shows, and applyVisualData reads that tag back. Fluid and essentia are persisted only for the
 * liquid or essentia core, or when a custom task is set.
 */
package vellenix.content;

import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fluids.FluidStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

import thaumcraft.api.golems.GolemAnchor;

/** Persistent and client-visible golem state. */
public class GolemState
{
    /**
     * Set only inside load and applyVisualData; while it is true, changed() skips the callback so
     * each field assignment there does not fire it.
     */
    private final Runnable changed; private boolean loading;
    private GolemConfiguration config = new GolemConfiguration(GolemMaterial.WOOD, false);
    private final GolemFilterInventory filters; private final GolemMarkers markers = new GolemMarkers();
    private BlockPos home = BlockPos.f_121853_; private Direction homeFacing = Direction.DOWN; private GolemAnchor homeAnchor;
    private String owner = ""; private ItemStack carried = ItemStack.f_41583_, watched = ItemStack.f_41583_;
    private FluidStack fluid = FluidStack.EMPTY; private Aspect essentia; private int essentiaAmount;
    private boolean watchingFluid, paused, inactive;
    /**
     * The filter inventory reports its own edits through this object's changed(), so they are
     * muted during loading as well.
     */
    public GolemState(Runnable changed) { this.changed = Objects.requireNonNull(changed); filters = new GolemFilterInventory(this::changed); }
    public GolemConfiguration configuration() { return config; } public GolemFilterInventory filters() { return filters; } public GolemMarkers markers() { return markers; }
    public BlockPos home() { return home; } public Direction homeFacing() { return homeFacing; }
    /**
     * Setting a home always clears the anchor, so a caller that wants one must call
     * homeAnchor(anchor) after this.
     */
    public void home(BlockPos pos, Direction facing) { home = pos.m_7949_(); homeFacing = Objects.requireNonNull(facing); homeAnchor = null; changed(); }
    public GolemAnchor homeAnchor() { return homeAnchor; } public void homeAnchor(GolemAnchor anchor) { homeAnchor = anchor; changed(); }
    /**
     * Unlike home(pos, facing), this moves the home without clearing the anchor and without
     * running the callback.
     */
    public void projectHome(BlockPos pos, Direction face) { home = pos.m_7949_(); homeFacing = face; }
    public String owner() { return owner; } public void owner(String name) { owner = Objects.requireNonNull(name); changed(); }
    public ItemStack carried() { return carried.m_41777_(); } public void carried(ItemStack stack) { carried = stack.m_41777_(); changed(); }
    /**
     * The fluid is copied in both directions, so changing a returned or passed-in stack does not
     * reach the stored one.
     */
    public FluidStack fluid() { return fluid.copy(); } public void fluid(FluidStack stack) { fluid = stack.copy(); changed(); }
    public Aspect essentia() { return essentia; } public int essentiaAmount() { return essentiaAmount; }
    /**
     * Negative amounts are clamped; for example essentia(aspect, -5) stores the aspect with amount
     * 0, which save then leaves out.
     */
    public void essentia(Aspect aspect, int amount) { essentia = aspect; essentiaAmount = Math.max(0, amount); changed(); }
    /**
     * watched, watchingFluid, paused and inactive change without the callback, are not written by
     * save and are reset by load.
     */
    public ItemStack watched() { return watched.m_41777_(); } public void watched(ItemStack stack) { watched = stack.m_41777_(); }
    public boolean watchingFluid() { return watchingFluid; } public void watchingFluid(boolean value) { watchingFluid = value; }
    public boolean paused() { return paused; } public void paused(boolean value) { paused = value; }
    public boolean inactive() { return inactive; } public void inactive(boolean value) { inactive = value; }
    public boolean workEnabled() { return !paused && !inactive; }
    /**
     * The filter inventory is reconfigured with the new configuration before the callback fires.
     */
    public void configure(GolemConfiguration configuration) { config = Objects.requireNonNull(configuration); filters.configure(config); changed(); }
    public void changed() { if (!loading) changed.run(); }

    public void save(CompoundTag tag)
    {
        config.save(tag); filters.save(tag); tag.m_128405_("HomeX", home.m_123341_()); tag.m_128405_("HomeY", home.m_123342_());
        tag.m_128405_("HomeZ", home.m_123343_()); tag.m_128344_("HomeFacing", (byte)homeFacing.m_122411_());
        // Removing the key when there is no anchor keeps an anchor written earlier into a reused
        // tag from being loaded again.
        if (homeAnchor != null) tag.m_128365_("HomeAnchor", homeAnchor.save()); else tag.m_128473_("HomeAnchor");
        tag.m_128359_("Owner", owner); tag.m_128365_("ItemCarried", carried.m_41739_(new CompoundTag())); tag.m_128365_("Markers", markers.save());
        // Fluid is written into the root tag itself, matching load, which reads it from the root;
        // visualData nests it under FluidCarried instead.
        if ((config.core() == GolemCoreType.LIQUID || config.customTask() != null) && !fluid.isEmpty()) fluid.writeToNBT(tag);
        // Essentia needs both an aspect and a positive amount to be written.
        if ((config.core() == GolemCoreType.ESSENTIA || config.customTask() != null) && essentia != null && essentiaAmount > 0)
        { tag.m_128359_("essentia", essentia.tag()); tag.m_128405_("essentiaAmount", essentiaAmount); }
    }
    public void load(CompoundTag tag)
    {
        loading = true;
        try
        {
            config = GolemConfiguration.load(tag);
            home = new BlockPos(tag.m_128451_("HomeX"), tag.m_128451_("HomeY"), tag.m_128451_("HomeZ"));
            // A byte outside 0 to 5, such as -1 or 6, falls back to UP instead of being passed to
            // the direction lookup.
            int face = tag.m_128445_("HomeFacing"); homeFacing = face >= 0 && face < 6 ? Direction.m_122376_(face) : Direction.UP;
            homeAnchor = GolemAnchor.load(tag.m_128469_("HomeAnchor")); owner = tag.m_128461_("Owner"); carried = ItemStack.m_41712_(tag.m_128469_("ItemCarried"));
            filters.load(tag, config); markers.load(tag.m_128437_("Markers", 10));
            // For any other core without a custom task, fluid in the tag is ignored and the stored
            // fluid is cleared.
            fluid = config.core() == GolemCoreType.LIQUID || config.customTask() != null ? FluidStack.loadFluidStackFromNBT(tag) : FluidStack.EMPTY;
            essentia = config.core() == GolemCoreType.ESSENTIA || config.customTask() != null
                    ? TCAspects.catalog().find(tag.m_128461_("essentia")).orElse(null) : null;
            // The amount is forced to zero whenever no aspect was resolved, for example for an
            // unknown aspect name.
            essentiaAmount = essentia == null ? 0 : Math.max(0, tag.m_128451_("essentiaAmount")); watched = ItemStack.f_41583_; watchingFluid = paused = inactive = false;
        }
        finally { loading = false; }
        // One notification for the whole load instead of one per field.
        changed();
    }

    public CompoundTag visualData()
    {
        // Home, anchor and markers are left out; only what a client displays goes into this tag.
        CompoundTag tag = new CompoundTag(); config.save(tag); filters.save(tag); tag.m_128359_("Owner", owner);
        tag.m_128365_("ItemCarried", carried.m_41739_(new CompoundTag()));
        if (!fluid.isEmpty()) tag.m_128365_("FluidCarried", fluid.writeToNBT(new CompoundTag()));
        if (essentia != null) { tag.m_128359_("essentia", essentia.tag()); tag.m_128405_("essentiaAmount", essentiaAmount); }
        return tag;
    }
    public void applyVisualData(CompoundTag tag)
    {
        // Unlike load, this never calls changed() afterwards, so applying client data does not run
        // the callback.
        loading = true;
        try
        {
            config = GolemConfiguration.load(tag); filters.load(tag, config); owner = tag.m_128461_("Owner");
            carried = ItemStack.m_41712_(tag.m_128469_("ItemCarried")); fluid = FluidStack.loadFluidStackFromNBT(tag.m_128469_("FluidCarried"));
            essentia = TCAspects.catalog().find(tag.m_128461_("essentia")).orElse(null);
            essentiaAmount = Math.max(0, tag.m_128451_("essentiaAmount"));
        }
        finally { loading = false; }
    }
}
