/*
 * Builds an object manager of the two-language caption model on a fresh Derby path, adds a space
 * with user ann, and opens two connections to it: one with no language argument and one asking for
 * "de". Each connection's resource factory must return strings and class and attribute captions in
 * its own language. An object's toString starts with its class caption in the connection's
 * language, followed by the title, while the user's toString gives the stored full name.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;

import com.belmemex.captiontest.Note;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.models.base.User;

import java.io.File;

import org.junit.Test;

/**
 * Strings, captions and object tags of a two-language test model at run time.
 */
public class CaptionTest extends ObjectManagerTestSupport {

    @Test
    public void stringsCaptionsAndTagsPerLanguage() throws Exception {
        String db = new File(temp.newFolder(), "db").getPath();
        IObjectManager om = ObjectManagerFactory.getInstance().createObjectManager("com.belmemex.captiontest", db,
                "sa", "pw", new File(db, "binaries"), CaptionTest.class.getClassLoader());
        DynamicSpace space = om.addDynamicSpace("notes", null, null);
        User ann = space.addUser("ann", "pw");
        ann.setProperty("fullName", "Ann Smith");
        // Stored here so that the user loaded for the connection carries the full name checked by
        // the last assertion.
        ann.store();
        IConnection en = om.getConnection("ann", "pw", space);
        IConnection de = om.getConnection("ann", "pw", space, "de");

        IStringResourceFactory strings = en.getResourceFactory();
        assertEquals("Hello", strings.getString("GREETING"));
        assertEquals("Note", strings.getCaption(Note.class));
        assertEquals("Title", strings.getCaption(Note.class, "title"));
        // The same factory also answers keys beyond the model's own greeting, here the text for an
        // undefined user.
        assertEquals("Undefined user", strings.getString("BOBJECT_USER_UNDEFINED"));
        strings = de.getResourceFactory();
        assertEquals("Hallo", strings.getString("GREETING"));
        assertEquals("Notiz", strings.getCaption(Note.class));
        // getCaption also takes a class descriptor. This descriptor comes from the English
        // connection, yet the caption follows the German factory, so the language comes from the
        // factory and not from the descriptor.
        assertEquals("Titel", strings.getCaption(en.getRepositoryDescriptor().getClassDescriptor(Note.class), "title"));

        IObject note = en.newObjectInstance(Note.class);
        note.setProperty("title", "milk");
        en.store(note);
        assertEquals("Note milk", note.toString());
        // The same stored note, read back through the German connection, prints the German class
        // caption before the same title.
        assertEquals("Notiz milk", de.getByObjectId(note.getId()).toString());
        assertEquals("Ann Smith", en.getUser().toString());
    }
}
