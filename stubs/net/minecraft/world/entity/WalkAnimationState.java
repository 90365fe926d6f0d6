// Stand-in for Minecraft's net.minecraft.world.entity.WalkAnimationState: only what this mod calls, with plain bodies.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speedOld;
    private float speed;
    private float position;

    public float m_267731_() { return speed; }
    public float m_267711_(float partial) { return speedOld + (speed - speedOld) * partial; }
    public float m_267756_() { return position; }
    public float m_267590_(float partial) { return position - speed * (1.0F - partial); }
}
