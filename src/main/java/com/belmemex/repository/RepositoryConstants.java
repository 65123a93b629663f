/*
 * Shared constants for the repository descriptors, which use them without qualification. They
 * cover the codes for the three storage kinds, directory names and file extensions used to build
 * paths, and the XML element, attribute and value names used to load and save descriptors. They
 * also hold default names for new elements and manifest header names.
 */
package com.belmemex.repository;

public interface RepositoryConstants {
	public static final String REPOSITORY_IMAGE_LISTNAME = "REPOSITORY_IMAGE_LIST";
	/**
	 * Codes compared against the repository file type to choose between reading from a jar, from
	 * files under the repository path, or from class-loader resources.
	 */
	public static final int JAR_TYPE = 0;
	public static final int XML_TYPE = 1;
	public static final int RUNTIME_TYPE = 2;
	/**
	 * Read from the JVM system properties when the interface is initialised.
	 */
	public static final String FILE_SEPARATOR = System.getProperties().getProperty("file.separator");
	public static final String VO_SUFFIX = "VO";
	public static final String SYSTEM_PREFIX = "S_";
	public static final String TAG_PREFIX = "TAG_";
	
	/**
	 * Directory names joined with "/" into paths such as "<path>/model/reports/<name>.xml". The
	 * reports name also forms dotted full names such as "a.b.reports.Sales".
	 */
	public static final String MODEL_DIR = "model";
	public static final String REPORTS_DIR = "reports";
	public static final String FORMS_DIR = "forms";
	public static final String IMAGES_DIR = "images";
	public static final String BINARY_DIR = "bin";
	public static final String SOURCE_DIR = "src";
	public static final String BUSINESS_MODEL_FILE_NAME = "bm.xml";
	public static final String BUSINESS_MODEL_CONFIG_NAME = "BusinessModelName.config";
	public static final String MODELS_PACKAGE_NAME = "";
	public static final String MODELS_FOLDERS_NAME = "";
	public static final String MODELS_FILE_NAME = BUSINESS_MODEL_FILE_NAME;
	public static final String STRING_RESOURCE_NAME = "StringResource";
	public static final String ICEBERG_DIR = "";
	public static final String MODELS_DIR = "";
	
	/**
	 * The dotted name and the version string of the base model.
	 */
	public static final String BASE_BUSINESS_MODEL_NAME = "com.belmemex.models.base";
	public static final String BASE_BUSINESS_MODEL_DIR = "com\\collanos\\models\\base";
	public static final String BASE_BUSINESS_MODEL_VERSION = "1.0.0";
	
	public static final String IMAGFE_FILE_NAME = "image";
	
	/**
	 * Suffixes appended to a descriptor name to form file names, for example "Sales" plus ".java"
	 * gives "Sales.java".
	 */
	public static final String PROPERTY_FILE_EXTENSION = ".properties";
	public static final String CLASS_FILE_EXTENSION = ".class";
	public static final String JAVA_FILE_EXTENSION = ".java";
	public static final String JAR_FILE_EXTENSION = ".jar";
	public static final String XML_FILE_EXTENSION = ".xml";
	public static final String JASPER_FILE_EXTENSION = ".jasper";
	
	/**
	 * XML element names returned by getTagName; the report descriptor uses "report" and the role
	 * descriptor uses "role".
	 */
	public static final String TAG_BM = "repositoryDescriptor";
	public static final String TAG_CLASS = "class";
	public static final String TAG_ATTRIBUTE = "attribute";
	public static final String TAG_ENUM = "enum";
	public static final String TAG_ENUMVALUE = "enum-value";
	public static final String TAG_REPORT = "report";
	public static final String TAG_LANGUAGE = "language";
	public static final String TAG_FORM = "form";
	public static final String TAG_FORM_PAGE = "form-page";
	public static final String TAG_ATTR_REF = "attribute-ref";
	public static final String TAG_FORM_CODE = "form-code";
	public static final String TAG_IMAGE = "image";
	public static final String TAG_IMAGELIST = "imagelist";
	public static final String TAG_METHODS = "methods";
	public static final String TAG_ROLE = "role";
	public static final String TAG_ROLE_A = "role-a";
	public static final String TAG_ROLE_B = "role-b";
	public static final String TAG_RELATION = "relation";
	public static final String TAG_IMPORT = "import";
	public static final String TAG_PERMISSION = "permission";
	public static final String TAG_PERMISSIONOPERATION = "permission-item";

	/**
	 * XML attribute names. The role descriptor writes "class-name", "cardinality" and
	 * "auto-delete" with these.
	 */
	public static final String ATTR_NAME = "name";
	public static final String ATTR_CAPTION = "caption";
	public static final String ATTR_LANGUAGE = "language";
	public static final String ATTR_ID = "id";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_ENUM = "enum";
	public static final String ATTR_LENGTH = "length";
	public static final String ATTR_ORDER = "order";
	public static final String ATTR_ICON_8 = "icon8";
	public static final String ATTR_ICON_16 = "icon16";
	public static final String ATTR_ICON_32 = "icon32";
	public static final String ATTR_ISSYSTEM = "issystem";
	public static final String ATTR_REQUIRED = "required";

	public static final String ATTR_CARDINALITY = "cardinality";
	public static final String ATTR_AUTODELETE = "auto-delete";
	public static final String ATTR_PARENTNAME = "parent-name";
	public static final String ATTR_CLASSNAME = "class-name";
	public static final String ATTR_FILENAME = "file-name";
	public static final String ATTR_VERSION = "version";
	public static final String ATTR_PROVIDER = "provider";
	public static final String ATTR_DIRECTION = "direction";

	/**
	 * Attribute values. When auto-delete is loaded, only an exact "true" switches the flag on.
	 */
	public static final String VALUE_DESIGNED = "designed";
	public static final String VALUE_STRIPE = "stripe";
	public static final String VALUE_EMBEDDED = "embedded";
	public static final String VALUE_TRUE = "true";
	public static final String VALUE_FALSE = "false";

	/**
	 * Default names for newly created model elements of each kind.
	 */
	public static final String DEFAULT_CLASS_NAME = "NewClass";
	public static final String DEFAULT_ENUM_NAME = "NewEnum";
	public static final String DEFAULT_REPORT_NAME = "NewReport";
	public static final String DEFAULT_FORM_NAME = "NewForm";
	public static final String DEFAULT_ATTRIBUTE_NAME = "NewAttribute";
	public static final String DEFAULT_ENUMVALUE_NAME = "NewEnumValue";
	public static final String DEFAULT_PERMISSION_NAME = "NewPermission";
	public static final String DEFAULT_PERMISSIONOPERATION_NAME = "NewPermissionItem";
	
	/**
	 * Manifest attribute names. The first four are the standard jar manifest headers; the last
	 * three are custom "X-" headers.
	 */
	public static final String MANIFEST_CREATED_BY = "Created-By";
	public static final String MANIFEST_IMPLEMENTATION_TITLE = "Implementation-Title";
	public static final String MANIFEST_IMPLEMENTATION_VERSION = "Implementation-Version";
	public static final String MANIFEST_IMPLEMENTATION_VENDOR = "Implementation-Vendor";
	public static final String MANIFEST_X_COLLANOSHEADMODELNAME = "X-BelmemexHeadModelName";
	public static final String MANIFEST_X_COLLANOSHEADMODELVERSION = "X-BelmemexHeadModelVersion";
	public static final String MANIFEST_X_COLLANOSHEADMODELPROVIDER = "X-BelmemexHeadModelProvider";
	
}
