/*
 * Describes one form owned by a ClassDescriptor: its type (designed, stripe or embedded), its XML
 * body and its Java source. The body and source are read on first access from the directory tree,
 * the jar or the class loader, depending on the repository descriptor's file type, and are then
 * cached. When the descriptor is modified and the repository is writable, save writes both back
 * under model/forms/<class>. setName loads both texts while the old name still builds their paths,
 * then renames the caption keys and has doChangeName rewrite the texts in memory. Equality and
 * hashing rest on the dotted repository, class and form names.
 */
package com.belmemex.repository;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;
import com.belmemex.repository.util.JarLoader;
import com.belmemex.repository.util.JavaLexicalStructure;
import com.belmemex.repository.util.StringResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Element;

/**
 * Represents description of form.
 * 
 */
public class FormDescriptor extends FullNamedDescriptor
{
  /**
   * Used only at debug level, to record failures that the rename methods and getFormClass catch
   * and do not rethrow.
   */
  private static final Log   log                = LogService.getLog(FormDescriptor.class);

  /**
   * Type codes held in type; load and save map them to and from the "designed", "stripe" and
   * "embedded" attribute values.
   */
  public static final int    DESIGNED           = 0;

  public static final int    STRIPE             = 1;

  public static final int    EMBEDDED           = 2;

  /**
   * Owning class; its name is the directory segment in every file and resource path built here.
   */
  private ClassDescriptor    classDescriptor;

  /**
   * Cached form XML; null means not yet loaded, and getBody fills it on first call.
   */
  private StringBuffer       body;

  /**
   * Cached Java source, with the same null-means-unloaded rule as body.
   */
  private StringBuffer       source;

  private int                type;

  /**
   * Checked only by the no-argument markModified(); the setters in this class call
   * markModified(this) directly.
   */
  private boolean            freezeModified     = false;

  public FormDescriptor(ClassDescriptor classDsc)
    {
      classDescriptor = classDsc;
      type = DESIGNED;
    }

  public ClassDescriptor getClassDescriptor()
    {
      return classDescriptor;
    }

  public RepositoryDescriptor getRepositoryDescriptor()
    {
      return classDescriptor.getRepositoryDescriptor();
    }

  /**
   * Example: repository "app.repo", class "Order", form "Edit" gives
   * <path>/model/forms/Order/Edit.xml on disk, or the resource app/repo/forms/Order/Edit.xml in a
   * jar or through the class loader. If the file type matches no branch, body stays null and null
   * is returned.
   */
  public StringBuffer getBody() throws RepositoryException
    {
      // Only the first call reads anything; later calls return the cached buffer, even after the
      // file changes.
      if (body == null)
      {
        // file type 1: repository in file system
        if (getRepositoryDescriptor().getFileType() == XML_TYPE)
        {
          try
          {
            FileInputStream fileInputStream = new FileInputStream(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
                .append("/").append("forms").append("/").append(
                    getClassDescriptor().getName()).append("/").append(getName()).append(".xml").toString());

            // The buffer is sized from available() and filled by one read; the bytes are decoded
            // with the platform default charset.
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            body = new StringBuffer(new String(buffer));
            fileInputStream.close();
          }
          catch (Exception e)
          {
            // Body is set to an empty buffer before throwing, so later calls return that empty
            // buffer instead of retrying the read.
            body = new StringBuffer();
            throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]
            { getName()}, e.getLocalizedMessage());
          }
        }
				// file type 0: repository in jar file
				else if (getRepositoryDescriptor().getFileType() == JAR_TYPE)
				{
          // The jar path takes the repository name with dots turned into slashes and has no
          // "model" segment.
          JarLoader jarLoader = new JarLoader(getRepositoryDescriptor().getFileName());
					try
					{
						body = new StringBuffer(new String(jarLoader.getResource(new StringBuffer().append(getRepositoryDescriptor().getName().replace('.', '/')).append("/").append(
								"forms").append("/").append(getClassDescriptor().getName()).append("/").append(getName()).append(".xml").toString())));
					}
					catch (IOException e)
					{
						// In this branch body stays null on failure, so the next call tries again.
						throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]{ getName()}, e.getLocalizedMessage());
					}
				}
        // file type 2: repository loaded through class loader
        else if (getRepositoryDescriptor().getFileType() == RUNTIME_TYPE)
        {
          InputStream inputStream = getRepositoryDescriptor().getClassLoader().getResourceAsStream(new StringBuffer(
              getRepositoryDescriptor().getName().replace('.', '/')).append("/").append("forms")
              .append("/").append(getClassDescriptor().getName()).append("/").append(getName()).append(".xml").toString());
          try
          {
            // A missing resource comes back as a null stream and is reported as ERROR_OPEN_FORM
            // with no detail message.
            if (inputStream == null)
              throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]
              { getName()});
            // The buffer is at least 1024 bytes, and the loop appends chunks until read returns 0
            // or -1; each chunk is decoded on its own.
            byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
            body = new StringBuffer();
            int readed = inputStream.read(buffer);
            while (readed > 0)
            {
              body.append(new String(buffer, 0, readed));
              readed = inputStream.read(buffer);
            }
            inputStream.close();
          }
          catch (IOException e)
          {
            throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]
            { getName()}, e.getLocalizedMessage());
          }
        }
      }
      return body;
    }

  /**
   * Get source code of form.
   * 
   * @return StringBuffer containing source code
   * @throws RepositoryException during loading source code
   */
  public StringBuffer getSource() throws RepositoryException
    {
      // Follows the same three file-type branches and path rules as getBody, but for the .java
      // file.
      if (source == null)
      {
        if (getRepositoryDescriptor().getFileType() == XML_TYPE)
        {
          try
          {
            FileInputStream fileInputStream = new FileInputStream(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
                .append("/").append("forms").append("/").append(
                    getClassDescriptor().getName()).append("/").append(getName()).append(".java").toString());

            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            source = new StringBuffer(new String(buffer));
            fileInputStream.close();
          }
          catch (Exception e)
          {
            // As in getBody, a failed disk read leaves an empty cached source, so the read is not
            // retried.
            source = new StringBuffer("");
            throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]
            { getName()}, e.getLocalizedMessage());
          }
        }
				else if (getRepositoryDescriptor().getFileType() == JAR_TYPE)
				{
          JarLoader jarLoader = new JarLoader(getRepositoryDescriptor().getFileName());
					try
					{
						source = new StringBuffer(new String(jarLoader.getResource(new StringBuffer().append(getRepositoryDescriptor().getName().replace('.', '/')).append("/").append(
								"forms").append("/").append(getClassDescriptor().getName()).append("/").append(getName()).append(".java").toString())));
					}
					catch (IOException e)
					{
						throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]{ getName()}, e.getLocalizedMessage());
					}
				}
        else if (getRepositoryDescriptor().getFileType() == RUNTIME_TYPE)
        {
          InputStream inputStream = getRepositoryDescriptor().getClassLoader().getResourceAsStream(new StringBuffer(
              getRepositoryDescriptor().getName().replace('.', '/')).append("/").append("forms")
              .append("/").append(getClassDescriptor().getName()).append("/").append(getName()).append(".java").toString());
          try
          {
            if (inputStream == null)
              throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]
              { getName()});
            byte[] buffer = new byte[Math.max(inputStream.available(), 1024)];
            source = new StringBuffer();
            int readed = inputStream.read(buffer);
            while (readed > 0)
            {
              source.append(new String(buffer, 0, readed));
              readed = inputStream.read(buffer);
            }
            inputStream.close();
          }
          catch (IOException e)
          {
            throw RepositoryException.generate("ERROR_OPEN_FORM", new String[]
            { getName()}, e.getLocalizedMessage());
          }
        }
      }
      return source;
    }

  public String getTagName()
    {
      return "form";
    }

  /**
   * Example: owning class "Order" gives "form_ORDER", so the caption key for form "Edit" becomes
   * "S_FORM_ORDER_EDIT".
   */
  public String getStringResourceTagName()
    {
      return new StringBuffer().append("form_").append(getClassDescriptor().getName().toUpperCase()).toString();
    }

  public int getType()
    {
      return type;
    }

  /**
   * Called with the owning class's old and new names. In every language it renames the caption
   * key, e.g. S_FORM_ORDER_EDIT to S_FORM_CUSTOMER_EDIT. If the repository is writable, it also
   * creates the new class directory, passes the old .xml and .java paths to addTemporaryFile and
   * rewrites the package line. Failures there are only logged, and the form is marked modified in
   * every case.
   */
  protected void changeClassName(String oldName, String newName)
    {
      // changing caption
      LanguageDescriptor[] language = getRepositoryDescriptor().getLanguages();
      for (int i = 0; i < language.length; i++)
      {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(language[i]);
        stringResource.renameStringKey(new StringBuffer().append("S_").append(getTagName().toUpperCase()).append("_")
            .append(oldName.toUpperCase()).append("_").append(getName().toUpperCase()).toString(), new StringBuffer()
            .append("S_").append(getTagName().toUpperCase()).append("_").append(newName.toUpperCase()).append("_")
            .append(getName().toUpperCase()).toString());
      }
      // changing body
      if (!getRepositoryDescriptor().isReadOnly())
      {
        try
        {
          // Loads the body into memory so that save can write it later, whatever happens to the
          // file at the old path.
          if (getBody() == null)
            body = new StringBuffer();
          (new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
              .append("/").append("forms").append("/").append(newName).toString())).mkdirs();
          getRepositoryDescriptor().addTemporaryFile(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/")
              .append("model").append("/").append("forms").append("/").append(oldName)
              .append("/").append(getName()).append(".xml").toString());
        }
        catch (Exception e)
        {
        	if (log.isDebugEnabled())
        		log.debug("Ranme form body failed. ",e);
        }
        // changing source
        try
        {
          // Example: "package app.repo.forms.Order;" becomes "package app.repo.forms.Customer;".
          updatePackageDeclaration(new StringBuffer().append(getRepositoryDescriptor().getName()).append(".")
              .append("forms").append(".").append(oldName).toString(), new StringBuffer()
              .append(getRepositoryDescriptor().getName()).append(".").append("forms").append(".").append(newName)
              .toString());
          (new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
              .append("/").append("forms").append("/").append(newName).toString())).mkdirs();
          getRepositoryDescriptor().addTemporaryFile(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/")
              .append("model").append("/").append("forms").append("/").append(oldName)
              .append("/").append(getName()).append(".java").toString());
        }
        catch (Exception e)
        {
        	if (log.isDebugEnabled())
        		log.debug("Update package declaration failed. ",e);
        }
      }
      // Reached even when the repository is read-only or the steps above failed.
      markModified(this);
    }

  /**
   * A source that cannot be loaded is treated as empty, so the call never throws. replaceAll
   * changes every occurrence of "package <old>;" and the result replaces the cached buffer.
   */
  public void updatePackageDeclaration(String oldname, String newname)
    {
      try
      {
        if (getSource() == null)
          source = new StringBuffer();
      }
      catch (Exception e)
      {
        source = new StringBuffer();
      }
      String value = source.toString();
      value = value.replaceAll(new StringBuffer().append("package ").append(oldname).append(";").toString(), new StringBuffer()
          .append("package ").append(newname).append(";").toString());
      source = new StringBuffer(value);
      markModified(this);
    }

  /**
   * Runs the same checks as setName without changing anything; passing the current name always
   * succeeds.
   */
  public void checkName(String name) throws RepositoryException
    {
      if (getName() != null && getName().equals(name)) return;
      JavaLexicalStructure.checkValid(name);
      if (getClassDescriptor().containsFormDescriptor(name))
        throw RepositoryException.generate("FORM_EXIST", new String[]
        { name, getClassDescriptor().getName()});
    }

  public void setCaption(String caption) throws RepositoryException
    {
      super.setCaption(caption);
      markModified(this);
    }

  public void setCaption(String caption, LanguageDescriptor languageDescriptor) throws RepositoryException
    {
      super.setCaption(caption, languageDescriptor);
      markModified(this);
    }

  public void setName(String name) throws RepositoryException
    {
      // Renaming to the current name is a no-op and marks nothing modified.
      if (getName() != null && getName().equals(name)) return;
      JavaLexicalStructure.checkValid(name);
      if (getClassDescriptor().containsFormDescriptor(name)) throw RepositoryException.generate("FORM_EXIST", new String[]
      { name, getClassDescriptor().getName()});
      // The order matters: body and source are loaded while getName still returns the old name,
      // because their paths are built from it. Load errors are ignored, and on a first naming (old
      // name null) there is nothing to load.
      String oldName = getName();
      if (oldName != null)
      {
        try
        {
          getBody();
        }
        catch (Exception e)
        {
        }
        try
        {
          getSource();
        }
        catch (Exception e)
        {
        }
      }
      // FullNamedDescriptor.setName renames the caption keys in every language before the name
      // changes.
      super.setName(name);
      if (oldName != null)
      {
        // The class refreshes its form lookup under the old name before the contents are rewritten
        // for the new one.
        getClassDescriptor().refreshFormName(oldName);
        doChangeName(oldName, getName());
      }
      markModified(this);
    }

  /**
   * Works only in memory on writable repositories. In the body it renames the form tag and the
   * caption keys; in the source it renames space-delimited tokens. It passes the old .xml and
   * .java paths to addTemporaryFile. Failures are logged at debug level and not rethrown.
   */
  protected void doChangeName(String oldName, String newName)
    {
      if (!getRepositoryDescriptor().isReadOnly())
      {
        try
        {
          if (getBody() == null)
            body = new StringBuffer();
          String value = body.toString();
          // Example: <form name="Edit" becomes <form name="View".
          value = value.replaceAll(new StringBuffer().append("<form name=\"").append(oldName).append("\"").toString(), new StringBuffer().append(
              "<form name=\"").append(newName).append("\"").toString());
          // Example: with class "Order", S_FORM_ORDER_EDIT becomes S_FORM_ORDER_VIEW throughout
          // the XML.
          value = value.replaceAll(new StringBuffer().append("S_").append(getStringResourceTagName().toUpperCase()).append("_").append(oldName.toUpperCase()).toString(),
              new StringBuffer().append("S_").append(getStringResourceTagName().toUpperCase()).append("_").append(newName.toUpperCase()).toString());
          body = new StringBuffer(value);
          (new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
              .append("/").append("forms").append("/").append(getClassDescriptor().getName()).toString())).mkdirs();
          getRepositoryDescriptor().addTemporaryFile(
              new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model").append("/")
                  .append("forms").append("/").append(getClassDescriptor().getName()).append("/").append(oldName)
                  .append(".xml").toString());
        }
        catch (Exception e)
        {
        	if (log.isDebugEnabled())
        		log.debug("Update body with new name failed. ",e);
        }
        try
        {
          if (getSource() == null)
            source = new StringBuffer();
          String value = source.toString();
          // Only matches with a single space on each side change: "class Edit extends" becomes
          // "class View extends", while "Edit(" or "Edit{" stay as they are.
          value = value.replaceAll(new StringBuffer().append(" ").append(oldName).append(" ").toString(), new StringBuffer().append(" ").append(newName)
              .append(" ").toString());
          source = new StringBuffer(value);
          try
          {
            getRepositoryDescriptor().addTemporaryFile(
                new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model").append("/")
                    .append("forms").append("/").append(getClassDescriptor().getName()).append("/").append(oldName)
                    .append(".java").toString());
          }
          catch (Exception e)
          {
          }
        }
        catch (Exception e)
        {
        	if (log.isDebugEnabled())
        		log.debug("Update source with new name failed. ",e);
        }
      }
    }

  /**
   * Set body of form.
   * 
   * @param body body XML document for form
   */
  public void setBody(StringBuffer body)
    {
      // The given buffer is stored as is, and the form is marked modified even if the text is
      // unchanged.
      this.body = body;
      markModified(this);
    }

  /**
   * Set source code fo form.
   * 
   * @param source source code for form
   */
  public void setSource(StringBuffer source)
    {
      // Marks modified only when the text actually differs, or when no source was cached yet.
      if (this.source == null || !this.source.toString().equals(source.toString()))
      {
        this.source = source;
        markModified(this);
      }
    }

  /**
   * Set type of form: designed, stripe, embedded.
   * 
   * @param type type of form
   */
  public void setType(int type)
    {
      // Any int is accepted; values other than STRIPE and EMBEDDED are saved as "designed".
      this.type = type;
      markModified(this);
    }

  protected void load(Element formElement) throws RepositoryException
    {
      super.load(formElement);
      // Without a type attribute the current type is kept; unknown values fall back to DESIGNED.
      if (formElement.hasAttribute("type"))
        if (formElement.getAttribute("type").equals("embedded"))
          type = EMBEDDED;
        else if (formElement.getAttribute("type").equals("stripe"))
          type = STRIPE;
        else
          type = DESIGNED;

    }

  /**
   * The type attribute is always written. The files are written only when the form is modified and
   * the repository is writable: first <path>/model/forms/<class>/<name>.xml, then the matching
   * .java, both with the platform default charset. If the XML write fails, ERROR_SAVE_FORM is
   * thrown and the .java file is not written.
   */
  protected void save(Element element) throws RepositoryException
    {
      super.save(element);
      switch (getType())
      {
      // The default case comes first but still covers DESIGNED and every unknown value.
      default:
        element.setAttribute("type", "designed");
        break;
      case STRIPE:
        element.setAttribute("type", "stripe");
        break;
      case EMBEDDED:
        element.setAttribute("type", "embedded");
        break;
      }
      if (isModified())
      {
        if (!getRepositoryDescriptor().isReadOnly())
        {
          try
          {
            // getBody reads the stored file first if nothing is cached, so an unloaded body is
            // written back with its current contents.
            if (getBody() == null)
              body = new StringBuffer();
            (new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
                .append("/").append("forms").append("/").append(getClassDescriptor().getName()).toString()))
                .mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/")
                .append("model").append("/").append("forms").append("/").append(
                    getClassDescriptor().getName()).append("/").append(getName()).append(".xml").toString());
            fileOutputStream.write(getBody().toString().getBytes());
            fileOutputStream.close();
          }
          catch (Exception e)
          {
            throw RepositoryException.generate("ERROR_SAVE_FORM", new String[]
            { name}, e.getLocalizedMessage());
          }
          try
          {
            // Source load errors are swallowed, so a form with no .java file still saves; an empty
            // source is written.
            StringBuffer tmpSource = null;
            try
            {
              tmpSource = getSource();
            }
            catch (Exception e)
            {
            }
            if (tmpSource == null)
              source = new StringBuffer();
            (new File(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/").append("model")
                .append("/").append("forms").append("/").append(getClassDescriptor().getName()).toString()))
                .mkdirs();
            FileOutputStream fileOutputStream = new FileOutputStream(new StringBuffer().append(getRepositoryDescriptor().getPath()).append("/")
                .append("model").append("/").append("forms").append("/").append(
                    getClassDescriptor().getName()).append("/").append(getName()).append(".java").toString());
            fileOutputStream.write(getSource().toString().getBytes());
            fileOutputStream.close();
          }
          catch (Exception e)
          {
            throw RepositoryException.generate("ERROR_SAVE_FORM", new String[]
            { name}, e.getLocalizedMessage());
          }
        }
      }
    }

  /**
   * Pass true to stop the no-argument markModified() from marking this form.
   */
  public void setFreezeModified(boolean freeze)
    {
      freezeModified = freeze;
    }

  public void markModified()
    {
      if (!freezeModified) super.markModified(this);
    }

  /**
   * Two forms are equal when "repository.class.form" matches, e.g. "app.repo.Order.Edit"; the
   * comparison is case-sensitive.
   */
  public boolean equals(Object obj)
    {
      if (obj instanceof FormDescriptor)
      {
        FormDescriptor form = (FormDescriptor) obj;
        String lname = new StringBuffer().append(getRepositoryDescriptor().getName()).append(".").append(
            getClassDescriptor().getName()).append(".").append(getName()).toString();
        String rname = new StringBuffer().append(form.getRepositoryDescriptor().getName()).append(".").append(
            form.getClassDescriptor().getName()).append(".").append(form.getName()).toString();
        if (lname.equals(rname))
          return true;
        else
          return false;
      }
      else
        return false;
    }

  public int hashCode()
    {
      // Hashes the same dotted string that equals compares, so the two stay consistent.
      return new StringBuffer().append(getRepositoryDescriptor().getName()).append(".")
          .append(getClassDescriptor().getName()).append(".").append(getName()).toString().hashCode();
    }

  /**
   * Get class of form.
   * Form class name formed by next template: [full repository name].forms.[owner class descriptor name].[form name]
   * 
   * @return class of form or null if form has not special class.
   */
  @SuppressWarnings("unchecked")
	public Class getFormClass()
    {
      // Example: "app.repo.forms.Order.Edit", loaded through the repository class loader; a class
      // that is not found yields null.
      String formClassName = new StringBuffer().append(getClassDescriptor().getRepositoryDescriptor().getName()).append('.').append(
          "forms").append('.').append(getClassDescriptor().getName()).append('.').append(getName()).toString();
      try
      {
        return classDescriptor.getRepositoryDescriptor().getClassLoader().loadClass(formClassName);
      }
      catch (ClassNotFoundException e)
      {
    	if (log.isDebugEnabled())
            log.debug("Get form class failed.", e);  
     	return null;
      }
    }
}
