/*
 * Runs an automated research batch on the server, driving an external solver through reflection.
 * start gathers note stacks from the research table slot and the player's inventory into a Job,
 * keyed per server by player UUID. Each server tick, tick either waits on the solver or calls
 * advance, which clears the table slot back into the inventory and puts the next note in. done
 * records the result and schedules the next step. A job ends when the notes run out, the menu
 * changes or closes, the player leaves, or the inventory cannot take the cleared item.
 */
package vellenix.compat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.wrapper.PlayerMainInvWrapper;

import vellenix.content.ResearchTableBlockEntity;
import vellenix.content.ResearchTableMenu;
import vellenix.content.TCItems;

@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class AutoResearchCompat {
    /**
     * Keys are servers held weakly, so a discarded server's jobs go with it; each inner map holds
     * at most one job per player.
     */
    private static final Map<MinecraftServer, Map<UUID, Job>> JOBS = new WeakHashMap<>();

    private static final class Job {
        final ResearchTableMenu menu;
        final List<ItemStack> notes;
        final long started = System.currentTimeMillis();
        /**
         * Index is the next note to place; passed and failed count solver results and notes not
         * found.
         */
        int index, passed, failed;
        /**
         * Next is the server's m_129921_ value before which tick leaves the job alone.
         */
        long next;
        /**
         * Waiting is true while a placed note is with the solver, and it blocks advance.
         */
        boolean waiting;

        Job(ResearchTableMenu menu, List<ItemStack> notes, long next) {
            this.menu = menu; this.notes = notes; this.next = next;
        }
    }

    private static Map<UUID, Job> jobs(ServerPlayer player) {
        return JOBS.computeIfAbsent(player.f_8924_, server -> new HashMap<>());
    }

    public static boolean running(ServerPlayer player) {
        return jobs(player).containsKey(player.m_20148_());
    }

    public static int remaining(ServerPlayer player) {
        Job job = jobs(player).get(player.m_20148_());
        // Counts the note being solved as done, since index moves past it when it is placed.
        return job == null ? 0 : job.notes.size() - job.index;
    }

    private static void message(ServerPlayer player, String sub, Object... args) {
        player.m_213846_(Component.m_237110_("tc4auto.msg.batch." + sub, args));
    }

    private static boolean note(ItemStack stack) {
        return stack.m_150930_(TCItems.RESEARCH_NOTES.get()) || stack.m_150930_(TCItems.UNKNOWN_RESEARCH_NOTES.get());
    }

    public static int start(ServerPlayer player) {
        if (running(player)) { message(player, "already_running"); return 0; }
        if (!(player.f_36096_ instanceof ResearchTableMenu menu) || menu.table() == null || !menu.m_6875_(player)) {
            message(player, "table_closed"); return 0;
        }
        ArrayList<ItemStack> notes = new ArrayList<>();
        // The note already in table slot 1 goes first, so advance can use it without taking it
        // from the inventory.
        if (note(menu.m_38853_(1).m_7993_())) notes.add(menu.m_38853_(1).m_7993_().m_41777_());
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (note(stack)) notes.add(stack.m_41777_());
        }
        // An empty batch is refused, so no job is stored with no notes.
        if (notes.isEmpty()) { message(player, "no_notes"); return 0; }
        // Next is set one tick ahead, so the first advance runs on the next server tick, not
        // during start.
        jobs(player).put(player.m_20148_(), new Job(menu, notes, player.f_8924_.m_129921_() + 1));
        message(player, "started", notes.size());
        return notes.size();
    }

    public static void stop(ServerPlayer player) {
        if (jobs(player).remove(player.m_20148_()) != null) Solver.evict(player.m_20148_());
    }

    public static void done(ServerPlayer player, boolean success) {
        Job job = jobs(player).get(player.m_20148_());
        // Results that arrive when no note is waiting are dropped, so one note is never counted
        // twice.
        if (job == null || !job.waiting) return;
        job.waiting = false;
        if (success) job.passed++; else job.failed++;
        job.next = player.f_8924_.m_129921_() + 1;
    }

    public static boolean advance(ServerPlayer player) {
        Job job = jobs(player).get(player.m_20148_());
        if (job == null || job.waiting) return false;
        if (player.f_36096_ != job.menu || !job.menu.m_6875_(player)) { message(player, "table_closed"); stop(player); return false; }
        ResearchTableBlockEntity table = job.menu.table();
        ItemStack present = table.items.getStackInSlot(1);
        // Initial is true only on the first step when the slot still matches notes[0], so that
        // note is used where it is rather than cleared and taken back from the inventory.
        boolean initial = job.index == 0 && !job.notes.isEmpty() && ItemStack.m_41728_(present, job.notes.get(0));
        if (!present.m_41619_() && !initial) {
            // The slot item is first offered to the main inventory; whatever it cannot take stays
            // in the slot.
            ItemStack remainder = ItemHandlerHelper.insertItemStacked(new PlayerMainInvWrapper(player.m_150109_()), present.m_41777_(), false);
            table.items.setStackInSlot(1, remainder);
            player.m_150109_().m_6596_();
            job.menu.m_38946_();
            // A leftover item means the slot is still occupied, so the batch stops instead of
            // putting a note over it.
            if (!remainder.m_41619_()) {
                player.m_213846_(Component.m_237115_("thaumcraft.auto_research.inventory_full")); stop(player); return false;
            }
        }
        // The finish check comes after the slot is cleared, so the last solved note also goes back
        // to the inventory before the job is removed.
        if (job.index >= job.notes.size()) {
            message(player, "finished", job.passed, job.failed, job.notes.size(), System.currentTimeMillis() - job.started);
            jobs(player).remove(player.m_20148_()); return false;
        }
        ItemStack wanted = job.notes.get(job.index++);
        ItemStack actual = initial ? present : ItemStack.f_41583_;
        // The wanted note is taken from the first inventory slot that matches it under m_41728_.
        if (!initial) for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (ItemStack.m_41728_(player.m_150109_().m_8020_(i), wanted)) { actual = player.m_150109_().m_8016_(i); break; }
        }
        job.next = player.f_8924_.m_129921_() + 1;
        // A note that has left the inventory counts as failed, and the next tick moves on to the
        // following note.
        if (actual.m_41619_()) { job.failed++; return false; }
        table.items.setStackInSlot(1, actual);
        player.m_150109_().m_6596_();
        job.menu.m_38946_();
        job.waiting = true;
        message(player, "progress", job.index, job.notes.size(), job.passed, job.failed);
        // If the solver will not start, the note fails at once and waiting is cleared for the next
        // tick.
        if (!Solver.start(player)) done(player, false);
        return true;
    }

    @SubscribeEvent
    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        Map<UUID, Job> jobs = JOBS.get(server);
        if (jobs == null || jobs.isEmpty()) return;
        // Iterating over a copy of the keys lets stop and remove change the map during the loop.
        for (UUID id : List.copyOf(jobs.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) { jobs.remove(id); Solver.evict(id); continue; }
            Job job = jobs.get(id);
            if (player.f_36096_ != job.menu || !job.menu.m_6875_(player)) { stop(player); continue; }
            if (server.m_129921_() < job.next) continue;
            if (job.waiting) {
                // Success is judged by whether table slot 1 now holds a DISCOVERY item.
                if (!Solver.busy(id)) done(player, job.menu.m_38853_(1).m_7993_().m_150930_(TCItems.DISCOVERY.get()));
                continue;
            }
            advance(player);
        }
    }

    /**
     * Binds by name to an external service class when first used. If the class or either field is
     * missing, the static initializer throws, so the first call into Solver fails.
     */
    private static final class Solver {
        private static final Class<?> SERVICE = type("com.github.tc4auto.AutoResearchService");
        private static final Object SCHEDULER = field("SCHEDULER");
        private static final Object EXECUTOR = field("EXECUTOR");

        private static Class<?> type(String name) {
            try { return Class.forName(name); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }

        private static Object field(String name) {
            try { Field field = SERVICE.getDeclaredField(name); field.setAccessible(true); return field.get(null); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
        }

        private static Object call(Object target, Class<?> type, String name, Class<?> argument, Object value) {
            // A null target makes this a static call; only public methods taking exactly one
            // argument of the given type are found.
            try { return type.getMethod(name, argument).invoke(target, value); }
            catch (ReflectiveOperationException e) { throw new IllegalStateException("TC4AutoResearch adapter: " + name, e); }
        }

        static boolean start(ServerPlayer player) {
            return Boolean.TRUE.equals(call(null, SERVICE, "start", ServerPlayer.class, player));
        }

        static void evict(UUID player) { call(null, SERVICE, "evictPlayer", UUID.class, player); }

        static boolean busy(UUID player) {
            // The player counts as busy if either the scheduler or the executor reports work for
            // that UUID.
            return Boolean.TRUE.equals(call(SCHEDULER, SCHEDULER.getClass(), "isBusy", UUID.class, player))
                    || Boolean.TRUE.equals(call(EXECUTOR, EXECUTOR.getClass(), "isRunning", UUID.class, player));
        }
    }

    private AutoResearchCompat() {}
}
