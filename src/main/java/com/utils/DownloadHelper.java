/*
 * Downloads a remote file into a folder on external storage and opens it in ReadFileActivity.
 * startDownloadFile first resolves name inside that folder: an existing file opens at once, and
 * otherwise the loading view is shown and networkTask runs on a new thread. That task reads the
 * whole response into memory, saves it through SavaByteFile and posts a Message to handler. The
 * handler closes the loading view and, when what is not 0, opens the saved file. The MIME type
 * passed along comes from the file extension through getIntentType.
 */
package com.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import chat.application.JGApplication;

import com.amazonaws.util.IOUtils;
import com.dorderia.familyapp.controllers.activitys.ReadFileActivity;
import com.dorderia.familyapp.models.Cache;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class DownloadHelper{
    /**
     * SavaByteFile sets this to the resolved target of the last save.
     */
    File file;
    String fileUrl;
    String name;
    /**
     * A table from extension to MIME type, shared by all instances and built on the first
     * getIntentType call.
     */
    private static HashMap<String, String> intentDic;
    public DownloadHelper(String fileUrl, String _name) {
        this.fileUrl = fileUrl;
        this.name = _name;
    }

    /**
     * The folder name follows the cached Chinese-language flag, so after a language switch
     * downloads are saved to, and looked up in, a different folder; mkdir creates only the last
     * level, and the path is returned either way.
     */
    public static String GenerateExtralImagePath(){
        String appName = "DordeRia";
        if (Cache.instance(JGApplication.$).getCurrentCache().isChinese()){
            appName = "时光迹";
        }

        String _path = Environment.getExternalStorageDirectory() + File.separator +
                appName;
        File _file = new File(_path);
        if (!_file.exists()) {
            _file.mkdir();
        }

        return _path;
    }

    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * builds the helper, so handleMessage, closeLoading and openFile run on that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            JGApplication.$.closeLoading();
            // A failed download (what 0) only closes the loading view.
            if (msg.what == 0) {
                return;
            }
            File _downloadfile = new File(DownloadHelper.GenerateExtralImagePath(),
                    name);
            // The extension is the text after the last dot: "a.final.pdf" gives "pdf" and so
            // "application/pdf", while a name with no dot yields the whole name, which has no
            // entry, so the type passed on is null.
            String[] strs=name.split("\\.");
            openFile(_downloadfile, getIntentType(strs[strs.length-1]));

        };
    };

    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
            // 在这里进行 http request.网络请求相关操作
            Message msg = new Message();
            Bundle data = new Bundle();


            try {
                URL url = new URL(fileUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(6000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                // getInputStream sends the request; an unreachable host or an error status throws
                // here and falls to the outer catch while what is still 0.
                InputStream is = conn.getInputStream();
                byte[] fileBytes = null;
                try{
                    // The whole body is held in memory before anything is written to disk.
                    fileBytes = IOUtils.toByteArray(is);
                }catch (Exception e){
                    throw e;
                }

                try{
                    SavaByteFile(fileBytes, DownloadHelper.GenerateExtralImagePath(), name);
                    // what becomes 1 only once SavaByteFile returns; an exception before this
                    // point leaves the default 0, which the handler treats as failure.
                    msg.what = 1;
                    is.close();
                }catch (Exception e){
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sent on every path, so the loading view that startDownloadFile opened is always
            // closed.
            handler.sendMessage(msg);
        }
    };

    public void startDownloadFile() {
        File _downloadfile;
        try {
            // Names that would land outside the download folder are refused here, and nothing is
            // then downloaded or opened.
            _downloadfile = resolveInFolder(DownloadHelper.GenerateExtralImagePath(), name);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // An existing file with this name opens as it is; its content is never compared with the
        // remote copy.
        if (_downloadfile.exists() == false) {
            JGApplication.$.openLoading();
            new Thread(networkTask).start();
        } else {
            String[] strs=name.split("\\.");
            openFile(_downloadfile, getIntentType(strs[strs.length-1]));
        }
    }


    /**
     * Keys are lower case, so "PDF" returns null, as does any extension not listed; doc and docx
     * share one type, as do xls and xlsx.
     */
    public static String getIntentType(String _type) {
        if (intentDic == null) {
            intentDic = new HashMap<String, String>();
            intentDic.put("pdf", "application/pdf");
            intentDic.put("doc", "application/msword");
            intentDic.put("docx", "application/msword");
            intentDic.put("xls", "application/vnd.ms-excel");
            intentDic.put("xlsx", "application/vnd.ms-excel");
        }
        return intentDic.get(_type);
    }

    /**
     * Sends the absolute path and the MIME type as the "file_path" and "intentType" extras;
     * Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from outside an Activity
     * context.
     */
    public static void openFile(File _file, String intentType) {
        Intent i = new Intent(JGApplication.$.getContext(),ReadFileActivity.class);
        i.putExtra("file_path",_file.getAbsolutePath());
        i.putExtra("intentType", intentType);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        JGApplication.$.startActivity(i);

    }

    /**
     * Canonical paths resolve "..", "." and symlinks before the check, so a name such as
     * "../x.pdf" points to the folder's parent and is refused.
     */
    private static File resolveInFolder(String path, String name) throws IOException {
        File base = new File(path);
        File target = new File(base, name);
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The separator stops the sibling "DordeRia2" from passing as a prefix of "DordeRia",
        // and it also rejects the folder itself.
        if (!targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return target;
    }

    public void SavaByteFile(byte[] bytes, String path,String name) {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            file = resolveInFolder(path, name);
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes); // 向文件中写入内容
            // The flush is needed here because finally closes fos before bos, and the buffered
            // bytes must reach fos while it is still open.
            bos.flush();
        } catch (Exception e) {
            // Errors, including a refused name, are printed and not rethrown.
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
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
