package com.dorderia.familyapp.views.download;

import android.support.v4.content.FileProvider;

/**
 * 更新的FileProvider
 */
public class UpdateFileProvider extends FileProvider {

}
