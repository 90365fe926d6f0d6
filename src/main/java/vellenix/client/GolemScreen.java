package vellenix.client;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidUtil;

import vellenix.content.GolemCoreType;
import vellenix.content.GolemMenu;
import vellenix.content.TallowCandleBlock;

/**
 * Golem configuration screen: a posed preview of the golem, its filter samples (ghost slots, with
 * a colour swatch under each for sorting cores), page arrows when there are more than six samples,
 * and the core's option toggles. Every change is a menu button sent to the server.
 */
public class GolemScreen extends AbstractContainerScreen<GolemMenu> {
    private static final ResourceLocation TEXTURE = ResourceLocation.parse("thaumcraft:textures/gui/gui_golem.png");
    /** Menu button ids, as GolemMenu reads them. */
    private static final int PAGE_BACK = 66, PAGE_FORWARD = 67, FIRST_TOGGLE = 50;
    /** Toggle buttons run in a row under the preview; the page arrows sit left of the samples. */
    private static final int TOGGLE_Y = 70, PAGE_X = 88, PAGE_BACK_Y = 20, PAGE_FORWARD_Y = 51;

    public GolemScreen(GolemMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Toggles that mean something for a core: 0 fill to the sample count / use on empty blocks,
     * 1 to 4 guard targets (1 also makes a user break blocks, 2 makes it sneak), 5 to 7 how samples
     * match (materials, wear, NBT).
     */
    private static List<Integer> toggles(GolemCoreType core) {
        if (core == null) return List.of();
        return switch (core) {
            case FILL -> List.of(0, 5, 6, 7);
            case USE -> List.of(0, 1, 2, 5, 6, 7);
            case GUARD -> List.of(1, 2, 3, 4);
            case EMPTY, GATHER, SORTING -> List.of(5, 6, 7);
            default -> List.of();
        };
    }

    private GolemCoreType core() {
        return f_97732_.golem().configuration().core();
    }

    /** Samples shown on this page; at most six, and none for a core without filters. */
    private int shownSamples() {
        // This is the same count on every page. Clicks are further limited to samples below
        // sampleCount.
        return core() != null && core().hasInventory ? Math.min(6, f_97732_.sampleCount()) : 0;
    }

    // Ghost slot positions, as GolemMenu lays them out: two rows, a column every 28 pixels.
    private static int sampleX(int index) { return 100 + index / 2 * 28; }
    private static int sampleY(int index) { return 16 + index % 2 * 31; }
    /**
     * Buttons are 8 pixels wide on a 10-pixel pitch, e.g. position 2 starts at x 28.
     */
    private static int toggleX(int position) { return 8 + position * 10; }

    /** Left empty so no title or inventory labels are drawn over the texture. */
    @Override protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        GolemScreenPreview.render(graphics, f_97732_.golem());
        // Fluid samples are drawn as their fluid; the slots hide the container item meanwhile.
        for (int id = 0; id < f_97732_.f_38839_.size(); id++) {
            Slot slot = f_97732_.f_38839_.get(id);
            if (!f_97732_.isFluidSampleSlot(slot)) continue;
            // A liquid core has one ghost slot per sample, first in the menu, so the slot id is the
            // sample's index on the page.
            FluidUtil.getFluidContained(f_97732_.displayedSample(id)).ifPresent(fluid -> {
                var ext = IClientFluidTypeExtensions.of(fluid.getFluid());
                var sprite = f_96541_.m_91258_(TextureAtlas.f_118259_).apply(ext.getStillTexture(fluid));
                int color = ext.getTintColor(fluid);
                // Splits the fluid's packed RGB tint into 0 to 1 components with full alpha. The
                // reset below keeps the tint off later blits.
                graphics.m_280246_(((color >> 16) & 0xFF) / 255.0F, ((color >> 8) & 0xFF) / 255.0F, (color & 0xFF) / 255.0F, 1F);
                LegacyGui.blit(graphics, f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_, 0, 16, 16, sprite);
                graphics.m_280246_(1F, 1F, 1F, 1F);
            });
        }
        if (core() != null && core().canSort) {
            int page = f_97732_.page();
            for (int index = 0; index < shownSamples(); index++) {
                // The swatch is 8x8, 4 pixels in and 18 down from the ghost slot's corner, so it
                // sits under the slot.
                int x = f_97735_ + sampleX(index) + 4, y = f_97736_ + sampleY(index) + 18;
                // An uncoloured sample shows the empty swatch frame; a coloured one is filled with
                // the same dye colour the golem markers use.
                int color = f_97732_.golem().filters().color(page * 6 + index);
                // A negative colour means none is set. Otherwise the value indexes
                // TallowCandleBlock.COLORS and is made opaque.
                if (color < 0) LegacyGui.blit(graphics, TEXTURE, x, y, 176, 16, 8, 8);
                else graphics.m_280509_(x, y, x + 8, y + 8, 0xFF000000 | TallowCandleBlock.COLORS[color]);
            }
        }
        // The arrows are drawn under the same page conditions that the click handler checks.
        if (f_97732_.page() > 0)
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + PAGE_X, f_97736_ + PAGE_BACK_Y, 176, 8, 8, 8);
        if (f_97732_.page() < f_97732_.maxPage())
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + PAGE_X, f_97736_ + PAGE_FORWARD_Y, 184, 8, 8, 8);
        List<Integer> toggles = toggles(core());
        for (int position = 0; position < toggles.size(); position++) {
            boolean on = f_97732_.golem().configuration().toggle(toggles.get(position));
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + toggleX(position), f_97736_ + TOGGLE_Y, on ? 184 : 176, 0, 8, 8);
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // While this flag is on, the fluid slots hide their container item. The finally clears it
        // even when drawing throws.
        f_97732_.renderingFluidSlots(true);
        try {
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
        } finally {
            f_97732_.renderingFluidSlots(false);
        }
        m_280072_(graphics, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Page arrows and toggles react only to the left button.
        if (button == 0 && f_97732_.page() > 0 && inside(mouseX, mouseY, PAGE_X, PAGE_BACK_Y, 8))
            return send(PAGE_BACK);
        if (button == 0 && f_97732_.page() < f_97732_.maxPage() && inside(mouseX, mouseY, PAGE_X, PAGE_FORWARD_Y, 8))
            return send(PAGE_FORWARD);
        List<Integer> toggles = toggles(core());
        for (int position = 0; position < toggles.size(); position++) {
            if (button == 0 && inside(mouseX, mouseY, toggleX(position), TOGGLE_Y, 8))
                return send(FIRST_TOGGLE + toggles.get(position));
        }
        if (core() != null && core().canSort) {
            int count = f_97732_.sampleCount();
            for (int index = 0; index < shownSamples(); index++) {
                int sample = f_97732_.page() * 6 + index;
                // Left click cycles the colour forward (ids count..2*count-1), right click back
                // (ids 0..count-1).
                if (sample < count && inside(mouseX, mouseY, sampleX(index) + 4, sampleY(index) + 18, 8)
                        && (button == 0 || button == 1))
                    return send(button == 0 ? count + sample : sample);
            }
        }
        // Clicks on no control fall through to normal slot handling.
        return super.m_6375_(mouseX, mouseY, button);
    }

    private boolean inside(double mouseX, double mouseY, int x, int y, int size) {
        // A half-open square of size pixels whose x and y are offsets from the screen's corner.
        return mouseX >= f_97735_ + x && mouseX < f_97735_ + x + size && mouseY >= f_97736_ + y && mouseY < f_97736_ + y + size;
    }

    private boolean send(int id) {
        // Returning true consumes the click so the container does not also handle it.
        f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, id);
        return true;
    }
}
