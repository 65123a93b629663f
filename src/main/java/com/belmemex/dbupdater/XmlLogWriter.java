/*
 * Builds an XML report of pending schema changes and saves it to a file. The constructor makes an
 * Analyze_results element the root of a Crimson XmlDocument. generateLog walks the classes and
 * then some of the relations held by the DbRepositoryDescriptor singleton. It appends one Table
 * element for each entry that has work to do, with Column children for changed attributes.
 * writeToFile serializes that same document as UTF-8, so it belongs after generateLog; root is
 * never cleared, so a second generateLog call appends every entry again.
 */
package com.belmemex.dbupdater;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.apache.crimson.tree.ElementNode;
import org.apache.crimson.tree.XmlDocument;

class XmlLogWriter {

    private static final String TABLE_TAG = "Table";
    private static final String COLUMN_TAG = "Column";
    private static final String RESULTS_TAG = "Analyze_results";

    private static final String NAME_ATTRIBUTE = "name";
    private static final String TYPE_ATTRIBUTE = "type";
    private static final String OPERATION_ATTRIBUTE = "operation";
    private static final String ATTRIBUTE_NAME_ATTRIBUTE = "attribute_name";
    private static final String CLASS_NAME_ATTRIBUTE = "class_name";
    private static final String RELATION_NAME_ATTRIBUTE = "relation_name";
    private static final String CAST_STATUS_ATTERIBUTE = "cast_status";

    private XmlDocument log = new XmlDocument();
    /**
     * Both add methods append their Table elements here, in the order the repository maps are
     * iterated.
     */
    ElementNode root = new ElementNode(RESULTS_TAG);

    public XmlLogWriter() {
        // Attaching root here makes it the document element before any Table is added.
        log.appendChild(root);
    }
    
    public void writeToFile(String fileName) throws IOException {
        // Opening the stream creates or truncates the file before anything is serialized.
        Writer fw = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
        try {
            log.write(fw, "utf-8");
            fw.flush();
        } finally {
            // Closing in finally releases the file even when write or flush throws; the
            // IOException still reaches the caller.
            fw.close();
        }
    }

    /**
     * Null classes and classes marked NOTHING_TO_DO add nothing. Column children are built only
     * for classes to be created or modified, so a class marked for deletion yields a Table element
     * without columns.
     */
    private void addTableInfo(DbClass cls) {
        if (cls != null && cls.getUpdateType() != DbUpdateType.NOTHING_TO_DO) {
            ElementNode tn = new ElementNode(TABLE_TAG);
            tn.setAttribute(NAME_ATTRIBUTE, cls.getSqlName(false));
            tn.setAttribute(TYPE_ATTRIBUTE, "class");
            if(cls.getClassDescriptor() == null) 
                tn.setAttribute(CLASS_NAME_ATTRIBUTE, "");
            else
                tn.setAttribute(CLASS_NAME_ATTRIBUTE, cls.getClassDescriptor().getName());
            tn.setAttribute(OPERATION_ATTRIBUTE, DbUpdateType.getUpdateTypeAsString(cls.getUpdateType()));
            if(cls.getUpdateType() == DbUpdateType.SHOULD_BE_CREATED ||
               cls.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED) {
                // Columns appear in the iteration order of the attribute map's values; attributes
                // marked NOTHING_TO_DO are skipped.
                Object[] attrArray = cls.getAttrs().values().toArray();
                for(int i=0; i<attrArray.length; i++) {
                    DbAttribute attr = (DbAttribute)attrArray[i];
                    if(attr.getUpdateType() == DbUpdateType.SHOULD_BE_CREATED ||
                       attr.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED ||
                       attr.getUpdateType() == DbUpdateType.SHOULD_BE_DELETED) {
                        ElementNode cn = new ElementNode(COLUMN_TAG);
                        cn.setAttribute(NAME_ATTRIBUTE, attr.getSQLName());
                        // Plain attributes carry their descriptor name and a cast status, while
                        // relation attributes carry the relation descriptor name. A missing
                        // descriptor becomes an empty string, so each Column still has the
                        // attribute.
                        if (!attr.isRelation()) {
                            cn.setAttribute(TYPE_ATTRIBUTE, "attribute");
                            if (attr.getAttributeDescriptor() != null)
                                cn.setAttribute(ATTRIBUTE_NAME_ATTRIBUTE, attr.getAttributeDescriptor().getName());
                            else
                                cn.setAttribute(ATTRIBUTE_NAME_ATTRIBUTE, "");
                            if(attr.getCastStatus())
                                cn.setAttribute(CAST_STATUS_ATTERIBUTE, "successfully casted");
                            else
                                cn.setAttribute(CAST_STATUS_ATTERIBUTE, "cannot be casted");
                        }
                        else {
                            cn.setAttribute(TYPE_ATTRIBUTE, "relation");
                            if (attr.getRelation() == null || attr.getRelation().getRelationDescriptor() == null)
                                cn.setAttribute(RELATION_NAME_ATTRIBUTE, "");
                            else
                                cn.setAttribute(RELATION_NAME_ATTRIBUTE, attr.getRelation().getRelationDescriptor().getName());
                        }
                        cn.setAttribute(OPERATION_ATTRIBUTE, DbUpdateType.getUpdateTypeAsString(attr.getUpdateType()));
                        tn.appendChild(cn);
                    }
                }
            }
            root.appendChild(tn);
        }
    }

    private void addRelationInfo(DbRelation relation) {
        if (relation != null && relation.getUpdateType() != DbUpdateType.NOTHING_TO_DO) {
            ElementNode tn = new ElementNode(TABLE_TAG);
            tn.setAttribute(NAME_ATTRIBUTE, relation.getSqlName(false));
            tn.setAttribute(TYPE_ATTRIBUTE, "relation");
            if(relation.getRelationDescriptor() == null)
                tn.setAttribute(RELATION_NAME_ATTRIBUTE, "");
            else
                tn.setAttribute(RELATION_NAME_ATTRIBUTE, relation.getRelationDescriptor().getName());

            // For a modified relation, the operation is rewritten from its storage shape. For
            // example, a separate table with isManyToMany false reads as the created string, while
            // no separate table with isManyToMany true reads as deleted. Every other combination
            // keeps the relation's own update type.
            if(relation.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED) {
                if( DbReader.isRelationSeparateTable(relation.getRelationDescriptor()) && !relation.isManyToMany() )
                    tn.setAttribute(OPERATION_ATTRIBUTE, DbUpdateType.getUpdateTypeAsString(DbUpdateType.SHOULD_BE_CREATED));
                else if( !DbReader.isRelationSeparateTable(relation.getRelationDescriptor()) && relation.isManyToMany() )
                    tn.setAttribute(OPERATION_ATTRIBUTE, DbUpdateType.getUpdateTypeAsString(DbUpdateType.SHOULD_BE_DELETED));
                else
                    tn.setAttribute(OPERATION_ATTRIBUTE, DbUpdateType.getUpdateTypeAsString(relation.getUpdateType()));
            }
            else
                tn.setAttribute(OPERATION_ATTRIBUTE, DbUpdateType.getUpdateTypeAsString(relation.getUpdateType()));

            root.appendChild(tn);
        }
    }
    
    public XmlDocument generateLog() {
        // Classes are processed before relations, so class Tables precede relation Tables in the
        // document.
        Iterator it = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();
        while (it.hasNext())
            addTableInfo((DbClass)it.next());

        it = DbRepositoryDescriptor.getInstance().getRelationDescriptor().values().iterator();
        while (it.hasNext()) {
            DbRelation relation = (DbRelation)it.next();
            // The grouping is (descriptor present and separate table) or many-to-many, so a
            // many-to-many relation is passed on even when its descriptor is null.
            if( (relation.getRelationDescriptor() != null &&
                 (DbReader.isRelationSeparateTable(relation.getRelationDescriptor())) ||
                 relation.isManyToMany() ) )
                addRelationInfo(relation);
        }

        // The returned object is the writer's own document, so changes made to it show up in a
        // later writeToFile.
        return log;
    }
    
}
