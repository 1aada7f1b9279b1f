// Stand-in for the Adobe Creative SDK image editor, which can't be had: builds the Intent that
// opens the editor screen (AdobeImageEditorActivity) on an image.
package com.adobe.creativesdk.aviary;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;

import java.io.File;
import java.util.ArrayList;

public class AdobeImageIntent {

    /** Absolute path of the file the edited image is written to. */
    public static final String EXTRA_OUTPUT = "output";
    /** Names of the tools offered. */
    public static final String EXTRA_TOOLS_LIST = "tools-list";
    /** Result extra: whether the image was changed and written to the output file. */
    public static final String EXTRA_OUT_BITMAP_CHANGED = "bitmap-changed";

    public static class Builder {
        private final Intent mIntent;

        public Builder(Context context) {
            mIntent = new Intent(context, AdobeImageEditorActivity.class);
        }

        public Builder withOutput(File output) {
            mIntent.putExtra(EXTRA_OUTPUT, output.getAbsolutePath());
            return this;
        }

        public Builder withToolList(ToolsFactory.Tools[] tools) {
            ArrayList<String> names = new ArrayList<>();
            for (ToolsFactory.Tools tool : tools) {
                names.add(tool.name());
            }
            mIntent.putStringArrayListExtra(EXTRA_TOOLS_LIST, names);
            return this;
        }

        public Builder setData(Uri data) {
            mIntent.setData(data);
            return this;
        }

        public Intent build() {
            return mIntent;
        }
    }
}
