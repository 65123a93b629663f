/*
 * The test class is itself the form's data controller and listener: each test opens an Edit form
 * through the Task form descriptor, and the form gets its object from getCurrentObject, saves
 * through store, and reports refused input to invalidValue and lifecycle steps to the handle
 * methods. setUp makes a new object manager in a temporary folder, a dynamic space, a user and the
 * connection the tests share. The fields record what the form did: stores counts store calls,
 * events the callbacks and message the last refusal. Setting failing makes getConnection hand out
 * a proxy that throws on that one method.
 */
package com.belmemex.forms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belmemex.formtest.Priority;
import com.belmemex.formtest.forms.Task.Edit;
import com.belmemex.models.base.DynamicSpace;
import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.objectmanager.IObjectManager;
import com.belmemex.objectmanager.ObjectManagerFactory;
import com.belmemex.objectmanager.OmRuntimeException;
import com.belmemex.repository.LongBinaryItem;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IFormDescriptor;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A form of the test model's Task, built by its form class for a stored object, edited,
 * saved through the controller (this test) and read back from the database.
 */
public class FormTest implements IFormDataController, IModifyDataListener, IUIFormChangeListener {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private IObjectManager om;
    private DynamicSpace ds;
    private IConnection conn;
    /**
     * Form descriptor set by open; createNew takes its class from it.
     */
    private IFormDescriptor fd;
    /**
     * The object the form edits; open and createNew replace it, and store saves it.
     */
    private IObject current;
    /**
     * Counts store calls, counted before the store runs, so a failing store counts too; JUnit
     * makes a new instance per test, so it starts at 0.
     */
    private int stores;
    /**
     * Names of controller and listener callbacks the form made, in order.
     */
    private List events = new ArrayList();
    /**
     * Last message passed to invalidValue; it stays until overwritten.
     */
    private String message;
    /** The connection call that fails, as on a lost connection; null: none. */
    private String failing;

    @Before
    public void setUp() throws Exception {
        File db = new File(temp.newFolder(), "db");
        om = ObjectManagerFactory.getInstance().createObjectManager("com.belmemex.formtest",
                db.getPath(), "formtest", "secret", new File(db, "binaries"),
                FormTest.class.getClassLoader());
        ds = om.addDynamicSpace("forms", "", null);
        ds.addUser("ann", "pw");
        conn = om.getConnection("ann", "pw", ds);
    }

    @Test
    public void buildEditSaveReload() throws Exception {
        IClassDescriptor ownerCd = conn.getRepositoryDescriptor().getClassDescriptor("com.belmemex.formtest.Owner");
        IObject bob = owner(ownerCd, "Bob");
        IObject carl = owner(ownerCd, "Carl");
        current = conn.newObjectInstance(conn.getRepositoryDescriptor().getClassDescriptor("com.belmemex.formtest.Task"));
        Date due = date("Jan 2, 2020");
        current.setProperty("name", "First");
        current.setProperty("amount", new Integer(7));
        current.setProperty("due", due);
        current.setProperty("done", Boolean.FALSE);
        current.setProperty("priority", Priority.Low);
        current.setProperty("picture", new LongBinaryItem("picture", new byte[] {1, 2, 3}));
        current.setObjectByRelation("TaskOwner", "owner", bob);
        // The task is stored with Bob as owner before any form exists, so the form starts from
        // stored values.
        conn.store(current);
        IObject task = current;

        fd = task.getClassDescriptor().getFormDescriptor("Edit");
        // Built by reflection from the descriptor's form class, so Edit needs a public no-argument
        // constructor.
        Edit form = (Edit) fd.getFormClass().newInstance();
        form.setFormDataController(this);
        form.addModifyDataListener(this);
        form.addFormChangeListener(this);
        UIInput name = (UIInput) form.getControl("nameEdit");
        UIInput amount = (UIInput) form.getControl("amountEdit");
        UIInput dueEdit = (UIInput) form.getControl("dueEdit");
        UICombo combo = (UICombo) form.getControl("priorityCombo");
        UISelectionArea area = (UISelectionArea) form.getControl("ownerArea");
        UIImage image = (UIImage) form.getControl("pictureImage");

        // built with the object's values, the related owner and the image included
        assertEquals(13, form.getControlsCollection().size());
        assertEquals("Main", ((UIPanel) form.getControl("mainPanel")).getCaption().getCaption());
        assertEquals("First", name.getValue());
        assertEquals(new Integer(7), amount.getValue());
        assertEquals(due.getTime(), ((Date) dueEdit.getValue()).getTime());
        assertEquals(Boolean.FALSE, ((UIInput) form.getControl("doneCheck")).getValue());
        assertSame(Priority.Low, combo.getValue());
        assertEquals("Bob", area.getValue());
        assertArrayEquals(new byte[] {1, 2, 3}, image.getValueImage());
        assertTrue(((UILabel) form.getControl("nameLabel")).isRequired());
        assertEquals(UIForm.FORM_NORMAL_STATE, form.getFormState());
        UIComboItem[] items = combo.getElements();
        assertEquals(2, items.length);
        assertEquals("Low", items[0].getName());
        assertEquals("High", items[1].getName());
        // The choices are the two owners stored above, Bob and Carl.
        assertEquals(2, area.getAvialValues().size());

        form.show();
        // form.calls is the Edit class's own record of its handlers, with beforeShow first.
        assertEquals("beforeShow", form.calls.get(0));
        assertTrue(events.contains("afterShow"));
        assertTrue(name.isPermited());
        assertFalse(image.isPermited());

        // edits: typed conversion, messages from the bundle
        amount.setValue("12x");
        assertEquals("Field \"Amount\" must be an integer", message);
        // A refused value puts the form in error state, and the next valid value returns it to
        // normal.
        assertEquals(UIForm.FORM_ERROR_STATE, form.getFormState());
        amount.setValue("12");
        assertEquals(new Integer(12), amount.getValue());
        assertEquals(UIForm.FORM_NORMAL_STATE, form.getFormState());
        dueEdit.setValue("someday");
        assertTrue(message, message.startsWith("Field \"Due\" must be a date ("));
        dueEdit.setValue("Mar 4, 2021");
        name.setValue("");
        assertEquals("Field \"Name\" is required", message);
        name.setValue("Second");
        // The combo takes the item's name and hands back the Priority constant.
        combo.setValue("High");
        assertSame(Priority.High, combo.getValue());
        area.setValue("Carl");
        image.setValue(new byte[] {9, 8});
        assertEquals(UIForm.FORM_NORMAL_STATE, form.getFormState());

        // commands: a handler of the form class; none named does nothing
        form.executeCommand("stampCmd");
        assertEquals(Boolean.TRUE, ((UIInput) form.getControl("doneCheck")).getValue());
        ((UICommand) form.getControl("cancel")).execute();

        // Saving runs the form's check and save handlers with the edited name, then this
        // controller's store exactly once.
        form.save();
        assertEquals(0, form.getExceptionList().size());
        assertTrue(form.calls.contains("checkName:Second"));
        assertTrue(form.calls.contains("onSave:Second"));
        assertEquals(1, stores);
        assertTrue(events.contains("afterSave"));

        // A second connection reads the task back, so the values below come from storage, not from
        // the edited object.
        IConnection other = om.getConnection("ann", "pw", ds);
        IObject saved = other.getByObjectId(task.getId());
        other.resetObject(saved);
        assertEquals("Second", saved.getProperty("name"));
        assertEquals(new Integer(12), saved.getProperty("amount"));
        assertEquals(date("Mar 4, 2021").getTime(), ((Date) saved.getProperty("due")).getTime());
        assertEquals(Boolean.TRUE, saved.getProperty("done"));
        assertEquals("High", ((Priority) saved.getProperty("priority")).getName());
        assertEquals("Carl", saved.getObjectByRelation("TaskOwner", "owner").getProperty("name"));
        assertArrayEquals(new byte[] {9, 8}, ((LongBinaryItem) saved.getProperty("picture")).getData());

        task.setProperty("name", "Third");
        // The name is changed on the object itself; updateValue copies it into the control and
        // calls reload.
        form.updateValue();
        assertEquals("Third", name.getValue());
        assertTrue(events.contains("reload"));

        form.cancel();
        form.close();
        assertTrue(form.calls.contains("beforeCancel"));
        assertTrue(events.containsAll(Arrays.asList(new String[] {"afterCancel", "afterClose"})));

        // current is replaced by a new, unstored instance through this controller, the old task
        // stays as it was, and the controls are emptied.
        form.createNew();
        assertNotSame(task, current);
        assertFalse(current.isPersistent());
        assertNull(name.getValue());

        // a form for a new object with an empty required field starts usable; save reports it
        Edit fresh = (Edit) fd.getFormClass().newInstance();
        fresh.setFormDataController(this);
        fresh.addModifyDataListener(this);
        assertEquals(UIForm.FORM_NORMAL_STATE, fresh.getFormState());
        fresh.show();
        assertEquals("beforeShow", fresh.calls.get(0));
        message = null;
        // Save refuses the empty required name, so stores stays at 1 from the earlier save.
        fresh.save();
        assertEquals("Field \"Name\" is required", message);
        assertEquals(1, stores);
    }

    @Test
    public void applyHandlerMessageArrives() throws Exception {
        Edit form = open(task("First"));
        ((UIInput) form.getControl("nameEdit")).setValue("bad");
        form.save();
        assertEquals("Name bad is refused", message);
        // The refusal reaches both invalidValue and the form's exception list, and nothing is
        // stored.
        assertEquals("Name bad is refused", ((Exception) form.getExceptionList().get(0)).getMessage());
        assertEquals(0, stores);
    }

    @Test
    public void selectionAreaReloadsFromObject() throws Exception {
        IClassDescriptor ownerCd = conn.getRepositoryDescriptor().getClassDescriptor("com.belmemex.formtest.Owner");
        IObject carl = owner(ownerCd, "Carl");
        IObject task = task("First");
        task.setObjectByRelation("TaskOwner", "owner", owner(ownerCd, "Bob"));
        conn.store(task);
        Edit form = open(task);
        UISelectionArea area = (UISelectionArea) form.getControl("ownerArea");
        assertEquals("Bob", area.getValue());

        // another connection moves the task to Carl
        IConnection other = om.getConnection("ann", "pw", ds);
        IObject moved = other.getByObjectId(task.getId());
        moved.setObjectByRelation("TaskOwner", "owner", other.getByObjectId(carl.getId()));
        other.store(moved);
        // The owner change was stored through another connection; updateValue makes the area show
        // it.
        form.updateValue();
        assertEquals("Carl", area.getValue());

        // a new object has no owner and is stored without one
        form.createNew();
        assertNull(area.getValue());
        ((UIInput) form.getControl("nameEdit")).setValue("Second");
        form.save();
        assertEquals(1, stores);
        // Read through the other connection, the new task has no owner.
        assertNull(other.getByObjectId(current.getId()).getObjectByRelation("TaskOwner", "owner"));
    }

    /** Failed owner queries and a failed store reach the caller; the stored owner stays. */
    @Test
    public void connectionFailuresAreReported() throws Exception {
        IClassDescriptor ownerCd = conn.getRepositoryDescriptor().getClassDescriptor("com.belmemex.formtest.Owner");
        IObject task = task("First");
        task.setObjectByRelation("TaskOwner", "owner", owner(ownerCd, "Bob"));
        conn.store(task);
        // Owner queries through getCollectionByOql now fail, yet the form still opens showing Bob.
        failing = "getCollectionByOql";
        Edit form = open(task);
        form.addFormChangeListener(this);
        assertEquals("Bob", ((UISelectionArea) form.getControl("ownerArea")).getValue());
        try {
            // The failing query escapes save as OmRuntimeException before store is called, so
            // stores stays 0.
            form.save();
            fail("saved without the owner lookup");
        } catch (OmRuntimeException e) {
            assertEquals("connection lost", e.getMessage());
        }
        assertEquals(0, stores);

        // A failing store is counted but collected in the exception list instead of thrown, and
        // afterSave isn't fired.
        failing = "store";
        ((UIInput) form.getControl("nameEdit")).setValue("Second");
        form.save();
        assertEquals(1, form.getExceptionList().size());
        assertFalse(events.contains("afterSave"));

        failing = null;
        form.save();
        assertTrue(events.contains("afterSave"));
        // A new connection shows what reached the database.
        IObject saved = om.getConnection("ann", "pw", ds).getByObjectId(task.getId());
        assertEquals("Second", saved.getProperty("name"));
        assertEquals("Bob", saved.getObjectByRelation("TaskOwner", "owner").getProperty("name"));
    }

    @Test
    public void emptyUrlPassesInvalidUrlIsRefused() throws Exception {
        Edit form = open(task("First"));
        form.save();
        assertEquals(1, stores);
        ((UIInput) form.getControl("urlControl")).setValue("no url");
        form.save();
        // The refusal comes from the url check, and store isn't reached.
        assertEquals("Invalid URL Field", message);
        assertEquals(1, stores);
    }

    @Test
    public void datesFollowTheModelLanguage() throws Exception {
        Locale locale = Locale.getDefault();
        // German default locale, restored in the finally block so later tests run under the
        // original one.
        Locale.setDefault(Locale.GERMAN);
        try {
            Edit form = open(task("First"));
            UIInput due = (UIInput) form.getControl("dueEdit");
            // A German-style date is refused and the English medium form accepted, so parsing
            // doesn't follow the JVM's default locale.
            due.setValue("04.03.1985");
            assertNotNull(message);
            due.setValue("Mar 4, 1985");
            form.save();
            assertEquals(1, stores);
            assertEquals(date("Mar 4, 1985").getTime(), ((Date) current.getProperty("due")).getTime());

            // a DATETIME attribute keeps the time entered with the date
            Date started = new Date(date("Mar 4, 1985").getTime() + 37800000L);
            ((UIInput) form.getControl("startedEdit")).setValue(
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH).format(started));
            // started lies 37800000 ms, that is 10 h 30 min, after midnight of Mar 4, 1985; saving
            // keeps that time to the millisecond.
            form.save();
            assertEquals(2, stores);
            assertEquals(started.getTime(), ((Date) current.getProperty("started")).getTime());
        } finally {
            Locale.setDefault(locale);
        }
    }

    private IObject task(String name) {
        // A new, unstored Task with only its name set.
        IObject task = conn.newObjectInstance(conn.getRepositoryDescriptor().getClassDescriptor("com.belmemex.formtest.Task"));
        task.setProperty("name", name);
        return task;
    }

    private Edit open(IObject task) throws Exception {
        // Sets current and fd first; getCurrentObject and getFormDescriptor hand them to the form.
        current = task;
        fd = task.getClassDescriptor().getFormDescriptor("Edit");
        Edit form = (Edit) fd.getFormClass().newInstance();
        form.setFormDataController(this);
        form.addModifyDataListener(this);
        return form;
    }

    /**
     * Stored at once, so other connections and forms can find the owner.
     */
    private IObject owner(IClassDescriptor cd, String name) {
        IObject owner = conn.newObjectInstance(cd);
        owner.setProperty("name", name);
        conn.store(owner);
        return owner;
    }

    private static Date date(String text) throws Exception {
        // Parses English medium dates such as "Jan 2, 2020", whatever the default locale is.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.ENGLISH).parse(text);
    }

    public IFormDescriptor getFormDescriptor() {
        return fd;
    }

    public IConnection getConnection() {
        // Without failing, the shared connection itself; otherwise a proxy that throws
        // OmRuntimeException on the method named by failing and passes every other call to conn.
        return failing == null ? conn : (IConnection) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IConnection.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals(failing)) {
                            throw new OmRuntimeException("connection lost");
                        }
                        return method.invoke(conn, args);
                    }
                });
    }

    public IObject getCurrentObject() {
        return current;
    }

    public void store() {
        stores++;
        getConnection().store(current);
    }

    public boolean canCreateNew() {
        return true;
    }

    public void createNew() {
        // Uses fd's class, so open or the test must have set fd beforehand.
        current = conn.newObjectInstance(fd.getClassDescriptor());
    }

    public void modifyValue(UIComponent component) {
    }

    public void invalidValue(UIComponent component, String message) {
        // Only the last message is kept; tests set it to null when they need to see a new one.
        this.message = message;
    }

    public void reload() {
        // Recorded when updateValue reloads the form.
        events.add("reload");
    }

    public void beforeShowHandle() {
    }

    public void afterShowHandle() {
        events.add("afterShow");
    }

    public void beforeSaveHandle() {
    }

    public void afterSaveHandle() {
        events.add("afterSave");
    }

    public void beforeCancelHandle() {
    }

    public void afterCancelHandle() {
        events.add("afterCancel");
    }

    public void beforeCloseHandle() {
    }

    public void afterCloseHandle() {
        events.add("afterClose");
    }

    /**
     * A form body starting with the DOCTYPE line of form.dtd builds its controls, for a form class
     * of the model's package.
     */
    @Test
    public void bodyWithDoctypeBuildsControls() throws Exception {
        // The real Edit descriptor; the proxy below passes every call except getBody to it.
        final IFormDescriptor edit = conn.getRepositoryDescriptor().getClassDescriptor("com.belmemex.formtest.Task")
                .getFormDescriptor("Edit");
        // fd is replaced before the form is built, so getFormDescriptor returns the proxy, whose
        // body starts with the DOCTYPE line.
        fd = (IFormDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IFormDescriptor.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        return method.getName().equals("getBody")
                                ? new StringBuffer("<!DOCTYPE form SYSTEM \"form.dtd\">\n").append(edit.getBody())
                                : method.invoke(edit, args);
                    }
                });
        current = conn.newObjectInstance(edit.getClassDescriptor());
        Edit form = (Edit) edit.getFormClass().newInstance();
        form.setFormDataController(this);
        // nameEdit, built from that body, is a UIEdit, so the DOCTYPE line didn't stop the
        // controls being built.
        assertTrue(form.getControl("nameEdit") instanceof UIEdit);
    }
}
