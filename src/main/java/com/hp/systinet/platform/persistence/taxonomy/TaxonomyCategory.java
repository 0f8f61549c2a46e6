/*
 * Holds one taxonomy category record as a mutable bean with no logic of its own: values go in
 * through the full constructor or the setters and come back unchanged from the getters, with no
 * validation or copying. Alongside its own id it keeps two Long references named for a tmodel and
 * a parent, an ordering number, disabled and leaf flags, and four strings.
 */
package com.hp.systinet.platform.persistence.taxonomy;

public class TaxonomyCategory {
	/**
	 * Boxed Long, so it stays null until set through the constructor or setId.
	 */
	private Long id;
	private Long fk_tmodelId;
	private Long fk_parentId;
	private Long catOrder;
	/**
	 * Primitive flags default to false and can never be null, unlike the Long fields.
	 */
	private boolean disabled;
	private boolean leaf;
	private String tmodelKeyLower;
	private String keyName;
	private String keyValue;
	private String idPath;


	/**
	 * Leaves every object field null and both flags false, for the setters to fill.
	 */
	public TaxonomyCategory() {
	}

	/**
	 * Arguments are assigned in the same order as the fields are declared, so callers must pass
	 * the Long values in this exact sequence to avoid swapping them.
	 */
	public TaxonomyCategory(Long id, Long fk_tmodelId, Long fk_parentId,
			Long catOrder, boolean disabled, boolean leaf, String tmodelKeyLower, 
			String keyName, String keyValue, String idPath) {
		super();
		this.id = id;
		this.fk_tmodelId = fk_tmodelId;
		this.fk_parentId = fk_parentId;
		this.catOrder = catOrder;
		this.disabled = disabled;
		this.leaf = leaf;
		this.tmodelKeyLower = tmodelKeyLower;
		this.keyName = keyName;
		this.keyValue = keyValue;
		this.idPath = idPath;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getFk_tmodelId() {
		return fk_tmodelId;
	}

	public void setFk_tmodelId(Long fk_tmodelId) {
		this.fk_tmodelId = fk_tmodelId;
	}

	/**
	 * Returns null whenever no parent value was given, so callers must check before unboxing.
	 */
	public Long getFk_parentId() {
		return fk_parentId;
	}

	public void setFk_parentId(Long fk_parentId) {
		this.fk_parentId = fk_parentId;
	}

	public Long getCatOrder() {
		return catOrder;
	}

	public void setCatOrder(Long catOrder) {
		this.catOrder = catOrder;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public String getTmodelKeyLower() {
		return tmodelKeyLower;
	}

	public void setTmodelKeyLower(String tmodelKeyLower) {
		this.tmodelKeyLower = tmodelKeyLower;
	}
	
	public String getKeyName() {
		return keyName;
	}

	public void setKeyName(String keyName) {
		this.keyName = keyName;
	}

	public String getKeyValue() {
		return keyValue;
	}

	public void setKeyValue(String keyValue) {
		this.keyValue = keyValue;
	}

	public String getIdPath() {
		return idPath;
	}

	public void setIdPath(String idPath) {
		this.idPath = idPath;
	}
}
