/*
 * Carries the display data for a finished research entry: key, virtual flag, grid column and row,
 * texture, icon stack, and the permanent and sticky warp it granted. The method from builds it
 * from a completion by looking the entry up in the research catalog and turning its icon
 * description into an item stack. The compact constructor validates the key, texture and warp
 * values. The icon passes through m_41777_ when stored and again on every read of icon().
 */
package vellenix.network;

import java.util.Locale;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.LegacyItemMappings;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchClues;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchProgression;

/**
 * Display data of a completed research entry, with the warp it granted.
 */
public record ResearchCompletionPacket(
    String key,
    boolean virtual,
    int column,
    int row,
    String texture,
    ItemStack icon,
    int permanentWarp,
    int stickyWarp
) {
  public ResearchCompletionPacket {
    // The key must be 1 to 128 characters from the listed set, the texture at most 256 characters,
    // and both warp values non-negative. Example: "alchemy/basic" passes, and "a b" fails on the
    // space.
    if (!key.matches("[A-Za-z0-9_:./-]{1,128}") || texture.length() > 256 ||
        permanentWarp < 0 || stickyWarp < 0) throw new IllegalArgumentException("Invalid research completion");
    // A non-empty texture must parse as a resource location, because ResourceLocation.parse throws
    // on a malformed one and that fails construction. An empty texture skips this parse.
    if (!texture.isEmpty()) ResourceLocation.parse(texture); icon = icon.m_41777_();
  }

  @Override public ItemStack icon() { return this.icon.m_41777_(); }

  public static ResearchCompletionPacket from(ResearchProgression.Completion completion) {
    var entry = ResearchCatalogs.catalog().require(completion.key());
    // The icon stays ItemStack.f_41583_ unless an item id resolves below.
    ItemStack icon = ItemStack.f_41583_;
    if (entry.display().iconItem().isPresent()) {
      var source = entry.display().iconItem().orElseThrow();
      // Picks the legacy mapping id whose value equals the source key. Sorting makes the
      // alphabetically first id win when several match, so the choice does not depend on map
      // order. If none match, the lowercased item name is used only when it forms a location and
      // the item registry contains it; otherwise id is null.
      String id = LegacyItemMappings.identity().items().entrySet().stream()
          .filter(mapping -> mapping.getValue().equals(source.key())).map(Map.Entry::getKey).sorted().findFirst()
          .orElseGet(() -> {
            var location = ResourceLocation.m_135820_(source.key().item().toLowerCase(Locale.ROOT));
            return location != null && ForgeRegistries.ITEMS.containsKey(location)
                ? location.toString() : null;
          });
      if (id != null) {
        // The stack count is taken from the icon source, and the id is parsed again to look up the
        // registry item.
        icon = new ItemStack(ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)), source.count());
        // Stored NBT from the source is decoded through ResearchClues.readNbt and applied to the
        // stack.
        if (source.nbt().isPresent()) icon.m_41751_(ResearchClues.readNbt(source.nbt()));
      }
    }
    // A missing icon resource becomes the empty string, which the constructor accepts without
    // parsing.
    return new ResearchCompletionPacket(entry.key(), entry.has(ResearchDefinition.Flag.VIRTUAL),
        entry.display().column(), entry.display().row(), entry.display().iconResource().orElse(""),
        icon, completion.permanentWarp(), completion.stickyWarp());
  }

  public void encode(FriendlyByteBuf buffer) {
    // The string limits of 128 and 256 match both the constructor's checks and the limits decode
    // reads with.
    buffer.m_130072_(this.key, 128); buffer.writeBoolean(this.virtual); buffer.writeInt(this.column);
    buffer.writeInt(this.row); buffer.m_130072_(this.texture, 256); buffer.m_130055_(this.icon);
    buffer.writeInt(this.permanentWarp); buffer.writeInt(this.stickyWarp);
  }

  public static ResearchCompletionPacket decode(FriendlyByteBuf buffer) {
    ResearchCompletionPacket packet = new ResearchCompletionPacket(
        buffer.m_130136_(128), buffer.readBoolean(), buffer.readInt(), buffer.readInt(),
        buffer.m_130136_(256), buffer.m_130267_(), buffer.readInt(), buffer.readInt());
    // Leftover bytes mean the frame does not match this layout, so the packet is rejected even
    // after construction succeeded.
    if (buffer.isReadable()) throw new IllegalArgumentException("Trailing completion packet data");
    return packet;
  }
}
