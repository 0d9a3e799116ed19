/*
 * Turns one feed entry of any kind (article, poll, forum topic, tweet and so on) from server JSON
 * into a single object, filling only the fields whose keys are present. "type" is the one required
 * key. Most other keys fall back to "", -1 or null when absent. The "comments", "answers" and
 * "players" arrays become lists of NewsComment, PollAnswerItem and NewsItemPlayer built by their
 * own constructors. JSON errors, bad numbers and unknown type codes all surface as
 * FiTWrongServerResponce, and the type codes read here are the same ones the enum's toString
 * produces.
 */
package com.bridatro.goalus.model;

import com.bridatro.goalus.FiTAssertExeption;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Immutable class
 * 
 */
public class NewsItem {

	/**
	 * Each constant maps to a code from 1 to 10 in declaration order, and toString returns that
	 * code: POLL_ITEM gives "7". This mirrors the mapping the constructor uses when it reads
	 * "type".
	 */
	public enum NewsItemType {
		NEWS_ARTICLE, 
		H2H_NEWS, 
		TEAM_TRANSFERS_NEWS, 
		USER_TEAM_STATUS,  
		HELP_ITEM, 
		FORUM_ITEM, 
		POLL_ITEM, 
		TWITTER_ITEM, 
		ML_TOPIC_ITEM, 
		ML_POLL_ITEM ;	

		@Override
		public String toString() {
			int res = 0;
			switch (this) {
				case NEWS_ARTICLE:
					res = 1;
					break;
				case H2H_NEWS:
					res = 2;	
					break;
				case TEAM_TRANSFERS_NEWS:
					res = 3;
					break;
				case USER_TEAM_STATUS:
					res = 4;
					break;
				case HELP_ITEM:
					res = 5;
					break;
				case FORUM_ITEM:
					res = 6;
					break;
				case POLL_ITEM:
					res = 7;
					break;
				case TWITTER_ITEM:
					res = 8;
					break;	
				case ML_TOPIC_ITEM:
					res = 9;
					break;	
				case ML_POLL_ITEM:
					res = 10;
					break;
				// Every current constant has a case, so the default is reached only if a constant
				// is added without a matching case.
				default:
					FiTAssertExeption._assert(false, "logic error");
			}
			return Integer.toString(res);
		}		
	}

	public final NewsItemType type;
	public final int articleId;
	public final String title;
	public final String body;
	public final String source;
	public final String image;
	public final String terms;
	public final String created;
	public final String link;
	public final Date articleDate;
	public final String numOfComments;
	/**
	 * This is the only non-final field, so it can be changed after construction.
	 */
	public boolean hasVoted;

	public final String comment;
	public final int userId;
	// firstname
	public final String managerFirstname; 
	// lastname
	public final String managerLastname;
	public final String managerImage;
	public final int userTeamId;
	public final String statement;
	public final int budgeId;
	public final String teamName;

	public final AppLocation appLocation;
	public final String webUrl;
	/**
	 * comments is never null because an absent array yields an empty list. In contrast, answers
	 * and players are null when their arrays are absent, so only those two need a null check.
	 */
	public final ArrayList<NewsComment> comments;
	public final ArrayList<PollAnswerItem> answers;
	public final ArrayList<NewsItemPlayer> players;
	public final Date updated;
	public final String msiteUrl;
	
	
	/**
	 * This is an inner, non-static class, so each answer is tied to its enclosing NewsItem
	 * instance. All three values, including the vote count, are kept as strings exactly as
	 * received.
	 */
	public class PollAnswerItem {
		final public String answerId;
		final public String answerText;
		final public String votes;
		
		PollAnswerItem(JSONObject ja) throws FiTWrongServerResponce {
			try {
				answerId = ja.getString("answerid");
				answerText = ja.getString("answertext");
				votes = ja.getString("votes");
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("NewsItem.PollAnswerItem() wrong json object format", e);
			} catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("NewsItem.PollAnswerItem() wrong json object format", e);
			} catch (NoSuchElementException e) {
				throw new FiTWrongServerResponce("NewsItem.PollAnswerItem() wrong json object format", e);
			}
		}	
	}
	
	public class NewsItemPlayer {
//		id-pid-array key
//		name-ps name (at least Kuyt)
//		"players": [
//		            {
//		               "Kuyt": "2233"
//		            },
		final public String name;
		final public int id;
		
		NewsItemPlayer(JSONObject ja) throws FiTWrongServerResponce {
			try {
				// The first key the iterator yields is taken as the name and its value as the id,
				// so {"X":"12"} gives name "X" and id 12. Any further keys are ignored. An empty
				// object makes next() throw NoSuchElementException, which is rethrown below.
				name = ja.keys().next();
				id = Integer.parseInt(ja.getString(name));
			} catch (JSONException e) {
				throw new FiTWrongServerResponce("NewsItem.NewsItemPlayer() wrong json object format", e);
			} catch (NumberFormatException e) {
				throw new FiTWrongServerResponce("NewsItem.NewsItemPlayer() wrong json object format", e);
			} catch (NoSuchElementException e) {
				throw new FiTWrongServerResponce("NewsItem.NewsItemPlayer() wrong json object format", e);
			}
		}		
	}
	
	/**
	 * on fail - return null
	 */
	private Date parseArticleDate(String s) {
		Date res = null;
		// The pattern expects an abbreviated weekday, a two-digit day, an abbreviated month name
		// and a four-digit year. ENGLISH is fixed so that day and month names parse the same on
		// any device locale. On a parse failure the trace is printed and null is returned.
		SimpleDateFormat formatter = new SimpleDateFormat("E dd MMM yyyy", Locale.ENGLISH);
		try {
			res = formatter.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
	/**
	 * on fail - return null
	 */
	private static Date parseUpdatedDate(String s) {
		Date res = null;
		// This numeric pattern is parsed with the device's default locale and time zone. A string
		// that doesn't match prints a trace and yields null rather than throwing.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			res = formatter.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public NewsItem(JSONObject ja) throws FiTWrongServerResponce {
		try {
			// getString throws JSONException when "type" is missing, and an unrecognized code
			// throws at the else branch. Either way, the item is rejected before any other field
			// is read.
			String sType = ja.getString("type");
			if ("1".equals(sType)) {
				type = NewsItemType.NEWS_ARTICLE;
			} else if("2".equals(sType)) {
				type = NewsItemType.H2H_NEWS;
			} else if("3".equals(sType)) {
				type = NewsItemType.TEAM_TRANSFERS_NEWS;
			} else if("4".equals(sType)) {
				type = NewsItemType.USER_TEAM_STATUS;
			} else if("5".equals(sType)) {
				type = NewsItemType.HELP_ITEM;
			} else if("6".equals(sType)) {
				type = NewsItemType.FORUM_ITEM;
			} else if("7".equals(sType)) {
				type = NewsItemType.POLL_ITEM;
			} else if("8".equals(sType)) {
				type = NewsItemType.TWITTER_ITEM;
			} else if("9".equals(sType)) {
				type = NewsItemType.ML_TOPIC_ITEM;
			} else if("10".equals(sType)) {
				type = NewsItemType.ML_POLL_ITEM;
			} else {
				throw new FiTWrongServerResponce("NewsItem.NewsItem() get json data in wrong format: \"type\" = " + sType);
			}
			
			// A missing "articleid" becomes -1. A present but non-numeric value throws
			// NumberFormatException, which rejects the whole item instead of defaulting.
			articleId =  Integer.parseInt(ja.optString("articleid", "-1"));
			title = ja.optString("title","");
			body  = ja.optString("body","");
			source  = ja.optString("source", "");
			image  = ja.optString("image", "");
			terms  = ja.optString("terms", "");
			created  = ja.optString("created", "");
			link  = ja.optString("link", "");
			String s = ja.optString("articledate", "");
			// articleDate is null both when the key is absent or empty and when the text fails to
			// parse, because parseArticleDate swallows the error.
			if(!"".equals(s)) {
				articleDate = parseArticleDate(s);
			} else {
				articleDate = null;
			}
			// The same "comments" key is read twice. optString keeps its raw value as text, while
			// optJSONArray yields the list only when the value is an array. When the value is a
			// plain count, the comments list stays empty.
			this.numOfComments = ja.optString("comments");
			JSONArray jaComments = ja.optJSONArray("comments");
			if(jaComments != null) {
				int sz = jaComments.length();
				comments = new ArrayList<NewsComment>(sz);
				for(int i = 0; i < sz; i++) {
					// One malformed comment throws out of NewsComment and rejects the entire item,
					// not just that comment.
					JSONObject o = jaComments.getJSONObject(i);
					comments.add(new NewsComment(o));
				}
			} else {
				comments = new ArrayList<NewsComment>();
			}
			s = ja.optString("hasvoted", "");
			if (!"".equals(s)) {
				// parseBoolean returns true only for "true" in any letter case, so values such as
				// "1" or "yes" give false.
				hasVoted = Boolean.parseBoolean(s);
			} else {
				hasVoted = false;
			}
			s = ja.optString("applocation","");
			if (!"".equals(s)) {
				// Several codes collapse into one value: "w_cc_c", "w_cc_u" and "w_cc_p" all give
				// cc_w, and the "m_cc_" codes all give cc_m. An unknown code gives null instead of
				// an error, the same as a missing key.
				if ("tmp".equals(s)) {
					this.appLocation = AppLocation.tmp;
				} else if("tmtrf".equals(s)) {
					this.appLocation = AppLocation.tmtrf;
				} else if("hth".equals(s)) {
					this.appLocation = AppLocation.hth;	
				} else if("hthb".equals(s)) {
					this.appLocation = AppLocation.hthb;
				} else if("comp".equals(s)) {
					this.appLocation = AppLocation.comp;
				} else if("live".equals(s)) {
					this.appLocation = AppLocation.live;
				} else if("mini".equals(s)) {
					this.appLocation = AppLocation.mini;
				} else if("none".equals(s)) {
					this.appLocation = AppLocation.none;		
				} else if("sett".equals(s)) {
					this.appLocation = AppLocation.sett;		
				} else if("invite".equals(s)) {
					this.appLocation = AppLocation.invite;
				} else if("minirich".equals(s)) {
					this.appLocation = AppLocation.minirich;
				} else if("minih2h".equals(s)) {
					this.appLocation = AppLocation.minih2h;
				} else if("mgr".equals(s)) {
					this.appLocation = AppLocation.mgr;
				} else if("comp_o".equals(s)) {
					this.appLocation = AppLocation.comp_o;	
				} else if("comp_r".equals(s)) {
					this.appLocation = AppLocation.comp_r;	
				} else if("comp_m".equals(s)) {
					this.appLocation = AppLocation.comp_m;	
				} else if("comp_w".equals(s)) {
					this.appLocation = AppLocation.comp_w;
				} else if("web".equals(s)) {
					this.appLocation = AppLocation.web;
				} else if("w_cc_c".equals(s)) {	
					this.appLocation = AppLocation.cc_w;	
				} else if("w_cc_u".equals(s)) {
					this.appLocation = AppLocation.cc_w;
				} else if("w_cc_p".equals(s)) {
					this.appLocation = AppLocation.cc_w;
				} else if("m_cc_c".equals(s)) {
					this.appLocation = AppLocation.cc_m;	
				} else if("m_cc_u".equals(s)) {
					this.appLocation = AppLocation.cc_m;
				} else if("m_cc_p".equals(s)) {
					this.appLocation = AppLocation.cc_m;
				} else if("store".equals(s)) {
					this.appLocation = AppLocation.store;	
				} else {
					this.appLocation = null;
				}	
			} else {
				appLocation = null;	
			}
			
			webUrl = ja.optString("weburl", "");
			comment  = ja.optString("comment", "");
			// optInt falls back to -1 without throwing, so a bad "userid" or "badgeid" is
			// tolerated. By contrast, "userteamid" below is parsed with parseInt, and a
			// non-numeric value rejects the item.
			userId = ja.optInt("userid", -1);
			managerFirstname = ja.optString("mgrfirstname", "");
			managerLastname = ja.optString("mgrlastname", "");
			managerImage = ja.optString("mgrimage", "");
			s = ja.optString("userteamid", "");
			if(!"".equals(s)) {
				this.userTeamId = Integer.parseInt(s);	
			} else {
				this.userTeamId = -1;
			}
			statement = ja.optString("statement", "");
			budgeId = ja.optInt("badgeid", -1);
			teamName = ja.optString("teamname", "");
			// answers is left null when the key is absent. This differs from comments, which
			// always gets a list.
			JSONArray jaAnsvers = ja.optJSONArray("answers");
			if (jaAnsvers != null) {
				int sz = jaAnsvers.length();
				answers = new ArrayList<PollAnswerItem>(sz);
				for(int i = 0; i < sz; i++) {
					JSONObject o = jaAnsvers.getJSONObject(i);
					answers.add(new PollAnswerItem(o));
				}
			} else {
				answers = null;
			}
			
			JSONArray jaPlayers = ja.optJSONArray("players");
			if (jaPlayers != null) {
				int sz = jaPlayers.length();
				players = new ArrayList<NewsItemPlayer>(sz);
				for(int i = 0; i < sz; i++) {
					JSONObject o = jaPlayers.getJSONObject(i);
					players.add(new NewsItemPlayer(o));
				}
			} else {
				players = null;
			}
			
			// The has check keeps a missing key from throwing. Text that is present but
			// unparseable still yields null through parseUpdatedDate.
			if(ja.has("updated")) {
				updated = parseUpdatedDate(ja.getString("updated"));	
			} else {
				updated = null;
			}
			msiteUrl = ja.optString("msiteurl");

		} catch (JSONException e) {
			throw new FiTWrongServerResponce("NewsItem.NewsItem() wrong json object format", e);
		} catch (NumberFormatException e) {
			throw new FiTWrongServerResponce("NewsItem.NewsItem() wrong json object format", e);
		}	
	}
}
