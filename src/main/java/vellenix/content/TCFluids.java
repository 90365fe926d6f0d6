/*
 * Defines four fluid types and their fluids under the thaumcraft namespace, on two deferred
 * registers that register(bus) attaches. Flux gas, flux goo and liquid death each pair a type with
 * a FiniteFluxFluid that also receives a TCArcane handle. Purifying water has a source fluid and a
 * flowing fluid that share settings from pureProperties(). The flux types reuse one private
 * FluidType subclass that differs only in density, viscosity and texture name. Purifying water and
 * liquid death use anonymous FluidType subclasses that supply their client textures.
 */
package vellenix.content;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fluids.FluidType;
import net.minecraftforge.fluids.ForgeFlowingFluid;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class TCFluids {

   private static final DeferredRegister<FluidType> TYPES;
   private static final DeferredRegister<Fluid> FLUIDS;
   public static final RegistryObject<FluidType> GAS_TYPE;
   public static final RegistryObject<FiniteFluxFluid> GAS;
   public static final RegistryObject<FluidType> GOO_TYPE;
   public static final RegistryObject<FiniteFluxFluid> GOO;
   public static final RegistryObject<FluidType> PURE_TYPE;
   public static final RegistryObject<ForgeFlowingFluid.Source> PURE;
   public static final RegistryObject<ForgeFlowingFluid.Flowing> PURE_FLOWING;
   public static final RegistryObject<FluidType> DEATH_TYPE;
   public static final RegistryObject<FiniteFluxFluid> DEATH;


   /**
    * Builds a new property set on each call and links the pure type, source, flowing fluid, bucket
    * item and block through their unresolved handles, so both fluids point at the same objects
    * once registered. Tick rate 5, slope-find distance 4 and level decrease 1 apply to both.
    */
   private static ForgeFlowingFluid.Properties pureProperties() {
      return (new ForgeFlowingFluid.Properties(PURE_TYPE, PURE, PURE_FLOWING)).bucket(TCItems.PURE_WATER_BUCKET).block(TCCleansing.PURE_WATER).tickRate(5).slopeFindDistance(4).levelDecreasePerBlock(1);
   }

   public static void register(IEventBus bus) {
      TYPES.register(bus);
      FLUIDS.register(bus);
   }

   private TCFluids() {
   }

   static {
      // Both registers are assigned first because every registration below is queued on them
      // within this same static initialiser.
      TYPES = DeferredRegister.create(ForgeRegistries.Keys.FLUID_TYPES, "thaumcraft");
      FLUIDS = DeferredRegister.create(ForgeRegistries.FLUIDS, "thaumcraft");
      GAS_TYPE = TCFluids.TYPES.register("flux_gas", () -> {
         return new TCFluids.FluxType(-4, 2500, "fluxgas");
      });
      GAS = TCFluids.FLUIDS.register("flux_gas", () -> {
         return new FiniteFluxFluid(GAS_TYPE, TCArcane.FLUX_GAS);
      });
      GOO_TYPE = TCFluids.TYPES.register("flux_goo", () -> {
         return new TCFluids.FluxType(8, 6000, "fluxgoo");
      });
      GOO = TCFluids.FLUIDS.register("flux_goo", () -> {
         return new FiniteFluxFluid(GOO_TYPE, TCArcane.FLUX_GOO);
      });
      PURE_TYPE = TCFluids.TYPES.register("purifying_water", () -> {
         return new FluidType(FluidType.Properties.create().descriptionId("block.thaumcraft.purifying_water").rarity(Rarity.RARE).density(1000).viscosity(1000).lightLevel(10).canConvertToSource(false).canSwim(true).canDrown(true).canExtinguish(true).canHydrate(true)) {
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
               consumer.accept(new IClientFluidTypeExtensions() {
                  public ResourceLocation getStillTexture() {
                     return ResourceLocation.parse("thaumcraft:block/fluidpure");
                  }
                  public ResourceLocation getFlowingTexture() {
                     return this.getStillTexture();
                  }

               });
            }

         };
      });
      PURE = TCFluids.FLUIDS.register("purifying_water", () -> {
         return new ForgeFlowingFluid.Source(pureProperties());
      });
      PURE_FLOWING = TCFluids.FLUIDS.register("flowing_purifying_water", () -> {
         return new ForgeFlowingFluid.Flowing(pureProperties());
      });
      DEATH_TYPE = TCFluids.TYPES.register("liquid_death", () -> {
         // Set up like purifying water except for viscosity 1500 and light level 8; its client
         // extension also overrides the tint with the constant 16777215.
         return new FluidType(FluidType.Properties.create().descriptionId("block.thaumcraft.liquid_death").density(1000).viscosity(1500).lightLevel(8).rarity(Rarity.RARE).canConvertToSource(false).canSwim(true).canDrown(true).canExtinguish(true).canHydrate(true)) {
            public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
               consumer.accept(new IClientFluidTypeExtensions() {
                  public ResourceLocation getStillTexture() {
                     return ResourceLocation.parse("thaumcraft:block/fluiddeath");
                  }

                  public ResourceLocation getFlowingTexture() {
                     return this.getStillTexture();
                  }

                  public int getTintColor(FluidState state, BlockAndTintGetter level, BlockPos pos) {
                     return 16777215;
                  }
               });
            }
         };
      });
      DEATH = TCFluids.FLUIDS.register("liquid_death", () -> {
         return new FiniteFluxFluid(DEATH_TYPE, TCArcane.LIQUID_DEATH);
      });
   }

   /**
    * Shared type for the flux fluids: entities are not pushed and cannot swim, drown or be
    * extinguished in it, and it never converts to a source or hydrates.
    */
   private static class FluxType extends FluidType {

      private final String texture;


      FluxType(int density, int viscosity, String texture) {
         super(FluidType.Properties.create().density(density).viscosity(viscosity).lightLevel(7).canPushEntity(false).canSwim(false).canDrown(false).canExtinguish(false).canConvertToSource(false).canHydrate(false));
         this.texture = texture;
      }

      /**
       * Left empty, so items in these fluids do not get the movement the base FluidType would
       * apply.
       */
      public void setItemMovement(ItemEntity entity) {
      }

      /**
       * Used instead of the fixed light level 7 from the properties: (n - 1) * 7 / 8 for the
       * integer n read from the state. With integer division, 8 gives 49 / 8 = 6 and 1 gives 0.
       */
      public int getLightLevel(FluidState state, BlockAndTintGetter level, BlockPos pos) {
         return (state.m_76186_() - 1) * 7 / 8;
      }

      public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
         consumer.accept(new IClientFluidTypeExtensions() {
            public ResourceLocation getStillTexture() {
               // Appends the constructor's texture name to block/, so the gas type resolves to
               // thaumcraft:block/fluxgas; the flowing texture reuses the same location.
               return new ResourceLocation("thaumcraft", "block/" + FluxType.this.texture);
            }

            public ResourceLocation getFlowingTexture() {
               return this.getStillTexture();
            }

            public int getTintColor(FluidState state, BlockAndTintGetter level, BlockPos pos) {
               return 16777215;
            }
         });
      }
   }
}
