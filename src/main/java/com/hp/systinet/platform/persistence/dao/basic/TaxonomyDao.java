package com.hp.systinet.platform.persistence.dao.basic;

import com.hp.systinet.platform.persistence.taxonomy.TaxonomyCategory;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.Category;

import java.util.List;
import java.util.Map;

/**
 * The tree methods return in-memory category graphs that may contain cycles, so recursive walks
 * need a visited set.
 */
public interface TaxonomyDao {

  /**
   * Looks up by taxonomy name, whereas the category methods take the taxonomy key. The key for a
   * UUID comes from getTaxonomyArtifactKey.
   */
  Uuid getTaxonomyArtifactUuid(String taxonomyName);
  String getTaxonomyArtifactKey(Uuid taxonomyUuid);
  //---------------- tree methods --------------

  /**
   * Gets all parent categories with fetched children (descriptions).
   * Used for quick evaluation of functional (tree) taxonomies.
   * Intended to be called over special JAX-RPC interface.
   * @param categories chilren of categories to be fetched
   * @return map containing parents with fetched categories
   */
  Map<Category, Category> getParentCategories(List<Category> categories);

  /**
   * Get all categories for a given taxonomy as fully parsed in-memory structure (a tree with cycles)
   * <p/>
   * Intended to be called over special JAX-RPC interface.
   * @param taxonomyKey logical key of a given taxonomy
   * @return a list of categories (including children)
   */
  List<Category> getFlatCategoryList(String taxonomyKey);

  /**
   * Get all categories for a given taxonomy as fully parsed in-memory structure (a tree with cycles)
   * <p/>
   * Intended to be called over special JAX-RPC interface.
   * @param taxonomyKey logical key of a given taxonomy
   * @return a list of categories with paths (including children)
   */
  List<TaxonomyCategory> getFlatTaxonomyCategoryList(String taxonomyKey);

}
