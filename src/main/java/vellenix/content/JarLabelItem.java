/*
 * Lets a player choose an aspect to print on a jar label, gated by the server config flag
 * `revival.labelSelection`. Using the item on the client opens `JarLabelScreen` for the hand that
 * holds it. `mark` is the server-side step: it validates the player, hand, slot, aspect and
 * research knowledge, then writes the aspect into the stack's stored aspects with amount zero.
 * When the flag is off, use does nothing and no tooltip hint is added.
 */
package vellenix.content;

import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.fml.DistExecutor;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.client.JarLabelRenderer;
import vellenix.client.JarLabelScreen;
import vellenix.config.TCConfig;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

public class JarLabelItem extends Item implements StoredAspectItem {
    public JarLabelItem(){super(new Properties());}

    @Override public void initializeClient(Consumer<IClientItemExtensions>consumer){consumer.accept(new IClientItemExtensions(){@Override public BlockEntityWithoutLevelRenderer getCustomRenderer(){return JarLabelRenderer.instance();}});}
    /**
     * With the flag off, the unchanged stack goes back through `m_19098_`. Otherwise the screen
     * opens only where `f_46443_` is true. `DistExecutor` keeps the client-only screen class from
     * loading on a dedicated server.
     */
    @Override public InteractionResultHolder<ItemStack>m_7203_(Level level,Player player,InteractionHand hand){ItemStack stack=player.m_21120_(hand);if(!TCConfig.SERVER.revival.labelSelection.get())return InteractionResultHolder.m_19098_(stack);if(level.f_46443_)DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->JarLabelScreen.open(hand));return InteractionResultHolder.m_19092_(stack,level.f_46443_);}
    /**
     * The hint line is shown only while selection is enabled, matching when use actually opens the
     * screen.
     */
    @Override public void m_7373_(ItemStack stack,Level level,List<Component>lines,TooltipFlag flag){if(TCConfig.SERVER.revival.labelSelection.get())lines.add(Component.m_237115_("thaumcraft.label.choose").m_130940_(ChatFormatting.GRAY));}

    /**
     * Returns true when the label ends up marked with the aspect, including when it already was.
     * `all` marks the whole stack instead of splitting off one label.
     */
    public static boolean mark(ServerPlayer player,InteractionHand hand,int slot,String id,boolean all){
        // For the main hand, `slot` must equal the inventory's `f_35977_`, or the request is
        // refused. Off-hand requests skip the slot check.
        if(!TCConfig.SERVER.revival.labelSelection.get()||!player.m_6084_()||player.m_5833_()||hand==InteractionHand.MAIN_HAND&&slot!=player.m_150109_().f_35977_)return false;
        ItemStack stack=player.m_21120_(hand);
        if(!(stack.m_41720_()instanceof JarLabelItem label))return false;
        Aspect aspect=TCAspects.catalog().find(id).orElse(null);
        Optional<PlayerKnowledge>knowledge=KnowledgeSavedData.get(player.f_8924_).snapshot(player.m_20148_());
        // An unknown id fails. Players for whom `m_7500_` is true skip the knowledge check. For
        // everyone else, a missing knowledge snapshot counts as not knowing the aspect.
        if(aspect==null||!player.m_7500_()&&!knowledge.map(value->value.knows(aspect)).orElse(false))return false;
        // `marked` is a one-item copy carrying the aspect at amount 0. If it equals the held stack
        // under `m_150942_`, the label already shows this aspect and true is returned without
        // changes.
        ItemStack marked=stack.m_255036_(1);label.setStoredAspects(marked,new AspectAmounts().add(aspect,0));if(ItemStack.m_150942_(stack,marked))return true;
        // Splitting example: five blank labels with `all` false leaves four blank ones plus one
        // marked label. The marked label is inserted first, and the held stack shrinks only if
        // insertion succeeded, so a full inventory loses nothing and returns false. Otherwise the
        // whole stack takes a copy of the marked tag. The inventory and open menu are then
        // notified.
        if(!all&&stack.m_41613_()!=1){if(!player.m_150109_().m_36054_(marked))return false;stack.m_41774_(1);}else stack.m_41751_(marked.m_41783_().m_6426_());player.m_150109_().m_6596_();player.f_36095_.m_38946_();return true;
    }
}
