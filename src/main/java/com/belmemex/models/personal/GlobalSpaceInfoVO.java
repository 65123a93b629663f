/*
 * Plain data holder made only of public mutable fields, with no logic.
 */
package com.belmemex.models.personal;

import com.belmemex.models.base.AObjectVO;
import com.belmemex.repository.LongBinaryItem;

import java.util.Collection;

/**
 * Value holder whose fields mirror GlobalSpaceInfo's property keys, plus its nested web
 * applications.
 */
public class GlobalSpaceInfoVO extends AObjectVO {
	public String databaseHost;
	public String databaseName;
	public String databasePass;
	public String databaseUser;
	public LongBinaryItem deploymentPackage;
	public String description;
	public String modelName;
	public String modelVersion;
	public String modelProvider;
	public String name;
	public String ownerAccountId;
	public String ownerPeerId;
	public String ownerFullName;
	/**
	 * A Boolean, so it may be null, and unboxing a null throws NullPointerException.
	 */
	public Boolean isDefault;
	/**
	 * A raw collection; a WebApplicationVO points back here through gsByNestedApplication, so a
	 * graph filled on both ends is cyclic.
	 */
	public Collection appByNestedApplication;
}
