/*
 * Builds the data-generation run: gather first tells the event's existing-file helper about
 * textures that will exist, then registers every data provider for the run. Texture declarations
 * come first so that model providers that check those textures can find them. Each provider is
 * added with a flag from the event, includeServer, includeClient or either, which decides whether
 * it runs. A few providers are wrapped by named, which only replaces the label the generator
 * reports. The nested DebugLanguage provider writes one language file per locale, choosing a
 * Chinese or English string for each key.
 */
package vellenix.data;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.DyeColor;
import net.minecraftforge.common.data.LanguageProvider;
import net.minecraftforge.data.event.GatherDataEvent;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectDefinitions;
import vellenix.content.DeepslateOreBlock;
import vellenix.content.ShardType;
import vellenix.resources.OriginalResources;

/**
 * Static-only holder for the data-generation entry point and its helpers; nothing in it keeps
 * state between calls.
 */
public class TCDataGeneration {
    /**
     * Private so the class is never instantiated; gather is meant to be called statically from the
     * event wiring.
     */
    private TCDataGeneration() {
    }

    /**
     * Wraps a provider so it reports the given name while doing exactly the same work: the first
     * overridden method returns name, and the second passes the cached output straight to delegate
     * and returns delegate's future unchanged, so completion and failure of the wrapped provider
     * still reach the generator.
     */
    private static DataProvider named(String name, DataProvider delegate) {
        return new DataProvider() {
            @Override
            public String m_6055_() {
                return name;
            }

            @Override
            public CompletableFuture<?> m_213708_(CachedOutput output) {
                return delegate.m_213708_(output);
            }
        };
    }

    /**
     * Runs in two phases that must stay in this order: first declare generated textures to the
     * existing-file helper, then register providers. Providers that validate textures through the
     * same helper would reject a texture not yet declared.
     */
    public static void gather(GatherDataEvent event) {
        // OriginalResources.mappings() can throw IOException, so the declaration loop is guarded
        // and any failure is turned into an unchecked error.
        try {
            for (String path : OriginalResources.mappings().keySet()) {
                // Each key is split into at most three parts, and every key must hold at least two
                // '/' separators so that parts[2] exists. For
                // "assets/thaumcraft/textures/blocks/crystal.png" the parts are "assets",
                // "thaumcraft" and "textures/blocks/crystal.png". The middle part becomes the
                // namespace.
                String[] parts = path.split("/", 3);
                // Only PNG files under a textures folder are declared; every other mapped
                // resource, such as sounds or models, is skipped.
                if (parts[2].startsWith("textures/") && parts[2].endsWith(".png")) {
                    // Drops the nine-character "textures/" prefix and the four-character ".png"
                    // suffix. For example, "textures/blocks/crystal.png" gives the sprite path
                    // "blocks/crystal", which is declared as thaumcraft:blocks/crystal.
                    String sprite = parts[2].substring("textures/".length(), parts[2].length() - 4);
                    // Marks the texture as present in client resources, with the same ".png"
                    // suffix and "textures" folder, so checks made later in this run treat it as
                    // existing even though it is not in the source tree.
                    event.getExistingFileHelper().trackGenerated(
                            ResourceLocation.fromNamespaceAndPath(parts[1], sprite),
                            PackType.CLIENT_RESOURCES, ".png", "textures");
                }
            }
        } catch (IOException failure) {
            // gather cannot throw a checked exception, so the IOException is wrapped with its
            // cause kept, which stops data generation before any provider is registered.
            throw new IllegalStateException("Cannot declare external textures for data generation", failure);
        }
        // The three deepslate overlay textures are declared separately from the mapped resources,
        // as thaumcraft:block/deepslate_cinnabar_overlay and likewise for amber and infused, so
        // that models which refer to them pass texture checks.
        for (String texture : List.of("cinnabar", "amber", "infused"))
            event.getExistingFileHelper().trackGenerated(
                    ResourceLocation.parse("thaumcraft:block/deepslate_" + texture + "_overlay"),
                    PackType.CLIENT_RESOURCES, ".png", "textures");
        // From here on each addProvider call's boolean decides whether that provider runs in this
        // invocation: includeServer for data-pack output, includeClient for asset output.
        DataGenerator generator = event.getGenerator();
        // Tree features and biomes share the same pack output; both run only when server data is
        // requested.
        generator.addProvider(event.includeServer(), new TreeFeatureProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new TCBiomeProvider(generator.getPackOutput()));
        // The eldritch model provider receives the existing-file helper so it can check texture
        // references, including those declared above. The named wrapper only changes the label the
        // generator reports.
        generator.addProvider(event.includeClient(), named("TC4 eldritch block models",
                new EldritchResources(generator.getPackOutput(), event.getExistingFileHelper())));
        // Loot for the same eldritch blocks is a separate provider, built by a static factory and
        // registered under its own label, so it is gated by includeServer rather than
        // includeClient.
        generator.addProvider(event.includeServer(), named("TC4 eldritch block loot",
                EldritchResources.loot(generator.getPackOutput())));
        generator.addProvider(event.includeServer(), new OuterLandsProvider(generator.getPackOutput()));
        // Taint follows the same split as the eldritch set: models on the client side, loot on the
        // server side, each with its own label.
        generator.addProvider(event.includeClient(), named("TC4 taint block models",
                new TaintResources(generator.getPackOutput(), event.getExistingFileHelper())));
        generator.addProvider(event.includeServer(), named("TC4 taint block loot",
                TaintResources.loot(generator.getPackOutput())));
        generator.addProvider(event.includeClient(), new ConnectedTextureProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new FocusDamageProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new WandTestStructureProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new ArcaneRecipeProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new CrucibleRecipeProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new InfusionRecipeProvider(generator.getPackOutput()));
        // The bauble slot provider also takes the event's lookup provider, which this registration
        // passes only to providers that need registry lookups: here and the two tag providers
        // below.
        generator.addProvider(event.includeServer(), new BaubleSlotProvider(
                generator.getPackOutput(), event.getExistingFileHelper(), event.getLookupProvider()));
        generator.addProvider(event.includeServer(), new TCRecipeProvider(generator.getPackOutput()));
        // TableResources supplies both a server-side loot provider, through its static loot
        // factory, and a client-side model provider registered a few lines below.
        generator.addProvider(event.includeServer(), TableResources.loot(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new TableBlockTags(
                generator.getPackOutput(), event.getLookupProvider(), event.getExistingFileHelper()));
        generator.addProvider(event.includeClient(), new TableResources(
                generator.getPackOutput(), event.getExistingFileHelper()));
        generator.addProvider(event.includeServer(), new ResearchCatalogProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new ResearchPagesProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new ResearchPageRecipesProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new ResearchDisplayItemsProvider(generator.getPackOutput()));
        // Research catalog, pages, page recipes and display items are data-side; only the research
        // text resources go to the client pack.
        generator.addProvider(event.includeClient(), new ResearchTextResources(
                generator.getPackOutput(), event.getExistingFileHelper()));
        generator.addProvider(event.includeServer(), new EntityAspectProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new ItemAspectProvider(generator.getPackOutput()));
        // These resource providers run if either side is requested, so they are skipped only when
        // neither client nor server output is wanted.
        generator.addProvider(event.includeClient() || event.includeServer(),
                new CleansingResources(generator.getPackOutput()));
        generator.addProvider(event.includeClient() || event.includeServer(),
                new FortressResources(generator.getPackOutput()));
        generator.addProvider(event.includeClient() || event.includeServer(),
                new UtilityDeviceResources(generator.getPackOutput()));
        generator.addProvider(event.includeClient() || event.includeServer(),
                new ArcaneLampResources(generator.getPackOutput()));
        generator.addProvider(event.includeClient() || event.includeServer(),
                new ArcaneBoreResources(generator.getPackOutput()));
        generator.addProvider(event.includeClient() || event.includeServer(),
                new GolemResources(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new RecipeAspectProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new LegacyItemMappingProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new TCItemMappingProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new EquipmentAspectProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new InfernalBonusProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new PotionAspectProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new ModernLootProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new LegacyDungeonLootProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new VillageResourcesProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new VillagerTradeProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new PechTradeProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new GolemFishingProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new BlockScanProvider(generator.getPackOutput()));
        generator.addProvider(event.includeServer(), new TableScanProvider(generator.getPackOutput()));
        // The legacy item tag provider gets the lookup provider and the existing-file helper, like
        // the table block tags above.
        generator.addProvider(event.includeServer(), new LegacyItemTagProvider(generator.getPackOutput(),
                event.getLookupProvider(), event.getExistingFileHelper()));
        // One DebugLanguage instance per locale; each writes its own language file for the
        // "thaumcraft" namespace with the same set of keys.
        generator.addProvider(event.includeClient(), new DebugLanguage(generator.getPackOutput(), "en_us"));
        generator.addProvider(event.includeClient(), new DebugLanguage(generator.getPackOutput(), "zh_cn"));
        generator.addProvider(event.includeClient(), new TCItemModelProvider(generator.getPackOutput(),
                event.getExistingFileHelper()));
        // Texture metadata, sounds and visual data are client-side assets and follow the language
        // providers.
        generator.addProvider(event.includeClient(), new TCTextureMetadataProvider(generator.getPackOutput()));
        generator.addProvider(event.includeClient(), new TCSoundProvider(generator.getPackOutput()));
        generator.addProvider(event.includeClient(), new ModernVisualDataProvider(generator.getPackOutput()));
    }

    /**
     * Writes the strings for one locale. addTranslations is a single method whose ternaries choose
     * between the two languages, so both files stay in step key by key. The base provider rejects
     * a key added twice, so every key here, including those built in loops, must be unique.
     */
    private static class DebugLanguage extends LanguageProvider {
        /**
         * Fixed at construction; picks the Chinese string in every ternary below and turns on the
         * keys that only Chinese has.
         */
        private final boolean chinese;

        private DebugLanguage(PackOutput output, String locale) {
            // The namespace "thaumcraft" is passed to the base provider, so output goes under that
            // mod id whatever package this class is in.
            super(output, "thaumcraft", locale);
            // Only the exact locale "zh_cn" selects Chinese; any other locale string, including
            // "en_us", gets the English values.
            this.chinese = locale.equals("zh_cn");
        }

        @Override
        protected void addTranslations() {
            // These two rod names are added only for Chinese; the English file has no entry for
            // either key.
            if (chinese) {
                add("item.Wand.ice.rod", "寒霜");
                add("item.Wand.bone.rod", "白骨");
            }
            // From here almost every entry is one add with a ternary, so both files get the same
            // key and differ only in the value.
            add("thaumcraft.research.recipe_unavailable",
                    chinese ? "当前数据包中无可用配方" : "No recipe in this datapack");
            add("thaumcraft.auto_research.inventory_full", chinese
                    ? "背包已满，发现已留在研究台中，批量研究已停止。"
                    : "Inventory full. The discovery remains on the research table; batch research has stopped.");
            add("container.thaumcraft.hungry_chest", chinese ? "贪婪箱" : "Hungry Chest");
            add("item.thaumcraft.thaumonomicon.cheat", chinese ? "作弊指南" : "Cheat Sheet");
            add("thaumcraft.mirror.already_linked",
                    chinese ? "这面镜子已连接至有效的目的地。"
                            : "That mirror is already linked to a valid destination.");
            add("thaumcraft.mirror.linked_to", chinese ? "已连接至" : "Linked to");
            // Both variants take four %s arguments in the same order, so whatever fills the
            // message can pass the same arguments for either locale; only the layout of the last
            // one differs.
            add("thaumcraft.mirror.destination",
                    chinese ? "%s,%s,%s（%s）" : "%s,%s,%s in %s");
            add("thaumcraft.golem.not_master",
                    chinese ? "你不是我的主人！" : "You are not my Master!");
            add("thaumcraft.ward.pearl_blocked", chinese
                    ? "附近守卫物体的魔力摧毁了末影珍珠。"
                    : "The magic of a nearby warded object destroys the ender pearl.");
            // Chinese ore names, in the same order as deepEn below; index i in both arrays names
            // the same block.
            String[] deepZh = {
                    "深层朱砂矿石", "深层风之蕴魔石", "深层火之蕴魔石", "深层水之蕴魔石",
                    "深层地之蕴魔石", "深层秩序蕴魔石", "深层混沌蕴魔石", "深层琥珀矿石"
            };
            // English ore names, one per index from 0 to 7, matching deepZh.
            String[] deepEn = {
                    "Deepslate Cinnabar Ore", "Deepslate Air Infused Stone", "Deepslate Fire Infused Stone",
                    "Deepslate Water Infused Stone", "Deepslate Earth Infused Stone", "Deepslate Order Infused Stone",
                    "Deepslate Entropy Infused Stone", "Deepslate Amber Ore"
            };
            // The bound of 8 must equal the length of both arrays. DeepslateOreBlock.name(ore)
            // gives the key suffix, so ore 0 becomes "block.thaumcraft." plus name(0), with
            // "深层朱砂矿石" or "Deepslate Cinnabar Ore".
            for (int ore = 0; ore < 8; ore++)
                add("block.thaumcraft." + DeepslateOreBlock.name(ore), chinese ? deepZh[ore] : deepEn[ore]);
            add("attribute.name.thaumcraft.vis_cost", chinese ? "魔力消耗" : "Vis consumption");
            add("attribute.name.thaumcraft.potency", chinese ? "潜能" : "Potency");
            add("thaumcraft.wand.automation_only",
                    chinese ? "已安装灵魂核心：仅供假玩家使用" : "Soul core installed: automation use only");
            add("thaumcraft.focal.stored_vis", chinese ? "存储魔力" : "Stored Vis");
            add("thaumcraft.research.sort.default", chinese ? "默认排序" : "Default order");
            add("thaumcraft.research.sort.order", chinese ? "按阶数" : "Aspect order");
            add("thaumcraft.research.sort.quantity", chinese ? "按数量" : "Quantity");
            add("thaumcraft.research.ascending", chinese ? "正向排序" : "Ascending");
            add("thaumcraft.research.descending", chinese ? "反向排序" : "Descending");
            add("thaumcraft.research.auto_refill", chinese ? "自动装填" : "Auto refill");
            add("thaumcraft.research.random", chinese ? "随机研究" : "Random research");
            // Each research entry below uses three keys built from the same id: tc.research_name,
            // tc.research_text and a numbered tc.research_page.
            add("tc.research_name.REVIVAL_RESEARCH_ASSISTANCE", chinese ? "研究助手" : "Research Assistance");
            add("tc.research_text.REVIVAL_RESEARCH_ASSISTANCE", chinese
                    ? "让纸笔跟上思绪"
                    : "Keeping paper and ink at hand");
            // Page text is built with +; <BR><BR> marks breaks inside the single string, so both
            // language versions must keep their markers in matching places.
            add("tc.research_page.REVIVAL_RESEARCH_ASSISTANCE.1", chinese
                    ? "整理要素名称后，你可以在研究台搜索普通要素。"
                            + "自动装填仍须由你勾选：它会学习已完成笔记，并从物品栏补充纸张和墨水。"
                            + "随机研究按钮沿用正常的材料消耗与前置要求。<BR><BR>"
                            + "滚轮与数字键属于基础操作，不以这项研究为门槛。"
                            + "管理员可单独调整这些功能。"
                    : "You can now search ordinary aspect names at the research table. "
                            + "Opt into auto refill to learn completed notes and replenish paper and ink from your inventory. "
                            + "Random research still requires its normal materials and prerequisites.<BR><BR>"
                            + "Wheel and number-key controls are basic operations, independent of this research. "
                            + "Each assistance feature can be configured separately.");
            add("tc.research_name.REVIVAL_ASPECT_RELATIONS", chinese ? "要素关联" : "Aspect Relations");
            add("tc.research_text.REVIVAL_ASPECT_RELATIONS", chinese
                    ? "循着关联寻找答案"
                    : "Following the links");
            add("tc.research_page.REVIVAL_ASPECT_RELATIONS.1", chinese
                    ? "中键点击要素，或在搜索框输入 ~ 加要素名称，可以查询与它直接关联的要素。"
                            + "结果也包含目标要素本身。<BR><BR>"
                            + "点击在释放中键时确认；拖动不会同时触发一次搜索。"
                            + "自动连线另需后续研究。"
                    : "Middle-click an aspect, or type ~ followed by its name, to find directly related aspects. "
                            + "The result includes the target itself.<BR><BR>"
                            + "A click is confirmed when the middle button is released; dragging does not also trigger a search. "
                            + "Connection assistance is a separate research.");
            add("tc.research_name.REVIVAL_RESEARCH_CONNECTIONS",
                    chinese ? "研究网络" : "Research Connections");
            add("tc.research_text.REVIVAL_RESEARCH_CONNECTIONS", chinese
                    ? "将思路连成路径"
                    : "Connecting a chain of ideas");
            add("tc.research_page.REVIVAL_RESEARCH_CONNECTIONS.1", chinese
                    ? "元始珍珠启发你将复杂的要素联系组织为路径。"
                            + "在研究笔记上按住中键并拖动，可以预览连线；"
                            + "释放后按正常规则逐步放置要素。<BR><BR>"
                            + "这仍需要你已认识的要素、足够的研究点以及合法的空格。"
                            + "它不会绕过研究或凭空产生资源。"
                            + "只启用此阶段时，已关闭的前两阶段不会成为阻碍。"
                    : "The Primordial Pearl suggests a way to organize complex aspect relations into paths. "
                            + "Hold and drag the middle button across research notes to preview a connection; "
                            + "release it to place aspects one at a time under the normal rules.<BR><BR>"
                            + "You still need known aspects, sufficient research points and legal free cells. "
                            + "No research or resource costs are bypassed. "
                            + "Disabled earlier assistance stages do not prevent this stage from being reached.");
            // Label for the middle-button auto-connect control described in the research pages
            // above.
            add("thaumcraft.research.auto_connect",
                    chinese ? "自动连线（中键拖动）" : "Auto-connect (middle-button drag)");
            // %s receives the located research's name in both variants.
            add("thaumcraft.research.located",
                    chinese ? "已定位：%s（完成后可阅读）" : "Located: %s (complete it to read)");
            add("thaumcraft.gui.insufficient_vis", chinese ? "灵气不足" : "Insufficient vis");
            add("thaumcraft.bore.width", chinese ? "宽度：%s" : "Width: %s");
            add("thaumcraft.bore.speed", chinese ? "速度：+%s" : "Speed: +%s");
            add("thaumcraft.bore.properties", chinese ? "其他属性：" : "Other properties:");
            add("thaumcraft.bore.clusters", chinese ? "原生矿簇" : "Native Clusters");
            add("thaumcraft.research.size.normal", chinese ? "正常" : "Normal");
            add("thaumcraft.research.size.maximum", chinese ? "最大" : "Maximum");
            add("thaumcraft.research.mirror_jump", chinese
                    ? "点击以跳转至研究"
                    : "Click to locate the original research");
            add("thaumcraft.research.creative_complete", chinese
                    ? "鼠标中键：完成此研究及全部前置研究"
                    : "Middle-click: complete this research and its prerequisites");
            // The English value starts with a space and the Chinese one does not, because
            // full-width parentheses need no gap; the value appears to be appended straight after
            // a research name.
            add("thaumcraft.research.hidden_suffix", chinese ? "（隐藏）" : " (Hidden)");
            // Same spacing rule as the hidden suffix: leading space in English only.
            add("thaumcraft.research.creative_unlock",
                    chinese ? "（中键解锁）" : " (Middle-click to unlock)");
            add("thaumcraft.research.locked_preview", chinese
                    ? "你尚未完成这项研究。<BR><BR>"
                            + "返回研究树，满足前置条件并取得研究笔记，"
                            + "或按提示消耗要素完成研究后，即可阅读完整内容。"
                    : "You have not completed this research.<BR><BR>"
                            + "Return to the research tree, meet its prerequisites, and obtain its research notes "
                            + "or spend the requested aspects. Complete the research to read its full contents.");
            add("thaumcraft.research.aspect_search",
                    chinese ? "搜索要素…" : "Search...");
            // The numeric suffixes 0, 1 and 2 name the search modes; each label says the control
            // cycles, so the next one follows in order.
            add("thaumcraft.research.search_mode.0", chinese
                    ? "搜索策略：仅原名（点击切换）"
                    : "Search: original names (click to cycle)");
            add("thaumcraft.research.search_mode.1", chinese
                    ? "搜索策略：仅译名（点击切换）"
                    : "Search: translated names (click to cycle)");
            add("thaumcraft.research.search_mode.2", chinese
                    ? "搜索策略：原名与译名（点击切换）"
                    : "Search: original and translated names (click to cycle)");
            add("thaumcraft.research.aspect_search.help", chinese
                    ? "输入要素原名或译名；原名英文仅匹配前缀，忽略大小写。~ 前缀搜索可直接连接的要素。"
                            + "空格或右键清空搜索并取消要素选择。安装 JustEnoughCharacters 后支持译名拼音。"
                    : "Search original or translated aspect names. Latin original names match prefixes, ignoring case. "
                            + "Prefix ~ finds directly related aspects. Space or right-click clears the search and aspect selection. "
                            + "JustEnoughCharacters enables pinyin matching of translated names.");
            // One %s argument in both variants for the shortcut text.
            add("thaumcraft.research.shortcuts",
                    chinese ? "快捷操作：%s" : "Shortcuts: %s");
            add("thaumcraft.research.shortcuts.help", chinese
                    ? "滚轮或下方箭头切换选中列，数字 1–5 选择对应行要素；再次按同一数字取消。"
                            + "左键放置一次后取消选中，点空不会取消；拖动要素优先。"
                            + "右键可擦除笔记上的已放置要素，同时清空搜索。"
                            + "中键点击列表上的已知要素搜索其关联要素。"
                            + "在笔记上按住中键拖动可预览自动连线，松开后依次填入；负片格子不可填入。"
                            + "失焦时输入字母或 ~ 会清空旧搜索并开始新搜索。"
                            + "空格或右键同时清空搜索与要素选择。清空搜索恢复原列。Esc 关闭，E 不关闭。"
                            + "关闭快捷操作后保留搜索、搜索清空和原有拖放翻页，隐藏列框与数字。"
                    : "Wheel or arrows select a column. Keys 1–5 select a row; press the same key again to cancel. "
                            + "Left-click places once and clears the selection; invalid clicks keep it. Dragging takes priority. "
                            + "Right-click erases a placed aspect on the note and clears the search. "
                            + "Middle-click a known aspect in the list to search related aspects. "
                            + "Hold and drag the middle mouse button over the note to preview an automatic connection; "
                            + "release to place it. Negative cells cannot be filled. "
                            + "Typing a letter or ~ while unfocused clears the old query and starts a new search. "
                            + "Space or right-click clears both search and aspect selection. "
                            + "Clearing search restores the previous column. Esc closes; E does not. "
                            + "When disabled, search, clearing, original dragging and paging remain, while column highlighting and row labels are hidden.");
            add("thaumcraft.research.search",
                    chinese ? "搜索研究…" : "Search research...");
            add("thaumcraft.research.no_results",
                    chinese ? "没有匹配的研究" : "No matching research");
            // One key for each DyeColor value, with the suffix taken from each color's m_41065_;
            // every color gets the same name, so the pattern's name does not change with its
            // color.
            for (DyeColor color : DyeColor.values()) {
                add("block.minecraft.banner.thaumcraft.crimson." + color.m_41065_(),
                        chinese ? "血腥教徒纹样" : "Crimson cult sigil");
            }
            add("thaumcraft.tooltip.stored_vis", chinese ? "存储魔力" : "Stored vis");
            add("thaumcraft.label.choose", chinese
                    ? "右键以选择标记要素"
                    : "Right-click to select a label aspect");
            add("thaumcraft.label.one", chinese
                    ? "左键点击标记一个标签"
                    : "Left-click to mark one label");
            add("thaumcraft.label.all", chinese
                    ? "Shift 左键标记全部标签"
                    : "Shift-left-click to mark all held labels");
            add("thaumcraft.infusion.place.none", chinese
                    ? "5 格内没有符文矩阵"
                    : "No runic matrix within 5 blocks");
            add("thaumcraft.infusion.place.multiple", chinese
                    ? "5 格内有多个符文矩阵"
                    : "Multiple runic matrices within 5 blocks");
            add("thaumcraft.infusion.place.busy", chinese
                    ? "祭坛结构不完整或正在注魔"
                    : "Altar incomplete or infusion in progress");
            add("thaumcraft.infusion.place.materials", chinese
                    ? "物品不足"
                    : "Missing ingredients");
            add("thaumcraft.infusion.place.pedestals", chinese
                    ? "奥术基座数量不足"
                    : "Not enough arcane pedestals");
            add("thaumcraft.infusion.place.denied", chinese
                    ? "无法操作此处的祭坛"
                    : "Cannot access this altar");
            add("thaumcraft.infusion.place.recipe", chinese
                    ? "此配方当前不可用"
                    : "Recipe is unavailable");
            add("thaumcraft.infusion.place.done", chinese
                    ? "注魔材料已放置"
                    : "Infusion ingredients placed");
            add("thaumcraft.infusion.repeat", chinese
                    ? "空手右键以重复上一个配方"
                    : "Right-click with an empty hand to repeat the last recipe");
            add("thaumcraft.tooltip.filter", chinese ? "过滤要素" : "Filtered aspect");
            add("thaumcraft.jei.arcane", chinese ? "奥术合成" : "Arcane crafting");
            add("thaumcraft.jei.crucible", chinese ? "坩埚炼金" : "Crucible alchemy");
            // The enchantment keys below take two %s arguments for levels, and the reference text
            // is one concatenated string per language.
            add("thaumcraft.jei.infusion_enchantment",
                    chinese ? "注魔附魔" : "Infusion Enchanting");
            add("thaumcraft.jei.enchantment_levels",
                    chinese ? "附魔等级：%s → %s" : "Enchantment: %s → %s");
            add("thaumcraft.jei.enchantment_reference", chinese
                    ? "附魔书仅表示目标附魔；实际对兼容装备施法，不制作附魔书。"
                            + "其他附魔可能增加消耗或不稳定性。"
                            + "加强模式下，每份世界盐增加一级及一倍基础源质；"
                            + "超过原版上限另需虚空种子。"
                    : "Reference only: apply to compatible equipment, "
                            + "not books. Other enchantments may increase costs or instability. "
                            + "Enhanced mode: each salis mundus adds one level and one base essentia cost; "
                            + "exceeding the vanilla maximum also needs a void seed.");
            add("thaumcraft.jei.infusion", chinese ? "注魔" : "Infusion");
            add("thaumcraft.jei.aspect_combine", chinese ? "要素合成" : "Aspect combination");
            add("thaumcraft.jei.item_aspects", chinese ? "物品要素" : "Item aspects");
            add("thaumcraft.jei.amount", chinese ? "数量：%s" : "Amount: %s");
            add("thaumcraft.jei.aspect_name", chinese ? "要素：%s" : "Aspect: %s");
            // The Chinese and English values are written on separate lines, but each is still a
            // single ternary choice.
            add("thaumcraft.thaumometer.ignore_fluids",
                    chinese ? "按住 Shift 扫描：忽略流体，观察其后的目标"
                            : "Hold Shift while scanning to look through fluids");
            add("thaumcraft.jei.instability",
                    chinese ? "不稳定性 %s；经验等级 %s"
                            : "Instability %s; XP levels %s");
            add("thaumcraft.jei.unknown",
                    chinese ? "尚未发现这些要素" : "These aspects are undiscovered");
            add("thaumcraft.jei.empty",
                    chinese ? "此物品没有要素" : "This item has no aspects");
            add("thaumcraft.jei.dynamic",
                    chinese ? "消耗随中心物品的附魔和强化变化"
                            : "Costs depend on the central item upgrades");
            add("thaumcraft.jei.research",
                    chinese ? "所需研究：%s" : "Research: %s");
            add("thaumcraft.jei.stability",
                    chinese ? "不稳定性：%s" : "Instability: %s");
            add("thaumcraft.jei.experience",
                    chinese ? "经验等级消耗：%s" : "Experience levels: %s");
            add("thaumcraft.research.eldritch_sealed",
                    chinese ? "幕布彼端的低语，尚非你能理解。"
                            : "The whispers beyond the veil remain beyond your understanding.");
            add("thaumcraft.jei.open_research",
                    chinese ? "点击在魔导手册中定位研究"
                            : "Click to locate research in the Thaumonomicon");
            add("thaumcraft.jei.book_required",
                    chinese ? "背包中需要一本魔导手册"
                            : "A Thaumonomicon is required in your inventory");
            // The hint says to hold Shift for details; the help key below holds those details.
            add("thaumcraft.inventory_scan.hint", chinese
                    ? "可在背包中扫描物品（按住 Shift 查看说明）"
                    : "Inventory scanning available (hold Shift for details)");
            add("thaumcraft.inventory_scan.help", chinese
                    ? "用鼠标拿起魔导透镜，悬停在物品或玩家模型上进行扫描。"
                    : "Pick up the Thaumometer with the cursor and hover over an item or your player model to scan it.");
            add("thaumcraft.inventory_scan.scanning",
                    chinese ? "扫描中" : "Scanning");
            // One vis-cost attribute name for each primal in the bundled aspect set. The aspect's
            // displayName() is used in both files, so only the suffix is translated. For example,
            // a primal with tag "ignis" gets "attribute.name.thaumcraft.ignis_vis_cost" with its
            // display name followed by " vis consumption" in English.
            for (Aspect aspect : AspectDefinitions.bundled().primals()) {
                add("attribute.name.thaumcraft." + aspect.tag() + "_vis_cost",
                        aspect.displayName() + (chinese ? " 魔力消耗" : " vis consumption"));
            }
            add("thaumcraft.toast.research_complete", chinese ? "研究完成！" : "Research completed!");
            // Names for the node blocks; the item key for placing one has its own description and
            // creative-only note below.
            add("block.thaumcraft.aura_node", chinese ? "灵气节点" : "Aura Node");
            add("block.thaumcraft.energized_node", chinese ? "充能节点" : "Energized Node");
            add("item.thaumcraft.gold_coin", chinese ? "金币" : "Gold Coin");
            add("item.thaumcraft.aura_node.place", chinese
                    ? "放置一个随机生成的灵气节点"
                    : "Place a randomly generated node");
            add("item.thaumcraft.aura_node.creative", chinese ? "仅创造模式" : "Creative Mode Only");
            // Keys under tc.book.structure label the empty cells and the node in a structure
            // diagram.
            add("tc.book.structure.empty", chinese ? "空白空间" : "Empty Space");
            add("tc.book.structure.node", chinese ? "充能灵气节点" : "Energized Aura Node");
            add("entity.thaumcraft.wizard", chinese ? "巫师" : "Wizard");
            add("entity.thaumcraft.banker", chinese ? "银行家" : "Banker");
            // The same two names are added under three key forms, the thaumcraft entity id, the
            // plain villager profession and the namespaced profession, so whichever form is looked
            // up finds text.
            add("entity.minecraft.villager.wizard", chinese ? "巫师" : "Wizard");
            add("entity.minecraft.villager.banker", chinese ? "银行家" : "Banker");
            add("entity.minecraft.villager.thaumcraft.wizard", chinese ? "巫师" : "Wizard");
            add("entity.minecraft.villager.thaumcraft.banker", chinese ? "银行家" : "Banker");
            // Risk and stability each take one %s argument.
            add("thaumcraft.infusion.risk", chinese ? "风险 %s" : "Risk %s");
            add("thaumcraft.infusion.stability", chinese ? "稳定性 %s" : "Stability %s");
            add("key.thaumcraft.change_focus", chinese ? "更换法杖核心" : "Change Wand Focus");
            add("key.thaumcraft.change_area", chinese ? "法杖其他功能切换" : "Misc Wand Toggle");
            add("key.thaumcraft.hover", chinese ? "切换悬浮背带" : "Toggle Hover Harness");
            // Each ShardType gives both its key suffix, through path(), and its localized name,
            // through name(chinese), so adding a shard type adds its translation with no change
            // here.
            for (ShardType shard : ShardType.values())
                add("item.thaumcraft." + shard.path(), shard.name(chinese));
            add("block.thaumcraft.magic_box", chinese ? "魔法箱" : "Magic Box");
            add("item.thaumcraft.thaumometer", chinese ? "魔导透镜" : "Thaumometer");
            // Four %s arguments in the same order in both languages.
            add("commands.thaumcraft.debug.environment", chinese
                    ? "VelleNix：%s；维度 %s；在线玩家 %s；Curios %s"
                    : "VelleNix: %s; dimension %s; players %s; Curios %s");
            add("commands.thaumcraft.debug.iron.pass", chinese
                    ? "铁粒检查通过：原版铁粒及 Forge 材料标签正确，无重复 TC4 铁粒。"
                    : "Iron mapping passed: vanilla item and Forge material tag, with no duplicate TC4 nugget.");
            add("block.thaumcraft.eldritch_carved_stone", chinese ? "雕纹石" : "Carved Stone");
            // The failure message takes one %s argument, and its pass counterpart above takes
            // none.
            add("commands.thaumcraft.debug.iron.fail", chinese
                    ? "铁粒检查失败：%s" : "Iron mapping failed: %s");
        }
    }
}
