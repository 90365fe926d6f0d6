/*
 * Holds the state of a research table: a two-slot inventory, a set of bonus aspect tags and the
 * server-side handling of player edits to a research note. Only the part whose TableBlock.PART is
 * MASTER ticks, exposes the automation handler or accepts actions. Bonuses are recalculated from
 * the surroundings whenever a countdown reaches zero. act reads the player's knowledge revision
 * and snapshot, asks ResearchTableActions for a change and commits it to KnowledgeSavedData before
 * touching slots, bonuses or player items. Bulk writes set batching so the save-and-notify step in
 * changed() runs once at the end, and saved data uses the "Inventory", "nextRecalc" and
 * "bonusAspects" tags.
 */
package vellenix.content;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.ScanFeedbackPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchHex;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchTableActions;
import vellenix.research.ResearchTableBonuses;
import vellenix.research.ScanRules;

import thaumcraft.api.IScribeTools;

/** Research Table: place, erase, combine, duplicate, and bonuses. */
public class ResearchTableBlockEntity extends BlockEntity implements MenuProvider {
  /**
   * Requested edit kind; PLACE and ERASE share one path, and ERASE passes a null aspect to place.
   */
  public enum Action {PLACE, ERASE, COMBINE, DUPLICATE}

  /**
   * Bonus aspect tags; insertion order is kept, so saves list them in the order they were added,
   * and duplicates collapse.
   */
  private final Set<String> bonuses = new LinkedHashSet<>();

  /**
   * Countdown advanced by ResearchTableBonuses.nextCounter on each master tick; recalculation runs
   * only when it is 0, and loading clamps it to 0..601.
   */
  private int nextRecalc;
  /**
   * While true, slot changes skip changed(), so a bulk edit notifies once afterwards instead of
   * once per slot.
   */
  private boolean batching;

  /** Slot 0 scribing tools, 1 research notes. */
  public final ItemStackHandler items = new ItemStackHandler(2) {
    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
      // Slot 0 takes whatever ScribingToolsItem.accepts allows; any other slot takes only
      // ResearchNotesItem stacks.
      return slot == 0 ? ScribingToolsItem.accepts(stack)
          : stack.m_41720_() instanceof ResearchNotesItem;
    }

    @Override
    protected void onContentsChanged(int slot) {
      if (!batching) {
        changed();
      }
    }
  };

  /**
   * Handler given out through the item capability; it refuses all access on non-master parts or
   * when m_58901_() holds, and it applies a stricter notes-slot rule than items does.
   */
  private final IItemHandler automation = new IItemHandler() {
    private boolean accessible() {
      return owner() && !m_58901_();
    }

    @Override
    public int getSlots() {
      return 2;
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
      return accessible() ? items.getStackInSlot(slot) : ItemStack.f_41583_;
    }

    @Override
    public int getSlotLimit(int slot) {
      return 64;
    }

    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
      // Slot 1 additionally rejects the TCItems.DISCOVERY item, which the GUI-side items handler
      // would accept.
      return accessible() && items.isItemValid(slot, stack)
          && (slot == 0 || !stack.m_150930_(TCItems.DISCOVERY.get()));
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
      // Rejected stacks are returned whole, so the caller keeps them; accepted ones go through
      // items and trigger changed() unless batching.
      return isItemValid(slot, stack) ? items.insertItem(slot, stack, simulate) : stack;
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
      return accessible() ? items.extractItem(slot, amount, simulate) : ItemStack.f_41583_;
    }
  };

  /**
   * Reassigned in reviveCaps because an invalidated LazyOptional cannot be handed out again.
   */
  private LazyOptional<IItemHandler> inventoryCapability =
      LazyOptional.of(() -> automation);

  @Override
  public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
    // Same test as accessible(), so non-master parts expose no item handler at all.
    if (cap == ForgeCapabilities.ITEM_HANDLER && owner() && !m_58901_()) {
      return inventoryCapability.cast();
    }
    return super.getCapability(cap, side);
  }

  @Override
  public void invalidateCaps() {
    super.invalidateCaps();
    inventoryCapability.invalidate();
  }

  @Override
  public void reviveCaps() {
    super.reviveCaps();
    inventoryCapability = LazyOptional.of(() -> automation);
  }

  public ResearchTableBlockEntity(BlockPos pos, BlockState state) {
    super(TCTables.TABLE_ENTITY.get(), pos, state);
  }

  /**
   * Returns an unmodifiable copy, so callers cannot alter the live set.
   */
  public Set<String> bonuses() {
    return Set.copyOf(bonuses);
  }

  public boolean owner() {
    return m_58900_().m_61143_(TableBlock.PART) == TableBlock.Part.MASTER;
  }

  /**
   * Requires a level, the player in that same level, m_58901_() false, the master part, this exact
   * object at f_58858_, and the player's m_20275_ value from the block centre at most 64.0.
   */
  public boolean valid(Player player) {
    return f_58857_ != null && player.m_9236_() == f_58857_ && !m_58901_() && owner()
        && f_58857_.m_7702_(f_58858_) == this && player.m_20275_(f_58858_.m_123341_()
        + 0.5, f_58858_.m_123342_() + 0.5, f_58858_.m_123343_() + 0.5) <= 64.0;
  }

  /**
   * Static ticker; non-master parts return at once. When the countdown hits 0, the old bonuses,
   * the environment at pos, every catalog aspect tag and the level random's bounded draw go to
   * ResearchTableBonuses.recalculate.
   */
  public static void tick(Level level, BlockPos pos, BlockState state, ResearchTableBlockEntity table) {
    if (!table.owner()) {
      return;
    }

    table.nextRecalc = ResearchTableBonuses.nextCounter(table.nextRecalc);
    if (table.nextRecalc != 0) {
      return;
    }

    Set<String> next = ResearchTableBonuses.recalculate(table.bonuses,
        new ResearchTableEnvironment(level, pos),
        TCAspects.catalog().all().stream().map(Aspect::tag).toList(),
        level.f_46441_::m_188503_);
    // Cleared and refilled because the field is final; changed() runs after every recalculation,
    // even when the new set equals the old one.
    table.bonuses.clear();
    table.bonuses.addAll(next);
    table.changed();
  }

  /**
   * Marks the entity for saving, then, when f_46443_ is false, calls m_7260_ with the current
   * state as both old and new and 2 as the last argument.
   */
  private void changed() {
    m_6596_();
    if (f_58857_ != null && !f_58857_.f_46443_) {
      f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 2);
    }
  }

  /**
   * Empties each slot before spawning its stack, so a second call drops nothing; bonuses and the
   * countdown reset too, and one changed() follows. Does nothing without a level or when f_46443_
   * is set.
   */
  public void dropContents() {
    if (f_58857_ == null || f_58857_.f_46443_) {
      return;
    }

    batching = true;
    try {
      for (int i = 0; i < 2; i++) {
        ItemStack stack = items.getStackInSlot(i);
        items.setStackInSlot(i, ItemStack.f_41583_);
        Containers.m_18992_(f_58857_, f_58858_.m_123341_(), f_58858_.m_123342_(),
            f_58858_.m_123343_(), stack);
      }
      bonuses.clear();
      nextRecalc = 0;
    }
    finally {
      batching = false;
    }
    changed();
  }

  @Override
  protected void m_183515_(CompoundTag tag) {
    super.m_183515_(tag);

    // Only non-empty slots are written, each tagged with its index as a Slot byte.
    ListTag inventory = new ListTag();
    for (int i = 0; i < 2; i++) {
      if (!items.getStackInSlot(i).m_41619_()) {
        ItemStack stack = items.getStackInSlot(i);
        CompoundTag entry = stack.m_41739_(new CompoundTag());
        entry.m_128344_("Slot", (byte)i);
        inventory.add(entry);
      }
    }
    tag.m_128365_("Inventory", inventory);
    tag.m_128405_("nextRecalc", nextRecalc);

    ListTag bonusList = new ListTag();
    for (String bonus : bonuses) {
      CompoundTag entry = new CompoundTag();
      entry.m_128359_("tag", bonus);
      bonusList.add(entry);
    }
    tag.m_128365_("bonusAspects", bonusList);
  }

  @Override
  public void m_142466_(CompoundTag tag) {
    super.m_142466_(tag);

    batching = true;
    try {
      // Both slots are cleared first, so a slot absent from the tag loads empty.
      items.setStackInSlot(0, ItemStack.f_41583_);
      items.setStackInSlot(1, ItemStack.f_41583_);
      // 10 is the compound tag type
      ListTag inventory = tag.m_128437_("Inventory", 10);
      // At most two entries are read; an unsigned Slot of 2 or more is skipped, e.g. a stored byte
      // of -1 reads as 255 and is ignored.
      for (int i = 0; i < Math.min(2, inventory.size()); i++) {
        CompoundTag entry = inventory.m_128728_(i);
        int slot = Byte.toUnsignedInt(entry.m_128445_("Slot"));
        if (slot < 2) {
          ItemStack stack = ItemStack.m_41712_(entry);
          items.setStackInSlot(slot, stack);
        }
      }

      // A saved 900 loads as 601 and a negative value as 0.
      nextRecalc = Math.max(0, Math.min(601, tag.m_128451_("nextRecalc")));
      bonuses.clear();
      ListTag bonusList = tag.m_128437_("bonusAspects", 10);
      for (int i = 0; i < bonusList.size(); i++) {
        String aspect = bonusList.m_128728_(i).m_128461_("tag");
        // Tags missing from the aspect catalog are dropped.
        if (TCAspects.catalog().find(aspect).isPresent()) {
          bonuses.add(aspect);
        }
      }
    }
    finally {
      batching = false;
    }
  }

  @Override
  public CompoundTag m_5995_() {
    return m_187482_();
  }

  public ClientboundBlockEntityDataPacket getUpdatePacket() {
    return ClientboundBlockEntityDataPacket.m_195640_(this);
  }

  @Override
  public AABB getRenderBoundingBox() {
    // Spans from the position offset by (-1,0,-1) to the position offset by (2,2,2): three blocks
    // across on x and z and two high.
    return new AABB(f_58858_.m_7918_(-1, 0, -1), f_58858_.m_7918_(2, 2, 2));
  }

  @Override
  public Component m_5446_() {
    return Component.m_237115_("container.thaumcraft.research_table");
  }

  @Override
  public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
    return new ResearchTableMenu(containerId, inventory, this);
  }

  /**
   * Returns false with nothing changed unless the player passes valid, has this table's
   * ResearchTableMenu open, has a knowledge snapshot, the action is accepted, and the revision
   * still matches at commit.
   */
  public boolean act(ServerPlayer player, Action action, int q, int r, @Nullable String aspect, @Nullable String partner) {
    if (!valid(player) || !(player.f_36096_ instanceof ResearchTableMenu menu)
        || menu.table() != this) {
      return false;
    }

    KnowledgeSavedData storage = KnowledgeSavedData.get(player.m_20194_());
    // Revision is read before the snapshot, so replace rejects the write if knowledge changed in
    // between.
    long revision = storage.revision(player.m_20148_());
    Optional<PlayerKnowledge> knowledge = storage.snapshot(player.m_20148_());
    if (knowledge.isEmpty()) {
      return false;
    }

    ItemStack noteStack = items.getStackInSlot(1);
    // A non-note item in slot 1 counts as no note; the note count is the stack size only when a
    // note was read.
    ResearchNoteNbt.ReadResult note = noteStack.m_41720_() instanceof ResearchNotesItem
        ? ResearchNoteNbt.read(noteStack.m_41783_(), TCAspects.catalog())
        : new ResearchNoteNbt.ReadResult(Optional.empty(), List.of());
    ResearchTableActions.State state = new ResearchTableActions.State(note.note(),
        note.note().isPresent() ? noteStack.m_41613_() : 0,
        ScribingToolsItem.ink(items.getStackInSlot(0)), bonuses);
    ResearchTableActions actions = new ResearchTableActions(TCAspects.catalog(),
        ResearchCatalogs.catalog(), ResearchCatalogs::enabled);

    ResearchTableActions.Result result = switch (action) {
      case PLACE, ERASE -> actions.place(state, knowledge.orElseThrow(), new ResearchHex(q, r),
          action == Action.ERASE ? null : aspect, f_58857_.f_46441_::m_188501_);
      case COMBINE -> actions.combine(state, knowledge.orElseThrow(), aspect, partner,
          TCConfig.SERVER.aspectPoolSoftCap.get());
      // DUPLICATE receives the player's totals of the two items that are later consumed as
      // change.paper() and change.inkSac().
      case DUPLICATE -> actions.duplicate(state, knowledge.orElseThrow(), count(player, Items.f_42516_),
          count(player, Items.f_42532_));
    };

    if (!result.accepted()) {
      return false;
    }

    ResearchTableActions.Change change = result.change().orElseThrow();
    // New stacks are built on copies; the slots stay unchanged until storage.replace succeeds.
    ItemStack nextNote = noteStack.m_41777_();
    if (change.table().note().isPresent()) {
      nextNote = ResearchNotesItem.create(change.table().note().orElseThrow());
      // Existing stack NBT is copied first, so other data survives while ResearchNoteNbt.write
      // overwrites the note fields.
      if (noteStack.m_41782_()) {
        nextNote.m_41751_(noteStack.m_41783_().m_6426_());
      }
      ResearchNoteNbt.write(nextNote.m_41784_(), change.table().note().orElseThrow());
      nextNote.m_41764_(change.table().noteCount());
    }

    ItemStack tools = items.getStackInSlot(0).m_41777_();
    if (tools.m_41720_() instanceof IScribeTools scribe) {
      scribe.setInk(tools, change.table().ink());
    }
    // Commit point: if the revision moved, the action fails with slots, bonuses and player items
    // untouched.
    if (!storage.replace(player.m_20148_(), revision, change.knowledge())) {
      return false;
    }

    batching = true;
    try {
      items.setStackInSlot(0, tools);
      items.setStackInSlot(1, nextNote);
      bonuses.clear();
      bonuses.addAll(change.table().bonuses());
      consume(player, Items.f_42516_, change.paper());
      consume(player, Items.f_42532_, change.inkSac());
    }
    finally {
      batching = false;
    }
    changed();
    player.m_150109_().m_6596_();
    menu.m_38946_();
    change.orbPitch().ifPresent(pitch -> f_58857_.m_6263_(null, player.m_20185_(), player.m_20186_(),
        player.m_20189_(), SoundEvents.f_11871_, SoundSource.PLAYERS, 0.2f, pitch));
    // The learn sound plays on every duplicate, and on other actions only when completedNow() is
    // true.
    if (change.completedNow() || action == Action.DUPLICATE) {
      f_58857_.m_5594_(null, f_58858_, TCSounds.LEARN.get(), SoundSource.BLOCKS, 1, 1);
    }
    // A reward goes to the player as a SUCCESS scan-feedback packet with an empty message; gained
    // is narrowed to short.
    change.reward().ifPresent(reward -> TCNetwork.send(player, new ScanFeedbackPacket(
        ScanRules.Status.SUCCESS, "", List.of(new ScanFeedbackPacket.Reward(reward.aspect().tag(),
        (short)reward.gained(), reward.discovery())))));
    return true;
  }

  /**
   * Sums matching stack sizes across f_35974_ only.
   */
  private static int count(Player player, Item item) {
    int total = 0;
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (stack.m_150930_(item)) {
        total += stack.m_41613_();
      }
    }
    return total;
  }

  /**
   * Takes from matching stacks in order until count is met: with count 5 and stacks of 3 and 4, it
   * takes 3, then 2. If the stacks hold less than count, it stops after emptying them.
   */
  private static void consume(Player player, Item item, int count) {
    for (ItemStack stack : player.m_150109_().f_35974_) {
      if (count <= 0 || !stack.m_150930_(item)) {
        continue;
      }
      int taken = Math.min(count, stack.m_41613_());
      stack.m_41774_(taken);
      count -= taken;
    }
  }

  @Override
  public Packet m_58483_() {
    return getUpdatePacket();
  }
}
