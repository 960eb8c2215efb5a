/*
 * Runs every call as a deferred Observable. A public method builds the form fields, and request,
 * or an upload callable, wraps post or upload. subscribe then moves the work to the io scheduler,
 * delivers the result on the main thread and ties it to the provider's lifecycle. post and upload
 * both end in execute, which turns the reply into the data text or throws, so failures reach the
 * subscriber's onError rather than the caller. One shared OkHttpClient serves all calls through a
 * lazily made singleton.
 */
package com.norribex.network;

import com.norribex.bean.NoteContentDetailBean;
import com.norribex.database.CemDb;
import com.norribex.setting.DTPrefs;
import com.norribex.util.GsonUtils;
import com.trello.rxlifecycle.LifecycleProvider;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 网络请求: every call of the app's cloud service. Each request is a form POST to the server
 * address of DTPrefs; the server answers {"code":0,"message":..,"data":..}, a code other than 0
 * reaches the subscriber as an ApiException, otherwise the data as text. Results are delivered on
 * the main thread and end with the screen (the provider's lifecycle).
 */
public class AppClient {

    private static AppClient instance;
    /**
     * One client for every call, so connections are pooled across requests.
     */
    private final OkHttpClient client = new OkHttpClient();

    /**
     * Lazily built; synchronized so two threads asking at the same time get the same instance.
     */
    public static synchronized AppClient getInstance() {
        if (instance == null) {
            instance = new AppClient();
        }
        return instance;
    }

    private String post(String path, Map<String, String> params) throws IOException {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Null values are left out rather than sent, so forgetPassword with a null countryCode
            // posts only mobile.
            if (e.getValue() != null) {
                form.add(e.getKey(), e.getValue());
            }
        }
        return execute(path, form.build());
    }

    private String upload(String path, Map<String, String> params, String fileField, String filePath) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getValue() != null) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
        }
        File file = new File(filePath);
        // The file part goes last, named fileField with the file's own name and always typed
        // image/jpeg; OkHttp reads the file only when the request body is written.
        body.addFormDataPart(fileField, file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
        return execute(path, body.build());
    }

    private String execute(String path, RequestBody body) throws IOException {
        // The path is appended to the server address as is, so the address must end with '/' for
        // "user/login" to form a proper URL.
        Request request = new Request.Builder().url(DTPrefs.getInstance().getServerUrl() + path).post(body).build();
        // try-with-resources closes the response and its connection on every outcome, including
        // the throws below.
        try (Response response = client.newCall(request).execute()) {
            String text = response.body().string();
            JSONObject object;
            try {
                object = new JSONObject(text);
            } catch (Exception e) {
                // A body that is not a JSON object, such as an HTML error page, becomes an
                // IOException carrying the HTTP status and the raw text.
                throw new IOException("HTTP " + response.code() + ": " + text);
            }
            // A reply without "code" reads as -1 and so fails as ApiException(-1, ...); a missing
            // message becomes the empty string.
            int code = object.optInt("code", -1);
            if (code != 0) {
                throw new ApiException(code, object.optString("message"));
            }
            Object data = object.opt("data");
            // A missing or JSON null data gives ""; an object or array gives its JSON text and a
            // string gives itself. For example, {"code":0,"data":{"event_id":7}} yields
            // {"event_id":7}.
            return data == null || data == JSONObject.NULL ? "" : data.toString();
        }
    }

    private Observable<String> request(final String path, final Map<String, String> params) {
        // fromCallable delays the POST until subscription and hands any thrown IOException or
        // ApiException to onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return post(path, params);
            }
        });
    }

    private <T> void subscribe(LifecycleProvider<?> provider, Observable<T> observable, Subscriber<T> subscriber) {
        // subscribeOn puts the callable, and any operator added before this call, on the io
        // scheduler; only the delivery to the subscriber runs on the main thread.
        Observable<T> o = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        if (provider != null) {
            // bindToLifecycle unsubscribes at the provider's matching end event, after which the
            // subscriber gets nothing; with no provider the call runs to its end.
            o = o.compose(provider.<T>bindToLifecycle());
        }
        o.subscribe(subscriber);
    }

    private void call(LifecycleProvider<?> provider, Subscriber<String> subscriber, String path, Map<String, String> params) {
        subscribe(provider, request(path, params), subscriber);
    }

    private static Map<String, String> params(String... keyValues) {
        Map<String, String> map = new HashMap<>();
        // Keys and values are read in pairs. A trailing odd key is dropped and a repeated key
        // keeps its later value, so params("a","1","b") gives {a=1}.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- 账户

    public void login(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map, int loginType) {
        // Copies the map so the caller's map does not gain login_type.
        Map<String, String> p = new HashMap<>(map);
        p.put("login_type", String.valueOf(loginType));
        call(provider, subscriber, "user/login", p);
    }

    public void register(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map) {
        call(provider, subscriber, "user/register", map);
    }

    /** 找回密码 by e-mail (the "mobile" of the map is the account). */
    public void findPassword(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map) {
        call(provider, subscriber, "user/find_password", map);
    }

    public void forgetPassword(LifecycleProvider<?> provider, Subscriber<String> subscriber, String mobile, String countryCode) {
        call(provider, subscriber, "user/forget_password", params("mobile", mobile, "country_code", countryCode));
    }

    /** 检查手机号未注册. */
    public void checkMobiel(LifecycleProvider<?> provider, Subscriber<String> subscriber, String mobile, String countryCode) {
        call(provider, subscriber, "user/check_mobile", params("mobile", mobile, "country_code", countryCode));
    }

    public void getMessageCode(LifecycleProvider<?> provider, Subscriber<String> subscriber, String mobile, String countryCode) {
        call(provider, subscriber, "code/send", params("mobile", mobile, "country_code", countryCode));
    }

    public void checkMessageCode(LifecycleProvider<?> provider, Subscriber<String> subscriber, String mobile, String code, int codeType) {
        call(provider, subscriber, "code/check", params("mobile", mobile, "code", code, "type", String.valueOf(codeType)));
    }

    public void changeMobile(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, String mobile, String code) {
        call(provider, subscriber, "user/change_mobile", params("user_id", userId, "mobile", mobile, "code", code));
    }

    public void changeNickname(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, String nickname) {
        call(provider, subscriber, "user/change_nickname", params("user_id", userId, "nickname", nickname));
    }

    public void changePassword(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, String oldPassword, String newPassword) {
        call(provider, subscriber, "user/change_password", params("user_id", userId, "old_password", oldPassword, "password", newPassword));
    }

    /** 上传头像; the answer holds "icon" and "icon_small". */
    public void updateUserIcon(LifecycleProvider<?> provider, Subscriber<String> subscriber, final String userId, final String path) {
        subscribe(provider, Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Goes through upload, not request, so the icon file travels as a multipart part
                // beside user_id.
                return upload("user/icon", params("user_id", userId), "icon", path);
            }
        }), subscriber);
    }

    /** 退出登录, without waiting for the answer. */
    public void unLogin(String userId) {
        // No provider and an empty subscriber: the request outlives the screen, and any error or
        // answer is ignored.
        subscribe(null, request("user/logout", params("user_id", userId)), new Subscriber<String>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
            }
        });
    }

    public void faceback(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, String text) {
        call(provider, subscriber, "feedback", params("user_id", userId, "text", text));
    }

    // ---------------------------------------------------------------- 测量数据

    /** 上传一条测量; the answer holds its "event_id". */
    public void uploadMeasureData(LifecycleProvider<?> provider, Subscriber<String> subscriber, String json) {
        call(provider, subscriber, "data/upload", params("data", json));
    }

    /** 批量上传 "created" readings and "deleted" event ids. */
    public void localUploadData(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, int type, String json) {
        call(provider, subscriber, "data/batch", params("user_id", userId, "type", String.valueOf(type), "data", json));
    }

    /**
     * 下载 the user's readings newer than the last sync and stores them (no duplicates);
     * true when they were stored.
     */
    public void syncMeasureData(LifecycleProvider<?> provider, Subscriber<Boolean> subscriber, final String userId, int dataTimestamp, int lastSyncTimeStamp) {
        Observable<Boolean> o = request("data/download", params("user_id", userId, "data_timestamp", String.valueOf(dataTimestamp),
                "since", String.valueOf(lastSyncTimeStamp))).map(new Func1<String, Boolean>() {
            @Override
            public Boolean call(String s) {
                // This map runs on the io thread because it comes before subscribe's observeOn, so
                // parsing and the database write stay off the main thread; a parse or database
                // failure reaches onError instead of true.
                List<NoteContentDetailBean> list = GsonUtils.gsonToList(s, NoteContentDetailBean.class);
                for (NoteContentDetailBean bean : list) {
                    bean.setUser_id(userId);
                    bean.setFlag(1);
                    bean.setCacheFlag(1);
                    bean.setSure(true);
                }
                CemDb.getDb().saveTmpInfo(list);
                return true;
            }
        });
        subscribe(provider, o, subscriber);
    }

    // ---------------------------------------------------------------- 场景

    /** 场景列表 page by page; the answer holds "notes" and "nextpage". */
    public void getSceneList(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, int page) {
        call(provider, subscriber, "scene/list", params("user_id", userId, "page", String.valueOf(page)));
    }

    /** 发布场景: the photo with the reading (a JSON object). */
    public void publishScene(LifecycleProvider<?> provider, Subscriber<String> subscriber, final String userId, final String imagePath, final String json) {
        subscribe(provider, Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The reading JSON goes as the data field and the photo as the image part.
                return upload("scene/publish", params("user_id", userId, "data", json), "image", imagePath);
            }
        }), subscriber);
    }

    public void praise(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, String noteId, int type) {
        call(provider, subscriber, "scene/like", params("user_id", userId, "note_id", noteId, "type", String.valueOf(type)));
    }

    public void deleteScene(LifecycleProvider<?> provider, Subscriber<String> subscriber, String userId, String noteId) {
        call(provider, subscriber, "scene/delete", params("user_id", userId, "note_id", noteId));
    }

    // ---------------------------------------------------------------- 评论

    public void getCommentList(LifecycleProvider<?> provider, Subscriber<String> subscriber, String noteId, int page, int type) {
        call(provider, subscriber, "comment/list", params("note_id", noteId, "page", String.valueOf(page), "type", String.valueOf(type)));
    }

    public void getPraiseList(LifecycleProvider<?> provider, Subscriber<String> subscriber, String noteId, int page, int type) {
        call(provider, subscriber, "scene/likes", params("note_id", noteId, "page", String.valueOf(page), "type", String.valueOf(type)));
    }

    public void publishComment(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map) {
        call(provider, subscriber, "comment/publish", map);
    }

    public void reportComment(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map) {
        call(provider, subscriber, "comment/report", map);
    }

    public void deleteComment(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map) {
        call(provider, subscriber, "comment/delete", map);
    }

    // ---------------------------------------------------------------- 项目

    public void getProjectList(LifecycleProvider<?> provider, Subscriber<String> subscriber, Map<String, String> map) {
        call(provider, subscriber, "project/list", map);
    }
}
