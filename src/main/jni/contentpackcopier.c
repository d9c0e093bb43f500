/*
 * contentpackcopier: epdemo's native side. Copies the content pack (the APK's assets) to the SD
 * card's root and draws the GL ES 1 screen whose buttons open the web page or exit.
 */
#include <jni.h>
#include <GLES/gl.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <zlib.h>

#define JNI(type, cls, name) JNIEXPORT type JNICALL Java_com_selsavia_epdemo_##cls##_##name

/* Copy states: new paths, copying (status shown), copied, failed */
enum { NEW, COPYING, COPIED, FAILED };

/* Colours by state (amber, amber, green, red), then web, exit and the words */
static const float colours[][3] =
    {{.9f, .6f, 0}, {.9f, .6f, 0}, {0, .5f, .2f}, {.7f, 0, 0}, {.1f, .3f, .8f}, {.3f, .3f, .3f}, {1, 1, 1}};

/* Block font of the buttons' letters, 3 by 5 cells from the top left */
static const char letters[] = "WEBXIT";
static const int font[] = {0x5bfd, 0x79a7, 0x6bae, 0x5aad, 0x7497, 0x7492};

static char apkPath[1024], rootPath[1024];
static volatile int state, touch;
static int width, height;

/* Reads a little-endian number of n bytes */
static unsigned le(const unsigned char *p, int n)
{
    unsigned v = 0;
    while (n--)
        v = v << 8 | p[n];
    return v;
}

/* Writes one zip entry, stored (0) or deflated (8), creating its folders; returns 0 on failure */
static int extract(char *path, int method, unsigned char *data, unsigned size, unsigned length)
{
    for (char *s = strchr(path + 1, '/'); s; s = strchr(s + 1, '/'))
    {
        *s = 0;
        mkdir(path, 0755);
        *s = '/';
    }
    unsigned char *out = method ? malloc(length + 1) : data;
    z_stream z = {.next_in = data, .avail_in = size, .next_out = out, .avail_out = length};
    int ok = !method || (inflateInit2(&z, -MAX_WBITS) == Z_OK && inflate(&z, Z_FINISH) == Z_STREAM_END);
    FILE *f = ok ? fopen(path, "wb") : NULL;
    ok = f && fwrite(out, 1, length, f) == length;
    if (f && fclose(f))
        ok = 0;
    if (method)
    {
        inflateEnd(&z);
        free(out);
    }
    return ok;
}

/* Copies every assets/ entry of the APK to the root path; returns COPIED or FAILED */
static int copyPack(void)
{
    FILE *f = fopen(apkPath, "rb");
    if (!f)
        return FAILED;
    fseek(f, 0, SEEK_END);
    long e = ftell(f);
    unsigned char *zip = malloc(e + 1), *c = zip;
    rewind(f);
    int ok = e >= 22 && fread(zip, 1, e, f) == (size_t) e, i = 0;
    fclose(f);
    // the central directory's end record is the last one signed PK 5 6
    for (e -= 22; ok && le(zip + e, 4) != 0x06054b50; e--)
        ok = e > 0;
    if (ok)
    {
        c = zip + le(zip + e + 16, 4);
        i = le(zip + e + 10, 2);
    }
    for (; ok && i > 0; i--, c += 46 + le(c + 28, 2) + le(c + 30, 2) + le(c + 32, 2))
    {
        int n = le(c + 28, 2);
        if (n <= 7 || strncmp((char *) c + 46, "assets/", 7))
            continue;
        char path[2048];
        unsigned char *l = zip + le(c + 42, 4);
        snprintf(path, sizeof path, "%s%.*s", rootPath, n - 7, c + 53);
        ok = extract(path, le(c + 10, 2), l + 30 + le(l + 26, 2) + le(l + 28, 2), le(c + 20, 4), le(c + 24, 4));
    }
    free(zip);
    return ok ? COPIED : FAILED;
}

/* Fills a rectangle, in GL window coordinates, with a colour of the table */
static void rect(int x, int y, int w, int h, int colour)
{
    glScissor(x, y, w, h);
    glClearColor(colours[colour][0], colours[colour][1], colours[colour][2], 1);
    glClear(GL_COLOR_BUFFER_BIT);
}

/* Draws a full-width button from y, h high, with its word centred */
static void button(int y, int h, const char *word, int colour)
{
    int n = strlen(word), m = h / 10, s = m < width / (4 * n + 2) ? m : width / (4 * n + 2);
    int x = (width - (4 * n - 1) * s) / 2, top = y + (h + 5 * s) / 2;
    rect(m, y + m, width - 2 * m, h - 2 * m, colour);
    for (int i = 0; i < n * 15; i++)
        if (font[strchr(letters, word[i / 15]) - letters] >> (14 - i % 15) & 1)
            rect(x + (i / 15 * 4 + i % 3) * s, top - (i % 15 / 3 + 1) * s, s, s, 6);
}

/* Keeps a path of the Java string, and has the pack copied again */
static void setPath(JNIEnv *env, jstring value, char *path)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(path, sizeof apkPath, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    state = touch = NEW;
}

JNI(void, ContentPackActivity, nativeSetAPKPath)(JNIEnv *env, jclass cls, jstring path)
{
    setPath(env, path, apkPath);
}

JNI(void, ContentPackActivity, nativeSetRootPath)(JNIEnv *env, jclass cls, jstring path)
{
    setPath(env, path, rootPath);
}

/* The GL state the drawing needs: rectangles are scissored clears */
JNI(void, ContentPackRenderer, nativeInitGraphics)(JNIEnv *env, jclass cls)
{
    glEnable(GL_SCISSOR_TEST);
}

/* The viewport, and the size the layout and touches use */
JNI(void, ContentPackRenderer, nativeResize)(JNIEnv *env, jclass cls, jint w, jint h)
{
    glViewport(0, 0, w, h);
    width = w;
    height = h;
}

/* A frame: the status, then the copy, then the buttons; returns a touch once: 1 exit, 2 web */
JNI(jint, ContentPackRenderer, nativeRender)(JNIEnv *env, jclass cls)
{
    if (state == COPYING)
        state = copyPack();
    rect(0, 0, width, height, state);
    if (state > COPYING)
    {
        button(height / 2, height - height / 2, "WEB", 4);
        button(0, height / 2, "EXIT", 5);
    }
    else
        state = COPYING;
    return __sync_lock_test_and_set(&touch, 0);
}

/* A down in screen pixels, y downwards: once copying has ended, top half web, bottom exit */
JNI(void, ContentPackRenderer, nativeTouchBegin)(JNIEnv *env, jclass cls, jint pid, jint x, jint y)
{
    if (state > COPYING)
        touch = y < height / 2 ? 2 : 1;
}
