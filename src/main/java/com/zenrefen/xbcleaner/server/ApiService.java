package com.zenrefen.xbcleaner.server;

import java.io.IOException;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The project's server API. The account and VIP calls go to {@link #serverUrl()}, the purchase
 * version file to {@link #versionUrl()}; both addresses in the code are placeholders, and the system
 * properties xbcleaner.server.base_url and xbcleaner.version.base_url point them elsewhere.
 * A refused call comes back as an HTTP error whose body is the message to show.
 */
public interface ApiService {

    static String serverUrl() {
        // The property is read on every call, so a value set before server() is built takes
        // effect; Retrofit rejects a base URL that does not end with a slash.
        return System.getProperty("xbcleaner.server.base_url", "http://server.example:8081/");
    }

    static String versionUrl() {
        return System.getProperty("xbcleaner.version.base_url", "https://updates.example/version/raw/master/xbcleaner/");
    }

    /** The account / VIP server's service (Rx answers, JSON bodies). */
    static ApiService server() {
        // Builds a new Retrofit instance and proxy on each call, with nothing cached. Scalars is
        // registered first, so String bodies such as payByAlipay's answer are read as plain text
        // and every other type falls through to Gson.
        return new Retrofit.Builder().baseUrl(serverUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build().create(ApiService.class);
    }

    /** What to tell the user of a failed call: the server's message, else that the network failed. */
    static String errorMessage(Throwable error) {
        // Only an HttpException with an error body carries a server message; timeouts, other I/O
        // errors and empty or unreadable bodies all give the fixed network text.
        if (error instanceof HttpException && ((HttpException) error).response().errorBody() != null) {
            try {
                String message = ((HttpException) error).response().errorBody().string();
                if (!message.isEmpty()) return message;
            } catch (IOException ignored) {
            }
        }
        return "网络连接失败，请稍后重试";
    }

    /** The offline purchase's switch and text (PurchaseActivity.checkVersion). */
    @GET("purchase.json")
    Call<Purchase> getVersionInfo();

    /** An Alipay order for the offline purchase; the answer is the order string (scalars). */
    @POST("pay/alipay")
    Call<String> payByAlipay(@Query("price") float price);

    /** The account's VIP state (isVIP). */
    @GET("pay/info")
    Observable<ClientUser> getPayInfo(@Query("account") String account);

    /** An Alipay order for the account's VIP. */
    @POST("pay/alipay_order")
    Observable<AliPayOrder> getAliPayOrder(@Body PayBody payBody);

    /** A WeChat Pay order for the account's VIP: the request WXAPI.sendReq hands to the WeChat app. */
    @POST("pay/wxpay_order")
    Observable<com.tencent.mm.opensdk.modelpay.PayReq> getWxPayOrder(@Body PayBody payBody);

    /** validMark and the password are made by RegisterActivity.encodeCredentials. */
    @POST("user/register")
    Observable<ClientUser> register(@Header("validMark") String validMark, @Body NewUser newUser);

    /**
     * Takes the same validMark header and NewUser body as register.
     */
    @POST("user/login")
    Observable<ClientUser> login(@Header("validMark") String validMark, @Body NewUser newUser);

    /** newUser holds the old password; newPassword is encoded the same way. */
    @POST("user/password")
    Observable<ClientUser> changePassword(@Header("validMark") String validMark, @Body NewUser newUser,
                                          @Query("newPassword") String newPassword);

    /**
     * The only account call here without the validMark header; its body is an IsLegal.
     */
    @POST("user/delete")
    Observable<ClientUser> deleteAccount(@Body IsLegal isLegal);
}
