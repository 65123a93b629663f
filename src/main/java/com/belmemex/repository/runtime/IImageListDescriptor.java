package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of an ImageList descriptor.
 */
public interface IImageListDescriptor {

    public String getName();

    public IImageDescriptor[] getImages();

    public IImageDescriptor getImageDescriptor(String name);

    public IRepositoryDescriptor getRepositoryDescriptor();
}
