/*
 * Binds a contact row: fixed icons for the first two positions, the contact's name, and an avatar
 * view that is hidden when the contact has no picture. When the contact has both a picture and a
 * user id, showChildImage draws a cached avatar file. When a message channel exists, it also asks
 * the server for the family list and loads the matching member's picture into the same view.
 */
package com.dorderia.familyapp.controllers.injects;

import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.ContactModel;
import com.dorderia.familyapp.models.MessageTokenModel;
import com.dorderia.familyapp.models.UserModel;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.IOHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactInject extends BaseInject {
	/**
	 * Avatar edge in dp; converted with $.px for Picasso and passed as is to IOHelper.
	 */
	private int _avatarPx = 50;

	@SNInjectElement(id = R.id.contact_name)
	SNElement contact_name;

	@SNInjectElement(id = R.id.contact_image)
	SNElement contact_image;

	public ContactInject(SNElement view) {
		super(view);
	}

	@Override
	public void onInjectUI() {

		super.onInjectUI();

		// Rows 0 and 1 get built-in icons first; the picture checks below can hide the view or
		// load an avatar over them.
		if(getPos() == 0 ) {
			contact_image.image($.getContext().getResources().getDrawable(R.drawable.ico_subscribe));
		} else if(getPos() == 1 ) {
			contact_image.image($.getContext().getResources().getDrawable(R.drawable.ico_classes));
		}

		ContactModel contactModel = this.getData(ContactModel.class);
		String name = contactModel.getName();
		contact_name.text(name);

		if (contactModel.getPicture() != null) {
			contact_image.visible($.VISIBLE);
			if ($.util.strIsNotNullOrEmpty(contactModel.getUser_id())) {
				showChildImage(contactModel, contact_image);
			}
		} else {
			contact_image.visible($.GONE);
		}

	}

	/**
	 * Shows the cached avatar file at once if it exists. When a channel id is present, it also
	 * requests contact data. The family entry of this contact's user loads its picture into this
	 * view under this contact's cache key. Entries that fail to parse are skipped silently.
	 */
	public void showChildImage(final ContactModel contactModel,
							   final SNElement imageView) {

		// The contact's picture value names the cache file and is the key IOHelper stores under,
		// while the URL comes from the family entry.
		String key = contactModel.getPicture();

		File imageFile = new File(
				IOHelper.GenerateImagePath(),
				IOHelper.GenerateFileName(key));
		String channelId = MessageTokenModel.instance($)
				.getCurrentMessageTokenModel().getChannel_id();
		String userId = MessageTokenModel.instance($)
				.getCurrentMessageTokenModel().getUser_id();
		if ($.util.strIsNotNullOrEmpty(channelId)) {

			// The request uses the current message token's channel and user ids, not the
			// contact's.
			UserModel.instance($).reqContactToken(channelId, userId,
					new AsyncManagerListener() {

						@Override
						public void onResult(AsyncManagerResult result) {
							if (result.isSuccess()) {
								JSONArray familyArray = ((JSONObject) result
										.getResult()).optJSONArray("family");
								for (int i = 0; i < familyArray.length(); i++) {
									ContactModel familyMember = new ContactModel(
											$);
									try {
										JSONObject dic = (JSONObject) familyArray
												.get(i);
										familyMember.fromJson(dic);
										familyMember.setPicture(dic
												.getString("picture"));
										// Entries for other users are skipped; each entry that
										// matches starts its own load into imageView.
										if (!contactModel.getUser_id().equals(dic.getString("user_id"))) {
											continue;
										}

										String url = familyMember
												.getPicture();
										IOHelper helper = new IOHelper(
												url, imageView, key,
												false, _avatarPx);
										helper.SetImageWithAutoRotatation();

									} catch (Exception ignored) {
									}
								}
							}
						}
					});
		}

		// Show the locally cached image right away, if there is one
		if (imageFile.exists()) {
			// The cached file is resized to the avatar size in px, center-cropped and clipped to a
			// circle.
			Picasso.with($.getContext())
					.load(imageFile)
					.resize($.px(_avatarPx), $.px(_avatarPx))
					.centerCrop().transform(new CircleTransform())
					.into(imageView.toView(ImageView.class));
		}
	}
}
