/*
 * Exposes a native public key through the pointer in mNativeObj; asBytes, hashCode and equals each
 * pass it to a native call, and equality compares key values, not Java identity. delete, called
 * directly or from finalize, frees the native key once.
 */
package com.talrorix.sdk;

/**
 * A public key, such as a group's master public key.
 */
public final class PublicKey {
  public final byte[] asBytes() {
    return do_asBytes(this.mNativeObj);
  }

  private static native byte[] do_asBytes(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(PublicKey other) {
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
    try {
      delete();
    } finally {
      super.finalize();
    }
  }

  private static native void do_delete(long me);

  long mNativeObj;

  PublicKey(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  private PublicKey() {}

  /**
   * Delegates to the argument's rustEq with this as other, so the native side decides equality by
   * comparing the two pointed-to keys.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof PublicKey) {
      return ((PublicKey) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
