/*
 * Draws client-side infusion effects: small particles drawn from pedestals, entities and essentia
 * sources toward a target, plus packet-driven essentia streams. emit is called per matrix and
 * spawns particles for each live source, receive refreshes a stream in STREAMS that the tick
 * handler keeps spawning for 15 ticks, and external adds single particles for other callers. All
 * particles live in the static PARTICLES list and are ticked and drawn by this class's own event
 * handlers, grouped into three render layers. Every entry point calls world() first, so state from
 * a previous level is dropped before it is used.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.content.ArcanePedestalBlockEntity;
import vellenix.content.EssentiaSources;
import vellenix.content.InfusionMatrixBlockEntity;
import vellenix.network.EssentiaSourcePacket;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class InfusionIntakeEffects {
   /**
    * Texture used by layers 0 and 1; layer 2 draws item and block debris from
    * InventoryMenu.f_39692_ instead.
    */
   private static final ResourceLocation ATLAS = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
   /**
    * Live particles, capped at 8192 by add. Each START tick advances and prunes them, and render
    * draws them.
    */
   private static final List<InfusionIntakeEffects.Intake> PARTICLES = new ArrayList();
   /**
    * Remaining spawn ticks per stream. Insertion order lets receive evict the earliest-inserted
    * key once 8192 keys exist; re-putting an existing key keeps its place.
    */
   private static final Map<InfusionIntakeEffects.Stream, Integer> STREAMS = new LinkedHashMap();
   /**
    * Level the static state belongs to; world() compares it against the client's level.
    */
   private static ClientLevel current;
   /**
    * Counter advanced once per unpaused tick and stamped into new particles, so stream particles
    * spawned on nearby ticks drift and pulse slightly differently.
    */
   private static int phase;

   private InfusionIntakeEffects() {
   }

   /**
    * On any level change, including to or from null, clears both collections and restarts phase so
    * no particle outlives its level.
    */
   private static void world() {
      ClientLevel level = Minecraft.m_91087_().f_91073_;
      if (current != level) {
         PARTICLES.clear();
         STREAMS.clear();
         current = level;
         phase = 0;
      }

   }

   /**
    * Accepted only when a level exists, the packet arrived on the active connection, the m_129536_
    * check passes, and the packet's dimension matches the current level.
    */
   public static void receive(EssentiaSourcePacket packet, Connection connection) {
      Minecraft client = Minecraft.m_91087_();
      if (client.f_91073_ != null && client.m_91403_() != null && client.m_91403_().m_104910_() == connection && connection.m_129536_() && client.f_91073_.m_46472_().m_135782_().equals(packet.dimension())) {
         world();
         InfusionIntakeEffects.Stream key = new InfusionIntakeEffects.Stream(packet.consumer(), packet.source(), packet.color());
         // Evicts only when adding a new key to a full map. A repeated packet for the same
         // consumer, source and colour only resets its countdown.
         if (!STREAMS.containsKey(key) && STREAMS.size() >= 8192) {
            STREAMS.remove(STREAMS.keySet().iterator().next());
         }

         STREAMS.put(key, 15);
      }
   }

   /**
    * Called per matrix. Particles aim one block below the matrix centre, the same target tick uses
    * for streams whose consumer is a matrix.
    */
   public static void emit(InfusionMatrixBlockEntity matrix) {
      world();
      if (current != null && matrix.m_58904_() == current && !Minecraft.m_91087_().m_91104_()) {
         RandomSource random = current.f_46441_;
         Vec3 target = matrix.m_58899_().m_252807_().m_82520_(0.0D, -1.0D, 0.0D);
         if (matrix.crafting()) {
            Vec3 rune = matrix.m_58899_().m_6625_(2).m_252807_();
            EldritchWisps.rune(current, rune.f_82479_, rune.f_82480_, rune.f_82481_, 0.5F + random.m_188501_() * 0.2F, 0.1F, 0.7F + random.m_188501_() * 0.3F, 25, -0.03F);
         }

         int particles;
         // Per-source particle count for entity and item sources: 4, 2 or 0 by the particles
         // option. The default branch is unreachable for these three constants.
         switch(Minecraft.m_91087_().f_91066_.m_231929_().m_231551_()) {
         case ALL:
            particles = 4;
            break;
         case DECREASED:
            particles = 2;
            break;
         case MINIMAL:
            particles = 0;
            break;
         default:
            throw new IncompatibleClassChangeError();
         }

         int count = particles;
         Iterator sources = matrix.sources().iterator();

         // The nested loops exit only through the return once all sources are consumed; continue
         // skips an entity source whose entity is not loaded.
         while(true) {
            while(true) {
               if (!sources.hasNext()) {
                  // nextInt(200) gives 0..199, so instability 10 fires when the roll is 0..10, an
                  // 11/200 chance per call.
                  if (matrix.crafting() && matrix.instability() > 0 && random.m_188503_(200) <= matrix.instability()) {
                     Vec3 start = matrix.m_58899_().m_252807_();
                     Vec3 end = start.m_82520_((double)((random.m_188501_() - random.m_188501_()) * 2.0F), (double)((random.m_188501_() - random.m_188501_()) * 2.0F), (double)((random.m_188501_() - random.m_188501_()) * 2.0F));
                     ClientFocusEffects.infusionBolt(start, end);
                  }

                  return;
               }

               InfusionMatrixBlockEntity.Source source = (InfusionMatrixBlockEntity.Source)sources.next();
               // Expired sources are skipped silently.
               if (source.expires() > current.m_46467_()) {
                  if (source.essentia()) {
                     // Ticks remaining are clamped to 15. Above 5 the particle is full size; at 3
                     // left, scale is 9/25 = 0.36 and phase is shifted back by 2.
                     int left = (int)Math.min(15L, source.expires() - current.m_46467_());
                     float scale = left > 5 ? 1.0F : (float)(left * left) / 25.0F;
                     add(new InfusionIntakeEffects.Intake(current, EssentiaSources.visualOrigin(current, source.position()), target, 2, ItemStack.f_41583_, source.color(), phase - (left > 5 ? 0 : 5 - left), scale));
                  } else {
                     // A source positioned at the matrix itself stands for an entity, looked up by
                     // entityId.
                     if (source.position().equals(matrix.m_58899_())) {
                        Entity entity = current.m_6815_(source.entityId());
                        if (entity == null) {
                           continue;
                        }

                        for(int index = 0; index < count; ++index) {
                           // Difference of two random floats spans -1..1, so the start lies within
                           // one width of the entity's centre horizontally and anywhere over its
                           // height.
                           Vec3 start = new Vec3(entity.m_20185_() + (double)((random.m_188501_() - random.m_188501_()) * entity.m_20205_()), entity.m_20191_().f_82289_ + (double)(random.m_188501_() * entity.m_20206_()), entity.m_20189_() + (double)((random.m_188501_() - random.m_188501_()) * entity.m_20205_()));
                           add(new InfusionIntakeEffects.Intake(current, start, target, 1, ItemStack.f_41583_, 0, phase, 1.0F));
                        }
                     } else if (current.m_46805_(source.position()) && current.m_7702_(source.position()) instanceof ArcanePedestalBlockEntity pedestal) {
                        ItemStack stack = pedestal.m_8020_(0);
                        if (!stack.m_41619_()) {
                           // One call in three spawns a single spark from the pedestal's block
                           // space instead of count debris particles of the held stack.
                           if (random.m_188503_(3) == 0) {
                              add(new InfusionIntakeEffects.Intake(current, jitter(source.position(), false), target, 0, ItemStack.f_41583_, 0, phase, 1.0F));
                           } else {
                              for(int index = 0; index < count; ++index) {
                                 add(new InfusionIntakeEffects.Intake(current, jitter(source.position(), !(stack.m_41720_() instanceof BlockItem)), target, 3, stack, 0, phase, 1.0F));
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   /**
    * Item mode reads the pedestal one block below from and spawns debris (kind 3), or a spark
    * (kind 0) if the pedestal is empty or absent. Otherwise it spawns one coloured stream particle
    * (kind 2).
    */
   public static void external(Vec3 from, Vec3 to, int color, float scale, boolean item) {
      world();
      if (current != null) {
         ItemStack stack = ItemStack.f_41583_;
         if (item && current.m_7702_(BlockPos.m_274446_(from).m_7495_()) instanceof ArcanePedestalBlockEntity pedestal) {
            stack = pedestal.m_8020_(0);
         }

         add(new InfusionIntakeEffects.Intake(current, from, to, item ? (stack.m_41619_() ? 0 : 3) : 2, stack, color, phase, scale));
      }
   }

   /**
    * Item mode gives a 0.2-wide cube centred above the block's centre at y+1.23..1.43; otherwise
    * any point in the block space directly above pos.
    */
   private static Vec3 jitter(BlockPos pos, boolean item) {
      RandomSource random = current.f_46441_;
      return item ? new Vec3((double)pos.m_123341_() + 0.4D + random.m_188501_() * 0.2D, (double)pos.m_123342_() + 1.23D + random.m_188501_() * 0.2D, (double)pos.m_123343_() + 0.4D + random.m_188501_() * 0.2D) : new Vec3(pos.m_123341_() + random.m_188501_(), pos.m_123342_() + 1 + random.m_188501_(), pos.m_123343_() + random.m_188501_());
   }

   private static void add(InfusionIntakeEffects.Intake particle) {
      Entity camera = Minecraft.m_91087_().m_91288_();
      // Squared distances are compared, so no square root is taken: 32 blocks is 1024.
      int distance = Minecraft.m_91405_() ? 64 : 32;
      // Particles starting beyond range, without a camera entity, or past the cap are dropped
      // rather than queued.
      if (camera != null && camera.m_20238_(particle.start) <= (double)(distance * distance) && PARTICLES.size() < 8192) {
         PARTICLES.add(particle);
      }
   }

   @SubscribeEvent
   public static void tick(TickEvent.ClientTickEvent event) {
      // START only, so each tick advances once.
      if (event.phase == TickEvent.Phase.START) {
         world();
         if (current != null && !Minecraft.m_91087_().m_91104_()) {
            ++phase;
            // All particles tick first; those for which m_107276_ then returns false are removed
            // in one pass.
            PARTICLES.forEach(InfusionIntakeEffects.Intake::m_5989_);
            PARTICLES.removeIf((particle) -> {
               return !particle.m_107276_();
            });

            Map.Entry<InfusionIntakeEffects.Stream, Integer> entry;
            // The for update decrements after each body, so a stream set to 15 spawns on 15 ticks
            // and is removed once its count reaches 0.
            for(Iterator<Map.Entry<InfusionIntakeEffects.Stream, Integer>> streams = STREAMS.entrySet().iterator(); streams.hasNext(); entry.setValue(entry.getValue() - 1)) {
               entry = streams.next();
               int left = entry.getValue();
               if (left <= 0) {
                  streams.remove();
               } else {
                  InfusionIntakeEffects.Stream source = entry.getKey();
                  Vec3 target = source.consumer().m_252807_();
                  // A matrix consumer gets the same lowered target that emit uses.
                  if (current.m_46805_(source.consumer()) && current.m_7702_(source.consumer()) instanceof InfusionMatrixBlockEntity) {
                     target = target.m_82520_(0.0D, -1.0D, 0.0D);
                  }

                  // Same fade as emit: full size until 5 ticks remain, then scale (left²)/25 with
                  // a matching phase shift.
                  add(new InfusionIntakeEffects.Intake(current, EssentiaSources.visualOrigin(current, source.source()), target, 2, ItemStack.f_41583_, source.color(), phase - (left > 5 ? 0 : 5 - left), left > 5 ? 1.0F : (float)(left * left) / 25.0F));
               }
            }

         }
      }
   }

   @SubscribeEvent
   public static void render(RenderLevelStageEvent event) {
      if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES && current != null && !PARTICLES.isEmpty()) {
         MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();

         // Layer 0 uses the rune type, layer 1 soft translucency on ATLAS, and layer 2 soft
         // translucency on the block atlas. Layers with no particles are skipped.
         for(int layer = 0; layer < 3; ++layer) {
            int selectedLayer = layer;
            if (!PARTICLES.stream().noneMatch((particle) -> {
               return particle.layer() == selectedLayer;
            })) {
               RenderType type = layer == 0 ? TCRenderTypes.runes(ATLAS) : TCRenderTypes.softTranslucent(layer == 1 ? ATLAS : InventoryMenu.f_39692_);
               VertexConsumer out = buffers.m_6299_(type);
               Iterator iterator = PARTICLES.iterator();

               while(iterator.hasNext()) {
                  InfusionIntakeEffects.Intake particle = (InfusionIntakeEffects.Intake)iterator.next();
                  if (particle.layer() == layer) {
                     particle.render(out, event.getCamera(), event.getPartialTick(), event.getPoseStack());
                  }
               }

               // Ends this type's batch before the next layer opens another buffer.
               buffers.m_109912_(type);
            }
         }

      }
   }

   // kind: 0 = pedestal spark, 1 = entity drain, 2 = essentia stream, 3 = item debris
   private static class Intake extends Particle {
      final Vec3 start;
      final Vec3 target;
      final int kind;
      /**
       * Phase at spawn; render subtracts it from the age so stream pulses start in step.
       */
      final int phase;
      final TextureAtlasSprite sprite;
      /**
       * Offsets in [0,3); times 4 they select a 4-unit window inside the sprite's 16-unit span for
       * debris.
       */
      final float jitterU;
      final float jitterV;
      /**
       * Shrinks in tick near the target; tick removes streams once it drops below 0.2.
       */
      float size;

      Intake(ClientLevel level, Vec3 start, Vec3 target, int kind, ItemStack stack, int color, int phase, float scale) {
         super(level, start.f_82479_, start.f_82480_, start.f_82481_);
         this.start = start;
         this.target = target;
         this.kind = kind;
         this.phase = phase;
         this.f_107219_ = kind != 2;
         // Lifetime scales with path length, at least 1. A stream over 5 blocks gives base 150 and
         // a lifetime of 75..224 ticks; other kinds give base 15 and 7..21.
         int base = Math.max(1, (int)(start.m_82554_(target) * (double)(kind == 2 ? 30 : 3)));
         this.f_107225_ = base / 2 + this.f_107223_.m_188503_(base);
         // Streams pulse ±10% with phase times the caller's scale; debris is 0.4..0.7 and sparks
         // 0.5..1.0.
         this.size = kind == 2 ? (1.0F + Mth.m_14031_((float)phase / 2.0F) * 0.1F) * scale : (kind == 3 ? 0.4F + this.f_107223_.m_188501_() * 0.3F : 0.5F + this.f_107223_.m_188501_() * 0.5F);
         // Non-block item debris starts with three times the random motion.
         float motion = kind == 3 && !(stack.m_41720_() instanceof BlockItem) ? 0.03F : 0.01F;
         this.f_107215_ = this.f_107223_.m_188583_() * motion;
         this.f_107216_ = this.f_107223_.m_188583_() * motion;
         this.f_107217_ = this.f_107223_.m_188583_() * motion;
         this.sprite = kind == 3 ? this.sprite(stack) : null;
         this.jitterU = this.f_107223_.m_188501_() * 3.0F;
         this.jitterV = this.f_107223_.m_188501_() * 3.0F;
         // Streams replace the random motion with phase-driven sideways sway and a steady 0.1
         // rise. Colour unpacks RGB, each channel dimmed randomly to 80..100%, so 0xFF8000 gives
         // red 0.8..1.0 and green about 0.4..0.5.
         if (kind == 2) {
            this.f_107215_ = Mth.m_14031_((float)phase / 4.0F) * 0.015F + this.f_107223_.m_188583_() * 0.002F;
            this.f_107216_ = (double)(0.1F + Mth.m_14031_((float)phase / 3.0F) * 0.01F);
            this.f_107217_ = Mth.m_14031_((float)phase / 2.0F) * 0.015F + this.f_107223_.m_188583_() * 0.002F;
            this.f_107227_ = (float)(color >> 16 & 255) / 255.0F * (0.8F + this.f_107223_.m_188501_() * 0.2F);
            this.f_107228_ = (float)(color >> 8 & 255) / 255.0F * (0.8F + this.f_107223_.m_188501_() * 0.2F);
            this.f_107229_ = (float)(color & 255) / 255.0F * (0.8F + this.f_107223_.m_188501_() * 0.2F);
         } else if (kind == 3) {
            // Block debris stays untinted; other items use their layer-0 item colour. Both are
            // dimmed to 60%.
            int tint = stack.m_41720_() instanceof BlockItem ? 16777215 : Minecraft.m_91087_().getItemColors().m_92676_(stack, 0);
            this.f_107227_ = 0.6F * (float)(tint >> 16 & 255) / 255.0F;
            this.f_107228_ = 0.6F * (float)(tint >> 8 & 255) / 255.0F;
            this.f_107229_ = 0.6F * (float)(tint & 255) / 255.0F;
         } else {
            // Entity drains are green-dominant and pedestal sparks purple-dominant.
            this.f_107227_ = kind == 1 ? 0.2F : 0.4F + this.f_107223_.m_188501_() * 0.2F;
            this.f_107228_ = kind == 1 ? 0.6F + this.f_107223_.m_188501_() * 0.3F : 0.2F;
            this.f_107229_ = kind == 1 ? 0.3F : 0.6F + this.f_107223_.m_188501_() * 0.3F;
         }

      }

      /**
       * For block items, takes the first quad of a random face of the default state's model,
       * falling back to m_6160_ when that face has no quads; other items use their item model's
       * m_6160_.
       */
      private TextureAtlasSprite sprite(ItemStack stack) {
         Minecraft mc = Minecraft.m_91087_();
         if (stack.m_41720_() instanceof BlockItem item) {
            BlockState state = item.m_40614_().m_49966_();
            BakedModel model = mc.m_91289_().m_110910_(state);
            List<BakedQuad> quads = model.m_213637_(state, Direction.m_122376_(this.f_107223_.m_188503_(6)), this.f_107223_);
            return quads.isEmpty() ? model.m_6160_() : quads.get(0).m_173410_();
         } else {
            BakedModel model = mc.m_91291_().m_174264_(stack, this.f_107208_, null, 0);
            return model.m_6160_();
         }
      }

      int layer() {
         return this.kind == 3 ? 2 : (this.kind == 2 ? 1 : 0);
      }

      /**
       * Saves the previous position for interpolation. Ends when f_107224_ reaches f_107225_ or,
       * for non-streams, on entering the target's block.
       */
      public void m_5989_() {
         this.f_107209_ = this.f_107212_;
         this.f_107210_ = this.f_107213_;
         this.f_107211_ = this.f_107214_;
         if (this.f_107224_++ < this.f_107225_ && (this.kind == 2 || !BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_).equals(BlockPos.m_274446_(this.target)))) {
            if (this.kind == 2) {
               // Streams keep accelerating upward unless the pull toward the target outweighs it.
               this.f_107216_ += 0.002D;
            }

            if (this.kind != 2) {
               this.escape();
            }

            this.m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
            // Damping of 1.5% per tick, applied before the pull.
            this.f_107215_ *= 0.985D;
            this.f_107216_ *= 0.985D;
            this.f_107217_ *= 0.985D;
            Vec3 delta = this.target.m_82492_(this.f_107212_, this.f_107213_, this.f_107214_);
            double distance = delta.m_82553_();
            // Removes at the target instead of dividing by a near-zero distance.
            if (distance < 1.0E-8D) {
               this.m_107274_();
            } else {
               if (this.kind == 2) {
                  // Streams are clamped to 0.05 per axis, giving slow, curving paths.
                  this.f_107215_ = Mth.m_14008_(this.f_107215_, -0.05D, 0.05D);
                  this.f_107216_ = Mth.m_14008_(this.f_107216_, -0.05D, 0.05D);
                  this.f_107217_ = Mth.m_14008_(this.f_107217_, -0.05D, 0.05D);
                  if (distance < 2.0D) {
                     this.size *= 0.98F;
                  }

                  if (this.size < 0.2F) {
                     this.m_107274_();
                     return;
                  }

                  // Acceleration magnitude is 0.01 / min(1, distance): 0.01 beyond one block,
                  // rising to 0.02 at half a block.
                  double force = 0.01D / (distance * Math.min(1.0D, distance));
                  this.f_107215_ += delta.f_82479_ * force;
                  this.f_107216_ += delta.f_82480_ * force;
                  this.f_107217_ += delta.f_82481_ * force;
               } else {
                  // Other kinds add a unit step toward the target, 0.6 inside 4 blocks and 0.3
                  // beyond, clamped to ±0.35, so they travel nearly straight. They shrink 10% per
                  // tick inside 4 blocks.
                  double pull = distance < 4.0D ? 0.6D : 0.3D;
                  if (distance < 4.0D) {
                     this.size *= 0.9F;
                  }

                  this.f_107215_ = (double)Mth.m_14036_((float)(this.f_107215_ + delta.f_82479_ / distance * pull), -0.35F, 0.35F);
                  this.f_107216_ = (double)Mth.m_14036_((float)(this.f_107216_ + delta.f_82480_ / distance * pull), -0.35F, 0.35F);
                  this.f_107217_ = (double)Mth.m_14036_((float)(this.f_107217_ + delta.f_82481_ / distance * pull), -0.35F, 0.35F);
               }

            }
         } else {
            this.m_107274_();
         }
      }

      // Pushes the particle out of a solid block through the nearest open face.
      private void escape() {
         BlockPos pos = BlockPos.m_274561_(this.f_107212_, this.f_107213_, this.f_107214_);
         BlockState state = this.f_107208_.m_8055_(pos);
         // Acts only in a non-air block with empty fluid state; streams additionally require
         // m_60796_ to hold.
         if (!state.m_60795_() && this.f_107208_.m_6425_(pos).m_76178_() && (this.kind != 2 || state.m_60796_(this.f_107208_, pos))) {
            Direction chosen = null;
            double nearest = 9999.0D;
            Iterator sides = List.of(Direction.WEST, Direction.EAST, Direction.DOWN, Direction.UP, Direction.NORTH, Direction.SOUTH).iterator();

            while(true) {
               Direction side;
               BlockPos next;
               do {
                  if (!sides.hasNext()) {
                     // Speed along the chosen axis is 0.025..0.075 in the face's direction; the
                     // other axes get ±0.1 of random drift.
                     float force = this.f_107223_.m_188501_() * 0.05F + 0.025F;
                     float other = (this.f_107223_.m_188501_() - this.f_107223_.m_188501_()) * 0.1F;
                     // If every neighbour passes the m_60796_ test, velocity is left unchanged.
                     if (chosen != null) {
                        this.f_107215_ = chosen.m_122429_() == 0 ? (double)other : (double)((float)chosen.m_122429_() * force);
                        this.f_107216_ = chosen.m_122430_() == 0 ? (double)other : (double)((float)chosen.m_122430_() * force);
                        this.f_107217_ = chosen.m_122431_() == 0 ? (double)other : (double)((float)chosen.m_122431_() * force);
                     }

                     return;
                  }

                  side = (Direction)sides.next();
                  next = pos.m_121945_(side);
               } while(this.f_107208_.m_8055_(next).m_60796_(this.f_107208_, next));

               double distance;
               // Position within the block along the face's axis.
               switch(side.m_122434_()) {
               case X:
                  distance = this.f_107212_ - (double)pos.m_123341_();
                  break;
               case Y:
                  distance = this.f_107213_ - (double)pos.m_123342_();
                  break;
               case Z:
                  distance = this.f_107214_ - (double)pos.m_123343_();
                  break;
               default:
                  throw new IncompatibleClassChangeError();
               }

               double fraction = distance;
               // Distance to that face: at x = 10.2 in block 10, west is 0.2 and east 0.8, so west
               // wins. Ties keep the earlier side in list order.
               double dist = side.m_122421_() == Direction.AxisDirection.NEGATIVE ? fraction : 1.0D - fraction;
               if (dist < nearest) {
                  nearest = dist;
                  chosen = side;
               }
            }
         }
      }

      /**
       * Drawing through the vanilla particle path uses a fresh PoseStack; this class's render
       * handler passes the event's stack instead.
       */
      public void m_5744_(VertexConsumer out, Camera camera, float partial) {
         this.render(out, camera, partial, new PoseStack());
      }

      private void render(VertexConsumer out, Camera camera, float partial, PoseStack pose) {
         pose.m_85836_();
         Vec3 view = camera.m_90583_();
         // Moves to the interpolated position relative to the camera, then turns the quad to face
         // it.
         pose.m_85837_(Mth.m_14139_(partial, this.f_107209_, this.f_107212_) - view.f_82479_, Mth.m_14139_(partial, this.f_107210_, this.f_107213_) - view.f_82480_, Mth.m_14139_(partial, this.f_107211_, this.f_107214_) - view.f_82481_);
         pose.m_252781_(camera.m_253121_());
         float radius = 0.1F * this.size;
         float alpha = 1.0F;
         // Full brightness except debris, which takes the world light at its position.
         int light = 240;
         float u;
         float U;
         float v;
         float V;
         if (this.kind == 3) {
            u = this.sprite.m_118367_(this.jitterU * 4.0F);
            U = this.sprite.m_118367_((this.jitterU + 1.0F) * 4.0F);
            v = this.sprite.m_118393_(this.jitterV * 4.0F);
            V = this.sprite.m_118393_((this.jitterV + 1.0F) * 4.0F);
            light = this.m_6355_(partial);
         } else if (this.kind == 2) {
            u = 0.5625F;
            U = 0.625F;
            v = 0.0625F;
            V = 0.125F;
            // Streams use one fixed atlas cell, half alpha, and a ±25% size pulse offset by the
            // spawn phase.
            radius *= 1.0F + Mth.m_14031_((float)(this.f_107224_ - this.phase) / 5.0F) * 0.25F;
            alpha = 0.5F;
         } else {
            // Sparks step through four 1/16-wide atlas frames by age. The width is slightly under
            // 1/16, keeping samples inside each frame.
            u = (float)(this.f_107224_ % 4) / 16.0F;
            U = u + 0.0624375F;
            v = 0.25F;
            V = 0.3124375F;
            radius *= 1.0F + Mth.m_14031_((float)this.f_107224_ / 3.0F) * 0.5F;
         }

         ClientFocusEffects.quad(out, pose.m_85850_().m_252922_(), radius, u, v, U, V, this.f_107227_, this.f_107228_, this.f_107229_, alpha, light);
         pose.m_85849_();
      }

      public ParticleRenderType m_7556_() {
         return ParticleRenderType.f_107433_;
      }
   }

   /**
    * Equality over consumer, source and colour means repeated packets for one stream share a
    * single countdown.
    */
   private static record Stream(BlockPos consumer, BlockPos source, int color) {
   }
}
