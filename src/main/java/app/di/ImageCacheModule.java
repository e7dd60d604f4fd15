package app.di;

import android.content.Context;
import android.graphics.Bitmap;

import javax.inject.Named;
import javax.inject.Singleton;

public class ImageCacheModule {
    public ImageCacheModule() {
        super();
    }

    @Named(value = "Community")
    @Singleton
    public g.n.c.t provideCommunityCache(Context context) {
        g.n.c.t.b builder = new g.n.c.t.b(context);
        // RGB_565 uses 2 bytes per pixel with no alpha: 100x100 is 20,000 bytes.
        builder.b(Bitmap.Config.RGB_565);
        builder.e(new g.n.c.m(context));
        builder.c(new g.n.c.s(context));
        return builder.a();
    }

    @Named(value = "TBT")
    @Singleton
    public g.n.c.t provideTbtCache(Context context) {
        g.n.c.t.b builder = new g.n.c.t.b(context);
        builder.b(Bitmap.Config.RGB_565);
        builder.e(new g.n.c.m(context));
        builder.c(new g.n.c.s(context));
        return builder.a();
    }
}
