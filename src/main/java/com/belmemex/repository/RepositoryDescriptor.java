package com.belmemex.repository;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.util.JarLoader;
import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Repository descriptor implementation class. This node is semantic root node
 * of business model document. A business model can be loaded from an xml
 * file, from a jar archive or from the class path. Only models loaded from an
 * xml file are editable.
 */
public class RepositoryDescriptor extends FullNamedDescriptor implements EntityResolver {

    /**
     * Logger for this component.
     * 
     */
    private final static Log log =
            LogService.getLog(RepositoryDescriptor.class);

    static {
        // Crimson (on the class path for XmlDocument) registers itself as the JAXP parser. Its DOM
        // breaks the JDK transformer in save() and JasperReports' template parsing, so the JDK's
        // parsers are chosen unless a caller chose others.
        if (System.getProperty("javax.xml.parsers.SAXParserFactory") == null)
            System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
        if (System.getProperty("javax.xml.parsers.DocumentBuilderFactory") == null)
            System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
    }

    /**
     * Repository descriptor factory method. Loads model informacion from class
     * path resource and creates new instance of RepositoryDescriptor object.
     * 
     * @return new instance of RepositoryDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public static RepositoryDescriptor create(ClassLoader classLoader)
            throws RepositoryException {

        RepositoryDescriptor repositoryDescriptor = null;

        InputStream istream =
                classLoader.getResourceAsStream(BUSINESS_MODEL_CONFIG_NAME);
        try {
            // The file content, decoded with the platform charset and trimmed of surrounding
            // whitespace and line breaks, becomes the model name.
            if (istream != null && istream.available() > 0) {
                byte data[] = new byte[istream.available()];
                istream.read(data);
                repositoryDescriptor =
                        create(classLoader, new String(data).trim());
                istream.close();
                return repositoryDescriptor; 
            } else {
                throw RepositoryException
                .generate("ERROR_OPEN_BUSINESS_MODEL");
            }
        } catch (IOException iex) {
            throw RepositoryException.generate(
                    "ERROR_OPEN_BUSINESS_MODEL", iex
                    .getLocalizedMessage());
        }
    }

    /**
     * Repository descriptor factory method. Loads model informacion from class
     * path resource and creates new instance of RepositoryDescriptor object.
     * 
     * @param modelName
     *            model name. Use 'package naming' style
     * 
     * @return new instance of RepositoryDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public static RepositoryDescriptor create(ClassLoader classLoader,
            String modelName) throws RepositoryException {

        RepositoryDescriptor repositoryDescriptor = new RepositoryDescriptor();
        repositoryDescriptor.classLoader = classLoader;
        // Must be set before load runs. load(Element) checks fileType 2 to decide on the implicit
        // base import, and it uses classLoader to create that import.
        repositoryDescriptor.fileType = RUNTIME_TYPE;

        // The dotted model name is turned into a resource path, for example "com.x.m" gives
        // "com/x/m/bm.xml".
        InputStream istream =
                classLoader.getResourceAsStream(new StringBuffer(modelName
                        .replace('.', '/')).append("/")
                        .append(BUSINESS_MODEL_FILE_NAME).toString());

        try {
            // A missing resource and an empty one both end in the same ERROR_OPEN_BUSINESS_MODEL
            // error.
            if (istream != null && istream.available() > 0) {
                try {
                    repositoryDescriptor.load(new InputSource(istream));
                } finally {
                    istream.close();
                }
            } else {
                throw RepositoryException
                    .generate("ERROR_OPEN_BUSINESS_MODEL");
            }
        } catch (IOException iex) {
            throw RepositoryException.generate(
                    "ERROR_OPEN_BUSINESS_MODEL", iex
                            .getLocalizedMessage());
        }

        return repositoryDescriptor;
    }

    /**
     * Repository descriptor factory method. Loads model informacion from
     * specified repository and creates new instance of RepositoryDescriptor
     * object.
     * 
     * @param repositoryPathName
     *            the filename. The filename may be ended by ".xml" or ".jar"
     * 
     * @return new instance of RepositoryDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public static RepositoryDescriptor create(String repositoryPathName)
            throws RepositoryException {

        RepositoryDescriptor repositoryDescriptor = new RepositoryDescriptor();
        repositoryDescriptor.fileName = repositoryPathName;

        if (repositoryPathName != null) {
            // The path must be longer than the four extension characters. ".xml" alone is
            // rejected, while "a.xml" (length 5) passes with extension ".xml".
            if (repositoryPathName.length() > 4) {

                char data[] = new char[4];
                repositoryPathName.getChars(repositoryPathName.length() - 4,
                        repositoryPathName.length(), data, 0);
                String extName = new String(data);

                // Extension matching ignores case, so "MODEL.JAR" is loaded as a jar. Anything
                // other than .jar or .xml is rejected before any file is opened.
                if (extName.toLowerCase().equals(".jar")) {
                    repositoryDescriptor
                            .setFileType(JAR_TYPE);
                } else if (extName.toLowerCase().equals(".xml")) {
                    repositoryDescriptor
                            .setFileType(XML_TYPE);
                } else {
                    throw RepositoryException
                            .generate("INVALID_BUSINESS_MODEL_EXTENSION");
                }

                if (repositoryDescriptor.getFileType() == XML_TYPE) {
                    try {
                        FileInputStream istream = new FileInputStream(
                                repositoryPathName);
                        try {
                            repositoryDescriptor.load(new InputSource(istream));
                        } finally {
                            try {
                                istream.close();
                            } catch (IOException e) {
                            }
                        }
                        // xml models are shared per name and version through ProjectHash. If the
                        // same model is already registered, the cached instance is returned and
                        // the one just parsed is discarded. Edits made through either reference
                        // therefore act on one object.
                        if (!ProjectHash.containsProject(repositoryDescriptor
                                .getName(), repositoryDescriptor.getVersion())) {
                            ProjectHash.putProject(repositoryDescriptor);
                        } else {
                            repositoryDescriptor = ProjectHash.getProject(
                                    repositoryDescriptor.getName(),
                                    repositoryDescriptor.getVersion());
                        }
                    } catch (FileNotFoundException e) {
                        if (log.isDebugEnabled()) {
                            log.debug("Load model from xml failed.", e);
                        }
                        throw RepositoryException.generate(
                                "INVALID_BUSINESS_MODEL", e
                                        .getLocalizedMessage());
                    }

                } else if (repositoryDescriptor.getFileType() == JAR_TYPE) {
                    JarLoader jarLoader = new JarLoader(repositoryPathName);

                    String pName = null;
                    try {
                        // A jar must carry BusinessModelName.config holding the dotted model name.
                        // Dots become slashes, so "com.x.m" leads to the entry "com/x/m/bm.xml".
                        // Jar models are not registered in ProjectHash.
                        if (jarLoader.containsResource(BUSINESS_MODEL_CONFIG_NAME)) {

                            byte configData[] = jarLoader
                                    .getResource(BUSINESS_MODEL_CONFIG_NAME);
                            pName = new String(configData).trim();

                            pName = pName.replace('.', '/');

                            ByteArrayInputStream istream = new ByteArrayInputStream(
                                    jarLoader.getResource(new StringBuffer(
                                            pName).append("/").append(
                                            BUSINESS_MODEL_FILE_NAME).toString()));

                            repositoryDescriptor.load(new InputSource(istream));

                            istream.close();
                        } else {
                            throw RepositoryException
                                    .generate("INVALID_BUSINESS_MODEL");
                        }
                    } catch (IOException iex) {
                        throw RepositoryException.generate(
                                "ERROR_OPEN_BUSINESS_MODEL",
                                iex.getLocalizedMessage());
                    }
                }

            } else {
                throw RepositoryException
                        .generate("INVALID_BUSINESS_MODEL_FILENAME");
            }
        } else {
            throw RepositoryException
                    .generate("INVALID_BUSINESS_MODEL_FILENAME");
        }

        return repositoryDescriptor;
    }

    /**
     * Repository descriptor factory method. Creates empty new instance of
     * RepositoryDescriptor object for new repository.
     * 
     * @return new instance of RepositoryDescriptor
     * 
     * @param repositoryName
     *            repository name
     * @param directory
     *            directory for storing repository
     */
    public static RepositoryDescriptor create(String repositoryName,
            String directory) {

        RepositoryDescriptor repositoryDescriptor = new RepositoryDescriptor();
        repositoryDescriptor.name = repositoryName;
        // xml type plus the file name set below make the new model writable.
        repositoryDescriptor
                .setFileType(XML_TYPE);
        repositoryDescriptor.setProjectDirectory(directory);

        repositoryDescriptor.defaultLanguage = new LanguageDescriptor(
                repositoryDescriptor);
        repositoryDescriptor.defaultLanguage.name = Locale.ENGLISH
                .getLanguage();
        repositoryDescriptor.languages.put(repositoryDescriptor.defaultLanguage.name,
                repositoryDescriptor.defaultLanguage);
        ImageListDescriptor globalImageList = new ImageListDescriptor(repositoryDescriptor);
        globalImageList.name = REPOSITORY_IMAGE_LISTNAME;
        repositoryDescriptor.imageLists.put(globalImageList.name, globalImageList);
        try {
            // setCaption calls markModified, so a freshly created model already reports
            // isModified() as true. A caption failure is ignored and the model is still returned.
            repositoryDescriptor.setCaption(repositoryDescriptor.name);
        } catch (RepositoryException e) {
        }

        return repositoryDescriptor;
    }

    /**
     * Map of all currently defined as business class implementation objects.
     * Key of this map is full name of the classDescriptor. This map clears and
     * refreshes every time when {@link #load(Element) load()} mthod is invoken.
     * Maps class full name as key and class descriptor as value
     * 
     */
    private HashMap classes = new HashMap();

    /**
     * Map of all currently imports models.
     * 
     */
    private HashMap importsMap = new HashMap();

    /**
     * Map of all currently defined as enum implementation objects. Key of this
     * map is full name of the enumDescriptor. This map clears and refreshes
     * every time when {@link #load(Element) load()} mthod is invoken. Maps enum
     * full name as key and enum descriptor as value
     * 
     */
    private HashMap enums = new HashMap();

    /**
     * Map of all currently defined as relation implementation objects. Key of
     * this map is full name of the relationDescriptor. This map clears and
     * refreshes every time when {@link #load(Element) load()} mthod is invoken.
     * Maps relation full name as key and relation descriptor as value
     * 
     */
    private HashMap relations = new HashMap();

    /**
     * Map of all currently defined as report implementation objects. Key of
     * this map is full name of the reportDescriptor. This map clears and
     * refreshes every time when {@link #load(Element) load()} mthod is invoked.
     * Maps report full name as key and report descriptor as value
     * 
     */
    private HashMap reports = new HashMap();

    /**
     * Map of all currently defined as permission implementation objects. Key of
     * this map is the permission name. This map clears and refreshes every
     * time when {@link #load(Element) load()} mthod is invoked. Maps
     * permission name as key and permission descriptor as value
     * 
     */
    private HashMap permissions = new HashMap();

    /**
     * Map of all currently defined as component languages. Key of this map is
     * language name. This map clears and refreshes every time when
     * {@link #load(Element) load()} mthod is invoken. Maps language name as key
     * and language descriptor as value
     * 
     */
    private HashMap languages = new HashMap();

    /**
     * Modified items map. Map of all currently defined as modified items keys
     * of this hash maps are modified items themselves. Maps modified item as
     * key and itself as value
     * 
     * 
     */
    private HashMap modifiedItemsMap = new HashMap();

    /**
     * Set of string resources
     * 
     */
    private Map stringResourceMap = new HashMap();

    /**
     * Set of modified listeners
     * 
     */
    private Vector modifiedListeners = new Vector();

    /**
     * Business model provider
     * 
     */
    private String provider;

    /**
     * Default language
     * 
     */
    private LanguageDescriptor defaultLanguage;

    /**
     * Business model version
     * 
     */
    protected String version = "1.0.0";

    /**
     * Repository class loader
     * 
     */
    private ClassLoader classLoader;

    /**
     * Temporary files list
     * 
     */
    private List temporaryFilesList = new ArrayList();

    /**
     * Image list map
     * 
     * 
     */
    private HashMap imageLists = new HashMap();

    /**
     * File name - physical location of the repository file
     * 
     */
    private String fileName;

    /**
     * Project type: 0 - jar archive, 1 - xml file, 2 - class path
     * 
     */
    private int fileType = -1;

    /**
     * Class constructor
     * 
     */
    private RepositoryDescriptor() {
        // Private, so instances come only from the create factories.
        super();
    }

    /**
     * Adds new business class to this repository with "NewClass<class ordinal>"
     * unique name.
     * 
     * @return new instance of ClassDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public ClassDescriptor addClass() throws RepositoryException {
        // Probes NewClass1, NewClass2 and so on, and uses the first free full name.
        int i = 1;
        while (containsClassDescriptor(createFullName(new String(new StringBuffer(
                "NewClass").append(i).toString())))) {
            i++;
        }
        return this.addClass(new String(new StringBuffer("NewClass").append(i)
                .toString()));
    }

    /**
     * Adds new business class to this repository
     * 
     * @param className
     *            class name
     * 
     * @return new instance of ClassDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public ClassDescriptor addClass(String className) throws RepositoryException {
        // Does no existence check. An existing class under the same full name is replaced, so
        // checkName should be called first to reject clashes.
        ClassDescriptor classDescriptor = new ClassDescriptor(this);
        classDescriptor.setName(className);
        classDescriptor.setCaption(className);
        classes.put(createFullName(classDescriptor.getName()), classDescriptor);
        markModified(this);
        return classDescriptor;
    }

    /**
     * Adds a model on which the current model depends.
     * 
     * @param repositoryDescriptor
     *            model
     */
    public void addDependModel(RepositoryDescriptor repositoryDescriptor) {
        if (repositoryDescriptor != null) {
            ImportDescriptor importDescriptor = new ImportDescriptor(
                    repositoryDescriptor.getName(), repositoryDescriptor
                            .getVersion());
            this.importsMap.put(importDescriptor, repositoryDescriptor);
        }
    }

    /**
     * Adds new business enum to this repository with "NewEnum<enum ordinal>"
     * unique name.
     * 
     * @return new instance of EnumDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public EnumDescriptor addEnum() throws RepositoryException {
        int i = 1;
        while (containsEnumDescriptor(createFullName(new String(new StringBuffer(
                "NewEnum").append(i).toString())))) {
            i++;
        }
        return this.addEnum(new String(new StringBuffer("NewEnum").append(i)
                .toString()));
    }

    /**
     * Adds new business enum to this repository
     * 
     * @param enumName
     *            enum name
     * 
     * @return new instance of EnumDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public EnumDescriptor addEnum(String enumName) throws RepositoryException {
        EnumDescriptor enumDescriptor = new EnumDescriptor(this);
        enumDescriptor.setName(enumName);
        enumDescriptor.setCaption(enumName);
        enums.put(createFullName(enumDescriptor.getName()), enumDescriptor);
        markModified(this);
        return enumDescriptor;
    }

    /**
     * Adds new business image list to this repository
     * 
     * 
     * @param imageListName
     *            image list name
     * 
     * @return new instance of ImageListDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public ImageListDescriptor addImageList(String imageListName)
            throws RepositoryException {
        if (containsImageListDescriptor(imageListName)) {
            throw RepositoryException.generate(
                    "IMAGELIST_EXIST", new String[] {
                            imageListName,
                            getRepositoryDescriptor().getName() });
        }
        ImageListDescriptor imageListDescriptor = new ImageListDescriptor(this);
        imageListDescriptor.setName(imageListName);
        imageLists.put(imageListDescriptor.getName(), imageListDescriptor);
        markModified(this);
        return imageListDescriptor;
    }

    /**
     * Adds new language to this repository
     * 
     * @param languageName
     *            language name
     * 
     * @return new instance of LanguageDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public LanguageDescriptor addLanguage(String languageName)
            throws RepositoryException {
        LanguageDescriptor languageDescriptor = new LanguageDescriptor(this);
        languageDescriptor.setName(languageName);
        languages.put(languageDescriptor.getName(), languageDescriptor);
        markModified(this);
        return languageDescriptor;
    }

    /**
     * Adds new modified listener
     * 
     * @param listener
     *            listener
     */
    public void addModifiedListener(IModifiedListener listener) {
        this.modifiedListeners.add(listener);
    }

    /**
     * Adds new permission to this repository with "NewPermission<permission
     * ordinal>" unique name.
     * 
     * @return new instance of PermissionDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public PermissionDescriptor addPermission() throws RepositoryException {
        int i = 1;
        // Permission names are probed without the model prefix because permissions are keyed by
        // plain name.
        while (containsPermissionDescriptor(new String(new StringBuffer(
                "NewPermission").append(i).toString()))) {
            i++;
        }
        return this.addPermission(new String(new StringBuffer("NewPermission")
                .append(i).toString()));
    }

    /**
     * Adds new permission to this repository
     * 
     * @param permissionName
     *            permission name
     * 
     * @return new instance of PermissionDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public PermissionDescriptor addPermission(String permissionName)
            throws RepositoryException {
        if (containsPermissionDescriptor(permissionName)) {
            throw RepositoryException.generate(
                    "PERMISSION_EXIST", new String[] {
                            permissionName,
                            getRepositoryDescriptor().getName() });
        }
        PermissionDescriptor permissionDescriptor = new PermissionDescriptor(
                this);
        permissionDescriptor.setName(permissionName);
        permissionDescriptor.setCaption(permissionName);
        permissions.put(permissionDescriptor.getName(), permissionDescriptor);
        markModified(this);
        return permissionDescriptor;
    }

    /**
     * Adds new relation to this repository
     * 
     * @param classDescriptorA
     *            source class
     * @param classDescriptorB
     *            target class
     * 
     * @return new instance of RelationDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public RelationDescriptor addRelation(ClassDescriptor classDescriptorA,
            ClassDescriptor classDescriptorB) throws RepositoryException {
        RelationDescriptor relationDescriptor = new RelationDescriptor(this);
        RoleDescriptor roleA = new RoleDescriptor(relationDescriptor);
        RoleDescriptor roleB = new RoleDescriptor(relationDescriptor);
        roleA.setName("roleA");
        roleA.setSourceClass(classDescriptorA);
        roleB.setName("roleB");
        roleB.setSourceClass(classDescriptorB);
        // The proposal is the two class names joined, for example "OrderItem". On a clash a
        // counter is appended: "OrderItem1", "OrderItem2", and so on.
        String nameProposal = new StringBuffer(String.valueOf(classDescriptorA
                .getName())).append(classDescriptorB.getName()).toString();
        int i = 0;
        while (containsRelationDescriptor(nameProposal)) {
            i++;
            nameProposal = new StringBuffer(String.valueOf(classDescriptorA
                    .getName())).append(classDescriptorB.getName()).append(i)
                    .toString();
        }
        relationDescriptor.setName(nameProposal);
        relationDescriptor.setRoleA(roleA);
        relationDescriptor.setRoleB(roleB);
        relations.put(createFullName(relationDescriptor.getName()),
                relationDescriptor);
        return relationDescriptor;
    }

    /**
     * Adds new report to this repository with "NewReport<report ordinal>"
     * unique name.
     * 
     * @return new instance of ReportDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public ReportDescriptor addReport() throws RepositoryException {
        int i = 1;
        // Report keys carry a "reports." segment, for example "com.m.reports.NewReport1". The
        // probe must use the same form as addReport(String).
        while (containsReportDescriptor(createFullName(new StringBuffer(
                "reports.").append(
                new String(new StringBuffer("NewReport").append(i).toString()))
                .toString()))) {
            i++;
        }
        return this.addReport(new String(new StringBuffer("NewReport").append(
                i).toString()));
    }

    /**
     * Adds new report to this repository
     * 
     * @param reportName
     *            report name
     * 
     * @return new instance of ReportDescriptor
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public ReportDescriptor addReport(String reportName)
            throws RepositoryException {
        if (containsReportDescriptor(createFullName(new StringBuffer("reports.")
                .append(reportName).toString()))) {
            throw RepositoryException.generate(
                    "REPORT_EXIST", new String[] {
                            reportName, getRepositoryDescriptor().getName() });
        }
        ReportDescriptor reportDescriptor = new ReportDescriptor(this);
        reportDescriptor.setName(reportName);
        reportDescriptor.setCaption(reportName);
        reportDescriptor.setSource(new StringBuffer());
        reportDescriptor.setJavaSource(new StringBuffer());
        reports.put(createFullName(new StringBuffer("reports.").append(
                reportDescriptor.getName()).toString()), reportDescriptor);
        markModified(this);
        return reportDescriptor;
    }

    /**
     * Add temporary file path to repository
     * 
     * @param filePath
     *            file path
     */
    protected void addTemporaryFile(String filePath) {
        temporaryFilesList.add(filePath);
    }

    /***
     * Check new name valid
     * 
     * @exception RepositoryException
     *                if a class or enum with this name already exists
     */
    public void checkName(String name) throws RepositoryException {
        if (containsClassDescriptor(createFullName(name))) {
            throw RepositoryException.generate(
                    "CLASS_EXIST", new String[] {
                            name, getRepositoryDescriptor().getName() });
        }

        if (containsEnumDescriptor(createFullName(name))) {
            throw RepositoryException.generate(
                    "ENUM_EXIST", new String[] {
                            name, getRepositoryDescriptor().getName() });
        }
    }

    /**
     * Clear modified item map
     * 
     */
    private void clearModifiedItems() {
        // The items are copied to an array first because setModified(false) on a descriptor here
        // (including this one) can clear modifiedItemsMap. Iterating the live map at that point
        // would no longer see them.
        Object items[] = modifiedItemsMap.values().toArray();
        for (int i = 0; i < items.length; i++) {
            ((NamedDescriptor) items[i]).setModified(false);
        }
        // This must run after the loop. Besides resetting the flag, it empties modifiedItemsMap.
        this.setModified(false);
    }

    /**
     * Indicate that current repository contains specified model. This is check 
     * only of current project, but not of all import models.</p>
     * 
     * @param name
     *            imported model name
     * @return true if model was found as import model, false in otherwise
     * @see #containsClassDescriptorAll(String)
     */
    public boolean containDependModel(String name) {
        // The lookup key is built from the model name alone, with no version.
        ImportDescriptor importDescriptor = new ImportDescriptor(name);
        return this.importsMap.containsKey(importDescriptor);
    }

    /**
     * Indicate that current repository contains specified class</p>
     * 
     * @param name
     *            class name
     * @return true if class was found as current repository descriptor, false
     *         in otherwise
     * 
     */
    public boolean containsClassDescriptor(String name) {
        // Expects the full key from createFullName, not the short class name.
        return this.getClassesMap().containsKey(name);
    }

    /**
     * Indicate that current repository contains specified class</p>
     * 
     * @param name
     *            class name
     * @return true if class was found as current repository descriptor, false
     *         in otherwise
     * 
     * @see #containsClassDescriptor(String)
     */
    public boolean containsClassDescriptorAll(String name) {
        boolean r = this.containsClassDescriptor(name);
        if (!r) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsClassDescriptor(name)) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Indicate that current repository contains specified enum</p>
     * 
     * @param enumName
     *            enum name
     * @return true if enum was found as current repository descriptor, false in
     *         otherwise
     * 
     * @see #containsEnumDescriptorAll(String)
     */
    public boolean containsEnumDescriptor(String enumName) {
        return this.getEnumsMap().containsKey(enumName);
    }

    /**
     * Indicate that current repository contains specified enum</p>
     * 
     * @param enumName
     *            enum name
     * @return true if enum was found as current repository descriptor, false in
     *         otherwise
     * 
     * @see #containsEnumDescriptor(String)
     */
    public boolean containsEnumDescriptorAll(String enumName) {
        boolean r = this.containsEnumDescriptor(enumName);
        if (!r) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsEnumDescriptor(enumName)) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Indicate that current repository descriptor contains image list.
     * 
     * 
     * @param imageListName
     *            image list descriptor name
     * @return true if image list name was found as image lists descriptors, false in
     *         otherwise
     */
    public boolean containsImageListDescriptor(String imageListName) {
        return getImageListMap().containsKey(imageListName);
    }

    /**
     * Indicate that current repository contains specified language
     * 
     * @param language
     *            language name
     * @return true if language was found as current repository descriptor,
     *         false in otherwise
     */
    public boolean containsLanguage(String language) {
        return getLanguagesMap().containsKey(language);
    }

    /**
     * Indicate that current repository contains specified permission</p>
     * 
     * @param permissionName
     *            permission name
     * @return true if permission was found as current repository descriptor,
     *         false in otherwise
     */
    public boolean containsPermissionDescriptor(String permissionName) {
        // Permissions, languages and image lists are keyed by their plain name, without the model
        // prefix.
        return getPermissionsMap().containsKey(permissionName);
    }

    /**
     * Indicate that current repository contains specified relation</p>
     * 
     * @param relationName
     *            relation name
     * @return true if relation was found as current repository descriptor,
     *         false in otherwise
     * 
     * @see #containsRelationDescriptorAll(String)
     */
    public boolean containsRelationDescriptor(String relationName) {
        // Unlike the class, enum and report checks, this takes the short relation name and adds
        // the model prefix itself.
        return this.getRelationsMap().containsKey(
                this.createFullName(relationName));
    }

    /**
     * Indicate that current repository contains specified relation</p>
     * 
     * @param relationName
     *            relation name
     * @return true if relation was found as current repository descriptor,
     *         false in otherwise
     * 
     * @see #containsRelationDescriptor(String)
     */
    public boolean containsRelationDescriptorAll(String relationName) {
        boolean r = this.containsRelationDescriptor(relationName);
        if (!r) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsRelationDescriptor(relationName)) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Indicate that current repository contains specified relation by it's id</p>
     * 
     * @param id
     *            relation id
     * @return true if relation was found as current repository descriptor,
     *         false in otherwise
     * 
     * @see #containsRelationDescriptorByIdAll(String)
     */
    public boolean containsRelationDescriptorById(String id) {
        boolean find = false;
        Object relDescs[] = this.getRelationsMap().values().toArray();
        for (int i = 0; i < relDescs.length; i++) {
            if (((RelationDescriptor) relDescs[i]).getId().equals(id)) {
                find = true;
                break;
            }
        }
        return find;
    }

    /**
     * Indicate that current repository contains specified relation by it's id</p>
     * 
     * @param id
     *            relation id
     * @return true if relation was found as current repository descriptor,
     *         false in otherwise
     * 
     * @see #containsRelationDescriptorById(String)
     */
    public boolean containsRelationDescriptorByIdAll(String id) {
        boolean r = this.containsRelationDescriptorById(id);
        if (!r) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsRelationDescriptorById(id)) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Indicate that current repository contains specified report</p>
     * 
     * @param reportName
     *            report name
     * @return true if report was found as current repository descriptor, false
     *         in otherwise
     * 
     * @see #containsReportDescriptorAll(String)
     */
    public boolean containsReportDescriptor(String reportName) {
        // Expects the full report key "<model>.reports.<name>", as built in addReport.
        return this.getReportsMap().containsKey(reportName);
    }

    /**
     * Indicate that current repository contains specified report</p>
     * 
     * @param reportName
     *            report name
     * @return true if report was found as current repository descriptor, false
     *         in otherwise
     * 
     * @see #containsReportDescriptor(String)
     */
    public boolean containsReportDescriptorAll(String reportName) {
        boolean r = this.containsReportDescriptor(reportName);
        if (!r) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsReportDescriptor(reportName)) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Converts object array to ClassDescriptor array</p>
     * 
     * @param objArray
     *            object array
     * @return ClassDescriptor array
     * 
     */
    private ClassDescriptor[] convertToClassDescriptor(Object objArray[]) {
        ClassDescriptor result[] = new ClassDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (ClassDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Converts object array to EnumDescriptor array</p>
     * 
     * @param objArray
     *            object array
     * @return EnumDescriptor array
     * 
     */
    private EnumDescriptor[] convertToEnumDescriptor(Object objArray[]) {
        EnumDescriptor result[] = new EnumDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (EnumDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Converts object array to ImageListDescriptor array
     * 
     * 
     * @param objArray
     *            object array
     * @return ImageListDescriptor array
     * 
     */
    private ImageListDescriptor[] convertToImageListDescriptor(Object objArray[]) {
        ImageListDescriptor result[] = new ImageListDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (ImageListDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Converts object array to LanguageDescriptor array</p>
     * 
     * @param objArray
     *            object array
     * @return LanguageDescriptor array
     * 
     */
    private LanguageDescriptor[] convertToLanguageDescriptor(Object objArray[]) {
        LanguageDescriptor result[] = new LanguageDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (LanguageDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Converts object array to PermissionDescriptor array</p>
     * 
     * @param objArray
     *            object array
     * @return PermissionDescriptor array
     * 
     */
    private PermissionDescriptor[] convertToPermissionDescriptor(
            Object objArray[]) {
        PermissionDescriptor result[] = new PermissionDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (PermissionDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Converts object array to RelationDescriptor array</p>
     * 
     * @param objArray
     *            object array
     * @return RelationDescriptor array
     * 
     */
    private RelationDescriptor[] convertToRelationDescriptor(Object objArray[]) {
        RelationDescriptor result[] = new RelationDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (RelationDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Converts object array to ReportDescriptor array</p>
     * 
     * @param objArray
     *            object array
     * @return ReportDescriptor array
     * 
     */
    private ReportDescriptor[] convertToReportDescriptor(Object objArray[]) {
        ReportDescriptor result[] = new ReportDescriptor[objArray.length];
        for (int i = 0; i < objArray.length; i++) {
            result[i] = (ReportDescriptor) objArray[i];
        }
        return result;
    }

    /**
     * Creates fqn for specified descriptor This method uses repository properties.
     * 
     * @param descriptorName
     *            descriptor name
     * 
     * @return full name of descriptor
     */
    public String createFullName(String descriptorName) {
        // Key scheme for classes, enums and relations: "<model name>.<descriptor name>". For
        // example, model "com.m" and "Order" give "com.m.Order". A null model name yields
        // "null.Order".
        return new StringBuffer(String.valueOf(getName())).append(".").append(descriptorName)
                .toString();
    }

    /**
     * Deletes business class from this repository
     * 
     * @param classDescriptor
     *            class descriptor
     * 
     */
    public void deleteClass(ClassDescriptor classDescriptor) {
        if (this.containsClassDescriptor(classDescriptor.getFullName())) {
            // Relations where the class is source or target are deleted before the class itself is
            // removed and disposed.
            List l = classDescriptor.getRelationSource();
            for (int i = 0; i < l.size(); i++) {
                RelationDescriptor relationDescriptor = (RelationDescriptor) l
                        .get(i);
                this.deleteRelation(relationDescriptor);
            }
            l = classDescriptor.getRelationTarget();
            for (int i = 0; i < l.size(); i++) {
                RelationDescriptor relationDescriptor = (RelationDescriptor) l
                        .get(i);
                this.deleteRelation(relationDescriptor);
            }
            classes.remove(classDescriptor.getFullName());
            classDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes business enum from this repository
     * 
     * @param enumDescriptor
     *            enum descriptor
     * 
     */
    public void deleteEnum(EnumDescriptor enumDescriptor) {
        if (this.containsEnumDescriptor(enumDescriptor.getFullName())) {
            enums.remove(enumDescriptor.getFullName());
            enumDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes business imageList from this repository
     * 
     * 
     * @param imageListDescriptor
     *            imageList descriptor
     * 
     */
    public void deleteImageList(ImageListDescriptor imageListDescriptor) {
        if (this.containsImageListDescriptor(imageListDescriptor.getName())) {
            imageLists.remove(imageListDescriptor.getName());
            imageListDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes language from this repository
     * 
     * @param languageDescriptor
     *            language
     */
    public void deleteLanguage(LanguageDescriptor languageDescriptor) {
        if (this.containsLanguage(languageDescriptor.getName())) {
            languages.remove(languageDescriptor.getName());
            languageDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes permission from this repository
     * 
     * @param permissionDescriptor
     *            permission descriptor
     * 
     */
    public void deletePermission(PermissionDescriptor permissionDescriptor) {
        if (this.containsPermissionDescriptor(permissionDescriptor.getName())) {
            permissions.remove(permissionDescriptor.getName());
            permissionDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes relation from this repository
     * 
     * @param relationDescriptor
     *            relation descriptor
     * 
     */
    public void deleteRelation(RelationDescriptor relationDescriptor) {
        if (this.containsRelationDescriptor(relationDescriptor.getName())) {
            relations.remove(createFullName(relationDescriptor.getName()));
            relationDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Deletes report from this repository
     * 
     * @param repostDescriptor
     *            report descriptor
     * 
     */
    public void deleteReport(ReportDescriptor repostDescriptor) {
        if (this.containsReportDescriptor(repostDescriptor.getFullName())) {
            reports.remove(repostDescriptor.getFullName());
            // The report's .xml and .java files under <path>/model/reports/ are only queued here.
            // They are deleted from disk on the next save.
            this.getRepositoryDescriptor().addTemporaryFile(
                    new StringBuffer(String.valueOf(this.getRepositoryDescriptor().getPath()))
                            .append("/").append("model").append(
                                    "/").append("reports").append(
                                    "/").append(repostDescriptor.getName())
                            .append(".xml").toString());
            this.getRepositoryDescriptor().addTemporaryFile(
                    new StringBuffer(String.valueOf(this.getRepositoryDescriptor().getPath()))
                            .append("/").append("model").append(
                                    "/").append("reports").append(
                                    "/").append(repostDescriptor.getName())
                            .append(".java").toString());
            repostDescriptor.dispose();
            markModified(this);
        }
    }

    /**
     * Return a business class descriptor for specified class name
     * 
     * @param className
     *            class name
     * 
     * @return business class descriptor
     */
    public ClassDescriptor getClassDescriptor(String className) {
        return (ClassDescriptor) this.getClassesMap().get(className);
    }

    /**
     * Return a business class descriptor for specified class name
     * 
     * @param className
     *            class name
     * 
     * @return business class descriptor
     */
    public ClassDescriptor getClassDescriptorAll(String className) {
        ClassDescriptor result = null;
        if (this.containsClassDescriptor(className)) {
            result = (ClassDescriptor) this.getClassesMap().get(className);
        } else if (this.containsClassDescriptorAll(className)) {
            // The loop does not stop at the first hit. If several imports contain the name, the
            // last one in HashMap iteration order wins.
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsClassDescriptor(className)) {
                    result = ((RepositoryDescriptor) ids[i])
                            .getClassDescriptor(className);
                }
            }
        }
        return result;
    }

    /**
     * Return a business class descriptor for specified id</p>
     * 
     * @param id
     *            class id
     * @return business class descriptor
     * 
     */
    public ClassDescriptor getClassDescriptorById(String id) {
        ClassDescriptor result = null;
        ClassDescriptor cdesc[] = this.getClasses();
        for (int i = 0; i < cdesc.length; i++) {
            if (cdesc[i].getId().equals(id)) {
                result = cdesc[i];
                break;
            }
        }
        return result;
    }

    /**
     * Return a business class descriptors array
     * 
     * @return array of business class descriptors
     */
    public ClassDescriptor[] getClasses() {
        return convertToClassDescriptor(classes.values().toArray());
    }

    /**
     * Return a business class descriptors array, which contains in all imports
     * repositories for this current repository
     * 
     * @return array of business class descriptors
     * 
     * @see #getClasses()
     * @see #getClassesMap()
     * @see #getClassesMapAll()
     */
    public ClassDescriptor[] getClassesAll() {
        return convertToClassDescriptor(this.getClassesMapAll().values()
                .toArray());
    }

    /**
     * Return a business class descriptors map. Map contains fully qualiffied
     * class name as key and business class descriptor as value.
     * 
     * @return map of business class descriptors
     */
    public Map getClassesMap() {
        return this.classes;
    }

    /**
     * Return a business class descriptors map, which contains in all imports
     * repositories for this current repository. Map contains fully qualiffied
     * class name as key and business class descriptor as value.
     * 
     * @return map of business class descriptors
     * 
     * @see #getClasses()
     * @see #getClassesAll()
     * @see #getClassesMap()
     */
    public Map getClassesMapAll() {
        // Imported maps are merged after this model's own map. On a key clash, the entry from an
        // import replaces this model's entry, and among imports the HashMap iteration order
        // decides.
        Map result = new HashMap();
        result.putAll(classes);
        Object ids[] = this.importsMap.values().toArray();
        for (int i = 0; i < ids.length; i++) {
            result.putAll(((RepositoryDescriptor) ids[i]).getClassesMap());
        }
        return result;
    }

    /**
     * Return default project class loader
     * 
     * @return a class loader
     */
    public ClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Return a default language for this repository.
     * 
     * @return language descriptor or null
     */
    public LanguageDescriptor getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Return a project which is imports by current
     * 
     * @param modelName
     *            model name
     * 
     * @return imported model
     * 
     * @see #addDependModel(RepositoryDescriptor)
     */
    public RepositoryDescriptor getDependModel(String modelName) {
        ImportDescriptor importDescriptor = new ImportDescriptor(modelName);
        return (RepositoryDescriptor) this.importsMap.get(importDescriptor);
    }

    /**
     * Return a array of dependencies projects
     * 
     * @return RepositoryDescriptor array
     * 
     * @see #addDependModel(RepositoryDescriptor)
     * @see #containDependModel(String)
     * @see #removeDependModel(String)
     */
    public RepositoryDescriptor[] getDependModels() {
        RepositoryDescriptor[] repositoryDescriptor = new RepositoryDescriptor[this.importsMap
                .size()];
        Object repData[] = this.importsMap.values().toArray();
        for (int i = 0; i < repData.length; i++) {
            repositoryDescriptor[i] = ((RepositoryDescriptor) repData[i]);
        }
        return repositoryDescriptor;
    }

    /**
     * Return an enum descriptor of this repository for specified enum class.
     * 
     * @param enumClass
     *            enum
     * 
     * @return enum descriptor
     */
    public EnumDescriptor getEnumDescriptor(Class enumClass) {
        String enumName = enumClass.getName();
        // The package prefix is cut off but its trailing dot is kept, and the model name is
        // prepended. For example, class com.a.Color in package com.a gives ".Color" and then
        // "<model>.Color". A nested class gives "<model>.Outer$Inner".
        enumName = enumName.substring(enumClass.getPackage().getName().length());

        return this.getEnumDescriptor(new StringBuffer(String.valueOf(this.getName())).append(
                enumName).toString());
    }

    /**
     * Return an enum descriptor for specified name</p>
     * 
     * @param enumName
     *            enum name
     * 
     * @return enum descriptor
     */
    public EnumDescriptor getEnumDescriptor(String enumName) {
        return (EnumDescriptor) this.getEnumsMap().get(enumName);
    }

    /**
     * Return an enum descriptor for specified name</p>
     * 
     * @param enumName
     *            enum name
     * 
     * @return enum descriptor
     * @see #getEnumDescriptor(String)
     */
    public EnumDescriptor getEnumDescriptorAll(String enumName) {
        EnumDescriptor result = null;
        if (this.containsEnumDescriptor(enumName)) {
            result = (EnumDescriptor) this.getEnumsMap().get(enumName);
        } else if (this.containsEnumDescriptorAll(enumName)) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsEnumDescriptor(enumName)) {
                    result = ((RepositoryDescriptor) ids[i])
                            .getEnumDescriptor(enumName);
                }
            }
        }
        return result;
    }

    /**
     * Return a business enum descriptors array
     * 
     * @return array of business enum descriptors
     */
    public EnumDescriptor[] getEnums() {
        return convertToEnumDescriptor(this.getEnumsMap().values().toArray());
    }

    /**
     * Return a business enum descriptors array</p>
     * 
     * @return array of business enum descriptors
     * @see #getEnums()
     */
    public EnumDescriptor[] getEnumsAll() {
        return convertToEnumDescriptor(this.getEnumsMapAll().values().toArray());
    }

    /**
     * Return a business enum descriptors map. Map contains fully qualiffied
     * enum name as key and business enum descriptor as value.
     * 
     * @return map of business enums descriptors
     */
    public Map getEnumsMap() {
        return this.enums;
    }

    /**
     * Return a business enum descriptors map, including imported models</p>
     * 
     * @return map of business enums descriptors
     * 
     * @see #getEnums()
     * @see #getEnumsAll()
     * @see #getEnumsMap()
     */
    public Map getEnumsMapAll() {
        Map result = new HashMap();
        result.putAll(enums);
        Object ids[] = this.importsMap.values().toArray();
        for (int i = 0; i < ids.length; i++) {
            result.putAll(((RepositoryDescriptor) ids[i]).getEnumsMap());
        }
        return result;
    }

    /**
     * return physical position of business model file</p>
     * 
     * @return file name
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * return type of object storage</p>
     * 
     * @return repository storage type
     */
    protected int getFileType() {
        return fileType;
    }

    /**
     * Return an image list descriptor for specified name
     * 
     * 
     * @param imageListName
     *            image list name
     * 
     * @return image list descriptor
     */
    public ImageListDescriptor getImageList(String imageListName) {
        return (ImageListDescriptor) getImageListMap().get(imageListName);
    }

    /**
     * Return an image lists map
     * 
     * 
     * @return image lists map. Key is image list name
     */
    public HashMap getImageListMap() {
        return imageLists;
    }

    /**
     * Return an image list descriptors array
     * 
     * 
     * @return image list descriptors array
     * @see #getImageListMap()
     */
    public ImageListDescriptor[] getImageLists() {
        return convertToImageListDescriptor(imageLists.values().toArray());
    }

    /**
     * Return a languages array for this project
     * 
     * @return languages arrai
     */
    public LanguageDescriptor[] getLanguages() {
        Object languagesData[] = languages.values().toArray();
        LanguageDescriptor languagesDesc[] = new LanguageDescriptor[languagesData.length];
        for (int i = 0; i < languagesData.length; i++) {
            languagesDesc[i] = (LanguageDescriptor) languagesData[i];
        }
        return languagesDesc;
    }

    /**
     * Return a languages map for this repository. Map contains languages for
     * this current repository. Map key is descriptor name and value is
     * LanguageDescriptor object
     * 
     * @return languages map
     */
    public HashMap getLanguagesMap() {
        return this.languages;
    }

    /**
     * return real absolute project path</p>
     * 
     * @return path name
     */
    public String getPath() {
        // Parent directory of the model file, for example "/p/bm.xml" gives "/p"; "bm.xml" gives
        // the working directory. Requires fileName to be set.
        return new File(this.getRepositoryDescriptor().fileName).getAbsoluteFile().getParentFile().getPath();
    }

    /**
     * Return a permission descriptor for specified name</p>
     * 
     * @param permissionName
     *            permission name
     * 
     * @return permission descriptor
     */
    public PermissionDescriptor getPermissionDescriptor(String permissionName) {
        return (PermissionDescriptor) this.getPermissionsMap().get(
                permissionName);
    }

    /**
     * Return a business permission descriptors array</p>
     * 
     * @return array of business permission descriptors which contains in
     *         repository descriptor
     */
    public PermissionDescriptor[] getPermissions() {
        return convertToPermissionDescriptor(this.permissions.values()
                .toArray());
    }

    /**
     * Return a business permission descriptors array</p>
     * 
     * @return array of business permission descriptors which contains in
     *         repository descriptor and imports models
     * 
     * @see #getPermissions()
     */
    public PermissionDescriptor[] getPermissionsAll() {
        Map result = new HashMap();
        result.putAll(permissions);
        Object ids[] = this.importsMap.values().toArray();
        for (int i = 0; i < ids.length; i++) {
            result.putAll(((RepositoryDescriptor) ids[i]).getPermissionsMap());
        }
        return convertToPermissionDescriptor(result.values().toArray());
    }

    /**
     * Return a business permission descriptors map</p>
     * 
     * @return map of permission descriptors which contains in repository
     *         descriptor
     */
    public HashMap getPermissionsMap() {
        return this.permissions;
    }

    /**
     * Return a business project provider</p>
     * 
     * @return provider name
     */
    public String getProvider() {
        return provider;
    }

    /**
     * Return a relation descriptor of this repository for specified name. This
     * method does not search imported repositories.
     * 
     * @param relationName
     *            relation name
     * 
     * @return relation descriptor
     */
    public RelationDescriptor getRelation(String relationName) {
        return (RelationDescriptor) this.getRelationsMap().get(
                this.createFullName(relationName));
    }

    /**
     * Return a relation descriptor for specified name. If this repository does
     * not contain the relation, it is searched through all imported
     * repositories.
     * 
     * @param relationName
     *            relation name
     * 
     * @return relation descriptor
     */
    public RelationDescriptor getRelationAll(String relationName) {
        RelationDescriptor result = null;
        // Own relations take precedence. Among imports, the last match in HashMap iteration order
        // is returned.
        if (!this.containsRelationDescriptor(relationName)) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsRelationDescriptor(relationName)) {
                    result = ((RepositoryDescriptor) ids[i])
                            .getRelation(relationName);
                }
            }
        } else {
            result = this.getRelation(relationName);
        }

        return result;
    }

    /**
     * Return a relation descriptor of this repository for specified id. This
     * method does not search imported repositories.
     * 
     * @param id
     *            relation id
     */
    public RelationDescriptor getRelationById(String id) {
        Object relationDescriptor[] = getRelationsMap().values().toArray();
        for (int i = 0; i < relationDescriptor.length; i++) {
            if (((RelationDescriptor) relationDescriptor[i]).getId().equals(id)) {
                return (RelationDescriptor) relationDescriptor[i];
            }
        }
        return null;
    }

    /**
     * Return a relation descriptor for specified id. If this repository does
     * not contain the relation, it is searched through all imported
     * repositories.
     * 
     * @param id
     *            relation id
     */
    public RelationDescriptor getRelationByIdAll(String id) {
        RelationDescriptor result = null;
        if (!this.containsRelationDescriptorById(id)) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsRelationDescriptorById(id)) {
                    result = ((RepositoryDescriptor) ids[i])
                            .getRelationById(id);
                }
            }
        } else {
            result = this.getRelationById(id);
        }

        return result;
    }

    /**
     * Return a business relation descriptors array but does not search
     * relations through repositories
     * 
     * @return array of business relation descriptors
     * 
     */
    public RelationDescriptor[] getRelations() {
        return convertToRelationDescriptor(this.relations.values().toArray());
    }

    /**
     * Return a business relation descriptors array
     * 
     * @return array of business relation descriptors
     * 
     * @see #getRelations()
     */
    public RelationDescriptor[] getRelationsAll() {
        Map result = new HashMap();
        result.putAll(relations);
        Object ids[] = this.importsMap.values().toArray();
        for (int i = 0; i < ids.length; i++) {
            result.putAll(((RepositoryDescriptor) ids[i]).getRelationsMap());
        }
        return convertToRelationDescriptor(result.values().toArray());
    }

    /**
     * Return a business relation descriptors map. Map contains fully qualiffied
     * relation name as key and business relation descriptor as value.
     * 
     * @return relations map
     * 
     */
    public HashMap getRelationsMap() {
        return this.relations;
    }

    /**
     * Return a business relation descriptors array which source class is
     * specified</p>
     * 
     * @param sourceClass
     *            source class
     * @return array of business relation descriptors
     */
    public List getRelationsWithSpecifiedSourceClass(ClassDescriptor sourceClass) {
        List r = new ArrayList();
        RelationDescriptor relations[] = convertToRelationDescriptor(this.relations
                .values().toArray());
        for (int i = 0; i < relations.length; i++) {
            if (relations[i].getRoleA().getSourceClass().equals(sourceClass)) {
                r.add(relations[i]);
            }
        }
        return r;
    }

    /**
     * Return a business relation descriptors array which target class is
     * specified</p>
     * 
     * @param targetClass
     *            target class
     * 
     * @return array of business relation descriptors
     */
    public List getRelationsWithSpecifiedTargetClass(ClassDescriptor targetClass) {
        List r = new ArrayList();
        RelationDescriptor relations[] = convertToRelationDescriptor(this.relations
                .values().toArray());
        for (int i = 0; i < relations.length; i++) {
            if (relations[i].getRoleB().getSourceClass().equals(targetClass)) {
                r.add(relations[i]);
            }
        }
        return r;
    }

    /**
     * Return a report descriptor of this repository for specified name. This
     * method does not search imported repositories.
     * 
     * @param reportName
     *            report name
     * 
     * @return report descriptor
     */
    public ReportDescriptor getReport(String reportName) {
        return (ReportDescriptor) reports
                .get(createFullName("reports." + reportName));
    }

    /**
     * Return a report descriptor for specified name
     * 
     * @param reportName
     *            report name
     * 
     * @return report descriptor
     */
    public ReportDescriptor getReportDescriptor(String reportName) {
        return (ReportDescriptor) this.getReportsMap().get(reportName);
    }

    /**
     * Return a report descriptor for specified name
     * 
     * @param reportName
     *            report name
     * 
     * @return report descriptor
     * @see #containsReportDescriptor(String)
     */
    public ReportDescriptor getReportDescriptorAll(String reportName) {
        ReportDescriptor result = null;
        if (this.containsReportDescriptor(reportName)) {
            result = (ReportDescriptor) this.getReportsMap()
                    .get(reportName);
        } else if (this.containsReportDescriptorAll(reportName)) {
            Object ids[] = this.importsMap.values().toArray();
            for (int i = 0; i < ids.length; i++) {
                if (((RepositoryDescriptor) ids[i])
                        .containsReportDescriptor(reportName)) {
                    result = ((RepositoryDescriptor) ids[i])
                            .getReportDescriptor(reportName);
                }
            }
        }
        return result;
    }

    /**
     * Return a business report descriptors array
     * 
     * @return array of business report descriptors
     */
    public ReportDescriptor[] getReports() {
        return convertToReportDescriptor(this.reports.values().toArray());
    }

    /**
     * Return a business report descriptors array
     * 
     * @return array of business report descriptors
     * @see #getReports()
     */
    public ReportDescriptor[] getReportsAll() {
        Map result = new HashMap();
        result.putAll(reports);
        Object ids[] = this.importsMap.values().toArray();
        for (int i = 0; i < ids.length; i++) {
            result.putAll(((RepositoryDescriptor) ids[i]).getReportsMap());
        }
        return convertToReportDescriptor(result.values().toArray());
    }

    /**
     * Return a business report descriptors map. Map contains fully qualiffied
     * report name as key and business report descriptor as value.
     * 
     * @return reports map
     */
    public HashMap getReportsMap() {
        return this.reports;
    }

    /**
     * Return the package name for current repository
     * 
     * @return package name
     */
    protected String getPackageName() {
        return getName();
    }

    /**
     * Return this repository descriptor.
     * 
     * @return this repository descriptor
     */
    public RepositoryDescriptor getRepositoryDescriptor() {
        return this;
    }
    
    /**
     * Return a image list descriptor which contains global repository images
     * 
     * 
     * @return image list descriptor
     */
    public ImageListDescriptor getRepositoryImageListDescriptor() {
        ImageListDescriptor result = null;
        // create(name, directory) and every load add this list.
        if (imageLists.containsKey(REPOSITORY_IMAGE_LISTNAME)) {
            result =
                (ImageListDescriptor) imageLists.get(REPOSITORY_IMAGE_LISTNAME);
        }
        return result;
    }

    /**
     * Returns a strings map for associated language and default repository
     * namespace.
     * 
     * @param languageDescriptor
     *            language
     * 
     * @return string resource
     * 
     */
    public StringResource getStringResource(
            LanguageDescriptor languageDescriptor) {
        return this.getStringResource(STRING_RESOURCE_NAME,
                languageDescriptor);
    }

    /**
     * Returns a strings map for associated language and specified operside
     * namespace.
     * 
     * @param operSideName
     *            operside name
     * @param languageDescriptor
     *            language
     * 
     * @return string resource
     * 
     */
    public StringResource getStringResource(String operSideName,
            LanguageDescriptor languageDescriptor) {

        StringResource stringResource = null;

        // Cache key is operSideName, "_", and the language descriptor's string form. The same key
        // must be built for lookup and for put.
        if (stringResourceMap.containsKey(new StringBuffer(String.valueOf(operSideName)).append(
                "_").append(languageDescriptor).toString())
                && (stringResourceMap.get(new StringBuffer(String.valueOf(operSideName)).append(
                        "_").append(languageDescriptor).toString()) instanceof StringResource)) {
            stringResource = (StringResource) stringResourceMap
                    .get(new StringBuffer(String.valueOf(operSideName)).append("_").append(
                            languageDescriptor).toString());
        } else {
            // The source depends on the storage type. xml models read <path>/model/<operSideName>.
            // Jar models read an entry under the model name. Class-path models read a resource
            // under the model name with dots turned into slashes.
            if (getRepositoryDescriptor().fileType == XML_TYPE) {
                stringResource = this
                        .loadStringResource(new StringBuffer(
                                String.valueOf(getRepositoryDescriptor().getPath()))
                                .append("/").append("model")
                                .append("/").append(operSideName).toString(),
                                languageDescriptor);
            } else if (getRepositoryDescriptor().fileType == JAR_TYPE) {

                JarLoader jarLoader = new JarLoader(
                        getRepositoryDescriptor().fileName);
                InputStream istream;
                try {
                    Locale l = new Locale(languageDescriptor.getName());

                    String fileName = operSideName;
                    String ls = l.toString();
                    // The language becomes a suffix of the properties file name. For example,
                    // language "de" gives "StringResource_de.properties", and an empty language
                    // name gives "StringResource.properties".
                    if (ls.length() > 0)
                        fileName = new StringBuffer(String.valueOf(fileName)).append("_")
                                .append(ls).toString();
                    else if (l.getVariant().length() > 0)
                        fileName = new StringBuffer(String.valueOf(fileName)).append("___")
                                .append(l.getVariant()).toString();
                    fileName = new StringBuffer(String.valueOf(fileName)).append(
                            ".properties").toString();

                    istream = new ByteArrayInputStream(jarLoader
                            .getResource(new StringBuffer().append(getName().replace('.', '/'))
                                    .append("/").append(fileName).toString()));

                    stringResource = new StringResource(istream,
                            languageDescriptor);
                } catch (Exception iex) {
                    // A missing or unreadable entry is only logged. stringResource stays null, and
                    // the fallback below is tried.
                    log.error("getStringResource()", iex);
                }

            } else if (getRepositoryDescriptor().fileType == RUNTIME_TYPE) {
                try {
                    Locale l = new Locale(languageDescriptor.getName());

                    String fileName = operSideName;
                    String ls = l.toString();
                    if (ls.length() > 0)
                        fileName = new StringBuffer(String.valueOf(fileName)).append("_")
                                .append(ls).toString();
                    else if (l.getVariant().length() > 0)
                        fileName = new StringBuffer(String.valueOf(fileName)).append("___")
                                .append(l.getVariant()).toString();
                    fileName = new StringBuffer(String.valueOf(fileName)).append(
                            ".properties").toString();

                    InputStream istream = this.getClassLoader().getResourceAsStream(new StringBuffer(getName()
                            .replace('.', '/')).append("/").append(fileName).toString());

                    stringResource = new StringResource(istream,
                            languageDescriptor);
                } catch (Exception iex) {
                    log.error("getStringResource()", iex);
                }
            }

            // Fallback for every storage type: loadStringResource with the bare operSideName as
            // file name.
            if (stringResource == null) {
                stringResource = this
                        .loadStringResource(operSideName, languageDescriptor);
            }

            // Only non-null results are cached, so a resource that cannot be found is searched
            // again on every call.
            if (stringResource != null) {
                stringResourceMap.put(new StringBuffer(String.valueOf(operSideName)).append(
                        "_").append(languageDescriptor).toString(),
                        stringResource);
            }
        }

        return stringResource;
    }

    /**
     * Return tag name which used for keeping information about localizable
     * field</p>
     * 
     * @return tag name
     */
    protected String getStringResourceTagName() {
        return "repositoryDescriptor";
    }

    /**
     * Return xml tag name for business model descriptor. Used for storing it in
     * xml file
     * 
     * @return tag name
     */
    public String getTagName() {
        return "repositoryDescriptor";
    }

    /**
     * Return a business model version
     * 
     * @return version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Reports only this descriptor's own flag, set by markModified and reset by
     * setModified(false).
     */
    public boolean isModified() {
        return this.modified;
    }

    /**
     * Return current state of repository.</p>
     * 
     * @return if true then repository was opened in readonly mode
     */
    public boolean isReadOnly() {
        boolean r = true;
        // Only xml-file models that have a file name are writable. Jar and class-path models are
        // always read-only, and save() silently does nothing for them.
        if ((this.getFileName() != null)
                && (this.getFileType() == XML_TYPE)) {
            r = false;
        }
        return r;
    }

    protected void load(Element element) throws RepositoryException {
        super.load(element);

        // A missing version attribute resets the version to "1.0.0", not to the previous value.
        if (element.hasAttribute("version")) {
            setVersion(element.getAttribute("version"));
        } else {
            setVersion("1.0.0");
        }

        if (element.hasAttribute("provider")) {
            setProvider(element.getAttribute("provider"));
        }

        if (element.hasAttribute("language")) {
            this.defaultLanguage = new LanguageDescriptor(this);
            this.defaultLanguage.setName(element.getAttribute("language"));
        }

        RepositoryDescriptor repositoryDescriptor = null;

        // Imports are rebuilt from scratch on every load, so a reparsed file never keeps imports
        // that were removed from it.
        importsMap.clear();

        ImportDescriptor baseDescriptor = new ImportDescriptor(
                BASE_BUSINESS_MODEL_NAME);

        // Class-path models (fileType 2) always import the base model implicitly, except the base
        // model itself. It is loaded once and cached in ProjectHash, so every class-path model
        // shares one base instance. This is why the class-path factory sets fileType and
        // classLoader before calling load.
        if ((this.fileType == RUNTIME_TYPE)
                && (!getName().equals(baseDescriptor.getName()))) {
            if (!ProjectHash.containsProject(baseDescriptor)) {
                repositoryDescriptor = RepositoryDescriptor.create(this.classLoader, baseDescriptor
                        .getName());
                ProjectHash.putProject(repositoryDescriptor);
            } else {
                repositoryDescriptor = ProjectHash.getProject(baseDescriptor);
            }
            this.importsMap.put(baseDescriptor, repositoryDescriptor);
        }
        NodeList list = element
                .getElementsByTagName("import");
        for (int i = 0; i < list.getLength(); i++) {
            repositoryDescriptor = null;
            ImportDescriptor importDescriptor = new ImportDescriptor();
            importDescriptor.load((Element) list.item(i));
            // An import is taken from ProjectHash when registered there. Otherwise class-path
            // models load it through their class loader, and any model loads the base model from
            // the class path, registering it. Any other import of an xml or jar model not yet in
            // ProjectHash stays null and is left out of importsMap without any error.
            if (ProjectHash.containsProject(importDescriptor) || (this.fileType == RUNTIME_TYPE)
                    || baseDescriptor.equals(importDescriptor)) {
                repositoryDescriptor = ProjectHash.getProject(importDescriptor);
                
                if (repositoryDescriptor == null) {
                    repositoryDescriptor = RepositoryDescriptor.create(this.classLoader != null
                            ? this.classLoader : RepositoryDescriptor.class.getClassLoader(),
                            importDescriptor.getName());
                    ProjectHash.putProject(repositoryDescriptor);
                }
                
                if (repositoryDescriptor == null) {
                    throw RepositoryException.generate(
                            "FAILED_LOAD_IMPORT_MODEL", new String[] {
                                    importDescriptor.getName(), importDescriptor.getVersion()});
                }
            }
            if (repositoryDescriptor != null) {
                importsMap.put(importDescriptor, repositoryDescriptor);
            }
        }

        imageLists.clear();
        list = element
                .getElementsByTagName("imagelist");
        for (int i = 0; i < list.getLength(); i++) {
            ImageListDescriptor imageListDescriptor = new ImageListDescriptor(
                    this);        
            imageListDescriptor.load((Element) list.item(i));

            imageLists.put(imageListDescriptor.getName(), imageListDescriptor);
        }
        // After every load a global image list named REPOSITORY_IMAGE_LIST exists, even if the
        // file has none. create(name, directory) adds it too.
        if (!containsImageListDescriptor(REPOSITORY_IMAGE_LISTNAME)) {
            ImageListDescriptor globalImageList = new ImageListDescriptor(this);
            globalImageList.setName(REPOSITORY_IMAGE_LISTNAME);
            imageLists.put(globalImageList.getName(), globalImageList);
        }
        
        enums.clear();
        list = element.getElementsByTagName("enum");
        for (int i = 0; i < list.getLength(); i++) {
            EnumDescriptor enumDescriptor = new EnumDescriptor(this);
            enumDescriptor.load((Element) list.item(i));
            enums.put(this.createFullName(enumDescriptor.getName()),
                    enumDescriptor);
        }

        classes.clear();
        list = element.getElementsByTagName("class");
        for (int i = 0; i < list.getLength(); i++) {
            ClassDescriptor classDescriptor = new ClassDescriptor(this);
            classDescriptor.load((Element) list.item(i));
            classes.put(this.createFullName(classDescriptor.getName()),
                    classDescriptor);
        }

        relations.clear();
        list = element.getElementsByTagName("relation");
        for (int i = 0; i < list.getLength(); i++) {
            RelationDescriptor relationDescriptor = new RelationDescriptor(this);
            relationDescriptor.load((Element) list.item(i));
            relations.put(relationDescriptor.getFullName(), relationDescriptor);
        }

        reports.clear();
        list = element.getElementsByTagName("report");
        for (int i = 0; i < list.getLength(); i++) {
            ReportDescriptor reportDescriptor = new ReportDescriptor(this);
            reportDescriptor.load((Element) list.item(i));
            reports.put(this.createFullName(new StringBuffer("reports.").append(
                    reportDescriptor.getName()).toString()), reportDescriptor);
        }

        permissions.clear();
        list = element.getElementsByTagName("permission");
        for (int i = 0; i < list.getLength(); i++) {
            PermissionDescriptor permissionDescriptor = new PermissionDescriptor(
                    this);
            permissionDescriptor.load((Element) list.item(i));
            permissions.put(permissionDescriptor.getName(),
                    permissionDescriptor);
        }

        languages.clear();
        list = element.getElementsByTagName("language");
        for (int i = 0; i < list.getLength(); i++) {
            LanguageDescriptor ld = new LanguageDescriptor(this);
            ld.load((Element) list.item(i));
            languages.put(ld.getName(), ld);
        }

        // A model without language elements gets English both as its only language and as its
        // default. From here on, languages is never empty, so the [0] lookups below cannot fail on
        // an empty array.
        if (languages.size() <= 0) {
            LanguageDescriptor ld = new LanguageDescriptor(this);
            ld.setName(Locale.ENGLISH.getLanguage());
            languages.put(ld.getName(), ld);
            this.defaultLanguage = new LanguageDescriptor(this);
            this.defaultLanguage.setName(Locale.ENGLISH.getLanguage());
        }

        // When the name does match, the separate descriptor built from the "language" attribute is
        // kept. It is not the instance stored in languages.
        if (defaultLanguage != null) {
            // A default language named in the file but not listed among the languages is replaced
            // by the first key of a HashMap. Which language that is, is unspecified and can differ
            // between runs.
            if (!languages.containsKey(defaultLanguage.getName())) {
                defaultLanguage = (LanguageDescriptor) languages
                        .get(languages.keySet().toArray()[0]);
            }
        } else {
            defaultLanguage = (LanguageDescriptor) languages
                    .get(languages.keySet().toArray()[0]);
        }
        
        // setVersion and setProvider above call markModified, so a plain load would leave the
        // model flagged as modified. Clearing here makes a freshly loaded model start unmodified.
        // It must stay the last step.
        clearModifiedItems();
    }

    /**
     * Loads the repository from the specified xml source.</p>
     * 
     * @param iSource
     *            input source
     * 
     * @throws RepositoryException
     *             if the source cannot be parsed or loaded
     */
    protected void load(InputSource iSource) throws RepositoryException {
        // Any parse or load failure is thrown as INVALID_BUSINESS_MODEL, so the create methods
        // return no empty or half-loaded descriptor.
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory
                    .newInstance();

            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity, including the document type, is resolved through
            // resolveEntity. Parsing therefore reads the bundled bm.dtd and never the system id
            // given in the file.
            builder.setEntityResolver(this);

            Document document = builder.parse(iSource);
            this.load(document.getDocumentElement());

            // Same reason as at the end of load(Element): the loading itself calls markModified.
            this.setModified(false);
        } catch (Exception ex) {
            if (log.isDebugEnabled()) {
                log.debug("Load repository failed.", ex);
            }
            throw RepositoryException.generate("INVALID_BUSINESS_MODEL",
                    ex.getLocalizedMessage());
        }
    }

    /**
     * Loads string resourse from specified resource bundle file.
     * 
     * @param fileName
     *            resource file name
     * @param languageDescriptor
     *            language descriptor
     * @return string resource
     */
    protected StringResource loadStringResource(String fileName,
            LanguageDescriptor languageDescriptor) {
        return StringResource.create(fileName, languageDescriptor);
    }

    /**
     * Mark modified this object instance
     * 
     */
    public void markModified() {
        this.markModified(this);
    }

    /**
     * Mark modified this object instance
     * 
     * @param namedDescriptor
     *            modified object
     */
    protected void markModified(NamedDescriptor namedDescriptor) {
        // Every change is recorded by descriptor, so repeated changes to one item keep one entry.
        // Listeners are called synchronously in the order they were added.
        this.setModified(true);
        modifiedItemsMap.put(namedDescriptor, namedDescriptor);

        for (int i = 0; i < modifiedListeners.size(); i++) {
            ((IModifiedListener) modifiedListeners.get(i))
                    .modifiedHandler(namedDescriptor);
        }
    }

    /**
     * Refreshes specified business class name by current class name. After
     * invoking this method a class can not be found by previous name.
     * 
     * @param className
     *            class name
     * @throws RepositoryException
     *             if error occurrs
     */
    protected void refreshClassName(String className)
            throws RepositoryException {
        // The old full key is looked up, and the descriptor is re-stored under the full name it
        // now reports. It is a no-op when nothing is stored under the old name.
        if (this.containsClassDescriptor(createFullName(className))) {
            ClassDescriptor classDescriptor = getClassDescriptor(createFullName(className));
            classes.remove(createFullName(className));
            classes.put(classDescriptor.getFullName(), classDescriptor);
        }
    }

    /**
     * Refreshes specified business enum name by current enum name. After
     * invoking this method a enum can not be found by previous name.
     * 
     * @param enumName
     *            enum name
     * @throws RepositoryException
     *             if error occurrs
     */
    protected void refreshEnumName(String enumName) throws RepositoryException {
        if (this.containsEnumDescriptor(createFullName(enumName))) {
            EnumDescriptor enumDescriptor = getEnumDescriptor(createFullName(enumName));
            enums.remove(createFullName(enumName));
            enums.put(enumDescriptor.getFullName(), enumDescriptor);
        }
    }

    /**
     * Refreshes specified permission name name by current permission name.
     * After invoking this method a permission can not be found by previous name.
     * 
     * @param permissionName
     *            permission name
     * @throws RepositoryException
     *             if error occurrs
     */
    protected void refreshPermissionName(String permissionName)
            throws RepositoryException {
        if (this.containsPermissionDescriptor(permissionName)) {
            PermissionDescriptor permissionDescriptor = getPermissionDescriptor(permissionName);
            permissions.remove(permissionName);
            permissions.put(permissionDescriptor.getName(),
                    permissionDescriptor);
        }
    }

    /**
     * Refreshes specified relation name name by current relation name. After
     * invoking this method a relation can not be found by previous name.
     * 
     * @param relationName
     *            relation name
     * @throws RepositoryException
     *             if error occurrs
     */
    protected void refreshRelationName(String relationName)
            throws RepositoryException {
        if (this.containsRelationDescriptor(relationName)) {
            RelationDescriptor relationDescriptor = getRelation(relationName);
            relations.remove(createFullName(relationName));
            relations.put(relationDescriptor.getFullName(), relationDescriptor);
        }
    }

    /**
     * Refreshes specified report name by current report name. After
     * invoking this method a report can not be found by previous name.
     * 
     * @param reportName
     *            report name
     * @throws RepositoryException
     *             if error occurrs
     */
    protected void refreshReportName(String reportName)
            throws RepositoryException {
        if (this.containsReportDescriptor(createFullName("reports." + reportName))) {
            // The report is re-stored under its full name "<model>.reports.<name>", the key
            // addReport uses.
            ReportDescriptor reportDescriptor = getReportDescriptor(createFullName("reports." + reportName));
            reports.remove(createFullName("reports." + reportName));
            reports.put(reportDescriptor.getFullName(),
                    reportDescriptor);
        }
    }

    /**
     * Reloads this repository
     * 
     * @return repository instance for writable mode
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public RepositoryDescriptor reload() throws RepositoryException {
        
        RepositoryDescriptor repositoryDescriptor = null;

        if (!this.isReadOnly()) {
            // Must come before create(fileName). For xml files, create returns the instance
            // already in ProjectHash under the same name and version, which would be this stale
            // object instead of a reparsed one.
            ProjectHash.removeProject(this);
            
            // Drops cached string resources so the rollback loop below fetches them anew rather
            // than reusing instances cached in this map.
            stringResourceMap.clear();

            repositoryDescriptor = RepositoryDescriptor.create(
                    this.getFileName());

        }

        // This runs for read-only models too, even though they return null. It rolls back the
        // string resources of this old instance for every language. Rollback failures are only
        // logged at debug level.
        LanguageDescriptor ldesc[] = this.getLanguages();

        for (int i = 0; i < ldesc.length; i++) {
            StringResource stringResource = this.getStringResource(ldesc[i]);

            try {
                stringResource.rollBack();
            } catch (IOException iex) {
                if (log.isDebugEnabled()) {
                    log.debug(new StringBuffer("Reload '").append(
                            ldesc[i].name).append("' string resource failed.").toString(), iex);
                }
            }
        }

        return repositoryDescriptor;
    }

    /**
     * Remove a depend model
     * 
     * @param modelName
     *            model for removing name
     * 
     * @see #addDependModel(RepositoryDescriptor)
     */
    public void removeDependModel(String modelName) {
        ImportDescriptor importDescriptor = new ImportDescriptor(modelName);
        this.importsMap.remove(importDescriptor);
    }

    /**
     * Remove modified listener
     * 
     * @param listener
     *            listener
     */
    public boolean removeModifiedListener(IModifiedListener listener) {
        return this.modifiedListeners.remove(listener);
    }

    /**
     * Resolves every entity to the bundled "bm.dtd" resource.
     */
    public InputSource resolveEntity(String publicId, String systemId)
            throws SAXException, IOException {

        // publicId and systemId are ignored. The relative name is looked up next to this class,
        // that is, as com/belmemex/repository/bm.dtd on the class path.
        return new InputSource(this.getClass().getResourceAsStream(
                "bm.dtd"));
    }

    /**
     * Store object properties to the repository file</p>
     * 
     * @exception RepositoryException
     *                if error occurrs
     */
    public void save() throws RepositoryException {
        // Read-only models are skipped without error, so a call on a jar or class-path model
        // writes nothing.
        if (!this.isReadOnly()) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory
                        .newInstance();

                DocumentBuilder builder = factory.newDocumentBuilder();

                Document document = builder.newDocument();

                Element root = document
                        .createElement("repositoryDescriptor");

                document.appendChild(root);

                this.save(root);

                // Transformation document to xml file
                TransformerFactory transformerFactory = TransformerFactory
                        .newInstance();
                Transformer transformer = transformerFactory.newTransformer();
                transformer.setOutputProperty("method", "xml");
                transformer.setOutputProperty("indent", "yes");

                // The whole file is rewritten from the in-memory model, which is transformed in
                // memory first, so a failing transformer leaves the file as it was. Modified flags
                // are reset only after the write succeeded. Any failure, including in
                // save(Element), surfaces as INVALID_BUSINESS_MODEL_SERIALIZING.
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                transformer.transform(new DOMSource(document),
                        new StreamResult(out));

                FileOutputStream fileOut = new FileOutputStream(fileName);
                try {
                    out.writeTo(fileOut);
                } finally {
                    fileOut.close();
                }

                clearModifiedItems();

            } catch (Exception pcex) {
                throw RepositoryException
                        .generate(
                                "INVALID_BUSINESS_MODEL_SERIALIZING",
                                pcex.getLocalizedMessage());
            }
        }
    }

    /**
     * Store object properties to training node</p>
     * 
     * @param root
     *            child root node
     * @exception RepositoryException
     *                if error occurrs
     */
    protected void save(Element root) throws RepositoryException {

        // Files queued by deleteReport are removed from disk only now, on save. A failed delete is
        // logged and the save goes on. The list is then emptied, so a report or form added again
        // under the same name is not deleted by a later save.
        for (int i = 0; i < temporaryFilesList.size(); i++) {
            String fName = (String) temporaryFilesList.get(i);
            // Missing files are harmless: File.delete then just returns false.
            try {
                new File(fName).delete();
            } catch (Exception ex) {
                log.warn("save()", ex);
            }
        }
        temporaryFilesList.clear();
        super.save(root);

        // Requires a default language. load and create(name, directory) both guarantee one.
        root.setAttribute("language", getDefaultLanguage().getName());
        root.setAttribute("version", this.getVersion());

        if (this.getProvider() != null) {
            root.setAttribute("provider", this.getProvider());
        }

        Object[] importDescrs = importsMap.keySet().toArray();

        for (int i = 0; i < importDescrs.length; i++) {
            ImportDescriptor importDescriptor = (ImportDescriptor) importDescrs[i];
            // Only xml models are saved; they have no implicit base import, so the base model
            // import is written like any other. Imports without a name are skipped.
            if ((importDescriptor.getName() != null)
                    && (!importDescriptor.getName().equals(""))) {
                final Element element = root.getOwnerDocument()
                        .createElement(
                                "import");
                root.appendChild(element);
                importDescriptor.save(element);
            }
        }

        Iterator keysPos = languages.keySet().iterator();
        while (keysPos.hasNext()) {
            LanguageDescriptor desc = (LanguageDescriptor) languages.get(keysPos
                    .next());
            final Element element = root.getOwnerDocument().createElement(
                    "language");
            root.appendChild(element);
            desc.save(element);
        }

        keysPos = classes.keySet().iterator();
        while (keysPos.hasNext()) {
            ClassDescriptor classDescriptor = (ClassDescriptor) classes
                    .get(keysPos.next());
            final Element element = root.getOwnerDocument().createElement(
                    "class");
            root.appendChild(element);
            classDescriptor.save(element);
        }

        keysPos = enums.keySet().iterator();
        while (keysPos.hasNext()) {
            EnumDescriptor enumDescriptor = (EnumDescriptor) enums.get(keysPos
                    .next());
            final Element element = root.getOwnerDocument().createElement(
                    "enum");
            root.appendChild(element);
            enumDescriptor.save(element);
        }

        keysPos = relations.keySet().iterator();
        while (keysPos.hasNext()) {
            RelationDescriptor relationDescriptor = (RelationDescriptor) relations
                    .get(keysPos.next());
            final Element element = root.getOwnerDocument().createElement(
                    "relation");
            root.appendChild(element);
            relationDescriptor.save(element);
        }

        keysPos = reports.keySet().iterator();
        while (keysPos.hasNext()) {
            ReportDescriptor reportDescriptor = (ReportDescriptor) reports
                    .get(keysPos.next());
            final Element element = root.getOwnerDocument().createElement(
                    "report");
            root.appendChild(element);
            reportDescriptor.save(element);
        }

        keysPos = permissions.keySet().iterator();
        while (keysPos.hasNext()) {
            PermissionDescriptor permissionDescriptor = (PermissionDescriptor) permissions
                    .get(keysPos.next());
            final Element element = root.getOwnerDocument().createElement(
                    "permission");
            root.appendChild(element);
            permissionDescriptor.save(element);
        }
        
        keysPos = imageLists.keySet().iterator();
        while (keysPos.hasNext()) {
            ImageListDescriptor imageListDescriptor = (ImageListDescriptor) imageLists
                    .get(keysPos.next());
            final Element element = root.getOwnerDocument().createElement(
                    "imagelist");
            root.appendChild(element);
            imageListDescriptor.save(element);
        }

        // Writes each language's string resource to <path>/model/StringResource. This is reached
        // from save(), which only proceeds for xml models.
        keysPos = languages.keySet().iterator();
        while (keysPos.hasNext()) {
            if (this.getRepositoryDescriptor().fileType == XML_TYPE) {

                LanguageDescriptor languageDescriptor = (LanguageDescriptor) languages
                        .get(keysPos.next());
                try {
                    StringResource stringResource = StringResource.create(this
                            .getRepositoryDescriptor()
                            .getPath()
                            + "/"
                            + "model"
                            + "/"
                            + STRING_RESOURCE_NAME, languageDescriptor);
                    stringResource.store();
                } catch (IOException iex) {
                    if (log.isDebugEnabled()) {
                        log.debug("String resource storing failed.", iex);
                    }
                }
            }

        }
        // After storing, the string resource cache is emptied and refilled per language. Later
        // lookups then see the stored state rather than instances cached before the save.
        this.stringResourceMap.clear();
        LanguageDescriptor[] lDesc = this.getLanguages();
        for (int i = 0; i < lDesc.length; i++) {
            this.getStringResource(lDesc[i]);
        }

    }

    /**
     * Set default language caption property
     * 
     * @param caption
     *            caption value
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public void setCaption(String caption) throws RepositoryException {
        super.setCaption(caption);
        markModified(this);
    }

    /**
     * Set specified language caption property
     * 
     * @param caption
     *            caption value
     * @param languageDesc
     *            language
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public void setCaption(String caption, LanguageDescriptor languageDesc)
            throws RepositoryException {
        super.setCaption(caption, languageDesc);
        markModified(this);
    }

    /**
     * Set default language for this repository
     * 
     * @param languageDescriptor
     *            default language
     */
    public void setDefaultLanguage(LanguageDescriptor languageDescriptor) {
        this.defaultLanguage = languageDescriptor;
        markModified(this);
    }

    /**
     * Set repository storage type</p>
     * 
     * @param fileType
     *            modelType storage type
     */
    protected void setFileType(int fileType) {
        this.fileType = fileType;
    }

    /**
     * Set modified for this node
     * 
     * @param value
     *            flag
     */
    public void setModified(boolean value) {
        if (value) {
            this.modified = true;
        } else {
            this.modified = false;
            // Clearing the flag also forgets every recorded modified item. A later save has
            // nothing to reset for them.
            this.modifiedItemsMap.clear();
        }
    }

    /**
     * Set item name property
     * 
     * @param name
     *            name value
     * 
     * @throws RepositoryException
     *             if error occurrs
     */
    public void setName(String name) throws RepositoryException {

        // The name is validated before anything is changed, so an invalid name leaves forms and
        // reports untouched.
        JavaLexicalStructure.checkRepositoryNameValid(name);

        ClassDescriptor cds[] = this.getClasses();
        ClassDescriptor parents[] = new ClassDescriptor[cds.length];
        for (int i = 0; i < cds.length; i++) {
            parents[i] = cds[i].getParent();
            FormDescriptor formDescriptors[] = cds[i].getForms();
            for (int j = 0; j < formDescriptors.length; j++) {
                // Rewrites each form's package from "<old>.forms.<Class>" to
                // "<new>.forms.<Class>". It must run while getName() still returns the old name,
                // that is, before super.setName.
                formDescriptors[j].updatePackageDeclaration(this.getName()
                        + "." + "forms" + "."
                        + cds[i].getName(), name + "."
                        + "forms" + "." + cds[i].getName());
            }
        }

        ReportDescriptor rds[] = this.getReports();
        for (int i = 0; i < rds.length; i++) {
            // Likewise moves report packages from "<old>.reports" to "<new>.reports".
            rds[i].updatePackageDeclaration(this.getName() + "."
                    + "reports", name + "."
                    + "reports");
        }

        String oldName = String.valueOf(this.getName());
        super.setName(name);
        // Classes, enums, relations and reports are keyed by full name, and a class names its
        // parent by full name, so keys and parent names of this model move to the new name.
        HashMap maps[] = { classes, enums, relations, reports };
        for (int i = 0; i < maps.length; i++) {
            HashMap renamed = new HashMap();
            Iterator keys = maps[i].keySet().iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                renamed.put(name + key.substring(oldName.length()), maps[i].get(key));
            }
            maps[i].clear();
            maps[i].putAll(renamed);
        }
        for (int i = 0; i < cds.length; i++) {
            if (parents[i] != null && parents[i].getRepositoryDescriptor() == this) {
                cds[i].setParent(parents[i]);
            }
        }
        markModified(this);
    }

    /**
     * Set project physical path
     * 
     * @param path
     *            directory containing the model file
     */
    private void setProjectDirectory(String path) {
        // For example, directory "/p" gives fileName "/p/bm.xml".
        this.fileName = new StringBuffer(String.valueOf(path)).append("/").append(
                BUSINESS_MODEL_FILE_NAME).toString();
    }

    /**
     * Set business model provider
     * 
     * @param provider
     *            provider name
     */
    public void setProvider(String provider) {
        this.provider = provider;
        markModified(this);
    }

    /**
     * Set version number for business model
     * 
     * @param version
     *            model version
     */
    public void setVersion(String version) {
        this.version = version;
        markModified(this);
    }
}
