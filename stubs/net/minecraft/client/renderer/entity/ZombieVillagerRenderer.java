// Stand-in for Minecraft's net.minecraft.client.renderer.entity.ZombieVillagerRenderer: only what this mod calls, with plain bodies.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ZombieVillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.world.entity.monster.ZombieVillager;

public class ZombieVillagerRenderer extends HumanoidMobRenderer<ZombieVillager, ZombieVillagerModel<ZombieVillager>> {
    public ZombieVillagerRenderer(EntityRendererProvider.Context context) { super(context, new ZombieVillagerModel<ZombieVillager>(context.m_174023_(ModelLayers.f_171228_)), 0.5F); }
}
