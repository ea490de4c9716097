package com.velnenor.flix.debug;

/**
 * Frame rate counter that a SceneView can be given for debugging.
 */
public class FpsCounter {
}
