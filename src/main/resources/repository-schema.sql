-- Schema of the repository persistence layer (H2). Every id comes from ry_id_seq.
CREATE SEQUENCE ry_id_seq;

CREATE TABLE ry_resource (
    id BIGINT PRIMARY KEY,
    sdm_name VARCHAR(255) NOT NULL,
    uuid VARCHAR(64) NOT NULL,
    m_revision_number INT,
    m_revision_timestamp BIGINT,
    m_revision_timestampTo BIGINT,
    m_change_timestamp BIGINT,
    m_revision_creator VARCHAR(255),
    m_owner VARCHAR(255),
    m_ownerLowerCase VARCHAR(255),
    m_deleted BOOLEAN,
    m_last_data_revision INT,
    m_path VARCHAR(1024),
    m_rest_name VARCHAR(255),
    m_cached BOOLEAN,
    m_binary BOOLEAN,
    m_origin_url VARCHAR(1024),
    m_domain_id VARCHAR(255),
    m_model_id VARCHAR(16),
    m_data_format VARCHAR(16),
    m_extension_data_format VARCHAR(16),
    m_extensions BLOB,
    m_data BLOB,
    r_specification_long BLOB,
    name VARCHAR(255),
    description VARCHAR(1024)
);

CREATE TABLE ry_resource_Rev (
    id BIGINT PRIMARY KEY,
    sdm_name VARCHAR(255) NOT NULL,
    uuid VARCHAR(64) NOT NULL,
    m_revision_number INT,
    m_revision_timestamp BIGINT,
    m_revision_timestampTo BIGINT,
    m_change_timestamp BIGINT,
    m_revision_creator VARCHAR(255),
    m_owner VARCHAR(255),
    m_ownerLowerCase VARCHAR(255),
    m_deleted BOOLEAN,
    m_last_data_revision INT,
    m_path VARCHAR(1024),
    m_rest_name VARCHAR(255),
    m_cached BOOLEAN,
    m_binary BOOLEAN,
    m_origin_url VARCHAR(1024),
    m_domain_id VARCHAR(255),
    m_model_id VARCHAR(16),
    m_data_format VARCHAR(16),
    m_extension_data_format VARCHAR(16),
    m_extensions BLOB,
    m_data BLOB,
    r_specification_long BLOB,
    name VARCHAR(255),
    description VARCHAR(1024),
    present_id BIGINT
);

CREATE UNIQUE INDEX ry_resource_uuid ON ry_resource(uuid);
CREATE INDEX ry_resource_Rev_uuid ON ry_resource_Rev(uuid, m_revision_number);

CREATE TABLE ry_resource_descr (fk_id BIGINT NOT NULL, idx INT NOT NULL, segment VARCHAR(1024), PRIMARY KEY (fk_id, idx));

CREATE TABLE ry_resource_descr_Rev (fk_id BIGINT NOT NULL, idx INT NOT NULL, segment VARCHAR(1024), PRIMARY KEY (fk_id, idx));

CREATE TABLE rygt_ctgryPty (id BIGINT PRIMARY KEY, taxUri VARCHAR(255), name VARCHAR(255), val VARCHAR(255), fk_resource_id BIGINT, fk_group_id BIGINT, discriminator VARCHAR(255));

CREATE TABLE rygt_ctgryPty_Rev (id BIGINT PRIMARY KEY, taxUri VARCHAR(255), name VARCHAR(255), val VARCHAR(255), fk_resource_id BIGINT, fk_group_id BIGINT, discriminator VARCHAR(255));

CREATE TABLE rygt_ctgryPtyGroup (id BIGINT PRIMARY KEY, taxUri VARCHAR(255), fk_id BIGINT);

CREATE TABLE rygt_ctgryPtyGroup_Rev (id BIGINT PRIMARY KEY, taxUri VARCHAR(255), fk_id BIGINT);

CREATE TABLE rygt_identifier (id BIGINT PRIMARY KEY, taxUri VARCHAR(255), name VARCHAR(255), val VARCHAR(255), fk_resource_id BIGINT);

CREATE TABLE rygt_identifier_Rev (id BIGINT PRIMARY KEY, taxUri VARCHAR(255), name VARCHAR(255), val VARCHAR(255), fk_resource_id BIGINT);

CREATE TABLE rygt_nameUrlPair (id BIGINT PRIMARY KEY, name VARCHAR(255), url VARCHAR(1024), fk_id BIGINT, idx INT);

CREATE TABLE rygt_nameUrlPair_Rev (id BIGINT PRIMARY KEY, name VARCHAR(255), url VARCHAR(1024), fk_id BIGINT, idx INT);

CREATE TABLE rygt_addressLine (id BIGINT PRIMARY KEY, val VARCHAR(255), fk_id BIGINT, idx INT);

CREATE TABLE rygt_addressLine_Rev (id BIGINT PRIMARY KEY, val VARCHAR(255), fk_id BIGINT, idx INT);

CREATE TABLE ryga_businessService (id BIGINT PRIMARY KEY, criticality_taxUri VARCHAR(255), criticality_name VARCHAR(255), criticality_val VARCHAR(255), r_specification VARCHAR(255));

CREATE TABLE ryga_businessService_Rev (id BIGINT PRIMARY KEY, criticality_taxUri VARCHAR(255), criticality_name VARCHAR(255), criticality_val VARCHAR(255), r_specification VARCHAR(255), present_id BIGINT);

CREATE TABLE ryga_businessService_keywords (fk_id BIGINT NOT NULL, idx INT NOT NULL, val VARCHAR(255), PRIMARY KEY (fk_id, idx));

CREATE TABLE ryga_businessService_keywords_Rev (fk_id BIGINT NOT NULL, idx INT NOT NULL, val VARCHAR(255), PRIMARY KEY (fk_id, idx));

CREATE TABLE ryga_endpoint (id BIGINT PRIMARY KEY);

CREATE TABLE ryga_endpoint_Rev (id BIGINT PRIMARY KEY, present_id BIGINT);

CREATE TABLE ryga_contact (id BIGINT PRIMARY KEY, city VARCHAR(255), postalCode VARCHAR(64), stateProvince VARCHAR(255), country VARCHAR(255));

CREATE TABLE ryga_contact_Rev (id BIGINT PRIMARY KEY, city VARCHAR(255), postalCode VARCHAR(64), stateProvince VARCHAR(255), country VARCHAR(255), present_id BIGINT);

CREATE TABLE ryga_scheduledTask (id BIGINT PRIMARY KEY, enabled BOOLEAN, running BOOLEAN, temporary BOOLEAN, nodeId VARCHAR(255), runAfterRestart BOOLEAN, startTime TIMESTAMP, scheduledRunTime TIMESTAMP, lastRunTime TIMESTAMP, repeated INT, customRepeatTime BIGINT, repeatMax INT, repeatUntil TIMESTAMP, recurrenceType VARCHAR(16));

CREATE TABLE ryga_scheduledTask_Rev (id BIGINT PRIMARY KEY, enabled BOOLEAN, running BOOLEAN, temporary BOOLEAN, nodeId VARCHAR(255), runAfterRestart BOOLEAN, startTime TIMESTAMP, scheduledRunTime TIMESTAMP, lastRunTime TIMESTAMP, repeated INT, customRepeatTime BIGINT, repeatMax INT, repeatUntil TIMESTAMP, recurrenceType VARCHAR(16), present_id BIGINT);

CREATE TABLE ryga_taxonomy (id BIGINT PRIMARY KEY);

CREATE TABLE ryga_taxonomy_Rev (id BIGINT PRIMARY KEY, present_id BIGINT);

CREATE TABLE ryga_dataAttachment (id BIGINT PRIMARY KEY, location VARCHAR(1024), contentType VARCHAR(255), r_filename VARCHAR(255), originUrl_name VARCHAR(255), originUrl_url VARCHAR(1024), isCached BOOLEAN);

CREATE TABLE ryga_dataAttachment_Rev (id BIGINT PRIMARY KEY, location VARCHAR(1024), contentType VARCHAR(255), r_filename VARCHAR(255), originUrl_name VARCHAR(255), originUrl_url VARCHAR(1024), isCached BOOLEAN, present_id BIGINT);

-- ETags (ETagDaoJdbcImpl): one tag per artifact uuid and per collection
CREATE TABLE ry_resourceETag (uuid VARCHAR(64) PRIMARY KEY, eTag VARCHAR(15) NOT NULL);

CREATE TABLE ry_collectionETag (sdmName VARCHAR(1024) PRIMARY KEY, eTag VARCHAR(15) NOT NULL);

-- Relations between artifacts (HibernateRelationDao, entity daoRelation); flags are 0/1
CREATE TABLE ry_relation (id BIGINT PRIMARY KEY, source_id BIGINT NOT NULL, target_id BIGINT, target_uuid VARCHAR(64), rtype VARCHAR(255) NOT NULL, created_on BIGINT, obsoleted_on BIGINT, obsolete SMALLINT NOT NULL, deleted SMALLINT NOT NULL, target_deleted SMALLINT NOT NULL, relation_state VARCHAR(16) NOT NULL, target_path VARCHAR(1024), target_revision INT, source_revision_to INT, target_revision_to INT);

-- Collections, collection tree, taxonomies, artifact types, data relations (platform.hbm.xml);
-- Location is a read-only view over ry_resource and ry_resource_Rev mapped there, no table
CREATE TABLE ry_collection (id BIGINT PRIMARY KEY, name VARCHAR(255), path VARCHAR(1024));
CREATE TABLE ry_collectionNg (id BIGINT PRIMARY KEY, name VARCHAR(255), path VARCHAR(1024), parentPath VARCHAR(1024));
CREATE TABLE ry_taxonomyTModel (id BIGINT PRIMARY KEY, tmodelKey VARCHAR(255), tmodelKeyLower VARCHAR(255), tmodelKeyV2Lower VARCHAR(255), fk_inTaxonomy BIGINT);
CREATE TABLE ry_taxonomyCategory (id BIGINT PRIMARY KEY, fk_tmodelId BIGINT, fk_parentId BIGINT, catOrder BIGINT, disabled BOOLEAN, leaf BOOLEAN, tmodelKeyLower VARCHAR(255), keyName VARCHAR(255), keyValue VARCHAR(255), idPath VARCHAR(1024));
CREATE TABLE ry_artifactType (id VARCHAR(255) PRIMARY KEY, name VARCHAR(255));
CREATE TABLE ry_dataRelation (id BIGINT PRIMARY KEY, sourceUuid VARCHAR(64) NOT NULL, targetLocationPath VARCHAR(1024));
