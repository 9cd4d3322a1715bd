/*
 * Checks that DataStore persists users and messages across a reopen. Both are saved, the app's
 * underlying store is closed, WITHU.onCreate opens it again, and a new DataStore on the reopened
 * store must read them back. An update for a message key that was never inserted must leave no row
 * behind.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alravio.withu.application.WITHU;
import com.alravio.withu.model.Content;
import com.alravio.withu.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

    @Test
    public void usersAndContentsAreFoundAgainAfterTheStoreIsReopened() {
        WITHU app = (WITHU) RuntimeEnvironment.getApplication();
        DataStore store = new DataStore();
        User user = new User();
        user.setEmail("ana@example.com");
        user.setUid("uid-ana");
        user.setLoveName("Ana");
        store.saveUser(user);
        Content message = new Content(1000L, "ana@example.com", 1, "hello", null, "key-1", null, 0, null, 0, "sent");
        // The true flag is the insert case and succeeds; the call below with false is the update
        // case.
        assertTrue(store.saveContent(message, true));
        // An update of a key that was never stored writes nothing.
        assertEquals(false, store.saveContent(new Content(2000L, "ana@example.com", 1, "lost", null, "key-2", null, 0, null, 0, "sent"), false));

        app.store.close();
        // Reopens the store the way the app does on start; the DataStore built next works on this
        // new store.
        app.onCreate();
        DataStore reopened = new DataStore();

        assertEquals("Ana", reopened.getUserByEmail("ana@example.com").getLoveName());
        assertEquals("hello", reopened.getContentByKey("key-1").getContent());
        assertNull(reopened.getContentByKey("key-2"));
    }
}
