// Stand-in for Mixin's org.spongepowered.asm.mixin.injection.Inject: only what this mod calls, with plain bodies.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
public @interface Inject {
    String[] method() default {};
    At[] at();
    boolean cancellable() default false;
    boolean remap() default true;
    int require() default -1;
}
