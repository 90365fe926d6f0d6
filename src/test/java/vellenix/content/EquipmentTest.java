/*
 * Three equipment checks using a server-backed TestLevel and fresh players. The first reads back
 * each thaumium tool type's tier values and repair ingredient. The second has two players in
 * fortress helmets trade hits through FortressMasks.hurt with an indirect and then a direct damage
 * source. The third ticks traveller's boots and posts a jump event to check the push, the fall
 * distance and the jump boost.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import vellenix.TestMod;

/** Thaumium tools' material, the fortress helmet masks and the traveller's boots. */
class EquipmentTest {
    @BeforeAll
    static void registries() { TestMod.load(); }

    private static ServerPlayer player(TestLevel level) {
        return new ServerPlayer(level.m_7654_(), level, new GameProfile(UUID.randomUUID(), "wearer"));
    }

    @Test
    void everyThaumiumToolHasTheThaumiumTier() {
        // The loop covers every ThaumiumToolType value, so a new type must share the same tier;
        // only the durability assertion names the failing type.
        for (ThaumiumToolType type : ThaumiumToolType.values()) {
            Tier tier = ((TieredItem) TCItems.tool(type)).m_43314_();
            // The tier has durability 400, speed 7, attack bonus 2, level 3 and enchantability 22.
            // Thaumium repairs it, and the vanilla item in the last check does not.
            assertEquals(400, tier.m_6609_(), type.name());
            assertEquals(7F, tier.m_6624_());
            assertEquals(2F, tier.m_6631_());
            assertEquals(3, tier.m_6604_());
            assertEquals(22, tier.m_6601_());
            assertTrue(tier.m_6282_().test(new ItemStack(TCItems.material(MaterialType.THAUMIUM))));
            assertFalse(tier.m_6282_().test(new ItemStack(Items.f_42416_)));
        }
    }

    @Test
    void fortressMasksActOnDirectBlowsOnly() {
        TestLevel level = TestLevel.withServer();
        ServerPlayer attacker = player(level), victim = player(level), shooter = player(level);
        ItemStack fiend = new ItemStack(TCItems.FORTRESS_HELMET.get());
        // The attacker wears mask 2 and the victim mask 1, each stored as an int under the key
        // mask in the stack's tag.
        fiend.m_41784_().m_128405_("mask", 2);
        attacker.m_8061_(EquipmentSlot.HEAD, fiend);
        attacker.m_21153_(10F);
        ItemStack ghost = new ItemStack(TCItems.FORTRESS_HELMET.get());
        ghost.m_41784_().m_128405_("mask", 1);
        victim.m_8061_(EquipmentSlot.HEAD, ghost);

        // Something else (a projectile) strikes on the attacker's behalf: no mask reacts.
        FortressMasks.hurt(new LivingHurtEvent(victim, new DamageSource(null, shooter, attacker), 12F));
        assertEquals(10F, attacker.m_21223_());
        assertFalse(attacker.m_21023_(MobEffects.f_19615_));

        // After a direct 12-point hit by the attacker, the attacker's health goes from 10 to 11
        // and it gains an effect lasting 80 ticks.
        FortressMasks.hurt(new LivingHurtEvent(victim, new DamageSource(null, attacker), 12F));
        assertEquals(11F, attacker.m_21223_());
        assertEquals(80, attacker.m_21124_(MobEffects.f_19615_).m_19557_());

        // The grinning devil (mask 0) is the one that wards off warp events.
        ItemStack devil = new ItemStack(TCItems.FORTRESS_HELMET.get());
        devil.m_41784_().m_128405_("mask", 0);
        // The victim's mask 1 does not protect from warp.
        assertTrue(TCItems.FORTRESS_HELMET.get().protectsFromWarp(devil));
        assertFalse(TCItems.FORTRESS_HELMET.get().protectsFromWarp(ghost));
    }

    @Test
    void travellerBootsPushWhileWalkingForwardOnTheGroundSoftenFallsAndRaiseJumps() {
        TestLevel level = TestLevel.withServer();
        ServerPlayer player = player(level);
        TravellerBootsItem boots = TCItems.TRAVELLER_BOOTS.get();
        ItemStack worn = new ItemStack(boots);
        player.m_8061_(EquipmentSlot.FEET, worn);
        // Set up walking forward on the ground with a fall distance of 0.1, then run one armor
        // tick.
        player.m_146922_(0F); // facing +z
        player.f_20902_ = 1F;
        player.m_6853_(true);
        player.f_19789_ = 0.1F;
        boots.onArmorTick(worn, level, player);
        // Starting from zero motion, the tick adds 0.055 to z motion and takes 0.25 off the fall
        // distance.
        assertEquals(0.055F, player.m_20184_().f_82481_);
        assertEquals(0.1F - 0.25F, player.f_19789_); // not clamped at zero

        // Each case resets forward input, ground contact and the abilities flag, changes one of
        // them, zeroes motion and ticks. Walking backward, being in the air, or having the flag
        // set all leave the motion at zero.
        for (Runnable still : new Runnable[] {() -> player.f_20902_ = -1F, () -> player.m_6853_(false),
                () -> player.m_150110_().f_35935_ = true}) {
            player.f_20902_ = 1F;
            player.m_6853_(true);
            player.m_150110_().f_35935_ = false;
            still.run();
            player.m_20256_(Vec3.f_82478_);
            boots.onArmorTick(worn, level, player);
            assertEquals(Vec3.f_82478_, player.m_20184_());
        }

        player.m_20256_(Vec3.f_82478_);
        // Starting from zero motion, the jump handler sets vertical motion to 0.275, and the worn
        // boots report a maximum damage of 350.
        TravellerBootsItem.Events.jump(new LivingEvent.LivingJumpEvent(player));
        assertEquals(0.275F, player.m_20184_().f_82480_);
        assertEquals(350, worn.m_41776_());
    }
}
