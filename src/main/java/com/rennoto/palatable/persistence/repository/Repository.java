package com.rennoto.palatable.persistence.repository;

import com.rennoto.palatable.persistence.Entity;
import com.rennoto.palatable.persistence.Page;

import java.util.Optional;

/**
 * <p>Stripped-down interface defining behaviors of basic repository implementations. The type parameterizations
 * allow for implementations backed by persistence technologies other than MongoDB.</p>
 * <p>
 * <p>The <code>Payload</code> type is an in-memory representation of the deserialized persistent objects.</p>
 * <p>
 * <p>The <code>Id</code> datatype should represent a uniquely identifying identity or primary key associated with
 * the underlying records.</p>
 * <p>
 * <p>The <code>Query</code> type corresponds to a query format expected by the possibly-complex technology backing the
 * repository. For example, a SQL-based repository might use a compiled SQL string to query an RDBMS.</p>
 *
 * @param <Payload> the deserialized result datatype
 * @param <Id>      the record identity type
 * @param <Query>   the query datatype
 */
public interface Repository<Payload, Id, Query> {

    /**
     * Returns the first applicable persisted entity, per the underlying storage technology's implementation, or
     * {@link Optional#empty()} if no such entity exists.
     *
     * @return the first persisted entity, or {@link Optional#empty()}
     */
    Optional<Entity<Payload, Id>> findOne();

    /**
     * Returns the first persisted entity that matches the provided <code>query</code> or {@link Optional#empty()}.
     *
     * @param query the query object
     * @return the queried persisted entity, or {@link Optional#empty()}
     */
    Optional<Entity<Payload, Id>> findOne(Query query);

    /**
     * Returns all entities defined in the underlying persisted database for this repository.
     *
     * @return the persisted entities
     */
    Iterable<Entity<Payload, Id>> find();

    /**
     * Returns all entities that match the provided <code>query</code>.
     *
     * @param query the query object
     * @return the queried persisted entities
     */
    Iterable<Entity<Payload, Id>> find(Query query);

    /**
     * Returns all entities defined in the underlying persisted database for this repository within the defined
     * {@link Page}.
     *
     * @param page the page representation
     * @return the persisted entities
     */
    Iterable<Entity<Payload, Id>> find(Page page);

    /**
     * Returns all entities that match the provided <code>query</code> within the defined {@link Page}.
     *
     * @param query the query object
     * @param page the page representation
     * @return the queried persisted entities
     */
    Iterable<Entity<Payload, Id>> find(Query query, Page page);

    /**
     * Persists the provided <code>payload</code> with a generated identity value.
     *
     * @param payload the payload value
     * @return the persisted entity
     */
    Entity<Payload, Id> save(Payload payload);

    /**
     * Persists the entity in the database with a defined identity value.
     *
     * @param entity the entity value
     * @return the persisted entity
     */
    Entity<Payload, Id> save(Entity<Payload, Id> entity);
}
