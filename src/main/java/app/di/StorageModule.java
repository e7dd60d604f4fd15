/*
 * Supplies the PremiumChecker, leaving its construction to BillingFactory.create with the Context
 * and the event Listener.
 */
package app.di;

import android.content.Context;

import app.billing.BillingFactory;
import app.billing.PremiumChecker;
import app.model.Listener;

import javax.inject.Singleton;

public class StorageModule {


    @Singleton
    public PremiumChecker provideStorage(Context context, Listener core) {

        return BillingFactory.create(context, core);
    }

}
