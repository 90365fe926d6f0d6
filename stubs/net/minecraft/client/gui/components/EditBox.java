// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox: only what this mod calls, with plain bodies.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;
    private boolean editable = true;
    private int textColor = 14737632;
    private Component hint;
    private Consumer<String> responder;
    private Predicate<String> filter = s -> true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) { super(x, y, width, height, message); this.font = font; }
    public EditBox(Font font, int x, int y, int width, int height, EditBox previous, Component message) { this(font, x, y, width, height, message); if (previous != null) value = previous.value; }

    public void m_94120_() { }
    public String m_94155_() { return value; }
    public void m_94144_(String text) { if (filter.test(text)) { value = text.length() > maxLength ? text.substring(0, maxLength) : text; if (responder != null) responder.accept(value); } }
    public void m_94151_(Consumer<String> responder) { this.responder = responder; }
    public void m_94153_(Predicate<String> filter) { this.filter = filter; }
    public void m_94182_(boolean bordered) { this.bordered = bordered; }
    public void m_94186_(boolean editable) { this.editable = editable; }
    public void m_94199_(int maxLength) { this.maxLength = maxLength; }
    public void m_94202_(int color) { this.textColor = color; }
    public void m_257771_(Component hint) { this.hint = hint; }
    public void setValue(String text) { m_94144_(text); }
    public String getValue() { return m_94155_(); }
    /**
     * Key presses and typed characters change nothing in this stub, while the game edits the text
     * at the cursor.
     */
    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) { return false; }
    @Override public boolean m_5534_(char character, int modifiers) { return false; }
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return m_5953_(mouseX, mouseY); }
}
