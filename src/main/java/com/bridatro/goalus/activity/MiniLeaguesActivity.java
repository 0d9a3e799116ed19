/*
 * Lists mini leagues in one of two modes, fixed by the "search" intent extra. In search mode one
 * request returns every match, and the list is replaced. In public mode pages are requested by
 * number and appended as the user scrolls to the end, with a footer spinner that is removed once
 * an empty page arrives. Data comes either straight from LoadManager or later from a local
 * broadcast matched against requestUrl, and both routes end in dataLoaded. The reloading flag
 * keeps at most one page request pending.
 */
package com.bridatro.goalus.activity;

import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bridatro.goalus.FiTConfig;
import com.bridatro.goalus.LoadManager;
import com.bridatro.goalus.LoadingView;
import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.adapter.MiniLeaguesAdapter;
import com.bridatro.goalus.model.MiniLeagueModel;
import com.bridatro.goalus.webClient.SessionManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MiniLeaguesActivity extends ListActivity implements AbsListView.OnScrollListener {

    private static final String TAG = MiniLeaguesActivity.class.getCanonicalName();
    /**
     * Taken from the "search" extra; a non-empty value selects search mode for the whole life of
     * the activity.
     */
    private String searchValue = "";
    private MiniLeaguesAdapter mAdapter;
    private String requestUrl = "";
    /**
     * Holds this instance's footer in public-leagues mode.
     */
    private View pagingFooter;
    private int currentPage = 1;
    /**
     * Stays Integer.MAX_VALUE until an empty page arrives, then holds that page's number, which
     * stops paging.
     */
    private int maxPage = Integer.MAX_VALUE;
    /**
     * Starts true so onScroll cannot request another page before the first one has been handled;
     * dataLoaded clears it.
     */
    private boolean reloading = true;

    private ArrayList<MiniLeagueModel> mMiniLeagues = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_mini_leagues);
        
        mAdapter = new MiniLeaguesAdapter(this,  mMiniLeagues);
        setListAdapter(mAdapter);
        
        searchValue = getIntent().getStringExtra("search");
        if (!searchValue.isEmpty()) 
        {
        	TextView txtSearchResultsTitle = (TextView) findViewById(R.id.subtitle_minileaguespublicleagues);
        	txtSearchResultsTitle.setText(getString(R.string.searchResultsTitle));
        }
        else
        {
        	// public leagues
        	TextView txtSearchResultsTitle = (TextView) findViewById(R.id.subtitle_minileaguespublicleagues);
        	txtSearchResultsTitle.setText(getString(R.string.publicMiniLeaguesTitle));
    
        	pagingFooter = View.inflate(this, R.layout.l_paging_spinner_footer, null);
        	// Added as a non-selectable footer. The scroll listener is attached only in this mode,
        	// so search results never page.
        	getListView().addFooterView(pagingFooter, null, false);
        	getListView().setOnScrollListener(this);
        }
	    
	    // Passing true resets paging and forces LoadManager past its cache.
	    getActivityData(true);        
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("loadmanagerloadeddata"));
    }

    @Override
    protected void onPause()
    {
        super.onPause();  
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
    }
    
    private void getActivityData(boolean firstLoad) 
    {
    	if (!searchValue.isEmpty()) 
    	{
    		// Only search mode shows the loading overlay; paging relies on the footer spinner.
    		LoadingView.showLoading(this, true);
    		requestUrl = String.format(FiTConfig.g_getminileaguessearch_url, SessionManager.getInstance().getDefaultSessionID(), searchValue);
    	}
    	else
    	{
    		// Example: firstLoad true gives page 1 and an unlimited maxPage; false keeps the page
    		// that onScroll just advanced.
    		currentPage = (firstLoad) ? 1 : currentPage;
    		maxPage = (firstLoad) ? Integer.MAX_VALUE : maxPage;
    		requestUrl = String.format(FiTConfig.g_getminileagues_url, SessionManager.getInstance().getDefaultSessionID(), String.valueOf(currentPage));
    	}
    	// The maximum age is 0. The data arrives either here or later through mMessageReceiver,
    	// matched on requestUrl.
    	String data = LoadManager.getInstance().dataForURLString(requestUrl, firstLoad, 0);
    		
    	if (data != null) 
    	{
    		LoadingView.dismissLoading();
    		try 
    		{
				dataLoaded(data);
			} 
    		catch (JSONException e) 
    		{
				Log.v(TAG, "JSON error when parsing server response for PublicMiniLeagues/SearchMinileagues: " + e.getLocalizedMessage());
				e.printStackTrace();
    		}
    		
    	}
    }
    
    private void dataLoaded(String data) throws JSONException 
    {
		// Cleared before parsing, so even when a JSONException is thrown below, scrolling can
		// still request the next page.
		reloading = false;
    	if (!searchValue.isEmpty()) 
    	{
    		if (data != null) 
    		{
    			JSONArray jsonArray = new JSONArray(data);
    			mMiniLeagues.clear();
    			for (int i = 0; i < jsonArray.length(); i++) 
    			{
    				MiniLeagueModel miniLeague = new MiniLeagueModel(jsonArray.getJSONObject(i));
    				mMiniLeagues.add(miniLeague);
    			}
    			mAdapter.notifyDataSetChanged();
    		}
    		else 
    		{
    			Utils.simpleAlert(this, getString(R.string.failedToGetMl));
    		}
    	}
    	else
    	{
    		if (data != null) 
    		{
    			// append to the list rather than delete and re-add
    			JSONArray jsonArray = new JSONArray(data);
    			if (jsonArray.length() == 0) 
    			{
    				// Example: pages 1 and 2 return rows and page 3 returns [], so maxPage becomes
    				// 3, the footer is removed and onScroll stops because 3 < 3 fails.
    				maxPage = currentPage;
    				getListView().removeFooterView(pagingFooter);
    			}
    			else 
    			{
    				// Page 1 replaces the list, so a fresh first load cannot duplicate rows; later
    				// pages append.
    				if (currentPage == 1) 
    				{
    					mMiniLeagues.clear();
    				}
        			for (int i = 0; i < jsonArray.length(); i++) 
        			{
        				MiniLeagueModel miniLeague = new MiniLeagueModel(jsonArray.getJSONObject(i));
        				mMiniLeagues.add(miniLeague);
        			}
        			if (currentPage >= maxPage) 
        			{
        				getListView().removeFooterView(pagingFooter);
        			}
        			mAdapter.notifyDataSetChanged();
				}
    		}
    		else 
    		{
    			Utils.simpleAlert(this, getString(R.string.failedToGetMl));
    		}
    	}
    }

	private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Dismissed for every broadcast, whether or not its url matches.
	    	LoadingView.dismissLoading();
	    	String url = intent.getStringExtra("url");
	    	if (url.equals(requestUrl)) {
	    		String data = intent.getStringExtra("data");
	    		if (data != null) 
	    		{
	    			try 
	    			{
				        dataLoaded(data);
					} 
	    			catch (JSONException e) 
	    			{
	    				Log.v(TAG, "Couldn't parse data: " + e.getLocalizedMessage());
						e.printStackTrace();
					}
	    		}
	    		else
	    		{
	    			// A failed fetch still releases the scroll gate, so a later scroll can request
	    			// again.
	    			reloading = false;
	    			Utils.simpleAlert(MiniLeaguesActivity.this, getString(R.string.failedToGetMl));
	    		}
	    	}
	    }
	};

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {
		
	}

	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		
		// load the next page once the end of the list becomes visible
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		// totalItemCount includes the footer row. Example: first 10, visible 6 and total 16 give
		// 16 >= 16, so the next page is requested if none is pending and currentPage is below
		// maxPage.
		if (loadMore && !reloading && currentPage < maxPage) 
	    { 
			reloading = true;
			currentPage = currentPage + 1;
			getActivityData(false);	
	    }
	}
}
