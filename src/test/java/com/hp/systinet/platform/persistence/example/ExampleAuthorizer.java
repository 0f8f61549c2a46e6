package com.hp.systinet.platform.persistence.example;

import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.auth.SecurityContext;

/**
 * The caller's authorizer in the example: without a security context everything is visible,
 * otherwise only what the principal owns.
 */
public class ExampleAuthorizer implements Authorizer {

    public String createResourceAccessFilterInHql(SecurityContext context, String ownerProperty,
            String ownerLowerCaseProperty, String resourceIdProperty, Action action) {
        if (context == null || context.getPrincipalName() == null) {
            return "(" + resourceIdProperty + " is not null)";
        }
        return "(" + ownerLowerCaseProperty + " = '" + context.getPrincipalName().toLowerCase().replace("'", "''") + "')";
    }
}
