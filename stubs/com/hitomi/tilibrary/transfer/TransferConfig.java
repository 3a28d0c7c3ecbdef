// Stand-in for transferee (the app's fork): what the viewer shows (source URLs / object keys,
// start index) and how (loader, decrypt, adapter and state providers, indicators, placeholders).
package com.hitomi.tilibrary.transfer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.IIndexIndicator;
import com.hitomi.tilibrary.style.IProgressIndicator;
import com.hitomi.tilibrary.style.progress.ProgressBarIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class TransferConfig {

    private static final Pattern VIDEO_PATTERN =
            Pattern.compile(".*\\.(mp4|3gp|avi|mkv|mov|flv|rmvb|webm|m3u8|ts)$");

    private int nowThumbnailIndex;
    /**
     * These three keep their starting values of 1, 300 and false because this Builder has no
     * setter for them, whereas the transferee Builder offers setOffscreenPageLimit, setDuration
     * and setJustLoadHitPage.
     */
    private int offscreenPageLimit = 1;
    private long duration = 300;
    private boolean justLoadHitPage;
    private int missPlaceHolder;
    private int errorPlaceHolder;
    private List<String> sourceUrlList = new ArrayList<>();
    private ImageLoader imageLoader;
    private IProgressIndicator progressIndicator;
    private IIndexIndicator indexIndicator;
    private TransferLayout.IObtainTransferAdatper obtainTransferAdapter;
    private IDecrypt decrypt;
    private TransferStateProvider transferStateProvider;
    private Transferee.OnTransfereeLongClickListener longClickListener;

    public static Builder build() {
        return new Builder();
    }

    /** Makes the TransferState that loads the page at position. */
    public interface TransferStateProvider {
        TransferState provide(TransferConfig config, TransferLayout transferLayout, int position);
    }

    /** A source whose path (query dropped) ends in a video extension is played as a video. */
    public boolean isVideoSource(int position) {
        if (position < 0 || position >= sourceUrlList.size()) {
            return false;
        }
        String url = sourceUrlList.get(position);
        if (url == null) {
            return false;
        }
        int query = url.indexOf('?');
        if (query >= 0) {
            url = url.substring(0, query);
        }
        return VIDEO_PATTERN.matcher(url.toLowerCase(Locale.ROOT)).matches();
    }

    public int getNowThumbnailIndex() {
        return nowThumbnailIndex;
    }

    public void setNowThumbnailIndex(int nowThumbnailIndex) {
        this.nowThumbnailIndex = nowThumbnailIndex;
    }

    public int getOffscreenPageLimit() {
        return offscreenPageLimit;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isJustLoadHitPage() {
        return justLoadHitPage;
    }

    public Drawable getMissDrawable(Context context) {
        return placeholder(context, missPlaceHolder);
    }

    public Drawable getErrorDrawable(Context context) {
        return placeholder(context, errorPlaceHolder);
    }

    private static Drawable placeholder(Context context, int resId) {
        Drawable drawable = resId != 0 ? ContextCompat.getDrawable(context, resId) : null;
        return drawable != null ? drawable : new ColorDrawable(Color.TRANSPARENT);
    }

    public List<String> getSourceUrlList() {
        return sourceUrlList;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public IProgressIndicator getProgressIndicator() {
        if (progressIndicator == null) {
            progressIndicator = new ProgressBarIndicator();
        }
        return progressIndicator;
    }

    public IIndexIndicator getIndexIndicator() {
        return indexIndicator;
    }

    public TransferLayout.IObtainTransferAdatper getObtainTransferAdapter() {
        return obtainTransferAdapter;
    }

    public IDecrypt getDecrypt() {
        return decrypt;
    }

    public TransferStateProvider getTransferStateProvider() {
        return transferStateProvider;
    }

    public Transferee.OnTransfereeLongClickListener getLongClickListener() {
        return longClickListener;
    }

    public static final class Builder {
        private final TransferConfig config = new TransferConfig();

        public Builder setMissPlaceHolder(int missPlaceHolder) {
            config.missPlaceHolder = missPlaceHolder;
            return this;
        }

        public Builder setErrorPlaceHolder(int errorPlaceHolder) {
            config.errorPlaceHolder = errorPlaceHolder;
            return this;
        }

        public Builder setImageLoader(ImageLoader imageLoader) {
            config.imageLoader = imageLoader;
            return this;
        }

        public Builder setSourceUrlList(List<String> sourceUrlList) {
            config.sourceUrlList = sourceUrlList == null ? new ArrayList<String>() : sourceUrlList;
            return this;
        }

        public Builder setNowThumbnailIndex(int nowThumbnailIndex) {
            config.nowThumbnailIndex = nowThumbnailIndex;
            return this;
        }

        public Builder setIndexIndicator(IIndexIndicator indexIndicator) {
            config.indexIndicator = indexIndicator;
            return this;
        }

        public Builder setObtainTransferAdapter(TransferLayout.IObtainTransferAdatper obtainTransferAdapter) {
            config.obtainTransferAdapter = obtainTransferAdapter;
            return this;
        }

        public Builder setDecrypt(IDecrypt decrypt) {
            config.decrypt = decrypt;
            return this;
        }

        public Builder setTransferStateProvider(TransferStateProvider provider) {
            config.transferStateProvider = provider;
            return this;
        }

        public Builder setOnLongClickListener(Transferee.OnTransfereeLongClickListener listener) {
            config.longClickListener = listener;
            return this;
        }

        public TransferConfig create() {
            return config;
        }
    }
}
