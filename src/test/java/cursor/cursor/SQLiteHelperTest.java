/*
 * Checks SQLiteHelper on the application's database: the seven seeded article rows, lookup by id
 * and by organ title, the upgrade path, and how the current article is picked. Each test instance
 * builds its own helper on the test application.
 */
package cursor.cursor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    private final SQLiteHelper db = new SQLiteHelper(RuntimeEnvironment.getApplication());

    @Test
    public void seedsSevenArticlesOnCreateAndAgainOnUpgrade() {
        String[] organs = {"about", "lungs", "brain", "kidneys", "stomach", "guts", "heart"};
        assertEquals(7, db.getNumArticles());
        Device.setPages(db, 2, 3);
        // Upgrading from 5 to 6 reseeds the table: the 3 pages stored for lungs are back to 0
        // afterwards, so an upgrade drops progress.
        db.onUpgrade(db.getWritableDatabase(), 5, 6);
        List<Article> articles = db.getAllArticles();
        assertEquals(7, articles.size());
        for (int i = 0; i < 7; i++) {
            assertEquals(i + 1, articles.get(i).getID());
            assertEquals(organs[i], articles.get(i).getOrgan());
            assertEquals(i == 0 ? 5 : 0, articles.get(i).getPagesUnlocked());
        }
        assertEquals("kidneys", db.getArticle(4).getOrgan());
        assertEquals(6, db.getArticleByTitle("guts").getID());
        // An unknown title gives null rather than throwing.
        assertNull(db.getArticleByTitle("spleen"));
    }

    @Test
    public void currentArticleIsTheLowestIdUnderFivePages() {
        // In a fresh seed only "about" has five pages, so the lowest id below five is lungs (2).
        assertEquals(2, db.getCurrArticle().getID());
        Device.setPages(db, 2, 5);
        Device.setPages(db, 4, 1);
        // Once lungs has 5 pages, brain (id 3, 0 pages) wins over kidneys (id 4, 1 page): the
        // lowest id decides, not the page count.
        assertEquals(3, db.getCurrArticle().getID());

        // Only the page count is written.
        Article brain = db.getArticle(3);
        brain.setOrgan("spleen");
        brain.setPagesUnlocked(5);
        // One row is updated, but only its page count is written; those 5 pages move the current
        // article on to kidneys (4).
        assertEquals(1, db.updateArticle(brain));
        assertEquals("brain", db.getArticle(3).getOrgan());
        assertEquals(4, db.getCurrArticle().getID());

        for (int id = 4; id <= 7; id++) Device.setPages(db, id, 5);
        // With every article at five pages there is no current article, and null is returned.
        assertNull(db.getCurrArticle());
    }
}
