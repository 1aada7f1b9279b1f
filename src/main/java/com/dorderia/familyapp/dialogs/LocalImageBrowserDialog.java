/*
 * Shows local image files as swipeable, zoomable pages with a page counter and previous and next
 * arrows. onCreate builds one page per file from the copy taken by setFiles, so files added after
 * that are not shown, and the pager opens at defaultShow. currentPage is the shared state: the
 * page listener updates it, the arrow buttons read it to move by one page, and setInfo turns it
 * into the counter text and the arrow dimming.
 */
package com.dorderia.familyapp.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.dorderia.familyapp.R;
import com.sn.controlers.SNScrollable;
import com.sn.dialog.SNDialog;
import com.sn.interfaces.SNOnClickListener;
import com.sn.main.SNElement;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Full-screen pager over local picture files, such as the photos of a moment being written. Call
 * setFiles and setDefaultShow before show(). A tap on a photo hides or shows the controls.
 */
public class LocalImageBrowserDialog extends SNDialog {

    /**
     * Private copy made by setFiles; its size bounds the paging and sets the counter total.
     */
    List<File> files = new ArrayList<File>();
    int defaultShow = 0;
    /**
     * Zero-based index of the page on screen, kept in step with the pager by onPageSelected.
     */
    int currentPage = 0;
    /**
     * True while the close button and bottom bar are hidden.
     */
    boolean isHidedElement = false;

    SNElement scroImages;
    SNElement closeButton;
    SNElement bottomLayout;
    SNElement leftButton;
    SNElement rightButton;
    SNElement tvInfo;

    public LocalImageBrowserDialog(Context context) {
        super(context, R.style.SNDialog);
    }

    public void setFiles(List<File> files) {
        // The list is copied, so later changes to the caller's list add or remove no pages; an
        // empty list gives a pager with no pages and a counter of "1/0".
        this.files = new ArrayList<File>(files);
    }

    /**
     * defaultShow is a zero-based page index.
     */
    public void setDefaultShow(int defaultShow) {
        this.defaultShow = defaultShow;
        // currentPage is set here as well, because the first setInfo runs before any page-change
        // callback has reported a page.
        currentPage = defaultShow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the status bar so the photos fill the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.custom_image_browser);

        scroImages = $.create(R.id.scroImages);
        closeButton = $.create(R.id.btn_close);
        bottomLayout = $.create(R.id.tvBottom);
        leftButton = $.create(R.id.leftArrow);
        rightButton = $.create(R.id.rightArrow);
        tvInfo = $.create(R.id.tvInfo);
        // The browser layout's share button and main spinner are hidden for local files.
        $.create(R.id.btn_share).visible(View.GONE);
        $.create(R.id.pbLoadingMain).visible(View.GONE);

        ArrayList<SNElement> pages = new ArrayList<SNElement>();
        for (File file : files) {
            SNElement page = $.layoutInflateResId(R.layout.view_loading_image_item);
            // Each page's own spinner is hidden at once, and Picasso loads the file straight into
            // ivImage.
            page.find(R.id.pbLoading).visible(View.GONE);
            ImageView imageView = page.find(R.id.ivImage).toView(ImageView.class);
            // Decodes the image to at most 1000 px wide while keeping its aspect ratio;
            // onlyScaleDown leaves narrower images at their own size.
            Picasso.with(getContext()).load(file).resize(1000, 0).onlyScaleDown().into(imageView);
            // PhotoViewAttacher adds pinch and double-tap zoom, and its tap callback toggles the
            // controls.
            PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
            attacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float x, float y) {
                    toggleElements();
                }
            });
            pages.add(page);
        }
        scroImages.bindScrollable(pages);
        // This jump happens before the listener is registered, so it calls no setInfo; the setInfo
        // call at the end of onCreate covers the starting page.
        scroImages.currentItem(defaultShow);
        scroImages.pageChange(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                setInfo();
            }
        });

        closeButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                dismiss();
            }
        });
        leftButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Does nothing on the first page; the move goes through the pager, so
                // onPageSelected then updates currentPage and the counter.
                if (currentPage > 0) {
                    scroImages.toView(SNScrollable.class).setCurrentItem(currentPage - 1);
                }
            }
        });
        rightButton.click(new SNOnClickListener() {
            @Override
            public void onClick(SNElement snElement) {
                // Stops at the last index, files.size() - 1.
                if (currentPage < files.size() - 1) {
                    scroImages.toView(SNScrollable.class).setCurrentItem(currentPage + 1);
                }
            }
        });
        setInfo();
    }

    void toggleElements() {
        // Shows the controls if they were hidden and hides them otherwise, then flips the flag;
        // only the close button and bottom bar change.
        int visibility = isHidedElement ? View.VISIBLE : View.GONE;
        closeButton.visible(visibility);
        bottomLayout.visible(visibility);
        isHidedElement = !isHidedElement;
    }

    /**
     * "3/5" for the third of five photos; an arrow at an end is dimmed.
     */
    void setInfo() {
        tvInfo.text((currentPage + 1) + "/" + files.size());
        // An alpha of 0.5 marks an arrow at an end; the buttons stay clickable, and their
        // listeners do the bounds check.
        leftButton.toView().setAlpha(currentPage > 0 ? 1f : 0.5f);
        rightButton.toView().setAlpha(currentPage < files.size() - 1 ? 1f : 0.5f);
    }
}
