package com.velnenor.trackidcommon.models;

/**
 * Paging block of a listing: the current page, the number of pages and the page size.
 */
public class Paging extends JsonEntity {
    public int page;
    public int pages;
    public int pageSize;

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getPageSize() {
        return pageSize;
    }
}
