/*
 * Robolectric tests of the home tab in MainActivity and of the article list, article and history
 * screens and the article adapters. They run against the seeded backend that AppTestBase starts
 * for each test. Each test drives a screen and waits with waitFor for the asynchronous replies. It
 * then compares what the rows show, joined by rows() with "|", against expected strings that
 * depend on the seeded posts. Failures are forced either by pointing SplashScreenActivity.domain
 * at a loopback port expected to refuse connections or by having backend.fail answer an endpoint
 * with an error status. views() reads the backend's JSON directly, since the app's model lacks the
 * view count.
 */
package com.ralvotia.maintenancecommunity.Home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.ralvotia.maintenancecommunity.Adapter.ArticleLargeAdapter;
import com.ralvotia.maintenancecommunity.Adapter.ArticleLargeHorizonAdapter;
import com.ralvotia.maintenancecommunity.Adapter.ArticleSmallAdapter;
import com.ralvotia.maintenancecommunity.Adapter.HistoryAdapter;
import com.ralvotia.maintenancecommunity.AppTestBase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.ralvotia.maintenancecommunity.MainActivity;
import com.ralvotia.maintenancecommunity.Model.Total;
import com.ralvotia.maintenancecommunity.R;
import com.ralvotia.maintenancecommunity.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.Function;

import me.gujun.android.taggroup.TagGroup;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /**
     * Expected titles of the home tab's news and knowledge lists in the backend's order, joined as
     * rows() joins them.
     */
    private static final String NEWS = "งานแสดงเครื่องจักร|มาตรฐานความปลอดภัยใหม่|ค่าไฟฟ้าภาคอุตสาหกรรม|โรงงานอัจฉริยะเติบโต";
    private static final String KNOWLEDGE = "ล็อกเอาต์ แท็กเอาต์|ตรวจตลับลูกปืนด้วยเสียง|การเลือกจาระบี";

    /** The home tab shows recommended, news, knowledge, tags, five logos, the welcome line and the badge. */
    @Test
    public void homeTabShowsArticlesTagsLogosWelcomeAndBadge() throws Exception {
        // The key keeps the app's own spelling; a stored count of 7 against the backend's 10 posts
        // gives the badge 3.
        prefs().edit().putString("userDisplayName", "สมชาย ใจดี").putString("countAriticle", "7").commit();
        MainActivity main = start(MainActivity.class);
        RecyclerView news = main.findViewById(R.id.newsRecyclerView), knowledge = main.findViewById(R.id.knowledgeRecyclerView),
                recommend = main.findViewById(R.id.recommendRecyclerView), logos = main.findViewById(R.id.logoMainRecyclerView);
        TagGroup tags = main.findViewById(R.id.tagGroup);
        TextView badge = main.findViewById(R.id.badgeTextView);
        // All conditions are awaited together because each list, the tags and the badge fill from
        // separate requests.
        waitFor(() -> count(news) == 4 && count(knowledge) == 3 && count(recommend) == 2 && count(logos) == 5
                && tags.getChildCount() == 5 && badge.getVisibility() == View.VISIBLE);
        assertEquals(NEWS, rows(news, HomeTest::title));
        assertEquals(KNOWLEDGE, rows(knowledge, HomeTest::title));
        assertEquals("วัดอุณหภูมิมอเตอร์", title(recommend.findViewHolderForAdapterPosition(0).itemView));
        assertEquals("พลังงาน", ((TextView) tags.getChildAt(4)).getText().toString());
        assertEquals("ยินดีต้อนรับคุณ สมชาย ใจดี", ((TextView) main.findViewById(R.id.brandRecommendTextView)).getText().toString());
        // A one-digit count gets two spaces on each side, while the count of 10 further down gets
        // one.
        assertEquals("  3  ", badge.getText().toString());
    }

    /** After a failed load the retry image reloads the home tab, its logos too. */
    @Test
    public void retryImageReloadsTheHomeTab() throws Exception {
        // Every home request then fails at the connection, so the retry image and the hidden
        // layout can be checked.
        SplashScreenActivity.domain = "http://127.0.0.1:1/";
        MainActivity main = start(MainActivity.class);
        View retry = main.findViewById(R.id.internetImageView), layout = main.findViewById(R.id.mainCategoryLayout);
        RecyclerView logos = main.findViewById(R.id.logoMainRecyclerView);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(View.INVISIBLE, layout.getVisibility());
        assertEquals(0, count(logos));
        // Restored before the click so the retry's requests reach the live backend.
        SplashScreenActivity.domain = backend.url();
        retry.performClick();
        RecyclerView news = main.findViewById(R.id.newsRecyclerView);
        waitFor(() -> count(news) == 4 && count(logos) == 5 && layout.getVisibility() == View.VISIBLE);
        assertEquals(NEWS, rows(news, HomeTest::title));
        assertEquals(View.INVISIBLE, retry.getVisibility());
        // The reload must also stop the swipe refresh indicator.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /** ArticleLargeAdapter and the article list: a tapped tag lists its posts, "see all" lists the news or the knowledge; images only for numbers below 4. */
    @Test
    public void articleListForATagAndForTheNewsPassedIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        TagGroup tags = main.findViewById(R.id.tagGroup);
        waitFor(() -> tags.getChildCount() == 5 && count(main.findViewById(R.id.newsRecyclerView)) == 4);
        // Tag 3 is the one whose title is checked in the list it opens.
        tags.getChildAt(3).performClick();
        // Robolectric records the intent instead of launching it, so the test builds the started
        // activity from it.
        ArticleListActivity tag = start(ArticleListActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("เทคโนโลยี", ((Toolbar) tag.findViewById(R.id.storeToolbar)).getTitle().toString());
        RecyclerView tagRows = tag.findViewById(R.id.articleListRecyclerView);
        waitFor(() -> count(tagRows) > 0);
        assertEquals("งานแสดงเครื่องจักร|วัดอุณหภูมิมอเตอร์|โรงงานอัจฉริยะเติบโต|ตรวจตลับลูกปืนด้วยเสียง", rows(tagRows, HomeTest::title));

        main.findViewById(R.id.newsButton).performClick();
        ArticleListActivity all = start(ArticleListActivity.class, shadowOf(main).getNextStartedActivity());
        RecyclerView allRows = all.findViewById(R.id.articleListRecyclerView);
        waitFor(() -> count(allRows) > 0);
        // See all returns a fifth news post beyond the four on the home tab.
        assertEquals(NEWS + "|ราคาเหล็กปรับตัวขึ้น", rows(allRows, HomeTest::title));
        // 0 is View.VISIBLE and 8 View.GONE: the first three rows show an image, the last two
        // none.
        assertEquals("0|0|0|8|8", rows(allRows, row -> row.findViewById(R.id.articleImageView).getVisibility()));

        main.findViewById(R.id.knowledgeButton).performClick();
        RecyclerView knowledgeRows = start(ArticleListActivity.class, shadowOf(main).getNextStartedActivity())
                .findViewById(R.id.articleListRecyclerView);
        waitFor(() -> count(knowledgeRows) > 0);
        assertEquals(KNOWLEDGE, rows(knowledgeRows, HomeTest::title));
    }

    /** A row opens ArticleActivity with the post's content and its first term as title, and records a view. */
    @Test
    public void articleShowsContentAndFirstTermAsTitle() throws Exception {
        // The extras give the toolbar title and the term whose posts are listed.
        ArticleListActivity list = start(ArticleListActivity.class, new Intent(context, ArticleListActivity.class)
                .putExtra("tag_name", "ข่าวอุตสาหกรรม").putExtra("term_id", "1"));
        RecyclerView rows = list.findViewById(R.id.articleListRecyclerView);
        waitFor(() -> count(rows) == 4);
        // Row 1 is laid out first because a row has a view holder only after layout.
        laidOutRow(rows, 1).performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        ArticleActivity article = start(ArticleActivity.class, open);
        assertEquals("พลังงาน", ((Toolbar) article.findViewById(R.id.storeToolbar)).getTitle().toString());
        assertEquals("<p>อัตราค่าไฟฟ้างวดใหม่</p>",
                shadowOf((android.webkit.WebView) article.findViewById(R.id.contentWebView)).getLastLoadDataWithBaseURL().data);
        // The Total passed under "articleArrayList" carries the id used to poll the backend.
        String id = ((Total) open.getParcelableExtra("articleArrayList")).getID();
        // The view is recorded by an asynchronous request, so the count is polled until it reads 1
        // on the fresh backend.
        waitFor(() -> "1".equals(views(id)));
    }

    /** An error status for the logos or the new-article count leaves the home tab shown without them. */
    @Test
    public void homeTabOutlivesErrorStatusesForLogosAndCount() throws Exception {
        // Both endpoints answer status 500 while the articles still load normally.
        backend.fail("get_suppliers.php", 500);
        backend.fail("get_count_article.php", 500);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> count(main.findViewById(R.id.newsRecyclerView)) == 4);
        // Lets the failing calls finish so the asserts see the final state, not one still pending.
        settle();
        assertEquals(0, count(main.findViewById(R.id.logoMainRecyclerView)));
        assertEquals(View.GONE, main.findViewById(R.id.badgeTextView).getVisibility());
    }

    /** An article without terms opens under the fixed title; a failed history load hides its progress and says why. */
    @Test
    public void articleWithoutTermsOpensAndFailedHistoryLoadSaysSo() throws Exception {
        // An empty terms list is the case that falls back to the fixed toolbar title.
        Total post = new Total(false, "1", "1", "2019-03-09 09:00:00", "<p>ข่าว</p>", "ข่าว", "", new ArrayList<>());
        ArticleActivity article = start(ArticleActivity.class, new Intent(context, ArticleActivity.class)
                .putExtra("articleArrayList", post).putExtra("image", ""));
        assertEquals("ข่าวสาร", ((Toolbar) article.findViewById(R.id.storeToolbar)).getTitle().toString());
        SplashScreenActivity.domain = "http://127.0.0.1:1/";
        HistoryActivity history = start(HistoryActivity.class);
        // The load fails at the connection; waiting on the progress bar shows the failure path
        // ran.
        waitFor(() -> history.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // The toast carries the error's message, which names the unreachable host.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"));
    }

    /** The article adapters: a row recycled for a post with no image keeps no picture of the post it showed before. */
    @Test
    @SuppressWarnings("rawtypes")
    public void recycledArticleRowsWithoutAnImageShowNoPicture() throws Exception {
        HistoryActivity screen = start(HistoryActivity.class);
        // Gson builds a post with an empty image and no terms from a lenient JSON literal.
        ArrayList<Total> post = new ArrayList<>(List.of(new Gson().fromJson("{number:'1',image:'',terms:[]}", Total.class)));
        // bindRecycled fills the image view with a red drawable before binding, so a drawable
        // still present afterwards would be the previous post's picture.
        for (RecyclerView.Adapter adapter : List.of(new ArticleLargeAdapter(screen, post), new ArticleLargeHorizonAdapter(screen, post),
                new ArticleSmallAdapter(screen, post), new HistoryAdapter(screen, post))) {
            assertNull(adapter.getClass().getSimpleName(),
                    bindRecycled(adapter, screen.findViewById(R.id.recyclerView), R.id.articleImageView).get(0).getDrawable());
        }
    }

    /** The post's view count as the stand-in answers it (raw JSON: the app's model has no such field). */
    private static String views(String id) {
        // Sends an empty POST body and reads the raw JSON reply.
        try (okhttp3.Response reply = new OkHttpClient().newCall(new Request.Builder().url(SplashScreenActivity.domain
                + "get_article_all.php").post(RequestBody.create(null, new byte[0])).build()).execute()) {
            // Posts sit in the "total" array and are matched on their "ID" string.
            for (JsonElement post : new JsonParser().parse(reply.body().string()).getAsJsonObject().getAsJsonArray("total")) {
                if (id.equals(post.getAsJsonObject().get("ID").getAsString())) {
                    JsonElement views = post.getAsJsonObject().get("post_views");
                    // null when the matched post has no post_views field yet, as also when no post
                    // matches at all.
                    return views == null ? null : views.getAsString();
                }
            }
            return null;
        } catch (IOException e) {
            // Rethrown unchecked because views() is called inside waitFor's BooleanSupplier, which
            // can't throw checked exceptions.
            throw new UncheckedIOException(e);
        }
    }

    /** History lists every post, flags those beyond the stored count and stores the new count. */
    @Test
    public void historyFlagsPostsNewSinceTheLastVisit() throws Exception {
        // With 7 stored and 10 posts on the backend, 10 − 7 = 3 rows are new.
        prefs().edit().putString("countAriticle", "7").commit();
        // The first three rows carry the flag, and the visit stores the full count of 10 in place
        // of 7.
        assertEquals("1|1|1|0|0|0|0|0|0|0", flags());
        assertEquals("10", prefs().getString("countAriticle", null));
    }

    /** HistoryActivity's flags and the home badge against the stored count: first visit, then the same count. */
    @Test
    public void firstVisitFlagsAllThenTheSameCountFlagsNoneAndClearsTheBadge() throws Exception {
        // The controller is kept so the test can pause and resume the home screen later.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TextView badge = home.get().findViewById(R.id.badgeTextView);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // Nothing stored yet, so all 10 posts count as new.
        assertEquals(" 10 ", badge.getText().toString());
        // Each flags() call opens a new HistoryActivity, which stores the count: the first call
        // flags all ten, the second finds 10 stored and flags none.
        assertEquals("1|1|1|1|1|1|1|1|1|1", flags());
        assertEquals("0|0|0|0|0|0|0|0|0|0", flags());
        // Resuming makes the home tab read the stored count again, now equal to the total, so the
        // badge hides.
        home.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
    }

    /** Opens HistoryActivity as the home tab's button does and tells which rows carry the red border. */
    private String flags() throws Exception {
        HistoryActivity history = start(HistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.recyclerView);
        waitFor(() -> count(rows) == 10);
        // A row counts as flagged when its background was inflated from border_history_red.
        return rows(rows, row -> shadowOf(row.findViewById(R.id.constraintLayout16).getBackground())
                .getCreatedFromResId() == R.drawable.border_history_red ? 1 : 0);
    }

    /** Joins what each row of a list shows. */
    private static String rows(RecyclerView rv, Function<View, Object> what) {
        StringJoiner shown = new StringJoiner("|");
        // Each row is read through laidOutRow, which lays out the whole list at unbounded height
        // so rows beyond the screen exist.
        for (int i = 0; i < count(rv); i++) shown.add(String.valueOf(what.apply(laidOutRow(rv, i))));
        return shown.toString();
    }

    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.titleTextView)).getText().toString();
    }
}
