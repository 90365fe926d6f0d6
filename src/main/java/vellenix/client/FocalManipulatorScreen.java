/*
 * Screen where the player picks focus upgrades, sees their vis and experience cost, and starts
 * them. The background pass and every click first call gather, which rebuilds selection, rank,
 * queue, plan and the upgrade lists from the menu's current focus. With batching on, clicked
 * choices are appended to a queue that FocalUpgradePlan turns into a previewed result item.
 * Otherwise a single upgrade is toggled as selected. While the menu's size is nonzero, its rank,
 * upgrade and remaining vis take over and no choices are offered.
 */
package vellenix.client;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.content.FocalManipulatorBlockEntity;
import vellenix.content.FocalManipulatorMenu;
import vellenix.content.FocalUpgradePlan;
import vellenix.content.FocusUpgrade;
import vellenix.content.TCSounds;
import vellenix.content.WandFocusItem;
import vellenix.network.FocalBatchPacket;
import vellenix.network.TCNetwork;

import thaumcraft.api.wands.FocusUpgradeType;

public class FocalManipulatorScreen extends AbstractContainerScreen<FocalManipulatorMenu> {
    private static final ResourceLocation BACKGROUND = ResourceLocation.parse("thaumcraft:textures/gui/gui_wandtable.png");
    private static final ResourceLocation PARTICLES = ResourceLocation.parse("thaumcraft:textures/misc/particles.png");
    /**
     * Every 50 ms a sparkle moves by dx, dy and steps to its next frame. After 9 frames the
     * foreground pass removes it.
     */
    private static class Sparkle {
        float x, y, dx, dy, red, green, blue;
        long nextFrame;
        int frame;

        Sparkle(float x, float y, float dx, float dy, float red, float green, float blue) {
            this.x = x; this.y = y; this.dx = dx; this.dy = dy;
            this.red = red; this.green = green; this.blue = blue;
        }
    }
    /**
     * Holds a copy of the last focus seen, and a different stack resets the selection and the
     * queue.
     */
    private ItemStack previousFocus = ItemStack.f_41583_;
    private int selected = -1;
    /**
     * Holds the next upgrade rank: 0 with no focus, and -1 once all five ranks are filled.
     */
    private int rank;
    /**
     * Counts the upgrades already on the real focus, so applied entries from this index on are
     * queued previews.
     */
    private int installedCount;
    /**
     * Holds the upgrade ids queued in batch mode and the plan built from them. The plan is null
     * when nothing is queued or the queue cannot be planned.
     */
    private final List<Integer> queued = new ArrayList<>();private FocalUpgradePlan plan;
    private int experienceCost() {
        // Falls back to the price of one upgrade when batching is off or no plan exists.
        return f_97732_.batchEnabled() && plan != null ? plan.experience()
                : FocalUpgradePlan.experienceForCount(1);
    }
    private boolean affordable() {
        // The first player flag waives the cost entirely; otherwise the cost must not exceed
        // f_36078_.
        return f_96541_.f_91074_.m_150110_().f_35937_
                || experienceCost() <= f_96541_.f_91074_.f_36078_;
    }
    private List<FocusUpgrade> choices = List.of();
    private List<FocusUpgrade> applied = List.of();
    private final List<Sparkle> sparkles = new ArrayList<>();
    private long nextSparkle;
    private int visScroll;
    /**
     * Keeps the cost shown by the last background pass, which visLine reads for the vis panel and
     * its tooltip.
     */
    private AspectAmounts displayedCost = new AspectAmounts();

    public FocalManipulatorScreen(FocalManipulatorMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97726_ = 192;
        f_97727_ = 233;
    }

    private void gather() {
        ItemStack stack = f_97732_.focus();
        if (!ItemStack.m_41728_(stack, previousFocus)) {
            selected = -1;
            queued.clear();
            previousFocus = stack.m_41777_();
        }
        if (!f_97732_.batchEnabled()) queued.clear();
        ArrayList<FocusUpgrade> done = new ArrayList<>();
        plan = null;
        if (stack.m_41720_() instanceof WandFocusItem focus) {
            installedCount = focus.nextRank(stack) - 1;
            ItemStack preview = stack;
            // While an upgrade runs, the menu's queue replaces the local one so that the running
            // batch is shown.
            if (f_97732_.size() > 0) {
                queued.clear();
                queued.addAll(f_97732_.queue());
            }
            if (!queued.isEmpty()) {
                plan = FocalUpgradePlan.create(stack, queued, f_96541_.f_91074_);
                // A queue the plan rejects is dropped. Otherwise the steps below read the
                // previewed result instead of the real stack.
                if (plan == null) queued.clear(); else preview = plan.result();
            }
            rank = focus.nextRank(preview);
            for (short id : focus.appliedUpgrades(preview)) {
                // The applied list ends at the first -1 id.
                if (id == -1) break;
                FocusUpgrade.byId(id).ifPresent(done::add);
            }
            ItemStack candidate = preview;
            // Nothing is offered past rank 5, and each upgrade must pass both the focus's check
            // and FocusUpgradeType's.
            choices = rank > 5 ? List.of() : focus.availableUpgrades(candidate, rank).stream()
                    .filter(upgrade -> focus.canApplyUpgrade(candidate, f_96541_.f_91074_, upgrade, rank)
                            && FocusUpgradeType.canApply(upgrade, candidate, f_96541_.f_91074_, rank))
                    .toList();
            if (!queued.isEmpty()) {
                // Choices and the applied list use the preview, but rank goes back to the first
                // queued rank. For example, with 2 installed and 2 queued, choices are for rank 5
                // while rank becomes 3.
                selected = queued.get(queued.size() - 1);
                rank = installedCount + 1;
            }
            else if (rank > 5) rank = -1;
        } else {
            rank = 0;
            installedCount = 0;
            choices = List.of();
            selected = -1;
            queued.clear();
        }
        applied = List.copyOf(done);
        // A running upgrade takes its rank and selection from the menu and offers no choices.
        if (f_97732_.size() > 0) {
            rank = f_97732_.rank();
            selected = f_97732_.upgrade();
            choices = List.of();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, partial);
        m_280072_(graphics, mouseX, mouseY);
        // These rectangles must match the ones in the background pass and in the click handler.
        for (int i = 0; i < choices.size(); i++) {
            if (inside(mouseX, mouseY, 48 + i * 16, 104, 16, 16)) tooltip(graphics, choices.get(i), mouseX, mouseY);
        }
        for (int i = 0; i < applied.size(); i++) {
            if (inside(mouseX, mouseY, 56 + i * 16, 32, 16, 16)) tooltip(graphics, applied.get(i), mouseX, mouseY);
        }
        if (selected >= 0) {
            if (inside(mouseX, mouseY, 108, 58, 36, 16)) graphics.m_280557_(f_96547_,
                    Component.m_237115_("wandtable.text2"), mouseX, mouseY);
            if (f_97732_.size() == 0 && affordable() && inside(mouseX, mouseY, 48, 88, 96, 8)) graphics.m_280557_(f_96547_,
                    Component.m_237115_("wandtable.text3"), mouseX, mouseY);
        }
        if (inside(mouseX, mouseY, 48, 48, 37, 36)) {
            ArrayList<FormattedCharSequence> lines = new ArrayList<>();
            lines.add(Component.m_237115_("thaumcraft.focal.stored_vis").m_7532_());
            AspectAmounts stored = f_97732_.stored();
            for (Aspect aspect : f_97732_.primals())
                lines.add(Component.m_237113_(visLine(aspect, stored))
                        .m_130938_(style -> style.m_178520_(aspect.color())).m_7532_());
            graphics.m_280245_(f_96547_, lines, mouseX, mouseY);
        }
    }

    private String visLine(Aspect aspect, AspectAmounts stored) {
        DecimalFormat format = new DecimalFormat("0.#");
        // Amounts are in hundredths: a stored 250 prints as 2.5, and with a shown cost of 100 the
        // line reads "1/2.5".
        String value = format.format(stored.amount(aspect) / 100.0f);
        if (!displayedCost.isEmpty())
            value = format.format(displayedCost.amount(aspect) / 100.0f) + "/" + value;
        return aspect.displayName() + " " + value;
    }

    @Override
    public boolean m_6050_(double x, double y, double delta) {
        if (inside(x, y, 48, 48, 37, 36)) {
            // Scrolling up lowers the offset, which is clamped to 0..primals−6; with 8 primals it
            // stays within 0..2.
            visScroll = Math.max(0, Math.min(Math.max(0, f_97732_.primals().size() - 6),
                    visScroll - (int) Math.signum(delta)));
            return true;
        }
        return super.m_6050_(x, y, delta);
    }

    private void tooltip(GuiGraphics graphics, FocusUpgrade upgrade, int mouseX, int mouseY) {
        ArrayList<FormattedCharSequence> lines = new ArrayList<>();
        lines.add(Component.m_237115_(upgrade.nameKey())
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.UNDERLINE).m_7532_());
        lines.addAll(f_96547_.m_92923_(Component.m_237115_(upgrade.descriptionKey()),
                Math.max(90, f_96543_ - f_97735_ - f_97726_ + 16)));
        graphics.m_280245_(f_96547_, lines, f_97735_ + f_97726_ - 36, f_97736_ + 24);
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partial, int mouseX, int mouseY) {
        gather();
        LegacyGui.blit(graphics, BACKGROUND, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        for (int i = 0; i < choices.size(); i++) {
            if (selected == choices.get(i).id)
                LegacyGui.blit(graphics, BACKGROUND, f_97735_ + 48 + i * 16, f_97736_ + 104, 200, 0, 16, 16);
            icon(graphics, choices.get(i), 48 + i * 16, 104);
        }
        for (int i = 0; i < applied.size(); i++) {
            if (i >= installedCount)
                graphics.m_280509_(f_97735_ + 56 + i * 16, f_97736_ + 32, f_97735_ + 72 + i * 16, f_97736_ + 48, 0x803799ba);
            icon(graphics, applied.get(i), 56 + i * 16, 32);
        }
        Optional<FocusUpgrade> option = FocusUpgrade.byId(selected);
        // Cost priority is the remaining vis of a running upgrade, then the batch plan, then the
        // selected upgrade at this rank, else nothing.
        AspectAmounts amounts = f_97732_.size() > 0 ? f_97732_.remaining() : plan != null ? plan.cost()
                : rank > 0 && option.isPresent() ? FocalManipulatorBlockEntity.cost(option.get(), rank)
                        : new AspectAmounts();
        displayedCost = amounts;
        if (rank > 0 && option.isPresent()) {
            int xp = experienceCost();
            if (f_97732_.size() == 0 && affordable()) LegacyGui.blit(graphics, BACKGROUND, f_97735_ + 48, f_97736_ + 88, 8, 240, 96, 8);
            LegacyGui.blit(graphics, BACKGROUND, f_97735_ + 108, f_97736_ + 59, 200, 16, 16, 16);
            graphics.m_280488_(f_96547_, Integer.toString(xp), f_97735_ + 125, f_97736_ + 64,
                    affordable() ? 0x99ff8d : 0xf67278);
            int offset = 0;
            for (Aspect aspect : amounts.alphabetical()) {
                int color = aspect.color();
                if (f_97732_.size() > 0) {
                    // A segment is amount·96/size, computed in long, and capped at the bar space
                    // left. For example, with size 400 an amount of 200 fills 48 pixels.
                    int length = Math.max(0, Math.min(96 - offset, (int) (amounts.amount(aspect) * 96L / f_97732_.size())));
                    graphics.m_280246_((color >> 16 & 255) / 255.0f, (color >> 8 & 255) / 255.0f,
                            (color & 255) / 255.0f, 0.9f);
                    LegacyGui.blit(graphics, BACKGROUND, f_97735_ + 48 + offset, f_97736_ + 88, 112 + offset, 240, length, 8);
                    graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
                    offset += length;
                    // There is one chance in 66 per aspect per frame. Over nine steps dx and dy
                    // carry the sparkle from the bar end at y 92 to x 46+rank·16, y 38.
                    if (f_96541_.f_91073_.f_46441_.m_188503_(66) == 0) {
                        sparkles.add(new Sparkle(48 + offset, 92.0f,
                                (46 + rank * 16 - 48 - offset) / 9.0f, -6.0f, (color >> 16 & 255) / 255.0f,
                                (color >> 8 & 255) / 255.0f, (color & 255) / 255.0f));
                    }
                }
            }
        }
        AspectAmounts stored = f_97732_.stored();
        int row = 0;
        // Shows six primals starting at the scroll offset, placed 5 pixels apart.
        for (Aspect aspect : f_97732_.primals().stream().skip(visScroll).limit(6).toList()) {
            String line = visLine(aspect, stored);
            // Scales the line to fit 36 pixels, never above half size; a 90-pixel line gets 0.4.
            float scale = Math.min(0.5f, 36.0f / f_96547_.m_92895_(line));
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(f_97735_ + 49, f_97736_ + 53 + row++ * 5, 0.0f);
            graphics.m_280168_().m_85841_(scale, scale, scale);
            graphics.m_280488_(f_96547_, line, 0, 0, aspect.color());
            graphics.m_280168_().m_85849_();
        }
        long now = System.currentTimeMillis();
        if (rank > 0 && now > nextSparkle) {
            RandomSource random = f_96541_.f_91073_.f_46441_;
            // Ambient sparkles come every 10–209 ms during an upgrade and every 500–699 ms
            // otherwise, placed near the applied slot for the current rank.
            nextSparkle = now + (f_97732_.size() > 0 ? 10 : 500) + random.m_188503_(200);
            sparkles.add(new Sparkle(42 + rank * 16 + random.m_188503_(12), 34 + random.m_188503_(12),
                    0, 0, 0.5f + random.m_188501_() * 0.4f, 1.0f - random.m_188501_() * 0.4f,
                    1.0f - random.m_188501_() * 0.4f));
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        long now = System.currentTimeMillis();
        for (Sparkle sparkle : sparkles) {
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(sparkle.x, sparkle.y, 200.0f);
            graphics.m_280246_(sparkle.red, sparkle.green, sparkle.blue, 0.9f);
            // The frame picks a 16-pixel column at v 112 of the particle sheet, drawn 8×8 and
            // centred on the position.
            LegacyGui.blit(graphics, PARTICLES, -4, -4, 8, 8, sparkle.frame * 16, 112, 16, 16, 256, 256);
            graphics.m_280246_(1.0f, 1.0f, 1.0f, 1.0f);
            graphics.m_280168_().m_85849_();
            if (now > sparkle.nextFrame) {
                sparkle.frame++;
                sparkle.nextFrame = now + 50;
                sparkle.x += sparkle.dx;
                sparkle.y += sparkle.dy;
            }
        }
        // Removal happens after the loop, so the list is not changed while it is being iterated.
        sparkles.removeIf(sparkle -> sparkle.frame >= 9);
    }

    private void icon(GuiGraphics graphics, FocusUpgrade upgrade, int x, int y) {
        LegacyGui.blit(graphics, upgrade.texture(), f_97735_ + x, f_97736_ + y, 0.0f, 0.0f, 16, 16, 16, 16);
    }

    private boolean inside(double x, double y, int left, int top, int width, int height) {
        // Edges are half-open and measured from f_97735_, f_97736_.
        return x >= f_97735_ + left && x < f_97735_ + left + width
                && y >= f_97736_ + top && y < f_97736_ + top + height;
    }

    @Override
    public boolean m_6375_(double x, double y, int button) {
        // Rebuilding the state first makes the click act on the current focus and queue.
        gather();
        if (f_97732_.size() == 0 && selected >= 0 && rank > 0 && affordable()
                && inside(x, y, 48, 88, 96, 8)) {
            if (f_97732_.batchEnabled()) {
                // Without a plan the click is consumed and nothing is sent.
                if (plan == null) return true;
                TCNetwork.CHANNEL.sendToServer(new FocalBatchPacket(
                        f_97732_.f_38840_, f_97732_.focus().m_41777_(), List.copyOf(queued)));
            }
            else f_96541_.f_91072_.m_105208_(f_97732_.f_38840_, selected);
            clickSound();
            return true;
        }
        if (f_97732_.size() == 0 && f_97732_.batchEnabled()) {
            for (int i = installedCount; i < applied.size(); i++) if (inside(x, y, 56 + i * 16, 32, 16, 16)) {
                // Clicking a queued preview cuts the queue from that entry on. For example, with 2
                // installed, slot 3 clears queue index 1 and everything after it.
                queued.subList(i - installedCount, queued.size()).clear();
                selected = -1;
                clickSound();
                return true;
            }
        }
        if (f_97732_.size() == 0) {
            for (int i = 0; i < choices.size(); i++) {
                if (inside(x, y, 48 + i * 16, 104, 16, 16)) {
                    // Batch mode appends the id, while single mode toggles the selection.
                    if (f_97732_.batchEnabled()) queued.add(choices.get(i).id);
                    else selected = selected == choices.get(i).id ? -1 : choices.get(i).id;
                    clickSound();
                    return true;
                }
            }
        }
        return super.m_6375_(x, y, button);
    }

    private void clickSound() {
        f_96541_.f_91074_.m_5496_(TCSounds.CAMERA_CLACK.get(), 0.4f, 1.0f);
    }
}
