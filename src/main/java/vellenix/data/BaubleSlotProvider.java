/*
 * Registers a Curios slot for every MundaneBaubleType, sized by the type's slot count, ordered at
 * ten times its metadata (metadata 2 sorts at 20) and without a cosmetic slot. The player entity
 * is then given the necklace, ring and belt slots by name.
 */
package vellenix.data;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraftforge.common.data.ExistingFileHelper;

import vellenix.content.MundaneBaubleType;

import top.theillusivec4.curios.api.CuriosDataProvider;

public class BaubleSlotProvider extends CuriosDataProvider {
    public BaubleSlotProvider(PackOutput output, ExistingFileHelper fileHelper,
            CompletableFuture<HolderLookup.Provider> lookupProvider) {
        super("thaumcraft", output, fileHelper, lookupProvider);
    }

    @Override
    public void generate(HolderLookup.Provider registries, ExistingFileHelper fileHelper) {
        for (MundaneBaubleType type : MundaneBaubleType.values()) {
            this.createSlot(type.slot())
                    .size(type.slots())
                    .order(type.metadata() * 10)
                    .addCosmetic(false);
        }
        this.createEntities("player").addPlayer().addSlots(new String[]{"necklace", "ring", "belt"});
    }
}
