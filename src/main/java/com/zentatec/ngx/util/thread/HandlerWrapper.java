package com.zentatec.ngx.util.thread;

import android.os.Handler;

public class HandlerWrapper implements ThreadMessenger {
    /**
     * Handler member variable.
     */
    public Handler handler;

    /**
     * @param handler the handler the runnables are posted to
     */
    public HandlerWrapper(final Handler handler) {
        this.handler = handler;
    }


    @Override
    public void execute(Runnable runnable) {
        // Queues the runnable on the handler's thread; it runs later, never inside this call.
        handler.post(runnable);
    }
}
