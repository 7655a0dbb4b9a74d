/*
 * Wraps a pool so that a take from an empty pool falls back to a factory, and marks Poolable
 * objects as in or out of the pool on each take and return. createPool builds the wrapper over a
 * new f_2 sized by maxPoolSize, with a resetter that does nothing.
 */
package app.pool;

import android.util.Log;

import p0.d_2;
import p0.f_2;

public final class FactoryPools {
    public static final Resetter<Object> noOpResetter = new Resetter<Object>() {
        @Override
        public final void reset(Object object) {
            // Do nothing.
        }
    };

    public static <T> FactoryPool<T> createPool(int maxPoolSize,
                                                Factory<T> factory) {
        f_2<T> pool = new f_2<>(maxPoolSize);

        // Every pool created here uses the no-op resetter, so returned objects keep their field
        // values.
        Resetter resetter = noOpResetter;

        return new FactoryPool(pool, factory, resetter);
    }

    public interface Poolable {
        /** Returns the holder that records whether this object currently sits in a pool. */
        StateHolder.State getState();
    }

    public interface Factory<T> {
        T create();
    }

    public static final class FactoryPool<T> implements d_2<T> {
        public final Factory<T> factory;
        public final Resetter<T> resetter;
        public final d_2<T> pool;

        public FactoryPool(f_2<T> pool,
                           Factory<T> factory,
                           Resetter<T> resetter) {
            this.pool = pool;
            this.factory = factory;
            this.resetter = resetter;
        }

        @Override
        public final T b() {
            T result = pool.b();

            // A new object is made only when the inner pool yields null, and the verbose message
            // is built only if that tag is loggable.
            if (result == null) {
                result = factory.create();

                if (Log.isLoggable("FactoryPools", Log.VERBOSE)) {
                    Log.v("FactoryPools", "Created new " + result.getClass());
                }
            }

            if (result instanceof Poolable) {
                StateHolder.State state = ((Poolable) result).getState();
                state.inPool = false;
            }
            return result;
        }

        @Override
        public final boolean a(T instance) {
            if (instance instanceof Poolable) {
                StateHolder.State state = ((Poolable) instance).getState();
                state.inPool = true;
            }
            // The reset runs after the flag is set and before the inner pool receives the object;
            // the result is whatever the inner pool reports.
            resetter.reset(instance);
            return pool.a(instance);
        }
    }

    public interface Resetter<T> {
        void reset(T object);
    }
}
