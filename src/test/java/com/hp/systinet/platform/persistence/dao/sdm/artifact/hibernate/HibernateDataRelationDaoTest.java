/*
 * Exercises the data relation DAO, which links artifact uuids to data locations. It saves
 * relations, reads them by location and by source, and resolves a source's targets to the
 * attachment artifacts stored at those locations. It then purges one source's rows and checks that
 * the others remain.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.dao.basic.DataRelationDao;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.artifacts.DataAttachmentArtifact;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.DataRelation;

public class HibernateDataRelationDaoTest extends PersistenceTestBase {

    @Autowired
    private DataRelationDao dataRelationDao;

    @Test
    public void saveFindPurge() {
        DataAttachmentArtifact attachment = (DataAttachmentArtifact) newArtifact("dataAttachment", "d");
        attachment.setLocation("/data/x.xsd");
        artifactDao.create(attachment);
        Uuid source = create("businessService", "s").get_uuid();
        dataRelationDao.saveDataRelation(new DataRelation(source, "/data/x.xsd"));
        dataRelationDao.saveDataRelation(new DataRelation(source, "/data/none.xsd"));
        dataRelationDao.saveDataRelation(new DataRelation(Uuid.generate(), "/data/x.xsd"));
        assertEquals(2, dataRelationDao.getDataRelations("/data/x.xsd").size());
        assertEquals(source, dataRelationDao.getDataRelations(source).get(0).getSourceUuid());
        assertEquals(Arrays.asList(attachment.get_uuid()), dataRelationDao.getTargetArtifacts(source));
        dataRelationDao.purgeDataRelations(source);
        assertTrue(dataRelationDao.getDataRelations(source).isEmpty());
        assertEquals(1, dataRelationDao.getDataRelations("/data/x.xsd").size());
    }
}
