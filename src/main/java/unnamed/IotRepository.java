/*
 * Wraps the app's backend calls. Each public method builds a JSON or multipart body, picks an
 * ApiFactory service, optionally maps the response, and passes the Observable to subscribe.
 * subscribe moves the work to the IO scheduler and delivers on the Android main thread through a
 * CallbackSubscriber, which forwards results to the caller's ResultCallback. The returned
 * Disposable lets the caller cancel. BaseSubscriber centralizes error handling: it fails fast
 * without network, shows a toast for socket errors and posts a logout event for
 * InvalidMarkException. Passwords pass through encrypt before being sent.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norratra.fire.R;
import com.norratra.fire.entity.ApkInfo;
import com.norratra.fire.entity.CommunityInfo;
import com.norratra.fire.entity.Device;
import com.norratra.fire.entity.DeviceType;
import com.norratra.fire.entity.Msg;
import com.norratra.fire.entity.MsgDeviceInfo;
import com.norratra.fire.entity.MsgInfo;
import com.norratra.fire.entity.MsgTypeInfo;
import com.norratra.fire.entity.PageDevices;
import com.norratra.fire.entity.ResponseData;
import com.norratra.fire.entity.TokenInfo;
import com.norratra.fire.entity.UserInfo;
import com.norratra.fire.entity.WxEntry;
import com.norratra.fire.entity.WxUserInfo;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.nio.InvalidMarkException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class IotRepository {

    private IotRepository() {
    }

    /**
     * Returns the one instance that InstanceHolder creates the first time it is touched. JVM class
     * initialization makes that creation happen once, even across threads.
     */
    public static IotRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Runs the observable through SchedulerTransformer into a CallbackSubscriber tied to the
     * callback. The returned Disposable is the one the subscriber captured in onSubscribe, which
     * RxJava delivers during the subscribe call, so it is already set when read here. Disposing it
     * stops delivery to the callback.
     */
    private <T> Disposable subscribe(Observable<T> observable, ApiFactory.ResultCallback<T, Throwable> callback) {

        CallbackSubscriber<T> subscriber = new CallbackSubscriber<>(callback);
        observable
                .compose(new SchedulerTransformer())
                .subscribe(subscriber);
        return subscriber.disposable;
    }

    /**
     * Encrypts with CryptoUtil using AES/CBC/PKCS5Padding and constant key and IV bytes, then
     * turns the result into a String with the platform default charset. decrypt uses the same
     * constants, so the two must be changed together.
     */
    private String encrypt(String source) {

        byte[] encryptBytes = CryptoUtil.encrypt(source.getBytes(), "1234567890123456".getBytes()
                , "AES/CBC/PKCS5Padding", "1234567890123456".getBytes());
        return new String(encryptBytes);
    }

    /**
     * Returns an empty string for null input instead of failing. Otherwise it reverses encrypt
     * with the same transformation, key and IV.
     */
    public String decrypt(String text) {
        if (text == null)
            return "";

        byte[] decryptBytes = CryptoUtil.decrypt(text.getBytes(), "1234567890123456".getBytes()
                , "AES/CBC/PKCS5Padding", "1234567890123456".getBytes());
        return new String(decryptBytes);
    }

    @NonNull
    private RequestBody toJsonBody(Map<String, Object> params) {
        String jsonString = new GsonBuilder().disableHtmlEscaping().create().toJson(params);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonString);
    }

    /**
     * Requests a token from the uaa service with a password grant sent as multipart form data.
     * authorization is passed through unchanged.
     */
    public Disposable login(String userName, String credential, String authorization
            , final ApiFactory.ResultCallback<TokenInfo, Throwable> callback) {

        // A "p:" prefix marks a password that still has to be encrypted
        if (credential.startsWith("p:")) {
            // For example "p:abc" sends encrypt("abc"). A credential without the prefix is sent
            // exactly as given.
            credential = encrypt(credential.substring(2));
        }

        MultipartBody formData = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("grant_type", "password")
                .addFormDataPart("username", userName)
                .addFormDataPart("password", credential)
                .build();

        return subscribe(
                ApiFactory.getUaaApi()
                        .requestToken(authorization, formData)
                , callback);
    }

    /**
     * Fetches a user by id and converts the raw body with parseUserResponse on the IO thread. The
     * callback therefore receives a ResponseData whose content is a UserInfo or null.
     */
    public Disposable getUserInfo(String userId, final ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable> callback) {

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .findSystemById(userId)
                        .map(this::parseUserResponse)
                , callback);
    }

    /**
     * Shared by getUserInfo and getCurrentUser. A missing body is reported as a synthetic code 400
     * with no content, not as an error.
     */
    private ResponseData<UserInfo> parseUserResponse(@Nullable ResponseBody body) throws IOException, JSONException {

        if (body == null) {
            ResponseData<UserInfo> responseData = new ResponseData<>();
            responseData.setCode(400);
            responseData.setContent(null);
            return responseData;
        }

        // The body can be read only once, so the text is kept and parsed twice. The first, generic
        // parse reads the status code; the second, as a JSONObject, reaches data.user.
        String contentStr = body.string();
        ResponseData responseData = new Gson().fromJson(contentStr, ResponseData.class);

        // Code 0 means success here. The generic parse leaves content as an untyped Gson
        // structure, so it is replaced with a UserInfo built from data.user. A success response
        // lacking data or user throws JSONException, which reaches the callback's onError.
        if (responseData.getCode() == 0) {
            JSONObject jsonObject = new JSONObject(contentStr)
                    .getJSONObject("data")
                    .getJSONObject("user");
            responseData.setContent(new Gson().fromJson(jsonObject.toString(), UserInfo.class));
        } else {
            // Any non-zero code clears content, so callers never see the untyped structure.
            responseData.setContent(null);
        }

        return responseData;
    }

    /**
     * Sends mobileCode, smsType and a fixed appType of 1 as JSON to resetMobile. sendRegisterSms
     * and sendSmsCode build the same body but call different endpoints.
     */
    public Disposable sendSms(String mobileCode, int smsType, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("mobileCode", mobileCode);
        params.put("smsType", smsType);
        params.put("appType", 1);

        RequestBody body = toJsonBody(params);

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .resetMobile(body)
                , callback);
    }

    /**
     * Posts the number and the entered code to validateMobileCode. checkSmsCode sends the same
     * body to checkMobileReset.
     */
    public Disposable verifyCheckCode(String mobileCode, String checkCode, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("mobileCode", mobileCode);
        params.put("checkCode", checkCode);

        RequestBody body = toJsonBody(params);

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .validateMobileCode(body)
                , callback);
    }

    /**
     * The new password is always encrypted before it goes into the JSON body. login, by contrast,
     * only encrypts values marked with "p:".
     */
    public Disposable resetPassword(String mobileCode, String credential, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {
        credential = encrypt(credential);
        Map<String, Object> params = new HashMap<>(2);
        params.put("mobileCode", mobileCode);
        params.put("credential", credential);

        RequestBody body = toJsonBody(params);

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .resetCheckCredential(body)
                , callback);
    }

    public Disposable sendRegisterSms(String mobileCode, int smsType, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("mobileCode", mobileCode);
        params.put("smsType", smsType);
        params.put("appType", 1);

        RequestBody body = toJsonBody(params);

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .requestMobileCode(body)
                , callback);
    }

    public Disposable checkSmsCode(String mobileCode, String checkCode, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("mobileCode", mobileCode);
        params.put("checkCode", checkCode);

        RequestBody body = toJsonBody(params);

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .checkMobileReset(body)
                , callback);
    }

    /**
     * Uses its own BaseSubscriber instead of subscribe because it needs specific headers.
     * Authorization and refresh_token are copied as single strings rather than the bracketed lists
     * CallbackSubscriber builds. identityType is sent as the string "1".
     */
    public Disposable loginWithSmsCode(String mobileCode, String credential, String checkCode
            , final ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable> callback) {

        credential = encrypt(credential);
        Map<String, Object> params = new HashMap<>(4);
        params.put("mobileCode", mobileCode);
        params.put("credential", credential);
        params.put("checkCode", checkCode);
        params.put("identityType", "1");

        RequestBody body = toJsonBody(params);

        Observable<Response<ResponseBody>> observable = ApiFactory.getUserApi().getMobileUser(body);
        BaseSubscriber<Response<ResponseBody>> subscriber = new BaseSubscriber<Response<ResponseBody>>() {
            @Override
            protected void onFailure(Throwable throwable) {
                callback.onError(throwable);
            }

            @Override
            public void onNext(Response<ResponseBody> response) {
                handleResponse(response);
            }

            public void handleResponse(Response<ResponseBody> response) {
                boolean successful = false;
                // A non-2xx status skips all parsing and ends in the failure call below.
                if (response.isSuccessful()) {

                    // OkHttp looks header names up case-insensitively. An absent header is stored
                    // as a null value, which HashMap allows.
                    Map<String, String> headers = new HashMap<>();
                    String headAuthorization = response.headers().get("Authorization");
                    headers.put("Authorization", headAuthorization);
                    String refreshToken = response.headers().get("refresh_token");
                    headers.put("refresh_token", refreshToken);
                    try {
                        ResponseBody responseBody = response.body();

                        if (responseBody != null) {
                            final String content = responseBody.string();
                            // Same two-pass parse as parseUserResponse: a generic parse for the
                            // code, then data.user as a UserInfo when the code is 0.
                            ResponseData responseData = new Gson().fromJson(content, ResponseData.class);

                            if (responseData.getCode() == 0) {

                                JSONObject jsonObject = new JSONObject(content)
                                        .getJSONObject("data")
                                        .getJSONObject("user");
                                responseData.setContent(new Gson().fromJson(jsonObject.toString(), UserInfo.class));

                            } else {
                                responseData.setContent(null);
                            }

                            // A response with a non-zero code still counts as success here, so the
                            // caller must inspect the code.
                            callback.onSuccess(responseData, headers);
                            successful = true;
                        }
                    } catch (IOException e) {
                        // Read and JSON errors are only printed. successful stays false, so the
                        // caller still gets onError below.
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Covers a non-2xx status, a null body and parse failures. onFailure goes straight
                // to callback.onError, bypassing BaseSubscriber.onError, so no network toast or
                // logout handling occurs.
                if (!successful) {
                    onFailure(new RuntimeException("response not successful"));
                }
            }
        };

        observable
                .compose(new SchedulerTransformer())
                .subscribe(subscriber);

        // Already set during the subscribe call above, as in subscribe().
        return subscriber.disposable;
    }

    public Disposable getDeviceTypes(final ApiFactory.ResultCallback<ResponseData<List<DeviceType>>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("productType", "1");

        return subscribe(

                ApiFactory
                        .getMainApi()
                        .findDeviceTypes(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Binds several devices to a user in one JSON request, with deviceNames sent as a JSON array.
     * communityCode and bigStreet are left out when null, but an empty string is still sent.
     */
    public Disposable bindDevices(String userId, List<String> deviceNames, String gps
            , String communityCode, String bigStreet
            , final ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable> callback) {
        Map<String, Object> params = new HashMap<>(6);
        params.put("userId", userId);
        params.put("deviceNames", deviceNames);
        params.put("gdGps", gps);
        params.put("bindPlatform", 1);
        if (communityCode != null) {
            params.put("communityCode", communityCode);
        }
        if (bigStreet != null) {
            params.put("bigStreet", bigStreet);
        }
        RequestBody body = toJsonBody(params);

        return subscribe(
                ApiFactory
                        .getBindApi()
                        .createBind(body)
                , callback
        );
    }

    /**
     * Requests one page of bound devices as multipart text parts, so numbers are stringified. For
     * example, page 2 of 20 sends currentPage "2" and pageSize "20". The doOnNext step fills in
     * each device's power before the callback sees the page.
     */
    public Disposable getDevicePage(String userId, int currentPage, int pageSize, final ApiFactory.ResultCallback<ResponseData<PageDevices>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("bindPlatform", String.valueOf(1))
                .addFormDataPart("currentPage", String.valueOf(currentPage))
                .addFormDataPart("pageSize", String.valueOf(pageSize));

        return subscribe(

                ApiFactory
                        .getBindApi()
                        .findBindInfo(formDataBuilder.build())
                        .doOnNext(new Consumer<ResponseData<PageDevices>>() {
                            @Override
                            public void accept(ResponseData<PageDevices> responseData) {
                                assignPower(responseData);
                            }

                            public void assignPower(ResponseData<PageDevices> responseData) {

                                // Runs only for code 200 with a non-null page and device list. Any
                                // other response passes through untouched.
                                if (responseData.getCode() == 200 && responseData.getContent() != null
                                        && responseData.getContent().getContent() != null) {

                                    // The battery level is given as a percentage inside the status text
                                    Pattern p = Pattern.compile("(\\d{1,3})%");
                                    // Worked example: a status value "online 85%" gives power 85.
                                    // A null status, or one without a percent sign, leaves power
                                    // unchanged. Only the first match is used.
                                    for (Device device : responseData.getContent().getContent()) {

                                        if (device.getDeviceStatusValue() != null) {
                                            Matcher m = p.matcher(device.getDeviceStatusValue());
                                            if (m.find()) {
                                                // group(1) holds one to three digits, so parseInt
                                                // cannot overflow.
                                                device.setPower(Integer.parseInt(m.group(1)));
                                            }
                                        }
                                    }
                                }
                            }
                        })
                , callback
        );
    }

    /**
     * Delivers the raw response text to the callback instead of a parsed object, so the caller has
     * to interpret it.
     */
    public Disposable renameDevice(String deviceId, String newName, final ApiFactory.ResultCallback<String, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("deviceId", deviceId)
                .addFormDataPart("customName", newName);

        return subscribe(

                ApiFactory
                        .getMainApi()
                        .updateDeviceCustomName(formDataBuilder.build())
                        .map(new Function<ResponseBody, String>() {
                            @Override
                            public String apply(ResponseBody responseBody) throws IOException {
                                return readString(responseBody);
                            }

                            public String readString(ResponseBody responseBody) throws IOException {
                                return responseBody.string();
                            }
                        })
                , callback
        );
    }

    /**
     * The ids go out as one text part named deviceNames, joined by StringListJoiner. bindDevices,
     * by contrast, sends names as a JSON array.
     */
    public Disposable unbindDevices(String userId, List<String> deviceIds, final ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("deviceNames", StringListJoiner.join(deviceIds));

        return subscribe(

                ApiFactory
                        .getBindApi()
                        .deleteBinds(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Passes userId with a fixed second argument of 1, the same constant getMessageTypes uses.
     */
    public Disposable getUnreadCount(String userId, final ApiFactory.ResultCallback<ResponseData<Integer>, Throwable> callback) {

        return subscribe(
                ApiFactory
                        .getPushApi()
                        .getReadStatus(userId, 1)
                , callback
        );
    }

    public Disposable getMessageTypes(String userId, final ApiFactory.ResultCallback<ResponseData<MsgTypeInfo<Object, Msg<String, MsgDeviceInfo>, Msg<String, MsgDeviceInfo>>>, Throwable> callback) {

        return subscribe(
                ApiFactory
                        .getPushApi()
                        .getMessage(userId, 1)
                , callback);
    }

    /**
     * Sends paging, the message type and bindPlatform 1 as JSON. currentPage and pageSize are JSON
     * numbers here, unlike getDevicePage's text form fields.
     */
    public Disposable getMessages(String userId, String type, int currentPage, int pageSize, final ApiFactory.ResultCallback<ResponseData<MsgInfo<List<Msg<String, MsgDeviceInfo>>>>, Throwable> callback) {

        Map<String, Object> formDataMap = new HashMap<>(4);
        formDataMap.put("userId", userId);
        formDataMap.put("type", type);
        formDataMap.put("currentPage", currentPage);
        formDataMap.put("pageSize", pageSize);
        formDataMap.put("bindPlatform", 1);

        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getPushApi()
                        .getMessages(body)
                , callback
        );
    }

    /**
     * Marks a single message read. messageId goes out as a JSON string inside the body.
     */
    public Disposable markMessageRead(String msgId, final ApiFactory.ResultCallback<ResponseData<String>, Throwable> callback) {

        Map<String, Object> formDataMap = new HashMap<>(1);
        formDataMap.put("messageId", msgId);

        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getPushApi()
                        .updateRead(body)
                , callback
        );
    }

    /**
     * messageIds is serialized as a JSON array, so an empty list sends [] rather than leaving the
     * field out.
     */
    public Disposable deleteMessages(List<String> msgIds, final ApiFactory.ResultCallback<ResponseData<List<String>>, Throwable> callback) {

        Map<String, Object> formDataMap = new HashMap<>(1);
        formDataMap.put("messageIds", msgIds);

        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getPushApi()
                        .updateClear(body)
                , callback
        );
    }

    public Disposable submitFeedback(String userId, String content, String contact
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("content", content)
                .addFormDataPart("contact", contact);

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .saveFeedback(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Attaches the file as part imageUrl, using the file's own name and an image/jpeg type
     * whatever its actual format. OkHttp reads the file only when the body is written on the IO
     * thread, so the file must still exist then.
     */
    public Disposable uploadAvatar(String userId, File avatarFile
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("imageUrl", avatarFile.getName()
                        , RequestBody.create(MediaType.parse("image/jpeg"), avatarFile));

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .updateHeadImage(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Sends userId and the new nick name as multipart text parts, with no mapping of the response.
     */
    public Disposable updateNickName(String userId, String nickName
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("nickName", nickName);

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .updateName(formDataBuilder.build())
                , callback
        );
    }

    public Disposable updateMobile(String userId, String mobileCode, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("mobileCode", mobileCode);

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .changeBindMobileCode(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Sends the current version string and apkType "1". The map step parses the body on the IO
     * thread.
     */
    public Disposable checkApkUpdate(String currentVersion, final ApiFactory.ResultCallback<ResponseData<ApkInfo>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("version", currentVersion)
                .addFormDataPart("apkType", String.valueOf(1));

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .checkApkVersion(formDataBuilder.build())
                        .map(new Function<ResponseBody, ResponseData<ApkInfo>>() {
                            @Override
                            public ResponseData<ApkInfo> apply(ResponseBody body) throws IOException, JSONException {
                                return parseApkInfo(body);
                            }

                            // On code 0 with a data.apkVersionEntity object, content becomes a
                            // typed ApkInfo. In every other case content keeps whatever the
                            // generic parse produced, so check the code before using it.
                            public ResponseData<ApkInfo> parseApkInfo(ResponseBody body) throws IOException, JSONException {
                                String contentStr = body.string();
                                Gson gson = new Gson();
                                ResponseData responseData = gson.fromJson(contentStr, ResponseData.class);

                                if (responseData.getCode() == 0) {
                                    JSONObject jsonObject = new JSONObject(contentStr).getJSONObject("data");
                                    if (jsonObject.has("apkVersionEntity")) {
                                        responseData.setContent(gson.fromJson(jsonObject.getJSONObject("apkVersionEntity").toString(), ApkInfo.class));
                                    }
                                }
                                return responseData;
                            }
                        })
                , callback
        );
    }

    /**
     * Calls getWxAccessToken with the given app id, secret and code, and grant type
     * authorization_code. The result arrives as a WxEntry with no further mapping.
     */
    public Disposable wxLogin(String appId, String appSecret, String code
            , final ApiFactory.ResultCallback<WxEntry, Throwable> callback) {

        return subscribe(
                ApiFactory
                        .getMainApi()
                        .getWxAccessToken(appId, appSecret, code, "authorization_code")
                , callback
        );
    }

    public Disposable getWxUserInfo(String accessToken, String openId, String language
            , final ApiFactory.ResultCallback<WxUserInfo, Throwable> callback) {

        return subscribe(
                ApiFactory
                        .getMainApi()
                        .getWxUserInfo(accessToken, openId, language)
                , callback
        );
    }

    /**
     * Sends the caller-supplied JSON text verbatim as application/json. The map step saves the
     * returned token before parsing the body.
     */
    public Disposable getCurrentUser(String wxUserJson
            , final ApiFactory.ResultCallback<ResponseData<UserInfo>, Throwable> callback) {

        MediaType json = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(json, wxUserJson);

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .saveRegisterUser(body)
                        .map(new Function<Response<ResponseBody>, ResponseData<UserInfo>>() {
                            @Override
                            public ResponseData<UserInfo> apply(Response<ResponseBody> response) throws IOException, JSONException {
                                return parseCurrentUser(response);
                            }

                            public ResponseData<UserInfo> parseCurrentUser(Response<ResponseBody> response) throws IOException, JSONException {

                                // Keep the issued token without its "Bearer " prefix
                                if (response.isSuccessful()) {
                                    String token = response.headers().get("Authorization");
                                    if (token != null) {
                                        // For example "Bearer abc" is stored as "abc", and a value
                                        // without that prefix is stored unchanged. The token is
                                        // saved for any 2xx status, even if the body later reports
                                        // a non-zero code.
                                        String realToken = token.replaceFirst("Bearer ", "");
                                        UserSessionManager.getPrefs().putString("authorization", realToken);
                                    }
                                }

                                // Retrofit gives a null body for non-2xx responses, which
                                // parseUserResponse turns into code 400 rather than an error.
                                return parseUserResponse(response.body());
                            }
                        })
                , callback
        );
    }

    public Disposable sendSmsCode(String mobileCode, int smsType
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        Map<String, Object> formDataMap = new HashMap<>(2);
        formDataMap.put("mobileCode", mobileCode);
        formDataMap.put("smsType", smsType);
        formDataMap.put("appType", 1);

        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .sendSmsCode(body)
                , callback
        );
    }

    /**
     * credential is optional. When it is null no credential part is sent; otherwise it is
     * encrypted before being added.
     */
    public Disposable bindIdentity(String userId, String identify, String identityType, String credential
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("identify", identify)
                .addFormDataPart("identityType", identityType);

        if (credential != null) {
            credential = encrypt(credential);
            formDataBuilder.addFormDataPart("credential", credential);
        }

        return subscribe(
                ApiFactory
                        .getUserApi()
                        .bindAccountExists(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Builds the same form as bindIdentity, but maps the response to the bound user id.
     */
    public Disposable verifyIdentity(String userId, String identify, String identityType, String credential
            , final ApiFactory.ResultCallback<ResponseData<String>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userId", userId)
                .addFormDataPart("identify", identify)
                .addFormDataPart("identityType", identityType);

        if (credential != null) {
            credential = encrypt(credential);
            formDataBuilder.addFormDataPart("credential", credential);
        }

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .bindOnAccountExist(formDataBuilder.build())
                        .map(new Function<ResponseBody, ResponseData<String>>() {
                            @Override
                            public ResponseData<String> apply(ResponseBody body) throws IOException, JSONException {
                                return parseUserId(body);
                            }

                            public ResponseData<String> parseUserId(ResponseBody body) throws IOException, JSONException {
                                String contentStr = body.string();
                                ResponseData responseData = new Gson().fromJson(contentStr, ResponseData.class);
                                if (responseData.getCode() == 0) {
                                    JSONObject jsonObject = new JSONObject(contentStr).getJSONObject("data");
                                    if (jsonObject.has("userId")) {
                                        responseData.setContent(jsonObject.getString("userId"));
                                    }
                                }

                                // Guarantees the callback sees either a String userId or null. A
                                // failed code, a missing userId or an untyped generic parse result
                                // is cleared.
                                Object data = responseData.getContent();
                                if (!(data instanceof String)) {
                                    responseData.setContent(null);
                                }
                                return responseData;
                            }
                        })
                , callback
        );
    }

    /**
     * The form field is named openid in lowercase, unlike the camel-case names used elsewhere.
     */
    public Disposable unbindWechat(String openId, final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("openid", openId);

        return subscribe(

                ApiFactory
                        .getUserApi()
                        .unbindOnWechat(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Returns the user's devices from the push service. getDeviceDetail queries the main service
     * by device name instead.
     */
    public Disposable getDeviceList(String userId, final ApiFactory.ResultCallback<ResponseData<List<Device>>, Throwable> callback) {

        return subscribe(

                ApiFactory
                        .getPushApi()
                        .getDevices(userId)
                , callback
        );
    }

    public Disposable getMessagesByDevice(String userId, String deviceName, final ApiFactory.ResultCallback<ResponseData<List<Msg<String, MsgDeviceInfo>>>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("deviceName", deviceName);

        return subscribe(
                ApiFactory
                        .getPushApi()
                        .getDevicesMsg(userId, formDataBuilder.build())
                , callback
        );
    }

    /**
     * Calls getMessageCount, a different endpoint from getUnreadCount's getReadStatus; neither
     * response is mapped.
     */
    public Disposable getUnreadTotal(String userId, final ApiFactory.ResultCallback<ResponseData<Integer>, Throwable> callback) {

        return subscribe(

                ApiFactory
                        .getPushApi()
                        .getMessageCount(userId)
                , callback
        );
    }

    /**
     * smokerDeviceName is dropped when null or empty, while communityCode and bigStreet are
     * dropped only when null. bindPlatform is the string "1" here, not the number used by
     * bindDevices.
     */
    public Disposable addElectricDevice(String userId, String electricName, String gps, String smokerName, String communityCode, String bigStreet
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        Map<String, Object> formDataMap = new HashMap<>(7);
        formDataMap.put("userId", userId);
        formDataMap.put("electricDeviceName", electricName);
        formDataMap.put("gdGps", gps);
        formDataMap.put("bindPlatform", "1");
        if (smokerName != null && smokerName.length() > 0) {
            formDataMap.put("smokerDeviceName", smokerName);
        }
        if (communityCode != null) {
            formDataMap.put("communityCode", communityCode);
        }
        if (bigStreet != null) {
            formDataMap.put("bigStreet", bigStreet);
        }

        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getMainApi()
                        .bindElectricDevice(body)
                , callback
        );
    }

    /**
     * Mirrors addElectricDevice: smokerDeviceName is included only when non-empty, and type is
     * passed through unchanged.
     */
    public Disposable unbindElectricDevice(String userId, String electricName, String type, String smokerName
            , final ApiFactory.ResultCallback<ResponseData, Throwable> callback) {

        Map<String, Object> formDataMap = new HashMap<>(5);
        formDataMap.put("userId", userId);
        formDataMap.put("electricDeviceName", electricName);
        formDataMap.put("type", type);
        if (smokerName != null && smokerName.length() > 0) {
            formDataMap.put("smokerDeviceName", smokerName);
        }
        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getMainApi()
                        .unBindElectricDevice(body)
                , callback
        );
    }

    public Disposable getDeviceDetail(String deviceName, final ApiFactory.ResultCallback<ResponseData<Device>, Throwable> callback) {
        return subscribe(
                ApiFactory
                        .getMainApi()
                        .findDeviceByName(deviceName)
                , callback
        );
    }

    /**
     * deviceNames goes out as a JSON array, and bindPlatform as the string "1".
     */
    public Disposable getDeviceNotices(String userId, List<String> deviceNames, final ApiFactory.ResultCallback<ResponseData<List<Msg<String, String>>>, Throwable> callback) {

        HashMap<String, Object> formDataMap = new HashMap<>(3);
        formDataMap.put("userId", userId);
        formDataMap.put("bindPlatform", "1");
        formDataMap.put("deviceNames", deviceNames);

        RequestBody body = toJsonBody(formDataMap);

        return subscribe(

                ApiFactory
                        .getPushApi()
                        .getNormalMessages(body)
                , callback
        );
    }

    /**
     * parentId is sent under the form name parentCode.
     */
    public Disposable getCommunities(String parentId, final ApiFactory.ResultCallback<ResponseData<List<CommunityInfo>>, Throwable> callback) {

        MultipartBody.Builder formDataBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("parentCode", parentId);

        return subscribe(
                ApiFactory
                        .getMainApi()
                        .findCommunities(formDataBuilder.build())
                , callback
        );
    }

    /**
     * Lazy holder: INSTANCE is created the first time getInstance touches this class.
     */
    static class InstanceHolder {

        private static final IotRepository INSTANCE = new IotRepository();
    }

    /**
     * A raw ObservableTransformer, so one class fits every response type. Retrofit's RxJava2
     * adapter from create() runs calls synchronously on the subscribing thread, so subscribeOn(io)
     * keeps network I/O off the main thread. observeOn puts callbacks and their toasts on the main
     * thread, and unsubscribeOn(io) runs the cancellation triggered by dispose off it.
     */
    static class SchedulerTransformer implements ObservableTransformer {

        private SchedulerTransformer() {
        }

        @Override
        public ObservableSource apply(Observable upstream) {
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(Schedulers.io());
        }
    }

    /**
     * Base Observer for every request: it stores the Disposable, fails fast without network, and
     * routes errors to user feedback plus onFailure. Subclasses supply onNext and onFailure.
     */
    abstract static class BaseSubscriber<D> implements Observer<D> {

        Disposable disposable;

        private BaseSubscriber() {
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            this.disposable = disposable;

            // Without network the error is raised right here, during the subscribe call on the
            // caller's thread rather than after observeOn. The request is then disposed so nothing
            // is delivered later, and the caller receives onError with a ConnectException.
            if (!NetworkUtils.isNetworkAvailable()) {
                onError(new ConnectException());
                disposable.dispose();
            }
        }

        @Override
        public void onError(Throwable t) {
            if (t != null) {
                t.printStackTrace();
            }

            // Socket-level failures show the generic network toast. SocketTimeoutException is not
            // a SocketException subclass, hence its own branch. Any other exception shows nothing.
            if (t instanceof BindException
                    || t instanceof ConnectException
                    || t instanceof MalformedURLException
                    || t instanceof NoRouteToHostException
                    || t instanceof PortUnreachableException
                    || t instanceof ProtocolException
                    || t instanceof SocketException
                    || t instanceof UnknownHostException
                    || t instanceof UnknownServiceException) {
                showNetworkError();
            } else if (t instanceof SocketTimeoutException) {
                showNetworkError();
            }
            // The callback's onError runs before the token check, so the logout event is posted
            // after the caller has handled the error.
            onFailure(t);

            // InvalidMarkException is used to signal an invalid login token
            if (t instanceof InvalidMarkException) {
                handleTokenInvalid();
            }
        }

        private void handleTokenInvalid() {
            // Shows a re-login toast and posts the String "logoutEvent" on the default EventBus,
            // where String-event subscribers receive it.
            ToastUtil.showShort(R.string.token_invalid_suggest_to_re_login);

            EventBus.getDefault().post("logoutEvent");
        }

        protected void showNetworkError() {
            ToastUtil.showShort(R.string.network_err_please_check_if_network_connected_successfully);
        }

        /**
         * Completion needs no handling because results are delivered in onNext.
         */
        @Override
        public void onComplete() {
        }

        protected abstract void onFailure(Throwable t);

    }

    /**
     * Adapts the observer to a ResultCallback: values go to onSuccess and failures to onError.
     */
    static class CallbackSubscriber<D> extends BaseSubscriber<D> {

        final ApiFactory.ResultCallback<D, Throwable> callback;

        CallbackSubscriber(ApiFactory.ResultCallback<D, Throwable> callback) {
            this.callback = callback;
        }

        @Override
        protected void onFailure(Throwable t) {
            callback.onError(t);
        }

        @Override
        public void onNext(D d) {
            // Retrofit emits Response values for any HTTP status, so they need a status check
            // here. Plain bodies arrive only on success and pass straight through with null
            // headers.
            if (d instanceof Response) {
                Response response = (Response) d;
                if (response.isSuccessful()) {
                    Map<String, List<String>> multimap = response.headers().toMultimap();
                    Map<String, String> headers = new ArrayMap<>();
                    for (Map.Entry<String, List<String>> entry : multimap.entrySet()) {
                        // Each header's value list is flattened with List.toString, so a single
                        // value "abc" becomes "[abc]" and a repeated header becomes "[a, b]".
                        // Callers must strip the brackets.
                        headers.put(entry.getKey(), entry.getValue().toString());
                    }
                    callback.onSuccess(d, headers);
                } else {
                    // This goes straight to the callback without BaseSubscriber.onError, so no
                    // toast or logout is triggered.
                    onFailure(new RuntimeException("response not successful"));
                }
            } else {
                callback.onSuccess(d, null);
            }
        }
    }
}
