package com.dorderia.familyapp.controllers.injects;

import android.view.View;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.ChildInfo;
import com.dorderia.familyapp.models.Moment;
import com.dorderia.familyapp.widgets.ntb.CircleTransform;
import com.sn.annotation.SNInjectElement;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;
import com.utils.IOHelper;

import java.io.File;

public class SelectChildInject extends BaseInject {
  @SNInjectElement(id = R.id.childName)
  SNElement childName;

  @SNInjectElement(id = R.id.full_split_line)
  SNElement full_split_line;

  @SNInjectElement(id = R.id.split_line)
  SNElement split_line;

  @SNInjectElement(id = R.id.selectImage)
  SNElement selectImage;

  @SNInjectElement(id = R.id.child_image)
  SNElement child_image;
  private int _avatarPx = 50;

  public SelectChildInject(SNElement _v) {
    super(_v);
  }

  @Override
  public void onInjectUI() {
    super.onInjectUI();
    ChildInfo childInfo = getData(ChildInfo.class);

    Cache cache = Cache.instance($).getCurrentCache();

    // The default order is "First Last". With Chinese the last name comes first with no space.
    String name = childInfo.getFirstName() + " " + childInfo.getLastName();
    if(cache.isChinese()){
      name = childInfo.getLastName() + childInfo.getFirstName();
    }
    // The last row gets a full-width divider
    if(getAdapter().getCount() == getPos() + 1){
      split_line.visible(View.GONE);
      full_split_line.visible(View.VISIBLE);
    }else{
      split_line.visible(View.VISIBLE);
      full_split_line.visible(View.GONE);
    }
    // Both branches set an image, so a recycled row never keeps the previous child's selection
    // icon.
    if(childInfo.getHasSelected()){
      selectImage.image($.getActivity().getResources().getDrawable(R.drawable.ico_selected));
    }else{
      selectImage.image($.getActivity().getResources().getDrawable(R.drawable.ico_oval_unselect));
    }
    childName.text(name);
    showChildImage(childInfo, child_image);
  }

  /**
   * The avatar file name is derived from the header image URL. Only when no such file exists is a
   * fresh URL requested by getPaChildId and given to IOHelper under that same key. Until then the
   * view is empty (a cached file still loading for the row's earlier child is cancelled); a reply
   * that comes after the row shows another child is dropped. The view's tag names the key, so a
   * download for a child the row no longer shows leaves it.
   */
  public void showChildImage(final ChildInfo childInfo, final SNElement imageView) {
    final String key = childInfo.getHeaderImage();
    imageView.toView().setTag(key);
    File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));

    if (f.exists() == false) {
      Picasso.with($.getContext()).cancelRequest(imageView.toView(ImageView.class));
      imageView.toView(ImageView.class).setImageDrawable(null);
      Moment.instance($).reqChildAvatar(childInfo.getPaChildId(), new AsyncManagerListener() {
        @Override
        public void onResult(AsyncManagerResult result) {

          if (result.isSuccess() && childInfo == getData(ChildInfo.class)) {
            String url = result.getMessage();
            IOHelper helper = new IOHelper(url, imageView, key, false, _avatarPx);
            helper.SetImageWithAutoRotatation();
          }

        }
      });
    } else {
      // A cached file is shown as a circular 50 dp thumbnail.
      Picasso.with($.getContext()).load(f).resize($.px(_avatarPx), $.px(_avatarPx)).centerCrop().transform(new CircleTransform()).into(imageView.toView(ImageView.class));
    }
  }
}
