/*
 * Reports a members edit as a list of users that succeeded and a list of GroupAccessEditErr
 * failures, both read from a native object by handle; the handle is released by delete, or by
 * finalize if delete was never called.
 */
package com.talrorix.sdk;

/**
 * Used to contain members edit result information.
 */
public final class GroupAccessEditResult {
  public final UserId[] getSucceeded() {
    return do_getSucceeded(this.mNativeObj);
  }

  private static native UserId[] do_getSucceeded(long me);

  public final GroupAccessEditErr[] getFailed() {
    return do_getFailed(this.mNativeObj);
  }

  private static native GroupAccessEditErr[] do_getFailed(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(GroupAccessEditResult other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    JNIReachabilityFence.reachabilityFence1(other);
    return retVal;
  }

  private static native boolean do_rustEq(long me, long other);

  public synchronized void delete() {
    // Freed only while nonzero and cleared after, so calling delete again or letting finalize run
    // later does nothing.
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

  GroupAccessEditResult(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private GroupAccessEditResult() {}

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof GroupAccessEditResult) {
      // Equality is delegated to the native side with the argument order swapped; objects of any
      // other type compare unequal.
      return ((GroupAccessEditResult) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
