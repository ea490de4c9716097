/*
 * One page of a contributor's filmography: the works plus paging data; the page getters delegate
 * to paging and throw NullPointerException when it is absent.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntity;
import com.velnenor.trackidcommon.models.Paging;

import java.util.List;

public class Filmography extends JsonEntity {

    public List<Work> filmography;
    public Paging paging;

    public List<Work> getWorks() {
        return filmography;
    }

    public int getPage() {
        return paging.getPage();
    }

    public int getPages() {
        return paging.getPages();
    }

    public int getPageSize() {
        return paging.getPageSize();
    }
}
