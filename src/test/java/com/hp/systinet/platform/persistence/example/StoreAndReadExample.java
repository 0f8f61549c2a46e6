/*
 * Builds a Spring context from an XML file on the classpath and takes the artifact DAO, the
 * artifact factory and the transaction manager from it. It creates a business service artifact in
 * one transaction and fetches it by uuid in a second transaction. The uuid is the only value
 * carried from the first transaction to the second. The context is closed in a finally block, so
 * it shuts down even when either step throws.
 */
package com.hp.systinet.platform.persistence.example;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

import com.hp.systinet.platform.persistence.dao.sdm.artifact.ArtifactDao;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.ArtifactFactory;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;

/**
 * Starts the library on an in-memory H2 database, stores a business service in one transaction
 * and reads it back in another.
 */
public final class StoreAndReadExample {

    /**
     * Private, so the class is never instantiated and serves only as a holder for main.
     */
    private StoreAndReadExample() {
    }

    public static void main(String[] args) {
        ClassPathXmlApplicationContext context =
                new ClassPathXmlApplicationContext("com/hp/systinet/platform/persistence/example/example-context.xml");
        try {
            final ArtifactDao artifactDao = context.getBean("artifactDao", ArtifactDao.class);
            final ArtifactFactory factory = context.getBean("artifactFactory", ArtifactFactory.class);
            // One template serves both steps, and each execute call opens and ends its own
            // transaction, so the read runs after the create has committed.
            TransactionTemplate tx = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));

            final Uuid uuid = tx.execute(new TransactionCallback<Uuid>() {
                public Uuid doInTransaction(TransactionStatus status) {
                    ArtifactBase service = factory.newArtifact("businessService");
                    service.setProperty("name", new StringProperty("Order service"));
                    service.setDescription("Takes and tracks orders.");
                    artifactDao.create(service);
                    // The uuid is taken after create has run and becomes the key for the read in
                    // the next transaction.
                    return service.get_uuid();
                }
            });
            ArtifactBase read = tx.execute(new TransactionCallback<ArtifactBase>() {
                public ArtifactBase doInTransaction(TransactionStatus status) {
                    // Looks the artifact up by the uuid from the first transaction, with the other
                    // four arguments left null.
                    return artifactDao.get(uuid, null, null, null, null);
                }
            });
            // Prints the SDM name, uuid, revision, name property and description, showing what
            // came back from storage.
            System.out.println("Read back " + read.get_artifactSdmName() + " " + read.get_uuid() + " revision "
                    + read.get_revision() + ": " + read.getProperty("name") + " - " + read.getDescription());
        } finally {
            context.close();
        }
    }
}
