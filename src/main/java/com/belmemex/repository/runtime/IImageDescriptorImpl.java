/*
 * Presents an ImageDescriptor to runtime callers through IImageDescriptor by delegating each
 * getter to the wrapped descriptor. Related descriptors are wrapped in new runtime implementations
 * on every call, and a null result passes through as null.
 */
package com.belmemex.repository.runtime;

import com.belmemex.repository.ImageDescriptor;
import com.belmemex.repository.ImageListDescriptor;
import com.belmemex.repository.RepositoryDescriptor;

/**
 * The implementation of the image descriptor interface.
 */
public class IImageDescriptorImpl implements IImageDescriptor {
    /**
     * The wrapped descriptor, set only by the constructor and read by every method.
     */
    ImageDescriptor descriptor;

    IImageDescriptorImpl(ImageDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    /**
     * Returns image name.
     * @return the image descriptor name.
     */
    public String getName() {
        return descriptor.getName();
    }

    public IImageListDescriptor getImageListDescriptor() {
        ImageListDescriptor imageListDescriptor = descriptor.getImageListDescriptor();
        // A fresh wrapper is built on each call, so repeated calls return distinct objects.
        return imageListDescriptor != null ?
                       new IImageListDescriptorImpl(imageListDescriptor) :
                       null;
    }

    /**
     * Returns the embedded image.
     *
     * @return image.
     */
    public byte[] getImage() {
        return descriptor.getImage();
    }

    /**
     * Wraps each element in the same order, so an empty array yields an empty result.
     */
    static IImageDescriptor[] convertArray(ImageDescriptor[] array) {
        IImageDescriptor[] result = new IImageDescriptor[array.length];
        for (int i = 0; i < array.length; i++) {
            result[i] = new IImageDescriptorImpl(array[i]);
        }
        return result;
    }

    public IRepositoryDescriptor getRepositoryDescriptor() {
        RepositoryDescriptor repDesc = descriptor.getRepositoryDescriptor();
        return repDesc != null ? new IRepositoryDescriptorImpl(repDesc) : null;
    }
}
