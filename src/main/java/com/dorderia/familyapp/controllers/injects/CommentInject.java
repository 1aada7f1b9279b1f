/*
 * Binds one moment comment to a list row, showing it either as colored HTML text with an optional
 * translation panel or as a playable voice clip. onInjectUI first unwraps a JSON-wrapped comment
 * body. It then wires three handlers: a tap that opens a delete sheet for the user's own comment
 * and a reply dialog otherwise, a long press that offers translate or untranslate on text
 * comments, and the audio button. Translation results are written back onto the Comment through
 * isTranslate and translateString, so a later bind restores the panel. Playback state (player,
 * audioImageView, animationDrawable) is kept per row and registered with PlayerUtils, which holds
 * a current player and comment id.
 */
package com.dorderia.familyapp.controllers.injects;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorderia.familyapp.MainApplication;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.cores.utils.PermissonUtils;
import com.dorderia.familyapp.cores.utils.PlayerUtils;
import com.dorderia.familyapp.dialogs.ReplyDialog;
import com.dorderia.familyapp.dialogs.TranslateDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.Comment;
import com.dorderia.familyapp.models.MeInfoModel;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.models.ReplyComment;
import com.dorderia.familyapp.models.UserModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNOnClickListener;
import com.sn.interfaces.SNOnLongClickListener;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.utils.CommonUtil;
import com.utils.EmojiFilter;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommentInject extends BaseInject {
	/**
	 * Per-row player, created by initMediaplayer on an audio tap and set back to null when
	 * preparation fails.
	 */
	private MediaPlayer player;
	private AnimationDrawable animationDrawable;
	private ImageView audioImageView;
	private TextView commentView;
	private TextView nameView;

	@SNInjectElement(id = R.id.commentText)
	SNElement commentText;

	@SNInjectElement(id = R.id.nameTextView)
	SNElement nameTextView;

	@SNInjectElement(id = R.id.tv_moment_des_translate)
	SNElement mDesTranslate;

	@SNInjectElement(id = R.id.rl_translate)
	SNElement mTranslateLayout;

	Boolean isInitMediaPlayer = false;

	@SNInjectElement(id = R.id.commentMainView)
	SNElement commentMainView;

	@SNInjectElement(id = R.id.audio_anim)
	SNElement audio_anim;

	@SNInjectElement(id = R.id.audio_layout)
	SNElement audio_layout;

	public CommentInject(SNElement view) {
		super(view);
	}

	/**
	 * True when the UTF-16 code unit lies between 0x4E00 and 0x9FA5 inclusive; anything outside
	 * that range, surrogate halves included, gives false.
	 */
	public boolean isChinese(char c) {
		return c >= 0x4E00 && c <= 0x9FA5;// 根据字节码判断
	}

	/**
	 * Stops at the first char that isChinese accepts; null or empty input yields false. For
	 * example "ab中" returns true on its third char.
	 */
	public boolean isHaveChinese(String str) {
		boolean flag = false;
		if (str != null) {
			for (char c : str.toCharArray()) {
				if (isChinese(c)) {
					flag = true;
					break;
				}
			}
		}

		return flag;
	}

	/**
	 * True if any single character anywhere in des matches the character class, so "123" gives
	 * false and "a1" gives true; the pattern is compiled again on each call.
	 */
	public static boolean isHaveEn(String des) {
		String regEx = "[a-zA-z]"; // 定义正则表达式
		Pattern p = Pattern.compile(regEx); // 实例化Pattern
		Matcher m = p.matcher(des); // 实例化Matcher，
		return m.find(); // 配制对象调用find方法在目标字符串中查找pattern对象
	}

	@Override
	public void onInjectUI() {
		super.onInjectUI();
		// Kept in fields because the translation dialog anchors on the comment TextView and the
		// audio branch writes the name line into nameView.
		commentView = this.commentText.toView(TextView.class);
		nameView = this.nameTextView.toView(TextView.class);
		final Comment comment = this.getData(Comment.class);
		try {
			// When all four markers appear, the comment is treated as a JSON envelope whose
			// "content" field is itself a JSON string. It is parsed twice to reach the inner
			// Content text. A null along that path, or text that is not such JSON, is caught so
			// the raw string is kept.
			if (comment.getComment().contains("content") && comment.getComment().contains("Content")
					&& comment.getComment().contains("Media") && comment.getComment().contains("picture"))
				comment.setComment(new Gson().fromJson(new Gson().fromJson(comment.getComment(), CommentContent.class).content, CommentContent.Content.class).Content);
		} catch(NullPointerException | JsonParseException e) {
			e.printStackTrace();
		}

		final String name = comment.getName();
		// The owner of the comment, meaning its user id equals the current user's, gets the bottom
		// delete sheet; anyone else needs reply permission and then gets a reply dialog addressed
		// to this comment's author.
		this.commentMainView.click(new SNOnClickListener() {
			@Override
			public void onClick(SNElement snElement) {

				if (comment.getUerId()
						.equals(MeInfoModel.instance($).getCurrentMeInfo().getUserId())) {
					setDialog(comment.getMomentCommentId(), comment.getMomentId());
				} else {
					// 回复评论的权限
					if (!PermissonUtils.isUserCanReplyComment(comment)) {
						$.toast($.getContext().getString(R.string.permission_comment),
								1);
						return;
					}

					ReplyDialog replyDialog = new ReplyDialog($.getContext());
					replyDialog.setMomentId(comment.getMomentId(), comment.getMomentCommentId(),
							name);
					replyDialog.show();
				}
			}
		});

		// Acts only on text comments. The emoji-decoded, emoji-stripped text is offered for
		// translation when it holds script foreign to the cached UI language: Chinese chars when
		// the UI is not Chinese, Latin letters when it is. Returning true consumes the press
		// either way.
		this.commentMainView.longClicked(new SNOnLongClickListener() {
			@Override
			public boolean onLonbgClick(final SNElement snElement) {
				// 判断是否是语音消息

				if (!$.util.strIsNotNullOrEmpty(comment.getAudioCommentURL())) {
					String des = CommonUtil.unicodeEmojiToString(comment.getComment());
					if (EmojiFilter.containsEmoji(des)) {
						des = EmojiFilter.filterEmoji(des);
					}
					final String finalDes = des;

					// cache is also captured by the result callback below to pick the language of
					// the failure message.
					Cache cache = Cache.instance($).getCurrentCache();
					boolean isHaveWord = false;
					// 判断语言  并且显示按钮
					if (!cache.isChinese()) {
						if (isHaveChinese(finalDes)) {
							isHaveWord = true;// 有字
						}
					} else {
						if (isHaveEn(finalDes)) {

							isHaveWord = true;// 有字
						}
					}
					if (isHaveWord) {
						// The label follows the panel's current visibility, so the same long press
						// either translates or hides the translation.
						final TranslateDialog translateDialog = (TranslateDialog) new TranslateDialog($.getContext()).setClickedView(commentView).setOffsetY(20);

						if (mTranslateLayout.visible() != $.VISIBLE) {
							translateDialog.setText($.resources().getString(R.string.translate));
						} else {
							translateDialog.setText($.resources().getString(R.string.untranslate));
						}

						translateDialog.setClickListener(new TranslateDialog.OnClickCustomButtonListener() {
							@Override
							public void onClick() {
								translateDialog.dismiss();
								// Visibility is checked again at click time; the panel is shown
								// before the request is sent so the result has a place to appear.
								if (mTranslateLayout.visible() != $.VISIBLE) {
									//翻译结果显示
									mTranslateLayout.visible($.VISIBLE);

									// 请求翻译
									MainApplication.getApplication().getTranslator()
											.lookup(Html
													.fromHtml(String.format("<font color=\"#000000\">%s</font>", finalDes))
													.toString(), "requestId", new TranslateListener() {
												@Override
												public void onError(TranslateErrorCode translateErrorCode,
																	String requestId) {
													$.toast(translateErrorCode.toString(), 1000);
												}

												@Override
												public void onResult(final Translate result, String query, String requestId) {
													// The result is handled on the UI thread before any
													// view or the Comment is touched.
													$.getActivity().runOnUiThread(new Runnable() {
														public void run() {
															// Only the first translation is shown; an empty list
															// marks the comment untranslated and shows a failure
															// message in the UI language.
															if (result.getTranslations().size() > 0) {
																comment.isTranslate = true;

																mDesTranslate
																		.text(result.getTranslations().get(0).toString());

															} else {

																comment.isTranslate = false;
																mDesTranslate.text(!cache.isChinese() ? "Translation of failure" : "翻译失败");
															}
															// The shown text, success or failure, is saved on
															// the Comment before notifyUpdateUI, so a later bind
															// with isTranslate true puts the same text back.
															comment.translateString = mDesTranslate.text();
															notifyUpdateUI();
														}

													});

												}

												@Override
												public void onResult(List<Translate> results, List<String> queries, List<TranslateErrorCode> translateErrorCodes, String requestId) {

												}
											});
								} else {
									// Hiding also clears isTranslate so the next bind keeps the
									// panel hidden; translateString is left as it was.
									comment.isTranslate = false;
									mTranslateLayout.visible($.GONE);
								}
							}
						});
						translateDialog.show();

					}

				}

				return true;
			}
		});

		// Voice comment: the text and translation views are hidden, and only the name line sits
		// beside the audio control.
		if (this.$.util.strIsNotNullOrEmpty(comment.getAudioCommentURL())) {
			this.commentText.visible($.GONE);
			this.audio_layout.visible($.VISIBLE);
			this.mTranslateLayout.visible($.GONE);

			String commentStr = "";
			audioImageView = this.audio_anim.toView(ImageView.class);
			// Without a reply target the name line is just "name: " in purple.
			commentStr = String.format("<font color=\"#8156B3\">%s</font>", name + ": ");

			ReplyComment replyComment = comment.getReplyComment();
			if (replyComment != null) {
				String replyName = replyComment.getName();

				// With a reply target it reads "name <reply word> replyName: ", with both names in
				// purple and the linking word in black.
				commentStr = String.format(
						"<font color=\"#8156B3\">%s</font><font color=\"#000000\">%s</font><font color=\"#8156B3\">%s</font>",
						name,
						" " + $.getActivity().getString(R.string.moment_reply) + " ",
						replyName + ": "
				);
			}

			// The markup is rendered through Html.fromHtml so the font colors take effect.
			nameView.setText(Html.fromHtml(commentStr));

			this.audio_anim.click(new SNOnClickListener() {
				@Override
				public void onClick(SNElement snElement) {
					// initMediaplayer builds a new player and calls the blocking prepare(), so it
					// runs in threadRun. onFinish then touches the player and views. The row's player
					// is kept while PlayerUtils still holds it for this comment, so a tap while it
					// plays pauses it; one that another row reset is built again.
					final boolean reuse = player != null && player == PlayerUtils.currPlayer
							&& comment.getMomentCommentId().equals(PlayerUtils.id);
					// reuse is computed before this call, so it reflects what PlayerUtils held at
					// the moment of the tap.
					PlayerUtils.clear(getData(Comment.class).getMomentCommentId());
					$.util.threadRun(new SNThreadListener() {
						@Override
						public Object run() {
							// A reused player skips preparation, so tapping a clip that is playing
							// goes straight to the pause branch.
							if (!reuse) {
								initMediaplayer(comment);
							}
							return null;
						}

						@Override
						public void onFinish(Object resultValue) {
							// A player that could not be prepared is dropped; the next tap tries again.
							if (player == null) {
								return;
							}

							// 语音播放开始、停止判断
							if (!player.isPlaying()) {
								player.start();
								audioImageView.setImageResource(R.drawable.audio_play);
								// The drawable set just above is an animation list; it is read
								// back and started so the icon animates while the clip plays.
								animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
								animationDrawable.start();
								PlayerUtils.init(player, audioImageView,
										getData(Comment.class).getMomentCommentId());
							} else {
								player.pause();
								audioImageView.setImageResource(R.drawable.audio_close);
								animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
								animationDrawable.stop();
								// Registering after a pause too keeps PlayerUtils pointing at this
								// player and id, which the reuse check on the next tap compares
								// against.
								PlayerUtils.init(player, audioImageView,
										getData(Comment.class).getMomentCommentId());
							}
						}
					});
				}
			});

		} else {
			// Text comment: the emoji-decoded body is shown as HTML, with the author in purple and
			// the text in black.
			this.commentText.visible($.VISIBLE);
			this.audio_layout.visible($.GONE);
			// The value saved on the Comment, not the view state, decides below whether the
			// translation panel is restored.
			Boolean isTranslate = comment.isTranslate;

			String commentStr = "";

			commentStr = String.format(
					"<font color=\"#8156B3\">%s</font><font color=\"#000000\">%s</font>",
					name + ": ", CommonUtil.unicodeEmojiToString(comment.getComment()));

			ReplyComment replyComment = comment.getReplyComment();
			if (replyComment != null) {
				String replyName = replyComment.getName();

				// Reply form: "name <reply word> replyName: text", with the names purple and the
				// rest black.
				commentStr = String.format(
						"<font color=\"#8156B3\">%s</font><font color=\"#000000\">%s</font><font color=\"#8156B3\">%s</font>"
								+ "<font color=\"#000000\">%s</font>",
						name,
						" " + $.getActivity().getString(R.string.moment_reply) + " ",
						replyName + ": ",
						CommonUtil.unicodeEmojiToString(comment.getComment()));
			}

			this.commentView.setText(Html.fromHtml(commentStr));
			// Because the state comes from the Comment, each bind shows what was saved for this
			// particular comment.
			if (isTranslate) {

				// 显示翻译
				this.mTranslateLayout.visible($.VISIBLE);
				this.mDesTranslate.text(comment.translateString);
			} else {
				// 隐藏翻译
				this.mTranslateLayout.visible($.GONE);
			}

		}

	}

	/**
	 * Builds a bottom sheet at full screen width, at the layout's measured height and 0.9 alpha.
	 * Delete removes the comment, reloads the moment and fires a "reply_comment" app event
	 * carrying the moment id and its JSON. Each failure closes the loading indicator and toasts
	 * the server message.
	 */
	private void setDialog(final String momentCommentID, final String momentId) {
		final Dialog bottomDialog = new Dialog($.getActivity(), R.style.BottomDialog);
		LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity())
				.inflate(R.layout.dialog_bottom, null);
		bottomDialog.setContentView(root);
		Window dialogWindow = bottomDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels; // 宽度
		// measure(0, 0) passes UNSPECIFIED specs, since the spec value 0 encodes UNSPECIFIED with
		// size 0, so the measured height is the layout's natural height.
		root.measure(0, 0);
		lp.height = root.getMeasuredHeight();

		lp.alpha = 0.9f; // 透明度
		dialogWindow.setAttributes(lp);

		Button buttonDelete = (Button) root.findViewById(R.id.btn_delete);
		Button buttonCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);

		buttonDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();

				$.openLoading();
				UserModel.instance($).deleteReplyComment(momentCommentID, new AsyncManagerListener() {
					@Override
					public void onResult(AsyncManagerResult result) {
						if (result.isSuccess()) {
							// After a successful delete the moment is fetched again, and its raw
							// message JSON is what listeners of the event receive.
							Moment.instance($).getMomentInfo(momentId, new AsyncManagerListener() {
								@Override
								public void onResult(AsyncManagerResult result) {
									if (result.isSuccess()) {
										$.closeLoading();
										Intent intent = new Intent();
										intent.putExtra("moment_id", momentId);
										String momentJson = result.getMessage();
										intent.putExtra("moment_json", momentJson);
										$.fireAppEventListener("reply_comment", intent);
									} else {
										$.closeLoading();
										$.toast(result.getMessage(), 2);
									}
								}
							});

						} else {
							$.closeLoading();
							$.toast(result.getMessage(), 2);
						}
					}
				});
			}
		});

		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bottomDialog.dismiss();
			}
		});

		bottomDialog.show();

	}

	/**
	 * Replaces player, releasing the one before. prepare() blocks until the source is ready. On an
	 * error the new player is released and player is left null.
	 */
	private void initMediaplayer(Comment comment) {
		try {
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(comment.getAudioCommentURL());
			player.prepare();
			// On completion it waits 300 ms, then clears this comment from PlayerUtils, resets the
			// icon to the stopped state and pauses the player.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {

					// new Handler() binds to the looper of the thread that runs onCompletion.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							PlayerUtils.clear(getData(Comment.class).getMomentCommentId());
							audioImageView.setImageResource(R.drawable.audio_close);
							animationDrawable = (AnimationDrawable) audioImageView.getDrawable();
							animationDrawable.stop();
							player.pause();
						}
					}, 300);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			player.release();
			player = null;
		}
	}

	/**
	 * Shape of a wrapped comment: content holds a JSON string that parses to Content, whose
	 * Content field is the display text; Gson fills both by field name.
	 */
	private class CommentContent {
		public String content;

		public class Content {

			public String Content;

		}
	}
}
