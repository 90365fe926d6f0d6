/*
 * Shows visual effects described by incoming effect packets. emit hands a few styles straight to
 * other effect helpers and turns the rest into short-lived motes kept in one static list. The
 * client tick ages, moves and culls those motes, and the level render pass draws them. The list is
 * bound to the level stored in current: emit, tick and logout empty it whenever that level changes
 * or goes away, so motes never carry over between worlds. receive guards emit by connection, and
 * render batches motes by style group, one render type per group.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import vellenix.network.LegacyEffectPacket;

@Mod.EventBusSubscriber(modid="thaumcraft", value=Dist.CLIENT)
public class LegacyAddonEffects {
    private static final ResourceLocation ATLAS=ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    private static final ResourceLocation BEAM=ResourceLocation.parse("thaumcraft:textures/misc/beam.png");
    /**
     * Live motes in insertion order, oldest first; emit caps the list at 2048 by dropping index 0,
     * tick removes expired entries and render reads it every frame.
     */
    private static final List<Mote> MOTES=new ArrayList<>();
    /**
     * Level the motes belong to; it is null after logout, which also makes render skip drawing.
     */
    private static ClientLevel current;

    /**
     * The effect is shown only if the packet arrived on the connection the client is currently
     * playing through and that connection still reports itself connected, so packets from a stale
     * connection are dropped.
     */
    public static void receive(LegacyEffectPacket packet, Connection connection){
        Minecraft mc=Minecraft.m_91087_();
        if(mc.m_91403_()!=null&&mc.m_91403_().m_104910_()==connection&&connection.m_129536_())emit(packet);
    }

    public static void emit(LegacyEffectPacket packet){
        Minecraft mc=Minecraft.m_91087_();
        // Ignores the packet when no level is loaded, when the packet fails its own validity
        // check, or when its dimension differs from the client's.
        if(mc.f_91073_==null||!packet.valid()||!mc.f_91073_.m_46472_().m_135782_().equals(packet.dimension()))return;
        if(packet.style().equals("slimy_bubble")){
            var from=packet.from();
            AlchemyBubbleParticles.colored(mc.f_91073_,from.f_82479_,from.f_82480_,from.f_82481_,packet.scale(),packet.color());
            return;
        }
        if(packet.style().equals("rune")){
            var from=packet.from();
            // Spawns count runes, each given the packed 0xRRGGBB color split into 0 to 1 channels;
            // for example 0xFF8000 gives 1.0, about 0.5 and 0.0.
            for(int i=0;i<packet.count();i++)EldritchWisps.rune(mc.f_91073_,from.f_82479_,from.f_82480_,from.f_82481_,(packet.color()>>16&255)/255f,(packet.color()>>8&255)/255f,(packet.color()&255)/255f,packet.life(),packet.gravity());
            return;
        }
        if(packet.style().equals("essentia")||packet.style().equals("infusion_item")){
            InfusionIntakeEffects.external(packet.from(),packet.to(),packet.color(),packet.scale(),packet.style().equals("infusion_item"));
            return;
        }
        // "wand:<type>:<entity id>:<flag>"
        if(packet.style().startsWith("wand:")){
            // The style must split into exactly four parts; a type outside 0 to 3 or a non-numeric
            // type or id ends handling silently.
            var parts=packet.style().split(":");
            if(parts.length!=4)return;
            try{
                int type=Integer.parseInt(parts[1]);
                int id=Integer.parseInt(parts[2]);
                if(type<0||type>3)return;
                // The beam is updated only when the id resolves to a player within 8 blocks of the
                // packet origin (squared distance under 64); the flag is set only when the fourth
                // part is exactly "1".
                if(mc.f_91073_.m_6815_(id)instanceof Player player&&player.m_20182_().m_82557_(packet.from())<64)
                    ContinuousFocusBeam.update(player,packet.to(),type,packet.color(),packet.scale(),parts[3].equals("1"));
            }catch(NumberFormatException ignored){}
            return;
        }
        // Only styles in this set become motes and anything else is dropped; xp_drop is later
        // drawn under three derived group names instead of its own.
        if(!Set.of("sparkle","dark_sparkle","sparkle_path","wisp","wisp_path","dark_wisp_path","glow","dark_glow","dark_wisp","shadow","spiral","beam","wispy","containment","sonic","forge_ring","xp_drop").contains(packet.style()))return;
        // A level change seen here empties the list before adding to it, because the tick may not
        // have run yet for the new level.
        if(current!=mc.f_91073_){MOTES.clear();current=mc.f_91073_;}
        // No motes are made when there is no camera entity or the origin is more than 64 blocks
        // from it (squared distance above 4096).
        if(mc.m_91288_()==null||mc.m_91288_().m_20182_().m_82557_(packet.from())>4096)return;
        // Lower particle settings keep only every 2nd or 4th mote
        int divisor=switch(mc.f_91066_.m_231929_().m_231551_()){case ALL->1;case DECREASED->2;case MINIMAL->4;};
        var random=mc.f_91073_.f_46441_;
        for(int i=0;i<packet.count();i++){
            if(i%divisor!=0)continue;
            // Each mote is offset from the origin by an independent random amount in [-spread,
            // spread) on every axis.
            var at=packet.from().m_82520_(
                    (random.m_188500_()-.5)*2*packet.spread(),
                    (random.m_188500_()-.5)*2*packet.spread(),
                    (random.m_188500_()-.5)*2*packet.spread());
            // When the list is full, the oldest mote is evicted before the new one is added, so a
            // burst never grows it past the cap.
            if(MOTES.size()>=2048)MOTES.remove(0);
            // The two random floats become the size factor and the spiral start angle in degrees.
            MOTES.add(new Mote(packet,at,random.m_188501_(),random.m_188501_()*360));
        }
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event){MOTES.clear();current=null;}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event){
        Minecraft mc=Minecraft.m_91087_();
        // Work runs once per client tick, in the START phase only.
        if(event.phase!=TickEvent.Phase.START)return;
        // This repeats emit's level check so that level switches are caught even when no packet
        // arrives.
        if(current!=mc.f_91073_){MOTES.clear();current=mc.f_91073_;}
        // While the game is paused, motes neither age nor move, so none of them expire.
        if(mc.m_91104_())return;
        MOTES.forEach(Mote::tick);
        // A mote is removed once its age reaches the packet's life, after that tick's movement.
        MOTES.removeIf(p->p.age>=p.data.life());
    }

    @SubscribeEvent
    public static void render(RenderLevelStageEvent event){
        Minecraft mc=Minecraft.m_91087_();
        // Drawing happens only after vanilla particles and only while the stored level is the
        // loaded one, so motes from a previous level are never drawn.
        if(event.getStage()!=RenderLevelStageEvent.Stage.AFTER_PARTICLES||current==null||current!=mc.f_91073_)return;
        var stack=event.getPoseStack();
        // Geometry is built relative to the camera position, so the pose stack needs no world
        // translation.
        Vec3 cam=event.getCamera().m_90583_();
        var buffers=mc.m_91269_().m_110104_();
        // Groups are drawn in this fixed order, each with one render type that is flushed after
        // its motes, so beams are drawn before every particle kind; a mote whose group is not
        // listed is never drawn.
        for(String group:List.of("beam","sparkle","dark_sparkle","sparkle_path","wisp","wisp_path","dark_wisp_path","glow","dark_glow","dark_wisp","shadow","spiral","wispy","containment","sonic","forge_ring","xp_hang","xp_fall","xp_land")){
            var type=renderType(group);
            for(var p:MOTES){
                if(!groupOf(p).equals(group))continue;
                var d=p.data;
                String style=d.style();
                // age includes the partial tick for smooth animation, and fraction runs from 0 to
                // about 1 over the lifetime.
                float age=p.age+event.getPartialTick(),fraction=age/d.life();
                if(style.equals("beam")||style.equals("wispy")){
                    Vec3 a=d.from().m_82546_(cam),b=d.to().m_82546_(cam),line=b.m_82546_(a);
                    // A zero-length beam is skipped because its direction cannot be normalized.
                    if(line.m_82556_()<1.0E-8)continue;
                    // Builds two axes perpendicular to the beam; the reference axis switches to X
                    // for nearly vertical beams, since crossing with a nearly parallel Y would
                    // give almost zero.
                    Vec3 unit=line.m_82541_(),left=unit.m_82537_(Math.abs(unit.f_82480_)>.99?new Vec3(1,0,0):new Vec3(0,1,0)).m_82541_(),up=unit.m_82537_(left).m_82541_();
                    var consumer=buffers.m_6299_(type);
                    // progress is the drawn share of the beam: for a beam with scale 2 it is 0.5
                    // at age 4 and 1 from age 8, while wispy reaches full length after 4 ticks.
                    double progress=style.equals("beam")?Math.min(age/4,d.scale())/d.scale():Math.min(1,age/4);
                    // The swirl advances π/36 per game tick, making one full turn every 72 ticks.
                    double rotation=(current.m_46467_()%72+event.getPartialTick())*Math.PI/36;
                    // Alpha fades linearly over the last 4 ticks of life.
                    float alpha=(style.equals("beam")?.4f:.5f)*Math.min(1,(d.life()-age)/4);
                    // The texture scroll is driven by the local player's tick count, or by the
                    // mote age when there is no player.
                    float time=mc.f_91074_==null?age:mc.f_91074_.f_19797_+event.getPartialTick(),offset=-time*.2f-(float)Math.floor(-time*.1f);
                    // Three ribbons 60 degrees apart, each a quad from the start to the grown end,
                    // with half-width 0.15 × scale × progress.
                    for(int i=0;i<3;i++){
                        double angle=rotation+i*Math.PI/3;
                        Vec3 swirl=left.m_82490_(Math.cos(angle)).m_82549_(up.m_82490_(Math.sin(angle))).m_82490_(d.scale()*.15*progress);
                        var end=a.m_82549_(line.m_82490_(progress));
                        float v=offset+i/3f-1;
                        vertex(consumer,stack.m_85850_().m_252922_(),a.m_82546_(swirl),1,v,d.color(),alpha);
                        vertex(consumer,stack.m_85850_().m_252922_(),a.m_82549_(swirl),0,v,d.color(),alpha);
                        // V grows by the beam length, so the texture repeats once per block along
                        // the beam.
                        vertex(consumer,stack.m_85850_().m_252922_(),end.m_82549_(swirl),0,v+(float)line.m_82553_(),d.color(),alpha);
                        vertex(consumer,stack.m_85850_().m_252922_(),end.m_82546_(swirl),1,v+(float)line.m_82553_(),d.color(),alpha);
                    }
                    continue;
                }
                if(style.equals("sonic")){
                    Vec3 sonicRelative=d.from().m_82546_(cam),direction=d.to().m_82546_(d.from()).m_82541_();
                    // The ripple frame runs from 1 to 15 by fraction: 0 gives 1, 0.5 gives 8 and 1
                    // gives 15, and the min holds later ticks at 15.
                    int frame=Math.min(15,1+(int)(14*fraction));
                    // Each frame is a separate texture, so every mote gets its own render type.
                    var ripple=TCRenderTypes.infusionRunes(ResourceLocation.parse("thaumcraft:textures/models/ripple"+frame+".png"));
                    stack.m_85836_();
                    stack.m_85837_(sonicRelative.f_82479_,sonicRelative.f_82480_,sonicRelative.f_82481_);
                    // Turns the mesh's +Z axis to point from the origin toward the target.
                    stack.m_252781_(new Quaternionf().rotationTo(new Vector3f(0,0,1),new Vector3f((float)direction.f_82479_,(float)direction.f_82480_,(float)direction.f_82481_)));
                    // Draws at half size and negates Z, which mirrors the mesh along its facing
                    // direction.
                    stack.m_85841_(.5f,.5f,-.5f);
                    EldritchMeshes.drawTint("hemis","GeoSphere001",stack,buffers,ripple,15728880,OverlayTexture.f_118083_,0,.5f,.5f,1);
                    stack.m_85849_();
                    // This ripple type is flushed here because the group loop's flush covers only
                    // the group type.
                    buffers.m_109912_(ripple);
                    continue;
                }
                // The position is interpolated between the previous tick and the current one.
                Vec3 drawAt=p.previous.m_165921_(p.at,event.getPartialTick());
                // Default sparkle look: the atlas column comes from age relative to a third of the
                // lifetime and wraps every four columns, each 1/16 wide, and width shrinks
                // linearly to zero at the end of life.
                float u=p.age/Math.max(1,d.life()/3)%4/16f,v=.25f,size=.0624375f,width=.1f*p.size*(1-fraction),alpha=1;
                // Wisp width swells and shrinks: its factor is 0 at birth, 1 at half life and 0 at
                // death.
                if(style.equals("wisp")||style.equals("wisp_path")||style.equals("dark_wisp_path")||style.equals("dark_wisp")){u=0;v=.875f;size=.125f;width=.5f*p.size*Math.max(0,1-Math.abs(fraction*2-1));alpha=.5f;}
                if(style.equals("glow")||style.equals("dark_glow")){u=0;v=.875f;size=.125f;width=.5f*p.size;alpha=.5f;}
                // Shadow steps through four columns, one per tick, and keeps its full width.
                if(style.equals("shadow")){u=(1+p.age)%4/16f;width=.1f*p.size;}
                if(style.equals("spiral")){
                    // Spiral ignores the stored position and orbits from on a sphere of radius
                    // to.x; it makes two full turns while the tilt goes from 90 to -90 degrees,
                    // rising from spread below the origin to spread above it.
                    double angle=Math.toRadians(p.startAngle+720*fraction),tilt=Math.toRadians(90-180*fraction),spread=d.to().f_82479_;
                    drawAt=d.from().m_82520_(-Math.sin(angle)*Math.cos(tilt)*spread,-Math.sin(tilt)*spread,Math.cos(angle)*Math.cos(tilt)*spread);
                    // The orbit is clamped to stay at least 0.1 above to.y.
                    drawAt=new Vec3(drawAt.f_82479_,Math.max(d.to().f_82480_+.1,drawAt.f_82480_),drawAt.f_82481_);
                    // Four frames span the lifetime, starting at column 1, and alpha fades from
                    // 0.66 to 0.
                    u=(1+(int)(fraction*4))/16f;
                    v=0;
                    width=.15f*p.size;alpha=.66f*(1-fraction);
                }
                if(style.equals("containment")){
                    // The frame follows world time over 16 columns; width starts at 3 × scale and
                    // shrinks by a factor of 1.15 per tick, to about a quarter after 10 ticks.
                    u=(current.m_46467_()%16)/16f;v=0;size=.0625f;width=3*d.scale()*(float)Math.pow(1.15,-age);alpha=.1f;
                }
                float v1=v+size;
                if(style.equals("forge_ring")){
                    // The ring advances 1.25 frames per tick through 16 columns and uses the full
                    // texture height.
                    u=(int)((current.m_46467_()+event.getPartialTick())*1.25f)%16/16f;size=.0625f;v=0;v1=1;width=.2f*d.scale();alpha=.9f;
                }
                if(style.equals("xp_drop")){
                    // xp_drop uses its whole texture.
                    u=v=0;size=v1=1;width=.05f*p.size;
                }
                var consumer=buffers.m_6299_(type);
                Vec3 drawRelative=drawAt.m_82546_(cam);
                stack.m_85836_();
                stack.m_85837_(drawRelative.f_82479_,drawRelative.f_82480_,drawRelative.f_82481_);
                // Rotating by the camera orientation makes the quad face the viewer.
                stack.m_252781_(event.getCamera().m_253121_());
                // Containment uses the full height of its texture.
                ClientFocusEffects.quad(consumer,stack.m_85850_().m_252922_(),width,u,v,u+size,style.equals("containment")?1:v1,(d.color()>>16&255)/255f,(d.color()>>8&255)/255f,(d.color()&255)/255f,alpha,15728880);
                stack.m_85849_();
            }
            buffers.m_109912_(type);
        }
    }

    private static String groupOf(Mote p){
        // Landed drops use xp_land; others use xp_hang up to age 40 and xp_fall after that,
        // matching the slow phase in tick.
        if(p.data.style().equals("xp_drop"))return p.landed?"xp_land":p.age<=40?"xp_hang":"xp_fall";
        return p.data.style();
    }

    private static RenderType renderType(String style){
        // Beam and wispy use the runes type with their own textures; the switch below maps the
        // other special groups to dedicated textures.
        if(style.equals("beam")||style.equals("wispy"))return TCRenderTypes.runes(style.equals("beam")?BEAM:ResourceLocation.parse("thaumcraft:textures/misc/wispy.png"));
        String texture=switch(style){
            case"forge_ring"->"thaumcraft:textures/items/lightningringv.png";
            case"containment"->"thaumcraft:textures/misc/eldritch_portal.png";
            case"xp_hang"->"minecraft:textures/particle/drip_hang.png";
            case"xp_fall"->"minecraft:textures/particle/drip_fall.png";
            case"xp_land"->"minecraft:textures/particle/drip_land.png";
            default->null;
        };
        // Dedicated textures, shadow, spiral and dark_ styles use the soft particle type; all
        // remaining styles use the runes type on the shared atlas.
        return texture!=null?TCRenderTypes.softParticle(ResourceLocation.parse(texture)):style.equals("shadow")||style.equals("spiral")||style.startsWith("dark_")?TCRenderTypes.softParticle(ATLAS):TCRenderTypes.runes(ATLAS);
    }

    private static void vertex(VertexConsumer builder,Matrix4f matrix,Vec3 at,float u,float v,int color,float alpha){
        // Unpacks the 0xRRGGBB color into channels and writes a full vertex with the fixed packed
        // light 15728880, which the billboard quads also use.
        builder.m_252986_(matrix,(float)at.f_82479_,(float)at.f_82480_,(float)at.f_82481_).m_85950_((color>>16&255)/255f,(color>>8&255)/255f,(color&255)/255f,alpha).m_7421_(u,v).m_85969_(15728880).m_5752_();
    }

    /**
     * One emitted mote: the packet it came from, its positions for this tick and the last, its
     * velocity, age and landing state, and a random size and start angle.
     */
    private static class Mote{
        LegacyEffectPacket data;
        Vec3 at,previous,velocity=Vec3.f_82478_;
        int age;
        boolean landed;
        float size,startAngle;

        Mote(LegacyEffectPacket data,Vec3 at,float random,float angle){
            this.data=data;
            this.at=at;
            previous=at;
            // Sparkle, wisp and shadow styles get between 1 and 2 × scale; the others get between
            // 0.5 and 1 × scale.
            size=data.scale()*(data.style().contains("sparkle")||data.style().contains("wisp")||data.style().equals("shadow")?1+random:.5f+random*.5f);
            startAngle=angle;
            // Path styles start with velocity (to − at) / life per tick, which alone would cover
            // the distance in one lifetime; tick then applies gravity and drag.
            if(data.style().endsWith("_path"))velocity=data.to().m_82546_(at).m_82490_(1.0/data.life());
        }

        void tick(){
            // previous is saved first so render can interpolate between the two positions.
            previous=at;
            age++;
            if(data.style().equals("xp_drop")){
                if(landed)return;
                // Gravity is 0.06 per tick; for the first 40 ticks the velocity is scaled by 0.02,
                // so the drop barely moves, and afterwards it falls with 0.98 drag.
                velocity=velocity.m_82520_(0,-.06,0);
                if(age<=40)velocity=velocity.m_82490_(.02);
                Vec3 next=at.m_82549_(velocity);
                velocity=velocity.m_82490_(.98);
                var below=BlockPos.m_274446_(next);
                var state=current.m_8055_(below);
                var key=ForgeRegistries.BLOCKS.getKey(state.m_60734_());
                boolean jar=key!=null&&key.m_135815_().contains("jar");
                // A block whose registry path contains "jar" catches the drop 0.15 above its base.
                if(jar&&next.f_82480_<=below.m_123342_()+.15){
                    next=new Vec3(next.f_82479_,below.m_123342_()+.15,next.f_82481_);
                    landed=true;
                }else if(!jar&&!state.m_60812_(current,below).m_83281_()){
                    next=new Vec3(next.f_82479_,Math.max(at.f_82480_,below.m_123342_()+1.01),next.f_82481_);
                    landed=true;
                }
                // A landed drop stops moving on later ticks but keeps aging until it is removed.
                at=next;
                return;
            }
            // Beams and spirals are positioned only by render.
            if(data.style().equals("beam")||data.style().equals("spiral"))return;
            // Other styles fall by 0.04 × the packet's gravity per tick; shadow has no drag, wisp
            // styles keep 0.98 of their velocity and the rest keep 0.908.
            velocity=velocity.m_82520_(0,-.04*data.gravity(),0);
            at=at.m_82549_(velocity);
            if(!data.style().equals("shadow"))velocity=velocity.m_82490_(data.style().contains("wisp")?.98:.908);
        }
    }
}
