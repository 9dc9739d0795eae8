package com.ixrerex.depot.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ImageLoaderConfig {
    /**
     * 初始化图片加载器，磁盘缓存放在给定目录
     */
    public static void initImageLoader(Context context, String cacheDir) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .diskCache(new UnlimitedDiskCache(StorageUtils.getOwnCacheDirectory(context, cacheDir)))
                .threadPoolSize(3)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
