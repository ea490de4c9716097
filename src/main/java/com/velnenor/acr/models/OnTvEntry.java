/*
 * Holds one program airing on a channel, with its times, episode data and category lists, on an
 * entity that also carries links. It gives entries value equality: equals checks every field and
 * hashCode mixes the same fields, so two equal entries always produce the same hash in hash-based
 * collections.
 */
package com.velnenor.acr.models;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

/**
 * Class representing the data for TV-program data on a channel
 */
public class OnTvEntry extends JsonEntityWithLinks {

    public String channelName;
    public String channelId;
    public String title;
    /**
     * Kept as long, while the matching fields on TvProgram are int.
     */
    public long start;
    public long end;
    public String productionEnd;
    public int episodeNumber;
    public int seasonNumber;
    public List<String> categories;
    public List<String> filterCategories;
    public List<String> genres;

    /**
     * Compares all fields of the entries.
     *
     * @param o The other object to compare to
     * @return If the objects have equal fields
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes exactly, rather than using instanceof, means a subclass instance never
        // equals a plain OnTvEntry.
        if (o == null || getClass() != o.getClass()) return false;

        OnTvEntry onTvEntry = (OnTvEntry) o;

        // The primitive fields are checked first and return early on the first mismatch.
        if (end != onTvEntry.end) return false;
        if (episodeNumber != onTvEntry.episodeNumber) return false;
        if (seasonNumber != onTvEntry.seasonNumber) return false;
        if (start != onTvEntry.start) return false;
        // Each reference field is compared null-safely: two nulls count as equal, while null
        // against an empty list does not. List equality also depends on element order.
        if (categories != null ? !categories.equals(onTvEntry.categories) : onTvEntry.categories != null)
            return false;
        if (channelId != null ? !channelId.equals(onTvEntry.channelId) : onTvEntry.channelId != null)
            return false;
        if (channelName != null ? !channelName.equals(onTvEntry.channelName) : onTvEntry.channelName != null)
            return false;
        if (filterCategories != null ? !filterCategories.equals(onTvEntry.filterCategories) : onTvEntry.filterCategories != null)
            return false;
        if (genres != null ? !genres.equals(onTvEntry.genres) : onTvEntry.genres != null)
            return false;
        if (productionEnd != null ? !productionEnd.equals(onTvEntry.productionEnd) : onTvEntry.productionEnd != null)
            return false;
        if (title != null ? !title.equals(onTvEntry.title) : onTvEntry.title != null)
            return false;

        return true;
    }

    /**
     * Generate hash on fields used by equals
     * @return The hash
     */
    @Override
    public int hashCode() {
        // Each field folds in with multiplier 31, and a null field adds 0.
        int result = channelName != null ? channelName.hashCode() : 0;
        result = 31 * result + (channelId != null ? channelId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Casting the long keeps only its low 32 bits, so start 4294967296 hashes like 0. Equal
        // entries still hash alike, because equals compares the full values.
        result = 31 * result + (int) start;
        result = 31 * result + (int) end;
        result = 31 * result + (productionEnd != null ? productionEnd.hashCode() : 0);
        result = 31 * result + episodeNumber;
        result = 31 * result + seasonNumber;
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + (filterCategories != null ? filterCategories.hashCode() : 0);
        result = 31 * result + (genres != null ? genres.hashCode() : 0);
        return result;
    }
}
