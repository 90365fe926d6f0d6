// Stand-in for Forge's net.minecraftforge.eventbus.EventBus: only what this mod calls, with plain bodies.
package net.minecraftforge.eventbus;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

// Plain event bus: listeners ordered by priority, then by insertion.
public class EventBus implements IEventBus {
    private static final class Listener {
        final Object owner; final EventPriority priority; final boolean receiveCanceled; final Class<?> type; final Consumer<Event> call;
        final Map<Class<?>, Boolean> accepts = new ConcurrentHashMap<>();
        Listener(Object owner, EventPriority priority, boolean receiveCanceled, Class<?> type, Consumer<Event> call) {
            this.owner = owner; this.priority = priority; this.receiveCanceled = receiveCanceled; this.type = type; this.call = call;
        }
    }
    private final List<Listener> listeners = new ArrayList<>();

    private synchronized void add(Listener l) {
        int i = 0;
        while (i < listeners.size() && listeners.get(i).priority.ordinal() <= l.priority.ordinal()) i++;
        listeners.add(i, l);
    }

    @Override public <T extends Event> void addListener(Consumer<T> consumer) { addListener(EventPriority.NORMAL, false, null, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) { addListener(priority, false, null, consumer); }
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Consumer<T> consumer) { addListener(priority, receiveCancelled, null, consumer); }
    @SuppressWarnings("unchecked")
    @Override public <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        // A lambda with no explicit event type gets a null type here and is matched by trial on
        // each post, while Forge works out the lambda's event type when it is added and throws if
        // it cannot.
        Class<?> type = eventType != null ? eventType : declaredType(consumer);
        add(new Listener(consumer, priority, receiveCancelled, type, e -> ((Consumer<Event>) consumer).accept(e)));
    }

    // The event type of a consumer class that names it (a class implementing Consumer<E>); null for lambdas, whose type shows on dispatch.
    private static Class<?> declaredType(Consumer<?> consumer) {
        for (Class<?> c = consumer.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods())
                if (m.getName().equals("accept") && m.getParameterCount() == 1 && !m.isBridge() && !m.isSynthetic()
                        && Event.class.isAssignableFrom(m.getParameterTypes()[0])) return m.getParameterTypes()[0];
        return null;
    }

    @Override public void register(Object target) {
        boolean isClass = target instanceof Class<?>;
        Class<?> cls = isClass ? (Class<?>) target : target.getClass();
        List<Method> methods = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass())
            for (Method m : c.getDeclaredMethods()) if (m.isAnnotationPresent(SubscribeEvent.class)) methods.add(m);
        for (Method m : methods) {
            if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
            Class<?>[] params = m.getParameterTypes();
            if (params.length != 1 || !Event.class.isAssignableFrom(params[0]))
                throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent but does not take exactly one Event");
            m.setAccessible(true);
            SubscribeEvent a = m.getAnnotation(SubscribeEvent.class);
            Object receiver = isClass ? null : target;
            add(new Listener(target, a.priority(), a.receiveCanceled(), params[0], e -> invoke(m, receiver, e)));
        }
    }

    private static void invoke(Method m, Object receiver, Event e) {
        try { m.invoke(receiver, e); }
        catch (IllegalAccessException ex) { throw new RuntimeException(ex); }
        catch (java.lang.reflect.InvocationTargetException ex) {
            Throwable t = ex.getCause();
            if (t instanceof RuntimeException r) throw r;
            if (t instanceof Error err) throw err;
            throw new RuntimeException(t);
        }
    }

    @Override public synchronized void unregister(Object object) { listeners.removeIf(l -> l.owner == object); }

    @Override public boolean post(Event event) {
        Listener[] snapshot;
        synchronized (this) { snapshot = listeners.toArray(new Listener[0]); }
        // A listener's exception goes straight to the caller, with none of Forge's exception
        // handler being called first.
        for (Listener l : snapshot) {
            if (event.isCanceled() && !l.receiveCanceled) continue;
            if (l.type != null) { if (!l.type.isInstance(event)) continue; event.setPhase(l.priority); l.call.accept(event); continue; }
            Boolean ok = l.accepts.get(event.getClass());
            if (ok == Boolean.FALSE) continue;
            event.setPhase(l.priority);
            if (ok == Boolean.TRUE) { l.call.accept(event); continue; }
            try { l.call.accept(event); l.accepts.put(event.getClass(), Boolean.TRUE); }
            catch (ClassCastException cce) {
                if (!isLambdaCast(cce, event)) throw cce;
                l.accepts.put(event.getClass(), Boolean.FALSE);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    // A cast failure thrown by the listener's lambda proxy itself (its checkcast of the argument, i.e. the listener takes
    // another event type), not by the listener's body: the message names the posted event's class and the first visible
    // frame is this bus's dispatch wrapper (lambda proxies are hidden frames).
    private static boolean isLambdaCast(ClassCastException cce, Event event) {
        String msg = cce.getMessage();
        StackTraceElement[] st = cce.getStackTrace();
        if (msg == null && st.length == 0) return true;
        if (msg == null || !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        for (StackTraceElement el : st) {
            if (el.getClassName().contains("$$Lambda")) continue;
            return el.getClassName().equals(EventBus.class.getName()) && el.getMethodName().startsWith("lambda$");
        }
        return false;
    }
}
