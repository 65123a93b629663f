package com.belmemex.forms;

import com.belmemex.objectmanager.IConnection;
import com.belmemex.objectmanager.IObject;
import com.belmemex.repository.runtime.IFormDescriptor;

/**
 * Supplies a form with its descriptor, connection and current object, and stores or
 * creates objects for it. The caller of the form implements it.
 */
public interface IFormDataController {

    /**
     * Returns the descriptor of the form.
     * @return IFormDescriptor instance
     */
    public IFormDescriptor getFormDescriptor();

    /**
     * Returns the connection the form works with.
     * @return IConnection object
     */
    public IConnection getConnection();

    /**
     * Returns the object the form shows.
     * @return IObject object
     */
    public IObject getCurrentObject();

    /**
     * Stores the current object.
     * @throws Exception if storing fails
     */
    public void store() throws Exception;

    /**
     * Returns true if a new object may be created.
     * @return true or false
     */
    public boolean canCreateNew();

    /**
     * Creates a new object, which becomes the current object.
     */
    public void createNew();
}
