/*
 * Wraps a native boolean held through the pointer in mNativeObj, which the getter, hashCode and
 * equals pass to native calls. Package code builds instances from a raw pointer, and delete,
 * directly or via finalize, frees it once.
 */
package com.talrorix.sdk;

/**
 * A boolean that an optional result may leave out; absent ones are an empty Optional.
 */
public final class NullableBoolean {
  public final boolean getBoolean() {
    return do_getBoolean(this.mNativeObj);
  }

  private static native boolean do_getBoolean(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  /**
   * The fence keeps other, and so its pointer, alive until do_rustEq returns.
   */
  private final boolean rustEq(NullableBoolean other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(other);
    return retVal;
  }

  private static native boolean do_rustEq(long me, long other);

  /**
   * Zeroing under the lock makes a repeat or finalizer call do nothing.
   */
  public synchronized void delete() {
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

  NullableBoolean(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private NullableBoolean() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof NullableBoolean) {
      return ((NullableBoolean) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
