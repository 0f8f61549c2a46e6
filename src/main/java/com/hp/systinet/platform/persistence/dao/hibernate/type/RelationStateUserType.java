/*
 * Hibernate user type for DaoRelation.RelationState that passes the enum class to the EnumUserType
 * base constructor.
 */
package com.hp.systinet.platform.persistence.dao.hibernate.type;

import com.hp.systinet.persistence.dao.hibernate.type.EnumUserType;
import com.hp.systinet.platform.domain.DaoRelation;

public class RelationStateUserType extends EnumUserType<DaoRelation.RelationState> {

    public RelationStateUserType() {
        super(DaoRelation.RelationState.class);
    }
}
