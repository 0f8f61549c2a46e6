package com.hp.systinet.security.acl;

import com.hp.systinet.security.auth.SecurityContext;

/**
 * Access control for queries. The implementation is handed in by the library's caller (the
 * security module).
 */
public interface Authorizer {

    /**
     * Builds an HQL condition that holds for the resources the caller may access.
     *
     * @param ctx security context of the caller
     * @param ownerProperty HQL path of the resource owner
     * @param ownerLowerCaseProperty HQL path of the lower-cased resource owner
     * @param resourceIdProperty HQL path of the resource id
     * @param action the wanted operation
     * @return HQL condition, without a leading "where" or "and"
     */
    String createResourceAccessFilterInHql(SecurityContext ctx, String ownerProperty, String ownerLowerCaseProperty,
            String resourceIdProperty, Action action);
}
