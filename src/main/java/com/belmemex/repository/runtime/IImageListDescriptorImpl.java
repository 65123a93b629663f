/*
 * Adapts a repository image list to the runtime IImageListDescriptor interface. Each call is
 * forwarded to the wrapped descriptor, and the image and repository descriptors it returns are
 * wrapped in their runtime implementations. A null from a single lookup is returned as null rather
 * than wrapped.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.ImageDescriptor;
import com.belmemex.repository.ImageListDescriptor;
import com.belmemex.repository.RepositoryDescriptor;

/**
 * 
 * Class @IImageListDescriptorImpl: An implementation of @IImageListDescriptor
 * 
 */
public class IImageListDescriptorImpl implements IImageListDescriptor {
	
	ImageListDescriptor descriptor;
	
	/**
	 * The constructor is package-private, so only classes in this package can create instances.
	 * The descriptor is not checked here, so a null one fails only when a method is called.
	 */
	IImageListDescriptorImpl(ImageListDescriptor descriptor) {
		this.descriptor = descriptor;
	}
	
	/* (non-Javadoc)
	 * @see com.belmemex.repository.runtime.IImageListDescriptor#getName()
	 */
	public String getName() {
		return descriptor.getName();
	}

	public IImageDescriptor[] getImages() {
		return IImageDescriptorImpl.convertArray(descriptor.getImages());
	}

	public IImageDescriptor getImageDescriptor(String name) {
		ImageDescriptor desc = descriptor.getImageDescriptor(name);
		return desc != null ? new IImageDescriptorImpl(desc) : null;
	}

	public IRepositoryDescriptor getRepositoryDescriptor() {
		RepositoryDescriptor repDesc = descriptor.getRepositoryDescriptor();
		return repDesc != null ? new IRepositoryDescriptorImpl(repDesc) : null;
	}

}
