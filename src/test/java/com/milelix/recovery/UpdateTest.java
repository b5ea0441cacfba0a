/*
 * Checks the update path from the version check on a home screen through DownloadDialog fetching
 * the APK from ApiServer to the install intent it starts. setVersion, setApkRate, setApkPlain,
 * cutApkOnce and setApkLink set up each case on the server. apkRequests lists every APK request in
 * order, with " bytes=N-" added when a Range was sent, so [APK, APK bytes=N-] means a first fetch
 * and then a resume from byte N. setUp clears the process-wide DownloadDialog instance and
 * FileProvider cache and deletes any partial file. tearDown drains the dialog's executor before
 * stopping Kiosk, and installed is the shared final check of the intent and the bytes.
 */
package com.milelix.recovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.milelix.recovery.dialog.DownloadDialog;
import com.milelix.recovery.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import standin.ApiServer;

/** J13: the version check, DownloadDialog (resume, 416, pause, cancel, restart), the installer and UpdateDialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Request path of the APK; a Range request appears as this path followed by " bytes=N-".
     */
    private static final String APK = "/standin/app.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;
    private File file;

    @Before
    public void setUp() {
        // DownloadDialog and FileProvider's roots are process-wide and hold the previous test's Application.
        ReflectionHelpers.setStaticField(DownloadDialog.class, "instance", null);
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        server = Kiosk.start();
        // The download target in the app's external Downloads directory; deleting it starts every
        // test without a partial file, unless the test writes one itself.
        file = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app.apk");
        file.delete();
    }

    @After
    public void tearDown() throws Exception {
        DownloadDialog d = ReflectionHelpers.getStaticField(DownloadDialog.class, "instance");
        // Only a dialog that exists has an executor to drain.
        ExecutorService e = d == null ? null : ReflectionHelpers.getField(d, "executorService");
        if (e != null) {
            e.shutdown();
            // Waiting up to 20 seconds lets a running download end before Kiosk stops the server.
            e.awaitTermination(20, TimeUnit.SECONDS);
        }
        Kiosk.stop();
    }

    private List<String> apkRequests() {
        // Keeps only APK requests, in order, so other API calls do not affect the expected lists.
        return server.requests().stream().filter(r -> r.startsWith(APK)).toList();
    }

    private void waitForPart() throws InterruptedException {
        // Past 30,000 bytes the download is under way; at a throttled rate it is still partial.
        Kiosk.waitFor(() -> file.length() > 30_000);
    }

    private static void tap(int id) {
        // Clicks a view in the newest dialog, which is DownloadDialog while a download is shown.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    /** Waits for the installer intent, checks it and that the file is the served APK. */
    private void installed() throws Exception {
        Intent[] i = {null};
        // Started activities are popped until an ACTION_VIEW one appears; any earlier ones are
        // dropped.
        Kiosk.waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(i[0].getAction()));
        assertEquals("application/vnd.android.package-archive", i[0].getType());
        Uri uri = i[0].getData();
        // The URI must come from the app's FileProvider authority.
        assertEquals("content://com.milelix.recovery.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue((i[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // (left open: closing it under Robolectric needs java.io opened to reflection)
        assertArrayEquals(server.apk(), app.getContentResolver().openInputStream(uri).readAllBytes());
        // The file on disk must also match the served bytes exactly.
        assertArrayEquals(server.apk(), Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aNewerVersionOnTheHomeScreenIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Version 2 is newer than the app, so opening a home screen leads to the download.
        server.setVersion(2);
        Kiosk.open(GiftActivity.class);
        installed();
        // A single whole request, with no Range.
        assertEquals(List.of(APK), apkRequests());
    }

    @Test
    public void aPausedDownloadResumesWithARangeRequest() throws Exception {
        server.setVersion(2);
        // Throttled so that the pause comes in the middle of the file.
        server.setApkRate(50_000);
        Kiosk.open(GiftActivity.class);
        waitForPart();
        // tv_close pauses the download and hides the dialog.
        tap(R.id.tv_close);
        assertFalse(DownloadDialog.getInstance(app).isShowing());
        // The paused task ends before anything queued after it on the download thread runs.
        ReflectionHelpers.<ExecutorService>getField(DownloadDialog.getInstance(app), "executorService").submit(() -> { }).get();
        // part is read only after the paused task has ended, so it is the exact offset the resume
        // must ask for.
        long part = file.length();
        assertTrue(part < server.apk().length);
        server.setApkRate(0);
        // The version check on another home screen resumes the download, so the second request
        // must be bytes=part-.
        Kiosk.open(CashManagementActivity.class);
        installed();
        assertEquals(List.of(APK, APK + " bytes=" + part + "-"), apkRequests());
    }

    @Test
    public void aDownloadPausedByALostNetworkResumesWhenTheNetworkIsBack() throws Exception {
        server.setVersion(2);
        server.setApkRate(50_000);
        Kiosk.open(GiftActivity.class);
        waitForPart();
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        Network network = ShadowNetwork.newInstance(1);
        // Every registered network callback gets onLost directly, as if the network had dropped.
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onLost(network));
        ReflectionHelpers.<ExecutorService>getField(DownloadDialog.getInstance(app), "executorService").submit(() -> { }).get();
        long part = file.length();
        server.setApkRate(0);
        // onAvailable for the same network resumes the download from part.
        shadowOf(cm).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
        installed();
        assertEquals(List.of(APK, APK + " bytes=" + part + "-"), apkRequests());
    }

    @Test
    public void aDownloadBrokenOffByAServerWithoutRangesOrLengthIsFetchedWholeAgainAndInstalled() throws Exception {
        // The first transfer is cut without range support or a length, so the file is fetched
        // whole again; the second request still carries a bytes= header, so only its prefix is
        // checked.
        server.setApkPlain(true);
        server.cutApkOnce();
        server.setVersion(2);
        Kiosk.open(GiftActivity.class);
        installed();
        List<String> requests = apkRequests();
        assertEquals(2, requests.size());
        assertTrue(requests.get(1), requests.get(1).startsWith(APK + " bytes="));
    }

    @Test
    public void destroyStopsARunningDownloadWithoutWaitingForIt() throws Exception {
        server.setVersion(2);
        server.setApkRate(20_000);
        Kiosk.open(GiftActivity.class);
        waitForPart();
        // onDestroy must return within 2 seconds even while a throttled download is running.
        long start = System.currentTimeMillis();
        DownloadDialog.getInstance(app).onDestroy();
        assertTrue(System.currentTimeMillis() - start < 2000);
        long part = file.length();
        // The file has not grown after 500 ms, so the download has stopped.
        Thread.sleep(500);
        assertEquals(part, file.length());
    }

    @Test
    public void aPartialFileLongerThanTheServedOneGets416AndIsDownloadedAfresh() throws Exception {
        int n = server.apk().length;
        file.getParentFile().mkdirs();
        // A zero-filled file 100 bytes longer than the APK: the resume asks for bytes=(n+100)-,
        // gets 416, and the second request fetches the whole file.
        Files.write(file.toPath(), new byte[n + 100]);
        server.setVersion(2);
        Kiosk.open(GiftActivity.class);
        installed();
        assertEquals(List.of(APK + " bytes=" + (n + 100) + "-", APK), apkRequests());
    }

    @Test
    public void cancelDeletesThePartialFileAndRestartBeginsAgain() throws Exception {
        server.setVersion(2);
        server.setApkRate(50_000);
        Kiosk.open(GiftActivity.class);
        waitForPart();
        // Kept before cancelling, to read the reset text afterwards.
        TextView progress = ShadowDialog.getLatestDialog().findViewById(R.id.tvProgressText);
        tap(R.id.tv_cancel_download);
        // Cancelling deletes the partial file and resets the progress text to 0%.
        assertFalse(file.exists());
        assertEquals("下载进度：0%", progress.getText().toString());
        // A new home screen starts a second whole download, and tv_re_download starts a third from
        // byte 0, so none of the three requests has a Range.
        Kiosk.open(GiftActivity.class);
        waitForPart();
        server.setApkRate(0);
        tap(R.id.tv_re_download);
        installed();
        assertEquals(List.of(APK, APK, APK), apkRequests());
    }

    @Test
    public void theVersionCheckShowsNothingForNoNewerVersionOrNoLinkAndTheServersMessageOnAnError() throws Exception {
        Kiosk.open(GiftActivity.class);
        Kiosk.waitFor(() -> server.requests().contains("/api/version_update"));
        // settle runs before the check that no dialog appeared and no APK was asked for.
        Kiosk.settle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(List.of(), apkRequests());
        server.setVersion(2);
        // A newer version without a link must neither crash the app, as recorded in Kiosk.crashes,
        // nor open a dialog.
        server.setApkLink(false);
        Kiosk.open(GiftActivity.class);
        Kiosk.waitFor(() -> server.requests().stream().filter("/api/version_update"::equals).count() == 2);
        Kiosk.settle();
        assertEquals(List.of(), Kiosk.crashes);
        assertNull(ShadowDialog.getLatestDialog());
        // Version 0 gives an error answer, whose message is expected as a toast with no dialog.
        server.setVersion(0);
        Kiosk.open(CashManagementActivity.class);
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：暫無可用版本"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateDialogFetchesTheUrlAndItsSubmitDownloadsOrSaysTheAddressIsEmpty() throws Exception {
        Activity home = Kiosk.open(GiftActivity.class).get();
        // Submitting before the URL has arrived shows the empty-address toast and closes the
        // dialog.
        UpdateDialog early = new UpdateDialog(home);
        early.show();
        early.findViewById(R.id.sumbit_tv).performClick();
        Kiosk.waitFor(() -> ShadowToast.showedToast("信息提示：下載地址為空，請聯繫管理員"));
        assertFalse(early.isShowing());
        UpdateDialog update = new UpdateDialog(home);
        update.show();
        // The second dialog is submitted only once its url field holds the server's APK address.
        Kiosk.waitFor(() -> server.url().concat(APK).equals(ReflectionHelpers.getField(update, "url")));
        update.findViewById(R.id.sumbit_tv).performClick();
        assertFalse(update.isShowing());
        // Submit hands over to DownloadDialog, and installed then checks the whole download.
        assertTrue(DownloadDialog.getInstance(app).isShowing());
        installed();
    }
}
