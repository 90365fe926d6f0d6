/*
 * A stationary boss-bar monster that runs a server-side wave schedule driven by the `counter`
 * countdown. During the opening 200-tick countdown at stage 0 it places four banners and scatters
 * loot crates. After that, whenever the countdown runs out with a player within 48 blocks, it
 * broadcasts entity event 16, spawns a cultist (a leader at stage 12), advances `stage` and picks
 * a new delay. That delay partly depends on how many cultists are nearby. The portal heals every
 * tick before stage 12, and after stage 12 each minion spawn damages it instead.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BannerBlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.network.FocusEffectPacket;

public class CultistPortalEntity extends Monster {
    /**
     * Each server tick this bar's name is refreshed and its progress is set, and players are added
     * to or removed from it in `m_6457_`/`m_6452_`.
     */
    private final ServerBossEvent bossBar = new ServerBossEvent(this.m_5446_(),
        BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS);
    /**
     * Number of waves spawned so far, which selects the delay formula. Only this field is saved,
     * so a reloaded portal at stage 0 repeats its setup but later stages skip it.
     */
    private int stage;
    /**
     * Ticks left until the next action. It starts at 200 so that banners (at 160) and crates (149
     * down to 21) come before the first wave. It is not saved, so it resets to 200 on reload.
     */
    private int counter = 200;
    /**
     * Set to 10 by event 16 and then counted down to 0 each tick.
     */
    private int pulse;

    public CultistPortalEntity(EntityType<? extends CultistPortalEntity> type, Level level) {
        super(type, level);
        this.f_21364_ = 30;
    }

    public static AttributeSupplier.Builder attributes() {
        return Monster.m_33035_().m_22268_(Attributes.f_22276_, 500.0D)
            .m_22268_(Attributes.f_22281_, 0.0D).m_22268_(Attributes.f_22278_, 1.0D)
            .m_22268_(Attributes.f_22284_, 5.0D);
    }

    @Override public boolean m_21515_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6087_() { return true; }
    @Override public boolean m_5829_() { return true; }
    /**
     * Movement requests are ignored, so `origin()` stays fixed for the banners, crates and spawn
     * home.
     */
    @Override public void m_6478_(MoverType type, Vec3 movement) {}
    /**
     * The distance arrives squared, so 64*64 means a range of 64 blocks.
     */
    @Override public boolean m_6783_(double distance) { return distance < 64.0D * 64.0D; }
    @Override public boolean m_7301_(MobEffectInstance effect) { return false; }
    @Override public boolean m_142535_(float distance, float multiplier, DamageSource source) { return false; }

    public int pulse() { return pulse; }
    public int stage() { return stage; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() instanceof ServerLevel server && m_6084_()) {
            if (counter > 0) {
                counter--;
                // Fires once, 40 ticks after spawning, and only before any wave.
                if (stage == 0 && counter == 160) createBanners(server);
                // The counter values from 21 to 149 that are divisible by 13 are 26, 39, …, 143,
                // giving ten crate attempts, any of which `createCrate` may reject.
                if (stage == 0 && counter > 20 && counter < 150 && counter % 13 == 0)
                    createCrate(server);
            } else if (server.m_45930_(this, 48.0D) != null) {
                server.m_7605_(this, (byte) 16);
                if (stage <= 4) {
                    // Early waves come fast. At stage 0 the delay is 15 + 0..9 = 15..24 ticks; at
                    // stage 4 it is 15 + 0..5 - 4 = 11..16.
                    counter = 15 + f_19796_.m_188503_(10 - stage) - stage;
                    spawnMinion(server);
                } else if (stage == 12) {
                    // The leader wave waits longer: with 2 cultists nearby (timing 40) the delay
                    // is 50 + 80 + 0..49 = 130..179.
                    counter = 50 + timing() * 2 + f_19796_.m_188503_(50);
                    spawnLeader(server);
                } else {
                    int timing = timing();
                    // With 3 nearby cultists, timing is 60 and the delay is 60 + 0..24. With none
                    // it is 0..4, and a 0 starts another wave on the next tick.
                    counter = timing + f_19796_.m_188503_(5 + timing / 3);
                    spawnMinion(server);
                }
                // The cap keeps the increment from overflowing.
                if (stage < Integer.MAX_VALUE) stage++;
            } else counter = 30 + f_19796_.m_188503_(30);
            if (stage < 12) m_5634_(1.0F);
            bossBar.m_6456_(m_5446_());
            // Progress is health over max health, in the range 0..1.
            bossBar.m_142711_(m_21223_() / m_21233_());
        }
        // This runs outside the server check, so the pulse also decays on clients that received
        // event 16.
        if (pulse > 0) pulse--;
    }

    /**
     * Shared anchor for the banner ring, the crate area and each spawned cultist's 32-block home.
     */
    private BlockPos origin() {
        // The block containing the portal, rounding each coordinate down even when negative.
        return m_20183_();
    }

    private void createBanners(ServerLevel server) {
        server.m_7605_(this, (byte) 16);
        for (Direction direction : new Direction[]{Direction.NORTH, Direction.SOUTH,
            Direction.WEST, Direction.EAST}) {
            // The x step is negated and the z step is not. NORTH (z step -1) lands at z-6, and
            // WEST (x step -1) lands at x+6, on the east side.
            BlockPos pos = origin().m_7918_(-direction.m_122429_() * 6, 0, direction.m_122431_() * 6);
            int rotation = switch (direction) {
                case NORTH -> 8;
                case SOUTH -> 0;
                case WEST -> 12;
                case EAST -> 4;
                default -> 0;
            };
            CrimsonBanner.place(server, pos, rotation);
            // The effect plays only where a banner block entity actually exists after placement.
            if (server.m_7702_(pos) instanceof BannerBlockEntity) decorationEffect(server, pos);
        }
    }

    private void createCrate(ServerLevel server) {
        BlockPos center = origin();
        // Each offset is a difference of two values in 0..4, so it ranges over -4..4 and peaks at
        // 0.
        BlockPos pos = center.m_7918_(f_19796_.m_188503_(5) - f_19796_.m_188503_(5), 0,
            f_19796_.m_188503_(5) - f_19796_.m_188503_(5));
        // Positions on either axis through the centre are rejected: each offset is 0 with chance
        // 5/25, so about 36% of attempts fail here alone.
        if (pos.m_123341_() == center.m_123341_() || pos.m_123343_() == center.m_123343_()
            || !server.m_46859_(pos)) return;
        server.m_7605_(this, (byte) 16);
        // The tier passed to `loot` is 2 for a 5% roll, 1 for the next 15% and 0 otherwise.
        float roll = server.f_46441_.m_188501_();
        server.m_7731_(pos, TCEldritch.loot(true,
            roll < 0.05 ? 2 : roll < 0.2 ? 1 : 0).m_49966_(), 3);
        decorationEffect(server, pos);
    }

    private void decorationEffect(ServerLevel server, BlockPos pos) {
        FocusEffectPacket.blockArc(server, this, pos, true);
        m_5496_(TCSounds.WAND_FAIL.get(), 1.0F, 1.0F);
    }

    private int timing() {
        // Counts every `CultistEntity` within 32 blocks in each direction, at 20 ticks per
        // cultist, so more defenders slow the waves.
        return m_9236_().m_45976_(CultistEntity.class,
            new AABB(m_20182_(), m_20182_()).m_82400_(32.0D)).size() * 20;
    }

    private void spawnMinion(ServerLevel server) {
        // A knight about 67% of the time, otherwise a cleric.
        CultistEntity cultist = f_19796_.m_188501_() > 0.33
            ? TCEntities.CULTIST_KNIGHT.get().m_20615_(server)
            : TCEntities.CULTIST_CLERIC.get().m_20615_(server);
        if (cultist != null) spawn(server, cultist);
        // `stage` is incremented after this call, so the self-damage of 5..9 starts with the wave
        // after the leader.
        if (stage > 12) m_6469_(m_269291_().m_269341_(), 5 + f_19796_.m_188503_(5));
    }

    private void spawnLeader(ServerLevel server) {
        CultistLeaderEntity leader = TCEntities.CULTIST_LEADER.get().m_20615_(server);
        if (leader != null) spawn(server, leader);
    }

    private void spawn(ServerLevel server, Mob cultist) {
        // Each horizontal offset is a difference of two floats in 0..1, so it falls in -1..1; the
        // cultist appears 0.25 above the portal.
        cultist.m_6034_(m_20185_() + f_19796_.m_188501_() - f_19796_.m_188501_(),
            m_20186_() + 0.25D, m_20189_() + f_19796_.m_188501_() - f_19796_.m_188501_());
        // Positioning has to come first so that the difficulty is looked up at the cultist's own
        // block.
        cultist.m_6518_(server, server.m_6436_(cultist.m_20183_()), MobSpawnType.EVENT,
            null, null);
        cultist.m_21446_(origin(), 32);
        server.m_7967_(cultist);
        cultist.m_21373_();
        cultist.m_5496_(TCSounds.WAND_FAIL.get(), 1.0F, 1.0F);
    }

    @Override
    public void m_6123_(Player player) {
        // Client calls and players at squared distance 3 or more (about 1.73 blocks) are ignored.
        if (m_9236_().f_46443_ || m_20280_(player) >= 3.0D) return;
        // The zap plays only when the 8-point hit lands, with its pitch between 0.9 and 1.1.
        if (player.m_6469_(m_269291_().m_269104_(this, this), 8.0F))
            m_5496_(TCSounds.ZAP.get(), 1.0F,
                1.0F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.1F);
    }

    @Override
    public void m_7822_(byte event) {
        // Event 16 is sent by the server at each crate, banner set and wave, and restarts the
        // 10-tick pulse here.
        if (event == 16) { pulse = 10; m_21373_(); }
        else super.m_7822_(event);
    }

    @Override protected float m_6121_() { return 0.75F; }
    @Override public int m_8100_() { return 540; }
    @Override protected SoundEvent m_7515_() { return TCSounds.MONOLITH.get(); }
    @Override protected SoundEvent m_7975_(DamageSource source) { return TCSounds.ZAP.get(); }
    @Override protected SoundEvent m_5592_() { return TCSounds.SHOCK.get(); }

    @Override
    public void m_6667_(DamageSource source) {
        // The explosion of strength 2 breaks no blocks, runs only on the server and is skipped
        // when `f_20890_` is already set, because it comes before `super`.
        if (!m_9236_().f_46443_ && !f_20890_)
            m_9236_().m_255391_(this, m_20185_(), m_20186_(), m_20189_(), 2.0F, false,
                Level.ExplosionInteraction.NONE);
        super.m_6667_(source);
    }

    @Override
    protected void m_7472_(DamageSource source, int looting,
        boolean recentlyHit) {
        // The portal drops no custom loot.
    }

    @Override
    public void m_6457_(ServerPlayer player) { super.m_6457_(player); bossBar.m_6543_(player); }
    @Override
    public void m_6452_(ServerPlayer player) { super.m_6452_(player); bossBar.m_6539_(player); }
    @Override
    public void m_7380_(CompoundTag tag) { super.m_7380_(tag); tag.m_128405_("stage", stage); }
    @Override
    public void m_7378_(CompoundTag tag) {
        // A negative saved stage is clamped to 0.
        super.m_7378_(tag); stage = Math.max(0, tag.m_128451_("stage"));
    }

    @Override
    public ItemEntity m_5552_(ItemStack stack, float offset) {
        // Only the primordial pearl gets the special entity; every other stack uses the default
        // drop.
        if (!stack.m_150930_(TCItems.PRIMORDIAL_PEARL.get()))
            return super.m_5552_(stack, offset);
        SpecialItemEntity item = TCEntities.SPECIAL_ITEM.get().m_20615_(m_9236_());
        if (item == null) return null;
        // The pearl spawns at half the portal's height rather than at its feet.
        item.m_6034_(m_20185_(), m_20186_() + m_20206_() / 2.0F, m_20189_());
        item.m_32045_(stack);
        item.m_32060_();
        // While drops are being captured the item joins that list; otherwise it is added to the
        // level directly.
        if (captureDrops() != null) captureDrops().add(item);
        else m_9236_().m_7967_(item);
        return item;
    }
}
