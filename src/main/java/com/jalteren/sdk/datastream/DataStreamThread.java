/*
 * Runs data stream storage work on a dedicated looper thread, so callers do not touch the database
 * directly. enqueue() posts an item as message 1, which is serialized to JSON and inserted into
 * the store. Message 2 answers a stats request through the sender's Messenger. The handler exists
 * only after the thread has started and prepared its looper, and quit() stops the looper and
 * closes the store.
 */
package com.jalteren.sdk.datastream;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.datastream.items.LogDataStreamItem;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.core.util.Pair;

/**
 * Data Stream messages processing thread
 */
public class DataStreamThread extends HandlerThread {

    public final DataStreamStore store;
    /**
     * Created in onLooperPrepared() on this thread; null until the started thread reaches that
     * point.
     */
    public Handler handler;

    public DataStreamThread(final Context context) {
        this(new DataStreamStore(context));
    }

    public DataStreamThread(final DataStreamStore store) {
        super("DataStream");

        this.store = store;
    }

    public void persistItem(DataStreamItem<?> item) {

        int type = item.type;

        String json = null;
        try {
            // The item is registered as the type adapter for its own class, so Gson's output comes
            // from the item's own serialize method.
            Gson gson = new GsonBuilder().registerTypeAdapter(item.getClass(), item).create();
            json = gson.toJson(item);
        } catch (Exception e) {
            // On failure the item is replaced by a log item holding the exception message and the
            // original item's text; if that also fails, the item is dropped and nothing is stored.
            try {
                item = new LogDataStreamItem(e.getMessage() + " " + item.toString());
                Gson gson = new GsonBuilder().registerTypeAdapter(item.getClass(), item).create();
                json = gson.toJson(item);
            } catch (Exception e1) {
                item = null;
            }
        }

        if (item == null) {
            return;
        }

        // Type and timestamp are read from the item actually stored, so a fallback log entry is
        // saved under its own type.
        store.insert(item.type, json, item.timestamp.getTime());

        List<Pair<Integer, Integer>> counts = store.countByType();
        for (Pair<Integer, Integer> count : counts) {
            if (count.first != 2) {
            }

        }

        long delta = DataStreamSyncTask.lastSyncTime + JalterenCore.getConfiguration().getDataStreamConfig().getSyncInterval() - (new Date().getTime());

        long count = TimeUnit.MINUTES.convert(delta, TimeUnit.MILLISECONDS);

    }

    public void replyStats(Messenger replyTo) {
        List<Pair<Integer, Integer>> counts = store.countByType();

        DataStreamStats stats = new DataStreamStats(counts);

        Message reply = Message.obtain();
        reply.obj = stats;

        try {
            // If the receiving side is gone, the send throws RemoteException and the stats are
            // dropped.
            replyTo.send(reply);
        } catch (RemoteException ignored) {
            // ignore
        }
    }

    public void enqueue(DataStreamItem<?> item) {
        // Items enqueued before the looper is ready are dropped without notice.
        if (handler == null)
            return;

        // What 1 selects persistItem in the handler below, and messages are handled one at a time
        // in order on this thread.
        Message.obtain(handler, 1, item).sendToTarget();
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();

        handler = new Handler(getLooper()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        DataStreamItem<?> item = (DataStreamItem<?>) message.obj;

                        persistItem(item);

                        break;
                    case 2:
                        replyStats(message.replyTo);

                        break;
                }
            }
        };
    }

    @Override
    public boolean quit() {
        boolean result;
        // quitSafely, available from API 18, still handles messages already due before stopping,
        // while older versions drop pending messages; the store is then closed from the calling
        // thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            result = super.quitSafely();
        } else {
            result = super.quit();
        }

        // close database connection
        store.close();

        return result;
    }
}
