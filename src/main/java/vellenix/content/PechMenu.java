/*
 * Runs a trade screen with a pech: an offer goes into slot 0, and button 0 on the server turns the
 * offer's value into random rewards in output slots 1 to 4. The server computes the value and
 * copies it into a one-int data slot during broadcastChanges, so ready() gives the same answer on
 * the client. Slots 0 to 4 belong to the menu's container, 5 to 31 to the main inventory and 32 to
 * 40 to the hotbar, and quick-move depends on that order. On close, leftover items are dropped and
 * tagged PechDrop so the pickup goal ignores them.
 */
package vellenix.content;

import java.util.ArrayList;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class PechMenu extends AbstractContainerMenu {
    private final PechEntity pech;
    private final Player player;
    public final SimpleContainer contents = new SimpleContainer(5);
    private final ContainerData offerValue = new SimpleContainerData(1);

    /**
     * The buffer carries the pech's entity id; if it doesn't resolve to a PechEntity, pech is null
     * and stillValid refuses the menu.
     */
    public PechMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        this(id, inventory, inventory.f_35978_.m_9236_().m_6815_(buffer.readInt()) instanceof PechEntity entity ? entity : null);
    }

    public PechMenu(int id, Inventory inventory, PechEntity pech) {
        super(TCArcane.PECH_MENU.get(), id);
        this.pech = pech;
        player = inventory.f_35978_;
        // Registering the data slot is what lets the server's offer value reach the client.
        m_38884_(offerValue);
        m_38897_(new Slot(contents, 0, 36, 29));
        for (int i = 0; i < 4; i++) {
            // A 2x2 output grid at x 106/124, y 20/38 that players can take from but never place
            // into.
            m_38897_(new Slot(contents, i + 1, 106 + i % 2 * 18, 20 + i / 2 * 18) {
                @Override public boolean m_5857_(ItemStack stack) { return false; }
            });
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, 9 + row * 9 + column, 8 + column * 18, 84 + row * 18));
        }
        for (int column = 0; column < 9; column++) m_38897_(new Slot(inventory, column, 8 + column * 18, 142));
    }

    public boolean ready() {
        // The client only knows the offer's value through the synced data slot
        int value = player.m_9236_().f_46443_ ? offerValue.m_6413_(0) : PechEntity.value(contents.m_8020_(0));
        if (value <= 0) return false;
        // A trade also needs all four output slots empty.
        for (int i = 1; i < 5; i++) if (!contents.m_8020_(i).m_41619_()) return false;
        return true;
    }

    @Override public void m_38946_() {
        if (!player.m_9236_().f_46443_) offerValue.m_8050_(0, PechEntity.value(contents.m_8020_(0)));
        super.m_38946_();
    }

    /**
     * 64 is 8 squared, so the player must be within 8 blocks; only the server also requires this
     * player to be the pech's current customer.
     */
    @Override public boolean m_6875_(Player player) {
        return pech != null && pech.m_6084_() && pech.friendly() && player.m_20280_(pech) <= 64.0
                && (player.m_9236_().f_46443_ || pech.customer == player);
    }

    @Override public boolean m_6366_(Player player, int id) {
        // Only button 0, pressed on the server by the menu's owner with this menu open, can trade.
        if (id != 0 || player != this.player || player.m_9236_().f_46443_ || player.f_36096_ != this
                || !m_6875_(player) || !ready()) return false;
        RandomSource random = pech.m_217043_();
        int value = PechEntity.value(contents.m_8020_(0));
        // A value of 20 gives value/2 = 10, so rolls 0 to 10 anger the pech, 11 in 100; the trade
        // still goes ahead.
        if (random.m_188503_(100) <= value / 2) {
            pech.friendly(false);
            pech.m_5496_(TCSounds.PECH_TRADE.get(), 0.4F, 1.0F);
        }
        // One trade in five gains 0 to 2 value; of the rest, half lose 0 to 2.
        if (random.m_188503_(5) == 0) value += random.m_188503_(3);
        else if (random.m_188499_()) value -= random.m_188503_(3);
        // The 128 cap ends the loop even if reward selection keeps returning empty stacks and
        // refunding.
        for (int i = 0; value > 0 && i < 128; i++) {
            // Each pass spends 1 to 5 points: for value 7, (7+1)/2 = 4 and the roll gives 1 to 7,
            // so the amount is 4 or 5; for value 1 it is always 1.
            int amount = Math.min(5, Math.max((value + 1) / 2, random.m_188503_(value) + 1));
            value -= amount;
            ItemStack reward;
            ArrayList<Integer> slots = new ArrayList<>();
            for (int slot = 0; slot < 9; slot++) if (!pech.pack.m_8020_(slot).m_41619_()) slots.add(slot);
            // A single point may, on a coin flip, take one item from a random non-empty slot of
            // the pech's nine-slot pack.
            if (amount == 1 && random.m_188499_() && !slots.isEmpty()) {
                reward = pech.pack.m_7407_(slots.get(random.m_188503_(slots.size())), 1);
            } else {
                // Four or more points have an even chance of a dungeon loot item; otherwise the
                // pech's profession table picks an item for that amount.
                reward = amount >= 4 && random.m_188499_() ? PechTrades.dungeon(random) : PechTrades.select(pech.profession(), amount, random);
                if (reward.m_41619_()) {
                    // An empty pick refunds its points so a later pass can spend them.
                    value += amount;
                    continue;
                }
                reward.m_41720_().m_7836_(reward, player.m_9236_(), player);
            }
            mergeReward(reward);
        }
        // Only one item of the offer stack is used per trade, then the new offer value is synced.
        contents.m_7407_(0, 1);
        m_38946_();
        return true;
    }

    /**
     * Tops up matching stacks in slots 1 to 4 first, then puts what is left into the first empty
     * slot; any remainder after that is not placed.
     */
    private void mergeReward(ItemStack reward) {
        for (int i = 1; i < 5 && !reward.m_41619_(); i++) {
            ItemStack stack = contents.m_8020_(i);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, reward)) {
                int amount = Math.min(reward.m_41613_(), stack.m_41741_() - stack.m_41613_());
                stack.m_41769_(amount);
                reward.m_41774_(amount);
            }
        }
        for (int i = 1; i < 5 && !reward.m_41619_(); i++) {
            if (contents.m_8020_(i).m_41619_()) {
                contents.m_6836_(i, reward.m_41777_());
                reward.m_41764_(0);
            }
        }
        contents.m_6596_();
    }

    @Override public ItemStack m_7648_(Player player, int index) {
        if (index < 0 || index >= f_38839_.size()) return ItemStack.f_41583_;
        Slot slot = f_38839_.get(index);
        ItemStack stack = slot.m_7993_();
        if (stack.m_41619_()) return ItemStack.f_41583_;
        ItemStack original = stack.m_41777_();
        // Menu slots 0 to 4 move into the player's slots 5 to 40, filled from the end; player
        // items can only move into the offer slot 0.
        if (index < 5 ? !m_38903_(stack, 5, 41, true) : !m_38903_(stack, 0, 1, true)) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        slot.m_142406_(player, stack);
        return original;
    }

    @Override public void m_6877_(Player player) {
        super.m_6877_(player);
        // Clearing the customer lets another player trade with this pech.
        if (pech != null && pech.customer == player) pech.customer = null;
        if (!player.m_9236_().f_46443_) {
            for (int i = 0; i < 5; i++) {
                ItemStack stack = contents.m_8016_(i);
                if (!stack.m_41619_()) {
                    ItemEntity drop = player.m_36176_(stack, false);
                    // The tag keeps PechPickupGoal from picking these items back up.
                    if (drop != null) drop.getPersistentData().m_128379_("PechDrop", true);
                }
            }
        }
    }
}
