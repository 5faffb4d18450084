/*
 * Robolectric tests of bookmark export and import. They seed the browsers' bookmark providers
 * through the app's ContentResolver, drive BookmarksToSdActivity by clicking its radio buttons and
 * dialogs, then check the toast, the written HTML and each provider's rows. addBookmark and
 * addFolder seed data, bookmarks reads it back as sorted strings, and awaitToast waits for the
 * screen's work to end. Most tests call StartApp.setUpDevice first so the providers exist and the
 * card is mounted. GoogleSyncTest reuses these helpers and Uris.
 */
package mobi.rentanix.BookmarkPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.EditText;
import android.widget.ListAdapter;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobi.rentanix.bookmarks.BookmarkManager;
import mobi.rentanix.bookmarks.RootBookmarkFolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

    static final Uri TUNNY = Uri.parse("content://tunnybrowser/bookmarks");
    static final Uri TUNNY_FOLDERS = Uri.parse("content://tunnybrowser/folders");
    static final Uri DOLPHIN = Uri.parse("content://" + Utilities.DOLPHIN_PACKAGE_NAME + "/bookmarks");
    static final Uri SYSTEM = Uri.parse("content://browser/bookmarks");
    /**
     * RADIOS and PROVIDERS are parallel arrays: index i picks both a radio button and the provider
     * that choice must touch, so the two arrays must keep the same order.
     */
    static final int[] RADIOS = {R.id.radio_button_tunny, R.id.radio_button_dolphin, R.id.radio_button_default};
    static final Uri[] PROVIDERS = {TUNNY, DOLPHIN, SYSTEM};

    final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

    static String awaitToast() throws InterruptedException {
        // Polls up to 1000 times, 10 ms apart, about ten seconds in all. Each round idles the main
        // looper so a toast posted when work ends can appear; on timeout the method returns null.
        for (int i = 0; i < 1000 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the toast makes the next call wait for a new one instead of returning this text
        // again.
        ShadowToast.reset();
        return text;
    }

    void addBookmark(Uri provider, String title, long created, long folder) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("url", "http://" + title + ".example/");
        values.put("created", created);
        values.put("bookmark", 1);
        values.put("folder", folder);
        cr.insert(provider, values);
    }

    long addFolder(String title, long parent) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("parent", parent);
        // The new folder's id is the last segment of the Uri that insert returns, e.g.
        // .../folders/5 gives 5.
        return Long.parseLong(cr.insert(TUNNY_FOLDERS, values).getLastPathSegment());
    }

    /** Each bookmark of a provider as "folder path|title|url|created", sorted. */
    List<String> bookmarks(Uri provider) {
        List<String> rows = new ArrayList<String>();
        Cursor c = cr.query(provider, null, "bookmark == 1", null, null);
        while (c.moveToNext()) {
            String path = "";
            // This is an identity comparison: only the TUNNY constant itself gets folder paths,
            // and rows from the other providers always have an empty path.
            if (provider == TUNNY) {
                // Climbs from the bookmark's folder through each parent, prepending "/title" at
                // each step, until an id of 2 or less. A bookmark in local under news gives
                // "/news/local", and folder 0 gives an empty path.
                for (long f = c.getLong(c.getColumnIndexOrThrow("folder")); f > 2; ) {
                    Cursor folder = cr.query(TUNNY_FOLDERS, null, "_id = ?", new String[] {String.valueOf(f)}, null);
                    folder.moveToFirst();
                    path = "/" + folder.getString(folder.getColumnIndexOrThrow("title")) + path;
                    f = folder.getLong(folder.getColumnIndexOrThrow("parent"));
                    folder.close();
                }
            }
            rows.add(path + "|" + c.getString(c.getColumnIndexOrThrow("title")) + "|"
                    + c.getString(c.getColumnIndexOrThrow("url")) + "|" + c.getLong(c.getColumnIndexOrThrow("created")));
        }
        c.close();
        // Sorting makes the result independent of insertion order. Because '/' sorts before '|',
        // rows in folders come before top-level rows, as the expected string in
        // tunnyRoundTripKeepsFoldersAndDates shows.
        Collections.sort(rows);
        return rows;
    }

    static Activity start(boolean importMode) {
        return Robolectric.buildActivity(BookmarksToSdActivity.class,
                new Intent().putExtra("import", importMode)).setup().get();
    }

    static File writeFile(String name, String html) throws Exception {
        BookmarksToSdActivity.SAVE_FOLDER.mkdirs();
        File file = new File(BookmarksToSdActivity.SAVE_FOLDER, name);
        FileWriter writer = new FileWriter(file);
        writer.write(html);
        writer.close();
        return file;
    }

    static void pick(File file) {
        // Clicks the item in the latest dialog's list that equals the file. If none matches,
        // nothing is clicked and a later awaitToast times out with null.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter files = dialog.getListView().getAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            if (file.equals(files.getItem(i))) {
                shadowOf(dialog).clickOnItem(i);
            }
        }
    }

    @Test
    public void exportsEachBrowserIntoTheNamedFile() throws Exception {
        StartApp.setUpDevice();
        for (int i = 0; i < RADIOS.length; i++) {
            Activity activity = start(false);
            addBookmark(PROVIDERS[i], "page" + i, 1000 + i, 0);
            activity.findViewById(RADIOS[i]).performClick();
            activity.findViewById(R.id.btn_export_import).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            EditText name = dialog.findViewById(R.id.title);
            // The suggested name is a timestamp: a four-digit year, month and day, then hours,
            // minutes and seconds separated by dots, ending in .html.
            assertTrue(name.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.html"));
            name.setText("export" + i);
            dialog.findViewById(R.id.OK).performClick();
            assertEquals("Export to export" + i + ".html successful.", awaitToast());
            String html = new String(Files.readAllBytes(new File(BookmarksToSdActivity.SAVE_FOLDER, "export" + i + ".html").toPath()));
            // ADD_DATE carries the created value unchanged, e.g. 1000 + 1 = 1001 for the second
            // provider.
            assertTrue(html.contains("<A HREF=\"http://page" + i + ".example/\" ADD_DATE=\"" + (1000 + i) + "\">page" + i + "</A>"));
        }
    }

    @Test
    public void importsTheChosenFileIntoEachBrowser() throws Exception {
        StartApp.setUpDevice();
        // Two top-level links, so each provider must end with exactly the rows "|one|...|111" and
        // "|two|...|222", both with empty folder paths.
        File file = writeFile("import.html", "<DL><p>\n<DT><A HREF=\"http://one.example/\" ADD_DATE=\"111\">one</A>\n"
                + "<DT><A HREF=\"http://two.example/\" ADD_DATE=\"222\">two</A>\n</DL><p>\n");
        // Clearing the recorded close-guard errors first means only objects left open during these
        // imports are checked below.
        ShadowCloseGuard.reset();
        for (int i = 0; i < RADIOS.length; i++) {
            Activity activity = start(true);
            activity.findViewById(RADIOS[i]).performClick();
            activity.findViewById(R.id.btn_export_import).performClick();
            pick(file);
            assertEquals("Import import.html successful.", awaitToast());
            assertEquals("[|one|http://one.example/|111, |two|http://two.example/|222]", bookmarks(PROVIDERS[i]).toString());
        }
        for (Throwable unclosed : ShadowCloseGuard.getErrors()) {
            String cursor = Log.getStackTraceString(unclosed);
            // Fails when an unclosed object's creation trace passes through a cursor constructor
            // and through BookmarkManager code, that is, a cursor opened by BookmarkManager and
            // never closed.
            assertFalse(cursor, cursor.contains("AbstractCursor.<init>") && cursor.contains(BookmarkManager.class.getName()));
        }
    }

    @Test
    public void tunnyRoundTripKeepsFoldersAndDates() throws Exception {
        StartApp.setUpDevice();
        // Builds news with a child folder local, plus an empty top-level folder, and one bookmark
        // at each level, dated 10, 20 and 30.
        long news = addFolder("news", 0);
        long local = addFolder("local", news);
        addFolder("empty", 0);
        addBookmark(TUNNY, "top", 10, 0);
        addBookmark(TUNNY, "daily", 20, news);
        addBookmark(TUNNY, "town", 30, local);
        List<String> before = bookmarks(TUNNY);
        assertEquals("[/news/local|town|http://town.example/|30, /news|daily|http://daily.example/|20, |top|http://top.example/|10]", before.toString());

        File file = new File(BookmarksToSdActivity.SAVE_FOLDER, "trip.html");
        BookmarkManager.saveBookmarksToFile(BookmarkManager.getBookmarksFromTunnyBrowser(RuntimeEnvironment.getApplication()), file);
        // Wiping both tables means every row and folder checked next comes from the exported file.
        cr.delete(TUNNY, null, null);
        cr.delete(TUNNY_FOLDERS, null, null);
        BookmarkManager.addBookmarksToTunnyBrowser(cr, BookmarkManager.loadBookmarksFromFile(file));
        assertEquals(before, bookmarks(TUNNY));
        // A count of three folders shows that the empty folder also survives the round trip.
        assertEquals(3, cr.query(TUNNY_FOLDERS, null, null, null, null).getCount());
        BookmarkManager.addBookmarksToTunnyBrowser(cr, BookmarkManager.loadBookmarksFromFile(file));
        int rows = bookmarks(TUNNY).size();
        // Repeating the import of the same file must add no rows beyond the previous import.
        BookmarkManager.addBookmarksToTunnyBrowser(cr, BookmarkManager.loadBookmarksFromFile(file));
        assertEquals(rows, bookmarks(TUNNY).size());
    }

    @Test
    public void refusesBadNamesAndAMissingCard() throws Exception {
        // setUpDevice is not called here, so storage is not mounted and the export button only
        // shows a toast, opening no dialog.
        Activity activity = start(false);
        activity.findViewById(R.id.btn_export_import).performClick();
        assertEquals("No SD card.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Once the card is mounted the name dialog opens; no providers are needed because no
        // export goes through.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.btn_export_import).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (String bad : new String[] {"", "a/b"}) {
            // The toast is read without waiting, so the name check runs on the main thread.
            // Resetting first makes each round check its own toast.
            ShadowToast.reset();
            ((EditText) dialog.findViewById(R.id.title)).setText(bad);
            dialog.findViewById(R.id.OK).performClick();
            assertEquals("The file name is not valid.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
    }

    @Test
    public void exportThatCannotWriteOffersAMail() throws Exception {
        StartApp.setUpDevice();
        // A directory with the target file's name makes writing the export fail.
        new File(BookmarksToSdActivity.SAVE_FOLDER, "taken.html").mkdirs();
        Activity activity = start(false);
        activity.findViewById(R.id.btn_export_import).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.title)).setText("taken");
        dialog.findViewById(R.id.OK).performClick();
        assertEquals("Export unsuccessful.", awaitToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void failedImportOffersAMailWithTheFile() throws Exception {
        StartApp.setUpDevice();
        // A non-numeric ADD_DATE makes the import fail.
        File file = writeFile("broken.html", "<DL><p>\n<DT><A HREF=\"http://x.example/\" ADD_DATE=\"soon\">x</A>\n</DL><p>\n");
        Activity activity = start(true);
        activity.findViewById(R.id.btn_export_import).performClick();
        pick(file);
        assertEquals("Import unsuccessful.", awaitToast());
        ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("file://" + file.getPath(), mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // No radio button was clicked and the TUNNY provider is still empty, so the failed import
        // wrote no rows there.
        assertEquals(0, bookmarks(TUNNY).size());
    }
}
