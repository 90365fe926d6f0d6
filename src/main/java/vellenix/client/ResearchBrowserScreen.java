/*
 * Draws the research browser as a centred panel. The panel shows the shared ResearchBookNavigation
 * view, with paged category tabs, node tooltips, a size toggle, a timed popup and an optional
 * search box whose dropdown holds up to eight matches. Each screen belongs to one book session
 * UUID: it polls ClientBookSession for results and closes itself once that session is no longer
 * active. Clicking a completed node or a search match passes the same navigation to a screen built
 * by ReaderFactory, and the transferring flag keeps the session open across that switch. Player
 * knowledge from ClientKnowledge is pushed into the navigation before layout, before locating, and
 * on every poll.
 */
package vellenix.client;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.lwjgl.glfw.GLFW;

import vellenix.config.TCConfig;
import vellenix.network.BookResultPacket;
import vellenix.research.ResearchBookHint;
import vellenix.research.ResearchBookNavigation;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchBrowserLayout;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDisplayItems;

public class ResearchBrowserScreen extends Screen {
    private final UUID opening;
    private final ResearchBookNavigation navigation;
    private final ReaderFactory reader;
    /**
     * transferring is set just before switching to a reader screen, so the removal hook leaves the
     * session open; dragging is true only when a left press began inside the viewport.
     */
    private boolean transferring, dragging;
    private int left, top, categoryPage;
    private ResearchBrowserLayout layout = ResearchBrowserLayout.NORMAL;
    /**
     * tabSelection is the category key that categoryPage was last synced to; requested holds the
     * key of the research whose note request is still waiting for a result.
     */
    private String tabSelection = "", requested;
    private EditBox search;
    private List<ResearchBrowser.Node> candidates = List.of();
    /**
     * Index into candidates that is highlighted in the dropdown and chosen by Enter.
     */
    private int selected;
    /**
     * True when a search found nothing only because it matches sealed ELDRITCH research; it swaps
     * the empty-row label.
     */
    private boolean sealedSearch;
    private static final int SEARCH_WIDTH=100;
    private static final int SEARCH_ROW=18;
    /**
     * popup is drawn only while the current time is before popupUntil, in milliseconds.
     */
    private Component popup;
    private long popupUntil;

    public ResearchBrowserScreen(UUID opening, ResearchBookNavigation navigation, ReaderFactory reader) {
        super(Component.m_237115_("item.thaumcraft.thaumonomicon"));
        this.opening = java.util.Objects.requireNonNull(opening);
        this.navigation = java.util.Objects.requireNonNull(navigation);
        this.reader = java.util.Objects.requireNonNull(reader);
    }

    /**
     * Knowledge is refreshed first so focusing works on current state. The reader opens only when
     * both focusExternal and open succeed. transferring is set before the screen switch, or the
     * removal hook would close the session.
     */
    public void locateRecipe(String key) {
        refresh();
        if(!navigation.focusExternal(key)) return;
        if(navigation.open(key,false)) {
            transferring = true;
            f_96541_.m_91152_(reader.create(this, navigation));
        }
    }

    public UUID opening() { return opening; }

    @Override protected void m_7856_() {
        // The maximum layout is used only when the server allows book sizing and the client has
        // chosen maximum; centring example: screen width 400 and layout width 256 give left 72.
        layout = ResearchBrowserLayout.of(f_96543_,f_96544_,
            TCConfig.SERVER.revival.bookSize.get() && TCConfig.CLIENT.maximumResearchBrowser.get());
        left = (f_96543_-layout.width())/2;
        top = (f_96544_-layout.height())/2;
        transferring = dragging = false;
        // Clearing tabSelection makes visibleCategories move the tab page to the navigation's
        // current category.
        navigation.viewport(layout.viewportWidth(),layout.viewportHeight()); tabSelection="";
        refresh();
        if(searchEnabled()) {
            // The query text is carried over when the box is rebuilt, so a layout change keeps the
            // search.
            String previous = search == null ? "" : search.m_94155_();
            search = new EditBox(f_96547_,left+20,top+5,SEARCH_WIDTH-8,10, Component.m_237115_("thaumcraft.research.search"));
            search.m_94182_(false);
            search.m_94202_(0xFFFFFFFF);
            search.m_257771_( Component.m_237115_("thaumcraft.research.search") );
            search.m_94199_(80);
            // Each edit resets the highlight to the first row and recomputes the matches.
            search.m_94151_(value->{selected=0;refreshSearch();});
            search.m_94144_(previous);
            m_142416_(search);
        } else search = null;
    }

    protected boolean searchEnabled() { return TCConfig.SERVER.revival.bookSearch.get(); }

    /**
     * Same 46 by 14 rectangle that render draws as the size button, and it only exists when the
     * server enables book sizing.
     */
    private boolean overSizeButton(double x,double y) {
        return TCConfig.SERVER.revival.bookSize.get() && x>=left+layout.width()-66 && x<left+layout.width()-20 && y>=top+2 && y<top+16;
    }

    private String shortSearchLabel(net.minecraft.network.chat.Component label) {
        // Labels wider than 92 px are cut so the text plus an ellipsis fits, leaving room for the
        // ellipsis width.
        String value=label.getString(); int available=SEARCH_WIDTH-8;
        return f_96547_.m_92895_(value) <= available ? value : f_96547_.m_92834_(value,available-f_96547_.m_92895_("\u2026"))+"\u2026";
    }

    private boolean overSearchResults(double x,double y) {
        // Dropdown area starts 12 px below the box and is at least one row tall, which covers the
        // single no-results row; it only counts while the box is focused and not blank.
        return search != null && search.m_93696_() && !search.m_94155_().isBlank() &&
            x>=search.m_252754_()-4 && x<search.m_252754_()-4+SEARCH_WIDTH &&
            y>=search.m_252907_()+12 && y<search.m_252907_()+12+Math.max(1,candidates.size())*SEARCH_ROW;
    }

    private void refreshSearch() {
        // A blank or missing box clears both the matches and the sealed flag.
        if(search == null || search.m_94155_().isBlank()) {candidates=List.of(); sealedSearch=false; return;}
        // Matching is on the stripped, lower-cased query against either the translated name or the
        // raw key; duplicate keys keep their first node, results are sorted by translated name and
        // capped at 8.
        String query=search.m_94155_().strip().toLowerCase(Locale.ROOT); Set<String> seen=new HashSet<>();
        candidates=navigation.searchable().stream()
            .filter(node->ClientTextSearch.contains(Component.m_237115_("tc.research_name."+node.original().key()).getString(),query)||ClientTextSearch.contains(node.original().key(),query))
            .filter(node->seen.add(node.original().key()))
            .sorted(Comparator.comparing(node->Component.m_237115_("tc.research_name."+node.original().key()).getString()))
            .limit(8).toList();
        // Sealed only when there are no matches, the player lacks the ELDRITCHMINOR marker (or no
        // snapshot exists), and some bundled ELDRITCH entry matches the query.
        sealedSearch=candidates.isEmpty()&&!ClientKnowledge.snapshot().map(k->k.researchMarkers().contains("ELDRITCHMINOR")).orElse(false)
            &&ResearchCatalogs.bundled().all().stream().anyMatch(e->e.category().equals("ELDRITCH")&&
                (ClientTextSearch.contains(e.key(),query)||ClientTextSearch.contains(Component.m_237115_("tc.research_name."+e.key()).getString(),query)));
        // Keeps the highlight in range, e.g. selected 5 with 3 matches becomes 2, and an empty
        // list gives 0.
        selected=Math.min(selected,Math.max(0,candidates.size()-1));
        if(sealedSearch) ClientResearchFeedback.sealedResearch();
    }

    private void chooseSearch(int index) {
        // Out-of-range indexes are ignored, which also covers Enter with an empty list.
        if(index<0 || index>=candidates.size()) return;
        var node=candidates.get(index); var entry=node.original();
        boolean eldritchUnlocked=ClientKnowledge.snapshot().map(k->k.researchMarkers().contains("ELDRITCHMINOR")).orElse(false);
        if(entry.category().equals("ELDRITCH") && !eldritchUnlocked) {ClientResearchFeedback.sealedResearch(); return;}
        // If the node cannot be focused, the search text and focus stay as they are.
        if(!navigation.focusExternal(entry.key())) return;
        search.m_93692_(false);
        search.m_94144_("");
        // Mirror nodes are only focused in the browser and never open a reader.
        if(node.research().mirror()) return;
        if(navigation.openSearch(entry.key())) {
            transferring=true;
            f_96541_.m_91152_(java.util.Objects.requireNonNull(reader.create(this,navigation)));
        } else {
            popup=Component.m_237110_("thaumcraft.research.located",Component.m_237115_("tc.research_name."+entry.key()));
            popupUntil=System.currentTimeMillis()+2500L;
        }
    }

    /**
     * Decides the last flag handed to ResearchNodeTooltip.draw. DISTANCE compares the nearest
     * AVAILABLE node, measured in 24 px units, against the configured distance: a node at (0,0)
     * with an available node at (48,0) scores 2.0. With no available nodes the score is infinite
     * and the flag is true.
     */
    private boolean obfuscate(ResearchBrowser.Node node, ResearchBrowser.View view) {
        return switch(TCConfig.CLIENT.obfuscation()) {
            case NEVER -> false;
            case ALWAYS, DEFAULT -> true;
            case DISTANCE -> view.nodes().stream().filter(other->other.state()==ResearchBrowser.State.AVAILABLE)
                .mapToDouble(other->Math.hypot(node.x()-other.x(),node.y()-other.y())/24.0).min().orElse(Double.POSITIVE_INFINITY)
                > TCConfig.CLIENT.researchObfuscationDistance.get();
        };
    }

    void refresh() { ClientKnowledge.snapshot().ifPresent(knowledge -> {
        // Aspects are re-keyed by tag in insertion order; nothing happens when no knowledge
        // snapshot exists.
        LinkedHashMap<String,Integer> discovered=new LinkedHashMap<>();
        knowledge.knownAspects().forEach((aspect,amount)->discovered.put(aspect.tag(),amount));
        navigation.refresh(knowledge,discovered,TCConfig.SERVER.researchDifficulty.get());
    }); }

    @Override public void m_86600_() {
        // A pending result is consumed once. Only NOTE_CREATED after a recorded request shows the
        // 3 second popup, and any result clears the request.
        ClientBookSession.takeResult(opening).ifPresent(result -> {
            if(result.status()==BookResultPacket.Status.NOTE_CREATED && requested!=null) {
                popup=Component.m_237110_("tc.research.popup",Component.m_237115_("tc.research_name."+requested));
                popupUntil=System.currentTimeMillis()+3000L;
            }
            requested=null;
        });
        // An inactive session closes the screen; otherwise knowledge and search matches are
        // recomputed so they follow server changes.
        if(!ClientBookSession.active(opening)) m_7379_();
        else {refresh();refreshSearch();}
    }

    @Override public boolean m_7043_() { return false; }

    @Override public void m_88315_(GuiGraphics graphics,int mouseX,int mouseY,float partialTick) {
        m_280273_(graphics);
        navigation.view().ifPresent(view -> {
            ResearchBrowserArtwork.draw(graphics,view,visibleCategories(),left,top,
                navigation.panX(),navigation.panY(),(f_96541_.f_91074_==null?0:f_96541_.f_91074_.f_19797_)+partialTick,
                System.currentTimeMillis(),Set.of(),
                (gg,original,x,y,requestable)->ResearchDisplayItems.bundled()
                    .resolve(original,System.currentTimeMillis()).ifPresent(stack->ResearchMirrorItems.draw(gg,stack,x,y)),layout);
            // Hit coordinates are relative to the viewport origin at left+16, top+17, the same
            // inset that the drag region uses.
            var hit=view.hit(mouseX-left-16,mouseY-top-17,navigation.panX(),navigation.panY());
            hit.ifPresent(node -> {
                // Node tooltips are suppressed while the cursor is over the dropdown, so they do
                // not cover it.
                if(overSearchResults(mouseX,mouseY)) return;
                hint(node).ifPresent(value -> ResearchNodeTooltip.draw(graphics,f_96547_,node,value,
                    mouseX,mouseY,f_96543_,f_96544_,System.currentTimeMillis(),obfuscate(node,view)));
            });
        });
        if(popup!=null && System.currentTimeMillis()<popupUntil) {
            // Popup text wraps at 150 px with 9 px lines and is vertically centred 13 px below the
            // panel's middle.
            var lines=f_96547_.m_92923_(popup,150);int y=top+layout.height()/2+13;
            graphics.m_280509_(left+layout.width()/2-78,y-lines.size()*9/2-3,left+layout.width()/2+78,y+lines.size()*9/2+3,0xC0000000);
            for(int i=0;i<lines.size();i++) graphics.m_280649_(f_96547_,lines.get(i),left+layout.width()/2-75,y-lines.size()*9/2+i*9,0xFF9090FF,false);
        }
        // Dark backdrop behind the search box is drawn before the widgets so the box renders over
        // it.
        if(search!=null) graphics.m_280509_(search.m_252754_()-4,search.m_252907_()-3,search.m_252754_()-4+SEARCH_WIDTH,search.m_252907_()+11,0xC0000000);
        super.m_88315_(graphics,mouseX,mouseY,partialTick);
        if(TCConfig.SERVER.revival.bookSize.get()) {
            ResearchWidgets.smallButton(graphics,left+layout.width()-66,top+2,46,14,overSizeButton(mouseX,mouseY));
            graphics.m_280653_(f_96547_,Component.m_237115_(TCConfig.CLIENT.maximumResearchBrowser.get()?"thaumcraft.research.size.maximum":"thaumcraft.research.size.normal"),left+layout.width()-43,top+5,0xFF3F2A18);
        }
        if(search!=null && search.m_93696_() && !search.m_94155_().isBlank()) {
            // The dropdown is pushed 500 units forward so it draws above everything else, and the
            // pose is popped afterwards.
            graphics.m_280168_().m_85836_();graphics.m_280168_().m_252880_(0,0,500);
            int sx=search.m_252754_()-4,sy=search.m_252907_()+12;
            if(candidates.isEmpty()) {
                graphics.m_280509_(sx,sy,sx+SEARCH_WIDTH,sy+SEARCH_ROW,0xC0000000);
                graphics.m_280056_(f_96547_,shortSearchLabel(Component.m_237115_(sealedSearch ? "thaumcraft.research.eldritch_sealed" : "thaumcraft.research.no_results")),sx+4,sy+5,0xFFAAAAAA,false);
            }
            for(int i=0;i<candidates.size();i++) {
                // A row is highlighted when hovered or when it is the keyboard selection.
                boolean hover=mouseX>=sx && mouseX<sx+SEARCH_WIDTH && mouseY>=sy+i*SEARCH_ROW && mouseY<sy+(i+1)*SEARCH_ROW;
                graphics.m_280509_(sx,sy+i*SEARCH_ROW,sx+SEARCH_WIDTH,sy+(i+1)*SEARCH_ROW,hover||i==selected?0xD0403048:0xC0000000);
                graphics.m_280056_(f_96547_,shortSearchLabel(Component.m_237115_("tc.research_name."+candidates.get(i).original().key())),sx+4,sy+i*SEARCH_ROW+5,0xFFFFFFFF,false);
            }
            graphics.m_280168_().m_85849_();
        }
        var categories = visibleCategories();
        if(displayCategories().size() > layout.tabsPerPage())
            graphics.m_280056_(f_96547_,(categoryPage+1)+" / "+((displayCategories().size()+layout.tabsPerPage()-1)/layout.tabsPerPage()),left+layout.width()/2-16,top+layout.height()-12,0xFFEEEEEE,false);
        for(int i=0;i<categories.size();i++) {
            int x = left + layout.tabX(i), y = top + layout.tabY(i);
            if(mouseX >= x && mouseX < x + 24 && mouseY >= y && mouseY < y + 24) {
                graphics.m_280557_(f_96547_,Component.m_237115_("tc.research_category."+categories.get(i).key())
                    .m_7220_(categories.get(i).key().equals("ELDRITCH") && f_96541_.f_91074_.m_150110_().f_35937_ &&
                        ClientKnowledge.snapshot().map(k->!k.researchMarkers().contains("ELDRITCHMINOR")).orElse(false)
                        ? net.minecraft.network.chat.Component.m_237115_("thaumcraft.research.creative_unlock")
                        : net.minecraft.network.chat.Component.m_237119_()),mouseX,mouseY);
            }
        }
    }

    private List<ResearchCatalog.Category> displayCategories() {
        // Works on a copy so the navigation's own list is not changed when the creative ELDRITCH
        // tab is added.
        java.util.ArrayList<ResearchCatalog.Category> source=new java.util.ArrayList<>(navigation.categories());
        // Creative players also get the Eldritch tab from the bundled catalogue.
        if(f_96541_.f_91074_!=null && f_96541_.f_91074_.m_150110_().f_35937_ && source.stream().noneMatch(c->c.key().equals("ELDRITCH")))
            ResearchCatalogs.bundled().categories().stream().filter(c->c.key().equals("ELDRITCH")).findFirst().ifPresent(source::add);
        return source;
    }
    private List<ResearchCatalog.Category> visibleCategories(){
        var source=displayCategories();
        // When the navigation's category changed since the last sync, the page jumps to the one
        // holding it: index 9 at 4 per page gives page 2.
        if(!navigation.category().equals(tabSelection)){
            for(int i=0;i<source.size();i++) if(source.get(i).key().equals(navigation.category())) categoryPage=i/layout.tabsPerPage();
            tabSelection=navigation.category();
        }
        // Clamps the page to the valid range, so a shrinking category list never leaves it past
        // the end.
        categoryPage=Math.max(0,Math.min(categoryPage,Math.max(0,(source.size()-1)/layout.tabsPerPage())));
        // Returns the slice for the page, e.g. page 2 of 10 tabs at 4 per page covers indexes 8 to
        // 9.
        return source.subList(categoryPage*layout.tabsPerPage(),
            Math.min(source.size(),categoryPage*layout.tabsPerPage()+layout.tabsPerPage()));
    }
    @Override public boolean m_6050_(double x,double y,double delta) {
        // Scrolling pages the tabs only over the 24 px strips beside the panel and only when there
        // is more than one page.
        if(displayCategories().size()>layout.tabsPerPage() && y>=top && y<top+layout.rows()*24 &&
            ((x>=left-24 && x<left) || (x>=left+layout.width() && x<left+layout.width()+24))) {
            // Scrolling down moves forward and wraps around; with 3 pages, a scroll down on page 2
            // goes to page 0.
            categoryPage=Math.floorMod(categoryPage+(delta<0?1:-1),(displayCategories().size()+layout.tabsPerPage()-1)/layout.tabsPerPage());
            return true;
        }
        return super.m_6050_(x,y,delta);
    }

    @Override public boolean m_6375_(double x,double y,int button) {
        // Once the session has ended, clicks are not handled at all.
        if(!ClientBookSession.active(opening)) return false;
        if(button==0 && overSizeButton(x,y)) {
            // The size toggle flips and saves the client setting before m_232761_ runs.
            TCConfig.CLIENT.maximumResearchBrowser.set(!TCConfig.CLIENT.maximumResearchBrowser.get());
            TCConfig.CLIENT_SPEC.save();
            m_232761_();
            return true;
        }
        if(search != null) {
            // The clicked row is the offset below the box minus 12, divided by the row height.
            if(overSearchResults(x,y)) {dragging=false; chooseSearch((int)(y-search.m_252907_()-12)/SEARCH_ROW); return true;}
            if(super.m_6375_(x,y,button)) {dragging=false; return true;}
            // A click that no widget took removes focus from the search box before the panel
            // handles it.
            search.m_93692_(false);
        }
        dragging=button==0 && x>=left+16 && x<left+layout.width()-16 && y>=top+17 && y<top+layout.height()-17;
        var hit=navigation.view().flatMap(v->v.hit(x-left-16,y-top-17,navigation.panX(),navigation.panY()));
        if(hit.isPresent()) {
            var node=hit.get();
            // Mirror nodes consume every button; a left click focuses the linked research if it
            // can be located and otherwise gives sealed feedback.
            if(node.research().mirror()) {
                if(button==0) {
                    dragging=false;
                    if(navigation.canLocate(node.original().key())) navigation.focusExternal(node.original().key());
                    else ClientResearchFeedback.sealedResearch();
                }
                return true;
            }
            // Middle click on an incomplete node is consumed only when the creative request
            // succeeds, otherwise it falls through and is consumed as a non-left click.
            if(button==2 && node.state()!=ResearchBrowser.State.COMPLETE &&
                ClientBookSession.creative(opening,node.research().key())) return true;
            if(button!=0) return true;
            // Completed nodes open in the reader; an available, requestable node sends a note
            // request and records its key for the result popup.
            if(node.state()==ResearchBrowser.State.COMPLETE && navigation.open(node.research().key(),false)) {
                var next = java.util.Objects.requireNonNull(reader.create(this, navigation)); transferring = true;
                f_96541_.m_91152_(next);
            } else if(node.state()==ResearchBrowser.State.AVAILABLE && hint(node).map(ResearchBookHint::requestable).orElse(false) &&
                ClientBookSession.request(opening,node.research().key())) {
                requested=node.research().key();
                // Hides any current popup so the one shown on the request's result is the only one
                // visible.
                popupUntil=0L;
            }
            return true;
        }
        var categories=visibleCategories();
        for(int i=0;i<categories.size();i++) {
            int tabX=left+layout.tabX(i),tabY=top+layout.tabY(i);
            if(x>=tabX && x<tabX+24 && y>=tabY && y<tabY+24) {
                String key=categories.get(i).key();
                // Middle click on the ELDRITCH tab asks for the ELDRITCHMINOR marker, but only for
                // creative players.
                if(button==2 && key.equals("ELDRITCH") && f_96541_.f_91074_.m_150110_().f_35937_)
                    ClientBookSession.creative(opening,"ELDRITCHMINOR");
                else if(button==0) navigation.selectCategory(key);
                return true;
            }
        }
        // A press on empty viewport space starts panning; presses outside it go to the base
        // screen.
        dragging=button==0 && x>=left+16 && x<left+layout.width()-16 && y>=top+17 && y<top+layout.height()-17;
        return dragging || super.m_6375_(x,y,button);
    }

    @Override public boolean m_7979_(double x,double y,int button,double dx,double dy) {
        // Panning only follows drags that began inside the viewport with the left button.
        if(dragging && button==0) {navigation.drag(dx,dy);return true;}
        return super.m_7979_(x,y,button,dx,dy);
    }

    /**
     * Scans the player's item stacks for Items.f_42516_, for ink in scribing tools, and for a
     * research note already made for this node. It then has ResearchBookHint describe the node
     * with those flags. It returns empty when there is no player or no knowledge snapshot.
     */
    private Optional<ResearchBookHint> hint(ResearchBrowser.Node node) {
        if(f_96541_.f_91074_ == null) return Optional.empty();
        boolean paper=false, ink=false, existing=false;
        for(ItemStack stack : f_96541_.f_91074_.m_150109_().f_35974_) {
            if(stack.m_41619_()) continue;
            paper |= stack.m_150930_(Items.f_42516_);
            ink |= vellenix.content.ScribingToolsItem.ink(stack) > 0;
            if(stack.m_41720_() instanceof vellenix.content.ResearchNotesItem) {
                existing |= vellenix.research.ResearchNoteNbt.read(stack.m_41783_(), vellenix.aspect.TCAspects.catalog())
                    .note().filter(note -> note.key().equals(node.research().key())).isPresent();
            }
        }
        // Copies the loop flags into final locals so the lambda below can capture them.
        boolean hasPaper = paper;
        boolean hasInk = ink;
        boolean hasNote = existing;
        return ClientKnowledge.snapshot().map(knowledge -> ResearchBookHint.describe(node,
            TCConfig.SERVER.researchDifficulty.get(),knowledge,vellenix.aspect.TCAspects.catalog(),
            hasPaper,hasInk,hasNote));
    }
    /**
     * Releasing any button ends a pan.
     */
    @Override public boolean m_6348_(double x,double y,int button) { dragging=false; return super.m_6348_(x,y,button); }
    @Override public boolean m_7933_(int key,int scan,int modifiers) {
        // While the search box has focus, Enter, arrows and Escape drive the dropdown, and every
        // other key goes to the box; Escape only removes focus here.
        if(search!=null && search.m_93696_()) {
            if(key==GLFW.GLFW_KEY_ENTER || key==GLFW.GLFW_KEY_KP_ENTER) {chooseSearch(selected);return true;}
            if(key==GLFW.GLFW_KEY_DOWN) {selected=Math.min(candidates.size()-1,selected+1);return true;}
            if(key==GLFW.GLFW_KEY_UP) {selected=Math.max(0,selected-1);return true;}
            if(key==GLFW.GLFW_KEY_ESCAPE) {search.m_93692_(false);return true;}
            return search.m_7933_(key,scan,modifiers);
        }
        // Outside the search box, the key mapped by f_92092_ also closes the browser.
        if(f_96541_.f_91066_.f_92092_.m_90832_(key,scan)){m_7379_();return true;}
        return super.m_7933_(key,scan,modifiers);
    }
    /**
     * Closing ends the book session before the screen goes away.
     */
    @Override public void m_7379_() { ClientBookSession.close(opening); super.m_7379_(); }
    @Override public void m_7861_() {
        // The navigation is always remembered; the session stays open only when control is passing
        // to a reader screen.
        ClientBookSession.remember(navigation); if(!transferring) ClientBookSession.close(opening);
    }

    /**
     * Builds the reader screen from this browser and the shared navigation.
     */
    @FunctionalInterface public interface ReaderFactory { Screen create(ResearchBrowserScreen previous,ResearchBookNavigation navigation); }
}
