package com.vmware.xsw.settings.providers;

/**
 * Base provider that passes count and custom requests through unmodified;
 * subclasses supply the remaining operations.
 */
public abstract class DefaultProvider extends Provider {
    /**
     * A null context is ignored rather than throwing.
     */
    @Override
    public void custom(Context ctx) {
        // null check
        if (ctx == null)
            return;

        ctx.setUnmodifiedResult();
    }

    /**
     * Deliberately does nothing on configuration.
     */
    @Override
    public void configured(Context ctx) {
    }

    /**
     * Null contexts are ignored; otherwise the count is left as the native side computed it.
     */
    @Override
    public void count(Context ctx) {
        // null check
        if (ctx == null)
            return;

        ctx.setUnmodifiedResult();
    }
}
