/*
 * Provider for UserManager. Both get and the static provideUserManager call ManagersModule on
 * every request and keep nothing; checkNotNull turns a null from the module into a
 * NullPointerException.
 */
package app.di;

import com.jalteren.sdk.UserManager;

import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class UserManagerFactory implements Provider<UserManager> {
  public final ManagersModule module;

  public UserManagerFactory(ManagersModule module) {
    this.module = module;
  }

  @Override
  public UserManager get() {
    return provideUserManager(module);
  }

  public static UserManagerFactory create(ManagersModule module) {
    return new UserManagerFactory(module);
  }

  public static UserManager provideUserManager(ManagersModule instance) {
    return Preconditions.checkNotNull(instance.provideUserManager(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
