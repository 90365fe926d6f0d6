// Stand-in for Forge's net.minecraftforge.client.ForgeHooksClient: only what this mod calls, with plain bodies.
package net.minecraftforge.client;

import net.minecraft.client.model.HumanoidModel;

public class ForgeHooksClient {
    /**
     * Does nothing here, unlike Forge, which copies the pose over.
     */
    public static void copyModelProperties(HumanoidModel<?> original, HumanoidModel<?> replacement) {}
}
