/*
 * Plays streamed video and audio in a Media3 ExoPlayer. Some servers resolve their stream by
 * loading a page in a WebView, matching its resource URLs and request headers against configured
 * patterns. On creation the activity sets up the player view, its overlay views and the
 * swipe-refresh layout, then starts a StreamLoader. The loader's loadStreams picks a source by
 * server id and builds media items, subtitle configurations and request headers; onStreamsLoaded
 * stores them on the activity and calls preparePlayer. The player is created in onStart and
 * released in onStop above API level M, and in onResume and onPause otherwise; releasing saves the
 * item index, position and track parameters so the next preparePlayer seeks back there. Watch
 * progress is written on a single-thread executor keyed by the post_id extra, and refresh and
 * autoplay work is posted on main-looper handlers that cancelPendingRequests clears once playback
 * starts.
 */
package app.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioTrack;
import android.media.MediaDrm;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.Surface;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.drm.FrameworkMediaDrm;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.util.EventLogger;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;
import androidx.media3.ui.TrackSelectionView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import ads.ActivityUtils;
import ads.AppConfigs;
import ads.AppPrefs;
import ads.OkHttpProvider;
import ads.HttpHelper;
import ads.ThreadPools;
import ads.TokenUtils;
import app.listeners2.PreferenceDispatchListener;
import com.jalnenex.app.MyApplication;
import com.jalnenex.app.R;
import com.jalnenex.app.db.AppDatabase;
import com.jalnenex.app.model.MyItems;
import com.jalnenex.app.model.onedrive.OneDrive;
import com.jalnenex.app.model.streaming.Server;
import com.jalnenex.app.model.streaming.StreamData;
import com.jalnenex.app.model.streaming.subtitles.Subtitle;
import com.bumptech.glide.Glide;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import data.AppContainer;
import entity.SubtitleCache;
import share.ShareTarget;
import analytics.Analytics;
import entity.PlaybackPosition;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * Registers itself as the swipe-refresh listener, the controller visibility listener and, when
 * fullscreen is allowed, the fullscreen button listener, so the player view and refresh layout
 * call back into this instance.
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class PlayerActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        PlayerView.ControllerVisibilityListener,
        PlayerView.FullscreenButtonClickListener
{

    public static final int INITIAL_INDEX = 0;

    /**
     * Set when the track selection dialog is shown so that a second tap on the tracks button does
     * not stack another dialog; the dismiss listener created with the dialog receives this
     * activity.
     */
    public boolean isTrackDialogOpen;
    /**
     * The system UI flags read just before entering fullscreen; onFullscreenButtonClick writes
     * them back when fullscreen is left.
     */
    public int savedUiVisibility;
    /**
     * The navigation bar color from before fullscreen, restored on exit because fullscreen paints
     * the bar with the dark_50 color.
     */
    public int savedNavBarColor;
    /**
     * The requested orientation from before fullscreen, restored on exit because fullscreen
     * switches to the full sensor.
     */
    public int savedOrientation;
    /**
     * The list handed to the player by preparePlayer; onStreamsLoaded and playUrl each set it to a
     * single item, and buildMediaItems validates it before the player is built.
     */
    public List<MediaItem> mediaItems;
    /**
     * Every loaded quality variant, kept only when the loader returned more than one item;
     * otherwise it is empty and the quality button stays hidden.
     */
    public List<MediaItem> qualityItems;
    /**
     * Subtitle tracks built by loadSubtitles before any stream is resolved, so every media item
     * builder in this class can attach the same configurations.
     */
    public List<MediaItem.SubtitleConfiguration> subtitleConfigs;
    /**
     * Set to 0 when a loader starts, to 1 when no streams were found, and to the PlaybackException
     * code when the player fails.
     */
    public int playerErrorCode;
    /**
     * Provides the pool executor used by the stream loader and the single-thread executor that
     * queues watch-progress saves in order.
     */
    public ThreadPools executors;
    /**
     * Passed to the media source factory when the player is built, so it must be set with the
     * current headers and cookies before preparePlayer; onStreamsLoaded and playUrl both rebuild
     * it.
     */
    public DataSource.Factory dataSourceFactory;
    public PlayerView playerView;
    public ExoPlayer player;
    /**
     * Restored from the saved bundle or built fresh in onCreate, copied back from the live player
     * before release and before saving state, so the chosen tracks survive a rebuilt player.
     */
    public TrackSelectionParameters trackSelectionParameters;
    public FrameLayout webViewContainer;
    public WebView webView;
    /**
     * Main-looper handler holding the pending autoplay task; scheduleAutoPlay,
     * cancelPendingRequests and releaseWebView clear it.
     */
    public Handler webHandler;
    public FrameLayout btnFavorite;
    public ImageView iconFavorite;
    public ViewGroup shareLayout;
    public ImageButton fullscreenButton;
    public ViewGroup progressView;
    public ImageView thumbnailView;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * Playlist index to seek to when the player is prepared; -1 means there is no resume point and
     * playback starts at the default position.
     */
    public int startItemIndex;
    /**
     * Content position in milliseconds paired with startItemIndex; C.TIME_UNSET together with
     * index -1 marks "no resume point", which restorePlaybackPosition checks before reading a
     * stored one.
     */
    public long startPosition;
    /**
     * Mirrors whether the last playback state was ENDED; releasePlayer uses it to leave the
     * artwork visible.
     */
    public boolean isPlaybackEnded;
    /**
     * Applied to each newly built player; savePlayerState copies it from the player, and
     * resetPlaybackState may set it false for audio when remote config says so.
     */
    public boolean playWhenReady = true;
    /**
     * The loader of the current load attempt; startStreamLoading drops the previous one and
     * creates a new one, whose constructor resets the activity's stream state.
     */
    public StreamLoader streamLoader = null;
    /**
     * Request headers as "Name: value" strings shared by the loader, the WebView request hook and
     * playUrl; headerListToMap turns them into the map given to the HTTP data source.
     */
    public ArrayList<String> headers;

    /**
     * Registered in onResume and unregistered in onDestroy.
     */
    public final PreferenceDispatchListener preferenceListener = new PreferenceDispatchListener(
            this,
            1
    );

    /**
     * Attached to the WebView in onResume and detached in onStop, so WebView downloads are only
     * handled while the activity is visible.
     */
    public final DownloadStartListener downloadListener = new DownloadStartListener(
            this
    );

    @Override
    public final int getLayoutId() {
        return R.layout.activity_player_exo;
    }

    /**
     * Starts with an empty header list so addHeader can be called before any loader has run.
     */
    public PlayerActivity() {
        this.headers = new ArrayList<>();
    }

    @SuppressLint({"InflateParams"})
    @Override
    public void onCreate(
            @Nullable Bundle savedInstanceState
    ) {

        // The base class runs first; this method reads the extras field, and the banner and
        // fullscreen code later use state it sets.
        super.onCreate(savedInstanceState);

        // A saved bundle means recreation, for example after rotation, so the index, position and
        // track choices from onSaveInstanceState are restored instead of starting over.
        if (savedInstanceState != null) {

            this.startItemIndex = savedInstanceState.getInt("start_item_index");
            this.startPosition = savedInstanceState.getLong("start_position");

            // Rebuilds the same track overrides and preferences the previous player used;
            // preparePlayer applies them to the new player.
            this.trackSelectionParameters = TrackSelectionParameters.fromBundle(
                    savedInstanceState.getBundle(
                            "track_selector_parameters"
                    )
            );
        }

        else {

            // First launch: default track preferences, and resetPlaybackState clears the resume
            // point so the database position can be restored later by the loader.
            this.trackSelectionParameters = new TrackSelectionParameters.Builder(this).build();
            this.resetPlaybackState();
        }

        // Executors Pool
        this.executors = new ThreadPools();

        // Player View
        this.playerView = findViewById(
                R.id.playerView
        );

        // ControllerVisibility Listener
        this.playerView.setControllerVisibilityListener(this);

        // ErrorMessage Provider
        final ErrorMessageProvider errorProvider = new ErrorMessageProvider(
                this
        );
        // Errors shown in the player view go through the provider, which shows a no-network
        // message when offline and the Media3 error code name otherwise.
        this.playerView.setErrorMessageProvider(
                errorProvider
        );

        // Focus
        this.playerView.requestFocus();

        // Overlay FrameLayout
        final ViewGroup overlay = this.playerView.getOverlayFrameLayout();

        // The progress bar and share layout are inflated without a parent because they are added
        // to the player's overlay frame below.
        final LayoutInflater inflater = this.getLayoutInflater();

        // Progress Bar
        this.progressView = (ViewGroup) inflater.inflate(
                R.layout.progress_bar_round_buffer,
                null
        );

        // Share Layout
        this.shareLayout = (ViewGroup) inflater.inflate(
                R.layout.layout_share_exo_player,
                null
        );

        // Share Telegram
        final FrameLayout shareTelegram = this.shareLayout.findViewById(R.id.share_telegram);

        // Share Twitter
        final FrameLayout shareTwitter = this.shareLayout.findViewById(R.id.share_twitter);

        // SwipeRefreshLayout
        this.swipeRefresh = findViewById(
                R.id.swipe_refresh_layout
        );

        // The true argument picks the spinner color set, the false call below picks the spinner
        // background.
        this.swipeRefresh.setColorSchemeResources(
                ActivityUtils.getRefreshColorRes(
                        this,
                        true
                )
        );

        this.swipeRefresh.setProgressBackgroundColorSchemeResource(
                ActivityUtils.getRefreshColorRes(
                        this,
                        false
                )
        );

        this.swipeRefresh.setOnRefreshListener(
                this
        );

        // Favorites Layout
        this.btnFavorite = findViewById(
                R.id.btn_favorite
        );

        // Favorites Icon
        this.iconFavorite = findViewById(
                R.id.iconFavorite
        );

        // The fullscreen button is found in the activity layout, and performClick on it is used to
        // leave fullscreen from back press and from playback end.
        this.fullscreenButton = findViewById(
                R.id.exo_fullscreen
        );

        // Fullscreen starts disabled and dimmed; it is enabled when the player reaches READY,
        // renders its first frame or starts playing.
        this.setFullscreenEnabled(
                false
        );

        // Extras are provided by the base class; when they are null, no title is set.
        final BaseBundle arguments = this.extras;

        if (arguments != null) {

            // The title may carry HTML markup or entities; it is parsed as HTML so only the text
            // is shown, e.g. a title written with an escaped ampersand entity shows a plain "&".
            final String title = arguments.getString(
                    "title",
                    ""
            );

            // Title
            final TextView tagTV = findViewById(
                    R.id.playerVideoTitle
            );

            if (tagTV != null) {
                tagTV.setText(
                        Jsoup
                                .parse(
                                        title,
                                        ""
                                )
                                .text()
                );
            }
        }

        // Thumbnail View
        this.thumbnailView = new ImageView(this);

        // Center-crop fills the player area with the poster, cropping its edges rather than
        // letterboxing.
        this.thumbnailView.setScaleType(
                ImageView.ScaleType.CENTER_CROP
        );

        // The thumbnail starts as solid black until Glide replaces it with the poster or the
        // night_100 color.
        final int blackColor = ContextCompat.getColor(this, android.R.color.black);

        final ColorDrawable drawable = new ColorDrawable(blackColor);

        this.thumbnailView.setImageDrawable(drawable);

        // Views added to the overlay sit above the video surface; their order sets the stacking,
        // so the share layout is on top and the thumbnail at the bottom.
        if (overlay != null) {

            // Add Thumbnail to Overlay
            overlay.addView(
                    this.thumbnailView
            );

            // Add Progress Bar to Overlay
            overlay.addView(
                    this.progressView
            );

            // Add Share Layout to Overlay
            overlay.addView(
                    this.shareLayout
            );

            // Offer Telegram instead of Twitter when only Telegram is installed
            if (shareTwitter.getVisibility() == View.VISIBLE
                    && !ActivityUtils.isPackageInstalled(this, ShareTarget.TWITTER.packageName)
                    && ActivityUtils.isPackageInstalled(this, ShareTarget.TELEGRAM.packageName)) {

                // The second share target is offered in place of the first only when the first is
                // visible, its package is missing and the second package is installed.
                shareTwitter.setVisibility(
                        View.GONE
                );

                shareTelegram.setVisibility(
                        View.VISIBLE
                );
            }
        }

        // Load Poster Thumbnail
        this.loadThumbnail();

        // Start the stream loader in background
        this.startStreamLoading();

        // Decides the second argument for showBannerAd from the default banner module.
        final boolean isPro = BaseActivity.isFullscreenAd(
                AppConfigs.getDefaultBannerAdsModule()
        );

        this.showBannerAd(
                AppConfigs.getDefaultBannerAdsModule(),
                isPro
        );
    }

    /**
     * Above API level M the player is built in onStart so it keeps playing while visible in
     * multi-window; onResume then skips building because the player already exists.
     */
    @Override
    public final void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            this.preparePlayer();
            if (this.playerView != null) {
                this.playerView.onResume();
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        AppPrefs.registerPreferenceListener(
                this,
                this.preferenceListener
        );

        // On API M and below the player is built here; on newer levels it is also built here when
        // onStart left it null, e.g. because no media items had loaded yet.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) || (this.player == null)) {
            this.preparePlayer();
            if (this.playerView != null) {
                this.playerView.onResume();
            }
        }

        if (this.webView != null) {

            // Resumes the WebView's timers and JavaScript paused in onPause and restores the
            // download listener removed in onStop.
            this.webView.onResume();

            this.webView.setDownloadListener(
                    this.downloadListener
            );
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // On API M and below the player is released on pause, since onStop is not guaranteed to
        // come before the window loses focus; the position is saved before release so it is read
        // from the live player.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }
            this.savePlaybackPosition();
            this.releasePlayer();
        }

        if (this.webView != null) {
            this.webView.onPause();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Mirror of onStart: above API level M the player is released only when the activity is no
        // longer visible, after saving the position from the live player.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }
            this.savePlaybackPosition();
            this.releasePlayer();
        }

        if (this.webView != null) {
            // Removes the download listener so a stopped activity does not react to WebView
            // downloads.
            this.webView.setDownloadListener(null);
        }
    }

    @Override
    public final void onDestroy() {
        // The WebView and its pending autoplay and refresh tasks are destroyed before the base
        // class finishes destruction.
        this.releaseWebView();
        AppPrefs.unregisterPreferenceListener(
                this,
                this.preferenceListener
        );
        super.onDestroy();
    }

    @Override
    public final void onBackPressed() {
        // In fullscreen, back exits fullscreen through the button click, so the player view flips
        // its own state and calls onFullscreenButtonClick(false) to restore the system UI.
        if (this.isFullscreen) {
            if (this.fullscreenButton != null) {
                this.fullscreenButton.performClick();
            }
        } else if (!this.navigateHomeOnBack) {
            // Without the navigate-home flag back behaves as usual; with it the user is sent home
            // instead of to the previous screen.
            super.onBackPressed();
        } else {
            this.navigateHome(this);
        }
    }

    @Override
    public final void onNewIntent(
            Intent intent
    ) {
        // A new intent reuses this instance: releasing saves the old position, then
        // resetPlaybackState discards it so the new content does not resume at the old item's
        // position.
        super.onNewIntent(intent);
        this.releasePlayer();
        this.resetPlaybackState();
        this.setIntent(intent);
    }

    @Override
    public final void onSaveInstanceState(
            @NonNull
            Bundle outState
    ) {
        // Track choices are read from the live player first and savePlayerState refreshes index
        // and position, so the bundle holds the current values rather than those from the last
        // release.
        super.onSaveInstanceState(outState);
        if (this.player != null) {
            this.trackSelectionParameters = this.player.getTrackSelectionParameters();
        }
        this.savePlayerState();
        outState.putInt(
                "start_item_index",
                this.startItemIndex
        );
        outState.putLong(
                "start_position",
                this.startPosition
        );
        // TrackSelectionParameters are written as a bundle and read back with fromBundle in
        // onCreate.
        outState.putBundle(
                "track_selector_parameters",
                this.trackSelectionParameters.toBundle()
        );
    }

    @Override
    public final boolean dispatchKeyEvent(
            KeyEvent event
    ) {
        // Key events go to the player view first so media and D-pad keys drive the controller; the
        // activity handles them only when the view does not.
        return this.playerView.dispatchKeyEvent(
                event
        ) || super.dispatchKeyEvent(
                event
        );
    }

    @Override
    public final void onWindowFocusChanged(
            boolean hasFocus
    ) {

        super.onWindowFocusChanged(
                hasFocus
        );

        // Focus returns after dialogs or the notification shade, which bring the system bars back,
        // so immersive mode is reapplied.
        if (hasFocus && this.isFullscreen) {
            this.hideSystemUi();
        }
    }

    @Override
    public final void onConfigurationChanged(
            Configuration newConfig
    ) {
        super.onConfigurationChanged(
                newConfig
        );
        // A rotation or size change can show the bars again, so hideSystemUi reapplies the
        // immersive flags, and does nothing outside fullscreen.
        this.hideSystemUi();
    }

    @Override
    public final void onVisibilityChanged(
            int visibility
    ) {
        // Showing the controller refreshes which buttons apply to the current stream; hiding it
        // reapplies immersive mode after 3 seconds (3000 ms) on the main looper.
        if (visibility == View.VISIBLE) {
            this.updateControlVisibility();
        } else {
            final Handler handler = new Handler(
                    Looper.getMainLooper()
            );
            handler.postDelayed(
                    this::hideSystemUi,
                    TimeUnit.SECONDS.toMillis(
                            3L
                    )
            );
        }
    }

    @Override
    public final void onFullscreenButtonClick(
            boolean fullscreen
    ) {
        // The flag is set before anything else, because hideSystemUi and the playback listener
        // both read it.
        this.isFullscreen = fullscreen;
        if (fullscreen) {
            // The current UI flags, bar color and orientation are captured before they are
            // changed, so leaving fullscreen restores the exact prior state.
            this.savedUiVisibility = this.getWindow().getDecorView().getSystemUiVisibility();
            this.savedNavBarColor = this.getWindow().getNavigationBarColor();
            this.savedOrientation = this.getRequestedOrientation();

            final WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // The window flag hides the status bar; the decor flags also hide the navigation bar
            // and lay out content beneath both bars, and IMMERSIVE keeps the bars hidden until the
            // user swipes.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

            this.getWindow().setAttributes(params);
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
            this.getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.dark_50));
            // Full sensor allows all four orientations while in fullscreen; the saved orientation
            // is restored on exit.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        } else {
            // Clears only the fullscreen bit and writes back the saved values, leaving other
            // window flags as they are.
            final WindowManager.LayoutParams params = this.getWindow().getAttributes();
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            this.getWindow().setAttributes(params);
            this.getWindow().getDecorView().setSystemUiVisibility(this.savedUiVisibility);
            this.getWindow().setNavigationBarColor(this.savedNavBarColor);
            this.setRequestedOrientation(
                    this.savedOrientation
            );
        }
    }

    /**
     * Does nothing outside fullscreen, so the delayed call from onVisibilityChanged cannot hide
     * the bars after fullscreen was left.
     */
    public final void hideSystemUi() {
        if (this.isFullscreen) {
            this.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    /**
     * Copies autoplay, index and position from the live player into the fields preparePlayer uses
     * to resume; without a player the fields are left as they are.
     */
    public final void savePlayerState() {
        if (this.player != null) {
            final boolean isPlayWhenReady = this.player.getPlayWhenReady();
            this.playWhenReady = isPlayWhenReady;
            this.startItemIndex = this.player.getCurrentMediaItemIndex();
            // getContentPosition can be negative in some states, so it is clamped to 0 to keep a
            // valid seek target.
            this.startPosition = Math.max(
                    0L,
                    this.player.getContentPosition()
            );
        }
    }

    /**
     * Queues a watch-progress record for the post in the extras; live content is skipped because
     * it has no meaningful position.
     */
    public final void savePlaybackPosition() {

        // Also returns when there is no player, so lifecycle and listener calls can invoke it
        // freely.
        if (this.player == null || this.isLiveStream() || this.isLiveTv()) {
            return;
        }

        // Ready
        final boolean isReady = Objects.equals(
                this.player.getPlaybackState(),
                3
        );

        // Buffering
        final boolean isBuffering = Objects.equals(
                this.player.getPlaybackState(),
                2
        );

        // Ended
        final boolean isEnded = Objects.equals(
                this.player.getPlaybackState(),
                4
        );

        // Playback State
        final boolean canPosition = isReady || isBuffering || isEnded;

        // The literals 3, 2 and 4 match Media3's READY, BUFFERING and ENDED states; canPosition is
        // false for IDLE, when the position is not meaningful.
        final int current;

        // Ended content is stored as index -1 with C.TIME_UNSET, the same pair
        // restorePlaybackPosition rejects, so finished content starts from the beginning next
        // time.
        if (isEnded) {
            current = -1;
        } else {
            current = this.player.getCurrentMediaItemIndex();
        }

        final long currentPosition;

        if (isEnded) {
            currentPosition = C.TIME_UNSET;
        } else {
            currentPosition = Math.max(
                    0L,
                    this.player.getContentPosition()
            );
        }

        final BaseBundle arguments = this.extras;

        // Without extras or a post_id, nothing is saved.
        final String postId = arguments != null ? arguments.getString("post_id") : null;

        // Queue task...
        if (this.executors != null && !TextUtils.isEmpty(postId)) {
            // The single-thread executor runs saves one at a time in submission order, so a later
            // position cannot be overwritten by an earlier queued one.
            this.executors.singleThreadExecutor.execute(
                    new WatchRecordSaver(
                            this,
                            postId,
                            current,
                            currentPosition,
                            canPosition
                    )
            );
        }
    }

    /**
     * Builds the player once and then, on every call, seeks to any resume point and sets and
     * prepares the current media items; callers that want a new player release and null the old
     * one first.
     */
    public final void preparePlayer() {

        if (this.player == null) {

            // buildMediaItems may finish the activity and return an empty list, in which case no
            // player is built and player stays null.
            this.mediaItems = this.buildMediaItems();

            if (this.mediaItems.isEmpty()) {
                return;
            }

            // The media source factory uses dataSourceFactory, so streams are fetched with the
            // headers and cookies set by the loader or playUrl; seek buttons jump 15000 ms (15 s).
            this.player = new ExoPlayer.Builder(this)
                    .setRenderersFactory(new DefaultRenderersFactory(this))
                    .setMediaSourceFactory(new DefaultMediaSourceFactory(
                            this.dataSourceFactory,
                            new DefaultExtractorsFactory()
                    ))
                    .setSeekBackIncrementMs(15000L)
                    .setSeekForwardIncrementMs(15000L)
                    .setHandleAudioBecomingNoisy(true)
                    .build();

            // Reapplies the restored or previous track choices before any media is set.
            this.player.setTrackSelectionParameters(
                    this.trackSelectionParameters
            );

            // PlayerEventListener
            this.player.addListener(
                    new PlayerEventListener(
                            this
                    )
            );

            // Event logging
            this.player.addAnalyticsListener(
                    new EventLogger()
            );

            // Audio attributes with audio focus handling
            this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);

            // PlaybackState
            this.player.setPlayWhenReady(
                    this.playWhenReady
            );

            // Bind the player to the view.
            this.playerView.setPlayer(
                    this.player
            );
        }

        // An index of -1 means no resume point; any other index, restored from a bundle, a release
        // or the database, is used.
        final boolean hasStartPosition = (
                this.startItemIndex != -1
        );

        // The seek is issued before the items are set, and setMediaItems with resetPosition false
        // keeps it; e.g. index 0 and position 90000 resume at 1 min 30 s.
        if (hasStartPosition) {
            // Restore Position
            this.player.seekTo(
                    this.startItemIndex,
                    this.startPosition
            );
        }

        // With resetPosition true (no resume point) playback starts at the default position of the
        // first item.
        this.player.setMediaItems(
                this.mediaItems,
                !hasStartPosition
        );

        // Prepare the player.
        this.player.prepare();
    }

    /**
     * Captures track choices and the resume point from the live player before releasing it, so the
     * next preparePlayer can restore both; returns at once when there is no player.
     */
    public final void releasePlayer() {

        if (this.player == null) {
            return;
        }

        // Update Track Parameters
        if (this.player != null) {
            this.trackSelectionParameters = this.player.getTrackSelectionParameters();
        }

        this.savePlayerState();

        // Release the player
        this.player.release();

        // Clear Instance
        this.player = null;

        // Detaching the player from the view stops the view from using a released player.
        this.playerView.setPlayer(
                null
        );

        // Show artwork after playback ended
        if (this.thumbnailView != null) {
            // The poster is shown again after the content ended, but not in fullscreen.
            if (this.isPlaybackEnded && !this.isFullscreen) {
                this.thumbnailView.setVisibility(
                        View.VISIBLE
                );
            }
        }
    }

    /**
     * Validates the current mediaItems and returns that same list; an empty or null list gives an
     * empty result, which makes preparePlayer return without a player.
     */
    public final List<MediaItem> buildMediaItems() {

        if (this.mediaItems == null || this.mediaItems.isEmpty()) {
            return Collections.emptyList();
        }

        for (int i = 0; i < this.mediaItems.size(); i++) {

            final MediaItem mediaItem = this.mediaItems.get(i);

            // Cleartext traffic must be permitted for the item and its subtitles
            final boolean isCleartextPermitted = Util.checkCleartextTrafficPermitted(mediaItem);

            // A failing item shows a toast and finishes the activity; the loop stops at the first
            // failure.
            if (!isCleartextPermitted) {
                final String message = this.getString(
                        R.string.error_cleartext_not_permitted
                );
                Toast.makeText(
                        this,
                        message,
                        Toast.LENGTH_LONG
                ).show();
                this.finish();
                // Return empty media item list. The player will not start.
                return Collections.emptyList();
            }

            // Items without local configuration, e.g. built with no URI, have no DRM data and pass
            // this check.
            final MediaItem.LocalConfiguration pb =
                    (mediaItem.localConfiguration);
            final MediaItem.DrmConfiguration drm = pb != null ? pb.drmConfiguration : null;
            // Only the scheme is checked against the device's MediaDrm support; license URI and
            // headers are not checked.
            if (drm != null && !FrameworkMediaDrm.isCryptoSchemeSupported(
                    drm.scheme
            )) {
                final String message = this.getString(
                        R.string.error_drm_unsupported_scheme
                );
                Toast.makeText(
                        this,
                        message,
                        Toast.LENGTH_LONG
                ).show();
                this.finish();
                // Return empty media item list. The player will not start.
                return Collections.emptyList();
            }
        }

        // The list is returned as is when every item passes.
        return this.mediaItems;
    }

    /**
     * Toggles whether the fullscreen button can be clicked and tints it white when enabled or with
     * white_30 when disabled; without a button it does nothing.
     */
    public final void setFullscreenEnabled(
            boolean isEnabled
    ) {
        if (this.fullscreenButton != null) {
            this.fullscreenButton.setEnabled(
                    isEnabled
            );

            final @ColorRes
            int colorFullscreen;

            if (isEnabled) {
                colorFullscreen = android.R.color.white;
            } else {
                colorFullscreen = R.color.white_30;
            }

            final int colorIcon = ContextCompat.getColor(this, colorFullscreen);

            ImageViewCompat.setImageTintList(
                    this.fullscreenButton,
                    ColorStateList.valueOf(
                            colorIcon
                    )
            );
        }
    }

    @Override
    public void onClickModuleButton(View view) {

        // The base class handles its own buttons first; the branches below handle quality, tracks,
        // replay and server buttons by view id.
        super.onClickModuleButton(view);

        if (view.getId() == R.id.qualityBtnHolder) {

            try {

                // The quality menu is only offered when a player exists and more than one quality
                // variant was loaded.
                final boolean isQualityAvailable = (this.player != null)
                        && (this.qualityItems != null) && (!this.qualityItems.isEmpty());

                if (isQualityAvailable) {

                    final ContextThemeWrapper themeWrapper = new ContextThemeWrapper(
                            this,
                            R.style.CustomPopupThemeDark
                    );
                    final PopupMenu menu = new PopupMenu(
                            themeWrapper,
                            view
                    );

                    final Menu mp = menu.getMenu();

                    // Group 0 is single-choice (exclusive), so only one quality shows as checked.
                    mp.setGroupCheckable(0, true, true);

                    // Checked Item
                    int checkedItem = 0;

                    // checkedItem is the index of the variant whose mediaId equals the playing
                    // item's mediaId; it stays 0 when none matches.
                    final int size = this.qualityItems.size();

                    // Find the quality that is currently playing
                    for (int i = 0; i < size; i++) {

                        final MediaItem item = this.qualityItems.get(i);

                        if (!TextUtils.isEmpty(item.mediaId) && (this.player.getCurrentMediaItem() != null)
                                && !TextUtils.isEmpty(this.player.getCurrentMediaItem().mediaId)) {

                            final String id = this.player.getCurrentMediaItem().mediaId;

                            if (item.mediaId.equals(id)) {
                                checkedItem = i;
                                break;
                            }
                        }
                    }

                    // Menu item ids are the indexes in qualityItems, which the click listener
                    // relies on; order i + 1 leaves order 0 for the title item.
                    for (int i = 0; i < size; i++) {

                        final MediaItem.LocalConfiguration pb = this.qualityItems.get(i).localConfiguration;

                        // Variants without local configuration or without a String tag get no menu
                        // entry, but their index is still reserved.
                        if (pb == null) {
                            continue;
                        }

                        // Quality label
                        final Object tagObj = pb.tag;

                        if (tagObj instanceof String) {

                            final String tag = (String) tagObj;

                            final String label;

                            // Numeric labels stay as they are ("720"), others are uppercased with
                            // a fixed locale ("hd" becomes "HD") so the result does not depend on
                            // the device language.
                            if (TextUtils.isDigitsOnly(tag)) {
                                label = tag + "";
                            } else {
                                label = tag.toUpperCase(Locale.US);
                            }

                            if (checkedItem == i) {

                                final MenuItem mi = mp.add(Menu.NONE, i, i + 1, label);

                                mi.setCheckable(true);
                                mi.setChecked(true);

                            } else {
                                mp.add(Menu.NONE, i, i + 1, label);
                            }
                        }
                    }

                    // The title and the listener are added only when at least one variant produced
                    // an entry.
                    if (mp.hasVisibleItems()) {

                        // Add Title
                        final String message = getString(R.string.menu_popup_quality);

                        // The disabled title uses id 1000 and order 0, so it sorts above the
                        // variants and cannot be picked.
                        mp.add(Menu.NONE, 1000, 0, message).setEnabled(false);

                        // The listener gets the checked index so it can tell a reselection of the
                        // current quality from a change.
                        menu.setOnMenuItemClickListener(new MenuItemClickListener(this, checkedItem, this));

                        // Display PopupMenu
                        menu.show();
                        return;
                    }
                    return;
                }
            } catch (Exception ignored) {
            }
        }

        else if (view.getId() == R.id.selectTracksBtnHolder) {

            // The flag stops a second dialog while one is open, and willHaveContent skips the
            // dialog when the player has no selectable track groups.
            if (!this.isTrackDialogOpen && TrackSelectionDialogFragment.willHaveContent(
                    this.player
            )) {
                this.isTrackDialogOpen = true;

                TrackSelectionDialogFragment.createForPlayer(
                        this.player,
                        new DialogDismissResetListener(this)
                ).show(getSupportFragmentManager(), null);
                return;
            }
        }

        else if (view.getId() == R.id.replay_btn) {
            final Player basePlayer = this.player;
            if (basePlayer != null) {
                // Replay seeks to the start of the current item and forces play, even if the
                // player was paused when it ended.
                basePlayer.seekTo(0L);
                this.player.setPlayWhenReady(true);
            }
        }

        else if (view.getId() == R.id.server_btn) {

            // List of Available Servers
            final List<Server> servers = this.getServers();

            // No dialog is shown when the server list is null or empty.
            if (servers != null && !servers.isEmpty()) {

                final String[] items = new String[servers.size()];
                for (int i = 0; i < servers.size(); i++) {
                    items[i] = servers.get(i).title;
                }

                // The checked entry comes from the shared static selected server index; the click
                // listener receives it to detect reselection.
                final int currentItem = BaseActivity.selectedServerIndex;

                final AlertDialog.Builder builder = new AlertDialog.Builder(this);

                final String dialogTitle = getString(R.string.dialog_server_title);

                // buildDialogHeader may return null, in which case the plain title is used instead
                // of the styled header.
                SpannableStringBuilder span = ActivityUtils.buildDialogHeader(
                        this,
                        dialogTitle,
                        getString(R.string.dialog_server_message)
                );

                if (span != null) {
                    TextView tv = new TextView(this);

                    // 22 dp is converted to pixels for the device density and used on the left,
                    // top and right sides of the header only.
                    int pad = ActivityUtils.dpToPx(this, 22f);
                    tv.setPadding(pad, pad, pad, 0);
                    tv.setText(span);
                    builder.setCustomTitle(tv);

                    TypedValue typedValue = new TypedValue();
                    // Resolves the theme's primary text color attribute so the custom header
                    // follows the current theme.
                    getTheme().resolveAttribute(R.attr.appTextColorPrimary, typedValue, true);
                    tv.setTextColor(typedValue.data);
                } else {
                    builder.setTitle(dialogTitle);
                }

                builder.setSingleChoiceItems(
                        items,
                        currentItem,
                        new ServerSelectionClickListener(this, currentItem)
                );

                builder.create().show();
            }
        }
    }

    /**
     * Adds a "Name: value" header string to the shared list and returns that same list; callers
     * assign the result back to headers.
     */
    public final ArrayList<String> addHeader(
            String key
    ) {

        // Strings that are empty or have no colon are ignored, and the list is returned unchanged.
        if (!TextUtils.isEmpty(key) && key.contains(":")) {

            // Splitting with limit 2 keeps colons inside the value, e.g. "Referer: a:b" gives the
            // name "Referer".
            final String[] components = key.split(":", 2);

            // Entries whose lowercased text starts with the lowercased name are removed first, so
            // a newer value replaces the older one, e.g. adding "referer: b" to ["Referer: a"]
            // leaves ["referer: b"].
            if (components.length >= 2) {

                final String header = components[0].trim();

                // Drop any existing value of the same header
                this.headers.removeIf(
                        value -> value.toLowerCase(Locale.US).startsWith(header.toLowerCase(Locale.US))
                );
            }

            // An exact duplicate is not added twice.
            if (!this.headers.contains(key)) {
                this.headers.add(key);
            }
        }

        return this.headers;
    }

    /**
     * Replaces any pending refresh with a new one for the current server's sid, posted on the main
     * looper either at once or after the server's refresh delay.
     */
    public final void scheduleRefresh(boolean isImmediate) {

        // Remove the scheduled refresh task
        try {
            // Only one refresh is ever pending, so each buffering or idle state restarts the delay
            // rather than stacking tasks.
            if (this.refreshHandler != null) {
                this.refreshHandler.removeCallbacksAndMessages(null);
                this.refreshHandler = null;
            }
        } catch (Exception ignored) {
        }

        final Server server = this.getServer();

        final String sid = server.sid;

        final long delayMS;
        if (isImmediate) {
            delayMS = 0L;
        } else {
            // The delay is the server's refresh delay in milliseconds; if playback starts first,
            // cancelPendingRequests removes the task.
            delayMS = server.refreshDelayMs;
        }

        this.refreshHandler = new Handler(Looper.getMainLooper());

        this.refreshHandler.postDelayed(
                new app.dispatch.TaskRunnable(
                        this,
                        8,
                        sid
                ),
                delayMS
        );
    }

    /**
     * Shows or hides controller buttons to match the current stream: live content, subtitles,
     * quality variants, selectable tracks and whether fullscreen is allowed; any exception leaves
     * the remaining buttons unchanged.
     */
    public final void updateControlVisibility(
    ) {
        try {

            // Rewind
            final Button btnRewind = findViewById(
                    R.id.exo_rew_with_amount
            );
            // Live streams and live TV hide the fixed-step rewind and forward buttons, since there
            // is no fixed timeline to skip through.
            if (btnRewind != null) {
                final int vr;
                if (this.isLiveStream() || this.isLiveTv()) {
                    vr = View.GONE;
                } else {
                    vr = View.VISIBLE;
                }
                btnRewind.setVisibility(
                        vr
                );
            }

            // Forward
            final Button btnForward = findViewById(
                    R.id.exo_ffwd_with_amount
            );
            if (btnForward != null) {
                final int vf;
                if (this.isLiveStream() || this.isLiveTv()) {
                    vf = View.GONE;
                } else {
                    vf = View.VISIBLE;
                }
                btnForward.setVisibility(
                        vf
                );
            }

            // Live Badge
            FrameLayout liveBadge = findViewById(R.id.liveBadge);
            // The live badge and the duration holder are mutually exclusive; the duration holder
            // is only updated when the live badge exists in the layout.
            if (liveBadge != null) {
                int vd;
                if (this.isLiveStream() || this.isLiveTv()) {
                    vd = View.VISIBLE;
                } else {
                    vd = View.GONE;
                }
                liveBadge.setVisibility(vd);

                FrameLayout durationHolder = findViewById(R.id.durationHolder);
                if (durationHolder != null) {
                    vd = View.GONE;
                    if (!this.isLiveStream() && !this.isLiveTv()) {
                        vd = View.VISIBLE;
                    }
                    durationHolder.setVisibility(vd);
                }
            }

            // Subtitles
            FrameLayout subtitleBtnHolder = findViewById(R.id.subtitleBtnHolder);
            if (subtitleBtnHolder != null) {
                StreamData stream = this.streamData;
                Server server = getServer();
                boolean isSubtitlesAvailable = false;
                if (stream != null && server != null) {
                    // Subtitles count as available when the server says it has them or the stream
                    // data lists any.
                    if (server.hasSubtitles || (stream.subtitles != null && !stream.subtitles.isEmpty())) {
                        isSubtitlesAvailable = true;
                    }
                }
                // Subtitle configurations already built also make the button visible, even without
                // server or stream data.
                if (!isSubtitlesAvailable && (this.subtitleConfigs == null || this.subtitleConfigs.isEmpty())) {
                    isSubtitlesAvailable = false;
                } else {
                    isSubtitlesAvailable = true;
                }
                final int vd;
                if (isSubtitlesAvailable) {
                    vd = View.VISIBLE;
                } else {
                    vd = View.GONE;
                }
                subtitleBtnHolder.setVisibility(
                        vd
                );
            }

            // Quality Button
            try {

                // The quality label comes from the variant that is playing; with no match the
                // button is hidden.
                final MediaItem item = this.getSelectedQualityItem();

                final boolean isQualityVisible;

                if (item != null && item.localConfiguration != null && (item.localConfiguration.tag instanceof String)
                        && !TextUtils.isEmpty((String) item.localConfiguration.tag)) {

                    final String label = (String) item.localConfiguration.tag;

                    final String tag;

                    // Labels use the same rule as the quality menu, so the button text matches the
                    // checked menu entry.
                    if (TextUtils.isDigitsOnly(label)) {
                        tag = label + "";
                    } else {
                        tag = label.toUpperCase(Locale.US);
                    }

                    final TextView qualityTV = findViewById(R.id.qualityTV);
                    qualityTV.setText(tag);

                    isQualityVisible = true;
                } else {
                    isQualityVisible = false;
                }

                final int vd;
                if (isQualityVisible) {
                    vd = View.VISIBLE;
                } else {
                    vd = View.GONE;
                }

                findViewById(R.id.qualityBtnHolder).setVisibility(vd);

            } catch (Exception ignored) {
            }

            // Select Tracks
            final FrameLayout selectTracks = findViewById(R.id.selectTracksBtnHolder);
            // Track selection and quality buttons share space: tracks are offered only when there
            // is content to select and the quality button is hidden.
            if (selectTracks != null && this.player != null) {

                final FrameLayout qualityBtnHolder = findViewById(R.id.qualityBtnHolder);

                int vd = View.GONE;
                if (TrackSelectionDialogFragment.willHaveContent(this.player)) {
                    if (qualityBtnHolder.getVisibility() == View.GONE) {
                        vd = View.VISIBLE;
                    } else {
                        vd = View.GONE;
                    }
                }

                selectTracks.setVisibility(vd);
            }

            // Fullscreen Button
            final FrameLayout fullscreen = findViewById(R.id.fullscreenBtnHolder);

            if (fullscreen != null && this.playerView != null) {
                // When fullscreen is not allowed, the listener is removed as well as the button
                // hidden, so the player view stops reporting fullscreen clicks.
                if (this.isFullscreenAllowed()) {
                    this.playerView.setFullscreenButtonClickListener(this);
                    fullscreen.setVisibility(View.VISIBLE);
                } else {
                    this.playerView.setFullscreenButtonClickListener(null);
                    fullscreen.setVisibility(View.GONE);
                }
            }

        } catch (Exception ignored) {
        }
    }

    public final void startStreamLoading(
    ) {
        if (this.streamLoader != null) {
            this.streamLoader = null;
        }
        // The new loader's constructor clears headers, items and subtitles and releases any
        // player, so results of a previous attempt are dropped before loading starts.
        this.streamLoader = new StreamLoader(this);

        this.streamLoader.startLoading();
    }

    public final void hideRefreshIndicator() {
        if (this.swipeRefresh != null) {
            // The spinner is stopped on the next animation frame after 150 ms, letting the
            // indicator finish its current animation first.
            this.swipeRefresh.postOnAnimationDelayed(
                    () -> this.swipeRefresh.setRefreshing(false),
                    150L
            );
        }
    }

    /**
     * Returns the quality variant whose mediaId equals the playing item's mediaId, or null without
     * a player, without variants or when none matches.
     */
    public final MediaItem getSelectedQualityItem(
    ) {

        final boolean isPlayerItemsAvailable = (this.player != null)
                && (this.qualityItems != null) && (!this.qualityItems.isEmpty());

        if (isPlayerItemsAvailable) {

            for (final MediaItem item : this.qualityItems) {

                if (this.player.getCurrentMediaItem() != null
                        && item.mediaId.equals(this.player.getCurrentMediaItem().mediaId)) {
                    return item;
                }
            }
        }

        return null;
    }

    public final DefaultDataSource.Factory buildDataSourceFactory(
            HashMap<String, String> headers
    ) {

        // Connect timeout is 10 s (10000 ms) and read timeout 16 s (16000 ms); cross-protocol
        // redirects let an http link redirect to https and back.
        final DefaultHttpDataSource.Factory dsFactory = new DefaultHttpDataSource.Factory()
                .setConnectTimeoutMs((int) TimeUnit.SECONDS.toMillis(10L))
                .setReadTimeoutMs((int) TimeUnit.SECONDS.toMillis(16L))
                .setAllowCrossProtocolRedirects(true);

        // With headers they are sent with every HTTP request; a null or empty map leaves the
        // defaults.
        if (headers != null && !headers.isEmpty()) {
            dsFactory.setDefaultRequestProperties(headers);
        }

        // DefaultDataSource serves file, asset and content URIs itself and passes network URIs to
        // the HTTP factory above.
        return new DefaultDataSource.Factory(
                this,
                dsFactory
        );
    }

    public final Document fetchDocument(
            String url,
            HashMap<String, String> headers
    ) throws IOException {
        // ignoreContentType lets Jsoup read non-HTML responses, and the timeout is 120 s (120000
        // ms).
        return Jsoup.connect(url)
                .headers(headers)
                .ignoreContentType(true)
                .timeout((int) TimeUnit.SECONDS.toMillis(120L))
                .get();
    }

    /** Saves the shown post in its module's saved table, or deletes it when found there; has_saved_<module> follows the table. The row saved, or null. */
    public final <T extends model.StreamPlayerFragment> T toggleSaved(String module, java.util.function.Function<String, T> find, T row,
            java.util.function.Consumer<T> insert, java.util.function.Consumer<String> delete, java.util.function.Supplier<List<T>> all) {
        // Reads post_id from the extras, so the extras must be present.
        String postId = this.extras.getString("post_id");
        // A row already found for the post means this call removes it, and the method then returns
        // null.
        if (find.apply(postId) != null) {
            delete.accept(postId);
            row = null;
        } else {
            // toPost fills a post object from the extras and row, and its post id is set from the
            // extras.
            ads.ModuleUtils.toPost(this.extras, row).postId = postId;
            row.timestamp = System.currentTimeMillis();
            insert.accept(row);
        }
        // The flag is computed from all rows after the change, e.g. deleting the last saved post
        // writes false.
        List<T> rows = all.get();
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("has_saved_" + module, rows != null && !rows.isEmpty()).apply();
        return row;
    }

    public final void loadThumbnail() {
        try {
            // The thumb extra defaults to an empty string; the night_100 color shows while loading
            // and on error.
            final String thumb = this.extras.getString("thumb", "");
            Glide.with(this).load(thumb)
                    .placeholder(R.color.night_100).error(R.color.night_100).into(this.thumbnailView);
        } catch (Exception ignored) {
        }
    }

    /**
     * Creates a fresh WebView for the current server and installs the JavaScript bridge and client
     * hooks used to resolve the stream; any failure leaves the activity without a WebView.
     */
    public final void setupWebView() {
        try {
            final Server server = this.getServer();
            // Servers flagged for it use the fullscreen container; others use the inline one.
            if (server != null && server.useFsWvContainer) {
                this.webViewContainer = findViewById(R.id.webViewContainerFullscreen);
            } else {
                this.webViewContainer = findViewById(R.id.webViewContainer);
            }

            // The application context is used so the WebView does not hold a reference to this
            // activity.
            this.webView = new WebView(getApplicationContext());
            this.webView.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            ));

            // Removing earlier children ensures only the new WebView is in the container; it stays
            // invisible so the page loads without being shown.
            this.webViewContainer.removeAllViews();
            this.webViewContainer.addView(this.webView);
            this.webViewContainer.setVisibility(View.INVISIBLE);

            // Accepting cookies, including third-party ones, lets pages inside iframes keep their
            // sessions.
            CookieManager.getInstance().setAcceptCookie(true);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);

            // User agent: custom, then the app default, then a desktop fallback
            String userAgent = this.getUserAgent();
            // The user agent falls back in order: the activity's own, then the app-wide one, then
            // the fixed desktop string.
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = AppConfigs.getUserAgent(this);
                if (TextUtils.isEmpty(userAgent)) {
                    userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/107.0.0.0 Safari/537.36";
                }
            }

            if (!TextUtils.isEmpty(userAgent)) {
                final String prefix = this.getUserAgentPrefix();
                // The prefix and suffix are added only when not already present, so a repeat call
                // does not double them; e.g. prefix "X " on "Y" gives "X Y".
                if (!TextUtils.isEmpty(prefix) && !userAgent.startsWith(prefix)) {
                    userAgent = prefix + userAgent;
                }
                final String suffix = this.getUserAgentSuffix();
                if (!TextUtils.isEmpty(suffix) && !userAgent.endsWith(suffix)) {
                    userAgent = userAgent + suffix;
                }
            }

            final WebSettings settings = this.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setUserAgentString(userAgent);

            final Server currentServer = this.getServer();
            // Images load only when the current server asks for them.
            settings.setLoadsImagesAutomatically(currentServer != null && currentServer.isWvAutoLoadImages);
            // Media can autoplay in the page without a tap, which the autoplay task depends on.
            settings.setMediaPlaybackRequiresUserGesture(false);

            this.webView.setHapticFeedbackEnabled(false);
            this.webView.setOnLongClickListener(new DefaultLongClickListener());

            WebView.setWebContentsDebuggingEnabled(false);

            // The name HtmlViewer must match the object the javascript: URL in onPageLoaded calls.
            this.webView.addJavascriptInterface(new HtmlViewerBridge(this), "HtmlViewer");
            // Nougat and above get the client with the WebResourceRequest overload of
            // shouldOverrideUrlLoading; older versions use the String overload.
            this.webView.setWebViewClient(ActivityUtils.isNougatOrAbove()
                    ? new ModernWebViewClient(this)
                    : new LegacyWebViewClient(this));
        } catch (Exception ignored) {
        }
    }

    /**
     * Loads the URL inside a full-viewport iframe on a generated page, so the embedded player
     * fills the WebView.
     */
    public final void loadIframe(
            String url
    ) {
        Log.d("PlayerActivity", "loadIFrameData() url = " + url);

        // htmlEncode escapes quotes, angle brackets and ampersands so the URL cannot end the src
        // attribute early.
        final String page = String.join("",
                "<!doctype html><html style=\"height:100%;\"><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"></head><body style=\"height:100%;margin:0;\">",
                "<iframe id=\"x-iframe\" style=\"display:block;border:none;height:100vh;width:100vw;\" src=\"" + TextUtils.htmlEncode(String.valueOf(url))
                        + "\" frameborder=\"0\" allowfullscreen allowtransparency></iframe>",
                "</body></html>"
        );

        // Jsoup parsing and reserialising gives a normalised document.
        final String html = Jsoup.parse(page, "").outerHtml();

        // Base URL for the iframe page
        String baseUrl = "https://example.com";
        // The base URL is scheme plus host only; when getBaseUrl is a valid http or https URL it
        // is used instead of the iframe URL, and if parsing fails the default is kept.
        try {
            URL location = new URL(url);
            final String pageBase = this.getBaseUrl();
            if (!TextUtils.isEmpty(pageBase) && (URLUtil.isHttpsUrl(pageBase) || URLUtil.isHttpUrl(pageBase))) {
                location = new URL(pageBase);
            }
            // Path and query are dropped, e.g. a page in a subfolder with a query yields just the
            // scheme and host.
            baseUrl = location.getProtocol() + "://" + location.getHost();
        } catch (Exception ignored) {
        }

        // Nothing is loaded when setupWebView has not created a WebView.
        if (this.webView != null) {
            this.webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
        }
    }

    /**
     * Stops the work used to find or retry a stream once playback begins or a stream is chosen:
     * the page load, pending autoplay and refresh, and tagged HTTP calls.
     */
    public final void cancelPendingRequests(
    ) {

        // Stop WebView
        try {
            // Loading a blank page stops the current page and its scripts without destroying the
            // WebView.
            if (this.webView != null) {
                this.webView.loadUrl("about:blank");
            }
        } catch (Exception ignored) {
        }

        // Remove scheduled autoplay
        try {
            if (this.webHandler != null) {
                this.webHandler.removeCallbacksAndMessages(null);
                this.webHandler = null;
            }
        } catch (Exception ignored) {
        }

        // Remove scheduled refresh
        try {
            if (this.refreshHandler != null) {
                this.refreshHandler.removeCallbacksAndMessages(null);
                this.refreshHandler = null;
            }
        } catch (Exception ignored) {
        }

        // Client
        final OkHttpClient client = OkHttpProvider.getInstance().client;

        // Cancel queued and running calls tagged REFRESH_MEDIA_SOURCE
        try {
            // Queued and running calls are copied into one list before cancelling, so the
            // dispatcher's own lists are not changed while being read.
            final List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
            calls.addAll(client.dispatcher().runningCalls());
            for (final Call current : calls) {
                // Only calls whose request tag equals REFRESH_MEDIA_SOURCE are cancelled; other
                // requests on the shared client continue.
                if ("REFRESH_MEDIA_SOURCE".equals(current.request().tag())) {
                    current.cancel();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Schedules the autoplay task for the given WebView, replacing any pending one.
     */
    public final void scheduleAutoPlay(
            WebView view
    ) {
        // Remove the scheduled autoplay task
        try {
            // Cancelling first means repeated page-finished callbacks keep one pending autoplay,
            // timed from the latest callback.
            if (this.webHandler != null) {
                this.webHandler.removeCallbacksAndMessages(null);
                this.webHandler = null;
            }
        } catch (Exception ignored) {
        }

        this.webHandler = new Handler(Looper.getMainLooper());

        // The runnable carries the WebView so it acts on the view that finished loading.
        final app.dispatch.TaskRunnable runnable = new app.dispatch.TaskRunnable(
                this,
                9,
                view
        );

        // Retrieve Configured Delay
        final Server server = this.getServer();

        final long delayInMs;

        // The server's autoplay delay in milliseconds is used; without a server the delay is 1000
        // ms.
        if (server != null) {
            delayInMs = server.autoPlayDelayMs;
        } else {
            delayInMs = 1000L;
        }

        this.webHandler.postDelayed(
                runnable,
                delayInMs
        );
    }

    /**
     * Clears the resume point and decides autoplay for the next player.
     */
    public final void resetPlaybackState()
    {

        // Play when ready ?
        this.playWhenReady = true;

        // Autoplay defaults to on; only audio streams can turn it off, and only when the subclass
        // asks for that check.
        boolean restoreLastState = true;

        final StreamData stream = this.streamData;

        if (stream != null) {

            String mediaFormat = "";

            if (!TextUtils.isEmpty(stream.format)) {
                mediaFormat = stream.format;
            }

            // The format is compared ignoring case, so "Audio" and "AUDIO" both count.
            final boolean isAudioFormat = !TextUtils.isEmpty(mediaFormat) && mediaFormat
                    .equalsIgnoreCase("audio");

            // For audio the remote config boolean decides autoplay, e.g. false leaves the player
            // paused on the first frame.
            if (this.shouldCheckAudioAutoPlay() && isAudioFormat) {
                restoreLastState = FirebaseRemoteConfig.getInstance()
                        .getBoolean(
                                "is_start_auto_play_audio"
                        );
            }
        }

        this.playWhenReady = restoreLastState;
        // Index -1 with C.TIME_UNSET is the "no resume point" pair that preparePlayer and
        // restorePlaybackPosition test for.
        this.startItemIndex = -1;
        this.startPosition = C.TIME_UNSET;
    }

    public final void releaseWebView(
    ) {

        // Release WebView
        try {
            // The WebView is detached from its container before it is destroyed.
            if (this.webViewContainer != null && this.webView != null) {
                // Remove WebView From FrameLayout
                this.webViewContainer.removeAllViews();

                // Clear WebView History
                this.webView.clearHistory();

                // Clear WebView Cache
                this.webView.clearCache(true);

                // Clear Instance Data
                this.webView.loadUrl("about:blank");
                // Pausing before destroy stops timers and media in the page.
                this.webView.onPause();
                this.webView.removeAllViews();
                this.webView.destroyDrawingCache();
                this.webView.destroy();

                // Nulling the field makes later lifecycle calls skip the destroyed WebView.
                this.webView = null;
            }
        } catch (Exception ignored) {
        }

        // Remove scheduled autoplay
        try {
            // Pending autoplay and refresh tasks are cleared even when there was no WebView, since
            // they can still run after this point.
            if (this.webHandler != null) {
                this.webHandler.removeCallbacksAndMessages(null);
                this.webHandler = null;
            }
        } catch (Exception ignored) {
        }

        // Remove scheduled refresh
        try {
            if (this.refreshHandler != null) {
                this.refreshHandler.removeCallbacksAndMessages(null);
                this.refreshHandler = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Resolves media items for the current server and hands them to the activity; it holds only a
     * weak reference so background work does not keep a finished activity alive.
     */
    public static final class StreamLoader {

        /**
         * Cookie header built from the drive response's Set-Cookie headers; onStreamsLoaded adds
         * it to the data source headers when not empty.
         */
        public String cookies = "";

        /**
         * Each method reads this reference and stops when the activity is gone, destroyed or
         * finishing.
         */
        public final WeakReference<PlayerActivity> activityRef;

        /**
         * Runs on the thread that creates it, and changes the activity directly, clearing the
         * previous attempt's state before loading starts.
         */
        public StreamLoader(
                PlayerActivity activity
        ) {

            this.activityRef = new WeakReference<>(
                    activity
            );

            // Error code 0 marks a new attempt; onStreamsLoaded sets 1 when nothing is found.
            activity.playerErrorCode = 0;

            activity.headers = new ArrayList<>();

            activity.mediaItems = Collections.emptyList();

            activity.qualityItems = Collections.emptyList();

            activity.subtitleConfigs = Collections.emptyList();

            // Releasing saves the old position and detaches the old player, so preparePlayer later
            // builds a new one.
            activity.releasePlayer();
        }

        /**
         * Fetches a download page and returns a one-item list with the direct file link, or null
         * on an HTTP error or when no link is found; runs on a background thread because the
         * request blocks.
         */
        public static ArrayList<MediaItem> loadFromPage(
                PlayerActivity activity,
                String location
        ) throws Exception {

            // A relative location is resolved against the current server.
            final String pageURL = ActivityUtils.resolveUrl(
                    activity.getServer(),
                    location
            );

            final String userAgent = AppConfigs.getUserAgent(activity);

            activity.headers = activity.addHeader(
                    String.format(
                            Locale.US,
                            "",
                            "User-Agent",
                            userAgent
                    )
            );

            final Bundle args = new Bundle();
            args.putStringArrayList(
                    "headers",
                    activity.headers
            );

            // The client is built from the header list, so every added header is sent with the
            // request.
            final OkHttpClient client = HttpHelper.createClientFromBundle(args);
            // At most one request per host runs at a time on this client.
            client.dispatcher().setMaxRequestsPerHost(1);

            // The request runs synchronously on the calling thread.
            final Response response = PlayerActivity.StreamLoader.executeGet(client, pageURL);

            // Content type of the response
            final String header = response.header("Content-Type");
            final String contentType = header != null ? header.toLowerCase(Locale.US) : "";

            // Content type is read first, but an unsuccessful response returns null before any
            // body is parsed.
            if (!response.isSuccessful()) {
                return null;
            }

            String link = "";

            // HTML pages are searched for the link; a video/ content type means the URL itself is
            // the media.
            if (!TextUtils.isEmpty(contentType)) {
                if (contentType.contains("text/html")) {

                    final ResponseBody body = response.body();
                    Objects.requireNonNull(body);
                    final String html = body.string();

                    final Document document = Jsoup.parse(html, activity.getBaseUrl());

                    // The CSS query and attribute come from remote config, with defaults
                    // "a[id=downloadButton]" and "href" when unset.
                    String cssQuery = FirebaseRemoteConfig.getInstance().getString("mediafire_file_element_css_query");
                    if (TextUtils.isEmpty(cssQuery)) {
                        cssQuery = "a[id=downloadButton]";
                    }

                    String attributeKey = FirebaseRemoteConfig.getInstance().getString("mediafire_direct_link_attribute_key");
                    if (TextUtils.isEmpty(attributeKey)) {
                        attributeKey = "href";
                    }

                    // Only the first matching element is used.
                    final Element element = document.body().selectFirst(cssQuery);
                    if (element != null && element.hasAttr(attributeKey) && !TextUtils.isEmpty(element.attr(attributeKey))) {
                        // absUrl resolves a relative link against the base URL given to
                        // Jsoup.parse, so the player gets a full URL.
                        final String absolute = element.absUrl(attributeKey);
                        if (!TextUtils.isEmpty(absolute.trim())) {
                            link = absolute.trim();
                        }
                    }
                } else if (contentType.contains("video/")) {
                    // The page URL is used directly because the server returned the media itself.
                    link = pageURL;
                }
            }

            // The result stays null when no link was found, which the caller treats as "try the
            // next URL".
            ArrayList<MediaItem> result = null;

            if (!TextUtils.isEmpty(link)) {

                result = new ArrayList<>();

                final Uri uri = Uri.parse(link);

                final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                mediaItemBuilder.setUri(uri);
                mediaItemBuilder.setMediaId(uri.toString());

                // Subtitles are attached only when some were loaded.
                if (activity.subtitleConfigs != null && !activity.subtitleConfigs.isEmpty()) {
                    mediaItemBuilder.setSubtitleConfigurations(
                            activity.subtitleConfigs
                    );
                }

                result.add(mediaItemBuilder.build());
            } else {
                // Without a link the page URL is handed to a UI-thread task, since views can only
                // be touched on the main thread.
                activity.runOnUiThread(new app.dispatch2.TaskRunnable(activity, 5, pageURL));
            }

            return result;
        }

        /**
         * Builds one item from a stream entry that may be "code|url"; the code becomes the item's
         * tag, which the quality menu shows and qualityOf sorts by; an empty entry gives null.
         */
        public static MediaItem buildMediaItem(
                PlayerActivity activity,
                String link
        ) {

            MediaItem result
                    = null;

            if (!TextUtils.isEmpty(link)) {

                // Label
                String label = "";

                // Map format codes to quality labels
                String []args = {"18", "59", "22", "37"};
                // Codes are replaced by quality labels pairwise, e.g. an entry starting "22|" gets
                // the label "720" and "18|" gets "360".
                String []vals = {"360", "480", "720", "1080"};
                // Entries without a separator keep an empty label and use the whole string as the
                // URL.
                if (link.contains("|")) {
                    String[] components2 = link
                                .split(
                                        Pattern.quote("|")
                                );

                    // The part before the first separator is the label and the part after it is
                    // the URL.
                    label = components2[0];

                    if (!TextUtils.isEmpty(label)) {
                        for (int i = 0; i < args.length; i++) {
                            label = label.replace(args[i], vals[i]);
                        }
                    }

                    link = components2[1];
                }

                final Uri uri = Uri.parse(
                        link
                            .replace(
                                    "",
                                    "="
                            )
                            .replace(
                                    "",
                                    "&"
                            )
                            .replace(
                                    "",
                                    ","
                            )
                );

                // Build Media Item
                final MediaItem.Builder mediaItemBuilder
                        = new MediaItem.Builder();

                // The mediaId is the URL itself; getSelectedQualityItem and the quality menu
                // compare items by it.
                mediaItemBuilder.setUri(uri);
                mediaItemBuilder.setMediaId(uri.toString());
                mediaItemBuilder.setTag(label);

                // MimeTypes
                String mimeType = "";

                final Server server = activity.getServer();

                // The server's WebView mime type is used when set; otherwise the player infers the
                // type from the URL.
                if (server != null && !TextUtils
                        .isEmpty(
                                server.wvMimeType
                        ))
                {
                    mimeType = server.wvMimeType;
                }

                if (!TextUtils.isEmpty(mimeType)) {
                    mediaItemBuilder.setMimeType(mimeType);
                }

                if (activity.subtitleConfigs != null && !activity.subtitleConfigs.isEmpty()) {
                    mediaItemBuilder.setSubtitleConfigurations(
                            activity.subtitleConfigs
                    );
                }

                result = mediaItemBuilder.build();
            }

            return result;
        }

        /**
         * Builds a single, possibly DRM-protected item from the server's own URL; an empty URL or
         * any error returns an empty list, never null.
         */
        public static ArrayList<MediaItem> buildDrmMediaItems(
                PlayerActivity activity
        )
        {
            final ArrayList<MediaItem> output = new ArrayList<>();

            Server server;
            String mediaUrl;
            String mimeType;
            String licenseUrl;
            UUID drmUuid = null;

            try {

                server = activity.getServer();

                // The server URL is both the page address and the media address here.
                final String pageURL = server.url;

                if (TextUtils.isEmpty(pageURL)) {
                    return output;
                }

                mediaUrl = ActivityUtils.resolveUrl(server, pageURL);

                // Empty mime type and license URL become null, so the builder treats them as
                // unset.
                mimeType = !TextUtils.isEmpty(server.mimeType) ? server.mimeType : null;

                licenseUrl = !TextUtils.isEmpty(server.drmLicenseUrl) ? server.drmLicenseUrl : null;

                // The scheme name goes through Util.getDrmUuid; with no scheme no DRM
                // configuration is added.
                if (!TextUtils.isEmpty(server.drmScheme)) {
                    drmUuid = Util.getDrmUuid(
                            server.drmScheme
                    );
                }
            } catch (Exception exc) {
                return output;
            }

            try {

                final Uri uri = Uri.parse(mediaUrl);

                final MediaItem.Builder mediaItemBuilder
                        = new MediaItem.Builder();

                mediaItemBuilder.setUri(uri);
                mediaItemBuilder.setMediaId(uri.toString());
                // A null mime type leaves the type to be inferred from the URI.
                mediaItemBuilder.setMimeType(mimeType);

                if (activity.subtitleConfigs != null && !activity.subtitleConfigs.isEmpty()) {
                    mediaItemBuilder.setSubtitleConfigurations(
                            activity.subtitleConfigs
                    );
                }

                // The DRM configuration is added only for a scheme that mapped to a UUID.
                if (drmUuid != null) {

                    final MediaItem.DrmConfiguration.Builder drmConfigurationBuilder
                                = new MediaItem.DrmConfiguration.Builder(
                                        drmUuid
                                );

                    final List<String> requestHeaders = server.drmLicenseRequestHeaders;

                    if (requestHeaders != null && !requestHeaders.isEmpty()) {

                        final HashMap<String, String> headersMap
                                = new HashMap<>();

                        final String separator = ":";

                        for (final String requestHeader : requestHeaders) {
                            // License headers are "Name: value"; splitting with limit 2 keeps
                            // colons in the value, e.g. "Authorization: Bearer a:b" becomes
                            // Authorization → "Bearer a:b".
                            if (!TextUtils.isEmpty(requestHeader) && requestHeader.contains(separator)) {
                                final String[] components2
                                        = requestHeader.split(
                                                separator,
                                                2
                                        );
                                headersMap.put(
                                        components2[0].trim(),
                                        components2[1].trim()
                                );
                            }
                        }

                        drmConfigurationBuilder.setLicenseRequestHeaders(headersMap);
                    }

                    // Without a license URL the builder is left without a license URI.
                    if (!TextUtils.isEmpty(licenseUrl)) {
                        drmConfigurationBuilder.setLicenseUri(licenseUrl);
                    }

                    mediaItemBuilder.setDrmConfiguration(
                            drmConfigurationBuilder.build()
                    );
                }

                output.add(
                        mediaItemBuilder.build()
                );

            } catch (Exception ignored) {
            }

            return output;
        }

        /**
         * Requests the file metadata JSON with the access token and returns a one-item list built
         * from its download URL, or null on an HTTP error, unparsable JSON or a missing download
         * URL.
         */
        public static ArrayList<MediaItem> loadOneDriveItems(
                PlayerActivity activity,
                String location,
                String token
        ) throws IOException
        {
            // Headers
            activity.headers = activity.addHeader(
                    String.format(
                            Locale.US,
                            "",
                            "Authorization",
                            token
                    )
            );

            // The client is built from the header list, which now holds the authorization header.
            final Bundle args = new Bundle();
            args.putStringArrayList(
                    "headers",
                    activity.headers
            );

            final OkHttpClient client = HttpHelper.createClientFromBundle(args);
            client.dispatcher().setMaxRequestsPerHost(1);

            final Response response = PlayerActivity.StreamLoader.executeGet(
                    client,
                    ActivityUtils.resolveUrl(
                            activity.getServer(),
                            location
                    )
            );

            // The body is read before the status check; a failed response still returns null after
            // reading it.
            final ResponseBody body = response.body();

            Objects.requireNonNull(body);
            final String dataStr = body.string();

            if (!response.isSuccessful()) {
                return null;
            }

            // Gson maps the JSON onto the model; null means the body was empty.
            OneDrive data = new Gson().fromJson(
                    dataStr,
                    OneDrive.class
            );

            if (data == null) {
                return null;
            }

            ArrayList<MediaItem> result
                    = null;

            if (!TextUtils.isEmpty(data.downloadUrl)) {

                result = new ArrayList<>();

                final Uri uri = Uri.parse(
                        data.downloadUrl
                );

                final MediaItem.Builder mediaItemBuilder
                        = new MediaItem.Builder();

                mediaItemBuilder.setUri(uri);
                mediaItemBuilder.setMediaId(uri.toString());

                // The file's mime type is used when present; otherwise the player infers it.
                if (data.file != null && !TextUtils
                        .isEmpty(data.file.mimeType))
                {
                    mediaItemBuilder.setMimeType(data.file.mimeType);
                }

                if (activity.subtitleConfigs != null && !activity.subtitleConfigs.isEmpty()) {
                    mediaItemBuilder.setSubtitleConfigurations(
                            activity.subtitleConfigs
                    );
                }

                result.add(
                        mediaItemBuilder.build()
                );
            }

            return result;
        }

        /**
         * Runs a GET synchronously and returns the open response; it blocks, so callers must not
         * be on the main thread.
         */
        public static Response executeGet(
                OkHttpClient client,
                String pageURL
        ) throws IOException {

            return client.newCall(new Request.Builder().url(pageURL).build()).execute();
        }

        /**
         * Builds subtitle configurations from the stream's own subtitle list, or from the first
         * subtitle list URL whose cached or fetched JSON gives a non-empty list; returns an empty
         * list when none is found.
         */
        @SuppressWarnings("unchecked")
        public static ArrayList<MediaItem.SubtitleConfiguration> loadSubtitles(
                PlayerActivity activity
        ) {

            final ArrayList<MediaItem.SubtitleConfiguration> result =
                    new ArrayList<>();

            final StreamData stream = activity.streamData;

            List<Subtitle> subtitles;

            // An embedded list wins; the remote list URLs are only used when the stream has no
            // subtitles.
            if (stream != null && stream.subtitles != null && !stream.subtitles.isEmpty()) {
                subtitles = stream.subtitles;
            } else {
                subtitles = new ArrayList<>();
            }

            if (subtitles == null || subtitles.isEmpty()) {

                subtitles = null;

                try {

                    final StreamData current = activity.streamData;

                    final List<String> remoteURLs;

                    if (current != null && current.subtitlesUrls != null
                            && !current.subtitlesUrls.isEmpty()) {
                        remoteURLs = current.subtitlesUrls;
                    } else {
                        remoteURLs = new ArrayList<>();
                    }

                    if (remoteURLs != null && !remoteURLs.isEmpty()) {

                        // The repository gives access to the database holding the subtitle cache.
                        final AppContainer repository = ((MyApplication) activity.getApplicationContext()).getRepository();

                        for (final String url : remoteURLs) {

                            if (TextUtils.isEmpty(url)) {
                                continue;
                            }

                            // The resolved URL is both the cache key and the address fetched.
                            final String key =
                                    ActivityUtils.resolveUrl(
                                            null,
                                            url
                                    );

                            // Cached subtitle list
                            final SubtitleCache cached = ((AppDatabase) repository.database).subtitleCacheDao().findByUrl(key);

                            List<Subtitle> found = null;

                            // A cached JSON list is used without a network call.
                            if (cached != null && !TextUtils.isEmpty(cached.json)) {
                                found = (List<Subtitle>) new Gson().fromJson(
                                        cached.json,
                                        new SubtitleListTypeToken().getType()
                                );
                            }

                            // On a cache miss the list is downloaded with 10 s timeouts and one
                            // request per host.
                            if (found == null || found.isEmpty()) {

                                final OkHttpClient client = HttpHelper.createHttpClient(
                                        10L,
                                        10L,
                                        true
                                );
                                client.dispatcher().setMaxRequestsPerHost(1);

                                final Response response = PlayerActivity.StreamLoader.executeGet(
                                        client,
                                        key
                                );

                                final ResponseBody body = response.body();

                                Objects.requireNonNull(body);
                                final String dataStr = body.string();

                                // A failed or empty response skips to the next URL.
                                if (!response.isSuccessful() || TextUtils.isEmpty(dataStr)) {
                                    continue;
                                }

                                found = (List<Subtitle>) new Gson().fromJson(
                                        dataStr,
                                        new SubtitleListTypeToken().getType()
                                );

                                // Only a list that parsed to at least one subtitle is cached, so
                                // failures are retried next time.
                                if (found == null || found.isEmpty()) {
                                    continue;
                                }

                                final SubtitleCache row = new SubtitleCache();
                                row.url = key;
                                row.json = dataStr;
                                row.savedAt = System.currentTimeMillis();

                                ((AppDatabase) repository.database).subtitleCacheDao().insert(row);
                            }

                            // The first URL giving a list ends the search; later URLs are not
                            // tried.
                            subtitles = found;
                            break;
                        }
                    }
                } catch (Exception ignored) {
                    // Any failure while reading or fetching lists means no subtitles.
                    subtitles = null;
                }

                if (subtitles == null || subtitles.isEmpty()) {
                    return result;
                }
            }

            try {

                final ArrayList<Subtitle> output =
                        new ArrayList<>();

                for (final Subtitle subtitle : subtitles) {

                    String code = subtitle.code;

                    String title;

                    // Title falls back to the label and URL falls back to the file field, as
                    // different list shapes use different field names.
                    if (!TextUtils.isEmpty(subtitle.title)) {
                        title = subtitle.title;
                    } else {
                        title = subtitle.label;
                    }

                    final String srtURL;

                    if (!TextUtils.isEmpty(subtitle.url)) {
                        srtURL = subtitle.url;
                    } else {
                        srtURL = subtitle.file;
                    }

                    // Guess the language code from the title
                    if (TextUtils.isEmpty(code)) {

                        // Without a code, one is guessed from the title: the first two-letter ISO
                        // code whose English language name appears in it, e.g. "English (CC)"
                        // gives "en".
                        code = null;

                        try {
                            final String[] available = Locale.getISOLanguages();

                            if (available.length != 0 && !TextUtils.isEmpty(title)) {

                                for (final String shortCode : available) {
                                    try {
                                        if (title.contains(
                                                new Locale(shortCode).getDisplayLanguage(Locale.US).trim()
                                        ) && shortCode.length() == 2) {
                                            code = shortCode;
                                            break;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    // Language name in the user's locale
                    String displayLanguage = null;

                    try {
                        // A null code makes the Locale constructor throw, which is caught, leaving
                        // the original title.
                        final Locale locale = new Locale(code);

                        final Locale currentLocale = ConfigurationCompat.getLocales(
                                activity.getResources().getConfiguration()
                        ).get(0);

                        if (currentLocale != null) {

                            final String name = locale.getDisplayLanguage(currentLocale);

                            // A known code gives a name different from the code, e.g. "en" in a
                            // French locale gives "anglais"; an unknown code usually comes back
                            // unchanged and the title is kept.
                            if (!name.equalsIgnoreCase(code)) {
                                displayLanguage = name;
                            } else if (code.equalsIgnoreCase("")) {
                                code = "";
                                final String fallbackName = new Locale("").getDisplayLanguage(currentLocale);
                                if (!fallbackName.equalsIgnoreCase("")) {
                                    displayLanguage = fallbackName;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }

                    final Subtitle track = new Subtitle();

                    track.code = code;

                    if (!TextUtils.isEmpty(displayLanguage)) {
                        title = displayLanguage;
                    }
                    track.title = title;

                    // The subtitle URL is resolved without a server.
                    track.url = ActivityUtils
                                .resolveUrl(
                                        null,
                                        srtURL
                                );

                    track.mimeType = subtitle.mimeType;

                    output.add(
                            track
                    );
                }

                // Tracks are sorted by title ignoring case; String.valueOf makes a null title sort
                // as "null" instead of throwing.
                Collections.sort(
                        output,
                        (first, second) -> String.valueOf(first.title).compareToIgnoreCase(String.valueOf(second.title))
                );

                for (final Subtitle srt : output) {

                    final String url = srt.url;

                    // Entries without a URL are dropped here, after sorting.
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    }

                    final String langCode;

                    if (!TextUtils.isEmpty(srt.code)) {
                        langCode = srt.code;
                    } else {
                        langCode = null;
                    }

                    String mimeType = srt.mimeType;

                    // When the subtitle entry has no mime type, it is guessed from the URL, e.g. a
                    // URL containing ".xml" gets TTML.
                    if (TextUtils.isEmpty(mimeType)) {

                        final String lowerURL = url.toLowerCase(
                                Locale.US
                        );

                        if (lowerURL.contains("")) {
                            mimeType = "";
                        }

                        if (lowerURL.contains(".xml")) {
                            mimeType = "application/ttml+xml";
                        }

                        if (lowerURL.contains("")) {
                            mimeType = "";
                        }

                        if (lowerURL.contains("")) {
                            mimeType = "application/x-subrip";
                        }
                    }

                    // Each configuration gets its URL, mime type and language; a null language
                    // leaves it unset.
                    final MediaItem.SubtitleConfiguration.Builder subtitleBuilder
                            = new MediaItem.SubtitleConfiguration.Builder(
                                    Uri.parse(
                                            url
                                    )
                            );

                    subtitleBuilder.setMimeType(mimeType);
                    subtitleBuilder.setLanguage(langCode);

                    result.add(
                            subtitleBuilder.build()
                    );
                }

                // A failure part way returns the configurations added so far.
                return result;

            } catch (Exception ignored) {
            }

            return result;
        }

        /**
         * Fills in the resume point from the database when the activity has none yet; runs on the
         * loader's thread after streams are found.
         */
        public static void restorePlaybackPosition(
                PlayerActivity activity
        ) {
            try {
                // A point already restored from a bundle or an earlier release wins, and live
                // content is never resumed.
                final boolean isUnset = Objects.equals(
                            activity.startItemIndex,
                            -1
                        ) && Objects.equals(
                            activity.startPosition,
                            C.TIME_UNSET
                        );

                if (!isUnset || activity.isLiveStream() || activity.isLiveTv()) {
                    return;
                }

                final AppContainer repository = ((MyApplication) activity.getApplicationContext()).getRepository();

                final String postId = activity.extras.getString(
                        "post_id"
                );

                if (!TextUtils.isEmpty(postId)) {

                    // The stored row for the post is looked up by its post_id.
                    final PlaybackPosition data = ((AppDatabase) repository.database).playbackPositionDao().findByPostId(postId);

                    if (data != null) {

                        final int tmpIndex = data.itemIndex;
                        final long tmpPosition = data.position;

                        // A stored ended record (index -1 with C.TIME_UNSET) is ignored, so
                        // finished content starts from the beginning.
                        if (!Objects.equals(tmpIndex, -1) && !Objects.equals(
                                tmpPosition,
                                C.TIME_UNSET
                        )) {
                            activity.startItemIndex = tmpIndex;
                            activity.startPosition = tmpPosition;
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Shows the progress overlay and queues the loading task on the pool executor; nothing
         * happens once the activity is destroyed or finishing.
         */
        public final void startLoading() {

            try {

                final PlayerActivity activity = this.activityRef.get();

                final boolean isInvalidState = (activity == null
                        || activity.isDestroyed() || activity.isFinishing());

                if (isInvalidState) {
                    return;
                }

                if (activity.progressView != null) {
                    activity.progressView.setVisibility(
                            View.VISIBLE
                    );
                }

                // The work runs on the pool executor so network and database calls stay off the
                // main thread.
                activity.executors.poolExecutor.execute(
                        new app.tasks.TaskRunnable(
                                this,
                                8,
                                activity
                        )
                );

            } catch (Exception ignored) {
            }
        }

        /**
         * Reads a variant's tag as a number for sorting: "720" gives 720, while a non-numeric tag
         * such as "HD" or a missing configuration gives 0.
         */
        static int qualityOf(MediaItem item) {
            try {
                return Integer.parseInt(String.valueOf(item.localConfiguration.tag));
            } catch (Exception ignored) {
                return 0;
            }
        }

        /** Hands the loaded streams to the player (posted on the UI thread once loading ends). */
        public final void onStreamsLoaded(
                List<MediaItem> items
        ) {
            // Results that arrive after the activity is destroyed or finishing are dropped.
            final PlayerActivity activity = this.activityRef.get();

            if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                return;
            }

            // Null and empty results both count as failure: the progress overlay is hidden, error
            // code 1 is set and a refresh is scheduled after the server's delay.
            if (items == null || items.isEmpty()) {
                if (activity.progressView != null) {
                    activity.progressView.setVisibility(View.GONE);
                }
                activity.playerErrorCode = 1;
                activity.scheduleRefresh(false);
                return;
            }

            // headerListToMap returns null when no header is valid, so an empty map is used to add
            // the cookie.
            final HashMap<String, String> requestHeaders = PlayerActivity.headerListToMap(activity.headers);
            final HashMap<String, String> headersMap = requestHeaders != null ? requestHeaders : new HashMap<>();
            if (!TextUtils.isEmpty(this.cookies)) {
                headersMap.put("Cookie", this.cookies);
            }
            // The data source is rebuilt before preparePlayer, because the player's media source
            // factory captures it when built.
            activity.dataSourceFactory = activity.buildDataSourceFactory(headersMap);
            // The variants are kept only when there is a choice, so the quality menu and button
            // appear only then.
            activity.qualityItems = items.size() > 1 ? items : Collections.emptyList();
            // Only the first item is played; in the drive path the list is sorted best first, so
            // the highest quality starts.
            activity.mediaItems = new ArrayList<>(Collections.singletonList(items.get(0)));
            activity.preparePlayer();
            activity.updateControlVisibility();
        }

        /**
         * Fetches the drive file page with the access token, extracts the stream map and returns
         * items sorted by quality, best first; cookies from the response go into this loader's
         * cookies field.
         */
        public final ArrayList<MediaItem> fetchDriveStreams(
                PlayerActivity activity,
                String sourceId,
                String token
        ) throws IOException {

            // Default end marker for the stream map value when remote config gives none.
            final String defaultEndsKey = "&";

            // Headers
            activity.headers = activity.addHeader(
                    String.format(
                            Locale.US,
                            "",
                            "Authorization",
                            token
                    )
            );

            final Bundle args = new Bundle();
            args.putStringArrayList(
                    "headers",
                    activity.headers
            );

            final OkHttpClient client = HttpHelper.createClientFromBundle(
                    args
            );

            // One request per host at a time on this client.
            client.dispatcher().setMaxRequestsPerHost(1);

            String pageURL = ActivityUtils.resolveUrl(
                    activity.getServer(),
                    sourceId
            );

            // Extra query parameters
            String opt = FirebaseRemoteConfig.getInstance().getString("drive_file_url_parameters_json");

            // Extra query parameters come from remote config as JSON with an items array; a fixed
            // default is used when it is empty.
            if (TextUtils.isEmpty(opt)) {
                opt = "{\"items\":[\"&amp;drive_originator_app=303\"]}";
            }

            try {
                if (!TextUtils.isEmpty(pageURL) && !TextUtils.isEmpty(opt)) {
                    MyItems param = new Gson().fromJson(opt, MyItems.class);
                    if (param != null) {
                        List<String> items = param.items;
                        if (items != null && !items.isEmpty()) {
                            // A trailing slash is removed before parameters are appended.
                            StringBuilder builder = new StringBuilder(pageURL.replaceAll("/$", ""));
                            for (String item : param.items) {
                                try {
                                    // Each parameter is appended only when its key is not already
                                    // in the URL, e.g. "&x=1" has the key "x" and is skipped when
                                    // the URL already contains "x".
                                    if (!TextUtils.isEmpty(item) && item.contains("=")) {
                                        String query = item.split("=")[0].replace("&", "").replace("?", "");
                                        if (!builder.toString().contains(query)) {
                                            builder.append(item);
                                        }
                                    }
                                } catch (Exception ignored) {}
                            }
                            pageURL = builder.toString();
                        }
                    }
                }
            } catch (Exception ignored) {}

            // The request runs synchronously with the token header.
            final Response response = PlayerActivity.StreamLoader.executeGet(
                    client,
                    pageURL
            );

            final ResponseBody body = response.body();

            Objects.requireNonNull(body);
            String dataStr = body.string();

            // A non-success status returns null, which makes loadDriveMedia try the next source.
            if (!response.isSuccessful()) {
                return null;
            }

            // Comma separated stream entries
            final StringBuilder signature = new StringBuilder();

            try {
                // The start key for the stream map comes from remote config, with the fixed
                // default when unset.
                String search = FirebaseRemoteConfig.getInstance().getString("drive_stream_map_key");
                if (TextUtils.isEmpty(search)) {
                    search = "fmt_stream_map=";
                }

                try {
                    if (dataStr.contains(search)) {

                        // The value starts right after the key and runs to the end marker; when
                        // the marker is missing, indexOf gives -1, substring throws and the rest
                        // of the body is taken instead.
                        final int afterIndex = dataStr.indexOf(search) + search.length();

                        try {
                            final String streamEndsKey = FirebaseRemoteConfig.getInstance()
                                        .getString(
                                                "drive_stream_map_key_ends"
                                        );
                            dataStr = dataStr.substring(
                                    afterIndex,
                                    dataStr.indexOf(
                                            !TextUtils.isEmpty(streamEndsKey) ? streamEndsKey : defaultEndsKey,
                                            afterIndex
                                    )
                            );
                        } catch (Exception exc) {
                            dataStr = dataStr.substring(afterIndex);
                        }

                        // The extracted value is URL-encoded, so it is decoded before splitting on
                        // commas.
                        dataStr = URLDecoder.decode(dataStr, "UTF-8");

                        if (dataStr.contains(",")) {
                            final String[] components2 = dataStr
                                        .split(
                                                ","
                                        );
                            if (!Arrays.toString(
                                    components2
                            ).isEmpty())
                            {
                                for (String e : components2) {
                                    signature.append(e);
                                    signature.append(",");
                                }
                            }
                        } else {
                            signature.append(dataStr);
                        }
                    }
                } catch (Exception ignored) {}

                // Fallback: quoted stream map
                if (TextUtils.isEmpty(
                        signature.toString()
                ) && dataStr.contains(search))
                {
                    // Fallback when the first pass found nothing: the value is taken from the
                    // first quoted string after the key followed by a quote and comma.
                    final String[] components2 = dataStr
                                .split(
                                        search
                                                + "\","
                                );
                    if (!Arrays.toString(
                            components2
                    ).isEmpty())
                    {
                        final String[] components3 = components2[1]
                                    .split(
                                            "\""
                                    )[1]
                                    .split(
                                            ","
                                    );
                        for (String e : components3) {
                            signature.append(e);
                            signature.append(",");
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            String signatures = signature.toString();

            ArrayList<MediaItem> result = null;

            if (!TextUtils.isEmpty(signatures)) {

                // Remove last Comma
                if (signatures.endsWith(",")) {
                    // The trailing comma added by the loops is removed before splitting again.
                    signatures = signatures.substring(
                                0,
                                signatures.lastIndexOf(
                                        ","
                                )
                        );
                }

                // Quality options and streams
                result = new ArrayList<>();

                // Each comma-separated entry becomes one item through buildMediaItem; entries that
                // give null are skipped.
                if (signatures.contains(",")) {
                    final String[] components2 = signatures
                                .split(
                                        ","
                                );
                    for (final String entry : components2) {
                        final MediaItem item
                                    = PlayerActivity.StreamLoader.buildMediaItem(
                                            activity,
                                            entry
                                    );
                        if (item != null) {
                            result.add(
                                    item
                            );
                        }
                    }
                } else {
                    final MediaItem item
                                = PlayerActivity.StreamLoader.buildMediaItem(
                                        activity,
                                        signatures
                                );
                    if (item != null) {
                        result.add(
                                item
                        );
                    }
                }

                if (!result.isEmpty()) {
                    // Sorting compares second to first, so higher numeric labels come first, e.g.
                    // 1080, 720, 360, with non-numeric labels last.
                    Collections.sort(
                            result,
                            (first, second) -> Integer.compare(
                                    PlayerActivity.StreamLoader.qualityOf(second),
                                    PlayerActivity.StreamLoader.qualityOf(first)
                            )
                    );
                }

                // Cookies
                final StringBuilder buffer = new StringBuilder();
                // Each Set-Cookie header contributes a piece, joined with "#" and turned into the
                // cookie string below.
                for (String header : response.headers("Set-Cookie")) {
                    if (header.contains(";")) {
                        final String[] components2 = header.split(";");
                        // With the remote config switch on, only segments matching the configured
                        // keys are kept; when that list is empty the whole header is used.
                        if (FirebaseRemoteConfig.getInstance().getBoolean("drive_is_get_specific_cookie")) {
                            final String cookieKeys = FirebaseRemoteConfig.getInstance()
                                        .getString(
                                                "drive_cookie_contains_json"
                                        );
                            if (!TextUtils.isEmpty(cookieKeys)) {
                                for (final String component : components2) {
                                    if (ActivityUtils.containsAnyJson(component, cookieKeys)) {
                                        buffer.append(component);
                                    }
                                }
                            } else buffer.append(header);
                        } else {
                            // By default only the first segment, the name=value pair, is kept and
                            // attributes such as Path are dropped.
                            buffer.append(components2[0]);
                        }
                    } else buffer.append(header);
                    buffer.append("#");
                }

                if (!result.isEmpty() && buffer.length() > 0) {
                    String joined = buffer.toString();
                    // The last "#" is removed and the others become ";", e.g. "a=1; Path=/" and
                    // "b=2; HttpOnly" give "a=1;b=2".
                    joined = joined.substring(0, joined.lastIndexOf("#")).replace("#", ";");
                    if (!TextUtils.isEmpty(joined) && joined.length() > 1) {
                        // Cookies are stored only when streams were found and the joined text is
                        // longer than one character.
                        this.cookies = joined;
                    }
                }
            }

            return result;
        }

        /**
         * Picks a source by the server id, builds the media items and then restores the saved
         * position; returns null when the activity is gone or a needed token is missing, and an
         * empty list when the sid is empty.
         */
        public final ArrayList<MediaItem> loadStreams(
        ) {

            ArrayList<MediaItem> result =
                    new ArrayList<>();

            PlayerActivity activity;

            try {

                activity = this.activityRef.get();

                final boolean isInvalidState = (activity == null
                        || activity.isDestroyed() || activity.isFinishing());

                // Returning null here makes onStreamsLoaded treat the load as failed if it still
                // runs.
                if (isInvalidState) {
                    return null;
                }

                final Server server = activity.getServer();

                final ArrayList<String> serverHeaders;
                // The server's headers are copied, so later addHeader calls do not change the
                // server's own list.
                if ((server != null) && (server.headers
                        != null && !server.headers.isEmpty()))
                {
                    serverHeaders = new ArrayList<>(server.headers);
                } else {
                    serverHeaders = new ArrayList<>();
                }
                // This replaces any headers left from an earlier attempt.
                activity.headers = serverHeaders;

                // Subtitles are loaded before any item is built, because each builder attaches
                // activity.subtitleConfigs.
                activity.subtitleConfigs = PlayerActivity.StreamLoader.loadSubtitles(
                        activity
                );

                boolean isUserAgentAvailable = false;

                if (!activity.headers.isEmpty()) {
                    for (final String existingHeader : activity.headers) {
                        // A server header starting with "user-agent", in any case, counts as
                        // present, so the app user agent is added only when none is.
                        if (!TextUtils.isEmpty(existingHeader) && existingHeader.toLowerCase(
                                Locale.US
                        ).startsWith("user-agent")) {
                            isUserAgentAvailable = true;
                            break;
                        }
                    }
                }

                if (!isUserAgentAvailable) {

                    final String userAgent = AppConfigs.getUserAgent(
                            activity
                    );

                    activity.headers = activity.addHeader(
                            String.format(
                                    Locale.US,
                                    "",
                                    "User-Agent",
                                    userAgent
                            )
                    );
                }

                final String sid = activity.getServer().sid;

                if (!TextUtils.isEmpty(sid)) {

                    // Source type by server id
                    int sourceType;
                    // Four server ids select source types 0 to 3; any other id falls to the drive
                    // loader.
                    switch (sid.hashCode()) {
                        case 1587:
                            sourceType = sid.equals("") ? 0 : -1;
                            break;
                        case 2457:
                            sourceType = sid.equals("") ? 1 : -1;
                            break;
                        case 2191:
                            sourceType = sid.equals("") ? 2 : -1;
                            break;
                        case 2780:
                            sourceType = sid.equals("") ? 3 : -1;
                            break;
                        default:
                            sourceType = -1;
                            break;
                    }

                    if (sourceType == 0) {

                        // OneDrive
                        ArrayList<MediaItem> streams = new ArrayList<>();
                        boolean isTokenMissing = false;

                        try {
                            final List<String> drives = activity.getServer().urls;

                            if (drives != null && !drives.isEmpty()) {

                                final StreamData stream = activity.streamData;

                                final String module = stream != null && !TextUtils.isEmpty(stream.module)
                                        ? stream.module
                                        : null;

                                // The token is looked up for the stream's module, or with a null
                                // module when the stream has none.
                                final String token = TokenUtils.getOnedriveAccessToken(activity, module);

                                // A missing token makes the result null, which onStreamsLoaded
                                // treats as failure and retries after the refresh delay.
                                if (TextUtils.isEmpty(token)) {
                                    isTokenMissing = true;
                                } else {
                                    // URLs are tried in order and the first non-empty list wins; a
                                    // URL that throws is skipped.
                                    for (final String current : drives) {
                                        try {
                                            streams = PlayerActivity.StreamLoader.loadOneDriveItems(
                                                    activity,
                                                    current,
                                                    token
                                            );
                                            if (streams != null && !streams.isEmpty()) {
                                                break;
                                            }
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        // The last attempt's list is returned, so a run where every URL failed can
                        // give null or empty.
                        result = isTokenMissing ? null : streams;

                    } else if (sourceType == 1) {

                        // Direct download page
                        ArrayList<MediaItem> streams = new ArrayList<>();

                        try {
                            final List<String> pages = activity.getServer().urls;

                            if (pages != null && !pages.isEmpty()) {
                                // Same first-success rule for download pages; a page that yields
                                // no link also posts the UI task inside loadFromPage.
                                for (final String current : pages) {
                                    try {
                                        streams = PlayerActivity.StreamLoader.loadFromPage(
                                                activity,
                                                current
                                        );
                                        if (streams != null && !streams.isEmpty()) {
                                            break;
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }

                        // May be null when the last page failed.
                        result = streams;

                    } else if (sourceType == 2) {

                        // DRM items come from the server's own URL and never return null.
                        result = PlayerActivity.StreamLoader.buildDrmMediaItems(
                                activity
                        );

                    } else if (sourceType == 3) {

                        // Placeholder item, the stream is resolved by the WebView
                        ArrayList<MediaItem> streams = null;

                        try {
                            // The placeholder item with an empty URI keeps the list non-empty, so
                            // onStreamsLoaded does not report failure.
                            final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
                            mediaItemBuilder.setUri(Uri.parse(""));
                            final MediaItem placeholder = mediaItemBuilder.build();

                            streams = new ArrayList<>();
                            streams.add(placeholder);

                            // The default URL is handed to the same UI-thread task that
                            // loadFromPage uses when it finds no link.
                            final String pageURL = activity.getDefaultUrl();

                            if (!TextUtils.isEmpty(pageURL)) {
                                activity.runOnUiThread(
                                        new app.dispatch2.TaskRunnable(
                                                activity,
                                                5,
                                                pageURL
                                        )
                                );
                            }
                        } catch (Exception ignored) {
                        }

                        result = streams;

                    } else {

                        // Any other id is handled by the drive loader.
                        result = this.loadDriveMedia(
                                activity
                        );
                    }
                }

            } catch (Exception ignored) {
                // On an exception, whatever was built is returned and the saved position is not
                // restored.
                return result;
            }

            // Restore Last Position
            try {
                // Runs after the streams are found so preparePlayer, called later in
                // onStreamsLoaded, can seek to the stored position.
                PlayerActivity.StreamLoader.restorePlaybackPosition(
                        activity
                );
            } catch (Exception ignored) {
            }

            return result;
        }

        /**
         * Tries each drive source with the access token and returns the first non-empty list;
         * returns null when there is no token, and otherwise the last attempt's result.
         */
        public final ArrayList<MediaItem> loadDriveMedia(
                PlayerActivity activity
        ) {

            ArrayList<MediaItem> output = new ArrayList<>();

            try {

                final List<String> sources = activity.getServer().urls;

                if (sources != null && !sources.isEmpty()) {

                    final StreamData stream = activity.streamData;

                    final String module = stream != null && !TextUtils.isEmpty(stream.module)
                            ? stream.module
                            : null;

                    // Retrieve Drive Token
                    final String token =
                            TokenUtils.getDriveAccessToken(activity, module);

                    // Null here is the missing-token signal for onStreamsLoaded.
                    if (TextUtils.isEmpty(token)) {
                        return null;
                    }

                    for (final String source : sources) {
                        try {
                            // Cookies are cleared before each source so a failed attempt's cookies
                            // are not sent with another source's stream.
                            this.cookies = "";
                            output =
                                    this.fetchDriveStreams(
                                            activity,
                                            source,
                                            token
                                    );
                            if (output != null && !output.isEmpty()) {
                                return output;
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    return output;
                }

            } catch (Exception ignored) {
            }

            return output;
        }
    }

    /**
     * Turns playback errors into the text the player view shows; the integer in each pair is
     * always 0.
     */
    public static final class ErrorMessageProvider implements androidx.media3.common.ErrorMessageProvider<PlaybackException> {

        public final WeakReference<PlayerActivity> activityRef;

        public ErrorMessageProvider(
                PlayerActivity activity
        ) {
            this.activityRef = new WeakReference<>(
                    activity
            );
        }

        @Override
        public Pair<Integer, String> getErrorMessage(
                PlaybackException error
        ) {
            final PlayerActivity activity = this.activityRef.get();
            // Without a network connection a localized no-network message is shown, whatever the
            // error.
            if (activity != null && !HttpHelper.isInternetConnected(activity)) {
                return Pair.create(0, activity.getString(R.string.error_msg_not_network_connection));
            }
            // Otherwise the Media3 error code name is shown, e.g.
            // ERROR_CODE_IO_NETWORK_CONNECTION_FAILED.
            return Pair.create(0, error.getErrorCodeName());
        }
    }

    /**
     * Player callbacks that update the activity's views, flags and saved progress; each one
     * returns when the activity is gone, destroyed or finishing.
     */
    public static final class PlayerEventListener implements Player.Listener {

        public final WeakReference<PlayerActivity> activityRef;

        public PlayerEventListener(
                PlayerActivity activity
        ) {
            this.activityRef = new WeakReference<>(
                    activity
            );
        }

        /**
         * Loading changes are frequent during playback, so progress is saved regularly without a
         * timer.
         */
        @Override
        public final void onIsLoadingChanged(
                boolean isLoading
        ) {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isInvalid = (activity == null || activity.isDestroyed()
                    || activity.isFinishing());

            if (isInvalid) {
                return;
            }

            activity.savePlaybackPosition();
        }

        /**
         * Drives the progress overlay, share layout, controller, refresh scheduling, artwork and
         * screen-on flag from the playback state; the overlay is shown in IDLE and BUFFERING and
         * hidden in READY and ENDED.
         */
        @Override
        public final void onPlaybackStateChanged(
                int playbackState
        ) {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isInvalid = (activity == null || activity.isDestroyed()
                    || activity.isFinishing());

            if (isInvalid) {
                return;
            }

            // Progress is shown while idle or buffering
            if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_BUFFERING) {
                if (activity.progressView != null) {
                    activity.progressView.setVisibility(
                            View.GONE
                    );
                }
            } else {
                if (activity.progressView != null) {
                    activity.progressView.setVisibility(
                            View.VISIBLE
                    );
                }
            }

            // PlaybackState Ended
            activity.isPlaybackEnded = (playbackState == Player.STATE_ENDED);

            // Show or Hide Share layout
            if (playbackState == Player.STATE_ENDED) {
                // At the end the share layout is shown and the controller disabled, so controls do
                // not cover the share buttons.
                activity.shareLayout.setVisibility(
                        View.VISIBLE
                );

                activity.playerView.setUseController(
                        false
                );

            } else {
                activity.shareLayout.setVisibility(
                        View.GONE
                );

                // READY always shows the controller.
                if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_BUFFERING) {
                    activity.playerView.setUseController(
                            true
                    );
                } else {
                    // BUFFERING always allows the controller; IDLE allows it only when autoplay is
                    // off, e.g. a stalled autoplaying start hides it.
                    activity.playerView.setUseController(
                            !activity.playWhenReady || (playbackState != Player.STATE_IDLE)
                    );
                }
            }

            switch (playbackState) {

                case Player.STATE_IDLE: {

                    // Idle and buffering both start the refresh timer; if playback starts first,
                    // onIsPlayingChanged cancels it, so a refresh only fires for a stall that
                    // outlasts the server's delay.
                    activity.scheduleRefresh(
                            false
                    );

                    // The poster covers the empty surface while idle, but not in fullscreen.
                    if (!activity.isFullscreen) {
                        activity.thumbnailView.setVisibility(
                                View.VISIBLE
                        );
                    }

                    // Clear Keep Screen ON
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );

                    break;
                }

                case Player.STATE_BUFFERING: {

                    // The screen is kept on while buffering, as during playback.
                    activity.scheduleRefresh(
                            false
                    );

                    // Keep Screen ON
                    activity.getWindow().addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );

                    break;
                }

                case Player.STATE_READY: {

                    // READY is the first moment a video size is known, so fullscreen becomes
                    // usable here.
                    activity.setFullscreenEnabled(true);

                    break;
                }

                case Player.STATE_ENDED: {

                    // Fullscreen is left through the button so the player view and
                    // onFullscreenButtonClick stay in step.
                    if (activity.isFullscreen) {
                        if (activity.fullscreenButton != null) {
                            activity.fullscreenButton.performClick();
                        }
                    }

                    // Show Artwork
                    activity.thumbnailView.setVisibility(
                            View.VISIBLE
                    );

                    // Clear Keep Screen ON
                    activity.getWindow().clearFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    );

                    break;
                }

                default: {
                    break;
                }
            }
        }

        /**
         * Enables fullscreen as soon as a frame is on screen, which can precede READY.
         */
        @Override
        public final void onRenderedFirstFrame() {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isInvalid = (activity == null || activity.isDestroyed()
                    || activity.isFinishing());

            if (isInvalid) {
                return;
            }

            activity.setFullscreenEnabled(true);
        }

        /**
         * Stores the error code, and recovers from falling behind a live window by seeking to the
         * live edge and preparing again; other errors are only shown by the player view.
         */
        @Override
        public final void onPlayerError(
                PlaybackException error
        ) {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isInvalid = (activity == null || activity.isDestroyed()
                    || activity.isFinishing());

            if (isInvalid) {
                return;
            }

            // Set Error Code
            activity.playerErrorCode = error.errorCode;

            // Retry after a failed load
            if (activity.playerErrorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {

                // Re-preparing after seekToDefaultPosition restarts at the current live edge
                // instead of the expired position.
                final Player basePlayer = activity.player;

                if (basePlayer != null) {
                    basePlayer.seekToDefaultPosition();
                    activity.player.prepare();
                }
            }
        }

        /**
         * Saves progress on every play or pause change, and when playback starts hides the poster
         * and stops pending refresh, autoplay, page and request work.
         */
        @Override
        public final void onIsPlayingChanged(
                boolean isPlaying
        ) {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isInvalid = (activity == null || activity.isDestroyed()
                    || activity.isFinishing());

            if (isInvalid) {
                return;
            }

            activity.savePlaybackPosition();

            if (isPlaying) {

                activity.setFullscreenEnabled(true);

                if (activity.thumbnailView != null) {
                    activity.thumbnailView.setVisibility(
                            View.GONE
                    );
                }

                // The error code is set to a fixed non-error value once playback runs.
                activity.playerErrorCode = -100001;

                // Once playing, the page, autoplay and refresh tasks and tagged requests are
                // cancelled, since a stream was found.
                activity.cancelPendingRequests();

                // Keep Screen ON
                activity.getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
            }
        }
    }

    /**
     * JavaScript bridge the page calls with its own HTML, exposed under the name HtmlViewer.
     */
    public static final class HtmlViewerBridge {

        public final WeakReference<PlayerActivity> activityRef;

        public HtmlViewerBridge(
                PlayerActivity activity
        ) {
            this.activityRef = new WeakReference<>(
                    activity
            );
        }

        /**
         * JavaScript interface methods run on a WebView background thread, so the work is posted
         * to the UI thread; empty HTML is ignored.
         */
        @JavascriptInterface
        public void processHTML(
                String html,
                String pageURL
        ) {
            final Activity activity = this.activityRef.get();

            if (activity != null && !activity.isDestroyed() && !activity.isFinishing()
                    && !TextUtils.isEmpty(html)) {

                activity.runOnUiThread(
                    () -> PlayerActivity.onHtmlReceived((PlayerActivity) activity, html)
                );
            }
        }
    }

    /**
     * WebView client for Nougat and later that filters navigation, lets the request hook capture
     * headers, runs scripts on page and resource loads, and plays matching resource URLs.
     */
    public static final class ModernWebViewClient extends WebViewClient {

        public final WeakReference<PlayerActivity> activityRef;

        public ModernWebViewClient(
                @NonNull PlayerActivity activity
        ) {
            this.activityRef = new WeakReference<>(
                    activity
            );
        }

        /**
         * Returning true cancels the navigation: URLs matching the allowed patterns always load,
         * and the rest are blocked only when they match the server's override list.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view,
                WebResourceRequest overriding
        ) {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {

                final String url = overriding.getUrl().toString();

                // Allowed patterns are checked first, so a URL matching both lists still loads.
                final boolean containing = ActivityUtils.containsAny(
                        url,
                        BaseActivity.toArray(activity.getAllowedUrlPatterns())
                );

                final boolean override;

                if (containing) {
                    override = false;
                } else {

                    List<String> urlKeys = null;

                    Server server = activity.getServer();
                    if (server != null && (server.overrideUrls
                            != null && !server.overrideUrls.isEmpty()))
                    {
                        urlKeys = server.overrideUrls;
                    }

                    override = ActivityUtils.containsAny(
                            url,
                            BaseActivity.toArray(
                                    urlKeys
                            )
                    );
                }

                return override;
            }

            // When the activity is gone the WebView's default handling applies.
            return super.shouldOverrideUrlLoading(view, overriding);
        }

        /**
         * Called on a WebView background thread for each request, including subresources; the
         * activity's interceptRequest decides the response.
         */
        @Override
        public final WebResourceResponse shouldInterceptRequest(
                WebView view,
                WebResourceRequest request)
        {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {
                return PlayerActivity.interceptWebRequest(activity, request);
            }

            return super.shouldInterceptRequest(view, request);
        }

        /**
         * Runs the page scripts, sends the page HTML to the bridge and may schedule autoplay.
         */
        @Override
        public final void onPageFinished(
                WebView view,
                String url)
        {

            super.onPageFinished(view, url);

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {
                PlayerActivity.onPageLoaded(activity, view);
            }
        }

        @Override
        public final void onReceivedError(
                WebView view,
                WebResourceRequest request,
                WebResourceError error)
        {

            final Activity activity = this.activityRef.get();

            if (activity != null && !activity.isDestroyed()) {
                activity.isFinishing();
            }

            super.onReceivedError(view, request, error);
        }

        /**
         * Called for each resource, so scripts are reinjected and resource URLs can be matched and
         * played as they load.
         */
        @Override
        public final void onLoadResource(
                WebView view,
                String url)
        {

            super.onLoadResource(view, url);

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {
                PlayerActivity.injectScriptOnLoad(activity, view, url);
            }
        }
    }

    /**
     * Same rules as ModernWebViewClient for versions before Nougat, using the String overload of
     * shouldOverrideUrlLoading.
     */
    public static final class LegacyWebViewClient extends WebViewClient {

        public final WeakReference<PlayerActivity> activityRef;

        public LegacyWebViewClient(
                @NonNull PlayerActivity activity
        ) {
            this.activityRef = new WeakReference<>(
                    activity
            );
        }

        /**
         * The URL arrives as a String here; the allowed-then-override rule is the same as in the
         * newer client.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(
                WebView view,
                String overriding)
        {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {

                final boolean containing = ActivityUtils.containsAny(
                        overriding,
                        BaseActivity.toArray(activity.getAllowedUrlPatterns())
                );

                final boolean override;

                if (containing) {
                    override = false;
                } else {

                    List<String> urlKeys = null;

                    Server server = activity.getServer();
                    if (server != null && (server.overrideUrls
                            != null && !server.overrideUrls.isEmpty()))
                    {
                        urlKeys = server.overrideUrls;
                    }

                    override = ActivityUtils.containsAny(
                            overriding,
                            BaseActivity.toArray(
                                    urlKeys
                            )
                    );
                }

                return override;
            }

            return super.shouldOverrideUrlLoading(view, overriding);
        }

        /**
         * The request object overload is used on these versions too, so header capture works the
         * same way.
         */
        @Override
        public final WebResourceResponse shouldInterceptRequest(
                WebView view,
                WebResourceRequest request)
        {

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {
                return PlayerActivity.interceptWebRequest(activity, request);
            }

            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public final void onPageFinished(
                WebView view,
                String url)
        {

            super.onPageFinished(view, url);

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {
                PlayerActivity.onPageLoaded(activity, view);
            }
        }

        @Override
        public final void onReceivedError(
                WebView view,
                WebResourceRequest request,
                WebResourceError error)
        {

            final Activity activity = this.activityRef.get();

            if (activity != null && !activity.isDestroyed()) {
                activity.isFinishing();
            }

            super.onReceivedError(view, request, error);
        }

        /**
         * Same per-resource script injection and URL matching as the newer client.
         */
        @Override
        public final void onLoadResource(
                WebView view,
                String url)
        {

            super.onLoadResource(view, url);

            final PlayerActivity activity = this.activityRef.get();

            final boolean isValidState = (activity != null
                    && !activity.isDestroyed() && !activity.isFinishing());

            if (isValidState) {
                PlayerActivity.injectScriptOnLoad(activity, view, url);
            }
        }
    }

    /**
     * Extracts a download link from the HTML the page sent back and plays it; runs on the UI
     * thread, posted by the bridge.
     */
    public static void onHtmlReceived(
            PlayerActivity activity,
            String html
    ) {
        // Parsing with the base URL lets absUrl turn relative links into full URLs.
        final Document document = Jsoup.parse(html, activity.getBaseUrl());

        // Only the server with the sid compared here uses this extraction; for others the HTML is
        // ignored.
        if ("".equalsIgnoreCase(activity.getServer().sid)) {

            // The same remote config query and attribute as loadFromPage, with the same defaults.
            String cssQuery = FirebaseRemoteConfig.getInstance().getString("mediafire_file_element_css_query");
            if (TextUtils.isEmpty(cssQuery)) {
                cssQuery = "a[id=downloadButton]";
            }

            String attributeKey = FirebaseRemoteConfig.getInstance().getString("mediafire_direct_link_attribute_key");
            if (TextUtils.isEmpty(attributeKey)) {
                attributeKey = "href";
            }

            final Element element = document.body().selectFirst(cssQuery);

            String link = "";

            if (element != null && element.hasAttr(attributeKey) && !TextUtils.isEmpty(element.attr(attributeKey))) {
                final String absolute = element.absUrl(attributeKey);
                if (!TextUtils.isEmpty(absolute.trim())) {
                    link = absolute.trim();
                }
            }

            // Nothing plays when no link is found.
            if (!TextUtils.isEmpty(link)) {
                activity.playUrl(link);
            }
        }
    }

    /**
     * Captures configured request headers from requests whose URL contains every video pattern,
     * then returns whatever the activity's interceptRequest returns for the request.
     */
    public static WebResourceResponse interceptWebRequest(
            PlayerActivity activity,
            WebResourceRequest request
    ) {

        try {

            final String pageURL = request.getUrl().toString();

            // The patterns come from the activity; an empty or null list never matches.
            List<String> keywords = activity.getVideoUrlPatterns();

            // The URL must contain every keyword
            boolean found = false;
            boolean isValid = keywords != null && !keywords.isEmpty();
            if (isValid) {
                // Empty patterns are skipped and the first missing one ends the loop, e.g.
                // patterns "a" and "b" match a URL containing both but not one with only "a".
                for (String keyword : keywords) {
                    if (!TextUtils.isEmpty(keyword)) {
                        if (pageURL.contains(keyword)) {
                            found = true;
                        }
                        else { found = false; break; }
                    }
                }
            }

            if (found) {

                // Capture the configured request headers
                Map<String, String> metadata = request.getRequestHeaders();

                if (metadata != null && !metadata.isEmpty()) {
                    Server data = activity.getServer();

                    final List<String> headersKeys;

                    if (data != null && (data.headerKeys
                            != null && !data.headerKeys.isEmpty()))
                    {
                        headersKeys = data.headerKeys;
                    } else {
                        headersKeys = new ArrayList<>();
                    }

                    // Only the header names the server lists are copied, looked up with each key
                    // exactly as configured.
                    if (headersKeys != null && !headersKeys.isEmpty()) {
                        for (String key : headersKeys) {
                            if (!TextUtils.isEmpty(key)) {
                                String value = metadata.get(key);
                                if (value != null) {
                                    // Each copy goes through addHeader, which replaces an earlier
                                    // value of the same header.
                                    String line = String.format(Locale.US, "", key, value);
                                    activity.headers = activity.addHeader(line);
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception ignored) {
        }

        // Runs for every request, matched or not.
        return activity.interceptRequest(
                request
        );
    }

    /**
     * Injects the pre-scripts on each resource load and plays the resource when its URL contains
     * every video pattern; called on the UI thread.
     */
    public static void injectScriptOnLoad(
            PlayerActivity activity,
            WebView view,
            final String url
    ) {

        // JavaScript Code
        try {
            final List<String> metadata =
                    activity.getPreScripts();

            final String data = BaseActivity
                        .joinScripts(
                                BaseActivity.toArray(
                                        metadata
                                )
                        );

            // Scripts run only when the joined text is not empty.
            if (!TextUtils.isEmpty(data)) {
                view.evaluateJavascript(
                        data,
                        null
                );
            }
        } catch (Exception ignored) {
        }

        // Play the resource when it matches every keyword
        try {

            List<String> keys = activity.getVideoUrlPatterns();

            // Same matching rule as interceptWebRequest: every non-empty pattern must occur in the
            // URL.
            boolean url_valid = keys != null && !keys.isEmpty();
            boolean found = false;
            if (url_valid) {
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        if (url.contains(key)) {
                            found = true;
                        }
                        else { found = false; break; }
                    }
                }
            }

            // playUrl rebuilds the player for this URL with the headers captured so far.
            if (found) {
                activity.playUrl(
                        url
                );
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once the page has finished loading: pre-scripts, then post-scripts, then sends the page
     * HTML to the bridge and schedules autoplay when the server asks for it.
     */
    public static void onPageLoaded(
            PlayerActivity activity,
            WebView view
    ) {

        // Pre-scripts run again here because resource loads may have happened before the page's
        // own scripts set up the document.
        try {
            final List<String> metadata =
                    activity.getPreScripts();

            final String data = BaseActivity
                        .joinScripts(
                                BaseActivity
                                        .toArray(
                                                metadata
                                        )
                        );

            if (!TextUtils.isEmpty(data)) {
                view.evaluateJavascript(
                        data,
                        null
                );
            }
        } catch (Exception ignored) {
        }

        // Post-scripts run after the pre-scripts.
        try {
            final List<String> metadata =
                    activity.getPostScripts();

            final String data = BaseActivity
                        .joinScripts(
                                BaseActivity
                                        .toArray(
                                                metadata
                                        )
                        );

            if (!TextUtils.isEmpty(data)) {
                view.evaluateJavascript(
                        data,
                        null
                );
            }
        } catch (Exception ignored) {
        }

        // Load HTML
        if (view != null) {
            // The javascript: URL calls the bridge with the document's HTML wrapped in html tags,
            // which leads to onHtmlReceived on the UI thread.
            view.loadUrl(
                    "javascript:window.HtmlViewer"
                            + ".processHTML('<html>'"
                            + "+document.getElementsByTagName('html')[0].innerHTML+'</html>');"
            );
        }

        final Server server = activity.getServer();

        // Autoplay is scheduled only for servers that enable it, after that server's delay.
        final boolean isAutoPlay = server != null
                    && server.isAutoPlay;

        if (isAutoPlay) {
            activity.scheduleAutoPlay(
                        view
            );
        }
    }

    /**
     * Converts "Name: value" strings into a map for the HTTP data source; returns null when the
     * list is null, empty or has no valid entry, so callers must handle null.
     */
    public static HashMap<String, String> headerListToMap(
            ArrayList<String> headers_list
    ) {
        try {
            final HashMap<String, String> headers = new HashMap<>();
            if (headers_list != null && !headers_list.isEmpty()) {
                final String separator = ":";
                for (final String header : headers_list) {

                    // Entries without a colon are skipped.
                    if (!TextUtils.isEmpty(header) && header.contains(separator)) {

                        // The split uses limit 2 and both parts are trimmed, e.g. "Referer: a:b"
                        // becomes Referer → "a:b"; a later entry with the same name overwrites an
                        // earlier one.
                        final String[] components2 = header.split(
                                separator,
                                2
                        );

                        headers.put(
                                components2[0].trim(),
                                components2[1].trim()
                        );
                    }
                }

                // An empty map is reported as null.
                if (!headers.isEmpty()) {
                    return headers;
                }
            }

        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Plays the given URL in a new player using the captured headers and the loaded subtitles,
     * then cancels the page and pending tasks; must run on the main thread because it touches the
     * player and view.
     */
    public final void playUrl(
           final String url
    ) {

        // Data source carrying the captured request headers
        this.dataSourceFactory = this.buildDataSourceFactory(
                PlayerActivity.headerListToMap(
                        this.headers
                )
        );

        final MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();

        // The mediaId is left unset, so no quality variant matches and the quality button stays
        // hidden for this item.
        mediaItemBuilder.setUri(Uri.parse(
                url
        ));

        final Server server = this.getServer();

        // MimeTypes
        String mimeType = "";

        // The server's WebView mime type takes priority, and otherwise a list type is chosen from
        // the URL.
        if (server != null && !TextUtils
                .isEmpty(
                        server.wvMimeType
                ))
        {
            mimeType = server.wvMimeType;
        }

        if (TextUtils.isEmpty(mimeType) && url
                .contains(""))
        {
            mimeType = "application/x-mpegURL";
        }

        // Without a mime type the player infers the format from the URL.
        if (!TextUtils.isEmpty(mimeType)) {
            mediaItemBuilder.setMimeType(mimeType);
        }

        if (this.subtitleConfigs != null && !this.subtitleConfigs.isEmpty()) {
            mediaItemBuilder.setSubtitleConfigurations(
                    this.subtitleConfigs
            );
        }

        final MediaItem mediaItem = mediaItemBuilder.build();

        // For live content the resume point is cleared so the new player starts at the live edge.
        if (this.isLiveStream() || this.isLiveTv()) {
            this.resetPlaybackState();
        }

        this.mediaItems = new ArrayList<>();
        this.mediaItems.add(
                mediaItem
        );

        // The old player is released directly, not through releasePlayer, so the stored index and
        // position are kept as they were; non-live content resumes from those values.
        if (this.player != null) {
            this.player.release();
        }
        // Nulling the field makes preparePlayer build a new player with the data source made
        // above.
        this.player = null;
        this.preparePlayer();

        // Cancelling after the new player is set up stops the page and any pending refresh or
        // autoplay from replacing this stream.
        this.cancelPendingRequests();
    }

    /**
     * Only logs a share event with the title, the b_url extra and the share type; it does not open
     * a share sheet.
     */
    public final void shareLink(
            String shareType
    ) {

        final BaseBundle arguments = this.extras;

        if (arguments != null) {

            Analytics.logEvent(
                    this,
                    arguments.getString("title"),
                    this.extras.getString("b_url"),
                    shareType
            );
        }
    }
}
