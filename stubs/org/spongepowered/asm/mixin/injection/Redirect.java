// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.Redirect: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface Redirect {
    String[] method() default {};
    At at();
    boolean remap() default true;
    int require() default -1;
}
