package com.hp.systinet.platform.persistence;

import org.hibernate.SessionFactory;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

/**
 * Runs each test in a transaction, rolled back at its end, on the example's context: the
 * library's context over an in-memory H2 database.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:com/hp/systinet/platform/persistence/example/example-context.xml")
@Transactional
public abstract class PersistenceTestBase {

    @Autowired
    protected ArtifactDao artifactDao;

    @Autowired
    protected ArtifactFactory artifactFactory;

    @Autowired
    protected SessionFactory sessionFactory;

    /**
     * A new artifact of the type with the given name, not stored yet.
     */
    protected ArtifactBase newArtifact(String sdmName, String name) {
        ArtifactBase artifact = artifactFactory.newArtifact(sdmName);
        artifact.setProperty("name", new StringProperty(name));
        return artifact;
    }

    /**
     * A stored artifact of the type with the given name.
     */
    protected ArtifactBase create(String sdmName, String name) {
        ArtifactBase artifact = newArtifact(sdmName, name);
        artifactDao.create(artifact);
        return artifact;
    }

    /**
     * Writes pending changes and empties the session, so that the next read comes from the
     * database.
     */
    protected void flushAndClear() {
        sessionFactory.getCurrentSession().flush();
        sessionFactory.getCurrentSession().clear();
    }
}
