// Stand-in for Minecraft's com.mojang.logging.LogUtils: only what this mod calls, with plain bodies.
package com.mojang.logging;

public class LogUtils {
    public static org.slf4j.Logger getLogger() { return org.slf4j.LoggerFactory.getLogger(StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass()); }
}
