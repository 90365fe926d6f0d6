// Stand-in for JEI's mezz.jei.api.gui.widgets.IScrollGridWidget: only what this mod calls, with plain bodies.
package mezz.jei.api.gui.widgets;

public interface IScrollGridWidget {
    IScrollGridWidget setPosition(int x, int y);
}
