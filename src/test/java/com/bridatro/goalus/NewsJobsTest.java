/*
 * Drives the app's news feed and forum screens under Robolectric, then checks both what each
 * screen shows and what the server keeps after comments, topics and polls are added, edited,
 * reported or deleted. Each test creates its data either through the screens or with direct server
 * calls made by a freshly made user, then signs in through feed. The forumRow, topic, comments and
 * poll helpers build on feed to reach one forum item. Feed rows are read through rows, which
 * unwraps the list's header adapter, and are matched by their JSON "title"; comments are matched
 * by their NewsComment text. Titles are built from a new e-mail or System.nanoTime so that a test
 * matches only the items it made itself.
 */
package com.bridatro.goalus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridatro.goalus.activity.CommentActivity;
import com.bridatro.goalus.activity.CommentsActivity;
import com.bridatro.goalus.activity.EditForumPollActivity;
import com.bridatro.goalus.activity.FiTHomeScreen;
import com.bridatro.goalus.activity.ITeamSummaryPlayersTransfersActivity;
import com.bridatro.goalus.activity.NewForumPollActivity;
import com.bridatro.goalus.activity.NewForumTopicActivity;
import com.bridatro.goalus.activity.NewsActivity;
import com.bridatro.goalus.activity.NewsfeedActivity;
import com.bridatro.goalus.activity.PollActivity;
import com.bridatro.goalus.adapter.NewfeedForumAdapter;
import com.bridatro.goalus.model.NewsComment;
import com.bridatro.goalus.model.NewsItem;
import com.bridatro.goalus.model.TeamManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The news feed and forum jobs, from the home screen's News feed button. */
public class NewsJobsTest extends AppTest {

    /** The seeded moderator: a coach, who may start topics and polls, and an admin. */
    private static final String MODERATOR = "moderator@example.com";

    /**
     * Pages through the whole feed, then switches to the Matchday and Forum tabs on the same list
     * view, which refills with each tab's rows.
     */
    @Test
    public void feedShowsItsTabsPageByPageAndItsCardsOpenTheScreensTheyName() throws Exception {
        String email = newTeam("Feed XI");
        NewsfeedActivity feed = feed(email);
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        // Five rows are taken as proof that the first page has arrived; the exact page size is not
        // asserted.
        waitFor("the first page", () -> rows(list).getCount() >= 5);
        // Position 0 is read from the list's own adapter, headers included, and the team name in
        // that view may fill in after the rows, hence the wait that follows.
        TextView team = list.getAdapter().getView(0, null, list).findViewById(R.id.quickTeamTeamName);
        waitFor("the team header", () -> "Feed XI".equals(team.getText().toString()));
        waitFor("the last page", () -> {
            // Each pass reports a visible count two past the loaded rows, as if scrolled beyond
            // the end, so the activity asks for another page; the loop stops once the list has no
            // footer view left.
            feed.onScroll(list, 0, rows(list).getCount() + 2, rows(list).getCount() + 2);
            return list.getFooterViewsCount() == 0;
        });
        // After paging, all seven seeded feed items are loaded, so index 6 is the last one.
        assertEquals(7, rows(list).getCount());
        assertEquals("How points are scored", ((JSONObject) rows(list).getItem(6)).optString("title"));
        row(list, 0).findViewById(R.id.rssContentLayout).performClick();
        // started asserts that tapping the first row's content launched the team summary screen.
        started(ITeamSummaryPlayersTransfersActivity.class);

        click(feed, "Matchday");
        waitFor("the matchday tweets", () -> rows(list).getCount() == 3);
        // The tweet body keeps a leading space, and the assertion includes it.
        assertEquals(" Ashford Athletic 3-1 Dunmore City", ((TextView) row(list, 0).findViewById(R.id.twitterArticleBody)).getText().toString());
        click(feed, "Forum");
        waitFor("the forum", () -> position(list, "Who wins the league?") >= 0);
        // An ordinary new manager gets no button for starting topics or polls; the moderator tests
        // expect it VISIBLE.
        assertEquals(View.INVISIBLE, feed.findViewById(R.id.btn_title_makestatement).getVisibility());
        // Builds the forum adapter directly with a poll (type "7") followed by a topic (type "6"),
        // so the recycling case can be tested without server data.
        NewfeedForumAdapter forum = new NewfeedForumAdapter(feed, List.of(new NewsItem(new JSONObject("{\"type\":\"7\",\"comments\":\"0\"}")),
                new NewsItem(new JSONObject("{\"type\":\"6\",\"comments\":\"0\"}"))));
        // The poll's view is passed back in as the convertView for the topic row, so the adapter
        // has to rebind a recycled poll view as a topic and show "Read".
        View topicAfterPoll = forum.getView(1, forum.getView(0, null, list), list);
        assertEquals("Read", text(topicAfterPoll, R.id.btn_newsfeed_read));
    }

    @Test
    public void ownCommentsOnAnArticleAreAddedSortedEditedAndDeleted() throws Exception {
        String email = newTeam("Pens XI");
        String first = "First " + email;
        // A different user comments on item 103 first, so the list already holds an older comment
        // for ordering checks.
        server("addCommentStatement", "sessionid", newUser(newEmail()), "newsitemid", "103", "comment", first);
        NewsfeedActivity feed = feed(email);
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        waitFor("the news", () -> position(list, "Ashford Athletic stay top after a 3-1 win") >= 0);
        row(list, position(list, "Ashford Athletic stay top after a 3-1 win")).findViewById(R.id.btn_rssarticle_comments).performClick();
        CommentsActivity comments = next(CommentsActivity.class);
        waitFor("the comments", () -> comment(comments, first) >= 0);

        String mine = "Mine " + email;
        click(comments, "Comment");
        comment(comments, next(CommentActivity.class), mine);
        // In the default order the new comment comes after the earlier one.
        waitFor("the new comment", () -> comment(comments, mine) > comment(comments, first));
        // Opening the sort choice and picking descending reverses the order, which the next wait
        // checks by comparing indexes.
        comments.commentsSort(null);
        comments.selectDescending(null);
        waitFor("newest first", () -> comment(comments, mine) >= 0 && comment(comments, mine) < comment(comments, first));

        commentRow(comments, mine).findViewById(R.id.btn_comments_edit).performClick();
        CommentActivity edit = next(CommentActivity.class);
        // The edit screen opens with the current comment text already filled in.
        assertEquals(mine, text(edit, R.id.comment_edit));
        comment(comments, edit, mine + " edited");
        waitFor("the edited comment", () -> comment(comments, mine + " edited") >= 0);

        commentRow(comments, mine + " edited").findViewById(R.id.btn_comments_remove).performClick();
        click(ShadowDialog.getLatestDialog(), "OK");
        // Only the tester's comment goes; the other user's comment stays in the list.
        waitFor("the comment gone", () -> comment(comments, mine + " edited") < 0 && comment(comments, first) >= 0);
        // This comment is posted after the screen has loaded, so it can only appear once onRefresh
        // fetches the comments again.
        server("addCommentStatement", "sessionid", newUser(newEmail()), "newsitemid", "103", "comment", "Later " + email);
        comments.onRefresh();
        waitFor("the comments pulled again", () -> comment(comments, "Later " + email) >= 0);
    }

    @Test
    public void ownCommentsOnATopicAreAddedAndEditedFromItsPage() throws Exception {
        String email = newTeam("Topic XI");
        String title = "Quiet topic " + email;
        // The topic is made by another user and has no comments yet, so the tester's comment must
        // land at index 0.
        server("addNewsTopic", "sessionid", newUser(newEmail()), "title", title, "body", "Anyone?", "typeid", "6");
        NewsActivity topic = topic(email, title);
        click(topic, "Comment");
        CommentsActivity comments = next(CommentsActivity.class);
        click(comments, "Comment");
        // Non-ASCII text checks that the comment is stored and shown unchanged.
        String mine = "\u0414\u0430 " + email; // Cyrillic letters, which reach the server as typed
        comment(comments, next(CommentActivity.class), mine);
        waitFor("the new comment", () -> comment(comments, mine) == 0);
        // The confirmation dialog appears once the server accepts the new comment.
        assertEquals("Your comment has been added", dialogText());
        commentRow(comments, mine).findViewById(R.id.btn_comments_edit).performClick();
        comment(comments, next(CommentActivity.class), "Me again " + email);
        // The edit replaces the only comment, so it stays at index 0.
        waitFor("the edited comment", () -> comment(comments, "Me again " + email) == 0);
    }

    @Test
    public void anotherManagersCommentIsReportedOnceAndHeMayNeitherEditNorRemoveIt() throws Exception {
        String email = newTeam("Report XI");
        String title = "Topic " + email;
        // The comment belongs to the topic's author, not to the signed-in tester.
        topicWithComment(title, "Rude " + email);
        View row = commentRow(comments(email, title), "Rude " + email);
        // Edit and remove are hidden for other people's comments, but the report button is still
        // tappable.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_comments_edit).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.btn_comments_remove).getVisibility());
        row.findViewById(R.id.btn_comments_report).performClick();
        click(ShadowDialog.getLatestDialog(), "OK");
        waitFor("the thanks", () -> "Thank you: a moderator will look at it".equals(dialogText()));
        // Reporting the same comment twice reaches the server, which refuses the second report
        // with its own message.
        row.findViewById(R.id.btn_comments_report).performClick();
        click(ShadowDialog.getLatestDialog(), "OK");
        waitFor("the second report refused", () -> "You have already reported this".equals(dialogText()));
    }

    @Test
    public void aModeratorRemovesAnyonesComment() throws Exception {
        // The moderator is a fixed seeded account, so uniqueness comes from nanoTime rather than
        // from a new e-mail.
        String title = "Topic " + System.nanoTime();
        String id = topicWithComment(title, "Rude " + title);
        View row = commentRow(comments(MODERATOR, title), "Rude " + title);
        // The remove button is visible to the moderator even on another manager's comment.
        assertEquals(View.VISIBLE, row.findViewById(R.id.btn_comments_remove).getVisibility());
        row.findViewById(R.id.btn_comments_remove).performClick();
        click(ShadowDialog.getLatestDialog(), "OK");
        waitFor("the moderator's answer", () -> "The comment has been deleted".equals(dialogText()));
        // A fresh user asks the server for the article's comments directly; an empty JSON array
        // proves the deletion was stored.
        assertEquals("[]", server("getComments", "sessionid", newUser(newEmail()), "articleid", id, "sortorder", "asc"));
    }

    @Test
    public void aCoachStartsATopicAndEditsItAsItsAuthor() throws Exception {
        NewsfeedActivity feed = feed(MODERATOR);
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        click(feed, "Forum");
        View plus = feed.findViewById(R.id.btn_title_makestatement);
        // The moderator account is a coach, so the plus button shows on the Forum tab.
        assertEquals(View.VISIBLE, plus.getVisibility());
        plus.performClick();
        // The plus button's dialog chooses between Topic and Poll.
        click(ShadowDialog.getLatestDialog(), "Topic");
        String title = "Derby day " + System.nanoTime();
        NewForumTopicActivity form = next(NewForumTopicActivity.class);
        fill(form, R.id.topic_title, title);
        fill(form, R.id.topic_content, "Who scores first?");
        done(feed, form);
        waitFor("the new topic", () -> position(list, title) >= 0);

        row(list, position(list, title)).findViewById(R.id.newsfeedRootLayout).performClick();
        NewsActivity topic = next(NewsActivity.class);
        waitFor("the topic", () -> text(topic, R.id.text_news_body).equals("Who scores first?"));
        // The Edit button exists here only because the signed-in moderator wrote this topic.
        click(topic, "Edit");
        NewForumTopicActivity edit = next(NewForumTopicActivity.class);
        // The edit form opens with the topic's current title filled in.
        assertEquals(title, text(edit, R.id.topic_title));
        fill(edit, R.id.topic_content, "Who scores last?");
        done(topic, edit);
        waitFor("the edited topic", () -> text(topic, R.id.text_news_body).equals("Who scores last?"));
    }

    @Test
    public void onlyTheAuthorOfATopicMayEditIt() throws Exception {
        String email = newTeam("Reader XI");
        String title = "Not yours " + email;
        server("addNewsTopic", "sessionid", newUser(newEmail()), "title", title, "body", "Mine", "typeid", "6");
        NewsActivity topic = topic(email, title);
        // For a reader who is not the author, the edit button is GONE rather than INVISIBLE.
        assertEquals(View.GONE, topic.findViewById(R.id.btn_edit_topic).getVisibility());
    }

    @Test
    public void aCoachCreatesAPollWithItsOptions() throws Exception {
        NewsfeedActivity feed = feed(MODERATOR);
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        click(feed, "Forum");
        feed.findViewById(R.id.btn_title_makestatement).performClick();
        click(ShadowDialog.getLatestDialog(), "Poll");
        NewForumPollActivity form = next(NewForumPollActivity.class);
        String title = "Player of the month " + System.nanoTime();
        // The form starts with at least two option rows; the third row exists only after Add
        // option is tapped.
        fillPoll(form, title, "Vote now", "Cole", "Moss");
        click(form, "Add option");
        options(form).get(2).setText("Park");
        click(form, "Done");
        // The server's confirmation dialog must be dismissed before the form's result is handed
        // back to the feed.
        waitFor("the server's answer", () -> ("Your poll \"" + title + "\" has been created").equals(dialogText()));
        click(ShadowDialog.getLatestDialog(), "OK");
        // done skips a second Done tap when the form is already finishing.
        done(feed, form);
        waitFor("the new poll", () -> position(list, title) >= 0);
        JSONObject poll = forumItem(title);
        // The server stores polls as type "7" and keeps the options in the order they were
        // entered, with "Park" third.
        assertEquals("7", poll.getString("type"));
        assertEquals(3, poll.getJSONArray("answers").length());
        assertEquals("Park", poll.getJSONArray("answers").getJSONObject(2).getString("answertext"));
    }

    @Test
    public void aPollNeedsATitleADescriptionAndTwoOptions() throws Exception {
        NewsfeedActivity feed = feed(MODERATOR);
        click(feed, "Forum");
        feed.findViewById(R.id.btn_title_makestatement).performClick();
        click(ShadowDialog.getLatestDialog(), "Poll");
        NewForumPollActivity form = next(NewForumPollActivity.class);
        String title = "Half a poll " + System.nanoTime();
        // An empty second option leaves one real option, which is refused first even though the
        // title is present.
        fillPoll(form, title, "Vote", "Only one", "");
        click(form, "Done");
        assertEquals("A poll needs at least two options.", dialogText());
        // With two options but no title, the title check produces its own message.
        fillPoll(form, "", "Vote", "One", "Two");
        click(form, "Done");
        assertEquals("The poll title is missing.", dialogText());
        click(ShadowDialog.getLatestDialog(), "OK");
        // Both refusals keep the form open, and forumItem confirms that no poll with the first
        // title reached the server.
        assertTrue(!form.isFinishing());
        assertTrue(forumItem(title) == null);
    }

    @Test
    public void aManagerVotesInAPollAndSeesItsResults() throws Exception {
        String email = newTeam("Voter XI");
        String title = "Best goal " + email;
        // Options go to the server as a JSON array string, in display order.
        server("addNewsPoll", "sessionid", newUser(newEmail()), "title", title, "body", "Pick", "typeid", "7", "options", "[\"Volley\",\"Header\"]");
        PollActivity poll = poll(email, title);
        // The server's date uses English short day and month names with a zero-padded day; the
        // poll screen must show the same day with full names, no padding and the device's locale.
        Date day = new SimpleDateFormat("E dd MMM yyyy", Locale.ENGLISH).parse(forumItem(title).getString("articledate"));
        assertEquals(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(day), text(poll, R.id.text_news_date));
        ((android.view.ViewGroup) poll.findViewById(R.id.main_polls_container)).getChildAt(1).performClick();
        click(poll, "Vote");
        // With a single vote cast for "Header", the results show 100% for it and 0% for "Volley".
        waitFor("the results", () -> "100%".equals(percent(poll, 1)) && "0%".equals(percent(poll, 0)));
        // After voting, the vote button is hidden so the same screen cannot vote again.
        assertEquals(View.INVISIBLE, poll.findViewById(R.id.btn_poll_vote).getVisibility());
    }

    @Test
    public void theAuthorEditsAndDeletesHisPoll() throws Exception {
        String email = newEmail();
        // The author's session creates the poll, and the same e-mail signs in, so the app treats
        // the tester as the poll's author.
        String author = newUser(email);
        giveTeam(author, "Author XI");
        String title = "Best keeper " + email;
        server("addNewsPoll", "sessionid", author, "title", title, "body", "Pick", "typeid", "7", "options", "[\"Hart\",\"Dean\"]");
        PollActivity poll = poll(email, title);
        click(poll, "Edit");
        EditForumPollActivity edit = next(EditForumPollActivity.class);
        // The edit form lists the options in their stored order.
        assertEquals("Dean", options(edit).get(1).getText().toString());
        fill(edit, R.id.poll_title, title + "?");
        options(edit).get(1).setText("Dean Jr");
        click(edit, "Done");
        // Done on the edit form finishes it after the server's answer; done then only hands the
        // result back without tapping again.
        waitFor("the edit to finish", edit::isFinishing);
        done(poll, edit);
        waitFor("the edited poll", () -> text(poll, R.id.text_news_title).equals(title + "?"));
        // The renamed option shows in the poll's options container at the same position.
        assertEquals("Dean Jr", ((TextView) ((android.view.ViewGroup) poll.findViewById(R.id.main_polls_container)).getChildAt(1)).getText().toString());
        click(poll, "Delete");
        click(ShadowDialog.getLatestDialog(), "OK");
        // The deletion message quotes the edited title, question mark included.
        waitFor("the deletion", () -> ("\"" + title + "?\" has been deleted").equals(dialogText()));
        click(ShadowDialog.getLatestDialog(), "OK");
        // Dismissing the deletion message closes the poll screen.
        assertTrue(poll.isFinishing());
        // The search uses the edited title, which is the only name the poll ever had on the server
        // after the edit.
        assertTrue(forumItem(title + "?") == null);
    }

    @Test
    public void noOneElseMayEditOrDeleteAPoll() throws Exception {
        String email = newTeam("Other XI");
        String title = "Best keeper " + email;
        server("addNewsPoll", "sessionid", newUser(newEmail()), "title", title, "body", "Pick", "typeid", "7", "options", "[\"Hart\",\"Dean\"]");
        PollActivity poll = poll(email, title);
        // Edit is hidden, but Delete stays on screen, so the refusal has to come from the server.
        assertEquals(View.GONE, poll.findViewById(R.id.btn_edit_poll).getVisibility());
        click(poll, "Delete");
        click(ShadowDialog.getLatestDialog(), "OK");
        waitFor("the refusal", () -> "You can only delete your own posts".equals(dialogText()));
        // The refused deletion leaves the poll listed on the server.
        assertTrue(forumItem(title) != null);
    }

    /** Signs in through the app's screens, waits for home to hold the team and its flags, and opens the news feed. */
    private static NewsfeedActivity feed(String email) {
        FiTHomeScreen home = signIn(email);
        // Both the active team and the stored isadmin flag arrive after sign-in, so the feed is
        // opened only once both are present.
        waitFor("the active team", () -> TeamManager.getInstance().getCurrentUserTeam() != null && prefs().contains("isadmin"));
        click(home, "News feed");
        return next(NewsfeedActivity.class);
    }

    /** The forum tab's row of this item, for the user signed in with the e-mail. */
    private static View forumRow(String email, String title) {
        // Each call signs in again and opens a new feed, so it can be used for any e-mail.
        NewsfeedActivity feed = feed(email);
        ListView list = feed.findViewById(R.id.NewsFeedsListView);
        click(feed, "Forum");
        waitFor("the item in the forum", () -> position(list, title) >= 0);
        return row(list, position(list, title));
    }

    /** Opens a forum topic from the forum tab, for the user signed in with the e-mail. */
    private static NewsActivity topic(String email, String title) {
        forumRow(email, title).findViewById(R.id.newsfeedRootLayout).performClick();
        NewsActivity topic = next(NewsActivity.class);
        // The title view fills in after the topic loads, which the wait covers.
        waitFor("the topic", () -> text(topic, R.id.text_news_title).equals(title));
        return topic;
    }

    /** Opens the comments of a forum item from the forum tab, for the user signed in with the e-mail. */
    private static CommentsActivity comments(String email, String title) {
        forumRow(email, title).findViewById(R.id.btn_newsfeed_add_comments).performClick();
        CommentsActivity comments = next(CommentsActivity.class);
        // The adapter stays null until the comments have loaded.
        waitFor("the comments", () -> ((ListView) comments.findViewById(R.id.commentsListView)).getAdapter() != null);
        return comments;
    }

    /** Opens a poll from the forum tab, for the user signed in with the e-mail. */
    private static PollActivity poll(String email, String title) {
        forumRow(email, title).findViewById(R.id.newsfeedRootLayout).performClick();
        PollActivity poll = next(PollActivity.class);
        // startsWith rather than equals, so a shown title with extra trailing text still matches.
        waitFor("the poll", () -> text(poll, R.id.text_news_title).startsWith(title));
        return poll;
    }

    /** Another manager's forum topic with his comment on it; answers the topic's id. */
    private static String topicWithComment(String title, String comment) throws Exception {
        String author = newUser(newEmail());
        server("addNewsTopic", "sessionid", author, "title", title, "body", "Talk", "typeid", "6");
        String id = forumItem(title).getString("articleid");
        // The comment is tied to the topic by its server id and the topic type "6".
        server("addCommentStatement", "sessionid", author, "typeID", "6", "articleID", id, "comment", comment);
        return id;
    }

    /** The forum item with this title, as the server lists it for a new user; null when there is none. */
    private static JSONObject forumItem(String title) throws Exception {
        // Each lookup uses a brand-new user's session and rereads the full forum list.
        org.json.JSONArray forum = new org.json.JSONArray(server("getForumNews", "sessionid", newUser(newEmail())));
        // A linear scan returns the first item whose title matches exactly, or null after the
        // loop.
        for (int i = 0; i < forum.length(); i++) {
            if (forum.getJSONObject(i).getString("title").equals(title)) {
                return forum.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * Fills title, body and then the first option rows in order; the form must already have a row
     * for every answer passed in.
     */
    private static void fillPoll(Activity form, String title, String body, String... answers) {
        fill(form, R.id.poll_title, title);
        fill(form, R.id.poll_body, body);
        for (int i = 0; i < answers.length; i++) {
            // options is rebuilt on every pass, so rows added by Add option are included.
            options(form).get(i).setText(answers[i]);
        }
    }

    /**
     * Collects the text field of every option row in container order; the list is rebuilt on each
     * call and is never cached.
     */
    private static ArrayList<EditText> options(Activity form) {
        android.view.ViewGroup container = form.findViewById(R.id.poll_options_container);
        ArrayList<EditText> options = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            options.add(container.getChildAt(i).findViewById(R.id.poll_option_text));
        }
        return options;
    }

    /** Hands the finished form's result back to the screen that started it. */
    private static void done(Activity parent, Activity form) {
        // A form that already finished after a server dialog is not tapped again.
        if (!form.isFinishing()) {
            click(form, "Done");
        }
        handBack(parent, form);
    }

    /**
     * ListView wraps its adapter in a HeaderViewListAdapter when it has header or footer views;
     * unwrapping gives positions and items without the header or the paging footer.
     */
    private static Adapter rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static View row(ListView list, int position) {
        // No convertView is passed, so each call inflates and binds a new row.
        return rows(list).getView(position, null, list);
    }

    /**
     * Returns the first feed position whose JSON title equals the text, or -1; optString turns a
     * missing title into an empty string.
     */
    private static int position(ListView list, String title) {
        for (int i = 0; i < rows(list).getCount(); i++) {
            if (((JSONObject) rows(list).getItem(i)).optString("title").equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the index of the first comment with exactly this text, or -1, including while the
     * adapter is still null before loading.
     */
    private static int comment(CommentsActivity comments, String text) {
        Adapter rows = ((ListView) comments.findViewById(R.id.commentsListView)).getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (((NewsComment) rows.getItem(i)).comment.equals(text)) {
                return i;
            }
        }
        return -1;
    }

    private static View commentRow(CommentsActivity comments, String text) {
        // The wait ensures the lookup below finds an index rather than -1.
        waitFor("the comment " + text, () -> comment(comments, text) >= 0);
        ListView list = comments.findViewById(R.id.commentsListView);
        return list.getAdapter().getView(comment(comments, text), null, list);
    }

    /**
     * Gives null while the results row or its percent view is missing, so wait conditions stay
     * false instead of throwing.
     */
    private static String percent(PollActivity poll, int answer) {
        android.view.ViewGroup results = poll.findViewById(R.id.main_polls_container);
        View row = results.getChildAt(answer);
        return row == null || row.findViewById(R.id.poll_percent) == null ? null : text(row, R.id.poll_percent);
    }
}
