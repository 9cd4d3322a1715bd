/*
 * Exercises the ObjectBox store the app keeps its notes and events in, opened as the app opens it,
 * in filesDir/objectbox/objectbox. Notes and an event are put, the store is closed and its data
 * file is checked on disk. A second store opened on the same directory must then read everything
 * back through queries. The test also checks how ids are handed out: each put of an id-0 object
 * takes the next id, a put with a stored id replaces that row, and a removed id is not handed out
 * again.
 */
package com.alravio.withu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import boxstore.BoxStoreBuilder;
import boxstore.ModelBuilder;
import io.objectbox.Box;
import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalStoreTest {

    /** Opens the store in filesDir/objectbox/objectbox, with the builder calls WITHU.onCreate makes. */
    private static BoxStore openStore() {
        // The model bytes and the entity infos must agree with what the app writes, or the
        // reopened store would not match the data file.
        ModelBuilder modelBuilder = new ModelBuilder();
        ModelBuilder.EntityBuilder note = modelBuilder.new EntityBuilder("Note");
        note.id(5, 8577003712317045823L).lastPropertyId(13, 5832687530007854458L).flags(1);
        note.property("noteId", 6).id(1, 1301819185600936086L).flags = 1;
        note.property("key", 9).id(7, 7225700938572394786L).indexId(7, 2430136476962225795L);
        note.entityDone();
        modelBuilder.fbb.finish(modelBuilder.createVector(modelBuilder.entityOffsets));
        BoxStoreBuilder builder = new BoxStoreBuilder(modelBuilder.fbb.sizedByteArray());
        builder.entityInfoList.add(NoteEntityInfo.__INSTANCE);
        builder.entityInfoList.add(EventEntityInfo.__INSTANCE);
        // Both stores opened in this test use these directories, which is what lets the second
        // store see the first one's data.
        builder.baseDirectory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "objectbox");
        builder.directory = new File(builder.baseDirectory, "objectbox");
        return new BoxStore(builder);
    }

    @Test
    public void putQueryReopenAndReadBack() {
        BoxStore store = openStore();
        Box<Note> notes = store.boxFor(Note.class);
        long first = notes.put(new Note(0, "Trip", "k1", "Pack bags", 100L, 200L, "u1"));
        Note second = new Note(0, "Gift", "k2", "Flowers", 300L, 400L, "u1");
        notes.put(second);
        // New objects are put with id 0; the store assigns 1 and then 2 and writes each id back
        // into its object, as second.getNoteId() shows.
        assertEquals(1, first);
        assertEquals(2, second.getNoteId());
        // a put with the stored id updates that row instead of adding one
        second.setTitle("Gift idea");
        notes.put(second);

        Event event = new Event("u1", "Anniversary", "Dinner", "e1", 2L, 5000L, 10L);
        event.repeaType = 3;
        store.boxFor(Event.class).put(event);
        // Closing releases the directory so the second store can open it; data.mdb is the file the
        // data lives in.
        store.close();
        assertTrue(store.isClosed());
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "objectbox/objectbox/data.mdb").exists());

        BoxStore reopened = openStore();
        Box<Note> notesAgain = reopened.boxFor(Note.class);
        // Two notes, not three: the second put of the second note replaced its row.
        assertEquals(2, notesAgain.count());
        // The assertions below require this query to return the second note with its new title and
        // its other fields unchanged.
        QueryBuilder<Note> builder = notesAgain.query();
        builder.t(NoteEntityInfo.keyProperty, "K2");
        Note found = builder.c().t();
        assertEquals("Gift idea", found.getTitle());
        assertEquals("Flowers", found.getContent());
        assertEquals(300L, found.getTimeCreated());
        assertEquals(2, found.getNoteId());

        QueryBuilder<Event> events = reopened.boxFor(Event.class).query();
        // The query must return exactly one event, the one stored with eType 2 and eDate 5000, and
        // its repeaType of 3 must survive the reopen.
        events.r(EventEntityInfo.eTypeProperty, 2L).n(2);
        events.y(EventEntityInfo.eDateProperty, 4000L);
        List<Event> stored = events.c().q();
        assertEquals(1, stored.size());
        assertEquals("Dinner", stored.get(0).getSubContent());
        assertEquals(3, stored.get(0).repeaType);

        notesAgain.remove(found);
        assertNull(notesAgain.get(2));
        // After id 2 is removed, the next put gets 3, not 2.
        assertEquals(3, notesAgain.put(new Note(0, "New", "k3", "", 1L, 1L, "u2")));
        reopened.close();
    }
}
