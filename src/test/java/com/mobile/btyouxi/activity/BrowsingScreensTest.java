/*
 * Robolectric tests that drive the browsing screens (search, ranking board, albums, compilations,
 * articles) against a local stub server and check what their lists show, which screens they open
 * and which page numbers they ask for. Each test gets a fresh stub from setUp, and tearDown stops
 * it. The helpers read the stub's recorded requests: asked counts them, pageAsked runs an action
 * and pulls the page number from the newest matching request, and assertTheFailedPageIsAskedAgain
 * uses pageAsked to check paging after a server failure. Waiting is done by polling with
 * TestSupport.await and then idling the main looper, so answers posted to the UI thread land
 * before the assertions.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.TestSupport;
import com.mobile.btyouxi.bean.GameItem;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.fragment.AlbumFragment;
import com.mobile.btyouxi.fragment.RankListFragment;
import com.mobile.btyouxi.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowsingScreensTest {

    /**
     * Reassigned inside a test that restarts the stub, so tearDown always stops whichever instance
     * is current.
     */
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the stub starts and before the device is set on wifi, so
        // every screen built later starts from the same state.
        TestSupport.resetSingletons();
        stub = StubServer.startAsProxy();
        TestSupport.deviceOnWifi();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private int asked(String call) {
        // The match is by substring, so requests ending "a=getlist&p=1" and "a=getlist&p=2" give
        // asked("a=getlist") == 2, and a screen's earlier requests are counted too.
        int n = 0;
        for (String request : stub.requests) {
            n += request.contains(call) ? 1 : 0;
        }
        return n;
    }

    /** Runs the action and waits for its request; gives the page it asked for. */
    private String pageAsked(String call, Runnable action) throws InterruptedException {
        // The count is taken before the action runs, so the wait below ends only on a new request
        // and not on one already recorded.
        int before = asked(call);
        action.run();
        TestSupport.await(call, 10000, () -> asked(call) > before);
        // The short sleep and the idle let the answer to that request reach the screen before the
        // caller asserts or acts again.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        String last = null;
        // The loop keeps overwriting, so the newest matching request wins; requests from screens
        // built earlier in the same test stay in the list.
        for (String request : stub.requests) {
            last = request.contains(call) ? request : last;
        }
        // Keeps only the digits of the p parameter, e.g. "...?a=getlist&p=2&x=1" gives "2"; a
        // request with no p parameter comes back whole, because replaceAll leaves an unmatched
        // string unchanged.
        return last.replaceAll(".*[?&]p=(\\d+).*", "$1");
    }

    /** Page 2 fails at the server; the next load-more asks for page 2 again. */
    private void assertTheFailedPageIsAskedAgain(String call, String request, Runnable loadMore) throws InterruptedException {
        // The first argument is the server path put in stub.failing (e.g. "compilation/getlist"),
        // while the second is the query text matched in the requests (e.g. "a=getlist").
        stub.failing.add(call);
        assertEquals("2", pageAsked(request, loadMore));
        stub.failing.clear();
        assertEquals("2", pageAsked(request, loadMore));
    }

    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views can be looked up as soon as this
        // returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    @Test
    public void aKeywordListsTheMatchingGamesAndIsKeptWhileAnEmptyOneIsRefused() throws Exception {
        // offline no hot word becomes the hint, so an empty field has nothing to search
        stub.stop();
        SearchActivity offline = Robolectric.buildActivity(SearchActivity.class).setup().get();
        offline.findViewById(R.id.tv_search_btn).performClick();
        assertEquals(offline.getString(R.string.input_search_content), ShadowToast.getTextOfLatestToast());
        assertTrue(SQLiteDao.getInstance(offline).searchHistoryQuery().isEmpty());

        // A new stub replaces the stopped one; the field is reassigned so tearDown stops this
        // instance.
        stub = StubServer.startAsProxy();
        // Reset again so the online SearchActivity does not start from what the offline one left
        // behind.
        TestSupport.resetSingletons();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.ed_search)).setText("休闲");
        search.findViewById(R.id.tv_search_btn).performClick();
        ListView results = (ListView) search.findViewById(R.id.listview);
        // Waits until the adapter lists at least one game, because the search answer arrives
        // asynchronously.
        TestSupport.await("the results", 10000, () -> !TestSupport.games(results.getAdapter()).isEmpty());
        List<String> found = TestSupport.games(results.getAdapter());
        // Both lists are sorted, so only the set of games is checked, not the order the stub
        // answers in.
        Collections.sort(found);
        List<String> expected = new ArrayList<>(Arrays.asList("天天消除", "植物守卫战", "疯狂赛车", "跑酷少年"));
        Collections.sort(expected);
        assertEquals(expected, found);
        // After one search, the history holds exactly the typed keyword.
        assertEquals(Collections.singletonList("休闲"), SQLiteDao.getInstance(search).searchHistoryQuery());
        // the suggestions asked while the keyword was typed stay hidden under the results
        TestSupport.await("the suggestions' answer", 10000, () -> asked("a=getsearchtips") > 0);
        // The sleep and idle give the suggestion answer time to reach the screen, so the GONE
        // check sees the state after it arrived.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, search.findViewById(R.id.listview_match_search).getVisibility());
    }

    @Test
    public void aRankingBoardListsItsGamesInTheStubsOrder() throws Exception {
        FragmentActivity host = host(new RankListFragment());
        TestSupport.await("the online board", 10000, () -> host.findViewById(R.id.listview_online_rank) != null
                && !TestSupport.games(((ListView) host.findViewById(R.id.listview_online_rank)).getAdapter()).isEmpty());
        ListView board = (ListView) host.findViewById(R.id.listview_online_rank);
        // The row at adapter position 1 carries the top three names; TestSupport.games on the same
        // adapter finds only the fourth game.
        View podium = board.getAdapter().getView(1, null, board);
        assertEquals("三国志战歌", ((TextView) podium.findViewById(R.id.tv_top_one)).getText().toString());
        assertEquals("仙剑奇缘", ((TextView) podium.findViewById(R.id.tv_top_two)).getText().toString());
        assertEquals("魔域传说", ((TextView) podium.findViewById(R.id.tv_top_three)).getText().toString());
        assertEquals(Collections.singletonList("王者之剑"), TestSupport.games(board.getAdapter()));
    }

    @Test
    public void anAlbumOpensItsGames() throws Exception {
        FragmentActivity host = host(new AlbumFragment());
        ListView albums = (ListView) host.findViewById(R.id.listview_album);
        // The wait needs more than two rows before position 1 is clicked.
        TestSupport.await("the albums", 10000, () -> albums.getAdapter() != null && albums.getAdapter().getCount() > 2);
        albums.getAdapter().getView(1, null, albums).performClick();
        // The intent the album row started is handed unchanged to the detail activity, so the
        // detail reads whatever extras the list put in.
        Intent open = shadowOf(host).getNextStartedActivity();

        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        ListView list = (ListView) album.findViewById(R.id.listview_album);
        TestSupport.await("the album's games", 10000, () -> TestSupport.games(list.getAdapter()).size() == 3);
        assertEquals(Arrays.asList("三国志战歌", "魔域传说", "王者之剑"), TestSupport.games(list.getAdapter()));
    }

    @Test
    public void aCompilationsGameOpensItsDetail() throws Exception {
        CollectionActivity compilations = Robolectric.buildActivity(CollectionActivity.class).setup().get();
        ListView list = (ListView) compilations.findViewById(R.id.listview_collection);
        TestSupport.await("the compilations", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // No row view is passed, only position 1, which the list's item-click handling is expected
        // to act on.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(compilations).getNextStartedActivity();

        GameCollectionActivity compilation = Robolectric.buildActivity(GameCollectionActivity.class, open).setup().get();
        ListView games = (ListView) compilation.findViewById(R.id.listview_game_collection);
        TestSupport.await("the compilation's games", 10000, () -> !TestSupport.games(games.getAdapter()).isEmpty());
        // The item at position 2 is read before that same position is clicked, so its id can be
        // compared with the gameId extra of the started detail.
        GameItem first = (GameItem) games.getAdapter().getItem(2);
        games.performItemClick(null, 2, 0);
        Intent detail = shadowOf(compilation).getNextStartedActivity();
        assertEquals(DownLoadDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first.getId(), detail.getStringExtra("gameId"));
    }

    @Test
    public void theArticleListOpensAnArticlesContent() throws Exception {
        EntertainmentActivity news = Robolectric.buildActivity(EntertainmentActivity.class).setup().get();
        ListView list = (ListView) news.findViewById(R.id.listview_entertainment);
        TestSupport.await("the articles", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        list.performItemClick(null, 2, 0);
        Intent open = shadowOf(news).getNextStartedActivity();
        // Clicking position 2 of the article list must carry textId "2".
        assertEquals("2", open.getStringExtra("textId"));

        EntertainmentContentActivity article = Robolectric.buildActivity(EntertainmentContentActivity.class, open).setup().get();
        TextView title = (TextView) article.findViewById(R.id.tv_entertainment_title);
        TestSupport.await("the article", 10000, () -> "天天消除千关达成".equals(title.getText().toString()));
        TestSupport.await("its content", 10000, () -> ((TextView) article.findViewById(R.id.tv_content)).getText().toString().contains("一千关"));
    }

    @Test
    public void aPageThatFailedIsAskedForAgainWhileAFailedReadCountKeepsThePage() throws Exception {
        AlbumFragment albums = new AlbumFragment();
        host(albums);
        // Page 1 is requested first, so the load-more below asks for page 2.
        TestSupport.await("the albums", 10000, () -> asked("a=getlist") > 0);
        assertTheFailedPageIsAskedAgain("compilation/getlist", "a=getlist", albums::onLoadMore);

        // Built directly with a tid extra instead of through an album click, so only the paging is
        // tested here.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class).putExtra("tid", "1");
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, open).setup().get();
        TestSupport.await("the album's games", 10000, () -> asked("a=getgames") > 0);
        assertTheFailedPageIsAskedAgain("compilation/getgames", "a=getgames", album::onLoadMore);

        open = new Intent(RuntimeEnvironment.getApplication(), RecommendedGameDetailActivity.class).putExtra("pid", "1");
        RecommendedGameDetailActivity more = Robolectric.buildActivity(RecommendedGameDetailActivity.class, open).setup().get();
        TestSupport.await("the recommended games", 10000, () -> asked("a=getposgames") > 0);
        assertTheFailedPageIsAskedAgain("recommend/getposgames", "a=getposgames", more::onLoadMore);

        EntertainmentActivity news = Robolectric.buildActivity(EntertainmentActivity.class).setup().get();
        ListView list = (ListView) news.findViewById(R.id.listview_entertainment);
        TestSupport.await("the articles", 10000, () -> list.getAdapter() != null && list.getAdapter().getCount() > 4);
        // Requests from the album screens earlier in this test stay recorded; pageAsked relies on
        // the newest match, which comes from this article list.
        assertEquals("2", pageAsked("a=getlist&p=", news::onLoadMore));
        stub.failing.add("article/recordclick");
        // The returned page is ignored; the call only waits for the failing read-count request and
        // lets its answer settle.
        pageAsked("a=recordclick", () -> list.performItemClick(null, 2, 0));
        stub.failing.clear();
        // Page 3 follows page 2, so a failed read count neither repeats nor skips a page.
        assertEquals("3", pageAsked("a=getlist&p=", news::onLoadMore));
    }

    @Test
    public void anArticleTheServerRefusesShowsTheEmptyView() throws Exception {
        // The stub's answers map is keyed by server path; the answer given here carries resultCode
        // 201 instead of article data.
        stub.answers.put("article/getdetail", "{\"resultCode\":201,\"resultInfo\":\"no such article\"}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EntertainmentContentActivity.class).putExtra("textId", "2");
        EntertainmentContentActivity article = Robolectric.buildActivity(EntertainmentContentActivity.class, open).setup().get();
        TestSupport.await("the empty view", 10000, () -> article.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        // The loading view must be hidden once the empty view shows, so the two never stay visible
        // together.
        assertEquals(View.GONE, article.findViewById(R.id.loading_view).getVisibility());

        open = new Intent(RuntimeEnvironment.getApplication(), NewsWebViewActivity.class).putExtra("textId", "2");
        // Reuses the same refused answer, because stub.answers is not cleared between the two
        // screens.
        NewsWebViewActivity page = Robolectric.buildActivity(NewsWebViewActivity.class, open).setup().get();
        TestSupport.await("the empty page", 10000, () -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.loading_view).getVisibility());
    }
}
