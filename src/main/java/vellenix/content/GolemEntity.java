/*
 * A golem mob whose configuration, filters, markers, carried item, fluid and essentia all live in
 * one GolemState, and whose goals are installed from that configuration rather than fixed at
 * construction. Server-side changes to the state are pushed into a synced tag, and clients rebuild
 * their copy from it. Arm, action, heal and start-up animations run on tick counters, which the
 * server sets directly and the client sets from entity events. Each tick also heals on a timer,
 * sends the golem home when it strays or gets stuck, and keeps its goals in line with its
 * bindings.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.config.TCConfig;

public class GolemEntity extends AbstractGolem implements GolemWorkHost
{
    /**
     * Synced tag holding the state's visual data; the server writes it in publish and clients read
     * it in the data-changed callback.
     */
    private static final EntityDataAccessor<CompoundTag> STATE =
        SynchedEntityData.m_135353_(GolemEntity.class, EntityDataSerializers.f_135042_);
    /**
     * Fixed-name profile whose UUID is derived from the name's bytes, so every golem opens and
     * closes containers as the same fake player.
     */
    private static final GameProfile CHEST_USER = new GameProfile(
        UUID.nameUUIDFromBytes("FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)),
        "FakeThaumcraftGolem");

    /**
     * The state calls publish on each change, so server edits reach clients without explicit calls
     * elsewhere.
     */
    private final GolemState state = new GolemState(this::publish);
    private final GolemTransportState transport = new GolemTransportState(this);
    private int regeneration;
    private int actionTicks;
    private int leftTicks;
    private int rightTicks;
    private int healingTicks;
    /**
     * Negative means start-up has not begun; clients set it to 0 on the first synced state with a
     * task, and event 7 raises it to 33.
     */
    private float bootup = -1f;
    private boolean retaliating;
    /**
     * Last result of GolemMobileBindings.refresh; a change reinstalls the goals, and while true
     * the golem is not sent home.
     */
    private boolean mobileBindings;

    public boolean mobileBindings()
    {
        return mobileBindings;
    }

    public GolemEntity(EntityType<? extends GolemEntity> type, Level level)
    {
        super(type, level);
        m_274367_(1f);
        m_21530_();
        if (m_21573_() instanceof GroundPathNavigation navigation)
        {
            navigation.m_26477_(true);
            navigation.m_148214_(true);
            navigation.m_7008_(true);
        }
        // Field initializers run after the super constructor, so state exists here; methods the
        // super constructor may call check state for null instead.
        refreshConfiguration();
    }

    @Override
    protected PathNavigation m_6037_(Level level)
    {
        return new GolemDoorNavigation(this, level);
    }

    public static AttributeSupplier.Builder attributes()
    {
        return Mob.m_21552_()
            .m_22268_(Attributes.f_22276_, 20.0)
            .m_22268_(Attributes.f_22281_, 1.0)
            .m_22268_(Attributes.f_22279_, 0.6)
            .m_22268_(Attributes.f_22277_, 32.0);
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        f_19804_.m_135372_(STATE, new CompoundTag());
    }

    /**
     * Left empty because refreshConfiguration installs goals through GolemTaskSet, and does so
     * again whenever the configuration or the bindings change.
     */
    @Override
    protected void m_8099_()
    {
    }

    /**
     * Writes only on the server; clients receive the tag through entity data sync.
     */
    private void publish()
    {
        if (!m_9236_().f_46443_)
            f_19804_.m_135381_(STATE, state.visualData());
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key)
    {
        super.m_7350_(key);
        // The null check covers the callback fired while the super constructor defines data,
        // before state is assigned.
        if (STATE.equals(key) && m_9236_().f_46443_ && state != null)
        {
            state.applyVisualData(f_19804_.m_135370_(STATE));
            // First synced state with a task moves bootup from -1 to 0; only event 7 or later
            // values make it positive.
            if (bootup < 0f && configuration().hasTask())
                bootup = 0f;
        }
    }

    public GolemState state()
    {
        return state;
    }

    @Override
    public Component m_7755_()
    {
        // A custom name wins; otherwise a translation key is built from the material's lower-cased
        // name.
        return m_8077_() ? m_7770_() : Component.m_237115_("item.thaumcraft.golem_" +
            configuration().material().name().toLowerCase(Locale.ROOT));
    }

    public void refreshConfiguration()
    {
        m_21051_(Attributes.f_22276_).m_22100_(configuration().maxHealth());
        m_21051_(Attributes.f_22281_).m_22100_(configuration().attackDamage());
        // A sinking golem has no water path penalty and walks through water; others avoid it with
        // a penalty of 8.
        m_21441_(BlockPathTypes.WATER, configuration().properties().sinks() ? 0f : 8f);
        // Filter setup, goal installation and publishing happen only on the server; clients only
        // mirror the attribute values.
        if (!m_9236_().f_46443_)
        {
            filters().configure(configuration());
            GolemTaskSet.install(this, f_21345_, f_21346_);
            publish();
        }
    }

    @Override
    public PathfinderMob mob()
    {
        return this;
    }

    @Override
    public GolemConfiguration configuration()
    {
        return state.configuration();
    }

    @Override
    public GolemFilterInventory filters()
    {
        return state.filters();
    }

    @Override
    public GolemMarkers markers()
    {
        return state.markers();
    }

    @Override
    public GolemTransportState transport()
    {
        return transport;
    }

    @Override
    public BlockPos home()
    {
        return state.home();
    }

    @Override
    public Direction homeFacing()
    {
        return state.homeFacing();
    }

    @Override
    public String ownerName()
    {
        return state.owner();
    }

    @Override
    public int workDelay()
    {
        return TCConfig.SERVER.golemDelayTicks();
    }

    @Override
    public boolean workEnabled()
    {
        return state.workEnabled();
    }

    @Override
    public boolean m_21525_()
    {
        // A golem with work disabled also reports itself as AI-free, on top of the inherited flag.
        return super.m_21525_() || state != null && !state.workEnabled();
    }

    @Override
    public double navigationSpeed()
    {
        return configuration().movementSpeed(state.paused(), state.inactive(), m_20069_());
    }

    @Override
    public ItemStack carried()
    {
        return state.carried();
    }

    @Override
    public void carried(ItemStack stack)
    {
        state.carried(stack);
    }

    @Override
    public ItemStack watched()
    {
        return state.watched();
    }

    @Override
    public void watched(ItemStack stack)
    {
        state.watched(stack);
    }

    @Override
    public FluidStack fluid()
    {
        return state.fluid();
    }

    @Override
    public void fluid(FluidStack fluid)
    {
        state.fluid(fluid);
    }

    @Override
    public boolean watchingFluid()
    {
        return state.watchingFluid();
    }

    @Override
    public void watchingFluid(boolean value)
    {
        state.watchingFluid(value);
    }

    @Override
    public Aspect essentia()
    {
        return state.essentia();
    }

    @Override
    public int essentiaAmount()
    {
        return state.essentiaAmount();
    }

    @Override
    public void essentia(Aspect aspect, int amount)
    {
        state.essentia(aspect, amount);
    }

    @Override
    public void action()
    {
        // An animation restarts only after the previous one has counted down to 0, so repeated
        // calls within 6 ticks neither reset it nor send another event.
        if (actionTicks == 0)
        {
            actionTicks = 6;
            m_9236_().m_7605_(this, (byte) 4);
        }
    }

    @Override
    public void leftArm()
    {
        if (leftTicks == 0)
        {
            leftTicks = 5;
            m_9236_().m_7605_(this, (byte) 6);
        }
    }

    @Override
    public void rightArm()
    {
        if (rightTicks == 0)
        {
            rightTicks = 5;
            m_9236_().m_7605_(this, (byte) 8);
        }
    }

    public int actionTicks()
    {
        return actionTicks;
    }

    public int leftArmTicks()
    {
        return leftTicks;
    }

    public int rightArmTicks()
    {
        return rightTicks;
    }

    public int healingTicks()
    {
        return healingTicks;
    }

    public float bootup()
    {
        return bootup;
    }

    @Override
    public void openInventory(BlockPos pos)
    {
        inventoryInteraction(pos, true);
    }

    @Override
    public void closeInventory(BlockPos pos)
    {
        inventoryInteraction(pos, false);
    }

    private void inventoryInteraction(BlockPos pos, boolean open)
    {
        // Quietly does nothing on the client, when the config disables chest interaction, or when
        // the position is not loaded.
        if (!(m_9236_() instanceof ServerLevel server) || !TCConfig.SERVER.golemChestInteract.get() ||
            !server.m_46805_(pos))
            return;
        if (server.m_7702_(pos) instanceof Container container)
        {
            // Open and close are called with the same fake player, so paired calls balance the
            // container's viewer bookkeeping.
            FakePlayer player = FakePlayerFactory.get(server, CHEST_USER);
            if (open)
                container.m_5856_(player);
            else
                container.m_5785_(player);
        }
    }

    @Override
    public void m_7380_(CompoundTag tag)
    {
        super.m_7380_(tag);
        state.save(tag);
    }

    @Override
    public void m_7378_(CompoundTag tag)
    {
        super.m_7378_(tag);
        state.load(tag);
        // Reapplies attributes and goals from the loaded configuration before health is restored,
        // so a saved health above the default maximum is not capped at 20.
        refreshConfiguration();
        // Type 99 matches any numeric tag, so health saved as any number type is accepted.
        if (tag.m_128425_("Health", 99))
            m_21153_(tag.m_128457_("Health"));
        // Limits wandering to 32 blocks around the loaded home position.
        m_21446_(home(), 32);
    }

    @Override
    public boolean m_6785_(double distance)
    {
        // Returning false keeps the golem from despawning however far players are.
        return false;
    }

    @Override
    public void m_20254_(int seconds)
    {
        if (state == null || !configuration().properties().fireResistant())
            super.m_20254_(seconds);
    }

    @Override
    public LivingEntity m_5448_()
    {
        LivingEntity target = super.m_5448_();
        // A target that is no longer alive reads as no target, so goals stop pursuing it.
        return target != null && !target.m_6084_() ? null : target;
    }

    @Override
    public boolean m_6549_(EntityType<?> type)
    {
        // Excludes three entity types, including this golem type, so golems never pick one another
        // as targets.
        return type != EntityType.f_20492_ &&
            type != TCEntities.GOLEM.get() &&
            type != EntityType.f_20549_;
    }

    @Override
    protected int m_7302_(int air)
    {
        // Returning the air unchanged means the golem never loses air and cannot drown.
        return air;
    }

    @Override
    public boolean m_5825_()
    {
        return state != null && configuration().properties().fireResistant() ||
            super.m_5825_();
    }

    @Override
    public int m_21230_()
    {
        // The configuration adjusts the inherited armor value instead of replacing it.
        return state == null ? super.m_21230_() : configuration().armor(super.m_21230_());
    }

    @Override
    public void m_8107_()
    {
        if (!m_9236_().f_46443_)
        {
            // Reinstalling goals on a change lets them react to the new binding mode; the path is
            // stopped first so no stale route outlives its goal.
            boolean moving = GolemMobileBindings.refresh(this);
            if (moving != mobileBindings)
            {
                mobileBindings = moving;
                m_21573_().m_26573_();
                GolemTaskSet.install(this, f_21345_, f_21346_);
            }
        }
        // A golem with work disabled in water or lava jumps on about 80% of ticks, which keeps it
        // near the surface.
        if (!m_9236_().f_46443_ && !state.workEnabled() && (m_20069_() || m_20077_()))
            m_6862_(f_19796_.m_188501_() < 0.8f);
        super.m_8107_();
        BlockPos feet = m_20183_();
        BlockState below = m_9236_().m_8055_(feet.m_7495_());
        // Inactive only when standing on a powered golem fetter, and above the level's minimum
        // height so the block below exists.
        state.inactive(feet.m_123342_() > m_9236_().m_141937_() &&
            below.m_60713_(TCArcane.GOLEM_FETTER.get()) &&
            below.m_61143_(GolemFetterBlock.POWERED));
        // These counters tick down on both sides; the server sets them directly and clients set
        // them from entity events.
        if (actionTicks > 0) actionTicks--;
        if (leftTicks > 0) leftTicks--;
        if (rightTicks > 0) rightTicks--;
        if (healingTicks > 0) healingTicks--;
        if (!m_9236_().f_46443_)
        {
            // Healing waits regenerationDelay ticks between checks; on each check below full
            // health it heals 1 and sends event 5 so clients start the healing animation.
            if (regeneration > 0)
                regeneration--;
            else
            {
                regeneration = configuration().regenerationDelay();
                if (m_21223_() < m_21233_())
                {
                    m_9236_().m_7605_(this, (byte) 5);
                    m_5634_(1f);
                }
            }
            // 2304 is 48 squared, so an unbound golem 48 or more blocks from home, or stuck inside
            // a block, is moved back.
            if (!mobileBindings && (m_20275_(home().m_123341_(), home().m_123342_(), home().m_123343_()) >= 2304.0 || m_5830_()))
                returnHome();
        }
        else if (bootup > 0f && configuration().hasTask())
        {
            // Decay speeds up as the value falls: 33 becomes about 32.9, but 10 becomes about 3.0,
            // so the sound fades quickly to near silence.
            bootup *= bootup / 33.1f;
            m_9236_().m_7785_(m_20185_(), m_20186_(), m_20189_(), TCSounds.CAMERA_TICKS.get(),
                SoundSource.NEUTRAL, bootup * 0.2f, bootup, false);
        }
    }

    private void returnHome()
    {
        // Scans the 27 blocks around home from the top layer down and teleports to the centre of
        // the first loaded, in-height spot standing on a top face that is sturdy upward and whose
        // own block fails the state test; if none qualifies the golem stays put.
        for (int y = 1; y >= -1; y--)
            for (int x = -1; x <= 1; x++)
                for (int z = -1; z <= 1; z++)
                {
                    BlockPos pos = home().m_7918_(x, y, z);
                    if (m_9236_().m_46805_(pos) &&
                        !m_9236_().m_151570_(pos) &&
                        m_9236_().m_8055_(pos.m_7495_()).m_60783_(
                            m_9236_(), pos.m_7495_(), Direction.UP) &&
                        !m_9236_().m_8055_(pos).m_60804_(m_9236_(), pos))
                    {
                        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(),
                            pos.m_123343_() + 0.5, m_146908_(), m_146909_());
                        m_21573_().m_26573_();
                        return;
                    }
                }
    }

    @Override
    public boolean m_6469_(DamageSource source, float damage)
    {
        // Any damage attempt unpauses the golem, even one that is then ignored.
        state.paused(false);
        if (source.m_276093_(DamageTypes.f_268585_))
            return false;
        if (configuration().material() == GolemMaterial.THAUMIUM &&
            source.m_276093_(DamageTypes.f_268515_))
            damage *= 0.5f;
        Entity attacker = source.m_7640_();
        // Retaliation damage is entropy * 2 plus a random 0 to entropy * 2 - 1; with entropy 1
        // that is 2 or 3.
        int entropy = configuration().upgrades(5);
        // The flag stops a loop when the attacker retaliates back: the nested hurt call on this
        // golem sees it set and skips retaliation, and finally clears it even if the attacker's
        // hurt throws.
        if (attacker != null && attacker != this && entropy > 0 && !retaliating)
        {
            retaliating = true;
            try
            {
                attacker.m_6469_(m_269291_().m_269374_(this),
                    entropy * 2 + f_19796_.m_188503_(entropy * 2));
                attacker.m_5496_(SoundEvents.f_12511_, 0.5f, 1f);
            }
            finally
            {
                retaliating = false;
            }
        }
        return super.m_6469_(source, damage);
    }

    @Override
    protected void m_6475_(DamageSource source, float damage)
    {
        // Fire-tagged damage is dropped entirely for fire-resistant golems.
        if (source.m_269533_(DamageTypeTags.f_268745_) &&
            configuration().properties().fireResistant())
            return;
        // These two damage types move the golem to the centre of its home block before the damage
        // is applied.
        if (source.m_276093_(DamageTypes.f_268612_) ||
            source.m_276093_(DamageTypes.f_268724_))
            m_7678_(home().m_123341_() + 0.5, home().m_123342_() + 0.5,
                home().m_123343_() + 0.5, 0f, 0f);
        super.m_6475_(source, damage);
    }

    @Override
    public boolean m_7327_(Entity target)
    {
        // Base damage is the attack attribute, plus the held item's enchantment bonus against
        // living targets.
        float damage = (float) m_21133_(Attributes.f_22281_);
        int knockback = 0;
        if (target instanceof LivingEntity living)
        {
            damage += EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
            knockback = EnchantmentHelper.m_44894_(this);
        }
        if (!target.m_6469_(m_269291_().m_269333_(this), damage))
            return false;
        // A golem decorated with 'V' sets a private field of a living target to 100 through
        // reflection after each landed hit.
        if (configuration().decorated('V') && target instanceof LivingEntity living)
            ObfuscationReflectionHelper.setPrivateValue(LivingEntity.class, living,
                100, "f_20889_");
        if (knockback > 0)
        {
            // Knockback is pushed along the golem's facing from its yaw, at half strength per
            // level with a fixed 0.1 lift, and the golem's own horizontal motion drops to 60%.
            target.m_5997_(
                -Math.sin(m_146908_() * Math.PI / 180) * knockback * 0.5,
                0.1,
                Math.cos(m_146908_() * Math.PI / 180) * knockback * 0.5);
            m_20256_(m_20184_().m_82542_(0.6, 1, 0.6));
        }
        // Enchanted fire aspect and the configured upgrade add together; each point burns for 4
        // seconds, so one upgrade alone gives 4 seconds.
        int fire = EnchantmentHelper.m_44914_(this) + configuration().upgrades(2);
        if (fire > 0)
            target.m_20254_(fire * 4);
        if (target instanceof LivingEntity living)
            EnchantmentHelper.m_44823_(living, this);
        EnchantmentHelper.m_44896_(this, target);
        return true;
    }

    @Override
    public void dart(LivingEntity target)
    {
        GolemDartEntity.fire(this, target);
        leftArm();
    }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand)
    {
        ItemStack held = player.m_21120_(hand);
        // A held bell handles the click itself, even when sneaking.
        if (held.m_41720_() instanceof GolemBellItem bell)
            return bell.m_6880_(held, player, this, hand);
        if (player.m_6144_())
            return InteractionResult.PASS;
        // Bells and components are passed through so their own item use handles them.
        if (held.m_41720_() instanceof GolemBellItem ||
            held.m_41720_() instanceof GolemComponentItem)
            return InteractionResult.PASS;
        if (held.m_150930_(Items.f_42572_))
        {
            boolean consumed = false;
            // One item is taken from the first of the 36 main inventory slots holding this item,
            // which may not be the hand stack; the held stack is used only when no slot matched.
            for (int slot = 0; slot < 36; slot++)
                if (player.m_150109_().m_8020_(slot).m_150930_(Items.f_42572_))
                {
                    player.m_150109_().m_8020_(slot).m_41774_(1);
                    consumed = true;
                    break;
                }
            if (!consumed)
                held.m_41774_(1);
            player.m_6674_(hand);
            // Three passes each add particles and a sound; starting with no speed, the effect
            // grows 600, 1200, 1800 ticks.
            for (int index = 0; index < 3; index++)
            {
                double dx = f_19796_.m_188583_() * 0.02;
                double dy = f_19796_.m_188583_() * 0.02;
                double dz = f_19796_.m_188583_() * 0.02;
                m_9236_().m_7106_(ParticleTypes.f_123750_,
                    m_20185_() + f_19796_.m_188501_() * m_20205_() * 2 - m_20205_(),
                    m_20186_() + 0.5 + f_19796_.m_188501_() * m_20206_(),
                    m_20189_() + f_19796_.m_188501_() * m_20205_() * 2 - m_20205_(),
                    dx, dy, dz);
                m_5496_(SoundEvents.f_11912_, 0.3f,
                    (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.2f + 1f);
                // The speed effect is applied on the server, once per loop pass. The duration
                // grows by the existing time only while that is under 2400 ticks.
                if (!m_9236_().f_46443_)
                {
                    int duration = 600;
                    MobEffectInstance speed = m_21124_(MobEffects.f_19596_);
                    if (speed != null && speed.m_19557_() < 2400)
                        duration += speed.m_19557_();
                    m_7292_(new MobEffectInstance(MobEffects.f_19596_, duration, 0));
                }
            }
            m_5634_(5f);
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        // Clients return success without opening anything; the server opens the menu and sends the
        // entity id and visual data so the client menu can find this golem.
        if (configuration().hasTask() && configuration().core().hasGui &&
            !(held.m_41720_() instanceof CastingWandItem))
        {
            if (player instanceof ServerPlayer server)
                NetworkHooks.openScreen(server,
                    new SimpleMenuProvider(
                        (id, inventory, viewer) -> new GolemMenu(
                            TCArcane.GOLEM_MENU.get(), id, inventory, this),
                        m_5446_()),
                    buffer ->
                    {
                        buffer.writeInt(m_19879_());
                        buffer.m_130079_(state.visualData());
                    });
            return InteractionResult.m_19078_(m_9236_().f_46443_);
        }
        return super.m_6071_(player, hand);
    }

    @Override
    protected SoundEvent m_7515_()
    {
        return TCSounds.CAMERA_CLACK.get();
    }

    @Override
    protected float m_6121_()
    {
        return 0.1f;
    }

    public void dropCargo()
    {
        // Drops the carried stack half a block up, then empties the slot so it cannot be dropped
        // twice.
        if (!m_9236_().f_46443_ && !carried().m_41619_())
        {
            m_5552_(carried(), 0.5f);
            carried(ItemStack.f_41583_);
        }
    }

    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit)
    {
        super.m_7472_(source, looting, recentlyHit);
        // Cargo is dropped after the normal death loot.
        dropCargo();
    }

    @Override
    protected SoundEvent m_7975_(DamageSource source)
    {
        return TCSounds.CAMERA_CLACK.get();
    }

    @Override
    protected SoundEvent m_5592_()
    {
        return TCSounds.CAMERA_CLACK.get();
    }

    /**
     * Client side of the events broadcast by action, the arms and regeneration: each code starts
     * the matching counter, and unknown codes fall through to the inherited handling.
     */
    @Override
    public void m_7822_(byte event)
    {
        switch (event)
        {
            case 4 -> actionTicks = 6;
            case 5 -> healingTicks = 5;
            case 6 -> leftTicks = 5;
            case 7 -> bootup = 33f;
            case 8 -> rightTicks = 5;
            default -> super.m_7822_(event);
        }
    }
}
