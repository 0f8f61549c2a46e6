/*
 * Looks up taxonomies and their categories through Hibernate queries, matching a taxonomy key
 * without regard to case against the lowercased tmodelKeyLower column. A taxonomy tModel is linked
 * to its artifact row through fk_inTaxonomy and to its categories through fk_tmodelId. Every query
 * runs through the base class's HibernateTemplate, and the only shared state is the constant empty
 * array used to type parameter names.
 */
package com.hp.systinet.platform.persistence.dao.basic.hibernate;

import com.hp.systinet.persistence.spring.dao.hibernate.BasicHibernateDao;
import com.hp.systinet.platform.persistence.dao.basic.TaxonomyDao;
import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class HibernateTaxonomyDao extends BasicHibernateDao implements TaxonomyDao {
    /**
     * Zero-length template so paramNames.toArray returns the String[] that findByNamedParam needs.
     */
    private static final String[] STRING_ARRAY = new String[0];

    public Uuid getTaxonomyArtifactUuid(String taxonomyV3Key) {
        // The key is lowercased before binding, so "ABC" and "abc" find the same tModel; only the
        // first uuid returned is used, and no match gives null.
        String query = "select a._uuid from artifactBase a, taxonomyTModel t where t.tmodelKeyLower = :taxonomyV3Key"
                + " and t.fk_inTaxonomy = a._localId";

        List<Uuid> result = getHibernateTemplate().findByNamedParam(query, "taxonomyV3Key",
                taxonomyV3Key.toLowerCase());
        if ((result != null) && (result.size() > 0)) {
            return result.get(0);
        }
        return null;
    }

    public String getTaxonomyArtifactKey(Uuid taxonomyArtifactUuid) {
        // Reverse lookup that returns tmodelKey in its stored case, not the lowercased form, or
        // null when no taxonomy artifact has this uuid.
        String query = "select t.tmodelKey from artifactBase a, taxonomyTModel t where a._uuid = :_uuid" +
                " and t.fk_inTaxonomy = a._localId";

        List<String> result = getHibernateTemplate().findByNamedParam(query, "_uuid",
                taxonomyArtifactUuid);
        if ((result != null) && (result.size() > 0)) {
            return result.get(0);
        }
        return null;
    }

    public List<Category> getFlatCategoryList(String taxonomyV3Key) {
        String query = "select c.id, c.fk_parentId, c.keyName, c.keyValue from taxonomyTModel t, taxonomyCategory c " +
                " where t.tmodelKeyLower = :taxonomyV3Key " +
                " and c.fk_tmodelId = t.id " +
                " order by c.id";

        List<Object[]> result = getHibernateTemplate().findByNamedParam(query, "taxonomyV3Key",
                taxonomyV3Key.toLowerCase());
        // Rows arrive ordered by category id; each Category gets the caller's key exactly as
        // passed plus the name and value columns, so an unknown key yields an empty list.
        List<Category> retVal = new LinkedList<Category>();
        for (Object[] row : result) {
            String keyName = (String) row[2];
            String keyValue = (String) row[3];
            retVal.add(new Category(taxonomyV3Key, keyName, keyValue));
        }
        return retVal;
    }

    public List<TaxonomyCategory> getFlatTaxonomyCategoryList(String taxonomyV3Key) {

        // Returns the mapped category entities themselves, in id order, instead of building
        // Category values.
        String query =  "select c from taxonomyTModel t, taxonomyCategory c " +
                        " where t.tmodelKeyLower = :taxonomyV3Key " +
                        " and c.fk_tmodelId = t.id " +
                        " order by c.id";

        return getHibernateTemplate().findByNamedParam(query, "taxonomyV3Key",
                taxonomyV3Key.toLowerCase());
    }



    public Map<Category, Category> getParentCategories(List<Category> inCategories) {
        StringBuffer query = new StringBuffer(511);
        // A null or empty list fails here with IllegalArgumentException before any query is built.
        Validate.notEmpty(inCategories);
        query.append("select t.tmodelKey, parent.keyName, parent.keyValue, child.keyName, child.keyValue from taxonomyTModel t, taxonomyCategory child, taxonomyCategory parent where ");

        int i = 0;
        List<String> paramNames = new LinkedList<String>();
        List<Object> paramValues = new LinkedList<Object>();
        for (Category inCategory : inCategories) {
            Validate.notNull(inCategory);
            if (i > 0) {
                query.append(" or ");
            }
            // Each input adds one bracketed clause with its own numbered parameters, joined by or;
            // for two inputs the names are taxonomyV3Key0, childKeyValue0, taxonomyV3Key1 and
            // childKeyValue1. The fk_parentId <> id test drops categories that are their own
            // parent, so such roots get no entry.
            query
                    .append("(t.tmodelKeyLower = :taxonomyV3Key").append(i)
                    .append(" and child.fk_tmodelId = t.id")
                    .append(" and child.keyValue = :childKeyValue").append(i)
                    .append(" and child.fk_parentId = parent.id")
                    .append(" and child.fk_parentId <> child.id)");
            paramNames.add("taxonomyV3Key" + i);
            paramNames.add("childKeyValue" + i);
            // Names and values are appended in the same order so the two arrays line up index by
            // index.
            paramValues.add(inCategory.getTaxonomyURI().toLowerCase());
            paramValues.add(inCategory.getVal());
            i++;
        }

        List<Object[]> result = getHibernateTemplate().findByNamedParam(query.toString(),
                paramNames.toArray(STRING_ARRAY), paramValues.toArray());
        Map<Category, Category> retVal = new HashMap<Category, Category>();
        for (Object[] row : result) {
            String parentKeyValue = (String) row[2];
            String childKeyValue = (String) row[4];
            // Key and value both use the tmodelKey stored in the database, not the caller's URI,
            // and the child name comes from the row; inputs with no matching parent have no map
            // entry.
            retVal.put(new Category((String) row[0], (String) row[3], childKeyValue),
                    new Category((String) row[0], (String) row[1], parentKeyValue));
        }
        return retVal;
    }
}
