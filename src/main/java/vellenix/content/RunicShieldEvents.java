/*
 * Holds a runic shield for each server player, refreshing its capacity from worn gear, recharging
 * it by paying aer and terra vis, and using it to absorb damage. State sits in weak maps keyed
 * first by server and then by player, so the recharge delay and the dirty flag are shared by all
 * players on one server. Each player tick may rescan equipment, recharge, and sync the charge to
 * that player. Each hurt event lets the shield absorb the hit, tells nearby clients, and applies
 * any break upgrades.
 */
package vellenix.content;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.RunicShieldState.Equipment;
import vellenix.content.RunicShieldState.Hit;
import vellenix.network.RunicChargePacket;
import vellenix.network.RunicHitPacket;
import vellenix.network.TCNetwork;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public class RunicShieldEvents {
	private static final WeakHashMap<MinecraftServer, ServerState> SERVERS = new WeakHashMap<>();

	private static class ServerState {
		final WeakHashMap<Player, RunicShieldState> players = new WeakHashMap<>();
		/**
		 * Ticks left before recharge may resume after a break; every player tick on this server
		 * decrements it.
		 */
		int delay;
		/**
		 * Starts true so the first tick scans equipment; set again by equipmentChanged and after
		 * emergency refills.
		 */
		boolean dirty = true;
	}

	private RunicShieldEvents() {}

	public static void equipmentChanged(ServerPlayer player) {
		server(player).dirty = true;
	}

	public static RunicShieldState state(ServerPlayer player) {
		return server(player).players.computeIfAbsent(player, ignored -> new RunicShieldState());
	}

	private static ServerState server(ServerPlayer player) {
		return SERVERS.computeIfAbsent(player.m_20194_(), ignored -> new ServerState());
	}

	private static Equipment equipment(Player player) {
		// The maximum is the RUNIC_SHIELD attribute truncated to an int; of the gear scan, only
		// the four upgrade counts are kept.
		Equipment baubles = equipment(player.m_6168_(), WandInventory.wornBaubles(player));
		return new Equipment((int)player.m_21133_(TCAttributes.RUNIC_SHIELD.get()),
				baubles.charged(), baubles.kinetic(), baubles.healing(), baubles.emergency());
	}

	public static Equipment equipment(Iterable<ItemStack> armor, Iterable<ItemStack> baubles) {
		int maximum = 0, charged = 0, kinetic = 0, healing = 0, emergency = 0;
		for (ItemStack stack : armor) maximum += RunicGear.charge(stack);
		for (ItemStack stack : baubles) {
			maximum += RunicGear.charge(stack);
			// Only baubles count upgrades, one per stack, so two kinetic baubles give kinetic 2;
			// NONE reaches the default branch and adds nothing.
			if (stack.m_41720_() instanceof RunicUpgradeGear upgrade) switch (upgrade.runicUpgrade(stack)) {
				case CHARGED -> charged++;
				case KINETIC -> kinetic++;
				case HEALING -> healing++;
				case EMERGENCY -> emergency++;
				default -> {}
			}
		}
		return new Equipment(maximum, charged, kinetic, healing, emergency);
	}

	@SubscribeEvent
	public static void tick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		ServerState server = server(player);
		RunicShieldState state = state(player);
		// Read before the rescan and recharge, so a change from either one triggers the sync
		// below.
		int before = state.charge(), maximum = state.maximum();
		// Rescans when flagged, or whenever f_19797_ is a multiple of 40.
		if (server.dirty || player.f_19797_ % 40 == 0) {
			server.dirty = false;
			state.equipment(equipment(player));
		}
		// While the break delay runs, recharge is skipped. The vis supplier runs only after
		// RunicShieldState.recharge passes its own checks, so vis is paid only for a point that is
		// actually gained.
		if (server.delay > 0) server.delay--;
		else state.recharge(System.currentTimeMillis(), TCConfig.SERVER.shieldRechargeMilliseconds(), () ->
				WandInventory.consume(player, Map.of(TCAspects.catalog().require("aer"), TCConfig.SERVER.shieldCostCentiVis(),
						TCAspects.catalog().require("terra"), TCConfig.SERVER.shieldCostCentiVis())));
		if (before != state.charge() || maximum != state.maximum() || player.f_19797_ % 40 == 0) sync(player, state);
	}

	@SubscribeEvent
	public static void hurt(LivingHurtEvent event) {
		// Runs for every living entity, before the player filter.
		FortressMasks.hurt(event);
		if (!(event.getEntity() instanceof ServerPlayer player)) return;
		DamageSource source = event.getSource();
		// These four damage types bypass the shield entirely
		if (source.m_276093_(DamageTypes.f_268722_) || source.m_276093_(DamageTypes.f_268493_)
				|| source.m_276093_(DamageTypes.f_268724_) || source.m_276093_(DamageTypes.f_268441_)) return;
		RunicShieldState state = state(player);
		Hit hit = state.hurt(event.getAmount(), System.currentTimeMillis());
		// With no charge or no maximum, the amount stays unchanged and nothing is sent.
		if (!hit.shielded()) return;
		event.setAmount(hit.remainder());
		// Negative ids mark hits without an attacking entity
		int effect = source.m_276093_(DamageTypes.f_268671_) ? -2 : source.m_276093_(DamageTypes.f_268659_) ? -3
				: source.m_7639_() == null ? -1 : source.m_7639_().m_19879_();
		// Reaches clients within 64 blocks of the player, in the player's dimension.
		TCNetwork.CHANNEL.send(PacketDistributor.NEAR.with(() -> new PacketDistributor.TargetPoint(
				player.m_20185_(), player.m_20186_(), player.m_20189_(), 64, player.m_9236_().m_46472_())),
				new RunicHitPacket(player.m_19879_(), effect));
		if (hit.broken()) server(player).delay = TCConfig.SERVER.shieldWaitTicks();
		if (hit.emergency() > 0) server(player).dirty = true;
		sync(player, state);
		// Strength is 1.5F plus 0.5F per kinetic upgrade, so two upgrades give 2.5F.
		if (hit.kinetic() > 0) player.m_9236_().m_254849_(player, player.m_20185_(), player.m_20186_() + player.m_20206_() / 2,
				player.m_20189_(), 1.5F + hit.kinetic() * .5F, Level.ExplosionInteraction.NONE);
		if (hit.healing() > 0) {
			// Lasts 240 ticks with an amplifier equal to the healing count, so two upgrades give
			// amplifier 2.
			player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 240, hit.healing()));
			sound(player, TCSounds.RUNIC_SHIELD_EFFECT.get());
		}
		if (hit.emergency() > 0) sound(player, TCSounds.RUNIC_SHIELD_CHARGE.get());
	}

	private static void sound(ServerPlayer player, SoundEvent sound) {
		player.m_9236_().m_6269_(null, player, sound, SoundSource.PLAYERS, 1, 1);
	}

	private static void sync(ServerPlayer player, RunicShieldState state) {
		TCNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
				new RunicChargePacket(player.m_19879_(), state.charge(), Math.max(0, state.maximum())));
	}
}
