// Stand-in for the Zentatec map engine's ThreadMessenger (engine API not served): runs work on some thread.
package com.zentatec.ngx.util.thread;

public interface ThreadMessenger {

    void execute(Runnable runnable);
}
