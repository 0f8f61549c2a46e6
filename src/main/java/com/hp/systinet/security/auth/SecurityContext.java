package com.hp.systinet.security.auth;

import org.apache.commons.lang.Validate;

/**
 * Security context of the calling thread: who the caller is. The caller sets it with
 * {@link #setCurrent(SecurityContext)} before calling the repository and clears it afterwards.
 */
public class SecurityContext {

    private static final ThreadLocal<SecurityContext> CURRENT = new ThreadLocal<SecurityContext>();

    private final String principalName;

    /**
     * @param principalName name of the authenticated principal, not null
     */
    public SecurityContext(String principalName) {
        Validate.notNull(principalName, "principalName must not be null");
        this.principalName = principalName;
    }

    /**
     * @return the context of the calling thread, or null if none is set
     */
    public static SecurityContext current() {
        return CURRENT.get();
    }

    /**
     * @param context the context of the calling thread; null clears it
     */
    public static void setCurrent(SecurityContext context) {
        if (context == null) {
            CURRENT.remove();
        } else {
            CURRENT.set(context);
        }
    }

    public String getPrincipalName() {
        return principalName;
    }
}
