/*
 * Wraps a native duration behind the long handle mNativeObj: the static factories obtain a new
 * handle, every getter plus hashCode and equals pass it to native functions, and delete releases
 * it once, with finalize as a fallback.
 */
package com.talrorix.sdk;

/**
 * Container for duration in seconds and milliseconds.
 */
public final class Duration {
  public static Duration fromMillis(long millis) {
    // The returned Duration owns the new handle, so only its delete or its finalizer frees it.
    return new Duration(InternalPointerMarker.RAW_PTR, do_fromMillis(millis));
  }

  private static native long do_fromMillis(long millis);

  public static Duration fromSecs(long secs) {
    return new Duration(InternalPointerMarker.RAW_PTR, do_fromSecs(secs));
  }

  private static native long do_fromSecs(long secs);

  public final long getMillis() {
    return do_getMillis(this.mNativeObj);
  }

  private static native long do_getMillis(long me);

  public final long getSecs() {
    return do_getSecs(this.mNativeObj);
  }

  private static native long do_getSecs(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(Duration other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(other);
    return retVal;
  }

  private static native boolean do_rustEq(long me, long other);

  public synchronized void delete() {
    // Zero marks a released handle, so later calls, including the one from finalize, do nothing.
    if (this.mNativeObj != 0) {
      do_delete(this.mNativeObj);
      this.mNativeObj = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      delete();
    } finally {
      super.finalize();
    }
  }

  private static native void do_delete(long me);

  long mNativeObj;

  Duration(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private Duration() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Duration) {
      // The arguments are swapped, so obj.rustEq(this) compares the two handles natively; a null
      // or non-Duration obj fails instanceof and yields false.
      return ((Duration) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
