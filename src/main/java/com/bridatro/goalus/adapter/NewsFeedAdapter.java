/*
 * Turns a list of JSON news items into list rows for a NewsfeedActivity, choosing the row layout
 * from each item's "type" string and from the activity's currentState. In the eForum state every
 * row shares one layout, filled differently per type; otherwise each numeric type inflates its own
 * layout, and type 7 may return the activity's shared ad view instead. Row taps, play taps and
 * comment taps are not handled here but passed back to the activity by position: articleSelected,
 * playBtnPressed, or startCommentsActivity through commentPressed. Rows are built fresh on every
 * getView call and inView is not reused.
 */
package com.bridatro.goalus.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridatro.goalus.R;
import com.bridatro.goalus.Utils;
import com.bridatro.goalus.activity.NewsfeedActivity;
import com.bridatro.goalus.webClient.FiTWrongServerResponce;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * ArrayAdapter whose rows are whole JSONObjects; the superclass keeps the same list, so getCount
 * follows newsItems.
 */
public class NewsFeedAdapter extends ArrayAdapter<JSONObject> {

	/**
	 * Same list reference handed to the superclass; getView indexes it directly by position, so it
	 * must hold at least pos+1 items.
	 */
	private ArrayList<JSONObject> newsItems;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owning activity, read for currentState and adHolder on every getView call and called back
	 * for every click.
	 */
	private NewsfeedActivity nfa;

	/**
	 * The context must be a NewsfeedActivity, because the constructor casts it; any other Context
	 * throws ClassCastException here rather than later.
	 */
	public NewsFeedAdapter(Context context, int textViewResourceId,
			ArrayList<JSONObject> objects) {
		super(context, textViewResourceId, objects);

		this.context = context;
		// Looked up once so each getView call can inflate without another system-service lookup.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		newsItems = objects;
		nfa = (NewsfeedActivity)context;
	}
	
	/**
	 * Builds the row for position pos. The activity's state is read on each call, so switching
	 * between eForum and the other mode changes how the next rows are drawn without a new adapter.
	 */
	@SuppressLint("DefaultLocale") @NonNull
	public View getView(final int pos, View inView, @NonNull ViewGroup parent) {
		
		// For a type with no case below, or type 7 when no ad view is held, v is never reassigned
		// and an empty view is returned.
		View v = new View(context);
		// Forum mode: one shared layout for all types, with the holder fields shown or hidden per
		// type.
		if (nfa.currentState == NewsfeedActivity.NewsFeedStates.eForum){
			final JSONObject jsonObj = newsItems.get(pos);
			// With a non-null root, LayoutInflater.inflate attaches the layout to that root and
			// returns the root, so v is a fresh RelativeLayout wrapping the row, and the
			// findViewById calls below search inside it.
			v = inflater.inflate(R.layout.item_of_newfeed, new RelativeLayout(context));
			LinearLayout newsfeedRootLayout = (LinearLayout)v.findViewById(R.id.newsfeedRootLayout);
			// pos is captured as a final parameter, so this listener always reports the position
			// the row was built for.
			newsfeedRootLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					nfa.articleSelected(pos);
				}
			});
			final ViewHolderItem viewHolder = new ViewHolderItem();
			viewHolder.articleImage = (ImageView)v.findViewById(R.id.img_newsfeed_manager_photo);
			viewHolder.articleTitle = (TextView)v.findViewById(R.id.text_newsfeed_title);
			viewHolder.articleDate = (TextView)v.findViewById(R.id.text_newsfeed_created_time);
			viewHolder.articleBody = (TextView)v.findViewById(R.id.text_newsfeed_description);
			viewHolder.commentBtn = (Button)v.findViewById(R.id.btn_newsfeed_start_comments);
			viewHolder.commentsBtn = (Button)v.findViewById(R.id.btn_newsfeed_add_comments);
			// optString gives "" for a missing type, which matches none of the branches below and
			// leaves the empty view.
			String cellType = jsonObj.optString("type");
			// Types 1, 6 and 7 get an icon or image, title, date and comment buttons; type 5 and
			// type 8 are handled in the branches after this one.
			if (cellType.equals("1") || cellType.equals("6") || cellType.equals("7")) {
				switch (cellType) {
					case "6":
					case "9":
						viewHolder.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_topic);
						break;
					case "7":
						viewHolder.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_profilepic_poll);
						break;
					default:
						// Among the types allowed into this switch, only type 1 reaches this case
						// and loads the item's own image URL; types 6 and 7 get fixed drawables as
						// background.
						Picasso.with(context)
								.load(jsonObj.optString("image"))
								.into(viewHolder.articleImage);
						break;
				}
					
				viewHolder.articleTitle.setText(jsonObj.optString("title"));				
				viewHolder.articleDate.setText(jsonObj.optString("created"));
				// The position is stored as an Integer tag and read back in the listener, so
				// commentPressed receives the same pos that built the row.
				viewHolder.commentsBtn.setTag(Integer.valueOf(pos));
				viewHolder.commentsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						commentPressed((Integer)view.getTag());
					}
				});
				viewHolder.commentBtn.setTag(Integer.valueOf(pos));
				viewHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						commentPressed((Integer)view.getTag());
					}
				});

				// Here "comments" is read with optInt, so a missing or empty value gives 0, as in
				// the other mode.
				int commentCnt = jsonObj.optInt("comments", 0);
				// Only one of the two buttons is made visible: the count button when there are
				// comments, the plain comment button otherwise.
				if(commentCnt > 0){
					viewHolder.commentsBtn.setVisibility(View.VISIBLE);
					// The commentsformat string gets the count and a suffix: with 1 comment the
					// suffix is "", and with 3 it is the plural string, giving the count in the
					// label plus the plural ending.
					viewHolder.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), commentCnt, commentCnt >1?context.getString(R.string.plural):""));
				}
				else{
					viewHolder.commentBtn.setVisibility(View.VISIBLE);
				}
			}
			else if (cellType.equals("5") ){
				viewHolder.articleTitle.setText(jsonObj.optString("title"));
				viewHolder.articleBody.setVisibility(View.VISIBLE);
				viewHolder.articleBody.setText(jsonObj.optString("body"));
				Picasso.with(context)
						.load(jsonObj.optString("image"))
						.into(viewHolder.articleImage);
			}
			else if (cellType.equals("8")) {
				viewHolder.articleImage.setBackgroundResource(R.drawable.fit_newsfeed_twitter);
				viewHolder.articleTitle.setVisibility(View.GONE);
				viewHolder.articleDate.setText(jsonObj.optString("created"));
				viewHolder.articleBody.setVisibility(View.VISIBLE);
				viewHolder.articleBody.setText(jsonObj.optString("body"));
				viewHolder.commentsBtn.setTag(Integer.valueOf(pos));
				viewHolder.commentsBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						commentPressed((Integer)view.getTag());
					}
				});
				viewHolder.commentBtn.setTag(Integer.valueOf(pos));
				viewHolder.commentBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						commentPressed((Integer)view.getTag());
					}
				});

				int commentCnt = jsonObj.optInt("comments", 0);
				if(commentCnt > 0){
					viewHolder.commentsBtn.setVisibility(View.VISIBLE);
					viewHolder.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), commentCnt, commentCnt >1?context.getString(R.string.plural):""));
				}
				else{
					viewHolder.commentBtn.setVisibility(View.VISIBLE);
				}	
			}
		}
		else {
			final JSONObject jsonObj = newsItems.get(pos);
		
			// The type must be an integer string here; "" or any non-numeric value makes
			// Integer.valueOf throw NumberFormatException out of getView. A number with no case
			// below leaves the empty view.
			int val = Integer.valueOf(jsonObj.optString("type"));
			switch (val) {
				case 1: //rss article
					// Each case inflates its own layout into a new RelativeLayout root, so v is
					// that wrapper, as in forum mode.
					v = inflater.inflate(R.layout.l_newsfeed_rssarticle_layout, new RelativeLayout(context));
					final RssArticleViewItem articleItem = new RssArticleViewItem();
					articleItem.articleLayout = (LinearLayout)v.findViewById(R.id.rssContentLayout);
					// The whole content area is the tap target for opening the article at this
					// position.
					articleItem.articleLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							nfa.articleSelected(pos);
						}
					});
					articleItem.articleImage = (ImageView)v.findViewById(R.id.rssContentImg);
					articleItem.articleTitle = (TextView)v.findViewById(R.id.rssArticleTitle);
					if("goal".equalsIgnoreCase("dailymail"))
						articleItem.articleTitle.setTextSize(20);
					articleItem.articleDate = (TextView)v.findViewById(R.id.rssArticleDate);
					articleItem.articleSource = (TextView)v.findViewById(R.id.rssArticleSource);
					articleItem.commentBtn = (Button)v.findViewById(R.id.btn_rssarticle_comment);
					// The same tag-and-listener pattern as in forum mode; both buttons lead to
					// commentPressed with this row's position.
					articleItem.commentBtn.setTag(Integer.valueOf(pos));
					articleItem.commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer)view.getTag());
						}
					});
					articleItem.commentsBtn = (Button)v.findViewById(R.id.btn_rssarticle_comments);
					articleItem.commentsBtn.setTag(Integer.valueOf(pos));
					articleItem.commentsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer)view.getTag());
						}
					});

					// The image is loaded only when a URL is present, so an item without "image"
					// keeps the layout's default image.
					String artUrl = jsonObj.optString("image", "");
					if (!artUrl.isEmpty()){
						// 124 is converted by Utils.convertToDisplayMetrics into the pixel size
						// Picasso's resize expects, used for both width and height; centerCrop
						// then fills that square without stretching.
						int pixSize = Utils.convertToDisplayMetrics(124, context);
						Picasso.with(context)
								.load(artUrl)
								.resize(pixSize, pixSize)
								.centerCrop()
								.into(articleItem.articleImage);
					}

					articleItem.articleTitle.setText(jsonObj.optString("title"));
					if (!"goal".equalsIgnoreCase("dailymail")) {
						articleItem.articleDate.setText(jsonObj.optString("created"));
						articleItem.articleSource.setText(jsonObj.optString("source"));
					} else {
						articleItem.articleSource.setVisibility(View.GONE);
						Date updateDate = Utils.convertStringLocalTime(jsonObj.optString("updated", ""));
						if (updateDate != null) {
							SimpleDateFormat dFora = new SimpleDateFormat("HH:mm, d MMMM yyyy", Locale.getDefault());
							articleItem.articleDate.setText(dFora.format(updateDate));
						}
					}

					// Unlike forum mode, both buttons get an explicit visibility: for a count of 0
					// the comment button is shown and the count button hidden, and for a count of
					// 2 the reverse.
					int rssCommentCnt = jsonObj.optInt("comments", 0);
					articleItem.commentBtn.setVisibility((rssCommentCnt >0)?View.GONE:View.VISIBLE);
					articleItem.commentsBtn.setVisibility((rssCommentCnt >0)?View.VISIBLE:View.GONE);
					if (rssCommentCnt > 0) {
						articleItem.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), rssCommentCnt, rssCommentCnt > 1 ? context.getString(R.string.plural) : ""));
					}
					break;
				case 3: //feature article
					// Feature rows mirror RSS rows but have no source text and load the image
					// without resizing or an empty-URL check.
					v = inflater.inflate(R.layout.l_newsfeed_featuredarticle_layout, new RelativeLayout(context));
					final FeatureArticleViewItem featureItem = new FeatureArticleViewItem();
					featureItem.articleLayout = (RelativeLayout)v.findViewById(R.id.featureContentLayout);
					featureItem.articleLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							nfa.articleSelected(pos);
						}
					});
					featureItem.articleImage = (ImageView)v.findViewById(R.id.featureContentImg);
					featureItem.articleTitle = (TextView)v.findViewById(R.id.featureArticleTitle);
					featureItem.articleDate = (TextView)v.findViewById(R.id.featureArticleDate);
					featureItem.commentBtn = (Button)v.findViewById(R.id.btn_featurearticle_comment);
					featureItem.commentBtn.setTag(Integer.valueOf(pos));
					featureItem.commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer)view.getTag());
						}
					});
					featureItem.commentsBtn = (Button)v.findViewById(R.id.btn_featurearticle_comments);
					featureItem.commentsBtn.setTag(Integer.valueOf(pos));
					featureItem.commentsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer)view.getTag());
						}
					});
					Picasso.with(context)
							.load(jsonObj.optString("image"))
							.into(featureItem.articleImage);
					featureItem.articleTitle.setText(jsonObj.optString("title"));
					featureItem.articleDate.setText(jsonObj.optString("created"));
					int featureCommentCnt = jsonObj.optInt("comments", 0);
					featureItem.commentBtn.setVisibility((featureCommentCnt >0)?View.GONE:View.VISIBLE);
					featureItem.commentsBtn.setVisibility((featureCommentCnt >0)?View.VISIBLE:View.GONE);
					if (featureCommentCnt > 0) {
						featureItem.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), featureCommentCnt, featureCommentCnt > 1 ? context.getString(R.string.plural) : ""));
					}
					break;
				case 4: //banner article
					// Banner rows are image-only; the image itself is the tap target, and there
					// are no comment buttons.
					v = inflater.inflate(R.layout.l_newsfeed_bannerarticle_layout, new RelativeLayout(context));
					final BannerArticleViewItem bannerItem = new BannerArticleViewItem();
					bannerItem.articleImage = (ImageView)v.findViewById(R.id.bannerContentImg);
					bannerItem.articleImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							nfa.articleSelected(pos);
						}
					});
					Picasso.with(context)
							.load(jsonObj.optString("image"))
							.into(bannerItem.articleImage);
					break;
				case 5: //image article
					// Image rows have the same structure as banner rows but use their own layout
					// and view id.
					v = inflater.inflate(R.layout.l_newsfeed_imagearticle_layout, new RelativeLayout(context));
					final ImageArticleViewItem imageArticleItem = new ImageArticleViewItem();
					imageArticleItem.articleImage = (ImageView)v.findViewById(R.id.imageContentImg);
					imageArticleItem.articleImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							nfa.articleSelected(pos);
						}
					});
					Picasso.with(context)
							.load(jsonObj.optString("image"))
							.into(imageArticleItem.articleImage);
					break;
				case 6: //video article
					// Video rows add a play button that goes to the activity's playBtnPressed
					// instead of articleSelected.
					v = inflater.inflate(R.layout.l_newsfeed_videoarticle_layout, new RelativeLayout(context));
					final VideoArticleViewItem videoItem = new VideoArticleViewItem();
					videoItem.articleImage = (ImageView) v.findViewById(R.id.videoContentImg);
					videoItem.articleTitle = (TextView) v.findViewById(R.id.videoArticleTitle);
					videoItem.articleDate = (TextView) v.findViewById(R.id.videoArticleDate);
					videoItem.playBtn = (ImageButton) v.findViewById(R.id.articleVideoPlayBtn);
					videoItem.playBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							nfa.playBtnPressed(pos);
						}
					});
					videoItem.commentBtn = (Button) v.findViewById(R.id.btn_videoarticle_comment);
					videoItem.commentBtn.setTag(Integer.valueOf(pos));
					videoItem.commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer) view.getTag());
						}
					});
					videoItem.commentsBtn = (Button) v.findViewById(R.id.btn_videoarticle_comments);
					videoItem.commentsBtn.setTag(Integer.valueOf(pos));
					videoItem.commentsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer) view.getTag());
						}
					});
					// An empty URL skips Picasso, as in the RSS case, leaving the layout's default
					// image.
					String imgURL = jsonObj.optString("image", "");
					if (imgURL.length() > 0) {
						Picasso.with(context)
								.load(imgURL)
								.into(videoItem.articleImage);
					}
					videoItem.articleTitle.setText(jsonObj.optString("title"));
					videoItem.articleDate.setText(jsonObj.optString("created"));
					int videoCommentCnt = jsonObj.optInt("comments", 0);
					videoItem.commentBtn.setVisibility((videoCommentCnt > 0) ? View.GONE : View.VISIBLE);
					videoItem.commentsBtn.setVisibility((videoCommentCnt > 0) ? View.VISIBLE : View.GONE);
					if (videoCommentCnt > 0) {
						videoItem.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), videoCommentCnt, videoCommentCnt > 1 ? context.getString(R.string.plural) : ""));
					}
					break;
				case 7: //ad cell, shown only when an ad view is held
					// The same held view object is returned for every type-7 row, bypassing
					// inflation. Without an ad view the row falls through to return an empty view.
					if (nfa.adHolder != null)
						return nfa.adHolder;
					break;
				case 8: //twitter article
					// Twitter rows take their icon, heading and body text from the first hashtag
					// found in the body; the date and comment buttons are set before that parsing.
					v = inflater.inflate(R.layout.l_newsfeed_twitterarticle_layout, new RelativeLayout(context));
					final TwitterArticleViewItem twitterItem = new TwitterArticleViewItem();
					twitterItem.tweetIcon = (ImageView)v.findViewById(R.id.twitterContentImg);
					twitterItem.tweetName = (TextView)v.findViewById(R.id.twitterArticleTitle);
					twitterItem.tweetBody = (TextView)v.findViewById(R.id.twitterArticleBody);
					twitterItem.tweetDate = (TextView)v.findViewById(R.id.twitterArticleDate);
					twitterItem.commentBtn = (Button)v.findViewById(R.id.btn_twitterarticle_comment);
					twitterItem.commentBtn.setTag(Integer.valueOf(pos));
					twitterItem.commentBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer)view.getTag());
						}
					});
					twitterItem.commentsBtn = (Button)v.findViewById(R.id.btn_twitterarticle_comments);
					twitterItem.commentsBtn.setTag(Integer.valueOf(pos));
					twitterItem.commentsBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							commentPressed((Integer)view.getTag());
						}
					});
					twitterItem.tweetDate.setText(jsonObj.optString("created"));
					int twitterCommentCnt = jsonObj.optInt("comments", 0);
					twitterItem.commentBtn.setVisibility((twitterCommentCnt >0)?View.GONE:View.VISIBLE);
					twitterItem.commentsBtn.setVisibility((twitterCommentCnt >0)?View.VISIBLE:View.GONE);
					if (twitterCommentCnt > 0) {
						twitterItem.commentsBtn.setText(String.format(context.getString(R.string.commentsformat), twitterCommentCnt, twitterCommentCnt > 1 ? context.getString(R.string.plural) : ""));
					}

					// An empty twitterName after the chain means no listed tag matched; the check
					// below relies on this default.
					String tweetBody = "";
					String twitterName = "";
					// Default icon, kept when no tag matches.
					int twitBack = R.drawable.fit_newsfeed_twitter;
					// Tags are tested in this order and the first match wins: a body holding both
					// "#Goal" and "#Assist" is shown as a goal. Matching is by case-insensitive
					// substring, so a longer tag that begins with one of these, such as
					// "#Goalkeeper", also matches.
					if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#KickOff")) {
						twitterName = context.getString(R.string.kickoff);
						twitBack = R.drawable.md_kickoff_icon;
						// The (?i) flag removes every occurrence of the tag regardless of case, so
						// "#kickoff Great start" becomes " Great start", keeping the leading
						// space.
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#KickOff", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Goal")) {
						twitterName = context.getString(R.string.goal);
						twitBack = R.drawable.md_goal_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Goal", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Pen")) {
						twitterName = context.getString(R.string.penalty);
						twitBack = R.drawable.md_penalty_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Pen", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Sub")) {
						twitterName = context.getString(R.string.substitution);
						twitBack = R.drawable.md_substitute_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Sub", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Booked")) {
						twitterName = context.getString(R.string.yellowcard);
						twitBack = R.drawable.md_yellowcard_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Booked", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#SentOff")) {
						twitterName = context.getString(R.string.sentoff);
						twitBack = R.drawable.md_redcard_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#SentOff", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#HT")) {
						twitterName = context.getString(R.string.halftime);
						twitBack = R.drawable.md_halftime_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#HT", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#FT")) {
						twitterName = context.getString(R.string.fulltime);
						twitBack = R.drawable.md_fulltime_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#FT", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Woodwork")) {
						twitterName = context.getString(R.string.hitthepost);
						twitBack = R.drawable.md_woodwork_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Woodwork", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Save")) {
						twitterName = context.getString(R.string.save);
						twitBack = R.drawable.md_saved_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Save", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Chance")) {
						twitterName = context.getString(R.string.chance);
						twitBack = R.drawable.md_chance_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Chance", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Injury")) {
						twitterName = context.getString(R.string.injury);
						twitBack = R.drawable.md_injury_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Injury", "");
					} else if (StringUtils.containsIgnoreCase(jsonObj.optString("body"), "#Assist")) {
						twitterName = context.getString(R.string.assist);
						twitBack = R.drawable.md_assist_icon;
						tweetBody = jsonObj.optString("body").replaceAll("(?i)#Assist", "");
					}

					// The icon is always set, using the default drawable when no tag matched.
					twitterItem.tweetIcon.setImageResource(twitBack);
					// With no tag the raw body is shown under the generic twitterName string;
					// otherwise the cleaned body appears under the event name.
					if (twitterName.length() == 0) {
						twitterItem.tweetBody.setText(jsonObj.optString("body"));
						twitterItem.tweetName.setText(context.getString(R.string.twitterName));
					} else {
						twitterItem.tweetBody.setText(tweetBody);
						// The event name gets an exclamation mark appended, turning a name like
						// "Goal" into "Goal!".
						twitterItem.tweetName.setText(String.format("%s!", twitterName));
					}
					break;
			}
		}
		// For every handled type this is the inflated wrapper built above; type 7 with an ad view
		// has already returned before reaching this point.
		return v;
	}
	
	/**
	 * Holds the views looked up for one feature row; like the other holder classes, it exists only
	 * for the length of one getView call and is never stored as a view tag.
	 */
	private static class FeatureArticleViewItem {
		RelativeLayout articleLayout;
		ImageView articleImage;
		TextView articleTitle;
		TextView articleDate;
		Button commentBtn;
		Button commentsBtn;
	}
	
	/**
	 * Video row views, including the play button, which has no tag because its listener captures
	 * pos directly.
	 */
	private static class VideoArticleViewItem {
		ImageView articleImage;
		TextView articleTitle;
		TextView articleDate;
		ImageButton playBtn;
		Button commentBtn;
		Button commentsBtn;
	}
	
	/**
	 * RSS row views; articleSource is the only field not found in the feature holder.
	 */
	private static class RssArticleViewItem {
		LinearLayout articleLayout;
		ImageView articleImage;
		TextView articleTitle;
		TextView articleDate;
		TextView articleSource;
		Button commentBtn;
		Button commentsBtn;
	}
	
	/**
	 * Twitter row views; tweetName shows the event name or the generic twitterName string.
	 */
	private static class TwitterArticleViewItem {
		ImageView tweetIcon;
		TextView tweetBody;
		TextView tweetDate;
		TextView tweetName;
		Button commentBtn;
		Button commentsBtn;
	}
	
	/**
	 * Banner rows need only their image, which is also their tap target.
	 */
	private static class BannerArticleViewItem {
		ImageView articleImage;
	}
	
	private static class ImageArticleViewItem {
		ImageView articleImage;
	}
	
	/**
	 * Shared by every forum-mode row; which fields are shown depends on the item's type.
	 */
	private static class ViewHolderItem {
		ImageView articleImage;
		TextView articleTitle;
		TextView articleDate;
		TextView articleBody;
		Button commentBtn;
		Button commentsBtn;
	}
	
	/**
	 * Single entry point for all comment buttons in both modes; pos comes from the button's
	 * Integer tag.
	 */
	private void commentPressed(int pos) {
		try {
			nfa.startCommentsActivity(pos);
		} catch (FiTWrongServerResponce e) {
			e.printStackTrace();
		}
	}
}
