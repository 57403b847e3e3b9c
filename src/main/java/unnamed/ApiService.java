/*
 * Declares the Retrofit HTTP interface for the backend. Each method returns an RxJava Observable
 * that emits the decoded response. Most calls send a RequestBody built by the caller, so the JSON
 * shape is set at the call site; a few pass values in path segments or query parameters instead.
 * Most responses wrap their content in ResponseData. Some expose the raw ResponseBody or the full
 * retrofit2 Response, and the token and external OAuth calls decode straight into their own types.
 */
package unnamed;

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
import com.norratra.fire.entity.WxEntry;
import com.norratra.fire.entity.WxUserInfo;

import java.util.List;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * The leading slash makes this path resolve from the host root, dropping any path part of the
     * base URL. The other relative paths are appended to the base URL instead.
     */
    @POST("/iot/v2/deviceRegion/findCommunitySelect")
    Observable<ResponseData<List<CommunityInfo>>> findCommunities(@Body RequestBody body);

    /**
     * Returning retrofit2.Response keeps the status code and headers available to the caller, not
     * only the body.
     */
    @POST("system/saveRegisterUser")
    Observable<retrofit2.Response<ResponseBody>> saveRegisterUser(@Body RequestBody body);

    @POST("register/mobile/user")
    Observable<retrofit2.Response<ResponseBody>> getMobileUser(@Body RequestBody body);

    /**
     * ResponseData is used without a type argument here and on the similar calls below, so the
     * content is not bound to a specific type. Callers of these calls read the code and message.
     */
    @POST("register/mobile/identifyingCode")
    Observable<ResponseData> requestMobileCode(@Body RequestBody body);

    @POST("register/mobile/resetCheckcCedential")
    Observable<ResponseData> resetCheckCredential(@Body RequestBody body);

    @POST("register/mobile/resetCheck")
    Observable<ResponseData> checkMobileReset(@Body RequestBody body);

    @POST("register/mobile/reset")
    Observable<ResponseData> resetMobile(@Body RequestBody body);

    @POST("register/mobile/validateIdentifyingCode")
    Observable<ResponseData> validateMobileCode(@Body RequestBody body);

    @POST("system/unbindOnWechat")
    Observable<ResponseData> unbindOnWechat(@Body RequestBody body);

    @POST("system/changeBindMobileCode")
    Observable<ResponseData> changeBindMobileCode(@Body RequestBody body);

    @POST("system/saveFeedback")
    Observable<ResponseData> saveFeedback(@Body RequestBody body);

    /**
     * The caller supplies Authorization for each call as a Basic header value. The reply decodes
     * straight into TokenInfo rather than ResponseData.
     */
    @POST("oauth/token")
    Observable<TokenInfo> requestToken(@Header("Authorization") String authorization, @Body RequestBody body);

    /**
     * deviceName is substituted into the URL as a path segment.
     */
    @POST("device/findByIdMySql/{deviceName}")
    Observable<ResponseData<Device>> findDeviceByName(@Path("deviceName") String deviceName);

    /**
     * An absolute URL overrides the base URL, so this call and getWxUserInfo go directly to the
     * external OAuth service with their query parameters.
     */
    @GET("https://api.weixin.qq.com/sns/oauth2/access_token")
    Observable<WxEntry> getWxAccessToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String grantType);

    @GET("https://api.weixin.qq.com/sns/userinfo")
    Observable<WxUserInfo> getWxUserInfo(@Query("access_token") String accessToken, @Query("openid") String openid, @Query("lang") String lang);

    @POST("sms/getIdentifyingCode")
    Observable<ResponseData> sendSmsCode(@Body RequestBody body);

    /**
     * This POST sends no body; userId travels as a query parameter.
     */
    @POST("system/findById")
    Observable<ResponseBody> findSystemById(@Query("userId") String userId);

    @POST("system/checkApkVersion")
    Observable<ResponseBody> checkApkVersion(@Body RequestBody body);

    @POST("system/bindAccountIsExist")
    Observable<ResponseData> bindAccountExists(@Body RequestBody body);

    @POST("system/bindOnAccountExist")
    Observable<ResponseBody> bindOnAccountExist(@Body RequestBody body);

    @POST("bind/create")
    Observable<ResponseData<List<String>>> createBind(@Body RequestBody body);

    @POST("bind/findInfo")
    Observable<ResponseData<PageDevices>> findBindInfo(@Body RequestBody body);

    @POST("device/updateCustomName")
    Observable<ResponseBody> updateDeviceCustomName(@Body RequestBody body);

    @POST("bind/delete/batch")
    Observable<ResponseData<List<String>>> deleteBinds(@Body RequestBody body);

    @POST("message/getMessage")
    Observable<ResponseData<MsgInfo<List<Msg<String,MsgDeviceInfo>>>>> getMessages(@Body RequestBody body);

    /**
     * Uses PUT, as updateClear does, while most other writes here use POST.
     */
    @PUT("message/updateRead")
    Observable<ResponseData<String>> updateRead(@Body RequestBody body);

    @POST("message/getNormals")
    Observable<ResponseData<List<Msg<String,String>>>> getNormalMessages(@Body RequestBody body);

    @PUT("message/updateClear")
    Observable<ResponseData<List<String>>> updateClear(@Body RequestBody body);

    /**
     * Combines the userId path segment with an int bindPlatform query parameter; getMessage below
     * takes the same pair.
     */
    @GET("message/getReadStatus/{userId}")
    Observable<ResponseData<Integer>> getReadStatus(@Path("userId") String userId,@Query("bindPlatform") int bindPlatform);

    @POST("device/bindElectricDevice")
    Observable<ResponseData> bindElectricDevice(@Body RequestBody body);

    @POST("device/unBindElectricDevice")
    Observable<ResponseData> unBindElectricDevice(@Body RequestBody body);

    /**
     * The reply's MsgTypeInfo has three type arguments: the first is left as Object and the other
     * two are device messages.
     */
    @GET("message/getMessage/{userId}")
    Observable<ResponseData<MsgTypeInfo<Object,Msg<String,MsgDeviceInfo>,Msg<String,MsgDeviceInfo>>>> getMessage(@Path("userId") String userId,@Query("bindPlatform") int bindPlatform);

    @POST("message/getDevices/{userId}")
    Observable<ResponseData<List<Device>>> getDevices(@Path("userId") String userId);

    /**
     * Sends userId in the path together with a JSON body.
     */
    @POST("message/getDevicesMsg/{userId}")
    Observable<ResponseData<List<Msg<String,MsgDeviceInfo>>>> getDevicesMsg(@Path("userId")String userId,@Body RequestBody body);

    @POST("message/count/{userId}")
    Observable<ResponseData<Integer>> getMessageCount(@Path("userId") String userId);

    @POST("system/updateImageHead")
    Observable<ResponseData> updateHeadImage(@Body RequestBody body);

    @POST("system/updateName")
    Observable<ResponseData> updateName(@Body RequestBody body);

    @POST("deviceType/findByCurrentDeviceType")
    Observable<ResponseData<List<DeviceType>>> findDeviceTypes(@Body RequestBody body);
}
