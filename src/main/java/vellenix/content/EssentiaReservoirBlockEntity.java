/*
 * Stores up to 256 units of mixed aspects in one AspectAmounts and exposes them through the
 * essentia source and transport interfaces, with only the facing side open for input and output.
 * tick works in one of two branches, chosen by the level's f_46443_ flag. When it is set, tick
 * plays random creaks and cycles a displayed aspect whose colour the red, green and blue fields
 * fade toward. When it is clear, tick pulls one unit every fifth tick from a lower-suction
 * neighbour on the facing side. Every change to contents or facing goes through changed(), and the
 * NBT methods save facing and contents and reset them when the stored values are invalid.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectNbt;
import vellenix.aspect.TCAspects;

/** Essentia tank that pulls essentia through its facing side. The wand changes the facing. */
public class EssentiaReservoirBlockEntity extends BlockEntity implements EssentiaSource, EssentiaTransport, RevealedAspectContainer, WandInteractable {
    /**
     * The cap is on the total across all aspects, not per aspect: addToContainer clamps every
     * insert to the space left, and loading discards any tag whose total is above it.
     */
    public static final int CAPACITY = 256;

    /**
     * May hold several aspects at once; essentiaType reports only the first entry of
     * contents.aspects().
     */
    private AspectAmounts contents = new AspectAmounts();
    /**
     * The one side used both for pulling in tick and for external input and output; it starts as
     * DOWN until face() is called.
     */
    private Direction facing = Direction.DOWN;
    private int ticks;
    /**
     * Stays null until the first 20-tick cycle finds non-empty contents; the colour fields start
     * at 1 each, and the step fields are the amounts subtracted per tick during a fade.
     */
    private Aspect displayAspect;
    private float red = 1f;
    private float green = 1f;
    private float blue = 1f;
    private float redStep;
    private float greenStep;
    private float blueStep;

    public Aspect displayAspect() {
        return displayAspect;
    }

    public float red() {
        return this.red;
    }

    public float green() {
        return this.green;
    }

    public float blue() {
        return this.blue;
    }

    public EssentiaReservoirBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.ESSENTIA_RESERVOIR_ENTITY.get(), pos, state);
    }

    /**
     * Cast to int from the total, which stays within CAPACITY for contents built or loaded here.
     */
    public int amount() {
        return (int) this.contents.total();
    }

    public Direction facing() {
        return facing;
    }

    /**
     * Called by the wand handler and by item placement; goes through changed() so the new side is
     * recorded like any contents change.
     */
    public void face(Direction facing) {
        this.facing = facing;
        this.changed();
    }

    @Override
    public AspectAmounts revealedAspects() {
        return this.contents.copy();
    }

    /** Direct insertion. Returns the amount that did not fit. */
    public int addToContainer(Aspect aspect, int amount) {
        // A null aspect or a non-positive amount leaves contents untouched and hands the amount
        // straight back, so a negative amount comes back unchanged.
        if (aspect == null || amount <= 0) {
            return amount;
        }

        // Clamps to the shared free space: with 250 stored and 10 offered, accepted is 6 and 4 is
        // returned; when full, accepted is 0 and nothing is marked changed.
        int accepted = Math.min(amount, CAPACITY - amount());
        if (accepted > 0) {
            this.contents.add(aspect, accepted);
            this.changed();
        }

        return amount - accepted;
    }

    @Override
    public boolean contains(Aspect aspect, int amount) {
        // An amount of 0 passes for any non-null aspect, even one not stored.
        return aspect != null && amount >= 0 && this.contents.amount(aspect) >= amount;
    }

    @Override
    public boolean takeFromContainer(Aspect aspect, int amount) {
        // All or nothing: if the full amount is not there, nothing is removed.
        if (!this.contains(aspect, amount)) {
            return false;
        }

        this.contents.remove(aspect, amount);
        this.changed();
        return true;
    }

    @Override
    public boolean connectable(Direction direction) {
        // canInput and canOutput both delegate here, so all three agree on the facing side alone.
        return direction == facing;
    }

    @Override
    public boolean canInput(Direction direction) {
        return connectable(direction);
    }

    @Override
    public boolean canOutput(Direction direction) {
        return connectable(direction);
    }

    @Override
    public Aspect suctionType(Direction direction) {
        // A null type means this tank asks for no particular aspect; the resonator shows the
        // tc.resonator3 text for it.
        return null;
    }

    @Override
    public int suction(Direction direction) {
        // Constant 24 while any space remains and 0 when full; tick compares this against the
        // neighbour's suction to decide whether to pull.
        return this.amount() < CAPACITY ? 24 : 0;
    }

    @Override
    public int minimumSuction() {
        // tick checks its own suction against the neighbour's value from this same method before
        // pulling.
        return 24;
    }

    @Override
    public Aspect essentiaType(Direction direction) {
        return direction == null && this.amount() > 0 ? this.contents.aspects().get(0) : null;
    }

    @Override
    public int essentiaAmount(Direction direction) {
        // The total over all aspects, whatever the side, not the amount of the reported type.
        return this.amount();
    }

    @Override
    public int takeEssentia(Aspect aspect, int amount, Direction face) {
        // Returns either the whole requested amount or 0, for a wrong side or a shortfall alike.
        return this.canOutput(face) && this.takeFromContainer(aspect, amount) ? amount : 0;
    }

    @Override
    public int addEssentia(Aspect aspect, int amount, Direction face) {
        // Converts the leftover into the accepted count: with 250 stored and 10 offered on the
        // facing side, it returns 6; on any other side it returns 0 and stores nothing.
        return this.canInput(face) ? amount - this.addToContainer(aspect, amount) : 0;
    }

    public void tick() {
        if (this.f_58857_ == null) {
            return;
        }

        // Counts in both branches and drives both the 20-tick colour cycle and the 5-tick pull.
        this.ticks++;
        if (this.f_58857_.f_46443_) {
            if (this.amount() <= 0) {
                return;
            }

            // The bound stays positive because amount() is at most 256: a full tank gives 244 and
            // a single unit gives 499, so a fuller tank has the smaller bound.
            if (this.f_58857_.f_46441_.m_188503_(500 - this.amount()) == 0) {
                this.f_58857_.m_7785_(
                        this.f_58858_.m_123341_() + 0.5,
                        this.f_58858_.m_123342_() + 0.5,
                        this.f_58858_.m_123343_() + 0.5,
                        TCSounds.CREAK.get(),
                        SoundSource.BLOCKS,
                        1.0f,
                        1.4f + this.f_58857_.f_46441_.m_188501_() * 0.2f,
                        false);
            }

            // Cycle the displayed aspect every second and fade the colour towards it
            if (this.ticks % 20 == 0 && !this.contents.isEmpty()) {
                // Index is (ticks / 20) mod size, so each cycle moves to the next aspect: at tick
                // 60 with 3 aspects it picks index 0, and at tick 80 it picks index 1; floorMod
                // keeps it non-negative if ticks wraps around.
                this.displayAspect = this.contents.aspects().get(Math.floorMod(this.ticks / 20, this.contents.size()));
                int color = this.displayAspect.color();
                // Each step is (current − target) / 20, with the channel taken from the 0xRRGGBB
                // colour, so 20 subtractions reach the target by the next cycle: red 1.0 toward
                // 0x80 (≈0.502) steps by ≈0.0249.
                this.redStep = (this.red - ((color >> 16) & 0xFF) / 255f) / 20;
                this.greenStep = (this.green - ((color >> 8) & 0xFF) / 255f) / 20;
                this.blueStep = (this.blue - (color & 0xFF) / 255f) / 20;
            }

            // With no aspect ever chosen, the steps are zeroed so the colour holds at its current
            // value.
            if (this.displayAspect == null) {
                this.redStep = 0;
                this.greenStep = 0;
                this.blueStep = 0;
            } else {
                this.red -= this.redStep;
                this.green -= this.greenStep;
                this.blue -= this.blueStep;
            }

            // This branch never pulls essentia; transfer happens only when f_46443_ is clear.
            return;
        }

        // Pulls at most once every fifth tick, and only while there is room.
        if (this.ticks % 5 != 0 || this.amount() >= CAPACITY) {
            return;
        }

        // The neighbour is on the facing side, and the side it must expose is the opposite one,
        // which touches this tank.
        BlockPos source = this.f_58858_.m_121945_(this.facing);
        Direction sourceFace = this.facing.m_122424_();
        if (!this.f_58857_.m_46805_(source) || !(this.f_58857_.m_7702_(source) instanceof EssentiaTransport transport)
                || !transport.connectable(sourceFace) || !transport.canOutput(sourceFace)) {
            return;
        }

        // Flow goes only toward higher suction: the neighbour must hold essentia, have suction
        // strictly below this tank's 24, and accept 24 as enough. Another reservoir also reports
        // 24, so two non-full reservoirs facing each other do not pull from each other.
        if (transport.essentiaAmount(sourceFace) <= 0 || transport.suction(sourceFace) >= this.suction(this.facing)
                || this.suction(this.facing) < transport.minimumSuction()) {
            return;
        }

        // Moves one unit of the neighbour's reported type. A failed take returns 0, which
        // addToContainer ignores, and the room check above guarantees a single unit fits.
        Aspect wanted = transport.essentiaType(sourceFace);
        if (wanted != null) {
            this.addToContainer(wanted, transport.takeEssentia(wanted, 1, sourceFace));
        }
    }

    /**
     * The one path after every mutation; the level calls run only when a level is attached and
     * f_46443_ is clear.
     */
    private void changed() {
        this.m_6596_();
        if (this.f_58857_ != null && !this.f_58857_.f_46443_) {
            this.f_58857_.m_7260_(this.f_58858_, this.m_58900_(), this.m_58900_(), 2);
            this.f_58857_.m_46717_(this.f_58858_, this.m_58900_().m_60734_());
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        AspectNbt.write(tag, this.contents);
        // Stored as a byte under "face"; loading accepts only indices 0 to 5.
        tag.m_128344_("face", (byte) this.facing.m_122411_());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // The whole contents are dropped rather than clamped when the stored total exceeds
        // CAPACITY or any amount is negative.
        this.contents = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        if (this.contents.total() > CAPACITY || this.contents.view().values().stream().anyMatch(amount -> amount < 0)) {
            this.contents = new AspectAmounts();
        }

        int face = tag.m_128445_("face");
        // Any out-of-range stored index falls back to DOWN, the same default a new tank has.
        this.facing = face >= 0 && face < 6 ? Direction.m_122376_(face) : Direction.DOWN;
    }

    @Override
    public CompoundTag m_5995_() {
        return this.m_187482_();
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) {
            return InteractionResult.PASS;
        }

        // Either permission check failing returns FAIL before any change is made.
        if (!context.m_43725_().m_7966_(player, this.f_58858_) || !player.m_36204_(this.f_58858_, context.m_43719_(), wand)) {
            return InteractionResult.FAIL;
        }

        if (!context.m_43725_().f_46443_) {
            // With m_6144_ true the tank faces the clicked face, otherwise the opposite one; the
            // change is applied only where f_46443_ is clear.
            this.face(player.m_6144_() ? context.m_43719_() : context.m_43719_().m_122424_());
        }

        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) {
        // The wand has no held-use behaviour here: this returns empty, and the tick and release
        // hooks below do nothing.
        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack wand, Player player, int remainingUseDuration) {
    }

    @Override
    public void onWandRelease(ItemStack wand, Level level, Player player, int remainingUseDuration) {
    }

    @Override
    public Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() {
        // Builds its packet through getUpdatePacket.
        return this.getUpdatePacket();
    }
}
