package com.belmemex.repository.runtime;

import com.belmemex.repository.RepositoryDescriptor;
import com.belmemex.repository.RepositoryException;

import java.util.HashMap;
import java.util.Map;

/**
 * Class RepositoryFactory is a factory for the repository descriptors.
 */
public class RepositoryFactory {
	
    /**
     * The singleton instance
     */
	private static RepositoryFactory instance;
	
	/**
	 * A map of loaded repositories
	 */
	private Map repositories = new HashMap();
	
	/**
	 * @param classLoader
	 * @param modelName
	 * @return
	 * @throws RepositoryException
	 */
	public IRepositoryDescriptor getRepository(ClassLoader classLoader, String modelName) throws RepositoryException {
		// Each call builds a new descriptor from the model; this factory does not store it.
		return new IRepositoryDescriptorImpl(RepositoryDescriptor.create(classLoader, modelName));
	}
	
	/**
	 * Get a repository by name
	 * @param modelName
	 * @return
	 * @throws RepositoryException
	 */
	public IRepositoryDescriptor getRepository(String modelName) throws RepositoryException {
		// Uses the calling thread's context class loader, so the result can differ between
		// threads.
		return getRepository(Thread.currentThread().getContextClassLoader(), modelName);
	}

	/**
	 * Class constructor is private due to the SingleTon pattern.
	 */
	private RepositoryFactory() {
	}
	
	/**
	 * Gets the singleton instance
	 * @return
	 */
	public static RepositoryFactory getInstance() {
		// Created on the first call.
		if (instance == null) {
			instance = new RepositoryFactory();
		}
		return instance;
	}
}
