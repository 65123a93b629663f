/*
 * Adds per-language captions to a named descriptor. Each caption lives in the repository's
 * StringResource under "S_" + the upper-cased tag name + "_" + the upper-cased name; tag
 * "form_ORDER" with name "Edit" gives "S_FORM_ORDER_EDIT". Subclasses supply the tag. setName and
 * dispose keep the keys in step with the name across every language.
 */
package com.belmemex.repository;

import com.belmemex.repository.util.StringResource;

public abstract class FullNamedDescriptor extends NamedDescriptor
{

  /**
   * Get name of every <code>string</code> tag for this type (fully-qualified)
   */
  protected abstract String getStringResourceTagName();

  /**
   * Get caption of this descriptor for default language
   * 
   * @return string representation of caption, empty String if caption not found or on error
   */
  public String getCaption()
    {
      // Any exception, such as a missing resource or a null name, is swallowed, and the caller
      // gets "" instead.
      String caption = null;
      try
      {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(
            getRepositoryDescriptor().getDefaultLanguage());
        caption = stringResource.getString(new StringBuffer()
            .append("S_").append(getStringResourceTagName().toUpperCase()).append("_").append(
                getName().toUpperCase()).toString());
      }
      catch (Exception e)
      {

      }
      if (caption == null)
        caption = "";
      return caption;
    }

  /**
   * Get caption of this descriptor for specific language
   * 
   * @param languageDescriptor <code>LanguageDescriptor</code> object, defined in outer class
   * @return string representation of caption, empty String if caption not found or on error
   */
  public String getCaption(LanguageDescriptor languageDescriptor)
    {
      String caption = null;
      try
      {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptor);
        caption = stringResource.getString(new StringBuffer()
            .append("S_").append(getStringResourceTagName().toUpperCase()).append("_").append(
                getName().toUpperCase()).toString());
      }
      catch (Exception e)
      {
      }
      if (caption == null)
        caption = "";
      return caption;
    }

  /**
   * Tries the given language, then the default language, then the bare name; an empty caption
   * counts as missing. Example: no entry in either language for form "Edit" returns "Edit".
   */
  public String getDisplayedCaption(LanguageDescriptor languageDescriptor)
    {
      String caption = null;
      try
      {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptor);
        caption = stringResource
            .getString(new StringBuffer("S_").append(getStringResourceTagName().toUpperCase()).append("_").append(
                getName().toUpperCase()).toString());
      }
      catch (Exception e)
      {
      }
      if (caption == null || caption.equals(""))
      {
        try
        {
          StringResource stringResource = getRepositoryDescriptor().getStringResource(
              getRepositoryDescriptor().getDefaultLanguage());
          caption = stringResource.getString(new StringBuffer().append("S_").append(
              getStringResourceTagName().toUpperCase()).append("_")
              .append(getName().toUpperCase()).toString());
        }
        catch (Exception e)
        {
        }
        if (caption == null || caption.equals(""))
          caption = name;
      }
      return caption;
    }

  protected void changeCaptionTag(String oldName, String newName)
    {
      // Renames the key in each language the repository lists; a language whose resource lacks the
      // key depends on renameStringKey.
      LanguageDescriptor[] languages = getRepositoryDescriptor().getLanguages();
      for (int i = 0; i < languages.length; i++)
      {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(languages[i]);
        stringResource.renameStringKey(new StringBuffer().append("S_").append(getStringResourceTagName().toUpperCase())
            .append("_").append(oldName.toUpperCase()).toString(), new StringBuffer().append("S_").append(
            getStringResourceTagName().toUpperCase()).append("_").append(newName.toUpperCase()).toString());
      }
    }

  public void setCaption(String caption) throws RepositoryException
    {
      // Writes the default language only; other languages keep their own captions.
      StringResource stringResource = getRepositoryDescriptor()
          .getStringResource(getRepositoryDescriptor().getDefaultLanguage());
      stringResource.setString(new StringBuffer().append("S_").append(getStringResourceTagName().toUpperCase())
          .append("_").append(getName().toUpperCase()).toString(), caption);
    }

  /**
   * Set caption for this descriptor
   * 
   * @param caption string representation of caption
   * @param languageDescriptor <code>LanguageDescriptor</code> object, defined in outer class
   */
  public void setCaption(String caption, LanguageDescriptor languageDescriptor) throws RepositoryException
    {
      StringResource stringResource = getRepositoryDescriptor().getStringResource(languageDescriptor);
      stringResource.setString(new StringBuffer().append("S_").append(getStringResourceTagName().toUpperCase())
          .append("_").append(getName().toUpperCase()).toString(), caption);
    }

  public void setName(String name) throws RepositoryException
    {
      // The key rename is skipped when the old name is null or empty, so the first naming creates
      // no rename.
      if (this.name != null && !this.name.equals(""))
        changeCaptionTag(this.name, name);
      super.setName(name);
    }

  protected void dispose()
    {
      // Caption keys are removed before super.dispose, while getName still builds the right key.
      LanguageDescriptor[] languages = getRepositoryDescriptor().getLanguages();
      for (int i = 0; i < languages.length; i++)
      {
        StringResource stringResource = getRepositoryDescriptor().getStringResource(languages[i]);
        stringResource.removeString(new StringBuffer().append("S_").append(getStringResourceTagName().toUpperCase())
            .append("_").append(getName().toUpperCase()).toString());
      }
      super.dispose();
    }
}
