/*
 * Wraps a repository report descriptor for the runtime, forwarding its name, full name, captions
 * and source. convertArray wraps a whole array in order, one wrapper per element.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.LanguageDescriptor;
import com.belmemex.repository.ReportDescriptor;
import com.belmemex.repository.RepositoryException;

/**
 * Class IReportDescriptorImpl.
 * 
 */
public class IReportDescriptorImpl implements IReportDescriptor {
	
	/**
	 * The report descriptor
	 */
	ReportDescriptor descriptor;
	
	/**
	 * @param descriptor
	 */
	public IReportDescriptorImpl(ReportDescriptor descriptor) {
		this.descriptor = descriptor;
	}

	public String getName() {
		return descriptor.getName();
	}

	public String getCaption() {
		return descriptor.getCaption();
	}
	
	/**
	 * A language that the report's repository does not list is passed to getDisplayedCaption as
	 * null.
	 */
	public String getCaption(ILanguageDescriptor language) {
		LanguageDescriptor langDesc = (LanguageDescriptor)descriptor.getRepositoryDescriptor().getLanguagesMap().get(language.getName());
		return descriptor.getDisplayedCaption(langDesc);
	}

	/**
	 * The buffer comes straight from the wrapped descriptor, and any RepositoryException it throws
	 * passes through to the caller.
	 */
	public StringBuffer getSource() throws RepositoryException {
		return descriptor.getSource();
	}

	public String getFullName() {
		return descriptor.getFullName();
	}

	/**
	 * Converts an array of @ReportDescriptors to an array of @IReportDescriptors.
	 * @param array
	 * @return
	 */
	static IReportDescriptor[] convertArray(ReportDescriptor[] array) {
		IReportDescriptor result[] = new IReportDescriptor[array.length];
		for(int i = 0; i < array.length; i++)
			result[i] = new IReportDescriptorImpl(array[i]);
		return result;
	}
}
