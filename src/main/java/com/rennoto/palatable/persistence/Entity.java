/*
 * Immutable pairing of a payload with the id of its stored record, as returned by saves and finds.
 */
package com.rennoto.palatable.persistence;

/**
 * Value object pairing a payload with the identity of its persisted record.
 *
 * @param <Payload> the payload datatype
 * @param <Id>      the record identity type
 */
public final class Entity<Payload, Id> {

    private final Payload payload;
    private final Id id;

    private Entity(Payload payload, Id id) {
        this.payload = payload;
        this.id = id;
    }

    public Payload get() {
        return payload;
    }

    public Id id() {
        return id;
    }

    /**
     * This is the only way to build an Entity, since the constructor is private; both values are
     * kept as given, null included.
     */
    public static <Payload, Id> Entity<Payload, Id> entity(Payload payload, Id id) {
        return new Entity<>(payload, id);
    }
}
