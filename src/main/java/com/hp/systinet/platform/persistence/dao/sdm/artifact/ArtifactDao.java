package com.hp.systinet.platform.persistence.dao.sdm.artifact;

import com.hp.systinet.lang.Pair;
import com.hp.systinet.lang.Triplet;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.desc.ArtifactDescriptor;
import com.hp.systinet.repository.sdm.desc.PropertyDescriptor;
import com.hp.systinet.repository.sdm.properties.PropertyValue;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactData;
import com.hp.systinet.repository.structures.ArtifactPartSelector;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 *         Resource Manager's dao interface.
 */
public interface ArtifactDao {

    ArtifactBase get(Uuid uuid, ArtifactPartSelector selector, Integer revision,  Date date,
             String sdmName);

    /**
     * Same as the five-argument get, plus the removed flag.
     */
    ArtifactBase get(Uuid uuid, ArtifactPartSelector selector, Integer  revision, Date date,
            String sdmName, Boolean removed);

    List<ArtifactBase> find(FindCommand command);

    ArtifactBase getArtifactForUpdate(Uuid uuid, String sdmName);

    /**
     * This is the list form of getArtifactForUpdate and takes the same SDM name.
     */
    List<ArtifactBase> getArtifactsForUpdate(List<Uuid> uuids, String sdmName);

    ArtifactBase makeCopyArtifact(ArtifactBase artifact, ArtifactPartSelector selector);

    int update(ArtifactBase artifact, ArtifactBase originalArtifact, ArtifactPartSelector selector,
                boolean updateData, boolean inPlace, boolean dataIsNull);

    /**
     * The historical flag is passed through with the uuid and revision.
     */
    ArtifactData getData(Uuid uuid, Integer revision, boolean historical);
    
    /**
     * Returns integer revision and boolean - is in history?
     * @param artifactUuid
     * @param revision
     */
    Pair<Integer,Boolean> getDataRevisionAndPlace(Uuid artifactUuid, Integer revision);

    /**
     * The data revision is given separately from the data itself.
     */
    int updateData(Uuid uuid, ArtifactData data, Integer  dataRevision);

    void create(ArtifactBase artifact);

    void delete(List<Uuid> uuids, ArtifactDescriptor originType);

    void delete(ArtifactBase artifact);

    void fetchProperties(ArtifactBase artifactBase, ArtifactPartSelector selector);

    /**
     * Results are keyed by the local ids passed in source.
     */
    Map<Long, Pair<Uuid,String>> localIdToUuidAndSdmName(List<Long> source);

    /**
     * Like localIdToUuidAndSdmName, with a third string added to each value.
     */
    Map<Long, Triplet<Uuid,String,String>> localIdToUuidSdmNameAndModelId(List<Long> source);

    List<Uuid> localIdsToUuids(List<Long> source);

    Map<Long, Triplet<Uuid,String,String>> localIdsToUuidDomainIdOwnerTriplet(List<Long> source);

    List<Long> uuidsToLocalIds(List<Uuid> source);

    Map<Uuid, Triplet<Long,String,String> > uuidsToLocalIdDomainOwnerTriplet(List<Uuid> sources);

    Map<Uuid, String> uuidsToSdmNames(List<Uuid> uuids);
    
    List<Long> uuidsToHistoricalLocalIds(List<Uuid> source);

    List<Uuid> pathsToUuids(List<String> source);

    /**
     * Java resolves a call with a List argument to this overload, not the Collection one.
     */
    List<Uuid> atomSdmRestNameToUuids(List<String[]> source);
   
    List<Uuid> atomSdmRestNameToUuids(Collection<String[]> source);

    List<String> uuidsToPaths(List<Uuid> source);

    List<String> getOwner(List<Long> source);
    
    List<String> idsToOwners(List<Long> source);

    /**
     * This overload works by local ids and returns longs. The other changeOwner works by owner
     * name and returns uuids.
     */
    List<Long> changeOwner(List<Long> source, String newOwner);


    /**
     * After changing owner of a baseArtifact in history all its relations should change the owner as well.
     */
    List<Long> changeOwnerOfHistoricalArtifacts(List<Long> source, String newOwner);

    List<Uuid> changeOwner(String currOwner, String newOwner);

    /**
     * Besides the uuid it takes the original artifact, so callers supply the state being recorded.
     */
    ArtifactBase copyToHistory(Uuid uuid, ArtifactBase originalArtifact, boolean copyData, boolean increaseRevision, Date startDate);

    ArtifactBase moveToHistory(Uuid uuid);

    void updateExtensions(ArtifactBase artifactBase);

    /**
     * if set, do not use optimistic locking
     */
    void setNoLock(boolean noLock);
    
    /**
     * Returns Sdm Name or null, if Uuid is not found.
     */
    String getArtifactSdmName(Uuid uuid);

    PropertyValue trimLongProperty(PropertyDescriptor pd, PropertyValue pv);

    /**
     * Clears all synchronization queue - pending actions remain unprocessed and they are forgotten.
     */
    void clearActionQueue();
}
