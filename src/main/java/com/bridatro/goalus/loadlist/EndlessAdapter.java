package com.bridatro.goalus.loadlist;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps a ListAdapter and, while keepOnAppending is true, adds one extra row after the wrapped
 * items. That row shows the pending view, and showing it starts a background load.
 */
public abstract class EndlessAdapter extends AdapterWrapper {
    
    private View pendingView=null;
    /**
     * Atomic because doInBackground writes it on a worker thread while getCount and getView read
     * it on the UI thread.
     */
    private AtomicBoolean keepOnAppending=new AtomicBoolean(true);
    private int pendingResource = -1;
 
    private Context context;
 
    /**
     * Constructor wrapping a supplied ListAdapter
     */
    public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
        super(wrapped);
        this.context=context;
        this.pendingResource = pendingResource;
    }
 
    /**
     * Constructor wrapping a supplied ListAdapter
     */
    public EndlessAdapter(ListAdapter wrapped) {
        super(wrapped);
    }
 
    /**
     * Get a View that displays the data at the specified position in the data set. You can either
     * create a View manually or inflate it from an XML layout file. When the View is inflated, the parent View
     * (GridView, ListView...) will apply layout parameters using the layout file.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row at index super.getCount() is the extra pending row. It exists only while
        // keepOnAppending is true.
        if (position == super.getCount() && keepOnAppending.get()) {
            // A non-null pendingView means a load is already running. Repeated getView calls for
            // the pending row reuse the view and never start a second AppendTask.
            if (pendingView == null) {
                pendingView=getPendingView(parent);
                new AppendTask().execute();
            }
            return(pendingView);
        }
        return(super.getView(position, convertView, parent));
    }
 
    /**
     * How many items are in the data set represented by this Adapter.
     */
    @Override
    public int getCount() {
        if(keepOnAppending.get()){
            // One extra slot for the pending row, so 20 wrapped items report 21.
            return (super.getCount() + 1);
        }else{
            return (super.getCount());
        }
    }
 
    /**
     * Return the view type of the item at position for the purposes of view recycling.
     */
    @Override
    public int getItemViewType(int position) {
        // Keeps the pending row out of view recycling, so its view is never passed to the wrapped
        // adapter as convertView.
        if (position == getWrappedAdapter().getCount()) {
            return(IGNORE_ITEM_VIEW_TYPE);
        }

        return(super.getItemViewType(position));
    }

    /**
     * Returns the number of types of Views that will be created by getView(int, View, ViewGroup).
     */
    @Override
    public int getViewTypeCount() {
        return(super.getViewTypeCount() + 1);
    }
  
    /**
     * Called if cacheInBackground() throws an exception. EndlessAdapter will catch
     * the exception, so as to avoid crashing the background thread. Default
     * implementation simply logs the exception. Override this method if you wish
     * to take some other action (e.g., display a Toast).
     * 
     * @param view		 the pendingView, as returned by getPendingView()
     * @param exception  the Exception that was thrown
     * @return true to try to add new content, false to stop (give up)
     */
    protected boolean onException(View view, Exception exception) {
        Log.e("EndlessAdapter", "Exception in cacheInBackground()", exception);
        return(false);
    }
 
    /**
     * Called in a background thread. Subclasses should return <code>true</code> if 
     * there might be additional data to load (so the method will be called again) or
     * <code>false</code> if all data has been loaded.
     * 
     * @return true to keep appending, false to stop (cache exhausted)
     */
    protected abstract boolean cacheInBackground();
  
    /**
     * Called on the UI thread after cacheInBackground() completes successfully.
     * Usually, here, append cached data to the ListAdapter and notifyDataSetChanged()
     * to update the View.
     */
    protected abstract void appendCachedData();
 
    /**
     * Subclasses can override this to define their own pending view, which a user will see
     * at the bottom of the list until more data is loaded. Subclasses must provide a View and not null
     * (e.g. they cannot inflate a View resource that points to "0").
     * Default implementation simply inflates the pending resource supplied via the constructor.
     * 
     */
    protected View getPendingView(ViewGroup parent) {
    	// context is null only after the single-argument constructor. In that case a subclass must
    	// override this method.
    	if (context == null)
    		throw new RuntimeException("You must either override getPendingView() or supply a pending View resource via the constructor");
    	
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false so the parent's layout params apply, but the list itself adds the
        // view.
        return(inflater.inflate(pendingResource, parent, false));
    }
 
    class AppendTask extends AsyncTask<Void, Void, Exception> {
        @Override
        protected Exception doInBackground(Void... params) {
        	Exception result = null;
        	try {
        		// The return value decides whether the pending row stays. It is set before
        		// onPostExecute runs.
        		keepOnAppending.set(cacheInBackground());        	
        	} catch (Exception e) {
        		result = e;
        	}
        	return result;
        }
 
        @Override
        protected void onPostExecute(Exception e) {
            if (e == null)
              appendCachedData();
            else 
              keepOnAppending.set(onException(pendingView,e));

            // Clearing this lets the next getView on the pending row start a new load. The notify
            // refreshes getCount after keepOnAppending may have changed.
            pendingView=null;
            notifyDataSetChanged();
        }
    }   
}
