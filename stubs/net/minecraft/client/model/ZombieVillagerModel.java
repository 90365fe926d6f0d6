// Stand-in for Minecraft's net.minecraft.client.model.ZombieVillagerModel: only what this mod calls, with plain bodies.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieVillagerModel<T extends Zombie> extends HumanoidModel<T> implements VillagerHeadModel {
    public ZombieVillagerModel(ModelPart root) { super(root); }
    @Override public void m_7491_(boolean visible) { f_102808_.f_104207_ = visible; f_102809_.f_104207_ = visible; }
}
