/*
 * Robolectric tests for SQLiteDao on the application context: download file and thread rows with
 * their progress, how unfinished files queue by status, the page cache keyed by page name, and
 * search history. Each test gets the dao after TestSupport.resetSingletons runs, so getInstance
 * does not hand back the instance of an earlier test.
 */
package com.mobile.btyouxi.db;

import com.mobile.btyouxi.TestSupport;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadThreadInfo;
import com.mobile.btyouxi.bean.PageCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDaoTest {

    private SQLiteDao dao;

    @Before
    public void freshDatabase() throws Exception {
        TestSupport.resetSingletons();
        dao = SQLiteDao.getInstance(RuntimeEnvironment.getApplication());
    }

    private static DownLoadFileInfo file(String url, int isFinished, int status) {
        // Every value comes from the url; the file length is 1000, and isFinished and status are
        // chosen per call.
        return new DownLoadFileInfo("g" + url, url, url + ".apk", 0, 1000, isFinished, "img", "name " + url, status, "1", "icon", "pkg." + url);
    }

    @Test
    public void fileAndThreadRowsKeepTheirProgress() {
        dao.fileInsert(file("a", 0, 0));
        // Two threads split the 1000-byte file into ranges 0–499 and 500–999.
        dao.threadInsert(new DownLoadThreadInfo("0", "a", 0, 499, 0, 0));
        dao.threadInsert(new DownLoadThreadInfo("1", "a", 500, 999, 0, 0));
        dao.threadUpdata("a", "1", 120, 0);
        dao.threadUpdata("a", "0", 500, 1);
        // The file total 620 is the first thread's 500 plus the second's 120.
        dao.fileUpdata("a", 620, 0);

        DownLoadFileInfo row = dao.fileQuery("a");
        assertEquals(620, row.getTotalFinished());
        assertEquals(1000, row.getFileLenth());
        assertEquals("pkg.a", row.getPackageName());
        DownLoadThreadInfo second = dao.threadinfoQuery("a", "1");
        assertEquals(500, second.getStart());
        assertEquals(120, second.getFinished());
        assertEquals(1, dao.threadinfoQuery("a", "0").getIsFinished());
        assertEquals(2, dao.threadInfosQuery("a").size());

        dao.fileUpdata("a", 1000, 1);
        // fileQuery with an int selects by the finished flag: after setting it to 1, one row has
        // it and none is left with 0.
        assertEquals(1, dao.fileQuery(1).size());
        assertTrue(dao.fileQuery(0).isEmpty());
        dao.threadDeleteAll("a");
        dao.fileDelete("a");
        assertTrue(dao.threadInfosQuery("a").isEmpty());
        assertNull(dao.fileQuery("a"));
    }

    @Test
    public void waitingFilesQueueBehindTheLoadingOne() {
        dao.fileInsert(file("loading", 0, 0));
        dao.fileInsert(file("waiting", 0, 2));
        dao.fileInsert(file("paused", 0, 1));
        dao.fileInsert(file("failed", 2, 1));
        dao.fileInsert(file("done", 1, 0));

        // Only "loading" is counted: "done" shares status 0 but its finished flag is 1.
        assertEquals(1, dao.loadingCountQuery());
        assertEquals("waiting", dao.loadingNextQuery().getUrl());
        // Four of the five rows; the expected count leaves out only "done", whose finished flag is
        // 1.
        assertEquals(4, dao.fileSizeQuery());

        dao.fileStatusUpdata("waiting", 0);
        assertEquals(2, dao.loadingCountQuery());
        // Once "waiting" has status 0, no row is left for loadingNextQuery.
        assertNull(dao.loadingNextQuery());
    }

    @Test
    public void pageCacheIsReplacedAndDeletedByPageName() {
        assertNull(dao.pageCacheQuery("btgeame_ad"));
        dao.pageCacheInsert(new PageCache("btgeame_ad", "{\"v\":1}"));
        dao.pageCacheUpdata(new PageCache("btgeame_ad", "{\"v\":2}"));
        assertEquals("{\"v\":2}", dao.pageCacheQuery("btgeame_ad").getSaveJson());
        dao.pageCacheDelete("btgeame_ad");
        assertNull(dao.pageCacheQuery("btgeame_ad"));
    }

    @Test
    public void searchHistoryKeepsOneRowPerTextNewestFirst() {
        for (String text : new String[]{"a", "b", "c", "a", "d", "e"}) {
            dao.searchHistoryReplace(text);
        }
        List<String> history = dao.searchHistoryQuery();
        // Six inserts of five texts keep four rows: the repeated "a" moves ahead of "c", and the
        // oldest, "b", is gone.
        assertEquals(Arrays.asList("e", "d", "a", "c"), history);
        dao.searchHistoryDelete();
        assertTrue(dao.searchHistoryQuery().isEmpty());
    }
}
