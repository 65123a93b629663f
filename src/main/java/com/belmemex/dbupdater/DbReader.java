/*
 * Builds a picture of the live database schema in the shared DbRepositoryDescriptor singleton,
 * compares it with the model descriptor and marks every class, attribute and relation with the
 * DbUpdateType the updater must apply. Callers construct it with a connection, call read() to load
 * tables and columns, then Analyze() to add missing items and flag differences. read() fills the
 * singleton from table names ("ic_" for classes, "ir_" for relations) and column names ("ia_" for
 * attributes, "ir_" for relation columns). Analyze() walks the model classes and relations against
 * that state and finally probes by query whether modified columns can be cast.
 */
package com.belmemex.dbupdater;

import com.belmemex.dbupdater.dbcommands.DbColumn;
import com.belmemex.dbupdater.dbcommands.ICommandMaker;
import com.belmemex.repository.RoleCardinality;
import com.belmemex.repository.TypeDescriptor;
import com.belmemex.repository.runtime.IAttributeDescriptor;
import com.belmemex.repository.runtime.IClassDescriptor;
import com.belmemex.repository.runtime.IRelationDescriptor;
import com.belmemex.repository.runtime.IRepositoryDescriptor;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Holds no state of its own besides the connection and the model descriptor, so all results live
 * in the DbRepositoryDescriptor singleton and later readers see them.
 */
final class DbReader {
	private Connection con;
	/**
	 * Position of the table name in each row of the result set returned by getTablesInDB.
	 */
	private final static int TABLE_NAME = 3;
	private final static int COLUMN_NAME = 4;
	private IRepositoryDescriptor rpDescriptor;

	/**
	 * Creates the database reader
	 */
	public DbReader(Connection con) {
		// The model side of every comparison; the database side is what read() stores in the same
		// singleton.
		rpDescriptor = (DbRepositoryDescriptor.getInstance()).getRepositoryDescriptor();
		this.con = con;
	}

	/**
	 * Reads the database classes and attributes
	 */

	public void read() throws SQLException {
		// Classes must be registered first, because fillAttributes reads columns only for the
		// classes fillClasses put in the singleton.
		fillClasses();// reading all classes
		fillAttributes();// reading all attributes
	}

	/**
	 * Collects class description from database
	 */

	private void fillClasses() throws SQLException {
		/* read tables from database */
		ResultSet rs = DbRepositoryDescriptor.getInstance().getCommandMaker().getTablesInDB(con);
		while (rs.next()) {
			/* Analyze tables to find classes and relations */
			String tableName = rs.getString(TABLE_NAME);
			// Names with fewer than three underscore-separated parts are ignored, so a table needs
			// a prefix, at least one name part and an id.
			if (tableName.split("_").length >= 3) {
				String arr[] = tableName.split("_");
				String preffix = arr[0].toLowerCase();
				StringBuffer nameBuff = new StringBuffer();
				// Joins every middle part back with '_', so "IC_Sales_Line_c12" gives prefix "ic",
				// name "Sales_Line" and id "c12".
				for (int i = 1; i < arr.length - 1; i++) {
					nameBuff.append(arr[i]);
					if (i < arr.length - 2) {
						nameBuff.append('_');
					}
				}
				String name = nameBuff.toString();
				String ID = arr[arr.length - 1].toLowerCase();
				if (preffix.equalsIgnoreCase("ic")) {
					// A class table the model still knows is kept and its name checked; any other
					// one is registered only so that it can be dropped.
					if (rpDescriptor.getClassDescriptorById(ID) != null) {
						DbClass cls = new DbClass(ID, name);
						cls.CheckName();
						DbRepositoryDescriptor.getInstance().addClass(cls);
					} else {
						DbClass cls = new DbClass(ID, name);
						cls.setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
						DbRepositoryDescriptor.getInstance().addClass(cls);
					}
				}
				if (preffix.equalsIgnoreCase("ir")) {

					if (rpDescriptor.getRelationById(ID) != null) {
						// The two role ids are the first two "ia_" columns of the relation table,
						// in the order getColumns returns them.
						ArrayList roles = readRelationRoles(tableName);
						DbRelation rel = new DbRelation(ID, name, (String) roles.get(0), (String) roles.get(1), true);
						rel.CheckName();
						DbRepositoryDescriptor.getInstance().addRelation(rel);
					} else {
						// A relation table absent from the model gets empty role ids, since it is
						// only read so its table can be dropped.
						DbRelation rel = new DbRelation(ID, name, "", "", true);
						rel.setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
						rel.setDropTableFlag(true);
						DbRepositoryDescriptor.getInstance().addRelation(rel);
					}
				}
			}
		}
		rs.close();

	}

	/**
	 * Reads all classes columns from database and fills attributes of it
	 */

	private void fillAttributes() throws SQLException {

		// Iterates every class from fillClasses, including those already marked for deletion,
		// which are skipped below.
		Iterator it = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();
		while (it.hasNext()) {
			DbClass cls = (DbClass) it.next();

			if (cls.getUpdateType() == DbUpdateType.SHOULD_BE_DELETED) {
				continue; // class will be dropped
			}
			ArrayList arr = readAttributes((cls.getSqlName(true)));

			Iterator ita = arr.iterator();
			while (ita.hasNext()) {
				DbAttribute attr = (DbAttribute) ita.next();
				attr.setDbClass(cls);
				// Only ids built from "ir_" columns contain '_', because "ia_" ids keep just the
				// second part; column "ir_r5_c2" gives id "r5_c2", relation "r5" and source "c2".
				String[] compositeName = attr.getId().split("_");
				if (compositeName.length >= 2) {

					DbRelation dbrel = DbRepositoryDescriptor.getInstance().getRelation(compositeName[0]);
					if (dbrel == null) {
						// The first class holding this column becomes the target, with the second
						// id part as source and false as the last argument, as for every
						// column-based relation in this class.
						dbrel = new DbRelation(compositeName[0], "", compositeName[1], cls.getId(), false);
						dbrel.setAttribute(attr);
						DbRepositoryDescriptor.getInstance().addRelation(dbrel);
					} else {
						// When the same relation column appears in another class, the target
						// widens to their nearest common ancestor in the model, so columns in
						// subclasses B and C of A give target A.
						DbClass top = getCommonParentClass(cls.getId(), dbrel.getTargetClass().getId());

						if (top != null) {
							dbrel.setTargetClass(top);
						}
					}
					attr.setRelation(dbrel);
					// Runs for new and existing relations alike, so a column of a relation dropped
					// from the model is deleted even though it was just linked.
					if (rpDescriptor.getRelationById(compositeName[0]) == null) {
						// the relation left the model: its column goes
						cls.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
						attr.setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
					}
				} else if (cls.getClassDescriptor().getAttributeDescriptorById(attr.getId()) == null) {
					cls.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
					attr.setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
				}

				cls.AddAttribute(attr);
			}

		}

	}

	/**
	 * Shows roles of current relations
	 */

	private ArrayList readRelationRoles(String tableName) throws SQLException {
		// Each entry is a list of column name, type code, type name and length; only the name is
		// used here.
		ArrayList columns = DbRepositoryDescriptor.getInstance().getCommandMaker().getColumns(con, tableName);
		String preffix, columnName, parts[];
		ArrayList arr = new ArrayList();
		for (int cnt = 0; cnt < columns.size(); cnt++) {
			ArrayList column = (ArrayList) columns.get(cnt);
			columnName = (String) column.get(0);
			parts = columnName.split("_");
			preffix = parts[0].toLowerCase();
			if (preffix.equalsIgnoreCase("ia")) {
				// Keeps the second part of each "ia_" column, so "ia_c7" yields role id "c7".
				arr.add(parts[1].toLowerCase());
			}
		}
		return arr;
	}

	/**
	 * Collects attributes description from database
	 */

	private ArrayList readAttributes(String tableName) throws SQLException {
		ArrayList columns = DbRepositoryDescriptor.getInstance().getCommandMaker().getColumns(con, tableName);
		String preffix, columnName, id;
		ArrayList arr = new ArrayList();
		for (int cnt = 0; cnt < columns.size(); cnt++) {
			ArrayList column = (ArrayList) columns.get(cnt);
			columnName = (String) column.get(0);

			/* Checks column format */
			if (columnName.indexOf("_") > 0) {
				preffix = columnName.split("_")[0].toLowerCase();
				id = columnName.split("_")[1].toLowerCase();
				if (preffix.equalsIgnoreCase("ia")) {
					int type = (Integer) column.get(1);
					String typeName = (String) column.get(2);
					int length = (Integer) column.get(3);
					// The stored type comes from the type name through the command maker,
					// replacing the type code read from column metadata.
					type = DbRepositoryDescriptor.getInstance().getCommandMaker().getDBType(typeName);
					// Length is normalised through checkLength so it can later be compared with
					// the model length.
					length = DbRepositoryDescriptor.getInstance().getCommandMaker().checkLength(typeName, length);
					DbAttribute dbAttr = new DbAttribute(id, type, null);
					dbAttr.setLength(length);
					arr.add(dbAttr);
				} else if (preffix.equalsIgnoreCase("ir")) {
					int type = (Integer) column.get(1);
					String typeName = (String) column.get(2);
					int length = (Integer) column.get(3);
					type = DbRepositoryDescriptor.getInstance().getCommandMaker().getDBType(typeName);
					length = DbRepositoryDescriptor.getInstance().getCommandMaker().checkLength(typeName, length);
					// A relation column "ir_<relation>_<source>" is stored under id
					// "<relation>_<source>", which fillAttributes splits again to find the
					// relation.
					DbAttribute dbAttr = new DbAttribute(columnName.split("_")[1].toLowerCase() + "_"
							+ columnName.split("_")[2].toLowerCase(), type, null);
					dbAttr.setLength(length);
					arr.add(dbAttr);
				}
			}
		}
		return arr;
	}

	/**
	 * Compares model definitions with data from database and calculates
	 * necessary changes
	 */

	public void Analyze() {
		// Classes come first so that relation columns can be added to classes created here;
		// checkCast comes last because it only probes attributes that the first two steps marked
		// as modified.
		analyzeClasses();
		analyzeRelations();
		checkCast();
	}

	/**
	 * Compares model relations with data from database and calculates necessary
	 * changes
	 */

	private void analyzeRelations() {
		IRelationDescriptor[] arRelDescr = this.rpDescriptor.getRelations();
		for (int i = 0; i < arRelDescr.length; i++) {
			IRelationDescriptor rel = arRelDescr[i];

			// A model relation the database lacks is created; an existing one is compared below.
			if (DbRepositoryDescriptor.getInstance().getRelation(rel.getId()) == null) // relation
																						// not
																						// present
																						// in
																						// database
			{
				// A relation that is not many-to-many is stored as a VARCHAR column in the target
				// class and in every subclass of it, each marked for creation.
				if (!isRelationSeparateTable(rel)) {
					DbClass parent = getTargetClass(rel);
					DbClass child = getSourceClass(rel);
					Iterator subIt = getAllChildsAndSelf(parent).iterator();
					DbRelation dbrel = new DbRelation(rel.getId(), rel.getName(), child.getId(), parent.getId(), false);
					dbrel.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
					DbRepositoryDescriptor.getInstance().addRelation(dbrel);
					while (subIt.hasNext()) {
						DbClass dbcls = (DbClass) subIt.next();
						dbcls.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
						DbAttribute dbattr = new DbAttribute(dbrel.generateAttrId(), Types.VARCHAR, dbcls);
						dbattr.setRelation(dbrel);
						dbattr.setDbClass(dbcls);
						dbattr.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
						dbcls.AddAttribute(dbattr);
					}
				} else {
					// Both sides many: only the relation is registered, and its own table holds
					// the link, so no class gets a column.
					DbRelation dbrel = new DbRelation(rel.getId(), rel.getName(), getSourceClass(rel).getId(), getTargetClass(rel).getId(), true);
					dbrel.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
					DbRepositoryDescriptor.getInstance().addRelation(dbrel);
				}
			} else {
				compareRelations(DbRepositoryDescriptor.getInstance().getRelation(rel.getId()), rel);
			}
		}

	}

	/**
	 * Compares model classes with data from database and calculates necessary
	 * changes
	 */

	private void analyzeClasses() {
		IClassDescriptor[] arClsDescr = this.rpDescriptor.getClasses();
		for (int i = 0; i < arClsDescr.length; i++) {
			IClassDescriptor cls = arClsDescr[i];
			// Looks up the database class read by fillClasses under the same id as the model
			// class.
			DbClass dbcls = DbRepositoryDescriptor.getInstance().getClass(cls.getId());

			// class not present in database
			if (dbcls == null) {
				// A class with no table gets a new DbClass carrying every model attribute, all
				// marked for creation with JDBC types mapped from the model types.
				dbcls = new DbClass(cls.getId(), cls.getName());
				dbcls.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);

				IAttributeDescriptor[] arAttrDescr = cls.getAttributes();
				for (int j = 0; j < arAttrDescr.length; j++) {
					IAttributeDescriptor attr = arAttrDescr[j];
					DbAttribute dbattr = new DbAttribute(attr.getId(), DbMapping.getJdbcTypeByAttributeType(attr.getType()), dbcls);
					dbattr.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
					dbattr.setDbClass(dbcls);
					dbcls.AddAttribute(dbattr);
				}
				DbRepositoryDescriptor.getInstance().addClass(dbcls);
			} else {
				compareClasses(dbcls, cls);
			}
		}
	}

	/**
	 * Check should casting be made
	 */

	private void checkCast() {
		// Uses the maker's own connection for the probe queries, not the one passed to the
		// constructor.
		ICommandMaker maker = DbRepositoryDescriptor.getInstance().getCommandMaker();
		Iterator itc = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();
		while (itc.hasNext()) {
			DbClass cls = (DbClass) itc.next();
			// Only changed, non-indexed attributes of changed classes are probed. The probe
			// selects the column cast from its database type to the model type and length and
			// reads every row, and any SQLException, not only a failed conversion, records the
			// cast as not possible.
			if (cls.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED) {
				Iterator ita = cls.getAttrs().values().iterator();
				while (ita.hasNext()) {
					DbAttribute attr = (DbAttribute) ita.next();
					if (attr.getUpdateType() == DbUpdateType.SHOULD_BE_MODIFIED) {
						if (!attr.isIndexed()) {
							String command;
							DbColumn[] cols = new DbColumn[1];
							// The column pairs the model type and length as the cast target with
							// the current database type as the source.
							cols[0] = new DbColumn(attr.getSQLName(), attr.getAttributeDescriptor().getType(), attr
									.getAttributeDescriptor().getLength(), false, attr.getType());
							command = maker.selectCast(cls.getSqlName(true), cols);
							Statement s = null;
							try {
								s = maker.getConnection().createStatement();
								ResultSet rs = s.executeQuery(command);
								while (rs.next()) {
									rs.getObject(1); // fails on a value that cannot be cast
								}
								// Reached only after every row was read, so one failing value
								// leaves the cast status false.
								attr.setCastStatus(true);
							} catch (SQLException e) {
								// not casted with errors, should run special
								// operation
								attr.setCastStatus(false);
							} finally {
								try {
									// Errors on closing are ignored so they cannot override the
									// cast status already set.
									if (s != null) s.close();
								} catch (SQLException e) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Compares model class with data from database and calculates necessary
	 * changes
	 * 
	 * @param dbClass
	 *            - database representation of a class
	 * @param classDescriptor
	 *            - model representation of a class
	 */

	private void compareClasses(DbClass dbClass, IClassDescriptor classDescriptor) {
		// Only model attributes are checked here; database columns the model lacks were already
		// marked for deletion in fillAttributes.
		IAttributeDescriptor[] arAttrDescr = classDescriptor.getAttributes();
		for (int i = 0; i < arAttrDescr.length; i++) {
			IAttributeDescriptor attr = arAttrDescr[i];
			if (dbClass.getAttrById(attr.getId()) != null) {

				// A mismatch marks the class as modified; compareAttributes has already marked the
				// attribute.
				if (!compareAttributes(dbClass.getAttrById(attr.getId()), attr)) {
					dbClass.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
				}
			} else // attribute not present in database
			{
				// A missing column is added as a new attribute and the class is marked as modified
				// so that the column is added.
				dbClass.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
				DbAttribute dbattr = new DbAttribute(attr.getId(), DbMapping.getJdbcTypeByAttributeType(attr.getType()), dbClass);
				dbattr.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
				dbattr.setDbClass(dbClass);
				dbClass.AddAttribute(dbattr);
			}
		}
	}

	/**
	 * Compares model attributes of classes with data from database and
	 * calculates necessary changes
	 * 
	 * @param dbattr
	 *            - database attribute
	 * @param attr
	 *            - model attribute
	 */
	private boolean compareAttributes(DbAttribute dbattr, IAttributeDescriptor attr) {
		// compare types
		if (DbMapping.getJdbcTypeByAttributeType(attr.getType()) != dbattr.getType()) {
			// Model and column types are compared as JDBC type codes after mapping the model type.
			dbattr.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			return false;
		}

		// compare length, for the types whose column has one
		TypeDescriptor type = attr.getType();
		// Length counts only for these text-like types, so a model STRING of length 100 on a
		// column of length 50 marks the attribute as modified, while numeric lengths are never
		// compared.
		if ((type == TypeDescriptor.STRING || type == TypeDescriptor.EMAIL || type == TypeDescriptor.URL
				|| type == TypeDescriptor.USERNAME || type == TypeDescriptor.OBJECTID) && attr.getLength() != dbattr.getLength()) {
			dbattr.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			return false;
		}

		return true;
	}

	/**
	 * Compare model relation with data from database and calculates necessary
	 * changes
	 * 
	 * @param dbrel
	 *            - database relation
	 * @param rel
	 *            - model relation
	 */

	private void compareRelations(DbRelation dbrel, IRelationDescriptor rel) {
		// The exact form compares source with source and target with target; the second form
		// accepts the two classes swapped.
		boolean isClassesEqualExactly = getSourceClass(rel).getId().equals(dbrel.getSourceClass().getId())
				&& getTargetClass(rel).getId().equals(dbrel.getTargetClass().getId());
		boolean isClassesEqualNotExactly = getSourceClass(rel).getId().equals(dbrel.getTargetClass().getId())
				&& getTargetClass(rel).getId().equals(dbrel.getSourceClass().getId());

		// same classes, relation becomes a separate table
		if (isRelationSeparateTable(rel) && !dbrel.isManyToMany() && (isClassesEqualExactly || isClassesEqualNotExactly)) {
			// Same classes with a new many-to-many cardinality: the column in the target class
			// goes and the relation switches to its own table.
			dbrel.setUpdateType(DbUpdateType.SHOULD_RELATION_CHANGE_CARDINALITY);
			// Relies on the column attribute linked to this relation while reading; a relation
			// read only from an "ir_" table has none set here.
			dbrel.getAttr().setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
			dbrel.getTargetClass().setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			dbrel.setManyToMany(true);
		}

		// classes changed, relation becomes a separate table
		else if (isRelationSeparateTable(rel) && !dbrel.isManyToMany())
		{
			// Same switch to a separate table, but with different classes, so it is marked as a
			// plain modification.
			dbrel.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			dbrel.getAttr().setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
			dbrel.getTargetClass().setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			dbrel.setManyToMany(true);
		}
		// separate table replaced by an attribute in the target class
		else if (!isRelationSeparateTable(rel) && dbrel.isManyToMany()) {
			// A relation table that must become a column: a VARCHAR attribute is added to the
			// model target class and the old table is flagged for dropping.
			dbrel.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			DbClass trgtClass = DbRepositoryDescriptor.getInstance().getClass(getTargetClass(rel).getId());
			trgtClass.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
			DbAttribute dbattr = new DbAttribute(dbrel.generateAttrId(), Types.VARCHAR, trgtClass);
			dbattr.setRelation(dbrel);
			dbrel.setAttribute(dbattr);
			dbattr.setDbClass(trgtClass);
			dbattr.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
			trgtClass.AddAttribute(dbattr);
			dbrel.setDropTableFlag(true);
		}
		// many to one and one to one
		// relation with target and source, may be with changing of structure,
		// but changes only in classes
		// changing source or target atribute
		else if (!isRelationSeparateTable(rel)) {
			// source changing
			if (!getSourceClass(rel).getId().equals(dbrel.getSourceClass().getId())) {
				// The old column is found by its id across all classes, and the break leaves only
				// the attribute loop, so every class holding it is marked.
				String relId = dbrel.getAttr().getId();
				Iterator dbclsIt = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();

				// searching class containing source attribute for current
				// relation
				while (dbclsIt.hasNext()) {
					DbClass current = (DbClass) dbclsIt.next();
					Iterator attrIt = current.getAttrs().values().iterator();
					while (attrIt.hasNext()) {
						DbAttribute attr = (DbAttribute) attrIt.next();
						if (attr.getId().equals(relId)) {
							// class and attribute should be changed
							current.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
							attr.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
							// The column keeps its values under the new source, so it is marked
							// castable without a probe.
							attr.setCastStatus(true);
							break;
						}
					}
				}

			}
			// destination changing
			if (!getTargetClass(rel).getId().equals(dbrel.getTargetClass().getId())) {
				// When the target moves, each old column with this id is dropped, the matching id
				// being taken from the relation's column attribute.
				String relId = dbrel.getAttr().getId();
				Iterator dbclsIt = DbRepositoryDescriptor.getInstance().getClassDescriptor().values().iterator();

				// searching classes containing the relation attribute, which is dropped
				while (dbclsIt.hasNext()) {
					DbClass current = (DbClass) dbclsIt.next();
					Iterator attrIt = current.getAttrs().values().iterator();
					while (attrIt.hasNext()) {
						DbAttribute attr = (DbAttribute) attrIt.next();
						if (attr.getId().equals(relId)) {
							current.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
							attr.setUpdateType(DbUpdateType.SHOULD_BE_DELETED);
							break;
						}
					}
				}

			}
			// The new target and all its subclasses then get the column, skipping any class that
			// already has an attribute with that id.
			DbClass trgtClass = DbRepositoryDescriptor.getInstance().getClass(getTargetClass(rel).getId());

			boolean isPresent;
			// adding attributes in new target and all its children
			Iterator subIt = getAllChildsAndSelf(trgtClass).iterator();
			while (subIt.hasNext()) {
				DbClass dbcls = (DbClass) subIt.next();
				String relId = dbrel.getAttr().getId();
				Iterator attrIt = dbcls.getAttrs().values().iterator();
				isPresent = false;
				while (attrIt.hasNext()) {
					DbAttribute attr = (DbAttribute) attrIt.next();
					if (attr.getId().equals(relId)) {
						isPresent = true;
						break;
					}
				}
				if (!isPresent) {
					dbcls.setUpdateType(DbUpdateType.SHOULD_BE_MODIFIED);
					DbAttribute dbattr = new DbAttribute(dbrel.generateAttrId(), Types.VARCHAR, dbcls);
					dbattr.setRelation(dbrel);
					dbattr.setDbClass(dbcls);
					dbattr.setUpdateType(DbUpdateType.SHOULD_BE_CREATED);
					dbcls.AddAttribute(dbattr);
				}
			}
			return;
		}

	}

	/**
	 * Checks wherever this is one to many or many to many relation
	 */

	public static boolean isRelationSeparateTable(IRelationDescriptor rel) {
		// True only when both roles allow more than one object, the case that needs its own table.
		if ((rel.getRoleA().getCardinality() == RoleCardinality.MANY || rel.getRoleA().getCardinality() == RoleCardinality.ONE_OR_MORE)
				&& (rel.getRoleB().getCardinality() == RoleCardinality.MANY || rel.getRoleB().getCardinality() == RoleCardinality.ONE_OR_MORE)) {
			return true;
		}
		return false;

	}

	/**
	 * Checks wherever this is one to one relation
	 */

	public static boolean isRelationOne2One(IRelationDescriptor rel) {
		// True only when neither role allows more than one object.
		if ((rel.getRoleA().getCardinality() == RoleCardinality.EXACTLY_ONE || rel.getRoleA().getCardinality() == RoleCardinality.ZERO_OR_ONE)
				&& (rel.getRoleB().getCardinality() == RoleCardinality.EXACTLY_ONE || rel.getRoleB().getCardinality() == RoleCardinality.ZERO_OR_ONE)) {
			return true;
		}
		return false;
	}

	/**
	 * Gets relation source
	 */

	public static DbClass getSourceClass(IRelationDescriptor rel) {
		// The source is role A only when A allows at most one object and B allows many; otherwise
		// it is role B, so A EXACTLY_ONE with B MANY gives source A and target B.
		int rcA = rel.getRoleA().getCardinality();
		int rcB = rel.getRoleB().getCardinality();
		if ((rcA == RoleCardinality.ZERO_OR_ONE || rcA == RoleCardinality.EXACTLY_ONE) && (rcB == RoleCardinality.ONE_OR_MORE || rcB == RoleCardinality.MANY)) {
			return DbRepositoryDescriptor.getInstance().getClass((rel.getRoleA().getClassDescriptor().getId()));
		} else {
			return DbRepositoryDescriptor.getInstance().getClass((rel.getRoleB().getClassDescriptor().getId()));
		}

	}

	/**
	 * Gets relation target
	 */

	public static DbClass getTargetClass(IRelationDescriptor rel) {
		// Mirrors getSourceClass: whichever role is not the source is the target, and the relation
		// column is added to that class.
		int rcA = rel.getRoleA().getCardinality();
		int rcB = rel.getRoleB().getCardinality();
		if ((rcA == RoleCardinality.ZERO_OR_ONE || rcA == RoleCardinality.EXACTLY_ONE) && (rcB == RoleCardinality.ONE_OR_MORE || rcB == RoleCardinality.MANY)) {
			return DbRepositoryDescriptor.getInstance().getClass((rel.getRoleB().getClassDescriptor().getId()));
		} else {
			return DbRepositoryDescriptor.getInstance().getClass((rel.getRoleA().getClassDescriptor().getId()));
		}

	}

	/**
	 * Smallest parent of 2 classes
	 */

	private DbClass getCommonParentClass(String src1, String src2) {
		// Walks each ancestor of the first class, itself included, against the full ancestor chain
		// of the second; the first id match wins, and null means no shared ancestor or an id
		// unknown to the model.
		IClassDescriptor temp, cd1 = rpDescriptor.getClassDescriptorById(src1), cd2 = rpDescriptor.getClassDescriptorById(src2);
		while (cd1 != null) {
			temp = cd2;
			while (temp != null) {
				if (cd1.getId().equals(temp.getId())) {
					return DbRepositoryDescriptor.getInstance().getClass(cd1.getId());
				}
				temp = temp.getParent();
			}
			cd1 = cd1.getParent();
		}
		return null;
	}

	/**
	 * Collects the given class and all its sub classes
	 */
	private Collection getAllChildsAndSelf(DbClass parent) {
		// The parent is added first; isSubClass starts from a class's own parent, so the parent is
		// not added twice.
		Collection result = new ArrayList();
		result.add(parent);
		Collection allClasses = DbRepositoryDescriptor.getInstance().getClassDescriptor().values();
		Iterator it = allClasses.iterator();
		while (it.hasNext()) {
			DbClass current = (DbClass) it.next();
			if (isSubClass(parent, current)) {
				result.add(current);
			}
		}
		return result;
	}

	/**
	 * Checks wherever one class is the sub class if another
	 */
	private boolean isSubClass(DbClass parent, DbClass child) {
		// Follows the model parent chain, so a class absent from the model is never a subclass and
		// a class is never its own subclass.
		IClassDescriptor cd = rpDescriptor.getClassDescriptorById(child.getId());
		if (cd != null) {
			while (cd.getParent() != null) {
				cd = cd.getParent();
				if (cd.getId().equals(parent.getId())) {
					return true;
				}
			}
		}
		return false;
	}

}
