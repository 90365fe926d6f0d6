/*
 * Base block entity that acts as a vis endpoint and keeps itself registered in VisNetwork.
 * tickNetwork registers on the first call, then every 40 calls or sooner once a refresh is
 * flagged. refreshNetwork cuts the entity's subtree loose and flags a re-register, while removal
 * and chunk unload unregister it. Subclasses supply range and source and override the protected
 * hooks.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;

import thaumcraft.api.visnet.VisEndpoint;

public abstract class VisNetworkNodeBlockEntity extends BlockEntity implements VisEndpoint {
    protected int networkTicks;
    /**
     * Starts true so the first tickNetwork registers even apart from the interval check.
     */
    private boolean refresh = true;

    protected VisNetworkNodeBlockEntity(BlockEntityType<?> type, BlockPos position, BlockState state) {
        super(type, position, state);
    }

    @Override
    public abstract int range();

    @Override
    public abstract boolean source();

    @Override
    public byte attunement() { return -1; }

    @Override
    public Level level() { return f_58857_; }

    /**
     * Each call builds a new Key, so VisNetwork's map lookups depend on Key equality, not
     * identity.
     */
    @Override
    public Key key() { return new Key(f_58858_, ResourceLocation.parse("thaumcraft:block")); }

    /**
     * Valid only while not removed, with a loaded position whose block entity is this very
     * instance.
     */
    @Override
    public boolean valid() { return !m_58901_() && f_58857_ != null && f_58857_.m_46805_(f_58858_) && f_58857_.m_7702_(f_58858_) == this; }

    public VisEndpoint networkParent() { return VisNetwork.parent(this); }

    public VisEndpoint networkRoot() { return VisNetwork.root(this); }

    public VisNetworkNodeBlockEntity parent() { return networkParent() instanceof VisNetworkNodeBlockEntity node ? node : null; }

    public VisNetworkNodeBlockEntity root() { return networkRoot() instanceof VisNetworkNodeBlockEntity node ? node : null; }

    public int consumeVis(Aspect aspect, int amount) { return VisNetwork.consume(this, aspect, amount); }

    /**
     * Defaults to 0 through drainSource, so a subclass that does not override it yields nothing
     * when used as a root.
     */
    @Override
    public int drain(Aspect aspect, int amount) { return drainSource(aspect, amount); }

    @Override
    public void consumed(Aspect aspect, int amount) { onVisConsumed(aspect); }

    @Override
    public void consumerDrain(BlockPos position, Aspect aspect, int amount) { onConsumerDrain(position, aspect, amount); }

    @Override
    public void parentChanged(VisEndpoint parent) {
        onParentChanged();
        // The m_7260_ call with the current state on both sides and flag 2 runs on the server
        // only.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    protected int drainSource(Aspect aspect, int amount) {
        return 0;
    }

    protected void onVisConsumed(Aspect aspect) {}

    protected void onConsumerDrain(BlockPos position, Aspect aspect, int amount) {}

    protected void onParentChanged() {}

    public void tickNetwork() {
        if (f_58857_ == null || f_58857_.f_46443_) return;
        // Post-increment means counts 0, 40, 80 and so on trigger registration.
        boolean interval = networkTicks++ % 40 == 0;
        if (interval || refresh) {
            // Cleared before register so an exception from register does not cause a retry every
            // tick.
            refresh = false;
            VisNetwork.register(this);
        }
    }

    public void refreshNetwork() {
        // Detaching happens at once on the server; the flag makes the next tickNetwork relink.
        if (f_58857_ != null && !f_58857_.f_46443_) VisNetwork.refresh(this);
        refresh = true;
    }

    @Override
    public void m_7651_() {
        VisNetwork.unregister(this);
        super.m_7651_();
    }

    @Override
    public void onChunkUnloaded() {
        VisNetwork.unregister(this);
        super.onChunkUnloaded();
    }

    @Override
    public void m_6339_() {
        super.m_6339_();
        // After m_6339_ the entity re-registers on its next tickNetwork.
        refresh = true;
    }
}
