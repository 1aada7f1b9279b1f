/*
 * Shows a swipeable, zoomable gallery of the images whose URLs arrive in the launching intent's
 * "urls" extra, and can share a snapshot of the screen. setUrls builds one page per URL and starts
 * a Picasso load into each, counting finished loads in load_count. Once every load has finished or
 * failed, the pages are bound to the pager, the spinners are hidden and the "n/total" counter is
 * set. onCreate wires the buttons, starts the loads and keeps currentPage in step with the pager.
 * Sharing draws the main view into a bitmap, re-encodes it as JPEG under a size limit, writes it
 * to share.jpg and opens a chooser.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.dorderia.familyapp.dialogs.ImageBrowserDialog;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageBrowserActivity extends BaseActivity{

    /**
     * scroImages is the pager that holds the pages, and pbLoadingMain is the spinner for the whole
     * screen; both are looked up in onCreate.
     */
    SNElement scroImages, viewMain, closeButton, shareButton,tvInfo, pbLoadingMain;
    View mainView;
    /**
     * Index of the page shown first; set through setDefaultShow, which also moves currentPage so
     * the counter matches.
     */
    int defaultShow = 0;
    /**
     * One element per page, in the order of the URLs or bitmaps; setUrls and setBitmap each
     * replace the whole list.
     */
    ArrayList<SNElement> elements;
    ArrayList<String> uris;
    int currentPage = 0;

    /**
     * Collects every attacher that setUrls creates and is never cleared, so a second setUrls call
     * appends to it.
     */
    ArrayList<PhotoViewAttacher> attachers = new ArrayList<>();

    /**
     * Resets load_count and elements and builds the pages in URL order; with an empty list no
     * callback ever fires, so nothing is bound here.
     */
    public void setUrls(final ArrayList<String> urls) {
        this.uris = urls;
        isLoadUrl = true;
        elements = new ArrayList<>();
        load_count = 0;
        for (final String url : urls){
            final SNElement elem =$.layoutInflateResId(R.layout.view_loading_image_item);

            // The image stays hidden behind its spinner until every page has loaded.
            elem.find(R.id.ivImage).visible(View.INVISIBLE);
            elem.find(R.id.pbLoading).visible(View.VISIBLE);

            // Gives the ImageView pinch-zoom, and a tap anywhere on the image closes the activity.
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(elem.find(R.id.ivImage).toView(ImageView.class));

            photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    ImageBrowserActivity.this.finish();
                }
            });

            attachers.add(photoViewAttacher);

            // MemoryPolicy NO_CACHE and NO_STORE keep Picasso from reading or writing its memory
            // cache for these images.
            Picasso.with($.getContext())
                    .load(url)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(elem.find(R.id.ivImage).toView(ImageView.class), new com.squareup.picasso.Callback() {

                @Override
                public void onSuccess() {
                    // Called after the drawable is set so the attacher recomputes its zoom for the
                    // new image size.
                    photoViewAttacher.update();
                    $.util.logInfo(ImageBrowserDialog.class,url);
                    load_count++;
                    // Failed loads are counted too (onError comes here), so this binding runs once,
                    // when the last of the URLs has loaded or failed.
                    if(load_count == urls.size()){
                        if(scroImages != null){

                            scroImages.bindScrollable(elements);
                            pbLoadingMain.visible(View.INVISIBLE);
                            setInfo();
                            for(SNElement item : elements){
                                item.find(R.id.ivImage).visible(View.VISIBLE);
                                item.find(R.id.pbLoading).visible(View.INVISIBLE);
                            }
                            // Called after binding so the pager opens on the chosen page; with
                            // defaultShow 2 and five URLs the counter reads "3/5".
                            scroImages.currentItem(defaultShow);
                        }
                    }
                }

                @Override
                public void onError() {
                    $.toast("图片加载失败",3000);
                    // Routes failures through onSuccess so they still count toward load_count; the
                    // failed page is revealed along with the rest.
                    onSuccess();
                }
            });
            elements.add(elem);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        $.contentView(R.layout.activity_image_browser);

        scroImages = $.create(R.id.scroImages);
        viewMain = $.create(R.id.viewMain);

        mainView = viewMain.toView(View.class);
        closeButton = $.create(R.id.btn_close);
        shareButton = $.create(R.id.btn_share);

        closeButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                ImageBrowserActivity.this.finish();
            }
        });

        shareButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                shareMoment();
            }
        });

        viewMain.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                $.toast("1",1);
            }
        });

        // Starts every load; the pages stay hidden until the last callback arrives.
        setUrls(getIntent().getStringArrayListExtra("urls"));

        tvInfo = $.create(R.id.tvInfo);

        pbLoadingMain = $.create(R.id.pbLoadingMain);

        // Binds at once when the pages were not loaded from URLs, or when at least one load has
        // already reported; otherwise binding waits for the last callback in setUrls.
        if(elements != null && elements.size() >0){
            if(!isLoadUrl || load_count > 0){
                pbLoadingMain.visible(View.INVISIBLE);
                scroImages.bindScrollable(elements);
            }
            if(isLoadUrl && load_count > 0){
                pbLoadingMain.visible(View.INVISIBLE);
                for(SNElement item : elements){
                    item.find(R.id.ivImage).visible(View.VISIBLE);
                    item.find(R.id.pbLoading).visible(View.INVISIBLE);
                }
            }
            setInfo();
        }


        // Covers pages bound just above; URL pages get currentItem again when the last load
        // completes.
        scroImages.currentItem(defaultShow);
        scroImages.pageChange(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Records the selection only; setInfo reads it later.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The counter updates only once a swipe settles.
                if(state == ViewPager.SCROLL_STATE_IDLE){
                    setInfo();
                }
            }
        });
    }

    /**
     * Builds zoomable pages straight from bitmaps with no loading step and does not set isLoadUrl;
     * FIT_XY stretches each bitmap to fill its view.
     */
    public void setBitmap(ArrayList<Bitmap> bitmaps){
        elements = new ArrayList<>();
        for (Bitmap bitmap : bitmaps){
            final SNElement elem = $.create(new ImageView(this));
            final PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(elem.toView(ImageView.class));
            photoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    ImageBrowserActivity.this.finish();
                }
            });
            elem.image(bitmap);

            elem.scaleType(ImageView.ScaleType.FIT_XY);
            elem.adjustViewBounds(true);
            elements.add(elem);
            photoViewAttacher.update();
        }
    }

    /**
     * Shares a rendering of the main view, so the result is what is on screen, not the source
     * image file; the chooser opens only if a regular file was written.
     */
    private void shareMoment(){
        Bitmap bitmap = getBitmapByView(mainView);

        Bitmap compressBitmap = compressImage(bitmap);

        File file = bitMap2File(compressBitmap);
        if(file!=null&&file.exists()&&file.isFile()){
            Uri uri = Uri.fromFile(file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            $.getActivity().startActivity(Intent.createChooser(shareIntent, "分享图片"));
        }
    }

    boolean isLoadUrl = false;
    int load_count = 0;

    /**
     * Shows the 1-based page over the page count, e.g. currentPage 0 with four pages gives "1/4".
     */
    void setInfo(){
        if(elements != null)
            tvInfo.text($.util.strFormat("{0}/{1}",(currentPage + 1), elements.size()));
    }

    public void setDefaultShow(int defaultShow) {
        this.defaultShow = defaultShow;
        currentPage = defaultShow;
    }

    /**
     * create bitmap from view
     */
    public Bitmap getBitmapByView(View v){
        // Uses the view's current size, so the view must already be laid out; a zero width or
        // height makes createBitmap throw.
        int h = 0;
        Bitmap bitmap = null;
        h= v.getHeight();
        bitmap = Bitmap.createBitmap(v.getWidth(), h,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }



    /**
     * 通过bitmap对象的质量压缩算法压缩图片
     */
    private Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The first loop pass encodes at 100 again, and later passes use 90, 80 and so on; because
        // the kilobyte count is an integer, anything up to 410,623 bytes counts as 400 and stops
        // the loop.
        int options = 100;
        //循环判断如果压缩后图片是否大于400kb,大于继续压缩
        while (baos.toByteArray().length / 1024 > 400) {
            //重置baos即清空baos
            baos.reset();
            //按质量options压缩，把压缩后的数据存放到baos中
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        //把压缩后的数据baos存放到ByteArrayInputStream中
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        //把ByteArrayInputStream数据生成图片
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    /**
     * 把bitmap生成文件
     */
    public File bitMap2File(Bitmap photoBmp){
        String sdcardPath = "";
        //有外部存储时保存在其根目录，否则使用相对路径

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            sdcardPath= Environment.getExternalStorageDirectory()+File.separator;

        }
        //获取要保存的图片文件
        File photoFile = new File(sdcardPath,"share.jpg");
        // Deletes any earlier share.jpg so each share writes a new file under the same name.
        if(photoFile.exists()){
            photoFile.delete();
        }
        //文件输出流
        FileOutputStream fos;
        // Errors are printed or dropped, and the File is returned either way; shareMoment checks
        // that it exists before sharing it.
        try {
            try {
                //生成输出流
                fos = new FileOutputStream(photoFile);
                //图片压缩保存
                photoBmp.compress(Bitmap.CompressFormat.JPEG,100,fos);
                fos.flush();
                fos.close();
                //bitmap对象回收
                photoBmp.recycle();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
        }
        return photoFile;
    }
}
