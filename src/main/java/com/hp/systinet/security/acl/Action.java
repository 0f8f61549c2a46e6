package com.hp.systinet.security.acl;

/**
 * Operation on a resource that access control permits or denies.
 */
public enum Action {
    READ, WRITE
}
