package com.velnenor.flix.debug;

/**
 * A class containing different configuration flags that effects how Flix is compiled and behaves.
 */
public class FlixConfiguration {

    /**
     * Global flag that enables or disables different debugging features of Flix.
     */
    public static final boolean DEBUG_ENABLED = false;

    /**
     * If components should be prepared for drawing automatically when running the update pass or not.
     */
    public static final boolean AUTO_PREPARE_COMPONENTS_FOR_DRAWING = false;
}
