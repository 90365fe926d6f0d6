// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawableStatic: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.drawable;

public interface IDrawableStatic extends IDrawable {
}
