/*
 * Robolectric tests for the game screens against a local stub server: a game's detail and its
 * download, the download manager, a category split into sub-category pages, the category tiles,
 * and paging in the tool list. Every test gets a fresh stub from setUp, and tearDown stops it.
 * Tests change the stub's behaviour through stub.answers (replace a path's answer) and
 * stub.failing (make a path fail), then wait on screens or recorded requests with
 * TestSupport.await. Where the app reacts to download or network changes, events are posted on the
 * default EventBus, or handed straight to the handler, and the main looper is idled.
 */
package com.mobile.btyouxi.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobile.btyouxi.R;
import com.mobile.btyouxi.TestSupport;
import com.mobile.btyouxi.bean.Childs;
import com.mobile.btyouxi.bean.ConnectivityChange;
import com.mobile.btyouxi.bean.DownLoadStatusChange;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.fragment.ClassificationFragment;
import com.mobile.btyouxi.fragment.GameDetailFagment;
import com.mobile.btyouxi.fragment.GameRecommendedFragment;
import com.mobile.btyouxi.fragment.ToolFragment;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.stub.StubServer;
import com.mobile.btyouxi.view.XListView.XListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before the stub starts, so each test builds its screens from the
        // same starting state.
        TestSupport.resetSingletons();
        stub = StubServer.startAsProxy();
        TestSupport.deviceOnWifi();
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    @Test
    public void aGameDetailShowsTheGameAndItsDownloadIsListedByTheManager() throws Exception {
        // Game id "101" is the same key later passed to stub.downurl, tying the detail to its
        // download row.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DownLoadDetailActivity.class).putExtra("gameId", "101");
        DownLoadDetailActivity detail = Robolectric.buildActivity(DownLoadDetailActivity.class, open).setup().get();
        TextView name = (TextView) detail.findViewById(R.id.tv_game_name);
        TestSupport.await("the game's detail", 10000, () -> "三国志战歌".equals(name.getText().toString()));
        // startsWith allows any unit or text after the count.
        assertTrue(((TextView) detail.findViewById(R.id.tv_downlaod_num)).getText().toString().startsWith("182000"));

        // the detail handed again, or not at all, to its tabs
        ListView related = null;
        // Detail tabs receive null data while the related-games list is located; if no tab is a
        // GameRecommendedFragment, related stays null and the count below throws.
        for (Fragment tab : detail.getSupportFragmentManager().getFragments()) {
            if (tab instanceof GameDetailFagment) {
                ((GameDetailFagment) tab).setData(null);
            } else if (tab instanceof GameRecommendedFragment) {
                related = (ListView) tab.getView().findViewById(R.id.listview);
            }
        }
        int relatedCount = related.getAdapter().getCount();
        // Calling the attach callback a second time must leave the related list's row count as it
        // was.
        detail.gameRecommendedAttachFinish();
        assertEquals(relatedCount, related.getAdapter().getCount());

        detail.findViewById(R.id.rl_load).performClick();
        // awaitIntent polls the application's started services until one has ACTION_DOWNLOAD; its
        // url extra must equal the stub's download url for game 101.
        Intent started = TestSupport.awaitIntent("the download service started", 10000, DownLoadService.ACTION_DOWNLOAD,
                shadowOf(RuntimeEnvironment.getApplication())::getNextStartedService);
        assertEquals(stub.downurl("101"), started.getStringExtra("url"));
        // The captured intent is run through a service built by Robolectric (flags 0, start id 1),
        // so the download actually starts within the test.
        Robolectric.buildService(DownLoadService.class, started).create().startCommand(0, 1);
        SQLiteDao dao = SQLiteDao.getInstance(detail);
        // Progress is read from the file row stored under the download url, not from the screen.
        TestSupport.await("progress", 10000, () -> dao.fileQuery(stub.downurl("101")).getTotalFinished() > 0);

        detail.findViewById(R.id.rl_download).performClick();
        Intent toManager = shadowOf(detail).getNextStartedActivity();
        DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class, toManager).setup().get();
        ListAdapter loading = ((ListView) manager.findViewById(R.id.listview_load_task)).getAdapter();
        ListAdapter finished = ((ListView) manager.findViewById(R.id.listview_load_finished)).getAdapter();
        // The names from the loading and finished lists are merged, so the check holds whether or
        // not the download has completed by now.
        List<String> listed = TestSupport.games(loading);
        listed.addAll(TestSupport.games(finished));
        assertEquals(Arrays.asList("三国志战歌"), listed);
    }

    @Test
    public void aDetailNotYetLoadedIgnoresDownloadEventsAndRefusesAReport() throws Exception {
        // Answering the detail request with 201 keeps the screen without game data for the rest of
        // the test.
        stub.answers.put("game/getdetail", "{\"resultCode\":201,\"resultInfo\":\"busy\"}");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), DownLoadDetailActivity.class).putExtra("gameId", "101");
        DownLoadDetailActivity detail = Robolectric.buildActivity(DownLoadDetailActivity.class, open).setup().get();
        // Waits for the refused request, and the sleep lets its answer be handled before the
        // events arrive.
        TestSupport.await("the refused detail", 10000, () -> stub.requests.stream().anyMatch(r -> r.contains("a=getdetail")));
        Thread.sleep(300);
        // A download change for this game and a network change are posted on the default bus; the
        // test requires only that nothing throws.
        de.greenrobot.event.EventBus.getDefault().post(new DownLoadStatusChange(stub.downurl("101")));
        de.greenrobot.event.EventBus.getDefault().post(new ConnectivityChange());
        // Idling runs any main-thread event delivery before the report is submitted.
        shadowOf(Looper.getMainLooper()).idle();
        detail.submitReport("闪退", null);
        // A report on a detail that never loaded is refused with this toast.
        assertEquals("游戏信息获取不全，提交失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDownloadManagerOpenedWithoutItsListsTakesEventsAndANewIntentRenewsItsRelatedGames() throws Exception {
        // The controller is kept, because newIntent is sent through it later.
        ActivityController<DownLoadActivity> controller = Robolectric.buildActivity(DownLoadActivity.class).setup();
        DownLoadActivity manager = controller.get();
        ViewGroup row = (ViewGroup) manager.findViewById(R.id.horizontal);
        TestSupport.await("the related games", 10000, () -> row.getChildCount() == 1);
        // what the bus hands it when the network or a download changes
        manager.onEventMainThread(new ConnectivityChange());
        manager.onEventMainThread(new DownLoadStatusChange(stub.downurl("101")));

        View before = row.getChildAt(0);
        // Clearing the recorded requests means the wait below ends only on a request made because
        // of the new intent.
        stub.requests.clear();
        controller.newIntent(new Intent(manager, DownLoadActivity.class).setAction(DownLoadActivity.DOWNLOADACTIVITY_SHOW_ACTION));
        TestSupport.await("the related games again", 10000, () -> stub.requests.stream().anyMatch(r -> r.contains("a=getdownloadrelations")));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, row.getChildCount());
        // Compared by identity: the row must hold a newly built view, not the old one.
        assertTrue(before != row.getChildAt(0));
    }

    @Test
    public void aCategoryOpensOnePagePerSubCategoryListingItsGames() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ClassificationDetailActivity.class)
                .putExtra("tid", "1").putExtra("tag", "角色扮演").putExtra("pos", -1);
        ClassificationDetailActivity category = Robolectric.buildActivity(ClassificationDetailActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) category.findViewById(R.id.viewpager);
        // The stub's category answer yields three pages, one for each sub-category.
        TestSupport.await("the sub-category pages", 10000, () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        GridView subCategories = (GridView) category.findViewById(R.id.gv_classfy_detail);
        assertEquals("仙侠", ((Childs) subCategories.getAdapter().getItem(1)).getTag());

        // The first pager child holds the first page's list, which the wait below names 策略.
        XListView list = (XListView) pager.getChildAt(0).findViewById(R.id.listview_hotest);
        TestSupport.await("the games of 策略", 10000, () -> TestSupport.games(list.getAdapter()).size() == 2);
        assertEquals(Arrays.asList("三国志战歌", "王者之剑"), TestSupport.games(list.getAdapter()));

        // a category answered without sub-categories is one page
        stub.answers.put("category/getcurrentcate", "{\"resultCode\":100,\"resultData\":{\"tid\":\"1\",\"tag\":\"角色扮演\"}}");
        ClassificationDetailActivity single = Robolectric.buildActivity(ClassificationDetailActivity.class, open).setup().get();
        ViewPager one = (ViewPager) single.findViewById(R.id.viewpager);
        TestSupport.await("the single page", 10000, () -> one.getAdapter() != null && one.getAdapter().getCount() == 1);

        // the category tiles, tapped before any list came
        stub.failing.add("category/getcatelist");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, ClassificationFragment.newInstance()).commitNow();
        TestSupport.await("the failed list", 10000, () -> stub.requests.stream().anyMatch(r -> r.contains("a=getcatelist")));
        host.findViewById(R.id.ll_news).performClick();
        // No activity may start from the tapped tile.
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void theToolListLoadsItsSecondPageOnLoadMore() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The fragment is created with a null argument to newInstance.
        ToolFragment tools = ToolFragment.newInstance(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tools).commitNow();
        XListView list = (XListView) tools.getView().findViewById(R.id.listview_tool);
        // The first page has ten games, so the second page's games take the count from 10 to 12.
        TestSupport.await("the first page", 10000, () -> TestSupport.games(list.getAdapter()).size() == 10);

        tools.onLoadMore();
        TestSupport.await("the second page", 10000, () -> TestSupport.games(list.getAdapter()).size() == 12);
        List<String> names = TestSupport.games(list.getAdapter());
        // Twelve distinct names mean the second page was appended without repeating rows of the
        // first.
        assertEquals(12, new HashSet<>(names).size());
        assertTrue(names.contains("语音开黑"));
    }
}
