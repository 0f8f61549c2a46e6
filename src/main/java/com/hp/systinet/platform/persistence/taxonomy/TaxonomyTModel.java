/*
 * Holds one tmodel record as a mutable bean with only the default constructor, so every field is
 * null until its setter runs. Three key strings sit beside two Long values, and the getters return
 * exactly what was set.
 */
package com.hp.systinet.platform.persistence.taxonomy;

public class TaxonomyTModel {
	private String tmodelKey;
	private String tmodelKeyLower;
	private String tmodelKeyV2Lower;
	private Long fk_inTaxonomy;
	private Long id;
	public String getTmodelKey() {
		return tmodelKey;
	}
	/**
	 * The parameter name differs from the field name, so the assignment works without this; keep
	 * them distinct if this line is edited.
	 */
	public void setTmodelKey(String modelKey) {
		tmodelKey = modelKey;
	}
	public String getTmodelKeyLower() {
		return tmodelKeyLower;
	}
	public void setTmodelKeyLower(String modelKeyLower) {
		tmodelKeyLower = modelKeyLower;
	}
	public String getTmodelKeyV2Lower() {
		return tmodelKeyV2Lower;
	}
	public void setTmodelKeyV2Lower(String modelKeyV2Lower) {
		tmodelKeyV2Lower = modelKeyV2Lower;
	}
	public Long getFk_inTaxonomy() {
		return fk_inTaxonomy;
	}
	public void setFk_inTaxonomy(Long fk_inTaxonomy) {
		this.fk_inTaxonomy = fk_inTaxonomy;
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
}
