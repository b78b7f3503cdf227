/*
 * Singleton that sends the app's HTTP requests through a Retrofit ApiService, plus one upload
 * built directly on OkHttp, and reports results through ResponseCallback. Each request method
 * fires onStart first, re-creates api if it is null where it uses api, builds and enqueues a call,
 * and routes the asynchronous outcome to onSuccess or onFail. Some methods hand back the raw body
 * string; others parse it into a ResultBean and hand back only its data. Several also send
 * failures to ErrorReporter with the URL and the request payload, and the calls made by request
 * and uploadMultipleFiles are kept in a map keyed by URL.
 */
package com.galnevex.product.core.network.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galnevex.product.ReaderApplication;
import com.galnevex.product.core.cache.CacheManager;
import com.galnevex.product.core.network.service.ApiService;
import com.galnevex.product.core.network.service.RetrofitFactory;
import com.galnevex.product.digital.callback.ResponseCallback;
import com.galnevex.product.memberCenter.beans.ResultBean;
import com.galnevex.product.util.ErrorReporter;
import com.galnevex.product.util.Logger;
import com.galnevex.product.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiRequester {
    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile ApiRequester instance = null;
    public CacheManager cache;
    /**
     * Package-visible and not final, so it can become null; each method that uses it checks it and
     * re-creates it through RetrofitFactory before building a call.
     */
    ApiService api;
    /**
     * Only request and uploadMultipleFiles add entries; a second call to the same URL replaces the
     * earlier Call, and no method in this class removes entries.
     */
    private HashMap<String, Call> calls = new HashMap<>();  // 保存请求，以url为键
    private WeakReference<HashMap<String, Call>> weakCalls = new WeakReference<>(calls);

    /**
     * Private so instances come only from getInstance; it reads
     * ReaderApplication.applicationContext at first use, so the cache is built with whatever that
     * field holds at that moment.
     */
    private ApiRequester() {
        cache = CacheManager.getInstance(ReaderApplication.applicationContext);
        api = RetrofitFactory.create(ApiService.class);
    }

    /**
     * @return 实例化ApiRequester
     */
    public static ApiRequester getInstance() {
        // Double-checked locking: the unsynchronized test keeps the common path lock-free, and the
        // second test inside the lock stops two threads that both saw null from each building an
        // instance.
        if (instance == null) {
            synchronized (ApiRequester.class) {
                if (instance == null) {
                    instance = new ApiRequester();
                }
            }
        }
        return instance;
    }

    /**
     * @param url      请求网址
     * @param callback 回调
     */
    public Call request(final String url, final ResponseCallback callback) {
        // onStart is delivered synchronously on the caller's thread before the call is built, so
        // it comes ahead of any onSuccess or onFail.
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        // api.get builds a GET for the full URL; enqueue runs it asynchronously, so this method
        // returns before any result arrives and the returned Call can be used to cancel it.
        Call call = api.get(url);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    // A body whose text is empty or the literal word null in any letter case, such
                    // as "NULL", is treated as no body and goes to the request-failure branch.
                    if (response.body() != null && !StringUtils.isEmpty(response.body().toString()) && !"null".equalsIgnoreCase(response.body().toString())) {
                        // Only the data part of the parsed envelope reaches the caller; a response
                        // that parses but carries no data is reported as a JSON parse failure
                        // rather than a request failure.
                        ResultBean resultBean = ResultBean.objectFromData(response.body().toString());
                        if (resultBean != null && resultBean.data != null) {
                            if (callback != null)
                                callback.onSuccess(resultBean.getData().toString());
                        } else {
                            // For a successful HTTP response Retrofit leaves errorBody null, so
                            // this branch usually calls onFail with null rather than a message.
                            if (callback != null)
                                callback.onFail(response.errorBody() != null ? "no return value : " + response.errorBody() : null);
                            ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口Json解析失败",  ReaderApplication.getInstance().jsonParseFailedType, "", url, "");
                        }
                    } else {
                        // String concatenation turns a null errorBody into the text null, so the
                        // caller sees "no return value : null" here.
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                        ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口请求失败",  ReaderApplication.getInstance().requestFailedType, "", url, "");
                    }
                } else {
                    // Reached when the HTTP status is outside 200 to 299, such as a 404 or 500,
                    // which Retrofit reports through isSuccess returning false.
                    if (callback != null)
                        callback.onFail(response.errorBody().toString());
                    ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口请求失败",  ReaderApplication.getInstance().requestFailedType, "", url, "");
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Transport failures such as no network or a timeout arrive here instead of
                // onResponse; the throwable's text goes both to the caller and into the report.
                if (callback != null)
                    callback.onFail(t.toString());
                ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口请求失败",  ReaderApplication.getInstance().requestFailedType, t.toString(), url, "");

            }
        });
        calls.put(url, call);
        return call;
    }

    /**
     * Like request, but the parameters go through buildCall and the raw body string is passed to
     * onSuccess unparsed; nothing is reported to ErrorReporter and the Call is not kept in the
     * calls map.
     */
    public Call requestMap(final String url, HashMap map, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        Call call = buildCall(url, map);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    // Any present body goes to onSuccess as its string, so an empty response text
                    // counts as success here, unlike in request.
                    if (response.body() != null && response.body().toString() != null) {

                        if (callback != null)
                            callback.onSuccess(response.body().toString());
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null)
                    callback.onFail(t.toString());
            }
        });

        return call;
    }

    /**
     * Sends fields through api.postForm and passes the raw body string on; each failure path also
     * reports the URL and fields.toString() to ErrorReporter.
     */
    public Call postForm(final String url, final HashMap fields, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        Call call = api.postForm(url, fields);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && response.body().toString() != null) {
                        if (callback != null)
                            callback.onSuccess(response.body().toString());
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                        // fields.toString() gives the map's key=value listing, such as {id=7,
                        // name=a}, which the report records as the request payload.
                        ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口请求失败",  ReaderApplication.getInstance().requestFailedType, "", url, fields.toString());

                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                    ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口请求失败",  ReaderApplication.getInstance().requestFailedType, "", url, fields.toString());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null)
                    callback.onFail(t.toString());
                ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口请求失败",  ReaderApplication.getInstance().requestFailedType, t.toString(), url, fields.toString());

            }
        });

        return call;
    }

    /**
     * @param url      上传网址
     * @param fields   表单数据
     * @param callback 回调
     */
    public Call postJsonWithMedia(final String url, HashMap fields, ArrayList<String> imgFiles, ArrayList<String> videoFiles, String uploadToken, final ResponseCallback callback) {
        // Sends fields as a JSON body with the media paths added as arrays; on success the caller
        // receives only the result field from the response's data object, not the whole body.
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        JSONObject jsonObject = null;
        try {
            // new JSONObject(Map) copies each entry of fields; if any step in this block throws,
            // the exception is only printed and the method carries on.
            jsonObject = new JSONObject(fields);
            JSONArray imgArray = new JSONArray();
            JSONArray videoArray = new JSONArray();

            // Both lists are copied by index into JSON arrays, so an empty list still sends an
            // empty array; for example two images give imgUrl ["a.jpg","b.jpg"] and no videos give
            // videoUrl [].
            int imgCount = imgFiles.size();
            int videoCount = videoFiles.size();

            if (jsonObject != null) {
                for (int i=0;i<imgCount;i++){
                    imgArray.put(i,imgFiles.get(i));
                }
                jsonObject.put("imgUrl", imgArray);

                for (int i=0;i<videoCount;i++){
                    videoArray.put(i,videoFiles.get(i));
                }
                jsonObject.put("videoUrl", videoArray);

                // uploadToken is added only when non-empty, so with no token the server sees no
                // uploadToken key at all rather than an empty value.
                if(!StringUtils.isEmpty(uploadToken)){
                    jsonObject.putOpt("uploadToken", uploadToken);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The serialized payload is captured once so every report below records the same text that
        // was sent.
        final String httpData = jsonObject.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
        Call call = api.postBody(url, body);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && response.body().toString() != null) {
                        ResultBean resultBean = ResultBean.objectFromData(response.body().toString());
                        // This check is on the parsed envelope, separate from the HTTP status
                        // tested above, so a 200 response it rejects lands in the else branch as a
                        // parse failure.
                        if (resultBean != null && resultBean.isSuccess()) {
                            try {
                                // data must itself be a JSON object; if it is not, or is missing,
                                // the catch reports a parse failure with the raw body and calls
                                // onFail with an empty string.
                                JSONObject result = new JSONObject(resultBean.getData().toString());
                                if (result != null) {
                                    // optString returns an empty string when result is absent, so
                                    // data {"other":1} still calls onSuccess with "", while data
                                    // {"result":"x1"} calls onSuccess("x1").
                                    String uuid = result.optString("result");
                                    if (callback != null)
                                        callback.onSuccess(uuid);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (callback != null)
                                    callback.onFail("");
                                ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口Json解析失败",  ReaderApplication.getInstance().jsonParseFailedType, response.body().toString(), url, httpData);
                            }
                        } else {
                            if (callback != null)
                                callback.onFail("");
                            ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口Json解析失败",  ReaderApplication.getInstance().jsonParseFailedType, response.body().toString(), url, httpData);
                        }
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                        ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, "", url, httpData);
                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                    ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, "", url, httpData);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null)
                    callback.onFail(t.toString());
                ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, t.toString(), url, httpData);

            }
        });

        return call;
    }

    /**
     * @param url      上传网址
     * @param fields   表单数据
     * @param filePath 文件路径
     * @param callback 回调
     */
    public Call uploadFilesWithParams(final String url, HashMap fields, ArrayList<String> filePath, final ResponseCallback callback) {
        // Hands fields and the path list to api.uploadFiles as they are and passes the raw body
        // string on; no failure is reported to ErrorReporter.
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        Call call = api.uploadFiles(url, filePath, fields);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && response.body().toString() != null) {
                        if (callback != null)
                            callback.onSuccess(response.body().toString());
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null)
                    callback.onFail(t.toString());
            }
        });

        return call;

    }

    /**
     * Same response handling as uploadFilesWithParams and requestMap, with fields sent through
     * api.requestForm and nothing reported or stored.
     */
    public Call requestForm(final String url, HashMap fields, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        Call call = api.requestForm(url, fields);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && response.body().toString() != null) {
                        if (callback != null)
                            callback.onSuccess(response.body().toString());
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null)
                    callback.onFail(t.toString());
            }
        });

        return call;
    }

    /**
     * 上传
     */
    public void uploadImage(final String url, String filePath, final ResponseCallback callback) {
        // Returns nothing; when filePath names no existing file the method does nothing after
        // onStart, so neither onSuccess nor onFail follows.
        if (callback != null) {
            callback.onStart();
        }

        // A fresh OkHttpClient per call bypasses api, so nothing configured through
        // RetrofitFactory applies to this upload.
        OkHttpClient client = new OkHttpClient();

        File file = new File(filePath);

        if (file.exists()) {
            String fileName = file.getName();

            RequestBody fileBody = null;

            try {
                Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                if (bitmap == null) {
                    throw new IOException("not a decodable image: " + filePath);
                }
                int fileW = bitmap.getWidth();
                int fileH = bitmap.getHeight();

                // 长边超过128时按比例缩小
                float scale = 1.0f;//缩放率
                // Worked example: 1024x768 takes the first branch, scale = 128/1024 = 0.125,
                // giving 128x96; 600x900 gives scale 128/900 and 85x128; a square 200x200 falls
                // into the else branch and becomes 128x128.
                if (fileW > fileH) {
                    if (128 < fileW) {
                        scale = (float) 128 / fileW;
                        fileW = 128;
                        fileH = (int) (fileH * scale);
                    }
                } else {
                    if (128 < fileH) {
                        scale = (float) 128 / fileH;
                        fileH = 128;
                        fileW = (int) (fileW * scale);
                    }
                }

                // Images whose longer side is already 128 or less keep scale 1.0 and are
                // compressed at their own size, so 100x50 stays 100x50.
                if (scale < 1.0f) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, fileW, fileH, true);
                }

                ByteArrayOutputStream os = new ByteArrayOutputStream();
                int quality = 90;
                // A decoded image is always sent as JPEG at quality 90, whatever the source file's
                // format, but the part keeps the original file name; one that does not decode goes
                // through the catch and is sent as it is.
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
                os.flush();

                // The part is labelled multipart/form-data rather than an image type, both here
                // and in the fallback below.
                fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), os.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();

                fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            }


            // One part named file carries the image under its original file name.
            MultipartBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", fileName, fileBody)
                    .build();


            Request request = new Request.Builder().url(url).post(requestBody).build();
            // OkHttp runs these callbacks on its own background thread, so the ResponseCallback
            // methods here are not called on the thread that made the request.
            client.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, IOException e) {
                    if (callback != null)
                        callback.onFail(e.toString());
                }

                @Override
                public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                    // A 2xx response passes the whole body text, read with string(), which also
                    // closes the body; any other response closes the body explicitly and calls
                    // onFail with null.
                    if (response != null && response.isSuccessful()) {
                        if (callback != null)
                            callback.onSuccess(response.body().string());
                    } else {
                        response.body().close();
                        if (callback != null)
                            callback.onFail(null);
                    }
                }
            });


        }
    }

    /**
     * @param url      上传网址
     * @param jsonData json串
     * @param device   设备参数
     * @param token    用户token
     * @param callback 回调
     */
    public Call postJson(final String url, final JSONObject jsonData, final String device, final String token, final ResponseCallback callback) {
        // Sends jsonData as a JSON body together with the device and token values, and on success
        // passes only the ResultBean data to the caller.
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonData.toString());
        Call call = api.postJson(url, body, device, token);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && response.body().toString() != null) {
                        ResultBean resultBean = ResultBean.objectFromData(response.body().toString());
                        // HTTP success alone is not enough here: the parsed envelope must also
                        // pass isSuccess before its data goes to onSuccess.
                        if (resultBean != null && resultBean.isSuccess()) {
                            if (callback != null)
                                callback.onSuccess(resultBean.getData().toString());
                        } else {
                            if (callback != null)
                                callback.onFail("");
                            // The report payload is the JSON text, a newline, then the device and
                            // token behind the divice: and userToken: labels.
                            ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口json解析失败",  ReaderApplication.getInstance().jsonParseFailedType, "", url, jsonData.toString() + "\ndivice:" + device + ",userToken:" + token);
                        }
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                        ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, "", url, jsonData.toString() + "\ndivice:" + device + ",userToken:" + token);
                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                    ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, "", url, jsonData.toString() + "\ndivice:" + device + ",userToken:" + token);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // Unlike the other methods, a transport failure here gives the caller an empty
                // string; the throwable text goes only to the report.
                if (callback != null)
                    callback.onFail("");
                ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, t.toString(), url, jsonData.toString() + "\ndivice:" + device + ",userToken:" + token);

            }
        });

        return call;

    }

    /**
     * @param url      上传网址
     * @param files    文件路径
     * @param callback 回调
     * @return 请求，没有存在的文件时为null
     */
    public Call uploadMultipleFiles(final String url, ArrayList<String> files, final ResponseCallback callback) {
        // Paths that do not exist are skipped without notice; only when none remain does the
        // caller get onFail and a null return.
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        final Map<String, RequestBody> map = new HashMap<>();
        for (String filePath : files) {
            File file = new File(filePath);
            if (file.exists()) {
                String fileName = file.getName();
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                // The key embeds a filename clause, so when used as a multipart part name it
                // yields name="file"; filename="a.jpg". Two paths with the same file name, such as
                // x/a.jpg and y/a.jpg, give the same key and only the later file is sent.
                map.put("file\"; filename=\"" + fileName, fileBody);
            }
        }

        if (map.size() > 0) {
            Logger.log("uploadMultipleFile", "uploadMultipleFile-url:" + url);
            Logger.log("uploadMultipleFile", "uploadMultipleFile-map:" + map.toString());

            Call<String> call = api.uploadMultipart(url, map);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Logger.log("uploadMultipleFile", "uploadMultipleFile-response:" + response.isSuccess());

                    if (response != null && response.isSuccess()) {
                        // String.valueOf turns a null body into the text null, which is what
                        // ResultBean.objectFromData then receives.
                        ResultBean resultBean = ResultBean.objectFromData(String.valueOf(response.body()));
                        // Here a non-null data is the only test for success; the envelope's
                        // isSuccess check used by postJson is not applied.
                        if (resultBean != null && resultBean.getData() != null) {
                            if (callback != null)
                                callback.onSuccess(resultBean.getData().toString());
                        } else {
                            // A response that parses without data fails with an empty string and,
                            // unlike the HTTP failures below, is not reported.
                            if (callback != null)
                                callback.onFail("");
                        }
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                        ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, "", url, map.toString());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (callback != null)
                        callback.onFail(t.toString());
                    ErrorReporter.getInstance(ReaderApplication.getInstance()).report(ReaderApplication.getInstance().apiErrorCategory, "接口获取失败",  ReaderApplication.getInstance().fetchFailedType, t.toString(), url, map.toString());
                }
            });

            // Only a Call that was actually enqueued is stored; the null returned when no file
            // exists never reaches the map.
            calls.put(url, call);

            return call;
        } else {
            if (callback != null)
                callback.onFail("list files not exists");
            return null;
        }

    }

    /**
     * Single-file form of uploadMultipleFiles using the same part key; an empty path or a missing
     * file returns null with no onFail after onStart, and nothing is reported or stored in calls.
     */
    public Call uploadVideo(final String url, String filePath, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        final Map<String, RequestBody> map = new HashMap<>();
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                String fileName = file.getName();
                RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                map.put("file\"; filename=\"" + fileName, fileBody);
            }
        }

        if (map.size() > 0) {
            Logger.log("uploadVideoFile", "uploadVideoFile-url:" + url);

            Call<String> call = api.uploadMultipart(url, map);
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    Logger.log("uploadVideoFile", "uploadVideoFile-response:" + response.isSuccess());

                    if (response != null && response.isSuccess()) {
                        ResultBean resultBean = ResultBean.objectFromData(String.valueOf(response.body()));
                        if (resultBean != null && resultBean.getData() != null) {
                            if (callback != null)
                                callback.onSuccess(resultBean.getData().toString());
                        } else {
                            if (callback != null)
                                callback.onFail("");
                        }
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (callback != null)
                        callback.onFail(t.toString());
                }
            });


            return call;
        } else {
            return null;
        }

    }

    /**
     * Posts a body the caller built and passes the raw response string on, with no ResultBean
     * parsing and no reporting.
     */
    public Call postBody(final String url, RequestBody body, final ResponseCallback callback) {
        if (callback != null) {
            callback.onStart();
        }

        if (api == null) {
            api = RetrofitFactory.create(ApiService.class);
        }

        Call call = api.postBody(url, body);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccess()) {
                    if (response.body() != null && response.body().toString() != null) {
                        if (callback != null)
                            callback.onSuccess(response.body().toString());
                    } else {
                        if (callback != null)
                            callback.onFail("no return value : " + response.errorBody());
                    }
                } else {
                    if (callback != null)
                        callback.onFail("no return value : " + response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                if (callback != null)
                    callback.onFail(t.toString());
            }
        });

        return call;

    }

    // 以"event"结尾的url以json请求体发送，其余按参数发送
    private Call buildCall(String url, HashMap map) {
        // The test looks only at the URL's last five characters, so one ending in prevent also
        // takes the JSON path, while one ending in events, or with a query string after event, is
        // sent as parameters.
        if (url.endsWith("event")) {
            JSONObject jsonObject = null;
            try {
                // If the map cannot be turned into JSON, jsonObject stays null and the request
                // falls through to requestParams instead of failing.
                jsonObject = new JSONObject(map);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (jsonObject != null) {
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
                return api.postBody(url, body);
            }
        }

        return api.requestParams(url, map);
    }
}
