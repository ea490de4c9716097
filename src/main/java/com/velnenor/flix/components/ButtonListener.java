package com.velnenor.flix.components;

/**
 * Listener for the touch states of a {@link Button}. Positions are in the button's own
 * coordinates, where (0, 0) is its top-left corner.
 */
public interface ButtonListener {

    void onPress(Button button, float x, float y);

    void onRelease(Button button, float x, float y);

    void onClick(Button button, float x, float y);

    void onLongPress(Button button, float x, float y);

    void onDrag(Button button, float x, float y);

    void onHoverEnter(Button button);

    void onHoverExit(Button button);
}
