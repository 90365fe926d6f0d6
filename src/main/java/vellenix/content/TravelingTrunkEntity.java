/*
 * A player-owned mob that hops after its owner, carries a 36-slot inventory, and can heal, bite
 * and defend its owner. Synced entity data holds the owner name, upgrade number, anger counter and
 * stay and open flags, and the setters clamp values before storing them. The server AI step counts
 * down anger and the attack cooldown, registers the trunk with TravelingTrunkFollowers, teleports
 * it beside a distant owner, then chases a target or the owner by launching hops. On the client
 * only the lid value moves, driven by motion, the open flag and entity events 17 and 18.
 * Interaction, damage, regeneration and item pulling all branch on the upgrade number.
 */
package vellenix.content;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.items.wrapper.InvWrapper;
import net.minecraftforge.network.NetworkHooks;

public class TravelingTrunkEntity extends PathfinderMob {

    /**
     * The owner is stored and matched by player name, not by an id, so every lookup compares this
     * string against profile names.
     */
    private static final EntityDataAccessor<String> OWNER = SynchedEntityData.m_135353_(TravelingTrunkEntity.class, EntityDataSerializers.f_135030_);
    /**
     * -1 means no upgrade, and the setter turns anything outside -1..5 into -1; 0 speeds up hops,
     * 1 gives four rows, 2 defends the owner, 3 locks the trunk to its owner and blocks all
     * damage, and 5 pulls items in.
     */
    private static final EntityDataAccessor<Integer> UPGRADE = SynchedEntityData.m_135353_(TravelingTrunkEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Counts down by one each server AI step; while it is above zero the trunk chases its target
     * instead of following the owner.
     */
    private static final EntityDataAccessor<Integer> ANGER = SynchedEntityData.m_135353_(TravelingTrunkEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> STAY = SynchedEntityData.m_135353_(TravelingTrunkEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> OPEN = SynchedEntityData.m_135353_(TravelingTrunkEntity.class, EntityDataSerializers.f_135035_);

    /**
     * All 36 slots are saved and dropped, but item pulling uses only the first 27.
     */
    public final SimpleContainer inventory = new SimpleContainer(36);
    /**
     * jumpDelay counts server steps between hops and attackDelay is the bite cooldown; neither is
     * saved.
     */
    private int jumpDelay, attackDelay;
    /**
     * Client-side lid opening amount, reset to 0.15 by entity events and capped at 0.5; it is not
     * synced or saved.
     */
    private float lid;
    /**
     * Returned as the airborne movement speed; each hop sets it to 0.04 with upgrade 0 or 0.03
     * otherwise.
     */
    private float airSpeed = 0.02F;

    public TravelingTrunkEntity(EntityType<? extends TravelingTrunkEntity> type, Level level) {
        super(type, level);
        // The first hop waits 10 to 29 steps.
        jumpDelay = f_19796_.m_188503_(20) + 10;
        m_21530_();
        m_21153_(m_21233_());
        m_7910_(0.1F);
        m_21564_(0F);
        // Movement is driven by the hop logic in the AI step, not by the move control
        f_21342_ = new MoveControl(this) {
            @Override
            public void m_8126_() {
            }
        };
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 75D)
                .m_22268_(Attributes.f_22281_, 4D)
                .m_22268_(Attributes.f_22279_, 0.1D);
    }

    /**
     * Left empty so no goals run; all movement and attacks come from the server AI step below.
     */
    @Override
    protected void m_8099_() {
    }

    @Override
    protected void m_8097_() {
        // The parent's entries must be defined first, and every accessor used here needs a default
        // or reading it fails.
        super.m_8097_();
        f_19804_.m_135372_(OWNER, "");
        f_19804_.m_135372_(UPGRADE, -1);
        f_19804_.m_135372_(ANGER, 0);
        f_19804_.m_135372_(STAY, false);
        f_19804_.m_135372_(OPEN, false);
    }

    public String ownerName() {
        return f_19804_.m_135370_(OWNER);
    }

    public void ownerName(String value) {
        f_19804_.m_135381_(OWNER, value);
    }

    /**
     * Scans only the players in the trunk's current level; null means the owner is offline or
     * elsewhere, which idles the AI step.
     */
    public Player owner() {
        return m_9236_().m_6907_().stream().filter(player -> player.m_36316_().getName().equals(ownerName())).findFirst().orElse(null);
    }

    public int upgrade() {
        return f_19804_.m_135370_(UPGRADE);
    }

    public void upgrade(int value) {
        // For example, upgrade(7) stores -1, while upgrade(5) stores 5.
        f_19804_.m_135381_(UPGRADE, value >= -1 && value < 6 ? value : -1);
    }

    public int rows() {
        // Only upgrade 1 reports four rows (36 slots); every other value gives three (27).
        return upgrade() == 1 ? 4 : 3;
    }

    public int anger() {
        return f_19804_.m_135370_(ANGER);
    }

    public void anger(int value) {
        // Clamped to 0..32767, so anger(40000) stores 32767 and anger(-3) stores 0.
        f_19804_.m_135381_(ANGER, Math.max(0, Math.min(32767, value)));
    }

    public boolean stay() {
        return f_19804_.m_135370_(STAY);
    }

    public void stay(boolean value) {
        f_19804_.m_135381_(STAY, value);
    }

    public boolean open() {
        return f_19804_.m_135370_(OPEN);
    }

    public void open(boolean value) {
        f_19804_.m_135381_(OPEN, value);
    }

    public float lid() {
        return lid;
    }

    public boolean mayOpen(Player player) {
        // Only upgrade 3 limits opening to the player whose name matches the owner.
        return upgrade() != 3 || ownerName().equals(player.m_36316_().getName());
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Sneaking players get PASS so the click goes to other handlers.
        if (player.m_6144_()) return InteractionResult.PASS;

        ItemStack held = player.m_21120_(hand);
        if (held.m_41720_() instanceof GolemBellItem) {
            // For players allowed to open, PASS lets the bell handle the click; for others SUCCESS
            // swallows it.
            return mayOpen(player) ? InteractionResult.PASS : InteractionResult.SUCCESS;
        }

        // An upgrade item applies only while upgrade is -1, so an installed upgrade cannot be
        // replaced this way.
        if (upgrade() == -1 && held.m_41720_() instanceof GolemComponentItem component && component.kind() == GolemComponentItem.Kind.UPGRADE) {
            if (!m_9236_().f_46443_) {
                upgrade(component.legacyValue());
                held.m_41774_(1);
                m_5496_(TCSounds.GOLEM_UPGRADE.get(), 0.5F, 1F);
            }
            // The swing runs on both sides so the client shows it while the server changes state.
            player.m_6674_(hand);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        FoodProperties food = held.getFoodProperties(this);
        // Food heals only when hurt; at full health a food item falls through to opening the
        // inventory.
        if (food != null && m_21223_() < m_21233_()) {
            if (!m_9236_().f_46443_) {
                held.m_41774_(1);
                m_5634_(food.m_38744_());
                // Reaching full health selects a different sound from a partial heal.
                m_5496_(m_21223_() == m_21233_() ? SoundEvents.f_12321_ : SoundEvents.f_11912_, 0.5F, f_19796_.m_188501_() * 0.5F + 0.5F);
                // Event 18 makes clients flap the lid and spawn a particle in the entity event
                // handler below.
                m_9236_().m_7605_(this, (byte) 18);
            }
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }

        // The screen opens only on the server; the buffer carries the entity id followed by the
        // upgrade so the client menu can find this trunk.
        if (mayOpen(player) && player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider((id, playerInventory, target) ->
                    new TravelingTrunkMenu(TCArcane.TRUNK_MENU.get(), id, playerInventory, this), m_5446_()), buffer -> {
                buffer.writeInt(m_19879_());
                buffer.writeByte(upgrade());
            });
        }

        return InteractionResult.m_19078_(m_9236_().f_46443_);
    }

    @Override
    public boolean m_5825_() {
        return true;
    }

    @Override
    protected int m_7302_(int air) {
        // Returning the supply unchanged means it never drops, so the trunk cannot drown.
        return air;
    }

    @Override
    public boolean m_6785_(double distance) {
        // False keeps the trunk from despawning at any distance.
        return false;
    }

    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        // Falls never deal damage.
        return false;
    }

    @Override
    protected float m_274460_() {
        return airSpeed;
    }

    @Override
    public boolean m_6469_(DamageSource source, float damage) {
        // The one damage type checked here is always ignored, and with upgrade 3 every hit is
        // refused before the normal handling runs.
        return !source.m_276093_(DamageTypes.f_268585_) && upgrade() != 3 && super.m_6469_(source, damage);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128359_("Owner", ownerName());
        // The upgrade is saved as a byte; anger and the open flag are not saved, so a reloaded
        // trunk starts calm and closed.
        tag.m_128344_("upgrade", (byte) upgrade());
        tag.m_128379_("Stay", stay());
        tag.m_128365_("Inventory", saveInventory());
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ownerName(tag.m_128461_("Owner"));
        // The stored byte goes through the clamping setter, so an out-of-range value loads as -1.
        upgrade(tag.m_128445_("upgrade"));
        stay(tag.m_128471_("Stay"));
        // 10 is the compound tag type, so entries of any other type are not read.
        loadInventory(tag.m_128437_("Inventory", 10));
    }

    /**
     * Only non-empty slots are written, each with its slot index stored as a byte.
     */
    public ListTag saveInventory() {
        ListTag list = new ListTag();
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            if (!inventory.m_8020_(slot).m_41619_()) {
                CompoundTag tag = inventory.m_8020_(slot).m_41739_(new CompoundTag());
                tag.m_128344_("Slot", (byte) slot);
                list.add(tag);
            }
        }
        return list;
    }

    public void loadInventory(ListTag list) {
        // Clearing first leaves every slot missing from the list empty.
        inventory.m_6211_();
        for (Tag value : list) {
            if (value instanceof CompoundTag tag) {
                // Masking with 255 reads the signed byte as 0..255; a stored -56 becomes 200,
                // which fails the size check and is dropped.
                int slot = tag.m_128445_("Slot") & 255;
                if (slot < inventory.m_6643_()) {
                    inventory.m_6836_(slot, ItemStack.m_41712_(tag));
                }
            }
        }
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs on both sides: the server absorbs items and every side applies the pull toward the
        // trunk.
        if (upgrade() == 5) pullItems();

        // An upward push of 0.033 each tick keeps the trunk afloat in water.
        if (m_20069_()) m_20256_(m_20184_().m_82520_(0D, 0.033F, 0D));

        // Falling opens the lid by 0.015 per tick, touching ground or water closes it by 0.1
        // unless open, and the open flag adds 0.035; the cap is 0.5 when open and 0.2 otherwise,
        // so about 14 falling ticks reach 0.2.
        if (m_9236_().f_46443_) {
            if (!m_20096_() && m_20184_().f_82480_ < 0D && !m_20069_()) lid += 0.015F;
            if ((m_20096_() || m_20069_()) && !open()) lid = Math.max(0F, lid - 0.1F);
            if (open()) lid += 0.035F;
            lid = Math.min(lid, open() ? 0.5F : 0.2F);
        } else if (m_21223_() < m_21233_() && (upgrade() == 3 || f_19797_ % 50 == 0)) {
            m_5634_(1F);
        }
    }

    @Override
    protected void m_8024_() {
        // Both counters drain before the owner check, so they still count down while the owner is
        // absent.
        if (anger() > 0) anger(anger() - 1);
        if (attackDelay > 0) attackDelay--;
        // Fall distance is reset each step.
        f_19789_ = 0F;

        Player owner = owner();
        if (owner == null) return;
        // Registering every step keeps the trunk linked to its owner for the dimension and login
        // following in TravelingTrunkFollowers.
        TravelingTrunkFollowers.track(this);

        // Beyond 20 blocks a following trunk tries to teleport, and a successful jump ends this
        // step.
        if (!stay() && m_20270_(owner) > 20F && teleportNear(owner)) return;

        LivingEntity target = m_5448_();
        if (target != null && !target.m_6084_()) {
            m_6710_(null);
            target = null;
            // Anger 5 gives a short pause, since owner defence only starts again once anger is
            // back to 0.
            anger(5);
        }

        LivingEntity attacker = owner.m_21188_();
        // Upgrade 2 adopts the owner's last attacker as target if it is alive and visible, with
        // 600 steps of anger.
        if (!stay() && upgrade() == 2 && anger() == 0 && target == null && attacker != null && attacker.m_6084_() && m_142582_(attacker)) {
            anger(600);
            m_6710_(attacker);
            target = attacker;
        }

        boolean move = false;
        // The owner is never chased or bitten, even if set as target.
        if (anger() > 0 && target != null && target.m_6084_() && target != owner) {
            m_21391_(target, 10F, 20F);
            move = true;

            // A bite needs the cooldown done, a distance under 1.5 blocks and vertical overlap of
            // the two bounding boxes.
            if (attackDelay <= 0 && m_20270_(target) < 1.5D &&
                    target.m_20191_().f_82292_ > m_20191_().f_82289_ &&
                    target.m_20191_().f_82289_ < m_20191_().f_82292_) {
                // The next bite waits 10 to 14 steps; the damage is a fixed 4 and event 17 flaps
                // the lid.
                attackDelay = 10 + f_19796_.m_188503_(5);
                target.m_6469_(m_269291_().m_269333_(this), 4F);
                m_9236_().m_7605_(this, (byte) 17);
                m_5496_(SoundEvents.f_11704_, 0.5F, f_19796_.m_188501_() * 0.1F + 0.9F);
            }
        }

        // Following starts only beyond 5 blocks and only when calm, so anger overrides following.
        if (!stay() && m_20270_(owner) > 5F && anger() == 0) {
            m_21391_(owner, 10F, 20F);
            move = true;
        }

        // jumpDelay is decremented only while grounded or in water, because the check runs after
        // the ground test; it also ticks down when there is nowhere to move.
        if ((m_20096_() || m_20069_()) && jumpDelay-- <= 0 && move) {
            // Gives 1 to 4 steps: a roll of 9 yields (9 + 5) / 3 = 4.
            jumpDelay = (f_19796_.m_188503_(10) + 5) / 3;
            m_21569_().m_24901_();
            // Sideways input is random in -1..1; forward input is 8 with upgrade 0 or 6 otherwise,
            // times 0.75 in water (6 becomes 4.5).
            m_21570_(1F - f_19796_.m_188501_() * 2F);
            m_21564_((upgrade() == 0 ? 8F : 6F) * (m_20069_() ? 0.75F : 1F));
            airSpeed = upgrade() == 0 ? 0.04F : 0.03F;
            m_5496_(SoundEvents.f_11747_, 0.1F, f_19796_.m_188501_() * 0.1F + 0.9F);
        } else {
            m_6862_(false);
            // Zeroing both inputs on the ground stops the trunk between hops.
            if (m_20096_()) {
                m_21570_(0F);
                m_21564_(0F);
            }
        }
    }

    // Searches the ring of blocks two steps around the owner for a free standing spot
    private boolean teleportNear(Player owner) {
        // The base sits two blocks below the owner's block on X and Z, so offsets 0..4 cover a 5x5
        // square at the owner's foot level.
        int baseX = Mth.m_14107_(owner.m_20185_()) - 2;
        int baseZ = Mth.m_14107_(owner.m_20189_()) - 2;
        int y = Mth.m_14107_(owner.m_20191_().f_82289_);
        for (int x = 0; x <= 4; x++) {
            for (int z = 0; z <= 4; z++) {
                // Only the 16 border cells are tried, never the inner 3x3, and the first match in
                // X-then-Z order wins.
                if (x < 1 || z < 1 || x > 3 || z > 3) {
                    BlockPos pos = new BlockPos(baseX + x, y, baseZ + z);
                    // The cell must be loaded and the block above it inside the build height.
                    if (m_9236_().m_46805_(pos) && !m_9236_().m_151570_(pos.m_7494_())) {
                        BlockState below = m_9236_().m_8055_(pos.m_7495_());
                        // The block underneath must pass the same block test that the two body
                        // blocks must fail, or contain water.
                        if ((below.m_60796_(m_9236_(), pos.m_7495_()) || below.m_60819_().m_205070_(FluidTags.f_13131_))) {
                            if (!m_9236_().m_8055_(pos).m_60796_(m_9236_(), pos) && !m_9236_().m_8055_(pos.m_7494_()).m_60796_(m_9236_(), pos.m_7494_())) {
                                m_9236_().m_5594_(null, pos, SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.5F, 1F);
                                // The trunk is centred on the cell with its rotation kept, and its
                                // target is cleared so it does not resume a chase.
                                m_7678_(pos.m_123341_() + 0.5D, y, pos.m_123343_() + 0.5D, m_146908_(), m_146909_());
                                m_6710_(null);
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public Entity changeDimension(ServerLevel destination, ITeleporter teleporter) {
        // A staying, dead or same-level trunk refuses to travel and returns null.
        if (stay() || !m_6084_() || m_9236_() == destination) return null;
        // With the owner in the current level, normal portal travel is used.
        if (owner() != null) return super.changeDimension(destination, teleporter);

        ServerPlayer owner = destination.m_6907_().stream()
                .filter(player -> player.m_36316_().getName().equals(ownerName()))
                .findFirst().orElse(null);
        if (owner == null) return null;

        // Otherwise the owner must already be in the destination, and the trunk lands 0.25 above
        // them with its velocity and rotation kept.
        PortalInfo info = new PortalInfo(owner.m_20182_().m_82520_(0D, 0.25D, 0D), m_20184_(), m_146908_(), m_146909_());
        return super.changeDimension(destination, new ITeleporter() {
            @Override
            public PortalInfo getPortalInfo(Entity entity, ServerLevel target, Function<ServerLevel, PortalInfo> vanilla) {
                return info;
            }

            @Override
            public Entity placeEntity(Entity entity, ServerLevel source, ServerLevel target, float yaw, Function<Boolean, Entity> reposition) {
                // False is passed to reposition, so no portal is searched for or built at the
                // fixed spot.
                return reposition.apply(false);
            }
        });
    }

    private void pullItems() {
        if (!m_6084_()) return;

        // Absorbing happens only on the server, for items within half a block of the trunk's
        // position.
        if (!m_9236_().f_46443_) {
            for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class,
                    new AABB(m_20182_().m_82520_(-0.5D, -0.5D, -0.5D), m_20182_().m_82520_(0.5D, 0.5D, 0.5D)))) {
                ItemStack original = item.m_32055_();
                // The wrapper reports 27 slots so pulled items never reach slots 27..35.
                InvWrapper handler = new InvWrapper(inventory) {
                    @Override
                    public int getSlots() {
                        return 27;
                    }
                };
                ItemStack remainder = GolemItemTransfer.insert(handler, original, true);
                // An item whose count is unchanged was not taken, so it gets no sound, event or
                // change.
                if (remainder.m_41613_() == original.m_41613_()) continue;
                m_5496_(SoundEvents.f_11912_, 0.5F, f_19796_.m_188501_() * 0.5F + 0.5F);
                m_9236_().m_7605_(this, (byte) 17);
                // A fully absorbed item is discarded; otherwise the item keeps only the leftover
                // stack.
                if (remainder.m_41619_()) item.m_146870_();
                else item.m_32045_(remainder);
            }
        }

        // Each item within 3 blocks has 0.075 per step taken off its velocity along its offset
        // from the trunk, raised by 0.8 of the trunk's height.
        for (ItemEntity item : m_9236_().m_45976_(ItemEntity.class,
                new AABB(m_20182_().m_82520_(-3D, -3D, -3D), m_20182_().m_82520_(3D, 3D, 3D)))) {
            Vec3 offset = item.m_20182_().m_82546_(m_20182_()).m_82520_(0D, m_20206_() * 0.8F, 0D);
            double length = (float) Math.sqrt(offset.m_82556_());
            // The length check skips items at zero offset, which would divide by zero.
            if (length > 0.000000001D) {
                item.m_20256_(item.m_20184_().m_82546_(offset.m_82490_(0.075D / length)));
            }
        }
    }

    /**
     * Each slot is emptied after dropping, so the same stacks cannot be dropped twice.
     */
    public void dropInventory() {
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            if (!stack.m_41619_()) m_19983_(stack);
            inventory.m_6836_(slot, ItemStack.f_41583_);
        }
    }

    @Override
    public void m_6667_(DamageSource source) {
        // Contents drop on the server before the parent's death handling runs.
        if (!m_9236_().f_46443_) dropInventory();
        super.m_6667_(source);
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12638_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12018_;
    }

    @Override
    protected float m_6121_() {
        // Sounds play at half volume.
        return 0.5F;
    }

    @Override
    public void m_7822_(byte event) {
        // Event 17 (bite or pickup) and event 18 (feeding) set the lid to 0.15; 18 also spawns one
        // particle within the trunk's footprint, and other events go to the parent.
        if (event == 17 || event == 18) {
            lid = 0.15F;
            if (event == 18) {
                m_9236_().m_7106_(ParticleTypes.f_123750_, m_20185_() + f_19796_.m_188501_() * m_20205_() * 2F - m_20205_(),
                        m_20186_() + 0.5D + f_19796_.m_188501_() * m_20206_(),
                        m_20189_() + f_19796_.m_188501_() * m_20205_() * 2F - m_20205_(),
                        f_19796_.m_188583_() * 0.02D, f_19796_.m_188583_() * 0.02D, f_19796_.m_188583_() * 0.02D);
            }
            return;
        }
        super.m_7822_(event);
    }
}
