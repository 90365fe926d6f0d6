// Stand-in for Minecraft's net.minecraft.world.item.TooltipFlag: only what this mod calls, with plain bodies.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag f_256752_ = Default.f_256752_;
    TooltipFlag f_256730_ = Default.f_256730_;
    boolean m_7050_();
    boolean m_257552_();
    record Default(boolean f_256818_, boolean f_256814_) implements TooltipFlag {
        public static final Default f_256752_ = new Default(false, false);
        public static final Default f_256730_ = new Default(true, false);
        public boolean m_7050_() { return f_256818_; }
        public boolean m_257552_() { return f_256814_; }
    }
}
