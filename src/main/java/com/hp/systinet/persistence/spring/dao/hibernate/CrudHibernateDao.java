package com.hp.systinet.persistence.spring.dao.hibernate;

import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.apache.commons.lang.Validate;

/**
 * Basic create, read, update and delete of the entity class given as the type argument of the
 * subclass, e.g. <code>class FooDao extends CrudHibernateDao&lt;Foo&gt;</code>.
 *
 * @param <T> the entity class
 */
public abstract class CrudHibernateDao<T> extends BasicHibernateDao {

    private final Class<T> entityClass;

    @SuppressWarnings("unchecked")
    protected CrudHibernateDao() {
        Class<?> type = getClass();
        while (type.getSuperclass() != CrudHibernateDao.class) {
            type = type.getSuperclass();
        }
        entityClass = (Class<T>) ((ParameterizedType) type.getGenericSuperclass()).getActualTypeArguments()[0];
    }

    /**
     * @return the entity with the identifier, or null when there is none
     */
    public T get(String id) {
        Validate.notNull(id);
        return getHibernateTemplate().get(entityClass, id);
    }

    /**
     * @return the persistent instance holding the state of <code>entity</code>
     */
    public T merge(T entity) {
        Validate.notNull(entity);
        return getHibernateTemplate().merge(entity);
    }

    public void save(T entity) {
        Validate.notNull(entity);
        getHibernateTemplate().save(entity);
    }

    public void update(T entity) {
        Validate.notNull(entity);
        getHibernateTemplate().update(entity);
    }

    public void delete(T entity) {
        Validate.notNull(entity);
        getHibernateTemplate().delete(entity);
    }

    /**
     * Detaches the entities from the session.
     *
     * @param entities entities to detach, of any mapped class
     * @param flush true to flush the session first, so that pending changes of the entities are
     *        written; false drops them
     */
    public void evict(List<?> entities, boolean flush) {
        Validate.notNull(entities);
        if (flush) {
            getHibernateTemplate().flush();
        }
        for (Object entity : entities) {
            getHibernateTemplate().evict(entity);
        }
    }
}
