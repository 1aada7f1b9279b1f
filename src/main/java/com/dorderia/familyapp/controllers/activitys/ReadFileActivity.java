/*
 * Shows a document inside the activity with a TbsReaderView and offers to open it in another app
 * or share it. getData picks the source from the launching intent: a local path with its MIME
 * type, or a serialized Attachment whose URL is turned into a cached file name. An attachment
 * already in the cache directory is opened at once; otherwise downloadFile fetches the bytes on a
 * worker thread, saves them under that name and opens the file in onFinish. openFile(File, String)
 * stores mFile and mIntentType, which displayFile, shareFile and openByApp all read, so sharing
 * and opening do nothing until a file has been set.
 */
package com.dorderia.familyapp.controllers.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.amazonaws.util.IOUtils;
import com.dorderia.familyapp.R;
import com.dorderia.familyapp.models.Attachment;
import com.sn.annotation.SNInjectElement;
import com.sn.interfaces.SNThreadListener;
import com.sn.main.SNElement;
import com.tencent.smtt.sdk.TbsReaderView;
import com.utils.DownloadHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ReadFileActivity extends BaseActivity implements TbsReaderView.ReaderCallback {

    /**
     * Created in onCreate and stopped in onDestroy.
     */
    private TbsReaderView mReaderView;
    private File mFile;
    /**
     * Its text after the last dot is passed to the reader as the format, and displayFile returns
     * early while it is null.
     */
    private String mFileName;
    /**
     * MIME type used by both the share and the view intents.
     */
    private String mIntentType;

    @SNInjectElement(id = R.id.navBack) SNElement navBack;
    @SNInjectElement(id = R.id.share_menu) SNElement shareMenu;
    @SNInjectElement(id = R.id.tv_title) SNElement titleTv;

    @Override
    public int onLayout() {
        return R.layout.activity_read_file;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReaderView = new TbsReaderView(this, this);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rl_root);
        // The reader fills rl_root and must be attached before getData runs, because displayFile
        // calls preOpen and openFile on it.
        relativeLayout.addView(mReaderView, new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        navBack.click(element -> finish());
        shareMenu.click(element -> setDialog());
        getData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReaderView.onStop();
    }


    @Override
    public void onCallBackAction(Integer arg0, Object arg1, Object arg2) {
    }

    private void getData() {
        // DownloadHelper hands over a file it has already saved, with its MIME type.
        String filePath = this.getIntent().getStringExtra("file_path");
        if (filePath != null) {
            // With a direct path, the title and the format both come from the file's own name.
            mFileName = new File(filePath).getName();
            titleTv.text(mFileName);
            openFile(new File(filePath), this.getIntent().getStringExtra("intentType"));
            return;
        }
        Attachment att = (Attachment) this.getIntent().getSerializableExtra("attachment");
        titleTv.text(att.getName());
        // newFileName also overwrites the attachment's name and type from its URL, so the title
        // set just above still shows the name the attachment arrived with.
        mFileName = newFileName(att);
        openFile(att);
    }

    private void displayFile() {
        if (mFileName == null || mFile == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", mFile.getAbsolutePath());
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());

        // The file is handed to the reader only if preOpen accepts the format.
        boolean result = mReaderView.preOpen(parseFormat(mFileName), false);

        if (result) {
            mReaderView.openFile(bundle);
        }
    }

    private String parseFormat(String fileName) {
        // Example: "report.v2.pdf" gives "pdf"; a name with no dot gives lastIndexOf -1, so the
        // whole name is returned.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    private void shareFile() {
        if (mFile == null) {
            return;
        }
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(mIntentType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri =
                    FileProvider.getUriForFile($.getContext(), $.packageName() + ".provider", mFile);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mFile));
        }

        Intent chooser = Intent.createChooser(shareIntent, getString(R.string.file_share));
        // The chooser starts only when some activity can handle the intent; otherwise the tap has
        // no effect.
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            $.startActivity(chooser);
        }
    }

    private void openByApp() {
        if (mFile == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // Same URI choice as in shareFile, but the data and type go on an ACTION_VIEW intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri =
                    FileProvider.getUriForFile($.getContext(), $.packageName() + ".provider", mFile);
            intent.setDataAndType(contentUri, mIntentType);
        } else {
            intent.setDataAndType(Uri.fromFile(mFile), mIntentType);
        }
        Intent chooser = Intent.createChooser(intent, getString(R.string.file_open_in_other_app));
        if (intent.resolveActivity(getPackageManager()) != null) {
            $.startActivity(chooser);
        }
    }

    private void openFile(Attachment att) {
        try {
            // Only the last path segment is re-encoded: the decoded URL is split on "/", and that
            // segment is encoded and put back into the raw URL. Example: a segment "report 1.pdf"
            // becomes "report+1.pdf".
            String[] strings = URLDecoder.decode(att.getUrl(), "UTF-8").split("\\/");
            String name = URLEncoder.encode(strings[strings.length - 1], "UTF-8");
            String url = att.getUrl().replace(strings[strings.length - 1], name);

            // The cache path from newFileName decides between downloading and opening directly, so
            // a file downloaded once opens without the network next time.
            File destFile = new File(DownloadHelper.GenerateExtralImagePath(), newFileName(att));
            if (!destFile.exists()) {
                downloadFile(url, newFileName(att));
            } else {
                // att.getType() is the extension that newFileName just took from the URL.
                openFile(destFile, DownloadHelper.getIntentType(att.getType()));
            }

        } catch (Exception error) {
            // Any failure here, including an unsupported encoding, is only shown as a toast.
            $.toast(error.getLocalizedMessage(), 1);
        }
    }

    /**
     * Builds "name-<md5 of url>.ext" from the last URL segment. Example: ".../docs/report.pdf"
     * gives "report-" plus 32 hex digits plus ".pdf", so same-named files from different URLs get
     * different cache names. On an exception it falls back to the attachment's name.
     */
    private String newFileName(Attachment att) {
        String retName = "";
        try {
            att.setName(att.getUrl().split("/")[att.getUrl().split("/").length - 1]);
            att.setType(getExtensionName(att.getName()));
            String nameWithoutExt = getFileNameNoEx(att.getName());
            retName = nameWithoutExt + "-" + md5(att.getUrl()) + "." + att.getType();
        } catch (Exception error) {
            retName = att.getName();
        }
        return retName;
    }

    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            // Example: "a.b.txt" gives "a.b"; a name with no dot is returned unchanged, and null
            // or empty input is returned as is.
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public static String getExtensionName(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            // Example: "a.b.txt" gives "txt"; for "readme" or "file." the whole name is returned,
            // so newFileName turns "readme" into "readme-<hash>.readme".
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // b & 0xff maps negative bytes to 0..255; single digits are padded with "0", so
                // the 16 digest bytes always give 32 lowercase hex characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    private void openFile(File file, String intentType) {
        // Both entry paths end here, and this is where mFile and mIntentType are set.
        this.mIntentType = intentType;
        this.mFile = file;
        displayFile();
    }

    private void setDialog() {

        // Reuses the dialog_bottom_camera bottom-sheet layout and relabels its buttons as
        // open-in-app and share.
        final Dialog dialog = new Dialog($.getActivity(), R.style.BottomDialog);
        LayoutInflater inflater = LayoutInflater.from($.getActivity());
        final LinearLayout root = (LinearLayout) inflater.inflate(R.layout.dialog_bottom_camera, null);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        // Full screen width, so the sheet spans the bottom edge.
        lp.width = $.getActivity().getResources().getDisplayMetrics().widthPixels;
        // UNSPECIFIED for both axes makes the height the layout's natural height.
        root.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        lp.height = root.getMeasuredHeight();
        lp.alpha = 9f;
        dialogWindow.setAttributes(lp);
        Button btnOpen = (Button) root.findViewById(R.id.btn_camera);
        Button btnCancel = (Button) root.findViewById(R.id.btn_bottom_cancel);
        Button btnShare = (Button) root.findViewById(R.id.btn_photo_library);
        btnShare.setText(R.string.file_share);
        btnOpen.setText(R.string.file_open_in_other_app);

        btnOpen.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Each button closes the sheet before starting its action.
                dialog.dismiss();
                openByApp();
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareFile();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    void downloadFile(final String fileUrl, final String name) {
        $.openLoading();
        // threadRun calls run off the main thread and passes its return value to onFinish: the
        // caught exception on failure, "" on success.
        $.util.threadRun(new SNThreadListener() {
            @Override
            public Object run() {
                try {
                    URL url = new URL(fileUrl);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // 6000 ms limits only the connection phase; reading the body has no timeout
                    // set here.
                    conn.setConnectTimeout(6 * 1000);
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    InputStream is = conn.getInputStream();
                    // The whole body is held in memory before it is written to disk.
                    byte[] data = IOUtils.toByteArray(is);
                    // Saved under the cache directory and name that openFile(Attachment) checks,
                    // so the next open finds it.
                    SavaByteFile(data, DownloadHelper.GenerateExtralImagePath(), name);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return e;
                }
                return "";
            }

            @Override
            public void onFinish(Object obj) {
                $.closeLoading();
                if (obj instanceof Exception) {
                    $.toast(getString(R.string.msg_error_network), 3000);
                    return;
                }
                File file = new File(DownloadHelper.GenerateExtralImagePath(),  name);
                // The MIME type comes from the text after the last dot: "report-<hash>.pdf" gives
                // "pdf".
                String[] strs = name.split("\\.");
                openFile(file, DownloadHelper.getIntentType(strs[strs.length - 1]));
            }
        });
    }

    private String getName(String fileName, String extra) {
        // Appends ".extra" unless the name already contains it: ("a", "pdf") gives "a.pdf", while
        // ("a.pdf", "pdf") is returned unchanged.
        if (!fileName.contains("." + extra)) {
            fileName = fileName + "." + extra;
        }
        return fileName;
    }

    /**
     * Writes data to path/fileName and replaces any existing file of that name; a failed write
     * leaves no file.
     */
    public void SavaByteFile(byte[] data, String path, String fileName) {
        File file = new File(path, fileName);
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            // FileOutputStream truncates an existing file before writing.
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(data);
            bos.flush();

        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
        } finally {
            // Each stream is closed in its own try, so a failure closing one still lets the other
            // be closed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }
}
