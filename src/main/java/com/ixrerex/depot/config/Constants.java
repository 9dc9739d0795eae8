package com.ixrerex.depot.config;

public class Constants {
    // 图片缓存目录
    public static final String BASE_IMAGE_CACHE = "depot/imageCache";
}
