/*
 * Parses a mini-league banter page: the news items under data.news plus two 0/1 flags that say
 * whether the current user is chairman or admin. A bad news item is skipped on its own, while a
 * malformed envelope or flag aborts the whole parse with FiTWrongServerResponce.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MinileagueBanter {
	
	private ArrayList<NewsItem> news;
	private boolean isChairman;
	private boolean isModerator;
	
	MinileagueBanter(String jsonData)  throws FiTWrongServerResponce {
		JSONTokener jsonParser = new JSONTokener(jsonData);
		try {
			news = new ArrayList<NewsItem>();
			JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
			JSONObject dataObject = jsonObject.getJSONObject("data");
			// A direct cast is used instead of getJSONArray, so a "news" value that is not an
			// array fails with ClassCastException, which is caught below.
			JSONArray jsonNewsArray = (JSONArray) dataObject.get("news");
			
			int newsCount = jsonNewsArray.length();
			
			for(int i = 0; i < newsCount; ++i) {
				try {
					JSONObject jsonNews = jsonNewsArray.getJSONObject(i);
					news.add(new NewsItem(jsonNews));
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			String isChairmanString = dataObject.getString("chairman");
			// Only "0" and "1" are accepted: "2" reaches the default case and throws, and text
			// such as "yes" fails parseInt and is wrapped below. The "admin" key, stored in
			// isModerator, follows the same rule.
			switch (Integer.parseInt(isChairmanString)) {
			case 0:
				isChairman = false;
				break;
			case 1:
				isChairman = true;
				break;
			default:
				throw new FiTWrongServerResponce("MinileagueBanter: wrong value of \"isChairman\" tag - " + isChairmanString);
			}
			
			String isModeratorString = dataObject.getString("admin");
			switch (Integer.parseInt(isModeratorString)) {
			case 0:
				isModerator = false;
				break;
			case 1:
				isModerator = true;
				break;
			default:
				throw new FiTWrongServerResponce("MinileagueBanter: wrong value of \"isModerator\" tag - " + isModeratorString);
			}
		} catch (JSONException e) {
			throw new FiTWrongServerResponce("MinileagueBanter.MinileagueBanter() get json data in wrong format", e);
		}
		catch (ClassCastException e) {
			throw new FiTWrongServerResponce("MinileagueBanter.MinileagueBanter() get json data in wrong format", e);
		}
		catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("MinileagueBanter.MinileagueBanter() get json data in wrong format", e);
		}
	}
	
	public ArrayList<NewsItem> getNews() {
		return news;
	}
	
	public boolean getIsChairman() {
		return isChairman;
	}
	
	public boolean getIsModerator() {
		return isModerator;
	}
}
