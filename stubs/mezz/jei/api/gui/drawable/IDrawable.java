// Stand-in for JEI's mezz.jei.api.gui.drawable.IDrawable: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.drawable;

public interface IDrawable {
}
