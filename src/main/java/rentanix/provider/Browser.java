package rentanix.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Browser {

    private static final String LOGTAG = "browser";

    public static final String TUNNY_BROWSER_PROVIDER_NAME = "tunnybrowser";
    public static final String SYSTEM_BROWSER_PROVIDER_NAME = "browser";
    public static final String DOLPHIN_BROWSER_PROVIDER_NAME = "com.rentanix.android.DolphinBrowser.Browser";

    public static final Uri SYSTEM_BOOKMARKS_URI = android.provider.Browser.BOOKMARKS_URI;

    public static final Uri TUNNY_BOOKMARKS_URI =
            Uri.parse("content://" + TUNNY_BROWSER_PROVIDER_NAME + "/bookmarks");

    public static final Uri TUNNY_FOLDERS_URI =
            Uri.parse("content://" + TUNNY_BROWSER_PROVIDER_NAME + "/folders");

    public static final Uri DOLPHIN_BOOKMARKS_URI =
            Uri.parse("content://" + DOLPHIN_BROWSER_PROVIDER_NAME + "/bookmarks");

    /**
     * These column names are shared by the system, Dolphin and Tunny projections. BaseColumns
     * supplies _ID, which every projection here lists first.
     */
    public static class BookmarkColumns implements BaseColumns {

        /**
         * The URL of the site
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String URL = "url";

        /**
         * Whether a site is a bookmark
         * <P>
         * Type: INTEGER (if the site is a bookmark than 1 else 0)
         * </P>
         */
        public static final String BOOKMARK = "bookmark";

        /**
         * The favicon of the site
         * <P>
         * Type: BLOB
         * </P>
         */
        public static final String FAVICON = "favicon";

        /**
         * The thumbnail of the site
         * <P>
         * Type: BLOB
         * </P>
         */
        public static final String THUMBNAIL = "thumbnail";

        /**
         * The touch icon of the site
         * <P>
         * Type: BLOB
         * </P>
         */
        public static final String TOUCH_ICON = "touch_icon";

        /**
         * The title of the site
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String TITLE = "title";

        /**
         * A description of the site
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String DESCRIPTION = "description";

        /**
         * The number of times the site has been visited
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String VISITS = "visits";

        /**
         * The date the site was last visited
         * <P>
         * Type: INTEGER (long from System.curentTimeMillis())
         * </P>
         */
        public static final String DATE = "date";

        /**
         * The date the site was created
         * <P>
         * Type: INTEGER (long from System.curentTimeMillis())
         * </P>
         */
        public static final String CREATED = "created";

        /**
         * Specify the location of the Bookmark / Folder to insert into
         * <P>
         * Type: INTEGER (id of parent folder, 0 for root folder)
         * </P>
         */
        public static final String FOLDER = "folder";

        /**
         * Specify the location of the Bookmark to insert into
         * <P>
         * Type: INTEGER
         * </P>
         */
        public static final String ORDER = "_order";

        /**
         * The touch icon url of the site
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String TOUCH_ICON_URL = "touch_icon_url";

        /**
         * Label for Abrowser
         *
         * <P>
         * Type: TEXT (shortcut name, defaults to NULL)
         * </P>
         */
        public static final String LABEL = "label";
    }

    /**
     * These positions match the order of FOLDER_PROJECTION further down and must change with it.
     */
    public static final int FOLDER_PROJECTION_ID_INDEX = 0;

    public static final int FOLDER_PROJECTION_TITLE_INDEX = 1;

    public static final int FOLDER_PROJECTION_PARENT_INDEX = 2;

    /**
     * PARENT holds the id of the containing folder. It is read at FOLDER_PROJECTION_PARENT_INDEX.
     */
    public static class FolderColumns implements BaseColumns {

        /**
         * The title of the folder
         * <P>
         * Type: TEXT
         * </P>
         */
        public static final String TITLE = "title";

        /**
         * The date the folder was created
         * <P>
         * Type: INTEGER (long from System.curentTimeMillis())
         * </P>
         */
        public static final String CREATED = "created";

        /**
         * The date of the folder
         * <P>
         * Type: INTEGER (long from System.curentTimeMillis())
         * </P>
         */
        public static final String DATE = "date";

        /**
         * Specify the location of the Folder to insert into
         * <P>
         * Type: INTEGER (id of parent folder)
         * </P>
         */
        public static final String PARENT = "parent";

    }

    /**
     * Order matters: the SYSTEM_HISTORY_PROJECTION_*_INDEX constants below read cursor columns by
     * position, so reordering this array means renumbering them.
     */
    public static final String[] SYSTEM_HISTORY_PROJECTION = new String[] {
            BookmarkColumns._ID, // 0
            BookmarkColumns.URL, // 1
            BookmarkColumns.CREATED, // 2
            BookmarkColumns.TITLE, // 3
            BookmarkColumns.BOOKMARK, // 4
            BookmarkColumns.VISITS // 5
    };

    /**
     * This has the same columns in the same order as the system projection, so both index sets
     * hold the same numbers.
     */
    public static final String[] DOLPHIN_HISTORY_PROJECTION = new String[] {
        BookmarkColumns._ID, // 0
        BookmarkColumns.URL, // 1
        BookmarkColumns.CREATED, // 2
        BookmarkColumns.TITLE, // 3
        BookmarkColumns.BOOKMARK, // 4
        BookmarkColumns.VISITS // 5
    };

    public static final int SYSTEM_HISTORY_PROJECTION_ID_INDEX = 0;

    public static final int SYSTEM_HISTORY_PROJECTION_URL_INDEX = 1;

    public static final int SYSTEM_HISTORY_PROJECTION_CREATE_INDEX = 2;

    public static final int SYSTEM_HISTORY_PROJECTION_TITLE_INDEX = 3;

    public static final int SYSTEM_HISTORY_PROJECTION_BOOKMARK_INDEX = 4;

    public static final int SYSTEM_HISTORY_PROJECTION_VISITS_INDEX = 5;

    public static final int DOLPHIN_HISTORY_PROJECTION_ID_INDEX = 0;

    public static final int DOLPHIN_HISTORY_PROJECTION_URL_INDEX = 1;

    public static final int DOLPHIN_HISTORY_PROJECTION_CREATE_INDEX = 2;

    public static final int DOLPHIN_HISTORY_PROJECTION_TITLE_INDEX = 3;

    public static final int DOLPHIN_HISTORY_PROJECTION_BOOKMARK_INDEX = 4;

    public static final int DOLPHIN_HISTORY_PROJECTION_VISITS_INDEX = 5;

    /**
     * FOLDER sits at 4 here, which moves BOOKMARK to 5 and VISITS to 6. In the system and Dolphin
     * projections those are 4 and 5, so index sets must not be mixed. LABEL at 7 has no index
     * constant.
     */
    public static final String[] HISTORY_PROJECTION = new String[] {
            BookmarkColumns._ID, // 0
            BookmarkColumns.URL, // 1
            BookmarkColumns.CREATED, // 2
            BookmarkColumns.TITLE, // 3
            BookmarkColumns.FOLDER, // 4
            BookmarkColumns.BOOKMARK, // 5
            BookmarkColumns.VISITS, // 6
            BookmarkColumns.LABEL, // 7
    };

    /**
     * These positions apply only to cursors queried with HISTORY_PROJECTION.
     */
    public static final int HISTORY_PROJECTION_ID_INDEX = 0;

    public static final int HISTORY_PROJECTION_URL_INDEX = 1;

    public static final int HISTORY_PROJECTION_CREATE_INDEX = 2;

    public static final int HISTORY_PROJECTION_TITLE_INDEX = 3;

    public static final int HISTORY_PROJECTION_FOLDER_INDEX = 4;

    public static final int HISTORY_PROJECTION_BOOKMARK_INDEX = 5;

    public static final int HISTORY_PROJECTION_VISITS_INDEX = 6;

    public static final String[] FOLDER_PROJECTION = new String[] {
            FolderColumns._ID, // 0
            FolderColumns.TITLE, // 1
            FolderColumns.PARENT, // 2
    };

    /**
     * The value 0 matches the FOLDER column's "0 for root folder"; bookmarks with FOLDER = 0 sit
     * at the top level.
     */
    public static final int ROOT_FOLDER_ID = 0;

    public static final int BOOKMARKS_BAR_ID = 1;

    public static final int OTHER_BOOKMARKS_ID = 2;
}
