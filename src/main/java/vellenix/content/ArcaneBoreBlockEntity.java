/*
 * Holds the Arcane Bore's two-slot inventory and connects it to the digging logic. On the server
 * each tick runs ArcaneBoreWork, and this entity acts as that work's Host, supplying the level,
 * position, facing, the base below it, the focus and pick stacks, and a fake player. The work
 * reports back through targetSelected and blockBroken. These record a visual target, and
 * blockBroken sends block event 99 so clients play the break sound and debris; on clients
 * ArcaneBoreVisual ticks instead. The same slots are reached through the container, the menu and
 * the item-handler capability.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.wrapper.InvWrapper;

import vellenix.client.ArcaneBoreDebris;

/** Arcane Bore block entity. Digging work ticks on the server; visuals tick on the client. */
public class ArcaneBoreBlockEntity extends BlockEntity implements Container, MenuProvider, ArcaneBoreWork.Host {
    /**
     * The UUID is derived from a fixed name, so every call to worker() asks the factory for the
     * same fake player identity, across ticks and restarts.
     */
    private static final GameProfile PROFILE = new GameProfile(UUID.nameUUIDFromBytes(
            "FakeThaumcraftBore".getBytes(StandardCharsets.UTF_8)), "FakeThaumcraftBore");
    /**
     * Slot 0 holds the focus and slot 1 the pickaxe, matching focus(), pick() and the menu's slot
     * layout.
     */
    private final NonNullList<ItemStack> items = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final ArcaneBoreWork work = new ArcaneBoreWork(this);
    public final ArcaneBoreVisual visual = new ArcaneBoreVisual();
    /**
     * The target is set by the work on the server, reaches clients in synced and saved data, and
     * is where client sound and debris appear.
     */
    private BlockPos visualTarget;
    /**
     * Increases on each new target, so a repeated target position still reads as a new selection.
     */
    private int visualSequence;
    /**
     * Holds the id of the last broken block state; 0 means none, and the client handler ignores 0.
     */
    private int brokenState;
    /**
     * Reassigned in reviveCaps because an invalidated LazyOptional cannot be used again.
     */
    private LazyOptional<IItemHandler> automation = LazyOptional.of(() -> new InvWrapper(this));

    public ArcaneBoreBlockEntity(BlockPos position, BlockState state) {
        super(TCArcane.ARCANE_BORE_ENTITY.get(), position, state);
    }

    public ArcaneBoreWork work() { return work; }

    @Override public void onLoad() { super.onLoad(); work.orient(true); }

    /**
     * Server levels run the digging work and all other levels run the visuals, so the two never
     * tick on the same side.
     */
    public static void tick(Level level, BlockPos position, BlockState state, ArcaneBoreBlockEntity bore) {
        if (level instanceof ServerLevel) bore.work.tick();
        else bore.visual.tick(bore);
    }

    /**
     * Host methods are called from work.tick, which runs only on the server, so the cast holds
     * there.
     */
    @Override public ServerLevel level() { return (ServerLevel) f_58857_; }
    @Override public BlockPos pos() { return f_58858_; }
    @Override public Direction facing() { return m_58900_().m_61143_(ArcaneBoreBlock.FACING); }

    @Override public ArcaneBoreWork.Base base() {
        // The base is offset vertically by the negated m_122430_ of the MOUNT property. It counts
        // only when that position passes the level's m_46805_ check and holds an
        // ArcaneBoreBaseBlockEntity; otherwise null is returned and the work sees no base.
        BlockPos basePosition = f_58858_.m_7918_(0, -m_58900_().m_61143_(ArcaneBoreBlock.MOUNT).m_122430_(), 0);
        return f_58857_ != null && f_58857_.m_46805_(basePosition)
                && f_58857_.m_7702_(basePosition) instanceof ArcaneBoreBaseBlockEntity baseEntity
                ? new ArcaneBoreWork.Base(basePosition, baseEntity.output(), baseEntity.transport()) : null;
    }

    @Override public ItemStack focus() { return items.get(0); }
    @Override public ItemStack pick() { return items.get(1); }

    @Override public ServerPlayer worker() { return FakePlayerFactory.get(level(), PROFILE); }

    @Override public void changed() { m_6596_(); }

    /**
     * Resets brokenState so clients do not replay a break from the old target, and marks the
     * entity changed so the new target is sent out.
     */
    @Override public void targetSelected(BlockPos target) {
        visualTarget = target.m_7949_();
        visualSequence++;
        brokenState = 0;
        m_6596_();
    }

    /**
     * Sends the state id through a block event instead of marking the entity changed, so each
     * break reaches clients even when the target stays the same.
     */
    @Override public void blockBroken(BlockPos target, int stateId) {
        visualTarget = target.m_7949_();
        brokenState = stateId;
        f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 99, stateId);
    }

    public BlockPos visualTarget() { return visualTarget; }
    public int visualSequence() { return visualSequence; }
    public int brokenState() { return brokenState; }

    /** Block event 99 carries the broken block state; clients play its break sound and debris. */
    @Override public boolean m_7531_(int id, int value) {
        // Other event ids go to the parent handler. For id 99, brokenState is stored on both
        // sides, but effects play only on the client once a target is known.
        if (id != 99) return super.m_7531_(id, value);
        brokenState = value;
        if (f_58857_ != null && f_58857_.f_46443_ && visualTarget != null && value > 0) {
            BlockState state = Block.m_49803_(value);
            SoundType sound = state.getSoundType(f_58857_, visualTarget, null);
            // Volume is raised halfway toward 1: a sound volume of 0.5 plays at 0.75. Pitch is
            // lowered to 80%.
            f_58857_.m_245747_(visualTarget, sound.m_56775_(), SoundSource.BLOCKS,
                    (sound.m_56773_() + 1.0F) / 2.0F, sound.m_56774_() * 0.8F, false);
            for (int burst = 0; burst < ArcaneBoreDebris.burstCount(); burst++) {
                ArcaneBoreDebris.spawn(f_58857_, visualTarget, f_58858_.m_121945_(facing()), state);
            }
        }
        // Returns true for id 99 even when no effect played.
        return true;
    }

    @Override public int m_6643_() { return 2; }
    @Override public boolean m_7983_() { return items.stream().allMatch(ItemStack::m_41619_); }
    @Override public ItemStack m_8020_(int slot) { return items.get(slot); }

    /**
     * Marks the entity changed only when something was actually removed.
     */
    @Override public ItemStack m_7407_(int slot, int remove) {
        ItemStack result = ContainerHelper.m_18969_(items, slot, remove);
        if (!result.m_41619_()) m_6596_();
        return result;
    }

    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(items, slot); }

    /**
     * The stack is stored before its count is capped at 64; the stored object is the one trimmed.
     */
    @Override public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (stack.m_41613_() > 64) stack.m_41764_(64);
        m_6596_();
    }

    @Override public void m_6211_() { items.clear(); m_6596_(); }
    /**
     * Valid only while this exact entity still sits at its position and the player is within
     * squared distance 64, that is 8 blocks, of the block centre.
     */
    @Override public boolean m_6542_(Player player) {
        return f_58857_ != null && f_58857_.m_7702_(f_58858_) == this
                && player.m_20275_(f_58858_.m_123341_() + 0.5, f_58858_.m_123342_() + 0.5,
                f_58858_.m_123343_() + 0.5) <= 64.0;
    }
    /**
     * Accepts any item here; only the menu slots check item types, so automation through
     * InvWrapper can insert anything.
     */
    @Override public boolean m_7013_(int slot, ItemStack stack) { return true; }

    @Override protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ContainerHelper.m_18973_(tag, items);
        work.save(tag);
        tag.m_128405_("orientation", facing().m_122411_());
        tag.m_128405_("baseOrientation", m_58900_().m_61143_(ArcaneBoreBlock.MOUNT).m_122411_());
        // The target is written only when set; loading then restores null when the key is absent.
        if (visualTarget != null) tag.m_128356_("target", visualTarget.m_121878_());
        tag.m_128405_("targetSequence", visualSequence);
    }

    @Override public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        items.clear();
        ContainerHelper.m_18980_(tag, items);
        work.load(tag);
        visualTarget = tag.m_128441_("target") ? BlockPos.m_122022_(tag.m_128454_("target")) : null;
        visualSequence = tag.m_128451_("targetSequence");
    }

    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    /**
     * Each change on the server is followed by a block update with flag 2 for this position, which
     * keeps clients in step with slots and the visual target.
     */
    @Override public void m_6596_() {
        super.m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        }
    }

    @Override public Component m_5446_() {
        return Component.m_237115_("block.thaumcraft.arcane_bore");
    }

    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) {
        return new ArcaneBoreMenu(id, inventory, this);
    }

    @Override public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction direction) {
        // The side argument is ignored, and no handler is offered after the entity is removed.
        if (capability == ForgeCapabilities.ITEM_HANDLER && !m_58901_()) return automation.cast();
        return super.getCapability(capability, direction);
    }

    @Override public void invalidateCaps() {
        super.invalidateCaps();
        automation.invalidate();
    }

    @Override public void reviveCaps() {
        super.reviveCaps();
        automation = LazyOptional.of(() -> new InvWrapper(this));
    }

    @Override public Packet m_58483_() { return getUpdatePacket(); }
}
