package com.hp.systinet.soa.tools.dbmediator;

/**
 * Database mediator of the tools module. The persistence layer only stores a reference to it.
 */
public interface DbMediator {
}
