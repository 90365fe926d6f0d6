/*
 * Registers the sound events under the "thaumcraft" namespace through one DeferredRegister, with
 * each public field holding a RegistryObject handle that stays empty until the registry event
 * fills it. Most entries go through sound(name), which uses the same string as the registry name
 * and as the path of the event's id. Five entries spell that same pattern out inline. Nothing is
 * registered until register(bus) hands SOUNDS to the event bus, and get() on any handle fails
 * before that has happened.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCSounds
{
    /**
     * Must stay above every field that calls sound() or SOUNDS.register, because static fields
     * initialize top to bottom and those calls would otherwise find SOUNDS still null when the
     * class loads.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "thaumcraft");

    /**
     * Each call only queues a supplier; the SoundEvent is built when the registry event runs, not
     * at class load.
     */
    public static final RegistryObject<SoundEvent> WIND = sound("wind");
    public static final RegistryObject<SoundEvent> GOLEM_IRON_SHOOT = sound("golemironshoot");
    public static final RegistryObject<SoundEvent> GOLEM_UPGRADE = sound("upgrade");
    public static final RegistryObject<SoundEvent> SWING = sound("swing");

    /**
     * Equivalent to sound("cameraticks"): the registry name and the id path are the same string,
     * so either form yields the id "thaumcraft:cameraticks".
     */
    public static final RegistryObject<SoundEvent> CAMERA_TICKS = SOUNDS.register("cameraticks",
            () -> SoundEvent.m_262824_(ResourceLocation.parse("thaumcraft:cameraticks")));
    public static final RegistryObject<SoundEvent> LEARN = SOUNDS.register("learn",
            () -> SoundEvent.m_262824_(ResourceLocation.parse("thaumcraft:learn")));
    public static final RegistryObject<SoundEvent> WRITE = SOUNDS.register("write",
            () -> SoundEvent.m_262824_(ResourceLocation.parse("thaumcraft:write")));
    public static final RegistryObject<SoundEvent> ERASE = SOUNDS.register("erase",
            () -> SoundEvent.m_262824_(ResourceLocation.parse("thaumcraft:erase")));
    public static final RegistryObject<SoundEvent> WHISPERS = SOUNDS.register("whispers",
            () -> SoundEvent.m_262824_(ResourceLocation.parse("thaumcraft:whispers")));

    /**
     * A registry name that is already queued would make DeferredRegister reject the entry, so
     * every name passed here has to be unique within SOUNDS.
     */
    public static final RegistryObject<SoundEvent> PECH_IDLE = sound("pech_idle");
    public static final RegistryObject<SoundEvent> PECH_TRADE = sound("pech_trade");
    public static final RegistryObject<SoundEvent> PECH_DICE = sound("pech_dice");
    public static final RegistryObject<SoundEvent> PECH_HIT = sound("pech_hit");
    public static final RegistryObject<SoundEvent> PECH_DEATH = sound("pech_death");
    public static final RegistryObject<SoundEvent> PECH_CHARGE = sound("pech_charge");

    /**
     * No instances are made. Fields declared after this constructor are still static and
     * initialize in textual order after the ones above.
     */
    private TCSounds()
    {
    }

    /**
     * Field names may differ from the registered string, for example ELDRITCH_IDLE is registered
     * as "egidle", so code that looks a sound up by id must use the string, not the field name.
     */
    public static final RegistryObject<SoundEvent> CAMERA_CLACK = sound("cameraclack");
    public static final RegistryObject<SoundEvent> HH_ON = sound("hhon");
    public static final RegistryObject<SoundEvent> HH_OFF = sound("hhoff");
    public static final RegistryObject<SoundEvent> DOOR_FAIL = sound("doorfail");
    public static final RegistryObject<SoundEvent> KEY = sound("key");
    public static final RegistryObject<SoundEvent> URN_BREAK = sound("urnbreak");
    public static final RegistryObject<SoundEvent> ELDRITCH_IDLE = sound("egidle");
    public static final RegistryObject<SoundEvent> ELDRITCH_DEATH = sound("egdeath");
    public static final RegistryObject<SoundEvent> ELDRITCH_ATTACK = sound("egattack");
    public static final RegistryObject<SoundEvent> ELDRITCH_SCREECH = sound("egscreech");
    public static final RegistryObject<SoundEvent> CRAB_CLAW = sound("crabclaw");
    public static final RegistryObject<SoundEvent> CRAB_TALK = sound("crabtalk");
    public static final RegistryObject<SoundEvent> CRAB_DEATH = sound("crabdeath");
    public static final RegistryObject<SoundEvent> PAGE = sound("page");
    public static final RegistryObject<SoundEvent> WAND = sound("wand");
    public static final RegistryObject<SoundEvent> JAR = sound("jar");
    public static final RegistryObject<SoundEvent> INFUSER_START = sound("infuserstart");
    public static final RegistryObject<SoundEvent> INFUSER = sound("infuser");
    public static final RegistryObject<SoundEvent> ALEMBIC_KNOCK = sound("alembicknock");
    public static final RegistryObject<SoundEvent> SQUEEK = sound("squeek");
    public static final RegistryObject<SoundEvent> CREAK = sound("creak");
    public static final RegistryObject<SoundEvent> TOOL = sound("tool");
    public static final RegistryObject<SoundEvent> RUNIC_SHIELD_EFFECT = sound("runic_shield_effect");
    public static final RegistryObject<SoundEvent> COINS = sound("coins");
    public static final RegistryObject<SoundEvent> RUNIC_SHIELD_CHARGE = sound("runic_shield_charge");
    public static final RegistryObject<SoundEvent> SHOCK = sound("shock");
    public static final RegistryObject<SoundEvent> ICE = sound("ice");
    public static final RegistryObject<SoundEvent> FIRE_LOOP = sound("fireloop");
    public static final RegistryObject<SoundEvent> RUMBLE = sound("rumble");
    public static final RegistryObject<SoundEvent> WAND_FAIL = sound("wandfail");
    public static final RegistryObject<SoundEvent> ZAP = sound("zap");
    public static final RegistryObject<SoundEvent> JACOBS = sound("jacobs");
    public static final RegistryObject<SoundEvent> CRAFT_START = sound("craftstart");
    public static final RegistryObject<SoundEvent> CRAFT_FAIL = sound("craftfail");
    public static final RegistryObject<SoundEvent> CRYSTAL = sound("crystal");
    public static final RegistryObject<SoundEvent> EVIL_PORTAL = sound("evilportal");
    public static final RegistryObject<SoundEvent> PUMP = sound("pump");
    public static final RegistryObject<SoundEvent> GORE = sound("gore");
    public static final RegistryObject<SoundEvent> SWARM_ATTACK = sound("swarmattack");
    public static final RegistryObject<SoundEvent> SWARM = sound("swarm");
    public static final RegistryObject<SoundEvent> FLY = sound("fly");
    public static final RegistryObject<SoundEvent> ROOTS = sound("roots");
    public static final RegistryObject<SoundEvent> CHANT = sound("chant");
    public static final RegistryObject<SoundEvent> MONOLITH = sound("monolith");
    public static final RegistryObject<SoundEvent> TENTACLE = sound("tentacle");
    public static final RegistryObject<SoundEvent> BUBBLE = sound("bubble");
    public static final RegistryObject<SoundEvent> SPILL = sound("spill");
    public static final RegistryObject<SoundEvent> HEARTBEAT = sound("heartbeat");
    public static final RegistryObject<SoundEvent> BRAIN = sound("brain");
    public static final RegistryObject<SoundEvent> WISP_LIVE = sound("wisplive");
    public static final RegistryObject<SoundEvent> WISP_DEAD = sound("wispdead");

    /**
     * Gives the supplier captured name so the id is built lazily. For example, sound("egidle")
     * queues the registry name "egidle" and, when the event fires, an event made by m_262824_ from
     * "thaumcraft:egidle".
     */
    private static RegistryObject<SoundEvent> sound(String name)
    {
        return SOUNDS.register(name,
                () -> SoundEvent.m_262824_(ResourceLocation.parse("thaumcraft:" + name)));
    }

    /**
     * Must be called once on the mod event bus before the registry event fires; any handle read
     * before then has no value.
     */
    public static void register(IEventBus bus)
    {
        SOUNDS.register(bus);
    }
}
