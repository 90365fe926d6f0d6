/*
 * Keeps a vis relay's node state: an attunement byte saved with the block entity, plus client-side
 * copies of the network parent that are used to draw the beam. On the server it records the
 * closest relay for each player in a shared static map, and updates CONNECTED whenever the parent
 * changes. It also sends a block event each time a primal aspect is consumed. The client answers
 * that event by tinting itself and then walking up the displayed parent chain, tinting each relay
 * on the way. The update tag carries the parent's position and point, which m_142466_ reads back
 * and limits to 81.0 from this block.
 */
package vellenix.content;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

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
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.aspect.Aspect;

import thaumcraft.api.visnet.VisEndpoint;

public class VisRelayBlockEntity extends VisNetworkNodeBlockEntity implements WandInteractable {
    // Closest live relay per player, refreshed on the server every 20 network ticks.
    private static final Map<Player, WeakReference<VisRelayBlockEntity>> NEARBY = new WeakHashMap<>();
    /**
     * The index of each tag here is sent as the block event value. pulse() reads
     * ShardType.values() at that same index to get the tint.
     */
    private static final String[] PRIMALS = {"aer", "ignis", "aqua", "terra", "ordo", "perditio"};

    /**
     * -1 means unattuned; setAttunement and m_142466_ keep any other value within 0 to 5.
     */
    private byte color = -1;
    /**
     * Client-side parent copies, filled only from the update tag in m_142466_. On the server,
     * displayedParent uses parent() instead.
     */
    private BlockPos clientParent;
    private Vec3 clientParentPoint;
    /**
     * Ticks left in the current pulse. It is set to 5 and counted down in tick(), and while it is
     * non-zero onVisConsumed sends no further events.
     */
    private int pulse;
    /**
     * The tint starts at mid grey and rises on the client by 0.025 per tick, capped at 1.0, until
     * pulse() overwrites it.
     */
    private float red = 0.5f;
    private float green = 0.5f;
    private float blue = 0.5f;
    /**
     * Held at 0.8 while pulsing, then drops by 0.025 per tick down to a floor of 0.3.
     */
    private float beamOpacity = 0.3f;

    public VisRelayBlockEntity(BlockPos pos, BlockState state) {
        this((BlockEntityType<?>) TCArcane.VIS_RELAY_ENTITY.get(), pos, state);
    }

    protected VisRelayBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public int range() {
        return 8;
    }

    @Override
    public boolean source() {
        return false;
    }

    @Override
    public byte attunement() {
        return color;
    }

    public boolean charger() {
        return false;
    }

    public Direction orientation() {
        return m_58900_().m_61143_(VisRelayBlock.FACING);
    }

    /**
     * Start of this relay's beam. Child relays use this point as their parent point in
     * displayedParentPoint, so beams meet relay to relay.
     */
    public Vec3 beamPoint() {
        return Vec3.m_82512_(f_58858_).m_82546_(Vec3.m_82528_(orientation().m_122436_()).m_82490_(0.05));
    }

    public VisNetworkNodeBlockEntity displayedParent() {
        // With no level, or on the server, the network's own parent() is used. The client gets a
        // node only if clientParent is set, loaded and holds a network node entity.
        if (f_58857_ == null || !f_58857_.f_46443_) {
            return parent();
        }
        return clientParent != null && f_58857_.m_46805_(clientParent)
                && f_58857_.m_7702_(clientParent) instanceof VisNetworkNodeBlockEntity node ? node : null;
    }

    public Vec3 displayedParentPoint() {
        if (f_58857_ == null) {
            return null;
        }
        // On the server, the point comes from the network endpoint itself.
        if (!f_58857_.f_46443_) {
            VisEndpoint parent = networkParent();
            return parent == null ? null : parent.point();
        }
        VisNetworkNodeBlockEntity nativeParent = displayedParent();
        if (nativeParent instanceof VisRelayBlockEntity relay) {
            return relay.beamPoint();
        }
        // A non-relay parent falls back to the point received in the update tag, but only while
        // its position is loaded.
        return clientParent != null && f_58857_.m_46805_(clientParent) ? clientParentPoint : null;
    }

    public boolean pulsing() {
        return pulse > 0;
    }

    public float red() {
        return red;
    }

    public float green() {
        return green;
    }

    public float blue() {
        return blue;
    }

    public float beamOpacity() {
        return beamOpacity;
    }

    /**
     * Runs on both sides. Only the client fades the tint and opacity, both sides count pulse down
     * and call tickNetwork, and only the server refreshes NEARBY.
     */
    public void tick() {
        if (f_58857_ == null) {
            return;
        }
        if (f_58857_.f_46443_) {
            red = Math.min(1.0f, red + 0.025f);
            green = Math.min(1.0f, green + 0.025f);
            blue = Math.min(1.0f, blue + 0.025f);
            beamOpacity = pulse > 0 ? 0.8f : Math.max(0.3f, beamOpacity - 0.025f);
        }
        if (pulse > 0) {
            pulse--;
        }
        tickNetwork();
        // Every 20 network ticks, each player in this block's box widened by 5.0 is assigned this
        // relay, unless the stored relay is live, in the same level and strictly closer. On a tie
        // this relay wins.
        if (!f_58857_.f_46443_ && networkTicks % 20 == 0) {
            for (Player player : f_58857_.m_45976_(Player.class, new AABB(f_58858_).m_82400_(5.0))) {
                WeakReference<VisRelayBlockEntity> reference = NEARBY.get(player);
                VisRelayBlockEntity previous = reference == null ? null : reference.get();
                if (!VisNetwork.live(previous)
                        || previous.m_58904_() != f_58857_
                        || player.m_20182_().m_82557_(Vec3.m_82512_(previous.m_58899_()))
                        >= player.m_20182_().m_82557_(Vec3.m_82512_(f_58858_))) {
                    NEARBY.put(player, new WeakReference<>(this));
                }
            }
        }
    }

    /**
     * A server-only lookup. The stored relay is returned only if it is live, in the player's level
     * and its m_82557_ value from the player is below 26.0. In any other case the entry is removed
     * and null is returned.
     */
    public static VisRelayBlockEntity nearby(Player player) {
        if (player.m_9236_().f_46443_) {
            return null;
        }
        WeakReference<VisRelayBlockEntity> reference = NEARBY.get(player);
        VisRelayBlockEntity relay = reference == null ? null : reference.get();
        if (VisNetwork.live(relay)
                && relay.m_58904_() == player.m_9236_()
                && player.m_20182_().m_82557_(Vec3.m_82512_(relay.m_58899_())) < 26.0) {
            return relay;
        }
        NEARBY.remove(player);
        return null;
    }

    public void setAttunement(int selected) {
        if (f_58857_ == null || f_58857_.f_46443_) {
            return;
        }
        // Any value outside 0 to 5 becomes -1. For example, 6 from the wand's color + 1 wraps back
        // to -1.
        color = (byte) (selected < 0 || selected >= 6 ? -1 : selected);
        // The network is refreshed before m_6596_ and m_7260_ run, so the new attunement is in
        // place when the state update is sent.
        refreshNetwork();
        m_6596_();
        f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
        f_58857_.m_5594_(null, f_58858_, TCSounds.CRYSTAL.get(), SoundSource.BLOCKS, 0.2f, 1.0f);
    }

    @Override
    protected void onParentChanged() {
        // Server only, and skipped for chargers. CONNECTED is written only if the position is
        // loaded, still holds this block and the stored value differs.
        if (f_58857_ == null || f_58857_.f_46443_ || charger()) {
            return;
        }
        if (f_58857_.m_46805_(f_58858_) && f_58857_.m_8055_(f_58858_).m_60713_(m_58900_().m_60734_())) {
            boolean connected = networkParent() != null;
            if (m_58900_().m_61143_(VisRelayBlock.CONNECTED) != connected) {
                f_58857_.m_7731_(f_58858_, m_58900_().m_61124_(VisRelayBlock.CONNECTED, connected), 3);
            }
        }
    }

    @Override
    protected void onVisConsumed(Aspect aspect) {
        // At most one event per pulse, because further consumption is ignored while pulse counts
        // down. Only the six primal tags trigger an event, with id 0 and the PRIMALS index as its
        // value.
        if (f_58857_ == null || pulse != 0) {
            return;
        }
        for (int i = 0; i < PRIMALS.length; i++) {
            if (PRIMALS[i].equals(aspect.tag())) {
                pulse = 5;
                f_58857_.m_7696_(f_58858_, m_58900_().m_60734_(), 0, i);
                break;
            }
        }
    }

    private void pulse(int index) {
        // Unpacks a 0xRRGGBB tint; for example, 0xFF8000 gives red 1.0, green 128/255 ≈ 0.502 and
        // blue 0.
        int rgb = ShardType.values()[index].tint();
        pulse = 5;
        red = ((rgb >> 16) & 255) / 255.0f;
        green = ((rgb >> 8) & 255) / 255.0f;
        blue = (rgb & 255) / 255.0f;
    }

    @Override
    public boolean m_7531_(int id, int value) {
        // Other ids, and values outside 0 to 5, go to the parent class.
        if (id != 0 || value < 0 || value >= PRIMALS.length) {
            return super.m_7531_(id, value);
        }
        // On the server the event is accepted but has no effect; only the client pulses.
        if (f_58857_ == null || !f_58857_.f_46443_) {
            return true;
        }
        pulse(value);
        // The seen set breaks loops in the chain. A relay that is already pulsing, or a parent
        // that is not a relay, ends the walk, so overlapping events do not tint the same relays
        // again.
        HashSet<BlockPos> seen = new HashSet<>();
        seen.add(f_58858_);
        VisNetworkNodeBlockEntity node = displayedParent();
        while (node instanceof VisRelayBlockEntity relay && seen.add(relay.m_58899_()) && !relay.pulsing()) {
            relay.pulse(value);
            node = relay.displayedParent();
        }
        return true;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128344_("color", color);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // A missing color reads as -1, and stored values outside -1 to 5 are also reset to -1.
        color = tag.m_128441_("color") ? tag.m_128445_("color") : -1;
        if (color < -1 || color > 5) {
            color = -1;
        }
        // The parent is read only when stored as tag type 4, a long. A parent whose m_123331_
        // value from this block exceeds 81.0 is dropped.
        clientParent = tag.m_128425_("Parent", 4)
                ? BlockPos.m_122022_(tag.m_128454_("Parent"))
                : null;
        if (clientParent != null && clientParent.m_123331_(f_58858_) > 81.0) {
            clientParent = null;
        }
        // Without ParentX, the point falls back to Vec3.m_82512_ of the parent position.
        clientParentPoint = clientParent == null ? null : tag.m_128441_("ParentX")
                ? new Vec3(tag.m_128459_("ParentX"), tag.m_128459_("ParentY"), tag.m_128459_("ParentZ"))
                : Vec3.m_82512_(clientParent);
        // Non-finite coordinates, or a point whose m_82557_ value from this block exceeds 81.0,
        // clear both the parent position and the parent point.
        if (clientParentPoint != null
                && (!Double.isFinite(clientParentPoint.f_82479_)
                || !Double.isFinite(clientParentPoint.f_82480_)
                || !Double.isFinite(clientParentPoint.f_82481_)
                || clientParentPoint.m_82557_(Vec3.m_82512_(f_58858_)) > 81.0)) {
            clientParent = null;
            clientParentPoint = null;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // Adds the parent's packed position and exact point, the fields that m_142466_ reads on
        // the client.
        CompoundTag tag = m_187482_();
        VisEndpoint parent = networkParent();
        if (parent != null) {
            tag.m_128356_("Parent", parent.key().position().m_121878_());
            Vec3 point = parent.point();
            tag.m_128347_("ParentX", point.f_82479_);
            tag.m_128347_("ParentY", point.f_82480_);
            tag.m_128347_("ParentZ", point.f_82481_);
        }
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public InteractionResult onWandUseFirst(ItemStack wand, UseOnContext context) {
        // Each wand use steps attunement by one, cycling through seven values: -1, then 0 to 5,
        // then back to -1.
        setAttunement(color + 1);
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public Optional<ItemStack> onWandUse(Level level, ItemStack wand, Player player) {
        return Optional.empty();
    }

    @Override
    public void onWandUseTick(ItemStack wand, Player player, int remainingTicks) {
    }

    @Override
    public void onWandRelease(ItemStack wand, Level level, Player player, int remainingTicks) {
    }

    @SuppressWarnings("rawtypes")
    @Override
    public Packet m_58483_() {
        // The packet is built from this entity, so it carries the tag from m_5995_.
        return getUpdatePacket();
    }
}
