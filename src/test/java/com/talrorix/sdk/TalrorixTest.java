/*
 * Exercises group creation, reading and member addition against the native library, which is
 * loaded once before any test. Helpers turn user lists into plain id strings, so arrays can be
 * compared in order. Refusals are checked through the message of the exception that each native
 * call throws.
 */
package com.talrorix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.BeforeClass;
import org.junit.Test;

public class TalrorixTest {
  @BeforeClass
  public static void load() {
    System.loadLibrary("talrorix");
  }

  /**
   * Shared empty array, passed as the admins argument by create.
   */
  private static final UserId[] NONE = {};

  private static UserId user(String id) throws Exception {
    return UserId.validate(id);
  }

  /**
   * Order is kept, so the member-order assertions below test the order the native list returns.
   */
  private static String[] ids(GroupUserList list) {
    return Arrays.stream(list.getList()).map(UserId::getId).toArray(String[]::new);
  }

  /** Creates a group with a fresh id, owned and administered by owner, with the given members. */
  private static GroupCreateResult create(String owner, UserId... members) throws Exception {
    // Apart from members, these are the values that the no-argument GroupCreateOpts equals in
    // WrapperTest, so each call gets a distinct generated id, as createWithEmptyOptions checks.
    return new Talrorix(user(owner)).groupCreate(
        new GroupCreateOpts(null, null, false, false, null, NONE, members, false));
  }

  @Test
  public void createWithFullOptions() throws Exception {
    GroupCreateOpts opts = new GroupCreateOpts(GroupId.validate("full-options"),
        GroupName.validate("Team"), true, false, user("owner"), new UserId[] {user("admin")},
        new UserId[] {user("member"), user("owner")}, true);
    // The caller is admin while owner is named separately. The admin list is only admin, the
    // member list puts owner first and keeps member once, and the caller counts as an admin but
    // not as a member.
    GroupCreateResult created = new Talrorix(user("admin")).groupCreate(opts);
    assertEquals("full-options", created.getId().getId());
    assertEquals("Team", created.getName().get().getName());
    assertEquals("owner", created.getOwner().getId());
    assertArrayEquals(new String[] {"admin"}, ids(created.getAdminList()));
    assertArrayEquals(new String[] {"owner", "member"}, ids(created.getMemberList()));
    assertTrue(created.isAdmin());
    assertFalse(created.isMember());
    assertTrue(created.getNeedsRotation().get().getBoolean());
    // A new group's created and lastUpdated times are equal, and the created time is within a
    // minute of the local clock.
    assertEquals(created.getCreated(), created.getLastUpdated());
    assertTrue(Math.abs(created.getCreated().getTime() - System.currentTimeMillis()) < 60_000);
    try {
      // The same opts object is reused after the first create, so its fixed id is now taken.
      new Talrorix(user("admin")).groupCreate(opts);
      fail("an id in use must be refused");
    } catch (Exception expected) {
      assertTrue(expected.getMessage().contains("in use"));
    }
  }

  @Test
  public void createWithEmptyOptions() throws Exception {
    GroupCreateResult first = new Talrorix(user("alice")).groupCreate(new GroupCreateOpts());
    GroupCreateResult second = new Talrorix(user("alice")).groupCreate(new GroupCreateOpts());
    // Two default creates differ in both id and master public key. Here equals is the native
    // comparison.
    assertNotEquals(first.getId(), second.getId());
    assertNotEquals(first.getGroupMasterPublicKey(), second.getGroupMasterPublicKey());
    assertFalse(first.getName().isPresent());
    assertEquals("alice", first.getOwner().getId());
    assertArrayEquals(new String[] {"alice"}, ids(first.getAdminList()));
    assertArrayEquals(new String[] {"alice"}, ids(first.getMemberList()));
    assertTrue(first.isAdmin() && first.isMember());
    assertFalse(first.getNeedsRotation().get().getBoolean());
  }

  @Test
  public void getAsAdminAsOutsiderAndUnknown() throws Exception {
    GroupCreateResult created = create("owner", user("member"));
    GroupGetResult asAdmin = new Talrorix(user("owner")).groupGet(created.getId());
    assertTrue(asAdmin.isAdmin() && asAdmin.isMember());
    assertArrayEquals(new String[] {"owner"}, ids(asAdmin.getAdminList().get()));
    assertArrayEquals(new String[] {"owner", "member"}, ids(asAdmin.getMemberList().get()));
    // Only the admin read carries needsRotation. The member read below gets the admin list but no
    // flag, and the outsider gets neither list but still gets the id.
    assertTrue(asAdmin.getNeedsRotation().isPresent());
    assertEquals(created.getGroupMasterPublicKey(), asAdmin.getGroupMasterPublicKey());

    GroupGetResult asMember = new Talrorix(user("member")).groupGet(created.getId());
    assertTrue(asMember.isMember() && asMember.getAdminList().isPresent());
    assertFalse(asMember.isAdmin() || asMember.getNeedsRotation().isPresent());

    GroupGetResult asOutsider = new Talrorix(user("outsider")).groupGet(created.getId());
    assertFalse(asOutsider.isAdmin() || asOutsider.isMember());
    assertFalse(asOutsider.getAdminList().isPresent() || asOutsider.getMemberList().isPresent());
    assertEquals(created.getId(), asOutsider.getId());
    try {
      // An unknown id throws instead of returning an empty result.
      new Talrorix(user("owner")).groupGet(GroupId.validate("no-such-group"));
      fail("an unknown id must be refused");
    } catch (Exception expected) {
      assertTrue(expected.getMessage().contains("no group"));
    }
  }

  @Test
  public void addNewAndExistingMembersAndAsNonAdmin() throws Exception {
    GroupId id = create("owner", user("member")).getId();
    GroupAccessEditResult added =
        new Talrorix(user("owner")).groupAddMembers(id, new UserId[] {user("new"), user("member")});
    // assertArrayEquals uses UserId.equals, which compares native values, so a freshly validated
    // "new" matches the returned id.
    assertArrayEquals(new UserId[] {user("new")}, added.getSucceeded());
    assertEquals(1, added.getFailed().length);
    assertEquals("member", added.getFailed()[0].getUser().getId());
    assertTrue(added.getFailed()[0].getError().contains("already a member"));
    GroupGetResult after = new Talrorix(user("owner")).groupGet(id);
    // Added members are appended after the existing ones.
    assertArrayEquals(new String[] {"owner", "member", "new"}, ids(after.getMemberList().get()));
    try {
      // A caller who is not an admin fails the whole call with an exception rather than with
      // per-user failures.
      new Talrorix(user("member")).groupAddMembers(id, new UserId[] {user("other")});
      fail("a caller who is not an admin must be refused");
    } catch (Exception expected) {
      assertTrue(expected.getMessage().contains("not an admin"));
    }
  }
}
