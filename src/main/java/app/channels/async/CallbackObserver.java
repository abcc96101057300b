/*
 * Adapts a Function1 callback to a lifecycle Observer, so each onChanged value is passed straight
 * to the callback. Equality and hash code both come from the wrapped callback, so two wrappers
 * around equal callbacks count as the same observer.
 */
package app.channels.async;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

public final class CallbackObserver implements Observer {
    /**
     * Kind 0 requires the callback to be an ObserverCallback, and every method casts it, throwing
     * ClassCastException otherwise. Any other kind uses the callback as a plain Function1.
     */
    public final int kind;
    public final Function1<Object, Object> callback;

    public CallbackObserver(int kind, Function1<Object, Object> callback) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final boolean equals(Object obj) {
        switch (this.kind) {
            case 0:
                return (obj instanceof Observer) && (obj instanceof CallbackObserver) && ((ObserverCallback) this.callback).equals(((CallbackObserver) obj).getCallback());
            default:
                if ((obj instanceof Observer) && (obj instanceof CallbackObserver)) {
                    // The other wrapper's kind is not compared; only the callbacks are.
                    return this.callback.equals(((CallbackObserver) obj).getCallback());
                }
                return false;
        }
    }

    public final Function1<Object, Object> getCallback() {
        switch (this.kind) {
            case 0:
                return (ObserverCallback) this.callback;
            default:
                return this.callback;
        }
    }

    @Override
    public final int hashCode() {
        switch (this.kind) {
            case 0:
                return ((ObserverCallback) this.callback).hashCode();
            default:
                return this.callback.hashCode();
        }
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                ((ObserverCallback) this.callback).invoke(obj);
                return;
            default:
                this.callback.invoke(obj);
                return;
        }
    }
}
