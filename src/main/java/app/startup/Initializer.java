package app.startup;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Implementations need a no-argument constructor, as AppInitializer instantiates them by
 * reflection; dependencies are created before create runs.
 */
public interface Initializer<T> {
    /**
     * Creates the component.
     *
     * @param context The application context.
     * @return An instance of T.
     */
    @NonNull
    T create(@NonNull Context context);

    /**
     * A list of other {@link Initializer} instances that this `Initializer` depends on.
     *
     * @return A list of other {@link Initializer} instances that this `Initializer` depends on.
     */
    @NonNull
    List<Class<? extends Initializer<?>>> getDependencies();
}
