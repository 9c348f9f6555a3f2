/*
 * Plain data holder for one article: an id, an organ name that other code uses to look up views,
 * drawables and pages, a title, an author, and how many of its pages the reader has unlocked.
 */
package cursor.cursor;

import android.util.Log;

public class Article {
    private int id;
    private String organ;
    private String title;
    private String author;
    private int pagesUnlocked = 0;

////////////////////////////////////////////////////////////////////////////////////////////////////
// CONSTRUCTORS
///////////////

    public Article() {
    }

    /**
     * Leaves id at 0 until setID is called.
     */
    public Article(String organ, String title, String author) {
        this.organ = organ;
        this.title = title;
        this.author = author;
        pagesUnlocked = 0;
        Log.d("new Article()", organ);

    }

////////////////////////
// GETTERS AND SETTERS
////////////////////////////////////////////////////////////////////////////////////////////////////
    public int getID() {
        return this.id;
    }
    public String getOrgan() {
        return this.organ;
    }
    public String getTitle(){
        return this.title;
    }
    public String getAuthor() {
        return this.author;
    }
    public int getPagesUnlocked() {return this.pagesUnlocked;}

    public void setID(int articleID) {
        this.id = articleID;
    }
    public void setOrgan(String organ) {this.organ = organ;}
    public void setTitle(String title) {this.title = title;}
    public void setAuthor(String author) {this.author = author;}
    public void setPagesUnlocked(int pagesUnlocked) {this.pagesUnlocked = pagesUnlocked;}

    @Override
    public String toString(){
        // Lists every field for logging, e.g. Article [id=2, organ=heart, title=..., author=...,
        // pagesUnlocked=3].
        return "Article [id=" + id + ", organ=" + organ + ", title=" + title
                + ", author=" + author + ", pagesUnlocked=" + pagesUnlocked + "]";
    }
}
