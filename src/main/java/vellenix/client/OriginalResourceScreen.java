/*
 * Replaces the title screen while ResourceLoadingState.needsScreen() reports a resource problem.
 * It shows the wrapped details, a resource-directory box, and Retry, Copy, and either Quit or
 * Continue. Retry runs the download bootstrap on a worker thread and then waits on a reload. Once
 * both finish, it returns to the parent screen if no problem remains, or rebuilds otherwise. busy
 * and progress are shared between the render thread and those callbacks.
 */
package vellenix.client;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import vellenix.resources.OriginalDownloadBootstrap;
import vellenix.resources.ResourceLoadingState;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class OriginalResourceScreen extends Screen {
  private final Screen parent;
  private List<FormattedCharSequence> lines = List.of();
  private int scroll;
  private boolean busy;
  private volatile String progress = "";

  public OriginalResourceScreen(Screen parent) {
    super(Component.m_237113_("原版资源 / Original resources"));
    this.parent = parent;
  }

  @SubscribeEvent
  public static void opening(ScreenEvent.Opening event) {
    // The title screen is kept as parent, so Continue or a successful retry returns to it.
    if (event.getNewScreen() instanceof TitleScreen && ResourceLoadingState.needsScreen())
      event.setNewScreen(new OriginalResourceScreen(event.getNewScreen()));
  }

  @Override
  protected void m_7856_() {
    // Details wrap to the screen width minus margins, but never narrower than 150.
    this.lines = this.f_96547_.m_92923_(Component.m_237113_(ResourceLoadingState.details()),
        Math.max(150, this.f_96543_ - 48));
    EditBox path = this.m_142416_(new EditBox(this.f_96547_, 24, 52,
        this.f_96543_ - 48, 20, Component.m_237113_("资源文件夹 / Resource directory")));
    path.m_94199_(4096);
    path.m_94144_(FMLPaths.GAMEDIR.get().toAbsolutePath().resolve("thaumcraft").toString());
    path.m_94186_(false);
    int y = this.f_96544_ - 28;
    int buttonWidth = Math.min(140, (this.f_96543_ - 56) / 3);
    Button retry = this.m_142416_(Button.m_253074_(Component.m_237113_("重试 / Retry"), b -> retry())
        .m_252987_(20, y, buttonWidth, 20).m_253136_());
    // Reads busy each time the widgets are built, so Retry and Continue stay disabled during a
    // run.
    retry.f_93623_ = !this.busy;
    this.m_142416_(Button.m_253074_(Component.m_237113_("复制详情 / Copy"),
            b -> this.f_96541_.f_91068_.m_90911_(path.m_94155_() + "\n" + ResourceLoadingState.details()))
        .m_252987_(28 + buttonWidth, y, buttonWidth, 20).m_253136_());
    // When resources are missing, only Quit is offered; Continue, which accepts the warnings,
    // exists only when nothing is missing.
    if (ResourceLoadingState.missing())
      this.m_142416_(Button.m_253074_(Component.m_237113_("退出 / Quit"), b -> this.f_96541_.m_91395_())
          .m_252987_(36 + buttonWidth * 2, y, buttonWidth, 20).m_253136_());
    else {
      Button continueButton = this.m_142416_(Button.m_253074_(Component.m_237113_("继续 / Continue"), b -> {
        ResourceLoadingState.acceptWarnings();
        this.f_96541_.m_91152_(this.parent);
      }).m_252987_(36 + buttonWidth * 2, y, buttonWidth, 20).m_253136_());
      continueButton.f_93623_ = !this.busy;
    }
  }

  private void retry() {
    // Extra clicks during a run are ignored.
    if (this.busy) return;
    this.busy = true;
    this.progress = "正在检查与下载 / Checking and downloading…";
    this.m_232761_();
    // The worker writes progress while the render thread reads it, which is why the field is
    // volatile.
    CompletableFuture.runAsync(() -> OriginalDownloadBootstrap.retry(message -> this.progress = message))
        .whenComplete((ok, error) -> this.f_96541_.execute(() -> {
          if (error != null) ResourceLoadingState.failure(String.valueOf(error.getMessage()));
          this.f_96541_.m_91391_().whenComplete((reloaded, reloadError) -> this.f_96541_.execute(() -> {
            if (reloadError != null)
              ResourceLoadingState.failure("Resource reload: " + reloadError.getMessage());
            this.busy = false;
            this.progress = "";
            this.scroll = 0;
            if (!ResourceLoadingState.needsScreen()) this.f_96541_.m_91152_(this.parent);
            else this.m_232761_();
          }));
        }));
  }

  @Override
  public boolean m_6913_() {
    return false;
  }

  @Override
  public boolean m_6050_(double x, double y, double delta) {
    // Each wheel step scrolls three lines.
    int maxScroll = Math.max(0, this.lines.size() - (this.f_96544_ - 130) / this.f_96547_.f_92713_);
    this.scroll = Math.max(0, Math.min(maxScroll, this.scroll - (int) (delta * 3D)));
    return true;
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
    this.m_280273_(graphics);
    graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 12, 0xFFFFFF);
    // The headline checks busy first, then missing, and otherwise shows the hash-mismatch warning.
    graphics.m_280653_(this.f_96547_, Component.m_237113_(this.busy
        ? "正在检查、下载并重新加载资源…"
        : ResourceLoadingState.missing()
        ? "下载失败：可重试，或放入原版 JAR 后重试。"
        : "资源哈希与参考版本不同，请确认来源。"),
        this.f_96543_ / 2, 32, 0xFFCC66);
    graphics.m_280588_(20, 80, this.f_96543_ - 20, this.f_96544_ - 52);
    // Draws from the scroll index until the next line would reach height - 52.
    for (int i = this.scroll; i < this.lines.size() && 80 + (i - this.scroll) * this.f_96547_.f_92713_
        < this.f_96544_ - 52; i++) graphics.m_280648_(this.f_96547_, this.lines.get(i), 24,
        80 + (i - this.scroll) * this.f_96547_.f_92713_, 0xEEEEEE);
    graphics.m_280618_();
    if (this.busy) graphics.m_280488_(this.f_96547_, this.f_96547_.m_92834_(this.progress,
        this.f_96543_ - 40), 20, this.f_96544_ - 44, 0xFFFFFF);
    super.m_88315_(graphics, mouseX, mouseY, partial);
  }
}
