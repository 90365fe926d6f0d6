/*
 * Runs an essentia tube in the world by handing all transport logic to an EssentiaTubeFlow and
 * acting as that flow's Host, which supplies neighbours, randomness, a powered flag, a bellows
 * count and change notifications. When f_46443_ is false, each tick advances the flow; when it is
 * true, only the vent countdown and the valve wheel angle are animated. creak and vent send
 * numbered block events, and m_7531_ turns those into sounds and a vent colour. Every
 * EssentiaTransport call is forwarded to the flow, and saving, loading and the update tag all go
 * through flow.save and flow.load. Wand clicks open or close a side, cycle a buffer choke, or turn
 * the facing.
 */
package vellenix.content;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

public class EssentiaTubeBlockEntity extends BlockEntity implements EssentiaTransport,
        RevealedAspectContainer, WandInteractable, EssentiaTubeFlow.Host {
    /**
     * Created once in the constructor and owned by this entity; its kind is fixed from the block
     * and never changes afterwards.
     */
    private final EssentiaTubeFlow flow;
    /**
     * Used only while the entity has no level, so random() always has a source to return.
     */
    private final RandomSource detachedRandom = RandomSource.m_216327_();
    /**
     * Angle of the valve wheel in degrees, kept between 0 and 360 in steps of 20.
     */
    private float rotation;
    /**
     * Countdown that a vent event resets to 50; the vent sound plays only while it is zero or
     * below.
     */
    private int clientVent;
    /**
     * Colour of the last vented aspect, or 0xAAAAAA when no valid aspect index was sent.
     */
    private int ventColor = 0xAAAAAA;

    public EssentiaTubeBlockEntity(BlockPos pos, BlockState state) {
        this(TCArcane.ESSENTIA_TUBE_ENTITY.get(), pos, state);
    }

    protected EssentiaTubeBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // The cast requires the state's block to be an EssentiaTubeBlock, or construction throws a
        // ClassCastException.
        this.flow = new EssentiaTubeFlow(((EssentiaTubeBlock) state.m_60734_()).kind(), this);
    }

    public EssentiaTubeFlow flow() { return flow; }
    public float rotation() { return rotation; }
    public int clientVent() { return clientVent; }
    public int ventColor() { return ventColor; }

    public void tick() {
        if (this.f_58857_ == null) return;
        if (!this.f_58857_.f_46443_) {
            this.flow.tick();
        } else {
            if (this.clientVent > 0) this.clientVent--;
            // A closed valve turns toward 360 and an open one toward 0, at 20 degrees per tick, so
            // a full swing takes 18 ticks.
            if (this.flow.kind() == EssentiaTubeFlow.Kind.VALVE)
                this.rotation = this.flow.allowFlow() ? Math.max(0, this.rotation - 20) : Math.min(360, this.rotation + 20);
        }
    }

    /**
     * Returns the block entity one step toward side, or null if there is no level, no side, or the
     * m_46805_ check on that position fails.
     */
    public BlockEntity adjacent(Direction side) {
        if (this.f_58857_ == null || side == null) return null;
        BlockPos position = this.f_58858_.m_121945_(side);
        return this.f_58857_.m_46805_(position) ? this.f_58857_.m_7702_(position) : null;
    }

    public boolean hasTransport(Direction side) {
        return adjacent(side) instanceof EssentiaTransport;
    }

    /**
     * A neighbour counts only if it is a transport and also accepts a connection on its face
     * toward this tube; hasTransport leaves out that second check.
     */
    public EssentiaTransport neighbor(Direction side) {
        return adjacent(side) instanceof EssentiaTransport other && other.connectable(side.m_122424_())
                ? other : null;
    }

    public RandomSource random() { return this.f_58857_ == null ? this.detachedRandom : this.f_58857_.f_46441_; }
    public boolean powered() { return this.f_58857_ != null && this.f_58857_.m_276867_(this.f_58858_); }
    /**
     * All six directions are passed, so bellows on any side are counted.
     */
    public int bellows() { return this.f_58857_ == null ? 0 : BellowsBlockEntity.count(this.f_58857_, this.f_58858_, Arrays.asList(Direction.values())); }
    /**
     * Marks the entity dirty and, where f_46443_ is false, sends a state update with flag 2;
     * buffers also call m_46717_ with their block, because the amount they store changes more
     * often.
     */
    public void changed() {
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
            if (flow.kind() == EssentiaTubeFlow.Kind.BUFFER)
                this.f_58857_.m_46717_(this.f_58858_, this.m_58900_().m_60734_());
        }
    }
    /**
     * Plays only where f_46443_ is false; the client plays its own sounds from the block events.
     */
    private void sound(SoundEvent sound, float volume, float pitch) {
        if (this.f_58857_ != null && !this.f_58857_.f_46443_)
            this.f_58857_.m_5594_(null, this.f_58858_, sound, SoundSource.BLOCKS, volume, pitch);
    }

    public void valveSound() {
        // Pitch varies randomly between 0.9 and 1.1.
        this.sound(TCSounds.SQUEEK.get(), 0.7F, 0.9F + this.random().m_188501_() * 0.2F);
    }

    public void creak() {
        if (this.f_58857_ != null)
            this.f_58857_.m_7696_(this.f_58858_, this.m_58900_().m_60734_(), 0, 0);
    }

    /**
     * Sends the aspect as its catalogue index plus one, so 0 means no aspect; an aspect not in the
     * catalogue gives indexOf -1 and therefore also 0.
     */
    public void vent(vellenix.aspect.Aspect type) {
        if (this.f_58857_ != null)
            this.f_58857_.m_7696_(this.f_58858_, this.m_58900_().m_60734_(), 1,
                    type == null ? 0 : TCAspects.catalog().all().indexOf(type) + 1);
    }

    @Override
    public boolean m_7531_(int id, int data) {
        // Ids 0 and 1 are the values that creak and vent send; any other id goes to the
        // superclass.
        if (id != 0 && id != 1) return super.m_7531_(id, data);
        if (this.f_58857_ != null && this.f_58857_.f_46443_) {
            if (id == 0) {
                this.f_58857_.m_7785_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5,
                        this.f_58858_.m_123343_() + 0.5, TCSounds.CREAK.get(), SoundSource.BLOCKS, 1.0F,
                        1.3F + this.random().m_188501_() * 0.2F, false);
            } else {
                // The sound plays only when the countdown has run out, and every event resets it
                // to 50, so vents that arrive within 50 ticks of each other stay silent.
                if (this.clientVent <= 0)
                    this.f_58857_.m_7785_(this.f_58858_.m_123341_() + 0.5, this.f_58858_.m_123342_() + 0.5,
                            this.f_58858_.m_123343_() + 0.5, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.1F,
                            1.0F + this.random().m_188501_() * 0.1F, false);
                this.clientVent = 50;
                List<vellenix.aspect.Aspect> types = TCAspects.catalog().all();
                // Reverses the encoding used in vent: data 3 picks the third catalogue aspect,
                // while 0 or a value past the catalogue size falls back to 0xAAAAAA.
                this.ventColor = data > 0 && data <= types.size() ? types.get(data - 1).color() : 0xAAAAAA;
            }
        }
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // Persists with nbt true, so the suction type and strength are saved as well; the update
        // tag built in m_5995_ leaves them out.
        tag.m_128391_(this.flow.save(true));
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The suction fields are read only when there is no level yet or f_46443_ is false; update
        // tags never contain them anyway.
        this.flow.load(tag, this.f_58857_ == null || !this.f_58857_.f_46443_);
    }

    public CompoundTag m_5995_() { return this.flow.save(false); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public AspectAmounts revealedAspects() {
        // A filter reveals its filter aspect with the amount -1, a buffer reveals a copy of its
        // contents, and every other kind reveals nothing.
        return this.flow.kind() == EssentiaTubeFlow.Kind.FILTER
                ? this.flow.filter() == null ? new AspectAmounts() : new AspectAmounts().add(this.flow.filter(), -1)
                : this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER
                ? this.flow.contents() : new AspectAmounts();
    }

    public boolean connectable(Direction side) { return this.flow.connectable(side); }
    @Override public boolean canInput(Direction side) { return this.flow.canInput(side); }
    @Override public boolean canOutput(Direction side) { return this.flow.canOutput(side); }
    @Override public vellenix.aspect.Aspect suctionType(Direction side) { return this.flow.suctionType(side); }
    @Override public int suction(Direction side) { return this.flow.suction(side); }
    @Override public int minimumSuction() { return this.flow.minimumSuction(); }
    @Override public vellenix.aspect.Aspect essentiaType(Direction side) { return this.flow.essentiaType(side); }
    @Override public int essentiaAmount(Direction side) { return this.flow.essentiaAmount(side); }
    @Override public int takeEssentia(vellenix.aspect.Aspect type, int amount, Direction side) { return this.flow.takeEssentia(type, amount, side); }
    @Override public int addEssentia(vellenix.aspect.Aspect type, int amount, Direction side) { return this.flow.addEssentia(type, amount, side); }

    @Override
    public InteractionResult onWandUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null || this.f_58857_ == null) return InteractionResult.PASS;
        // Both permission checks must pass for the clicked tube, and again below for any neighbour
        // tube being toggled, or the result is FAIL.
        if (!this.f_58857_.m_7966_(player, this.f_58858_) || !player.m_36204_(this.f_58858_, context.m_43719_(), stack))
            return InteractionResult.FAIL;
        // Parts 0 to 5 are the sides by Direction index, and any higher part is handled as the
        // centre; a negative part returns PASS.
        int part = EssentiaTubeBlock.tracePart(this, player);
        if (part < 0) return InteractionResult.PASS;
        // The client stops here with SUCCESS and changes nothing; all state changes happen only
        // where f_46443_ is false.
        if (this.f_58857_.f_46443_) return InteractionResult.SUCCESS;
        if (part < 6) {
            Direction side = Direction.m_122376_(part);
            // Sneaking on a buffer cycles that side's choke instead of opening or closing it.
            if (this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER && player.m_6144_()) {
                this.flow.cycleChoke(side);
                this.sound(TCSounds.SQUEEK.get(), 0.6F, 1.1F + this.random().m_188501_() * 0.2F);
            } else {
                BlockEntity adjacent = adjacent(side);
                // A neighbour tube is toggled too, unless it is a buffer and this tube is not. Its
                // face is set from this side's old state before this side flips, so both faces end
                // up with the same value.
                if (adjacent instanceof EssentiaTubeBlockEntity tube && (this.flow.kind() == EssentiaTubeFlow.Kind.BUFFER
                        || tube.flow.kind() != EssentiaTubeFlow.Kind.BUFFER)) {
                    BlockPos position = tube.m_58899_();
                    if (!this.f_58857_.m_7966_(player, position) || !player.m_36204_(position, side.m_122424_(), stack))
                        return InteractionResult.FAIL;
                    tube.flow.setOpen(side.m_122424_(), !this.flow.open(side));
                }
                this.flow.setOpen(side, !this.flow.open(side));
                this.sound(TCSounds.TOOL.get(), 0.5F, 0.9F + this.random().m_188501_() * 0.2F);
            }
        } else if (this.flow.kind() != EssentiaTubeFlow.Kind.BUFFER) {
            // Checks up to 19 directions, starting just after the current facing and wrapping with
            // % 6, and takes the first that fits. A valve needs a side with no transport; other
            // kinds need a side whose opposite has a transport this flow can connect to. If
            // nothing fits, the facing stays the same.
            for (int index = this.flow.facing().m_122411_() + 1; index < 20; index++) {
                Direction next = Direction.m_122376_(index % 6);
                boolean allowed = this.flow.kind() == EssentiaTubeFlow.Kind.VALVE
                        ? !hasTransport(next) : hasTransport(next.m_122424_()) && this.flow.connectable(next.m_122424_());
                if (allowed) { this.flow.face(next); break; }
            }
            this.sound(TCSounds.TOOL.get(), 0.5F, 0.9F + this.random().m_188501_() * 0.2F);
        }
        // CONSUME is returned even when nothing changed, for example on a buffer's centre part.
        return InteractionResult.CONSUME;
    }

    /**
     * Only the first-use hook does anything; the other wand hooks return without acting.
     */
    @Override public Optional<ItemStack> onWandUse(net.minecraft.world.level.Level level, ItemStack stack, Player player) { return Optional.empty(); }
    @Override public void onWandUseTick(ItemStack stack, Player player, int remaining) {}
    @Override public void onWandRelease(ItemStack stack, net.minecraft.world.level.Level level, Player player, int remaining) {}

    /**
     * Sends the same packet as getUpdatePacket, which carries the m_5995_ tag.
     */
    public Packet m_58483_() {
        return getUpdatePacket();
    }
}
