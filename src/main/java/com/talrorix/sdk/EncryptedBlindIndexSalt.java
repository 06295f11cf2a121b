/*
 * Holds two byte arrays in a native object reached through mNativeObj: the public constructor
 * hands both arrays to native init, the getters read them back by handle, and delete frees the
 * native side once.
 */
package com.talrorix.sdk;

public final class EncryptedBlindIndexSalt {

  public EncryptedBlindIndexSalt(byte[] encryptedDeks, byte[] encryptedSaltBytes) {
    // Unlike the package-private constructor, this one allocates the native object itself, so the
    // Java instance owns it from the start.
    this.mNativeObj = init(encryptedDeks, encryptedSaltBytes);
  }

  private static native long init(byte[] encryptedDeks, byte[] encryptedSaltBytes);

  public final byte[] getEncryptedDeks() {
    return do_getEncryptedDeks(this.mNativeObj);
  }

  private static native byte[] do_getEncryptedDeks(long me);

  public final byte[] getEncryptedSaltBytes() {
    return do_getEncryptedSaltBytes(this.mNativeObj);
  }

  private static native byte[] do_getEncryptedSaltBytes(long me);

  @Override
  public final int hashCode() {
    return do_hashCode(this.mNativeObj);
  }

  private static native int do_hashCode(long me);

  private final boolean rustEq(EncryptedBlindIndexSalt other) {
    boolean retVal = do_rustEq(this.mNativeObj, other.mNativeObj);
    // Keeps other reachable until do_rustEq returns, so its finalizer cannot free the handle being
    // compared.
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

  /**
   * Zero after delete; the getters still pass it unchanged to native code.
   */
  long mNativeObj;

  EncryptedBlindIndexSalt(InternalPointerMarker marker, long ptr) {
    assert marker == InternalPointerMarker.RAW_PTR;
    this.mNativeObj = ptr;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof EncryptedBlindIndexSalt) {
      return ((EncryptedBlindIndexSalt) obj).rustEq(this);
    } else {
      return false;
    }
  }
}
