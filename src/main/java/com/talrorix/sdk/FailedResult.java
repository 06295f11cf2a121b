/*
 * Exposes per-user and per-group failures held in a native object: getUsers and getGroups each
 * return an array built by native code, isEmpty is answered natively, and the handle is freed by
 * delete or, failing that, by finalize.
 */
package com.talrorix.sdk;

/**
 * Used to contain user and group failure information.
 */
public final class FailedResult {
  public final UserAccessErr[] getUsers() {
    return do_getUsers(this.mNativeObj);
  }

  private static native UserAccessErr[] do_getUsers(long me);

  public final GroupAccessErr[] getGroups() {
    return do_getGroups(this.mNativeObj);
  }

  private static native GroupAccessErr[] do_getGroups(long me);

  public final boolean isEmpty() {
    // Asks the native side directly rather than building the two arrays and checking their
    // lengths.
    return do_isEmpty(this.mNativeObj);
  }

  private static native boolean do_isEmpty(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(FailedResult other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(other);
    return retVal;
  }

  private static native boolean do_rustEq(long me, long other);

  public synchronized void delete() {
    if (this.mNativeObj != 0) {
      do_delete(this.mNativeObj);
      this.mNativeObj = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable {
    // delete runs inside try so that super.finalize still runs if freeing the native handle
    // throws.
    try {
      delete();
    } finally {
      super.finalize();
    }
  }

  private static native void do_delete(long me);

  long mNativeObj;

  FailedResult(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private FailedResult() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof FailedResult) {
      // A null obj fails the instanceof check and returns false without touching native code.
      return ((FailedResult) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
