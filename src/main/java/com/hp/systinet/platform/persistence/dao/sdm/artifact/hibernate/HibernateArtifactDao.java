/*
 * Stores repository artifacts in Hibernate and reads them back. It reads current and historical
 * revisions and creates, updates and deletes artifacts. It copies revisions into history rows,
 * translates between local ids, uuids, paths and sdm names, and turns filter trees into HQL for
 * finds that are paged and access-checked. Loaded entities are copied into new artifacts by
 * makeCopyArtifact, and the originals are evicted with their collections by cascadeEvict, so
 * results are no longer tracked by the session. Blob-mapped string properties are cut to a short
 * version in the main row and written in full to separate long-property entities, which
 * fillLongProperties reads back. Single category properties are mirrored by native SQL into inline
 * category tables. The session is flushed before such SQL runs so that it sees freshly saved rows.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.persistence.DefaultQuoter;
import com.hp.systinet.persistence.NoLockDialect;
import com.hp.systinet.persistence.Quoter;
import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.persistence.io.CachedCRC32InputStream;
import com.hp.systinet.persistence.io.CachedInputStream;
import com.hp.systinet.persistence.spring.dao.hibernate.BasicHibernateDao;
import com.hp.systinet.platform.persistence.EntityNameResolver;
import com.hp.systinet.platform.persistence.PersistenceArtifactXmlConvertor;
import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.UuidCache;
import com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate.accessors.GroupPropertyAccessor;
import com.hp.systinet.platform.persistence.l10n.L10nRepositoryPersistence;
import com.hp.systinet.platform.sdm.ReadonlyPropertiesSetter;
import com.hp.systinet.platform.sdm.impl.ArtifactBaseImpl;
import com.hp.systinet.platform.sdm.impl.ArtifactIntrospectorAdapter;
import com.hp.systinet.platform.sdm.impl.Introspectable;
import com.hp.systinet.platform.sdm.internal.SdmGoofer;
import com.hp.systinet.platform.sdm.structures.impl.ArtifactDataImpl;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.BinaryArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NotArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.criteria.ordering.ArtifactOrderer;
import com.hp.systinet.repository.criteria.ordering.ByPropertyArtifactOrderer;
import com.hp.systinet.repository.criteria.ordering.ComposedArtifactOrderer;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.ArtifactRegistry;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.generated.propertygroups.DataAttachmentPropertiesGroup;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.PropertyValidator;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.SinglePropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.properties.support.ComposedSinglePropertyValueTemplate;
import com.hp.systinet.repository.sdm.propertytypes.Address;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;
import com.hp.systinet.repository.sdm.propertytypes.Scheduled;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.acl.Action;
import com.hp.systinet.security.acl.Authorizer;
import com.hp.systinet.security.auth.SecurityContext;
import com.hp.systinet.soa.tools.dbmediator.DbMediator;
import com.systinet.utils.rdbms.RdbmsCoreException;
import com.systinet.utils.rdbms.core.IdGenerator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import org.apache.commons.lang.Validate;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.collection.PersistentCollection;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.dialect.Dialect;
import org.hibernate.engine.CollectionEntry;
import org.hibernate.engine.CollectionKey;
import org.hibernate.impl.SessionFactoryImpl;
import org.hibernate.impl.SessionImpl;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.persister.entity.SingleTableEntityPersister;
import org.hibernate.property.ChainedPropertyAccessor;
import org.hibernate.property.Getter;
import org.hibernate.property.PropertyAccessor;
import org.hibernate.property.PropertyAccessorFactory;
import org.hibernate.property.Setter;
import org.hibernate.util.IdentityMap;
import org.springframework.beans.factory.annotation.Required;
import org.springframework.orm.hibernate3.HibernateCallback;
import org.springframework.orm.hibernate3.HibernateOptimisticLockingFailureException;

/**
 * Builds on BasicHibernateDao, whose template, session, createDetachedCriteria, queryForObject,
 * namedQueryForObject, quote and paging helpers are used throughout. Collaborators arrive through
 * the setters at the end and must be set before any call, because most methods dereference them
 * without checks.
 */
public class HibernateArtifactDao extends BasicHibernateDao implements ArtifactDao {

    /**
     * Hibernate names of hidden system properties. create and update write them through
     * ReadonlyPropertiesSetter, criteria and HQL read them, and BASIC_PROPERTIES includes them so
     * that copies keep them.
     */
    private static final String H_PROPERTY_OWNERLOWERCASE = "_ownerLowerCase";
    private static final String H_PROPERTY_PATH = "_path";
    private static final String H_PROPERTY_RESTNAME = "_restName";
    private static final String H_PROPERTY_LASTDATAREVISION = "_lastDataRevision";
    private static final String H_PROPERTY_CACHED = "_cached";
    private static final String H_PROPERTY_BINARY = "_binary";
    private static final String H_PROPERTY_ORIGINURL = "_originUrl";

    /**
     * Alias of the root entity in every generated HQL query. Join aliases are built by prefixing
     * it, e.g. the path categoryBag.categories with postfix "1" becomes
     * "_$acategoryBag_categories_1".
     */
    private static final String ARTIFACT_HQL_ALIAS = "_$a";

    /**
     * Properties that are always copied or projected, whatever the caller selects.
     * enhanceGetPartSelector and prepareHqlProjection merge them with the caller's selector, so
     * every copy keeps its identity, revision, ownership and hidden data-attachment columns.
     */
    private static final ArtifactPartSelector BASIC_PROPERTIES =
            new ArtifactPartSelector(new String[] {"_uuid", "_revisionTimestamp", "_owner", "_revision", "_revisionCreator",
                    "_localId", "name", "description", "_deleted", H_PROPERTY_LASTDATAREVISION, H_PROPERTY_OWNERLOWERCASE,
                    H_PROPERTY_PATH, H_PROPERTY_RESTNAME, H_PROPERTY_CACHED, H_PROPERTY_BINARY, H_PROPERTY_ORIGINURL, 
                    "_domainId","_changeTimestamp","_revisionTimestampTo"});
                   

    /**
     * Named query (defined outside this class) that getDataRevisionAndPlace runs with uuid and
     * revision when a revision is given.
     */
    private static final String QUERY_LAST_DATA_REVISION = "sc-persistence.artifactDao.LastDataRevision";

    /**
     * Named query that getDataRevisionAndPlace falls back to when no last data revision could be
     * read.
     */
    private static final String QUERY_LAST_DATA_REVISION_HISTORY = "sc-persistence.artifactDao.LastDataRevisionHistory";

    private static final String ARTIFACT_TABLE = "artifactBase";    // historical equivalent is concatenation with 'History' suffix
    
    /**
     * History entity name, queried for revision lookups, historical local ids, owner changes and
     * owner lookups.
     */
    private static final String ARTIFACT_REV_TABLE = "artifactBaseHistory";


    /**
     * Cache of uuid to sdm name and local id. getInner, uuidsToLocalIds,
     * localIdToUuidSdmNameAndModelId and getArtifactSdmName consult it before the database. Reads
     * and create fill it, and both delete methods remove the uuid.
     */
    private UuidCache uuidCache;

    /**
     * Supplies artifact descriptors by sdm name: model ids, abstractness and property lists used
     * in finds and projections.
     */
    private ArtifactRegistry artifactRegistry;

    /**
     * Maps sdm names, descriptors or artifacts to Hibernate entity names, either current or
     * historical.
     */
    private EntityNameResolver entityNameResolver;

    /**
     * Converts an artifact to the XML that generateXML wraps and stores as extensions.
     */
    private PersistenceArtifactXmlConvertor persistenceArtifactXmlConvertor;

    /**
     * Held only for the getter and setter below.
     */
    private DbMediator dbMediator;

    /**
     * Produces the read-access condition that hqlAccessFilterCondition appends to every find
     * query.
     */
    private Authorizer authorizer;

    /**
     * Handles descriptions kept as segments. scatter runs before writes and returns the full text
     * that is put back afterwards, gather runs after loads, and copy and truncate move or shorten
     * segments between entities.
     */
    private LongDescriptionHelper longDescriptionHelper;

    // maximal number of values in one "in" clause
    private static final int MAX_IN_CLAUSE = 900;

    /**
     * Created lazily by getQuoter. The volatile field makes the instance visible to other threads,
     * and a race can at most create more than one DefaultQuoter.
     */
    private volatile Quoter quoter;

    /**
     * Number of characters kept in the main row for blob-mapped string properties. A 300-character
     * value is saved as its first 255 characters and stored in full through saveLongProperties.
     */
    private static final int UNLIMITED_PROPERTY_SHORT_VERSION = 255;

    /**
     * Creates a DefaultQuoter on first use and returns the same one afterwards.
     */
    private Quoter getQuoter() {
        if (quoter == null) {
            quoter = new DefaultQuoter();
        }
        return quoter;
    }

    /**
     * Only flushes pending changes to the database and does not clear the session. Callers use it
     * so that native SQL and bulk updates run afterwards see the saved rows.
     */
    public void clearHibernateSession() {
        getHibernateTemplate().flush();
    }

    /**
     * Reads without a historical flag by passing null to the full overload.
     */
    public ArtifactBase get(
            final Uuid uuid,
            final ArtifactPartSelector partSelector,
            final Integer revisionNumber,
            final Date revisionDate, final String _sdmName) {
        return get(uuid, partSelector, revisionNumber, revisionDate, _sdmName, null);
    }

    /**
     * Loads the entity with getInner, copies the properties chosen by the selector (plus
     * BASIC_PROPERTIES) into a new artifact, and evicts the loaded entity with its collections.
     * Empty multiple properties are turned to null, and blob properties are filled from the
     * long-property table. Returns null when no row matches the uuid, revision or date.
     */
    public ArtifactBase get(
            final Uuid uuid,
            final ArtifactPartSelector partSelector,
            final Integer revisionNumber,
            final Date revisionDate,
            final String _sdmName, Boolean historical) {
        final ArtifactBase ab = getInner(uuid, revisionNumber, revisionDate, _sdmName);
        if (ab == null) {
            return null;
        }
        // The copy is made before eviction, because cascadeEvict detaches collections that the
        // copy still has to read.
        ArtifactBase returnBase = makeCopyArtifact(ab, partSelector);

        cascadeEvict(ab);
        emptyMultiPropertiesToNull(returnBase);
        // Any revision other than the last one reads its long properties from the history entity.
        fillLongProperties(returnBase, !ab.is_lastRevision(), partSelector);
        return returnBase;
    }

    /**
     * Treats data as absent, returning null, when it has no stream and its content type is null or
     * empty. Data with a content type but no stream is kept.
     */
    private ArtifactData normalizeArtifactData(ArtifactData artData) {
        if (artData != null) {
            // Validate throws IllegalArgumentException if the content type is of any class other
            // than exactly String.
            Validate.isTrue(artData.getContentType() == null || artData.getContentType().getClass().equals(String.class));
            if (artData.getInputStream() == null && (artData.getContentType() == null || artData.getContentType().length() == 0)) {
                artData = null;
            }
        }
        return artData;
    }

    /**
     * Resolves which row to load and returns the session-attached entity, or null. Callers are
     * expected to copy and evict it. A missing uuid throws IllegalArgumentException from Validate.
     */
    private ArtifactBase getInner(
            final Uuid uuid,
            final Integer revisionNumber,
            final Date revisionDate, final String sdmName) {
        Validate.notNull(uuid);
        ArtifactBase retVal = null;
        String _sdmName = sdmName;
        Long localId = null;
        boolean historical = false;
        // The value returned by the cache replaces the caller's sdm name. The caller's value is
        // passed to the cache as a second argument.
        _sdmName = uuidCache.getSdmName(uuid, _sdmName);

        // Revision 0 is passed on as null, since the lookup rejects revisions below 1. So revision
        // 0 with no date loads the latest row, just as no revision does.
        if (_sdmName == null || revisionDate != null || revisionNumber != null) {
            // query the database if the sdm name is unknown or a revision is requested
            Triplet<Long, Boolean, String> idAndHistoricalAndSdmName = getEntityLocalIdAndHistoryAndSdmName(uuid, revisionNumber != null && revisionNumber == 0 ? null
                    : revisionNumber, revisionDate);
            // When the lookup returns null neither table holds the uuid, localId stays null, and
            // the criteria search below runs only if an sdm name is already known.
            if (idAndHistoricalAndSdmName != null) {
                localId = idAndHistoricalAndSdmName.getFirst();
                historical = idAndHistoricalAndSdmName.getSecond();
                _sdmName = idAndHistoricalAndSdmName.getThird();
                // Only local ids from the current table are cached. Historical rows have their own
                // local ids, which must not stand for the uuid.
                uuidCache.putSdmName(uuid, _sdmName);
                if (!historical) {
                    uuidCache.putLocalId(uuid, localId);
                }
            }
        }

        if (_sdmName != null) {
            String entityName = historical ? entityNameResolver.getEntityNameHistorical(_sdmName)
                    : entityNameResolver.getEntityName(_sdmName);

            // With a known local id the entity is loaded directly by primary key from the chosen
            // current or history entity.
            if (localId != null) {
                retVal = (ArtifactBase) getHibernateTemplate().get(entityName, localId);
            } else {
                // Reached only with a history flag and no local id. With assertions enabled this
                // fails; otherwise it logs a warning and returns null.
                if (historical) {
                    // request with localId cannot proceed if do not know the localId when history table is requested
                    assert (false);
                    logger.warn(new L10nRepositoryPersistence("find_in_historical_revisions_cannot_be_proceed_if_localId_is_unknown")
                        .arg(uuid).arg(revisionNumber).arg(revisionDate));
                } else {
                    // Without a local id, searches the current entity by uuid and takes the first
                    // match.
                    DetachedCriteria criteria = createDetachedCriteria(entityName);
                    criteria.add(Restrictions.eq("_uuid", uuid));

                    List<ArtifactBase> artifacts = getHibernateTemplate().findByCriteria(criteria);
                    if (artifacts.size() > 0) {
                        retVal = artifacts.get(0);
                    }
                }
            }
        }
        if (retVal != null) {
            // Reassembles the segmented description on the loaded entity so that makeCopyArtifact
            // sees it.
            longDescriptionHelper.gatherLongDescription(retVal);
        }
        return retVal;
    }

    /**
     * For each initialized non-null property, calls nullToEmptyString on values that implement
     * PropertyValidator, and on each element of multiple values. Uninitialized and null properties
     * stay as they are.
     */
    private void replaceNullByEmptyString(ArtifactBase artifact) {
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            String propertyName = pd.getSdmName();
            if (artifact.isPropertyInitialized(propertyName)) {
                PropertyValue value = artifact.getProperty(propertyName);
                if (value != null) {
                    if (value instanceof PropertyValidator) {
                        ((PropertyValidator) value).nullToEmptyString();
                    }
                    // Elements of a multiple value are visited one by one, in addition to the
                    // value itself.
                    if (value instanceof MultiplePropertyValue) {

                        for (SinglePropertyValue spv : (MultiplePropertyValue) value) {
                            if (spv != null && spv instanceof PropertyValidator) {
                                ((PropertyValidator) spv).nullToEmptyString();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new artifact of the same sdm name and copies the selected properties from the given
     * one. User properties are cloned through setSystemProperty. Basic properties, and initialized
     * system properties, go through Hibernate getters and setters that reach hidden fields.
     * Relationships are skipped. It then copies the present id and description segments, sets
     * empty composite values to null, copies the two timestamps, and replaces nulls inside values
     * with empty strings.
     */
    public ArtifactBase makeCopyArtifact(ArtifactBase artifact, ArtifactPartSelector partSelector) {
        // todo is it realy necesary rebuild whole object?
        // TODO could be Descriptor speeded up?
        // todo normalisation of artifactBase
        ArtifactBase copyArtifact = artifactFactory.newArtifact(artifact.get_artifactSdmName(), false);
        // Tries the class's default property accessor, then direct field access, then
        // GroupPropertyAccessor, so both bean properties and hidden fields can be set.
        PropertyAccessor accessor = new ChainedPropertyAccessor(new PropertyAccessor[] {
                PropertyAccessorFactory.getPropertyAccessor(copyArtifact.getClass(), null),
                PropertyAccessorFactory.getPropertyAccessor("field"),
                new GroupPropertyAccessor()
            });
        ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        PropertyDescriptor pd = null;
        // Evaluates the caller's selector merged with BASIC_PROPERTIES, so a null selector copies
        // only the basic set.
        for (String propertyName : enhanceGetPartSelector(partSelector).evaluatePropertiesNames(descriptor)) {
            // Basic names that the descriptor does not define get a null descriptor and skip the
            // relationship check.
            if (descriptor.isPropertyDefined(propertyName))
                pd = descriptor.getPropertyDescriptor(propertyName);
            else
                pd = null;
            // do not copy relationships in call "get"
            if (pd != null && pd.isRelationship()) {
                continue;
            }

            // Initialized user properties are cloned, so the copy shares no mutable value with the
            // entity that is about to be evicted.
            if (descriptor.isPropertyDefined(propertyName) && artifact.isPropertyInitialized(propertyName) &&
                    !descriptor.getPropertyDescriptor(propertyName).isSystemProperty()
               ) {

                PropertyValue value =  artifact.getProperty(propertyName);
                ((ArtifactBaseImpl) copyArtifact).setSystemProperty(propertyName, value == null ? null : value.clone());

            } else if (BASIC_PROPERTIES.evaluatePropertiesNames(descriptor).contains(propertyName)
                || (descriptor.isPropertyDefined(propertyName) && artifact.isPropertyInitialized(propertyName))
                ) {
                // Setters are cached under "<sdmName>:<property>" in a ConcurrentHashMap, where a
                // race only builds the same setter twice. Getters are looked up on every call.
                Setter setter = setterCache.get(copyArtifact.get_artifactSdmName() + ":" + propertyName);

                if (setter == null) {

                    setter = accessor.getSetter(copyArtifact
                            .getClass(), propertyName);
                    setterCache.put(copyArtifact.get_artifactSdmName() + ":" + propertyName, setter);
                }
                Getter getter = accessor.getGetter(artifact.getClass(), propertyName);
                setter.set(copyArtifact, getter.get(artifact), null);
            }
        }

        // The present id ties a history row to its current row, so it is copied explicitly.
        SdmGoofer.setPresentId(copyArtifact, SdmGoofer.getPresentId(artifact));

        // Segments are copied separately, since the description is not cloned like other
        // properties.
        longDescriptionHelper.copySegmentedDescription(artifact, copyArtifact);

        // Composite values whose content is empty are set to null, so callers see an absent
        // property instead of an empty holder.
        for (PropertyDescriptor propertyDescriptor : copyArtifact.getArtifactDescriptor().enumerateProperties()) {
            String propertyName = propertyDescriptor.getSdmName();
            if (copyArtifact.isPropertyInitialized(propertyName)) {
                PropertyValue propertyValue = copyArtifact.getProperty(propertyName);
                if (propertyValue != null) {

                    // A category bag becomes null only when both its categories and its groups are
                    // null or empty. A bag with no categories but one group stays.
                    if (propertyValue instanceof CategoryBag) {
                        boolean setNull = true; // all props are null
                        CategoryBag cb = ((CategoryBag) propertyValue);
                        if (cb.getCategories() != null && cb.getCategories().size() > 0) {
                            setNull = false;
                        }
                        if (cb.getCategoryGroups() != null && cb.getCategoryGroups().size() > 0) {
                            setNull = false;
                        }
                        if (setNull) {
                            copyArtifact.setProperty(propertyName, null);
                        }
                    }
                    // An identifier bag with a null or empty category list becomes null.
                    if (propertyValue instanceof IdentifierBag) {
                    	IdentifierBag ib = ((IdentifierBag) propertyValue);
                        if (ib.getCategories() == null || ib.getCategories().size() == 0) {
                            copyArtifact.setProperty(propertyName, null);
                        }
                    }
                    // An address becomes null only when city, country, postal code, state and
                    // address lines are all empty. A single address line keeps it.
                    if (propertyValue instanceof Address) {
                        Address ad = ((Address) propertyValue);
                        if (ad.getCity() == null && ad.getCountry() == null && ad.getPostalCode() == null
                                && ad.getStateProvince() == null && (ad.getAddressLines() == null || ad.getAddressLines().size() == 0)) {
                            copyArtifact.setProperty(propertyName, null);
                        }
                    }
                    // Collapses from the inside out. An empty recurrence is dropped first, then
                    // details that have become empty, then the whole value. Each step's null feeds
                    // the next check, so the order matters.
                    if (propertyValue instanceof Scheduled) {
                        Scheduled scheduled = ((Scheduled) propertyValue);
                        boolean setNull = false;
                        if (scheduled.getSchedulingDetails() != null && scheduled.getSchedulingDetails().getRecurrence()!=null) {

                            if (scheduled.getSchedulingDetails().getRecurrence().getRepeated() == null
                                    && scheduled.getSchedulingDetails().getRecurrence().getCustomRepeatTime() == null
                                    && scheduled.getSchedulingDetails().getRecurrence().getRepeatMax() == null
                                    && scheduled.getSchedulingDetails().getRecurrence().getRepeatUntil() == null
                                    && scheduled.getSchedulingDetails().getRecurrence().getType() == null) {
                                scheduled.getSchedulingDetails().setRecurrence(null);
                            }
                        }
                        // Checked after the recurrence step, so details whose only content was an
                        // empty recurrence are dropped here.
                        if (scheduled.getSchedulingDetails() != null && scheduled.getSchedulingDetails().isRunImmediatelyAfterRestart() == null
                                && scheduled.getSchedulingDetails().getTime() == null
                                && scheduled.getSchedulingDetails().getScheduledRunTime() == null
                                && scheduled.getSchedulingDetails().getLastRunTime() == null
                                && scheduled.getSchedulingDetails().getRecurrence() == null) {
                            scheduled.setSchedulingDetails(null);
                        }
                        // The property is removed only when the flags, the node id and the details
                        // are all null.
                        if (scheduled.isEnabled() == null && scheduled.isRunning() == null
                                && scheduled.isTemporary() == null && scheduled.getNodeId() == null && scheduled.getSchedulingDetails() == null) {
                            copyArtifact.setProperty(propertyName, null);
                        }

                    }
                }
            }
        }

        ((ArtifactBaseImpl) copyArtifact).set_changeTimestamp(artifact.get_changeTimestamp());
        ((ArtifactBaseImpl) copyArtifact).set_revisionTimestampTo(((ArtifactBaseImpl) artifact).get_revisionTimestampTo());

        // Runs after the collapsing above. Properties already set to null are skipped, so only
        // fields inside values that remain become empty strings.
        replaceNullByEmptyString(copyArtifact);
        return copyArtifact;
    }
    
    /**
     * A property is unlimited when its descriptor annotation "sdm.property.mapping" equals "blob".
     * Any other value, or no annotation, means false.
     */
    private boolean isUnlimited(PropertyDescriptor pd) {
        Map<String, String> annotations = pd.getAnnotations();
        String mapping = annotations.get("sdm.property.mapping");
        if (mapping != null && mapping.equals("blob")) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new StringProperty holding the first 255 characters when a blob-mapped value is
     * longer, and the given value otherwise. A 255-character value is returned unchanged.
     * Blob-mapped values are cast to StringProperty, so other value types throw
     * ClassCastException.
     */
    public PropertyValue trimLongProperty(PropertyDescriptor pd, PropertyValue value) {
        if (isUnlimited(pd) && value != null) {
            String stringValue = ((StringProperty) value).getStringValue();
            // Only strictly longer values are cut. A 256-character value becomes 255 characters.
            if (stringValue.length() > UNLIMITED_PROPERTY_SHORT_VERSION) {
                return new StringProperty(stringValue.substring(0, UNLIMITED_PROPERTY_SHORT_VERSION));
            }
        }    
        return value;
    }
    
    /**
     * Replaces each initialized blob property on the artifact with its short version, and returns
     * property name to full text, or null, for restoreLongProperty and saveLongProperties.
     * Uninitialized blob properties are absent from the map and so are never written.
     */
    private Map<String, String> trimLongProperty(ArtifactBase artifact) {
        HashMap<String, String> map = new HashMap<String, String>(); 
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            if (artifact.isPropertyInitialized(pd.getSdmName()) && isUnlimited(pd)) {
                    PropertyValue value = artifact.getProperty(pd.getSdmName());
                    // The artifact is changed in place, so its next save writes the short version
                    // into the main row.
                    artifact.setProperty(pd.getSdmName(), trimLongProperty(pd, value));
                    if (value != null) {
                        map.put(pd.getSdmName(), ((StringProperty) value).getStringValue());
                    } else {
                        map.put(pd.getSdmName(), null);
                    }
            }
        }
        return map;
    }
    
    /**
     * Puts the full texts back on the in-memory artifact. Callers do this after cascadeEvict, so
     * the session does not write the long values into the main row.
     */
    private void restoreLongProperty(ArtifactBase artifact, Map<String, String> map) {
        for (String propertyName : map.keySet()) {
            artifact.setStringProperty(propertyName, map.get(propertyName));
        }
    }
								
    /**
     * Saves a new artifact. It fills the hidden columns, saves the artifact with blob properties
     * shortened, and syncs inline categories. It then flushes, evicts, puts the long values and
     * the description back, writes the long values, and caches the uuid's sdm name and local id.
     * The caller's object ends up detached but with full values.
     */
    public void create(final ArtifactBase artifact) {
        // The text returned here is put back as the description once saving is done, so the
        // caller's artifact keeps its full description.
        String longDescr = longDescriptionHelper.scatterLongDescription(artifact);
        String entityName = entityNameResolver.getEntityName(artifact);

        // Both data formats are set before the save so that they are stored with the row.
        SdmGoofer.setExtensionDataFormat(artifact);

        setDataFormat(artifact);

        final ReadonlyPropertiesSetter rwArtifact = SdmGoofer.asReadonlyPropertiesSetter(artifact);

        // Only data-attachment artifacts get cached, origin-URL and binary values. Every other
        // artifact is stored with false, null and null.
        if (artifact instanceof DataAttachmentPropertiesGroup) {
            rwArtifact.set_cached(artifact.getBooleanProperty("isCached"));

            final NameUrlPair namePairOriginUrl = (NameUrlPair) artifact.getProperty("originUrl");
            String originUrl = null;
            if (namePairOriginUrl != null) {
                originUrl = namePairOriginUrl.getUrl();
            }
            rwArtifact.set_originUrl(originUrl);
            DataAttachmentPropertiesGroup dapg = (DataAttachmentPropertiesGroup) artifact;
            // binary is the inverse of isXmlContentType: "text/xml" gives false, "application/pdf"
            // gives true, and a null content type gives true.
            rwArtifact.set_binary(!isXmlContentType(dapg.getContentType()));

        } else {
            // Non-attachment artifacts leave the binary column null rather than false.
            rwArtifact.set_cached(false);
            rwArtifact.set_binary(null);
            rwArtifact.set_originUrl(null);    
        }

        // Shortened just before the save, so only the main row gets the short values.
        Map<String, String> longProperties = trimLongProperty(artifact);
        // The save assigns the local id that the inline category rows and the cache below rely on.
        getHibernateTemplate().save(entityName, artifact);
        // This helper flushes before its native SQL runs, so the new row exists when the category
        // rows refer to its local id.
        updateInlineTaxonomicalProperty(artifact, false);
        // Flushes the remaining changes before eviction. Changes still pending would be lost once
        // the entity is detached.
        clearHibernateSession();
        cascadeEvict(artifact);
        // Restored after eviction, so the full texts stay on the caller's object without being
        // written into the main row.
        restoreLongProperty(artifact, longProperties);
        // saveLongProperties only issues updates keyed by uuid and revision. If no matching
        // long-property row exists, nothing is stored.
        saveLongProperties(artifact.get_uuid(), artifact.get_revision(), longProperties, false);
        artifact.setDescription(longDescr);
        emptyMultiPropertiesToNull(artifact);
        // Cached after the save, because the local id did not exist before it.
        uuidCache.putSdmName(artifact.get_uuid(), artifact.get_artifactSdmName());
        uuidCache.putLocalId(artifact.get_uuid(), SdmGoofer.getLocalId(artifact));

    }

    /**
     * A null selector means only the basic properties. Otherwise the basic ones are added to the
     * caller's selection.
     */
    private ArtifactPartSelector enhanceGetPartSelector(ArtifactPartSelector selector) {
        return selector != null ? BASIC_PROPERTIES.merge(selector) : BASIC_PROPERTIES;
    }

    /**
     * Returns the local id, whether the row is historical, and the sdm name for a uuid at a
     * revision and/or time, or null when neither table holds the uuid. With current revision 5:
     * revision 5 or a time at or after its timestamp gives the current row; revision 3 scans
     * history down to 3; revision 6 throws. A time between revisions 2 and 3 stops at revision 2;
     * a time before revision 1 throws.
     */
    private Triplet<Long, Boolean, String> getEntityLocalIdAndHistoryAndSdmName(Uuid uuid, Integer revision, Date revisionTimestamp) {
        // TODO speedup following queries - just one query
        // TODO move get history query to the wrapper around the call to avoid usage BIG history table more times for one request

        if (revision != null && revision < 1) {
            // Revisions below 1 are rejected. getInner turns 0 into null before calling.
            throw new RepositoryPersistenceException(new L10nRepositoryPersistence("revision_must_be_greater_than_0."));
        }
        // Reads the current rows, newest first, so that index 0 holds the highest revision.
        List<Object[]> activeRows = getHibernateTemplate().findByCriteria(
                createDetachedCriteria(ARTIFACT_TABLE).addOrder(Order.desc("_revision"))
                    .add(Restrictions.eq("_uuid", uuid))
                    .setProjection(Projections.projectionList().add(Projections.property("_localId"))
                        .add(Projections.property("_artifactSdmName")).add(Projections.property("_revision"))
                        .add(Projections.property("_revisionTimestamp"))));

        Long localId = null;
        String sdmName = null;
        Date selectedTimestamp = null;
        Integer selectedRevision = null;
        boolean history = true;
        // The current row's values are kept as the result unless the history scan below replaces
        // them.
        if (activeRows.size() > 0) {
            localId = (Long) activeRows.get(0)[0];
            //noinspection unchecked
            sdmName = (String) activeRows.get(0)[1];
            selectedRevision = (Integer) activeRows.get(0)[2];
            selectedTimestamp = (Date) activeRows.get(0)[3]; // must by not null!
            // With neither revision nor time, the latest revision is wanted, which is the current
            // row.
            if (revision == null && revisionTimestamp == null) {
                //means it is last
                history = false;
            }
            // Asking for a revision above the current one fails, e.g. revision 6 when the current
            // revision is 5.
            if (revision != null && revision > selectedRevision) {
                throw new RepositoryPersistenceException(new L10nRepositoryPersistence("artifact_uuid_in_revision_does_not_exist")
                    .arg(uuid).arg(revision));
            }
            // The requested revision is the current one.
            if (revision != null && revision.equals(selectedRevision)) {
                // in active
                history = false;
            }
            // A time alone is answered by the current row when it is at or after the current
            // revision's start.
            if (revision == null && revisionTimestamp != null) {
                // in active
                if (revisionTimestamp.compareTo(selectedTimestamp) >= 0) {
                    history = false;
                }
            }
            // in active
            if (!history && revision != null && revision.equals(selectedRevision)) {
                // When revision and time both point at the current revision, it fails if that
                // revision started after the given time.
                if (revisionTimestamp != null && selectedTimestamp.getTime() > revisionTimestamp.getTime()) {
                    throw new RepositoryPersistenceException(new L10nRepositoryPersistence("artifact_did_not_exists_yet_in_specify_time"));
                }
            }
        }

        // The larger history table is read only when the current row cannot answer.
        if (history) {
        // big table selected only if needed
            List<Object[]> historyRows =
                getHibernateTemplate().findByCriteria(createDetachedCriteria(ARTIFACT_REV_TABLE).addOrder(Order.desc("_revision"))
                    .add(Restrictions.eq("_uuid", uuid))
                    .setProjection(Projections.projectionList().add(Projections.property("_localId"))
                        .add(Projections.property("_artifactSdmName")).add(Projections.property("_revision"))
                        .add(Projections.property("_revisionTimestamp"))));


            // Both empty means an unknown uuid. If only the current table has rows, the loop does
            // nothing and the current values are returned, flagged as historical.
            if (historyRows.size() == 0 && activeRows.size() == 0) {
                return null;
            }

                // Walks history rows newest first. If no break happens, the values of the oldest
                // row remain.
                for (Object[] row : historyRows) {
                    localId = (Long) row[0];
                    sdmName = (String) row[1];
                    selectedTimestamp = (Date) row[3];
                    selectedRevision = (Integer) row[2];
                    // Both null here means there was no current row, so the newest history row is
                    // taken.
                    if (revision == null && revisionTimestamp == null) {
                        break;
                    }
                    // An exact revision match stops the scan, unless a given time shows the
                    // revision did not exist yet at that time.
                    if (revision != null && revision.equals(selectedRevision)) {
                        if (revisionTimestamp != null && selectedTimestamp.getTime() > revisionTimestamp.getTime()) {
                            throw new RepositoryPersistenceException(new L10nRepositoryPersistence(
                                "artifact_did_not_exists_yet_in_specify_time"));
                        }
                        break;
                    }
                    if (revision == null && revisionTimestamp != null) {   // find first in history with timestamp the latest one revision = 1
                        // Revision 1 starting after the requested time means the artifact did not
                        // exist then.
                        if (selectedRevision.equals(1) && selectedTimestamp.getTime() > revisionTimestamp
                            .getTime()) {
                            throw new RepositoryPersistenceException(new L10nRepositoryPersistence(
                                "artifact_did_not_exists_yet_in_specify_time"));
                        }
                        // The first row, going down from the newest, that started at or before the
                        // requested time is the one valid at that time.
                        if (revisionTimestamp.getTime() >= selectedTimestamp.getTime()) {
                            break;
                        }
                    }
                }
        }

        // The local id can be null when a matching row's id column is null, so getInner checks it
        // separately.
        Triplet<Long, Boolean, String> idAndHistoricalAndSdmName = new Triplet<Long, Boolean, String>();
        idAndHistoricalAndSdmName.setFirst(localId);
        idAndHistoricalAndSdmName.setSecond(history);
        idAndHistoricalAndSdmName.setThird(sdmName);

        return idAndHistoricalAndSdmName;

    }

    /**
     * Sets an initialized multiple property to null when it holds an empty list, e.g. an
     * initialized [] becomes null. Uninitialized properties stay uninitialized.
     */
    public void emptyMultiPropertiesToNull(ArtifactBase artifact) {
        List<PropertyDescriptor> properties = artifact.getArtifactDescriptor().enumerateProperties();
        for (PropertyDescriptor pD : properties) {
            String propertyName = pD.getSdmName();
            // Only multiple-cardinality properties already loaded are touched, so no lazy load
            // starts here.
            if (pD.getPropertyCardinality().isMultiple() && artifact.isPropertyInitialized(propertyName)) {

                List<? extends SinglePropertyValue> multiProperty = artifact.getMultiProperty(propertyName);
                // A null list is left as it is. Only empty lists are turned into null.
                if (multiProperty != null && multiProperty.isEmpty()) {
                    ((ArtifactBaseImpl) artifact).setSystemProperty(propertyName, null);
                }

            }
        }
    }


    /**
     * Reloads the artifact at its own revision and copies each selected non-relationship property
     * into the given artifact. Properties outside the selector keep their current values.
     */
    public void fetchProperties(ArtifactBase artifact, ArtifactPartSelector selector) {
        // no locking of artifact necessary - caller lock it already
        // artifact will be get again to prevent accidentaly set of correct and loaded only loaded property
        ArtifactBase newArtifact = get(artifact.get_uuid(), selector, artifact.get_revision(), null, artifact.get_artifactSdmName());
        // Names are taken from the caller's selector alone, without BASIC_PROPERTIES, though get
        // loaded the basic ones too.
        ArtifactDescriptor artifactDescriptor = artifact.getArtifactDescriptor();
        List<String> propertyNames = selector.evaluatePropertiesNames(artifactDescriptor);
        for (String propertyName : propertyNames) {
            PropertyDescriptor pd = artifactDescriptor.getPropertyDescriptor(propertyName);
            // A selected name with no descriptor is skipped, as are relationships.
            if (pd != null && !pd.isRelationship()) {
                ((ArtifactBaseImpl) artifact).setSystemProperty(propertyName, newArtifact.getProperty(propertyName));
            }
        }
        // The artifact returned by get is already a copy. Evicting it keeps it from lingering in
        // the session.
        cascadeEvict(newArtifact);
    }

    /**
     * Reorders rows of [key, value] to follow the order list: position i gets the value of the
     * first row whose key equals order[i], or null. Keys [7, 9] with rows [(9, u9)] give [null,
     * u9]. Repeated keys repeat their value. The cost is keys times rows.
     */
    private <FromType, ToType> void pickSortedData(List tuples, List<ToType> outputList, List<FromType> order) {
        Validate.notNull(tuples);
        Validate.notNull(outputList);
        Validate.notNull(order);
        for (int i = 0; i < order.size(); i++) {
            final FromType orderElement = order.get(i);
            ToType matched = null;
            // A linear scan per key. Only the first matching row counts, which idsToOwners relies
            // on when it puts current rows ahead of historical ones.
            for (int tupleIndex = 0; tupleIndex < tuples.size(); tupleIndex++) {
                Object[] tuple = (Object[]) tuples.get(tupleIndex);
                if (tuple[0].equals(orderElement)) {
                    //noinspection unchecked
                    matched = (ToType) tuple[1];
                    break;
                }
            }
            // Null is added for missing keys, so the output always has the same length as the
            // order list.
            outputList.add(matched);
        }
    }

    /**
     * Returns uuids in the same order as the given ids, with null for ids that have no current
     * row. An empty list returns at once without a query.
     */
    public List<Uuid> localIdsToUuids(final List<Long> ids) {
        Validate.notNull(ids);

        // An empty input never reaches createSaveCriterion, which returns null for an empty list.
        if (ids.size() == 0) {
            return new ArrayList<Uuid>(0);
        }

        // The not-null sdm name condition, used by every lookup here, leaves out rows whose
        // _artifactSdmName is null.
        List localIdUuidTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_localId", ids)).add(
                                Restrictions.isNotNull("_artifactSdmName")).setProjection(
                                Projections.projectionList().add(Projections.property("_localId")).add(Projections.property("_uuid")))

                );

        // Sized to the input. pickSortedData adds exactly one entry per id.
        List<Uuid> uuids = new ArrayList<Uuid>(ids.size());
        pickSortedData(localIdUuidTuples, uuids, ids);

        return uuids;
    }

    /**
     * Maps each local id found in the current table to uuid, domain id and owner. Ids that are not
     * found are simply missing from the map.
     */
    public Map<Long, Triplet<Uuid, String, String>> localIdsToUuidDomainIdOwnerTriplet(List<Long> ids) {
        Validate.notNull(ids);

        if (ids.size() == 0) {
            return new HashMap<Long, Triplet<Uuid, String, String>>();
        }

        List localIdUuidDomainIdOwnerTuples =
            getHibernateTemplate().findByCriteria(createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_localId", ids))
                .add(Restrictions.isNotNull("_artifactSdmName"))
                .setProjection(Projections.projectionList().add(Projections.property("_localId")).add(Projections.property("_uuid"))
                    .add(Projections.property("_domainId")).add(Projections.property("_owner"))));


        return listToMapKey2Triplet(localIdUuidDomainIdOwnerTuples);
    }

    /**
     * Maps each local id found in the current table to uuid and domain id. Missing ids are absent,
     * and an empty input returns an empty map without a query.
     */
    public Map<Long, Pair<Uuid, String>> localIdsToUuidAndDomainId(List<Long> ids) {
        Validate.notNull(ids);

        if (ids.size() == 0) {
            return new HashMap<Long, Pair<Uuid, String>>();
        }

        List localIdUuidDomainIdTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_localId", ids))
                                .add(Restrictions.isNotNull("_artifactSdmName"))
                                .setProjection(Projections.projectionList().add(Projections.property("_localId")).add(
                                        Projections.property("_uuid")).add(Projections.property("_domainId")))

                );

        return listToUuidStringMap(localIdUuidDomainIdTuples);
    }



    /**
     * Maps each uuid found in the current table to local id, domain id and owner. Unlike the list
     * methods, the result does not follow the input order.
     */
    public Map<Uuid, Triplet<Long, String, String>> uuidsToLocalIdDomainOwnerTriplet(List<Uuid> uuids) {
        Validate.notNull(uuids);

        if (uuids.size() == 0) {
            return new HashMap<Uuid, Triplet<Long, String, String>>();
        }

        List uuidLocalIdDomainIdTuples =
        getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_uuid", uuids))
                            .add(Restrictions.isNotNull("_artifactSdmName"))
                            .setProjection(Projections.projectionList().add(Projections.property("_uuid")).add(
                                    Projections.property("_localId")).add(Projections.property("_domainId")).add(Projections.property("_owner")))

                );

        return listToMapKey2Triplet(uuidLocalIdDomainIdTuples);
    }

    /**
     * Maps each local id found in the current table to uuid and sdm name.
     */
    public Map<Long, Pair<Uuid, String>> localIdToUuidAndSdmName(List<Long> localIds) {

        List localIdUuidSdmNameTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_localId", localIds))
                                .add(Restrictions.isNotNull("_artifactSdmName"))
                                .setProjection(Projections.projectionList().add(Projections.property("_localId")).add(
                                        Projections.property("_uuid")).add(Projections.property("_artifactSdmName")))

                );

        return listToUuidStringMap(localIdUuidSdmNameTuples);
    }

    /**
     * Maps local ids to uuid, sdm name and model id. The cache is tried first. If even one id
     * misses, all ids are queried again: with 3 ids and 2 cached, success is 2, so all 3 are read
     * and their cache entries are refreshed.
     */
    public Map<Long, Triplet<Uuid, String, String>> localIdToUuidSdmNameAndModelId(List<Long> localIds) {
        Map<Long, Triplet<Uuid, String, String>> retVal = new HashMap<Long, Triplet<Uuid, String, String>>();
        int success = 0;

        //try to find in cache
        for (Long id : localIds) {
            // A cache hit counts only when both uuid and sdm name are present.
            Pair<Uuid, String> pair = uuidCache.getUuidAndSdmName(id);
            if (pair != null && pair.getFirst() != null && pair.getSecond() != null) {
                // For cached hits the model id comes from the registry's descriptor, because the
                // cache holds no model id.
                String modelId = artifactRegistry.getArtifactDescriptor(pair.getSecond()).getModelId();
                retVal.put(id, new Triplet<Uuid, String, String>(pair.getFirst(), pair.getSecond(), modelId));
                success++;
            }
        }


        // Counts are compared, so duplicated ids in the input count once per occurrence.
        if (success != localIds.size()) {
            List localIdUuidSdmNameTuples =
                    getHibernateTemplate().findByCriteria(
                            createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_localId", localIds))
                                    .add(Restrictions.isNotNull("_artifactSdmName"))
                                    .setProjection(Projections.projectionList().add(Projections.property("_localId")).add(
                                            Projections.property("_uuid")).add(Projections.property("_artifactSdmName")).add(Projections.property("_modelId")))

                    );

            // Rows from the query overwrite entries already taken from the cache.
            for (Object tuple : localIdUuidSdmNameTuples) {
                Object[] localIdUuidSdmNameModelId =(Object[]) tuple;
                Long id = (Long) localIdUuidSdmNameModelId[0];
                Uuid uuid = (Uuid) localIdUuidSdmNameModelId[1];
                String sdmName = (String) localIdUuidSdmNameModelId[2];
                String modelId = (String) localIdUuidSdmNameModelId[3];
                retVal.put(id, new Triplet<Uuid, String, String>(uuid, sdmName, modelId));
                // Local ids come only from the current table here, so caching them matches what
                // getInner caches.
                uuidCache.putLocalId(uuid, id);
                uuidCache.putSdmName(uuid, sdmName);
            }
        }
        return retVal;
    }

    /**
     * Maps each uuid with a current row to its sdm name, reading the database directly without the
     * cache.
     */
    public Map<Uuid, String> uuidsToSdmNames(List<Uuid> uuids) {
        List uuidSdmNameTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_uuid", uuids))
                                .add(Restrictions.isNotNull("_artifactSdmName"))
                                .setProjection(Projections.projectionList().add(Projections.property("_uuid")).add(
                                        Projections.property("_artifactSdmName")))

                );
        Map<Uuid, String> retVal = new HashMap<Uuid, String>();
        for (Object obj : uuidSdmNameTuples) {
            retVal.put(((Uuid) ((Object[]) obj)[0]), ((String) ((Object[]) obj)[1]));
        }
        return retVal;

    }

    /**
     * Returns local ids in the order of the uuids. Either every uuid is found in the cache, or the
     * whole list is read from the database, with null for uuids not found there.
     */
    public List<Long> uuidsToLocalIds(final List<Uuid> uuids) {
        Validate.notNull(uuids);
        if (uuids.size() == 0) {
            return new ArrayList<Long>(0);
        }
        List<Long> localIds = new ArrayList<Long>();
        for (Uuid uuid : uuids) {
            // The second argument is the fallback value handed to the cache for a miss.
            Long localId = uuidCache.getLocalId(uuid, null);
            if (localId != null) {
                localIds.add(localId);
            }
        }
        // A partial cache hit is not mixed with database results. Differing lengths send every
        // uuid to the query.
        if (localIds.size() != uuids.size()) {
            // Cleared so that the query result alone fills the list, aligned index by index with
            // the input.
            localIds.clear();

            List uuidLocalIdTuples =
                    getHibernateTemplate().findByCriteria(
                            createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_uuid", uuids))
                                    .add(Restrictions.isNotNull("_artifactSdmName"))
                                    .setProjection(Projections.projectionList().add(Projections.property("_uuid")).add(
                                            Projections.property("_localId")))

                    );

            pickSortedData(uuidLocalIdTuples, localIds, uuids);
        }

        return localIds;
    }

    /**
     * Returns every history row's local id for the uuids, one per stored revision, in no defined
     * order. So the list can be longer than the input and is not aligned with it.
     */
    public List<Long> uuidsToHistoricalLocalIds(final List<Uuid> uuids) {
        Validate.notNull(uuids);
        if (uuids.size() == 0) {
            return new ArrayList<Long>(0);
        }
        List<Long> localIds = getHibernateTemplate().findByCriteria(
                createDetachedCriteria(ARTIFACT_REV_TABLE).add(createSaveCriterion("_uuid", uuids))
                        .add(Restrictions.isNotNull("_artifactSdmName"))
                        .setProjection(Projections.projectionList().add(Projections.property("_localId"))));
        return localIds;
    }

    /**
     * Returns uuids in the same order as the paths, with null for paths that have no current row.
     */
    public List<Uuid> pathsToUuids(List<String> paths) {
        Validate.notNull(paths);
        if (paths.size() == 0) {
            return new ArrayList<Uuid>(0);
        }

        List pathUuidTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion(H_PROPERTY_PATH, paths))
                                .add(Restrictions.isNotNull("_artifactSdmName"))
                                .setProjection(Projections.projectionList().add(Projections.property(H_PROPERTY_PATH)).add(
                                        Projections.property("_uuid"))));

        List<Uuid> uuids = new ArrayList<Uuid>(paths.size());
        pickSortedData(pathUuidTuples, uuids, paths);

        return uuids;
    }

    /**
     * Builds an IN restriction from at most 900 values per IN list, joined by OR. 2000 values give
     * in(900) or in(900) or in(200). An empty list returns null.
     */
    private Criterion createSaveCriterion(String propertyName, List list) {
        int index = 0;
        Criterion criterion = null;
        List tempList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            tempList.add(list.get(i));
            index++;
            // Closes a chunk when it reaches the limit or when the last value has been added.
            if (index >= MAX_IN_CLAUSE || i == list.size() - 1) {
                if (criterion == null) {
                    criterion = Restrictions.in(propertyName, tempList);
                } else {
                    // Restrictions.in copies the collection into an array, so clearing tempList
                    // afterwards leaves the criteria already built intact.
                    criterion = Restrictions.or(criterion, Restrictions.in(propertyName, tempList));
                }
                index = 0;
                tempList.clear();
            }
        }
        return criterion;
    }

    /**
     * Returns paths in the same order as the uuids, with null for uuids that have no current row.
     */
    public List<String> uuidsToPaths(List<Uuid> uuids) {
        Validate.notNull(uuids);
        if (uuids.size() == 0) {
            return new ArrayList<String>(0);
        }

        List uuidPathTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_uuid", uuids))
                                .add(Restrictions.isNotNull("_artifactSdmName"))
                                .setProjection(Projections.projectionList().add(Projections.property("_uuid")).add(
                                        Projections.property(H_PROPERTY_PATH))));

        List<String> paths = new ArrayList<String>(uuids.size());
        pickSortedData(uuidPathTuples, paths, uuids);

        return paths;
    }

    /**
     * The Collection overload always throws. Callers passing a List are bound at compile time to
     * the overload below.
     */
    public List<Uuid> atomSdmRestNameToUuids(Collection<String[]> sdmRestNamePairs) {
        throw new RepositoryPersistenceException(new L10nRepositoryPersistence("this_method_is_deprecated_and_not_implemented"));

    }

    /**
     * Builds one OR term per pair, matching sdm name [0] AND rest name [1], and returns the
     * matching uuids as a flat list that is not aligned with the input.
     */
    public List<Uuid> atomSdmRestNameToUuids(List<String[]> sdmRestNamePairs) {
        Disjunction disjunction = Restrictions.disjunction();
        // Each array must have at least two elements. Extra elements are ignored.
        for (String[] sdmNameRestName : sdmRestNamePairs) {
            disjunction.add(Restrictions.conjunction().add(Restrictions.eq("_artifactSdmName", sdmNameRestName[0]))
                    .add(Restrictions.eq(H_PROPERTY_RESTNAME, sdmNameRestName[1])));
        }

        return getHibernateTemplate().findByCriteria(
                createDetachedCriteria(ARTIFACT_TABLE).add(disjunction).setProjection(Projections.property("_uuid")));
    }

    /**
     * Same as idsToOwners.
     */
    public List<String> getOwner(List<Long> _localIds) {
        return idsToOwners(_localIds);
    }

    /**
     * Returns owners in the order of the ids, reading both the current and the history table, with
     * null for ids found in neither.
     */
    public List<String> idsToOwners(final List<Long> ids) {
        Validate.notNull(ids);
        if (ids.size() == 0) {
            return new ArrayList<String>(0);
        }
        List localidOwnerTuples =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(ARTIFACT_TABLE).add(createSaveCriterion("_localId", ids))
                                .add(Restrictions.isNotNull("_artifactSdmName"))
                                .setProjection(Projections.projectionList().add(Projections.property("_localId")).add(
                                        Projections.property("_owner")))

                );

        // Historical local ids are separate ids, so history rows are searched by _localId too.
        List localidOwnerTuplesHistory =
                getHibernateTemplate().findByCriteria(
                        createDetachedCriteria(entityNameResolver.getEntityNameHistorical(ARTIFACT_TABLE)).add(
                                createSaveCriterion("_localId", ids)).add(Restrictions.isNotNull("_artifactSdmName")).setProjection(
                                Projections.projectionList().add(Projections.property("_localId")).add(
                                        Projections.property("_owner")))

                );


        // History rows are added after current ones, so pickSortedData picks a current row first
        // for an id found in both.
        localidOwnerTuples.addAll(localidOwnerTuplesHistory);
        List<String> owners = new ArrayList<String>(ids.size());
        pickSortedData(localidOwnerTuples, owners, ids);

        return owners;
    }

    /**
     * Changes the owner of current rows.
     */
    public List<Long> changeOwner(List<Long> ids, String newOwnerName) {
        return changeOwner(ids, newOwnerName, ARTIFACT_TABLE);
    }

    /**
     * Changes the owner of history rows.
     */
    public List<Long> changeOwnerOfHistoricalArtifacts(List<Long> ids, String newOwnerName) {
        return changeOwner(ids, newOwnerName, ARTIFACT_REV_TABLE);
    }

    /**
     * Runs one HQL bulk update per id, setting owner, lowercase owner and change time, and returns
     * the ids for which at least one row changed. The lowercase copy is the column that
     * hqlAccessFilterCondition passes to the authorizer.
     */
    private List<Long> changeOwner(List<Long> ids, String newOwnerName, String table) {
        //todo: may be replaced by the mediator?

        final long changeTimestamp = new Date().getTime();
        // The new owner is inserted as a quoted literal. The id is bound as a positional
        // parameter.
        String update =
                "update " + table
                        + " set "
                        + "_changeTimestamp"
                        + "="
                        + changeTimestamp
                        + ","
                        + "_owner"
                        + "="
                        + quote(newOwnerName, true)
                        + ","
                        + "_ownerLowerCase"
                        + "="
                        + quote(newOwnerName.toLowerCase(), true) + " where "
                        + "_localId=?";

        List<Long> changedIds = new ArrayList<Long>(ids.size());

        for (Long id : ids) {
            // A zero count means no row has that id in the table, so the id is left out of the
            // result.
            int updatedRows = getHibernateTemplate().bulkUpdate(update, id);
            if (updatedRows > 0) {
                changedIds.add(id);
            }
        }

        return changedIds;
    }

    /**
     * Collects the uuids owned by the current owner in the current table, then renames the owner
     * in both tables. The returned uuids do not include artifacts that have only history rows.
     */
    public List<Uuid> changeOwner(String currentOwnerName, String newOwnerName) {
        List<Uuid> list =
                getHibernateTemplate().findByCriteria(createDetachedCriteria(ARTIFACT_TABLE).add(Restrictions.eq("_owner", currentOwnerName))
                        .add(Restrictions.isNotNull("_artifactSdmName")).setProjection(
                                Projections.projectionList().add(Projections.property("_uuid")))

                );

        final long changeTimestamp = new Date().getTime();
        // Shared set/where tail, so both tables receive the same timestamp and owner values.
        String update =
                "_changeTimestamp"
                        + "="
                        + changeTimestamp
                        + ","
                        + "_owner"
                        + "="
                        + quote(newOwnerName, true)
                        + ","
                        + "_ownerLowerCase"
                        + "="
                        + quote(newOwnerName.toLowerCase(), true)
                        + " where "
                        + "_owner"
                        + "="
                        + quote(currentOwnerName, true);


        // Both tables are updated, so history rows of the old owner are renamed too.
        getHibernateTemplate().bulkUpdate("update " + ARTIFACT_TABLE + " set " + update);
        getHibernateTemplate().bulkUpdate("update " + ARTIFACT_REV_TABLE + " set " + update);

        return list;
    }

    /**
     * Before a property is overwritten in update, deletes the old composite elements of a multiple
     * property and the lines of the "address" property from the session, so their old child rows
     * are removed.
     */
    private void clearMultipleValues(ArtifactBase artifact, String propertyName) {
        PropertyDescriptor pd = artifact.getArtifactDescriptor().getPropertyDescriptor(propertyName);
        if (artifact.isPropertyInitialized(propertyName)) {
            // Only elements that are ComposedSinglePropertyValueTemplate are deleted. Simple
            // values have no separate rows to remove.
            if (pd.getPropertyCardinality().isMultiple()) {
                MultiplePropertyValue mp = (MultiplePropertyValue) artifact.getProperty(propertyName);
                for (SinglePropertyValue spv : mp.getValues()) {
                    if (spv instanceof ComposedSinglePropertyValueTemplate) {
                        getHibernateTemplate().delete(spv);
                    }
                }
            }

            // delete lines
            if (!pd.getPropertyCardinality().isMultiple() && pd.getSdmName().equals("address")) {
                // Address lines are deleted one by one, because a new address value would
                // otherwise leave the old line rows in place.
                Address address = (Address) artifact.getProperty(propertyName);
                if (address != null && address.getAddressLines() != null) {
                    for (Address.AddressLine al : address.getAddressLines()) {
                        getHibernateTemplate().delete(al);
                    }
                }
            }
        }
    }

    /**
     * Like clearMultipleValues but keeps address lines. moveToHistory uses it because it never
     * copies the address.
     */
    private void clearMultipleValuesWithoutAddress(ArtifactBase artifact, String propertyName) {
        PropertyDescriptor pd = artifact.getArtifactDescriptor().getPropertyDescriptor(propertyName);
        if (artifact.isPropertyInitialized(propertyName)) {
            if (pd.getPropertyCardinality().isMultiple()) {
                MultiplePropertyValue mp = (MultiplePropertyValue) artifact.getProperty(propertyName);
                for (SinglePropertyValue spv : mp.getValues()) {
                    if (spv instanceof ComposedSinglePropertyValueTemplate) {
                        getHibernateTemplate().delete(spv);
                    }
                }
            }
        }
    }

    /**
     * Stores a file extension as the data format, chosen from file name, origin-URL name,
     * location, then content type, with ".txt" as the fallback. Artifacts that are not data
     * attachments get null.
     */
    private void setDataFormat(ArtifactBase artifact) {
        String dataFormat = null;
        if (artifact instanceof DataAttachmentPropertiesGroup) {
            DataAttachmentPropertiesGroup dapg = (DataAttachmentPropertiesGroup) artifact;
            String originUrl = null;
            // The name of the origin URL pair is what gets passed on, not its URL.
            if (dapg.getOriginUrl() != null) originUrl = dapg.getOriginUrl().getName();
            dataFormat =
                    getDataTypeExtension(originUrl, dapg
                            .getR_filename(), dapg.getLocation(), dapg.getContentType());
        }
        SdmGoofer.setDataFormat(artifact, dataFormat);
    }

    /**
     * Returns the session-attached entity without copying or evicting, so changes made to it are
     * written by Hibernate. The sdm name is used directly as the entity name.
     */
    public ArtifactBase getArtifactForUpdate(Uuid uuid, String sdmName) {
        DetachedCriteria criteria = createDetachedCriteria(sdmName);
        criteria.add(Restrictions.eq("_uuid", uuid));

        final List<ArtifactBase> artifacts = getHibernateTemplate().findByCriteria(criteria);
        if (artifacts.size() == 0) {
            return null;
        }
        return artifacts.get(0);
    }

    /**
     * Loads attached entities in batches through getEntitiesByUuid.
     */
    public List<ArtifactBase> getArtifactsForUpdate(List<Uuid> uuids, String sdmName) {
        return getEntitiesByUuid(uuids, artifactRegistry.getArtifactDescriptor(sdmName));
    }


    /**
     * Setters shared by makeCopyArtifact and makeArtifactfromDqlResult, keyed by sdm name and
     * property name.
     */
    private Map<String, Setter> setterCache = new ConcurrentHashMap<String, Setter>();


    /**
     * Evicts the artifact and detaches every collection whose owner key equals the artifact's
     * local id. Each is unhooked from the session, and its entry and its key are removed, so the
     * session no longer tracks any part of the artifact.
     */
    private void cascadeEvict(ArtifactBase ab) {
        getHibernateTemplate().evict(ab);
        // The cast to SessionImpl is needed for direct access to the persistence context maps.
        final SessionImpl session = (SessionImpl) getSession();
        Map collectionsByKey = session.getPersistenceContext().getCollectionsByKey();
        final Iterator entryIterator = collectionsByKey.entrySet().iterator();
        List<Object> keysToRemove = new ArrayList<Object>();
        Map collectionEntries = session.getPersistenceContext().getCollectionEntries();
        // A copy of the entries is taken, so removing entries from collectionEntries inside the
        // loop does not disturb the iteration.
        Map.Entry[] collectionEntryArray = IdentityMap.concurrentEntries(collectionEntries);
        while (entryIterator.hasNext()) {

            Map.Entry entry = (Map.Entry) entryIterator.next();
            // The collection key's owner id, compared below with the artifact's local id.
            Serializable localId = ((CollectionKey) entry.getKey()).getKey();
            // compared as strings because the key type may differ from Long
            if (SdmGoofer.getLocalId(ab).toString().equals((localId.toString()))) {
                keysToRemove.add(entry.getKey());

                for (int i = 0; i < collectionEntryArray.length; i++) {

                    CollectionEntry ce = (CollectionEntry) collectionEntryArray[i].getValue();
                    if (ce.getKey() != null) {
                        String entryLocalId = ce.getKey().toString();
                        if (localId.toString().equals(entryLocalId)) {
                            ((PersistentCollection) collectionEntryArray[i].getKey()).unsetSession(session.getPersistenceContext().getSession());
                            // Removed after unsetSession, so the collection neither points at the
                            // session nor is listed in it.
                            collectionEntries.remove(collectionEntryArray[i].getKey());
                        }
                    }
                }
            }
        }

        // Keys are removed after the loop, because removing them from the map during the iteration
        // above would disturb the iterator.
        for (Object key : keysToRemove) {
            collectionsByKey.remove(key);
        }
    }


    /**
     * Copies the selected, initialized, non-relationship properties of artifact onto the
     * persistent storeArtifact. Returns 0 without writing when the stored change time is newer, or
     * when Hibernate reports an optimistic locking failure, and 1 otherwise. A null selector means
     * all properties.
     */
    public int update(final ArtifactBase artifact, final ArtifactBase storeArtifact, final ArtifactPartSelector artifactPartSelector, boolean updateData, boolean inPlace, boolean dataIsNull) {
        try {
            // Flushed first, so earlier pending changes are written before storeArtifact is
            // changed.
            clearHibernateSession();
            SdmGoofer.proxyMode(storeArtifact, false);
            ArtifactDescriptor artifactDescriptor = artifact.getArtifactDescriptor();
            ArtifactPartSelector aps = artifactPartSelector;
            if (aps == null) {
                aps = ArtifactPartSelector.ALL_PROPERTIES;
            }
            // Stored 1000 against incoming 900 returns 0 and writes nothing. Equal times go ahead.
            if (storeArtifact.get_changeTimestamp().getTime() > artifact.get_changeTimestamp().getTime()) {
                return 0;
            }


            Date changeTimestamp = null;
            // A new revision takes its revision timestamp as the change time, and an in-place
            // update takes the current time. Both artifacts get the same value.
            if (!inPlace) {
                changeTimestamp = artifact.get_revisionTimestamp();
            } else {
                changeTimestamp = new Date();
            }

            SdmGoofer.asReadonlyPropertiesSetter(artifact).set_changeTimestamp(changeTimestamp);
            SdmGoofer.asReadonlyPropertiesSetter(storeArtifact).set_changeTimestamp(changeTimestamp);


            // The data columns are touched only when data is updated. lastDataRevision is 0 for
            // removed data, otherwise the artifact's revision.
            if (updateData) {
                final ReadonlyPropertiesSetter rwArtifact = SdmGoofer.asReadonlyPropertiesSetter(storeArtifact);
                // Zero marks that no data is stored, which getDataRevisionAndPlace turns into a
                // null result.
                if (dataIsNull) {
                    rwArtifact.set_lastDataRevision(0);
                } else {
                    rwArtifact.set_lastDataRevision(artifact.get_revision());
                }

                setDataFormat(storeArtifact);

                // Each flag is taken from the incoming artifact when it is initialized there,
                // otherwise from the stored one, so partial updates keep stored values.
                if (!dataIsNull && artifact instanceof DataAttachmentPropertiesGroup) {
                    Boolean cached;
                    if (artifact.isPropertyInitialized("isCached")) {
                        cached = artifact.getBooleanProperty("isCached");
                    } else {
                        cached = storeArtifact.getBooleanProperty("isCached");
                    }
                    rwArtifact.set_cached(cached);
                    NameUrlPair namePairOriginUrl;
                    if (artifact.isPropertyInitialized("originUrl")) {
                        namePairOriginUrl = (NameUrlPair) artifact.getProperty("originUrl");
                    } else {
                        namePairOriginUrl = (NameUrlPair) storeArtifact.getProperty("originUrl");
                    }
                    String originUrl = null;

                    if (namePairOriginUrl != null) {
                        originUrl = namePairOriginUrl.getUrl();
                    }
                    rwArtifact.set_originUrl(originUrl);
                    String contentType;
                    DataAttachmentPropertiesGroup dapg = (DataAttachmentPropertiesGroup) artifact;
                    DataAttachmentPropertiesGroup storeDapg = (DataAttachmentPropertiesGroup) storeArtifact;

                    if (artifact.isPropertyInitialized("contentType")) {
                        contentType = dapg.getContentType();
                    } else {
                        contentType = storeDapg.getContentType();
                    }
                    // The content type is resolved the same way, and binary is its inverse XML
                    // test.
                    rwArtifact.set_binary(!isXmlContentType(contentType));
                } else {
                    // Null data, or a type that is not an attachment, clears the flags the same
                    // way create does.
                    rwArtifact.set_cached(false);
                    rwArtifact.set_binary(null);
                    rwArtifact.set_originUrl(null);
                }
            }
            // Revision number and timestamp are always copied, whatever the caller selected.
            aps = aps.merge(new ArtifactPartSelector(Arrays.asList(new String[]{"_revisionTimestamp", "_revision"})));

            List<String> selectorProps = aps.evaluatePropertiesNames(artifactDescriptor);
            // The full description comes back from scatter and is set on both artifacts at the
            // end.
            String longDescr = longDescriptionHelper.scatterLongDescription(artifact);
            longDescriptionHelper.copySegmentedDescription(artifact, storeArtifact);
            // Shortened on the incoming artifact before copying, so storeArtifact receives only
            // short values.
            Map<String, String> longProperties = trimLongProperty(artifact);
            // Only properties initialized on the incoming artifact are copied. The others keep
            // their stored values.
            for (String name : selectorProps) {
                if (artifact.isPropertyInitialized(name)) {
                    if (!artifactDescriptor.getPropertyDescriptor(name).isRelationship()) {
                        PropertyValue value = artifact.getProperty(name);

                        // Old child rows are deleted before the new value is set.
                        clearMultipleValues(storeArtifact, name);
                        copyProperty(name, value, storeArtifact);
                    }

                }
            }
            // Inline category rows are keyed by the local id read from artifact, not from
            // storeArtifact.
            updateInlineTaxonomicalProperty(artifact, false);
            // Writes the copied properties before eviction.
            clearHibernateSession();
            cascadeEvict(storeArtifact);
            // The full long texts go back on the caller's artifact, and the long-property rows are
            // updated with them.
            restoreLongProperty(artifact, longProperties);
            saveLongProperties(artifact.get_uuid(), artifact.get_revision(), longProperties, false);
            // The full description is set after eviction on both objects, so it is not flushed
            // into the main row.
            storeArtifact.setDescription(longDescr);
            artifact.setDescription(longDescr);
        } catch (HibernateOptimisticLockingFailureException holfe) {
            // An optimistic failure, raised for example during the flushes, is reported as 0
            // updated rows.
            return 0;
        }
        return 1;
    }

    /**
     * For each uuid, loads the current entity and deletes its history rows (matched by
     * _presentId), then the current row, clearing inline categories before each delete. The cache
     * entry is removed even when the uuid was not found. Flushes once at the end.
     */
    public void delete(List<Uuid> uuids, ArtifactDescriptor descriptor) {
        final Session session = getSession();

        final String entityName = entityNameResolver.getEntityName(descriptor);
        final String entityNameHistory = entityNameResolver.getEntityNameHistorical(descriptor);
        final String sdmName = descriptor.getArtifactSdmName();

        for (Uuid uuid : uuids) {
            // A null sdm name from a stale descriptor would make getInner query the tables again.
            // Here the descriptor's name is passed.
            ArtifactBase artifactPresent = getInner(uuid, null, null, sdmName);

            if (artifactPresent != null) {
                Long localId = SdmGoofer.getLocalId(artifactPresent);
                // History rows are found by _presentId, which copyToHistory sets to the current
                // row's local id.
                DetachedCriteria criteria = createDetachedCriteria(entityNameHistory).add(Restrictions.eq("_presentId", localId));
                final List<ArtifactBase> artifacts = getHibernateTemplate().findByCriteria(criteria);

                for (final ArtifactBase artifactHistory : artifacts) {
                    if (artifactHistory != null) {
                        ((Introspectable) artifactHistory).inspect(new PropertyInitializer(artifactHistory));
                        clearInlineTaxonomicalProperty(artifactHistory, true);
                        // History rows are deleted before the current row they point to.
                        session.delete(entityNameHistory, artifactHistory);
                    }
                }

                if (artifactPresent != null) {
                    ((Introspectable) artifactPresent).inspect(new PropertyInitializer(artifactPresent));
                    // Inline category rows are deleted by native SQL before the entity delete.
                    clearInlineTaxonomicalProperty(artifactPresent, false);
                    session.delete(entityName, artifactPresent);
                }
            }
            // The cache entry is removed whether or not a row existed.
            uuidCache.removeItem(uuid);
        }
        // The deletes are flushed here, so later SQL does not see the rows.
        clearHibernateSession();
    }

    /**
     * Deletes a given artifact, its history rows and their inline categories. The artifact must be
     * non-null, since its local id is read before the null check and its uuid after it.
     */
    public void delete(ArtifactBase artifact) {
        final Session session = getSession();

        String entityName = entityNameResolver.getEntityName(artifact.getArtifactDescriptor());
        String entityNameHistory = entityNameResolver.getEntityNameHistorical(artifact.getArtifactDescriptor());
        Long localId = SdmGoofer.getLocalId(artifact);
        // Matches history rows through the artifact's local id stored in _presentId.
        DetachedCriteria criteria = createDetachedCriteria(entityNameHistory).add(Restrictions.eq("_presentId", localId));
        final List<ArtifactBase> artifacts = getHibernateTemplate().findByCriteria(criteria);
        for (final ArtifactBase artifactHistory : artifacts) {
            if (artifactHistory != null) {
                ((Introspectable) artifactHistory).inspect(new PropertyInitializer(artifactHistory));
                clearInlineTaxonomicalProperty(artifactHistory, true);
                session.delete(entityNameHistory, artifactHistory);
            }
        }

        if (artifact != null) {
            ((Introspectable) artifact).inspect(new PropertyInitializer(artifact));
            clearInlineTaxonomicalProperty(artifact, false);
            session.delete(entityName, artifact);
        }

        // The cache is cleared after the deletes are queued. The flush below then writes them.
        uuidCache.removeItem(artifact.get_uuid());
        clearHibernateSession();
    }

    /**
     * Writes the artifact's local id into every category of its bag and of each non-null group,
     * through setFkResourceId. A bag that is null does nothing.
     */
    private void assignArtifactIdToCategoryBag(ArtifactBase persistentArtifact) {
        Validate.notNull(persistentArtifact);
        Long localId = SdmGoofer.getLocalId(persistentArtifact);
        CategoryBag categoryBag = persistentArtifact.getCategoryBag();

        if (categoryBag != null) {
            // The bag's category and group lists must be non-null, since they are iterated without
            // checks.
            for (Category category : categoryBag.getCategories()) {
                setFkResourceId(localId, category);
            }
            for (CategoryGroup group : categoryBag.getCategoryGroups()) {
                // Null groups are skipped. Null categories inside a group are passed on as they
                // are.
                if (group != null) {
                    for (Category category : group.getCategories()) {
                        setFkResourceId(localId, category);
                    }
                }
            }
        }
    }

    /**
     * Returns true when the persistent bag equals the new one, so callers leave it untouched. When
     * it differs, every group and category is removed from the bag and deleted, so the replacement
     * bag starts clean. A null persistent bag returns false.
     */
    private boolean prunePersistentCategoryBag(CategoryBag transientBag, ArtifactBase persistentArtifact) {
        Validate.notNull(persistentArtifact);
        CategoryBag persistentBag = persistentArtifact.getCategoryBag();
        // The groups and categories are deleted only when a persistent bag exists and differs from
        // the new one.
        if (persistentBag != null && !persistentBag.equals(transientBag)) {

            // delete old category bag

            for (Iterator<CategoryGroup> groupIterator = persistentBag.getCategoryGroups().iterator(); groupIterator.hasNext();) {
                CategoryGroup group = groupIterator.next();
                // Removed from the list first and then deleted, so the bag no longer refers to a
                // deleted row.
                groupIterator.remove();
                getHibernateTemplate().delete(group);
            }

            for (Iterator<Category> categoryIterator = persistentBag.getCategories().iterator(); categoryIterator.hasNext();) {
                Category category = categoryIterator.next();
                categoryIterator.remove();
                getHibernateTemplate().delete(category);
            }
        }
        // Recomputed after pruning. A bag that differed was emptied and is reported false, so
        // callers set the new bag.
        return (persistentBag != null && persistentBag.equals(transientBag));
    }

    /**
     * Deletes by native SQL the category rows (by fk_resource_id) and the category group rows (by
     * fk_id) of one resource, in the current or _Rev tables.
     */
    private void cleanCategoryBag(Session session, long resourceId, boolean revTables) {
        // clean taxonom properties inlie
        final String deleteCategories = "delete from " + (revTables ? "rygt_ctgryPty_Rev" : "rygt_ctgryPty") + " where fk_resource_id=:id";
        final String deleteCategoryGroup = "delete from " + (revTables ? "rygt_ctgryPtyGroup_Rev" : "rygt_ctgryPtyGroup") + " where fk_id=:id";
        SQLQuery query = session.createSQLQuery(deleteCategories);
        query.setLong("id", resourceId);
        query.executeUpdate();
        query = session.createSQLQuery(deleteCategoryGroup);
        query.setLong("id", resourceId);
        query.executeUpdate();

    }

    /**
     * Turns a filter tree into HQL where-clause text. Parameter names p0, p1… and their values go
     * into two lists in matching order. nodeNumber is the path of the node: root "1", left child
     * adds "0", right or negated child adds "1". Nodes with an exist quantifier use their own path
     * as alias postfix, giving them separate joins; others inherit the postfix. getHqlJoins must
     * walk the tree the same way. Unknown filter types give null.
     */
    private String createHqlExpression(
            ArtifactDescriptor artifactDescriptor,
            ArtifactFilter artifactFilter,
            List<Object> paramNames,
            List<Object> values,
            String nodeNumber,
            String postfix) {

        Validate.notNull(artifactFilter);
        String newPostfix;
        // An exist quantifier makes this subtree use join aliases ending in its node path, e.g.
        // "_1".
        if (artifactFilter.isExistQuantifier()) {
            newPostfix = nodeNumber;
        } else {
            newPostfix = postfix;
        }
        // The negated child gets path nodeNumber + "1", matching getHqlJoins.
        if (artifactFilter instanceof NotArtifactFilter) {
            String op = createHqlExpression(artifactDescriptor, ((NotArtifactFilter) artifactFilter).getFilterToNegate(), paramNames, values, nodeNumber + "1", newPostfix);
            return " not (" + op + ") ";
        }

        // Renders "<path> = null" or "<path> != null" with the same path resolution as a
        // comparison.
        if (artifactFilter instanceof NullPropertyFilter) {
            NullPropertyFilter npf = (NullPropertyFilter) artifactFilter;
            String propertyName = getPropertyName(artifactDescriptor, npf.getPropertyName(), npf.getPropertySubName(), npf.getPropertySecondSubName(), npf.getPropertyThirdSubName(), newPostfix);
            // A single category property checked with no sub name is compared through its val
            // field, e.g. "_$a.priority.val = null".
            if (artifactDescriptor.isPropertyDefined(npf.getPropertyName()) && npf.getPropertySubName() == null && npf.getPropertyThirdSubName() == null) {
                PropertyDescriptor pd = artifactDescriptor.getPropertyDescriptor(npf.getPropertyName());
                // Only a single-valued "category" property gets .val. Multiple categories use the
                // path from getPropertyName.
                if (!pd.getPropertyCardinality().isMultiple() &&
                    pd.getPropertyTypeDescriptor().getName().equals("category")) {
                    propertyName += ".val";
                }
            }
            String operator;
            if (npf.isNull()) {
                operator = "=";
            } else {
                operator = "!=";
            }
            return " " + propertyName + " " + operator + " null ";
        }

        if (artifactFilter instanceof PropertyFilter) {
            PropertyFilter pf = (PropertyFilter) artifactFilter;
            PropertyFilter.Operator op = pf.getOperator();
            
            String name = getPropertyName(artifactDescriptor, pf.getPropertyName(), pf.getPropertySubName(), pf.getPropertySecondSubName(), pf.getPropertyThirdSubName(), newPostfix);
            Object value;
            // Sub-property filters compare their sub value. Others unwrap the property value.
            if (pf.isSubPropertyFilter()) {
                value = pf.getPropertySubValue();
            } else {
                value = pf.getPropertyValue().getValue();
            }
            String operator = "";
            // values are passed as named parameters, never concatenated into the query
            String paramName = "p" + paramNames.size();
            // The name comes from the list size, so the third comparison gets p2. Its value is
            // added to values next, keeping the two lists index-aligned for paginationForQuery.
            paramNames.add(paramName);
            if (op == PropertyFilter.Operator.EQ) {
                //strict condition
                operator = "=";
            } else if (op == PropertyFilter.Operator.LT) {
                operator = "<";
            } else if (op == PropertyFilter.Operator.LE) {
                operator = "<=";
            } else if (op == PropertyFilter.Operator.GT) {
                operator = ">";
            } else if (op == PropertyFilter.Operator.GE) {
                operator = ">=";
            } else if (op == PropertyFilter.Operator.LIKE) { //todo: looks weird.
                // LIKE passes the caller's value unchanged, with any wildcards it contains.
                operator = "like";
            }  else if (op == PropertyFilter.Operator.ILIKE) {
                // Case-insensitive: both sides are upper-cased, e.g. "ab%" becomes "AB%" compared
                // to upper(name).
                values.add(value.toString().toUpperCase());
                return " upper(" + name + ") like :" + paramName + " ";
            } else if (op == PropertyFilter.Operator.CONTAINS) {
                // CONTAINS wraps the value in % and upper-cases it: "ab" becomes "%AB%".
                values.add(("%" + value + "%").toUpperCase());
                return " upper(" + name + ") like :" + paramName + " ";
            }
            // Equality and range operators bind the raw value. An unknown operator leaves the
            // operator text empty.
            values.add(value);
            return " " + name + " " + operator + " :" + paramName + " ";
        }


        // Both operands are translated first, left before right, so their parameters keep
        // left-to-right numbering.
        if (artifactFilter instanceof BinaryArtifactFilter) {
            BinaryArtifactFilter binaryArtifactFilter = (BinaryArtifactFilter) artifactFilter;

            ArtifactFilter operand1 = binaryArtifactFilter.getOperand1();
            ArtifactFilter operand2 = binaryArtifactFilter.getOperand2();

            String op1 = createHqlExpression(artifactDescriptor, operand1, paramNames, values, nodeNumber + "0", newPostfix);
            String op2 = createHqlExpression(artifactDescriptor, operand2, paramNames, values, nodeNumber + "1", newPostfix);

            String hql = "";

            // OR children of an AND get parentheses, since AND binds tighter: AND(OR(a,b), c)
            // gives "(a or b) and c". Leaf operands are never wrapped.
            if (binaryArtifactFilter.getOperation() == BinaryArtifactFilter.LogicalOperation.AND) {
                if (operand1 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand1).getOperation() == BinaryArtifactFilter.LogicalOperation.OR
                    && operand2 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand2).getOperation() == BinaryArtifactFilter.LogicalOperation.OR) {
                    hql = "(" + op1 + ") and (" + op2 + ")";
                } else if (operand1 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand1).getOperation() == BinaryArtifactFilter.LogicalOperation.OR) {
                    hql = "(" + op1 + ") and " + op2;
                } else if (operand2 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand2).getOperation() == BinaryArtifactFilter.LogicalOperation.OR) {
                    hql = op1 + " and (" + op2 + ")";
                } else {
                    hql = op1 + " and " + op2;
                }
            }

            // AND children of an OR are wrapped too. Precedence does not need it, but the grouping
            // becomes explicit.
            if (binaryArtifactFilter.getOperation() == BinaryArtifactFilter.LogicalOperation.OR) {
                if (operand1 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand1).getOperation() == BinaryArtifactFilter.LogicalOperation.AND
                    && operand2 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand2).getOperation() == BinaryArtifactFilter.LogicalOperation.AND) {
                    hql = "(" + op1 + ") or (" + op2 + ")";
                } else if (operand1 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand1).getOperation() == BinaryArtifactFilter.LogicalOperation.AND) {
                    hql = "(" + op1 + ") or " + op2;
                } else if (operand2 instanceof BinaryArtifactFilter && ((BinaryArtifactFilter) operand2).getOperation() == BinaryArtifactFilter.LogicalOperation.AND) {
                    hql = op1 + " or (" + op2 + ")";
                } else {
                    hql = op1 + " or " + op2;
                }
            }

            return hql;
        }
        
        
        
        
        // Returned for filter types not handled above.
        return null;



    }

    /**
     * Produces ORDER BY text. A composed orderer gives "left,right". A property orderer gives
     * "_$a.<name> asc" or "desc" after checking the name with isPropertyPath. Other orderer types
     * give null.
     */
    private String addHqlOrder(ArtifactOrderer orderer) {

        String hql = null;

        if (orderer instanceof ComposedArtifactOrderer) {
            ComposedArtifactOrderer composedOrderer = (ComposedArtifactOrderer) orderer;
            // Recurses depth-first, so nested composed orderers flatten into one comma list in
            // left-to-right order.
            hql = addHqlOrder(composedOrderer.getOrderer1()) + "," + addHqlOrder(composedOrderer.getOrderer2());
        }

        if (orderer instanceof ByPropertyArtifactOrderer) {
            String propertyName = ((ByPropertyArtifactOrderer) orderer).getPropertyName();
            // The name is placed into HQL text, so anything other than a dotted identifier path is
            // rejected with IllegalArgumentException.
            Validate.isTrue(isPropertyPath(propertyName), "Invalid order property name: " + propertyName);
            if (((ByPropertyArtifactOrderer) orderer).getOrderDirection().equals(ArtifactOrderer.OrderDirection.ASCENDING)) {
                hql = ARTIFACT_HQL_ALIAS + "." + propertyName + " asc ";
            } else {
                hql = ARTIFACT_HQL_ALIAS + "." + propertyName + " desc ";
            }
        }

        return hql;
    }

    /**
     * Accepts only dot-separated identifiers: "a.b" and "_x1" pass, while "", ".a", "a.", "a..b"
     * and "a b" fail.
     */
    private static boolean isPropertyPath(String name) {
        if (name == null || name.length() == 0) {
            return false;
        }
        boolean partStart = true;
        for (char c : name.toCharArray()) {
            if (partStart) {
                if (!Character.isJavaIdentifierStart(c)) {
                    return false;
                }
                partStart = false;
            } else if (c == '.') {
                partStart = true;
            } else if (!Character.isJavaIdentifierPart(c) || Character.isIdentifierIgnorable(c)) {
                return false;
            }
        }
        // Ending right after a dot leaves partStart true, so "a." is rejected.
        return !partStart;
    }

    /**
     * Maps a filter path to an HQL expression. Joined values become the join alias itself, or
     * alias.<sub name>. Any other path becomes "_$a.<name1>" or "_$a.<name1>.<name2>".
     * categoryBag.categories.val with postfix "" becomes "_$acategoryBag_categories_.val".
     */
    private String getPropertyName(ArtifactDescriptor artifactDescriptor, String name1, String name2, String name3, String name4, String postfix) {
        String aliasToJoinName = getAliasToJoinName(artifactDescriptor, name1, name2, name3, name4, postfix);

        if (artifactDescriptor.isPropertyDefined(name1)) {
            PropertyDescriptor pd = artifactDescriptor.getPropertyDescriptor(name1);
            // A description filter compares the joined segmentedDescription alias itself.
            if ("description".equals(name1)) {
                return aliasToJoinName;
            }

            // Multiple text values compare the joined element directly. Other multiple values
            // compare a field of it, e.g. alias.<name2>.
            if (!pd.isRelationship() && pd.getPropertyCardinality().isMultiple()) {
                if (pd.getPropertyTypeDescriptor().getName().equals("text")) {
                    return aliasToJoinName;
                } else {
                    return aliasToJoinName + "." + name2;
                }
            }
            // Address lines are joined, and their field comes from the third name.
            if ("address".equals(name1) && "addressLines".equals(name2)) {
                return aliasToJoinName + "." + name3;
            }
            if ("identifierBag".equals(name1) && "categories".equals(name2)
                    && ("taxonomyURI".equals(name3) || "name".equals(name3) || "val".equals(name3))) {
                return aliasToJoinName + "." + name3;
            }
            // Bag paths follow the same three shapes as getObjectToJoinName. Any other bag path
            // falls through to a plain property path.
            if ("categoryBag".equals(name1)) {
                if ("categories".equals(name2) && ("taxonomyURI".equals(name3) || "name".equals(name3) || "val".equals(name3))) {
                    return aliasToJoinName + "." + name3;
                } else if ("categoryGroups".equals(name2) && "categories".equals(name3)
                           && ("taxonomyURI".equals(name4) || "name".equals(name4) || "val".equals(name4))) {
                    return aliasToJoinName + "." + name4;
                } else if ("categoryGroups".equals(name2) && "taxonomyURI".equals(name3)) {
                    return aliasToJoinName + "." + name3;
                }
            }
        }
        // artifactBase property
        String ret = ARTIFACT_HQL_ALIAS + "." + name1;
        // Plain paths use at most two levels. Third and fourth names are ignored here.
        if (name2 != null) {
            ret += "." + name2;
        }
        return ret;
    }

    /**
     * Returns the path to join from the root, or null when no join is needed. Its cases must match
     * the branches in getPropertyName, or aliases and joins will not line up.
     */
    private String getObjectToJoinName(ArtifactDescriptor artifactDescriptor, String name1, String name2, String name3, String name4) {
        if (artifactDescriptor.isPropertyDefined(name1)) {
            PropertyDescriptor pd = artifactDescriptor.getPropertyDescriptor(name1);

            // Every multiple property that is not a relationship is joined by its own name.
            if (!pd.isRelationship() && pd.getPropertyCardinality().isMultiple()) {
                return name1;
            }
            if ("description".equals(name1)) {
                return "segmentedDescription";
            }
            if ("address".equals(name1) && "addressLines".equals(name2)) {
                return "address." + name2;
            }
            if ("identifierBag".equals(name1) && "categories".equals(name2)
                    && ("taxonomyURI".equals(name3) || "name".equals(name3) || "val".equals(name3))) {
                return "identifierBag.categories";
            }
            if ("categoryBag".equals(name1)) {
                if ("categories".equals(name2) && ("taxonomyURI".equals(name3) || "name".equals(name3) || "val".equals(name3))) {
                    return "categoryBag.categories";
                } else if ("categoryGroups".equals(name2) && "categories".equals(name3)
                           && ("taxonomyURI".equals(name4) || "name".equals(name4) || "val".equals(name4))) {
                    return "categoryBag.categoryGroups.categories";
                } else if ("categoryGroups".equals(name2) && "taxonomyURI".equals(name3)) {
                    return "categoryBag.categoryGroups";
                }
            }
        }
        return null;
    }

    /**
     * Turns a join path into an alias: dots become underscores, with the root alias in front and
     * "_" plus postfix at the end. Null when no join is needed.
     */
    private String getAliasToJoinName(ArtifactDescriptor artifactDescriptor, String name1, String name2, String name3, String name4, String postfix) {
        String name = getObjectToJoinName(artifactDescriptor, name1, name2, name3, name4);
        if (name != null) {
            // Dots are replaced because an HQL alias cannot contain them.
            name = name.replace('.','_');
            name = ARTIFACT_HQL_ALIAS + name + "_" + postfix;
        }
        return name;
    }

    /**
     * Walks the filter tree exactly like createHqlExpression and collects alias to join path.
     * Because the map is keyed by alias, paths repeated in one scope share one join, and different
     * quantifier scopes get separate ones.
     */
    private void getHqlJoins(ArtifactDescriptor artifactDescriptor, ArtifactFilter artifactFilter, HashMap<String, String> joins, String nodeNumber, String postfix) {

        String newPostfix;
        // Must use the same postfix rule as createHqlExpression, or the where clause would name
        // aliases that were never joined.
        if (artifactFilter.isExistQuantifier()) {
            newPostfix = nodeNumber;
        } else {
            newPostfix = postfix;
        }

        if (artifactFilter instanceof NotArtifactFilter) {
            getHqlJoins(artifactDescriptor, ((NotArtifactFilter) artifactFilter).getFilterToNegate(), joins, nodeNumber + "1", newPostfix);
        }

        if (artifactFilter instanceof NullPropertyFilter) {
            NullPropertyFilter npf = (NullPropertyFilter) artifactFilter;
            String propertyName = npf.getPropertyName();
            String propertyName2 = npf.getPropertySubName();
            String propertyName3 = npf.getPropertySecondSubName();
            String propertyName4 = npf.getPropertyThirdSubName();

            // Filters with no join path add nothing.
            String join = getObjectToJoinName(artifactDescriptor, propertyName, propertyName2, propertyName3, propertyName4);
            String aliasJoin = getAliasToJoinName(artifactDescriptor, propertyName, propertyName2, propertyName3, propertyName4, newPostfix);
            if (join != null) {
                // A second put of the same alias replaces an identical path, so duplicates
                // collapse.
                joins.put(aliasJoin, join);
            }

        }

        if (artifactFilter instanceof PropertyFilter) {
            PropertyFilter pf = (PropertyFilter) artifactFilter;
            String propertyName = pf.getPropertyName();
            String propertyName2 = pf.getPropertySubName();
            String propertyName3 = pf.getPropertySecondSubName();
            String propertyName4 = pf.getPropertyThirdSubName();
            String join = getObjectToJoinName(artifactDescriptor, propertyName, propertyName2, propertyName3, propertyName4);
            String aliasJoin = getAliasToJoinName(artifactDescriptor, propertyName, propertyName2, propertyName3, propertyName4, newPostfix);
            if (join != null) {
                joins.put(aliasJoin, join);
            }

        }

        // Children get "0" and "1" added to the path, matching the numbering in
        // createHqlExpression.
        if (artifactFilter instanceof BinaryArtifactFilter) {

            BinaryArtifactFilter binaryArtifactFilter = (BinaryArtifactFilter) artifactFilter;

            getHqlJoins(artifactDescriptor, binaryArtifactFilter.getOperand1(), joins, nodeNumber + "0", newPostfix);
            getHqlJoins(artifactDescriptor, binaryArtifactFilter.getOperand2(), joins, nodeNumber + "1", newPostfix);
        }
    }

    //TODO: need be revisited. too complicated. Try to wrap pagination for hibernate query into utilities in com.hp.systinet.persistence.spring.dao.hibernate
    public <T> List<T> paginationForQuery(final String hqlQuery, final Pagination paging, final Object[] paramNames, final Object[] values) {
        // Runs inside a Hibernate callback: creates the query, binds each value to the name at the
        // same index, and delegates to the inherited paging overload.
        return getHibernateTemplate().executeFind(new HibernateCallback() {
            public Object doInHibernate(Session session) throws HibernateException, SQLException {
                Query query = session.createQuery(hqlQuery);
                // The loop runs over values, so paramNames must hold at least as many entries.
                for (int i = 0; i < values.length; i++) {
                    query.setParameter((String) paramNames[i], values[i]);
                }
                // The third argument is null in every call made here.
                return HibernateArtifactDao.this.paginationForQuery(query, paging, null);
            }
        });
    }


    /**
     * Asks the authorizer for a READ condition built from the owner, lowercase owner and resource
     * id columns. It prefixes " where " when there is no filter clause and " and " otherwise.
     */
    private String hqlAccessFilterCondition(boolean onlyAccessCondition, boolean historical) {
        String resourceIdColumn = null;
        if (historical) {
            resourceIdColumn = "_presentId";
        } else {
            resourceIdColumn = "_localId";
        }

        // Historical rows are checked against _presentId, the current row's local id, so access
        // follows the live artifact.
        String accessHqlCondition =
                authorizer.createResourceAccessFilterInHql(SecurityContext.current(), ARTIFACT_HQL_ALIAS + "._owner",
                        ARTIFACT_HQL_ALIAS + "." + H_PROPERTY_OWNERLOWERCASE, ARTIFACT_HQL_ALIAS + "." + resourceIdColumn,
                        Action.READ);
        // find passes true exactly when no filter clause opened the where.
        if (onlyAccessCondition) {
            accessHqlCondition = " where " + accessHqlCondition;
        } else {
            accessHqlCondition = " and " + accessHqlCondition;
        }
        return accessHqlCondition;
    }



    // builds artifacts from projected query rows by setting the projected properties directly
    private List<ArtifactBase> makeArtifactfromDqlResult(String artifactSdmName, List<Object> rows, List<String> projectionList) {
        // With no projection, each row is already an entity. Otherwise each row is Object[] in
        // projectionList order: [0] local id, [1] sdm name, then the selected properties.
        List<ArtifactBase> artifacts = new ArrayList<ArtifactBase>();
        for (Object row : rows) {
            // An empty projectionList means prepareHqlProjection chose whole entities.
            if (projectionList.size() == 0) {
                artifacts.add((ArtifactBase) row);
            } else {
                Object[] values = (Object[]) row;
                // The sdm name is trimmed before use, and the trimmed value is also written back
                // into the row, so the setter below receives it.
                String artifactName = ((String) values[1]).trim();
                values[1] = artifactName;
                ArtifactBase artifact = artifactFactory.newArtifact(artifactName);

                // The same accessor chain as in makeCopyArtifact, built per row because the class
                // can differ for abstract types.
                PropertyAccessor accessor = new ChainedPropertyAccessor(new PropertyAccessor[] {
                        PropertyAccessorFactory.getPropertyAccessor(artifact.getClass(), null),
                        PropertyAccessorFactory.getPropertyAccessor("field"),
                        new GroupPropertyAccessor()
                    });

                for (int i = 0; i < projectionList.size(); i++) {
                    // Each projected value goes through its cached setter, so hidden fields such
                    // as _localId are set as well.
                    Setter setter = setterCache.get(artifact.get_artifactSdmName() + ":" + projectionList.get(i));

                    if (setter == null) {
                        setter = accessor.getSetter(artifact.getClass(), projectionList.get(i));
                        setterCache.put(artifact.get_artifactSdmName() + ":" + projectionList.get(i), setter);
                    }
                    //noinspection unchecked
                    setter.set(artifact, values[i], null);
                }
                artifacts.add(artifact);
            }
        }
        return artifacts;
    }

    /**
     * Builds the select list for find. If any selected property needs a join (description, bags,
     * relationships, multiple values), it returns "_$a" to load whole entities. Otherwise it
     * returns local id, sdm name and the selected columns, and fills projectionList in the same
     * order.
     */
    private String prepareHqlProjection(String artifactSdmName, ArtifactPartSelector aps, List<String> projectionList) {
        ArtifactDescriptor artifactDescriptor = artifactRegistry.getArtifactDescriptor(artifactSdmName);
        ArtifactPartSelector internalAps;
        // A null selector uses only the basic properties.
        if (aps == null) {
            internalAps = BASIC_PROPERTIES;
        } else {
            internalAps = aps.merge(BASIC_PROPERTIES);
        }
        // are n2m poperties specified in APS ?
        for (String propertyName : internalAps.evaluatePropertiesNames(artifactDescriptor)) {
            // Only names defined by the descriptor can force whole-entity loading. Undefined basic
            // names are projected as columns.
            if (artifactDescriptor.isPropertyDefined(propertyName)) {
                PropertyDescriptor pd = artifactDescriptor.getPropertyDescriptor(propertyName);
                if (propertyName.equals("description") || propertyName.equals("categoryBag") || propertyName.equals("identifierBag")
                        || pd.isRelationship() || pd.getPropertyCardinality().isMultiple()) {
                    // The first property that needs a join ends the method with projectionList
                    // still empty, which makeArtifactfromDqlResult treats as whole entities.
                    return ARTIFACT_HQL_ALIAS;
                }
            }
        }


        // These two names match the first two projected columns, so rows and setters line up.
        projectionList.add("_localId");
        projectionList.add("_artifactSdmName");

        String projection = ARTIFACT_HQL_ALIAS + "._localId";
        // Abstract types can return rows of several concrete types, so the sdm name is read per
        // row. Concrete types use a constant literal.
        if (artifactRegistry.getArtifactDescriptor(artifactSdmName).isAbstract()) {
            projection += "," + ARTIFACT_HQL_ALIAS + "._artifactSdmName as sdmName";
        } else {
            projection += ",'" + artifactSdmName + "'" + " as sdmName";
        }

        // The order here must match the order names were added to projectionList.
        for (String name : internalAps.evaluatePropertiesNames(artifactDescriptor)) {
            projection = projection + "," + ARTIFACT_HQL_ALIAS + "." + name;
            projectionList.add(name);
        }

        return projection;
    }

    /**
     * Runs a find from the entity name, the left joins needed by the filter, the filter, the
     * access condition, and restrictions on abstract type, domain, slice time and model. It then
     * applies ordering and paging. Rows are turned into artifacts, duplicates by local id are
     * dropped, and each artifact is copied, evicted and filled with description and long
     * properties.
     */
    public List<ArtifactBase> find(FindCommand command) {

        ArtifactPartSelector ps = command.getArtifactPartSelector();
        ArtifactPartSelector newArtifactPartSelector = null;
        if (ps != null) {
            List<String> newProperties = new ArrayList<String>();
            ArtifactDescriptor descriptor = artifactRegistry.getArtifactDescriptor(command.getSdmName());
            // Keeps only names the descriptor defines, dropping any others before projection.
            for (String name : ps.evaluatePropertiesNames(descriptor)) {
                if (descriptor.isPropertyDefined(name)) {
                    newProperties.add(name);
                }
            }
            newArtifactPartSelector = new ArtifactPartSelector(newProperties);
        }

        String sdmName = command.getSdmName();
        String originalSdmName = command.getSdmName();
        Validate.notNull(sdmName);

        // Historical and slice-time finds query the history entity and need _presentId for the
        // access check.
        if (command.isHistorical() || command.getSliceTime() != null) {
            sdmName = entityNameResolver.getEntityNameHistorical(sdmName);
            // we need queried entity to have presentId property
            if (newArtifactPartSelector == null) {
                newArtifactPartSelector = new ArtifactPartSelector("_presentId");
            } else {
                newArtifactPartSelector = newArtifactPartSelector.merge(new ArtifactPartSelector("_presentId"));
            }
        }

        List<String> projectionList = new ArrayList<String>();
        // Projection is computed from the original sdm name, since the registry knows descriptors
        // by that name and not by history entity names.
        String projection = prepareHqlProjection(originalSdmName, newArtifactPartSelector, projectionList);

        // Whole entities carry segments, so segmentedDescription is selected for the copy and
        // gatherLongDescription can rebuild the text.
        if (projection.equals(ARTIFACT_HQL_ALIAS)) {
            if (newArtifactPartSelector == null) {
                newArtifactPartSelector = new ArtifactPartSelector("segmentedDescription");
            } else {
                newArtifactPartSelector = newArtifactPartSelector.merge(new ArtifactPartSelector("segmentedDescription"));
            }
        }

        // When the projection is a column list, the query returns Object[] rows. Otherwise it
        // returns entities.
        String hql = "select " + projection + " from " + sdmName + " " + ARTIFACT_HQL_ALIAS + " ";
        HashMap<String, String> joins = new HashMap<String, String>();
        if (command.getFilter() != null) {
            // Starts at path "1" with an empty postfix, the same values used for
            // createHqlExpression below, so join aliases match.
            getHqlJoins(artifactRegistry.getArtifactDescriptor(command.getSdmName()), command.getFilter(), joins, "1", "");
            for (String key : joins.keySet()) {
                // The three-level bag path is joined in two steps through the alias _cgc, then its
                // categories under the collected alias.
                if ("categoryBag.categoryGroups.categories".equals(joins.get(key))) {
                    hql += " left join " + ARTIFACT_HQL_ALIAS + ".categoryBag.categoryGroups _cgc ";
                    hql += " left join _cgc.categories " + key + " ";
                } else {
                    hql += " left join " + ARTIFACT_HQL_ALIAS + "." + joins.get(key) + " " + key + " ";
                }
            }
        }
        List<Object> paramNames = new ArrayList<Object>();
        List<Object> values = new ArrayList<Object>();
        // The filter clause is wrapped in parentheses, so the access and restriction terms added
        // with "and" apply to all of it.
        if (command.getFilter() != null) {
            hql += " where (" + createHqlExpression(artifactRegistry.getArtifactDescriptor(command.getSdmName()), command.getFilter(), paramNames, values, "1", "") + ")";
        }
        // Historical queries check access through _presentId.
        hql += hqlAccessFilterCondition(command.getFilter() == null, command.isHistorical() || command.getSliceTime() != null);

        // Abstract types exclude rows without an sdm name, matching the lookups above.
        if (artifactRegistry.getArtifactDescriptor(command.getSdmName()).isAbstract()) {
            hql += " and " + ARTIFACT_HQL_ALIAS + "._artifactSdmName is not null ";
        }

        // The domain id is bound as a parameter and added to both lists in order.
        if (command.getDomainId() != null) {
            hql += " and " + ARTIFACT_HQL_ALIAS + "._domainId = :domainId ";
            paramNames.add("domainId");
            values.add(command.getDomainId());
        }

        // Keeps revisions valid at the slice time: started at or before it and closed at or after
        // it. A revision valid from 100 to 199 matches a slice at 150.
        if (command.getSliceTime() != null) {
            hql += " and " + ARTIFACT_HQL_ALIAS + "._revisionTimestamp <= :timeA ";
            hql += " and " + ARTIFACT_HQL_ALIAS + "._revisionTimestampTo >= :timeB ";
            paramNames.add("timeA");
            values.add(command.getSliceTime());
            paramNames.add("timeB");
            values.add(command.getSliceTime());
        }

        // Asking for system-model-only results on a concrete public type fails. The base type may
        // mix models and is allowed.
        if (command.getSearchSystemModel() == FindCommand.SearchSystemModel.ONLY_SYSTEM_MODEL) {
            if (!command.getSdmName().equals(ARTIFACT_TABLE)
                    && artifactRegistry.getArtifactDescriptor(command.getSdmName()).getModelId().equals(
                            "public")) {
                throw new RepositoryPersistenceException(new L10nRepositoryPersistence(
                        "artifact_is_from_wrong_model").arg(command.getSdmName()).arg("public").arg(
                        "sys"));
            }

            // Only system-model rows are returned.
            hql += " and " + ARTIFACT_HQL_ALIAS + "._modelId = '" + "sys" + "' ";
        } else if (command.getSearchSystemModel() == FindCommand.SearchSystemModel.NO_SYSTEM_MODEL) {
            if (!command.getSdmName().equals(ARTIFACT_TABLE)
                    && artifactRegistry.getArtifactDescriptor(command.getSdmName()).getModelId().equals(
                            "sys")) {
                throw new RepositoryPersistenceException(new L10nRepositoryPersistence(
                        "artifact_is_from_wrong_model").arg(command.getSdmName()).arg("sys").arg(
                        "public"));
            }

            // Only public-model rows are returned.
            hql += " and " + ARTIFACT_HQL_ALIAS + "._modelId = '" + "public" + "' ";
        }

        // With paging, id is added as a final sort key so that row order, and therefore page
        // contents, stays fixed.
        if (command.getPaging() != null) {
            if (command.getOrder() != null) {
                // The caller's order comes first and id only breaks ties.
                hql += " order by " + addHqlOrder(command.getOrder()) + "," + ARTIFACT_HQL_ALIAS + ".id ";
            } else {
                hql += " order by " + ARTIFACT_HQL_ALIAS + ".id ";
            }
        } else {
            if (command.getOrder() != null) {
                hql += " order by " + addHqlOrder(command.getOrder());
            }
        }

        // Parameter names and values are passed as arrays in the order they were collected.
        List<Object> result = paginationForQuery(hql, command.getPaging(), paramNames.toArray(), values.toArray());
        // Artifacts built from projected rows hold only the projected columns. Entity rows are
        // still attached to the session.
        List<ArtifactBase> artifacts = makeArtifactfromDqlResult(originalSdmName, result, projectionList);
        List<ArtifactBase> newArtifacts = new ArrayList<ArtifactBase>();

        // Joins over collections can return one artifact once per matching child. Only the first
        // occurrence of a local id is kept.
        Set<Long> ids = new HashSet<Long>();
        // Each copy is made before its source is evicted, as in get.
        for (ArtifactBase ab : artifacts) {
            if (!ids.contains(SdmGoofer.getLocalId(ab))) {
                ArtifactBase copyArtifact = makeCopyArtifact(ab, newArtifactPartSelector);
                emptyMultiPropertiesToNull(copyArtifact);
                newArtifacts.add(copyArtifact);
                cascadeEvict(ab);
                ids.add(SdmGoofer.getLocalId(ab));
            }
        }
        
        // Descriptions and long properties are filled on the detached copies, after all sources
        // have been evicted.
        for (ArtifactBase ab : newArtifacts) {
            longDescriptionHelper.gatherLongDescription(ab);
            // The caller's unreduced selector decides which long properties are read.
            fillLongProperties(ab, command.isHistorical() || command.getSliceTime() != null, command.getArtifactPartSelector());
        }
        
        return newArtifacts;
    }
    
    /**
     * For each blob property in the selector (all of them when null), selects its column from the
     * current or history long-property entity by uuid and revision. It reads the stream as UTF-8
     * into the property, or sets null when there is no value.
     */
    public void fillLongProperties(final ArtifactBase artifact,
            final boolean historical, final ArtifactPartSelector artifactPartSelector) {
                
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
                String propertyName = pd.getSdmName();
                // The selector is evaluated once per property.
                if (isUnlimited(pd) && (artifactPartSelector == null || artifactPartSelector.evaluatePropertiesNames(
                        artifact.getArtifactDescriptor()).contains(propertyName))) {
                    String entityName = historical ? "artifactBaseLongPropertiesHistory"
                            : "artifactBaseLongProperties";
                    // The property name is used as the column name of the long-property entity.
                    String query = "select " + propertyName + " from " + entityName
                            + " where uuid = :uuid and revision = :revision";
                    String[] params = { "uuid", "revision" };
                    Object[] values = { artifact.get_uuid(), artifact.get_revision() };
                    // No row, or a null column, gives a null stream, and the property becomes
                    // null.
                    InputStream is = (InputStream) queryForObject(query, params, values);
                    StringBuffer content = new StringBuffer();
                    if (is != null) {
                        try {
                            // UTF-8 matches the encoding saveLongProperties writes, read in blocks
                            // of 1000 characters.
                            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
                            int charsRead;
                            char[] chars = new char[1000];
                            while ((charsRead = reader.read(chars)) != -1) {
                                content.append(new String(chars, 0, charsRead));
                            }
                        } catch (IOException ex) {
                            throw new RuntimeException(ex);
                        } finally {
                            try {
                                is.close();
                            } catch (IOException ex) {
                            }
                        }
                        // Replaces the short version in the main row with the full text.
                        artifact.setStringProperty(propertyName, content.toString());
                    } else {
                        artifact.setStringProperty(propertyName, null);
                    }
                }
        }
              
    }
    
    /**
     * Reads stream, last data revision and content type of one revision from the current or
     * history attachment entity. No row gives null. A null stream with lastDataRevision above 0
     * becomes an empty stream. normalizeArtifactData then drops data that has no stream and no
     * content type.
     */
    public ArtifactData getData(final Uuid uuid, final Integer revision,
            final boolean historical) {
        Validate.notNull(uuid);
        Validate.notNull(revision);

        // The historical flag picks the entity. Uuid and revision are both required.
        String entityName = historical ? "dataAttachmentHistory" : "dataAttachment";
        String query = "select inputStream, _lastDataRevision, contentType from " + entityName
                + " where uuid = :uuid and revision = :revision";
        String[] params = { "uuid", "revision" };
        Object[] values = { uuid, revision };
        Object[] row = (Object[]) queryForObject(query, params, values);
        if (row == null) {
            return null;
        }

        // row[0] stream, row[1] last data revision, row[2] content type, in the order of the
        // select.
        ArtifactDataImpl artData = new ArtifactDataImpl();
        artData.setInputStream((InputStream) row[0]);
        final Integer lastDataRevision = (Integer) row[1];
        artData.setContentType((String) row[2]);

        // Null stream, lastDataRevision 3 and content type "text/plain" return an empty stream.
        // lastDataRevision 0 with a null content type returns null.
        if (artData != null && artData.getInputStream() == null && lastDataRevision != null
                && lastDataRevision > 0) {
            artData.setInputStream(new ByteArrayInputStream("".getBytes()));
        }
        // Keeps data that has an empty stream even when its content type is empty.
        return normalizeArtifactData(artData);
                
    }
    
    /**
     * Returns the revision that holds the data and a flag for reading it from history, or null
     * when there is none. With current revision 5 and no revision given: lastDataRevision 5 gives
     * (5, false), 3 gives (3, true), 0 gives null. When a revision is given, equality is checked
     * against that revision.
     */
    public Pair<Integer, Boolean> getDataRevisionAndPlace(Uuid uuid, Integer revision) {
        Validate.notNull(uuid);
        Integer lastDataRevision = null;
        Integer lastArtifactRevision = revision;
        Integer holderRevision = null;
        boolean history = false;
        // With a revision given, the named query supplies the data revision, and the requested
        // revision stands in as the artifact revision.
        if (revision != null) {
            String[] params = { "uuid", "revision" };
            Object[] values = { uuid, revision };
            lastDataRevision = (Integer) namedQueryForObject(QUERY_LAST_DATA_REVISION, params, values);
        } else {
            String[] params = { "uuid" };
            Object[] values = { uuid };
            // Without a revision, both values come from the current row.
            String query = "select _lastDataRevision, _revision  from " + ARTIFACT_TABLE
                    + " where _uuid = :uuid";
            Object[] queryResult = (Object[]) queryForObject(query, params, values);
            if (queryResult != null) {
                lastDataRevision = (Integer) queryResult[0];
                lastArtifactRevision = (Integer) queryResult[1];
            }
        }

        // Equal values mean the data sits on the same revision. A different value points at an
        // older one, which is read from history.
        if (lastDataRevision != null) {
            if (lastDataRevision.equals(lastArtifactRevision)) {
                holderRevision = lastArtifactRevision;
            } else {
                history = true;
                holderRevision = lastDataRevision;
            }
        } else {
            // No data revision found: the history named query looks for one. Here revision may be
            // null.
            history = true;
            String[] params = { "uuid", "revision" };
            Object[] values = { uuid, revision };
            holderRevision = (Integer) namedQueryForObject(QUERY_LAST_DATA_REVISION_HISTORY,
                    params, values);
        }
        // A holder revision of 0 means no data is stored.
        if (holderRevision == null || holderRevision.equals(Integer.valueOf(0))) {
            return null;
        } else {
            return new Pair<Integer, Boolean>(holderRevision, history);
        }

    }

    /**
     * Copies an artifact into a new history row. It evicts the source, fills long properties,
     * copies everything into a new object without a local id and links it to the source by present
     * id. It can raise the revision and set startDate, then saves to the history entity and syncs
     * inline categories. Finally it can raise the current row's revision, closes the previous
     * revision's validity, and writes long properties to history.
     */
    public ArtifactBase copyToHistory(Uuid uuid, final ArtifactBase persistArtifact, final boolean copyData,
             final boolean increaseRevision, final Date startDate) {
        final ArtifactBase abOld;
        // With a null persistArtifact the current row is loaded by uuid, so the uuid must exist.
        if (persistArtifact != null) {
            abOld = persistArtifact;
        } else {
            abOld = getInner(uuid, null, null, null);
        }

        // Evicted first, so changes made while copying do not flow back into the source row.
        cascadeEvict(abOld);
        // Long values are read from the current long-property entity, so the copy carries full
        // texts.
        fillLongProperties(abOld, false, null);
        // Stamps the source's categories with its own local id before they are copied.
        assignArtifactIdToCategoryBag(abOld);

        // ALL_PROPERTIES copies every property, with relationships skipped as always.
        ArtifactBase abNew =  makeCopyArtifact(abOld, ArtifactPartSelector.ALL_PROPERTIES);
        // The description is truncated only on the copy.
        longDescriptionHelper.truncateDescription(abNew);
        // The short versions go into the history main row, and the full texts are kept for
        // saveLongProperties.
        Map<String, String> longProperties = trimLongProperty(abNew);
        final String entityName = entityNameResolver.getEntityNameHistorical(abNew);
        // A null local id makes the save insert a new row with its own generated id.
        SdmGoofer.setLocalId(abNew, null);

        // The local id is null here, so the copied categories are cleared of the source's id. The
        // call after the save writes the new one.
        assignArtifactIdToCategoryBag(abNew);
        //    todo: move this to introspector
        SdmGoofer.setPresentId(abNew, SdmGoofer.getLocalId(abOld));
        //todo: change SdmGoofer.asReadonlyProperties with respect isProxyMode

        SdmGoofer.copyServiceProperties(abOld, abNew, false);
        // Only when asked is the copy given the next revision number and startDate as its
        // timestamp. Otherwise it keeps the source's values.
        if (increaseRevision) {
            ReadonlyPropertiesSetter rwAbNew = SdmGoofer.asReadonlyPropertiesSetter(abNew);
            rwAbNew.set_revision(abOld.get_revision() + 1);
            rwAbNew.set_revisionTimestamp(startDate);
        }
        // The save assigns the new history row's local id.
        getHibernateTemplate().save(entityName, abNew);
        getHibernateTemplate().flush();
        // Now stamps the categories with the history row's local id.
        assignArtifactIdToCategoryBag(abNew);
        // Mirrors single categories into the _Rev inline tables under the new local id.
        updateInlineTaxonomicalProperty(abNew, true);
        clearHibernateSession();
        cascadeEvict(abNew);
        // Restored after eviction, so the history main row keeps only short values.
        restoreLongProperty(abNew, longProperties);
        if (increaseRevision) {
            // Raises the current row's revision number by one in native SQL, matching the new
            // history revision.
            increaseRevision(uuid);
        }

        // Closes the revision below the copy just before the copy's start: a copy of revision 6
        // starting at 5000 sets revision 5's end to 4999.
        closeRevision(abNew.get_uuid(), abNew.get_revision() - 1, abNew.get_revisionTimestamp());

        // Long values go to the history long-property entity, keyed by the copy's uuid and
        // revision.
        saveLongProperties(abNew.get_uuid(), abNew.get_revision(), longProperties, true);

        return abNew;
    }

    /**
     * Copies the current row's properties onto the existing history row with the same uuid and
     * revision, then returns that history row. Relationships and the address are not copied, and
     * an equal category bag is left as it is.
     */
    public ArtifactBase moveToHistory(Uuid uuid) {
        final ArtifactBase abActual = getInner(uuid, null, null, null);
        // Truncates the description of the loaded current entity.
        longDescriptionHelper.truncateDescription(abActual);
        // The current row must exist. A missing uuid makes getInner return null and this line
        // throw.
        DetachedCriteria criteria = createDetachedCriteria(entityNameResolver.getEntityNameHistorical(abActual.get_artifactSdmName()));
        criteria.add(Restrictions.eq("_uuid", uuid));
        criteria.add(Restrictions.eq("_revision", abActual.get_revision()));

        final List<ArtifactBase> artifacts = getHibernateTemplate().findByCriteria(criteria);

        // A history row for the current revision must already exist, or get(0) throws
        // IndexOutOfBoundsException.
        final ArtifactBase abHistorical = artifacts.get(0);
        // Segments are copied explicitly, like in update.
        longDescriptionHelper.copySegmentedDescription(abActual, abHistorical);
        // Shortens the blob values already on the history row. Those values are put back and
        // written to the history long-property entity below.
        Map<String, String> longProperties = trimLongProperty(abHistorical);
        // Properties are looked up by property name here, where most other methods use the sdm
        // name.
        for (PropertyDescriptor prop : abActual.getArtifactDescriptor().enumerateProperties()) {
            if (abActual.isPropertyInitialized(prop.getPropertyName())) {
                if (!prop.isRelationship()) {

                    PropertyValue value = abActual.getProperty(prop.getPropertyName());

                    // Old composite elements are deleted before being replaced. Address lines are
                    // kept, since the address is not copied.
                    clearMultipleValuesWithoutAddress(abHistorical, prop.getPropertyName());
                    // copy properties of actual artifact into historical

                    boolean equalsCategorybag = false;
                    // An equal category bag is left untouched. A different one is emptied before
                    // the new one is set.
                    if ("categoryBag".equals(prop.getPropertyName())) {
                        equalsCategorybag = prunePersistentCategoryBag(abActual.getCategoryBag(), abHistorical);
                    }

                    // The address is never copied, so the history row keeps its own address and
                    // lines.
                    if (!equalsCategorybag && !"address".equals(prop.getPropertyName())) { //todo: treat as general multiproperty
                        ((ArtifactBaseImpl) abHistorical).setSystemProperty(prop.getPropertyName(), value == null ? null : value.clone());
                    }

                    // A new bag gets the history row's local id on all its categories.
                    if ("categoryBag".equals(prop.getPropertyName()) && value != null) {
                        assignArtifactIdToCategoryBag(abHistorical);
                    }
                }
            }
        }

        // Flushes and then syncs the inline _Rev category rows of the history row.
        updateInlineTaxonomicalProperty(abHistorical, true);
        clearHibernateSession();

        // Both entities are evicted, so the returned history row is detached.
        cascadeEvict(abActual);
        cascadeEvict(abHistorical);
        restoreLongProperty(abHistorical, longProperties);

        // Writes the long texts of the history row's own blob properties, not the current row's.
        saveLongProperties(abHistorical.get_uuid(), abHistorical.get_revision(), longProperties, true);

        return abHistorical;
    }



    /**
     * Loads attached entities for uuids in batches. A batch is flushed once its count passes the
     * limit, so batches hold 901 uuids: 2000 uuids give 901, 901 and 198.
     */
    protected List<ArtifactBase> getEntitiesByUuid(List<Uuid> uuids, ArtifactDescriptor artifactDescriptor) {
        List<ArtifactBase> artifacts = new ArrayList<ArtifactBase>();
        List<Uuid> partialUuids = new ArrayList<Uuid>();
        int count = 0;
        for (Uuid uuid : uuids) {
            partialUuids.add(uuid);
            count++;
            // The check runs after adding, which is why a batch reaches limit plus one.
            if (count > MAX_IN_CLAUSE) {
                artifacts.addAll(getEntitiesByUuidInternal(partialUuids, artifactDescriptor));
                count = 0;
                partialUuids.clear();
            }
        }
        // Loads the remaining uuids. An empty input gives an empty list with no query.
        if (partialUuids.size() > 0) {
            artifacts.addAll(getEntitiesByUuidInternal(partialUuids, artifactDescriptor));
        }
        return artifacts;
    }

    /**
     * Loads entities whose uuid appears in a quoted IN list written into the HQL text. The list
     * must be non-empty, or "in ()" would be produced.
     */
    protected List<ArtifactBase> getEntitiesByUuidInternal(List<Uuid> uuids, ArtifactDescriptor artifactDescriptor) {
        assert (uuids.size() > 0);
        String entityName = entityNameResolver.getEntityName(artifactDescriptor);
        // MessageFormat fills {0} with the entity name and {1} with the list text. The pattern has
        // no apostrophes, so nothing in it is escaped.
        String hqlPattern = "from {0} e where e._uuid in ({1})";
        StringBuilder condition = new StringBuilder();
        for (int i = 0; i < uuids.size(); i++) {
            condition.append(i == 0 ? "'" : ",'");
            condition.append(uuids.get(i));
            condition.append("'");
        }
        // The StringBuilder is formatted through its toString.
        String hql = MessageFormat.format(hqlPattern, entityName, condition);
        return getHibernateTemplate().find(hql);
    }

    /**
     * For each entry, runs an HQL update setting that column to a UTF-8 byte stream of the text,
     * or to null, where uuid and revision match. Rows that do not exist are not created.
     */
    private void saveLongProperties(Uuid uuid, Integer revision, Map<String,String> longProperties, boolean history) {
        for (String propertyName : longProperties.keySet()) {
            String value = longProperties.get(propertyName);
            String entityName = null;
            if (history) {
                entityName = "artifactBaseLongPropertiesHistory";
            } else {
                entityName = "artifactBaseLongProperties";
            }
            
            ByteArrayInputStream bais = null;
            // A null text sets the column to null, so an emptied long property is cleared.
            if (value != null) {
                try {
                    bais = new ByteArrayInputStream((value).getBytes("UTF-8"));
                } catch (IOException e) {
                    throw new RepositoryException(e);
                }
            }
            // One statement per property, with the property name as the column name.
            getSession().createQuery(
                    "update " + entityName + " set " + propertyName + "=:inputStream where uuid=:uuid and revision=:revision").setParameter(
                    "inputStream", bais).setParameter("uuid", uuid).setParameter("revision", revision).executeUpdate();
            
        }
    }
        
    /**
     * Writes the same data stream to the current row by uuid and to the history row by uuid and
     * revision, flushes, closes both streams and returns 1. The stream must be a
     * CachedCRC32InputStream, because of the cast.
     */
    public int updateData(Uuid uuid, ArtifactData artifactData, Integer revision) {
        Validate.notNull(uuid);

        InputStream headStream = null;
        InputStream revStream = null;

        // Null data sets both columns to null.
        if (artifactData != null) {
            headStream = artifactData.getInputStream();
            if (artifactData.getInputStream() != null) {
                try {
                    // Rewound to the start, since it may have been read before. A failed reset is
                    // ignored.
                    headStream.reset();
                } catch (IOException e) {
                }
                //todo: would be better to cascade close to underlying stream on close of tis stream. At this moment it is done on headStream.
                revStream = new CachedCRC32InputStream((CachedCRC32InputStream) headStream, (Void) null);
            }
        }

        // The current row is matched by uuid only.
        getSession().createQuery("update artifactBaseWithData d set d.inputStream=:inputStream where d.uuid=:uuid").setParameter(
            "inputStream", headStream).setParameter("uuid", uuid).executeUpdate();

        // The history row is matched by uuid and revision, so only that revision's data changes.
        getSession().createQuery(
            "update artifactBaseWithDataHistory d set d.inputStream=:inputStream where d.uuid=:uuid and revision=:revision").setParameter(
            "inputStream", revStream).setParameter("uuid", uuid).setParameter("revision", revision).executeUpdate();

        // The updates are flushed before the streams are closed.
        clearHibernateSession();

        // Close errors are ignored. Both streams are closed after the updates have run.
        if (headStream != null) {
            try {
                headStream.close();
            } catch (IOException e) {
            }
        }
        if (revStream != null) {
            try {
                revStream.close();
            } catch (IOException e) {
            }
        }

        // Always 1, even when neither update matched a row.
        return 1;
    }

    /**
     * Regenerates the extensions XML and writes the same bytes by native SQL to the current
     * resource row (by uuid) and to the history row of the artifact's revision.
     */
    public void updateExtensions(ArtifactBase updatedArtifact) {
        clearHibernateSession();

        // Flushes first, so the native updates are not overwritten by pending session changes.
        byte[] binaryXML = generateXML(updatedArtifact);

        // The uuid is written into the SQL as a literal, and the bytes are bound as a parameter.
        String sqlUpdateHead = "update ry_resource  set m_extensions = :extensions  where uuid='" + updatedArtifact.get_uuid() + "'";
        SQLQuery queryHead = getSession().createSQLQuery(sqlUpdateHead);
        queryHead.setBinary("extensions", binaryXML);
        queryHead.executeUpdate();
        // The history row is matched by uuid and revision number.
        String sqlUpdateRev =
                "update ry_resource_Rev  set m_extensions = :extensions  where uuid='"
                        + updatedArtifact.get_uuid()
                        + "' and m_revision_number="
                        + updatedArtifact.get_revision();
        SQLQuery queryRev = getSession().createSQLQuery(sqlUpdateRev);
        queryRev.setBinary("extensions", binaryXML);
        queryRev.executeUpdate();


    }

    /**
     * Converts the artifact to XML and places its content inside r:extensions/r:descriptor in a
     * new document, then serialises the document to bytes.
     */
    private byte[] generateXML(ArtifactBase artifact) {
        // The cursor comes back positioned on the artifact's XML, and its first child is copied
        // below.
        XmlCursor artifactXml = persistenceArtifactXmlConvertor.ngArtifact2LegacyXml(artifact);

        XmlObject documentRoot = XmlObject.Factory.newInstance();
        XmlCursor cursor = documentRoot.newCursor();
        // Moves into the empty document, so the elements begin at its root.
        cursor.toNextToken();
        // beginElement leaves the cursor inside the new element, so descriptor nests in extensions
        // and the copied XML lands inside descriptor.
        cursor.beginElement(new QName("http://systinet.com/2005/05/repository", "extensions", "r"));
        cursor.beginElement(new QName("http://systinet.com/2005/05/repository", "descriptor", "r"));


        // copyXml copies the element at the source cursor into the destination cursor's position.
        artifactXml.toFirstChild();
        artifactXml.copyXml(cursor);
        cursor.dispose();

        InputStream is;

        try {
            is = new CachedInputStream(documentRoot.newInputStream());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Drains the document stream into memory in blocks of 1000 bytes.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[1000];
        int size;
        try {
            // A read error ends the loop quietly, leaving only the bytes read so far.
            while ((size = is.read(buf)) != -1) {
                baos.write(buf, 0, size);
            }
        } catch (IOException e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        // The stream is closed before this in the finally block.
        return baos.toByteArray();
    }


    /**
     * Sets one property on the persistent artifact as a clone. A category bag equal to the stored
     * one is skipped, and a new bag gets the artifact's local id on its categories.
     */
    private void copyProperty(String propertyName, PropertyValue propertyValue, ArtifactBase persistArtifact) {

        boolean equalsCategorybag = false;
        // Pruning deletes the old bag's groups and categories first, so the new bag does not add
        // to stale rows.
        if ("categoryBag".equals(propertyName)) {
            equalsCategorybag = prunePersistentCategoryBag((CategoryBag)propertyValue, persistArtifact);
        }

        // Any other property, or a bag that differs, replaces the stored value with a clone of the
        // new one.
        if (!equalsCategorybag) { //todo: treat as general multiproperty

            ((ArtifactBaseImpl) persistArtifact).setSystemProperty(propertyName, propertyValue == null ? null : propertyValue.clone());
        }

        // Categories of a new bag need the owner's id before the next flush.
        if ("categoryBag".equals(propertyName) && propertyValue != null) {
            assignArtifactIdToCategoryBag(persistArtifact);
        }
    }

    // single category properties are duplicated as inline categories in the rygt_ctgryPty tables
    private void clearInlineTaxonomicalProperty(ArtifactBase artifact, boolean revTables) {
        // Builds a delete on the current or _Rev inline table that matches the local id and, for
        // each single category property, discriminator LIKE '<table>_<property>%'. For table T and
        // properties a and b: "... and ( discriminator like 'T_a%' or discriminator like 'T_b%'
        // )".
        final ArtifactDescriptor descriptor = artifact.getArtifactDescriptor();
        String sqlUpdate =
            "delete from " + (revTables ? "rygt_ctgryPty_Rev" : "rygt_ctgryPty") + " where fk_resource_id=:localId";

        boolean foundSingleCategory = false;
        // Only single-cardinality properties whose type descriptor name is "category" are
        // included.
        for (PropertyDescriptor pd : descriptor.enumerateProperties()) {
            if (!pd.getPropertyCardinality().isMultiple()
                && (pd.getPropertyTypeDescriptor().getName().equals("category"))) {
                if (foundSingleCategory) {
                    sqlUpdate += " or ";
                } else {
                    sqlUpdate += " and ( ";
                    foundSingleCategory = true;
                }
                // The discriminator prefix has the same shape updateInlineTaxonomicalProperty
                // writes.
                sqlUpdate +=
                    "discriminator like '"
                        + getTableName(artifact.get_artifactSdmName())
                        + "_"
                        + pd.getPropertyName()
                        + "%' ";
            }
        }
        // With no single category property, no statement runs at all.
        if (foundSingleCategory) {
            sqlUpdate += ")";
            SQLQuery query = getSession().createSQLQuery(sqlUpdate);
            query.setLong("localId", SdmGoofer.getLocalId(artifact));
            query.executeUpdate();
        }
    }


    /**
     * Syncs the inline category row of each initialized property. Non-category properties return
     * early inside the per-property overload.
     */
    private void updateInlineTaxonomicalProperty(final ArtifactBase artifact, boolean revTables) {
        // Flushed first so the entity row and its local id exist before the native SQL refers to
        // them.
        getHibernateTemplate().flush(); // to update data in tables

        // Uninitialized properties are skipped, so loading them lazily is never started here.
        for (PropertyDescriptor pd : artifact.getArtifactDescriptor().enumerateProperties()) {
            if (artifact.isPropertyInitialized(pd.getPropertyName())) {
                if (artifact.isPropertyInitialized(pd.getPropertyName())) {
                    updateInlineTaxonomicalProperty(artifact, pd.getPropertyName(), artifact.getProperty(pd.getPropertyName()), revTables);
                }
            }
        }

    }

    /**
     * Derives the discriminator table prefix from the entity's table names. The first name
     * starting with "ryga_" is returned without those 5 characters, and a name starting with
     * "ry_c_" is returned whole. If neither is found, a fixed fallback string is returned.
     */
    private String getTableName(final String artifactName) {
        ClassMetadata classMetadata = getHibernateTemplate().getSessionFactory().getClassMetadata(artifactName);
        if (classMetadata instanceof SingleTableEntityPersister) {
            // Tables are checked in constraint order, and the first match wins.
            String[] tableNames = ((SingleTableEntityPersister) classMetadata).getConstraintOrderedTableNameClosure();
            for (String name : tableNames) {
                // The prefix is matched on the lowercased name, while the returned substring keeps
                // the original case: "RYGA_Xy" gives "Xy".
                if (name.toLowerCase().indexOf("ryga_") == 0) {
                    return name.substring(5);
                } else if (name.toLowerCase().indexOf("ry_c_") == 0) {
                    return name;
                }
            }

        }
        // Returned for entities whose persister is not a single-table persister, or that have no
        // matching table.
        return "?????";
    }

    /**
     * Keeps one inline row per single Category property, with discriminator "<table>_<property>".
     * A null value deletes the row. Otherwise the row is updated, and when no row matched, a new
     * one is inserted with an id from IdGenerator.
     */
    private void updateInlineTaxonomicalProperty(ArtifactBase artifact, String propertyName, PropertyValue pv, boolean revTables) {

        PropertyDescriptor pd = artifact.getArtifactDescriptor().getPropertyDescriptor(propertyName);
        // Category type is detected here by the simple name of the property type class.
        if (!pd.getPropertyCardinality().isMultiple()
                && pd.getPropertyTypeDescriptor().getPropertyTypeClass().getSimpleName().equals("Category")) {
            // The discriminator is matched exactly here, while clearInlineTaxonomicalProperty uses
            // it as a LIKE prefix.
            String discriminator =
                    getTableName(artifact.get_artifactSdmName()) + "_" + propertyName;
            SQLQuery query = null;
            // A property removed from the artifact removes its inline row.
            if (pv == null) {
                String sqlUpdate =
                    "delete from " + (revTables ? "rygt_ctgryPty_Rev" : "rygt_ctgryPty") + " " + " where fk_resource_id=" + SdmGoofer
                            .getLocalId(artifact) + " and discriminator='" + discriminator + "'";
                query = getSession().createSQLQuery(sqlUpdate);
                query.executeUpdate();
            } else {
                Category category = (Category) pv;
                int updatedRows = 0;
                // Update is tried first. The taxonomy URI comes from the property descriptor, and
                // name and value come from the category.
                String sqlUpdate = "update " + (revTables ? "rygt_ctgryPty_Rev" : "rygt_ctgryPty")
                        + " set taxUri=:taxUri, name=:name, val=:val"
                        + " where fk_resource_id=:fk_resource_id and discriminator=:discriminator";
                query = getSession().createSQLQuery(sqlUpdate);
                query.setString("taxUri", pd.getTaxonomyUri());
                query.setString("name", category.getName());
                query.setString("val", category.getVal());
                query.setLong("fk_resource_id", SdmGoofer.getLocalId(artifact));
                query.setString("discriminator", discriminator);
                updatedRows = query.executeUpdate();
                // No row updated means the row does not exist yet, so it is inserted with the same
                // values.
                if (updatedRows == 0) {
                    long newId = 0;
                    try {
                        // Failure to get an id is rethrown as a persistence exception and nothing
                        // is inserted.
                        newId = IdGenerator.nextValue();
                    } catch (RdbmsCoreException e) {
                        throw new RepositoryPersistenceException(e);
                    }
                    sqlUpdate = "insert into " + (revTables ? "rygt_ctgryPty_Rev" : "rygt_ctgryPty")
                            + " " + "(id,taxUri,name,val,fk_resource_id,discriminator)" + "values"
                            + "(:id,:taxUri,:name,:val,:fk_resource_id,:discriminator)";
                    query = getSession().createSQLQuery(sqlUpdate);
                    query.setLong("id", newId);
                    query.setString("taxUri", pd.getTaxonomyUri());
                    query.setString("name", category.getName());
                    query.setString("val", category.getVal());
                    query.setLong("fk_resource_id", SdmGoofer.getLocalId(artifact));
                    query.setString("discriminator", discriminator);
                    query.executeUpdate();
                }
            }
        }
    }

    /**
     * Calls the declared setFkResourceId(Long) of Category by reflection to store the owning
     * artifact's local id. Each reflection failure is rethrown as RepositoryPersistenceException.
     */
    public static void setFkResourceId(final Long artifactId, final Category category) {
        try {
            // Looked up on every call, with no caching of the Method.
            Method setter = Category.class.getDeclaredMethod("setFkResourceId", Long.class);
            // Lets the call work whatever the method's visibility.
            setter.setAccessible(true);
            setter.invoke(category, artifactId);
        } catch (SecurityException e) {
            throw new RepositoryPersistenceException(
                new L10nRepositoryPersistence("cannot_transfer_artifact_id_into_category_bag_Someone_probably_changed_fkResourceId_accessor_in_the_category_class_access_through_reflection_doesnt_work"), e);
        } catch (NoSuchMethodException e) {
            throw new RepositoryPersistenceException(
                new L10nRepositoryPersistence("cannot_transfer_artifact_id_into_category_bag_Someone_probably_changed_fkResourceId_accessor_in_the_category_class_access_through_reflection_doesnt_work"), e);
        } catch (IllegalArgumentException e) {
            throw new RepositoryPersistenceException(
                new L10nRepositoryPersistence("cannot_transfer_artifact_id_into_category_bag_Someone_probably_changed_fkResourceId_accessor_in_the_category_class_access_through_reflection_doesnt_work"), e);
        } catch (IllegalAccessException e) {
            throw new RepositoryPersistenceException(
                new L10nRepositoryPersistence("cannot_transfer_artifact_id_into_category_bag_Someone_probably_changed_fkResourceId_accessor_in_the_category_class_access_through_reflection_doesnt_work"), e);
        } catch (InvocationTargetException e) {
            throw new RepositoryPersistenceException(
                new L10nRepositoryPersistence("cannot_transfer_artifact_id_into_category_bag_Someone_probably_changed_fkResourceId_accessor_in_the_category_class_access_through_reflection_doesnt_work"), e);
        }
    }

    /**
     * Flushes, then adds one to the current resource row's revision number by native SQL.
     */
    private void increaseRevision(Uuid uuid) {
        getHibernateTemplate().flush();
        // The increment happens in the database, so the in-memory artifact keeps its old revision
        // number.
        String sqlUpdateHead = "update ry_resource  set m_revision_number= m_revision_number+1 where uuid='" + uuid + "'";
        SQLQuery queryHead = getSession().createSQLQuery(sqlUpdateHead);
        queryHead.executeUpdate();

    }

    /**
     * Flushes, then sets the end time of one history revision to closingTime minus 1 millisecond.
     */
    private void closeRevision(Uuid uuid, int revision, Date closingTime ) {
        getHibernateTemplate().flush();
        // One millisecond is subtracted so that the closed revision and the next one never overlap
        // in a slice query.
        String sqlUpdateRev = "update ry_resource_Rev  set m_revision_timestampTo= " + (closingTime.getTime() - 1) + " where uuid='" + uuid + "' and m_revision_number=" + revision;
        SQLQuery queryRev = getSession().createSQLQuery(sqlUpdateRev);
        queryRev.executeUpdate();
    }

    /**
     * Returns the last extension with its dot, but only when exactly three characters follow the
     * dot: "a.pdf" gives ".pdf", while "a.html", "a.7z" and "noext" give null.
     */
    private String getExtension(String name) {
        if (name != null) {
            int dotIdx = name.lastIndexOf('.');
            // Measured from the last dot, so "x.tar.gz" gives null.
            if (dotIdx != -1 && (name.length() - 1 - dotIdx) == 3) {
                return name.substring(dotIdx);
            }
        }
        return null;
    }

    /**
     * Tries file name, then origin-URL name, then location, then the content type map. The first
     * result wins and ".txt" is the fallback.
     */
    private String getDataTypeExtension(String originUrlHref, String filename, String location, String contentType) {
        String dataType = null;
        if (filename != null) {
            dataType = getExtension(filename);
        }
        if (dataType == null && originUrlHref != null) {
            dataType = getExtension(originUrlHref);
        }
        if (dataType == null && location != null) {
            dataType = getExtension(location);
        }
        if (dataType == null && contentType != null) {
            dataType = contentTypeToExtensionMap.get(contentType);
        }
        // Any attachment without a recognised extension or content type ends up as ".txt".
        if (dataType == null) {
            dataType = ".txt";
        }
        return dataType;
    }


    /**
     * Tests the subtype after the first "/". The subtype is split on ";", "+" and "[" with the
     * delimiters kept, and a plain "xml" token before any ";" or "[" means XML. "application/xml",
     * "application/atom+xml" and "text/xml; charset=utf-8" are XML. "text/plain;x=xml", "xml" (no
     * slash) and null are not.
     */
    private static boolean isXmlContentType(String contentType) {
        if (contentType != null) {
            String afterSlashCt = null;
            // Only the part after the first "/" is examined. A value with no "/" returns false.
            StringTokenizer tokenizer = new StringTokenizer(contentType, "/");
            if (tokenizer.hasMoreTokens()) {
                //skip
                tokenizer.nextToken();
                if (tokenizer.hasMoreTokens()) {
                    afterSlashCt = tokenizer.nextToken();
                    // Delimiters come back as tokens, so ";" and "[" can stop the scan before
                    // parameters are read.
                    tokenizer = new StringTokenizer(afterSlashCt, ";+[", true);
                    while (tokenizer.hasMoreTokens()) {
                        String token = tokenizer.nextToken();
                        // Only an exact "xml" token counts. "xhtml" or "XML" does not.
                        if ("xml".equals(token)) {
                            return true;
                        } else if (token.equals("[") || token.equals(";")) {
                            return false;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Exact-match lookup by content type. "text/xml; charset=UTF-8" finds no entry here and falls
     * back to ".txt".
     */
    private static final Map<String, String> contentTypeToExtensionMap = new HashMap<String, String>();

    static {
        // Filled once when the class loads and only read afterwards.
        contentTypeToExtensionMap.put("text/xml", ".xml");
        contentTypeToExtensionMap.put("application/xml", ".xml");
        contentTypeToExtensionMap.put("application/pdf", ".pdf");
        contentTypeToExtensionMap.put("application/vnd.ms-excel", ".xls");
        contentTypeToExtensionMap.put("application/vnd.ms-powerpoint", ".ppt");
        contentTypeToExtensionMap.put("application/msword", ".doc");
    }




    /**
     * A visitor used before each delete. It sets every property that is not yet initialized to
     * null through setSystemProperty, so all properties are initialized when the entity is
     * deleted.
     */
    private class PropertyInitializer extends ArtifactIntrospectorAdapter {
        private ArtifactBase artifact;

        PropertyInitializer(ArtifactBase artifact) {
            this.artifact = artifact;
        }


        /**
         * The map from the visitor is not read. The artifact's descriptor drives the loop.
         */
        public void visitPropertiesHolder(Map<String, PropertyValue> properties) {
            ArtifactDescriptor artifactDescriptor = artifact.getArtifactDescriptor();
            List<PropertyDescriptor> propertyDescriptors = artifactDescriptor.enumerateProperties();
            for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
                String propertyName = propertyDescriptor.getPropertyName();
                // Initialized properties keep their values. Only the missing ones become null.
                if (!artifact.isPropertyInitialized(propertyName)) {
                    ((ArtifactBaseImpl) artifact).setSystemProperty(propertyName, null);
                }
            }

        }
    }

    /**
     * Turns rows [key, a, b] into key mapped to Pair(a, b). Duplicate keys keep the last row. The
     * casts are unchecked, so a wrong element type only fails where it is later used.
     */
    private <K, P1, P2> Map<K, Pair<P1, P2>> listToMapKey2Pair(List<?> input) {
        final Map<K, Pair<P1, P2>> retVal = new HashMap<K, Pair<P1, P2>>();
        for (Object tuple : input) {
            //noinspection unchecked
            Object[] entry = (Object[]) tuple;
            retVal.put((K) entry[0], new Pair<P1, P2>((P1) entry[1], (P2) entry[2]));
        }
        return retVal;
    }

    /**
     * Turns rows [key, a, b, c] into key mapped to Triplet(a, b, c). Duplicate keys keep the last
     * row.
     */
    private <K, T1, T2, T3> Map<K, Triplet<T1, T2, T3>> listToMapKey2Triplet(List<?> input) {
        final Map<K, Triplet<T1, T2, T3>> retVal = new HashMap<K, Triplet<T1, T2, T3>>();
        for (Object tuple : input) {
            //noinspection unchecked
            Object[] entry = (Object[]) tuple;
            retVal.put((K) entry[0], new Triplet<T1, T2, T3>((T1) entry[1], (T2) entry[2], (T3) entry[3]));
        }
        return retVal;
    }

    /**
     * Fixes the generic types of listToMapKey2Pair for local id to uuid and string maps.
     */
    private Map<Long, Pair<Uuid, String>> listToUuidStringMap(List<?> localIdUuidDomainIdTuples) {
        return listToMapKey2Pair(localIdUuidDomainIdTuples);
    }

    
    /**
     * Switches the no-lock flag of the session factory's dialect when it is a NoLockDialect, and
     * does nothing otherwise. The dialect belongs to the session factory, so the change affects
     * every session using it.
     */
    public void setNoLock(boolean noLock) {
        final SessionFactoryImpl sfi = getSessionFactoryImpl();
        final Dialect dialect = sfi.getDialect();
        // Other dialects are left unchanged.
        if (dialect instanceof NoLockDialect) {
            ((NoLockDialect) dialect).setNoLock(noLock);
        }

    }

    /**
     * Returns the sdm name from the cache, or reads it from the current table and caches it.
     * Returns null when the uuid has no current row.
     */
    public String getArtifactSdmName(Uuid uuid) {
        String sdmName = uuidCache.getSdmName(uuid, null);
        // A null second argument means no fallback name.
        if (sdmName == null) {
            List<Object> result = getHibernateTemplate().findByCriteria(createDetachedCriteria(ARTIFACT_TABLE)
                    .add(Restrictions.eq("_uuid", uuid)).setProjection(
                            Projections.projectionList().add(Projections.property("_artifactSdmName"))));

            if (result == null || result.size() == 0) {
                return null;
            }
            sdmName = (String) result.get(0);
            uuidCache.putSdmName(uuid, sdmName);
        }
        return sdmName;
    }
    
    /**
     * Calls afterTransactionCompletion with a success flag of true on the session's action queue,
     * running its completion step on demand.
     */
    public void clearActionQueue() {
        final SessionImpl session = (SessionImpl)getSession();
        // Reached through SessionImpl, which exposes the action queue.
        session.getActionQueue().afterTransactionCompletion(true);
    }

    /**
     * Spring refuses to start the context when this is not set.
     */
    @Required    
    public void setEntityNameResolver(EntityNameResolver entityNameResolver) {
        this.entityNameResolver = entityNameResolver;
    }

    /**
     * Required, because generateXML depends on it.
     */
    @Required
    public void setPersistenceArtifactXmlConvertor(PersistenceArtifactXmlConvertor persistenceArtifactXmlConvertor) {
        this.persistenceArtifactXmlConvertor = persistenceArtifactXmlConvertor;
    }

    public DbMediator getDbMediator() {
        return dbMediator;
    }

    public void setDbMediator(DbMediator dbMediator) {
        this.dbMediator = dbMediator;
    }

    /**
     * Not marked required, yet get, create, delete and the lookups use it without null checks.
     */
    public void setUuidCache(UuidCache uuidCache) {
        this.uuidCache = uuidCache;
    }

    public ArtifactRegistry getArtifactRegistry() {
        return artifactRegistry;
    }

    public void setArtifactRegistry(final ArtifactRegistry artifactRegistry) {
        this.artifactRegistry = artifactRegistry;
    }

    /**
     * Used by every find through hqlAccessFilterCondition.
     */
    public void setAuthorizer(Authorizer authorizer) {
        this.authorizer = authorizer;
    }

    public LongDescriptionHelper getLongDescriptionHelper() {
        return longDescriptionHelper;
    }

    public void setLongDescriptionHelper(LongDescriptionHelper longDescriptionHelper) {
        this.longDescriptionHelper = longDescriptionHelper;
    }

    /**
     * Creates the new artifacts filled by makeCopyArtifact and makeArtifactfromDqlResult.
     */
    private ArtifactFactory artifactFactory;
    
    public void setArtifactFactory(ArtifactFactory artifactFactory) {
        this.artifactFactory = artifactFactory;
    }

}
