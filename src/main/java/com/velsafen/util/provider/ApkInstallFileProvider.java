package com.velsafen.util.provider;

import androidx.core.content.FileProvider;

/**
 * Describe: 用于安装 APK 的 FileProvider
 */
public class ApkInstallFileProvider extends FileProvider {
}
