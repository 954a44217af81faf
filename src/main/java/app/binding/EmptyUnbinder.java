/*
 * No-op Unbinder: calling unbind releases nothing and has no effect.
 */
package app.binding;

import butterknife.Unbinder;

public final class EmptyUnbinder implements Unbinder {
    @Override
    public void unbind() {
    }
}
