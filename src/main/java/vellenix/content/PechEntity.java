/*
 * A hostile mob that keeps a nine-slot pack, a profession from 0 to 2, an anger countdown and a
 * tamed flag, the last three in synced data. A player hitting it angers every Pech nearby, while
 * items passed through pickup can win it over; once friendly, interacting opens a PechMenu bound
 * to this entity for one customer at a time. The combat goals are rebuilt lazily: changing the
 * main-hand item or the friendly flag sets refreshCombat, and the next m_8024_ call swaps in a
 * ranged or melee goal and adds or drops the flee-from-players goal. Gear and profession are
 * rolled in m_6518_, and status bytes 16 to 19 passed to m_7605_ drive mumble and particles in
 * m_7822_.
 */
package vellenix.content;

import java.util.EnumSet;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveThroughVillageGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.OpenDoorGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraftforge.network.NetworkHooks;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;

import thaumcraft.api.entities.PechTradeValues;

public class PechEntity extends Monster implements RangedAttackMob {
	/**
	 * Synced keys: PROFESSION is kept within 0..2 by its setter, and ANGER counts down by one per
	 * m_8119_ call while the level's f_46443_ flag is false.
	 */
	private static final EntityDataAccessor<Integer> PROFESSION = SynchedEntityData.m_135353_(PechEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> ANGER = SynchedEntityData.m_135353_(PechEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> TAMED = SynchedEntityData.m_135353_(PechEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Filled only through pickup, saved under "Loot", and its count of non-empty slots decides
	 * m_6785_.
	 */
	final SimpleContainer pack = new SimpleContainer(9);
	/**
	 * Set when the menu opens and cleared when the trade goal stops or the entity loads; while it
	 * is non-null, no other player can open the menu.
	 */
	Player customer;
	/**
	 * Set to pi or 2*pi by status events and multiplied by 0.75 on each m_8119_ call, so 2*pi
	 * falls to about 4.71 after one call.
	 */
	public float mumble;
	private Goal combat;
	private Goal avoid;
	/**
	 * Starts true so the first m_8024_ call builds the combat goals.
	 */
	private boolean refreshCombat = true;

	public PechEntity(EntityType<? extends PechEntity> type, Level level) {
		super(type, level);
		m_21409_(EquipmentSlot.MAINHAND, 0.2F);

		if (this.m_21573_() instanceof GroundPathNavigation nav) {
			nav.m_26477_(true);
		}

		this.m_21441_(BlockPathTypes.WATER, 8.0F);
	}

	public static AttributeSupplier.Builder attributes() {
		return Monster.m_33035_()
			   			.m_22268_(Attributes.f_22276_, 30.0D)
			   			.m_22268_(Attributes.f_22281_, 6.0D)
			   			.m_22268_(Attributes.f_22279_, 0.5D)
			   			.m_22268_(Attributes.f_22284_, 2.0D);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		f_19804_.m_135372_(PROFESSION, 0);
		f_19804_.m_135372_(ANGER, 0);
		f_19804_.m_135372_(TAMED, false);
	}

	public int profession() {
		return f_19804_.m_135370_(PROFESSION);
	}

	public void profession(int value) {
		// Out-of-range values are clamped, so 5 becomes 2 and -1 becomes 0.
		f_19804_.m_135381_(PROFESSION, Math.max(0, Math.min(2, value)));
	}

	public boolean friendly() {
		return f_19804_.m_135370_(TAMED);
	}

	public void friendly(boolean value) {
		// The flee goal is added only when not friendly, so changing this flag schedules a goal
		// rebuild.
		f_19804_.m_135381_(TAMED, value);
		refreshCombat = true;
	}

	public int anger() {
		return f_19804_.m_135370_(ANGER);
	}

	@Override
	protected Component m_5677_() {
		// Profession 0 yields "entity.thaumcraft.pech", and profession 2 yields
		// "entity.thaumcraft.pech.2".
		return Component.m_237115_("entity.thaumcraft.pech" + (profession() == 0 ? "" : "." + profession()));
	}

	@Override
	protected float m_6431_(Pose pose, EntityDimensions size) {
		return size.f_20378_ * 0.66F;
	}

	@Override
	protected void m_8099_() {
		f_21345_.m_25352_(0, new FloatGoal(this));
		// Holds MOVE and JUMP at priority 1, ahead of the combat goal at 2, so a trading Pech
		// stays put. It runs only while a customer is set and the Pech is friendly, m_20096_
		// holds, and m_20069_ and f_19864_ are false. On start it calls m_26573_ on the
		// navigation. On stop it clears customer, which lets another player open the menu.
		f_21345_.m_25352_(1, new Goal() {
					{
						m_7021_(EnumSet.of(Flag.MOVE, Flag.JUMP));
					}

					@Override
					public boolean m_8036_() {
						return customer != null
							   	   && friendly()
							   	   && m_20096_()
							   	   && !m_20069_()
							   	   && !f_19864_;
					}

					@Override
					public void m_8056_() {
						m_21573_().m_26573_();
					}

					@Override
					public void m_8041_() {
						customer = null;
					}
				});
		f_21345_.m_25352_(3, new PechPickupGoal(this));
		f_21345_.m_25352_(5, new OpenDoorGoal(this, true));
		f_21345_.m_25352_(6, new MoveTowardsRestrictionGoal(this, 0.5D));
		f_21345_.m_25352_(6, new MoveThroughVillageGoal(this, 1.0D, false, 4, () -> true));
		f_21345_.m_25352_(9, new RandomStrollGoal(this, 0.6D));
		f_21345_.m_25352_(9, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
		f_21345_.m_25352_(10, new LookAtPlayerGoal(this, Mob.class, 8.0F));
		f_21345_.m_25352_(11, new RandomLookAroundGoal(this));
		f_21346_.m_25352_(1, new HurtByTargetGoal(this));
	}

	@Override
	public void m_8061_(EquipmentSlot slot, ItemStack stack) {
		super.m_8061_(slot, stack);

		// The combat goal depends on the held item, so a main-hand change forces a rebuild on the
		// next m_8024_ call.
		if (slot == EquipmentSlot.MAINHAND) {
			refreshCombat = true;
		}
	}

	/**
	 * Removes the previous goals first so repeated rebuilds never register them twice. Holding
	 * Items.f_42411_ gives a ranged goal with a 20 to 50 interval, the casting wand gives 20 to
	 * 30, and anything else gives melee. The flee goal is always recreated but added only when not
	 * friendly.
	 */
	private void refreshCombat() {
		if (combat != null) {
			f_21345_.m_25363_(combat);
		}

		if (avoid != null) {
			f_21345_.m_25363_(avoid);
		}

		combat = m_21205_().m_150930_(Items.f_42411_)
				 ? new RangedAttackGoal(this, 0.6D, 20, 50, 15.0F)
				 : m_21205_().m_150930_(TCItems.CASTING_WAND.get())
				   ? new RangedAttackGoal(this, 0.6D, 20, 30, 15.0F)
				   : new MeleeAttackGoal(this, 0.6D, false);
		f_21345_.m_25352_(2, combat);

		avoid = new AvoidEntityGoal(this, Player.class, 8.0F, 0.5D, 0.6D);

		if (!friendly()) {
			f_21345_.m_25352_(4, avoid);
		}

		refreshCombat = false;
	}

	@Override
	protected void m_8024_() {
		// The rebuild runs before super so any new goals take part in this same call.
		if (refreshCombat) {
			refreshCombat();
		}

		super.m_8024_();

		// Calls m_5634_ with 1.0 only on calls where f_19797_ is a multiple of 40.
		if (f_19797_ % 40 == 0) {
			m_5634_(1.0F);
		}
	}

	@Override
	public void m_8119_() {
		mumble *= 0.75F;

		// While angry and the flag is false, anger ticks down. If m_5448_ is null, the nearest
		// player within 16 blocks becomes the target, unless m_7500_ or m_5833_ is true for that
		// player.
		if (!m_9236_().f_46443_
					&& anger() > 0) {
			f_19804_.m_135381_(ANGER, anger() - 1);

			if (m_5448_() == null) {
				Player target = m_9236_().m_45930_(this, 16.0D);

				if (target != null
							&& !target.m_7500_()
							&& !target.m_5833_()) {
					m_6710_(target);
				}
			}
		}

		// Since && binds tighter than ||, this is a 1-in-15 chance while angry or a 1-in-25 chance
		// while friendly, and the particle type follows anger.
		if (m_9236_().f_46443_
					&& (anger() > 0
								&& f_19796_.m_188503_(15) == 0
								|| friendly()
											&& f_19796_.m_188503_(25) == 0)) {
			particles(anger() > 0, 1);
		}

		super.m_8119_();
	}

	/**
	 * The event and sound fire only when anger was 0. Each call re-rolls anger to 400..799 and
	 * clears the friendly flag, which also brings the flee goal back on rebuild.
	 */
	private void angry(Player player) {
		if (anger() == 0) {
			m_9236_().m_7605_(this, (byte) 19);
			m_5496_(TCSounds.PECH_CHARGE.get(),
					0.4F,
					m_6100_());
		}

		m_6710_(player);
		f_19804_.m_135381_(ANGER, 400
										  + f_19796_.m_188503_(400));
		friendly(false);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// A source that m_6673_ accepts causes no reaction and no anger.
		if (m_6673_(source)) {
			return false;
		}

		if (!m_9236_().f_46443_
					&& source.m_7639_() instanceof Player player) {
			// The box can include this entity, so it may be angered twice; the second call finds
			// anger above 0 and only re-rolls the timer.
			for (PechEntity pech : m_9236_().m_45976_(PechEntity.class, m_20191_().m_82377_(32.0D, 16.0D, 32.0D))) {
				pech.angry(player);
			}

			angry(player);
		}

		return super.m_6469_(source, amount);
	}

	/**
	 * An entry from PechTradeValues takes precedence. Otherwise a fixed table gives 1 to 5, and
	 * anything not listed gives 0.
	 */
	public static int fixedValue(ItemStack stack) {
		OptionalInt custom = PechTradeValues.find(stack);

		if (custom.isPresent()) {
			return custom.getAsInt();
		}

		if (stack.m_150930_(TCItems.MANA_BEAN.get())) {
			return 1;
		}

		if (stack.m_150930_(Items.f_42417_)
					|| stack.m_150930_(Items.f_42436_)
					|| stack.m_150930_(Items.f_42437_)) {
			return 2;
		}

		if (stack.m_150930_(Items.f_42584_)) {
			return 3;
		}

		if (stack.m_150930_(Items.f_42415_)) {
			return 4;
		}

		return stack.m_150930_(Items.f_42616_) ? 5 : 0;
	}

	/**
	 * Empty stacks are worth 0, and fixed values win. Otherwise the value is the "lucrum" aspect
	 * amount capped at 32, so 40 lucrum gives 32, and no resolved aspects gives 0.
	 */
	public static int value(ItemStack stack) {
		if (stack.m_41619_()) {
			return 0;
		}

		int fixed = fixedValue(stack);

		if (fixed > 0) {
			return fixed;
		}

		return ItemStackAspects.resolve(stack).map(a -> Math.min(32, a.amount(TCAspects.catalog().require("lucrum")))).orElse(0);
	}

	/**
	 * An unfriendly Pech accepts any item with a fixed value; lucrum-only items are not counted
	 * here. Otherwise it needs an empty slot or a matching slot that can hold the whole stack at
	 * once.
	 */
	public boolean canPickup(ItemStack stack) {
		if (stack.m_41619_()) {
			return false;
		}

		if (!friendly()
					&& fixedValue(stack) > 0) {
			return true;
		}

		for (int i = 0; i < 9; i++) {
			ItemStack slot = pack.m_8020_(i);

			if (slot.m_41619_()
						|| ItemStack.m_150942_(slot, stack)
								   && slot.m_41613_() + stack.m_41613_() <= slot.m_41741_()) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Works on a copy and returns the leftover. While unfriendly, a valued item is eaten one at a
	 * time and nothing is stored. The Pech turns friendly when m_188503_(10) is below the value,
	 * so a value of 3 gives a 30% chance and 10 or more always succeeds. Otherwise the item tops
	 * up matching stacks first, then takes the first empty slot.
	 */
	public ItemStack pickup(ItemStack source) {
		ItemStack remaining = source.m_41777_();

		if (!friendly()
					&& value(remaining) > 0) {
			if (f_19796_.m_188503_(10) < value(remaining)) {
				friendly(true);
				m_9236_().m_7605_(this, (byte) 18);
			}

			remaining.m_41774_(1);
			return remaining;
		}

		for (int i = 0; i < 9
								&& !remaining.m_41619_(); i++) {
			ItemStack slot = pack.m_8020_(i);

			if (!slot.m_41619_()
						&& ItemStack.m_150942_(slot, remaining)) {
				int amount = Math.min(remaining.m_41613_(), slot.m_41741_() - slot.m_41613_());
				slot.m_41769_(amount);
				remaining.m_41774_(amount);
			}
		}

		for (int i = 0; i < 9
								&& !remaining.m_41619_(); i++) {
			if (pack.m_8020_(i).m_41619_()) {
				// The whole remainder goes into one empty slot, and emptying remaining ends the
				// loop.
				pack.m_6836_(i, remaining.m_41777_());
				remaining = ItemStack.f_41583_;
			}
		}

		pack.m_6596_();
		return remaining;
	}

	@Override
	protected InteractionResult m_6071_(Player player, InteractionHand hand) {
		// Skipped when m_6144_ is true or the hand holds Items.f_42656_.
		if (!player.m_6144_()
					&& !player.m_21120_(hand).m_150930_(Items.f_42656_)) {
			if (friendly()) {
				if (!m_9236_().f_46443_
							&& customer == null
							&& player instanceof ServerPlayer server) {
					customer = player;
					NetworkHooks.openScreen(server,
											new SimpleMenuProvider((id, inv, p) -> new PechMenu(id, inv, this), m_5446_()),
											(Consumer<FriendlyByteBuf>) buffer -> buffer.writeInt(m_19879_()));
				}

				return InteractionResult.m_19078_(m_9236_().f_46443_);
			}

			return super.m_6071_(player, hand);
		}

		return super.m_6071_(player, hand);
	}

	@Override
	public SpawnGroupData m_6518_(ServerLevelAccessor level,
								  DifficultyInstance difficulty,
								  MobSpawnType reason,
								  SpawnGroupData group,
								  CompoundTag tag) {
		SpawnGroupData result = super.m_6518_(level,
											  difficulty,
											  reason,
											  group,
											  tag);
		// The roll is 0..19. Rolls 0 and 12 give the wand (10%). Rolls 2, 4, 10, 11 and 13 give
		// Items.f_42411_ (25%) and profession 2. Rolls 1, 3 and 5 to 9 each give 5%. Rolls 14 to
		// 19 fall to the default.
		int roll = f_19796_.m_188503_(20);
		Item item = switch (roll) {
			case 1 -> Items.f_42425_;
			case 2, 4, 10, 11, 13 -> Items.f_42411_;
			case 3 -> Items.f_42428_;
			case 5 -> Items.f_42383_;
			case 6 -> Items.f_42386_;
			case 7 -> Items.f_42523_;
			case 8 -> Items.f_42427_;
			case 9 -> Items.f_42385_;
			default -> Items.f_41852_;
		};
		ItemStack stack = new ItemStack(item);

		if (roll == 0
					|| roll == 12) {
			stack = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, false);
			WandFocusItem.attach(stack, new ItemStack(TCItems.PECH_FOCUS.get()));

			// Terra, perditio and aqua get 2..7 vis each; other primals get 0..3.
			for (Aspect aspect : TCAspects.catalog().primals()) {
				TCItems.CASTING_WAND.get().addVis(stack,
												  aspect,
												  Set.of("terra",
														 "perditio",
														 "aqua").contains(aspect.tag())
												  ? 2
													+ f_19796_.m_188503_(6)
												  : f_19796_.m_188503_(4),
												  true,
												  true);
			}

			profession(1);
			m_21409_(EquipmentSlot.MAINHAND, 0.1F);
		} else if (item == Items.f_42411_) {
			profession(2);
		}

		// Equipping through the overridden m_8061_ sets refreshCombat.
		m_8061_(EquipmentSlot.MAINHAND, stack);

		// Not called for profession 1.
		if (profession() != 1) {
			m_213946_(f_19796_, difficulty);
		}

		// The chance is 0.75 times m_19057_ of the difficulty.
		m_21553_(f_19796_.m_188501_() < 0.75F
										 * difficulty.m_19057_());
		return result;
	}

	@Override
	public void m_6504_(LivingEntity target, float distance) {
		// The blast aims at the target's position plus its motion, leading a moving target. The
		// 0.1 times horizontal distance raises the aim for longer shots, and there is a 10% chance
		// of passing true.
		if (profession() == 1) {
			PechBlastEntity blast = new PechBlastEntity(m_9236_(),
														this,
														1,
														0,
														f_19796_.m_188501_() < 0.1F);
			double x = target.m_20185_()
							   + target.m_20184_().f_82479_
							   - m_20185_();
			double z = target.m_20189_()
							   + target.m_20184_().f_82481_
							   - m_20189_();
			blast.m_6686_(x,
						  target.m_20188_()
								  - 1.500000023841858D
								  - m_20186_()
								  + Math.sqrt(x * x
													  + z * z)
											* 0.1D,
						  z,
						  1.5F,
						  4.0F);
			m_9236_().m_7967_(blast);
			m_5496_(TCSounds.ICE.get(),
					0.4F,
					1.0F
							+ f_19796_.m_188501_() * 0.1F);
		} else if (profession() == 2) {
			Arrow arrow = new Arrow(m_9236_(), this);
			double x = target.m_20185_() - m_20185_();
			double z = target.m_20189_() - m_20189_();
			// Inaccuracy is 14 minus 4 times the difficulty id, so id 3 gives 2.
			arrow.m_6686_(x,
						  target.m_20227_(0.333333333D)
								  - arrow.m_20186_()
								  + Math.sqrt(x * x
													  + z * z)
											* 0.2D,
						  z,
						  1.6F,
						  14
								  - m_9236_().m_46791_().m_19028_()
										   * 4);
			int power = EnchantmentHelper.m_44843_(Enchantments.f_44988_, m_21205_());
			// Power 2 adds 1.5, and a power of 0 adds nothing. Profession 0 fires nothing but
			// still swings.
			arrow.m_36781_(distance * 2.0F
												   + f_19796_.m_188583_() * 0.25D
												   + m_9236_().m_46791_().m_19028_()
															 * 0.11D
												   + (power > 0
															  ? power * 0.5D + 0.5D
															  : 0.0D));
			arrow.m_36735_(EnchantmentHelper.m_44843_(Enchantments.f_44989_, m_21205_()));
			m_9236_().m_7967_(arrow);
			m_5496_(SoundEvents.f_11687_,
					1.0F,
					1.0F / (f_19796_.m_188501_() * 0.4F
													   + 0.8F));
		}

		m_6674_(InteractionHand.MAIN_HAND);
	}

	@Override
	public boolean m_6785_(double distance) {
		// True while fewer than five of the nine slots are occupied, so five filled slots give
		// false.
		int occupied = 0;

		for (int i = 0; i < 9; i++) {
			if (!pack.m_8020_(i).m_41619_()) {
				occupied++;
			}
		}

		return occupied < 5;
	}

	@Override
	public int m_21230_() {
		// Caps the parent value at 20.
		return Math.min(20,
						super.m_21230_());
	}

	@Override
	public boolean m_6573_(Player player) {
		return false;
	}

	@Override
	protected void m_7472_(DamageSource source, int looting, boolean hit) {}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("PechType", profession());
		tag.m_128405_("Anger", anger());
		tag.m_128379_("Tamed", friendly());
		ListTag loot = new ListTag();

		for (int i = 0; i < 9; i++) {
			// All nine slots are written, empty ones included, so list indexes match slot indexes
			// on load.
			loot.add(pack.m_8020_(i).m_41739_(new CompoundTag()));
		}

		tag.m_128365_("Loot", loot);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		profession(tag.m_128451_("PechType"));
		// A negative stored anger is clamped to 0.
		f_19804_.m_135381_(ANGER, Math.max(0, tag.m_128451_("Anger")));
		// Going through the setter also schedules a goal rebuild for the loaded state.
		friendly(tag.m_128471_("Tamed"));
		// Type 10 selects compound entries, and slot i reads entry i.
		ListTag loot = tag.m_128437_("Loot", 10);

		for (int i = 0; i < 9; i++) {
			pack.m_6836_(i, ItemStack.m_41712_(loot.m_128728_(i)));
		}

		customer = null;
	}

	@Override
	protected SoundEvent m_7515_() {
		return TCSounds.PECH_IDLE.get();
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return TCSounds.PECH_HIT.get();
	}

	@Override
	protected SoundEvent m_5592_() {
		return TCSounds.PECH_DEATH.get();
	}

	@Override
	protected float m_6121_() {
		return 0.4F;
	}

	@Override
	public int m_8100_() {
		return 120;
	}

	@Override
	public void m_8032_() {
		// A 1-in-3 roll with another Pech (not this one) within 4/2/4 blocks plays the trade sound
		// and event 17 instead of the default behaviour.
		if (f_19796_.m_188503_(3) == 0
					&& m_9236_().m_6443_(PechEntity.class, m_20191_().m_82377_(4.0D, 2.0D, 4.0D), p -> p != this).size() > 0) {
			m_9236_().m_7605_(this, (byte) 17);
			m_5496_(TCSounds.PECH_TRADE.get(),
					0.4F,
					m_6100_());
		} else {
			m_9236_().m_7605_(this, (byte) 16);
			super.m_8032_();
		}
	}

	private void particles(boolean angry, int count) {
		for (int i = 0; i < count; i++) {
			// Angry uses f_123792_ and friendly uses f_123748_, at a random spot on the body with
			// small gaussian motion.
			m_9236_().m_7106_(angry
									  ? ParticleTypes.f_123792_
									  : ParticleTypes.f_123748_,
							  m_20208_(1.0D),
							  m_20186_() + 0.5D
											  + f_19796_.m_188501_()
														* m_20206_(),
							  m_20262_(1.0D),
							  f_19796_.m_188583_() * 0.02D,
							  f_19796_.m_188583_() * 0.02D,
							  f_19796_.m_188583_() * 0.02D);
		}
	}

	@Override
	public void m_7822_(byte event) {
		switch (event) {
			// Event 16 sets a short mumble and 17 a long one, 18 shows friendly particles, and 19
			// shows angry particles plus a long mumble.
			case 16 -> mumble = (float) Math.PI;
			case 17 -> mumble = (float) Math.PI * 2.0F;
			case 18 -> particles(false, 5);
			case 19 -> {
				particles(true, 5);
				mumble = (float) Math.PI * 2.0F;
			}
			default -> super.m_7822_(event);
		}
	}
}
