/*
 * GlobalSpaceInfo describes a space as a schema object. It stores database host, name, user and
 * password, model name, version and provider, a description, and a deployment package stored as a
 * LongBinaryItem. It also carries owner ids, an owner name and a default flag in the same keyed
 * storage. It holds WebApplication objects through the NestedApplication relation under role
 * "app", and WebApplication reads the space back under role "gs".
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObject;
import com.belmemex.repository.LongBinaryItem;

import java.io.File;

public class GlobalSpaceInfo extends AObject {

	/** Schema class constructor */
	public static com.belmemex.models.personal.GlobalSpaceInfo newGlobalSpaceInfoInstance(com.belmemex.objectmanager.IConnection connParam) {
		return (com.belmemex.models.personal.GlobalSpaceInfo) connParam.newObjectInstance(GlobalSpaceInfo.class);
	}

	/** Schema Class Basic Operation - getter & setter */
	public String getDatabaseHost() { return (String)getProperty("databaseHost"); }
	public String getDatabaseName() { return (String)getProperty("databaseName"); }
	public String getDatabasePass() { return (String)getProperty("databasePass"); }
	public String getDatabaseUser() { return (String)getProperty("databaseUser"); }
	public LongBinaryItem getDeploymentPackage() { return (LongBinaryItem)getProperty("deploymentPackage"); }
	public String getDescription() { return (String)getProperty("description"); }
	public String getModelName() { return (String)getProperty("modelName"); }
	public String getModelVersion() { return (String)getProperty("modelVersion"); }
	public String getModelProvider() { return (String)getProperty("modelProvider"); }
	public String getName() { return (String)getProperty("name"); }

	public void setDatabaseHost(String databasehost) { setProperty("databaseHost", databasehost); }
	public void setDatabaseName(String databasename) { setProperty("databaseName", databasename); }
	public void setDatabasePass(String databasepass) { setProperty("databasePass", databasepass); }
	public void setDatabaseUser(String databaseuser) { setProperty("databaseUser", databaseuser); }
	public void setDeploymentPackage(LongBinaryItem deploymentpackage) { setProperty("deploymentPackage", deploymentpackage); }
	/**
	 * Wraps the file into a new LongBinaryItem, passing the name first and the file second. It
	 * stores the result under the same deploymentPackage key as the other overload, so either
	 * overload replaces the value the other wrote.
	 */
	public void setDeploymentPackage(File file, String fileName) { setProperty("deploymentPackage", new LongBinaryItem(fileName, file)); }
	public void setDescription(String description) { setProperty("description", description); }
	public void setModelName(String modelname) { setProperty("modelName", modelname); }
	public void setModelVersion(String modelversion) { setProperty("modelVersion", modelversion); }
	public void setModelProvider(String modelprovider) { setProperty("modelProvider", modelprovider); }
	public void setName(String name) { setProperty("name", name); }

	/** Schema Class Relationship Operation - getter & removeOne & addOne */
	public java.util.Collection getAppByNestedApplication() { return getObjectsByRelation("NestedApplication", "app"); }
	/**
	 * Adds under role "app"; WebApplication.getGsByNestedApplication sees this space from the
	 * other end.
	 */
	public void addAppByNestedApplication(WebApplication object) { addObjectByRelation("NestedApplication", "app", object); }
	public void removeAppByNestedApplication(WebApplication object) { removeObjectByRelation("NestedApplication", "app", object); }
	
	/**
	 * Owner data is kept as plain string properties rather than relations, so it holds ids and a
	 * name, not links to Account or Peer objects.
	 */
	public void setOwnerAccountId(String ownerAccountId){
		setProperty("ownerAccountId", ownerAccountId);
	}
	
	public String getOwnerAccountId(){
		return (String)getProperty("ownerAccountId");
	}
	
	public void setOwnerPeerId(String ownerPeerId){
		setProperty("ownerPeerId", ownerPeerId);
	}
	
	public String getOwnerPeerId(){
		return (String)getProperty("ownerPeerId");
	}
	
	public void setOwnerFullName(String ownerFullName){
		setProperty("ownerFullName", ownerFullName);
	}
	
	public String getOwnerFullName(){
		return (String)getProperty("ownerFullName");
	}
	
	/**
	 * Boxes the primitive before storing, so after this call the property holds TRUE or FALSE,
	 * never null.
	 */
	public void setIsDefault(boolean b){
		setProperty("isDefault", new Boolean(b));
	}
	
	/**
	 * A null value reads as false, so a space never marked and one marked false look the same to
	 * callers.
	 */
	public boolean getIsDefault(){
		Boolean value = (Boolean)getProperty("isDefault");
		return value != null ? value.booleanValue() : false;
	}
}
