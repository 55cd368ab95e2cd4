/* Stand-in for the USB DVB tuner and its native driver (libPadTV_jni, the natives of
 * com.Evtatro.tvservice.PadTVJni). What the tuner receives comes from a plain text "air" file:
 * air.txt in the directory given to Init when it exists, else the default one in stubs/.
 *
 *   T frequency_kHz|quality 0-100|system (0 DVB-S, 1 ATSC, 2 DVB-T, 3 DVB-C)
 *   S name|service_id|ts_id|network_id|lcn|pmt_pid|video_pid (0: radio)|video_type|scrambled 0/1|
 *     width|height|audio_pid:audio_type:language,...
 *   E service_id|event_id|start (minutes from the opening of the tuner)|duration (minutes)|name|
 *     description, or for an ATSC event its rating "region dimension value"
 *
 * Services belong to the transponder above them; an event to the service with its service_id on
 * the transponder that plays. The channel list that a scan builds,
 * with each channel's screen mode, is kept in channels.txt in the directory given to Init. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#ifndef AIR_DEFAULT
#define AIR_DEFAULT "air.txt"
#endif
#define MAX_TP 32
#define MAX_SVC 128
#define MAX_EVT 1024
#define MAX_AUD 4

typedef struct { int freq, quality, system; } Transponder;
typedef struct {
	char name[64];
	int sid, ts, net, lcn, pmt, vpid, vtype, scrambled, width, height, tp;
	int naud, apid[MAX_AUD], atype[MAX_AUD];
	char alang[MAX_AUD][8];
} Service;
typedef struct { int sid, eid, start, duration; char name[96], desc[160]; } Event;
typedef struct { int svc, mode, track; } Channel;

static Transponder tps[MAX_TP];
static Service svcs[MAX_SVC];
static Event evts[MAX_EVT];
static Channel chans[MAX_SVC];
static int ntp, nsvc, nevt, nchan;
static int current, playing, country, pipe_fd = -1;
static time_t open_time;
static char dir[512];

static pthread_mutex_t lock;
static JavaVM *vm;
static jobject player;
static jclass info_class, string_class;
static jmethodID m_progress, m_channel, m_signal, m_eit, m_init;

static pthread_t scan_thread, rec_thread;
static volatile int scanning, recording;
static int scan_from, scan_to;
static FILE *rec_file;

/* splits s at '|' (or sep) into at most n fields, empty fields kept */
static int split(char *s, char sep, char **f, int n)
{
	int k = 0;
	f[k++] = s;
	for (; *s && k < n; s++)
		if (*s == sep) {
			*s = 0;
			f[k++] = s + 1;
		}
	return k;
}

static void load_air(void)
{
	char path[600], line[512], *f[12];
	snprintf(path, sizeof path, "%s/air.txt", dir);
	FILE *in = fopen(path, "r");
	if (!in)
		in = fopen(AIR_DEFAULT, "r");
	ntp = nsvc = nevt = 0;
	if (!in)
		return;
	while (fgets(line, sizeof line, in)) {
		line[strcspn(line, "\r\n")] = 0;
		if (line[0] == 'T' && line[1] == ' ' && ntp < MAX_TP && split(line + 2, '|', f, 3) == 3) {
			Transponder *t = &tps[ntp++];
			t->freq = atoi(f[0]);
			t->quality = atoi(f[1]);
			t->system = atoi(f[2]);
		} else if (line[0] == 'S' && line[1] == ' ' && ntp && nsvc < MAX_SVC && split(line + 2, '|', f, 12) == 12) {
			Service *s = &svcs[nsvc++];
			memset(s, 0, sizeof *s);
			snprintf(s->name, sizeof s->name, "%s", f[0]);
			s->sid = atoi(f[1]); s->ts = atoi(f[2]); s->net = atoi(f[3]); s->lcn = atoi(f[4]);
			s->pmt = atoi(f[5]); s->vpid = atoi(f[6]); s->vtype = atoi(f[7]); s->scrambled = atoi(f[8]);
			s->width = atoi(f[9]); s->height = atoi(f[10]); s->tp = ntp - 1;
			char *a[MAX_AUD], *p[3];
			int na = f[11][0] ? split(f[11], ',', a, MAX_AUD) : 0;
			for (int i = 0; i < na; i++)
				if (split(a[i], ':', p, 3) == 3) {
					s->apid[s->naud] = atoi(p[0]);
					s->atype[s->naud] = atoi(p[1]);
					snprintf(s->alang[s->naud++], 8, "%s", p[2]);
				}
		} else if (line[0] == 'E' && line[1] == ' ' && nevt < MAX_EVT && split(line + 2, '|', f, 6) == 6) {
			Event *e = &evts[nevt++];
			e->sid = atoi(f[0]); e->eid = atoi(f[1]); e->start = atoi(f[2]); e->duration = atoi(f[3]);
			snprintf(e->name, sizeof e->name, "%s", f[4]);
			snprintf(e->desc, sizeof e->desc, "%s", f[5]);
		}
	}
	fclose(in);
}

static void save_channels(void)
{
	char path[600];
	snprintf(path, sizeof path, "%s/channels.txt", dir);
	FILE *out = fopen(path, "w");
	if (!out)
		return;
	for (int i = 0; i < nchan; i++)
		fprintf(out, "%d %d %d\n", svcs[chans[i].svc].ts, svcs[chans[i].svc].sid, chans[i].mode);
	fclose(out);
}

static void load_channels(void)
{
	char path[600];
	int ts, sid, mode;
	snprintf(path, sizeof path, "%s/channels.txt", dir);
	nchan = 0;
	FILE *in = fopen(path, "r");
	if (!in)
		return;
	while (fscanf(in, "%d %d %d", &ts, &sid, &mode) == 3)
		for (int s = 0; s < nsvc; s++)
			if (svcs[s].ts == ts && svcs[s].sid == sid && nchan < MAX_SVC) {
				chans[nchan++] = (Channel) { s, mode, 0 };
				break;
			}
	fclose(in);
}

/* the calling thread's JNIEnv, attaching a native thread to the VM */
static JNIEnv *env_of_thread(void)
{
	JNIEnv *env;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		(*vm)->AttachCurrentThread(vm, (void **)&env, NULL);
	return env;
}

/* caches the player object and its callbacks during a call from Java */
static void keep_player(JNIEnv *env, jobject thiz)
{
	if (!thiz || (player && (*env)->IsSameObject(env, player, thiz)))
		return;
	if (player)
		(*env)->DeleteGlobalRef(env, player);
	player = (*env)->NewGlobalRef(env, thiz);
	jclass c = (*env)->GetObjectClass(env, thiz);
	m_progress = (*env)->GetMethodID(env, c, "UpdateScanProgress", "(IILjava/lang/String;)V");
	m_channel = (*env)->GetMethodID(env, c, "onFoundChannel", "(ILjava/lang/String;)V");
	m_signal = (*env)->GetMethodID(env, c, "onFoundSignal", "(I)V");
	m_eit = (*env)->GetMethodID(env, c, "onFoundDVBEit",
		"(IIIIIIILjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
	m_init = (*env)->GetMethodID(env, c, "DeviceInitProgress", "(II)V");
	if (!info_class)
		info_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "com/Evtatro/tvservice/ChannelInfo"));
	if (!string_class)
		string_class = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "java/lang/String"));
}

static void scan_progress(JNIEnv *env, int percent, int freq)
{
	char text[16];
	snprintf(text, sizeof text, "%d", freq);
	jstring s = (*env)->NewStringUTF(env, text);
	(*env)->CallVoidMethod(env, player, m_progress, 0, percent, s);
	(*env)->DeleteLocalRef(env, s);
}

static void *scan_run(void *arg)
{
	JNIEnv *env = env_of_thread();
	int order[MAX_TP], n = 0, last = scan_to;
	pthread_mutex_lock(&lock);
	nchan = 0;
	current = 0;
	for (int t = 0; t < ntp; t++)
		if (tps[t].freq >= scan_from && tps[t].freq <= scan_to) {
			int k = n++;
			for (; k > 0 && tps[order[k - 1]].freq > tps[t].freq; k--)
				order[k] = order[k - 1];
			order[k] = t;
		}
	pthread_mutex_unlock(&lock);
	for (int k = 0; k < n; k++) {
		usleep(150 * 1000);
		if (!scanning)
			break;
		pthread_mutex_lock(&lock);
		Transponder *t = &tps[order[k]];
		last = t->freq;
		scan_progress(env, (k + 1) * 100 / n, t->freq);
		for (int s = 0; s < nsvc && t->quality > 0; s++)
			if (svcs[s].tp == order[k] && nchan < MAX_SVC) {
				chans[nchan] = (Channel) { s, 0, 0 };
				jstring name = (*env)->NewStringUTF(env, svcs[s].name);
				(*env)->CallVoidMethod(env, player, m_channel, nchan++, name);
				(*env)->DeleteLocalRef(env, name);
			}
		pthread_mutex_unlock(&lock);
	}
	pthread_mutex_lock(&lock);
	save_channels();
	if (scanning)
		scan_progress(env, 101, last);
	pthread_mutex_unlock(&lock);
	(*vm)->DetachCurrentThread(vm);
	return NULL;
}

static jint stop_scan(JNIEnv *env, jclass cls)
{
	if (scanning || scan_thread) {
		scanning = 0;
		if (!pthread_equal(scan_thread, pthread_self()))
			pthread_join(scan_thread, NULL);
		scan_thread = 0;
	}
	return 0;
}

static jint scan_transponder(JNIEnv *env, jclass cls, jint from, jint to, jint modulation, jint bandwidth, jobject thiz)
{
	stop_scan(env, cls);
	keep_player(env, thiz);
	scan_from = from;
	scan_to = to;
	scanning = 1;
	return pthread_create(&scan_thread, NULL, scan_run, NULL) == 0 ? 0 : -1;
}

/* 188-byte transport stream packets of the playing service while recording */
static void *record_run(void *arg)
{
	unsigned char pkt[188];
	int cc = 0;
	while (recording) {
		pthread_mutex_lock(&lock);
		Service *s = &svcs[chans[current].svc];
		int pids[3] = { s->pmt, s->vpid, s->naud ? s->apid[chans[current].track] : 0 };
		for (int i = 0; i < 3; i++) {
			if (!pids[i])
				continue;
			memset(pkt, 0xff, sizeof pkt);
			pkt[0] = 0x47;
			pkt[1] = (pids[i] >> 8) & 0x1f;
			pkt[2] = pids[i] & 0xff;
			pkt[3] = 0x10 | (cc++ & 0x0f);
			fwrite(pkt, 1, sizeof pkt, rec_file);
		}
		fflush(rec_file);
		pthread_mutex_unlock(&lock);
		usleep(20 * 1000);
	}
	return NULL;
}

static jint record_stop(JNIEnv *env, jclass cls)
{
	if (recording) {
		recording = 0;
		pthread_join(rec_thread, NULL);
		fclose(rec_file);
		rec_file = NULL;
	}
	return 0;
}

static jint record_start(JNIEnv *env, jclass cls, jstring url)
{
	record_stop(env, cls);
	if (!playing || current >= nchan)
		return -1;
	const char *path = (*env)->GetStringUTFChars(env, url, NULL);
	rec_file = fopen(path, "wb");
	(*env)->ReleaseStringUTFChars(env, url, path);
	if (!rec_file)
		return -1;
	recording = 1;
	pthread_create(&rec_thread, NULL, record_run, NULL);
	return 0;
}

static jint play_stop(JNIEnv *env, jclass cls)
{
	record_stop(env, cls);
	playing = 0;
	pipe_fd = -1;
	return 0;
}

static jint play_channel(JNIEnv *env, jclass cls, jobject thiz, jint index)
{
	struct stat st;
	keep_player(env, thiz);
	pthread_mutex_lock(&lock);
	if (index < 0 || index >= nchan) {
		pthread_mutex_unlock(&lock);
		return -1;
	}
	current = index;
	playing = 1;
	Service *s = &svcs[chans[index].svc];
	Transponder *t = &tps[s->tp];
	/* the renderer's pipe learns the picture of a video service that has a signal */
	if (s->vpid && t->quality > 0 && pipe_fd >= 0 && fstat(pipe_fd, &st) == 0 && S_ISFIFO(st.st_mode)) {
		int picture[2] = { s->width, s->height };
		if (write(pipe_fd, picture, sizeof picture) < 0)
			pipe_fd = -1;
	}
	(*env)->CallVoidMethod(env, player, m_signal, t->quality > 0 ? 1 : 0);
	for (int i = 0; i < nevt && t->quality > 0; i++) {
		Event *e = &evts[i];
		Service *owner = NULL;
		for (int k = 0; k < nsvc; k++)
			if (svcs[k].tp == s->tp && svcs[k].sid == e->sid)
				owner = &svcs[k];
		if (!owner)
			continue;
		int start = (int)open_time + e->start * 60;
		int atsc = t->system == 1;
		jstring name = (*env)->NewStringUTF(env, e->name);
		jstring desc = (*env)->NewStringUTF(env, e->desc);
		jstring ext = (*env)->NewStringUTF(env, atsc ? "" : e->desc);
		(*env)->CallVoidMethod(env, player, m_eit, atsc ? 12 : 10, owner->ts, owner->net, e->sid, e->eid,
			start, start + e->duration * 60, name, desc, ext);
		(*env)->DeleteLocalRef(env, name);
		(*env)->DeleteLocalRef(env, desc);
		(*env)->DeleteLocalRef(env, ext);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}

static jint init(JNIEnv *env, jclass cls, jobject thiz, jstring config, jint db, jobject usb)
{
	jclass u = (*env)->GetObjectClass(env, usb);
	int vendor = (*env)->CallIntMethod(env, usb, (*env)->GetMethodID(env, u, "UsbDrv_GetVendorId", "()I"));
	int product = (*env)->CallIntMethod(env, usb, (*env)->GetMethodID(env, u, "UsbDrv_GetProductId", "()I"));
	if (!vendor || !product)
		return 100;
	keep_player(env, thiz);
	const char *path = (*env)->GetStringUTFChars(env, config, NULL);
	snprintf(dir, sizeof dir, "%s", path);
	(*env)->ReleaseStringUTFChars(env, config, path);
	pthread_mutex_lock(&lock);
	for (int step = 1; step <= 10; step++)
		(*env)->CallVoidMethod(env, player, m_init, step, step * 10);
	load_air();
	load_channels();
	current = playing = 0;
	open_time = time(NULL);
	pthread_mutex_unlock(&lock);
	return 0;
}

static jint close_device(JNIEnv *env, jclass cls)
{
	stop_scan(env, cls);
	return play_stop(env, cls);
}

static jint get_quality(JNIEnv *env, jclass cls)
{
	return current < nchan ? tps[svcs[chans[current].svc].tp].quality : 0;
}

static jint get_dvb_info(JNIEnv *env, jclass cls)
{
	return current < nchan ? tps[svcs[chans[current].svc].tp].system : -1;
}

static jint get_utc_time(JNIEnv *env, jclass cls)
{
	return (jint)time(NULL);
}

static jint list_size(JNIEnv *env, jclass cls)
{
	return nchan;
}

static jint channel_index(JNIEnv *env, jclass cls)
{
	return current;
}

static jstring channel_name(JNIEnv *env, jclass cls, jint i)
{
	return i >= 0 && i < nchan ? (*env)->NewStringUTF(env, svcs[chans[i].svc].name) : NULL;
}

static void set_int(JNIEnv *env, jobject o, const char *field, int v)
{
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, info_class, field, "I"), v);
}

static jobject channel_info(JNIEnv *env, jclass cls, jint i)
{
	if (i < 0 || i >= nchan || !info_class)
		return NULL;
	Service *s = &svcs[chans[i].svc];
	int track = chans[i].track;
	jobject o = (*env)->AllocObject(env, info_class);
	set_int(env, o, "ts_id", s->ts);
	set_int(env, o, "lcn", s->lcn);
	set_int(env, o, "network_id", s->net);
	set_int(env, o, "PmtId", s->pmt);
	set_int(env, o, "ServiceId", s->sid);
	set_int(env, o, "Video_pid", s->vpid);
	set_int(env, o, "Video_Type", s->vtype);
	set_int(env, o, "Audio_pid", s->naud ? s->apid[track] : 0);
	set_int(env, o, "Audio_Type", s->naud ? s->atype[track] : 0);
	set_int(env, o, "b_free_ca", s->scrambled);
	jintArray pids = (*env)->NewIntArray(env, s->naud);
	jintArray types = (*env)->NewIntArray(env, s->naud);
	jobjectArray langs = (*env)->NewObjectArray(env, s->naud, string_class, NULL);
	(*env)->SetIntArrayRegion(env, pids, 0, s->naud, s->apid);
	(*env)->SetIntArrayRegion(env, types, 0, s->naud, s->atype);
	for (int k = 0; k < s->naud; k++)
		(*env)->SetObjectArrayElement(env, langs, k, (*env)->NewStringUTF(env, s->alang[k]));
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, info_class, "aud_pidArray", "[I"), pids);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, info_class, "aud_typeArray", "[I"), types);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, info_class, "aud_langArray", "[Ljava/lang/String;"), langs);
	return o;
}

static jint set_audio(JNIEnv *env, jclass cls, jint track)
{
	if (current >= nchan || track < 0 || track >= svcs[chans[current].svc].naud)
		return -1;
	chans[current].track = track;
	return 0;
}

/* store 1 keeps mode for the channel; store 0 returns the kept mode, 0 when none */
static jint screen_mode(JNIEnv *env, jclass cls, jint channel, jint store, jint mode)
{
	if (channel < 0 || channel >= nchan)
		return 0;
	if (!store)
		return chans[channel].mode;
	pthread_mutex_lock(&lock);
	chans[channel].mode = mode;
	save_channels();
	pthread_mutex_unlock(&lock);
	return 0;
}

static jint create_pipe(JNIEnv *env, jclass cls, jint fd)
{
	pipe_fd = fd;
	return 0;
}

static jint set_probe(JNIEnv *env, jclass cls, jint index)
{
	return 0;
}

static jint set_country(JNIEnv *env, jclass cls, jint index)
{
	country = index;
	return 0;
}

static jint get_country(JNIEnv *env, jclass cls)
{
	return country;
}

static JNINativeMethod methods[] = {
	{ "native_PadTV_Init", "(Ljava/lang/Object;Ljava/lang/String;ILjava/lang/Object;)I", init },
	{ "native_PadTV_Close", "()I", close_device },
	{ "native_Get_Quality", "()I", get_quality },
	{ "native_PadTV_SetChannelScreenMode", "(III)I", screen_mode },
	{ "native_Genia_get_channel_name", "(I)Ljava/lang/String;", channel_name },
	{ "native_Genia_get_channel_index", "()I", channel_index },
	{ "native_PadTV_PlayChannel", "(Ljava/lang/Object;I)I", play_channel },
	{ "native_PadTV_StopScan", "()I", stop_scan },
	{ "native_PadTV_PlayStop", "()I", play_stop },
	{ "native_PadTV_SetProbe", "(I)I", set_probe },
	{ "native_Get_UTC_Time", "()I", get_utc_time },
	{ "native_Genia_set_channel_audiolist", "(I)I", set_audio },
	{ "native_Genia_get_channel_info", "(I)Lcom/Evtatro/tvservice/ChannelInfo;", channel_info },
	{ "native_Genia_get_dvb_info", "()I", get_dvb_info },
	{ "native_Genia_scan_transponder", "(IIIILjava/lang/Object;)I", scan_transponder },
	{ "native_Genia_get_channel_list_size", "()I", list_size },
	{ "native_PadTV_RecordStart", "(Ljava/lang/String;)I", record_start },
	{ "native_PadTV_RecordStop", "()I", record_stop },
	{ "native_PadTV_CreatePipe", "(I)I", create_pipe },
	{ "native_PadTV_SetCountryIndex", "(I)I", set_country },
	{ "native_PadTV_GetCountryIndex", "()I", get_country },
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved)
{
	JNIEnv *env;
	pthread_mutexattr_t attr;
	vm = jvm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
		return JNI_ERR;
	pthread_mutexattr_init(&attr);
	pthread_mutexattr_settype(&attr, PTHREAD_MUTEX_RECURSIVE);
	pthread_mutex_init(&lock, &attr);
	jclass c = (*env)->FindClass(env, "com/Evtatro/tvservice/PadTVJni");
	if (!c || (*env)->RegisterNatives(env, c, methods, sizeof methods / sizeof methods[0]) != 0)
		return JNI_ERR;
	return JNI_VERSION_1_6;
}
