/*
 * Supplies a ParkingManager by calling ParkingModule.provideParkingManager, which takes no other
 * dependencies. get() and the static provide follow the same path, and a null result makes
 * checkNotNull throw.
 */
package app.di;

import com.jalteren.sdk.ParkingManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ParkingManagerFactory implements Provider {
    public final ParkingModule module;

    public ParkingManagerFactory(ParkingModule module) {
        this.module = module;
    }

    @Override
    public ParkingManager get() {
        return ParkingManagerFactory.provide(this.module);
    }

    public static ParkingManager provide(ParkingModule module) {
        return Preconditions.checkNotNull(module.provideParkingManager(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static ParkingManagerFactory create(ParkingModule module) {
        return new ParkingManagerFactory(module);
    }
}
