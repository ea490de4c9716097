/*
 * Card models one card from the API and ties it to a layout resource through its type string.
 * Type, title and data list are reached through getters and setters, while layout and
 * epochExpiration take part only in equality, hashing and the error message. getLayoutId maps the
 * two known types, toprated and genre, to one shared layout and throws UnknownCardException for
 * any other type. Cards.getCard downloads instances of this class.
 */
package com.velnenor.acr.models;

import com.velnenor.acr.R;
import com.velnenor.trackidcommon.models.JsonEntityWithLinks;

import java.util.List;

/**
 * Representation of a card from the API
 */
public class Card extends JsonEntityWithLinks {

    public String layout;

    private static final String TOPRATED_CARD = "card.movie.toprated";

    private static final String GENRE_CARD = "card.movie.genre";

    /**
     * Type of card, i.e card.movie.genre or card.movie.toprated for example
     */
    private String typeOfCard;

    /**
     * Title that starts the card
     */
    private String title;

    /**
     * Data array that should be filled in
     */
    private List<CardObjectData> data;

    private long epochExpiration;

    public Card() {
    }

    public String getTypeOfCard() {
        return typeOfCard;
    }

    public void setTypeOfCard(String typeOfCard) {
        this.typeOfCard = typeOfCard;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<CardObjectData> getdata() {
        return data;
    }

    public void setData(List<CardObjectData> data) {
        this.data = data;
    }

    /**
     * Acquire the layout identifier to use with this object
     * 
     * @return the layout identifier to use with this data object
     * @throws UnknownCardException
     */
    public int getLayoutId() throws UnknownCardException {
        // typeOfCard must be set before this call, because a null type makes equals throw
        // NullPointerException instead of UnknownCardException.
        if (this.typeOfCard.equals(TOPRATED_CARD) || this.typeOfCard.equals(GENRE_CARD)) {
            return R.layout.card_movie_genre_top_rated;
        }

        // Any other type ends here; the message names both the type and the layout field, which
        // may print as null.
        throw new UnknownCardException("Unknown card layout type, the type was: " + this.typeOfCard
                + " with " + layout);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Card card = (Card)o;

        // Equality checks all five fields, the primitive first; an object field counts as equal
        // when both sides are null.
        if (epochExpiration != card.epochExpiration)
            return false;
        if (data != null ? !data.equals(card.data) : card.data != null)
            return false;
        if (layout != null ? !layout.equals(card.layout) : card.layout != null)
            return false;
        if (title != null ? !title.equals(card.title) : card.title != null)
            return false;
        if (typeOfCard != null ? !typeOfCard.equals(card.typeOfCard) : card.typeOfCard != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, multiplying by 31 at each step, so
        // equal cards give equal hashes.
        int result = typeOfCard != null ? typeOfCard.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        // Folds the 64-bit value into 32 bits by XOR of its high and low halves, e.g. 0x100000001
        // gives 0.
        result = 31 * result + (int)(epochExpiration ^ (epochExpiration >>> 32));
        result = 31 * result + (layout != null ? layout.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    /**
     * A checked exception, so every caller of getLayoutId must catch or declare it.
     */
    public static class UnknownCardException extends Exception {
        private static final long serialVersionUID = 1L;

        public UnknownCardException(String message) {
            super(message);
        }
    }
}
