/*
 * Immutable page descriptor holding a 1-based index and a size of at least 1. The private
 * constructor checks both values, and page(int) and size(int) are the only ways to build one, so
 * every instance is valid. The repository skips (index - 1) * size records and returns at most
 * size of them.
 */
package com.rennoto.palatable.persistence;

import java.util.Objects;

/**
 * Value object representing a paged subset of a collection of results.
 */
public final class Page {

    private final int size;
    private final int index;

    /**
     * Rejects zero and negative values, so an index of 0 or a size of 0 throws
     * IllegalArgumentException.
     */
    private Page(int index, int size) {
        if (index < 1) {
            throw new IllegalArgumentException("page index must be greater than 0");
        }
        if (size < 1) {
            throw new IllegalArgumentException("page size must be greater than 0");
        }
        this.size = size;
        this.index = index;
    }

    public int size() {
        return size;
    }

    public int index() {
        return index;
    }

    /**
     * Returns a new page with the same index and the given size, leaving this one unchanged;
     * page(3).size(20) selects records 41 to 60.
     */
    public Page size(int size) {
        return new Page(index, size);
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Page) {
            Page that = (Page) other;
            return index() == that.index() && size() == that.size();
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(size, index);
    }

    @Override
    public String toString() {
        return "Page{size=" + size + ", index=" + index + '}';
    }

    /**
     * Starts with size 1, so page(5) alone covers only the fifth record until size(int) is
     * chained.
     */
    public static Page page(int index) {
        return new Page(index, 1);
    }
}
