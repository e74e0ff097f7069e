/*
 * Builds one Fresco ImagePipelineConfig and caches it for later calls, so a later call's context
 * is ignored. The bitmap memory cache is capped at a quarter of the maximum heap. Downsampling is
 * on. The disk cache holds up to 40 MB in "imagepipeline_cache" under the app's cache directory.
 */
package com.example.beixin.data;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.core.ImagePipelineConfig;

public class ImageConfigFactory {
  private static ImagePipelineConfig pipeline;

  private static final int maxHeapSize = (int) Runtime.getRuntime().maxMemory();
  /**
   * For example, a 256 MB maximum heap gives a 64 MB cache.
   */
  public static final int memoryCacheSize = maxHeapSize / 4;

  public static ImagePipelineConfig getImagePipeline(Context context) {
    if (pipeline == null) {
      ImagePipelineConfig.Builder builder = ImagePipelineConfig.newBuilder(context);
      configurePipeline(builder, context);
      enableDownsampling(builder);
      pipeline = builder.build();
    }

    return pipeline;
  }

  private static void enableDownsampling(ImagePipelineConfig.Builder builder) {
    builder.setDownsampleEnabled(true);
  }


  private static void configurePipeline(ImagePipelineConfig.Builder builder, Context context) {
    // The total cache size and the eviction queue size are both capped at memoryCacheSize. Entry
    // counts and the per-entry size are left unbounded.
    final MemoryCacheParams poolParams = new MemoryCacheParams(
        memoryCacheSize, Integer.MAX_VALUE, memoryCacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);

    // The supplier returns the same params object on every get.
    builder.setBitmapMemoryCacheParamsSupplier(
        new Supplier<MemoryCacheParams>() {

          public MemoryCacheParams getPoolParams() {
            return poolParams;
          }

          @Override
          public MemoryCacheParams get() {
            return getPoolParams();
          }
        })
        .setMainDiskCacheConfig(
            DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(41943040L) // 40 MB
                .build());
  }
}
