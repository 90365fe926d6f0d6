/*
 * Creates a research note for a player on the server, or reports why it can't. requestNote checks
 * in order: the research must exist and be enabled, be visible, not yet be completed, have its
 * prerequisites met and use the note route. It then looks for a note with the same key in the
 * inventory, then for ink and paper. Only then does it generate a note, spend one paper and, when
 * the ability flag allows, one ink, and hand the note to the player. Each failure returns its
 * Status with an empty note.
 */
package vellenix.content;

import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchBookActions;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchDefinition;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;
import vellenix.research.ResearchRules;

import thaumcraft.api.IScribeTools;

public class ResearchBookInventory {
	/**
	 * INK and PAPER mean the matching material is missing; INVALID_NOTE means generation produced
	 * no note.
	 */
	public enum Status { CREATED, EXISTING, UNKNOWN, INELIGIBLE, PURCHASE_ROUTE, PAPER, INK, INVALID_NOTE }
	/**
	 * The note is present only for CREATED (a copy of the new note) and EXISTING (a copy of the
	 * held note).
	 */
	public record Result(Status status, Optional<ItemStack> note) {}

	private ResearchBookInventory() {}

	public static Result requestNote(ServerPlayer player, PlayerKnowledge knowledge, String key,
			int difficulty) {
		ResearchCatalog catalog = ResearchCatalogs.catalog();
		// A key that is found but not enabled is also reported as UNKNOWN.
		Optional<ResearchDefinition> found = catalog.find(key).filter(ResearchCatalogs::enabled);
		if (found.isEmpty()) return result(Status.UNKNOWN);
		ResearchDefinition research = found.orElseThrow();
		ResearchRules rules = ResearchCatalogs.rules();
		ResearchBookActions actions = new ResearchBookActions(TCAspects.catalog(), catalog,
				ResearchCatalogs::enabled);
		// One INELIGIBLE status covers three cases: already completed, not visible, and missing
		// prerequisites.
		if (rules.completed(knowledge, key) || !actions.visible(knowledge, research)
				|| !rules.prerequisites(knowledge, key)) return result(Status.INELIGIBLE);
		if (ResearchBookActions.route(research, difficulty) != ResearchBookActions.Route.NOTE)
			return result(Status.PURCHASE_ROUTE);

		NonNullList<ItemStack> inventory = player.m_150109_().f_35974_;
		// Only stacks whose item is a ResearchNotesItem are read; a stack whose data has no
		// readable note is skipped rather than failing.
		for (ItemStack stack : inventory) if (stack.m_41720_() instanceof ResearchNotesItem) {
			ResearchNote note = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog()).note().orElse(null);
			if (note != null && note.key().equals(key)) return new Result(Status.EXISTING, Optional.of(stack.m_41777_()));
		}

		ItemStack ink = ItemStack.f_41583_;
		ItemStack paper = ItemStack.f_41583_;
		// One pass keeps the first scribing tool that still has ink and the first paper stack;
		// stacks found later are ignored.
		for (ItemStack stack : inventory) {
			if (ink.m_41619_() && stack.m_41720_() instanceof IScribeTools && ScribingToolsItem.ink(stack) > 0)
				ink = stack;
			if (paper.m_41619_() && stack.m_150930_(Items.f_42516_)) paper = stack;
		}
		// Ink is tested before paper, so an inventory lacking both reports INK.
		if (ink.m_41619_()) return result(Status.INK);
		if (paper.m_41619_()) return result(Status.PAPER);

		// Generation uses the level's random source and the server's randomized-notes setting, and
		// may produce nothing.
		Optional<ResearchNote> generated = new ResearchNotes(TCAspects.catalog()).generate(research,
				player.m_284548_().f_46441_::m_188503_, TCConfig.SERVER.randomizedResearchNotes.get());
		if (generated.isEmpty()) return result(Status.INVALID_NOTE);
		ItemStack output = ResearchNotesItem.create(generated.orElseThrow());
		// The copy is taken before the output is handed to the inventory, so the returned evidence
		// is unaffected by whatever the add does to that stack.
		ItemStack evidence = output.m_41777_();
		paper.m_41774_(1);
		// Paper is always spent, but ink is spent only when this ability flag is false. A
		// ScribingToolsItem loses one point of damage durability; any other IScribeTools has its
		// ink set one lower.
		if (!player.m_150110_().f_35937_) {
			if (ink.m_41720_() instanceof ScribingToolsItem) ink.m_220157_(1, player.m_217043_(), player);
			else ((IScribeTools) ink.m_41720_()).setInk(ink, ScribingToolsItem.ink(ink) - 1);
		}
		// If the inventory refuses the note, it is dropped near the player instead.
		if (!player.m_150109_().m_36054_(output)) player.m_36176_(output, false);
		// Marks the inventory changed and pushes the menu contents so the client sees the spent
		// materials and the new note.
		player.m_150109_().m_6596_();
		player.f_36095_.m_38946_();
		return new Result(Status.CREATED, Optional.of(evidence));
	}

	private static Result result(Status status) { return new Result(status, Optional.empty()); }
}
