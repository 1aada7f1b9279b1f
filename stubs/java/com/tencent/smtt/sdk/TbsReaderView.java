// Stand-in for the Tencent X5 (TBS) document reader, which can't be had. A document renderer is
// not rebuilt: this view shows the opened file's name and, for plain-text files, their text.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class TbsReaderView extends FrameLayout {

    /** Extensions whose content is shown as text; other files show their name only. */
    private static final List<String> TEXT_TYPES = Arrays.asList("txt", "csv", "json", "xml", "html", "htm", "md", "log");
    /** At most this many bytes of a text file are shown. */
    private static final int MAX_TEXT_BYTES = 256 * 1024;

    private final TextView mTextView;
    private String mFileExt;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    /**
     * The callback is never kept or called here, unlike X5, which reports reader actions through
     * it.
     */
    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        ScrollView scrollView = new ScrollView(context);
        mTextView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        mTextView.setPadding(padding, padding, padding, padding);
        scrollView.addView(mTextView, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Every file type can be shown (at least by name); an empty type cannot.
     */
    public boolean preOpen(String fileExt, boolean downloadPlugin) {
        if (fileExt == null || fileExt.length() == 0) {
            return false;
        }
        mFileExt = fileExt.toLowerCase(Locale.US);
        return true;
    }

    /**
     * Reads the "filePath" key; "tempPath" is only a scratch folder for real renderers.
     */
    public void openFile(Bundle bundle) {
        String path = bundle.getString("filePath");
        if (path == null) {
            mTextView.setText("");
            return;
        }
        File file = new File(path);
        StringBuilder text = new StringBuilder(file.getName());
        if (mFileExt != null && TEXT_TYPES.contains(mFileExt) && file.isFile()) {
            try {
                text.append("\n\n").append(readText(file));
            } catch (IOException e) {
                text.append("\n\n").append(e.getMessage());
            }
        }
        mTextView.setText(text);
    }

    public void onStop() {
        mTextView.setText("");
    }

    private static String readText(File file) throws IOException {
        // At most 262144 bytes are read, so a 1 MiB text file shows only its first quarter.
        byte[] buffer = new byte[(int) Math.min(file.length(), MAX_TEXT_BYTES)];
        InputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(buffer, 0, read, StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
