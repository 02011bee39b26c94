/* Stands in for the proprietary libfcc conferencing engine and its servers: plain C over JNI and libc. State lives in
 * memory per Java object (its cppThis), callbacks run on the calling thread through the Java listener holders, results
 * come from the app's input. The servers' part is in memory too: the sessions of this process that joined one session
 * number are one meeting, whose clients, chat, screen, camera and microphone reach every session of it. No networking,
 * no codecs; the licence server always refuses. */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stddef.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <sys/sysinfo.h>
#include <sys/utsname.h>

#define FN(ret, cls, m) JNIEXPORT ret JNICALL Java_com_brinelix_fcc_##cls##_##m
#define A JNIEnv *e, jobject o
#define E (*e)
#define STR "Ljava/lang/String;"
#define LOG(...) do { if (logging) fprintf(stderr, "fcc: " __VA_ARGS__); } while (0)
/* one lock for the state that several threads reach (meetings, shared frames, object life); no Java runs under it */
#define LOCK pthread_mutex_lock(&mx)
#define UNLOCK pthread_mutex_unlock(&mx)

enum { C_LIST, C_TREE, C_CLIENT, C_MSG, C_MODS, C_INFO, C_FOLDER, C_SVC, C_REND, C_INPUT, C_GRAB, C_LH, C_BB, C_DEC,
       C_SAMPLES, C_START, NC };
static const char *cname[NC] = { "java/util/ArrayList", "java/util/TreeMap", "com/brinelix/fcc/SessionClient",
    "com/brinelix/fcc/ChatMessage", "com/brinelix/EnabledModules", "com/brinelix/fcc/ConnectToRemoteInformation",
    "com/brinelix/manager/model/RemoteFolder", "com/brinelix/manager/model/RemoteService",
    "com/brinelix/fcc/DesktopRenderer", "com/brinelix/fcc/DesktopInput", "com/brinelix/fcc/DesktopGrabber",
    "com/brinelix/util/ListenerHandler", "java/nio/ByteBuffer", "com/brinelix/fcc/VideoDecoder",
    "com/brinelix/fcc/Audio$SamplesNotificationArgument", "com/brinelix/fcc/Video$ClientStartsStreamingArgument" };
static jclass C[NC];
static JavaVM *jvm;
static jfieldID f_cpp;
static jmethodID m_size, m_get, m_add, m_listeners, m_alloc, m_update;
static int logging;
static pthread_mutex_t mx = PTHREAD_MUTEX_INITIALIZER;

#define MAXC 16
typedef struct { int id, perm, comm; jboolean ctl, ctd, mute, park, share, cshare, cctl; char name[256]; jobject ses; } client_t;
/* a meeting: the sessions that joined one session number, with one client table (ses: the client's own session) */
typedef struct meet { struct meet *next; int id, last, n; client_t c[MAXC]; } meet_t;
static meet_t *meets;
typedef struct {
    char lic[128], user[128], pass[128], name[256], server[256], *settings;
    int sso, hd, ctl, type, state, id, me, multi, askshare, askctl; /* pending requests: who asked, the controller */
    meet_t *m;
    jobject chat, video, audio, shr;
} ses_t;
/* a session's chat, audio or video: its session, the chat's messages, the microphone volume, the video's decoders */
typedef struct { jobject ses, msgs; int vol, n, ids[MAXC]; jobject dec[MAXC]; } part_t;
/* desktop sharing: a rendered remote desktop (remote), a presenter's screen shown here (live), or my own screen taken
 * by the grabber thread while I present (run); fb holds the frame shown */
typedef struct {
    int q, mon, mons, key, mods, btn, x, y, w, h, remote, live;
    volatile int run;
    pthread_t th;
    unsigned char *fb;
    ses_t *owner;
    jobject rend, in, grab;
} shr_t;
/* a renderer, input or grabber (sh: its desktop sharing), a decoder or an encoder (g: the encoder's video; w, h: the
 * frame size) */
typedef struct { shr_t *sh; jobject g; int w, h; } rec_t;
typedef struct { jobject ses, del; char guid[128], disp[256], name[256], user[128], filter[256], svc[48]; int fav; } rm_t;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *e;
    jclass nh;
    int i;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    jvm = vm;
    for (i = 0; i < NC; i++) {
        jclass c = E->FindClass(e, cname[i]);
        if (!c) { E->ExceptionClear(e); continue; }
        C[i] = E->NewGlobalRef(e, c);
        E->DeleteLocalRef(e, c);
    }
    nh = E->FindClass(e, "com/brinelix/fcc/NativeHelper");
    if (!nh || !C[C_LIST] || !C[C_LH] || !C[C_BB] || !C[C_GRAB]) return JNI_ERR;
    f_cpp = E->GetFieldID(e, nh, "cppThis", "J");
    m_size = E->GetMethodID(e, C[C_LIST], "size", "()I");
    m_get = E->GetMethodID(e, C[C_LIST], "get", "(I)Ljava/lang/Object;");
    m_add = E->GetMethodID(e, C[C_LIST], "add", "(Ljava/lang/Object;)Z");
    m_listeners = E->GetMethodID(e, C[C_LH], "getListeners", "()Ljava/util/ArrayList;");
    m_alloc = E->GetStaticMethodID(e, C[C_BB], "allocateDirect", "(I)Ljava/nio/ByteBuffer;");
    m_update = E->GetMethodID(e, C[C_GRAB], "updateScreenData", "()Z");
    return JNI_VERSION_1_6;
}

/* ---- helpers ---- */
static int chk(JNIEnv *e)
{
    if (!E->ExceptionCheck(e)) return 0;
    E->ExceptionDescribe(e);
    E->ExceptionClear(e);
    return 1;
}
static void *st(JNIEnv *e, jobject o) { return o ? (void *)(intptr_t)E->GetLongField(e, o, f_cpp) : NULL; }
static jstring js(JNIEnv *e, const char *s) { return E->NewStringUTF(e, s ? s : ""); }
static void unref(JNIEnv *e, jobject *g) { if (*g) E->DeleteGlobalRef(e, *g); *g = NULL; }
static void keep(JNIEnv *e, jobject *g, jobject v) { unref(e, g); if (v) *g = E->NewGlobalRef(e, v); }
static void unrefs(JNIEnv *e, jobject *l, int n) { while (n--) E->DeleteLocalRef(e, l[n]); }
static unsigned hash(const char *s, unsigned h) { while (*s) h = (h ^ (unsigned char)*s++) * 16777619u; return h; }

/* copies s into d[n], never cutting a UTF-8 sequence in half */
static void cut(char *d, size_t n, const char *s)
{
    size_t k = strlen(s);
    if (k >= n) {
        k = n - 1;
        while (k && ((unsigned char)s[k] & 0xC0) == 0x80) k--;
    }
    memcpy(d, s, k);
    d[k] = 0;
}
static void cps(JNIEnv *e, jstring s, char *d, size_t n)
{
    const char *u = s ? E->GetStringUTFChars(e, s, NULL) : NULL;
    cut(d, n, u ? u : "");
    if (u) E->ReleaseStringUTFChars(e, s, u);
}

static jobject obj(JNIEnv *e, int c, const char *sig, ...)
{
    jmethodID m = C[c] ? E->GetMethodID(e, C[c], "<init>", sig) : NULL;
    jobject r;
    va_list ap;
    if (!m) { E->ExceptionClear(e); return NULL; }
    va_start(ap, sig);
    r = E->NewObjectV(e, C[c], m, ap);
    va_end(ap);
    return chk(e) ? NULL : r;
}

/* Calls the void method name(sig) on each listener of owner.getListener() (a copy of the list), or on owner itself
 * when direct. Listeners without the method are skipped; an exception is reported and cleared, the others still run. */
static void vfire(JNIEnv *e, jobject owner, int direct, const char *name, const char *sig, va_list args)
{
    jobject list = NULL;
    jint i, n = 1;
    va_list ap;
    if (!owner) return;
    if (!direct) {
        jclass oc = E->GetObjectClass(e, owner);
        jmethodID gl = E->GetMethodID(e, oc, "getListener", "()Lcom/brinelix/util/ListenerHandler;");
        jobject h = NULL;
        if (gl) h = E->CallObjectMethod(e, owner, gl);
        else E->ExceptionClear(e);
        E->DeleteLocalRef(e, oc);
        if (chk(e) || !h) return;
        list = E->CallObjectMethod(e, h, m_listeners);
        E->DeleteLocalRef(e, h);
        if (chk(e) || !list) return;
        n = E->CallIntMethod(e, list, m_size);
        if (chk(e)) n = 0;
    }
    for (i = 0; i < n; i++) {
        jobject l = direct ? owner : E->CallObjectMethod(e, list, m_get, i);
        jclass c;
        jmethodID m;
        if (chk(e) || !l) continue;
        c = E->GetObjectClass(e, l);
        if ((m = E->GetMethodID(e, c, name, sig))) {
            va_copy(ap, args);
            E->CallVoidMethodV(e, l, m, ap);
            va_end(ap);
            chk(e);
        } else {
            E->ExceptionClear(e);
        }
        E->DeleteLocalRef(e, c);
        if (!direct) E->DeleteLocalRef(e, l);
    }
    if (list) E->DeleteLocalRef(e, list);
}
static void fire(JNIEnv *e, jobject owner, int direct, const char *name, const char *sig, ...)
{
    va_list ap;
    va_start(ap, sig);
    vfire(e, owner, direct, name, sig, ap);
    va_end(ap);
}
/* fires on the listeners of each of the n objects in l */
static void tell(JNIEnv *e, jobject *l, int n, const char *name, const char *sig, ...)
{
    va_list ap;
    int i;
    for (i = 0; i < n; i++) {
        va_start(ap, sig);
        vfire(e, l[i], 0, name, sig, ap);
        va_end(ap);
    }
}
#define SETS(v, m, s) fire(e, v, 1, m, "(" STR ")V", js(e, s))

/* a String returned by o.m(), or NULL */
static jstring jcall(JNIEnv *e, jobject o, const char *m)
{
    jclass c = E->GetObjectClass(e, o);
    jmethodID id = E->GetMethodID(e, c, m, "()" STR);
    jstring r = NULL;
    if (id) r = E->CallObjectMethod(e, o, id);
    else E->ExceptionClear(e);
    return chk(e) ? NULL : r;
}
static jstring jfield(JNIEnv *e, jobject o, const char *f)
{
    jfieldID id = E->GetFieldID(e, E->GetObjectClass(e, o), f, STR);
    if (!id) { E->ExceptionClear(e); return NULL; }
    return E->GetObjectField(e, o, id);
}

/* the state goes under the lock, so that other threads find it whole or not at all */
#define LIFE(cls, T, fin) \
    FN(jlong, cls, nativeInitialise)(A) { return (jlong)(intptr_t)calloc(1, sizeof(T)); } \
    FN(void, cls, nativeDestroy)(A) \
    { T *p; LOCK; p = st(e, o); E->SetLongField(e, o, f_cpp, 0); UNLOCK; if (p) { fin; free(p); } }

/* ---- Session and its meeting ---- */
#define SELF (-1)
/* With the lock held: local references to the sessions of meeting m but skip, or to the object at offset part of
 * each (its chat, audio, video or desktop sharing). */
static int members(JNIEnv *e, meet_t *m, ses_t *skip, int part, jobject *out)
{
    int i, n = 0;
    for (i = 0; m && i < m->n; i++) {
        ses_t *s = st(e, m->c[i].ses);
        jobject v = part == SELF ? m->c[i].ses : s ? *(jobject *)((char *)s + part) : NULL;
        if (s && s != skip && v) out[n++] = E->NewLocalRef(e, v);
    }
    return n;
}
static client_t *cli(ses_t *s, int id)
{
    int i;
    for (i = 0; s && s->m && i < s->m->n; i++)
        if (s->m->c[i].id == id) return &s->m->c[i];
    return NULL;
}
static jobject jclient(JNIEnv *e, const client_t *c)
{
    jstring n;
    jobject r;
    if (!c) return NULL;
    n = js(e, c->name);
    r = obj(e, C_CLIENT, "(I" STR "IZZZZZZZI)V", c->id, n, c->perm, c->ctl, c->ctd, c->mute, c->park, c->share,
            c->cshare, c->cctl, c->comm);
    E->DeleteLocalRef(e, n);
    return r;
}
/* With the lock held: reports the k changed clients to every session of s's meeting; returns with the lock released. */
static void report(JNIEnv *e, ses_t *s, const client_t *chg, int k)
{
    client_t c[MAXC];
    jobject l[MAXC];
    int i, n = members(e, s->m, NULL, SELF, l);
    memcpy(c, chg, k * sizeof *c);
    UNLOCK;
    for (i = 0; i < k; i++) {
        jobject j = jclient(e, &c[i]);
        if (j) tell(e, l, n, "onSessionClientUpdated", "(Lcom/brinelix/fcc/SessionClient;)V", j);
        E->DeleteLocalRef(e, j);
    }
    unrefs(e, l, n);
}
/* sets and reports a connection state; NULL when a listener destroyed the session meanwhile */
static ses_t *state(JNIEnv *e, jobject o, int v)
{
    ses_t *s = st(e, o);
    if (!s) return NULL;
    s->state = v;
    LOG("session %d state %d\n", s->id, v);
    fire(e, o, 0, "onSessionConnectionStateChanged", "(I)V", v);
    return st(e, o);
}
static void servers(JNIEnv *e, ses_t *s, jstring list)
{
    char b[1024];
    cps(e, list, b, sizeof b);
    s->multi = strchr(b, ';') != NULL;
    b[strcspn(b, ";")] = 0;
    cut(s->server, sizeof s->server, b);
}
static jobject modules(JNIEnv *e, ses_t *s)
{
    int conf = s->type != 4, hd = conf && s->hd, av = conf && !s->hd;
    return obj(e, C_MODS, "(ZZZZZZZ)V", conf, av, av, hd, av, 1, conf);
}
static void refuse(JNIEnv *e, jobject o, jstring name, jstring list)
{
    ses_t *s = st(e, o);
    if (!s) return;
    cps(e, name, s->name, sizeof s->name);
    servers(e, s, list);
    if (!state(e, o, 4) || !state(e, o, 8)) return;
    fire(e, o, 0, "onSessionUserLoginError", "(II)V", 13, 7); /* licence info invalid */
    state(e, o, 2);
}

/* stops the grabber thread of the desktop sharing d (a presenter's), waiting for it unless it is this thread */
static void stop(JNIEnv *e, jobject d)
{
    shr_t *h;
    pthread_t th;
    int go = 0;
    LOCK;
    if ((h = st(e, d)) && h->run) { h->run = 0; th = h->th; go = 1; }
    UNLOCK;
    if (go && pthread_equal(th, pthread_self())) pthread_detach(th);
    else if (go) pthread_join(th, NULL);
}
/* the share ends for the sessions in l that show one: their renderer and input go */
static void unshow(JNIEnv *e, jobject *l, int n)
{
    int i;
    for (i = 0; i < n; i++) {
        jobject d = NULL;
        ses_t *v;
        shr_t *h;
        LOCK;
        if ((v = st(e, l[i])) && (h = st(e, v->shr)) && h->live && !h->remote) { h->live = 0; d = E->NewLocalRef(e, v->shr); }
        UNLOCK;
        if (!d) continue;
        fire(e, d, 0, "onDesktopSharingRendererSet", "(Lcom/brinelix/fcc/DesktopRenderer;)V", NULL);
        fire(e, d, 0, "onDesktopSharingInputSet", "(Lcom/brinelix/fcc/DesktopInput;)V", NULL);
        E->DeleteLocalRef(e, d);
    }
}
/* takes s's client out of its meeting: the others hear that it left, and a share of its ends */
static void leave(JNIEnv *e, ses_t *s)
{
    jobject l[MAXC];
    meet_t *m, **p;
    client_t *c;
    int n, id = s->me, shared = 0;
    LOCK;
    if (!(m = s->m)) { UNLOCK; return; }
    if ((c = cli(s, id))) {
        shared = c->share;
        E->DeleteGlobalRef(e, c->ses);
        memmove(c, c + 1, (size_t)((char *)(m->c + m->n) - (char *)(c + 1)));
        m->n--;
    }
    s->m = NULL;
    n = members(e, m, NULL, SELF, l);
    if (!m->n) { /* the last one left: the meeting is gone */
        for (p = &meets; *p != m; p = &(*p)->next) ;
        *p = m->next;
        free(m);
    }
    UNLOCK;
    if (shared) {
        stop(e, s->shr);
        unshow(e, l, n);
    }
    tell(e, l, n, "onSessionClientLeft", "(I)V", id);
    unrefs(e, l, n);
}
/* the join sequence; my client joins the meeting of that number, the first one as moderator, the later ones as
 * active participants; false when it did not reach Online */
static int join(JNIEnv *e, jobject o, ses_t *s, int id)
{
    jobject l[MAXC], j;
    client_t me, *c;
    meet_t *m = NULL;
    int n;
    leave(e, s);
    LOCK;
    for (m = id > 0 ? meets : NULL; m && m->id != id; m = m->next) ;
    if (id > 0 && !m && (m = calloc(1, sizeof *m))) {
        m->id = id;
        m->next = meets;
        meets = m;
    }
    if (!m || m->n == MAXC) {
        UNLOCK;
        if (!state(e, o, 4)) return 0;
        fire(e, o, 0, "onSessionError", "(II" STR ")V", 16, 0, js(e, ""));
        state(e, o, 2);
        return 0;
    }
    c = &m->c[m->n++];
    memset(c, 0, sizeof *c);
    c->id = ++m->last;
    c->perm = m->n == 1 ? 1 : 2;
    c->comm = 7;
    c->cshare = s->type != 4;
    c->cctl = s->ctl != 0;
    cut(c->name, sizeof c->name, s->name);
    c->ses = E->NewGlobalRef(e, o);
    me = *c;
    s->m = m;
    s->id = id;
    s->me = c->id;
    n = members(e, m, s, SELF, l);
    UNLOCK;
    if (!state(e, o, 4) || !state(e, o, 8)) goto out;
    fire(e, o, 0, "onSessionOpenResult", "(II)V", id, 0);
    if (!state(e, o, 25) || !(s = state(e, o, 40))) goto out;
    fire(e, o, 0, "onSessionModulePermissionUpdated", "(Lcom/brinelix/EnabledModules;)V", modules(e, s));
    fire(e, o, 0, "onSessionJoined", "()V");
    if ((j = jclient(e, &me))) tell(e, l, n, "onSessionClientJoined", "(Lcom/brinelix/fcc/SessionClient;)V", j);
out:
    unrefs(e, l, n);
    return st(e, o) != NULL;
}
static void ses_fin(JNIEnv *e, ses_t *s)
{
    shr_t *h;
    leave(e, s);
    LOCK;
    if ((h = st(e, s->shr)) && h->owner == s) h->owner = NULL;
    UNLOCK;
    unref(e, &s->chat);
    unref(e, &s->video);
    unref(e, &s->audio);
    unref(e, &s->shr);
    free(s->settings);
}
LIFE(Session, ses_t, ses_fin(e, p))

JNIEXPORT jstring JNICALL Java_com_brinelix_fcc_Session_getSourceRevision(JNIEnv *e, jclass c)
{
    return js(e, "fcc-stand-in " __DATE__);
}

#define SES ses_t *s = st(e, o); if (!s) return
FN(void, Session, setLicense)(A, jstring lic, jstring user, jstring pass)
{
    SES;
    cps(e, lic, s->lic, sizeof s->lic);
    cps(e, user, s->user, sizeof s->user);
    cps(e, pass, s->pass, sizeof s->pass);
}
FN(void, Session, setPathToPermissionSettings)(A, jstring dir) {}
FN(void, Session, setPermissionSettingsContent)(A, jstring text)
{
    const char *u;
    SES;
    free(s->settings);
    s->settings = NULL;
    if (text && (u = E->GetStringUTFChars(e, text, NULL))) {
        s->settings = strdup(u);
        E->ReleaseStringUTFChars(e, text, u);
    }
}
FN(void, Session, setIsControllable)(A, jboolean v)
{
    client_t *me;
    SES;
    LOCK;
    s->ctl = v;
    if ((me = cli(s, s->me))) me->cctl = v;
    UNLOCK;
}
FN(jboolean, Session, isSingleSignOnSupported)(A) { return JNI_FALSE; }
FN(void, Session, setUserHasSSOEnabled)(A, jboolean v) { SES; s->sso = v; }
FN(void, Session, setUseHDAudioVideo)(A, jboolean v) { SES; s->hd = v; }
FN(void, Session, setSessionType)(A, jint v) { SES; s->type = v; }
FN(void, Session, createSession)(A, jstring name, jstring list, jstring url) { refuse(e, o, name, list); }
FN(void, Session, createSessionForRemotedClient)(A, jstring name, jstring list, jstring url) { refuse(e, o, name, list); }
FN(void, Session, joinSession)(A, jint id, jstring name, jstring pass, jstring list, jstring url)
{
    SES;
    cps(e, name, s->name, sizeof s->name);
    servers(e, s, list);
    join(e, o, s, id);
}
FN(void, Session, joinLink)(A, jstring link, jstring name, jstring pass, jint sid, jstring list, jstring url)
{
    char b[64], *p = b;
    size_t k;
    long v = 0;
    cps(e, link, b, sizeof b);
    if (*p == 'x' || *p == 'X') p++;
    k = strspn(p, "0123456789");
    if (k && !p[k] && k <= 10) v = strtol(p, NULL, 10);
    if (v > INT32_MAX) v = 0;
    if (!state(e, o, 4)) return;
    fire(e, o, 0, "onJoinInfoReceived", "(IZJ)V", (jint)v, (jboolean)(v == 0), (jlong)0);
    state(e, o, 2);
}
/* a frame of w x h for h's fb */
static int frame(shr_t *h, int w, int ht)
{
    if (h->fb && h->w == w && h->h == ht) return 1;
    free(h->fb);
    h->fb = malloc((size_t)w * ht * 4);
    h->w = h->fb ? w : 0;
    h->h = h->fb ? ht : 0;
    return h->fb != NULL;
}
FN(void, Session, joinRemoteService)(A, jobject info)
{
    shr_t *h;
    char remote[256] = "";
    unsigned hs;
    int id = 0;
    SES;
    s->type = 4;
    if (info) {
        jfieldID f = E->GetFieldID(e, E->GetObjectClass(e, info), "sessionId", "I");
        if (f) id = E->GetIntField(e, info, f);
        else E->ExceptionClear(e);
        cps(e, jfield(e, info, "sessionClientName"), s->name, sizeof s->name);
        cps(e, jfield(e, info, "remoteClientName"), remote, sizeof remote);
        servers(e, s, jfield(e, info, "server"));
    }
    if (!join(e, o, s, id) || !(s = st(e, o)) || !(h = st(e, s->shr))) return;
    hs = hash(remote, 2166136261u); /* the remote desktop: its size and monitors follow from the remote name */
    LOCK;
    memset(h, 0, offsetof(shr_t, w));
    h->mons = 2 + (hs >> 8) % 2;
    h->remote = h->live = frame(h, 1280, 400 + hs % 121);
    h->x = h->w / 2;
    h->y = h->h / 2;
    UNLOCK;
    fire(e, s->shr, 0, "onDesktopSharingRendererSet", "(Lcom/brinelix/fcc/DesktopRenderer;)V", h->rend);
    if ((s = st(e, o)) && (h = st(e, s->shr)))
        fire(e, s->shr, 0, "onDesktopSharingInputSet", "(Lcom/brinelix/fcc/DesktopInput;)V", h->in);
}
FN(void, Session, close)(A)
{
    SES;
    if (s->state == 0 || s->state == 2 || s->state == 41 || s->state == 24) return; /* closed or closing */
    leave(e, s);
    if (state(e, o, 41) && state(e, o, 24)) state(e, o, 2);
}
/* a part (chat, audio, video) knows its session */
static void tie(JNIEnv *e, jobject o, jobject *g, jobject v)
{
    part_t *p;
    keep(e, g, v);
    if ((p = st(e, v))) keep(e, &p->ses, o);
}
FN(void, Session, setAudio)(A, jobject v) { SES; tie(e, o, &s->audio, v); }
FN(void, Session, setVideo)(A, jobject v) { SES; tie(e, o, &s->video, v); }
FN(void, Session, setChat)(A, jobject v) { SES; tie(e, o, &s->chat, v); }
/* a native-owned renderer, input or grabber of h */
static jobject owned(JNIEnv *e, int c, shr_t *h)
{
    jobject l = obj(e, c, "()V"), g;
    rec_t *r = st(e, l);
    if (!r) return NULL;
    r->sh = h;
    g = E->NewGlobalRef(e, l);
    E->DeleteLocalRef(e, l);
    return g;
}
FN(void, Session, setDesktopSharing)(A, jobject v)
{
    shr_t *h;
    SES;
    keep(e, &s->shr, v);
    if (!(h = st(e, v))) return;
    h->owner = s;
    if (!h->rend) {
        h->rend = owned(e, C_REND, h);
        h->in = owned(e, C_INPUT, h);
        h->grab = owned(e, C_GRAB, h);
    }
}
FN(jstring, Session, getMediaSessionUrl)(A)
{
    char b[300] = "";
    ses_t *s = st(e, o);
    if (s && s->hd) snprintf(b, sizeof b, "https://%s/msav", *s->server ? s->server : "localhost");
    return js(e, b);
}
FN(jstring, Session, getMediaSessionPin)(A)
{
    char b[16] = "";
    ses_t *s = st(e, o);
    if (s && s->hd && s->id) snprintf(b, sizeof b, "%d", s->id);
    return js(e, b);
}
FN(jint, Session, getSessionId)(A) { ses_t *s = st(e, o); return s ? s->id : 0; }
/* a copy of client id of o's meeting (my own for 0), or NULL */
static jobject client(JNIEnv *e, jobject o, int id)
{
    client_t c, *p;
    ses_t *s;
    LOCK;
    s = st(e, o);
    if ((p = cli(s, id ? id : s ? s->me : 0))) c = *p;
    UNLOCK;
    return p ? jclient(e, &c) : NULL;
}
FN(jobject, Session, getMyClient)(A) { return client(e, o, 0); }
FN(jobject, Session, getClient)(A, jint id) { return id ? client(e, o, id) : NULL; }
FN(jobject, Session, getClients)(A)
{
    client_t c[MAXC];
    ses_t *s;
    jobject l = obj(e, C_LIST, "()V");
    int i, n = 0;
    LOCK;
    if ((s = st(e, o)) && s->m) memcpy(c, s->m->c, (n = s->m->n) * sizeof *c);
    UNLOCK;
    for (i = 0; l && i < n; i++) {
        jobject j = jclient(e, &c[i]);
        E->CallBooleanMethod(e, l, m_add, j);
        chk(e);
        E->DeleteLocalRef(e, j);
    }
    return l;
}
FN(jint, Session, getDemoTimeout)(A) { return 0; }
FN(jobject, Session, getEnabledModules)(A)
{
    ses_t *s = st(e, o);
    return s ? modules(e, s) : obj(e, C_MODS, "()V");
}
FN(jboolean, Session, hasRemoteManagerPermission)(A) { ses_t *s = st(e, o); return s && s->type == 4; }
FN(jint, Session, getCommunicationPermissions)(A, jint id)
{
    client_t *c;
    int v;
    LOCK;
    v = (c = cli(st(e, o), id)) ? c->comm : 0;
    UNLOCK;
    return v;
}

/* changes client id of the meeting and reports it to all its sessions */
#define CLIENT(id) ses_t *s; client_t *c; LOCK; s = st(e, o); if (!(c = cli(s, id))) { UNLOCK; return; }
FN(void, Session, setName)(A, jint id, jstring v) { CLIENT(id); cps(e, v, c->name, sizeof c->name); report(e, s, c, 1); }
FN(void, Session, setParked)(A, jint id, jboolean v) { CLIENT(id); c->park = v; report(e, s, c, 1); }
FN(void, Session, setMuted)(A, jint id, jboolean v) { CLIENT(id); c->mute = v; report(e, s, c, 1); }
FN(void, Session, setPermission)(A, jint id, jint p)
{
    CLIENT(id);
    if (p < 1 || p > 3) { UNLOCK; return; }
    c->perm = p;
    c->comm = p == 3 ? 4 : 7;
    report(e, s, c, 1);
}
#define ASK(v, id, flags, what) fire(e, v, 0, "onChangedAccessControl", "(II" STR ")V", id, flags, js(e, what))
/* makes client id the controller of client presenter (no one controls for -1): the presenter's session is asked for a
 * new controller, and the session whose controller goes is told, unless tell is 0 (its own rejection) */
static void control(JNIEnv *e, jobject o, int id, int presenter, int tell)
{
    client_t chg[MAXC], *c;
    jobject was = NULL, now = NULL;
    ses_t *s, *p;
    int i, k = 0, old = 0, fresh;
    LOCK;
    if (!(s = st(e, o)) || !s->m) { UNLOCK; return; }
    fresh = (c = cli(s, id)) && !c->ctl;
    for (i = 0; i < s->m->n; i++) {
        jboolean a, b;
        c = &s->m->c[i];
        a = c->id == id;
        b = id != -1 && c->id == presenter;
        if (c->ctl && !a) old = c->id;
        if (c->ctd && tell) was = E->NewLocalRef(e, c->ses);
        if (b && (fresh || !c->ctd) && (p = st(e, c->ses))) { p->askctl = id; now = E->NewLocalRef(e, c->ses); }
        if (a != c->ctl || b != c->ctd) { c->ctl = a; c->ctd = b; chg[k++] = *c; }
    }
    report(e, s, chg, k);
    if (old && was) ASK(was, old, 2, "ACCESS");
    if (now) ASK(now, id, 0, "ACCESS");
    E->DeleteLocalRef(e, was);
    E->DeleteLocalRef(e, now);
}
FN(void, Session, setController)(A, jint id, jint presenter) { control(e, o, id, presenter, 1); }
/* runs while a presenter's desktop sharing holds the grabber: the engine takes its screen at a steady rate */
static void *grabbing(void *arg)
{
    shr_t *h = arg;
    JNIEnv *e;
    struct timespec t = { 0, 100000000 };
    if ((*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **)&e, NULL) != JNI_OK) return NULL;
    while (h->run) {
        E->CallBooleanMethod(e, h->grab, m_update);
        if (E->ExceptionCheck(e)) E->ExceptionClear(e); /* no screen to take yet */
        nanosleep(&t, NULL);
    }
    (*jvm)->DetachCurrentThread(jvm);
    return NULL;
}
/* makes client id presenter (no one for -1), asked for by client by: the new presenter's session is asked to share, and
 * the one whose share ends is told, unless by is 0 (its own rejection) */
static void present(JNIEnv *e, jobject o, int id, int by)
{
    client_t chg[MAXC];
    jobject l[MAXC], was = NULL, now = NULL, g = NULL, told = NULL, ask = NULL;
    ses_t *s, *p;
    shr_t *h;
    int i, k = 0, n;
    LOCK;
    if (!(s = st(e, o)) || !s->m) { UNLOCK; return; }
    for (i = 0; i < s->m->n; i++) {
        client_t *c = &s->m->c[i];
        jboolean on = c->id == id;
        if (c->share && !on && (p = st(e, c->ses))) { was = E->NewLocalRef(e, p->shr); told = E->NewLocalRef(e, c->ses); }
        if (on && (p = st(e, c->ses))) now = E->NewLocalRef(e, p->shr);
        if (on && !c->share && by && (p = st(e, c->ses))) { p->askshare = by; ask = E->NewLocalRef(e, c->ses); }
        if (on != c->share) { c->share = on; chg[k++] = *c; }
    }
    n = members(e, s->m, NULL, SELF, l);
    report(e, s, chg, k);
    if (was) { /* the share of the one who presented ends */
        stop(e, was);
        unshow(e, l, n);
        if (by) ASK(told, by, 2, "SHARE");
    }
    LOCK;
    if ((h = st(e, now)) && h->grab) { /* the presenter's session gets the grabber, and the engine takes its screen */
        g = E->NewLocalRef(e, h->grab);
        if (!h->run) {
            h->run = 1; /* before the thread looks at it */
            if (pthread_create(&h->th, NULL, grabbing, h)) h->run = 0;
        }
    }
    UNLOCK;
    if (g) fire(e, now, 0, "onDesktopGrabberSet", "(Lcom/brinelix/fcc/DesktopGrabber;)V", g);
    if (ask) ASK(ask, by, 0, "SHARE");
    E->DeleteLocalRef(e, g);
    E->DeleteLocalRef(e, was);
    E->DeleteLocalRef(e, now);
    E->DeleteLocalRef(e, told);
    E->DeleteLocalRef(e, ask);
    unrefs(e, l, n);
}
FN(void, Session, setPresentator)(A, jint id) { SES; present(e, o, id, s->me); }
/* the answer to a pending request: accepted, it stays as it is; rejected, the share or the control it asked for ends */
FN(void, Session, setAccessControlAccepted)(A, jint id, jboolean exclusive)
{
    SES;
    LOCK;
    if (s->askshare == id) s->askshare = 0;
    if (s->askctl == id) s->askctl = 0;
    UNLOCK;
}
FN(void, Session, setAccessControlRejected)(A, jint id)
{
    client_t *me, *c;
    int share = 0, ctl = 0, mine = 0;
    SES;
    LOCK;
    if ((me = cli(s, s->me))) {
        mine = me->id;
        share = s->askshare == id && me->share;
        ctl = s->askctl == id && me->ctd && (c = cli(s, id)) && c->ctl;
    }
    if (s->askshare == id) s->askshare = 0;
    if (s->askctl == id) s->askctl = 0;
    UNLOCK;
    if (share) present(e, o, -1, 0);
    if (ctl) control(e, o, -1, mine, 0);
}
FN(void, Session, disconnectClient)(A, jint id)
{
    client_t *c;
    jobject t = NULL;
    LOCK;
    if ((c = cli(st(e, o), id))) t = E->NewLocalRef(e, c->ses);
    UNLOCK;
    if (!t) return;
    Java_com_brinelix_fcc_Session_close(e, t); /* the disconnected one's own session closes */
    E->DeleteLocalRef(e, t);
}

/* ---- Chat ---- */
static void part_fin(JNIEnv *e, part_t *p)
{
    int i;
    unref(e, &p->ses);
    unref(e, &p->msgs);
    for (i = 0; i < p->n; i++) {
        free(st(e, p->dec[i]));
        E->SetLongField(e, p->dec[i], f_cpp, 0);
        unref(e, &p->dec[i]);
    }
}
LIFE(Chat, part_t, part_fin(e, p))
FN(void, Chat, detach)(A) { part_t *c = st(e, o); if (c) unref(e, &c->ses); }
FN(jobject, Chat, getMessages)(A)
{
    part_t *c = st(e, o);
    return c && c->msgs ? obj(e, C_LIST, "(Ljava/util/Collection;)V", c->msgs) : obj(e, C_LIST, "()V");
}
/* a message into chat's history, then to its listeners */
static void deliver(JNIEnv *e, jobject chat, jstring name, jstring text, jboolean mine, int id, jlong ts)
{
    part_t *c;
    jobject l = NULL, m = obj(e, C_MSG, "(" STR STR "ZIJ)V", name, text, mine, id, ts);
    if (!m) return;
    LOCK;
    if ((c = st(e, chat)) && !c->msgs) c->msgs = E->NewGlobalRef(e, obj(e, C_LIST, "()V"));
    if (c && c->msgs) l = E->NewLocalRef(e, c->msgs);
    UNLOCK;
    if (l) E->CallBooleanMethod(e, l, m_add, m);
    if (l && !chk(e)) fire(e, chat, 0, "onChatMessageReceived", "(Lcom/brinelix/fcc/ChatMessage;)V", m);
    E->DeleteLocalRef(e, l);
    E->DeleteLocalRef(e, m);
}
/* reaches the chat of every session in the meeting, as mine only in the sender's */
FN(void, Chat, send)(A, jstring text)
{
    part_t *c = st(e, o);
    ses_t *s;
    client_t me, *p;
    jobject l[MAXC];
    jstring name;
    struct timespec ts;
    jlong now;
    int i, n = 0;
    if (!c || !text) return;
    LOCK;
    s = st(e, c->ses);
    if ((p = cli(s, s ? s->me : 0)) && (p->comm & 4)) {
        me = *p;
        n = members(e, s->m, s, offsetof(ses_t, chat), l);
    }
    UNLOCK;
    if (!p || !(p->comm & 4)) return;
    clock_gettime(CLOCK_REALTIME, &ts);
    now = (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000;
    name = js(e, me.name);
    deliver(e, o, name, text, JNI_TRUE, me.id, now);
    for (i = 0; i < n; i++) deliver(e, l[i], name, text, JNI_FALSE, me.id, now);
    unrefs(e, l, n);
}

/* ---- Video, VideoDecoder, VideoEncoder, Audio, FccLog ---- */
/* With the lock held: my client, when the part's session is in a meeting and its permissions allow the medium (bit, 0
 * for any), with local references to the same part of the other sessions in l; n = -1 otherwise. */
static client_t *sender(JNIEnv *e, jobject part, int bit, int off, jobject *l, int *n)
{
    part_t *p = st(e, part);
    ses_t *s = p ? st(e, p->ses) : NULL;
    client_t *me = cli(s, s ? s->me : 0);
    *n = me && (!bit || (me->comm & bit)) && !(bit == 2 && me->mute) ? members(e, s->m, s, off, l) : -1;
    return *n < 0 ? NULL : me;
}
LIFE(Video, part_t, part_fin(e, p))
FN(void, Video, detach)(A) {}
FN(jobject, Video, getDecoders)(A)
{
    jobject m = obj(e, C_TREE, "()V");
    jmethodID put = C[C_TREE] ? E->GetMethodID(e, C[C_TREE], "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;") : NULL;
    jclass ic = E->FindClass(e, "java/lang/Integer");
    jmethodID of = ic ? E->GetStaticMethodID(e, ic, "valueOf", "(I)Ljava/lang/Integer;") : NULL;
    jobject d[MAXC];
    int ids[MAXC], i, n = 0;
    part_t *v;
    if (!m || !put || !of) { E->ExceptionClear(e); return m; }
    LOCK;
    if ((v = st(e, o)))
        for (n = v->n, i = 0; i < n; i++) { ids[i] = v->ids[i]; d[i] = E->NewLocalRef(e, v->dec[i]); }
    UNLOCK;
    for (i = 0; i < n; i++) {
        jobject k = E->CallStaticObjectMethod(e, ic, of, ids[i]);
        E->DeleteLocalRef(e, E->CallObjectMethod(e, m, put, k, d[i]));
        chk(e);
        E->DeleteLocalRef(e, k);
        E->DeleteLocalRef(e, d[i]);
    }
    return m;
}
/* the decoder of client id's camera on video v, as a local reference, or NULL */
static jobject decoder(JNIEnv *e, jobject video, int id)
{
    part_t *v;
    jobject d = NULL;
    int i;
    LOCK;
    for (v = st(e, video), i = 0; v && i < v->n; i++)
        if (v->ids[i] == id) d = E->NewLocalRef(e, v->dec[i]);
    UNLOCK;
    return d;
}
FN(jobject, Video, getClientDecoder)(A, jint id) { return decoder(e, o, id); }
LIFE(VideoDecoder, rec_t, (void)0)
FN(jint, VideoDecoder, getWidth)(A) { rec_t *r = st(e, o); return r ? r->w : 0; }
FN(jint, VideoDecoder, getHeight)(A) { rec_t *r = st(e, o); return r ? r->h : 0; }
FN(void, VideoDecoder, lock)(A) {}
FN(void, VideoDecoder, unlock)(A) {}
/* a frame (ARGB) of client id's camera reaches video: a decoder for the client on the first, then the decoded bitmap */
static void show(JNIEnv *e, jobject video, int id, int w, int h, jintArray argb)
{
    jobject d = decoder(e, video, id), b;
    jmethodID gb;
    part_t *v;
    rec_t *r;
    int fresh = 0;
    if (!d && (d = obj(e, C_DEC, "()V"))) {
        LOCK;
        if ((v = st(e, video)) && v->n < MAXC) {
            v->ids[v->n] = id;
            v->dec[v->n++] = E->NewGlobalRef(e, d);
            fresh = 1;
        }
        UNLOCK;
        if (!fresh) { E->DeleteLocalRef(e, d); return; }
        fire(e, d, 1, "setClientId", "(I)V", id);
    }
    if (!d || !(r = st(e, d))) return;
    if (r->w != w || r->h != h) {
        r->w = w;
        r->h = h;
        fire(e, d, 1, "createBitmap", "(II)V", w, h);
    }
    if (fresh) {
        jobject arg = obj(e, C_START, "(ILcom/brinelix/fcc/VideoDecoder;)V", id, d);
        fire(e, video, 0, "onVideoClientStartsStreaming", "(Lcom/brinelix/fcc/Video$ClientStartsStreamingArgument;)V", arg);
        E->DeleteLocalRef(e, arg);
    }
    gb = E->GetMethodID(e, C[C_DEC], "getBitmap", "()Landroid/graphics/Bitmap;");
    if ((b = gb ? E->CallObjectMethod(e, d, gb) : NULL)) {
        fire(e, b, 1, "setPixels", "([IIIIIII)V", argb, 0, w, 0, 0, w, h);
        fire(e, d, 0, "onVideoDecoderFrameGotDecoded", "(ILandroid/graphics/Bitmap;)V", id, b);
    }
    chk(e);
    E->DeleteLocalRef(e, b);
    E->DeleteLocalRef(e, d);
}
LIFE(VideoEncoder, rec_t, unref(e, &p->g))
FN(jboolean, VideoEncoder, initialise)(A, jobject video, jint w, jint h, jint fps, jboolean cfr)
{
    rec_t *r = st(e, o);
    if (!r || !video || w <= 0 || h <= 0) return JNI_FALSE;
    keep(e, &r->g, video);
    r->w = w;
    r->h = h;
    return JNI_TRUE;
}
static unsigned char clamp(int v) { return v < 0 ? 0 : v > 255 ? 255 : v; }
/* the camera's frame (YV12, as CameraHandler sets the preview: Y, then V and U at half size, rows aligned to 16) goes
 * to the other sessions of the meeting as decoded ARGB */
FN(void, VideoEncoder, encodeAndSendFrame)(A, jbyteArray frame)
{
    rec_t *r = st(e, o);
    client_t *me = NULL;
    jobject l[MAXC];
    jintArray argb;
    jint *px;
    jbyte *yuv;
    int i, n = -1, id = 0, w = r ? r->w : 0, h = r ? r->h : 0, ys = (w + 15) & ~15, cs = (ys / 2 + 15) & ~15;
    if (!r || !r->g || !frame || E->GetArrayLength(e, frame) < ys * h + cs * h) return;
    LOCK;
    if ((me = sender(e, r->g, 1, offsetof(ses_t, video), l, &n))) id = me->id;
    UNLOCK;
    if (n <= 0) return;
    argb = E->NewIntArray(e, w * h);
    px = argb ? E->GetIntArrayElements(e, argb, NULL) : NULL;
    yuv = px ? E->GetByteArrayElements(e, frame, NULL) : NULL;
    if (yuv) {
        for (i = 0; i < w * h; i++) {
            int x = i % w, y = i / w, vi = ys * h + (y / 2) * cs + x / 2, ui = vi + cs * (h / 2);
            int c = ((unsigned char)yuv[y * ys + x] - 16) * 298, d = (unsigned char)yuv[ui] - 128,
                f = (unsigned char)yuv[vi] - 128;
            px[i] = (jint)(0xFF000000u | clamp((c + 409 * f + 128) >> 8) << 16
                           | clamp((c - 100 * d - 208 * f + 128) >> 8) << 8 | clamp((c + 516 * d + 128) >> 8));
        }
        E->ReleaseByteArrayElements(e, frame, yuv, JNI_ABORT);
    }
    if (px) E->ReleaseIntArrayElements(e, argb, px, 0);
    for (i = 0; i < n; i++) if (yuv) show(e, l[i], id, w, h, argb);
    unrefs(e, l, n);
    E->DeleteLocalRef(e, argb);
}
/* my camera stops: the other sessions' decoders of it go */
FN(void, VideoEncoder, stop)(A)
{
    rec_t *r = st(e, o);
    client_t *me = NULL;
    jobject l[MAXC];
    part_t *v;
    int i, j, n = -1, id = 0;
    if (!r) return;
    LOCK;
    if (r->g && (me = sender(e, r->g, 0, offsetof(ses_t, video), l, &n))) id = me->id;
    UNLOCK;
    for (i = 0; i < n; i++) {
        jobject d = NULL;
        LOCK;
        for (v = st(e, l[i]), j = 0; v && j < v->n; j++)
            if (v->ids[j] == id) {
                d = v->dec[j];
                v->n--;
                v->ids[j] = v->ids[v->n];
                v->dec[j] = v->dec[v->n];
            }
        UNLOCK;
        if (d) {
            fire(e, l[i], 0, "onVideoClientStopsStreaming", "(I)V", id);
            free(st(e, d));
            E->SetLongField(e, d, f_cpp, 0);
            E->DeleteGlobalRef(e, d);
        }
    }
    if (n > 0) unrefs(e, l, n);
    unref(e, &r->g);
    r->w = r->h = 0;
}
LIFE(Audio, part_t, part_fin(e, p))
FN(jboolean, Audio, isOpusEnabled)(A) { return JNI_TRUE; }
FN(jint, Audio, getMicrophoneVolume)(A) { part_t *p = st(e, o); return p ? p->vol : 0; }
FN(void, Audio, setMicrophoneVolume)(A, jint v) { part_t *p = st(e, o); if (p) p->vol = v; }
/* the microphone's PCM samples reach the other sessions of the meeting, unless I am muted */
FN(void, Audio, encodeAndSend)(A, jobject pcm, jint count)
{
    jbyte *p = pcm ? E->GetDirectBufferAddress(e, pcm) : NULL;
    jint size = count * 2;
    client_t *me;
    jobject l[MAXC];
    int i, n = -1, id = 0;
    if (!p || count <= 0 || E->GetDirectBufferCapacity(e, pcm) < size) return;
    LOCK;
    if ((me = sender(e, o, 2, offsetof(ses_t, audio), l, &n))) id = me->id;
    UNLOCK;
    for (i = 0; i < n; i++) {
        jbyteArray b = E->NewByteArray(e, size);
        jobject arg;
        if (!b) break;
        E->SetByteArrayRegion(e, b, 0, size, p);
        if ((arg = obj(e, C_SAMPLES, "(I[BI)V", id, b, size)))
            fire(e, l[i], 0, "onAudioSamplesNotification", "(Lcom/brinelix/fcc/Audio$SamplesNotificationArgument;)V", arg);
        E->DeleteLocalRef(e, arg);
        E->DeleteLocalRef(e, b);
    }
    if (n > 0) unrefs(e, l, n);
}
JNIEXPORT void JNICALL Java_com_brinelix_fcc_FccLog_initLogging(JNIEnv *e, jclass c, jboolean debug, jboolean verbose)
{
    logging = debug || verbose;
}

/* ---- DesktopSharing and its renderer, input and grabber ---- */
/* With the lock held: hands h's frame to its renderer's listeners in a new direct buffer (Bitmap.copyPixelsFromBuffer
 * advances its position); returns with the lock released. */
static void emit(JNIEnv *e, shr_t *h)
{
    jobject b = NULL, r = NULL;
    unsigned char *p;
    jlong id = 0;
    int w = h->w, ht = h->h;
    if (h->live && h->fb && h->rend) {
        b = E->CallStaticObjectMethod(e, C[C_BB], m_alloc, w * ht * 4);
        if (!chk(e) && b && (p = E->GetDirectBufferAddress(e, b))) {
            memcpy(p, h->fb, (size_t)w * ht * 4);
            r = E->NewLocalRef(e, h->rend);
            id = E->GetLongField(e, h->rend, f_cpp);
        }
    }
    UNLOCK;
    if (r) fire(e, r, 0, "onDesktopRendererSamplesNotification", "(JLjava/nio/ByteBuffer;II)V", id, b, w, ht);
    E->DeleteLocalRef(e, r);
    E->DeleteLocalRef(e, b);
}
/* draws the remote desktop (a bar with the monitors, the cursor, a tint from quality and the last key) and hands it to
 * the renderer's listeners; a presenter's screen shown here is handed on as it is */
static void render(JNIEnv *e, shr_t *h)
{
    unsigned char bg[3], *px;
    unsigned t = (unsigned)h->key * 2654435761u;
    int x, y, mons = h->mons > 1 ? h->mons - 1 : 1;
    LOCK;
    bg[0] = 24 + 40 * (h->q & 3);
    bg[1] = 40 + (t >> 8 & 63);
    bg[2] = 96 + (t >> 16 & 127);
    for (y = 0; h->remote && h->fb && y < h->h; y++)
        for (x = 0; x < h->w; x++) {
            int cx = x - h->x, cy = y - h->y, seg = x * mons / h->w + 1;
            px = h->fb + 4 * (y * h->w + x);
            if (cx >= 0 && cy >= 0 && cy < 16 && cx <= cy / 2)
                px[0] = px[1] = px[2] = 255;
            else if (y < 20)
                px[0] = px[1] = px[2] = (h->mon == 0 || h->mon == seg) ? 200 : 90;
            else
                memcpy(px, bg, 3);
            px[3] = 255;
        }
    emit(e, h);
}
static void move(shr_t *h, int x, int y)
{
    h->x = x < 0 ? 0 : x >= h->w ? h->w - 1 : x;
    h->y = y < 0 ? 0 : y >= h->h ? h->h - 1 : y;
}
/* the presenter's grabber, for the input of h's session while its own client controls; else NULL */
static jobject target(JNIEnv *e, shr_t *h)
{
    client_t *me;
    jobject g = NULL;
    ses_t *p;
    shr_t *ph;
    int i;
    LOCK;
    me = h->owner ? cli(h->owner, h->owner->me) : NULL;
    for (i = 0; me && me->ctl && i < h->owner->m->n; i++)
        if (h->owner->m->c[i].share && (p = st(e, h->owner->m->c[i].ses)) && (ph = st(e, p->shr)) && ph->run)
            g = E->NewLocalRef(e, ph->grab);
    UNLOCK;
    return g;
}
/* a mouse change: re-drawn on a remote desktop, handed to the presenter's grabber in a meeting */
static void mouse(JNIEnv *e, shr_t *h)
{
    jobject g;
    if (h->remote) { render(e, h); return; }
    if (!(g = target(e, h))) return;
    fire(e, g, 1, "onMouseInput", "(IIZZZII)V", h->x, h->y, h->btn == 1, h->btn == 2, h->btn == 3, 0, h->mods);
    E->DeleteLocalRef(e, g);
}
static void keyboard(JNIEnv *e, shr_t *h, int vk, int flags, int down, int sys, int scan)
{
    jobject g = target(e, h);
    if (g) fire(e, g, 1, "onKeyboardInput", "(IIZZI)V", vk, flags, (jboolean)down, (jboolean)sys, scan);
    E->DeleteLocalRef(e, g);
}
/* keys are recorded as virtual key | modifiers << 16 (1 shift, 2 ctrl, 4 alt, 8 super); a key of a meeting goes down
 * and up at the presenter */
static void key(JNIEnv *e, shr_t *h, int k)
{
    if (h->remote) { h->key = k; render(e, h); return; }
    keyboard(e, h, k & 0xffff, k >> 16, 1, 0, 0);
    keyboard(e, h, k & 0xffff, k >> 16, 0, 0, 0);
}
static void drop(JNIEnv *e, jobject *g)
{
    if (!*g) return;
    free(st(e, *g));
    E->SetLongField(e, *g, f_cpp, 0);
    unref(e, g);
}
FN(jlong, DesktopSharing, nativeInitialise)(A) { return (jlong)(intptr_t)calloc(1, sizeof(shr_t)); }
FN(void, DesktopSharing, nativeDestroy)(A)
{
    shr_t *h;
    stop(e, o);
    LOCK;
    if ((h = st(e, o))) {
        drop(e, &h->rend);
        drop(e, &h->in);
        drop(e, &h->grab);
        free(h->fb);
        free(h);
    }
    E->SetLongField(e, o, f_cpp, 0);
    UNLOCK;
}
#define SHR shr_t *h = st(e, o); if (!h) return
FN(jint, DesktopSharing, getQuality)(A) { shr_t *h = st(e, o); return h ? h->q : 0; }
FN(void, DesktopSharing, setQuality)(A, jint q) { SHR; h->q = q; render(e, h); }
FN(void, DesktopSharing, sendAltTab)(A) { SHR; key(e, h, 0x09 | 4 << 16); }
FN(void, DesktopSharing, sendCtrlAltDel)(A) { SHR; key(e, h, 0x2E | 6 << 16); }
FN(void, DesktopSharing, sendCtrlEsc)(A) { SHR; key(e, h, 0x1B | 2 << 16); }
FN(void, DesktopSharing, reboot)(A)
{
    SHR;
    h->key = h->mods = h->btn = h->mon = 0;
    move(h, h->w / 2, h->h / 2);
    render(e, h);
}
FN(jobject, DesktopSharing, getInput)(A) { shr_t *h = st(e, o); return h && h->live ? E->NewLocalRef(e, h->in) : NULL; }
FN(jobject, DesktopSharing, getRenderer)(A) { shr_t *h = st(e, o); return h && h->live ? E->NewLocalRef(e, h->rend) : NULL; }
FN(jobject, DesktopSharing, getGrabber)(A) { shr_t *h = st(e, o); return h && h->run ? E->NewLocalRef(e, h->grab) : NULL; }
FN(jint, DesktopSharing, getMonitorCount)(A) { shr_t *h = st(e, o); return h && h->remote ? h->mons : -1; }
FN(void, DesktopSharing, setMonitor)(A, jint m) { SHR; h->mon = m; render(e, h); }

LIFE(DesktopRenderer, rec_t, (void)0)
FN(void, DesktopRenderer, rerender)(A) { rec_t *r = st(e, o); if (r && r->sh) render(e, r->sh); }

LIFE(DesktopInput, rec_t, (void)0)
#define IN rec_t *r = st(e, o); shr_t *h = r ? r->sh : NULL; if (!h) return
FN(void, DesktopInput, sendMouseMovement)(A, jfloat x, jfloat y, jint d, jboolean absolute)
{
    IN;
    move(h, absolute ? (int)x : h->x + (int)x, absolute ? (int)y : h->y + (int)y);
    mouse(e, h);
}
FN(void, DesktopInput, sendMouseButton__IZ)(A, jint button, jboolean shift)
{
    IN;
    h->btn = button;
    h->mods = shift ? h->mods | 1 : h->mods & ~1;
    mouse(e, h);
}
FN(void, DesktopInput, sendMouseButton__IZII)(A, jint button, jboolean pressed, jint x, jint y)
{
    IN;
    h->btn = pressed ? button : 0;
    move(h, x, y);
    mouse(e, h);
}
FN(void, DesktopInput, sendAltTab)(A) { IN; key(e, h, 0x09 | 4 << 16); }
FN(void, DesktopInput, sendCtrlAltDel)(A) { IN; key(e, h, 0x2E | 6 << 16); }
FN(void, DesktopInput, sendCtrlEsc)(A) { IN; key(e, h, 0x1B | 2 << 16); }
FN(void, DesktopInput, startTaskMgr)(A) { IN; key(e, h, 0x1B | 3 << 16); }
FN(void, DesktopInput, sendKey)(A, jint vk) { IN; key(e, h, vk | h->mods << 16); }
FN(void, DesktopInput, sendSpecialKey)(A, jint vk) { IN; key(e, h, vk | 0x100 | h->mods << 16); }
/* a modifier (bit) with its virtual key (vk) */
static void mod(JNIEnv *e, jobject o, int bit, int vk, jboolean down)
{
    IN;
    h->mods = down ? h->mods | bit : h->mods & ~bit;
    if (h->remote) render(e, h);
    else keyboard(e, h, vk, 0, down, bit == 4, 0);
}
FN(void, DesktopInput, sendShift)(A, jboolean down) { mod(e, o, 1, 0x10, down); }
FN(void, DesktopInput, sendControl)(A, jboolean down) { mod(e, o, 2, 0x11, down); }
FN(void, DesktopInput, sendAlt)(A, jboolean down) { mod(e, o, 4, 0x12, down); }
FN(void, DesktopInput, sendSuper)(A, jboolean down) { mod(e, o, 8, 0x5B, down); }
FN(void, DesktopInput, sendRaw)(A, jint vk, jint flags, jint down, jint sys, jint scan)
{
    IN;
    if (h->remote) key(e, h, vk);
    else keyboard(e, h, vk, flags, down != 0, sys != 0, scan);
}
FN(void, DesktopInput, getRemoteCursorPosition)(A, jintArray pos)
{
    jint xy[2];
    IN;
    xy[0] = h->x;
    xy[1] = h->y;
    if (pos && E->GetArrayLength(e, pos) >= 2) E->SetIntArrayRegion(e, pos, 0, 2, xy);
}

LIFE(DesktopGrabber, rec_t, (void)0)
FN(void, DesktopGrabber, setTraceDir)(A, jstring dir) {}
/* the presenter's screen image (RGBA rows of stride bytes) goes to the other sessions of the meeting as the frames of
 * their renderer; the first one of a share brings them the renderer and the input */
FN(void, DesktopGrabber, setScreenImageData)(A, jobject buf, jint size, jint stride, jint w, jint ht)
{
    unsigned char *p = buf ? E->GetDirectBufferAddress(e, buf) : NULL;
    jobject l[MAXC], d[MAXC];
    int i, y, k = 0, n = 0, first[MAXC];
    ses_t *s;
    rec_t *r;
    if (!p || w <= 0 || ht <= 0 || stride < w * 4 || E->GetDirectBufferCapacity(e, buf) < (jlong)stride * (ht - 1) + w * 4)
        return;
    LOCK;
    if ((r = st(e, o)) && r->sh && r->sh->run && (s = r->sh->owner)) k = members(e, s->m, s, SELF, l);
    for (i = 0; i < k; i++) {
        ses_t *v = st(e, l[i]);
        shr_t *h = v ? st(e, v->shr) : NULL;
        if (!h || h->remote || !frame(h, w, ht)) continue;
        for (y = 0; y < ht; y++) memcpy(h->fb + (size_t)y * w * 4, p + (size_t)y * stride, (size_t)w * 4);
        first[n] = !h->live;
        h->live = 1;
        d[n++] = E->NewLocalRef(e, v->shr);
    }
    UNLOCK;
    unrefs(e, l, k);
    for (i = 0; i < n; i++) {
        shr_t *h;
        if (first[i]) {
            jobject rd = NULL, in = NULL;
            LOCK;
            if ((h = st(e, d[i]))) { rd = E->NewLocalRef(e, h->rend); in = E->NewLocalRef(e, h->in); }
            UNLOCK;
            fire(e, d[i], 0, "onDesktopSharingRendererSet", "(Lcom/brinelix/fcc/DesktopRenderer;)V", rd);
            fire(e, d[i], 0, "onDesktopSharingInputSet", "(Lcom/brinelix/fcc/DesktopInput;)V", in);
            E->DeleteLocalRef(e, rd);
            E->DeleteLocalRef(e, in);
        }
        LOCK;
        if ((h = st(e, d[i]))) emit(e, h);
        else UNLOCK;
        E->DeleteLocalRef(e, d[i]);
    }
}

/* ---- RemoteManager: a tree built from the login's user with one service, this device ---- */
static const char *roots[4][2] = {
    { "{00000000-0000-0000-0000-000000000000}", "RM_TV_ROOT" },
    { "{e65bee79-465d-43b1-ac1f-2932dd62f720}", "RM_TV_GLOBALSEARCH" },
    { "{e65bee79-465d-43b1-ac1f-2932dd62f721}", "RM_TV_LASTUSED" },
    { "{e65bee79-465d-43b1-ac1f-2932dd62f722}", "RM_TV_FAVORITES" } };

static jstring txt(JNIEnv *e, rm_t *r, const char *k, const char *p1)
{
    jclass c = E->GetObjectClass(e, r->del);
    jmethodID m = E->GetMethodID(e, c, "getTextResource", "(" STR STR STR STR STR STR ")" STR);
    jstring v = NULL;
    if (m) v = E->CallObjectMethod(e, r->del, m, js(e, k), js(e, p1), js(e, ""), js(e, ""), js(e, ""), js(e, ""));
    else E->ExceptionClear(e);
    return chk(e) || !v ? js(e, k) : v;
}
static void rm_status(JNIEnv *e, rm_t *r, const char *k, const char *p1)
{
    fire(e, r->del, 1, "setServiceStatusInfo", "(" STR ")V", txt(e, r, k, p1));
}
static void rm_folder(JNIEnv *e, rm_t *r, const char *guid, jstring name, const char *parent, int pos)
{
    jobject f = obj(e, C_FOLDER, "()V");
    if (!f) return;
    SETS(f, "setGuidFolder", guid);
    fire(e, f, 1, "setName", "(" STR ")V", name);
    SETS(f, "setGuidParentFolder", parent);
    fire(e, f, 1, "setPosition", "(I)V", pos);
    fire(e, r->del, 1, "folderViewAddOrUpdateItem", "(" STR "Lcom/brinelix/manager/model/RemoteFolder;)V",
         js(e, parent), f);
}
static void rm_service(JNIEnv *e, rm_t *r)
{
    ses_t *s = st(e, r->ses);
    jobject v = obj(e, C_SVC, "()V");
    char sd[1400];
    struct utsname u;
    struct sysinfo si;
    if (!v) return;
    uname(&u);
    if (sysinfo(&si)) memset(&si, 0, sizeof si);
    snprintf(sd, sizeof sd, "CPU-Usage=%lu %%\nMEM-status-total-physical=%lu %%\nOS-version=%s %s\n"
             "Session[1].ID=1\nSession[1].Username=%s\nSession[1].UserDisplayName=%s\nSession[1].Userdomain=%s\n"
             "Session[1].Type=Console\nSession[1].State=Active\nSession[1].ClientName=%s",
             si.loads[0] * 100 / get_nprocs() >> 16, si.totalram ? (si.totalram - si.freeram) * 100 / si.totalram : 0,
             u.sysname, u.release, r->user, r->disp, u.nodename, u.nodename);
    SETS(v, "setGuidService", r->svc);
    SETS(v, "setName", r->name);
    SETS(v, "setGuidParentFolder", r->guid);
    SETS(v, "setStateData", sd);
    SETS(v, "setClientVersion", "fcc-stand-in " __DATE__);
    SETS(v, "setOnlineOnServer", s && *s->server ? s->server : "localhost");
    SETS(v, "setLastLoginUser", r->user);
    fire(e, v, 1, "setLastLogin", "(J)V", (jlong)time(NULL));
    fire(e, v, 1, "setOnline", "(Z)V", s != NULL);
    fire(e, v, 1, "setFilterApplies", "(Z)V", !*r->filter || strcasestr(r->name, r->filter));
    fire(e, v, 1, "setFavoriteType", "(I)V", r->fav);
    fire(e, r->del, 1, "serviceViewAddOrUpdateItem", "(Lcom/brinelix/manager/model/RemoteService;)V", v);
}
static void rm_tree(JNIEnv *e, rm_t *r)
{
    int i;
    if (!r->del) return;
    rm_status(e, r, "RM_STATUS_RETRIEVINGDATA", "");
    for (i = 0; i < 4; i++) rm_folder(e, r, roots[i][0], txt(e, r, roots[i][1], ""), "", i);
    rm_folder(e, r, r->guid, js(e, r->disp), roots[0][0], 0);
    rm_service(e, r);
    rm_status(e, r, "RM_STATUS_LISTRETRIEVED", "1");
}
LIFE(RemoteManager, rm_t, unref(e, &p->ses); unref(e, &p->del))
#define RM rm_t *r = st(e, o); if (!r) return
FN(void, RemoteManager, initialise)(A, jobject session, jobject login)
{
    ses_t *s = st(e, session);
    unsigned a, b;
    RM;
    keep(e, &r->ses, session);
    if (login) {
        cps(e, jcall(e, login, "getDisplayName"), r->disp, sizeof r->disp);
        cps(e, jcall(e, login, "getGuidUser"), r->guid, sizeof r->guid);
    }
    cut(r->name, sizeof r->name, s && *s->name ? s->name : r->disp);
    cut(r->user, sizeof r->user, s && *s->user ? s->user : r->disp);
    a = hash(r->name, hash(r->guid, 2166136261u));
    b = hash(r->name, a);
    snprintf(r->svc, sizeof r->svc, "{%08x-%04x-%04x-%04x-%04x%08x}", a, b >> 16, b & 0xffff, (a ^ b) >> 16,
             (a ^ b) & 0xffff, a * 31 + b);
}
FN(void, RemoteManager, setDelegate)(A, jobject d) { RM; keep(e, &r->del, d); }
FN(void, RemoteManager, setActiveServiceFilter)(A, jint f) {}
FN(void, RemoteManager, applyFilter)(A, jstring f)
{
    RM;
    cps(e, f, r->filter, sizeof r->filter);
    if (r->del) rm_service(e, r);
}
FN(void, RemoteManager, folderViewSelected)(A, jstring id) {}
FN(void, RemoteManager, folderViewExpanded)(A, jstring id) {}
FN(void, RemoteManager, folderViewClearedSelection)(A) {}
FN(void, RemoteManager, serviceViewSelectionChanged)(A) {}
FN(void, RemoteManager, sessionViewSelectionChanged)(A) {}
FN(void, RemoteManager, terminateSharingSession)(A, jint id) {}
FN(void, RemoteManager, remoteSessionErrorDialogResultReceived)(A, jint view, jstring item) {}
FN(void, RemoteManager, notifyUILoaded)(A) { RM; rm_tree(e, r); }
FN(void, RemoteManager, reloadCurrentView)(A) { RM; rm_tree(e, r); }
static void favorite(JNIEnv *e, jobject o, jstring guid, int on)
{
    char g[64];
    RM;
    cps(e, guid, g, sizeof g);
    if (strcmp(g, r->svc)) return;
    r->fav = on ? r->fav | 1 : r->fav & ~1;
    if (r->del) rm_service(e, r);
}
FN(void, RemoteManager, addServiceToFavorites)(A, jstring guid) { favorite(e, o, guid, 1); }
FN(void, RemoteManager, deleteServiceFromFavorites)(A, jstring guid) { favorite(e, o, guid, 0); }
/* unknown or offline (its session is gone) → -1; else the connect information goes to the delegate */
FN(jint, RemoteManager, connectRemoteService)(A, jstring guid)
{
    rm_t *r = st(e, o);
    ses_t *s = r ? st(e, r->ses) : NULL;
    char g[64], os[140];
    struct utsname u;
    jobject info;
    if (!s) return -1;
    cps(e, guid, g, sizeof g);
    if (strcmp(g, r->svc)) return -1;
    uname(&u);
    snprintf(os, sizeof os, "%s %s", u.sysname, u.release);
    info = obj(e, C_INFO, "(" STR STR STR STR STR "IZ" STR STR STR "Z)V", js(e, r->svc), js(e, ""), js(e, s->server),
               js(e, r->name), js(e, os), (jint)(hash(r->svc, hash(r->guid, 2166136261u)) % 2147483646u + 1),
               JNI_FALSE, js(e, r->guid), js(e, ""), js(e, r->name), (jboolean)!s->multi);
    if (!info) return -1;
    r->fav |= 2; /* last used */
    if (r->del) rm_service(e, r);
    if ((r = st(e, o))) fire(e, r->del, 1, "connectToService", "(Lcom/brinelix/fcc/ConnectToRemoteInformation;)V", info);
    return 0;
}
