/*
 * Stand-in for libToUProxy, the native P2P proxy library behind
 * com.mm.android.dhproxy.client.DHProxyClient (its 19 native methods, by their JNI names).
 *
 * A table of handles (one per Init) and of port mappings. The relay server is a stand-in inside
 * this library: Init takes its address as a numeric IPv4/IPv6 address (no name lookups) and every
 * device behind it is reached at that address, so device port R is TCP port R of the relay address
 * (use 127.0.0.1). A mapping listens on 127.0.0.1:local_port and joins each accepted connection to
 * its device port, counting the bytes each way.
 *
 * Values: handles count from 1 (0 means failure); calls give 0 on success and -1 on a bad handle,
 * bad arguments or unknown port. Status: 1 for a live handle (the stand-in relay is always up).
 * PortStatus: 1 when the last join to the device worked, 0 before any join or after a failed one.
 * Query: 1 when a mapped port of the device answers now, else 0. P2PGetOption: 1 for a P2P
 * mapping (AddPort*), 0 for a TCP relay mapping (AddTcpRelayPort*). The Sync variants first check
 * that the device port answers within the timeout. GetSockFamily: the relay address's family.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netinet/in.h>
#include <poll.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

#define MAX_HANDLES 8
#define MAX_MAPS 32
#define FN(name) Java_com_mm_android_dhproxy_client_DHProxyClient_##name

typedef struct {
    jlong id; /* 0: free slot */
    struct sockaddr_storage relay;
    socklen_t relay_len;
    char relay_ip[INET6_ADDRSTRLEN];
    int log_level;
    jobject notifier; /* global ref or NULL */
} proxy;

typedef struct {
    jlong handle; /* 0: free slot */
    char uuid[128];
    int remote_port, local_port, p2p, status, stop;
    int lfd, cfd, dfd;
    long long sent, recv;
    struct timespec since;
    struct sockaddr_storage device;
    socklen_t device_len;
    pthread_t thread;
} mapping;

static proxy proxies[MAX_HANDLES];
static mapping maps[MAX_MAPS];
static jlong next_id = 1;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static void plog(proxy *p, int level, const char *fmt, ...) {
    if (level > p->log_level) return;
    va_list ap;
    va_start(ap, fmt);
    fprintf(stderr, "ToUProxy[%lld] ", (long long) p->id);
    vfprintf(stderr, fmt, ap);
    fputc('\n', stderr);
    va_end(ap);
}

/* copies a Java string into buf; its length, or -1 when null or too long */
static int jstr(JNIEnv *env, jstring s, char *buf, size_t n) {
    if (s == NULL) return -1;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    size_t len = strlen(c);
    if (len < n) memcpy(buf, c, len + 1);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return len < n ? (int) len : -1;
}

static proxy *find(jlong id) {
    for (int i = 0; i < MAX_HANDLES; i++)
        if (id > 0 && proxies[i].id == id) return &proxies[i];
    return NULL;
}

static mapping *find_map(jlong handle, int local_port) {
    for (int i = 0; i < MAX_MAPS; i++)
        if (maps[i].handle == handle && maps[i].local_port == local_port && !maps[i].stop) return &maps[i];
    return NULL;
}

static void device_addr(proxy *p, int port, struct sockaddr_storage *sa, socklen_t *len) {
    *sa = p->relay;
    *len = p->relay_len;
    if (sa->ss_family == AF_INET) ((struct sockaddr_in *) sa)->sin_port = htons(port);
    else ((struct sockaddr_in6 *) sa)->sin6_port = htons(port);
}

/* a blocking socket connected to sa within timeout_ms, or -1 */
static int dial(const struct sockaddr_storage *sa, socklen_t len, int timeout_ms) {
    int fd = socket(sa->ss_family, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    int flags = fcntl(fd, F_GETFL);
    fcntl(fd, F_SETFL, flags | O_NONBLOCK);
    int err = 0;
    socklen_t elen = sizeof err;
    if (connect(fd, (const struct sockaddr *) sa, len) < 0) {
        struct pollfd pf = {fd, POLLOUT, 0};
        if (errno != EINPROGRESS || poll(&pf, 1, timeout_ms) != 1
            || getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &elen) < 0 || err != 0) {
            close(fd);
            return -1;
        }
    }
    fcntl(fd, F_SETFL, flags);
    return fd;
}

static long long elapsed_ms(const struct timespec *since) {
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return (now.tv_sec - since->tv_sec) * 1000LL + (now.tv_nsec - since->tv_nsec) / 1000000;
}

static void pump(mapping *m, int c, int d) {
    char buf[8192];
    struct pollfd fds[2] = {{c, POLLIN, 0}, {d, POLLIN, 0}};
    for (;;) {
        if (poll(fds, 2, -1) < 0) {
            if (errno == EINTR) continue;
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (!fds[i].revents) continue;
            ssize_t n = read(fds[i].fd, buf, sizeof buf);
            if (n <= 0) return;
            pthread_mutex_lock(&lock);
            if (i == 0) m->sent += n; else m->recv += n;
            pthread_mutex_unlock(&lock);
            for (ssize_t off = 0, w; off < n; off += w)
                if ((w = send(fds[1 - i].fd, buf + off, n - off, MSG_NOSIGNAL)) <= 0) return;
        }
    }
}

/* one thread a mapping: joins each connection accepted on the local port to the device port */
static void *forward(void *arg) {
    mapping *m = arg;
    for (;;) {
        int c = accept(m->lfd, NULL, NULL);
        if (c < 0) {
            if (errno == EINTR) continue;
            return NULL;
        }
        int d = dial(&m->device, m->device_len, 3000);
        pthread_mutex_lock(&lock);
        m->status = d >= 0;
        m->cfd = c;
        m->dfd = d;
        int stop = m->stop;
        pthread_mutex_unlock(&lock);
        if (d >= 0 && !stop) pump(m, c, d);
        pthread_mutex_lock(&lock);
        m->cfd = m->dfd = -1;
        pthread_mutex_unlock(&lock);
        close(c);
        if (d >= 0) close(d);
    }
}

static void stop_map(mapping *m) { /* called with lock held; unlocks while the thread ends */
    m->stop = 1;
    shutdown(m->lfd, SHUT_RDWR);
    if (m->cfd >= 0) shutdown(m->cfd, SHUT_RDWR);
    if (m->dfd >= 0) shutdown(m->dfd, SHUT_RDWR);
    pthread_t t = m->thread;
    pthread_mutex_unlock(&lock);
    pthread_join(t, NULL);
    pthread_mutex_lock(&lock);
    close(m->lfd);
    memset(m, 0, sizeof *m);
}

static jlong init(JNIEnv *env, jstring svraddr, jint svrport, jstring svrkey, jstring username) {
    char addr[INET6_ADDRSTRLEN], key[256], name[256];
    struct sockaddr_storage sa;
    socklen_t len;
    memset(&sa, 0, sizeof sa);
    if (jstr(env, svraddr, addr, sizeof addr) <= 0 || jstr(env, svrkey, key, sizeof key) <= 0
        || svrport < 1 || svrport > 65535
        || (username != NULL && jstr(env, username, name, sizeof name) <= 0)) return 0;
    if (inet_pton(AF_INET, addr, &((struct sockaddr_in *) &sa)->sin_addr) == 1) {
        sa.ss_family = AF_INET;
        len = sizeof(struct sockaddr_in);
    } else if (inet_pton(AF_INET6, addr, &((struct sockaddr_in6 *) &sa)->sin6_addr) == 1) {
        sa.ss_family = AF_INET6;
        len = sizeof(struct sockaddr_in6);
    } else {
        return 0;
    }
    jlong id = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < MAX_HANDLES && id == 0; i++) {
        if (proxies[i].id != 0) continue;
        proxy *p = &proxies[i];
        memset(p, 0, sizeof *p);
        p->id = id = next_id++;
        p->relay = sa;
        p->relay_len = len;
        strcpy(p->relay_ip, addr);
        plog(p, 4, "init relay %s:%d", addr, svrport);
    }
    pthread_mutex_unlock(&lock);
    return id;
}

static jint add_port(JNIEnv *env, jstring juuid, jlong handle, jint remote_port, jint local_port,
                     int p2p, int timeout_ms) {
    char uuid[128];
    struct sockaddr_storage dev;
    socklen_t dev_len;
    if (jstr(env, juuid, uuid, sizeof uuid) <= 0 || remote_port < 1 || remote_port > 65535
        || local_port < 1 || local_port > 65535) return -1;
    pthread_mutex_lock(&lock);
    proxy *p = find(handle);
    if (p != NULL) device_addr(p, remote_port, &dev, &dev_len);
    pthread_mutex_unlock(&lock);
    if (p == NULL) return -1;
    if (timeout_ms >= 0) { /* Sync: the device port must answer first */
        int fd = dial(&dev, dev_len, timeout_ms);
        if (fd < 0) return -1;
        close(fd);
    }
    int fd = socket(AF_INET, SOCK_STREAM, 0), one = 1;
    struct sockaddr_in local = {0};
    local.sin_family = AF_INET;
    local.sin_port = htons(local_port);
    local.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    if (fd < 0 || setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one) < 0 || bind(fd, (struct sockaddr *) &local, sizeof local) < 0 || listen(fd, 8) < 0) {
        if (fd >= 0) close(fd);
        return -1;
    }
    jobject notifier = NULL;
    mapping *m = NULL;
    pthread_mutex_lock(&lock);
    p = find(handle);
    for (int i = 0; p != NULL && m == NULL && i < MAX_MAPS; i++) {
        if (maps[i].handle != 0) continue;
        m = &maps[i];
        memset(m, 0, sizeof *m);
        m->handle = handle;
        snprintf(m->uuid, sizeof m->uuid, "%s", uuid);
        m->remote_port = remote_port;
        m->local_port = local_port;
        m->p2p = p2p;
        m->status = timeout_ms >= 0;
        m->lfd = fd;
        m->cfd = m->dfd = -1;
        m->device = dev;
        m->device_len = dev_len;
        clock_gettime(CLOCK_MONOTONIC, &m->since);
        if (pthread_create(&m->thread, NULL, forward, m) != 0) {
            memset(m, 0, sizeof *m);
            m = NULL;
            break;
        }
        notifier = p->notifier ? (*env)->NewLocalRef(env, p->notifier) : NULL;
        plog(p, 4, "%s port %d -> %s:%d", p2p ? "p2p" : "relay", local_port, uuid, remote_port);
    }
    pthread_mutex_unlock(&lock);
    if (m == NULL) {
        close(fd);
        return -1;
    }
    if (notifier != NULL) {
        jclass cls = (*env)->GetObjectClass(env, notifier);
        jmethodID on = (*env)->GetMethodID(env, cls, "onP2PTraversalInfo", "(Ljava/lang/String;II)V");
        if (on != NULL) (*env)->CallVoidMethod(env, notifier, on, juuid, local_port, p2p);
    }
    return 0;
}

JNIEXPORT jlong JNICALL FN(Init)(JNIEnv *env, jobject self, jstring svraddr, jint svrport, jstring svrkey) {
    return init(env, svraddr, svrport, svrkey, NULL);
}

JNIEXPORT jlong JNICALL FN(InitWithName)(JNIEnv *env, jobject self, jstring svraddr, jint svrport,
                                         jstring svrkey, jstring username) {
    return username == NULL ? 0 : init(env, svraddr, svrport, svrkey, username);
}

JNIEXPORT jint JNICALL FN(AddPort)(JNIEnv *env, jobject self, jstring uuid, jlong handle, jint rport, jint lport) {
    return add_port(env, uuid, handle, rport, lport, 1, -1);
}

JNIEXPORT jint JNICALL FN(AddPortSync)(JNIEnv *env, jobject self, jstring uuid, jlong handle, jint rport,
                                       jint lport, jint timeoutms) {
    return add_port(env, uuid, handle, rport, lport, 1, timeoutms < 0 ? 0 : timeoutms);
}

JNIEXPORT jint JNICALL FN(AddTcpRelayPort)(JNIEnv *env, jobject self, jstring uuid, jlong handle, jint rport,
                                           jint lport) {
    return add_port(env, uuid, handle, rport, lport, 0, -1);
}

JNIEXPORT jint JNICALL FN(AddTcpRelayPortSync)(JNIEnv *env, jobject self, jstring uuid, jlong handle,
                                               jint rport, jint lport, jint timeoutms) {
    return add_port(env, uuid, handle, rport, lport, 0, timeoutms < 0 ? 0 : timeoutms);
}

JNIEXPORT jint JNICALL FN(DelPort)(JNIEnv *env, jobject self, jint lport, jlong handle) {
    pthread_mutex_lock(&lock);
    mapping *m = find_map(handle, lport);
    if (m != NULL) {
        plog(find(handle), 4, "delete port %d", lport);
        stop_map(m);
    }
    pthread_mutex_unlock(&lock);
    return m != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(PortStatus)(JNIEnv *env, jobject self, jint lport, jlong handle) {
    pthread_mutex_lock(&lock);
    mapping *m = find_map(handle, lport);
    int status = m != NULL ? m->status : -1;
    pthread_mutex_unlock(&lock);
    return status;
}

JNIEXPORT jint JNICALL FN(Status)(JNIEnv *env, jobject self, jlong handle) {
    pthread_mutex_lock(&lock);
    int live = find(handle) != NULL;
    pthread_mutex_unlock(&lock);
    return live ? 1 : -1;
}

JNIEXPORT jint JNICALL FN(Query)(JNIEnv *env, jobject self, jstring juuid, jlong handle) {
    char uuid[128];
    struct sockaddr_storage devs[MAX_MAPS];
    socklen_t lens[MAX_MAPS];
    int n = 0;
    if (jstr(env, juuid, uuid, sizeof uuid) <= 0) return -1;
    pthread_mutex_lock(&lock);
    int live = find(handle) != NULL;
    for (int i = 0; i < MAX_MAPS; i++)
        if (maps[i].handle == handle && !maps[i].stop && strcmp(maps[i].uuid, uuid) == 0) {
            devs[n] = maps[i].device;
            lens[n++] = maps[i].device_len;
        }
    pthread_mutex_unlock(&lock);
    if (!live) return -1;
    for (int i = 0; i < n; i++) {
        int fd = dial(&devs[i], lens[i], 1000);
        if (fd >= 0) {
            close(fd);
            return 1;
        }
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(QueryRate)(JNIEnv *env, jobject self, jint lport, jobject rate, jlong handle) {
    pthread_mutex_lock(&lock);
    mapping *m = find_map(handle, lport);
    long long sent = m ? m->sent : 0, recv = m ? m->recv : 0, ms = m ? elapsed_ms(&m->since) : 0;
    pthread_mutex_unlock(&lock);
    if (m == NULL || rate == NULL) return -1;
    if (ms < 1) ms = 1;
    jclass cls = (*env)->GetObjectClass(env, rate);
    (*env)->SetLongField(env, rate, (*env)->GetFieldID(env, cls, "sendBytes", "J"), sent);
    (*env)->SetLongField(env, rate, (*env)->GetFieldID(env, cls, "recvBytes", "J"), recv);
    (*env)->SetIntField(env, rate, (*env)->GetFieldID(env, cls, "sendRate", "I"), (jint) (sent * 1000 / ms));
    (*env)->SetIntField(env, rate, (*env)->GetFieldID(env, cls, "recvRate", "I"), (jint) (recv * 1000 / ms));
    return 0;
}

JNIEXPORT jint JNICALL FN(QueryRemoteInfo)(JNIEnv *env, jobject self, jint lport, jobject info, jlong handle) {
    char uuid[128], ip[INET6_ADDRSTRLEN];
    int port = 0;
    pthread_mutex_lock(&lock);
    mapping *m = find_map(handle, lport);
    if (m != NULL) {
        strcpy(uuid, m->uuid);
        strcpy(ip, find(handle)->relay_ip);
        port = m->remote_port;
    }
    pthread_mutex_unlock(&lock);
    if (m == NULL || info == NULL) return -1;
    jclass cls = (*env)->GetObjectClass(env, info);
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "uuid", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, uuid));
    (*env)->SetObjectField(env, info, (*env)->GetFieldID(env, cls, "remoteIp", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, ip));
    (*env)->SetIntField(env, info, (*env)->GetFieldID(env, cls, "remotePort", "I"), port);
    return 0;
}

JNIEXPORT jint JNICALL FN(P2PSetOption)(JNIEnv *env, jobject self, jint avgtime, jint threshold, jlong handle) {
    /* the stand-in relay does no NAT traversal to tune: valid options are taken and logged */
    pthread_mutex_lock(&lock);
    proxy *p = find(handle);
    int ok = p != NULL && avgtime >= 0 && threshold >= 0;
    if (ok) plog(p, 4, "p2p option avgtime %d threshold %d", avgtime, threshold);
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(P2PGetOption)(JNIEnv *env, jobject self, jint lport, jlong handle) {
    pthread_mutex_lock(&lock);
    mapping *m = find_map(handle, lport);
    int p2p = m != NULL ? m->p2p : -1;
    pthread_mutex_unlock(&lock);
    return p2p;
}

JNIEXPORT jint JNICALL FN(SetLogLevel)(JNIEnv *env, jobject self, jint level, jlong handle) {
    pthread_mutex_lock(&lock);
    proxy *p = find(handle);
    int ok = p != NULL && level >= 0 && level <= 6;
    if (ok) p->log_level = level;
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT jstring JNICALL FN(GetDeviceInfo)(JNIEnv *env, jobject self, jstring juuid, jlong handle) {
    char uuid[128], out[2048];
    if (jstr(env, juuid, uuid, sizeof uuid) <= 0) return (*env)->NewStringUTF(env, "failed");
    pthread_mutex_lock(&lock);
    proxy *p = find(handle);
    int len = p ? snprintf(out, sizeof out, "{\"uuid\":\"%s\",\"ip\":\"%s\",\"ports\":[", uuid, p->relay_ip) : 0;
    for (int i = 0, first = 1; p != NULL && i < MAX_MAPS; i++)
        if (maps[i].handle == handle && !maps[i].stop && strcmp(maps[i].uuid, uuid) == 0 && len < 2000) {
            len += snprintf(out + len, sizeof out - len, "%s{\"remote\":%d,\"local\":%d,\"p2p\":%d}",
                            first ? "" : ",", maps[i].remote_port, maps[i].local_port, maps[i].p2p);
            first = 0;
        }
    pthread_mutex_unlock(&lock);
    if (p == NULL) return (*env)->NewStringUTF(env, "failed");
    snprintf(out + len, sizeof out - len, "]}");
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jint JNICALL FN(RegP2PTraversalInfoHandler)(JNIEnv *env, jobject self, jobject notifier, jlong handle) {
    pthread_mutex_lock(&lock);
    proxy *p = find(handle);
    if (p != NULL) {
        if (p->notifier != NULL) (*env)->DeleteGlobalRef(env, p->notifier);
        p->notifier = notifier != NULL ? (*env)->NewGlobalRef(env, notifier) : NULL;
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL FN(GetSockFamily)(JNIEnv *env, jobject self, jint lport, jlong handle) {
    pthread_mutex_lock(&lock);
    int family = find_map(handle, lport) != NULL ? find(handle)->relay.ss_family : -1;
    pthread_mutex_unlock(&lock);
    return family;
}

JNIEXPORT jint JNICALL FN(Exit)(JNIEnv *env, jobject self, jlong handle) {
    pthread_mutex_lock(&lock);
    proxy *p = find(handle);
    for (int i = 0; p != NULL && i < MAX_MAPS; i++)
        if (maps[i].handle == handle && !maps[i].stop) stop_map(&maps[i]);
    if (p != NULL) {
        plog(p, 4, "exit");
        if (p->notifier != NULL) (*env)->DeleteGlobalRef(env, p->notifier);
        memset(p, 0, sizeof *p);
    }
    pthread_mutex_unlock(&lock);
    return p != NULL ? 0 : -1;
}
