/*
 * Loads, caches, edits and saves one report's two texts, its XML definition and its Java source,
 * for the repository that owns it. Where each text is read from depends on the repository's file
 * type: a file under the repository path, an entry inside a jar, or a resource found through the
 * repository's class loader. Each text is read once into a StringBuffer field and reused until a
 * setter replaces it. Setters and renames mark the descriptor modified, and save then writes both
 * texts as files under the repository path. setName reads both texts under the old name before it
 * changes the name, because every read builds its path from getName().
 */
package com.belmemex.repository;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.util.JarLoader;
import com.belmemex.repository.util.JavaLexicalStructure;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

public class ReportDescriptor extends FullNamedDescriptor{

	private static final Log log = LogService.getLog(ReportDescriptor.class);
	
	/**
	 * Holds the XML text. It stays null until getSource or setSource fills it, and after that it
	 * is returned without reading storage again.
	 */
	private StringBuffer source;
	private StringBuffer javaSource;
	private RepositoryDescriptor repositoryDescriptor;
		
	public ReportDescriptor(RepositoryDescriptor repositoryDescriptor){
		this.repositoryDescriptor = repositoryDescriptor;
	}

	public RepositoryDescriptor getRepositoryDescriptor() {
		return repositoryDescriptor;
	}
	
	/**
	 * Reads the XML text from the place that matches the repository file type. For example,
	 * repository path "/repo" and report "Sales" give "/repo/model/reports/Sales.xml". If the file
	 * type is none of the three handled constants, nothing is read and null is returned.
	 */
	public StringBuffer getSource() throws RepositoryException {
		if (source == null) {
			if (getRepositoryDescriptor().getFileType() == XML_TYPE) {
				try {
					FileInputStream fis = new FileInputStream(new StringBuffer()
							.append(getRepositoryDescriptor().getPath())
							.append("/").append(MODEL_DIR).append("/")
							.append(REPORTS_DIR).append("/").append(getName()).append(
									XML_FILE_EXTENSION).toString());

					// The buffer is sized from available(), and the bytes are decoded with the
					// platform default charset.
					byte[] buf = new byte[fis.available()];
					fis.read(buf);
					source = new StringBuffer(new String(buf));
					fis.close();
				} catch (Exception e) {
					// The field is set to an empty buffer before the throw, so later calls return
					// that empty text and do not retry the read.
					source = new StringBuffer();
					throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()},e.getLocalizedMessage());
				}
			} else if (getRepositoryDescriptor().getFileType() == JAR_TYPE) {
				// The jar entry path is the repository name with dots turned into slashes, so
				// repository "a.b" and report "Sales" give "a/b/reports/Sales.xml". A failure here
				// leaves the field null, so the next call tries again.
				JarLoader jl = new JarLoader(getRepositoryDescriptor()
						.getFileName());
				try {
					source = new StringBuffer(new String(jl
							.getResource(new StringBuffer().append(
									getRepositoryDescriptor().getName().replace('.', '/'))
									.append("/").append(REPORTS_DIR).append("/")
									.append(getName()).append(
											XML_FILE_EXTENSION).toString())));
				} catch (IOException e) {
					throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()},e.getLocalizedMessage());
				}
			}else if (getRepositoryDescriptor().getFileType() == RUNTIME_TYPE) {
				// Uses the same slash-separated path as the jar branch, but resolves it through
				// the repository's class loader.
				InputStream is = getRepositoryDescriptor().getClassLoader().getResourceAsStream( (new StringBuffer().append(
						getRepositoryDescriptor().getName().replace('.', '/'))).append("/").append(REPORTS_DIR).append("/")
						.append(getName()).append(XML_FILE_EXTENSION).toString());
				try {
					// A null stream means the resource was not found. This throws a
					// RepositoryException, which is not an IOException, so it passes the catch
					// below and leaves the field null.
					if (is == null)
						throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()});
					// The buffer holds at least 1024 bytes. Each chunk is appended until read
					// stops returning a positive count.
					byte[] bytes = new byte[Math.max(is.available(), 1024)];
					source = new StringBuffer();
					for (int count = is.read(bytes); count > 0; count = is.read(bytes))
						source.append(new String(bytes, 0, count));
					is.close();
				} catch (IOException e) {
					throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()},e.getLocalizedMessage());
				}
			}
		}
		return source;
	}
	
	/**
	 * Follows the same three branches and caching as getSource, using the ".java" extension and
	 * the javaSource field.
	 */
	public StringBuffer getJavaSource() throws RepositoryException {
		if (javaSource == null) {
			if (getRepositoryDescriptor().getFileType() == XML_TYPE) {
				try {
					FileInputStream fis = new FileInputStream(new StringBuffer()
							.append(getRepositoryDescriptor().getPath())
							.append("/").append(MODEL_DIR).append("/")
							.append(REPORTS_DIR).append("/").append(getName()).append(
									JAVA_FILE_EXTENSION).toString());

					byte[] buf = new byte[fis.available()];
					fis.read(buf);
					javaSource = new StringBuffer(new String(buf));
					fis.close();
				} catch (Exception e) {
					javaSource = new StringBuffer();
					throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()},e.getLocalizedMessage());
				}
			} else if (getRepositoryDescriptor().getFileType() == JAR_TYPE) {
				JarLoader jl = new JarLoader(getRepositoryDescriptor()
						.getFileName());
				try {
					javaSource = new StringBuffer(new String(jl
							.getResource(new StringBuffer().append(
									getRepositoryDescriptor().getName().replace('.', '/'))
									.append("/").append(REPORTS_DIR).append("/")
									.append(getName()).append(
											JAVA_FILE_EXTENSION).toString())));
				} catch (IOException e) {
					throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()},e.getLocalizedMessage());
				}
			}else if (getRepositoryDescriptor().getFileType() == RUNTIME_TYPE) {
				InputStream is = getRepositoryDescriptor().getClassLoader().getResourceAsStream( (new StringBuffer().append(
						getRepositoryDescriptor().getName().replace('.', '/'))).append("/").append(REPORTS_DIR).append("/")
						.append(getName()).append(JAVA_FILE_EXTENSION).toString());
				try {
					if (is == null)
						throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()});
					byte[] bytes = new byte[Math.max(is.available(), 1024)];
					javaSource = new StringBuffer();
					for (int count = is.read(bytes); count > 0; count = is.read(bytes))
						javaSource.append(new String(bytes, 0, count));
					is.close();
				} catch (IOException e) {
					throw RepositoryException.generate("ERROR_OPEN_REPORT",new String[]{getName()},e.getLocalizedMessage());
				}
			}
		}
		return javaSource;
	}

	/**
	 * For example, repository "a.b" and report "Sales" give "a.b.reports.Sales".
	 */
	public String getFullName() {
		return new StringBuffer().append(getRepositoryDescriptor().getName()).append(".").append(REPORTS_DIR).append(".").append(getName()).toString();
	}

	public String getTagName() {
		return TAG_REPORT;
	}
	
	protected String getStringResourceTagName(){
		return TAG_REPORT;
	}
		
	/**
	 * Only validates; it changes nothing. The current name passes without checks. Any other name
	 * must be a valid Java identifier and must not already exist in the repository as
	 * "reports.<name>".
	 */
	public void checkName(String name) throws RepositoryException{
		if((getName()==null)||!getName().equals(name)){
			JavaLexicalStructure.checkValid(name);
			if(getRepositoryDescriptor().containsReportDescriptor(getRepositoryDescriptor().createFullName(REPORTS_DIR + "." + name))){
				throw RepositoryException.generate("REPORT_EXIST",new String[]{name,getRepositoryDescriptor().getName()});
			}
		}
	}
	
	public void setCaption(String s) throws RepositoryException {
		super.setCaption(s);
		markModified(this);
	}
	
	public void setCaption(String s,LanguageDescriptor language) throws RepositoryException {
		super.setCaption(s,language);
		markModified(this);
	}
	
	/**
	 * The same name is a no-op. On the first naming (oldName is null) only the name is set and the
	 * descriptor is marked modified.
	 */
	public void setName(String s) throws RepositoryException {
		if((getName()==null)||!getName().equals(s)){
			JavaLexicalStructure.checkValid(s);
			if(!getRepositoryDescriptor().containsReportDescriptor(getRepositoryDescriptor().createFullName(REPORTS_DIR + "." + s))){
				String oldName = getName();
				if(oldName!=null){
					// Both texts are read while getName() still returns the old name, so they stay
					// in memory after the rename. Read errors are ignored so that a missing file
					// does not block the rename.
					try{getSource();}catch(Exception e){}
					try{getJavaSource();}catch(Exception e){}
				}
				super.setName(s);
				if(oldName!=null){
					// Only runs on a real rename. After super.setName, getName() already returns
					// the new name.
					getRepositoryDescriptor().refreshReportName(oldName);
					doChangeName(oldName,getName());
				}
				markModified(this);
			}else{
				throw RepositoryException.generate("REPORT_EXIST",new String[]{s,getRepositoryDescriptor().getName()});
			}
		}
	}
	
	/**
	 * Replaces the cached text. Passing null makes the next getSource read from storage again.
	 */
	public void setSource(StringBuffer source){
		this.source = source;
		markModified(this);
	}

	public void setJavaSource(StringBuffer javaSource){
		this.javaSource = javaSource;
		markModified(this);
	}
	
	protected void load(Element xmlElement)throws RepositoryException{
		super.load(xmlElement);
	}
	
	/**
	 * Attributes are written by super.save. The files are written only when the descriptor is
	 * modified and the repository is not read-only, and they always go under
	 * "<path>/model/reports/" whatever the file type. If writing the XML file fails, the method
	 * throws before the Java file is tried.
	 */
	protected void save(Element xmlElement)throws RepositoryException{
		super.save(xmlElement);
		if(isModified()&&!getRepositoryDescriptor().isReadOnly()){
			try
			{
				// getSource may read from storage here, and any read error is rethrown as
				// ERROR_SAVE_REPORT. An unknown file type gives null, which is replaced by empty
				// text so an empty file is written.
				if (getSource() == null) {
					source = new StringBuffer();
				}
				new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/")
						.append(MODEL_DIR).append("/").append(REPORTS_DIR).toString()).mkdirs();
				FileOutputStream propOut = new FileOutputStream(new StringBuffer().append(
						getRepositoryDescriptor().getPath()).append("/").append(MODEL_DIR).append("/")
						.append(REPORTS_DIR).append("/").append(getName()).append(XML_FILE_EXTENSION).toString());
				// The text is encoded with the platform default charset.
				propOut.write(getSource().toString().getBytes());
				propOut.close();
			}catch(Exception e){
				throw RepositoryException.generate("ERROR_SAVE_REPORT",new String[]{getName()},e.getLocalizedMessage());
			}
			try
			{
				if (getJavaSource() == null) {
					javaSource = new StringBuffer();
				}
				new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/")
						.append(MODEL_DIR).append("/").append(REPORTS_DIR).toString()).mkdirs();
				FileOutputStream propOut = new FileOutputStream(new StringBuffer().append(
						getRepositoryDescriptor().getPath()).append("/").append(MODEL_DIR).append("/")
						.append(REPORTS_DIR).append("/").append(getName()).append(JAVA_FILE_EXTENSION).toString());
				propOut.write(getJavaSource().toString().getBytes());
				propOut.close();
			}catch(Exception e){
				throw RepositoryException.generate("ERROR_SAVE_REPORT",new String[]{getName()},e.getLocalizedMessage());
			}
		}
	}
	
	/**
	 * Called from setName after the name has changed. It does nothing when the repository is
	 * read-only. The XML text is kept as it is, while the Java text has " <old> " replaced by "
	 * <new> ". For example, " class Sales " becomes " class Orders ", but "Sales{" is not changed.
	 * The old file paths are passed to addTemporaryFile. Failures are only logged at debug level
	 * and do not stop the rename.
	 */
	protected void doChangeName(String oldName,String newName){
		if(!getRepositoryDescriptor().isReadOnly()){
			try{
				if(getSource()==null){
					source = new StringBuffer();
				}
				String s = source.toString(); 
				source = new StringBuffer(s); 
				new File(new StringBuffer().append(
						getRepositoryDescriptor().getPath()).append("/").append(MODEL_DIR).append("/")
						.append(REPORTS_DIR).toString()).mkdirs();
				getRepositoryDescriptor().addTemporaryFile(new StringBuffer().append(
						getRepositoryDescriptor().getPath()).append("/").append(MODEL_DIR).append("/")
						.append(REPORTS_DIR).append("/").append(oldName).append(XML_FILE_EXTENSION).toString());
			}catch(Exception e){
				if(log.isDebugEnabled()){
					log.debug("The changing of report source file name failed.",e);
				}
			}
			try{
				if(getJavaSource()==null){
					javaSource = new StringBuffer();
				}
				String s = javaSource.toString();
				// replaceAll treats its first argument as a regular expression and its second as a
				// replacement pattern.
				s = s.replaceAll(new StringBuffer().append(" ").append(oldName).append(" ").toString(), new StringBuffer().append(" ").append(newName).append(" ").toString());
				javaSource =  new StringBuffer(s);
				new File(new StringBuffer().append(
						getRepositoryDescriptor().getPath()).append("/").append(MODEL_DIR).append("/")
						.append(REPORTS_DIR).toString()).mkdirs();
				getRepositoryDescriptor().addTemporaryFile(new StringBuffer().append(
						getRepositoryDescriptor().getPath()).append("/").append(MODEL_DIR).append("/")
						.append(REPORTS_DIR).append("/").append(oldName).append(JAVA_FILE_EXTENSION).toString());
			}catch(Exception e){
				if(log.isDebugEnabled()){
					log.debug("The changing of report java source file name failed.",e);
				}
			}
		}
	}
	
	/**
	 * Replaces "package <old>;" with "package <new>;", for example "package a.b;" becomes "package
	 * c.d;". A read error leaves empty Java text, and the descriptor is still marked modified.
	 */
	public void updatePackageDeclaration(String oldname,String newname){
		try{
			if(getJavaSource()==null){
				javaSource = new StringBuffer();
			}
		}catch(Exception e){
			javaSource = new StringBuffer();
		}
		String s = javaSource.toString();
		s = s.replaceAll(new StringBuffer().append("package ").append(oldname).append(";").toString(), new StringBuffer().append("package ").append(newname).append(";").toString());
		javaSource =  new StringBuffer(s);
		markModified(this);
	}
	
}
