/*
 * Declares the app's HTTP client as a Retrofit interface covering phone login, user profile, notes
 * and their media, favorites, follows, comments, reports, search, nearby lists, and teacher and
 * institution management. Each method describes one request: its verb, its path, and whether each
 * argument fills a path segment, a query parameter, a form field, a multipart part or the request
 * body. Every call returns an RxJava 1 Observable that yields the response parsed into the
 * declared model type. Under Retrofit's RxJava adapter, nothing is sent until a subscriber
 * attaches, and each new subscription sends the request again. Paths that begin with a slash
 * resolve against the host of the base URL. The download and uploadFileToOSS methods instead take
 * a complete URL from the caller.
 */
package com.garbenia.app.service;

import com.garbenia.app.model.AnnotaionsInfoJson;
import com.garbenia.app.model.AuthenticationJson;
import com.garbenia.app.model.CategoryInfoJson;
import com.garbenia.app.model.CategorysInfoJson;
import com.garbenia.app.model.CourseWareInfoJson;
import com.garbenia.app.model.CreateMedialResultJson;
import com.garbenia.app.model.FindFriendsInfoJson;
import com.garbenia.app.model.FollowUserJson;
import com.garbenia.app.model.InstitutionAddServiceJson;
import com.garbenia.app.model.InstitutionApplyFileJson;
import com.garbenia.app.model.InstitutionChechingJson;
import com.garbenia.app.model.InstitutionDeletQualificationJson;
import com.garbenia.app.model.InstitutionDeletServiceJson;
import com.garbenia.app.model.InstitutionDeletTeacherJson;
import com.garbenia.app.model.InstitutionInviteTeacherJson;
import com.garbenia.app.model.InstitutionQualificationJson;
import com.garbenia.app.model.InstitutionServiceListJson;
import com.garbenia.app.model.InstitutionTeachersListJson;
import com.garbenia.app.model.InstitutionTopTeacherJson;
import com.garbenia.app.model.Institutionresult;
import com.garbenia.app.model.MoreTeachersJson;
import com.garbenia.app.model.MyDraftInfoJson;
import com.garbenia.app.model.MyFansInfoJson;
import com.garbenia.app.model.MyFollowInfoJson;
import com.garbenia.app.model.NoteInfoJson;
import com.garbenia.app.model.PostNoteInfo;
import com.garbenia.app.model.ProfileJson;
import com.garbenia.app.model.SearchUserInfoJson;
import com.garbenia.app.model.VerificationInfoJson;
import com.garbenia.app.model.VersionInfoJson;
import com.garbenia.app.model.base.BaseResult;
import com.garbenia.app.model.req.CreateFavoriteInfo;
import com.garbenia.app.model.req.FollowUserInfo;
import com.garbenia.app.model.req.InstitutionApplyInfo;
import com.garbenia.app.model.req.InstitutionProfileInfo;
import com.garbenia.app.model.req.PostCategoryIds;
import com.garbenia.app.model.req.PostCommentInfo;
import com.garbenia.app.model.req.PutTeacherInfo;
import com.garbenia.app.model.req.PutUserProfileInfo;
import com.garbenia.app.model.resp.AddTagJson;
import com.garbenia.app.model.resp.CommentJson;
import com.garbenia.app.model.resp.CommentListJson;
import com.garbenia.app.model.resp.CreateAvatarJson;
import com.garbenia.app.model.resp.CreateFavoritesJson;
import com.garbenia.app.model.resp.CreateFavoritesNoteJson;
import com.garbenia.app.model.resp.CreateTeacherAvatarJson;
import com.garbenia.app.model.resp.DelTeacherCertJson;
import com.garbenia.app.model.resp.DeleteFavoritesNoteJson;
import com.garbenia.app.model.resp.DeleteTagJson;
import com.garbenia.app.model.resp.FollowCategoryJson;
import com.garbenia.app.model.resp.HotKeywords;
import com.garbenia.app.model.resp.InstitutionsJson;
import com.garbenia.app.model.resp.MineFavoriteJson;
import com.garbenia.app.model.resp.NearListJson;
import com.garbenia.app.model.resp.NoteJson;
import com.garbenia.app.model.resp.NoteListJson;
import com.garbenia.app.model.resp.ObtTeacherJson;
import com.garbenia.app.model.resp.PutUserProfileJson;
import com.garbenia.app.model.resp.ReasonsJson;
import com.garbenia.app.model.resp.ReplyListJson;
import com.garbenia.app.model.resp.TeacherInfoSubmitJson;
import com.garbenia.app.model.resp.TeacherListJson;
import com.garbenia.app.model.resp.UploadTeacherCertJson;
import com.pellara.model.UserInfoJson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit builds the implementation of this interface at runtime through Retrofit.create. Several
 * methods share one endpoint but declare different result types: /api/user, /api/user/notes,
 * /api/teachers, /api/follows and /api/search each appear more than once. The caller picks the
 * method, and so the model the response is parsed into, by what it needs from that endpoint.
 */
public interface WebApi {
    /*  ------ user ------  */
    /**
     * 请求验证码
     * @param phoneNumber
     * @return
     */
    @FormUrlEncoded
    @POST("/api/security/auth/phone/verification")
    Observable<VerificationInfoJson> getVerificationCode(@Field("phone") String phoneNumber);

    /**
     * 登录
     * @param verify_token
     * @param verify_code
     * @return
     */
    @FormUrlEncoded
    @POST("/api/security/auth/phone")
    Observable<ProfileJson> login(@Field("verify_token") String verify_token
            , @Field("verify_code") String verify_code);

    /**
     * 退出
     * @return
     */
    @GET("/api/security/auth/logout")
    Observable<BaseResult> logout();

    /**
     * 获取个人信息
     * @return
     */
    @GET("/api/user")
    Observable<UserInfoJson> getUser();

    /**
     * 查询"我"的信息
     * @return
     */
    @GET("/api/user")
    Observable<ProfileJson> getMineInfo(@QueryMap Map<String, Object> options);

    /**
     * 创建更新头像
     * @param body
     * @return
     */
    @POST("/api/user/myself/avatar")
    Observable<CreateAvatarJson> createAvatar(@Body RequestBody body);

    /**
     * 获取"我"发表的笔记
     * @param options p 页码，默认1(int) status 笔记状态(int) 1 公开 2 隐私
     * @return
     */
    @GET("/api/user/notes")
    Observable<NoteListJson> getMineNote(@QueryMap Map<String, Object> options);

    /**
     * 获取"我"的草稿
     * @param page
     * @param status 1-待发布笔记 3-待审核笔记
     * @return
     */
    @GET("/api/user/notes")
    Observable<MyDraftInfoJson> myDraft(@Query("page") int page, @Query("type") int status);

    /**
     * 获取"我"的收藏夹
     * @param page
     * @return
     */
    @GET("/api/favorites")
    Observable<MineFavoriteJson> getMineFavorites(@Query("page") int page);

    /**
     * 更新"我"信息
     * @param info
     * @return
     */
    @PUT("/api/user/myself")
    Observable<PutUserProfileJson> updateProfileInfo(@Body PutUserProfileInfo info);

    /**
     * Both coordinates go out as query parameters, not a body. Retrofit turns each double into
     * text with its default conversion, so a longitude of 120.5 is sent as longitude=120.5.
     */
    @PUT("/api/user/location")
    Observable<BaseResult> uploadLocation(
            @Query("longitude") double longitude,
            @Query("latitude") double latitude);

    /**
     * The tag id is written into the path segment, so the request targets one tag of the current
     * user. The id is a long, while the favorite and follow ids in this interface are ints.
     */
    @DELETE("/api/user/myself/tags/{tagId}")
    Observable<DeleteTagJson> deleteTag(@Path("tagId") long tagId);

    /**
     * The new tag's name goes out as a query parameter, and Retrofit URL-encodes it. A name
     * containing a space or an ampersand therefore arrives intact and does not split into extra
     * parameters.
     */
    @POST("/api/user/myself/tags")
    Observable<AddTagJson> addTag(@Query("name") String tag_name);

    /*  ------ notebook ------  */
    /**
     * 按分类查询笔记列表
     * @param page 页码
     * @param ids 分类id
     * @return
     */
    @GET("/api/notes")
    Observable<NoteListJson> discovery(@Query("page") int page, @Query("categoryId[]") List<Long> ids);

    /*  ------ follow ------  */
    /**
     * 查询"我"的关注
     * @param options 页码，默认1(int)
     * @return
     */
    @GET("/api/follows")
    Observable<MyFollowInfoJson> getMyFollowList(@QueryMap Map<String, Object> options);

    /**
     * 关注的人的笔记
     * @param userId 谁的关注
     * @param page 页码
     * @return
     */
    @GET("/api/follows/notes")
    Observable<NoteListJson> getFollow(@Query("userId") int userId, @Query("page") int page);

    /**
     *  查询机构关注人
     * @param institutionId 机构id，默认当前机构(int)
     * @param page 页码，默认1(int)
     * @param type 1 用户 2 老师 3 机构
     * @return
     */
    @GET("/api/fans/institution")
    Observable<MyFansInfoJson> getinstitutionfans(@Query("institutionId") int institutionId
            , @Query("page") int page, @Query("type") int type);

    /**
     *  查询"我"的粉丝
     * @param options 页码，默认1(int)
     * @return
     */
    @GET("/api/fans")
    Observable<MyFansInfoJson> getMyFansList(@QueryMap Map<String, Object> options);

    /*  ------ single page ------  */
    /**
     * 查询版本信息
     * @return
     */
    @GET("/api/version")
    Observable<VersionInfoJson> checkAppVersion();

    /**
     * 下载文件
     * @param url
     * @return
     */
    @Streaming
    @GET
    Observable<ResponseBody> download(@Url String url);

    /**
     * 查询课件学科
     * @return
     */
    @GET("/api/category/subjects")
    Observable<CategoryInfoJson> getSubjects();

    /**
     * 查询课件年级
     * @return
     */
    @GET("/api/category/grades")
    Observable<CategoryInfoJson> getGrades();

    /*  ------ notes ------  */
    /**
     * 创建新笔记
     * @param body
     * @return
     */
    @POST("/api/note/media")
    Observable<CreateMedialResultJson> createMedia(@Body okhttp3.RequestBody body);

    /**
     * 获取所有笔记信息
     * @return
     */
    @GET("/api/mobile/note/{noteId}")
    Observable<NoteInfoJson> getNote(@Path("noteId") long noteId);

    /**
     * 更新笔记
     * @param noteId
     * @param noteInfo
     * @return
     */
    @PUT("/api/mobile/note/{noteId}")
    Observable<NoteInfoJson> updateNote(@Path("noteId") long noteId, @Body PostNoteInfo noteInfo);

    /**
     * 上传笔记封面
     * @param body
     * @return
     */
    @POST("/api/note/cover")
    Observable<NoteInfoJson> createMediaCover(@Body RequestBody body);

    /**
     * 上传笔记标注信息
     * @param mediaId
     * @param annotationsInfo
     * @return
     */
    @PUT("/api/note/media/{mediaId}/annotations")
    Observable<AnnotaionsInfoJson> setAnnotations(@Path("mediaId") long mediaId
            , @Body ArrayList<AnnotaionsInfoJson.AnnotaionsInfo> annotationsInfo);

    /**
     * 设置笔记
     * @param noteInfo
     * @return
     */
    @POST("/api/mobile/note")
    Observable<NoteInfoJson> setNote(@Body PostNoteInfo noteInfo);

    /**
     * 获取笔记信息
     * @return
     */
    @GET("/api/mobile/my/note")
    Observable<CourseWareInfoJson> myNotes(@Query("page") int page);

    /**
     * 获取笔记信息
     * @return
     */
    @GET("/api/notes/{noteId}")
    Observable<NoteJson> getNoteDetail(@Path("noteId") long noteId);

    /**
     * 创建新收藏夹
     * @param body
     * @return
     */
    @POST("/api/favorites")
    Observable<CreateFavoritesJson> createFavoriteDir(@Body CreateFavoriteInfo body);

    /**
     * 更新收藏夹用
     * @param dirId
     * @param body
     * @return
     */
    @PUT("/api/favorites/{favoriteId}")
    Observable<CreateFavoritesJson> updateFavoriteDir(@Path("favoriteId") int dirId
            , @Body CreateFavoriteInfo body);

    /**
     * 删除收藏夹
     * @param dirId
     * @return
     */
    @DELETE("/api/favorites/{favoriteId}")
    Observable<CreateFavoritesJson> deleteFavoriteDir(@Path("favoriteId") int dirId);

    /**
     * 收藏笔记
     * @param favoriteId
     * @param noteId
     * @return
     */
    @POST("/api/favorites/{favoriteId}/notes")
    Observable<CreateFavoritesNoteJson> favoriteNote(@Path("favoriteId") int favoriteId
            , @Query("noteId") Long noteId);

    /**
     * 取消收藏笔记
     * @param favoriteId
     * @param noteId
     * @return
     */
    @DELETE("/api/favorites/{favoriteId}/notes/{noteId}")
    Observable<DeleteFavoritesNoteJson> deleteFavoriteNote(@Path("favoriteId") int favoriteId
            , @Path("noteId") int noteId);

    /**
     * 获取收藏夹所收藏的笔记
     * @param favoriteId
     * @param page
     * @return
     */
    @GET("/api/favorites/{favoriteId}/notes")
    Observable<NoteListJson> getFavoriteNote(@Path("favoriteId") int favoriteId
            , @Query("page") int page);

    /**
     * Deletion uses the /api/note/{noteId} path, while reading and updating a note use
     * /api/mobile/note/{noteId}. The response is parsed as the same NoteInfoJson model that those
     * calls return.
     */
    @DELETE("/api/note/{noteId}")
    Observable<NoteInfoJson> deleteNote(@Path("noteId") long noteId);

    /**
     * The follow target is serialized as a JSON body from FollowUserInfo.
     */
    @POST("/api/follows")
    Observable<FollowUserJson> followUser(@Body FollowUserInfo info);

    /**
     * This call posts to the same endpoint as followUser, but it sends type and userId as query
     * parameters with no body. The server-side meaning of each type value is not defined here.
     */
    @POST("/api/follows")
    Observable<FollowUserJson> followInstitution(@Query("type") int type, @Query("userId") int userId);

    /**
     * The followed id goes in the path and the kind of target goes in the type query parameter.
     */
    @DELETE("/api/follows/{userId}")
    Observable<FollowUserJson> unFollowUser(@Path("userId") int userId, @Query("type") int type);

    /**
     * This call sends exactly the same request shape as unFollowUser. Only the type value the
     * caller passes tells a user apart from an institution.
     */
    @DELETE("/api/follows/{userId}")
    Observable<FollowUserJson> unFollowInstitution(@Path("userId") int userId, @Query("type") int type);

    /**
     * Comments are paged per note. The page number is sent as given, with no default applied on
     * the client.
     */
    @GET("/api/notes/{noteId}/comments")
    Observable<CommentListJson> getComments(@Path("noteId") long noteId, @Query("page") int page);

    /**
     * This returns the replies under one comment. It needs both the note id and the comment id in
     * the path, plus a page number for paging the replies.
     */
    @GET("/api/notes/{noteId}/comments/{commentId}")
    Observable<ReplyListJson> getCommentReply(
            @Path("noteId") long noteId,
            @Path("commentId") long commentId,
            @Query("page") int page);

    /**
     * The comment content is serialized from PostCommentInfo as the request body. The response is
     * parsed as the single created CommentJson.
     */
    @POST("/api/notes/{noteId}/comments")
    Observable<CommentJson> sendComment(@Path("noteId") long noteId, @Body PostCommentInfo info);

    /**
     * The body is a raw RequestBody, so the caller builds the content and chooses its media type
     * before calling.
     */
    @POST("/api/user/authentication")
    Observable<AuthenticationJson> authentication(@Body RequestBody body);

    /**
     * This call takes a raw RequestBody like authentication. The expected fields presumably match
     * the reasons that getReportReasons returns.
     */
    @POST("/api/reports")
    Observable<BaseResult> uploadInform(@Body RequestBody body);

    /**
     * This call takes no parameters and returns the list of reasons a report can use.
     */
    @GET("/api/reports/reasons")
    Observable<ReasonsJson> getReportReasons();

    /**
     * 查询搜索笔记列表
     * @return
     */
    @GET("/api/search")
    Observable<NoteListJson> searchNote(@Query("type") int type,
            @Query("keyword")String keyword,  @Query("page") int page,
            @Query("categoryId") long ids, @Query("mediaType") String mediaType,
                                        @Query("sort")String sort);

    /**
     * 查询搜索用户列表
     * @param keyword
     * @param page
     * @return
     */
    @GET("/api/search?type=1")
    Observable<SearchUserInfoJson> searchUser(@Query("keyword") String keyword
            , @Query("page") int page);

    /**
     * 获取更多老师和专家
     * @param keyword 搜索关键字
     * @param page 页码，默认1(int)
     * @param recommend_flag 0/1 是否老师推荐
     * @return
     */
    @GET("/api/teachers")
    Observable<MoreTeachersJson> getMoreTeachers(@Query("keyword") String keyword, @Query("is_recommend") int recommend_flag, @Query("page")  int page);

    /**
     * The chosen category ids are sent as a JSON body through PostCategoryIds. By contrast,
     * discovery passes category ids as repeated categoryId[] query parameters.
     */
    @POST("/api/user/categories")
    Observable<FollowCategoryJson> followCategories(@Body PostCategoryIds info);


    /**
     * This call takes no parameters and returns the whole category set parsed as
     * CategorysInfoJson.
     */
    @GET("/api/category")
    Observable<CategorysInfoJson> getCategory();

    /**
     * 获取热搜关键字
     * @return
     */
    @GET("/api/keywords")
    Observable<HotKeywords> getHotKeywords();

    /**
     * 获取附近的人
     * @param page 页码，默认1(int)
     * @return
     */
    @GET("/api/users/nearby")
    Observable<NearListJson> getNearByPeople(@Query("page")  int page);

    /**
     * Only the page number is sent with this request. No coordinates travel with it, and in this
     * interface only uploadLocation sends a location.
     */
    @GET("/api/users/nearby/institutions")
    Observable<InstitutionsJson> getNearByInstitutions(@Query("page")  int page);

    /**
     * 获取机构信息
     * @param userid 机构用户id
     * @return
     */
    @GET("/api/institutions/{userId}")
    Observable<Institutionresult> getinstitutioninfo(@Path("userId") int userid);

    /**
     * 获取机构笔记
     * @param userid 机构用户id
     * @param page 页码
     * @return
     */
    @GET("/api/institutions/{userId}/notes")
    Observable<NoteListJson> getinstitutionnotes(@Path("userId") int userid, @Query("page") int page);

    /**
     * 找朋友。查询推荐用户信息
     * @param page
     * @return
     */
    @GET("/api/users/recommendation")
    Observable<FindFriendsInfoJson> findFriends(@Query("page") int page);

    /**
     * Because userId is a boxed Integer, passing null makes Retrofit leave that query parameter
     * out entirely. The isTop value is always sent, since it is a primitive int.
     */
    @GET("/api/user/institution/teachers")
    Observable<InstitutionTeachersListJson> getInstitutionTeacherList(@Query("userId") Integer userId, @Query("isTop") int needfilter);

    /**
     * The path segment is the id of the institution-teacher link, not the teacher's id that
     * inviteInstitutionTeacher and topInstitutionTeacher take.
     */
    @DELETE("/api/user/institution/teachers/{institutionTeacherId}")
    Observable<InstitutionDeletTeacherJson> deletInstitutionTeacher(@Path("institutionTeacherId") int id);

    /**
     * The teacher id goes out as a query parameter on a POST, with no body.
     */
    @POST("/api/user/institution/teachers")
    Observable<InstitutionInviteTeacherJson> inviteInstitutionTeacher(@Query("teacherId") int id);

    /**
     * This call uses the same path as the invite but with PUT. It passes the teacher id as a query
     * parameter, and the response is parsed as InstitutionTopTeacherJson.
     */
    @PUT("/api/user/institution/teachers")
    Observable<InstitutionTopTeacherJson> topInstitutionTeacher(@Query("teacherId") int id);

    /**
     * The institution's application data is serialized from InstitutionApplyInfo into the PUT
     * body.
     */
    @PUT("/api/user/institution")
    Observable<InstitutionApplyFileJson> applyInstitution(@Body InstitutionApplyInfo info);

    /**
     * The caller supplies the image as a prebuilt RequestBody. The response shares the
     * InstitutionApplyFileJson model with applyInstitution and addinstitutionprofile.
     */
    @POST("/api/user/institution/avatar")
    Observable<InstitutionApplyFileJson> applyInstitutionAvatar(@Body RequestBody body);

    /**
     * This PUT takes no arguments and carries no data from the client.
     */
    @PUT("/api/user/institution/cheching")
    Observable<InstitutionChechingJson> applyInstitutioncheching();

    /**
     * The profile fields travel as a JSON body from InstitutionProfileInfo, sent to a separate
     * profile path rather than to /api/user/institution.
     */
    @PUT("/api/user/institution/profile")
    Observable<InstitutionApplyFileJson> addinstitutionprofile(@Body InstitutionProfileInfo info);


    /**
     * This PUT takes no arguments. It returns the same TeacherInfoSubmitJson model as
     * submitTeacherInfo.
     */
    @PUT("/api/user/teacher/checking")
    Observable<TeacherInfoSubmitJson> applyTeacher();

    /**
     * The certificate upload is a caller-built RequestBody. The returned model is
     * UploadTeacherCertJson.
     */
    @POST("/api/user/teacher/qualifications")
    Observable<UploadTeacherCertJson> uploadTeacherCert(@Body RequestBody body);

    /**
     * The qualification id is a long written into the path, which removes one uploaded
     * certificate.
     */
    @DELETE("/api/user/teacher/qualifications/{qualificationId}")
    Observable<DelTeacherCertJson> deleteTeacherCert(@Path("qualificationId") long certId);

    /**
     * The teacher avatar is posted to its own path, separate from the user avatar that
     * createAvatar sends to /api/user/myself/avatar.
     */
    @POST("/api/user/teacher/avatar")
    Observable<CreateTeacherAvatarJson> createTAvatar(@Body RequestBody body);

    /**
     * The teacher data is serialized from PutTeacherInfo as the body.
     */
    @PUT("/api/user/teacher")
    Observable<TeacherInfoSubmitJson> submitTeacherInfo(@Body PutTeacherInfo info);

    /**
     * 查询老师信息
     * @param teacherId 老师id
     * @return
     */
    @GET("/api/teachers/{teacherId}")
    Observable<ObtTeacherJson> getTeacherInfo(@Path("teacherId") long teacherId);

    /**
     * 获取推荐老师
     * @param page 页码，默认1(int)
     * @return
     */
    @GET("/api/teachers")
    Observable<TeacherListJson> getRecommendTeachers(@Query("is_recommend") int recomment, @Query("page") int page);

    /**
     * 阿里云上传课件
     * @param url
     * @param body
     * @return
     */
    @POST
    Observable<String> uploadFileToOSS(@Url String url, @Body RequestBody body);

    /**
     * The service name is sent as a URL-encoded query parameter on a POST with no body.
     */
    @POST("/api/user/institution/services")
    Observable<InstitutionAddServiceJson> addInstitutionSpecailService(@Query("name") String serviceName);

    /**
     * The varargs ids become repeated qualificationIds[] query parameters, one per element. For
     * example, ids 3 and 7 produce qualificationIds[]=3&qualificationIds[]=7. Calling with no ids
     * sends the request without that parameter.
     */
    @HTTP(method = "DELETE", path = "/api/user/institution/qualifications", hasBody = true)
    Observable<InstitutionDeletQualificationJson> applyInstitutiondeletqualification(@Query("qualificationIds[]") int ...ids);

    /**
     * Passing a null userId leaves the query parameter out. Any other value filters the list by
     * that user id.
     */
    @GET("/api/user/institution/services")
    Observable<InstitutionServiceListJson> getInstitutionSpecialServiceList(@Query("userId") Integer userId);

    /**
     * The service id fills the path, so each call removes a single service.
     */
    @DELETE("/api/user/institution/services/{serviceId}")
    Observable<InstitutionDeletServiceJson> deletInstitutionSpecailService(@Path("serviceId") int serviceId);

    @Multipart
    @POST("/api/user/institution/qualifications")
    Observable<InstitutionQualificationJson> applyInstitutionqualifications(@Part List<MultipartBody.Part> parts);

    /**
     * The institution id is passed as a query parameter on the DELETE, not in the path. The
     * response is parsed only as the generic BaseResult.
     */
    @DELETE("/api/teachers/institution")
    Observable<BaseResult> unBindInstitution(@Query("institutionId") int id);

}
