/*
 * Public fields of an item: its name, its box under BoxItems and that box's id.
 */
package com.belmemex.objectmanager.omtest;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.ObjectId;

public class ItemVO extends AObjectVO {
    public String name;
    public BoxVO boxByBoxItems;
    public ObjectId boxByBoxItems__id;
}
