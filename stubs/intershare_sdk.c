/* Stand-in for the native InterShareSDK library (not the real SDK): a small C implementation of the
 * C ABI that the app's generated bindings call. Servers send and receive files over plain TCP or over
 * byte streams the app supplies through NativeStreamDelegate callbacks (the BLE path); discoveries
 * learn about servers from UDP announcements on this machine. No encryption, compression or mDNS.
 * Settings: INTERSHARE_HOST (default "localhost"), INTERSHARE_PORT (TCP, default any free port) and
 * INTERSHARE_DISCOVERY_PORT (first of 64 UDP discovery ports, default 47800). */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <errno.h>
#include <fcntl.h>
#include <netdb.h>
#include <poll.h>
#include <pthread.h>
#include <stdatomic.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/random.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define FN(n) uniffi_intershare_sdk_ffi_fn_##n
#define SRV(n) FN(method_internalnearbyserver_##n)
#define DISC(n) FN(method_internaldiscovery_##n)
#define REQ(n) FN(method_connectionrequest_##n)
#define LOCK(m) pthread_mutex_lock(m)
#define UNLOCK(m) pthread_mutex_unlock(m)
#define CHUNK 65536 /* file data is moved and reported in chunks of this size */
#define NPORTS 64   /* discovery ports: [INTERSHARE_DISCOVERY_PORT, +64) */

enum { S_CONNECTING = 2, S_REQUESTING, S_MEDIUM, S_TRANSFERRING = 6, S_CANCELLED, S_FINISHED, S_DECLINED };
enum { R_RECEIVING = 3, R_CANCELLED = 5, R_FINISHED };
enum { MEDIUM_BLE = 1, MEDIUM_WIFI };
enum { E_NO_FILES = 2, E_NO_DETAILS, E_DECLINED, E_TCP_OPEN = 7, E_FILE_SIZE = 9, E_NO_ANSWER, E_NO_BLE = 12, E_BLE_CONNECT };

/* ---- ABI types; callback vtables registered by the app ---- */
typedef struct { int32_t capacity, len; uint8_t *data; } RustBuffer;
typedef struct { int32_t len; const uint8_t *data; } ForeignBytes;
typedef struct { int8_t code; RustBuffer error_buf; } RustCallStatus;
typedef void (*FreeCb)(uint64_t handle);
typedef void (*ContinuationCb)(uint64_t data, int8_t poll_result);
typedef void (*VoidM)(uint64_t handle, void *out, RustCallStatus *st);
typedef void (*BufM)(uint64_t handle, RustBuffer arg, void *out, RustCallStatus *st);

static struct { VoidM start, stop; FreeCb free; } vt_ble_scan, vt_ble_srv;
static struct { BufM added, removed; FreeCb free; } vt_devices;
static struct { void (*open)(uint64_t, RustBuffer, RustBuffer, uint32_t, void *, RustCallStatus *); FreeCb free; } vt_l2cap;
static struct {
	void (*write)(uint64_t, RustBuffer, uint64_t *, RustCallStatus *);
	void (*read)(uint64_t, uint64_t, RustBuffer *, RustCallStatus *);
	VoidM flush, disconnect;
	FreeCb free;
} vt_stream;
static struct { void (*received)(uint64_t, void *, void *, RustCallStatus *); FreeCb free; } vt_nearby;
static struct { BufM changed; FreeCb free; } vt_recv_prog, vt_send_prog;

#define VTABLE(name, var) void FN(init_callback_vtable_##name)(const void *v) { memcpy(&var, v, sizeof var); }
VTABLE(blediscoveryimplementationdelegate, vt_ble_scan)
VTABLE(bleserverimplementationdelegate, vt_ble_srv)
VTABLE(devicelistupdatedelegate, vt_devices)
VTABLE(l2capdelegate, vt_l2cap)
VTABLE(nativestreamdelegate, vt_stream)
VTABLE(nearbyconnectiondelegate, vt_nearby)
VTABLE(receiveprogressdelegate, vt_recv_prog)
VTABLE(sendprogressdelegate, vt_send_prog)

/* ---- serialization (big-endian): growable writer, bounds-checked reader ---- */
typedef struct { uint8_t *d; size_t len, cap; } Buf;

static void put(Buf *b, const void *p, size_t n) {
	if (b->len + n > b->cap) b->d = realloc(b->d, b->cap = 2 * (b->len + n) + 16);
	if (n) memcpy(b->d + b->len, p, n);
	b->len += n;
}
static void put_be(Buf *b, uint64_t v, int n) {
	uint8_t t[8];
	for (int i = 0; i < n; i++) t[i] = (uint8_t)(v >> 8 * (n - 1 - i));
	put(b, t, n);
}
#define put_u8(b, v) put_be(b, (uint8_t)(v), 1)
#define put_u32(b, v) put_be(b, (uint32_t)(v), 4)
#define put_u64(b, v) put_be(b, (uint64_t)(v), 8)
static void put_f64(Buf *b, double v) { uint64_t u; memcpy(&u, &v, 8); put_u64(b, u); }
static void put_str(Buf *b, const char *s) { size_t n = strlen(s); put_u32(b, n); put(b, s, n); }
static void put_opt_str(Buf *b, const char *s) { put_u8(b, s != NULL); if (s) put_str(b, s); }
static RustBuffer to_rb(Buf *b) { /* hands the bytes over as a RustBuffer (data never NULL) */
	if (!b->d) b->d = calloc(1, b->cap = 1);
	return (RustBuffer){ (int32_t)b->cap, (int32_t)b->len, b->d };
}
static RustBuffer rb_raw(const char *s) { Buf b = {0}; put(&b, s, strlen(s)); return to_rb(&b); }

typedef struct { const uint8_t *p; size_t len, pos; int bad; } Rd;

static Rd rd(RustBuffer b) { return (Rd){ b.data, b.data && b.len > 0 ? (size_t)b.len : 0, 0, 0 }; }
static const uint8_t *take(Rd *r, size_t n) {
	if (r->bad || r->len - r->pos < n) { r->bad = 1; return NULL; }
	return r->p + (r->pos += n) - n;
}
static uint64_t get_be(Rd *r, int n) {
	const uint8_t *q = take(r, n);
	uint64_t v = 0;
	for (int i = 0; q && i < n; i++) v = v << 8 | q[i];
	return v;
}
static char *get_str(Rd *r) { /* nested string; always malloc'd ("" when malformed, r->bad set) */
	uint32_t n = (uint32_t)get_be(r, 4);
	const uint8_t *q = take(r, n);
	return q ? strndup((const char *)q, n) : strdup("");
}
static char *rb_cstr(RustBuffer b) { /* top-level String argument (raw UTF-8); consumes b */
	char *s = strndup(b.data ? (const char *)b.data : "", b.len > 0 ? (size_t)b.len : 0);
	free(b.data);
	return s;
}

/* ---- callback handles ---- */
typedef struct { int set; uint64_t h; } Handle; /* owned by C; 0 is a valid handle value */
static uint64_t dummy_out;                      /* outReturn of callbacks that return nothing */

static int cb_ok(RustCallStatus *st, const char *what) {
	if (!st->code) return 1;
	fprintf(stderr, "InterShareSDK stand-in: %s callback failed: %.*s\n", what,
			st->error_buf.data ? st->error_buf.len : 0, st->error_buf.data ? (char *)st->error_buf.data : "");
	free(st->error_buf.data);
	return 0;
}
static void call_void(VoidM m, Handle h, const char *what) {
	RustCallStatus st = {0};
	if (h.set) { m(h.h, &dummy_out, &st); cb_ok(&st, what); }
}
static void call_buf(BufM m, Handle h, Buf *b, const char *what) { /* consumes b */
	RustCallStatus st = {0};
	if (h.set) { m(h.h, to_rb(b), &dummy_out, &st); cb_ok(&st, what); } else free(b->d);
}
static Handle get_handle(pthread_mutex_t *mu, Handle *slot) { LOCK(mu); Handle h = *slot; UNLOCK(mu); return h; }
static void set_handle(pthread_mutex_t *mu, Handle *slot, uint64_t h, FreeCb f) { /* frees the old one */
	LOCK(mu);
	Handle old = *slot;
	*slot = (Handle){ 1, h };
	UNLOCK(mu);
	if (old.set) f(old.h);
}
static void drop_handle(Handle *slot, FreeCb f) { if (slot->set) f(slot->h); slot->set = 0; }
static Handle rb_opt_handle(RustBuffer b) { /* Optional<callback handle>: i8 0 | i8 1 + i64 */
	Rd r = rd(b);
	Handle h = {0};
	if (get_be(&r, 1) == 1) { h.h = get_be(&r, 8); h.set = !r.bad; }
	free(b.data);
	return h;
}
static void set_error(RustCallStatus *st, int32_t tag, const char *msg) { /* code 1: declared error */
	Buf e = {0};
	put_u32(&e, tag);
	if (msg) put_str(&e, msg);
	st->code = 1, st->error_buf = to_rb(&e);
}
static void progress(BufM fn, Handle h, int32_t tag, int kind, double v) { /* kind: 0 -, 1 f64, 2 i32 */
	Buf b = {0};
	put_u32(&b, tag);
	if (kind == 1) put_f64(&b, v);
	if (kind == 2) put_u32(&b, (int32_t)v);
	call_buf(fn, h, &b, "progressChanged");
}

/* ---- devices, connection details, advertisements, global connection table ---- */
typedef struct { char *id, *name; int32_t type; } Device;

static void put_dev(Buf *b, const Device *d) { put_str(b, d->id); put_str(b, d->name); put_u32(b, d->type); }
static Device get_dev(Rd *r) {
	Device d;
	d.id = get_str(r), d.name = get_str(r), d.type = (int32_t)get_be(r, 4); /* in this order */
	return d;
}
static Device rb_dev(RustBuffer b) { Rd r = rd(b); Device d = get_dev(&r); free(b.data); return d; }
static void dev_free(Device *d) { free(d->id); free(d->name); }

typedef struct { char *host; uint32_t port; char *uuid; uint32_t psm; } Conn; /* TCP if host, BLE if uuid */

static void conn_free(Conn *c) { free(c->host); free(c->uuid); }
static Conn conn_copy(const Conn *c) {
	Conn r = *c;
	r.host = c->host ? strdup(c->host) : NULL, r.uuid = c->uuid ? strdup(c->uuid) : NULL;
	return r;
}
/* Advertisement: Device + Optional<TcpConnectionInfo> + Optional<BluetoothLeConnectionInfo>. */
static void put_adv(Buf *b, const Device *d, const Conn *c) {
	put_dev(b, d);
	put_u8(b, c->host != NULL);
	if (c->host) { put_str(b, c->host); put_u32(b, c->port); }
	put_u8(b, c->uuid != NULL);
	if (c->uuid) { put_str(b, c->uuid); put_u32(b, c->psm); }
}
static int get_adv(Rd *r, Device *d, Conn *c) {
	memset(c, 0, sizeof *c);
	*d = get_dev(r);
	if (get_be(r, 1)) { c->host = get_str(r); c->port = (uint32_t)get_be(r, 4); }
	if (get_be(r, 1)) { c->uuid = get_str(r); c->psm = (uint32_t)get_be(r, 4); }
	if (!r->bad) return 1;
	dev_free(d), conn_free(c);
	return 0;
}

typedef struct Peer { char *id; Conn c; struct Peer *next; } Peer;
static Peer *peers; /* device id -> connection details, filled by every discovery */
static pthread_mutex_t peers_mu = PTHREAD_MUTEX_INITIALIZER;

static Peer **peer_find(const char *id) {
	Peer **p = &peers;
	while (*p && strcmp((*p)->id, id)) p = &(*p)->next;
	return p;
}
static void peer_set(const char *id, const Conn *c) {
	LOCK(&peers_mu);
	Peer **p = peer_find(id);
	if (*p) conn_free(&(*p)->c);
	else { *p = calloc(1, sizeof **p); (*p)->id = strdup(id); }
	(*p)->c = conn_copy(c);
	UNLOCK(&peers_mu);
}
static void peer_del(const char *id) {
	LOCK(&peers_mu);
	Peer **p = peer_find(id), *x = *p;
	if (x) { *p = x->next; free(x->id); conn_free(&x->c); free(x); }
	UNLOCK(&peers_mu);
}
static int peer_get(const char *id, Conn *out) {
	LOCK(&peers_mu);
	Peer *x = *peer_find(id);
	if (x) *out = conn_copy(&x->c);
	UNLOCK(&peers_mu);
	return x != NULL;
}

/* ---- reference-counted objects (server, discovery, connection request) ---- */
typedef struct { atomic_int rc; void (*destroy)(void *); } Obj; /* first member of each object */

static void obj_init(void *p, void (*destroy)(void *)) {
	Obj *o = p;
	atomic_init(&o->rc, 1);
	o->destroy = destroy;
}
static void *obj_ref(void *p) { atomic_fetch_add(&((Obj *)p)->rc, 1); return p; }
static int obj_tryref(void *p) { /* takes a reference unless the object is already being destroyed */
	Obj *o = p;
	int c = atomic_load(&o->rc);
	while (c > 0 && !atomic_compare_exchange_weak(&o->rc, &c, c + 1)) {}
	return c > 0;
}
static void obj_unref(void *p) {
	Obj *o = p;
	if (o && atomic_fetch_sub(&o->rc, 1) == 1) o->destroy(p);
}
#define OBJECT_FNS(name) \
	void *FN(clone_##name)(void *p, RustCallStatus *st) { return obj_ref(p); } \
	void FN(free_##name)(void *p, RustCallStatus *st) { obj_unref(p); }
OBJECT_FNS(internalnearbyserver)
OBJECT_FNS(internaldiscovery)
OBJECT_FNS(connectionrequest)

/* ---- threads and futures ---- */
static int spawn(void *(*fn)(void *), void *arg) { /* detached thread; 0 on success */
	pthread_t t;
	if (pthread_create(&t, NULL, fn, arg)) return -1;
	pthread_detach(t);
	return 0;
}

typedef struct Future {
	pthread_mutex_t mu;
	int ready, abandoned;
	ContinuationCb cb;
	uint64_t cb_data;
	void (*run)(struct Future *);
	void *obj, *arg; /* obj: the method's object reference, released when the work ends */
	RustCallStatus st;
	RustBuffer out;
} Future;
#define FUT(h) ((Future *)(uintptr_t)(h))

static void future_destroy(Future *f) {
	free(f->out.data), free(f->st.error_buf.data);
	pthread_mutex_destroy(&f->mu);
	free(f);
}
static void *future_thread(void *p) {
	Future *f = p;
	f->run(f);
	obj_unref(f->obj);
	LOCK(&f->mu);
	ContinuationCb cb = f->cb;
	uint64_t data = f->cb_data;
	int abandoned = f->abandoned;
	f->ready = 1;
	UNLOCK(&f->mu); /* callbacks run outside the lock */
	if (abandoned) future_destroy(f);
	else if (cb) cb(data, 0);
	return NULL;
}
static uint64_t future_spawn(void (*run)(Future *), void *obj, void *arg) {
	Future *f = calloc(1, sizeof *f);
	pthread_mutex_init(&f->mu, NULL);
	f->run = run, f->obj = obj, f->arg = arg;
	if (spawn(future_thread, f)) future_thread(f); /* no thread available: do the work right here */
	return (uint64_t)(uintptr_t)f;
}
static void future_poll(Future *f, ContinuationCb cb, uint64_t data) {
	LOCK(&f->mu);
	int ready = f->ready;
	if (!ready) f->cb = cb, f->cb_data = data;
	UNLOCK(&f->mu);
	if (ready) cb(data, 0);
}
static RustBuffer future_complete(Future *f, RustCallStatus *st) {
	RustBuffer r = f->out;
	f->out = (RustBuffer){0};
	if (f->st.code) *st = f->st, f->st = (RustCallStatus){0};
	return r;
}
static void future_free(Future *f) {
	LOCK(&f->mu);
	int ready = f->ready;
	f->abandoned = 1; /* a running worker frees the future when it ends */
	UNLOCK(&f->mu);
	if (ready) future_destroy(f);
}
#define FUTURE_FNS(kind) \
	void ffi_intershare_sdk_ffi_rust_future_poll_##kind(uint64_t h, ContinuationCb cb, uint64_t data) { future_poll(FUT(h), cb, data); } \
	void ffi_intershare_sdk_ffi_rust_future_free_##kind(uint64_t h) { future_free(FUT(h)); }
FUTURE_FNS(void)
FUTURE_FNS(rust_buffer)
void ffi_intershare_sdk_ffi_rust_future_complete_void(uint64_t h, RustCallStatus *st) { free(future_complete(FUT(h), st).data); }
RustBuffer ffi_intershare_sdk_ffi_rust_future_complete_rust_buffer(uint64_t h, RustCallStatus *st) { return future_complete(FUT(h), st); }

/* ---- channels: a TCP socket or an app-provided NativeStreamDelegate ---- */
typedef struct { int fd; uint64_t stream; } Channel; /* fd >= 0: TCP socket, else the stream handle */

static int ch_write(Channel *c, const void *src, size_t n) { /* 0 = all written */
	const uint8_t *p = src;
	while (n) {
		uint64_t w = 0;
		if (c->fd >= 0) {
			ssize_t k = send(c->fd, p, n, MSG_NOSIGNAL);
			if (k < 0 && errno == EINTR) continue;
			w = k > 0 ? (uint64_t)k : 0;
		} else {
			Buf b = {0};
			RustCallStatus st = {0};
			put_u32(&b, n);
			put(&b, p, n);
			vt_stream.write(c->stream, to_rb(&b), &w, &st);
			if (!cb_ok(&st, "NativeStream.write")) w = 0;
		}
		if (!w || w > n) return -1;
		p += w, n -= w;
	}
	return 0;
}
static int ch_read(Channel *c, void *dst, size_t n) { /* 0 = exactly n bytes read; -1 on EOF or error */
	uint8_t *o = dst;
	while (n) {
		size_t got = 0;
		if (c->fd >= 0) {
			ssize_t k = recv(c->fd, o, n, 0);
			if (k < 0 && errno == EINTR) continue;
			got = k > 0 ? (size_t)k : 0;
		} else { /* the callback returns at most the requested length; empty = EOF */
			RustBuffer rb = {0};
			RustCallStatus st = {0};
			vt_stream.read(c->stream, n < CHUNK ? n : CHUNK, &rb, &st);
			Rd r = rd(rb);
			got = cb_ok(&st, "NativeStream.read") ? (size_t)get_be(&r, 4) : 0;
			const uint8_t *q = take(&r, got);
			if (q && got <= n) memcpy(o, q, got);
			else got = 0;
			free(rb.data);
		}
		if (!got) return -1;
		o += got, n -= got;
	}
	return 0;
}
static void ch_abort(Channel *c) { /* unblocks whoever is using the channel */
	if (c->fd >= 0) shutdown(c->fd, SHUT_RDWR);
	else call_void(vt_stream.disconnect, (Handle){ 1, c->stream }, "NativeStream.disconnect");
}
static void ch_close(Channel *c, int flush) {
	if (c->fd >= 0) close(c->fd);
	else {
		if (flush) call_void(vt_stream.flush, (Handle){ 1, c->stream }, "NativeStream.flush");
		ch_abort(c);
		vt_stream.free(c->stream);
	}
}

/* ---- environment, sockets and files ---- */
static const char *env_host(void) { const char *h = getenv("INTERSHARE_HOST"); return h && *h ? h : "localhost"; }
static int env_int(const char *name, int def) { const char *v = getenv(name); return v && *v ? atoi(v) : def; }
static int resolve(const char *host, int port, int type, struct sockaddr_in *sa) { /* IPv4 only */
	struct addrinfo hints = { .ai_family = AF_INET, .ai_socktype = type }, *res;
	char ps[16];
	snprintf(ps, sizeof ps, "%d", port);
	if (getaddrinfo(host, ps, &hints, &res)) return -1;
	memcpy(sa, res->ai_addr, sizeof *sa);
	freeaddrinfo(res);
	return 0;
}
static int bind_socket(int type, int port, struct sockaddr_in *sa) { /* on INTERSHARE_HOST; -1 on failure */
	int one = 1, fd = resolve(env_host(), port, type, sa) ? -1 : socket(AF_INET, type | SOCK_CLOEXEC, 0);
	if (fd >= 0 && ((type == SOCK_STREAM && setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one))
		|| bind(fd, (struct sockaddr *)sa, sizeof *sa)))
		close(fd), fd = -1;
	return fd;
}
static void udp_send_all(Buf *msg) { /* one datagram to every discovery port; consumes msg */
	struct sockaddr_in sa;
	int fd = socket(AF_INET, SOCK_DGRAM | SOCK_CLOEXEC, 0), base = env_int("INTERSHARE_DISCOVERY_PORT", 47800);
	if (fd >= 0 && !resolve(env_host(), 0, SOCK_DGRAM, &sa))
		for (int i = 0; i < NPORTS; i++) {
			sa.sin_port = htons((uint16_t)(base + i));
			sendto(fd, msg->d, msg->len, 0, (struct sockaddr *)&sa, sizeof sa);
		}
	if (fd >= 0) close(fd);
	free(msg->d);
}
static int file_io(int fd, uint8_t *p, size_t n, int wr) { /* 1 = all n bytes moved */
	while (n) {
		ssize_t k = wr ? write(fd, p, n) : read(fd, p, n);
		if (k < 0 && errno == EINTR) continue;
		if (k <= 0) return 0;
		p += k, n -= (size_t)k;
	}
	return 1;
}
static void mkdirs(const char *path) {
	char *p = strdup(path);
	for (char *c = p + 1; *c; c++)
		if (*c == '/') { *c = 0; mkdir(p, 0755); *c = '/'; }
	mkdir(p, 0755);
	free(p);
}

/* ---- server: listener, announcer, lifecycle ---- */
typedef struct {
	Obj o;
	pthread_mutex_t mu, life; /* mu: the fields below; life: serializes start/stop */
	pthread_cond_t cv;        /* wakes the announcer */
	Device dev;
	char *storage;
	Handle nearby, ble_impl, l2cap;
	Conn set; /* set_tcp_details (host, port) and set_ble_connection_details (uuid, psm) */
	int started, lfd, ann_stop, ann_now;
	char ip[INET_ADDRSTRLEN];
	uint16_t port;
	pthread_t acc_th, ann_th;
} Server;

static int serve_spawn(Server *s, Channel ch);

static void server_adv(Server *s, Buf *b) { /* caller holds s->mu */
	Conn c = s->set;
	if (!c.host && s->started) c.host = s->ip, c.port = s->port;
	put_adv(b, &s->dev, &c);
}
static void *announcer(void *p) {
	Server *s = p;
	LOCK(&s->mu);
	while (!s->ann_stop) {
		Buf b = {0};
		put_u8(&b, 1); /* ANNOUNCE */
		server_adv(s, &b);
		UNLOCK(&s->mu);
		udp_send_all(&b);
		LOCK(&s->mu);
		if (!s->ann_now && !s->ann_stop) {
			struct timespec ts;
			clock_gettime(CLOCK_REALTIME, &ts);
			ts.tv_sec += 1;
			pthread_cond_timedwait(&s->cv, &s->mu, &ts);
		}
		s->ann_now = 0;
	}
	UNLOCK(&s->mu);
	return NULL;
}
static void *acceptor(void *p) {
	Server *s = p;
	for (;;) {
		int fd = accept4(s->lfd, NULL, NULL, SOCK_CLOEXEC);
		if (fd < 0 && (errno == EINTR || errno == ECONNABORTED)) continue;
		if (fd < 0) break; /* listener shut down */
		if (!obj_tryref(s)) close(fd);
		else if (serve_spawn(s, (Channel){ .fd = fd })) atomic_fetch_sub(&s->o.rc, 1); /* never destroy from here */
	}
	return NULL;
}
static char *server_start(Server *s) { /* NULL or a malloc'd error message */
	int port = env_int("INTERSHARE_PORT", 0), fd, now = 0;
	struct sockaddr_in sa;
	socklen_t sl = sizeof sa;
	char msg[200] = "";
	LOCK(&s->life);
	if (!s->started) {
		if ((fd = bind_socket(SOCK_STREAM, port, &sa)) < 0 || listen(fd, 8) || getsockname(fd, (struct sockaddr *)&sa, &sl)) {
			snprintf(msg, sizeof msg, "cannot listen on %s:%d: %s", env_host(), port, strerror(errno));
			if (fd >= 0) close(fd);
		} else {
			LOCK(&s->mu);
			s->lfd = fd;
			s->port = ntohs(sa.sin_port);
			inet_ntop(AF_INET, &sa.sin_addr, s->ip, sizeof s->ip);
			s->started = 1, s->ann_stop = s->ann_now = 0;
			UNLOCK(&s->mu);
			pthread_create(&s->acc_th, NULL, acceptor, s), pthread_create(&s->ann_th, NULL, announcer, s);
			now = 1;
		}
	}
	UNLOCK(&s->life);
	if (now) call_void(vt_ble_srv.start, get_handle(&s->mu, &s->ble_impl), "startServer");
	return *msg ? strdup(msg) : NULL;
}
static void server_stop(Server *s) {
	LOCK(&s->life);
	int was = s->started;
	if (was) {
		Buf bye = {0};
		LOCK(&s->mu);
		s->started = 0, s->ann_stop = 1;
		pthread_cond_broadcast(&s->cv);
		put_u8(&bye, 2); /* GOODBYE */
		put_str(&bye, s->dev.id);
		UNLOCK(&s->mu);
		shutdown(s->lfd, SHUT_RDWR); /* unblocks accept() */
		pthread_join(s->acc_th, NULL), pthread_join(s->ann_th, NULL);
		close(s->lfd), s->lfd = -1;
		udp_send_all(&bye);
	}
	UNLOCK(&s->life);
	if (was) call_void(vt_ble_srv.stop, get_handle(&s->mu, &s->ble_impl), "stopServer");
}
static void server_destroy(void *p) {
	Server *s = p;
	server_stop(s);
	drop_handle(&s->nearby, vt_nearby.free);
	drop_handle(&s->ble_impl, vt_ble_srv.free);
	drop_handle(&s->l2cap, vt_l2cap.free);
	dev_free(&s->dev), conn_free(&s->set), free(s->storage);
	pthread_mutex_destroy(&s->mu), pthread_mutex_destroy(&s->life), pthread_cond_destroy(&s->cv);
	free(s);
}

void *FN(constructor_internalnearbyserver_new)(RustBuffer dev, RustBuffer storage, RustBuffer delegate, RustBuffer tmp_dir,
	RustCallStatus *st) {
	Server *s = calloc(1, sizeof *s);
	obj_init(s, server_destroy);
	pthread_mutex_init(&s->mu, NULL), pthread_mutex_init(&s->life, NULL), pthread_cond_init(&s->cv, NULL);
	s->dev = rb_dev(dev), s->storage = rb_cstr(storage), s->nearby = rb_opt_handle(delegate), s->lfd = -1;
	free(tmp_dir.data); /* nothing is staged: files are written straight into fileStorage */
	return s;
}

static void start_job(Future *f) {
	char *err = server_start(f->obj);
	if (err) { f->st.code = 2; f->st.error_buf = rb_raw(err); free(err); }
}
static void restart_job(Future *f) { server_stop(f->obj); start_job(f); }
static void adv_job(Future *f) {
	Server *s = f->obj;
	Buf a = {0}, b = {0};
	LOCK(&s->mu), server_adv(s, &a), UNLOCK(&s->mu);
	put_u32(&b, a.len), put(&b, a.d, a.len); /* ByteArray */
	free(a.d);
	f->out = to_rb(&b);
}
uint64_t SRV(start)(void *p) { return future_spawn(start_job, p, NULL); }
uint64_t SRV(restart_server)(void *p) { return future_spawn(restart_job, p, NULL); }
uint64_t SRV(get_advertisement_data)(void *p) { return future_spawn(adv_job, p, NULL); }
void SRV(stop)(void *p, RustCallStatus *st) { server_stop(p); obj_unref(p); }

void SRV(change_device)(void *p, RustBuffer dev, RustCallStatus *st) {
	Server *s = p;
	Device d = rb_dev(dev);
	LOCK(&s->mu);
	dev_free(&s->dev);
	s->dev = d, s->ann_now = 1;
	pthread_cond_broadcast(&s->cv);
	UNLOCK(&s->mu);
	obj_unref(s);
}
static RustBuffer server_opt_str(Server *s, int ip) {
	Buf b = {0};
	LOCK(&s->mu), put_opt_str(&b, ip ? (s->started ? s->ip : NULL) : s->dev.name), UNLOCK(&s->mu);
	obj_unref(s);
	return to_rb(&b);
}
RustBuffer SRV(get_device_name)(void *p, RustCallStatus *st) { return server_opt_str(p, 0); }
RustBuffer SRV(get_current_ip)(void *p, RustCallStatus *st) { return server_opt_str(p, 1); }

/* TcpConnectionInfo / BluetoothLeConnectionInfo: String + u32, stored into *str / *num. */
static void server_set_details(Server *s, RustBuffer b, char **str, uint32_t *num) {
	Rd r = rd(b);
	char *v = get_str(&r);
	uint32_t n = (uint32_t)get_be(&r, 4);
	free(b.data);
	LOCK(&s->mu);
	if (!r.bad) { free(*str); *str = v, v = NULL; *num = n; }
	UNLOCK(&s->mu);
	free(v);
	obj_unref(s);
}
void SRV(set_tcp_details)(void *p, RustBuffer b, RustCallStatus *st) {
	Server *s = p;
	server_set_details(s, b, &s->set.host, &s->set.port);
}
void SRV(set_ble_connection_details)(void *p, RustBuffer b, RustCallStatus *st) {
	Server *s = p;
	server_set_details(s, b, &s->set.uuid, &s->set.psm);
}
void SRV(add_ble_implementation)(void *p, uint64_t h, RustCallStatus *st) {
	Server *s = p;
	set_handle(&s->mu, &s->ble_impl, h, vt_ble_srv.free), obj_unref(s);
}
void SRV(add_l2_cap_client)(void *p, uint64_t h, RustCallStatus *st) {
	Server *s = p;
	set_handle(&s->mu, &s->l2cap, h, vt_l2cap.free), obj_unref(s);
}

/* ---- receiving: a serving thread per incoming channel; ConnectionRequest ---- */
typedef struct {
	Obj o;
	pthread_mutex_t mu;
	pthread_cond_t cv;
	Server *srv; /* only while the serving thread sets the request up */
	Channel ch;  /* owned by the serving thread, closed once `finished` */
	Device sender;
	char *storage, **names;
	uint64_t n, total, *sizes;
	Handle prog;
	int busy, finished; /* busy: accept, decline or cancel has claimed the request */
	atomic_int cancelled;
} Request;

static void req_destroy(void *p) {
	Request *q = p;
	for (uint64_t i = 0; q->names && i < q->n; i++) free(q->names[i]);
	free(q->names), free(q->sizes), free(q->storage), dev_free(&q->sender);
	drop_handle(&q->prog, vt_recv_prog.free);
	pthread_mutex_destroy(&q->mu), pthread_cond_destroy(&q->cv);
	free(q);
}
static char *safe_name(char *s) { /* last path component only; never "", "." or ".." */
	char *b = strrchr(s, '/');
	b = b ? b + 1 : s;
	b = strdup(!*b || !strcmp(b, ".") || !strcmp(b, "..") ? "file" : b);
	free(s);
	return b;
}
/* REQUEST: u32 length + (Device sender, u64 count, count x (String name, u64 size)). */
static int req_read(Request *q) {
	uint8_t h[4], *pl = NULL;
	Rd r = { h, 4, 0, 0 };
	if (ch_read(&q->ch, h, 4)) return 0;
	uint32_t len = (uint32_t)get_be(&r, 4);
	if (len > (1u << 24) || !(pl = malloc(len + 1u)) || ch_read(&q->ch, pl, len)) { free(pl); return 0; }
	r = (Rd){ pl, len, 0, 0 };
	q->sender = get_dev(&r);
	q->n = get_be(&r, 8);
	if (q->n > len / 12) r.bad = 1, q->n = 0;
	q->names = calloc(q->n + 1, sizeof *q->names), q->sizes = calloc(q->n + 1, sizeof *q->sizes);
	for (uint64_t i = 0; i < q->n; i++) {
		q->names[i] = safe_name(get_str(&r));
		q->total += q->sizes[i] = get_be(&r, 8);
	}
	free(pl);
	return !r.bad;
}
static int req_claim(Request *q) {
	LOCK(&q->mu);
	int ok = !q->finished && !q->busy;
	q->busy |= ok;
	UNLOCK(&q->mu);
	return ok;
}
static void req_finish(Request *q) { LOCK(&q->mu), q->finished = 1, pthread_cond_broadcast(&q->cv), UNLOCK(&q->mu); }
static void req_decline(Request *q) {
	uint8_t no = 0;
	if (!req_claim(q)) return;
	ch_write(&q->ch, &no, 1);
	req_finish(q);
}
static void recv_state(Request *q, int32_t tag, double v) {
	progress(vt_recv_prog.changed, get_handle(&q->mu, &q->prog), tag, tag == R_RECEIVING, v);
}
static void *serve_thread(void *p) {
	Request *q = p;
	Server *s = q->srv;
	int ok = req_read(q);
	Handle nearby = get_handle(&s->mu, &s->nearby);
	RustCallStatus st = {0};
	q->srv = NULL;
	if (ok && nearby.set) vt_nearby.received(nearby.h, obj_ref(q), &dummy_out, &st);
	if (ok && (!nearby.set || !cb_ok(&st, "receivedConnectionRequest"))) req_decline(q); /* answer 0 */
	obj_unref(s);
	LOCK(&q->mu);
	while (ok && !q->finished) pthread_cond_wait(&q->cv, &q->mu);
	UNLOCK(&q->mu);
	ch_close(&q->ch, 0);
	obj_unref(q);
	return NULL;
}
static int serve_spawn(Server *s, Channel ch) { /* takes over the channel and, on success, a ref to s */
	Request *q = calloc(1, sizeof *q);
	obj_init(q, req_destroy);
	pthread_mutex_init(&q->mu, NULL), pthread_cond_init(&q->cv, NULL);
	q->srv = s, q->ch = ch, q->storage = strdup(s->storage);
	if (!spawn(serve_thread, q)) return 0;
	ch_close(&q->ch, 0);
	obj_unref(q);
	return -1;
}
void SRV(handle_incoming_connection)(void *p, uint64_t stream, RustCallStatus *st) {
	if (serve_spawn(p, (Channel){ .fd = -1, .stream = stream })) obj_unref(p); /* else the thread owns p */
}

RustBuffer REQ(get_sender)(void *p, RustCallStatus *st) {
	Buf b = {0};
	put_dev(&b, &((Request *)p)->sender);
	obj_unref(p);
	return to_rb(&b);
}
RustBuffer REQ(get_file_transfer_intent)(void *p, RustCallStatus *st) {
	Request *q = p;
	Buf b = {0};
	put_u8(&b, 1); /* Some(FileTransferIntent) */
	put_opt_str(&b, q->n == 1 ? q->names[0] : NULL);
	put_u64(&b, q->total);
	put_u64(&b, q->n);
	obj_unref(q);
	return to_rb(&b);
}
void REQ(set_progress_delegate)(void *p, uint64_t h, RustCallStatus *st) {
	Request *q = p;
	set_handle(&q->mu, &q->prog, h, vt_recv_prog.free), obj_unref(q);
}
void REQ(decline)(void *p, RustCallStatus *st) { req_decline(p); obj_unref(p); }
void REQ(cancel)(void *p, RustCallStatus *st) {
	Request *q = p;
	LOCK(&q->mu);
	int idle = !q->finished && !q->busy;
	if (!q->finished) atomic_store(&q->cancelled, 1);
	if (!q->finished && q->busy) ch_abort(&q->ch); /* unblocks a running accept(), which reports */
	q->busy = 1;
	UNLOCK(&q->mu);
	if (idle) { recv_state(q, R_CANCELLED, 0); req_finish(q); }
	obj_unref(q);
}
RustBuffer REQ(accept)(void *p, RustCallStatus *st) {
	Request *q = p;
	Buf out = {0};
	if (!req_claim(q)) { put_u32(&out, 0); obj_unref(q); return to_rb(&out); }
	uint8_t one = 1, *chunk = malloc(CHUNK);
	char **paths = calloc(q->n + 1, sizeof *paths);
	uint64_t done = 0, i;
	int ok = !ch_write(&q->ch, &one, 1); /* ANSWER: accept */
	recv_state(q, R_RECEIVING, 0.0);
	mkdirs(q->storage);
	for (i = 0; ok && i < q->n; i++) {
		paths[i] = malloc(strlen(q->storage) + strlen(q->names[i]) + 2);
		sprintf(paths[i], "%s/%s", q->storage, q->names[i]);
		int fd = open(paths[i], O_WRONLY | O_CREAT | O_TRUNC | O_CLOEXEC, 0644);
		ok = fd >= 0;
		for (uint64_t left = q->sizes[i], k; ok && left; left -= k) {
			k = left < CHUNK ? left : CHUNK;
			ok = !atomic_load(&q->cancelled) && !ch_read(&q->ch, chunk, k) && file_io(fd, chunk, k, 1);
			done += k;
			if (ok) recv_state(q, R_RECEIVING, (double)done / (double)q->total);
		}
		if (fd >= 0) close(fd);
	}
	ok = ok && !atomic_load(&q->cancelled) && !ch_write(&q->ch, &one, 1); /* DONE */
	put_u32(&out, ok ? q->n : 0);
	for (i = 0; paths[i]; i++) {
		if (ok) put_str(&out, paths[i]);
		else unlink(paths[i]);
		free(paths[i]);
	}
	recv_state(q, ok ? R_FINISHED : R_CANCELLED, 0);
	req_finish(q);
	free(paths), free(chunk);
	obj_unref(q);
	return to_rb(&out);
}

/* ---- sending ---- */
typedef struct { Device to; char **paths; uint32_t n; Handle prog; } SendJob;
typedef struct Pending { char id[48]; int got; uint64_t stream; struct Pending *next; } Pending;
static Pending *pending; /* outgoing BLE sends waiting for handle_incoming_ble_connection */
static pthread_mutex_t pending_mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t pending_cv = PTHREAD_COND_INITIALIZER;

static void send_state(SendJob *j, int32_t tag, double v) {
	progress(vt_send_prog.changed, j->prog, tag, tag == S_TRANSFERRING ? 1 : tag == S_MEDIUM ? 2 : 0, v);
}
static int tcp_connect(const Conn *c, Channel *ch) {
	struct sockaddr_in sa;
	int fd = -1;
	if (resolve(c->host, (int)c->port, SOCK_STREAM, &sa) || (fd = socket(AF_INET, SOCK_STREAM | SOCK_CLOEXEC, 0)) < 0 ||
		connect(fd, (struct sockaddr *)&sa, sizeof sa)) {
		if (fd >= 0) close(fd);
		return E_TCP_OPEN;
	}
	ch->fd = fd;
	return 0;
}
static int ble_connect(Server *s, const Conn *c, Channel *ch) {
	static atomic_uint counter;
	Handle l2 = get_handle(&s->mu, &s->l2cap);
	Pending me = {0}, **pp;
	uint64_t r = 0;
	struct timespec ts;
	RustCallStatus st = {0};
	if (!l2.set) return E_NO_BLE;
	if (getrandom(&r, sizeof r, 0) != sizeof r) r = (uint64_t)time(NULL) * 0x9E3779B97F4A7C15u;
	snprintf(me.id, sizeof me.id, "%u-%016llx", atomic_fetch_add(&counter, 1) + 1, (unsigned long long)r);
	LOCK(&pending_mu);
	me.next = pending;
	pending = &me;
	UNLOCK(&pending_mu);
	vt_l2cap.open(l2.h, rb_raw(me.id), rb_raw(c->uuid), c->psm, &dummy_out, &st);
	int ok = cb_ok(&st, "openL2capConnection");
	clock_gettime(CLOCK_REALTIME, &ts);
	ts.tv_sec += 15;
	LOCK(&pending_mu);
	while (ok && !me.got && pthread_cond_timedwait(&pending_cv, &pending_mu, &ts) != ETIMEDOUT) {}
	for (pp = &pending; *pp != &me; pp = &(*pp)->next) {}
	*pp = me.next;
	UNLOCK(&pending_mu);
	if (!me.got) return E_BLE_CONNECT;
	*ch = (Channel){ .fd = -1, .stream = me.stream };
	return 0;
}
void SRV(handle_incoming_ble_connection)(void *p, RustBuffer id, uint64_t stream, RustCallStatus *st) {
	char *cid = rb_cstr(id);
	Pending *x;
	LOCK(&pending_mu);
	for (x = pending; x && (x->got || strcmp(x->id, cid)); x = x->next) {}
	if (x) { x->got = 1; x->stream = stream; pthread_cond_broadcast(&pending_cv); }
	UNLOCK(&pending_mu);
	if (!x) vt_stream.free(stream);
	free(cid);
	obj_unref(p);
}
static void send_job(Future *f) {
	Server *s = f->obj;
	SendJob *j = f->arg;
	Conn c = {0};
	Channel ch = { .fd = -1 };
	Buf rq = {0};
	struct stat sb;
	const char *detail = NULL;
	uint64_t total = 0, sent = 0, *sizes = calloc(j->n + 1, sizeof *sizes);
	uint8_t answer = 0, *chunk = NULL;
	int err = 0, opened = 0, ok = 1;
	uint32_t i;
	if (!j->n) { err = E_NO_FILES; goto out; }
	for (i = 0; i < j->n; i++) {
		if (stat(j->paths[i], &sb) || !S_ISREG(sb.st_mode)) { err = E_FILE_SIZE; detail = j->paths[i]; goto out; }
		total += sizes[i] = (uint64_t)sb.st_size;
	}
	if (!peer_get(j->to.id, &c)) { err = E_NO_DETAILS; goto out; }
	send_state(j, S_CONNECTING, 0);
	if ((err = c.host ? tcp_connect(&c, &ch) : c.uuid ? ble_connect(s, &c, &ch) : E_NO_DETAILS)) goto out;
	opened = 1;
	send_state(j, S_MEDIUM, c.host ? MEDIUM_WIFI : MEDIUM_BLE);
	send_state(j, S_REQUESTING, 0);
	put_u32(&rq, 0); /* length, patched below */
	LOCK(&s->mu), put_dev(&rq, &s->dev), UNLOCK(&s->mu);
	put_u64(&rq, j->n);
	for (i = 0; i < j->n; i++) {
		const char *slash = strrchr(j->paths[i], '/');
		put_str(&rq, slash ? slash + 1 : j->paths[i]);
		put_u64(&rq, sizes[i]);
	}
	for (i = 0; i < 4; i++) rq.d[i] = (uint8_t)((rq.len - 4) >> (24 - 8 * i));
	if (ch_write(&ch, rq.d, rq.len) || ch_read(&ch, &answer, 1)) {
		err = E_NO_ANSWER;
		detail = "the receiver closed the connection without answering";
		goto out;
	}
	if (!answer) { send_state(j, S_DECLINED, 0); err = E_DECLINED; goto out; }
	send_state(j, S_TRANSFERRING, 0.0);
	chunk = malloc(CHUNK);
	for (i = 0; ok && i < j->n; i++) {
		int fd = open(j->paths[i], O_RDONLY | O_CLOEXEC);
		ok = fd >= 0;
		for (uint64_t left = sizes[i], k; ok && left; left -= k) {
			k = left < CHUNK ? left : CHUNK;
			ok = file_io(fd, chunk, k, 0) && !ch_write(&ch, chunk, k);
			sent += k;
			if (ok) send_state(j, S_TRANSFERRING, (double)sent / (double)total);
		}
		if (fd >= 0) close(fd);
	}
	ok = ok && !ch_read(&ch, &answer, 1) && answer == 1; /* DONE */
	send_state(j, ok ? S_FINISHED : S_CANCELLED, 0);
out:
	if (opened) ch_close(&ch, 1);
	if (err) set_error(&f->st, err, detail); /* ConnectErrors */
	for (i = 0; i < j->n; i++) free(j->paths[i]);
	drop_handle(&j->prog, vt_send_prog.free);
	dev_free(&j->to), conn_free(&c);
	free(rq.d), free(chunk), free(sizes), free(j->paths), free(j);
}
uint64_t SRV(send_files)(void *p, RustBuffer to, RustBuffer paths, RustBuffer prog) {
	SendJob *j = calloc(1, sizeof *j);
	Rd r = rd(paths);
	uint32_t n = (uint32_t)get_be(&r, 4);
	if (n > r.len / 4) n = 0; /* malformed */
	j->to = rb_dev(to);
	j->paths = calloc(n + 1, sizeof *j->paths);
	while (j->n < n && !r.bad) j->paths[j->n++] = get_str(&r);
	free(paths.data);
	j->prog = rb_opt_handle(prog);
	return future_spawn(send_job, p, j);
}

/* ---- discovery ---- */
typedef struct {
	Obj o;
	pthread_mutex_t mu, life; /* mu: device list and handles; life: serializes start/stop */
	int fd, running, ndevs;
	atomic_int stop;
	pthread_t th;
	Handle delegate, ble;
	Device *devs; /* insertion order */
} Discovery;

static int disc_index(Discovery *d, const char *id) {
	for (int i = 0; i < d->ndevs; i++)
		if (!strcmp(d->devs[i].id, id)) return i;
	return -1;
}
static void disc_adv(Discovery *d, Rd *r, const char *ble_uuid) { /* an advertisement was seen */
	Device dev;
	Conn c;
	Buf b = {0};
	if (!get_adv(r, &dev, &c)) return;
	if (ble_uuid) { free(c.uuid); c.uuid = strdup(ble_uuid); }
	peer_set(dev.id, &c);
	LOCK(&d->mu);
	int i = disc_index(d, dev.id), changed = i < 0 || strcmp(d->devs[i].name, dev.name);
	if (i < 0) {
		d->devs = realloc(d->devs, (size_t)(d->ndevs + 1) * sizeof *d->devs);
		i = d->ndevs++;
		d->devs[i].id = strdup(dev.id);
	} else if (changed) {
		free(d->devs[i].name);
	}
	if (changed) d->devs[i].name = strdup(dev.name), d->devs[i].type = dev.type;
	Handle h = d->delegate;
	UNLOCK(&d->mu);
	if (changed) { put_dev(&b, &dev); call_buf(vt_devices.added, h, &b, "deviceAdded"); }
	dev_free(&dev), conn_free(&c);
}
static void disc_goodbye(Discovery *d, const char *id) {
	RustCallStatus st = {0};
	peer_del(id);
	LOCK(&d->mu);
	int i = disc_index(d, id);
	if (i >= 0) {
		dev_free(&d->devs[i]);
		memmove(d->devs + i, d->devs + i + 1, (size_t)(d->ndevs - i - 1) * sizeof *d->devs);
		d->ndevs--;
	}
	Handle h = d->delegate;
	UNLOCK(&d->mu);
	if (i >= 0 && h.set) { vt_devices.removed(h.h, rb_raw(id), &dummy_out, &st); cb_ok(&st, "deviceRemoved"); }
}
static void *disc_thread(void *p) { /* ANNOUNCE = u8 1 + advertisement; GOODBYE = u8 2 + String id */
	Discovery *d = p;
	uint8_t buf[65536];
	while (!atomic_load(&d->stop)) {
		struct pollfd pf = { d->fd, POLLIN, 0 };
		ssize_t n = poll(&pf, 1, 200) > 0 ? recv(d->fd, buf, sizeof buf, 0) : 0;
		Rd r = { buf + 1, n > 1 ? (size_t)n - 1 : 0, 0, 0 };
		if (n > 1 && buf[0] == 1) disc_adv(d, &r, NULL);
		if (n > 1 && buf[0] == 2) {
			char *id = get_str(&r);
			if (!r.bad) disc_goodbye(d, id);
			free(id);
		}
	}
	return NULL;
}
static void disc_stop(Discovery *d) {
	LOCK(&d->life);
	int was = d->running;
	if (was) { atomic_store(&d->stop, 1); pthread_join(d->th, NULL); d->running = 0; }
	UNLOCK(&d->life);
	if (was) call_void(vt_ble_scan.stop, get_handle(&d->mu, &d->ble), "stopScanning");
}
static void disc_destroy(void *p) {
	Discovery *d = p;
	disc_stop(d);
	close(d->fd);
	drop_handle(&d->delegate, vt_devices.free);
	drop_handle(&d->ble, vt_ble_scan.free);
	for (int i = 0; i < d->ndevs; i++) dev_free(&d->devs[i]);
	free(d->devs);
	pthread_mutex_destroy(&d->mu), pthread_mutex_destroy(&d->life);
	free(d);
}
void *FN(constructor_internaldiscovery_new)(RustBuffer delegate, RustCallStatus *st) {
	Handle h = rb_opt_handle(delegate);
	int base = env_int("INTERSHARE_DISCOVERY_PORT", 47800), fd = -1;
	struct sockaddr_in sa;
	for (int i = 0; i < NPORTS && fd < 0; i++) fd = bind_socket(SOCK_DGRAM, base + i, &sa); /* first free port */
	if (fd < 0) {
		char msg[200];
		snprintf(msg, sizeof msg, "no free UDP port on %s:%d-%d: %s", env_host(), base, base + NPORTS - 1, strerror(errno));
		set_error(st, 1, msg); /* DiscoverySetupError.UnableToSetupUdp */
		drop_handle(&h, vt_devices.free);
		return NULL;
	}
	Discovery *d = calloc(1, sizeof *d);
	obj_init(d, disc_destroy);
	pthread_mutex_init(&d->mu, NULL), pthread_mutex_init(&d->life, NULL);
	d->fd = fd, d->delegate = h;
	return d;
}
void DISC(start)(void *p, RustCallStatus *st) {
	Discovery *d = p;
	LOCK(&d->life);
	int now = !d->running;
	if (now) {
		atomic_store(&d->stop, 0);
		now = d->running = !pthread_create(&d->th, NULL, disc_thread, d);
	}
	UNLOCK(&d->life);
	if (now) call_void(vt_ble_scan.start, get_handle(&d->mu, &d->ble), "startScanning");
	obj_unref(d);
}
void DISC(stop)(void *p, RustCallStatus *st) { disc_stop(p); obj_unref(p); }
void DISC(add_ble_implementation)(void *p, uint64_t h, RustCallStatus *st) {
	Discovery *d = p;
	set_handle(&d->mu, &d->ble, h, vt_ble_scan.free), obj_unref(d);
}
RustBuffer DISC(get_devices)(void *p, RustCallStatus *st) {
	Discovery *d = p;
	Buf b = {0};
	LOCK(&d->mu);
	put_u32(&b, d->ndevs);
	for (int i = 0; i < d->ndevs; i++) put_dev(&b, &d->devs[i]);
	UNLOCK(&d->mu);
	obj_unref(d);
	return to_rb(&b);
}
void DISC(parse_discovery_message)(void *p, RustBuffer data, RustBuffer ble_uuid, RustCallStatus *st) {
	Rd r = rd(data), u = rd(ble_uuid);
	uint32_t len = (uint32_t)get_be(&r, 4);
	Rd adv = { take(&r, len), len, 0, 0 };
	char *uuid = get_be(&u, 1) == 1 ? get_str(&u) : NULL;
	if (!r.bad && !u.bad) disc_adv(p, &adv, uuid);
	free(uuid), free(data.data), free(ble_uuid.data);
	obj_unref(p);
}

/* ---- buffers, top-level functions, contract version, checksums ---- */
RustBuffer ffi_intershare_sdk_ffi_rustbuffer_alloc(int32_t size, RustCallStatus *st) {
	size = size > 0 ? size : 0;
	return (RustBuffer){ size, size, calloc(size ? (size_t)size : 1, 1) };
}
RustBuffer ffi_intershare_sdk_ffi_rustbuffer_from_bytes(ForeignBytes b, RustCallStatus *st) {
	RustBuffer r = ffi_intershare_sdk_ffi_rustbuffer_alloc(b.len, st);
	if (b.len > 0) memcpy(r.data, b.data, (size_t)b.len);
	return r;
}
void ffi_intershare_sdk_ffi_rustbuffer_free(RustBuffer b, RustCallStatus *st) { free(b.data); }
RustBuffer ffi_intershare_sdk_ffi_rustbuffer_reserve(RustBuffer b, int32_t additional, RustCallStatus *st) {
	b.capacity = b.len + (additional > 0 ? additional : 0);
	b.data = realloc(b.data, b.capacity ? (size_t)b.capacity : 1);
	return b;
}
RustBuffer FN(func_get_ble_service_uuid)(RustCallStatus *st) { return rb_raw("5b1f6a4e-93c2-4d7b-a8e1-2f0c9d3e7b64"); }
RustBuffer FN(func_get_ble_discovery_characteristic_uuid)(RustCallStatus *st) {
	return rb_raw("c7e2d915-0f48-4a6b-9e33-81b5d6a02f7c");
}
int32_t ffi_intershare_sdk_ffi_uniffi_contract_version(void) { return 26; }

static int16_t java_hash(const char *s) { /* (short) String.hashCode() */
	uint32_t h = 0;
	while (*s) h = 31u * h + (uint8_t)*s++;
	return (int16_t)(uint16_t)h;
}
#define CHECKSUM(subject) int16_t uniffi_intershare_sdk_ffi_checksum_##subject(void) { return java_hash(#subject); }
#define CK_REQ(m) CHECKSUM(method_connectionrequest_##m)
#define CK_DISC(m) CHECKSUM(method_internaldiscovery_##m)
#define CK_SRV(m) CHECKSUM(method_internalnearbyserver_##m)
CK_REQ(accept) CK_REQ(cancel) CK_REQ(decline) CK_REQ(get_clipboard_intent) CK_REQ(get_file_transfer_intent)
CK_REQ(get_intent_type) CK_REQ(get_sender) CK_REQ(set_progress_delegate)
CK_DISC(add_ble_implementation) CK_DISC(get_devices) CK_DISC(parse_discovery_message) CK_DISC(start) CK_DISC(stop)
CK_SRV(add_ble_implementation) CK_SRV(add_l2_cap_client) CK_SRV(change_device) CK_SRV(get_advertisement_data)
CK_SRV(get_current_ip) CK_SRV(get_device_name) CK_SRV(handle_incoming_ble_connection)
CK_SRV(handle_incoming_connection) CK_SRV(restart_server) CK_SRV(send_files) CK_SRV(set_ble_connection_details)
CK_SRV(set_tcp_details) CK_SRV(start) CK_SRV(stop)
CHECKSUM(func_get_ble_discovery_characteristic_uuid) CHECKSUM(func_get_ble_service_uuid)
CHECKSUM(constructor_internaldiscovery_new) CHECKSUM(constructor_internalnearbyserver_new)
CHECKSUM(method_blediscoveryimplementationdelegate_start_scanning)
CHECKSUM(method_blediscoveryimplementationdelegate_stop_scanning)
CHECKSUM(method_bleserverimplementationdelegate_start_server)
CHECKSUM(method_bleserverimplementationdelegate_stop_server)
CHECKSUM(method_devicelistupdatedelegate_device_added) CHECKSUM(method_devicelistupdatedelegate_device_removed)
CHECKSUM(method_l2capdelegate_open_l2cap_connection)
CHECKSUM(method_nativestreamdelegate_disconnect) CHECKSUM(method_nativestreamdelegate_flush)
CHECKSUM(method_nativestreamdelegate_read) CHECKSUM(method_nativestreamdelegate_write)
CHECKSUM(method_nearbyconnectiondelegate_received_connection_request)
CHECKSUM(method_receiveprogressdelegate_progress_changed)
CHECKSUM(method_sendprogressdelegate_progress_changed)
