/*
 * Robolectric tests of Google sign-in and bookmark sync, driving ModifyGoogleAccount and
 * GoogleBKSync against the GoogleServer that StartApp.setUpDevice starts. Each test first clears
 * GoogleBookmarkManager's static sInstance through reflection, then sets up the device. Tests seed
 * bookmarks with ExportImportTest's helpers, tap buttons and read the resulting toast with
 * awaitToast. syncTwoAtOnce makes two syncs overlap by holding the server object's lock while it
 * starts both.
 */
package mobi.rentanix.BookmarkPlugin;

import static mobi.rentanix.BookmarkPlugin.ExportImportTest.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.Set;

import google.GoogleServer;

import mobi.rentanix.BookmarkPlugin.util.SecurityUtil;
import mobi.rentanix.googlebookmarks.GoogleBookmarkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleSyncTest {

    final Context context = RuntimeEnvironment.getApplication();
    final ExportImportTest browsers = new ExportImportTest();

    @Before
    public void startAfresh() throws Exception {
        // The app keeps one manager per process: each test starts a new process.
        Field instance = GoogleBookmarkManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        StartApp.setUpDevice();
    }

    static String signIn(Activity account, String email, String password) throws InterruptedException {
        ((EditText) account.findViewById(R.id.account_email)).setText(email);
        ((EditText) account.findViewById(R.id.account_password)).setText(password);
        account.findViewById(R.id.btnOK).performClick();
        // The outcome is reported as a toast, which awaitToast waits for.
        return awaitToast();
    }

    static String sync(Activity screen, int button) throws InterruptedException {
        screen.findViewById(button).performClick();
        return awaitToast();
    }

    /** Taps first, then second while the first sync waits on the account's server; returns when both end. */
    static void syncTwoAtOnce(Activity screen, int first, int second) throws Exception {
        Field server = GoogleServer.class.getDeclaredField("sServer");
        server.setAccessible(true);
        // Threads alive now are recorded so that only the threads started by the two taps are
        // joined below.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // Holding the monitor of GoogleServer's sServer keeps the first sync waiting on the
        // server, so the second tap lands while the first is still running.
        synchronized (server.get(null)) {
            screen.findViewById(first).performClick();
            // Reads the public static sIsDownloading of the screen's own class, so
            // ModifyGoogleAccount and GoogleBKSync both need that field. It waits up to about ten
            // seconds for the first sync to set it.
            for (int i = 0; i < 1000 && !screen.getClass().getField("sIsDownloading").getBoolean(null); i++) {
                Thread.sleep(10);
            }
            screen.findViewById(second).performClick();
            // Then waits the same way for sIsUploading before the lock is released.
            for (int i = 0; i < 1000 && !screen.getClass().getField("sIsUploading").getBoolean(null); i++) {
                Thread.sleep(10);
            }
        }
        for (Thread worker : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(worker)) {
                // Each new thread gets up to ten seconds; a thread that takes longer is left
                // running.
                worker.join(10000);
            }
        }
        // Consumes the toast the syncs leave, so the next awaitToast waits for a new one.
        awaitToast();
    }

    static int shown(Activity screen, int view) {
        // Returns View.VISIBLE, INVISIBLE or GONE for the given view.
        return screen.findViewById(view).getVisibility();
    }

    @Test
    public void signInStoresTheAccountAndShowsTheSyncPanel() throws Exception {
        Activity account = Robolectric.buildActivity(ModifyGoogleAccount.class).setup().get();
        assertEquals("Signed in.", signIn(account, "user@example.com", "secret"));
        assertEquals(View.GONE, shown(account, R.id.account_panel));
        assertEquals(View.VISIBLE, shown(account, R.id.bk_sync_panel));
        GoogleBookmarkManager stored = new GoogleBookmarkManager(context);
        assertEquals("user@example.com", stored.getUserName());
        assertTrue(stored.haveSavedAccount());
        String password = PreferenceManager.getDefaultSharedPreferences(context).getString("google_pass", null);
        // The value stored under google_pass must not contain the password text, yet
        // SecurityUtil.desDecrypt must give the password back.
        assertFalse(password.contains("secret"));
        assertEquals("secret", SecurityUtil.desDecrypt(password));
    }

    @Test
    public void refusesWrongPasswordAndEmptyFieldAndChangesAccount() throws Exception {
        Activity account = Robolectric.buildActivity(ModifyGoogleAccount.class).setup().get();
        assertEquals("Sign-in failed.", signIn(account, "user@example.com", "wrong"));
        assertEquals(View.VISIBLE, shown(account, R.id.account_panel));
        // An empty email fails in the same way as a wrong password.
        assertEquals("Sign-in failed.", signIn(account, "", "secret"));
        assertEquals("Signed in.", signIn(account, "user@example.com", "secret"));
        // The account menu item signs out: the account panel returns, the sync panel hides and the
        // manager is no longer logged in.
        shadowOf(account).clickMenuItem(R.id.menu_readlater_account);
        assertEquals(View.VISIBLE, shown(account, R.id.account_panel));
        assertEquals(View.GONE, shown(account, R.id.bk_sync_panel));
        assertFalse(GoogleBookmarkManager.getInstance(context).isLogin());
    }

    @Test
    public void syncCarriesBookmarksBetweenTheAccountAndEachBrowser() throws Exception {
        Activity account = Robolectric.buildActivity(ModifyGoogleAccount.class).setup().get();
        signIn(account, "sync@example.com", "secret");
        browsers.addBookmark(ExportImportTest.TUNNY, "fromtunny", 5, 0);
        // Tunny's sync sends fromtunny to the account, and the progress bar must be hidden once
        // the sync ends.
        assertEquals("Sync successfully.", sync(account, R.id.sync_button_tunny));
        assertEquals(View.GONE, shown(account, R.id.pgBar_sync));
        browsers.addBookmark(ExportImportTest.DOLPHIN, "fromdolphin", 6, 0);
        assertEquals("Sync successfully.", sync(account, R.id.sync_button_tucuxi));
        assertEquals("Sync successfully.", sync(account, R.id.sync_button_system));
        // Created values are matched with \d+, so only title, url and path are compared for rows
        // that went through the account.
        String both = "\\[\\|fromdolphin\\|http://fromdolphin.example/\\|\\d+, \\|fromtunny\\|http://fromtunny.example/\\|\\d+\\]";
        assertTrue(browsers.bookmarks(ExportImportTest.DOLPHIN).toString().matches(both));
        assertTrue(browsers.bookmarks(ExportImportTest.SYSTEM).toString().matches(both));
    }

    @Test
    public void syncScreenSyncsAndItsMenuOpensTheAccount() throws Exception {
        // Signs in through the manager directly, without using the account screen.
        assertTrue(GoogleBookmarkManager.getInstance(context).login("bksync@example.com", "secret"));
        browsers.addBookmark(ExportImportTest.SYSTEM, "fromsystem", 7, 0);
        Activity screen = Robolectric.buildActivity(GoogleBKSync.class).setup().get();
        assertEquals("Sync successfully.", sync(screen, R.id.sync_button_system));
        assertEquals("Sync successfully.", sync(screen, R.id.sync_button_tunny));
        assertTrue(browsers.bookmarks(ExportImportTest.TUNNY).toString().matches("\\[\\|fromsystem\\|http://fromsystem.example/\\|\\d+\\]"));
        shadowOf(screen).clickMenuItem(R.id.menu_readlater_account);
        assertEquals(ModifyGoogleAccount.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The menu item opens the account screen and closes the sync screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void syncThatCannotSignInSaysSo() throws Exception {
        Activity account = Robolectric.buildActivity(ModifyGoogleAccount.class).setup().get();
        signIn(account, "user@example.com", "secret");
        // The session has ended and the password has changed since the sign-in
        GoogleBookmarkManager.getInstance(context).setIsLogin(false);
        GoogleBookmarkManager.getInstance(context).setPassword(context, "changed");
        // The sync must try to sign in again, fail with the changed password, and still hide its
        // progress bar.
        assertEquals("Sync unsuccessful.", sync(account, R.id.sync_button_tunny));
        assertEquals(View.GONE, shown(account, R.id.pgBar_sync));
    }

    @Test
    public void aSecondSyncLeavesTheFirstItsBrowser() throws Exception {
        Activity account = Robolectric.buildActivity(ModifyGoogleAccount.class).setup().get();
        signIn(account, "user@example.com", "secret");
        browsers.addBookmark(ExportImportTest.DOLPHIN, "fromdolphin", 8, 0);
        // Puts fromdolphin into the account before the overlapping syncs.
        sync(account, R.id.sync_button_tucuxi);
        browsers.addBookmark(ExportImportTest.SYSTEM, "fromsystem", 9, 0);
        // Tunny starts first and system second: Tunny receives fromdolphin, while the system
        // provider keeps exactly its own row with its original date 9.
        syncTwoAtOnce(account, R.id.sync_button_tunny, R.id.sync_button_system);
        assertTrue(browsers.bookmarks(ExportImportTest.TUNNY).toString().matches("\\[\\|fromdolphin\\|http://fromdolphin.example/\\|\\d+\\]"));
        assertEquals("[|fromsystem|http://fromsystem.example/|9]", browsers.bookmarks(ExportImportTest.SYSTEM).toString());
        // The same overlap on the GoogleBKSync screen: DOLPHIN must end up with fromsystem, and
        // the system provider must still have one row.
        syncTwoAtOnce(Robolectric.buildActivity(GoogleBKSync.class).setup().get(), R.id.sync_button_tucuxi, R.id.sync_button_system);
        assertTrue(browsers.bookmarks(ExportImportTest.DOLPHIN).toString().contains("fromsystem"));
        assertEquals(1, browsers.bookmarks(ExportImportTest.SYSTEM).size());
    }
}
