package com.belmemex.repository.util;

import com.belmemex.repository.RepositoryException;

import javax.lang.model.SourceVersion;

/**
 * Checks names against the lexical rules of Java.
 */
public class JavaLexicalStructure {

    public static final String INVALID_NAME = "INVALID_NAME";

    /**
     * Checks that a name is a Java identifier.
     * @param name the name.
     * @throws RepositoryException if it is not.
     */
    public static void checkValid(String name) throws RepositoryException {
        if (name == null || !SourceVersion.isIdentifier(name) || SourceVersion.isKeyword(name)) {
            throw RepositoryException.generate(INVALID_NAME, new String[] {String.valueOf(name)});
        }
    }

    /**
     * Checks that a repository name is a dotted Java package name.
     * @param name the name.
     * @throws RepositoryException if it is not.
     */
    public static void checkRepositoryNameValid(String name) throws RepositoryException {
        if (name == null || !SourceVersion.isName(name)) {
            throw RepositoryException.generate(INVALID_NAME, new String[] {String.valueOf(name)});
        }
    }
}
