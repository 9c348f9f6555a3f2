/*
 * Stores a fixed set of seven articles in a SQLite table and tracks how many of each article's
 * pages are unlocked. The first time the database is created, onCreate builds the table and
 * populateDB inserts one row for each entry of the parallel organ and author arrays, with the
 * first row set to five unlocked pages. The readers find a row by id, by organ, or as the
 * lowest-id row still below five pages, or they list every row. Each reader copies the cursor's
 * five columns into an Article and closes the database before returning. updateArticle writes back
 * only the pagesUnlocked value, so no other column changes after seeding.
 */
package cursor.cursor;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * Changing DB_VERSION makes onUpgrade run on existing installs, and onUpgrade wipes all stored
 * unlock progress.
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    // Database Versions
    private static final int DB_VERSION = 5;
    // Database Name
    private static final String DB_NAME = "ArticleDB";
    // Article table name
    private static final String TABLE_ARTICLES = "articles";

    // Article Table Columns names
    private static final String KEY_ID = "id";
    private static final String KEY_ORGAN = "organ";
    private static final String KEY_TITLE = "title";
    private static final String KEY_AUTHOR = "author";
    private static final String KEY_PAGES_UNLOCKED = "pagesUnlocked";
    /**
     * The readers use cursor positions 0 to 4 in this order: id, organ, title, author,
     * pagesUnlocked.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_ORGAN, KEY_TITLE, KEY_AUTHOR, KEY_PAGES_UNLOCKED};

    /**
     * These two arrays are parallel. populateDB reads the author at each organ's index, so the
     * author array must be at least as long as the organ array, or seeding throws
     * ArrayIndexOutOfBoundsException.
     */
    private final static String[] ARTICLE_ORGANS = new String[7];
    private final static String[] ARTICLE_AUTHORS = new String[7];

    static {
        ARTICLE_ORGANS[0] = "about";
        ARTICLE_ORGANS[1] = "lungs";
        ARTICLE_ORGANS[2] = "brain";
        ARTICLE_ORGANS[3] = "kidneys";
        ARTICLE_ORGANS[4] = "stomach";
        ARTICLE_ORGANS[5] = "guts";
        ARTICLE_ORGANS[6] = "heart";
    }
    static {
        ARTICLE_AUTHORS[0] = "Cursor";
        ARTICLE_AUTHORS[1] = "Sam Carter";
        ARTICLE_AUTHORS[2] = "Lee Novak";
        ARTICLE_AUTHORS[3] = "Robin T Ashby";
        ARTICLE_AUTHORS[4] = "Pat Quinn";
        ARTICLE_AUTHORS[5] = "Jordan Hale";
        ARTICLE_AUTHORS[6] = "Morgan Reyes";
    }

    public SQLiteHelper(Context c) {
        super(c, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("onCreate(db)","creating Database");
        String CREATE_ARTICLE_TABLE = "CREATE TABLE " + TABLE_ARTICLES + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ORGAN + " TEXT, "
                + KEY_TITLE + " TEXT, "
                + KEY_AUTHOR + " TEXT, "
                + KEY_PAGES_UNLOCKED + " INTEGER)";
        db.execSQL(CREATE_ARTICLE_TABLE);

        // Seeding runs inside onCreate, so the rows exist as soon as any caller first opens the
        // database.
        populateDB(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d("onUpgrade(db)","upgrading Database");
        // Dropping the table and calling onCreate reseeds every row. Any pagesUnlocked values
        // saved before the upgrade are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
        this.onCreate(db);
    }

    private void populateDB(SQLiteDatabase db){
        Log.d("populateDB()","populating");

        Article a; // create and configure new article
        for (int i = 0; i < ARTICLE_ORGANS.length; ++i){
            // Each seeded title is an empty string. Ids are assigned in insertion order by
            // AUTOINCREMENT, so organ index 0 normally gets id 1.
            a = new Article(ARTICLE_ORGANS[i], "", ARTICLE_AUTHORS[i]);
            // the first article starts fully unlocked
            if (i == 0){
                // Five matches the threshold in getCurrArticle, so this row is never returned as
                // the current article.
                a.setPagesUnlocked(5);
            }
            addArticle(db, a);
            Log.d("addArticle()", a.toString());
        }
    }

    private void addArticle(SQLiteDatabase db, Article article){
        Log.d("addArticle", article.toString());
        ContentValues values = new ContentValues();
        values.put(KEY_ORGAN, article.getOrgan());
        values.put(KEY_TITLE, article.getTitle());
        values.put(KEY_AUTHOR, article.getAuthor());
        values.put(KEY_PAGES_UNLOCKED, article.getPagesUnlocked());

        // insert returns -1 on failure, and that result is ignored here, so a failed row is
        // skipped without notice.
        db.insert(TABLE_ARTICLES, null, values);
    }

    public Article getArticle(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Article article = null;
        // The id is passed as a bound argument. When there is no match, the method returns null
        // rather than an empty Article.
        Cursor cursor = db.query(TABLE_ARTICLES,
                COLUMNS,
                " id = ?",
                new String[] { String.valueOf(id) },
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            article = new Article();
            // The numeric columns are read as strings and parsed. A NULL in id or pagesUnlocked
            // would make parseInt throw.
            article.setID(Integer.parseInt(cursor.getString(0)));
            article.setOrgan(cursor.getString(1));
            article.setTitle(cursor.getString(2));
            article.setAuthor(cursor.getString(3));
            article.setPagesUnlocked(Integer.parseInt(cursor.getString(4)));

            Log.d("getArticle(" + id + ")", article.toString());
        }
        else
            Log.d("getArticle(" + id + ")", "Article Not Found");
        // Closing the database here closes the helper's shared connection, so callers must not
        // hold a database object from this helper across this call.
        cursor.close();
        // close the busy db
        db.close();
        return article;
    }

    public Article getArticleByTitle(String title) {
        SQLiteDatabase db = this.getReadableDatabase();

        Article article = null;
        // The lookup matches the organ column, not the title column. For example, passing "lungs"
        // returns the row seeded from index 1.
        Cursor cursor = db.query(TABLE_ARTICLES,
                COLUMNS,
                "organ = ?",
                new String[] { title },
                null, null, null, null);

        if (cursor != null && cursor.moveToFirst()) {
            article = new Article();
            article.setID(Integer.parseInt(cursor.getString(0)));
            article.setOrgan(cursor.getString(1));
            article.setTitle(cursor.getString(2));
            article.setAuthor(cursor.getString(3));
            article.setPagesUnlocked(Integer.parseInt(cursor.getString(4)));

            Log.d("getArticleByTitle(" + title + ")", article.toString());
        }
        else
            Log.d("getArticleByTitle(" + title + ")", "Article Not Found");
        cursor.close();
        // close the busy db
        db.close();
        return article;
    }

    // returns the first article that is not yet fully unlocked, or null if all are
    public Article getCurrArticle(){
        SQLiteDatabase db = this.getReadableDatabase();

        Article article;
        // The rows are filtered to pagesUnlocked < 5, ordered by id and limited to 1. This gives
        // the earliest article that is not fully unlocked. Once every row reaches 5, the method
        // returns null.
        Cursor cursor = db.query(TABLE_ARTICLES, COLUMNS, KEY_PAGES_UNLOCKED + " < 5", null, null, null, KEY_ID, "1");

        Log.d("CURSOR", String.valueOf(cursor.getCount()));
        // Checking getCount covers the empty result. moveToFirst is then safe because at least one
        // row exists.
        if (cursor.getCount()>0) {
            cursor.moveToFirst();
            article = new Article();
            article.setID(Integer.parseInt(cursor.getString(0)));
            article.setOrgan(cursor.getString(1));
            article.setTitle(cursor.getString(2));
            article.setAuthor(cursor.getString(3));
            article.setPagesUnlocked(Integer.parseInt(cursor.getString(4)));

            Log.d("getCurrArticle()", article.toString());
            // close the busy db
            db.close();
        }
        else {
            db.close();
            Log.d("getCurrArticle()", "all articles unlocked");
            article = null;
        }
        cursor.close();
        return article;
    }

    // Get All Articles
    public List<Article> getAllArticles() {
        List<Article> articles = new LinkedList<>();

        // SELECT * returns the columns in CREATE TABLE order. That order matches COLUMNS, so the
        // same indices work here.
        String query = "SELECT * FROM " + TABLE_ARTICLES;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        Article article;
        // If the table is empty, moveToFirst is false and the method returns an empty list, not
        // null.
        if (cursor.moveToFirst()) {
            do {
                article = new Article();
                article.setID(Integer.parseInt(cursor.getString(0)));
                article.setOrgan(cursor.getString(1));
                article.setTitle(cursor.getString(2));
                article.setAuthor(cursor.getString(3));
                article.setPagesUnlocked(Integer.parseInt(cursor.getString(4)));

                articles.add(article);
            } while (cursor.moveToNext());
        }

        Log.d("getAllArticles()", articles.toString());
        cursor.close();
        // close the busy db
        db.close();
        // return
        return articles;
    }


    // Updating a single article
    public int updateArticle(Article article) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.d("updateArticle()", article.getOrgan());

        ContentValues values = new ContentValues();
        // Only pagesUnlocked goes into values, so organ, title and author keep their seeded
        // values.
        values.put(KEY_PAGES_UNLOCKED, article.getPagesUnlocked());

        int i = db.update(TABLE_ARTICLES,
                values,
                KEY_ID + " = ?",
                new String[] { String.valueOf(article.getID()) });

        db.close();

        // Returns the number of rows changed. This is 0 when no row has the article's id.
        return i;
    }

    public int getNumArticles() {
        // This is the length of the seed array, not a count of table rows. It equals the row count
        // only while seeding has inserted every entry.
        return ARTICLE_ORGANS.length;
    }
}
