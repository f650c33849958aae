// Stand-in for the app's native download engine: hands file downloads to libcurl and torrents to
// libtorrent-rasterbar. It holds the JNI functions of com.fenribex.jni.Wrapper; the contract the
// Java side expects is in the inventory (report-download.md §7).
//
// Handles (options, tasks, torrent snapshots) are positive ids; every failure is negative, which
// is what isError tests. A file task downloads on its own thread into "<folder>/<name>.part" and
// renames it to "<folder>/<name>" when complete, so a task created again for the same URL
// continues the partial file. Torrent tasks share one libtorrent session (no DHT, LSD, UPnP or
// NAT-PMP; it listens on loopback only).

#include <jni.h>
#include <curl/curl.h>

#include <libtorrent/session.hpp>
#include <libtorrent/session_params.hpp>
#include <libtorrent/posix_disk_io.hpp>
#include <libtorrent/settings_pack.hpp>
#include <libtorrent/add_torrent_params.hpp>
#include <libtorrent/torrent_handle.hpp>
#include <libtorrent/torrent_info.hpp>
#include <libtorrent/torrent_status.hpp>
#include <libtorrent/magnet_uri.hpp>

#include <sys/stat.h>
#include <unistd.h>

#include <atomic>
#include <chrono>
#include <cstdio>
#include <cstring>
#include <map>
#include <memory>
#include <mutex>
#include <string>
#include <thread>
#include <vector>

namespace {

const int STATE_CREATED = 0;
const int STATE_RUNNING = 1;
const int STATE_PAUSED = 2;
const int STATE_FINISHED = 3;
const int STATE_FAILED = -1;

const jlong ERR = -1;

struct Options {
    std::map<std::string, std::string> strings;
    std::map<std::string, jlong> ints;

    std::string get(const char* name) const {
        auto it = strings.find(name);
        return it == strings.end() ? std::string() : it->second;
    }
};

struct Snapshot {
    std::vector<std::string> names;
    std::vector<jlong> sizes;
    std::vector<jlong> progress;
};

struct Task {
    Options options;
    std::mutex mu;
    std::atomic<int> state{STATE_CREATED};
    std::atomic<jlong> done{0};
    std::atomic<jlong> total{-1};
    std::atomic<jlong> speed{0};
    std::string name;      // guarded by mu
    jlong snapshot = 0;    // id of the task's current snapshot, guarded by handlesMutex

    virtual ~Task() {}
    virtual bool isTorrent() const = 0;
    virtual void start() = 0;
    virtual void pause() = 0;
    virtual void resume() = 0;
    virtual void stop() = 0;
    virtual void destroyData() = 0;
    virtual void destroy() = 0;
    virtual int currentState() { return state; }

    std::string getName() {
        std::lock_guard<std::mutex> lock(mu);
        return name;
    }
};

// Never freed, like the session: tasks still running when the process exits are left alone.
std::mutex handlesMutex;
jlong lastHandle = 0;
auto& optionsMap = *new std::map<jlong, std::shared_ptr<Options>>();
auto& tasks = *new std::map<jlong, std::shared_ptr<Task>>();
auto& snapshots = *new std::map<jlong, std::shared_ptr<Snapshot>>();

jlong newHandle() {
    return ++lastHandle;
}

std::shared_ptr<Task> findTask(jlong id) {
    std::lock_guard<std::mutex> lock(handlesMutex);
    auto it = tasks.find(id);
    return it == tasks.end() ? nullptr : it->second;
}

std::shared_ptr<Snapshot> findSnapshot(jlong id) {
    std::lock_guard<std::mutex> lock(handlesMutex);
    auto it = snapshots.find(id);
    return it == snapshots.end() ? nullptr : it->second;
}

bool fileSize(const std::string& path, jlong& size) {
    struct stat st;
    if (stat(path.c_str(), &st) != 0)
        return false;
    size = st.st_size;
    return true;
}

// ---------------------------------------------------------------------------------------------
// File downloads (libcurl)

std::string percentDecode(const std::string& s) {
    std::string out;
    for (size_t i = 0; i < s.size(); i++) {
        if (s[i] == '%' && i + 2 < s.size() && isxdigit((unsigned char)s[i + 1]) && isxdigit((unsigned char)s[i + 2])) {
            out += (char)strtol(s.substr(i + 1, 2).c_str(), nullptr, 16);
            i += 2;
        } else {
            out += s[i];
        }
    }
    return out;
}

std::string cleanName(std::string name) {
    for (char& c : name)
        if (c == '/' || c == '\\')
            c = '_';
    if (name.empty() || name == "." || name == "..")
        return "download";
    return name;
}

// The name from a Content-Disposition value (filename*= first, then filename=), or "".
std::string nameFromDisposition(const std::string& value) {
    std::string lower = value;
    for (char& c : lower)
        c = tolower((unsigned char)c);
    size_t pos = lower.find("filename*=");
    if (pos != std::string::npos) {
        std::string v = value.substr(pos + 10);
        v = v.substr(0, v.find(';'));
        size_t quote = v.find("''");
        if (quote != std::string::npos)
            v = v.substr(quote + 2);
        return percentDecode(v);
    }
    pos = lower.find("filename=");
    if (pos == std::string::npos)
        return "";
    std::string v = value.substr(pos + 9);
    if (!v.empty() && v[0] == '"') {
        v = v.substr(1);
        v = v.substr(0, v.find('"'));
    } else {
        v = v.substr(0, v.find(';'));
        while (!v.empty() && isspace((unsigned char)v.back()))
            v.pop_back();
    }
    return v;
}

// The last path segment of a URL, without query or fragment.
std::string nameFromUrl(const std::string& url) {
    std::string path = url.substr(0, url.find_first_of("?#"));
    size_t scheme = path.find("://");
    size_t start = scheme == std::string::npos ? 0 : scheme + 3;
    size_t slash = path.find('/', start);
    if (slash == std::string::npos)
        return "";
    return percentDecode(path.substr(path.rfind('/') + 1));
}

struct FileTask : Task {
    std::thread worker;
    std::atomic<bool> pauseRequested{false};
    std::atomic<bool> stopRequested{false};
    bool completed = false;

    // Used only on the worker thread during one transfer.
    CURL* curl = nullptr;
    long responseCode = 0;
    FILE* out = nullptr;
    std::string disposition;
    jlong offset = 0;
    bool retry = false;
    std::chrono::steady_clock::time_point speedTime;
    jlong speedBytes = 0;

    bool isTorrent() const override { return false; }

    std::string dir() const {
        std::string d = options.get("filepath");
        if (!d.empty() && d.back() != '/')
            d += '/';
        return d;
    }

    std::string partPath() { return dir() + getName() + ".part"; }

    static size_t onHeader(char* data, size_t size, size_t count, void* self) {
        FileTask* t = (FileTask*)self;
        std::string line(data, size * count);
        if (line.compare(0, 5, "HTTP/") == 0)
            t->disposition.clear();
        else if (strncasecmp(line.c_str(), "content-disposition:", 20) == 0)
            t->disposition = line.substr(20);
        return size * count;
    }

    // Opens the .part file at the first body bytes; the name is picked here on the first run.
    bool openOutput(CURL* curl) {
        if (getName().empty()) {
            std::string picked = nameFromDisposition(disposition);
            if (picked.empty()) {
                char* effective = nullptr;
                curl_easy_getinfo(curl, CURLINFO_EFFECTIVE_URL, &effective);
                picked = nameFromUrl(effective ? effective : options.get("url"));
            }
            {
                std::lock_guard<std::mutex> lock(mu);
                name = cleanName(picked);
            }
            jlong partial = 0;
            if (offset == 0 && fileSize(partPath(), partial) && partial > 0) {
                // A partial file of an earlier task: ask again from its end.
                retry = true;
                return false;
            }
        }
        long code = 0;
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &code);
        curl_off_t length = -1;
        curl_easy_getinfo(curl, CURLINFO_CONTENT_LENGTH_DOWNLOAD_T, &length);
        if (code != 206)
            offset = 0;
        out = fopen(partPath().c_str(), offset > 0 ? "ab" : "wb");
        if (!out)
            return false;
        done = offset;
        total = length >= 0 ? offset + (jlong)length : -1;
        return true;
    }

    static size_t onWrite(char* data, size_t size, size_t count, void* self) {
        FileTask* t = (FileTask*)self;
        if (t->pauseRequested || t->stopRequested)
            return 0;
        if (!t->out && !t->openOutput(t->curl))
            return 0;
        size_t written = fwrite(data, 1, size * count, t->out);
        t->done += written;
        return written;
    }

    static int onProgress(void* self, curl_off_t, curl_off_t, curl_off_t, curl_off_t) {
        FileTask* t = (FileTask*)self;
        auto now = std::chrono::steady_clock::now();
        double seconds = std::chrono::duration<double>(now - t->speedTime).count();
        if (seconds >= 1.0) {
            t->speed = (jlong)((t->done - t->speedBytes) / seconds);
            t->speedTime = now;
            t->speedBytes = t->done;
        }
        return (t->pauseRequested || t->stopRequested) ? 1 : 0;
    }

    CURLcode transfer() {
        curl = curl_easy_init();
        std::string url = options.get("url");
        std::string cookie = options.get("cookie");
        std::string login = options.get("login");
        std::string password = options.get("password");
        curl_easy_setopt(curl, CURLOPT_URL, url.c_str());
        curl_easy_setopt(curl, CURLOPT_FOLLOWLOCATION, 1L);
        curl_easy_setopt(curl, CURLOPT_FAILONERROR, 1L);
        curl_easy_setopt(curl, CURLOPT_NOSIGNAL, 1L);
        if (!cookie.empty())
            curl_easy_setopt(curl, CURLOPT_COOKIE, cookie.c_str());
        if (!login.empty()) {
            curl_easy_setopt(curl, CURLOPT_USERNAME, login.c_str());
            curl_easy_setopt(curl, CURLOPT_PASSWORD, password.c_str());
            curl_easy_setopt(curl, CURLOPT_HTTPAUTH, CURLAUTH_ANY);
        }
        if (offset > 0)
            curl_easy_setopt(curl, CURLOPT_RESUME_FROM_LARGE, (curl_off_t)offset);
        curl_easy_setopt(curl, CURLOPT_HEADERFUNCTION, onHeader);
        curl_easy_setopt(curl, CURLOPT_HEADERDATA, this);
        curl_easy_setopt(curl, CURLOPT_WRITEFUNCTION, onWrite);
        curl_easy_setopt(curl, CURLOPT_WRITEDATA, this);
        curl_easy_setopt(curl, CURLOPT_XFERINFOFUNCTION, onProgress);
        curl_easy_setopt(curl, CURLOPT_XFERINFODATA, this);
        curl_easy_setopt(curl, CURLOPT_NOPROGRESS, 0L);
        disposition.clear();
        speedTime = std::chrono::steady_clock::now();
        speedBytes = done;
        CURLcode result = curl_easy_perform(curl);
        curl_easy_getinfo(curl, CURLINFO_RESPONSE_CODE, &responseCode);
        if (result == CURLE_OK && !out)
            openOutput(curl); // an empty body
        if (out) {
            fclose(out);
            out = nullptr;
        }
        curl_easy_cleanup(curl);
        curl = nullptr;
        return result;
    }

    void run() {
        CURLcode result;
        for (;;) {
            jlong partial = 0;
            offset = (!getName().empty() && fileSize(partPath(), partial)) ? partial : 0;
            retry = false;
            result = transfer();
            if (!retry || pauseRequested || stopRequested)
                break;
        }
        speed = 0;
        if (result == CURLE_HTTP_RETURNED_ERROR && responseCode == 416 && offset > 0) {
            // Nothing left after the partial file: it is complete.
            result = CURLE_OK;
            done = offset;
        }
        if (result == CURLE_OK) {
            rename(partPath().c_str(), (dir() + getName()).c_str());
            completed = true;
            total = (jlong)done;
            state = STATE_FINISHED;
        } else if (stopRequested) {
            state = STATE_FINISHED;
        } else if (pauseRequested) {
            state = STATE_PAUSED;
        } else {
            state = STATE_FAILED;
        }
    }

    void launch() {
        if (worker.joinable())
            worker.join();
        pauseRequested = false;
        state = STATE_RUNNING;
        worker = std::thread(&FileTask::run, this);
    }

    void start() override {
        if (state == STATE_CREATED)
            launch();
    }

    void pause() override {
        if (state == STATE_RUNNING)
            pauseRequested = true;
    }

    void resume() override {
        if (state == STATE_PAUSED)
            launch();
    }

    void stop() override {
        stopRequested = true;
        if (state == STATE_CREATED || state == STATE_PAUSED)
            state = STATE_FINISHED;
    }

    void join() {
        stopRequested = true;
        if (worker.joinable())
            worker.join();
    }

    void destroyData() override {
        join();
        if (getName().empty())
            return;
        unlink(partPath().c_str());
        if (completed)
            unlink((dir() + getName()).c_str());
    }

    void destroy() override { join(); }
};

// ---------------------------------------------------------------------------------------------
// Torrents (libtorrent-rasterbar, one session)

std::mutex sessionMutex;
lt::session* sessionInstance = nullptr; // never freed: it lives as long as the process

lt::session& session() {
    std::lock_guard<std::mutex> lock(sessionMutex);
    if (!sessionInstance) {
        lt::settings_pack pack;
        pack.set_bool(lt::settings_pack::enable_dht, false);
        pack.set_bool(lt::settings_pack::enable_lsd, false);
        pack.set_bool(lt::settings_pack::enable_upnp, false);
        pack.set_bool(lt::settings_pack::enable_natpmp, false);
        pack.set_str(lt::settings_pack::listen_interfaces, "127.0.0.1:0");
        pack.set_int(lt::settings_pack::alert_mask, 0);
        lt::session_params params(pack);
        // Not the default memory-mapped disk I/O: its first mapped access installs libtorrent's
        // SIGSEGV/SIGBUS handler in place of the JVM's, and the JVM's implicit null checks then
        // kill the process instead of raising NullPointerException.
        params.disk_io_constructor = lt::posix_disk_io_constructor;
        sessionInstance = new lt::session(std::move(params));
    }
    return *sessionInstance;
}

struct TorrentTask : Task {
    lt::add_torrent_params params;
    lt::torrent_handle handle;
    bool added = false;    // guarded by mu
    bool removed = false;  // guarded by mu
    bool stopped = false;  // guarded by mu
    bool unreadable = false; // the torrent could not be read: the start fails
    std::atomic<jlong> seeds{0};
    std::atomic<jlong> peers{0};

    bool isTorrent() const override { return true; }

    // Reads the torrent's status into the task; false when there is none to read.
    bool refresh(lt::torrent_status& st) {
        {
            std::lock_guard<std::mutex> lock(mu);
            if (!added || removed)
                return false;
        }
        try {
            st = handle.status();
        } catch (std::exception&) {
            return false;
        }
        done = st.has_metadata ? st.total_wanted_done : st.total_done;
        total = st.has_metadata ? st.total_wanted : -1;
        speed = st.download_payload_rate;
        seeds = st.num_seeds;
        peers = st.num_peers;
        std::lock_guard<std::mutex> lock(mu);
        name = st.name;
        return true;
    }

    int currentState() override {
        if (state != STATE_RUNNING)
            return state;
        {
            std::lock_guard<std::mutex> lock(mu);
            if (stopped)
                return STATE_FINISHED;
        }
        lt::torrent_status st;
        if (!refresh(st) || st.errc)
            return STATE_FAILED;
        if (st.is_finished || st.is_seeding)
            return STATE_FINISHED;
        if (st.flags & lt::torrent_flags::paused)
            return STATE_PAUSED;
        return STATE_RUNNING;
    }

    void start() override {
        if (state != STATE_CREATED)
            return;
        if (unreadable) {
            state = STATE_FAILED;
            return;
        }
        try {
            params.save_path = options.get("filepath");
            params.flags &= ~(lt::torrent_flags::auto_managed | lt::torrent_flags::paused);
            lt::torrent_handle h = session().add_torrent(params);
            std::lock_guard<std::mutex> lock(mu);
            handle = h;
            added = true;
            state = STATE_RUNNING;
        } catch (std::exception&) {
            state = STATE_FAILED;
        }
    }

    void pause() override {
        std::lock_guard<std::mutex> lock(mu);
        if (added && !removed)
            handle.pause();
    }

    void resume() override {
        std::lock_guard<std::mutex> lock(mu);
        if (added && !removed)
            handle.resume();
    }

    void stop() override {
        std::lock_guard<std::mutex> lock(mu);
        stopped = true;
        if (added && !removed)
            handle.pause();
        else if (state == STATE_CREATED)
            state = STATE_FINISHED;
    }

    void remove(lt::remove_flags_t flags) {
        std::lock_guard<std::mutex> lock(mu);
        if (added && !removed) {
            removed = true;
            session().remove_torrent(handle, flags);
        }
    }

    void destroyData() override { remove(lt::session::delete_files); }

    void destroy() override { remove({}); }

    std::shared_ptr<Snapshot> snapshot() {
        auto snap = std::make_shared<Snapshot>();
        std::lock_guard<std::mutex> lock(mu);
        if (!added || removed)
            return snap;
        std::shared_ptr<const lt::torrent_info> info = handle.torrent_file();
        if (!info)
            return snap;
        const lt::file_storage& files = info->files();
        std::vector<std::int64_t> progress = handle.file_progress();
        for (lt::file_index_t i : files.file_range()) {
            if (files.pad_file_at(i))
                continue;
            snap->names.push_back(files.file_path(i));
            snap->sizes.push_back(files.file_size(i));
            int index = static_cast<int>(i);
            snap->progress.push_back(index < (int)progress.size() ? progress[index] : 0);
        }
        return snap;
    }
};

std::string toString(JNIEnv* env, jstring s) {
    if (!s)
        return std::string();
    const char* chars = env->GetStringUTFChars(s, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(s, chars);
    return result;
}

// Runs one call on a task: an unknown handle or an error thrown by libtorrent gives ERR.
template <typename F>
jlong onTask(const std::shared_ptr<Task>& task, F call) {
    if (!task)
        return ERR;
    try {
        call(*task);
    } catch (std::exception&) {
        return ERR;
    }
    return 0;
}

// Copies values into a Java long array, clamped to its length.
void putLongs(JNIEnv* env, jlongArray array, const std::vector<jlong>& values) {
    jsize n = std::min<jsize>(env->GetArrayLength(array), (jsize)values.size());
    if (n > 0)
        env->SetLongArrayRegion(array, 0, n, values.data());
}

// Writes the slot width into the IntRef: its int field "value", else its setValue(int).
void setIntRef(JNIEnv* env, jobject ref, jint value) {
    jclass cls = env->GetObjectClass(ref);
    jfieldID field = env->GetFieldID(cls, "value", "I");
    if (field) {
        env->SetIntField(ref, field, value);
        return;
    }
    env->ExceptionClear();
    jmethodID setter = env->GetMethodID(cls, "setValue", "(I)V");
    if (setter)
        env->CallVoidMethod(ref, setter, value);
    else
        env->ExceptionClear();
}

} // namespace

extern "C" {

jint JNI_OnLoad(JavaVM*, void*) {
    curl_global_init(CURL_GLOBAL_DEFAULT);
    return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_fenribex_jni_Wrapper_DLNTASKSTATECREATED(JNIEnv*, jclass) { return STATE_CREATED; }

JNIEXPORT jint JNICALL Java_com_fenribex_jni_Wrapper_DLNTASKSTATEFINISHED(JNIEnv*, jclass) { return STATE_FINISHED; }

JNIEXPORT jint JNICALL Java_com_fenribex_jni_Wrapper_DLNTASKSTATEPAUSED(JNIEnv*, jclass) { return STATE_PAUSED; }

JNIEXPORT jint JNICALL Java_com_fenribex_jni_Wrapper_DLNTASKSTATERUNNING(JNIEnv*, jclass) { return STATE_RUNNING; }

JNIEXPORT jboolean JNICALL Java_com_fenribex_jni_Wrapper_isError(JNIEnv*, jclass, jlong code) {
    return code < 0;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_createOptions(JNIEnv*, jclass) {
    std::lock_guard<std::mutex> lock(handlesMutex);
    jlong id = newHandle();
    optionsMap[id] = std::make_shared<Options>();
    return id;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_destroyOptions(JNIEnv*, jclass, jlong options) {
    std::lock_guard<std::mutex> lock(handlesMutex);
    optionsMap.erase(options);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_setOptionS(JNIEnv* env, jclass, jlong options, jstring name, jstring value) {
    std::lock_guard<std::mutex> lock(handlesMutex);
    auto it = optionsMap.find(options);
    if (it == optionsMap.end() || !name)
        return ERR;
    it->second->strings[toString(env, name)] = toString(env, value);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_setOptionI(JNIEnv* env, jclass, jlong options, jstring name, jlong value) {
    std::lock_guard<std::mutex> lock(handlesMutex);
    auto it = optionsMap.find(options);
    if (it == optionsMap.end() || !name)
        return ERR;
    it->second->ints[toString(env, name)] = value;
    return 0;
}

// Takes the options over. A torrent task is made for "torrent_file" or a magnet "url"; a task
// whose torrent cannot be read fails at its start.
JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_createTask(JNIEnv*, jclass, jlong options) {
    std::shared_ptr<Options> opts;
    {
        std::lock_guard<std::mutex> lock(handlesMutex);
        auto it = optionsMap.find(options);
        if (it == optionsMap.end())
            return ERR;
        opts = it->second;
        optionsMap.erase(it);
    }
    std::string torrentFile = opts->get("torrent_file");
    std::string url = opts->get("url");
    std::shared_ptr<Task> task;
    if (!torrentFile.empty() || url.compare(0, 7, "magnet:") == 0) {
        auto torrent = std::make_shared<TorrentTask>();
        try {
            if (!torrentFile.empty())
                torrent->params.ti = std::make_shared<lt::torrent_info>(torrentFile);
            else
                torrent->params = lt::parse_magnet_uri(url);
            torrent->name = torrent->params.ti ? torrent->params.ti->name() : torrent->params.name;
        } catch (std::exception&) {
            torrent->unreadable = true;
        }
        task = torrent;
    } else {
        task = std::make_shared<FileTask>();
    }
    task->options = *opts;
    std::lock_guard<std::mutex> lock(handlesMutex);
    jlong id = newHandle();
    tasks[id] = task;
    return id;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_startTask(JNIEnv*, jclass, jlong id) {
    return onTask(findTask(id), [](Task& task) { task.start(); });
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTaskState(JNIEnv*, jclass, jlong id) {
    auto task = findTask(id);
    return task ? task->currentState() : ERR;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_pauseTask(JNIEnv*, jclass, jlong id) {
    return onTask(findTask(id), [](Task& task) { task.pause(); });
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_resumeTask(JNIEnv*, jclass, jlong id) {
    return onTask(findTask(id), [](Task& task) { task.resume(); });
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_stopTask(JNIEnv*, jclass, jlong id) {
    return onTask(findTask(id), [](Task& task) { task.stop(); });
}

// Blocks while the task runs.
JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_waitForTask(JNIEnv*, jclass, jlong id) {
    auto task = findTask(id);
    if (!task)
        return ERR;
    while (task->currentState() == STATE_RUNNING)
        std::this_thread::sleep_for(std::chrono::milliseconds(100));
    return 0;
}

// Deletes what the task downloaded: the partial or finished file, or the torrent's files.
JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_destroyTaskData(JNIEnv*, jclass, jlong id) {
    return onTask(findTask(id), [](Task& task) { task.destroyData(); });
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_destroyTask(JNIEnv*, jclass, jlong id) {
    std::shared_ptr<Task> task;
    {
        std::lock_guard<std::mutex> lock(handlesMutex);
        auto it = tasks.find(id);
        if (it == tasks.end())
            return ERR;
        task = it->second;
        tasks.erase(it);
        snapshots.erase(task->snapshot);
    }
    return onTask(task, [](Task& task) { task.destroy(); });
}

// The bare name: the file's name in its folder, or the torrent's name. "" until known.
JNIEXPORT jstring JNICALL Java_com_fenribex_jni_Wrapper_getTaskFileName(JNIEnv* env, jclass, jlong id) {
    auto task = findTask(id);
    if (!task)
        return nullptr;
    return env->NewStringUTF(task->getName().c_str());
}

// [bytes downloaded, total bytes or -1 if unknown, speed in bytes/s if readSpeed].
JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTaskProgress(JNIEnv* env, jclass, jlong id, jlongArray values, jboolean readSpeed) {
    auto task = findTask(id);
    if (!task || !values)
        return ERR;
    if (task->isTorrent()) {
        lt::torrent_status st;
        static_cast<TorrentTask*>(task.get())->refresh(st);
    }
    std::vector<jlong> v = {task->done, task->total};
    if (readSpeed)
        v.push_back(task->speed);
    putLongs(env, values, v);
    return 0;
}

// Active connections of a file task: 1 while its transfer runs.
JNIEXPORT void JNICALL Java_com_fenribex_jni_Wrapper_getTaskThreads(JNIEnv* env, jclass, jlong id, jlongArray threads) {
    auto task = findTask(id);
    if (!task || !threads || task->isTorrent())
        return;
    putLongs(env, threads, {task->state == STATE_RUNNING ? 1 : 0});
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTorrentSeedsPeers(JNIEnv* env, jclass, jlong id, jlongArray seedsPeers) {
    auto task = findTask(id);
    if (!task || !seedsPeers || !task->isTorrent())
        return ERR;
    auto torrent = static_cast<TorrentTask*>(task.get());
    lt::torrent_status st;
    torrent->refresh(st);
    putLongs(env, seedsPeers, {torrent->seeds, torrent->peers});
    return 0;
}

// A snapshot of the torrent's file list and per-file progress; it replaces the task's previous
// one and is freed with the task.
JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTaskInfoSnapshot(JNIEnv*, jclass, jlong id) {
    auto task = findTask(id);
    if (!task || !task->isTorrent())
        return ERR;
    std::shared_ptr<Snapshot> snap;
    try {
        snap = static_cast<TorrentTask*>(task.get())->snapshot();
    } catch (std::exception&) {
        return ERR;
    }
    std::lock_guard<std::mutex> lock(handlesMutex);
    if (tasks.find(id) == tasks.end())
        return ERR;
    snapshots.erase(task->snapshot);
    jlong snapId = newHandle();
    snapshots[snapId] = snap;
    task->snapshot = snapId;
    return snapId;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTaskInfoItemsCount(JNIEnv*, jclass, jlong snapId) {
    auto snap = findSnapshot(snapId);
    return snap ? (jlong)snap->names.size() : ERR;
}

// Writes the names into equal slots of W bytes (NUL padded, cut at a UTF-8 boundary), with
// count * W no more than the buffer, and puts W into the IntRef.
JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTorrentFilesNames(JNIEnv* env, jclass, jlong snapId, jbyteArray buffer, jobject width) {
    auto snap = findSnapshot(snapId);
    if (!snap || !buffer || !width)
        return ERR;
    size_t count = snap->names.size();
    size_t length = env->GetArrayLength(buffer);
    size_t w = 0;
    for (const std::string& n : snap->names)
        w = std::max(w, n.size());
    if (count > 0 && count * w > length)
        w = length / count;
    std::vector<jbyte> bytes(count * w, 0);
    for (size_t i = 0; i < count; i++) {
        const std::string& n = snap->names[i];
        size_t len = std::min(n.size(), w);
        while (len < n.size() && len > 0 && (n[len] & 0xC0) == 0x80)
            len--;
        memcpy(&bytes[i * w], n.data(), len);
    }
    if (!bytes.empty())
        env->SetByteArrayRegion(buffer, 0, (jsize)bytes.size(), bytes.data());
    setIntRef(env, width, (jint)w);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTorrentFilesSizes(JNIEnv* env, jclass, jlong snapId, jlongArray sizes) {
    auto snap = findSnapshot(snapId);
    if (!snap || !sizes)
        return ERR;
    putLongs(env, sizes, snap->sizes);
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_fenribex_jni_Wrapper_getTorrentFilesProgress(JNIEnv* env, jclass, jlong snapId, jlongArray progress) {
    auto snap = findSnapshot(snapId);
    if (!snap || !progress)
        return ERR;
    putLongs(env, progress, snap->progress);
    return 0;
}

} // extern "C"
