/*
 * Stand-in of the native handwriting recognition engine (libjni_hwr), which can't be had.
 * It offers only the natives the app calls through UniFNativeInterface and recognizes by a plain
 * table: each stroke of the ink becomes a word (right, left, down, up, downright, downleft,
 * upright, upleft, dot, loop, or turns joined by '+', e.g. right+down), and the words of all the
 * strokes, joined by spaces, are looked up in the table read from res/raw/chinese.
 *
 * Table lines: kind TAB strokes TAB candidates (separated by spaces, U+XXXX for a code); '#'
 * starts a comment. Kinds follow the mode bits the app passes: c Chinese (0x100), e English
 * letters (0x20), d digits (0x08), p punctuation (0x04), g gesture (any mode, its candidate
 * alone).
 */
#define _POSIX_C_SOURCE 200809L
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_CANDS 16
#define SEQ_LEN 512
#define MAX_ADAPT 64

struct entry {
    char kind;
    const char *seq;
    jchar cands[MAX_CANDS];
    int count;
};

static char *table_text;
static struct entry *entries;
static int entry_count;
static unsigned int mode;
static int punc_side;               /* shorter side of the symbol region, 0 until set */
static char last_seq[SEQ_LEN];      /* strokes of the ink last processed */

static struct { char seq[SEQ_LEN]; jchar c; } adapt[MAX_ADAPT];
static int adapt_count;

/* One UTF-8 character (1 to 3 bytes) or U+XXXX as a UTF-16 code. */
static jchar decode(const char *s) {
    const unsigned char *u = (const unsigned char *) s;
    if (u[0] == 'U' && u[1] == '+')
        return (jchar) strtol(s + 2, NULL, 16);
    if (u[0] < 0x80)
        return u[0];
    if (u[0] < 0xE0)
        return (jchar) (((u[0] & 0x1F) << 6) | (u[1] & 0x3F));
    return (jchar) (((u[0] & 0x0F) << 12) | ((u[1] & 0x3F) << 6) | (u[2] & 0x3F));
}

static int parse_table(void) {
    int lines = 1;
    char *p, *line, *next;
    for (p = table_text; *p; p++)
        if (*p == '\n')
            lines++;
    free(entries);
    entries = calloc(lines, sizeof(struct entry));
    entry_count = 0;
    for (line = table_text; line; line = next) {
        char *seq, *cands, *tok;
        struct entry *e;
        next = strchr(line, '\n');
        if (next)
            *next++ = '\0';
        if (line[0] == '#' || (seq = strchr(line, '\t')) == NULL)
            continue;
        *seq++ = '\0';
        if ((cands = strchr(seq, '\t')) == NULL)
            continue;
        *cands++ = '\0';
        e = &entries[entry_count++];
        e->kind = line[0];
        e->seq = seq;
        for (tok = strtok(cands, " \r"); tok && e->count < MAX_CANDS; tok = strtok(NULL, " \r"))
            e->cands[e->count++] = decode(tok);
    }
    return entry_count;
}

static int kind_on(char kind) {
    switch (kind) {
        case 'c': return (mode & 0x100) != 0;
        case 'e': return (mode & 0x20) != 0;
        case 'd': return (mode & 0x08) != 0;
        case 'p': return (mode & 0x04) != 0;
        case 'g': return 1;
    }
    return 0;
}

/* Distance without libm: the longer side plus 0.41 of the shorter (within a few percent). */
static double dist(double dx, double dy) {
    double a = dx < 0 ? -dx : dx, b = dy < 0 ? -dy : dy;
    return a > b ? a + 0.41 * b : b + 0.41 * a;
}

/* Screen y grows downwards. A direction within 22.5 degrees of an axis is that axis. */
static const char *direction(double dx, double dy) {
    double ax = dx < 0 ? -dx : dx, ay = dy < 0 ? -dy : dy;
    if (ay <= ax * 0.4142)
        return dx > 0 ? "right" : "left";
    if (ax <= ay * 0.4142)
        return dy > 0 ? "down" : "up";
    if (dy > 0)
        return dx > 0 ? "downright" : "downleft";
    return dx > 0 ? "upright" : "upleft";
}

/* Marks the corners of x,y[from..to] (Douglas-Peucker, tolerance eps). */
static void corners(const short *x, const short *y, char *keep, int from, int to, double eps) {
    while (to - from > 1) {
        double dx = x[to] - x[from], dy = y[to] - y[from], len = dist(dx, dy), best = -1;
        int i, at = from;
        for (i = from + 1; i < to; i++) {
            double d = len > 0 ? (dx * (y[i] - y[from]) - dy * (x[i] - x[from])) / len
                    : dist(x[i] - x[from], y[i] - y[from]);
            if (d < 0)
                d = -d;
            if (d > best) {
                best = d;
                at = i;
            }
        }
        if (best <= eps)
            return;
        keep[at] = 1;
        corners(x, y, keep, from, at, eps);
        from = at;
    }
}

/* Appends the word of one stroke; ref is the size below a fifth of which a stroke is a dot. */
static void stroke_word(const short *x, const short *y, int n, double ref, char *out) {
    int i, minx = x[0], maxx = x[0], miny = y[0], maxy = y[0], last = 0, words = 0;
    double size, path = 0, eps;
    const char *prev = "";
    char *keep;
    for (i = 1; i < n; i++) {
        if (x[i] < minx) minx = x[i];
        if (x[i] > maxx) maxx = x[i];
        if (y[i] < miny) miny = y[i];
        if (y[i] > maxy) maxy = y[i];
        path += dist(x[i] - x[i - 1], y[i] - y[i - 1]);
    }
    size = maxx - minx > maxy - miny ? maxx - minx : maxy - miny;
    if (size * 5 <= ref) {
        strcat(out, "dot");
        return;
    }
    if (path >= 2.5 * size && dist(x[n - 1] - x[0], y[n - 1] - y[0]) * 4 <= size) {
        strcat(out, "loop");
        return;
    }
    keep = calloc(n, 1);
    eps = size * 0.15;
    keep[n - 1] = 1;
    corners(x, y, keep, 0, n - 1, eps);
    for (i = 1; i < n; i++) {
        const char *word;
        if (!keep[i])
            continue;
        /* Short pieces (a hook, a wobble) are dropped unless the stroke has nothing longer. */
        if (dist(x[i] - x[last], y[i] - y[last]) < size * 0.2 && (i < n - 1 || words > 0))
            continue;
        word = direction(x[i] - x[last], y[i] - y[last]);
        last = i;
        if (strcmp(word, prev) == 0 || strlen(out) > SEQ_LEN - 16)
            continue;
        if (words++ > 0)
            strcat(out, "+");
        strcat(out, word);
        prev = word;
    }
    free(keep);
}

JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRInitEngine(
        JNIEnv *env, jobject self, jbyteArray rom, jlong romSize, jobject fd, jlong offset,
        jlong length) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, fd), "fd", "I");
    int handle = (*env)->GetIntField(env, fd, field);
    ssize_t got = 0, n;
    if (length <= 0 || length > (1 << 20))
        return 0;
    free(table_text);
    table_text = malloc(length + 1);
    while (got < length && (n = pread(handle, table_text + got, length - got, offset + got)) > 0)
        got += n;
    if (got != length)
        return 0;
    table_text[length] = '\0';
    return parse_table() > 0;
}

/* Adaptation lives in memory for the life of the process. */
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRMapAdpTpl(
        JNIEnv *env, jobject self, jbyteArray magic, jlong len) {
    return 1;
}

JNIEXPORT jlong JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRSetMode(
        JNIEnv *env, jobject self, jlong newMode) {
    mode = (unsigned int) newMode;
    return 0;
}

/* Turns the points up to index until into last_seq. */
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRProcessInks(
        JNIEnv *env, jobject self, jshortArray ink, jshort until) {
    int total = (*env)->GetArrayLength(env, ink) / 2, n = until + 1, i, start, count = 0;
    jshort *p = (*env)->GetShortArrayElements(env, ink, NULL);
    short *x, *y;
    int minx = 32767, maxx = -32768, miny = 32767, maxy = -32768;
    double ref;
    if (n > total || n <= 0)
        n = total;
    x = malloc(sizeof(short) * (n + 1));
    y = malloc(sizeof(short) * (n + 1));
    for (i = 0; i < n; i++) {
        x[i] = p[2 * i];
        y[i] = p[2 * i + 1];
        if (x[i] == -1 && y[i] == -1)
            continue;
        if (x[i] < minx) minx = x[i];
        if (x[i] > maxx) maxx = x[i];
        if (y[i] < miny) miny = y[i];
        if (y[i] > maxy) maxy = y[i];
    }
    (*env)->ReleaseShortArrayElements(env, ink, p, JNI_ABORT);
    ref = maxx - minx > maxy - miny ? maxx - minx : maxy - miny;
    if (punc_side > ref)
        ref = punc_side;
    last_seq[0] = '\0';
    x[n] = y[n] = -1;
    for (start = i = 0; i <= n; i++) {
        if (x[i] != -1 || y[i] != -1)
            continue;
        if (i > start && strlen(last_seq) < SEQ_LEN - 64) {
            char word[SEQ_LEN] = "";
            stroke_word(x + start, y + start, i - start, ref, word);
            if (count++ > 0)
                strcat(last_seq, " ");
            strncat(last_seq, word, SEQ_LEN - 1 - strlen(last_seq));
        }
        start = i + 1;
    }
    free(x);
    free(y);
    return 0;
}

/* Candidates of every enabled line for last_seq, in table order; a gesture stands alone. */
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRRecognize(
        JNIEnv *env, jobject self, jshortArray num, jcharArray cands) {
    jshort want;
    jchar out[200];
    int count = 0, i, j, k, cap = (*env)->GetArrayLength(env, cands);
    (*env)->GetShortArrayRegion(env, num, 0, 1, &want);
    if (want < cap)
        cap = want;
    if (cap > 200)
        cap = 200;
    for (i = 0; i < entry_count; i++) {
        struct entry *e = &entries[i];
        if (!kind_on(e->kind) || strcmp(e->seq, last_seq) != 0)
            continue;
        if (e->kind == 'g') {
            out[0] = e->cands[0];
            count = 1;
            break;
        }
        for (j = 0; j < e->count && count < cap; j++) {
            for (k = 0; k < count && out[k] != e->cands[j]; k++)
                ;
            if (k == count)
                out[count++] = e->cands[j];
        }
    }
    for (i = 0; i < adapt_count && count > 1; i++) {
        if (strcmp(adapt[i].seq, last_seq) != 0)
            continue;
        for (k = 0; k < count && out[k] != adapt[i].c; k++)
            ;
        if (k < count) {
            memmove(out + 1, out, k * sizeof(jchar));
            out[0] = adapt[i].c;
        }
    }
    want = (jshort) count;
    (*env)->SetShortArrayRegion(env, num, 0, 1, &want);
    if (count > 0)
        (*env)->SetCharArrayRegion(env, cands, 0, count, out);
    return count > 0 ? 1 : 0;
}

/* The picked candidate comes first for the last processed strokes from now on. */
JNIEXPORT jshort JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRUpdateAdpTpl(
        JNIEnv *env, jobject self, jchar c) {
    int i;
    if (last_seq[0] == '\0')
        return 0;
    for (i = 0; i < adapt_count && strcmp(adapt[i].seq, last_seq) != 0; i++)
        ;
    if (i == adapt_count) {
        if (adapt_count == MAX_ADAPT)
            return 0;
        strcpy(adapt[adapt_count++].seq, last_seq);
    }
    adapt[i].c = c;
    return 1;
}

/* The symbol region's shorter side sets how small a lone stroke must be to be a dot. */
JNIEXPORT void JNICALL Java_com_motorola_inputmethod_unif_UniFNativeInterface_HWRSetPuncRect(
        JNIEnv *env, jobject self, jobject rect) {
    jclass cls = (*env)->GetObjectClass(env, rect);
    int w = (*env)->GetShortField(env, rect, (*env)->GetFieldID(env, cls, "m_Right", "S"))
            - (*env)->GetShortField(env, rect, (*env)->GetFieldID(env, cls, "m_Left", "S"));
    int h = (*env)->GetShortField(env, rect, (*env)->GetFieldID(env, cls, "m_Bottom", "S"))
            - (*env)->GetShortField(env, rect, (*env)->GetFieldID(env, cls, "m_Top", "S"));
    punc_side = w < h ? w : h;
}
