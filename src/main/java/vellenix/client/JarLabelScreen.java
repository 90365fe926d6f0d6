/*
 * Lets the player pick an aspect for the jar label held in a given hand from a 5 by 5 grid of
 * aspect icons, and sends the choice to the server as a JarLabelSelectPacket. Each render rebuilds
 * the list of offered aspects from the client knowledge snapshot, clamps the page and draws the
 * icons, page arrows and tooltip. Clicks and scrolling reuse that list through hovered and
 * lastPage. Each tick closes the screen once the player or the held label no longer matches what
 * was captured when the screen opened.
 */
package vellenix.client;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.content.JarLabelItem;
import vellenix.network.JarLabelSelectPacket;
import vellenix.network.TCNetwork;
import vellenix.research.PlayerKnowledge;

/** The label picker: paginated research-gated aspects. */
public class JarLabelScreen extends Screen {
    private static final ResourceLocation GUI =
            ResourceLocation.parse("thaumcraft:textures/gui/guiresearchtable2.png");
    private final InteractionHand hand;
    /**
     * Selected hotbar index captured at construction; it is compared on each tick and sent with
     * the packet.
     */
    private final int slot;
    /**
     * Number of five-aspect columns skipped, so one page step moves the grid by a single column,
     * not by a whole grid.
     */
    private int page;
    private int left;
    private int top;
    /**
     * Empty until the first render fills it, so a click before then finds no aspect.
     */
    private List<Aspect> aspects = List.of();

    public JarLabelScreen(InteractionHand hand) {
        super(Component.m_237115_("thaumcraft.label.choose"));
        this.hand = hand;
        this.slot = Minecraft.m_91087_().f_91074_.m_150109_().f_35977_;
    }

    public static void open(InteractionHand hand) {
        Minecraft.m_91087_().m_91152_(new JarLabelScreen(hand));
    }

    @Override
    protected void m_7856_() {
        // Centres the 96 by 108 panel; the corner is recomputed whenever the screen is
        // initialised.
        this.left = (this.f_96543_ - 96) / 2;
        this.top = (this.f_96544_ - 108) / 2;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_86600_() {
        // Since && binds tighter than ||, a main-hand label also closes the screen when the
        // selected slot differs from the captured one; an off-hand label only has to stay a
        // JarLabelItem.
        if (this.f_96541_.f_91074_ == null || !this.f_96541_.f_91074_.m_6084_()
                || !(this.f_96541_.f_91074_.m_21120_(this.hand).m_41720_()
                instanceof JarLabelItem)
                || this.hand == InteractionHand.MAIN_HAND
                && this.f_96541_.f_91074_.m_150109_().f_35977_ != this.slot) {
            m_7379_();
        }
    }

    private int lastPage() {
        // Highest start column that still fills the grid to the end: 30 aspects give (30 - 21) / 5
        // = 1, showing indices 5 to 29; with 25 or fewer the quotient is 0 or negative and the
        // clamp keeps it 0.
        return Math.max(0, (this.aspects.size() - 21) / 5);
    }

    private Aspect hovered(double x, double y) {
        // The cast truncates toward zero, so a point just left of or above the grid would land in
        // cell 0; the bounds test below rejects it.
        int col = (int) (x - this.left - 10) / 16;
        int row = (int) (y - this.top - 10) / 16;
        // Cells are column-major, matching the draw loop: on page 1, column 2, row 1 gives 5 + 10
        // + 1 = 16.
        int index = this.page * 5 + col * 5 + row;
        return x >= this.left + 10 && x < this.left + 90
                && y >= this.top + 10 && y < this.top + 90
                && col < 5 && row < 5 && index < this.aspects.size()
                ? this.aspects.get(index) : null;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        Optional<PlayerKnowledge> knowledge = ClientKnowledge.snapshot();
        // Rebuilt every frame so newly learned aspects appear; every aspect passes when m_7500_ is
        // true, otherwise only known ones, and none without a player or a snapshot. Sorting by tag
        // keeps grid positions stable.
        this.aspects = TCAspects.catalog().all().stream()
                .filter(aspect -> this.f_96541_.f_91074_ != null
                        && (this.f_96541_.f_91074_.m_7500_()
                        || knowledge.map(state -> state.knows(aspect)).orElse(false)))
                .sorted(Comparator.comparing(Aspect::tag))
                .toList();
        // The list can shrink between frames, so the page is pulled back within range.
        this.page = Math.min(this.page, this.lastPage());
        this.m_280273_(graphics);
        graphics.m_280246_(1F, 1F, 1F, 1F);
        LegacyGui.blit(graphics, GUI, this.left, this.top, 0, 30, 96, 108);
        // Draws up to 25 icons starting at index page * 5; icon i sits in column i / 5 and row i %
        // 5.
        for (int i = 0; i < 25 && this.page * 5 + i < this.aspects.size(); i++) {
            Aspect aspect = this.aspects.get(this.page * 5 + i);
            int color = aspect.color();
            // Splits the packed RGB colour into 0..1 tint channels, e.g. 0xFF8000 gives 1, about
            // 0.5 and 0.
            graphics.m_280246_((color >> 16 & 255) / 255F, (color >> 8 & 255) / 255F,
                    (color & 255) / 255F, 1F);
            graphics.m_280163_(aspect.texture(), this.left + 10 + i / 5 * 16,
                    this.top + 10 + i % 5 * 16, 0F, 0F, 16, 16, 16, 16);
        }
        // Resets the tint so the arrows and later drawing are not coloured by the last icon.
        graphics.m_280246_(1F, 1F, 1F, 1F);
        if (this.page > 0) {
            LegacyGui.blit(graphics, GUI, this.left + 27, this.top + 91, 184, 208, 24, 8);
        }
        if (this.page < this.lastPage()) {
            LegacyGui.blit(graphics, GUI, this.left + 51, this.top + 91, 208, 208, 24, 8);
        }
        Aspect hovered = this.hovered(mouseX, mouseY);
        if (hovered != null) {
            graphics.m_280666_(this.f_96547_, List.of(
                    Component.m_237113_(hovered.displayName()).m_130940_(ChatFormatting.AQUA),
                    Component.m_237115_(hovered.descriptionKey()).m_130940_(ChatFormatting.GRAY),
                    Component.m_237115_("thaumcraft.label.one"),
                    Component.m_237115_("thaumcraft.label.all")), mouseX, mouseY);
        }
        super.m_88315_(graphics, mouseX, mouseY, partial);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button selects or pages; other buttons go to the default handling.
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        Aspect hovered = this.hovered(mouseX, mouseY);
        if (hovered != null) {
            // Sends the slot captured at open rather than the current one, plus the m_96638_()
            // flag read at click time.
            TCNetwork.CHANNEL.sendToServer(new JarLabelSelectPacket(
                    this.hand, this.slot, hovered.tag(), m_96638_()));
            return true;
        }
        // The click strip spans 10 pixels from the arrows' top, wider than the 8-pixel arrows; the
        // left half goes back and the right half forward, each clamped, and both consume the click
        // even at the ends.
        if (mouseY >= this.top + 91 && mouseY < this.top + 101) {
            if (mouseX >= this.left + 27 && mouseX < this.left + 51) {
                this.page = Math.max(0, this.page - 1);
                return true;
            }
            if (mouseX >= this.left + 51 && mouseX < this.left + 75) {
                this.page = Math.min(this.lastPage(), this.page + 1);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scroll) {
        // Negative scroll advances one page and any other value, zero included, goes back; the
        // result is clamped to 0..lastPage.
        this.page = Math.max(0, Math.min(this.lastPage(), this.page + (scroll < 0 ? 1 : -1)));
        return true;
    }
}
