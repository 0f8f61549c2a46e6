/*
 * Exercises ArtifactDao.find end to end through FindCommand. It covers property filters with each
 * operator, null tests, NOT/AND/OR nesting, sub-property paths that need joins, exist quantifiers,
 * ordering and paging, property selection, and the owner condition from the thread's
 * SecurityContext. It also covers model, domain and type scope, and history with slice time. Tests
 * create artifacts through the base-class helpers, flush and clear so find reads the database, and
 * compare artifact names. The thread-local security context is cleared after every test so it
 * cannot carry into the next one.
 */
package com.hp.systinet.platform.persistence.dao.sdm.artifact.hibernate;

import static com.hp.systinet.repository.criteria.filtering.PropertyFilter.Operator.*;
import static com.hp.systinet.repository.criteria.ordering.ArtifactOrderer.OrderDirection.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.junit.After;
import org.junit.Test;

import com.hp.systinet.persistence.dao.selection.Pagination;
import com.hp.systinet.platform.persistence.PersistenceTestBase;
import com.hp.systinet.platform.persistence.RepositoryPersistenceException;
import com.hp.systinet.platform.sdm.impl.AbstractArtifactBase;
import com.hp.systinet.repository.command.FindCommand;
import com.hp.systinet.repository.command.FindCommand.SearchSystemModel;
import com.hp.systinet.repository.criteria.filtering.ArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.BinaryArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.BinaryArtifactFilter.LogicalOperation;
import com.hp.systinet.repository.criteria.filtering.NotArtifactFilter;
import com.hp.systinet.repository.criteria.filtering.NullPropertyFilter;
import com.hp.systinet.repository.criteria.filtering.PropertyFilter;
import com.hp.systinet.repository.criteria.ordering.ByPropertyArtifactOrderer;
import com.hp.systinet.repository.criteria.ordering.ComposedArtifactOrderer;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.generated.ShippedModel;
import com.hp.systinet.repository.sdm.properties.MultiplePropertyValue;
import com.hp.systinet.repository.sdm.properties.SimplePropertyValue;
import com.hp.systinet.repository.sdm.propertytypes.Address;
import com.hp.systinet.repository.sdm.propertytypes.Category;
import com.hp.systinet.repository.sdm.propertytypes.CategoryBag;
import com.hp.systinet.repository.sdm.propertytypes.CategoryGroup;
import com.hp.systinet.repository.sdm.propertytypes.IdentifierBag;
import com.hp.systinet.repository.sdm.propertytypes.NameUrlPair;
import com.hp.systinet.repository.sdm.propertytypes.StringProperty;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.security.auth.SecurityContext;

/**
 * ArtifactDao.find: filters and their joins, order, paging, selection, access and scope.
 */
public class ArtifactFindTest extends PersistenceTestBase {

    private static final String BS = "businessService";

    @After
    public void clearSecurityContext() {
        SecurityContext.setCurrent(null);
    }

    private static PropertyFilter pf(String name, PropertyFilter.Operator op, Object value) {
        return new PropertyFilter(name, op, value);
    }

    /**
     * Equality filter on a property path: the first element names the property, and later ones
     * name its sub-properties, such as categoryBag, categories, val.
     */
    private static PropertyFilter sub(Object value, String... path) {
        return new PropertyFilter(path, EQ, value);
    }

    private static ArtifactFilter and(ArtifactFilter a, ArtifactFilter b) {
        return new BinaryArtifactFilter(a, LogicalOperation.AND, b);
    }

    private static ArtifactFilter or(ArtifactFilter a, ArtifactFilter b) {
        return new BinaryArtifactFilter(a, LogicalOperation.OR, b);
    }

    private static FindCommand command(String sdmName, ArtifactFilter filter) {
        FindCommand command = new FindCommand(sdmName);
        command.setFilter(filter);
        return command;
    }

    /** Names of the found artifacts in the order found. */
    private List<String> names(FindCommand command) {
        List<String> names = new ArrayList<String>();
        // Keeps the order find returns, so the ordering tests call this directly rather than the
        // sorting find.
        for (ArtifactBase artifact : artifactDao.find(command)) {
            names.add((String) ((SimplePropertyValue) artifact.getProperty("name")).getValue());
        }
        return names;
    }

    /** Names of the found artifacts, sorted. */
    private List<String> find(String sdmName, ArtifactFilter filter) {
        // Sorting makes assertions independent of the database's row order when no order is set.
        List<String> names = names(command(sdmName, filter));
        Collections.sort(names);
        return names;
    }

    private void createAll(String sdmName, String... names) {
        for (String name : names) {
            create(sdmName, name);
        }
        // The flush and clear ensure find reads the database, not objects still held in the
        // session.
        flushAndClear();
    }

    private ArtifactBase createRich() {
        // Rich gets multi-valued, long-text, category-bag and identifier-bag values, Poor gets
        // none, and the contact gets an address line, so each sub-property filter has rows to join
        // and rows to miss.
        ArtifactBase service = newArtifact(BS, "Rich");
        service.setProperty("keywords", new MultiplePropertyValue(asList(new StringProperty("orders"), new StringProperty("sales"))));
        service.setProperty("documentation", new MultiplePropertyValue(asList(new NameUrlPair("wiki", "http://wiki"))));
        // The description is 2014 characters ("Takes orders. " plus 2000) and r_specification is
        // 500, long values that later selection checks expect back in full.
        service.setDescription("Takes orders. " + StringUtils.repeat("x", 2000));
        service.setStringProperty("r_specification", StringUtils.repeat("spec ", 100));
        CategoryBag bag = new CategoryBag();
        bag.getCategories().add(new Category("uddi:domains", "Sales", "sales"));
        bag.getCategoryGroups().add(new CategoryGroup("uddi:regions", new ArrayList<Category>(asList(new Category("uddi:regions", "Europe", "eu")))));
        service.setProperty("categoryBag", bag);
        IdentifierBag ids = new IdentifierBag();
        ids.getCategories().add(new Category("uddi:ids", "DUNS", "123"));
        service.setProperty("identifierBag", ids);
        artifactDao.create(service);
        create(BS, "Poor");
        ArtifactBase contact = newArtifact("contact", "Home");
        Address address = new Address();
        address.getAddressLines().add(new Address.AddressLine("Main Street 1"));
        contact.setProperty("address", address);
        artifactDao.create(contact);
        flushAndClear();
        return service;
    }

    @Test
    public void filtersSimplePropertiesWithEachOperator() {
        createAll(BS, "Alpha", "Beta", "O'Gamma");
        assertEquals(asList("Beta"), find(BS, pf("name", EQ, "Beta")));
        // The quote in O'Gamma must survive as part of the value, not end the string in the
        // generated query.
        assertEquals(asList("O'Gamma"), find(BS, pf("name", EQ, "O'Gamma")));
        assertEquals(asList("Alpha"), find(BS, pf("name", LT, "Beta")));
        assertEquals(asList("Alpha", "Beta"), find(BS, pf("name", LE, "Beta")));
        assertEquals(asList("O'Gamma"), find(BS, pf("name", GT, "Beta")));
        assertEquals(asList("Beta", "O'Gamma"), find(BS, pf("name", GE, "Beta")));
        // LIKE is case-sensitive, so %ETA finds nothing, while ILIKE finds Beta.
        assertEquals(asList("Beta"), find(BS, pf("name", LIKE, "%eta")));
        assertEquals(asList(), find(BS, pf("name", LIKE, "%ETA")));
        assertEquals(asList("Beta"), find(BS, pf("name", ILIKE, "%ETA")));
        // CONTAINS ignores case and takes the quote literally: 'gam matches O'Gamma.
        assertEquals(asList("O'Gamma"), find(BS, pf("name", CONTAINS, "'gam")));
    }

    @Test
    public void filtersNullAndNotNull() {
        // Rated has a criticality value, Unrated a category without a value, and Plain no
        // criticality at all.
        ArtifactBase rated = newArtifact(BS, "Rated");
        rated.setProperty("criticality", new Category(ShippedModel.CRITICALITY_TAXONOMY, "High", "high"));
        artifactDao.create(rated);
        ArtifactBase unrated = newArtifact(BS, "Unrated");
        unrated.setProperty("criticality", new Category(ShippedModel.CRITICALITY_TAXONOMY, "None", null));
        artifactDao.create(unrated);
        createAll(BS, "Plain");
        // a single category property is tested by its value
        assertEquals(asList("Plain", "Unrated"), find(BS, new NullPropertyFilter("criticality", true)));
        assertEquals(asList("Rated"), find(BS, new NullPropertyFilter("criticality", false)));
        // With a path, the null test applies to criticality's name: only Plain lacks one, since
        // Unrated's is None.
        assertEquals(asList("Plain"), find(BS, new NullPropertyFilter(new String[] {"criticality", "name"}, true)));
    }

    @Test
    public void combinesFiltersWithNotAndOrAndBrackets() {
        createAll(BS, "Alpha", "Beta", "Gamma");
        ArtifactFilter alpha = pf("name", EQ, "Alpha");
        ArtifactFilter beta = pf("name", EQ, "Beta");
        ArtifactFilter gamma = pf("name", EQ, "Gamma");
        assertEquals(asList("Beta", "Gamma"), find(BS, new NotArtifactFilter(alpha)));
        assertEquals(asList("Alpha", "Gamma"), find(BS, or(alpha, gamma)));
        assertEquals(asList("Beta"), find(BS, and(or(alpha, beta), or(beta, gamma))));
        assertEquals(asList("Beta"), find(BS, and(or(alpha, beta), beta)));
        // Grouping must survive into the query: alpha AND (beta OR gamma) is empty, while alpha
        // AND beta OR gamma without brackets would return Gamma.
        assertEquals(asList(), find(BS, and(alpha, or(beta, gamma))));
        assertEquals(asList("Alpha", "Gamma"), find(BS, or(and(alpha, pf("name", LT, "B")), and(pf("name", GT, "Beta"), gamma))));
        assertEquals(asList("Alpha", "Beta"), find(BS, or(and(alpha, pf("name", LT, "B")), beta)));
        assertEquals(asList("Alpha", "Beta"), find(BS, or(alpha, and(beta, pf("name", GT, "B")))));
    }

    @Test
    public void filtersSubPropertiesThroughJoins() {
        createRich();
        // keywords is multi-valued, so this filter joins the artifact to its value rows.
        assertEquals(asList("Rich"), find(BS, pf("keywords", EQ, "sales")));
        // both keywords match, the artifact comes back once
        assertEquals(asList("Rich"), find(BS, pf("keywords", LIKE, "%s")));
        assertEquals(asList("Rich"), find(BS, sub("http://wiki", "documentation", "url")));
        assertEquals(asList("Rich"), find(BS, pf("description", CONTAINS, "ORDERS")));
        assertEquals(asList("Rich"), find(BS, sub("sales", "categoryBag", "categories", "val")));
        // A three-step path joins through category groups to their categories.
        assertEquals(asList("Rich"), find(BS, sub("eu", "categoryBag", "categoryGroups", "categories", "val")));
        assertEquals(asList("Rich"), find(BS, sub("uddi:regions", "categoryBag", "categoryGroups", "taxonomyURI")));
        assertEquals(asList("Rich"), find(BS, sub("123", "identifierBag", "categories", "val")));
        assertEquals(asList("Home"), find("contact", sub("Main Street 1", "address", "addressLines", "value")));
        // A non-matching address line returns nothing, so the join filters on the value and does
        // not merely require an address.
        assertEquals(asList(), find("contact", sub("Elm Street", "address", "addressLines", "value")));
    }

    @Test
    public void existQuantifiedFiltersGetTheirOwnJoins() {
        createRich();
        PropertyFilter orders = pf("keywords", EQ, "orders");
        PropertyFilter sales = pf("keywords", EQ, "sales");
        // one shared join: the same keyword would have to be both
        assertEquals(asList(), find(BS, and(orders, sales)));
        // With the exist quantifier each filter gets its own join, so one keyword row can match
        // orders and another sales.
        orders.setExistQuantifier(true);
        sales.setExistQuantifier(true);
        assertEquals(asList("Rich"), find(BS, and(orders, sales)));
    }

    @Test
    public void ordersAndPages() {
        // Created in the order b, c, a with domains d1, d2, d1, so creation order differs from
        // name order.
        ArtifactBase b = newArtifact(BS, "b");
        ((AbstractArtifactBase) b).set_domainId("d1");
        artifactDao.create(b);
        ArtifactBase c = newArtifact(BS, "c");
        ((AbstractArtifactBase) c).set_domainId("d2");
        artifactDao.create(c);
        ArtifactBase a = newArtifact(BS, "a");
        ((AbstractArtifactBase) a).set_domainId("d1");
        artifactDao.create(a);
        flushAndClear();
        FindCommand command = new FindCommand(BS);
        command.setOrder(new ByPropertyArtifactOrderer("name", ASCENDING));
        assertEquals(asList("a", "b", "c"), names(command));
        command.setOrder(new ByPropertyArtifactOrderer("name", DESCENDING));
        assertEquals(asList("c", "b", "a"), names(command));
        // Domain ascending first, then name descending within a domain: d1 gives b, a, and d2
        // gives c.
        command.setOrder(new ComposedArtifactOrderer(new ByPropertyArtifactOrderer("_domainId", ASCENDING),
                new ByPropertyArtifactOrderer("name", DESCENDING)));
        assertEquals(asList("b", "a", "c"), names(command));
        // Pagination(0, 2) takes two results from the first position: b, a.
        command.setPaging(new Pagination(0, 2));
        assertEquals(asList("b", "a"), names(command));
        // paged without an order: by id, i.e. in creation order
        command.setOrder(null);
        // Creation order is b, c, a; skipping one and taking two gives c, a.
        command.setPaging(new Pagination(1, 2));
        assertEquals(asList("c", "a"), names(command));
        // ties broken by id when paging
        command.setOrder(new ByPropertyArtifactOrderer("_domainId", ASCENDING));
        // b and a tie on d1, and the id puts b, created first, ahead of a.
        command.setPaging(new Pagination(0, 2));
        assertEquals(asList("b", "a"), names(command));
    }

    @Test(expected = IllegalArgumentException.class)
    public void rejectsOrderThatIsNoPropertyPath() {
        FindCommand command = new FindCommand(BS);
        // A name holding a comma, a direction and an alias path is not a property path, so find
        // refuses it with IllegalArgumentException.
        command.setOrder(new ByPropertyArtifactOrderer("name desc, _$a.id", ASCENDING));
        artifactDao.find(command);
    }

    @Test
    public void selectsPropertiesAndFillsLongValues() {
        ArtifactBase rich = createRich();
        FindCommand command = command(BS, pf("name", EQ, "Rich"));
        // simple properties only: still whole entities, since the basic properties hold description
        command.setArtifactPartSelector(new ArtifactPartSelector("name"));
        List<ArtifactBase> found = artifactDao.find(command);
        assertEquals(1, found.size());
        assertEquals(rich.get_uuid(), found.get(0).get_uuid());
        assertEquals(rich.getDescription(), found.get(0).getDescription());
        // Properties outside the selection are left uninitialized on the returned artifact.
        assertFalse(found.get(0).isPropertyInitialized("keywords"));
        assertFalse(found.get(0).isPropertyInitialized("r_specification"));
        // Selecting the multi-valued keywords and the long r_specification returns both in full,
        // and description is still present.
        command.setArtifactPartSelector(new ArtifactPartSelector("keywords", "r_specification"));
        found = artifactDao.find(command);
        assertEquals(1, found.size());
        assertEquals(rich.getProperty("keywords"), found.get(0).getProperty("keywords"));
        assertEquals(rich.getProperty("r_specification"), found.get(0).getProperty("r_specification"));
        assertEquals(rich.getDescription(), found.get(0).getDescription());
    }

    @Test
    public void appliesTheCallersAccessCondition() {
        SecurityContext.setCurrent(new SecurityContext("Alice"));
        create(BS, "Mine");
        SecurityContext.setCurrent(new SecurityContext("bob"));
        createAll(BS, "Theirs");
        // Mine belongs to Alice, so under bob only Theirs is found.
        assertEquals(asList("Theirs"), find(BS, null));
        SecurityContext.setCurrent(new SecurityContext("ALICE"));
        // The owner check ignores case: ALICE sees what Alice created.
        assertEquals(asList("Mine"), find(BS, pf("name", LIKE, "%")));
        SecurityContext.setCurrent(null);
        // With no context set, no owner condition applies and both artifacts are found.
        assertEquals(asList("Mine", "Theirs"), find(BS, null));
    }

    @Test
    public void limitsToModelDomainAndType() {
        ArtifactBase service = newArtifact(BS, "Shop");
        ((AbstractArtifactBase) service).set_domainId("d1");
        artifactDao.create(service);
        create("contact", "Shop");
        createAll("taxonomy", "Shop");
        // artifactBase covers every type. ONLY_SYSTEM_MODEL keeps taxonomy, NO_SYSTEM_MODEL keeps
        // the other two, and a domain id narrows the result to the d1 service.
        assertEquals(asList(BS, "contact", "taxonomy"), sdmNames(new FindCommand("artifactBase")));
        FindCommand command = new FindCommand("artifactBase");
        command.setSearchSystemModel(SearchSystemModel.ONLY_SYSTEM_MODEL);
        assertEquals(asList("taxonomy"), sdmNames(command));
        command.setSearchSystemModel(SearchSystemModel.NO_SYSTEM_MODEL);
        assertEquals(asList(BS, "contact"), sdmNames(command));
        command.setDomainId("d1");
        assertEquals(asList(BS), sdmNames(command));
        command = new FindCommand("taxonomy");
        command.setSearchSystemModel(SearchSystemModel.ONLY_SYSTEM_MODEL);
        assertEquals(asList("taxonomy"), sdmNames(command));
    }

    private List<String> sdmNames(FindCommand command) {
        List<String> names = new ArrayList<String>();
        for (ArtifactBase artifact : artifactDao.find(command)) {
            names.add(artifact.get_artifactSdmName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    public void rejectsTypesOfTheWrongModel() {
        // Each case pairs a type with a scope that excludes it; find must fail with a message
        // naming the type.
        String[][] cases = {{BS, "ONLY_SYSTEM_MODEL"}, {"contact", "ONLY_SYSTEM_MODEL"},
            {"scheduledTask", "NO_SYSTEM_MODEL"}, {"taxonomy", "NO_SYSTEM_MODEL"}};
        for (String[] c : cases) {
            FindCommand command = new FindCommand(c[0]);
            command.setSearchSystemModel(SearchSystemModel.valueOf(c[1]));
            try {
                artifactDao.find(command);
                fail(c[0]);
            } catch (RepositoryPersistenceException expected) {
                assertTrue(expected.getMessage(), expected.getMessage().contains(c[0]));
            }
        }
    }

    @Test
    public void searchesHistoryAndSliceTime() {
        SecurityContext.setCurrent(new SecurityContext("Alice"));
        ArtifactBase service = create(BS, "Old");
        flushAndClear();
        SecurityContext.setCurrent(null);
        // The head row's revision timestamp marks when Old became current: a slice at that instant
        // finds it, and one a millisecond earlier does not.
        Date created = service.get_revisionTimestamp();
        // The copy in history is what the historical find returns, flagged as not the last
        // revision.
        artifactDao.copyToHistory(service.get_uuid(), null, false, false, new Date());
        flushAndClear();
        FindCommand command = command(BS, pf("name", EQ, "Old"));
        command.setHistorical(true);
        List<ArtifactBase> found = artifactDao.find(command);
        assertEquals(1, found.size());
        assertEquals(service.get_uuid(), found.get(0).get_uuid());
        assertFalse(found.get(0).is_lastRevision());
        command = new FindCommand("artifactBase");
        command.setSliceTime(created);
        assertEquals(asList("Old"), names(command));
        command.setSliceTime(new Date(created.getTime() - 1));
        assertEquals(asList(), names(command));
        command.setSliceTime(created);
        SecurityContext.setCurrent(new SecurityContext("alice"));
        // The slice query applies the owner condition as well, ignoring case: alice sees Old, bob
        // sees nothing.
        assertEquals(asList("Old"), names(command));
        SecurityContext.setCurrent(new SecurityContext("bob"));
        assertEquals(asList(), names(command));
    }
}
