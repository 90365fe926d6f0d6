/*
 * Defines a research-note item whose behaviour depends on two constructor flags, unknown and
 * discovery. On server use it reads the note stored in the stack's tag and passes a complete note
 * for unfinished research to learn. An unknown note either becomes a generated hidden-research
 * note or, when nothing hidden remains, is consumed for knowledge fragments. learn re-validates
 * the stack and the player's knowledge, completes research inside one knowledge update and sends
 * each completion to the player.
 */
package vellenix.content;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.network.ResearchCompletionPacket;
import vellenix.network.TCNetwork;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchNote;
import vellenix.research.ResearchNoteNbt;
import vellenix.research.ResearchNotes;

public class ResearchNotesItem extends Item {
	private final boolean unknown;
	private final boolean discovery;

	public ResearchNotesItem(boolean unknown, boolean discovery) {
		super(new Item.Properties().m_41487_(1).m_41497_(discovery ? Rarity.EPIC : Rarity.RARE));
		this.unknown = unknown;
		this.discovery = discovery;
	}

	@Override
	public Component m_7626_(ItemStack stack) {
		return Component.m_237115_(discovery ? "item.discovery.name" : "item.researchnotes.name");
	}

	/**
	 * The item is chosen from the note's complete flag, so a complete note yields a discovery
	 * stack and an incomplete one yields a research-notes stack.
	 */
	public static ItemStack create(ResearchNote note) {
		var stack = new ItemStack(note.complete() ? TCItems.DISCOVERY.get() : TCItems.RESEARCH_NOTES.get());
		ResearchNoteNbt.write(stack.m_41784_(), note);
		return stack;
	}

	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.m_21120_(hand);
		if (player instanceof ServerPlayer serverPlayer) {
			var knowledgeData = KnowledgeSavedData.get(serverPlayer.m_20194_());
			// orElseThrow means use expects the player to already have a knowledge entry, whereas
			// learn returns false when the entry is absent.
			var knowledge = knowledgeData.snapshot(player.m_20148_()).orElseThrow();
			var parsed = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog());
			// Any parse problem fails the use before any knowledge or stack change.
			if (!parsed.problems().isEmpty()) {
				return InteractionResultHolder.m_19100_(stack);
			}
			var note = parsed.note();
			var rules = ResearchCatalogs.rules();
			// A complete note goes to learn only while its research is unfinished. Once it is
			// completed, use falls through to the later branches, so a spent discovery is not
			// consumed again.
			if (note.filter(ResearchNote::complete).isPresent()
					&& !rules.completed(knowledge, note.orElseThrow().key())) {
				return learn(serverPlayer, stack) ? InteractionResultHolder.m_19096_(stack)
						: InteractionResultHolder.m_19100_(stack);
			}
			if (unknown) {
				var selected = rules.findHidden(knowledge, level.m_46468_());
				// With no hidden candidate, one note is consumed and 7 to 9 fragments drop at the
				// player's position.
				if (selected.isEmpty()) {
					stack.m_41774_(1);
					var fragments = new ItemStack(TCItems.KNOWLEDGE_FRAGMENT.get(), 7 + level.f_46441_.m_188503_(3));
					level.m_7967_(new ItemEntity(level, player.m_20185_(),
							player.m_20186_() + player.m_20192_() / 2f, player.m_20189_(), fragments));
					level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
							TCSounds.ERASE.get(), SoundSource.PLAYERS, .75f, 1f);
					return InteractionResultHolder.m_19096_(stack);
				}
				// generate gets the selected hidden definition, the level's random source and the
				// randomization setting. An empty result fails without touching the stack.
				var revealed = new ResearchNotes(TCAspects.catalog()).generate(
						ResearchCatalogs.catalog().require(selected.orElseThrow()),
						level.f_46441_::m_188503_,
						TCConfig.SERVER.randomizedResearchNotes.get());
				if (revealed.isEmpty()) {
					return InteractionResultHolder.m_19100_(stack);
				}
				// The replacement keeps the original count and a copy of the existing tag before
				// the revealed note is written over it. Unrelated tag entries survive, and the
				// whole stack converts at once.
				var normal = new ItemStack(TCItems.RESEARCH_NOTES.get(), stack.m_41613_());
				if (stack.m_41782_()) {
					normal.m_41751_(stack.m_41783_().m_6426_());
				}
				ResearchNoteNbt.write(normal.m_41784_(), revealed.orElseThrow());
				player.m_21008_(hand, normal);
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						TCSounds.WRITE.get(), SoundSource.PLAYERS, .75f, 1f);
				return InteractionResultHolder.m_19096_(normal);
			}
			return InteractionResultHolder.m_19098_(stack);
		}
		return InteractionResultHolder.m_19090_(stack);
	}

	/**
	 * Returns true only after an update that yields at least one completion. The stack is checked
	 * first, then the parsed note, the player's knowledge entry, whether the research is already
	 * completed and its prerequisites, so any rejection leaves both the stack and knowledge
	 * unchanged.
	 */
	public static boolean learn(ServerPlayer player, ItemStack stack) {
		if (!stack.m_150930_(TCItems.DISCOVERY.get())) {
			return false;
		}
		var parsed = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog());
		if (!parsed.problems().isEmpty() || parsed.note().filter(ResearchNote::complete).isEmpty()) {
			return false;
		}
		var data = KnowledgeSavedData.get(player.f_8924_);
		var current = data.snapshot(player.m_20148_()).orElse(null);
		if (current == null) {
			return false;
		}
		var key = parsed.note().orElseThrow().key();
		var rules = ResearchCatalogs.rules();
		if (rules.completed(current, key) || !rules.prerequisites(current, key)) {
			return false;
		}
		// completeEligible runs inside the update with the player's random source and the warp
		// toggle. An empty completion list counts as failure, and one item is removed only after
		// completions exist.
		var completions = data.update(player.m_20148_(), player.m_217043_()::m_188503_,
				knowledge -> ResearchCatalogs.progression().completeEligible(knowledge, key,
						TCConfig.SERVER.disableWarp.get()));
		if (completions.isEmpty()) {
			return false;
		}
		stack.m_41774_(1);
		// Each completion returned by the update is sent to the player as its own packet.
		for (var completion : completions) {
			TCNetwork.send(player, ResearchCompletionPacket.from(completion));
		}
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				TCSounds.LEARN.get(), SoundSource.PLAYERS, .75f, 1f);
		return true;
	}

	@Override
	public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
		if (unknown) {
			tooltip.add(Component.m_237115_("item.researchnotes.unknown.1").m_130940_(ChatFormatting.GOLD));
			tooltip.add(Component.m_237115_("item.researchnotes.unknown.2").m_130940_(ChatFormatting.BLUE));
		}
		var parsed = ResearchNoteNbt.read(stack.m_41783_(), TCAspects.catalog());
		parsed.note().flatMap(note -> ResearchCatalogs.bundled().find(note.key()))
				.ifPresent(definition -> {
					tooltip.add(Component.m_237115_("tc.research_name." + definition.key())
							.m_130940_(ChatFormatting.GOLD));
					tooltip.add(Component.m_237115_("tc.research_text." + definition.key())
							.m_130940_(ChatFormatting.ITALIC));
					// Warp above 5 is capped, so every higher value shows the level-5 label.
					if (definition.warp() > 0) {
						tooltip.add(Component.m_237110_("tc.forbidden", Component.m_237115_(
								"tc.forbidden.level." + Math.min(5, definition.warp())))
								.m_130940_(ChatFormatting.DARK_PURPLE));
					}
				});
	}
}
