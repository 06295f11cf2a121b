/*
 * Stand-in for the SDK's native library (libtalrorix): implements the JNI methods of
 * com.talrorix.sdk in plain C. Every native object is a V, an integer, a byte string or a record
 * of child values; a getter hands out a fresh copy that the new Java wrapper owns and frees. The
 * group calls keep their groups in memory, shared by the process, in place of the SDK's service,
 * and trust the caller as given.
 */
#include <jni.h>
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/random.h>
#include <time.h>

typedef struct V V;
struct V {
  char t;  /* 'i' integer, 'b' bytes (kept NUL-terminated for strings), 'r' record or list */
  jlong i;
  jsize n; /* bytes in b, or children in k */
  char *b;
  V **k;   /* a NULL child is an absent optional value */
};

static V *mk(char t, jlong i, jsize n) {
  V *v = calloc(1, sizeof(V));
  v->t = t;
  v->i = i;
  v->n = n;
  if (t == 'b') v->b = calloc(n + 1, 1);
  if (t == 'r') v->k = calloc(n + 1, sizeof(V *));
  return v;
}

#define I(x) mk('i', (x), 0)
#define LIST() mk('r', 0, 0)

static V *bytes(const void *p, jsize n) {
  V *v = mk('b', 0, n);
  memcpy(v->b, p, n);
  return v;
}

static V *cp(V *v) {
  if (!v) return NULL;
  V *c = v->t == 'b' ? bytes(v->b, v->n) : mk(v->t, v->i, v->n);
  for (jsize j = 0; v->t == 'r' && j < v->n; j++) c->k[j] = cp(v->k[j]);
  return c;
}

static void del(V *v) {
  if (!v) return;
  for (jsize j = 0; v->t == 'r' && j < v->n; j++) del(v->k[j]);
  free(v->b);
  free(v->k);
  free(v);
}

static int eq(V *a, V *b) {
  if (!a || !b) return a == b;
  if (a->t != b->t || a->i != b->i || a->n != b->n) return 0;
  if (a->t == 'b') return !memcmp(a->b, b->b, a->n);
  for (jsize j = 0; j < a->n; j++)
    if (!eq(a->k[j], b->k[j])) return 0;
  return 1;
}

static jint hash(V *v) {
  if (!v) return 0;
  jint h = v->t * 31 + (jint)(v->i ^ (v->i >> 32));
  for (jsize j = 0; j < v->n; j++) h = h * 31 + (v->t == 'b' ? v->b[j] : hash(v->k[j]));
  return h;
}

static void push(V *l, V *x) {
  l->k = realloc(l->k, (l->n + 1) * sizeof(V *));
  l->k[l->n++] = x;
}

static int has(V *l, V *x) {
  for (jsize j = 0; j < l->n; j++)
    if (eq(l->k[j], x)) return 1;
  return 0;
}

/* Java and native sides: a pointer is a jlong, j < 0 names the object itself. */
#define P(x) ((V *)(intptr_t)(x))
#define R(v) ((jlong)(intptr_t)(v))
#define F(me, j) ((j) < 0 ? P(me) : P(me)->k[j])
#define SDK "com/talrorix/sdk/"

static void fail(JNIEnv *e, const char *msg) {
  (*e)->ThrowNew(e, (*e)->FindClass(e, "java/lang/Exception"), msg);
}

/* A copy of the string, or an exception when it is empty or blank. */
static jlong valid(JNIEnv *e, jstring s, const char *msg) {
  const char *c = (*e)->GetStringUTFChars(e, s, NULL);
  jsize n = (*e)->GetStringUTFLength(e, s), j = 0;
  while (j < n && isspace((unsigned char)c[j])) j++;
  V *v = j < n ? bytes(c, n) : NULL;
  (*e)->ReleaseStringUTFChars(e, s, c);
  if (!v) fail(e, msg);
  return R(v);
}

static V *from_bytes(JNIEnv *e, jbyteArray a) {
  V *v = mk('b', 0, (*e)->GetArrayLength(e, a));
  (*e)->GetByteArrayRegion(e, a, 0, v->n, (jbyte *)v->b);
  return v;
}

static jbyteArray to_bytes(JNIEnv *e, V *v) {
  jbyteArray a = (*e)->NewByteArray(e, v->n);
  (*e)->SetByteArrayRegion(e, a, 0, v->n, (jbyte *)v->b);
  return a;
}

/* Copies of the native objects of an array of wrappers; a null array is empty. */
static V *from_list(JNIEnv *e, jobjectArray a) {
  jsize n = a ? (*e)->GetArrayLength(e, a) : 0;
  V *l = LIST();
  for (jsize j = 0; j < n; j++) {
    jobject o = (*e)->GetObjectArrayElement(e, a, j);
    jfieldID f = (*e)->GetFieldID(e, (*e)->GetObjectClass(e, o), "mNativeObj", "J");
    push(l, cp(P((*e)->GetLongField(e, o, f))));
    (*e)->DeleteLocalRef(e, o);
  }
  return l;
}

/* An array of new wrappers of class cls, each owning a copy of an element of l. */
static jobjectArray to_list(JNIEnv *e, V *l, const char *cls) {
  jclass c = (*e)->FindClass(e, cls), m = (*e)->FindClass(e, SDK "InternalPointerMarker");
  jmethodID init = (*e)->GetMethodID(e, c, "<init>", "(L" SDK "InternalPointerMarker;J)V");
  jfieldID raw = (*e)->GetStaticFieldID(e, m, "RAW_PTR", "L" SDK "InternalPointerMarker;");
  jobject marker = (*e)->GetStaticObjectField(e, m, raw);
  jobjectArray a = (*e)->NewObjectArray(e, l->n, c, NULL);
  for (jsize j = 0; j < l->n; j++) {
    jobject o = (*e)->NewObject(e, c, init, marker, R(cp(l->k[j])));
    (*e)->SetObjectArrayElement(e, a, j, o);
    (*e)->DeleteLocalRef(e, o);
  }
  return a;
}

#define FN(T, c, m, ...) \
  JNIEXPORT T JNICALL Java_com_talrorix_sdk_##c##_##m(JNIEnv *e, jclass cls, ##__VA_ARGS__)
#define ME jlong me
/* Getters of child j: a copy of an object (0 when absent), a number, a string, bytes, wrappers. */
#define OBJ(c, m, j) FN(jlong, c, do_1##m, ME) { return R(cp(F(me, j))); }
#define NUM(c, m, j, T) FN(T, c, do_1##m, ME) { return (T)F(me, j)->i; }
#define STR(c, m, j) FN(jstring, c, do_1##m, ME) { return (*e)->NewStringUTF(e, F(me, j)->b); }
#define BYTES(c, m, j) FN(jbyteArray, c, do_1##m, ME) { return to_bytes(e, F(me, j)); }
#define ARRAY(c, m, j, of) FN(jobjectArray, c, do_1##m, ME) { return to_list(e, F(me, j), SDK #of); }
#define COMMON(c)                                                                 \
  FN(jint, c, do_1hashCode, ME) { return hash(P(me)); }                           \
  FN(jboolean, c, do_1rustEq, ME, jlong other) { return eq(P(me), P(other)); }    \
  FN(void, c, do_1delete, ME) { del(P(me)); }

/* Duration: whole milliseconds. */
FN(jlong, Duration, do_1fromMillis, jlong millis) { return R(I(millis)); }
FN(jlong, Duration, do_1fromSecs, jlong secs) { return R(I(secs * 1000)); }
NUM(Duration, getMillis, -1, jlong)
FN(jlong, Duration, do_1getSecs, ME) { return P(me)->i / 1000; }
COMMON(Duration)

/* GroupId, UserId, GroupName: the string as given. */
FN(jlong, GroupId, do_1validate, jstring s) { return valid(e, s, "group id is empty or blank"); }
STR(GroupId, getId, -1)
COMMON(GroupId)
FN(jlong, UserId, do_1validate, jstring s) { return valid(e, s, "user id is empty or blank"); }
STR(UserId, getId, -1)
COMMON(UserId)
FN(jlong, GroupName, do_1validate, jstring s) { return valid(e, s, "group name is empty or blank"); }
STR(GroupName, getName, -1)
COMMON(GroupName)

/* EncryptedBlindIndexSalt: [encryptedDeks, encryptedSaltBytes]. */
FN(jlong, EncryptedBlindIndexSalt, init, jbyteArray deks, jbyteArray salt) {
  V *v = mk('r', 0, 2);
  v->k[0] = from_bytes(e, deks);
  v->k[1] = from_bytes(e, salt);
  return R(v);
}
BYTES(EncryptedBlindIndexSalt, getEncryptedDeks, 0)
BYTES(EncryptedBlindIndexSalt, getEncryptedSaltBytes, 1)
COMMON(EncryptedBlindIndexSalt)

/* EncryptedPrivateKey, PublicKey: their bytes. NullableBoolean: 0 or 1. */
BYTES(EncryptedPrivateKey, asBytes, -1)
COMMON(EncryptedPrivateKey)
BYTES(PublicKey, asBytes, -1)
COMMON(PublicKey)
NUM(NullableBoolean, getBoolean, -1, jboolean)
COMMON(NullableBoolean)

/* GroupUserList: a list of user ids. */
ARRAY(GroupUserList, getList, -1, UserId)
COMMON(GroupUserList)

/* GroupAccessErr, UserAccessErr, GroupAccessEditErr: [id, error message]. */
OBJ(GroupAccessErr, getId, 0)
STR(GroupAccessErr, getErr, 1)
COMMON(GroupAccessErr)
OBJ(UserAccessErr, getId, 0)
STR(UserAccessErr, getErr, 1)
COMMON(UserAccessErr)
OBJ(GroupAccessEditErr, getUser, 0)
STR(GroupAccessEditErr, getError, 1)
COMMON(GroupAccessEditErr)

/* FailedResult: [UserAccessErr list, GroupAccessErr list]. */
ARRAY(FailedResult, getUsers, 0, UserAccessErr)
ARRAY(FailedResult, getGroups, 1, GroupAccessErr)
FN(jboolean, FailedResult, do_1isEmpty, ME) { return !P(me)->k[0]->n && !P(me)->k[1]->n; }
COMMON(FailedResult)

/* GroupAccessEditResult: [succeeded UserId list, failed GroupAccessEditErr list]. */
ARRAY(GroupAccessEditResult, getSucceeded, 0, UserId)
ARRAY(GroupAccessEditResult, getFailed, 1, GroupAccessEditErr)
COMMON(GroupAccessEditResult)

/* GroupCreateOpts: [id?, name?, omit owner from admins, omit owner from members, owner?, admins,
   members, needsRotation]. */
FN(jlong, GroupCreateOpts, init__JJZZJ_3Lcom_talrorix_sdk_UserId_2_3Lcom_talrorix_sdk_UserId_2Z,
   jlong id, jlong name, jboolean omitAdmin, jboolean omitMember, jlong owner, jobjectArray admins,
   jobjectArray members, jboolean needsRotation) {
  V *v = mk('r', 0, 8);
  v->k[0] = cp(P(id));
  v->k[1] = cp(P(name));
  v->k[2] = I(omitAdmin);
  v->k[3] = I(omitMember);
  v->k[4] = cp(P(owner));
  v->k[5] = from_list(e, admins);
  v->k[6] = from_list(e, members);
  v->k[7] = I(needsRotation);
  return R(v);
}
FN(jlong, GroupCreateOpts, init__) {
  return Java_com_talrorix_sdk_GroupCreateOpts_init__JJZZJ_3Lcom_talrorix_sdk_UserId_2_3Lcom_talrorix_sdk_UserId_2Z(
      e, cls, 0, 0, 0, 0, 0, NULL, NULL, 0);
}
COMMON(GroupCreateOpts)

/* GroupCreateResult and GroupGetResult: [id, name?, master public key, isAdmin, isMember, owner,
   admins?, members?, created, lastUpdated, needsRotation?]; a get result leaves the owner unread. */
OBJ(GroupCreateResult, getId, 0)
OBJ(GroupCreateResult, getName, 1)
OBJ(GroupCreateResult, getGroupMasterPublicKey, 2)
NUM(GroupCreateResult, isAdmin, 3, jboolean)
NUM(GroupCreateResult, isMember, 4, jboolean)
OBJ(GroupCreateResult, getOwner, 5)
OBJ(GroupCreateResult, getAdminList, 6)
OBJ(GroupCreateResult, getMemberList, 7)
NUM(GroupCreateResult, getCreated, 8, jlong)
NUM(GroupCreateResult, getLastUpdated, 9, jlong)
OBJ(GroupCreateResult, getNeedsRotation, 10)
COMMON(GroupCreateResult)
OBJ(GroupGetResult, getId, 0)
OBJ(GroupGetResult, getName, 1)
OBJ(GroupGetResult, getGroupMasterPublicKey, 2)
NUM(GroupGetResult, isAdmin, 3, jboolean)
NUM(GroupGetResult, isMember, 4, jboolean)
OBJ(GroupGetResult, getAdminList, 6)
OBJ(GroupGetResult, getMemberList, 7)
NUM(GroupGetResult, getCreated, 8, jlong)
NUM(GroupGetResult, getLastUpdated, 9, jlong)
OBJ(GroupGetResult, getNeedsRotation, 10)
COMMON(GroupGetResult)

/* Talrorix: the calling user's id. The groups are laid out as their create result. */
static V groups = {'r'};

static jlong now(void) {
  struct timespec t;
  clock_gettime(CLOCK_REALTIME, &t);
  return t.tv_sec * 1000LL + t.tv_nsec / 1000000;
}

static V *find(V *id) {
  for (jsize j = 0; j < groups.n; j++)
    if (eq(groups.k[j]->k[0], id)) return groups.k[j];
  return NULL;
}

static void add(V *l, V *u) {
  if (!has(l, u)) push(l, cp(u));
}

static void add_all(V *l, V *users) {
  for (jsize j = 0; j < users->n; j++) add(l, users->k[j]);
}

/* The group as the caller sees it; needsRotation for an admin only, and the lists of a get result
   for an admin or member only. */
static jlong view(V *g, V *caller, int get) {
  V *r = cp(g);
  int admin = has(g->k[6], caller), member = has(g->k[7], caller);
  r->k[3]->i = admin;
  r->k[4]->i = member;
  if (!admin) {
    del(r->k[10]);
    r->k[10] = NULL;
  }
  if (get && !admin && !member) {
    del(r->k[6]);
    del(r->k[7]);
    r->k[6] = r->k[7] = NULL;
  }
  return R(r);
}

FN(jlong, Talrorix, init, jlong caller) { return R(cp(P(caller))); }

FN(jlong, Talrorix, do_1groupCreate, ME, jlong opts) {
  V *o = P(opts), *owner = o->k[4] ? o->k[4] : P(me), *id = cp(o->k[0]);
  if (!id) {
    unsigned char r[16];
    char hex[33];
    getrandom(r, sizeof r, 0);
    for (int j = 0; j < 16; j++) sprintf(hex + 2 * j, "%02x", r[j]);
    id = bytes(hex, 32);
  }
  if (find(id)) {
    del(id);
    fail(e, "group id is already in use");
    return 0;
  }
  V *g = mk('r', 0, 11);
  g->k[0] = id;
  g->k[1] = cp(o->k[1]);
  g->k[2] = mk('b', 0, 32);
  getrandom(g->k[2]->b, 32, 0);
  g->k[3] = I(0);
  g->k[4] = I(0);
  g->k[5] = cp(owner);
  g->k[6] = LIST();
  g->k[7] = LIST();
  if (!o->k[2]->i) add(g->k[6], owner);
  add_all(g->k[6], o->k[5]);
  if (!o->k[3]->i) add(g->k[7], owner);
  add_all(g->k[7], o->k[6]);
  g->k[8] = I(now());
  g->k[9] = I(g->k[8]->i);
  g->k[10] = I(o->k[7]->i);
  push(&groups, g);
  return view(g, P(me), 0);
}

FN(jlong, Talrorix, do_1groupGet, ME, jlong id) {
  V *g = find(P(id));
  if (!g) fail(e, "no group has this id");
  return g ? view(g, P(me), 1) : 0;
}

/* GroupAccessEditResult of the users who joined, and of those who already were members. */
FN(jlong, Talrorix, do_1groupAddMembers, ME, jlong id, jobjectArray users) {
  V *g = find(P(id));
  if (!g || !has(g->k[6], P(me))) {
    fail(e, g ? "the caller is not an admin of the group" : "no group has this id");
    return 0;
  }
  V *in = from_list(e, users), *r = mk('r', 0, 2);
  r->k[0] = LIST();
  r->k[1] = LIST();
  for (jsize j = 0; j < in->n; j++) {
    V *u = in->k[j];
    if (has(g->k[7], u)) {
      const char *msg = "the user is already a member of the group";
      V *err = mk('r', 0, 2);
      err->k[0] = cp(u);
      err->k[1] = bytes(msg, strlen(msg));
      push(r->k[1], err);
    } else {
      push(g->k[7], cp(u));
      push(r->k[0], cp(u));
      g->k[9]->i = now();
    }
  }
  del(in);
  return R(r);
}

FN(void, Talrorix, do_1delete, ME) { del(P(me)); }
