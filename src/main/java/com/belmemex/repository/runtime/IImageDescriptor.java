package com.belmemex.repository.runtime;

/**
 * The read-only runtime view of an Image descriptor.
 */
public interface IImageDescriptor {

    /**
     * Returns image name.
     * @return the image descriptor name.
     */
    public String getName();

    public IImageListDescriptor getImageListDescriptor();

    /**
     * Returns the embedded image.
     *
     * @return image.
     */
    public byte[] getImage();

    public IRepositoryDescriptor getRepositoryDescriptor();
}
