/*
 * Declares the app's HTTP API as a Retrofit interface. Each method describes one request to a
 * relative path under api/. Retrofit builds the request from the annotations: @Field values go
 * into a form body, @Query values into the URL, @Path values into the path, and the Authorization
 * argument into a header. Every method returns an RxJava Observable of a BaseResult2, or a
 * BaseResult3 in one case, holding the payload parsed into the declared type. The interface keeps
 * no state; the only thing calls share is the token each caller passes in. Several endpoints are
 * declared more than once with different reply types or parameter sets, so the overload a caller
 * picks decides how the reply is parsed.
 */
package com.daltano.pe.dao.http;

import com.daltano.pe.base.BaseResult2;
import com.daltano.pe.base.BaseResult3;
import com.daltano.pe.dao.bean.AgentFlow;
import com.daltano.pe.dao.bean.AiExplain;
import com.daltano.pe.dao.bean.Article;
import com.daltano.pe.dao.bean.ArticleDetail;
import com.daltano.pe.dao.bean.Banner;
import com.daltano.pe.dao.bean.Category;
import com.daltano.pe.dao.bean.CategoryItem;
import com.daltano.pe.dao.bean.CheckOrder;
import com.daltano.pe.dao.bean.Clinic;
import com.daltano.pe.dao.bean.Coupon;
import com.daltano.pe.dao.bean.Crowd;
import com.daltano.pe.dao.bean.Doctor;
import com.daltano.pe.dao.bean.ExReportDetailsResult;
import com.daltano.pe.dao.bean.ExpertExplain;
import com.daltano.pe.dao.bean.ExpertUser;
import com.daltano.pe.dao.bean.History;
import com.daltano.pe.dao.bean.ImageUrl;
import com.daltano.pe.dao.bean.Income;
import com.daltano.pe.dao.bean.ItemSet;
import com.daltano.pe.dao.bean.ItemSetDetail;
import com.daltano.pe.dao.bean.ItemType;
import com.daltano.pe.dao.bean.Msg;
import com.daltano.pe.dao.bean.MyProOrder;
import com.daltano.pe.dao.bean.Order;
import com.daltano.pe.dao.bean.OrderDate;
import com.daltano.pe.dao.bean.OrderDetail;
import com.daltano.pe.dao.bean.OrderH;
import com.daltano.pe.dao.bean.OrderResult;
import com.daltano.pe.dao.bean.OrderSuccessInfo;
import com.daltano.pe.dao.bean.Patient;
import com.daltano.pe.dao.bean.PatientDetail;
import com.daltano.pe.dao.bean.PatientUserInfo;
import com.daltano.pe.dao.bean.Pdf;
import com.daltano.pe.dao.bean.PostCouponData;
import com.daltano.pe.dao.bean.PriceRangeOption;
import com.daltano.pe.dao.bean.Privacy;
import com.daltano.pe.dao.bean.Product;
import com.daltano.pe.dao.bean.ProductOrderDetails;
import com.daltano.pe.dao.bean.ProductPatientInfo;
import com.daltano.pe.dao.bean.ProportionData;
import com.daltano.pe.dao.bean.Report;
import com.daltano.pe.dao.bean.ReportDetail;
import com.daltano.pe.dao.bean.RequestExpertDetails;
import com.daltano.pe.dao.bean.SampleAndConsume;
import com.daltano.pe.dao.bean.Score;
import com.daltano.pe.dao.bean.SetDetail;
import com.daltano.pe.dao.bean.SetType;
import com.daltano.pe.dao.bean.SettingData;
import com.daltano.pe.dao.bean.SettingsData;
import com.daltano.pe.dao.bean.ShopSettings;
import com.daltano.pe.dao.bean.Sick;
import com.daltano.pe.dao.bean.SickDetail;
import com.daltano.pe.dao.bean.SickType;
import com.daltano.pe.dao.bean.SysBean;
import com.daltano.pe.dao.bean.Test;
import com.daltano.pe.dao.bean.TestHistory;
import com.daltano.pe.dao.bean.TestStatus;
import com.daltano.pe.dao.bean.TodayTest;
import com.daltano.pe.dao.bean.UPayInfo;
import com.daltano.pe.dao.bean.UnreadData;
import com.daltano.pe.dao.bean.WxPayInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    @FormUrlEncoded
    @POST("api/send")
    Observable<BaseResult2> getMsgCode(@Field("phone") String phone);

    /**
     * Takes the same phone field as getMsgCode plus the code. The raw BaseResult2 reply means the
     * converter is given no payload type, so callers should read only the wrapper's own fields.
     */
    @FormUrlEncoded
    @POST("api/checkCode")
    Observable<BaseResult2> reqAuthSmsCode(@Field("phone") String phone, @Field("code") String code);

    /**
     * Sends three form fields with no Authorization header, so it can run before any token exists.
     */
    @FormUrlEncoded
    @POST("api/register")
    Observable<BaseResult2> register(@Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    /**
     * Differs from loginByCode only in the endpoint and in sending password instead of code. Both
     * send the same type field and parse the reply the same way.
     */
    @FormUrlEncoded
    @POST("api/login")
    Observable<BaseResult2> login(@Field("phone") String phone, @Field("password") String password,
                                  @Field("type") String type);

    @FormUrlEncoded
    @POST("api/codeLogin")
    Observable<BaseResult2> loginByCode(@Field("phone") String phone, @Field("code") String code,
                                        @Field("type") String type);

    /**
     * Takes six optional fields. Any argument passed as null is dropped from the form, so a caller
     * can send just unionid, type and picture and leave phone, password and code out.
     */
    @FormUrlEncoded
    @POST("api/appLogin")
    Observable<BaseResult2> wxLogin(@Field("unionid") String unionid, @Field("type") String type, @Field("picture") String picture,
                                    @Field("phone") String phone, @Field("password") String password, @Field("code") String code);

    /**
     * This submission carries no Authorization header and names the account by the id field. Java
     * parameter names do not reach the wire: orgType is sent as org_type, so renaming parameters
     * is harmless, but changing an annotation string changes the request.
     */
    @FormUrlEncoded
    @POST("api/principal")
    Observable<BaseResult2> reqRealAuthAgent(@Field("id") String id, @Field("picture") String picture,
                                             @Field("sex") String sex, @Field("name") String name,
                                             @Field("identity") String identity, @Field("organization") String organization,
                                             @Field("org_type") String orgType, @Field("licence") String licence,
                                             @Field("area") String area, @Field("address") String address,
                                             @Field("tel") String tel);

    /**
     * Unlike register, this call sends the caller's token in a header as well as the phone, code
     * and new password fields.
     */
    @FormUrlEncoded
    @POST("api/forget")
    Observable<BaseResult2> reqChangePwd(@Header("Authorization") String authorization,
                                         @Field("phone") String phone, @Field("code") String code, @Field("password") String password);

    @FormUrlEncoded
    @POST("api/mobile")
    Observable<BaseResult2> reqChangePhone(@Header("Authorization") String authorization, @Field("phone") String phone, @Field("code") String code);

    /**
     * Posts a single info field to api/createCouple. The method name does not affect the request;
     * only the path and field name do.
     */
    @FormUrlEncoded
    @POST("api/createCouple")
    Observable<BaseResult2> reqFeedback(@Header("Authorization") String authorization, @Field("info") String info);

    /**
     * Sends genre as a query parameter. A null genre leaves the parameter out of the URL rather
     * than sending it empty.
     */
    @GET("api/bannerList")
    Observable<BaseResult2<List<Banner>>> reqHomeBannerList(@Query("genre") String genre);

    /**
     * The id fills the {id} segment of the path and is URL-encoded there. A null id makes Retrofit
     * throw IllegalArgumentException while building the request, before anything is sent.
     */
    @GET("api/projectDetail/{id}")
    Observable<BaseResult2<ItemSetDetail>> reqItemSetDetail(@Path("id") String id);

    /**
     * Shares api/projectList with reqHomeItemList. That method only ever sends recommend, while
     * this one adds type_id; a null type_id produces the same URL as reqHomeItemList.
     */
    @GET("api/projectList")
    Observable<BaseResult2<List<ItemSet>>> reqItemList(@Query("recommend") String recommend, @Query("type_id") String typeId);

    /**
     * Each element of arr becomes its own habit[] query parameter, so {"1","3"} adds two habit[]
     * entries in that order. A null array or null elements are skipped. adapt, page and pageSize
     * are ints, so they are always in the URL, even at 0.
     */
    @GET("api/getProjectList")
    Observable<BaseResult2<List<ItemSet>>> reqItemListByHabit(@Query("habit[]") String[] arr, @Query("adapt") int adapt,
                                                              @Query("type_id") String typeId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Works like reqItemSetDetail, with the same null-id rule, but hits the combo path and parses
     * the payload as SetDetail.
     */
    @GET("api/comboDetail/{id}")
    Observable<BaseResult2<SetDetail>> reqSetDetail(@Path("id") String id);

    /**
     * Uses a POST form for a lookup by id, unlike the detail calls that put the id in the path,
     * and parses the reply as a list.
     */
    @FormUrlEncoded
    @POST("api/getComboEctype")
    Observable<BaseResult2<List<ItemSet>>> reqItemInSetList(@Field("id") String id);

    /**
     * Sends only recommend; see reqItemList for the same endpoint with an extra filter.
     */
    @GET("api/projectList")
    Observable<BaseResult2<List<ItemSet>>> reqHomeItemList(@Query("recommend") String recommend);

    /**
     * The combo list is parsed into ItemSet, the same element type the project lists use.
     */
    @GET("api/comboList")
    Observable<BaseResult2<List<ItemSet>>> reqHomeSetList(@Query("recommend") String recommend);

    /**
     * Paging is by int page and pageSize, so both are always sent; for example page 2 with
     * pageSize 10 adds page=2&pageSize=10 to the query string.
     */
    @GET("api/articleList")
    Observable<BaseResult2<List<Article>>> reqArticleList(@Query("recommend") String recommend, @Query("page") int page, @Query("pageSize") int pageSize);

    @GET("api/articleDetail/{id}")
    Observable<BaseResult2<ArticleDetail>> reqArticleDetail(@Path("id") String id);

    /**
     * A public call with no token that sends type as a form field and returns a list of Privacy
     * entries.
     */
    @FormUrlEncoded
    @POST("api/privacy")
    Observable<BaseResult2<List<Privacy>>> reqPrivacy(@Field("type") String type);

    /**
     * Both search methods post name and type to api/searchProject. Which kind of results comes
     * back depends only on the type value passed, since both parse ItemSet lists.
     */
    @FormUrlEncoded
    @POST("api/searchProject")
    Observable<BaseResult2<List<ItemSet>>> reqSearchItemList(@Field("name") String name, @Field("type") String type);

    /**
     * Declared the same way as reqSearchItemList; keep the two in step if the endpoint's fields
     * change.
     */
    @FormUrlEncoded
    @POST("api/searchProject")
    Observable<BaseResult2<List<ItemSet>>> reqSearchSetList(@Field("name") String name, @Field("type") String type);

    /**
     * The three String filters (order, price, classify_id) are dropped when null, so unfiltered
     * requests pass null. page and pageSize are ints and are always present.
     */
    @GET("api/getGoodsList")
    Observable<BaseResult2<List<Product>>> reqProductList(@Query("page") int page, @Query("pageSize") int pageSize, @Query("order") String order, @Query("price") String price, @Query("classify_id") String classify_id);

    /**
     * Hits the same api/getClassify endpoint as getShopCategory but also sends a hehe query
     * parameter and parses elements as Category instead of CategoryItem.
     */
    @GET("api/getClassify")
    Observable<BaseResult2<List<Category>>> reqMallCategoryList(@Header("Authorization") String authorization, @Query("hehe") String hehe);

    /**
     * The productId argument goes out as the query parameter id.
     */
    @GET("api/getGoodsDetail")
    Observable<BaseResult2<Product>> reqProductDetail(@Query("id") String productId);

    /**
     * Paged with int page and pageSize and authorized by the caller's token.
     */
    @GET("api/getExpert")
    Observable<BaseResult2<List<ExpertUser>>> reqExpertList(@Header("Authorization") String authorization, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Posts time to api/time; reqDateList2 posts the same field to api/getTime, and both parse
     * OrderDate lists.
     */
    @FormUrlEncoded
    @POST("api/time")
    Observable<BaseResult2<List<OrderDate>>> reqDateList(@Field("time") String time);

    @FormUrlEncoded
    @POST("api/getTime")
    Observable<BaseResult2<List<OrderDate>>> reqDateList2(@Field("time") String time);

    /**
     * Parses a Crowd list from api/getHabit, while reqCrowdList below parses api/getCrowd without
     * an element type.
     */
    @GET("api/getHabit")
    Observable<BaseResult2<List<Crowd>>> reqHabitList(@Header("Authorization") String authorization, @Query("hehe") String hehe);

    /**
     * The raw List leaves the element type to the converter's default, so callers should not
     * assume any particular element class.
     */
    @GET("api/getCrowd")
    Observable<BaseResult2<List>> reqCrowdList(@Header("Authorization") String authorization, @Query("hehe") String hehe);

    @POST("api/upload")
    @Multipart
    Observable<BaseResult2<List<ImageUrl>>> reqUploadImg(@Part MultipartBody.Part body);

    @POST("api/upload")
    Observable<BaseResult2<List<ImageUrl>>> reqUploadImg(@Body MultipartBody body);

    @GET("api/getClassify")
    Observable<BaseResult2<List<CategoryItem>>> getShopCategory(@Header("Authorization") String authorization);

    /**
     * Every scalar field is dropped when null. The image[] list is expanded one entry per element,
     * so a list of two URLs sends two image[] fields in list order; a null list sends none, and
     * null elements are skipped.
     */
    @FormUrlEncoded
    @POST("api/createReadOrder")
    Observable<BaseResult2<List<OrderResult>>> reqCreateExpertOrder(@Header("Authorization") String authorization,
                                               @Field("expert") String expert, @Field("height") String height,
                                               @Field("weight") String weight, @Field("heart") String heart,
                                               @Field("temperature") String temperature, @Field("blood") String blood,
                                               @Field("family") String family, @Field("treatment") String treatment,
                                               @Field("drug") String drug, @Field("allergy") String allergy,
                                               @Field("text") String text, @Field("order_id") String order_id,
                                               @Field(value = "sid") String sid, @Field(value = "image[]") List<String> list);


    /**
     * now is an int, so it is always sent alongside page and pageSize.
     */
    @GET("api/getTestOrderUserList")
    Observable<BaseResult2<List<Patient>>> reqRecentPatientList(@Header("Authorization") String authorization, @Query("page") int page, @Query("pageSize") int pageSize, @Query("now") int now);

    @GET("api/getUserCollect")
    Observable<BaseResult2<List<ItemSet>>> reqMyCollectList(@Header("Authorization") String authorization, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * Creates a doctor record with seven form fields under the caller's token; null arguments are
     * omitted from the form.
     */
    @FormUrlEncoded
    @POST("api/doctor")
    Observable<BaseResult2> reqAddDoctor(@Header("Authorization") String authorization,
                                         @Field("picture") String picture, @Field("password") String password, @Field("name") String name,
                                         @Field("sex") String sex, @Field("identity") String identity, @Field("phone") String phone,
                                         @Field("year") String year);

    /**
     * PUT with a form body. editMyInfo hits the same api/saveDoctor endpoint with a subset of
     * these fields.
     */
    @FormUrlEncoded
    @PUT("api/saveDoctor")
    Observable<BaseResult2> editDoctor(@Header("Authorization") String authorization,
                                       @Field("doctor_id") String doctor_id, @Field("picture") String picture, @Field("password") String password, @Field("name") String name,
                                       @Field("sex") String sex, @Field("identity") String identity, @Field("phone") String phone,
                                       @Field("year") String year);

    /**
     * Sends only doctor_id, picture, name, sex and year, so password, identity and phone are
     * absent from the form rather than blank.
     */
    @FormUrlEncoded
    @PUT("api/saveDoctor")
    Observable<BaseResult2> editMyInfo(@Header("Authorization") String authorization,
                                       @Field("doctor_id") String doctor_id, @Field("picture") String picture,
                                       @Field("name") String name, @Field("sex") String sex,
                                       @Field("year") String year);

    /**
     * Takes a type_id filter, which is dropped when null, plus int paging that is always sent.
     */
    @GET("api/getComboList")
    Observable<BaseResult2<List<ItemSet>>> reqSetList(@Query("type_id") String typeId, @Query("page") int page, @Query("pageSize") int pageSize);

    /**
     * The typeId argument is sent under the query name type.
     */
    @GET("api/getIllnessList")
    Observable<BaseResult2<List<Sick>>> reqSickList(@Query("type") String typeId);

    @GET("api/getIllnessDetail")
    Observable<BaseResult2<SickDetail>> reqSickDetail(@Query("id") String id);

    /**
     * The he query parameter is sent only when non-null.
     */
    @GET("api/getIllnessType")
    Observable<BaseResult2<List<SickType>>> reqSickTypeList(@Header("Authorization") String authorization, @Query("he") String he);

    /**
     * Looks up project types by posting a name field.
     */
    @FormUrlEncoded
    @POST("api/getProjectType")
    Observable<BaseResult2<List<ItemType>>> reqItemTypeList(@Field("name") String name);

    /**
     * Filters combo types by the id query parameter and parses SetType entries.
     */
    @GET("api/getComboTypeList")
    Observable<BaseResult2<List<SetType>>> reqSetTypeList(@Query("id") String id);

    /**
     * reqComItemCategory is declared identically, with the same endpoint, fields and reply type.
     */
    @FormUrlEncoded
    @POST("api/getRoutine")
    Observable<BaseResult2<List<ItemSet>>> reqAllItemCategory(@Header("Authorization") String authorization,@Field("time") String time);

    /**
     * Declared the same way as reqAllItemCategory; both post time with the token.
     */
    @FormUrlEncoded
    @POST("api/getRoutine")
    Observable<BaseResult2<List<ItemSet>>> reqComItemCategory(@Header("Authorization") String authorization,@Field("time") String time);

    /**
     * Token-only GET that parses a list of ShopSettings.
     */
    @GET("api/getShopOrderSetting")
    Observable<BaseResult2<List<ShopSettings>>> getShopOrderSetting(@Header("Authorization") String authorization);

    /**
     * Shop order payment is a GET with order_no and pay_type in the query string, so no body is
     * sent. The caller must pass a pay_type whose reply matches the declared type of the variant
     * it calls, because parsing is fixed by that type.
     */
    @GET("api/shopOrderPay")
    Observable<BaseResult2> reqshopOrderPayAli(@Header("Authorization") String authorization,
                                            @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    /**
     * Parses the payload as UPayInfo.
     */
    @GET("api/shopOrderPay")
    Observable<BaseResult2<UPayInfo>> reqshopOrderPayUpay(@Header("Authorization") String authorization,
                                            @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    /**
     * Parses the payload as WxPayInfo.
     */
    @GET("api/shopOrderPay")
    Observable<BaseResult2<WxPayInfo>> reqshopOrderPayWx(@Header("Authorization") String authorization,
                                              @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    /**
     * Raw BaseResult2, like the Ali variant; only the wrapper's fields are meaningful to callers.
     */
    @GET("api/shopOrderPay")
    Observable<BaseResult2> reqshopOrderPayBalance(@Header("Authorization") String authorization,
                                            @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    /**
     * username, phone, area, address and count are optional strings dropped when null. score is an
     * int, so it is always sent, with 0 going out as "0".
     */
    @FormUrlEncoded
    @POST("api/createShopOrder")
    Observable<BaseResult2<OrderResult>> reqCreateProductOrder(@Header("Authorization") String authorization,
                                                               @Field("good_id") String productId, @Field("price") String price
            , @Field("username") String username, @Field("phone") String phone
            , @Field("area") String area, @Field("address") String address, @Field("count") String count
            , @Field("score") int score);

    /**
     * A POST with no parameters. Retrofit sends an empty body for it, and only the header
     * identifies the caller; getSettings1 hits the same endpoint without a header.
     */
    @POST("api/getSettings")
    Observable<BaseResult2<List<SettingsData>>> getSettings(@Header("Authorization") String authorization);

    /**
     * Token-only POST with an empty body that returns the message list.
     */
    @POST("api/message")
    Observable<BaseResult2<List<Msg>>> reqMsgList(@Header("Authorization") String authorization);

    @POST("api/editMsg")
    Observable<BaseResult2> tagAllMsgRead(@Header("Authorization") String authorization);

    /**
     * Form version of the api/editMsg call that carries a single message id.
     */
    @FormUrlEncoded
    @POST("api/editMsg")
    Observable<BaseResult2> tagMsgRead(@Header("Authorization") String authorization,
                                       @Field("id") String id);

    /**
     * Each array element becomes its own id[] form field, so deleting three messages sends three
     * id[] entries; null entries are skipped.
     */
    @FormUrlEncoded
    @POST("api/delMsg")
    Observable<BaseResult2> delMsg(@Header("Authorization") String authorization,
                                   @Field("id[]") String[] arr);

    /**
     * Same endpoint as reqUserInfo; this overload parses the payload as PatientUserInfo, the other
     * as ExpertUser.
     */
    @GET("api/userInfo")
    Observable<BaseResult2<PatientUserInfo>> reqPatientTopUserInfo(@Header("Authorization") String authorization);

    @GET("api/userInfo")
    Observable<BaseResult2<ExpertUser>> reqUserInfo(@Header("Authorization") String authorization);

    /**
     * status, page and pageSize are ints and always sent in the form; phone and name act as
     * filters only when non-null.
     */
    @FormUrlEncoded
    @POST("api/patientList")
    Observable<BaseResult2<List<Patient>>> reqPatientListAgent(@Header("Authorization") String authorization,
                                                               @Field("status") int status, @Field("phone") String phone,
                                                               @Field("name") String name, @Field("page") int page,
                                                               @Field("pageSize") int pageSize);

    /**
     * Paged order list filtered by name and time, both omitted when null.
     */
    @FormUrlEncoded
    @POST("api/getOrderList")
    Observable<BaseResult2<List<Order>>> reqOrderList(@Header("Authorization") String authorization,
                                                      @Field("name") String name, @Field("page") int page,
                                                      @Field("pageSize") int pageSize, @Field("time") String time);

    /**
     * Like reqOrderList but posts to api/getOrder with an additional type field.
     */
    @FormUrlEncoded
    @POST("api/getOrder")
    Observable<BaseResult2<List<Order>>> reqMyOrderList(@Header("Authorization") String authorization,
                                                        @Field("type") String type, @Field("page") int page,
                                                        @Field("pageSize") int pageSize, @Field("time") String time,
                                                        @Field("name") String name);

    /**
     * Posts the order id in the form and parses a single OrderDetail.
     */
    @FormUrlEncoded
    @POST("api/getOrderInfo")
    Observable<BaseResult2<OrderDetail>> reqOrderDetail(@Header("Authorization") String authorization,
                                                        @Field("id") String id);

    /**
     * Sends a caller-built RequestBody as is, so its content type is whatever the caller chose.
     * reqSampleAndConsumeList sends the same endpoint a form instead.
     */
    @POST("api/getSubmenu")
    Observable<BaseResult2<List<SampleAndConsume>>> reqSampleAndConsumeList2(@Body RequestBody body);

    /**
     * Every map entry becomes a form field. A null map, or a null key or value in it, makes
     * Retrofit throw while building the request.
     */
    @FormUrlEncoded
    @POST("api/getSubmenu")
    Observable<BaseResult2<List<SampleAndConsume>>> reqSampleAndConsumeList(@FieldMap Map<String, String> map);

    /**
     * Overloaded: this version is a parameterless GET, while the other posts a subId form field to
     * the same path.
     */
    @GET("api/getMedicalList")
    Observable<BaseResult2<List<History>>> reqMedicalHistoryList();

    /**
     * The parentId argument is sent under the form name subId.
     */
    @FormUrlEncoded
    @POST("api/getMedicalList")
    Observable<BaseResult2<List<History>>> reqMedicalHistoryList(@Field("subId") String parentId);

    /**
     * Posts order_num and union_type, taken from the orderNum and type arguments, and parses an
     * OrderH.
     */
    @FormUrlEncoded
    @POST("api/getUnionOrder")
    Observable<BaseResult2<OrderH>> getUnionOrder(@Header("Authorization") String authorization,
                                                  @Field("order_num") String orderNum,
                                                  @Field("union_type") String type);

    /**
     * Wire names differ from the Java names: seleSample goes as submenu, seleCount as count,
     * amount as money, intentionTime as time and disId as dis_id. Null arguments are dropped from
     * the form.
     */
    @FormUrlEncoded
    @POST("api/addTestOrder")
    Observable<BaseResult2<OrderSuccessInfo>> reqSubmitPlaceOrder(@Header("Authorization") String authorization,
                                                   @Field("combo_id") String combo_id, @Field("project_id") String project_id,
                                                   @Field("submenu") String seleSample, @Field("count") String seleCount,
                                                   @Field("sid") String sid, @Field("samp_time") String sampTime,
                                                   @Field("money") String amount, @Field("price") String price,
                                                   @Field("time") String intentionTime, @Field("freight") String freight, @Field("remark") String remark,
                                                   @Field("diagnose") String diagnose
            , @Field("discount") String discount, @Field("dis_id") String disId);

    /**
     * Adds the entries of all three maps as form fields in parameter order, after test and before
     * count. A key present in more than one map is sent more than once. A null map throws, and the
     * reply is parsed as BaseResult3 instead of BaseResult2.
     */
    @FormUrlEncoded
    @POST("api/addTestOrder")
    Observable<BaseResult3> reqSubmitPlaceOrder2(@Field("test") String combo_id,@Header("Authorization") String authorization,
                                                    @FieldMap Map<String, String> seleSample,@FieldMap Map<String, String> seleCount,
                                                    @FieldMap Map<String, String> seleQuantum,
                                                   @Field("count") String seleCount2,
                                                   @Field("sid") String sid, @Field("samp_time") String sampTime,
                                                   @Field("money") String amount, @Field("price") String price,
                                                   @Field("time") String intentionTime, @Field("freight") String freight, @Field("remark") String remark,
                                                   @Field("diagnose") String diagnose
            , @Field("discount") String discount);

    /**
     * Like the shop payment calls, the four variants differ only in the reply type they parse.
     */
    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<String>> reqPlaceOrderPayAli(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType);

    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<UPayInfo>> reqPlaceOrderPayUpay(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType);

    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<WxPayInfo>> reqPlaceOrderPayWx(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType);

    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<String>> reqPlaceOrderPayBalance(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType);

    /**
     * These four-argument overloads add a union_type field to the same api/editTestOrder form.
     * Passing null for unionType drops it, which gives the same form as the three-argument
     * versions.
     */
    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<String>> reqPlaceOrderPayAli(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType,@Field("union_type") String unionType);

    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<UPayInfo>> reqPlaceOrderPayUpay(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType,@Field("union_type") String unionType);

    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2<WxPayInfo>> reqPlaceOrderPayWx(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType,@Field("union_type") String unionType);

    /**
     * Unlike the three-argument balance call, which parses BaseResult2<String>, this overload uses
     * the raw type, so no payload type is declared.
     */
    @FormUrlEncoded
    @POST("api/editTestOrder")
    Observable<BaseResult2> reqPlaceOrderPayBalance(@Header("Authorization") String authorization, @Field("order_no") String orderNo, @Field("pay_type") String payType,@Field("union_type") String unionType);


    /**
     * Expert read orders are paid by a GET with query parameters, like shop orders, rather than a
     * form POST like test orders.
     */
    @GET("api/payReadOrder")
    Observable<BaseResult2> reqExpertOrderPayAli(@Header("Authorization") String authorization,
                                                 @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    @GET("api/payReadOrder")
    Observable<BaseResult2<UPayInfo>> reqExpertOrderPayUpay(@Header("Authorization") String authorization,
                                                            @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    @GET("api/payReadOrder")
    Observable<BaseResult2<WxPayInfo>> reqExpertOrderPayWx(@Header("Authorization") String authorization,
                                                           @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    @GET("api/payReadOrder")
    Observable<BaseResult2> reqExpertOrderPayBalance(@Header("Authorization") String authorization,
                                                 @Query("order_no") String orderNo, @Query("pay_type") String pay_type);

    /**
     * money is a double converted with toString, so 50 is sent as "50.0" and 0.1 as "0.1". It is
     * always present.
     */
    @FormUrlEncoded
    @POST("api/recharge")
    Observable<BaseResult2> reqRechargeAli(@Header("Authorization") String authorization,
                                           @Field("money") double money, @Field("pay_type") String pay_type);

    /**
     * Same form as reqRechargeAli, but the payload is parsed as WxPayInfo.
     */
    @FormUrlEncoded
    @POST("api/recharge")
    Observable<BaseResult2<WxPayInfo>> reqRechargeWx(@Header("Authorization") String authorization,
                                                     @Field("money") double money, @Field("pay_type") String pay_type);

    /**
     * The patientId argument is sent as the query parameter id.
     */
    @GET("api/getPatientInfo")
    Observable<BaseResult2<PatientDetail>> reqPatientInfo(@Header("Authorization") String authorization
            , @Query("id") String patientId);

    /**
     * Uses GET on api/getSetting and returns one SettingData, separate from the POST to
     * api/getSettings that returns a list.
     */
    @GET("api/getSetting")
    Observable<BaseResult2<SettingData>> getSetting(@Header("Authorization") String authorization);

    /**
     * start_time and end_time are optional range bounds dropped when null; paging ints are always
     * sent.
     */
    @GET("api/myIncome")
    Observable<BaseResult2<List<Income>>> reqMyIncomeList(@Header("Authorization") String authorization,
                                                          @Query("page") int page, @Query("pageSize") int pageSize, @Query("start_time") String start_time,
                                                          @Query("end_time") String end_time);

    /**
     * Looks up one Clinic by org_id; a null orgId leaves the parameter out.
     */
    @GET("api/getOrganization")
    Observable<BaseResult2<Clinic>> reqMyClinic(@Header("Authorization") String authorization, @Query("org_id") String orgId);

    /**
     * Takes the same org_id query as reqMyClinic but returns the Doctor list.
     */
    @GET("api/getDoctor")
    Observable<BaseResult2<List<Doctor>>> reqMyClinicDoctorList(@Header("Authorization") String authorization, @Query("org_id") String orgId);

    /**
     * Fetches a single Doctor by the doctor_id query parameter.
     */
    @GET("api/getDoctorDetail")
    Observable<BaseResult2<Doctor>> getDoctorDetail(@Header("Authorization") String authorization, @Query("doctor_id") String doctorId);

    /**
     * DELETE carries doctor_id in the query string, since there is no body.
     */
    @DELETE("api/deleteDoctor")
    Observable<BaseResult2> reqDelDoctor(@Header("Authorization") String authorization, @Query("doctor_id") String id);

    /**
     * PUT form whose id is an int, so it is always present; the other fields are dropped when
     * null.
     */
    @FormUrlEncoded
    @PUT("api/saveShopOrder")
    Observable<BaseResult2> editProductOrder(@Header("Authorization") String authorization,
                                             @Field("id") int orderId, @Field("username") String username,
                                             @Field("phone") String phone, @Field("area") String area, @Field("address") String address);

    /**
     * Both id and type are ints and always sent.
     */
    @FormUrlEncoded
    @PUT("api/shopOrderHandle")
    Observable<BaseResult2> cancelProductOrder(@Header("Authorization") String authorization,
            @Field("id") int id, @Field("type") int type);

    /**
     * orderId is sent as the query parameter id and parsed into ProductOrderDetails.
     */
    @GET("api/getShopOrderDetail")
    Observable<BaseResult2<ProductOrderDetails>> getProductOrderDetails(@Header("Authorization") String authorization,
                                                                        @Query("id") String orderId);

    /**
     * status is an optional String filter, while page and pageSize are always sent.
     */
    @GET("api/getShopOrderList")
    Observable<BaseResult2<List<MyProOrder>>> reqMyProOrderList(@Header("Authorization") String authorization,
                                                                @Query("page") int page, @Query("pageSize") int pageSize,
                                                                @Query("status") String status);

    /**
     * Parses the api/getProductOrderList payload into a list of Test.
     */
    @GET("api/getProductOrderList")
    Observable<BaseResult2<List<Test>>> reqProductOrderList(@Header("Authorization") String authorization, @Query("id") String id);

    /**
     * Same id query pattern, returning a ProductPatientInfo.
     */
    @GET("api/getProductPatientInfo")
    Observable<BaseResult2<ProductPatientInfo>> reqProductPatientInfo(@Header("Authorization") String authorization, @Query("id") String id);

    /**
     * Either search field may be null and is then left out of the form.
     */
    @POST("api/searchPatient")
    @FormUrlEncoded
    Observable<BaseResult2<List<Patient>>> searchPatient(@Header("Authorization") String authorization, @Field("phone") String phone, @Field("name") String name);

    /**
     * Nine optional form fields under the caller's token; the reply is the raw wrapper.
     */
    @FormUrlEncoded
    @POST("api/addPatientUser")
    Observable<BaseResult2> reqAddPatient(@Header("Authorization") String authorization,
                                          @Field("name") String name, @Field("phone") String phone, @Field("sex") String sex,
                                          @Field("birth") String birth, @Field("identity") String identity, @Field("picture") String picture,
                                          @Field("blood") String blood, @Field("medical") String medical,
                                          @Field("remark") String remark);

    /**
     * Takes the same fields as reqAddPatient in a different order, plus the id of the record being
     * changed.
     */
    @FormUrlEncoded
    @POST("api/editPatient")
    Observable<BaseResult2> editPatient(@Header("Authorization") String authorization,
                                        @Field("name") String name, @Field("phone") String phone, @Field("sex") String sex,
                                        @Field("birth") String birth, @Field("picture") String picture,
                                        @Field("identity") String identity, @Field("blood") String blood,
                                        @Field("medical") String medical, @Field("remark") String remark, @Field("id") String id);

    /**
     * A POST that carries all its parameters in the query string and an empty body. It pages with
     * limit instead of pageSize.
     */
    @POST("api/getPatientListInfo")
    Observable<BaseResult2<List<Patient>>> getPatientListInfo(@Header("Authorization") String authorization,@Query("phone") String phone,
                                                              @Query("name") String name,@Query("page") int page,@Query("limit") int limit);

    /**
     * Parsing the payload as Object accepts any JSON shape.
     */
    @FormUrlEncoded
    @POST("api/editOrder")
    Observable<BaseResult2<Object>> editOrder(@Header("Authorization") String authorization,
                                      @Field("samp_time") String sampTime, @Field("diagnose") String diagnose,
                                      @Field("remark") String remark, @Field("id") String id,
                                      @Field("submenu") String submenu);

    /**
     * org_id, expert and pay_type are optional query filters dropped when null.
     */
    @GET("api/getMyFlowing")
    Observable<BaseResult2<List<AgentFlow>>> reqAgentFlowList(@Header("Authorization") String authorization, @Query("page") int page, @Query("pageSize") int pageSize,
                                                              @Query("org_id") String org_id, @Query("expert") String expert, @Query("pay_type") String pay_type);

    /**
     * Report lists page through form fields, not the query string.
     */
    @FormUrlEncoded
    @POST("api/getReportLists")
    Observable<BaseResult2<List<Report>>> reqReportList(@Header("Authorization") String authorization, @Field("type") String type, @Field("page") int page,
                                                        @Field("pageSize") int pageSize, @Field("time") String time, @Field("name") String name);


    /**
     * Takes order_id, the same form key as reqPdfList and getAiReportDetails, which return PDF and
     * AI entries for the same order.
     */
    @FormUrlEncoded
    @POST("api/getReportInfo")
    Observable<BaseResult2<List<ReportDetail>>> reqReportDetail(@Header("Authorization") String authorization, @Field("order_id") String order_id);

    /**
     * Returns the Pdf list for the given order_id.
     */
    @FormUrlEncoded
    @POST("api/getPDF")
    Observable<BaseResult2<List<Pdf>>> reqPdfList(@Header("Authorization") String authorization, @Field("order_id") String order_id);

    /**
     * Posts order_id to api/getAiInfo and parses AiExplain entries.
     */
    @FormUrlEncoded
    @POST("api/getAiInfo")
    Observable<BaseResult2<List<AiExplain>>> getAiReportDetails(@Header("Authorization") String authorization, @Field("order_id") String order_id);

    /**
     * status is optional and dropped when null; page and pageSize are always sent.
     */
    @GET("api/getDoctorReportList")
    Observable<BaseResult2<List<ExpertExplain>>> reqExpertReadList(@Header("Authorization") String authorization, @Query("status") String status, @Query("page") int page
            , @Query("pageSize") int pageSize);

    /**
     * Returns a list of RequestExpertDetails even though the call is for one order_id.
     */
    @GET("api/getReadOrderDetail")
    Observable<BaseResult2<List<RequestExpertDetails>>> getRequestExpertDetails(@Header("Authorization") String authorization
            , @Query("order_id") String orderId);

    /**
     * Needs no token; name and english are optional form filters.
     */
    @FormUrlEncoded
    @POST("api/searchAi")
    Observable<BaseResult2<List<AiExplain>>> reqAiSearchList(@Field("name") String name, @Field("english") String english);

    /**
     * Both collect calls post type and id. The reply is a raw List, so its elements have no
     * declared type.
     */
    @FormUrlEncoded
    @POST("api/projectCollect")
    Observable<BaseResult2<List>> reqProjectCollect(@Header("Authorization") String authorization, @Field("type") String type,
                                               @Field("id") String id);

    /**
     * Same shape as reqProjectCollect, sent to api/comboCollect.
     */
    @FormUrlEncoded
    @POST("api/comboCollect")
    Observable<BaseResult2<List>> reqSetCollect(@Header("Authorization") String authorization, @Field("type") String type,
                                                    @Field("id") String id);

    /**
     * GET by order_id that parses an ExReportDetailsResult.
     */
    @GET("api/getexReportInfo")
    Observable<BaseResult2<ExReportDetailsResult>> getReportDetail(@Header("Authorization") String authorization, @Query("order_id") String order_id);

    /**
     * Token-only GET for the list of price range options.
     */
    @GET("api/getGoodsPriceList")
    Observable<BaseResult2<List<PriceRangeOption>>> getPriceRange(@Header("Authorization") String authorization);

    /**
     * Overload of api/testOrderList with an int patient_id that is always sent; reqtestOrderList
     * takes it as a String that may be omitted, along with more filters.
     */
    @GET("api/testOrderList")
    Observable<BaseResult2<List<TestHistory>>> getTestHistory(@Header("Authorization") String authorization
            ,@Query("page") int page,@Query("pageSize") int pageSize
            ,@Query("patient_id") int patient_id);

    /**
     * status, now and expert are Strings here and are dropped when null, unlike the int now in
     * reqRecentPatientList.
     */
    @GET("api/testOrderList")
    Observable<BaseResult2<List<TodayTest>>> reqtestOrderList(@Header("Authorization") String authorization
            ,@Query("page") int page,@Query("pageSize") int pageSize
            ,@Query("patient_id") String patient_id,@Query("status") String status
            ,@Query("now") String now,@Query("expert") String expert);

    /**
     * type is the only form field and selects which status list comes back.
     */
    @FormUrlEncoded
    @POST("api/getInspectList")
    Observable<BaseResult2<List<TestStatus>>> reqTestStatusList(@Header("Authorization") String authorization, @Field("type") String type);

    /**
     * api/addRefund, api/editRefund and api/delRefund all take order_id; editRefund also names a
     * single id within the order.
     */
    @FormUrlEncoded
    @POST("api/addRefund")
    Observable<BaseResult2<Object>> refundMyOrder(@Header("Authorization") String authorization, @Field("order_id") String orderId);

    @FormUrlEncoded
    @POST("api/editRefund")
    Observable<BaseResult2<Object>> refundMyOrderItem(@Header("Authorization") String authorization, @Field("order_id") String orderId
            , @Field("id") String id);

    @FormUrlEncoded
    @POST("api/delRefund")
    Observable<BaseResult2<Object>> cancelMyOrder(@Header("Authorization") String authorization, @Field("order_id") String orderId);

    /**
     * The code argument goes out under the form key test_code.
     */
    @FormUrlEncoded
    @POST("api/isCode")
    Observable<BaseResult2<SysBean>> isCode(@Header("Authorization") String authorization, @Field("test_code") String code);

    /**
     * PUT with only a query parameter, so Retrofit sends an empty body.
     */
    @PUT("api/cancelTestOrder")
    Observable<BaseResult2> reqCancelOrder(@Header("Authorization") String authorization, @Query("id") String id);

    /**
     * Returns a CheckOrder for the given id, while unionOrder posts id and dis_id to
     * api/unionOrder and returns an Order.
     */
    @FormUrlEncoded
    @POST("api/isUnionOrder")
    Observable<BaseResult2<CheckOrder>> isUnionOrder(@Header("Authorization") String authorization, @Field("id") String id);

    @FormUrlEncoded
    @POST("api/unionOrder")
    Observable<BaseResult2<Order>> unionOrder(@Header("Authorization") String authorization, @Field("id") String id,@Field("dis_id") String disId);

    /**
     * type is the only form field used to filter the coupon list.
     */
    @FormUrlEncoded
    @POST("api/getDiscountList")
    Observable<BaseResult2<List<Coupon>>> reqMyCouponList(@Header("Authorization") String authorization,
                                                       @Field("type") String type);

    /**
     * Overload with a time field; the overload below posts the same endpoint with an empty body
     * and no form encoding.
     */
    @FormUrlEncoded
    @POST("api/getDiscount")
    Observable<BaseResult2<List<PostCouponData>>> getPostCoupon(@Header("Authorization") String authorization,
                                                        @Field("time") String time);

    @POST("api/getDiscount")
    Observable<BaseResult2<List<PostCouponData>>> getPostCoupon(@Header("Authorization") String authorization);

    /**
     * Token-only POST that returns UnreadData entries.
     */
    @POST("api/newMsg")
    Observable<BaseResult2<List<UnreadData>>> getUnreadMsg(@Header("Authorization") String authorization);

    /**
     * Same endpoint as getSettings but sends no Authorization header at all.
     */
    @POST("api/getSettings")
    Observable<BaseResult2<List<SettingsData>>> getSettings1();

    /**
     * Posts type to api/me and parses the payload as a list of Doctor.
     */
    @FormUrlEncoded
    @POST("api/me")
    Observable<BaseResult2<List<Doctor>>> getUserInfo(@Header("Authorization") String authorization, @Field("type") String type);

    /**
     * Token-only POST that returns ProportionData entries.
     */
    @POST("api/getProportion")
    Observable<BaseResult2<List<ProportionData>>> getProportion(@Header("Authorization") String authorization);

    /**
     * Paged score list; page and pageSize are always sent.
     */
    @GET("api/getUserScore")
    Observable<BaseResult2<List<Score>>> reqUserScore(@Header("Authorization") String authorization, @Query("page") int page, @Query("pageSize") int pageSize);


}
