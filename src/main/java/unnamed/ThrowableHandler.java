/*
 * Builds Kotlin one-argument function objects whose invoke rejects a null argument through
 * Intrinsics.checkNotNullParameter and otherwise returns null. Two shared instances differ only in
 * id, which selects a branch in invoke, and both branches act the same.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// One-argument function that requires a non-null throwable and ignores it.
public final class ThrowableHandler extends Lambda implements Function1 {
    public static final ThrowableHandler INSTANCE = new ThrowableHandler(0);
    public static final ThrowableHandler ALTERNATE_INSTANCE = new ThrowableHandler(1);
    /**
     * Set once by the constructor; the shared instances use 0 and 1.
     */
    public final int id;

    @Override
    public final Object invoke(Object o) {
        int id = this.id;
        if (id != 0) {
            if (id != 1) {
                throw null;
            }
            if (o == null) {
                Intrinsics.checkNotNullParameter(o, "it");
                throw null;
            }
            return null;
        }
        if (o == null) {
            Intrinsics.checkNotNullParameter(o, "it");
            throw null;
        }
        return null;
    }

    public ThrowableHandler(int id) {
        // Passes arity 1 to Lambda, matching invoke's single argument.
        super(1);
        this.id = id;
    }
}
