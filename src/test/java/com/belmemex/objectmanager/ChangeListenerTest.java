/*
 * Registers two recorders on one connection, one on the Account class descriptor and one on the
 * AObject descriptor. A new account is stored, changed and stored again, then deleted, and both
 * recorders must hear a before and an after event for each action, in that order. Once both
 * recorders are removed, a second store and delete cycle must reach neither of them.
 */
package com.belmemex.objectmanager;

import static org.junit.Assert.assertEquals;

import com.belmemex.models.base.AObject;
import com.belmemex.models.personal.Account;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * Listeners of a class and of its parent class hear inserts, updates and deletes.
 */
public class ChangeListenerTest extends ObjectManagerTestSupport {

    /** Writes "<name> before|after <action>" for each event. */
    static class Recorder implements IObjectChangeListener {
        String name;
        /**
         * Filled in event order and compared to an exact list, so one missing, extra or reordered
         * event breaks the assertion.
         */
        List heard = new ArrayList();

        Recorder(String name) {
            this.name = name;
        }

        public void processBeforeChanging(ObjectBeforeChangeEvent event) {
            // getAction() is joined as a number; for the sequence store, store again, delete, the
            // expected lists read 0, 1 and 2.
            heard.add(name + " before " + event.getAction());
        }

        public void processAfterChanged(ObjectAfterChangeEvent event) {
            heard.add(name + " after " + event.getAction());
        }
    }

    @Test
    public void classAndParentListenersHearEachAction() throws Exception {
        IConnection conn = newConnection();
        Recorder account = new Recorder("account");
        Recorder any = new Recorder("any");
        conn.addObjectChangeListener(conn.getRepositoryDescriptor().getClassDescriptor(Account.class), account);
        // Registered on the parent class, this recorder still hears every Account event, as its
        // expected list shows.
        conn.addObjectChangeListener(conn.getRepositoryDescriptor().getClassDescriptor(AObject.class), any);

        Account a = Account.newAccountInstance(conn);
        a.store();
        a.setFullName("Ann");
        a.store();
        conn.delete(a);
        assertEquals(Arrays.asList(new String[] { "account before 0", "account after 0", "account before 1",
                "account after 1", "account before 2", "account after 2" }), account.heard);
        assertEquals(Arrays.asList(new String[] { "any before 0", "any after 0", "any before 1", "any after 1",
                "any before 2", "any after 2" }), any.heard);

        // Removal takes only the listener, not the descriptor it was added for.
        conn.removeObjectChangeListener(account);
        conn.removeObjectChangeListener(any);
        // Cleared so that the checks below see only events from the second account.
        account.heard.clear();
        any.heard.clear();
        Account b = Account.newAccountInstance(conn);
        b.store();
        conn.delete(b);
        assertEquals(Collections.EMPTY_LIST, account.heard);
        assertEquals(Collections.EMPTY_LIST, any.heard);
    }
}
