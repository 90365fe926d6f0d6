/*
 * Defines an orb entity whose aspect tag and integer value are held in synced entity data. Each
 * tick it loses 0.03 of its vertical velocity and is pushed up and scattered while in the fluid
 * tag. While it has no target, it checks every fifth tick for the closest player in range whose
 * hotbar holds a wand that accepts the orb, then accelerates towards that player's eyes. It
 * applies friction and is removed after 150 ticks. When it touches a player on the server, it
 * hands value()×100 to the first accepting hotbar wand and disappears. Loading saved data keeps
 * the orb only when its tag is a known aspect and its value is positive.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;

/** Orb carrying a primal aspect amount that flies towards players holding a wand able to take it. */
public class AspectOrbEntity extends Entity {
    /**
     * The aspect is synced as its tag string and the value as an int. They default to "aer" and 1
     * in m_8097_ until the constructor or load replaces them.
     */
    private static final EntityDataAccessor<String> ASPECT =
            SynchedEntityData.m_135353_(AspectOrbEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Integer> VALUE =
            SynchedEntityData.m_135353_(AspectOrbEntity.class, EntityDataSerializers.f_135028_);

    /**
     * age counts ticks up to maxAge(), and health starts at 5 and falls with damage. target is
     * nullable and is cleared whenever that player is removed or is in a different level.
     */
    private int age;
    private int cooldown;
    private int health = 5;
    private Player target;

    public AspectOrbEntity(EntityType<? extends AspectOrbEntity> type, Level level) { super(type, level); }
    /**
     * The yaw is random in [0, 360). Each horizontal velocity component is (r·0.2−0.1)·2 with r in
     * [0,1): r=0 gives −0.2 and r close to 1 gives close to 0.2. The vertical component is r·0.4,
     * within [0, 0.4).
     */
    public AspectOrbEntity(Level level, double x, double y, double z, Aspect aspect, int value) {
        this(TCEntities.ASPECT_ORB.get(), level);
        m_6034_(x, y, z);
        f_19804_.m_135381_(ASPECT, aspect.tag());
        f_19804_.m_135381_(VALUE, value);
        m_146922_(f_19796_.m_188501_() * 360F);
        m_20334_((f_19796_.m_188500_() * 0.2F - 0.1F) * 2.0D, f_19796_.m_188500_() * 0.4D,
                (f_19796_.m_188500_() * 0.2F - 0.1F) * 2.0D);
    }

    @Override protected void m_8097_() { f_19804_.m_135372_(ASPECT, "aer"); f_19804_.m_135372_(VALUE, 1); }
    public Aspect aspect() { return TCAspects.catalog().require(f_19804_.m_135370_(ASPECT)); }
    public int value() { return f_19804_.m_135370_(VALUE); }
    public int age() { return age; }
    public int maxAge() { return 150; }

    // Returns the first hotbar slot holding a wand that can accept this orb, or -1.
    private int hotbar(Player player) {
        for (int slot = 0; slot < InventorySize.HOTBAR; ++slot) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // The amount offered is value()·100, so an orb of value 3 offers 300. This targeting
            // query passes true, while the contact path passes false with the same amount.
            if (stack.m_41720_() instanceof CastingWandItem wand && wand.receiveVis(stack, aspect(), value() * 100, true) > 0)
                return slot;
        }
        return -1;
    }

    /**
     * Only slots 0 to 8 are checked.
     */
    private static class InventorySize { static final int HOTBAR = 9; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (cooldown > 0) cooldown--;
        m_20256_(m_20184_().m_82520_(0, -0.03F, 0));
        // Inside the fluid tag, the velocity is replaced with a random horizontal part within ±0.2
        // and an upward 0.2, and a sound plays with pitch from 2.0 to 2.4.
        if (m_9236_().m_6425_(m_20183_()).m_205070_(FluidTags.f_13132_)) {
            m_20334_((f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F, 0.2F, (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2F);
            m_5496_(SoundEvents.f_11909_, 0.4F, 2F + f_19796_.m_188501_() * 0.4F);
        }
        m_20314_(m_20185_(), (m_20191_().f_82289_ + m_20191_().f_82292_) / 2.0D, m_20189_());
        if (target != null && (target.m_213877_() || target.m_9236_() != m_9236_())) target = null;
        // Targets are searched only every fifth tick while the orb has none. The search box is a
        // point at the orb grown by 8 on each side, a 16-block cube, and the closest player whose
        // hotbar has an accepting wand wins.
        if (target == null && f_19797_ % 5 == 0) {
            double closest = Double.MAX_VALUE;
            for (Player player : m_9236_().m_45976_(Player.class, new AABB(m_20185_(), m_20186_(), m_20189_(), m_20185_(), m_20186_(), m_20189_()).m_82400_(8))) {
                double distance = m_20280_(player);
                if (distance < closest && hotbar(player) >= 0) { target = player; closest = distance; }
            }
        }
        if (target != null) {
            // The offset to the eyes is scaled by 1/8, so length is distance/8 and scale = 1 −
            // length. The pull therefore only acts within 8 blocks and grows as the orb gets
            // closer. At 4 blocks, length is 0.5 and scale is 0.5. Dividing by length normalizes
            // the direction, so the velocity gained is scale²·0.1 = 0.025.
            Vec3 vector = target.m_146892_().m_82546_(m_20182_()).m_82490_(1.0D / 8.0D);
            double length = vector.m_82553_(), scale = 1.0D - length;
            if (scale > 0 && length > 0) m_20256_(m_20184_().m_82549_(vector.m_82490_(scale * scale * 0.1D / length)));
        }
        m_6478_(MoverType.SELF, m_20184_());
        // On the ground, the friction is the block below's friction ×0.98, or the constant
        // 0.58800006 when m_60795_ holds. Horizontal velocity is multiplied by it, vertical by
        // 0.98. A grounded orb then has its vertical velocity inverted and scaled by 0.9, so it
        // bounces.
        float friction = 0.98F;
        if (m_20096_()) {
            BlockPos below = BlockPos.m_274561_(m_20185_(), m_20191_().f_82289_ - 1.0D, m_20189_());
            BlockState state = m_9236_().m_8055_(below);
            friction = state.m_60795_() ? 0.58800006F : state.getFriction(m_9236_(), below, this) * 0.98F;
        }
        m_20256_(m_20184_().m_82542_(friction, 0.98F, friction));
        if (m_20096_()) m_20256_(m_20184_().m_82542_(1D, -0.9F, 1D));
        // The pre-increment removes the orb on its 150th tick.
        if (++age >= maxAge()) m_146870_();
    }

    @Override
    public void m_6123_(Player player) {
        // The check-then-commit sequence only runs on the server for a live orb. Both cooldown and
        // player.f_36101_ must be 0, and only primal aspects are handed over.
        if (!m_9236_().f_46443_ && !m_213877_() && cooldown == 0 && player.f_36101_ == 0 && aspect().isPrimal()) {
            int slot = hotbar(player);
            if (slot < 0) return;
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // The slot found by the query is read again and the transfer committed. If the wand
            // accepts nothing, the orb stays. Otherwise f_36101_ is set to 2, which the guard
            // above treats as blocking further pickups until it is 0 again.
            if (((CastingWandItem) stack.m_41720_()).receiveVis(stack, aspect(), value() * 100, false) <= 0) return;
            player.f_36101_ = 2; player.m_150109_().m_6596_();
            m_5496_(SoundEvents.f_11871_, 0.1F, 0.5F * ((f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.7F + 1.8F));
            m_146870_();
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        m_5834_(); health = (int) (health - amount); if (health <= 0) m_146870_(); return false;
    }

    public boolean m_6097_() { return false; }
    @Override protected Entity.MovementEmission m_142319_() { return Entity.MovementEmission.NONE; }
    @Override public boolean m_6783_(double distance) { return distance < 1024.0D; }
    @Override protected void m_7380_(CompoundTag tag) {
        // Health is narrowed to a byte, and the load masks it with 0xFF, so values from 0 to 255
        // round-trip. Age and value are narrowed to short, so a value above 32767 wraps, for
        // example 40000 becomes −25536.
        tag.m_128376_("Health", (short) (byte) health);
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("Value", (short) value());
        tag.m_128359_("Aspect", aspect().tag());
    }
    @Override protected void m_7378_(CompoundTag tag) {
        health = tag.m_128448_("Health") & 0xFF; age = tag.m_128448_("Age");
        String tagName = tag.m_128461_("Aspect");
        int amount = tag.m_128448_("Value");
        // An unknown aspect tag or a value of zero or less removes the orb rather than restoring
        // it, so the synced tag never holds an unknown aspect from a save.
        if (TCAspects.catalog().all().stream().noneMatch(aspect -> aspect.tag().equals(tagName)) || amount <= 0) {
            m_146870_();
        } else {
            f_19804_.m_135381_(ASPECT, tagName); f_19804_.m_135381_(VALUE, amount);
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        // NetworkHooks builds the Forge spawn packet that lets clients create this modded entity
        // type.
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
