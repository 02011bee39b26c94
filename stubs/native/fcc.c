/* Stands in for the proprietary libfcc conferencing engine and its servers: plain C over JNI and libc. State lives in
 * memory per Java object (its cppThis), callbacks run on the calling thread through the Java listener holders, results
 * come from the app's input. No networking, no codecs; the licence server always refuses. */
#define _GNU_SOURCE
#include <jni.h>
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

enum { C_LIST, C_TREE, C_CLIENT, C_MSG, C_MODS, C_INFO, C_FOLDER, C_SVC, C_REND, C_INPUT, C_GRAB, C_LH, C_BB, NC };
static const char *cname[NC] = { "java/util/ArrayList", "java/util/TreeMap", "com/brinelix/fcc/SessionClient",
    "com/brinelix/fcc/ChatMessage", "com/brinelix/EnabledModules", "com/brinelix/fcc/ConnectToRemoteInformation",
    "com/brinelix/manager/model/RemoteFolder", "com/brinelix/manager/model/RemoteService",
    "com/brinelix/fcc/DesktopRenderer", "com/brinelix/fcc/DesktopInput", "com/brinelix/fcc/DesktopGrabber",
    "com/brinelix/util/ListenerHandler", "java/nio/ByteBuffer" };
static jclass C[NC];
static jfieldID f_cpp;
static jmethodID m_size, m_get, m_add, m_listeners;
static int logging;

#define MAXC 16
typedef struct { int id, perm, comm; jboolean ctl, ctd, mute, park, share, cshare, cctl; char name[256]; } client_t;
typedef struct {
    char lic[128], user[128], pass[128], name[256], server[256], *settings;
    int sso, hd, ctl, type, state, id, me, n, multi, acc, accflag;
    client_t c[MAXC];
    jobject chat, video, audio, shr;
} ses_t;
typedef struct { jobject ses, msgs; } chat_t;
typedef struct { int q, mon, mons, key, mods, btn, x, y, w, h; jobject rend, in, grab; } shr_t;
typedef struct { shr_t *sh; int a, b, c; } rec_t; /* renderer, input, grabber (sh = owner) and the plain objects */
typedef struct { jobject ses, del; char guid[128], disp[256], name[256], user[128], filter[256], svc[48]; int fav; } rm_t;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *e;
    jclass nh;
    int i;
    if ((*vm)->GetEnv(vm, (void **)&e, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    for (i = 0; i < NC; i++) {
        jclass c = E->FindClass(e, cname[i]);
        if (!c) { E->ExceptionClear(e); continue; }
        C[i] = E->NewGlobalRef(e, c);
        E->DeleteLocalRef(e, c);
    }
    nh = E->FindClass(e, "com/brinelix/fcc/NativeHelper");
    if (!nh || !C[C_LIST] || !C[C_LH]) return JNI_ERR;
    f_cpp = E->GetFieldID(e, nh, "cppThis", "J");
    m_size = E->GetMethodID(e, C[C_LIST], "size", "()I");
    m_get = E->GetMethodID(e, C[C_LIST], "get", "(I)Ljava/lang/Object;");
    m_add = E->GetMethodID(e, C[C_LIST], "add", "(Ljava/lang/Object;)Z");
    m_listeners = E->GetMethodID(e, C[C_LH], "getListeners", "()Ljava/util/ArrayList;");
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
static void fire(JNIEnv *e, jobject owner, int direct, const char *name, const char *sig, ...)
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
            va_start(ap, sig);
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

#define LIFE(cls, T, fin) \
    FN(jlong, cls, nativeInitialise)(A) { return (jlong)(intptr_t)calloc(1, sizeof(T)); } \
    FN(void, cls, nativeDestroy)(A) { T *p = st(e, o); if (p) { fin; free(p); } E->SetLongField(e, o, f_cpp, 0); }

/* ---- Session ---- */
static client_t *cli(ses_t *s, int id)
{
    int i;
    for (i = 0; s && i < s->n; i++)
        if (s->c[i].id == id) return &s->c[i];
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
static void updated(JNIEnv *e, jobject o, client_t c)
{
    jobject j = jclient(e, &c);
    if (j) fire(e, o, 0, "onSessionClientUpdated", "(Lcom/brinelix/fcc/SessionClient;)V", j);
    E->DeleteLocalRef(e, j);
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
/* the join sequence with my own client as the first one (moderator); false when it did not reach Online */
static int join(JNIEnv *e, jobject o, ses_t *s, int id)
{
    client_t *c = &s->c[0];
    if (id <= 0) {
        if (!state(e, o, 4)) return 0;
        fire(e, o, 0, "onSessionError", "(II" STR ")V", 16, 0, js(e, ""));
        state(e, o, 2);
        return 0;
    }
    memset(c, 0, sizeof *c);
    s->id = id;
    s->n = s->me = c->id = c->perm = 1;
    c->comm = 7;
    c->cshare = s->type != 4;
    c->cctl = s->ctl != 0;
    cut(c->name, sizeof c->name, s->name);
    if (!state(e, o, 4) || !state(e, o, 8)) return 0;
    fire(e, o, 0, "onSessionOpenResult", "(II)V", id, 0);
    if (!state(e, o, 25) || !(s = state(e, o, 40))) return 0;
    fire(e, o, 0, "onSessionModulePermissionUpdated", "(Lcom/brinelix/EnabledModules;)V", modules(e, s));
    fire(e, o, 0, "onSessionJoined", "()V");
    return st(e, o) != NULL;
}
static void ses_fin(JNIEnv *e, ses_t *s)
{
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
    s->ctl = v;
    if ((me = cli(s, s->me))) me->cctl = v;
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
    if ((h = st(e, s->shr))) { /* the remote desktop: its size and monitors follow from the remote name */
        hs = hash(remote, 2166136261u);
        memset(h, 0, offsetof(shr_t, rend));
        h->w = 1280;
        h->h = 400 + hs % 121;
        h->mons = 2 + (hs >> 8) % 2;
        h->x = h->w / 2;
        h->y = h->h / 2;
    }
    if (!join(e, o, s, id) || !(s = st(e, o)) || !(h = st(e, s->shr))) return;
    if (!h->rend) {
        jobject l = obj(e, C_REND, "()V"), i = obj(e, C_INPUT, "()V");
        rec_t *r = st(e, l), *n = st(e, i);
        if (r) { r->sh = h; h->rend = E->NewGlobalRef(e, l); }
        if (n) { n->sh = h; h->in = E->NewGlobalRef(e, i); }
    }
    if (h->rend) fire(e, s->shr, 0, "onDesktopSharingRendererSet", "(Lcom/brinelix/fcc/DesktopRenderer;)V", h->rend);
    if ((s = st(e, o)) && (h = st(e, s->shr)) && h->in)
        fire(e, s->shr, 0, "onDesktopSharingInputSet", "(Lcom/brinelix/fcc/DesktopInput;)V", h->in);
}
FN(void, Session, close)(A)
{
    SES;
    if (s->state == 0 || s->state == 2 || s->state == 41 || s->state == 24) return; /* closed or closing */
    if (state(e, o, 41) && state(e, o, 24)) state(e, o, 2);
}
FN(void, Session, setAudio)(A, jobject v) { SES; keep(e, &s->audio, v); }
FN(void, Session, setVideo)(A, jobject v) { SES; keep(e, &s->video, v); }
FN(void, Session, setDesktopSharing)(A, jobject v) { SES; keep(e, &s->shr, v); }
FN(void, Session, setChat)(A, jobject v)
{
    chat_t *c;
    SES;
    keep(e, &s->chat, v);
    if ((c = st(e, v))) keep(e, &c->ses, o);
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
FN(jobject, Session, getMyClient)(A) { ses_t *s = st(e, o); return jclient(e, s ? cli(s, s->me) : NULL); }
FN(jobject, Session, getClient)(A, jint id) { return jclient(e, cli(st(e, o), id)); }
FN(jobject, Session, getClients)(A)
{
    ses_t *s = st(e, o);
    jobject l = obj(e, C_LIST, "()V");
    int i;
    for (i = 0; s && l && i < s->n; i++) {
        jobject c = jclient(e, &s->c[i]);
        E->CallBooleanMethod(e, l, m_add, c);
        chk(e);
        E->DeleteLocalRef(e, c);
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
FN(void, Session, setAccessControlAccepted)(A, jint id, jboolean exclusive) { SES; s->acc = id; s->accflag = 1 + exclusive; }
FN(void, Session, setAccessControlRejected)(A, jint id) { SES; s->acc = id; s->accflag = 0; }
FN(jint, Session, getCommunicationPermissions)(A, jint id) { client_t *c = cli(st(e, o), id); return c ? c->comm : 0; }

#define CLIENT(id) ses_t *s = st(e, o); client_t *c = cli(s, id); if (!c) return
FN(void, Session, setName)(A, jint id, jstring v) { CLIENT(id); cps(e, v, c->name, sizeof c->name); updated(e, o, *c); }
FN(void, Session, setParked)(A, jint id, jboolean v) { CLIENT(id); c->park = v; updated(e, o, *c); }
FN(void, Session, setMuted)(A, jint id, jboolean v) { CLIENT(id); c->mute = v; updated(e, o, *c); }
FN(void, Session, setPermission)(A, jint id, jint p)
{
    CLIENT(id);
    if (p < 1 || p > 3) return;
    c->perm = p;
    c->comm = p == 3 ? 4 : 7;
    updated(e, o, *c);
}
FN(void, Session, setController)(A, jint id, jint controller)
{
    client_t chg[MAXC];
    int i, k = 0;
    SES;
    for (i = 0; i < s->n; i++) {
        client_t *c = &s->c[i];
        jboolean a = c->id == id, b = id != -1 && c->id == controller;
        if (a != c->ctl || b != c->ctd) { c->ctl = a; c->ctd = b; chg[k++] = *c; }
    }
    for (i = 0; i < k; i++) updated(e, o, chg[i]);
}
FN(void, Session, setPresentator)(A, jint id)
{
    client_t chg[MAXC];
    shr_t *h;
    int i, k = 0;
    SES;
    for (i = 0; i < s->n; i++)
        if ((s->c[i].id == id) != s->c[i].share) { s->c[i].share = s->c[i].id == id; chg[k++] = s->c[i]; }
    for (i = 0; i < k; i++) updated(e, o, chg[i]);
    if (!(s = st(e, o)) || !s->me || id != s->me || !(h = st(e, s->shr))) return;
    if (!h->grab) { /* sharing my own screen: the engine hands out a grabber */
        jobject g = obj(e, C_GRAB, "()V");
        rec_t *r = st(e, g);
        if (!r) return;
        r->sh = h;
        h->grab = E->NewGlobalRef(e, g);
    }
    fire(e, s->shr, 0, "onDesktopGrabberSet", "(Lcom/brinelix/fcc/DesktopGrabber;)V", h->grab);
}
FN(void, Session, disconnectClient)(A, jint id)
{
    int mine;
    CLIENT(id);
    mine = id == s->me;
    memmove(c, c + 1, (size_t)((char *)(s->c + s->n) - (char *)(c + 1)));
    s->n--;
    fire(e, o, 0, "onSessionClientLeft", "(I)V", id);
    if (mine) Java_com_brinelix_fcc_Session_close(e, o);
}

/* ---- Chat ---- */
LIFE(Chat, chat_t, unref(e, &p->ses); unref(e, &p->msgs))
FN(void, Chat, detach)(A) { chat_t *c = st(e, o); if (c) unref(e, &c->ses); }
FN(jobject, Chat, getMessages)(A)
{
    chat_t *c = st(e, o);
    return c && c->msgs ? obj(e, C_LIST, "(Ljava/util/Collection;)V", c->msgs) : obj(e, C_LIST, "()V");
}
FN(void, Chat, send)(A, jstring text)
{
    chat_t *c = st(e, o);
    ses_t *s = c ? st(e, c->ses) : NULL;
    client_t *me = s ? cli(s, s->me) : NULL;
    struct timespec ts;
    jobject m;
    if (!me || !(me->comm & 4) || !text) return;
    if (!c->msgs) {
        jobject l = obj(e, C_LIST, "()V");
        if (!l) return;
        c->msgs = E->NewGlobalRef(e, l);
    }
    clock_gettime(CLOCK_REALTIME, &ts);
    m = obj(e, C_MSG, "(" STR STR "ZIJ)V", js(e, me->name), text, JNI_TRUE, me->id,
            (jlong)ts.tv_sec * 1000 + ts.tv_nsec / 1000000);
    if (!m) return;
    E->CallBooleanMethod(e, c->msgs, m_add, m);
    if (!chk(e)) fire(e, o, 0, "onChatMessageReceived", "(Lcom/brinelix/fcc/ChatMessage;)V", m);
}

/* ---- Video, VideoDecoder, VideoEncoder, Audio, FccLog ---- */
LIFE(Video, rec_t, (void)0)
FN(void, Video, detach)(A) {}
FN(jobject, Video, getDecoders)(A) { return obj(e, C_TREE, "()V"); }
FN(jobject, Video, getClientDecoder)(A, jint id) { return NULL; }
LIFE(VideoDecoder, rec_t, (void)0)
FN(jint, VideoDecoder, getWidth)(A) { rec_t *r = st(e, o); return r ? r->a : 0; }
FN(jint, VideoDecoder, getHeight)(A) { rec_t *r = st(e, o); return r ? r->b : 0; }
FN(void, VideoDecoder, lock)(A) {}
FN(void, VideoDecoder, unlock)(A) {}
LIFE(VideoEncoder, rec_t, (void)0)
FN(jboolean, VideoEncoder, initialise)(A, jobject video, jint w, jint h, jint fps, jboolean cfr)
{
    rec_t *r = st(e, o);
    if (!r || !video || w <= 0 || h <= 0) return JNI_FALSE;
    r->a = w;
    r->b = h;
    return JNI_TRUE;
}
FN(void, VideoEncoder, encodeAndSendFrame)(A, jbyteArray frame) { rec_t *r = st(e, o); if (r && r->a && frame) r->c++; }
FN(void, VideoEncoder, stop)(A) { rec_t *r = st(e, o); if (r) memset(r, 0, sizeof *r); }
LIFE(Audio, rec_t, (void)0)
FN(jboolean, Audio, isOpusEnabled)(A) { return JNI_TRUE; }
FN(jint, Audio, getMicrophoneVolume)(A) { rec_t *r = st(e, o); return r ? r->a : 0; }
FN(void, Audio, setMicrophoneVolume)(A, jint v) { rec_t *r = st(e, o); if (r) r->a = v; }
FN(void, Audio, encodeAndSend)(A, jobject pcm, jint n) {}
JNIEXPORT void JNICALL Java_com_brinelix_fcc_FccLog_initLogging(JNIEnv *e, jclass c, jboolean debug, jboolean verbose)
{
    logging = debug || verbose;
}

/* ---- DesktopSharing and its renderer, input and grabber ---- */
/* draws the remote desktop (a bar with the monitors, the cursor, a tint from quality and the last key) into a new
 * direct buffer and hands it to the renderer's listeners */
static void render(JNIEnv *e, shr_t *h)
{
    jmethodID ad = C[C_BB] ? E->GetStaticMethodID(e, C[C_BB], "allocateDirect", "(I)Ljava/nio/ByteBuffer;") : NULL;
    jobject b;
    unsigned char *p, bg[3], *px;
    unsigned t = (unsigned)h->key * 2654435761u;
    int x, y, mons = h->mons > 1 ? h->mons - 1 : 1;
    if (!h->rend || !ad || h->w <= 0) return;
    b = E->CallStaticObjectMethod(e, C[C_BB], ad, h->w * h->h * 4);
    if (chk(e) || !b || !(p = E->GetDirectBufferAddress(e, b))) return;
    bg[0] = 24 + 40 * (h->q & 3);
    bg[1] = 40 + (t >> 8 & 63);
    bg[2] = 96 + (t >> 16 & 127);
    for (y = 0; y < h->h; y++)
        for (x = 0; x < h->w; x++) {
            int cx = x - h->x, cy = y - h->y, seg = x * mons / h->w + 1;
            px = p + 4 * (y * h->w + x);
            if (cx >= 0 && cy >= 0 && cy < 16 && cx <= cy / 2)
                px[0] = px[1] = px[2] = 255;
            else if (y < 20)
                px[0] = px[1] = px[2] = (h->mon == 0 || h->mon == seg) ? 200 : 90;
            else
                memcpy(px, bg, 3);
            px[3] = 255;
        }
    fire(e, h->rend, 0, "onDesktopRendererSamplesNotification", "(JLjava/nio/ByteBuffer;II)V",
         E->GetLongField(e, h->rend, f_cpp), b, h->w, h->h);
    E->DeleteLocalRef(e, b);
}
static void move(shr_t *h, int x, int y)
{
    h->x = x < 0 ? 0 : x >= h->w ? h->w - 1 : x;
    h->y = y < 0 ? 0 : y >= h->h ? h->h - 1 : y;
}
/* keys are recorded as virtual key | modifiers << 16 (1 shift, 2 ctrl, 4 alt, 8 super) */
static void key(JNIEnv *e, shr_t *h, int k) { h->key = k; render(e, h); }
static void drop(JNIEnv *e, jobject *g)
{
    if (!*g) return;
    free(st(e, *g));
    E->SetLongField(e, *g, f_cpp, 0);
    unref(e, g);
}
LIFE(DesktopSharing, shr_t, drop(e, &p->rend); drop(e, &p->in); drop(e, &p->grab))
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
FN(jobject, DesktopSharing, getInput)(A) { shr_t *h = st(e, o); return h && h->in ? E->NewLocalRef(e, h->in) : NULL; }
FN(jobject, DesktopSharing, getRenderer)(A) { shr_t *h = st(e, o); return h && h->rend ? E->NewLocalRef(e, h->rend) : NULL; }
FN(jobject, DesktopSharing, getGrabber)(A) { shr_t *h = st(e, o); return h && h->grab ? E->NewLocalRef(e, h->grab) : NULL; }
FN(jint, DesktopSharing, getMonitorCount)(A) { shr_t *h = st(e, o); return h && h->rend ? h->mons : -1; }
FN(void, DesktopSharing, setMonitor)(A, jint m) { SHR; h->mon = m; render(e, h); }

LIFE(DesktopRenderer, rec_t, (void)0)
FN(void, DesktopRenderer, rerender)(A) { rec_t *r = st(e, o); if (r && r->sh) render(e, r->sh); }

LIFE(DesktopInput, rec_t, (void)0)
#define IN rec_t *r = st(e, o); shr_t *h = r ? r->sh : NULL; if (!h) return
FN(void, DesktopInput, sendMouseMovement)(A, jfloat x, jfloat y, jint d, jboolean absolute)
{
    IN;
    move(h, absolute ? (int)x : h->x + (int)x, absolute ? (int)y : h->y + (int)y);
    render(e, h);
}
FN(void, DesktopInput, sendMouseButton__IZ)(A, jint button, jboolean shift)
{
    IN;
    h->btn = button;
    h->mods = shift ? h->mods | 1 : h->mods & ~1;
    render(e, h);
}
FN(void, DesktopInput, sendMouseButton__IZII)(A, jint button, jboolean pressed, jint x, jint y)
{
    IN;
    h->btn = pressed ? button : 0;
    move(h, x, y);
    render(e, h);
}
FN(void, DesktopInput, sendAltTab)(A) { IN; key(e, h, 0x09 | 4 << 16); }
FN(void, DesktopInput, sendCtrlAltDel)(A) { IN; key(e, h, 0x2E | 6 << 16); }
FN(void, DesktopInput, sendCtrlEsc)(A) { IN; key(e, h, 0x1B | 2 << 16); }
FN(void, DesktopInput, startTaskMgr)(A) { IN; key(e, h, 0x1B | 3 << 16); }
FN(void, DesktopInput, sendKey)(A, jint vk) { IN; key(e, h, vk | h->mods << 16); }
FN(void, DesktopInput, sendSpecialKey)(A, jint vk) { IN; key(e, h, vk | 0x100 | h->mods << 16); }
static void mod(JNIEnv *e, jobject o, int bit, jboolean down)
{
    IN;
    h->mods = down ? h->mods | bit : h->mods & ~bit;
    render(e, h);
}
FN(void, DesktopInput, sendShift)(A, jboolean down) { mod(e, o, 1, down); }
FN(void, DesktopInput, sendControl)(A, jboolean down) { mod(e, o, 2, down); }
FN(void, DesktopInput, sendAlt)(A, jboolean down) { mod(e, o, 4, down); }
FN(void, DesktopInput, sendSuper)(A, jboolean down) { mod(e, o, 8, down); }
FN(void, DesktopInput, sendRaw)(A, jint a, jint b, jint c, jint d, jint f) { IN; key(e, h, a); }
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
FN(void, DesktopGrabber, setScreenImageData)(A, jobject buf, jint size, jint stride, jint w, jint h)
{
    rec_t *r = st(e, o);
    if (r && buf && size >= stride * h) { r->a = w; r->b = h; }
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
