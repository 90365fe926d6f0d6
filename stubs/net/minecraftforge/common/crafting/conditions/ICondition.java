// Stand-in for Forge's net.minecraftforge.common.crafting.conditions.ICondition: only what this mod calls, with plain bodies.
package net.minecraftforge.common.crafting.conditions;

import com.google.gson.JsonObject;
import net.minecraft.resources.ResourceLocation;

public interface ICondition {
    ResourceLocation getID();
    boolean test(IContext context);
    interface IContext {
        IContext EMPTY = new IContext() {};
    }
    interface IConditionSerializer<T extends ICondition> {
        void write(JsonObject json, T value);
        T read(JsonObject json);
        ResourceLocation getID();
    }
}
