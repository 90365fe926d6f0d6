/*
 * A client screen for browsing items, blocks and entities, editing their aspect values as drafts
 * in EditorViewModel, and uploading those drafts to the server. Everything is drawn on a fixed
 * 800×600 canvas that is scaled and centred in the window. Each render rebuilds the clicks and
 * cells hit lists, so the input handlers act on whatever was last drawn. Edits go through set,
 * clear or a press-and-type sequence finished by commit, and each writes one map per key into
 * model.drafts. save sends the encoded drafts in frames tagged with the session token, and the
 * static result callback clears the drafts when the server reports success.
 */
package vellenix.client;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;

import org.lwjgl.glfw.GLFW;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.EditorAspectLayout;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.editor.EditorNavigation;
import vellenix.aspect.editor.EditorUpload;
import vellenix.network.AspectEditorOpen;
import vellenix.network.AspectEditorResult;
import vellenix.network.AspectEditorSave;
import vellenix.network.TCNetwork;

public class AspectEditorScreen extends Screen {
  /**
   * Logical canvas size. All drawing and hit tests use these coordinates, which are mapped to the
   * window through scale, ox and oy.
   */
  private static final int W = 800, H = 600;
  /**
   * Indexed by model.view(t).status(). Index 3 is the undefined state that Tab navigation looks
   * for, and filter cycles through -1 (all) and then 0..4.
   */
  private static final String[] STATES = { "已定义", "由标签定义", "由配方定义", "未定义", "由高级要素推导定义" };
  /**
   * Parallel to STATES: the background colour of a browser entry with that status.
   */
  private static final int[] COLORS = { 0x99407045, 0x993d638e, 0x998c793c, 0x997a4148, 0x99d17a24 };
  /**
   * Labels for the sort index passed to EditorAspectLayout.rows. sort wraps modulo 6, which
   * matches this length.
   */
  private static final String[] MODES = { "原版顺序", "原版倒序", "按阶数升序", "按阶数降序", "按阶数分类", "按阶数分类·倒序" };
  /**
   * A clickable area registered during render. The bounds are half-open, so a point on a shared
   * edge hits only one of two touching buttons.
   */
  private record Click(int x, int y, int w, int h, Runnable action) {
    boolean hit(double px, double py) { return px >= x && px < x + w && py >= y && py < y + h; }
  }
  /**
   * An aspect slot with the same fixed 44×23 size that drawAspect paints.
   */
  private record Cell(Aspect aspect, int x, int y) {
    boolean hit(double px, double py) { return px >= x && px < x + 44 && py >= y && py < y + 23; }
  }
  /**
   * Session token from the open packet. result ignores replies carrying another token, and every
   * save frame sends it.
   */
  private final UUID token;
  private final EditorViewModel model = new EditorViewModel();
  /**
   * clicks and cells are cleared at the start of each render and refilled while drawing.
   */
  private final List<Click> clicks = new ArrayList<>();
  private final List<Cell> cells = new ArrayList<>();
  /**
   * Targets that pass both the search text and the status filter, rebuilt by refresh.
   */
  private List<EditorViewModel.Target> filtered = List.of();
  private EditorViewModel.Target selected, hovered;
  private EditBox search, name;
  /**
   * holdAspect, holdKey and holdBase record a press-and-type edit: the aspect, the draft key and a
   * copy of the values at press time. commit writes under holdKey even if the selection has
   * changed since.
   */
  private String defaultName, tag, message = "", holdAspect, holdKey;
  private Map<String, Integer> holdBase;
  /**
   * filter -1 means no status filter. dataVersion starts at -1 so the first ready data always
   * triggers an invalidate. queryDelay counts calls down before the search reruns.
   */
  private int filter = -1, sort, aspectPage, valuePage, row, tagRow, dataVersion = -1, ticks, queryDelay, holdValue;
  private boolean typed, icons, tagOpen, saving, help;
  /**
   * mx and my hold the pointer in canvas coordinates, not window pixels.
   */
  private double scale = 1, ox, oy, mx, my;
  private boolean draggingBrowser;
  /**
   * Distance from the thumb top to the grab point, so the thumb does not jump under the pointer.
   */
  private double browserDragOffset;

  public AspectEditorScreen(AspectEditorOpen packet) { super(Component.m_237113_("要素编辑器")); token = packet.token(); defaultName = packet.defaultName(); }
  public static void open(AspectEditorOpen p) { Minecraft.m_91087_().m_91152_(new AspectEditorScreen(p)); }
  /**
   * Handles the server's save reply. If the open screen is another editor session, the message
   * goes to the player's chat instead.
   */
  public static void result(AspectEditorResult p) {
    Minecraft mc = Minecraft.m_91087_();
    if (mc.f_91080_ instanceof AspectEditorScreen s && s.token.equals(p.token())) {
      s.saving = false; s.message = p.message();
      // On success the model is invalidated so the views recompute from reloaded data. The name
      // box is emptied and its hint becomes the next default name.
      if (p.success()) { s.model.drafts.clear(); s.model.invalidate(); s.defaultName = p.nextName(); s.name.m_94144_(""); s.name.m_257771_(Component.m_237113_(s.defaultName)); s.refresh(); }
    } else if (mc.f_91074_ != null) mc.f_91074_.m_213846_(Component.m_237113_(p.message()));
  }
  /**
   * Can run more than once. The box text is read before the boxes are replaced, so typed text
   * survives a rebuild.
   */
  @Override protected void m_7856_() {
    String q = search == null ? "" : search.m_94155_(), n = name == null ? "" : name.m_94155_();
    // Example: in a 1608×1208 window, scale = min(1600/800, 1200/600) = 2, and ox = (1608 −
    // 1600)/2 = 4.
    scale = Math.min((f_96543_ - 8.0) / W, (f_96544_ - 8.0) / H);
    ox = (f_96543_ - W * scale) / 2; oy = (f_96544_ - H * scale) / 2;
    search = new EditBox(f_96547_, 18, 49, 270, 18, Component.m_237113_("搜索物品、方块、实体"));
    search.m_94199_(160); search.m_94182_(false); search.m_94144_(q); search.m_257771_(Component.m_237113_("搜索物品 / 方块 / 实体"));
    // Each keystroke only sets queryDelay to 4, so refresh runs after four undisturbed calls of
    // the periodic method. The browser also returns to its top row.
    search.m_94151_(v -> { queryDelay = 4; row = 0; draggingBrowser = false; }); m_142416_(search);
    name = new EditBox(f_96547_, 110, 576, 426, 18, Component.m_237113_("数据包名称"));
    name.m_94199_(64); name.m_94182_(false); name.m_94144_(n); name.m_257771_(Component.m_237113_(defaultName)); m_142416_(name); refresh();
  }
  private boolean textFocus() { return search.m_93696_() || name.m_93696_(); }
  private Map<String, Integer> values() { return selected == null ? Map.of() : model.values(selected, tag); }
  /**
   * Draft key. Example: kind "item" with id "minecraft:stone" gives "item:minecraft:stone"; with
   * tag "forge:ores" it gives "item_tag:forge:ores".
   */
  private String key() { return selected == null ? null : selected.kind() + (tag == null ? ":" + selected.id() : "_tag:" + tag); }
  /**
   * Commits first, so a pending typed value lands on the old target rather than the new one.
   */
  private void select(EditorViewModel.Target t) { commit(); selected = t; tag = null; tagOpen = false; tagRow = 0; valuePage = 0; }
  private void refresh() {
    if (search == null) return;
    String q = search.m_94155_().strip().toLowerCase(Locale.ROOT); Set<Item> ids = null;
    // If the JEI search throws, ids stays null and items fall back to substring matching on their
    // id.
    if (!q.isEmpty() && EditorSearch.search != null) try { ids = EditorSearch.search.apply(q); } catch (RuntimeException ex) { message = "JEI 搜索异常，暂按 ID 搜索"; }
    List<EditorViewModel.Target> out = new ArrayList<>();
    // Items match through the JEI item set when present, other kinds through
    // EditorNavigation.matchesNonItem. With a status filter set, nothing passes until
    // ClientItemAspects is ready.
    for (EditorViewModel.Target t : model.targets) if ((q.isEmpty() || (t.kind().equals("item") ? ids != null ? ids.contains(t.stack().m_41720_()) : t.id().contains(q) : EditorNavigation.matchesNonItem(q, t.key(), t.name().getString()))) && (filter < 0 || ClientItemAspects.ready() && model.view(t).status() == filter)) out.add(t);
    filtered = out; row = Math.max(0, Math.min(row, maxRow()));
  }
  private int columns() { return icons ? 8 : 1; } private int visibleRows() { return icons ? 13 : 19; }
  /**
   * Example: 100 targets in icon mode need ceil(100/8) = 13 rows, so maxRow = 13 − 13 = 0. In list
   * mode it is 100 − 19 = 81.
   */
  private int maxRow() { return Math.max(0, (filtered.size() + columns() - 1) / columns() - visibleRows()); }
  private int browserThumbHeight() { return EditorNavigation.thumbHeight(visibleRows(), maxRow(), 434); }
  /**
   * Maps row linearly onto the 434-pixel track. Example: thumb height 34, maxRow 81, row 40 gives
   * 105 + 400·40/81 = 302.
   */
  private int browserThumbY() { return 105 + (maxRow() == 0 ? 0 : (434 - browserThumbHeight()) * row / maxRow()); }
  private void dragBrowser(double pointerY) {
    row = EditorNavigation.dragRow(pointerY, browserDragOffset, 105, 434, browserThumbHeight(), maxRow());
  }
  /**
   * When the server data version changes, cached views are invalidated and the filter is rerun,
   * because statuses may now differ.
   */
  @Override public void m_86600_() { super.m_86600_(); search.m_94120_(); name.m_94120_(); ticks++; if (queryDelay > 0 && --queryDelay == 0) refresh(); if (ClientItemAspects.ready() && dataVersion != ClientItemAspects.version()) { dataVersion = ClientItemAspects.version(); model.invalidate(); refresh(); } }
  private void button(GuiGraphics g, int x, int y, int w, int h, String label, Runnable r) { button(g, x, y, w, h, label, r, true); }
  /**
   * A disabled button is painted but never added to clicks, so it cannot be triggered.
   */
  private void button(GuiGraphics g, int x, int y, int w, int h, String label, Runnable r, boolean enabled) { Click c = new Click(x, y, w, h, r); boolean hover = c.hit(mx, my); g.m_280509_(x, y, x + w, y + h, !enabled ? 0xff272c35 : hover ? 0xff536279 : 0xff333f50); g.m_280653_(f_96547_, Component.m_237113_(label), x + w / 2, y + (h - 8) / 2, !enabled ? 0xff6e7680 : 0xffe4e9ee); if (enabled) clicks.add(c); }
  private void text(GuiGraphics g, String s, int x, int y, int w, int c) { g.m_280056_(f_96547_, f_96547_.m_92834_(s, w), x, y, c, false); }
  @Override public void m_88315_(GuiGraphics g, int sx, int sy, float pt) {
    // The pose is pushed, translated and scaled here, and popped at the end of the render method.
    mx = (sx - ox) / scale; my = (sy - oy) / scale; clicks.clear(); cells.clear(); hovered = null; help = false; g.m_280509_(0, 0, f_96543_, f_96544_, 0x88000000); g.m_280168_().m_85836_(); g.m_280168_().m_85837_(ox, oy, 0); g.m_280168_().m_85841_((float) scale, (float) scale, 1);
    g.m_280509_(0, 0, W, H, 0xf0191d25); g.m_280509_(10, 40, 296, 562, 0xff222833); g.m_280509_(304, 40, 790, 353, 0xff222833); g.m_280509_(304, 359, 790, 562, 0xff222833);
    text(g, "要素编辑器", 14, 15, 220, 0xffedf0f5); text(g, saving ? "正在保存并重载数据包…" : !ClientItemAspects.ready() ? "正在等待服务器要素数据…" : message, 310, 17, 470, 0xffadbed4);
    g.m_280509_(14, 45, 292, 71, 0xff111720); button(g, 14, 77, 160, 21, filter < 0 ? "筛选：全部" : "筛选：" + STATES[filter], () -> { filter = filter == STATES.length - 1 ? -1 : filter + 1; row = 0; refresh(); }); button(g, 180, 77, 112, 21, icons ? "浏览：图标" : "浏览：列表", () -> { icons = !icons; row = 0; });
    // Example: in icon mode with row 0, i = 9 gives ii = 9, x = 14 + 1·34 = 48 and y = 105 + 1·32
    // = 137. Hovered is whichever entry lies under the pointer.
    int step = icons ? 32 : 23; for (int i = row * columns(); i < Math.min(filtered.size(), (row + visibleRows()) * columns()); i++) { var t = filtered.get(i); int ii = i - row * columns(), x = 14 + ii % columns() * 34, y = 105 + ii / columns() * step, w = icons ? 30 : 272; Click c = new Click(x, y, w, step - 2, () -> select(t)); int color = ClientItemAspects.ready() ? COLORS[model.view(t).status()] : 0xff303744; g.m_280509_(x, y, x + w, y + step - 2, color); if (t == selected) { g.m_280509_(x, y, x + 2, y + step - 2, 0xffedf2fa); g.m_280509_(x + w - 2, y, x + w, y + step - 2, 0xffedf2fa); } EditorIcons.draw(g, t, x + (icons ? 7 : 3), y + (icons ? 6 : 2)); if (!icons) text(g, (t.kind().equals("item") ? "" : "[" + t.typeLabel() + "] ") + t.name().getString(), x + 24, y + 7, 244, 0xffebedf3); clicks.add(c); if (c.hit(mx, my)) hovered = t; }
    text(g, filtered.size() + " 项 · 滚轮 / 拖动滚动条", 15, 547, 274, 0xffa7b1c0); g.m_280509_(288, 105, 295, 539, 0xff121820); g.m_280509_(288, browserThumbY(), 295, browserThumbY() + browserThumbHeight(), draggingBrowser ? 0xffa8bdd8 : 0xff7889a0);
    button(g, 312, 47, 228, 22, "排序：" + MODES[sort], () -> { sort = (sort + 1) % 6; aspectPage = 0; });
    // Ten aspect rows per page. aspectPage is clamped in case a new sort yields fewer rows.
    List<List<Aspect>> rows = EditorAspectLayout.rows(TCAspects.catalog(), sort, 10); int rowPages = Math.max(1, (rows.size() + 9) / 10); aspectPage = Math.min(aspectPage, rowPages - 1); button(g, 622, 47, 30, 22, "<", () -> aspectPage = Math.max(0, aspectPage - 1), aspectPage > 0); text(g, (aspectPage + 1) + " / " + rowPages, 665, 54, 70, 0xffb9c5d6); button(g, 748, 47, 30, 22, ">", () -> aspectPage = Math.min(rowPages - 1, aspectPage + 1), aspectPage + 1 < rowPages); Map<String, Integer> current = values(); for (int r = aspectPage * 10; r < Math.min(rows.size(), aspectPage * 10 + 10); r++) for (int c = 0; c < rows.get(r).size(); c++) drawAspect(g, rows.get(r).get(c), 312 + c * 46, 80 + (r % 10) * 24, current);
    button(g, 679, 326, 99, 21, "⊘ 无要素", this::clear, editable()); AspectTooltips.draw(g, f_96547_, new AspectTooltips.Cell("_empty", ""), 657, 329);
    // Solidify stores the computed values under selected.key(), not key(). It is offered only
    // while no tag is being edited and the status allows it.
    if (selected != null) { EditorIcons.draw(g, selected, 313, 368); text(g, selected.name().getString(), 338, 367, 237, 0xffedf0f6); text(g, selected.id(), 338, 382, 440, 0xff9cabbe); button(g, 580, 364, 198, 22, selected.kind().equals("entity") ? "实体类型（无标签）" : tag == null ? "标签：未选择" : "#" + f_96547_.m_92834_(tag, 174), () -> tagOpen = !tagOpen, !saving && !selected.kind().equals("entity")); button(g, 312, 399, 150, 20, "清空（X）", this::clear, editable()); button(g, 470, 399, 308, 20, "将当前计算结果固化为直接定义", () -> { model.put(selected.key(), model.view(selected).values()); tag = null; refresh(); }, editable() && tag == null && EditorViewModel.canSolidify(model.view(selected).status()));
      // Shows only aspects present in current, 50 per page in a 10×5 grid. Example: i = 57 is on
      // page 1 at x = 312 + 7·46 = 634 and y = 425 + (5 % 5)·24 = 425.
      List<Aspect> used = TCAspects.catalog().all().stream().filter(a -> current.containsKey(a.tag())).toList(); int valuePages = Math.max(1, (used.size() + 49) / 50); valuePage = Math.min(valuePage, valuePages - 1); for (int i = valuePage * 50; i < Math.min(used.size(), valuePage * 50 + 50); i++) drawAspect(g, used.get(i), 312 + i % 10 * 46, 425 + i / 10 % 5 * 24, current); if (current.isEmpty()) { AspectTooltips.draw(g, f_96547_, new AspectTooltips.Cell("_empty", ""), 318, 432); text(g, "无要素", 342, 438, 220, 0xffa4b0bf); }
      text(g, (tag == null ? STATES[model.view(selected).status()] : "编辑标签 #" + tag) + (model.drafts.containsKey(key()) ? " · 未保存" : ""), 312, 550, 338, 0xffb3c0d1); if (valuePages > 1) { button(g, 700, 545, 28, 15, "<", () -> valuePage = Math.max(0, valuePage - 1)); button(g, 749, 545, 28, 15, ">", () -> valuePage = Math.min(valuePages - 1, valuePage + 1)); }
    } else text(g, "从左侧选择物品、技术性方块或实体", 322, 378, 440, 0xffb6c2d1);
    // help is recomputed here each frame and decides which tooltip wins below.
    g.m_280509_(10, 568, 790, 596, 0xff252c38); text(g, "数据包名称", 16, 580, 90, 0xffcad3df); g.m_280509_(105, 573, 541, 593, 0xff111720); button(g, 551, 573, 96, 21, "保存（" + model.drafts.size() + "）", this::save, !saving && ClientItemAspects.ready() && !model.drafts.isEmpty()); button(g, 654, 573, 96, 21, "退出", this::m_7379_, !saving); button(g, 758, 573, 27, 21, "?", () -> {}); help = mx >= 758 && mx < 785 && my >= 573 && my < 594;
    // The widgets get canvas coordinates. Tooltip priority: help, then the hovered browser entry,
    // then the hovered aspect cell. None show while the tag list is open.
    super.m_88315_(g, (int) mx, (int) my, pt); if (tagOpen && selected != null) renderTags(g); if (holdAspect != null && typed) text(g, "输入：" + holdValue + " · 松开左键生效", 312, 340, 330, 0xffffd987); if (help) tooltip(g, List.of("管理员要素编辑器（物品 / 方块 / 实体 / 标签，无 NBT 条件）", "左键选中目标；标签按钮选择编辑目标。", "悬浮要素：滚轮 ±1，右键删除；直接按数字设置一位数。", "按住左键并输入数字：多位数，松开左键生效（0–10000）。", "Q W E A S D Z 对应 4 5 6 7 8 9 0；输入框有焦点时不触发。", "X：明确清空；⊘：明确无要素，仍算已定义。", "Tab：下一项；Shift+Tab：下一未定义项；", "Ctrl+Tab：下一未定义或推导项（当前搜索结果内循环）。", "配方/高级推导均可固化；橙色表示高级要素推导。", "物品直接定义优先于标签；标签修改会影响所有匹配成员。", "方块和实体可按中文名称或 ID 搜索；拖动左侧滚动条翻阅。", "实体用屏障图标显示；编辑值统一覆盖该类型的各个变体。", "修改只进入草稿，保存才写入存档数据包并重载生效。", "未命名使用玩家名+编号；后保存的同一目标覆盖先前保存。", "保存时请等待服务端反馈；退出时可取消丢弃未保存草稿。")); else if (!tagOpen && hovered != null) targetTooltip(g, hovered); else if (!tagOpen) { Cell c = hoverCell(); if (c != null) tooltip(g, List.of(c.aspect.displayName(), Component.m_237115_(c.aspect.descriptionKey()).getString(), "阶数：" + EditorAspectLayout.tier(c.aspect, TCAspects.catalog()), "数量：" + current.getOrDefault(c.aspect.tag(), 0))); } g.m_280168_().m_85849_();
  }
  /**
   * Row 0 means "no tag", so total is tags + 1, with seven rows visible. The z-offset of 450 puts
   * the list above the panels. Choosing a row commits before switching the tag.
   */
  private void renderTags(GuiGraphics g) { int total = selected.tags().size() + 1; tagRow = Math.max(0, Math.min(tagRow, Math.max(0, total - 7))); g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 450); g.m_280509_(572, 389, 789, 552, 0xff111720); for (int ii = tagRow; ii < Math.min(total, tagRow + 7); ii++) { int i = ii; String value = i == 0 ? null : selected.tags().get(i - 1); int y = 392 + (i - tagRow) * 22; button(g, 577, y, 206, 20, value == null ? "未选择（编辑物品/方块）" : "#" + f_96547_.m_92834_(value, 188), () -> { commit(); tag = value; tagOpen = false; valuePage = 0; }); } g.m_280168_().m_85849_(); }
  private void drawAspect(GuiGraphics g, Aspect a, int x, int y, Map<String, Integer> values) { Cell c = new Cell(a, x, y); cells.add(c); g.m_280509_(x, y, x + 44, y + 23, c.hit(mx, my) ? 0xff49556a : 0xff2b3443); AspectTooltips.draw(g, f_96547_, new AspectTooltips.Cell(a.tag(), values.containsKey(a.tag()) ? Integer.toString(values.get(a.tag())) : ""), x + 12, y + 3); }
  private void tooltip(GuiGraphics g, List<String> lines) { tooltipBox(g, lines.stream().<Component>map(Component::m_237113_).toList(), Map.of()); }
  private void tooltipBox(GuiGraphics g, List<Component> lines, Map<String, Integer> values) {
    List<FormattedCharSequence> wrapped = new ArrayList<>();
    lines.forEach(c -> wrapped.addAll(f_96547_.m_92923_(c, help ? 470 : 280)));
    // Up to 100 aspect icons in at most 10 columns of 27 pixels. Example: 23 values give 10
    // columns and 3 rows, which is 63 pixels below the text.
    int w = wrapped.stream().mapToInt(f_96547_::m_92724_).max().orElse(100), shown = Math.min(100, values.size()), cols = Math.max(1, Math.min(10, shown)); w = Math.max(w, cols * 27);
    // The box opens 12 pixels from the pointer and is clamped so it stays inside the canvas.
    int h = wrapped.size() * 11 + (shown + cols - 1) / cols * 21 + (values.size() > 100 ? 12 : 0), x = Math.max(5, Math.min((int) mx + 12, W - w - 13)), y = Math.max(5, Math.min((int) my + 12, H - h - 12));
    g.m_280168_().m_85836_(); g.m_280168_().m_252880_(0, 0, 600); g.m_280509_(x - 5, y - 5, x + w + 5, y + h + 5, 0xf410141c); int line = y;
    for (FormattedCharSequence text : wrapped) { g.m_280649_(f_96547_, text, x, line, 0xffe5eaf3, false); line += 11; }
    // A negative value draws an icon with no count; targetTooltip uses this for the "_empty"
    // marker.
    int i = 0; for (var e : values.entrySet()) { if (i >= 100) break; AspectTooltips.draw(g, f_96547_, new AspectTooltips.Cell(e.getKey(), e.getValue() < 0 ? "" : Integer.toString(e.getValue())), x + i % cols * 27, line + i / cols * 21); i++; }
    if (values.size() > 100) g.m_280056_(f_96547_, "另有 " + (values.size() - 100) + " 种要素，可在编辑区翻页", x, line + (shown + cols - 1) / cols * 21, 0xffa7b5c9, false); g.m_280168_().m_85849_();
  }
  private void targetTooltip(GuiGraphics g, EditorViewModel.Target target) {
    var view = model.view(target); List<Component> text = new ArrayList<>(List.of(target.name(), Component.m_237113_(target.id()), Component.m_237113_(target.typeLabel() + " · " + STATES[view.status()])));
    if (target.kind().equals("entity")) text.add(Component.m_237113_("按实体类型统一编辑；原始值预览默认状态，特殊变体可能不同。")); tooltipBox(g, text, view.values().isEmpty() ? Map.of("_empty", -1) : view.values());
  }
  /**
   * Returns the first cell registered under the pointer.
   */
  private Cell hoverCell() { for (Cell c : cells) if (c.hit(mx, my)) return c; return null; }
  private boolean editable() { return selected != null && !saving && ClientItemAspects.ready(); }
  /**
   * Copies the current values so the model's map is not changed in place. A value ≤ 0 removes the
   * aspect, and the maximum is 10000.
   */
  private void set(String aspect, int value) { if (!editable()) return; var next = new LinkedHashMap<String, Integer>(values()); if (value <= 0) next.remove(aspect); else next.put(aspect, Math.min(10000, value)); model.put(key(), next); refresh(); }
  /**
   * Stores an empty map, an explicit "no aspects" definition, rather than removing the draft.
   */
  private void clear() { if (editable()) { commit(); model.put(key(), Map.of()); refresh(); } }
  /**
   * Writes only if a digit was typed. A typed 0 removes the aspect. The hold state is reset in
   * every case.
   */
  private void commit() { if (holdAspect != null && typed && !saving) { var next = new LinkedHashMap<String, Integer>(holdBase); if (holdValue == 0) next.remove(holdAspect); else next.put(holdAspect, holdValue); model.put(holdKey, next); refresh(); } holdAspect = null; holdKey = null; holdBase = null; typed = false; holdValue = 0; }
  @Override public boolean m_6375_(double sx, double sy, int b) {
    mx = (sx - ox) / scale; my = (sy - oy) / scale;
    // Clicking either text box moves focus there and ends any pending hold edit.
    if (search.m_5953_(mx, my) || name.m_5953_(mx, my)) { commit(); EditBox box = search.m_5953_(mx, my) ? search : name; search.m_93692_(box == search); name.m_93692_(box == name); m_7522_(box); return box.m_6375_(mx, my, b); }
    search.m_93692_(false);
    name.m_93692_(false); m_7522_(null);
    // While the tag list is open, only its rows (x 577, y ≥ 392) act. Any other click just closes
    // the list and is consumed.
    if (tagOpen) { for (int i = clicks.size() - 1; i >= 0; i--) if (clicks.get(i).hit(mx, my) && clicks.get(i).y() >= 392 && clicks.get(i).x() == 577) { clicks.get(i).action().run(); return true; } tagOpen = false; return true; }
    // The hit region is a little wider than the drawn track. Clicking off the thumb centres it on
    // the pointer.
    if (b == 0 && mx >= 286 && mx < 296 && my >= 105 && my < 539 && maxRow() > 0) { commit(); draggingBrowser = true; browserDragOffset = my >= browserThumbY() && my < browserThumbY() + browserThumbHeight() ? my - browserThumbY() : browserThumbHeight() / 2.0; dragBrowser(my); return true; }
    // Right button removes the aspect. Left button starts a hold edit that is applied on release,
    // in the release handler.
    Cell cell = hoverCell(); if (cell != null && editable()) { if (b == 1) set(cell.aspect.tag(), 0); else if (b == 0) { commit(); holdAspect = cell.aspect.tag(); holdKey = key(); holdBase = new LinkedHashMap<>(values()); holdValue = 0; typed = false; } return true; }
    // Scanned from the end, so areas registered later win over earlier ones.
    if (b == 0) for (int i = clicks.size() - 1; i >= 0; i--) if (clicks.get(i).hit(mx, my)) { commit(); clicks.get(i).action().run(); return true; }
    return false;
  }
  /**
   * Release ends a scrollbar drag, or else commits a hold edit.
   */
  @Override public boolean m_6348_(double sx, double sy, int b) { if (b == 0 && draggingBrowser) { draggingBrowser = false; return true; } if (b == 0 && holdAspect != null) { commit(); return true; } return super.m_6348_((sx - ox) / scale, (sy - oy) / scale, b); }
  @Override public boolean m_7979_(double sx, double sy, int b, double dx, double dy) { if (b == 0 && draggingBrowser) { dragBrowser((sy - oy) / scale); return true; } return super.m_7979_((sx - ox) / scale, (sy - oy) / scale, b, dx / scale, dy / scale); }
  /**
   * The wheel scrolls the tag list, changes a hovered aspect by one, or scrolls the browser three
   * rows at a time. Example: value 4 with an upward step becomes 5.
   */
  @Override public boolean m_6050_(double sx, double sy, double d) { mx = (sx - ox) / scale; my = (sy - oy) / scale; if (tagOpen) { tagRow = Math.max(0, Math.min(selected.tags().size() - 6, tagRow - (int) Math.signum(d))); return true; } Cell cell = hoverCell(); if (cell != null && editable()) { commit(); set(cell.aspect.tag(), values().getOrDefault(cell.aspect.tag(), 0) + (int) Math.signum(d)); return true; } if (mx >= 10 && mx <= 296 && my >= 100 && my < 562) { row = Math.max(0, Math.min(maxRow(), row - (int) Math.signum(d) * 3)); return true; } return false; }
  // Escape closes; Tab jumps to the next entry (Ctrl: undefined or solidifiable, Shift: undefined only); X clears; digits set values.
  @Override public boolean m_7933_(int key, int scan, int mods) { if (key == GLFW.GLFW_KEY_ESCAPE) { m_7379_(); return true; } if (key == GLFW.GLFW_KEY_TAB && !saving) { commit(); if (queryDelay > 0) { queryDelay = 0; refresh(); } if (filtered.isEmpty()) return true; int current = filtered.indexOf(selected); for (int i = 1; i <= filtered.size(); i++) { var next = filtered.get(Math.floorMod(current + i, filtered.size())); int state = model.view(next).status(); if ((mods & 2) != 0 ? state == 3 || EditorViewModel.canSolidify(state) : (mods & 1) == 0 || state == 3) { select(next); row = Math.min(maxRow(), filtered.indexOf(next) / columns()); break; } } return true; } if (!textFocus() && editable()) { if (key == GLFW.GLFW_KEY_X) { clear(); return true; } int digit = EditorAspectLayout.digit(key); if (digit >= 0) { if (holdAspect != null) { holdValue = EditorAspectLayout.append(holdValue, digit); typed = true; return true; } Cell c = hoverCell(); if (c != null) { set(c.aspect.tag(), digit); return true; } } } return super.m_7933_(key, scan, mods); }
  /**
   * The drafts are committed and encoded as JSON with the name, then split by EditorUpload.frames.
   * saving is set before the frames are sent. An exception during encoding restores saving and
   * shows its message.
   */
  private void save() { commit(); if (model.drafts.isEmpty() || saving) return; try { JsonObject payload = new JsonObject(); payload.addProperty("name", name.m_94155_()); payload.add("data", new EditorDefinitions(model.drafts, 0L).encode()); List<byte[]> frames = EditorUpload.frames(payload.toString()); saving = true; message = ""; for (int i = 0; i < frames.size(); i++) TCNetwork.CHANNEL.sendToServer(new AspectEditorSave(token, i, frames.size(), frames.get(i))); } catch (RuntimeException ex) { saving = false; message = ex.getMessage(); } }
  /**
   * Closing is refused while saving. If drafts exist, a confirm screen asks first; declining
   * reopens this same instance, so the drafts are kept.
   */
  @Override public void m_7379_() { if (saving) return; commit(); if (model.drafts.isEmpty()) super.m_7379_(); else f_96541_.m_91152_(new ConfirmScreen(leave -> { if (leave) f_96541_.m_91152_((null)); else f_96541_.m_91152_(this); }, Component.m_237113_("退出要素编辑器？"), Component.m_237113_("未保存的 " + model.drafts.size() + " 项修改将被丢弃。"))); }
  @Override public boolean m_7043_() { return false; }
}
