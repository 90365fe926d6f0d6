/*
 * Holds a jarred node's charge, capacity, type, modifier and id. configure loads them from item
 * data, takeFromContainer spends charge, and a wand releases the node by swapping the block for an
 * aura node. Each change goes through sync, which marks the entity changed and, on the server,
 * sends a block update so clients receive the full saved tag. Save and load use the same tag keys.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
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

/**
 * A captured node sealed in a jar. Capacity (base) and remaining charge are kept apart; the jar
 * item and a released node carry only the remaining charge.
 */
public class NodeJarBlockEntity extends BlockEntity implements WandInteractable, ScannableNode, RevealedAspectContainer {
    /**
     * Remaining charge: spent by takeFromContainer and carried out by contents and asItem.
     */
    private AspectAmounts aspects = new AspectAmounts();
    /**
     * Capacity, saved under AspectsBase; takeFromContainer never changes it.
     */
    private AspectAmounts base = new AspectAmounts();
    private AuraNodeType type = AuraNodeType.NORMAL;
    /**
     * Null means no modifier; save then writes -1.
     */
    private AuraNodeModifier modifier;
    private String nodeId = "";
    /** Cleared to make the jar drop nothing when broken. */
    public boolean drop = true;

    public NodeJarBlockEntity(BlockPos pos, BlockState state) {
        super(TCArcane.NODE_JAR_ENTITY.get(), pos, state);
    }

    /** Fills the jar with the node; its charge becomes both capacity and current charge. */
    public void configure(NodeJarData data) {
        aspects = data.aspects(); base = data.aspects(); type = data.type(); modifier = data.modifier(); nodeId = data.id();
        sync();
    }

    @Override public AspectAmounts aspects() { return aspects.copy(); }
    public AspectAmounts base() { return base.copy(); }
    @Override public AspectAmounts revealedAspects() { return aspects(); }
    @Override public AuraNodeType nodeType() { return type; }
    @Override public AuraNodeModifier nodeModifier() { return modifier; }
    @Override public String nodeId() { return nodeId; }

    /** The node as it would leave the jar: remaining charge, type, modifier and identity. */
    public NodeJarData contents() {
        return new NodeJarData(aspects, type, modifier, nodeId);
    }

    public ItemStack asItem() {
        ItemStack stack = new ItemStack(TCItems.NODE_JAR.get());
        stack.m_41751_(contents().write());
        return stack;
    }

    public boolean takeFromContainer(Aspect aspect, int amount) {
        // Negative amounts, aspects the jar does not hold and a failed reduce all return false
        // without syncing.
        if (amount < 0 || !aspects.contains(aspect) || !aspects.reduce(aspect, amount)) return false;
        sync();
        return true;
    }

    private void sync() {
        m_6596_();
        // Flag 2 only sends the update to clients. On the client this method only marks the entity
        // changed.
        if (f_58857_ != null && !f_58857_.f_46443_) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }

    /** Breaks the seal: the jar becomes a free node whose capacity is the charge left in it. */
    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        // A player without permission to change this spot fails; when there is no player, the
        // check is skipped.
        if (player != null && !level.m_7966_(player, f_58858_)) return InteractionResult.FAIL;
        // The client only reports success; the server performs the release.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        // Read before the block is replaced, because placing the aura node removes this block
        // entity and its data.
        NodeJarData node = contents();
        BlockPos pos = f_58858_;
        // Flag 3 also updates the neighbours.
        level.m_7731_(pos, TCArcane.AURA_NODE.get().m_49966_(), 3);
        if (!(level.m_7702_(pos) instanceof AuraNodeBlockEntity released)) return InteractionResult.FAIL;
        released.configure(node.aspects(), node.type(), node.modifier(), node.id(), false);
        // With a null player, the sound plays to everyone nearby, including the player who
        // released the node.
        level.m_5594_(null, pos, TCSounds.JAR.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
        return InteractionResult.SUCCESS;
    }

    @Override public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player wizard) { return Optional.empty(); }
    @Override public void onWandUseTick(ItemStack wand, Player wizard, int ticks) {}
    @Override public void onWandRelease(ItemStack wand, Level level, Player wizard, int ticks) {}

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128359_("nodeId", nodeId);
        tag.m_128344_("type", (byte) type.ordinal());
        // Type and modifier are stored by enum ordinal, so reordering either enum changes what
        // saved jars load as.
        tag.m_128344_("modifier", modifier == null ? (byte) -1 : (byte) modifier.ordinal());
        AspectNbt.write(tag, aspects);
        AspectNbt.write(tag, "AspectsBase", base);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        nodeId = tag.m_128461_("nodeId");
        type = AuraNodeType.fromId(tag.m_128445_("type"));
        modifier = tag.m_128441_("modifier") ? AuraNodeModifier.fromId(tag.m_128445_("modifier")) : null;
        aspects = AspectNbt.read(tag, TCAspects.catalog()).amounts();
        // Capacity is read from its own key, separate from the charge stored under AspectNbt's
        // default key.
        base = AspectNbt.read(tag, "AspectsBase", TCAspects.catalog()).amounts();
    }

    /**
     * The update tag is the full saved data without metadata, so clients get the charge, capacity,
     * type, modifier and id.
     */
    @Override public CompoundTag m_5995_() { return m_187482_(); }
    public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.m_195640_(this); }
    @Override public Packet<ClientGamePacketListener> m_58483_() { return getUpdatePacket(); }
}
