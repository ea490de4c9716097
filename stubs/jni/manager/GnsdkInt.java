package jni.manager;

/**
 * Stand-in for the recognition SDK's native int out-parameter: one int in a one-element array.
 */
public class GnsdkInt {

    public int[] _int = new int[1];
}
