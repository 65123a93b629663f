/*
 * Keeps a process-wide registry of opened repository descriptors in one static HashMap keyed by an
 * ImportDescriptor built from name and version. putProject registers a descriptor, removeProject
 * drops it, and the other methods look projects up by name, by name and version, or by an existing
 * ImportDescriptor. Whether a name-only key matches a stored entry is decided by
 * ImportDescriptor's equals and hashCode.
 */
package com.belmemex.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectHash {
    private static Map repositoryDescriptorsMap = new HashMap();

    public static boolean containsProject(String name) {
        ImportDescriptor importDescriptor = new ImportDescriptor(name);
        return repositoryDescriptorsMap.containsKey(importDescriptor);
    }

    public static boolean containsProject(String name, String version) {
        ImportDescriptor importDescriptor = new ImportDescriptor(name, version);
        return repositoryDescriptorsMap.containsKey(importDescriptor);
    }

    public static boolean containsProject(ImportDescriptor importDescriptor) {
        return repositoryDescriptorsMap.containsKey(importDescriptor);
    }

    public static RepositoryDescriptor getProject(String name, String version) {
        ImportDescriptor importDescriptor = new ImportDescriptor(name, version);
        return (RepositoryDescriptor) repositoryDescriptorsMap.get(importDescriptor);
    }

    /**
     * Scans a snapshot of all keys and keeps each value whose key the name-only descriptor equals,
     * instead of one hash lookup; no match gives an empty array.
     */
    public static RepositoryDescriptor[] getProjects(String name) {
        ImportDescriptor importDescriptor = new ImportDescriptor(name);
        List repositories = new ArrayList();
        Object[] keys = repositoryDescriptorsMap.keySet().toArray();
        for (int i = 0; i  < keys.length ; i++) {
            if (importDescriptor.equals(keys[i])) {
                repositories.add(repositoryDescriptorsMap.get(keys[i]));
            }
        }
        RepositoryDescriptor[] result = new RepositoryDescriptor[repositories.size()];
        for (int i = 0; i < repositories.size(); i++) {
            result[i] = (RepositoryDescriptor) repositories.get(i);
        }
        return result;
    }

    public static RepositoryDescriptor getProject(ImportDescriptor importDescriptor) {
        return (RepositoryDescriptor) repositoryDescriptorsMap.get(importDescriptor);
    }

    /**
     * Returns a copy of the keys, so later puts or removes do not change the returned array.
     */
    public static ImportDescriptor[] getOpenedProjects() {
        Object[] objects = repositoryDescriptorsMap.keySet().toArray();
        ImportDescriptor[] result = new ImportDescriptor[objects.length];
        for (int i = 0; i < objects.length; i++) {
            result[i] = (ImportDescriptor) objects[i];
        }
        return result;
    }

    protected static void putProject(RepositoryDescriptor repositoryDescriptor) {
        if (repositoryDescriptor != null) {
            // A second descriptor with the same name and version replaces the first under the same
            // key; a null argument is ignored.
            ImportDescriptor importDescriptor = new ImportDescriptor(repositoryDescriptor.getName(), repositoryDescriptor.getVersion());
            repositoryDescriptorsMap.put(importDescriptor , repositoryDescriptor);
        }
    }

    public static void removeProject(RepositoryDescriptor repositoryDescriptor) {
        // The key is rebuilt from the current name and version, so they must match those at
        // putProject for the entry to be removed; a null argument throws NullPointerException.
        ImportDescriptor importDescriptor = new ImportDescriptor(repositoryDescriptor.getName(), repositoryDescriptor.getVersion());
        repositoryDescriptorsMap.remove(importDescriptor);
    }

}
