package jni.manager;

/**
 * Stand-in for the recognition SDK's native handle (the JNI layer is a native library that no
 * registry serves). A handle is the bytes the stand-in's "native" side hands out: a query id, a
 * serialized user, or the plain text of metadata records.
 */
public class GnsdkHandle {

    public byte[] blob;

    public GnsdkHandle() {
    }

    public GnsdkHandle(byte[] blob) {
        this.blob = blob;
    }

    public void setBytes(byte[] bytes) {
        blob = bytes;
    }
}
