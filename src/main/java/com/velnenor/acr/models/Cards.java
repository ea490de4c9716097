package com.velnenor.acr.models;

import android.net.Uri;

import com.velnenor.trackidcommon.models.JsonEntityWithLinks;
import com.velnenor.trackidcommon.models.Link;
import com.velnenor.trackidcommon.util.VolleyDownloader;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnore;

/**
 * Representation of cards from the API, contains links to Card objects.
 */
public class Cards extends JsonEntityWithLinks {

    /**
     * Acquires the number of cards available, should only be executed when this object has links,
     * i.e right after a card list has been downloaded from the API.
     * 
     * @return the number of card links, or 0 if this object has no links
     */
    @JsonIgnore
    public int getNumberOfCards() {
        // Counts only links of the card media type, and gives 0 when there are no links at all.
        return getLinks() != null ? getLinksWithType("application/com.sony.acr.card").size() : 0;
    }

    /**
     * Fetches the list of available cards from a Uri
     * 
     * @param uri the card uri to fetch
     * @return a Cards object
     */
    @JsonIgnore
    public static Cards fetchCardList(Uri uri) {
        // Returns the parsed list directly; the caller waits for the download.
        VolleyDownloader<Cards> helper = new VolleyDownloader<Cards>();
        return helper.getObjectAndBlock(uri.toString(), Cards.class);
    }

    /**
     * Execute after a call to {@link Cards#fetchCardList(Uri)} to download a single card.
     * 
     * @param requestedCardIndex index of the card that is requested
     * @return the {@link Card} that is requested
     * @throws ArrayIndexOutOfBoundsException if there is no card link for the requested index
     */
    @JsonIgnore
    public Card getCard(int requestedCardIndex) {
        // The index counts card-type links only, the same list getNumberOfCards() measures.
        List<Link> cards = getLinksWithType("application/com.sony.acr.card");

        // Valid indexes run from 0 to getNumberOfCards() - 1.
        if (cards.size() <= requestedCardIndex) {
            throw new ArrayIndexOutOfBoundsException(
                    "Requested a cards link for index " + requestedCardIndex
                            + ", but the requested index was out of bounds. The number of cards available is "
                            + cards.size());
        }
        VolleyDownloader<Card> helper = new VolleyDownloader<Card>();
        // Each call starts a new download; nothing is cached between calls.
        return helper.getObjectAndBlock(cards.get(requestedCardIndex).href, Card.class);
    }

}
