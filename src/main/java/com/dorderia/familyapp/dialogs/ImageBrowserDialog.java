/*
 * Shows a full-screen, swipeable image viewer dialog whose pages come either from in-memory
 * bitmaps or from URLs mapped to image files already cached on disk. setBitmap or setUrls and
 * setDefaultShow fill the shared page list and start page before the dialog is shown. onCreate
 * then binds the pages to the pager, or leaves binding to the last finished image load. A single
 * tap hides or shows the controls. A long press or the share button leads to save and share
 * actions that re-encode the cached file of the current page into an export folder and announce it
 * to the media scanner.
 */
package com.dorderia.familyapp.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUriExposedException;
import android.support.annotation.RequiresApi;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorderia.familyapp.R;
import com.sn.controlers.SNImageView;
import com.sn.controlers.SNScrollable;
import com.sn.dialog.SNDialog;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.utils.IOHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserDialog extends SNDialog {

    /**
     * True after toggleElements has hidden the close, share and bottom controls; the next single
     * tap shows them again.
     */
    boolean isHidedElement = false;
    /**
     * Index of the page shown first; the caller's value is passed to the pager after binding.
     */
    int defaultShow = 0;
    /**
     * Index of the selected page, kept current by onPageSelected and used to pick the URL for
     * save, share and long press.
     */
    int currentPage = 0;

    /**
     * One attacher per URL page, added in the same order as elements.
     */
    ArrayList<PhotoViewAttacher> attachers = new ArrayList<>();

    public ImageBrowserDialog(Context context) {
        super(context, R.style.SNDialog);
    }


    SNElement closeButton;
    SNElement shareButton;
    SNElement bottomLayout;
    SNElement leftButton;
    SNElement rightButton;

    View mainView;
    /**
     * Page views in display order; each setBitmap or setUrls call replaces the list, and its size
     * sets the counter total and the right-arrow bound.
     */
    ArrayList<SNElement> elements;

    /**
     * Builds one zoomable ImageView per bitmap and leaves isLoadUrl false, so onCreate binds these
     * pages at once without waiting for loads.
     */
    public void setBitmap(ArrayList<Bitmap> bps) {
        elements = new ArrayList<>();
        for (Bitmap bp : bps) {

            SNElement elem = $.create(new ImageView(getContext().getApplicationContext()));
            PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(elem.toView(ImageView.class));
            photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {

                }
            });

            elem.image($.util.imgZoom(bp, 1000, 500, 10.0));
            elem.scaleType(ImageView.ScaleType.FIT_XY);
            elem.adjustViewBounds(true);


            elements.add(elem);
            // Runs after the image is set so the attacher recomputes its zoom matrix for the new
            // drawable.
            photoViewAttacher.update();
        }
    }

    void dismissEvent(SNElement elem) {
        elem.clickable(true);

        SNOnClickListener onClickListener = new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {

            }
        };

        elem.click(onClickListener);

    }


    @Override
    public void dismiss() {
        super.dismiss();

    }

    /**
     * Holds the same list object passed to setUrls, not a copy, and is indexed by currentPage.
     */
    ArrayList<String> uris;

    /**
     * Counts successful Picasso loads in URL mode; when it equals the URL count, all pages are
     * revealed and bound.
     */
    int load_count = 0;
    /**
     * Marks URL mode, so onCreate binds pages only if at least one load has already finished.
     */
    boolean isLoadUrl = false;
    /**
     * Each URL gets a loading item whose image starts hidden behind a spinner. Only URLs whose
     * cached file exists are loaded. Other pages keep their spinner and are never counted in
     * load_count.
     */
    public void setUrls(final ArrayList<String> urls) {

        uris = urls;

        isLoadUrl = true;
        elements = new ArrayList<>();
        load_count = 0;
        for (final String url : urls) {

            SNElement elem = $.layoutInflateResId(R.layout.view_loading_image_item);

            elem.find(R.id.ivImage).visible(View.INVISIBLE);
            elem.find(R.id.pbLoading).visible(View.VISIBLE);

            // Single tap toggles the controls. Long press offers save and share only when a cached
            // file exists.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(elem.find(R.id.ivImage).toView(ImageView.class));
            photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleElements();
                }
            });
            photoViewAttacher.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Resolves the file from uris at currentPage, not from this loop's url, so the
                    // page being shown is the one acted on. Returning false when no file exists
                    // leaves the press unconsumed.
                    boolean find = false;
                    // The key is the last path segment with a leading slash. For example,
                    // "a/b/c.jpg" splits to [a, b, c.jpg], giving "/c.jpg" for
                    // IOHelper.GenerateFileName.
                    String strs[] = uris.get(currentPage).split("\\/");
                    String _key = "/" + strs[strs.length - 1];

                    File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(_key));

                    if (f.exists() && f != null && f.isFile()) {
                        setDialog();
                        find = true;
                    }
                    return find;
                }
            });
            attachers.add(photoViewAttacher);


            // Same key derivation as the long press, so loading and later save or share refer to
            // the same cached file.
            String strs[] = url.split("\\/");
            String key = "/" + strs[strs.length - 1];

            File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(key));


            if (f.exists()) {
                // NO_CACHE and NO_STORE keep Picasso's memory cache from being read or written.
                // resize(1000, 0) sets the width to 1000 px, and the 0 height keeps the aspect
                // ratio.
                Picasso.with($.getContext())
                        .load(f)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .resize(1000, 0)
                        .into(elem.find(R.id.ivImage).toView(ImageView.class), new Callback() {
                            @Override
                            public void onSuccess() {

                                photoViewAttacher.update();

                                $.util.logInfo(ImageBrowserDialog.class, url);
                                // With three URLs, only the third successful callback reaches the
                                // binding block below.
                                load_count++;
                                if (load_count == urls.size()) {
                                    // scroImages is null until onCreate runs. If all loads finish
                                    // before the dialog is created, binding is left to onCreate,
                                    // which sees load_count above zero.
                                    if (scroImages != null) {
                                        scroImages.bindScrollable(elements);

                                        pbLoadingMain.visible(View.INVISIBLE);

                                        setInfo();

                                        for (SNElement elem : elements) {
                                            elem.find(R.id.ivImage).visible(View.VISIBLE);
                                            elem.find(R.id.pbLoading).visible(View.INVISIBLE);
                                        }

                                        // Applied after binding so the requested start page exists
                                        // in the pager.
                                        scroImages.currentItem(defaultShow);
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                // A failed load shows a toast and does not count toward
                                // load_count.
                                $.toast("图片加载失败", 3000);
                            }
                        });
            }
            elements.add(elem);
        }

    }

    /**
     * Builds a bottom sheet from dialog_bottom_camera and relabels its camera and library buttons
     * as save and share.
     */
    private void setDialog() {
        final Dialog bottomDialog;

        bottomDialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LinearLayout root = (LinearLayout) LayoutInflater.from($.getActivity()).inflate(
                R.layout.dialog_bottom_camera, null);
        bottomDialog.setContentView(root);
        Window dialogWindow = bottomDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // The sheet spans the full screen width in pixels.
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes an UNSPECIFIED spec, so the measured height is the layout's natural
        // content height. That height becomes the window height.
        root.measure(0, 0);
        lp.height = root.getMeasuredHeight();

        lp.alpha = 9f; // 透明度
        dialogWindow.setAttributes(lp);

        Button btnSave = root.findViewById(R.id.btn_camera);
        Button btnCancel = root.findViewById(R.id.btn_bottom_cancel);
        Button btnShare = root.findViewById(R.id.btn_photo_library);

        btnSave.setText($.getContext().getString(R.string.img_save));
        btnShare.setText($.getContext().getString(R.string.img_share));

        btnShare.setOnClickListener(new View.OnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(View v) {
                // Each action closes the sheet first. Without WRITE_EXTERNAL_STORAGE it shows a
                // toast instead of saving or sharing.
                bottomDialog.dismiss();
                if(!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    $.toast($.getContext().getString(R.string.message_write_permission), Toast.LENGTH_LONG);

                }else {
                    shareMoment();
                }            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();

                if(!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    $.toast($.getContext().getString(R.string.message_write_permission), Toast.LENGTH_LONG);

                }else {
                    saveImage();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
        bottomDialog.show();
    }

    /**
     * These handles are created in onCreate and are null before it runs. Load callbacks test
     * scroImages for that reason.
     */
    SNElement scroImages;
    SNElement tvInfo;
    SNElement viewMain;
    SNElement pbLoadingMain;
    /**
     * Uses GONE rather than INVISIBLE, so the hidden controls give up their layout space. The
     * arrows are not changed here.
     */
    public void toggleElements() {
        if (isHidedElement) {
            closeButton.visible(View.VISIBLE);
            shareButton.visible(View.VISIBLE);
            bottomLayout.visible(View.VISIBLE);
            isHidedElement = false;
        } else {
            closeButton.visible(View.GONE);
            shareButton.visible(View.GONE);
            bottomLayout.visible(View.GONE);
            isHidedElement = true;
        }
    }


    /**
     * The pager view itself, driven directly by the arrow buttons.
     */
    SNScrollable scrollableView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideStatusBar();
        setContentView(R.layout.custom_image_browser);

        scroImages = $.create(R.id.scroImages);
        viewMain = $.create(R.id.viewMain);
        mainView = viewMain.toView(View.class);
        closeButton = $.create(R.id.btn_close);
        shareButton = $.create(R.id.btn_share);
        bottomLayout = $.create(R.id.tvBottom);
        leftButton = $.create(R.id.leftArrow);
        rightButton = $.create(R.id.rightArrow);

        closeButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                dismiss();
            }
        });

        shareButton.click(new SNOnClickListener() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onClick(SNElement element) {
                if(!$.checkHasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    $.toast($.getContext().getString(R.string.message_write_permission), Toast.LENGTH_LONG);

                }else {
                    shareMoment();
                }
            }
        });


        tvInfo = $.create(R.id.tvInfo);
        pbLoadingMain = $.create(R.id.pbLoadingMain);

        scrollableView = scroImages.toView(SNScrollable.class);
        // In bitmap mode, pages bind immediately. In URL mode, they bind here only if some load
        // already succeeded. Otherwise the last load callback binds them later through the now-set
        // scroImages.
        if (elements != null) {
            if (elements.size() > 0) {

                if (!isLoadUrl || load_count > 0) {
                    pbLoadingMain.visible(View.INVISIBLE);
                    scroImages.bindScrollable(elements);
                }

                // Reveals every page's image slot at once, including pages whose load has not
                // finished yet.
                if(isLoadUrl && load_count > 0) {
                    pbLoadingMain.visible(View.INVISIBLE);
                    for (SNElement elem : elements) {
                        elem.find(R.id.ivImage).visible(View.VISIBLE);
                        elem.find(R.id.pbLoading).visible(View.INVISIBLE);
                    }
                }

                setInfo();

            }
        }
        // Also runs when nothing has been bound yet. In that case the load callback repeats it
        // after binding.
        scroImages.currentItem(defaultShow);
        scroImages.pageChange(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the index as soon as a page is chosen. The counter and arrows wait for
                // the idle state below, so they refresh once the swipe settles.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    setInfo();
                }
            }
        });

        leftButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // The bounds checks keep the arrows from asking for index -1 or index
                // elements.size().
                if (currentPage > 0) {
                    scrollableView.setCurrentItem(currentPage - 1);
                }
            }
        });
        rightButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement element) {
                // Reads elements.size(), so this relies on a page list having been set before a
                // tap.
                if (currentPage < elements.size() - 1) {
                    scrollableView.setCurrentItem(currentPage + 1);
                }
            }
        });
    }

    /**
     * 隐藏状态栏
     */
    void hideStatusBar() {
        // Removes the title bar and sets the fullscreen flag, so the dialog covers the status bar.
        Window window = getWindow();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Decodes the current page's cached file and re-saves it as a JPEG named after the current
     * time in milliseconds (1234 gives "1234.jpg"). It then offers that file through a share
     * chooser.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void shareMoment(){
        try {
            String strs[] = uris.get(currentPage).split("\\/");
            if(strs.length >= 1) {
                String _key = "/" + strs[strs.length - 1];

                File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(_key));

                Bitmap bp = getLocalBitmap(f.getAbsolutePath());

                String timeMillis = "" + $.util.dateNow().getTimeInMillis();

                String key = $.util.strFormat("{0}.jpg", new Object[]{timeMillis});

                saveBitmap(bp, IOHelper.GenerateExtralImagePath(), key);

                File newFile = new File(IOHelper.GenerateExtralImagePath(), key );

                // The chooser opens only if the exported file exists after writing.
                if (newFile != null && newFile.exists() && newFile.isFile()) {
                    Uri imageUri = Uri.fromFile(newFile);


                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        shareIntent.setType("image/*");
                        $.getActivity().startActivity(Intent.createChooser(shareIntent,  $.getContext().getString(R.string.share_picture)));
                }
            }
        } catch (FileUriExposedException e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Uses the same key and export naming as shareMoment. Its toast names the export folder with a
     * trailing separator.
     */
    private void saveImage() {
        String strs[] = uris.get(currentPage).split("\\/");
        String _key = "/" + strs[strs.length - 1];

        File f = new File(IOHelper.GenerateImagePath(), IOHelper.GenerateFileName(_key));

        Bitmap bp = getLocalBitmap(f.getAbsolutePath());

        String timeMillis = "" + $.util.dateNow().getTimeInMillis();

        String key = $.util.strFormat("{0}.jpg", new Object[]{timeMillis});

        saveBitmap(bp, IOHelper.GenerateExtralImagePath(), key);

        $.toast(String.format($.getContext().getString(R.string.img_save_successed), IOHelper.GenerateExtralImagePath() + File.separator ), 3000);
    }

    /**
     * Writes the bitmap as JPEG at quality 100 and then recycles it, so callers must not use the
     * bitmap afterwards.
     */
    public void saveBitmap(Bitmap bitmap, String path, String name) {
        File file = new File(path,name);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(path + File.separator +name);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
            bitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // notify system the image has change
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        $.getContext().sendBroadcast(intent);
    }
    /**
     * Returns null when the file is missing, or when BitmapFactory cannot decode the data.
     */
    public Bitmap getLocalBitmap(String url) {
        Bitmap bitmap = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Shows a 1-based counter: currentPage 2 with 5 pages gives "3/5". A dimmed arrow (alpha 0.5)
     * marks a direction with no further page.
     */
    void setInfo() {
        if (elements != null) {
            tvInfo.text($.util.strFormat("{0}/{1}",
                    new Object[]{(currentPage + 1), elements.size()}));
        }

        // This part runs outside the null check, so elements must be set before calling. With one
        // page both arrows dim. Otherwise, for 5 pages, page 0 dims the left arrow and page 4 dims
        // the right.
        if (elements.size() == 1) {

            leftButton.toView(SNImageView.class).setAlpha(0.5f);
            rightButton.toView(SNImageView.class).setAlpha(0.5f);
        } else if (currentPage == 0) {

            leftButton.toView(SNImageView.class).setAlpha(0.5f);
            rightButton.toView(SNImageView.class).setAlpha(1f);
        } else if (currentPage == elements.size() - 1) {

            leftButton.toView(SNImageView.class).setAlpha(1f);
            rightButton.toView(SNImageView.class).setAlpha(0.5f);
        } else {

            leftButton.toView(SNImageView.class).setAlpha(1f);
            rightButton.toView(SNImageView.class).setAlpha(1f);
        }
    }

    /**
     * Also sets currentPage, so the counter and arrows match the start page before any page-change
     * event.
     */
    public void setDefaultShow(int defaultShow) {
        this.defaultShow = defaultShow;
        currentPage = defaultShow;
    }

    /**
     * 根据一个View 绘制bitmap
     */
    public Bitmap getBitmapByView(View headerView) {
        int height = headerView.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(headerView.getWidth(), height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        headerView.draw(canvas);

        return bitmap;
    }


    /**
     * First encodes at quality 10. Only if that exceeds 400 KB does it re-encode, from quality 100
     * downward in steps of 10. Because of integer division, the loop continues while the output is
     * at least 410624 bytes (401 × 1024).
     */
    private Bitmap compressImage(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 10, baos);//质量压缩方法，把压缩后的数据存放到baos中
        int options = 100;
        while (baos.toByteArray().length / 1024 > 400) {    //循环判断如果压缩后图片是否大于400kb,大于继续压缩
            baos.reset();//重置baos即让下一次的写入覆盖之前的内容
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(
                baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    /**
     * Writes the bitmap to "share.jpg", under the external storage root when storage is mounted.
     * Any earlier copy is deleted first, so each call replaces it.
     */
    public File bitMap2File(Bitmap bitmap) {
        String state = Environment.getExternalStorageState();
        String path = "";
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            path = Environment.getExternalStorageDirectory() + File.separator;
        }
        File f = new File(path, "share.jpg");
        if (f.exists()) {
            f.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            bitmap.recycle();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {

        }
        return f;
    }

    /**
     * 网络图片转bitmap
     */
    public Bitmap getBitmap(String url) {
        Bitmap bm = null;
        try {
            URL iconUrl = new URL(url);
            URLConnection conn = iconUrl.openConnection();
            HttpURLConnection http = (HttpURLConnection) conn;
            int length = http.getContentLength();
            conn.connect();
            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is, length);
            bm = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bm;
    }

}
