/*
 * Lets addons forbid recharging of a wand stack; a stack may recharge only when no registered veto
 * matches it.
 */
package thaumcraft.api.wands;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class WandRechargePolicies {
    /**
     * Concurrent map allows registration and checks from different threads without a lock.
     */
    private static final Map<ResourceLocation, Predicate<ItemStack>> VETOES = new ConcurrentHashMap<>();

    public static void registerVeto(ResourceLocation id, Predicate<ItemStack> veto) {
        if (VETOES.putIfAbsent(Objects.requireNonNull(id), Objects.requireNonNull(veto)) != null)
            throw new IllegalArgumentException("Duplicate recharge policy " + id);
    }

    public static boolean allows(ItemStack stack) {
        for (Predicate<ItemStack> veto : VETOES.values())
            if (veto.test(stack.m_41777_()))
                return false;
        return true;
    }
}
