/*
 * Uploads local image and video files to S3 and reports the resulting public URLs to an
 * AsyncManagerListener. Image lists go up one file at a time: each completed transfer appends its
 * URL to imageURLString and starts the next file, and the fields imageURLString and position carry
 * state from one step to the next. Each upload builds a fresh client from AppConfig credentials, a
 * region, an endpoint and path-style access. Object keys combine the customer id, the date,
 * getDeviceUUID() and the current time in milliseconds. Success and failure reach the caller
 * through the inherited callBackSuccess and callBackError.
 */
package com.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import chat.application.JGApplication;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.dorderia.familyapp.cores.configs.AppConfig;
import com.dorderia.familyapp.dialogs.ReplyDialog;
import com.dorderia.familyapp.managers.async.AsyncManagerResult;
import com.dorderia.familyapp.managers.async.listeners.AsyncManagerListener;
import com.dorderia.familyapp.models.BaseModel;
import com.dorderia.familyapp.models.Cache;
import com.dorderia.familyapp.models.MeInfoModel;
import com.sn.main.SNManager;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public class UploadUtil extends BaseModel {
    /**
     * imageURLString holds the URLs uploaded so far, joined by commas; position is the index in
     * imgPaths of the file being sent now. Both live on the instance and are shared by every step
     * of one upload chain.
     */
    String imageURLString =  "";
    int position = 0;
    public UploadUtil(SNManager main){
        super(main);
    }

    /**
     * Each call returns a new object, so two chains started from separate instance() calls never
     * share imageURLString or position.
     */
    public static UploadUtil instance(SNManager sn) {
        return new UploadUtil(sn);
    }

    // 原图
    public void uploadOriginalImageImage(final java.util.List<File> imgPaths, final AsyncManagerListener listener) {
        // isOriginal true and isVideoImg false give keys ending in the file index plus ".jpg", for
        // example "...2.jpg" for the third file. The wrapper passes the joined URL string or the
        // error message on to the caller's listener.
        uploadImages(true, true, false, imgPaths, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    callBackSuccess(listener, result.getMessage());
                } else {
                    callBackError(listener, result.getMessage());
                }
            }
        });

    }
    // 略缩图
    public void uploadThumbnailImage(final List<File> imgPaths, final AsyncManagerListener listener) {
        // isOriginal false gives keys ending in the index plus "_thumbnail.jpg", for example
        // "...0_thumbnail.jpg".
        uploadImages(true, false, false, imgPaths, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    callBackSuccess(listener, result.getMessage());
                } else {
                    callBackError(listener, result.getMessage());
                }
            }
        });

    }

    // 视频缩略图
    public void uploadVideoImage(final java.util.List<File> imgPaths, final AsyncManagerListener listener) {
        // isVideoImg is checked before isOriginal, so these keys end in "_videoThumbnail.jpg" and
        // carry no index.
        uploadImages(true, false, true, imgPaths, new AsyncManagerListener() {
            @Override
            public void onResult(AsyncManagerResult result) {
                if (result.isSuccess()) {
                    callBackSuccess(listener, result.getMessage());
                } else {
                    callBackError(listener, result.getMessage());
                }
            }
        });
    }

    // upload img
    public void uploadImages(boolean isFirst,final boolean isOriginal,final boolean isVideoImg,final java.util.List<File> imgPaths, final AsyncManagerListener listener) {
        // Uploads only imgPaths[position] per call. When that transfer completes, the method calls
        // itself with isFirst false for the next file, until the last index is reached. Callers
        // start a chain with isFirst true.
        AWSCredentials credentials = new BasicAWSCredentials(AppConfig.getAWSAccessKey(), AppConfig.getAWSSecretKey());
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        // isFirst clears the collected URLs and starts at index 0. Every later step advances
        // position by one before picking its file.
        if (isFirst){
            imageURLString = "";
            position = 0;
        }else {
            position++;
        }
        // The cached isCN flag picks CN_NORTH_1 over US_WEST_2. The endpoint set next comes from
        // AppConfig, and path-style access puts the bucket name in the URL path rather than the
        // host name.
        if (Cache.instance(JGApplication.$).getCurrentCache().getIsCN()){
            s3Client.setRegion(Region.getRegion(Regions.CN_NORTH_1));
        }else {
            s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        }
        s3Client.setEndpoint(AppConfig.getS3Endpoint());
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        String bucketName = AppConfig.getBucketName();
        String customerId = MeInfoModel.instance(JGApplication.$).getCurrentMeInfo().getCustomerId();
        String dateStr = JGApplication.$.util.dateToString(Calendar.getInstance(), "yyyy-MM-dd");
        String timeMillis = "" + JGApplication.$.util.dateNow().getTimeInMillis();
        // The key has the form
        // provider/<customerId>/moments/images/<yyyy-MM-dd>/<deviceUUID><millis>, with no
        // separator between the UUID and the milliseconds. A suffix is added below.
        String fileKeyName = JGApplication.$.util.strFormat("provider/{0}/moments/images/{1}/{2}{3}",
                customerId, dateStr, getDeviceUUID(), timeMillis);

        if (isVideoImg) {

            fileKeyName = fileKeyName + "_videoThumbnail.jpg";
        }else {
            if (isOriginal) {
                fileKeyName = fileKeyName +String.valueOf(position)+ ".jpg";
            } else {
                fileKeyName = fileKeyName+String.valueOf(position) + "_thumbnail.jpg";
            }
        }

        TransferUtility transferUtility =
                new TransferUtility(s3Client, JGApplication.$.getContext());

        final String final_file_key = fileKeyName;
        // An empty imgPaths makes this get(0) throw IndexOutOfBoundsException before any transfer
        // starts, so the listener is never called.
        File imgFile = imgPaths.get(position);
        // The PublicRead ACL lets the object be fetched by the plain URL that is built from
        // AppConfig.getASWResultUrl() plus the key.
        TransferObserver observer = transferUtility.upload(
                bucketName,
                fileKeyName,
                imgFile,
                CannedAccessControlList.PublicRead
        );

        observer.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {
                // Only COMPLETED acts. Other states, such as progress or waiting, are ignored, so
                // the chain moves on only after a full upload.
                if (state.equals(TransferState.COMPLETED)){
                    String s3ResultURL = AppConfig.getASWResultUrl() + final_file_key;
                    if (JGApplication.$.util.strIsNullOrEmpty(imageURLString)){
                        imageURLString = s3ResultURL;
                    }else {
                        // With three files the string grows from "u0" to "u0,u1" to "u0,u1,u2", in
                        // upload order.
                        imageURLString = imageURLString + "," +s3ResultURL;
                    }
                    // For three files, positions 0 and 1 recurse and position 2 reports success.
                    // That success passes up through each step's wrapper listener, and each
                    // wrapper forwards the shared imageURLString rather than result.getMessage(),
                    // until it reaches the caller's listener.
                    if (position == imgPaths.size()-1){
                        callBackSuccess(listener, imageURLString);
                    }else {
                        uploadImages(false, isOriginal, isVideoImg, imgPaths, new AsyncManagerListener() {
                            @Override
                            public void onResult(AsyncManagerResult result) {
                                if (result.isSuccess()) {
                                    callBackSuccess(listener, imageURLString);
                                } else {
                                    callBackError(listener, result.getMessage());
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent,
                                          long bytesTotal) {
                JGApplication.$.util.logDebug(ReplyDialog.class, "onProgressChanged");
            }

            @Override
            public void onError(int id, Exception ex) {
                // Any failed transfer ends the chain. Its message travels back through the
                // wrappers, and files after it are not uploaded.
                JGApplication.$.util.logDebug(ReplyDialog.class, "onError " + ex.getMessage());
                callBackError(listener, ex.getMessage());
            }
        });
    }

    // video
    public void uploadVideo(final File videoPath, final AsyncManagerListener listener) {

        // Uploads one video with the same region and endpoint setup but touches no instance
        // fields. The key is
        // provider/<customerId>/moments/video/<yyyy-MM-dd>/<deviceUUID><millis>.mp4, and the
        // listener receives a single URL.
        AWSCredentials credentials = new BasicAWSCredentials(AppConfig.getAWSAccessKey(), AppConfig.getAWSSecretKey());
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        if (Cache.instance(JGApplication.$).getCurrentCache().getIsCN()){
            s3Client.setRegion(Region.getRegion(Regions.CN_NORTH_1));
        }else {
            s3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        }
        s3Client.setEndpoint(AppConfig.getS3Endpoint());
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        String bucketName = AppConfig.getBucketName();
        String customerId = MeInfoModel.instance(JGApplication.$).getCurrentMeInfo().getCustomerId();
        String dateStr = JGApplication.$.util.dateToString(Calendar.getInstance(), "yyyy-MM-dd");
        String timeMillis = "" + JGApplication.$.util.dateNow().getTimeInMillis();
        String fileKeyName = JGApplication.$.util.strFormat("provider/{0}/moments/video/{1}/{2}{3}.mp4",
                customerId, dateStr, getDeviceUUID(), timeMillis);

        TransferUtility transferUtility =
                new TransferUtility(s3Client, JGApplication.$.getContext());

        TransferObserver observer = transferUtility.upload(
                bucketName,
                fileKeyName,
                videoPath,
                CannedAccessControlList.PublicRead
        );
        observer.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)){
                    // fileKeyName is never reassigned after its declaration, which is what lets
                    // this anonymous listener read it.
                    String s3ResultURL = AppConfig.getASWResultUrl() + fileKeyName;
                    callBackSuccess(listener, s3ResultURL);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent,
                                          long bytesTotal) {
                JGApplication.$.util.logDebug(ReplyDialog.class, "onProgressChanged");
            }

            @Override
            public void onError(int id, Exception ex) {
                JGApplication.$.util.logDebug(ReplyDialog.class, "onError " + ex.getMessage());
                callBackError(listener, ex.getMessage());
            }
        });
    }
    // video
    public void uploadShareWX(final File videoPath, final AsyncManagerListener listener) {

        // These credentials read the access key and secret from AppConfig each time the SDK asks
        // for them, rather than copying them once.
        AWSCredentials credentials = new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return AppConfig.getAWSAccessKey();
            }

            @Override
            public String getAWSSecretKey() {
                return AppConfig.getAWSSecretKey();
            }
        };
        AmazonS3Client s3Client = new AmazonS3Client(credentials);

        // The region is always CN_NORTH_1 here, whatever the cached isCN flag says.
        s3Client.setRegion(Region.getRegion(Regions.CN_NORTH_1));
        s3Client.setEndpoint(AppConfig.getS3Endpoint());
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
        String bucketName = AppConfig.getBucketName();
        String timeMillis = "" + JGApplication.$.util.dateNow().getTimeInMillis();
        // The key has no customer id or date: share/thirdpart_share/share<deviceUUID><millis>.mp4.
        String fileKeyName = JGApplication.$.util.strFormat("share/thirdpart_share/share{0}{1}.mp4",
                getDeviceUUID(), timeMillis);

        TransferUtility transferUtility =
                new TransferUtility(s3Client, JGApplication.$.getContext());

        TransferObserver observer = transferUtility.upload(
                bucketName,
                fileKeyName,
                videoPath,
                CannedAccessControlList.PublicRead
        );
        observer.setTransferListener(new TransferListener(){

            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state.equals(TransferState.COMPLETED)){
                    String s3ResultURL = AppConfig.getASWResultUrl() + fileKeyName;
                    callBackSuccess(listener, s3ResultURL);
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent,
                                          long bytesTotal) {
                JGApplication.$.util.logDebug(ReplyDialog.class, "onProgressChanged");
            }

            @Override
            public void onError(int id, Exception ex) {
                JGApplication.$.util.logDebug(ReplyDialog.class, "onError " + ex.getMessage());
                callBackError(listener, ex.getMessage());
            }
        });
    }
    /**
     * Builds a stable per-device string from the device id, the SIM serial and ANDROID_ID. A
     * missing TELEPHONY_SERVICE would leave tm null and throw here.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUUID() {
        TelephonyManager tm = (TelephonyManager) JGApplication.$.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode() below
        // never sees null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + Settings.Secure.getString(JGApplication.$.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // The most significant 64 bits come from the ANDROID_ID hash. The least significant bits
        // put the device-id hash in the upper half and OR in the SIM-serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        return deviceUuid.toString();
    }
}
