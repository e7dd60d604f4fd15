/*
 * Hosts a list of recent places and a clear button, and sends every database change through one
 * single-threaded executor shared by all instances. Adding, deleting or clearing queues a write
 * task, and each write task then queues a reload. The reload reads the stored places and posts the
 * new list to the UI thread through a Handler, where it replaces the adapter's list and resizes
 * the list view. Because the executor has one worker, tasks from any instance run one at a time in
 * submission order, so a reload always follows the write that queued it. Tapping a row re-saves
 * that place and notifies the listener.
 */
package com.jalteren.lib.search.recentplaces;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalteren.lib.R;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.search.SearchResult;
import com.jalteren.lib.util.ViewUtils;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * View listing recent places, backed by a local database.
 */
public class RecentPlacesControl extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
    
    /**
     * Receives recent place events.
     */
    public interface IRecentPlaceListener {
        void onDeleteRecentPlace(RecentPlaceResult place);
        
        /**
         * Called once a tapped row's place has been queued for saving; parent is the tapped row
         * view.
         */
        void onSaveRecentPlace(RecentPlaceResult place, View parent);
    }
    
    /*
     * Stores the callback method implementor.
     */
    private IRecentPlaceListener callback;
    
    /*
     * Stores a list of recent places.
     */
    private RecentPlacesAdapter recentAdapter;
    
    /*
     * Used to execute database operations on background thread.
     */
    private ExecutorService dbExecutor;
    
    /*
     * Single worker thread shared by all instances of this control.
     */
    private static final ExecutorService SHARED_DB_EXECUTOR = Executors.newSingleThreadExecutor();
    
    /*
     * Posts list updates to the UI thread.
     */
    private Handler handler = new Handler();
    
    /**
     * Looked up in initialize outside edit mode only. refreshView resizes it after each reload.
     */
    private ListView listView;
    
    /**
     * Initializes a new instance of the RecentPlacesControl class.
     * @param context
     */
    public RecentPlacesControl(final Context context) {
        super(context);
        this.initialize();
    }
    
    /**
     * Initializes a new instance of the RecentPlacesControl class.
     * @param context
     * @param attrs
     */
    public RecentPlacesControl(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    /**
     * Initializes a new instance of the RecentPlacesControl class.
     * @param context
     * @param attrs
     * @param defStyle
     */
    public RecentPlacesControl(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    /**
     * 
     * @param listener
     */
    public void setRecentPlaceListener(IRecentPlaceListener listener) {
        this.callback = listener;
    }
    
    /*
     * (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View clickedView) {
        if (clickedView.getId() == R.id.clear_button) {
            // Clearing is skipped when the list already shows no rows, so no delete and reload are
            // queued for nothing.
            if (!this.recentAdapter.isEmpty()) {
                this.deleteAll();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for an out-of-range position, so a click on a position past the end
        // of the list does nothing.
        RecentPlaceResult place = this.recentAdapter.getItem(position);
        
        if (place != null) {
            // Re-saving goes through create, which skips a place whose title and address are
            // already stored. Tapping a listed place therefore neither adds a row nor changes its
            // stored timestamp, but the reload still runs.
            this.addResult(place);
            
            if (this.callback != null) {
                this.callback.onSaveRecentPlace(place, view);
            }
        }
    }

    public void addResult(SearchResult result) {
        // Returns at once; the insert and the reload it triggers run later on the shared worker
        // thread.
        this.dbExecutor.execute(new AddRecentResultRunnable(result));
    }
    
    public void deleteResult(SearchResult result) {
        this.dbExecutor.execute(new DeleteRecentResultRunnable(result));
    }
    
    public void deleteAll() {
        this.dbExecutor.execute(new DeleteAllRunnable());
    }
    
    /**
     * Reloads the recent places from the database.
     */
    public void load() {
        // Queues only a read. The list changes once the posted refresh runs on the UI thread.
        this.dbExecutor.execute(new GetAllRunnable());
    }
    
    private void initialize() {
        View.inflate(this.getContext(), R.layout.view_recent_searches, this);

        // In the layout editor only the layout is inflated; the database executor, adapter and
        // click listeners are set up only at run time.
        if (!this.isInEditMode()) {
            this.dbExecutor = SHARED_DB_EXECUTOR;
            this.listView = (ListView) this.findViewById(R.id.recentPlacesList);
            this.listView.setOnItemClickListener(this);
            this.recentAdapter = new RecentPlacesAdapter(this.getContext());
            this.listView.setAdapter(this.recentAdapter);
            // The ListView shows this view whenever the adapter reports no rows, including after a
            // reload that produced null.
            this.listView.setEmptyView(this.findViewById(R.id.list_empty_view));
            
            this.findViewById(R.id.clear_button).setOnClickListener(this);
        }
    }
    
    private void refreshView(final List<RecentPlaceResult> results) {
        // This method is called on the worker thread, so the swap is posted to the Handler, which
        // belongs to the thread that built this view, and the adapter is changed only there.
        this.handler.post(new Runnable() {

            @Override
            public void run() {
                if (recentAdapter.recents != null) {
                    // The old list is emptied before the new one replaces it. getAll builds a new
                    // list on each call, so the incoming results are not affected.
                    recentAdapter.recents.clear();
                }
                recentAdapter.recents = results;
                recentAdapter.notifyDataSetChanged();
                
                // Called after notifyDataSetChanged, so the height helper sees the new rows.
                ViewUtils.maximizeListViewHeight(recentAdapter, listView);
            }
        });
    }
    
    /**
     * Loads all recent places and refreshes the list, even when loading fails.
     */
    private class GetAllRunnable implements Runnable {

        @Override
        public void run() {
            List<RecentPlaceResult> recents = null;
            RecentPlacesDataAdapter adapter = new RecentPlacesDataAdapter(getContext());
            try {
                recents = adapter.getAll();
            }
            finally {
                // The finally block refreshes even when getAll throws, leaving recents null so the
                // adapter reports zero rows; the exception still propagates out of run afterwards.
                refreshView(recents);
            }
        }
        
    }
    
    private class DeleteAllRunnable implements Runnable {

        @Override
        public void run() {
            RecentPlacesDataAdapter adapter = new RecentPlacesDataAdapter(getContext());
            try {
                adapter.deleteAll();
            }
            catch (Exception ex) {
               JalterenDebug.LogE("DeleteAllRunnable failed.");
            }
            // The reload is queued on the same single-thread executor rather than run inline, so
            // it runs after any tasks already waiting. It is queued whether or not the delete
            // succeeded.
            dbExecutor.execute(new GetAllRunnable());
        }
        
    }
    
    private class DeleteRecentResultRunnable implements Runnable {
        final SearchResult result;
        
        public DeleteRecentResultRunnable(SearchResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            RecentPlacesDataAdapter adapter = new RecentPlacesDataAdapter(getContext());
            try {
                adapter.delete(this.result);
            }
            catch (Exception ex) {
                JalterenDebug.LogE("DeleteRecentResultRunnable failed.");
            }
            // As with clearing, the list is reloaded even when the delete failed and was only
            // logged.
            dbExecutor.execute(new GetAllRunnable());
        }
        
    }
    
    private class AddRecentResultRunnable implements Runnable {
        final SearchResult result;
        
        public AddRecentResultRunnable(SearchResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            RecentPlacesDataAdapter adapter = new RecentPlacesDataAdapter(getContext());
            try {
                // Failures are caught and logged, so run completes normally and the reload below
                // is still queued.
                adapter.create(this.result);
            }
            catch (Exception ex) {
                JalterenDebug.LogE("AddRecentResultRunnable failed.");
            }
            dbExecutor.execute(new GetAllRunnable());
        }
        
    }
}
