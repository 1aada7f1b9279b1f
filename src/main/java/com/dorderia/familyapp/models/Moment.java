/*
 * Models a moment post and also wraps the server calls around it: fetching user and child avatars,
 * deleting, liking and unliking, loading detail, and creating a moment. Each request method posts
 * a small key-value body through the inherited $ helper, reads the reply's isSuccess flag, and
 * hands either a result or an error message to the AsyncManagerListener; none of them returns a
 * value directly. Four calls hit the same detail URL and differ only in what they pull out of
 * momentDetail: the like list, the comment list, a fully built Moment, or the raw reply.
 * initMomentWithJson is the parser that fills an instance's nested lists, and reqCreateMoment
 * alone uses its own AsyncHttpClient with a JSON body.
 */
package com.dorderia.familyapp.models;

import android.text.TextUtils;

import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sn.interfaces.SNOnHttpResultListener;
import com.sn.main.SNManager;
import com.sn.models.SNHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Instances play two roles: a data holder filled from one momentDetail JSON object, and a request
 * helper whose methods never modify the instance they are called on but report only through the
 * listener.
 */
public class Moment extends BaseModel {


	 /**
	  * This and publicCommentsCount and likesCount are held as String rather than a number type,
	  * so callers must parse them before any arithmetic.
	  */
	 String counter;
	/**
	 * initMomentWithJson sets this to a CreatorInfo even when the JSON has no creatorInfo key; in
	 * that case it is an instance that fromJson never filled.
	 */
	CreatorInfo creatorInfo;
	/**
	 * Unlike creatorInfo, this is assigned only when the JSON carries a non-null cas object;
	 * otherwise it keeps its earlier value, which is null on a new instance.
	 */
	CasInfo casInfo;
	 String momentId;
	 /**
	  * initMomentWithJson assigns this inside the comment loop, so it is taken from the JSON only
	  * when the moment has at least one comment.
	  */
	 String classId;
	/**
	 * This and the other JSONArray fields hold the server's arrays as parsed, and
	 * initMomentWithJson replaces each one only when its key is present and not null.
	 */
	JSONArray classIdArr;
	 String className;
	JSONArray classNameArr;
	JSONArray childIdArr;
	JSONArray paChildIdArr;
	String HomeEducation;
	JSONArray providerNameArr;
	JSONArray logoArr;
	 String creatorId;
	 String momentType;
	JSONArray pictureURLArr;
	JSONArray pictureThumbnailURLArr;
	 String videoURL;
	 String status;
	 String videoThumbnailURL;
	 String audioAnnotationURL;
	 String momentCaption;
	 String momentCaptionExcerpt;
	 String publishedTime;
	 String publicCommentsCount;
	 String likesCount;
	 String skillIds;
	 String source;
	 String parentMomentId;
	 String approver;
	 String sharers;
	public boolean isTranslate;/*是否已经翻译*/
	public String translateString;/*翻译后的文本内容*/
	/**
	 * Both lists are replaced together near the end of initMomentWithJson; if parsing throws
	 * before that point, they keep their previous values.
	 */
	List<Comment> momentCommentList;
	 List<Like> momentLikeList;
	 
	 /**
	  * Public, and filled by initMomentWithJson only when momentTags is present, with one
	  * MomentTag per array element in array order.
	  */
	 public List<MomentTag> momentTags;
	/**
	 * The manager goes to the superclass constructor; the $ used throughout the request and parse
	 * methods is inherited rather than declared here.
	 */
	public Moment (SNManager $) {
		super($);
	}


	/**
	 * A plain factory equal to calling the constructor; each call returns a new instance and
	 * nothing is cached.
	 */
	public static Moment instance(SNManager $) {
		return new Moment($);
		
	}
	/**
	 * Asks for one user's picture and, on success, passes only the pictureUrl string to the
	 * listener; CustomerId is always sent as the fixed string "0" next to the requested user id.
	 */
	public void  reqUserAvatar(String userId,final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("CustomerId", "0");
		bodys.put("RequestUserId", userId);

		// Every request in this class expects the same reply shape: a JSON object with a boolean
		// isSuccess, plus errMsg when it is false; transport failures pass the raw response text
		// on as the error.
		$.post(AppConfig.getUserImageUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {
				try {
					// A reply that lacks isSuccess or pictureUrl makes the getter throw, and the
					// catch below reports that through callBackError instead of letting it escape
					// the network callback.
					JSONObject r = $.util.jsonParse(response);
					if (r.getBoolean("isSuccess")) {
						/*
						{
						    "isSuccess": true,
						    "errMsg": "some error message",
						    "pictureUrl": "http://img.example/b.jpg"
						}
						* */
						callBackSuccess(listener,r.getString("pictureUrl"));//数据详情

					} else {
						callBackError(listener,r.getString("errMsg"));
					}
				} catch (Exception e) {
					// getLocalizedMessage may return null, so the listener can receive an error
					// that has no text.
					callBackError(listener,e.getLocalizedMessage());
				}



			}

			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});

	}
	/**
	 * Follows the same pattern as reqUserAvatar but is keyed by PaChildId alone, with no
	 * CustomerId; the listener gets the child's pictureUrl.
	 */
	public void  reqChildAvatar(String paChildId,final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("PaChildId", paChildId);
		$.post(AppConfig.getChildImageUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {

				try {
					JSONObject r = $.util.jsonParse(response);
					if (r.getBoolean("isSuccess")) {
						callBackSuccess(listener, r.getString("pictureUrl"));//数据详情

					} else {
						callBackError(listener, r.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener, e.getLocalizedMessage());
				}

			}

			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}
	/*删除动态*/
	public void  deleteMoment(String deleteMomentId,final AsyncManagerListener listener) {
		// Success carries no payload, so the listener learns only that the server accepted the
		// delete for the given MomentId.
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("MomentId",deleteMomentId);

	 	$.post(AppConfig.getDeleteMomentUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {

					try {
						JSONObject r = $.util.jsonParse(response);
						if (r.getBoolean("isSuccess")) {

							callBackSuccess(listener);

						} else {
							callBackError(listener, r.getString("errMsg"));
						}
					} catch (Exception e) {
						callBackError(listener, e.getLocalizedMessage());
					}

			}

			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});

	}
	/**
	 * 发表 Like
	 * @param mid
	 */
	public void  likeMoment(String mid,final AsyncManagerListener listener) {
		// Success carries no payload, so this call returns no id for the new like.
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("MomentId", mid);
		$.post(AppConfig.getCreateLikeUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {

					try {
						JSONObject r = $.util.jsonParse(response);
						if (r.getBoolean("isSuccess")) {
							callBackSuccess(listener);

						} else {
							callBackError(listener,r.getString("errMsg"));
						}
					} catch (Exception e) {
						callBackError(listener,e.getLocalizedMessage());
					}
			}
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}

	/**
	 * 取消 Like
	 * @param momentLikeId
	 */
	public void  unLikeMoment(String momentLikeId,final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<>();
		// The server expects the like's own id under MomentLikeId, not a moment id as in
		// likeMoment.
		bodys.put("MomentLikeId", momentLikeId);


		// Posts to the delete-like endpoint; as with likeMoment, success carries no data.
		$.post(AppConfig.getDeleteLikeUrl(), getPostBody(bodys), getAcceptJsonHeader(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {
					try {
						JSONObject r = $.util.jsonParse(response);
						if (r.getBoolean("isSuccess")) {
							callBackSuccess(listener);

						} else {
							callBackError(listener,r.getString("errMsg"));
						}
					} catch (Exception e) {
						callBackError(listener,e.getLocalizedMessage());
					}

			}
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}
	/*
	* 选取详情
	* */
	public void  reqMomentDetail(String mid,final AsyncManagerListener listener) {
		// Although it fetches the whole detail, this reports only the parsed like list, delivered
		// through callBackSuccessResult.
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("MomentId", mid);


		// The detail calls send getAcceptUTFHeader2 instead of the JSON-accept header that the
		// avatar, delete and like calls use.
		$.post(AppConfig.getMomentDetailUrl(), getPostBody(bodys), getAcceptUTFHeader2(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {

				try {
					JSONObject r = $.util.jsonParse(response);
					if (r.getBoolean("isSuccess")) {
						JSONObject data = r.getJSONObject("momentDetail");//数据详情
						// 解析出Like详情

						if ($.util.jsonNotIsNullOrNoHas(data,"momentLikeList")){
							JSONArray LikeArray = data.getJSONArray("momentLikeList");
							List<Like> likeList = new ArrayList<>();
							for (int k = 0; k < LikeArray.length(); k++) {
								JSONObject LikeDic = (JSONObject) LikeArray.get(k);
								Like like = new Like($);
								// The student id checked next comes from the like's own parsed
								// fields, so fromJson must run before the branch.
								like.fromJson(LikeDic);
								// 用户与member相互匹配
								if ($.util.strIsNullOrEmpty(like.getStudentId())) {
									// 说明是用户
									User user = new User($);
									user.fromJson(LikeDic.getJSONObject("userModel"));
									like.setUserModel(user);
								}else{
									// 说明是Student
									Member member = new Member($);
									member.fromJson(LikeDic.getJSONObject("memberModel"));
									like.setMemberModel(member);
								}
								likeList.add(like);
							}
							callBackSuccessResult(listener,likeList);
						}
						else {
							callBackError(listener,"Data Error");
						}
					} else {
						callBackError(listener,r.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener,e.getLocalizedMessage());
				}


			}
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}
	/**
	 * Builds a fresh Moment from momentDetail and passes it to the listener; the instance this is
	 * called on is left unchanged.
	 */
	public void  reqNotifyMomentDetail(String mid,final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("MomentId", mid);

		$.post(AppConfig.getMomentDetailUrl(), getPostBody(bodys), getAcceptUTFHeader2(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {

				try {
					JSONObject r = $.util.jsonParse(response);
					if (r.getBoolean("isSuccess")) {
						JSONObject data = r.getJSONObject("momentDetail");//数据详情

						Moment moment = new Moment($);
						// initMomentWithJson catches its own exceptions, so a partly parsed moment
						// is still delivered here as a success.
						moment.initMomentWithJson(data);
						callBackSuccessResult(listener,moment);
					} else {
						callBackError(listener,r.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener,e.getLocalizedMessage());
				}


			}
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}

	/**
	 * Checks that the reply succeeded and contains momentDetail, then passes the entire unparsed
	 * response string, not the detail object, to the listener.
	 */
	public void  getMomentInfo(String mid,final AsyncManagerListener listener) {
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("MomentId", mid);
        $.post(AppConfig.getMomentDetailUrl(), getPostBody(bodys), getAcceptUTFHeader2(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {


				try {
					JSONObject r = $.util.jsonParse(response);
					if (r.getBoolean("isSuccess")) {
						// The value is read only for this check: getJSONObject throws when
						// momentDetail is missing, which turns the reply into an error.
						JSONObject data = r.getJSONObject("momentDetail");//数据详情
						callBackSuccess(listener,response);
					} else {
						callBackError(listener,r.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener,e.getLocalizedMessage());
				}


			}
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}
	/*
* 请求动态详细的信息 Comment
* */
	public void  reqMomentCommentDetail(String mid,final AsyncManagerListener listener) {
		// Reports the parsed comment list; each comment carries its author model and, when the
		// server sent one, an attached reply.
		HashMap<String, String> bodys = new HashMap<>();
		bodys.put("MomentId", mid);

		$.post(AppConfig.getMomentDetailUrl(), getPostBody(bodys), getAcceptUTFHeader2(), new SNOnHttpResultListener() {
			@Override
			public void onSuccess(int statusCode, ArrayList<SNHeader> headers, String response) {

				try {
					JSONObject r = $.util.jsonParse(response);
					if (r.getBoolean("isSuccess")) {
						JSONObject data = r.getJSONObject("momentDetail");//数据详情

						Moment _moment = new Moment($);
						_moment.initMomentWithJson(data);

						// 解析出Comment列表

					if ($.util.jsonNotIsNullOrNoHas(data,"momentCommentList")){
						JSONArray CommentArray = data.getJSONArray("momentCommentList");
						List<Comment> commentList = new ArrayList<>();
						for (int j = 0; j < CommentArray.length(); j++) {
							JSONObject commentDic = (JSONObject) CommentArray.get(j);

							Comment comment = new Comment($);
							comment.fromJson(commentDic);

							// 用户与member相互匹配
							if ($.util.strIsNullOrEmpty(comment.getStudentId())) {
								// 说明是用户
								User user = new User($);
								user.fromJson(commentDic.getJSONObject("userModel"));
								comment.setUserModel(user);
							}else{
								// 说明是Student
								Member member = new Member($);
								member.fromJson(commentDic.getJSONObject("memberModel"));
								comment.setMemberModel(member);
							}
							//解析回复对象
							if ( $.util.jsonNotIsNullOrNoHas(commentDic,"replyComment")){

								JSONObject replyDic = commentDic.getJSONObject("replyComment");
								ReplyComment replyComment  = new ReplyComment($);
								replyComment.fromJson(replyDic);
								// 用户与member相互匹配
								if ($.util.strIsNullOrEmpty(replyComment.getStudentId())) {
									// 说明是用户
									User replyUser = new User($);
									replyUser.fromJson(replyDic.getJSONObject("userModel"));
									replyComment.setUserModel(replyUser);
								}else{
									// 说明是Student
									Member replymember = new Member($);
									replymember.fromJson(replyDic.getJSONObject("memberModel"));
									replyComment.setMemberModel(replymember);
								}
								comment.setReplyComment(replyComment);
							}
							commentList.add(comment);
						}
						callBackSuccessResult(listener,commentList);
					}
					else {
						callBackError(listener,"Data Error");
					}
					} else {
						callBackError(listener,r.getString("errMsg"));
					}
				} catch (Exception e) {
					callBackError(listener,e.getLocalizedMessage());
				}
			}
			@Override
			public void onFailure(int statusCode, ArrayList<SNHeader> headers, String response) {
				callBackError(listener,response);
			}
		});
	}
	/*自定义解析模型*/
	public void initMomentWithJson(JSONObject dic)
	{
		// Fills this instance from one momentDetail object: scalar fields through fromJson, then
		// tags, creator, cas, comments, likes and the JSON arrays. The whole body shares one try,
		// and the catch only prints the stack trace, so a failure midway leaves the earlier steps
		// applied and skips the later ones without telling the caller.
		try {
			this.fromJson(dic);
			if ($.util.jsonNotIsNullOrNoHas(dic,"momentTags")) {
				JSONArray tagArray = dic.getJSONArray("momentTags");
				List<MomentTag> tags = new ArrayList<>();
				for (int t = 0; t < tagArray.length(); t++) {
					MomentTag tag = new MomentTag($);
					tag.fromJson(tagArray.getJSONObject(t));
					tags.add(tag);
				}
				this.momentTags = tags;
			}
			// Created before the key check so that comments can read its user id even when
			// creatorInfo is absent, in which case that id comes from an instance fromJson never
			// filled.
			CreatorInfo creator = new CreatorInfo($);
			if ($.util.jsonNotIsNullOrNoHas(dic,"creatorInfo")){
				creator.fromJson(dic.getJSONObject("creatorInfo"));

			}

			CasInfo casInfo = new CasInfo($);
			if ($.util.jsonNotIsNullOrNoHas(dic,"cas")){
				casInfo.fromJson(dic.getJSONObject("cas"));
				this.setCasInfo(casInfo);

			}

			// Unlike likes, comments are required: getJSONArray throws when momentCommentList is
			// absent, which jumps to the catch before creatorInfo, the comment and like lists and
			// the arrays below are set.
			JSONArray CommentArray = dic.getJSONArray("momentCommentList");
			List<Comment> commentList = new ArrayList<>();
			for (int j = 0; j < CommentArray.length(); j++) {
				JSONObject commentDic = (JSONObject) CommentArray.get(j);

				Comment comment = new Comment($);
				comment.fromJson(commentDic);
				// Every comment is stamped with the moment creator's user id, taken from the
				// CreatorInfo built above.
				comment.setCreatorUserId(creator.getUerId());
				///备注CreatorUserId需要通过获取CreatorInfo节点内容来获得/
				if ($.util.jsonNotIsNullOrNoHas(dic,"classIdArr")) {
					JSONArray cidArr = dic.getJSONArray("classIdArr");

					comment.setClassIdArr(cidArr);
				}
				// Runs once per comment with the same value; getString throws if classId is
				// missing, which aborts the parse, and with zero comments classId is never read
				// here at all.
				this.setClassId(dic.getString("classId"));

				// 用户与member相互匹配
				if ($.util.strIsNullOrEmpty(comment.getStudentId())) {
					// 说明是用户
					User user = new User($);
					user.fromJson(commentDic.getJSONObject("userModel"));
					comment.setUserModel(user);
				}else{
					// 说明是Student
					Member member = new Member($);
					member.fromJson(commentDic.getJSONObject("memberModel"));
					comment.setMemberModel(member);
				}
				//解析回复对象
				if ($.util.jsonNotIsNullOrNoHas(commentDic,"replyComment")){
					JSONObject replyDic = commentDic.getJSONObject("replyComment");
					ReplyComment replyComment  = new ReplyComment($);
					replyComment.fromJson(replyDic);
					// 用户与member相互匹配
					if ($.util.strIsNullOrEmpty(replyComment.getStudentId())) {
						// 说明是用户
						User replyUser = new User($);
						replyUser.fromJson(replyDic.getJSONObject("userModel"));
						replyComment.setUserModel(replyUser);
					}else{
						// 说明是Student
						Member replymember = new Member($);
						replymember.fromJson(replyDic.getJSONObject("memberModel"));
						replyComment.setMemberModel(replymember);
					}
					comment.setReplyComment(replyComment);
				}
				commentList.add(comment);
			}

			// Likes are optional here: a missing or null list becomes an empty JSONArray, so the
			// loop runs zero times and an empty list is stored.
			JSONArray LikeArray = $.util.jsonNotIsNullOrNoHas(dic,"momentLikeList") ? dic.getJSONArray("momentLikeList") : new JSONArray();
			List<Like> likeList = new ArrayList<>();
			for (int k = 0; k < LikeArray.length(); k++) {
				JSONObject LikeDic = (JSONObject) LikeArray.get(k);
				Like like = new Like($);
				like.fromJson(LikeDic);

				// 用户与member相互匹配
				if ($.util.strIsNullOrEmpty(like.getStudentId())) {
					// 说明是用户
					User user = new User($);
					user.fromJson(LikeDic.getJSONObject("userModel"));
					like.setUserModel(user);
				}else{
					// 说明是Student
					Member member = new Member($);
					member.fromJson(LikeDic.getJSONObject("memberModel"));
					like.setMemberModel(member);
				}
				likeList.add(like);
			}
			// These three setters run only after every comment and like has parsed without error,
			// so a single call never leaves a new comment list beside an old like list.
			this.setCreatorInfo(creator);
			this.setMomentCommentList(commentList);
			this.setMomentLikeList(likeList);
			// Each array below is replaced only when its key is present and non-null; an absent
			// key leaves whatever value this instance already held.
			if ($.util.jsonNotIsNullOrNoHas(dic,"paChildIdArr")) {

				this.setPaChildIdArr(dic.getJSONArray("paChildIdArr"));
			}
			if ($.util.jsonNotIsNullOrNoHas(dic,"childIdArr")) {
				this.setChildIdArr(dic.getJSONArray("childIdArr"));
			}

			if ($.util.jsonNotIsNullOrNoHas(dic,"pictureURLArr")) {
				this.setPictureURLArr(dic.getJSONArray("pictureURLArr"));

			}
			if ($.util.jsonNotIsNullOrNoHas(dic,"providerNameArr")) {
				this.setProviderNameArr(dic.getJSONArray("providerNameArr"));

			}
			if ($.util.jsonNotIsNullOrNoHas(dic,"logoArr")) {
				this.setLogoArr(dic.getJSONArray("logoArr"));

			}
			if ($.util.jsonNotIsNullOrNoHas(dic,"pictureThumbnailURLArr")) {
				this.setPictureThumbnailURLArr(dic.getJSONArray("pictureThumbnailURLArr"));

			}
			if ($.util.jsonNotIsNullOrNoHas(dic,"classNameArr")) {
				this.setClassNameArr(dic.getJSONArray("classNameArr"));

			}
			if ($.util.jsonNotIsNullOrNoHas(dic,"classIdArr")) {
				this.setClassIdArr(dic.getJSONArray("classIdArr"));
			}
		}catch (Exception e){
			e.printStackTrace();
		}

	}
	/**
	 * Creates a moment from the caller's map: note, childIds, classIds, media URLs chosen by type,
	 * and optional masterid and msgid. It uses its own AsyncHttpClient with a JSON string body
	 * instead of $.post, and on success reports no data.
	 */
	public void reqCreateMoment(HashMap<String, String> momentDict, final String type, final AsyncManagerListener listener) {
		// The flag is the library's fixNoHttpResponseException switch and is left off; 80 and 443
		// are the http and https ports.
		AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
		// Sets a timeout of 60000 ms, that is 60 seconds, for this client only; requests made
		// through $ are not affected.
		client.setTimeout(60000);

		JSONObject bodyObject = new JSONObject();
		JSONObject jsonObject = new JSONObject();
		StringEntity jsonModel;

		try {
			jsonObject.put ("momentCaption", momentDict.get("note"));
			jsonObject.put ("childIds", momentDict.get("childIds"));
			jsonObject.put ("classIds", momentDict.get("classIds"));
			// familyIds is always sent as an empty string.
			jsonObject.put ("familyIds", "");
			// creatorId comes from MeInfoModel's current info, not from the map; if
			// getCurrentMeInfo returned null, the resulting exception would land in the catch
			// below and report an error with no message.
			jsonObject.put ("creatorId", MeInfoModel.instance($).getCurrentMeInfo().getUserId());
			// The type defaults to photo and only the video branch overwrites it, so a type of,
			// say, "audio" posts a photo moment with no media URLs.
			jsonObject.put ("momentType", "photo");
			if (type.equals("photo")) {
				jsonObject.put ("pictureURLs", momentDict.get("pictureURLs"));
				jsonObject.put ("pictureThumbnailURLs", momentDict.get("pictureThumbnailURLs"));
			} else if (type.equals("video")) {
				// The video keys are sent as VideoThumbnailURL and VideoURL, while the map is read
				// with the lowercase keys videoThumbnailURL and videoURL.
				jsonObject.put ("VideoThumbnailURL", momentDict.get("videoThumbnailURL"));
				jsonObject.put ("VideoURL", momentDict.get("videoURL"));
				jsonObject.put ("momentType", "video");
			}

			// masterid and msgid are sent only when non-empty, so both null and "" leave the key
			// out of the body.
			if (!TextUtils.isEmpty(momentDict.get("masterid")))
			{
				jsonObject.put ("masterid", momentDict.get("masterid"));
			}

			if (!TextUtils.isEmpty(momentDict.get("msgid")))
			{
				jsonObject.put ("msgid", momentDict.get("msgid"));
			}


			// The fields are nested under model, and the object returned by getPostBodyJsonObject
			// is what gets serialized as UTF-8.
			bodyObject.put("model", jsonObject);
			bodyObject = getPostBodyJsonObject(bodyObject);
			jsonModel = new StringEntity(bodyObject.toString(), "UTF-8");
		} catch (Exception e1) {
			// A failure while building the body reports an error with no message and returns
			// before any request is sent.
			callBackError(listener);
			return;
		}



		// Posted with $.getContext() and an application/json content type; the handler below
		// decodes the bytes as UTF-8 before reading isSuccess.
		client.post($.getContext(), AppConfig.getCreateMomentUrl(), jsonModel, "application/json", new AsyncHttpResponseHandler()
        {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
			{
				// A success callback with a null body is still reported to the listener as an
				// error with no message.
				if (responseBody != null)
				{
					String r = null;
					try {
						r = new String(responseBody, "UTF-8");
						JSONObject jsonresult =$.util.jsonParse(r);
						if(jsonresult.getBoolean("isSuccess")) {
							callBackSuccess(listener);
						} else {
							String errMsg = jsonresult.getString("errMsg");
							callBackError(listener, errMsg);
						}

					} catch (Exception e) {
						e.printStackTrace();
						callBackError(listener, e.getMessage());
					}
				}
				else
				{
					callBackError(listener);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
			{
				// Passes the throwable's message, which is null when the throwable carries none.
				callBackError(listener ,error.getMessage());
			}
		});
	}

	public CreatorInfo getCreatorInfo() {
		return creatorInfo;
	}

	public void setCreatorInfo(CreatorInfo CreatorInfo) {
		this.creatorInfo = CreatorInfo;
	}
	public CasInfo getCasInfo() {
		return casInfo;
	}

	public void setCasInfo(CasInfo casInfo) {
		this.casInfo = casInfo;
	}
	public String getMomentId() {
		return momentId;
	}

	public void setMomentId(String MomentId) {
		this.momentId = MomentId;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String ClassId) {
		this.classId = ClassId;
	}


	public JSONArray getClassIdArr() {
		return classIdArr;
	}

	public void setClassIdArr(JSONArray ClassIdArr) {
		this.classIdArr = ClassIdArr;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String ClassName) {
		this.className = ClassName;
	}

	public JSONArray getClassNameArr() {
		return classNameArr;
	}

	public void setClassNameArr(JSONArray ClassNameArr) {
		this.classNameArr = ClassNameArr;
	}

	public JSONArray getChildIdArr() {
		return childIdArr;
	}

	public void setChildIdArr(JSONArray ChildIdArr) {
		this.childIdArr = ChildIdArr;
	}

	public JSONArray getPaChildIdArr() {
		return paChildIdArr;
	}

	public void setPaChildIdArr(JSONArray PaChildIdArr) {
		this.paChildIdArr = PaChildIdArr;
	}

	public String getCreatorId() {
		return creatorId;
	}

	public void setCreatorId(String CreatorId) {
		this.creatorId = CreatorId;
	}

	public String getMomentType() {
		return momentType;
	}

	public void setMomentType(String MomentType) {
		this.momentType = MomentType;
	}

	public JSONArray getPictureURLArr() {
		return pictureURLArr;
	}

	public void setPictureURLArr(JSONArray PictureURLArr) {
		this.pictureURLArr = PictureURLArr;
	}

	public JSONArray getProviderNameArr() {
		return providerNameArr;
	}

	public void setProviderNameArr(JSONArray providerNameArr) {
		this.providerNameArr = providerNameArr;
	}

	public JSONArray getLogoArr() {
		return logoArr;
	}

	public void setLogoArr(JSONArray logoArr) {
		this.logoArr = logoArr;
	}

	public JSONArray getPictureThumbnailURLArr() {
		return pictureThumbnailURLArr;
	}

	public void setPictureThumbnailURLArr(JSONArray PictureThumbnailURLArr) {
		this.pictureThumbnailURLArr = PictureThumbnailURLArr;
	}

	public String getVideoURL() {
		return videoURL;
	}

	public void setVideoURL(String VideoURL) {
		this.videoURL = VideoURL;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String Status) {
		this.status = Status;
	}

	public String getVideoThumbnailURL() {
		return videoThumbnailURL;
	}

	public void setVideoThumbnailURL(String VideoThumbnailURL) {
		this.videoThumbnailURL = VideoThumbnailURL;
	}

	public String getAudioAnnotationURL() {
		return audioAnnotationURL;
	}

	public void setAudioAnnotationURL(String AudioAnnotationURL) {
		this.audioAnnotationURL = AudioAnnotationURL;
	}

	public String getMomentCaption() {
		return momentCaption;
	}

	public void setMomentCaption(String MomentCaption) {
		this.momentCaption = MomentCaption;
	}

	public String getPublishedTime() {
		return publishedTime;
	}

	public void setPublishedTime(String PublishedTime) {
		this.publishedTime = PublishedTime;
	}

	public String getCounter() {
		return counter;
	}

	public void setCounter(String Counter) {
		this.counter = Counter;
	}

	public String getPublicCommentsCount() {
		return publicCommentsCount;
	}

	public void setPublicCommentsCount(String PublicCommentsCount) {
		this.publicCommentsCount = PublicCommentsCount;
	}

	public String getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(String LikesCount) {
		this.likesCount = LikesCount;
	}

	public String getSkillIds() {
		return skillIds;
	}

	public void setSkillIds(String SkillIds) {
		this.skillIds = SkillIds;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String Source) {
		this.source = Source;
	}

	public String getParentMomentId() {
		return parentMomentId;
	}

	public void setParentMomentId(String ParentMomentId) {
		this.parentMomentId = ParentMomentId;
	}

	public String getApprover() {
		return approver;
	}

	public void setApprover(String Approver) {
		this.approver = Approver;
	}

	public String getSharers() {
		return sharers;
	}

	public void setSharers(String Sharers) {
		this.sharers = Sharers;
	}

	public List<Comment> getMomentCommentList() {
		return momentCommentList;
	}

	public void setMomentCommentList(List<Comment> MomentCommentList) {
		this.momentCommentList = MomentCommentList;
	}

	public List<Like> getMomentLikeList() {
		return momentLikeList;
	}

	public void setMomentLikeList(List<Like> MomentLikeList) {
		this.momentLikeList = MomentLikeList;
	}
	/**
	 * HomeEducation has a getter here but no setter.
	 */
	public String getHomeEducation() {
		return HomeEducation;
	}
	/**
	 * Returns momentCaptionExcerpt; no getter is named after the field itself.
	 */
	public String getMomentCaptionExcerptJson() {
		return momentCaptionExcerpt;
	}
}
