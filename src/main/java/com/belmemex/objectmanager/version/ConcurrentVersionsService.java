/*
 * Holds one process-wide registry of conflict resolvers and uses it to compare two versions of the
 * same object. Callers register resolvers, then call validate with the stored copy and an incoming
 * copy. validate checks that both carry the same identifier and picks the first registered
 * resolver whose support accepts the stored copy, falling back to a private
 * DefaultConflictResolver. It returns whatever number that resolver computes. Every caller shares
 * the resolver list through getInstance.
 */
package com.belmemex.objectmanager.version;

import com.belmemex.core.log.Log;
import com.belmemex.core.log.LogService;

import java.util.Date;
import java.util.Vector;

/**
 * <p>Description: Concurrent Versions Service for Objects</p>
 */

public class ConcurrentVersionsService {

    /**
     * Declared before instance so that the logger is already set when the static initializer runs
     * the constructor, which logs.
     */
    private static Log log = LogService.getLog(ConcurrentVersionsService.class);
    private static ConcurrentVersionsService instance = new ConcurrentVersionsService();

    private ConcurrentVersionsService() {
        if (log.isDebugEnabled()) log.debug(new StringBuffer("CVS has been started of ").append(this).toString());
    }

    public static ConcurrentVersionsService getInstance() {
        return ConcurrentVersionsService.instance;
    }

    /**
     * Null is rejected with false. A Vector accepts duplicates, so registering the same resolver
     * twice lists it twice, and unregister then removes only the first copy.
     */
    public boolean register(IConflictResolver resolver) {
        return (resolver != null)? resolvers.add(resolver) : false;
    }

    public boolean unregister(IConflictResolver resolver) {
        return (resolver != null)? resolvers.remove(resolver) : false;
    }

    /**
     * Scans in registration order and returns the first resolver whose support accepts obj, or
     * null when none does.
     */
    public IConflictResolver getResolver(IObjectVersion obj) {
        IConflictResolver resolver = null;
        for(int i=0; i < resolvers.size(); i++) {
            resolver = (IConflictResolver)resolvers.get(i);
            if (resolver.support(obj)) {
                return resolver;
            }
        }
        return null;
    }

    public long validate(IObjectVersion objCurrent, IObjectVersion objPacket) {
        long exit_code = 0;
        String idA = objCurrent.getObjectIdentifier();
        String idB = objPacket.getObjectIdentifier();
        if (log.isDebugEnabled()) log.debug(new StringBuffer("VALIDATE: ").append(idA).append('|').append(idB).toString());
        if (idA.equals(idB)){
            IConflictResolver resolver = getResolver(objCurrent);
            if (resolver == null) {
                if (log.isWarnEnabled()) log.warn(new StringBuffer("There is no resolver for: ").append(idA).append("|Default Resolver is selected").toString());
                resolver = defResolver;
            }
            if (log.isDebugEnabled()) {
                log.debug(new StringBuffer("Versions of CURRENT|PACKET: ").append(objCurrent.getVersion()).append('|').append(objPacket.getVersion()).toString());
                log.debug(new StringBuffer("Base Versions of CURRENT|PACKET: ").append(objCurrent.getBaseVersion()).append('|').append(objPacket.getBaseVersion()).toString());
            }

            exit_code = resolver.resolve(objCurrent, objPacket);
            if (log.isDebugEnabled()) log.debug(new StringBuffer("Versions difference are: ").append(exit_code).append('|').append(new Date(exit_code)).toString());
            return exit_code;
        } else {
            log.error(new StringBuffer("Object versions are different: ").append(idA).append(" != ").append(idB).toString());
            throw new RuntimeException("Objects are different for validation");
        }
    }

    private Vector resolvers = new Vector(3);
    private DefaultConflictResolver defResolver = new DefaultConflictResolver();
}
