/*
 * Public fields of a box: its name and its items under BoxItems.
 */
package com.belmemex.objectmanager.omtest;

import com.belmemex.models.base.AObjectVO;

import java.util.Collection;

public class BoxVO extends AObjectVO {
    public String name;
    public Collection itemsByBoxItems;
}
