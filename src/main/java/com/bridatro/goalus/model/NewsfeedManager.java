/*
 * Keeps the parsed newsfeed in a process-wide singleton. updateNewsfeed splits the server JSON
 * into three NewsItem lists (news, twitter, topicnews) plus coach and moderator flags, and the
 * getters and findItemFor read that state afterwards. An individual item that fails to parse is
 * logged and skipped. A missing array, a missing flag or a bad flag value fails the whole update.
 * The lists are null until the first update, and resetNormal clears them and the instance, so the
 * next getInsatnce call builds a fresh manager.
 */
package com.bridatro.goalus.model;

import android.util.Log;

import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.SingletonHolder;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class NewsfeedManager implements Resetable {
	private static final String TAG = "NewsfeedManager";
	
	/** for singleton pattern */
	private static volatile NewsfeedManager self = null;
	
	private ArrayList<NewsItem> news;
	private ArrayList<NewsItem> twitter;
	private ArrayList<NewsItem> topicnews;
	private boolean isCoach;
	private boolean isModerator;
	
	private NewsfeedManager() {
		SingletonHolder.getInsatnce().registerSingleton(this);
	}
	
	public static NewsfeedManager getInsatnce() {
		if(self == null) {
			synchronized(NewsfeedManager.class) {
				if(self == null) {
					self = new NewsfeedManager();
				}
			}
		}
		return self;
	}
	

	/**
	 * on error: throw FiTWrongServerResponce.
	 */
	public void updateNewsfeed(String json) throws FiTWrongServerResponce {
		JSONTokener tokener = new JSONTokener(json);
		
		try {
			// The lists are replaced before any parsing. If a later step throws, the lists may be
			// left empty or partly filled while isCoach and isModerator keep their previous
			// values.
			news = new ArrayList<NewsItem>();
			twitter = new ArrayList<NewsItem>();
			topicnews = new ArrayList<NewsItem>();
			// If the top-level value is not an object, or any of the three keys holds a non-array,
			// the cast throws ClassCastException. A missing key throws JSONException. Both are
			// wrapped at the end of the method.
			JSONObject jObj = (JSONObject) tokener.nextValue();
			JSONArray twitterJ = (JSONArray) jObj.get("twitter");
			JSONArray newsJ = (JSONArray) jObj.get("news");
			JSONArray topicnewsJ = (JSONArray) jObj.get("topicnews"); 

			for(int i = 0, sz = newsJ.length(); i < sz; i++) {
				try {
					JSONObject o = newsJ.getJSONObject(i);
					NewsItem ni = new NewsItem(o);
					news.add(ni);
				} catch (Exception e) {
					Log.v(TAG, e.getLocalizedMessage());
					e.printStackTrace();
					Log.d(TAG, "failed to load news object :" + i);
				}	
			}
			
			for(int i = 0, sz = twitterJ.length(); i < sz; i++) {
				try {
					JSONObject o = twitterJ.getJSONObject(i);
					NewsItem ni = new NewsItem(o);
					twitter.add(ni);
				} catch (Exception e) {
					Log.v(TAG, e.getLocalizedMessage());
					e.printStackTrace();
					Log.d(TAG, "failed to load minileauge object :" + i);
				}	
			}
			
			for(int i = 0, sz = topicnewsJ.length(); i < sz; i++) {
				try {
					JSONObject o = topicnewsJ.getJSONObject(i);
					NewsItem ni = new NewsItem(o);
					topicnews.add(ni);
				} catch (Exception e) {
					Log.v(TAG, e.getLocalizedMessage());
					e.printStackTrace();
					Log.d(TAG, "failed to load topicnews object :" + i);
				}	
			}
			
			// "coach" and "admin" must each parse to 0 or 1. Another number throws
			// FiTWrongServerResponce directly, and non-numeric text throws NumberFormatException,
			// which is wrapped below.
			String temp = jObj.getString("coach");
			switch(Integer.parseInt(temp)) {
				case 0:
					isCoach = false;
					break;
				case 1:
					isCoach = true;
					break;
				default:
					throw new FiTWrongServerResponce("NewsfeedManager: wrong value of \"isCoach\" tag - " + temp);
			} 
			

			temp = jObj.getString("admin");
			switch(Integer.parseInt(temp)) {
				case 0:
					isModerator = false;
					break;
				case 1:
					isModerator = true;
					break;
				default:
					throw new FiTWrongServerResponce("NewsfeedManager: wrong value of \"isModerator\" tag - " + temp);
			} 
			
			Log.d(TAG, "news:" + news.size());
			Log.d(TAG, "minileague news:" + twitter.size());
			Log.d(TAG, "topicnews:" + topicnews.size());

		} catch (JSONException e) {
			throw new FiTWrongServerResponce("NewsfeedManager.updateNewsfeed() get json data in wrong format", e);
		} catch (ClassCastException e) {
			throw new FiTWrongServerResponce("NewsfeedManager.updateNewsfeed() get json data in wrong format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("NewsfeedManager.updateNewsfeed() get json data in wrong format", e);
		}		
	}
	
	public ArrayList<NewsItem> getNews() {
		return news;
	}
	
	public ArrayList<NewsItem> getTwitterNews() {
		return twitter;
	}
	
	public ArrayList<NewsItem> getTopicNews() {
		return topicnews;
	}
	
	public boolean getIsCoach() {
		return isCoach;
	}

	public boolean getIsModerator() {
		return isModerator;
	}

	/**
	 * @param id - articleId
	 */
	public NewsItem findItemFor(NewsItem.NewsItemType type, int id) {
		List<NewsItem> data = null;
		NewsItem tmpNi = null;
		// Only twitter, article, help, forum and poll types have a list to search. Article and
		// help items share the news list, and forum and poll items share topicnews.
		switch(type) {
			case TWITTER_ITEM:
				data = twitter;
				break;
			case NEWS_ARTICLE:
			case HELP_ITEM:
				data = news;
				break;
			case FORUM_ITEM:
			case POLL_ITEM:
				data = topicnews;
				break;
		
			default:
				FiTAssertExeption._assert(false, "CommentsActivity.AddCommentTask.onPostExecute(): Logic error");
		}
		
		for(NewsItem it : data) {
			// Both id and type must match because each list holds more than one type, and article
			// ids alone could collide across them. The first match is returned, or null if none is
			// found.
			if(id == it.articleId && type == it.type) {
				tmpNi = it;
				break;
			}
		}
		return tmpNi;
	}
	
	@Override
	public void resetNormal() {
		// Clearing self makes the next getInsatnce call create a new manager. Anything still
		// holding the old reference sees null lists.
		Log.d("Resetable", "resetNormal");
		news = null;
		twitter = null;
		topicnews = null;
		self = null;
		System.gc();
	}
}
