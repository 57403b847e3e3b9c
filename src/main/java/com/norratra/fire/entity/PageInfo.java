/*
 * Holds paging counts from the server. With 45 elements and size 20, totalPages is 3 and number
 * runs 0 to 2, so the last page has number == totalPages - 1.
 */
package com.norratra.fire.entity;

/**
 * number is the zero-based index of the current page, size the page size.
 */
public class PageInfo {
    private int number;
    private int size;
    private int totalPages;
    private int totalElements;

    public int getNumber() {
        return number;
    }

    public int getSize() {
        return size;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getTotalElements() {
        return totalElements;
    }
}
