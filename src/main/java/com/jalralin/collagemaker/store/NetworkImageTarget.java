/*
 * Glide image target that shows a loading view or an error view beside an ImageView while a
 * network image loads, and lets a tap on the error view restart the same request. The Glide
 * callbacks onLoadStarted, onLoadFailed and onResourceReady each set which of the two views is
 * visible. On start, for an http URL, it hashes the URL with SHA-256 through a shared static
 * CacheKeyHasher and checks the app's image_manager_disk_cache folder for a matching file. When no
 * such file is found, it records that it is waiting and notes the start time.
 */
package com.jalralin.collagemaker.store;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalralin.collagemaker.activity.CollageMakerApplication;
import com.jalralin.collagemaker.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// 下载背景图片的view，显示下载失败的提示界面
public final class NetworkImageTarget extends com.bumptech.glide.request.target.GlideDrawableImageViewTarget implements View.OnClickListener {
    /**
     * Shared by every instance and created lazily on the first disk-cache check, so its memo of
     * URL hashes outlives any single target.
     */
    private static CacheKeyHasher keyHasher = null;
    private View loadingView;
    private View errorView;
    private RetryChecker retryChecker;
    private String imageUrl;
    /**
     * Wall-clock milliseconds, set together with waitingForImage in onLoadStarted only when the
     * image was not found on disk.
     */
    private long startTime;
    private boolean waitingForImage = false;

    public NetworkImageTarget(ImageView view, View loadingView, View errorView, String imageUrl){
        super(view);
        this.loadingView = loadingView;
        this.errorView = errorView;
        // The target itself receives taps on the error view, which leads into the retry path in
        // onClick.
        errorView.setOnClickListener(this);
        retryChecker = null;
        this.imageUrl = imageUrl;
    }

    @Override
    public final void onLoadStarted(Drawable placeholder) {
        boolean imageExistInDiskCache = false;
        super.onLoadStarted(placeholder);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);

        // 图片不在磁盘缓存中时，记录开始加载的时间
        if(imageUrl != null && getRequest() instanceof com.bumptech.glide.request.GenericRequest && imageUrl.startsWith("http")){
            String url = imageUrl;
            if(url != null){
                File cacheDir = CollageMakerApplication.getAppContext().getCacheDir();
                if(cacheDir != null){
                    File diskCacheFolder = new File(cacheDir, "image_manager_disk_cache");
                    if(diskCacheFolder.isDirectory()){
                        if(keyHasher == null){
                            keyHasher = new CacheKeyHasher();
                        }
                        // The file looked for is the SHA-256 hex of the URL's StringSignature with
                        // ".0" appended, inside the image_manager_disk_cache folder.
                        String cacheFileName = keyHasher.getDiskCacheKey(new com.bumptech.glide.signature.StringSignature(url)) + ".0";
                        imageExistInDiskCache = new File(diskCacheFolder, cacheFileName).exists();
                    }
                }
            }
            // Also reached when the cache dir or the cache folder is missing, because
            // imageExistInDiskCache then keeps its false start value.
            if(!imageExistInDiskCache){
                waitingForImage = true;
                startTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable errorDrawable) {
        super.onLoadFailed(e, errorDrawable);
        errorView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public final void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> animation) {
        super.onResourceReady(resource, animation);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // 检查网络状态
        boolean netWorkAvailable = com.jalralin.baseutils.utils.NetworkUtils.isNetworkAvailable(CollageMakerApplication.getAppContext());
        if(!netWorkAvailable){
            Toast.makeText(CollageMakerApplication.getAppContext(), R.string.network_unavailable, Toast.LENGTH_LONG).show();
            return ;
        }
        // With no RetryChecker set, every tap restarts the request while the network is up;
        // otherwise the checker decides whether to restart.
        if(retryChecker == null || retryChecker.canRetry()){
            getRequest().begin();
        }
    }

    public interface RetryChecker{
        boolean canRetry();
    }

    private static final class CacheKeyHasher {

        /**
         * Maps a Glide Key to its hex hash and keeps at most 1000 entries, dropping the least
         * recently used.
         */
        private final com.bumptech.glide.util.LruCache<com.bumptech.glide.load.Key, String> cache = new com.bumptech.glide.util.LruCache<>(1000);

        public String getDiskCacheKey(com.bumptech.glide.load.Key key) {
            String diskCacheKey;
            // The lock covers only the get and the put, so two threads that miss on the same key
            // may both hash it; both store the same string, so the result is unchanged.
            synchronized (cache) {
                diskCacheKey = cache.get(key);
            }
            if (diskCacheKey == null) {
                try {
                    MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
                    key.updateDiskCacheKey(messageDigest);
                    diskCacheKey = com.bumptech.glide.util.Util.sha256BytesToHex(messageDigest.digest());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                }
                synchronized (cache) {
                    cache.put(key, diskCacheKey);
                }
            }
            return  diskCacheKey;
        }

        private CacheKeyHasher(){

        }
    }
}
