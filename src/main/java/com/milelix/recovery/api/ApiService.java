/*
 * Declares the server's POST endpoints as Retrofit methods, each returning an RxJava Observable of
 * a ResultPrize wrapper, and every method sends the caller's value as the "no" header. Callers get
 * the implementation from Api.getInstance and subscribe to run a request.
 */
package com.milelix.recovery.api;

import com.milelix.recovery.bean.CabinetBean;
import com.milelix.recovery.bean.CabinetListDataBean;
import com.milelix.recovery.bean.CabinetOrderBean;
import com.milelix.recovery.bean.CreateCabinetOrderBean;
import com.milelix.recovery.bean.LoginDataBean;
import com.milelix.recovery.bean.MachineBean;
import com.milelix.recovery.bean.MemberInfoBean;
import com.milelix.recovery.bean.QRSessionBean;
import com.milelix.recovery.bean.ScoreOrderResultBean;
import com.milelix.recovery.bean.StatusBean;
import com.milelix.recovery.bean.VersionUpdateBean;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {

    String URL = "https://api.recovery.example";

    @FormUrlEncoded
    @POST(URL + "/api/login")
    Observable<ResultPrize<LoginDataBean>> login(@Header("no") String no, @Field("phone") String username, @Field("password") String password);

    /**
     * qr_verify answers with the same LoginDataBean as login, so either route yields the same
     * token and user data.
     */
    @FormUrlEncoded
    @POST(URL + "/api/qr_verify")
    Observable<ResultPrize<LoginDataBean>> qr_verify(@Header("no") String no, @Field("qrSessionId") String qrSessionId, @Field("verifyCode") String verifyCode);

    @FormUrlEncoded
    @POST(URL + "/api/qr_poll")
    Observable<ResultPrize<StatusBean>> qr_poll(@Header("no") String no, @Field("qrSessionId") String qrSessionId);

    @FormUrlEncoded
    @POST(URL + "/api/get_qr")
    Observable<ResultPrize<QRSessionBean>> get_qr(@Header("no") String no, @Field("v") int v);

    /**
     * Only this call and get_gift_info1 also send an Authorization header, and the string passed
     * in is sent as the header value as it stands.
     */
    @FormUrlEncoded
    @POST(URL + "/api/get_gift_cabinet_goods_list")
    Observable<ResultPrize<CabinetListDataBean>> gift_cabinet_list(@Header("Authorization") String authorization, @Header("no") String no, @Field("v") int v);

    @FormUrlEncoded
    @POST(URL + "/api/get_gift_cabinet_goods_info")
    Observable<ResultPrize<CabinetBean>> get_gift_info1(@Header("Authorization") String authorization, @Header("no") String no, @Field("gift_cabinet_id") int giftCabinetId);


    @FormUrlEncoded
    @POST(URL + "/api/create_cabinet_order")
    Observable<ResultPrize<CreateCabinetOrderBean>> create_cabinet_order(@Header("no") String no, @Field("gift_cabinet_id") int giftCabinetId);

    @POST(URL + "/api/get_cabinet_order/{orderNo}")
    Observable<ResultPrize<CabinetOrderBean>> cabinetOrder(@Header("no") String no, @Path("orderNo") String orderNo);


    @FormUrlEncoded
    @POST(URL + "/api/version_update")
    Observable<ResultPrize<VersionUpdateBean>> version_update(@Header("no") String no, @Field("v") int v);


    //设置上分
    @FormUrlEncoded
    @POST(URL + "/api/score_up")
    Observable<ResultPrize> set_score_up(@Header("no") String no, @Field("score") int score);

    //开始下分
    @FormUrlEncoded
    @POST(URL + "/api/score_down")
    Observable<ResultPrize<ScoreOrderResultBean>> score_down(@Header("no") String no, @Field("score") int score);


    /**
     * Returns a raw ResultPrize, as set_score_up does, so no payload type is declared.
     */
    @FormUrlEncoded
    @POST(URL + "/api/score_down_result")
    Observable<ResultPrize> score_down_result(@Header("no") String no, @Field("refund_status") int refundStatus, @Field("order_no") String order_no, @Field("msg") String msg, @Field("banknote_num") int banknoteNum);


    /**
     * machine_setting and get_user_info send only the "no" header and a "v" form field, like
     * get_qr and version_update.
     */
    @FormUrlEncoded
    @POST(URL + "/api/machine_setting")
    Observable<ResultPrize<MachineBean>> machine_setting(@Header("no") String no, @Field("v") int v);

    @FormUrlEncoded
    @POST(URL + "/api/get_user_info")
    Observable<ResultPrize<MemberInfoBean>> get_user_info(@Header("no") String no, @Field("v") int v);


}
