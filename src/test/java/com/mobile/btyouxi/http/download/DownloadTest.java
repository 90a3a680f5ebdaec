/*
 * Runs game downloads from start to finish through DownLoadService, with StubServer standing in as
 * the JVM's HTTP proxy so that the app's download URLs reach it. download() repeats the steps of a
 * download button: insert a file row, measure the length, store it, then send the start command.
 * Each test then polls the SQLiteDao rows until isFinished is 1 (done) or 2 (failed). It compares
 * the saved file with the bytes the stub serves, and reads the stub's request log to see which
 * Range headers were sent.
 */
package com.mobile.btyouxi.http.download;

import android.app.Application;
import android.content.Intent;

import com.mobile.btyouxi.Constant.Constants;
import com.mobile.btyouxi.TestSupport;
import com.mobile.btyouxi.bean.DownLoadFileInfo;
import com.mobile.btyouxi.bean.DownLoadThreadInfo;
import com.mobile.btyouxi.db.SQLiteDao;
import com.mobile.btyouxi.http.HttpTools;
import com.mobile.btyouxi.service.DownLoadService;
import com.mobile.btyouxi.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private StubServer stub;
    private Application app;
    private SQLiteDao dao;
    private ServiceController<DownLoadService> service;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        stub = StubServer.startAsProxy();
        app = TestSupport.deviceOnWifi();
        dao = SQLiteDao.getInstance(app);
        service = Robolectric.buildService(DownLoadService.class).create();
    }

    @After
    public void tearDown() {
        // stop also clears the proxy and trust-store system properties that startAsProxy set, so
        // later tests do not go through a stopped proxy.
        stub.stop();
    }

    /** What a game's download button does: a file row, its measured length, then the service. */
    private String download(String gid) throws Exception {
        String url = stub.downurl(gid);
        // The status is 2 when checkWaitLoad reports that another task is running, otherwise 0.
        // The third test expects a second download to keep status 2.
        int status = TaskManage.getInstance(app).checkWaitLoad() ? 2 : 0;
        DownLoadFileInfo info = new DownLoadFileInfo(gid, url, HttpTools.getFileNameFromUrl(url), 0, 0, 0,
                "http://img.gamebox.example/game/" + gid + "/banner.png", "game " + gid, status, "1", null, null);
        dao.fileInsert(info);
        // The length is measured with a plain request through the proxy. The stub answers it with
        // the whole file's Content-Length, and the value is stored with fileUpdata before the
        // service starts.
        HttpURLConnection measure = (HttpURLConnection) new URL(url).openConnection();
        long length = measure.getContentLength();
        measure.disconnect();
        dao.fileUpdata(url, length);
        // startCommand(0, 1) delivers the intent with flags 0 and start id 1.
        service.withIntent(new Intent(app, DownLoadService.class).setAction(DownLoadService.ACTION_DOWNLOAD)
                .putExtra("url", url).putExtra("status", status).putExtra("fileLength", length)).startCommand(0, 1);
        return url;
    }

    private void awaitFinished(String url) throws InterruptedException {
        // Waits up to 30 s for the file row to report isFinished 1.
        TestSupport.await("download of " + url, 30000, () -> dao.fileQuery(url).getIsFinished() == 1);
    }

    private byte[] saved(String url) throws Exception {
        // The download is read back from SAVE_DOWNLOAD_PATH plus the URL's last path segment, for
        // example 101.apk.
        return Files.readAllBytes(new File(Constants.SAVE_DOWNLOAD_PATH + HttpTools.getFileNameFromUrl(url)).toPath());
    }

    private List<String> rangesAsked(String url) {
        List<String> ranges = new ArrayList<>();
        for (String request : stub.requests) {
            // The stub logs "GET url Range". The measuring request has no Range, so it lacks "
            // bytes=" and is skipped. For ranged requests the text after the last space is kept,
            // for example "bytes=0-12345".
            if (request.startsWith("GET " + url + " bytes=")) {
                ranges.add(request.substring(request.lastIndexOf(' ') + 1));
            }
        }
        return ranges;
    }

    @Test
    public void aGameDownloadsInRangesAndIsMarkedFinished() throws Exception {
        String url = download("101");
        awaitFinished(url);

        assertArrayEquals(stub.file(url), saved(url));
        // The file is expected to be fetched in ten ranged requests, matching ten thread rows that
        // are all finished.
        assertEquals(10, rangesAsked(url).size());
        List<DownLoadThreadInfo> threads = dao.threadInfosQuery(url);
        assertEquals(10, threads.size());
        for (DownLoadThreadInfo thread : threads) {
            assertEquals(1, thread.getIsFinished());
        }
        // After one finished download, exactly one row is expected to match fileQuery(1).
        assertEquals(1, dao.fileQuery(1).size());
    }

    @Test
    public void aPausedDownloadResumesFromItsSavedOffsets() throws Exception {
        // At 4096 bytes per second the stub sleeps about a second after each 4096-byte chunk, so
        // there is time to pause mid-download.
        stub.throttle = 4096;
        String url = download("102");
        TestSupport.await("some progress", 10000, () -> dao.fileQuery(url).getTotalFinished() > 0);
        TaskManage.getInstance(app).getTask(url).loadPause(1);
        // Gives the download threads time to stop and write their offsets before the rows are
        // read.
        Thread.sleep(2500);
        long[] saved = new long[10];
        List<DownLoadThreadInfo> paused = dao.threadInfosQuery(url);
        for (int i = 0; i < paused.size(); i++) {
            saved[i] = paused.get(i).getFinished();
        }
        assertEquals(0, dao.fileQuery(url).getIsFinished());
        assertEquals(1, dao.fileQuery(url).getStatus());
        // Thread 0 must have saved part of its range but not all of it, so the resume has a real
        // offset to check.
        assertTrue(saved[0] > 0 && saved[0] < paused.get(0).getEnd() - paused.get(0).getStart());

        // a new start after the app was closed: the task is rebuilt from its rows, as the continue button does
        stub.throttle = 0;
        stub.requests.clear();
        // Resetting the singletons stands for a restart of the app. dao is fetched again, and the
        // task is rebuilt only from its database rows.
        TestSupport.resetSingletons();
        dao = SQLiteDao.getInstance(app);
        TaskManage.getInstance(app).getTaskFromDB(url).loadContinus(0);
        awaitFinished(url);

        assertArrayEquals(stub.file(url), saved(url));
        List<String> resumed = rangesAsked(url);
        // The resumed request for thread 0 must start at start plus its saved bytes and end at its
        // end. For example, start 0, saved 8192 and end 20000 give "bytes=8192-20000".
        assertTrue(resumed.contains("bytes=" + (paused.get(0).getStart() + saved[0]) + "-" + paused.get(0).getEnd()));
        for (String range : resumed) {
            // No part may restart from byte 0, since every range already made progress or starts
            // later.
            assertTrue(range, !range.startsWith("bytes=0-"));
        }
    }

    @Test
    public void aSecondDownloadWaitsWhileOneRunsThenStarts() throws Exception {
        // At 16384 bytes per second the first download is still running when the second one is
        // queued.
        stub.throttle = 16384;
        String first = download("201");
        String second = download("202");

        // Status 2 marks the second download as waiting.
        assertEquals(2, dao.fileQuery(second).getStatus());
        Thread.sleep(300);
        assertEquals(0, dao.fileQuery(first).getIsFinished());
        // The waiting download must not have sent any ranged request yet.
        assertTrue(rangesAsked(second).isEmpty());

        awaitFinished(first);
        awaitFinished(second);
        assertArrayEquals(stub.file(first), saved(first));
        assertArrayEquals(stub.file(second), saved(second));
        assertEquals(10, rangesAsked(second).size());
    }

    @Test
    public void aServerThatIgnoresRangesOrLacksTheFileFailsTheDownloadAndTheNextOneStarts() throws Exception {
        // With ignoreRange the stub sends the whole file with 200 to every ranged request, which
        // is expected to end as a failure with isFinished 2. The saved file must not grow past the
        // real file.
        stub.ignoreRange = true;
        String whole = download("101");
        TestSupport.await("the failure", 30000, () -> dao.fileQuery(whole).getIsFinished() == 2);
        assertTrue(saved(whole).length <= stub.file(whole).length);

        stub.ignoreRange = false;
        // The stub has no file for 999.apk and answers any .apk it lacks with 404.
        String missing = stub.downurl("101").replace("101.apk", "999.apk");
        DownLoadFileInfo info = new DownLoadFileInfo("999", missing, HttpTools.getFileNameFromUrl(missing), 0, 0, 0,
                "http://img.gamebox.example/game/999/banner.png", "game 999", 0, "1", null, null);
        dao.fileInsert(info);
        // The length is set by hand, since measuring this URL would only get a 404.
        dao.fileUpdata(missing, 1000);
        service.withIntent(new Intent(app, DownLoadService.class).setAction(DownLoadService.ACTION_DOWNLOAD)
                .putExtra("url", missing).putExtra("status", 0).putExtra("fileLength", 1000L)).startCommand(0, 1);
        // This download is queued behind the missing file and is expected to start and finish once
        // that one has failed.
        String next = download("102");
        TestSupport.await("the missing file fails", 30000, () -> dao.fileQuery(missing).getIsFinished() == 2);
        awaitFinished(next);
    }
}
