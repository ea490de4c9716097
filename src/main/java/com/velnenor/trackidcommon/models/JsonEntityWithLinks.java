/*
 * Gives JSON models a list of Link objects and helpers that pick links out of it. Most getters
 * call getLinkWithRel with one rel constant and return the first link whose rel equals it. The
 * media getters first filter by type prefix through getLinksWithType, then by rel, and parse the
 * href as a Uri. The two image-size helpers rewrite the href of the Link stored in the list, so
 * the change persists. Every derived getter carries @JsonIgnore, so Jackson serializes only the
 * links list and not their results.
 */
package com.velnenor.trackidcommon.models;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

public abstract class JsonEntityWithLinks extends JsonEntity {

    /**
     * The IMAGE_SIZE_* values suit the imageSize argument of getLinkWithRelSetImageSize and
     * getImageLinkWithSize.
     */
    public static final String REL_TYPE_IDENTIFIERS = "identifiers";
    public static final String REL_TYPE_RATING = "rating";
    public static final String REL_TYPE_REGION = "region";
    public static final String IMAGE_SIZE_THUMB = "thumb";
    public static final String IMAGE_SIZE_SMALL = "small";
    public static final String IMAGE_SIZE_MEDIUM = "medium";
    public static final String IMAGE_SIZE_LARGE = "large";
    public static final String IMAGE_SIZE_XLARGE = "xlarge";

    /**
     * Pieces used to append an image query parameter, or to replace a trailing {?size} template,
     * in an href.
     */
    private static final String URL_PARAMETER_START = "?";
    private static final String URL_PARAMETER_SEPARATOR = "&";
    private static final String URL_IMAGE_PARAMETER = "image=";
    private static final String URL_IMAGE_SIZE_PARAMETER = "{?size}";

    private static final String RELTYPE_FULL = "full";
    private static final String RELTYPE_MUSIC = "music";
    private static final String RELTYPE_VIDEO = "video";
    private static final String RELTYPE_SHARE = "share";
    private static final String RELTYPE_SOUNDTRACK = "soundtracks";
    private static final String RELTYPE_IMAGE_GENRE = "image.genre";
    private static final String RELTYPE_IMAGE = "image";

    /**
     * Matched with startsWith in getLinksWithType, so a link type that extends one of these
     * strings also matches.
     */
    private static final String TYPE_SPOTIFY = "application/com.sony.acr.audio.spotify";
    private static final String TYPE_MUSIC_UNLIMITED =
            "application/com.sony.acr.audio.musicunlimited";
    private static final String TYPE_YOUTUBE = "application/com.sony.acr.video.youtube";

    private static final String REL_TYPE_PROVIDER = "provider";
    private static final String REL_TYPE_PROVIDER_CHANNEL = "provider.channel";
    private static final String REL_TYPE_NOW = "provider.grid.now";
    private static final String REL_TYPE_CHANNEL = "channel";
    private static final String REL_TYPE_TARGET = "target";
    private static final String REL_TYPE_TRAILER = "trailer";
    private static final String REL_TYPE_SELF = "self";
    private static final String REL_TYPE_KADOKAWA = "promotional.kadokawa";
    private static final String REL_TYPE_EXTERNAL = "external";
    private static final String REL_TYPE_ACTIVITIES = "activities";

    /**
     * Starts as an empty list, so lookups on an entity without links return null or empty results;
     * setLinks may still store null, which is why both loops over links check for it first.
     */
    private List<Link> links = new ArrayList<>();

    public List<Link> getLinks() {
        return links;
    }

    public void setLinks(List<Link> links) {
        this.links = links;
    }

    /**
     * This method can be used when the rel type of the needed link can be one of a list.
     * The first link with one of the provided types will be returned.
     *
     * @param rels The type that the requested link should have.
     * @return The link with the specified type.
     */
    @JsonIgnore
    public Link getLinkWithRel(String... rels) {
        // The outer loop runs over links, so list order wins over argument order: with links
        // [image.genre, image] and rels ("image", "image.genre"), the image.genre link is
        // returned. No rels or no match gives null.
        if (links != null) {
            for (Link link : links) {
                for (String rel : rels) {
                    if (rel.equals(link.rel)) {
                        return link;
                    }
                }
            }
        }
        return null;
    }

    /**
     * This method can be used when the rel type of the needed link can be one of a list.
     * The first link with one of the provided types will be returned, including a given
     * image size.
     *
     * @param imageSize the size that the Image should use.
     * @param rels      The type that the requested link should have.
     * @return The link with the specified type.
     */
    @JsonIgnore
    public Link getLinkWithRelSetImageSize(String imageSize, String... rels) {
        // Unlike getImageLinkWithSize, this returns null rather than the bare link when imageSize
        // is empty or the found link has no href.
        Link linkToReturn = getLinkWithRel(rels);
        // check if link and href are all not null
        if (!TextUtils.isEmpty(imageSize) && linkToReturn != null
                && !TextUtils.isEmpty(linkToReturn.href)) {
            StringBuilder correctLink = new StringBuilder();
            correctLink.append(linkToReturn.href);
            // check if linkToReturn already has a question param
            if (linkToReturn.href.contains(URL_PARAMETER_START)) {
                correctLink.append(URL_PARAMETER_SEPARATOR);
            } else {
                correctLink.append(URL_PARAMETER_START);
            }
            correctLink.append(URL_IMAGE_PARAMETER).append(imageSize);
            // Writes into the Link held in links, so later lookups see the new href and a second
            // call appends another image parameter.
            linkToReturn.href = correctLink.toString();
        } else {
            linkToReturn = null;
        }
        return linkToReturn;
    }

    @JsonIgnore
    public List<Link> getLinksWithType(String... types) {
        // Each matching (link, type) pair adds the link, so a link whose type starts with two of
        // the given prefixes appears twice; no types or no links yields an empty list, never null.
        List<Link> linksToReturn = new ArrayList<Link>();
        if (links != null) {
            for (Link link : links) {
                for (String type : types) {
                    if (!TextUtils.isEmpty(link.type) && link.type.startsWith(type)) {
                        linksToReturn.add(link);
                    }
                }
            }
        }
        return linksToReturn;
    }

    @JsonIgnore
    public Link getImageLink() {
        // Falls back to the image.genre rel only when no link has rel image.
        Link link = getLinkWithRel(RELTYPE_IMAGE);
        if (link == null) {
            link = getLinkWithRel(RELTYPE_IMAGE_GENRE);
        }
        return link;
    }

    @JsonIgnore
    public Link getImageLinkWithSize(String imageSize) {
        Link linkToReturn = getImageLink();
        // check if link and href are all not null
        if (!TextUtils.isEmpty(imageSize) && linkToReturn != null
                && !TextUtils.isEmpty(linkToReturn.href)) {

            // Only an href ending in the {?size} template is changed; otherwise, or when imageSize
            // or href is empty, the image link comes back as is. Example: "/art{?size}" with
            // "large" becomes "/art?large".
            if (linkToReturn.href.endsWith(URL_IMAGE_SIZE_PARAMETER)) {
                String correctLink = linkToReturn.href.substring(0, linkToReturn.href.length() -
                        URL_IMAGE_SIZE_PARAMETER.length());
                correctLink += URL_PARAMETER_START + imageSize;
                // This rewrites the stored Link, so a second call finds no template and leaves the
                // href alone.
                linkToReturn.href = correctLink;
            }
        }
        return linkToReturn;
    }

    @JsonIgnore
    public Link getFullLink() {
        return getLinkWithRel(RELTYPE_FULL);
    }

    @JsonIgnore
    public Link getProviderLink() {
        return getLinkWithRel(REL_TYPE_PROVIDER);
    }

    @JsonIgnore
    public Link getProviderChannelsLink() {
        return getLinkWithRel(REL_TYPE_PROVIDER_CHANNEL);
    }

    @JsonIgnore
    public Link getSoundtrackLink() {
        return getLinkWithRel(RELTYPE_SOUNDTRACK);
    }

    @JsonIgnore
    public Link getActvitiesLink() {
        return getLinkWithRel(REL_TYPE_ACTIVITIES);
    }

    @JsonIgnore
    public Uri getSpotifyUri() {
        // all links with the spotify type
        List<Link> spotifyStuff = getLinksWithType(TYPE_SPOTIFY);

        if (spotifyStuff != null) {
            for (Link link : spotifyStuff) {
                // Among links whose type starts with TYPE_SPOTIFY, the first with rel music and a
                // non-null href is parsed; a link of that type with another rel is skipped, and
                // null means none qualify.
                if (link != null && link.rel != null && RELTYPE_MUSIC.equals(link.rel) &&
                        link.href != null) {
                    return Uri.parse(link.href);
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public Uri getMusicUnlimitedUri() {
        // all links with the music unlimited type
        List<Link> musicUnlimitedStuff = getLinksWithType(TYPE_MUSIC_UNLIMITED);

        if (musicUnlimitedStuff != null) {
            for (Link link : musicUnlimitedStuff) {
                // Same selection as getSpotifyUri, against the TYPE_MUSIC_UNLIMITED prefix.
                if (link != null && link.rel != null && RELTYPE_MUSIC.equals(link.rel) &&
                        link.href !=null) {
                    return Uri.parse(link.href);
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public Uri getYouTubeUri() {
        List<Link> youTubeStuff = getLinksWithType(TYPE_YOUTUBE);
        if (youTubeStuff != null) {
            for (Link link : youTubeStuff) {
                // Here the required rel is video rather than music.
                if (link != null && link.rel != null && RELTYPE_VIDEO.equals(link.rel) &&
                        link.href != null) {
                    return Uri.parse(link.href);
                }
            }
        }
        return null;
    }

    @JsonIgnore
    public Uri getShareUri() {
        // Only the first share link is checked; if its href is null the result is null even when a
        // later share link has an href.
        Link link = getLinkWithRel(RELTYPE_SHARE);
        if (link != null && link.href != null) {
            return Uri.parse(link.href);
        }
        return null;
    }

    @JsonIgnore
    public Link getRegionLink() {
        return getLinkWithRel(REL_TYPE_REGION);
    }

    @JsonIgnore
    public Link getNowLink() {
        return getLinkWithRel(REL_TYPE_NOW);
    }

    @JsonIgnore
    public Link getChannelLink() {
        return getLinkWithRel(REL_TYPE_CHANNEL);
    }

    @JsonIgnore
    public Link getTargetLink() {
        return getLinkWithRel(REL_TYPE_TARGET);
    }

    @JsonIgnore
    public Link getTrailerLinks() {
        // Returns only the first link with rel trailer, not a list.
        return getLinkWithRel(REL_TYPE_TRAILER);
    }

    @JsonIgnore
    public Link getSelfLink() {
        return getLinkWithRel(REL_TYPE_SELF);
    }

    @JsonIgnore
    public Link getRatingLink() {
        return getLinkWithRel(REL_TYPE_RATING);
    }

    @JsonIgnore
    public Link getIdentifiersLink() {
        return getLinkWithRel(REL_TYPE_IDENTIFIERS);
    }

    @JsonIgnore
    public Link getKadokawaLink() {
        return getLinkWithRel(REL_TYPE_KADOKAWA);
    }

    @JsonIgnore
    public Link getExternalLink() {
        return getLinkWithRel(REL_TYPE_EXTERNAL);
    }
}
