/*
 * Checks the value wrappers without any group calls. It covers Duration unit conversion and
 * equality, the messages that validation gives for blank strings, that EncryptedBlindIndexSalt
 * keeps its own copy of the bytes, and that GroupCreateOpts equality covers every field.
 */
package com.talrorix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.BeforeClass;
import org.junit.Test;

public class WrapperTest {
  @BeforeClass
  public static void load() {
    System.loadLibrary("talrorix");
  }

  @Test
  public void durationsKeepBothUnits() {
    Duration twoSecs = Duration.fromSecs(2);
    assertEquals(2000, twoSecs.getMillis());
    // Converting 1999 ms to seconds truncates to 1 rather than rounding to 2.
    assertEquals(1, Duration.fromMillis(1999).getSecs());
    assertEquals(Duration.fromMillis(2000), twoSecs);
    assertEquals(Duration.fromMillis(2000).hashCode(), twoSecs.hashCode());
    assertNotEquals(Duration.fromMillis(2001), twoSecs);
  }

  @Test
  public void validationKeepsValidStringsAndRejectsBlankOnes() throws Exception {
    assertEquals("group-1", GroupId.validate("group-1").getId());
    assertEquals("alice", UserId.validate("alice").getId());
    assertEquals("My group", GroupName.validate("My group").getName());
    // An empty string and whitespace-only strings are both rejected, each message starting with
    // the kind of value.
    assertRejected(() -> GroupId.validate(""), "group id");
    assertRejected(() -> UserId.validate(" \t"), "user id");
    assertRejected(() -> GroupName.validate("  "), "group name");
  }

  private interface Call {
    Object run() throws Exception;
  }

  /**
   * fail throws AssertionError, which is not an Exception, so a call that does not throw escapes
   * the catch and fails the test.
   */
  private static void assertRejected(Call call, String what) {
    try {
      call.run();
      fail("expected an exception for " + what);
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith(what));
    }
  }

  @Test
  public void blindIndexSaltKeepsCopiesOfItsBytes() {
    byte[] deks = {1, 2, 3};
    EncryptedBlindIndexSalt salt = new EncryptedBlindIndexSalt(deks, new byte[] {9});
    // Changing the caller's array after construction must not reach the salt.
    deks[0] = 7;
    assertArrayEquals(new byte[] {1, 2, 3}, salt.getEncryptedDeks());
    assertArrayEquals(new byte[] {9}, salt.getEncryptedSaltBytes());
    assertEquals(new EncryptedBlindIndexSalt(new byte[] {1, 2, 3}, new byte[] {9}), salt);
    assertNotEquals(new EncryptedBlindIndexSalt(new byte[] {1, 2, 3}, new byte[] {8}), salt);
  }

  @Test
  public void groupCreateOptsCompareEveryField() throws Exception {
    UserId[] none = {};
    // The no-argument constructor equals all-null, all-false, empty-array options.
    assertEquals(new GroupCreateOpts(null, null, false, false, null, none, none, false),
        new GroupCreateOpts());
    UserId[] bob = {UserId.validate("bob")};
    GroupCreateOpts opts = new GroupCreateOpts(GroupId.validate("g"), null, false, true,
        UserId.validate("alice"), none, bob, false);
    // Equal arrays that are different instances still compare equal, so array fields are compared
    // by element.
    assertEquals(opts, new GroupCreateOpts(GroupId.validate("g"), null, false, true,
        UserId.validate("alice"), none, new UserId[] {UserId.validate("bob")}, false));
    assertEquals(opts.hashCode(), new GroupCreateOpts(GroupId.validate("g"), null, false, true,
        UserId.validate("alice"), none, bob, false).hashCode());
    // Differs only in the admin array, and that alone makes the options unequal.
    assertNotEquals(opts, new GroupCreateOpts(GroupId.validate("g"), null, false, true,
        UserId.validate("alice"), bob, bob, false));
    assertNotEquals(opts, new GroupCreateOpts());
  }
}
