// Stand-in for Minecraft's net.minecraft.world.item.alchemy.PotionUtils: only what this mod calls, with plain bodies.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class PotionUtils {
    public static final String f_151257_ = "CustomPotionEffects";
    public static final String f_151259_ = "Potion";
    public static List<MobEffectInstance> m_43547_(ItemStack stack) { return m_43566_(stack.m_41783_()); }
    public static List<MobEffectInstance> m_43566_(@Nullable CompoundTag tag) { List<MobEffectInstance> out = new ArrayList<>(m_43577_(tag).m_43488_()); m_43568_(tag, out); return out; }
    public static List<MobEffectInstance> m_43573_(@Nullable CompoundTag tag) { List<MobEffectInstance> out = new ArrayList<>(); m_43568_(tag, out); return out; }
    public static void m_43568_(@Nullable CompoundTag tag, List<MobEffectInstance> out) { if (tag != null && tag.m_128425_(f_151257_, 9)) { ListTag list = tag.m_128437_(f_151257_, 10); for (int i = 0; i < list.size(); i++) { MobEffectInstance e = MobEffectInstance.m_19560_(list.m_128728_(i)); if (e != null) out.add(e); } } }
    public static Potion m_43579_(ItemStack stack) { return m_43577_(stack.m_41783_()); }
    public static Potion m_43577_(@Nullable CompoundTag tag) { return tag == null ? Potions.f_43598_ : Potion.m_43489_(tag.m_128461_(f_151259_)); }
    public static ItemStack m_43549_(ItemStack stack, Potion potion) { ResourceLocation key = ForgeRegistries.POTIONS.getKey(potion); if (potion == Potions.f_43598_) stack.m_41749_(f_151259_); else if (key != null) stack.m_41784_().m_128359_(f_151259_, key.toString()); return stack; }
    public static ItemStack m_43552_(ItemStack stack, Collection<MobEffectInstance> effects) { if (effects.isEmpty()) return stack; CompoundTag tag = stack.m_41784_(); ListTag list = tag.m_128437_(f_151257_, 9); for (MobEffectInstance e : effects) list.add(e.m_19555_(new CompoundTag())); tag.m_128365_(f_151257_, list); return stack; }
}
