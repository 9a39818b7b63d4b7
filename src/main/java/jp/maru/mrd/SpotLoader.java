package jp.maru.mrd;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *<p> class SpotLoader is a driver class which loads spot banners from the ad
 * server. Loading runs on a shared background thread.
 * 
 * A spot loader takes a key defined for mediaCode parameter for matching server-side
 * configuration. MediaCode is a kind of customer key with which the server
 * determines what spot banners are allowed to load. 
 *
 *<p>SpotLoader has a capability to store multiple spots like a collection. Each Spot
 * object has the other advanced responsibilities for loading and displaying spot
 * banner. See {@link Spot Spot}.
 *
 *<p>Since SpotLoader was designed as a device driver, successive calling method 
 * "startLoading" will simply ignored.
 *
 * <p>All SpotLoaders share 50 indices for uniquely managing banners.
 * This forces a restriction for the number of spots which can be loaded
 * simultaneously. Therefore, an application has to be designed to put
 * number of spots less than 50.
 * Also calling "gc" manually during multiple spots are piled might gain possibility
 * to let indice(s) freed, if that piled spot(s) are no longer referenced by
 * anywhere.
 */
public class SpotLoader
{
    public static final String VERSION              = "2.0.0";
    public static final int REFRESH_INTERVAL_MIN    = 10;
    public static final int REFRESH_INTERVAL_MAX    = 1200;

    /**
     * Indices run 0..49, 50 in total. Each also has a second-phase id 50 higher; see
     * _HandlerWithIndex.
     */
    private final static int _MAX_INDEX = 49;
    /**
     * Shared by all loaders; true marks an index held by some spot. Guarded by the class lock of
     * the two static synchronized methods below.
     */
    private final static boolean[] _sharedIndexSpaces = new boolean[_MAX_INDEX + 1];
    
    private final Context _appContext;
    private final Handler _appHandler;
    private final Activity _activity;
    private final String   _mediaCode;
    
    private IdentityHashMap<Spot, SpotLoader._HandlerWithIndex> _handlersMap;
    /**
     * One daemon thread serves every loader. All network waits, image decodes and click requests
     * therefore run one after another, and the thread does not keep the process from exiting.
     */
    private static ScheduledExecutorService _sharedScheduler = Executors.newScheduledThreadPool(1, 
        new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }
    });
    /**
     * Futures of submitted tasks, keyed by the task or agent object; stopLoading cancels all of
     * them.
     */
    private Map<Object, Future<?>> _activeTasks;
    /**
     * In seconds; defaults to 30 and is kept within 10..1200 by setRefreshInterval.
     */
    private int _refreshInterval = 30;
    private long _lastRefreshed = 0;
    /**
     * Volatile because the worker thread reads it without the loader lock.
     */
    private volatile boolean _isStarted = false;
    /**
     * Static: one session key serves all loaders and stays set once loaded.
     */
    private static String _sessionKey;
    private long _nextRetryLoadSessionKey = 0;
    private int _numRetryLoadSessionKey = 0;
    
    /**
     * Null until the advertising id lookup succeeds; static, so one answer serves all loaders.
     */
    private static Boolean _shouldLimitAdTracking;
    private static String _advertisingId;
    private long _nextRetryLoadPlayServices = 0;
    private int _numRetryLoadPlayServices = 0;
    private final PowerManager _powerManager;
    private final KeyguardManager _keyguardManager;

    private long _lastTouched = 0;
    private URLOpener _urlOpener = new URLOpenerImpl(this);
    private Drawable _dialogBackgroundImage = null;
    private Drawable _dialogCloseButtonImage = null;

    private Future<?> _pendingClickResult = null;
    private Dialog _activeDialog = null;
    private String _activeDialogLpURL = null;
    private Runnable _activeDialogImageRunnable = null;
    private Spot _activeDialogTouchedSpot = null;
    private SpotContent _activeDialogSpotContent = null;
    private DialogClickPendingProcessHolder _dialogClickPendingProcess = null;

    private HashMap<String, String> _userAttributes;

    private SpotLoader.DialogClickAgentResultListener _dialogClikentListener;
    private SpotLoader.DialogImageLoaderResultListener _dialogImgLoaderListener;

    private WillHandleTapOnSpotListener _willHandleTapOnSpotListener;
    private WillOpenURLListener _willOpenURLListener;
    private WillOpenURLAfterOpenDialogListener _willOpenURLAfterOpenDialogListener;
    private WillHandleDialogClickedListener _willHandleDialogClickedListener;
    private WillHandleDialogCloseButtonClickedListener _willHandleDialogCloseButtonClickedListener;
    private DialogDidCreatedListener _dialogDidCreatedListener;
    private DialogDidShowListener _dialogDidShowListener;
    
    /**
     * Constructs a SpotLoader with using given {@code mediaCode} and {@code activity}. The variable {@code activity}
     * is firstly used for establishing Android Context and later used for creating Dialogs tightly
     * related to it. So it might be better you should give only an Activity to instantiate SpotLoader.
     *
     * @param mediaCode identifier text string issued for the media.
     * @param activity to be used for creating Android Context and Dialog(s).
     * @see #isValidMediaCode(String mediaCode)
     */
    public SpotLoader(String mediaCode, Activity activity)
    {
        if (! isValidMediaCode(mediaCode))
            throw new IllegalArgumentException("Incorrect mediaCode was given" + mediaCode);
        if (activity == null)
            throw new IllegalArgumentException("Null appContext was given");
        this._activity = activity;
        this._mediaCode = mediaCode;
        // Bound to the constructing thread's Looper. Callbacks posted through it, such as opening
        // URLs and updating dialogs, run on that thread, so construct the loader on the main
        // thread.
        this._appHandler = new Handler();
        this._appContext = activity.getApplicationContext();
        this._powerManager = (PowerManager)(_appContext.getSystemService(Context.POWER_SERVICE));
        this._keyguardManager = (KeyguardManager)(_appContext.getSystemService(Context.KEYGUARD_SERVICE));
        // HttpAgentにapp情報を保存させる
        PackageInfo p = null;
        // A missing package entry is ignored, and HttpAgent then gets no package info.
        try {
            p = _appContext.getPackageManager().getPackageInfo(_appContext.getPackageName(), 0);
            HttpAgent.registerPackageInfo(p);
        } catch (PackageManager.NameNotFoundException e) {
            ;
        }
        
        _handlersMap =
            new IdentityHashMap<Spot, SpotLoader._HandlerWithIndex>(5);
        // Synchronized because both the main thread and the worker thread add and remove entries.
        // Keyed by identity, so each task object has its own entry.
        _activeTasks = Collections.synchronizedMap(new IdentityHashMap<Object, Future<?>>());
        _dialogClickPendingProcess = new DialogClickPendingProcessHolder();
    }

    /**
     * Find a unique index number that has not been acquired by any
     * other spot. This method is used only when {@link #putSpot putSpot} invoked
     * and it can preclude that the same index is given to the other spot.
     *
     * @return new index number if some index is left, otherwise -1.
     *
     */
    private synchronized static int _findAndHoldFreeIndex() {
        // Hands out the lowest free index. The class lock makes checking and marking one step
        // across all loaders and threads.
        for (int i = 0; i <= SpotLoader._MAX_INDEX; i++) {
            if (SpotLoader._sharedIndexSpaces[i] == false) {
                SpotLoader._sharedIndexSpaces[i] = true;
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Find index number holded by the caller spot to determine
     * if it can be made free.
     *
     * @param index The index used on invocation by the target spot
     **/
    private synchronized static void _releaseIndex(int index) {
        // The caller must hold this index. Once released, it is at once available to any loader.
        SpotLoader._sharedIndexSpaces[index] = false;
    }
    
    /**
     * Judge whether the given mediaCode is valid or not. Roughly speaking,
     * this code checks whether the mediaCode is constructed with 2 to 63
     * letters which match the regular expression.
     *
     * @param mediaCode The code String to be judged.
     *
     */
    public static boolean isValidMediaCode(String mediaCode) {
        // Accepts 2 to 63 characters of letters, digits, '_', '-' and '.'. "ab" and "a.b-c_1"
        // pass; "a", "a b" and null do not. The code becomes part of request URL paths.
        if (mediaCode == null)
            return false;
        if (mediaCode.length() < 2)
            return false;
        if (mediaCode.length() > 63)
            return false;
        if (!mediaCode.matches("^[a-zA-Z0-9_\\-\\.]+$"))
            return false;
        return true;
    }
    
    /**
     * Set a new spot and this spot will be apart of collections which 
     * will be loaded. When started to loading (via startLoading()),
     * this spot will get notified if any requested banner image is incomming.
     * Note that the same Spot object is not duplicated and will not be newly
     * added.
     *
     * @param spot The spot (handler) which should be added. Its reference is kept
     *             internally and its status will be updated later in period
     *             so it won't be GC'd while ever.
     * @return true if success, or false if the given spot is already assigned 
     * to this loader.
     * @throws RuntimeException if no free index is left.
     */
    synchronized boolean putSpot(Spot spot) {
        SpotLoader._HandlerWithIndex hwi;
        // Identity lookup: a different Spot object that equals this one still gets its own index.
        hwi = _handlersMap.get(spot);
        if (hwi != null)
            return false;
        int idx = _findAndHoldFreeIndex();
        if (idx < 0) {
            // 試しにGCしてみる
            System.gc();
            // A collection may finalize unreachable loaders, and their finalize() releases the
            // indices of their spots.
            idx = _findAndHoldFreeIndex();
            if (idx < 0) {
                throw new RuntimeException("IconLoader(s) have too many handler. " +
                        "please remove at first.");
            }
        }
        hwi = new _HandlerWithIndex(spot, idx);
        _handlersMap.put(spot, hwi);

        // The first spot added resets the refresh timer, so a started loader loads on its next
        // one-second tick instead of waiting a full interval.
        if (_handlersMap.size() == 1)
            refresh();
        return true;
    }

    /**
     * Remove a {@code Spot} from get notified for any new 
     * incomming banner image data. 
     *
     * @param spot The spot {@code Object} to be removed.
     * @return Spot which has been removed.
     */
    synchronized Spot removeSpot(Spot spot) {
        SpotLoader._HandlerWithIndex hwi;
        hwi = _handlersMap.remove(spot);
        if (hwi != null) {
            SpotLoader._releaseIndex(hwi.getIndex());
            return hwi.handler;
        }
        return null;
    }
    
    /**
     * Set a refresh interval for automatic 
     * banner update.
     * @param interval The seconds of interval between which update occurs.
     */
    public void setRefreshInterval(int interval) {
        // The range is inclusive: 10 and 1200 are accepted, 9 and 1201 throw.
        if (interval < REFRESH_INTERVAL_MIN || interval > REFRESH_INTERVAL_MAX) {
            throw new IllegalArgumentException("Refresh interval must be in range (REFRESH_INTERVAL_MIN to MAX)");
        }
        _refreshInterval = interval;
    }
    
    /**
     * Set a HashMap of user attributes. They will be sent as a header
     * with requests for the banner list.
     * @param attributes The HashMap<String,String> including user information.
     * @see #getUserAttributes
     */
    public void setUserAttributes(HashMap<String, String> attributes) {
        if (attributes == null) {
            _userAttributes = null;
        } else {
            // Stores a copy, so later changes to the caller's map are not sent.
            _userAttributes = new HashMap<String, String>(attributes);
        }
    }
    
    /**
     * Get user attributes which were set by setUserAttributes().
     * @return HashMap<String,String> As set.
     * @see #setUserAttributes
     */
    public HashMap<String, String> getUserAttributes() {
        // Returns the stored copy itself; changes to it show up in the next banner list request.
        return _userAttributes;
    }

    private boolean ensureHandleClickForSpot(Spot spot)
    {
        return willHandleTapOnSpot(spot);
    }

    /**
     * Process click to the spot. Responsible for opening dialog.
     *
     * @param onEndOfClickHandler Runnable will be invoked when
     *                            opening dialog is finished.
     *
     */
    synchronized void processTouchSpot(Runnable onEndOfClickHandler, final Spot spot)
    {
        long now = System.currentTimeMillis();

        // A tap is ignored while stopped or within 1000 ms of the last accepted tap: after one at
        // t = 5000, taps before 6000 are dropped. Every early return still runs
        // onEndOfClickHandler so the caller can reset its state.
        if (! (_isStarted && (_lastTouched + 1000) <= now)) {
            if (onEndOfClickHandler != null)
                onEndOfClickHandler.run();
            return;
        }

        if (hasActiveTouchProcess()) {
            // 既に進行中のダイアログクリックを阻害する
            if (onEndOfClickHandler != null)
                onEndOfClickHandler.run();
            return;
        }
        if (! ensureHandleClickForSpot(spot)) {
            if (onEndOfClickHandler != null)
                onEndOfClickHandler.run();
            return;
        }

        // Updated only after the listener accepted the tap, so rejected taps do not start the 1000
        // ms lockout.
        _lastTouched = now;
        final _HandlerWithIndex handlex = this._handlersMap.get(spot);
        // Only spots added through putSpot can be tapped.
        if (handlex == null) {
            throw new IllegalArgumentException("Handler for the given spot is not set.");
        }
        if (handlex._content == null) {
            if (onEndOfClickHandler != null)
                onEndOfClickHandler.run();
            return;
        }

        Dialog dialog = null;
        // Only content with an expand URL gets a dialog. Without one, the landing page opens
        // directly once the click result arrives.
        if (handlex._content.getExpandURL() != null) {
            dialog = (new AdDialogBuilder()).createDialog(this, handlex._content);
            dialogDidCreated(dialog, spot);
            _activeDialog = dialog;
            _activeDialogLpURL = null;
            _activeDialogTouchedSpot = spot;
            _activeDialogSpotContent = handlex._content;
            dialog.show();
            dialogDidShow(dialog, spot);
        }

        // display imageload
        final DialogImageLoader imgLoader = new DialogImageLoader();
        // The dialog image is downloaded once per content; later taps reuse _dialogImageContent
        // until new content arrives.
        if ((handlex._dialogImageContent == null) && (handlex._content.getExpandURL() != null)) {
            imgLoader.imageURL_ = handlex._content.getExpandURL();
            imgLoader._index = handlex.getIndexCurrentPhase();
            imgLoader._contentBeforeWaitingDialogImageResponse = handlex._content;
            imgLoader._handlex = handlex;
            imgLoader._targetDialog = dialog;
            imgLoader.startSending();
        }

        // process click result url
        if (handlex._lpURL == null) {
            // The click is reported with the current-phase id, that is, for the content the user
            // saw.
            final ClickAgent clikent = new ClickAgent();
            clikent._parent = this;
            clikent._index = handlex.getIndexCurrentPhase();
            clikent._onEndAction = onEndOfClickHandler;
            clikent._contentBeforeWaitingClickResponse = handlex._content;
            clikent._handlex = handlex;
            clikent._spot = spot;
            Runnable task = new Runnable() { public synchronized void run() { clikent.run(); } };
            // The worker's run() is synchronized on this same task object, so the click request
            // cannot start until its future is stored in _activeTasks and _pendingClickResult. A
            // fast response could otherwise clear _pendingClickResult, or remove the task entry,
            // before they were set.
            synchronized (task) {
                Future<?> future = _sharedScheduler.submit(task);
                _activeTasks.put(clikent, future);
                _pendingClickResult = future;
            }
        } else {
            // A landing URL cached from an earlier tap on the same content is reused without
            // contacting the server.
            _activeDialogLpURL = handlex._lpURL;
            if (onEndOfClickHandler != null)
                onEndOfClickHandler.run();
        }

        // if the content doesn't have expand content, we don't show the dialog.
        if (handlex._content.getExpandURL() == null)
            return;
        
        // Waits for the image on the worker thread, then passes it to dialogImageLoaded, which
        // posts to the main thread.
        if (handlex._dialogImageContent == null) {
            final SpotLoader loader = this;
            Runnable task = new Runnable() {
                public void run() {
                    DialogImageContent result = imgLoader.getResult();
                    loader.subtaskStarted(this);
                    loader.dialogImageLoaded(result, imgLoader);
                }
            };
            Future<?> future = _sharedScheduler.submit(task);
            _activeTasks.put(task, future);
            _activeDialogImageRunnable = task;
        } else {
            // A cached image reaches the listener on the main thread, the same as a fresh
            // download.
            final DialogImageContent content = handlex._dialogImageContent;
            _appHandler.post(new Runnable() {
                    public void run() {
                        if (_dialogImgLoaderListener != null)
                            _dialogImgLoaderListener.didReceiveResult(content);
                    }
            });
        }
    }

    void processTouchDialog(final Spot spot) {
        if (! _isStarted) return;
        
        // Tapping the dialog cancels the still-pending wait for its image.
        if (_activeDialogImageRunnable != null) {
            Future<?> future = _activeTasks.remove(_activeDialogImageRunnable);
            if (future != null)
                future.cancel(true);
            _activeDialogImageRunnable = null;
        }

        // Locked on the same holder as the click result handlers. Either the pending click is seen
        // and this tap is deferred until the result arrives, or the result is already recorded and
        // the tap goes ahead now. Only the latest deferred tap is kept.
        synchronized (_dialogClickPendingProcess) {
            if (_pendingClickResult != null) {
                _dialogClickPendingProcess._pendingProcess = new Runnable() {
                        public void run() {
                            processTouchDialogAfterResult(spot);
                        }
                };
                return;
            }
        }
        processTouchDialogAfterResult(spot);
    }

    void processTouchDialogAfterResult(final Spot spot) {
        // Ignored once the dialog is closed or loading has stopped.
        if ((_activeDialog == null) || (! _isStarted))
            return;

        // No landing URL means the click request failed.
        if (_activeDialogLpURL == null) {
            if (_dialogClikentListener != null) {
                _dialogClikentListener.didFailToLoad();
            }
            return;
        }

        final DialogClickAgent clikent = new DialogClickAgent();
        clikent._parent = this;
        clikent._lpURL = _activeDialogLpURL;
        clikent._spot = spot;
        clikent._content = _activeDialogSpotContent;
        Runnable task = new Runnable() { public void run() { clikent.run(); } };
        _sharedScheduler.submit(task);
    }

    public boolean hasActiveTouchProcess() {
        // True only while a click request is submitted, not cancelled and not finished.
        if (_pendingClickResult == null)
            return false;
        if (_pendingClickResult.isCancelled())
            return false;
        return ! _pendingClickResult.isDone();
    }

    /**
     * Set new opener of URL.
     * @param opener An URLOpener object to be used to open URL.
     * @see URLOpener
     */
    public void setURLOpener(URLOpener opener) {
        // Null is rejected, so code using _urlOpener needs no null check.
        if (opener == null)
            throw new IllegalArgumentException("Opener cannot be null");
        _urlOpener = opener;
    }
    
    /**
     * Get the current opener of URL.
     * @return URLOpener which is used to open URL.
     * @see URLOpener
     */
    public URLOpener getURLOpener() {
        return _urlOpener;
    }

    /**
     * Set your custom background {@code Drawable} to be displayed in dialog
     * @param d custom background {@code Drawable}
     */
    public void setDialogBackgroundImage(Drawable d)
    {
        _dialogBackgroundImage = d;
    }
    
    /**
     * Get current {@code Drawable} which is used when displaying dialog
     * @return current background {@code Drawable}
     */
    public Drawable getDialogBackgroundImage()
    {
        return _dialogBackgroundImage;
    }

    /**
     * Set your custom close button image to be displayed in dialog
     * @param d custom close {@code Drawable}
     */
    public void setDialogCloseButtonImage(Drawable d)
    {
        _dialogCloseButtonImage = d;
    }

    /**
     * Get current {@code Drawable} which is used for close button when displaying dialog
     * @return current close button {@code Drawable}
     */
    public Drawable getDialogCloseButtonImage()
    {
        return _dialogCloseButtonImage;
    }
    
    /**
     * Start loading banner images for the handlers stored inside 
     * this loader. Response data of requested banners will be sent back to
     * the corresponding handlers.
     * @see #stopLoading()
     */
    public synchronized boolean startLoading() {
        if (_isStarted) {
            Log.v("mrd", "Already loading is started.");
            return false;
        }
        _isStarted = true;
        final SpotLoader loader = this;
        Runnable task = new Runnable() { public void run() { loader.refresh_main(); } };
        // Runs refresh_main 100 ms after start, then 1000 ms after each run ends. The tick only
        // checks; the refresh interval decides when banners are actually requested. A slow run
        // delays the next tick.
        ScheduledFuture<?> future =
            _sharedScheduler.scheduleWithFixedDelay(
                task,
                100, // 最初は100msだけ待つ。
                1000,   // 次は1秒後にチェックに来て、refresh intervalを超えていたら更新する。
                TimeUnit.MILLISECONDS);
        _activeTasks.put(task, future);
        return true;
    }

    /**
     * Stop loading banner images for the handlers stored inside 
     * this loader. They will be displayed as "non-loaded" state.
     * @see #startLoading()
     */
    public synchronized boolean stopLoading() {
        if (! _isStarted) {
            Log.v("mrd", "Loading is stopped.");
            return false;
        }
        _isStarted = false;
        // Dropping the pending click and the deferred dialog tap under the holder lock keeps them
        // consistent with the click result handlers.
        synchronized (_dialogClickPendingProcess) {
            _pendingClickResult = null;
            _dialogClickPendingProcess._pendingProcess = null;
        }
        // Iterates over a snapshot of the keys, because entries are removed here while worker
        // tasks may also remove their own. The periodic refresh task is cancelled as well.
        for (Object obj : _activeTasks.keySet().toArray()) {
            Future<?> future = _activeTasks.remove(obj);
            if (future != null)
                future.cancel(true);
        }
        _activeDialogImageRunnable = null;
        // Zero lets the next startLoading load on its first tick.
        _lastRefreshed = 0;
        _lastTouched = 0;
        
        // Spots are told to clear their content, not that loading failed.
        clearContentAll(false);
        return true;
    }

    /**
     * Request a refresh on the next scheduled check while loading
     * is started.
     */
    public synchronized void refresh() {
        // While started, the next tick, at most about a second later, passes the interval check.
        if (! _isStarted)
            return;
        // 次回呼び出し時にリフレッシュが入るようにする
        _lastRefreshed = 0;
    }

    private static class AdvertisingIdLoader implements Runnable {
        private Context _context;
        private String _advertisingId;
        private Boolean _isLAT;
        private static Boolean _playServicesEnabled = null;
        private static Integer _playServicesUnavailableCause = null;
        
        private AdvertisingIdLoader(Context ctx) {
            _advertisingId = null;
            _isLAT = null;
            _context = ctx;
        }

        private static boolean playServicesEnabled() {
            // Nothing is cached when the availability check threw; initPlayServicesEnabled then
            // answered true.
            return _playServicesEnabled == null || _playServicesEnabled;
        }

        private static boolean initPlayServicesEnabled(Context ctx)
        {
            // Computed once per process; later calls return the cached answer.
            if (_playServicesEnabled != null)
                return _playServicesEnabled;

            // API level 8 and lower never use Play Services.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
                return (_playServicesEnabled = false);
            
            try {
                _playServicesUnavailableCause =
                    GooglePlayServicesUtil.isGooglePlayServicesAvailable(ctx);
                if (_playServicesUnavailableCause == ConnectionResult.SUCCESS)
                    _playServicesEnabled = true;
                else
                    _playServicesEnabled = false;

                if (Config.LOG_LEVEL_ > 0) Log.v("mrd", "GooglePlayServices library versiojn=7095000");
                if (Config.LOG_LEVEL_ > 0) Log.v("mrd", "isGooglePlayServicesAvailable =" + _playServicesEnabled);
            } catch (IllegalStateException e) {
                Log.e("mrd", "*** Could not get AdvertisingIdClient$Info. Don`t you forget adding meta-data tag com.google.android.gms.version in AndroidManifext.xml ?");
                // This path returns true but caches nothing, so the check runs again on the next
                // call.
                return true;
            }
            return _playServicesEnabled;
        }

        protected static Integer getPlayServicesUnavailableCause() {
            return _playServicesUnavailableCause;
        }

        public void run() {
            // On an I/O or Play Services error _isLAT stays null, which refresh_main treats as a
            // failed try.
            try {
                AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(_context);
                _isLAT = adInfo.isLimitAdTrackingEnabled();
                _advertisingId = adInfo.getId();
            } catch (IOException e) {
                if (Config.LOG_LEVEL_ > 0) e.printStackTrace();
            } catch (IllegalStateException e) {
                Log.e("mrd", "*** Could not get AdvertisingIdClient$Info. Don`t you forget adding meta-data tag com.google.android.gms.version in AndroidManifext.xml ?");
                // _isLAT stays null, so the caller sees a null answer.
            } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                ;
            }
        }
        // None-NullをReturnしたら取得ずみ（nullなら一定時間後に再取得する）

        protected Boolean shouldLimitAdTracking() {
            return _isLAT;
        }

        protected String getAdvertisingId() {
            return _advertisingId;
        }
    };

    private static class SessKeyLoader extends HttpAgent<String>
    {
        public SessKeyLoader() {
        }
        
        public String getURLString() {
            // The query tells the server why no advertising id is sent: no answer after the
            // retries, limit ad tracking on, a Play Services status code, or no status at all. The
            // id itself is sent only when limit ad tracking is off.
            Integer cause = AdvertisingIdLoader.getPlayServicesUnavailableCause();
            if (AdvertisingIdLoader.playServicesEnabled()) {
                if (SpotLoader._shouldLimitAdTracking == null)
                    return this.baseURL() + "getsess/g?na=retryfailed";
                else if (SpotLoader._shouldLimitAdTracking == false)
                    return this.baseURL() + "getsess/g?idfa=" + SpotLoader._advertisingId;
                else
                    return this.baseURL() + "getsess/g?na=lat";
            } else {
                if (cause != null)
                    return this.baseURL() + "getsess/g?na=gmserror" + cause;
                else
                    return this.baseURL() + "getsess/g?na=previousFroyo";
            }
        }

        protected String readStream(InputStream stream) {
            String retval = null;
            byte[] buffer = new byte[200];
            
            try {
                // Only the first read, up to 200 bytes, becomes the session key.
                int size = stream.read(buffer);
                retval = new String(buffer, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                retval = null;
            } finally {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
            return retval;
        }
    }

    private static class BannerListLoader extends HttpAgent<SpotContentStub[]>
    {
        private SpotLoader _parent;
        private final int[] _indices;
        private String _mediaCode;
        
        protected BannerListLoader(int[] indices, String mediaCode) {
            this._indices = indices;
            this._mediaCode = mediaCode;
        }

        public String getURLString()
        {
            // For ids {3, 57} the suffix is "&idx=3&idx=57". The 6 characters per id are only a
            // starting capacity.
            StringBuilder s = new StringBuilder(_indices.length * 6);
            
            for (int i = 0; i < _indices.length; i++) {
                s.append("&idx=");
                s.append(_indices[i] );
            }
            return this.baseURL() + _mediaCode + "/mbget.cgi?size=114x114" +
                "&ucd=" + SpotLoader._sessionKey + s.toString(); 
        }

        protected HttpGet makeHttpGet()
        {
            HttpGet get = super.makeHttpGet();
            
            // Each "key=value" pair is Base64 encoded without line breaks, and the pairs are
            // joined by commas. For example, {age=20, sex=m} gives Base64("age=20") + "," +
            // Base64("sex=m"), in HashMap order. A null or empty map sends no header. _parent must
            // be set before sending.
            HashMap<String, String> map = _parent.getUserAttributes();
            if (map != null) {
                Object[] keyset = map.keySet().toArray();
                if (keyset.length > 0) {
                    // create attribute list split by ","
                    StringBuilder s = new StringBuilder();
                    boolean isFirst = true;
                    for (Object obj : keyset) {
                        String objKey = (String)obj;
                        String oneAttr = objKey + "=" + map.get(objKey);
                        if (isFirst)
                            isFirst = false;
                        else
                            s.append(",");
                        s.append(Base64.encodeToString(oneAttr.getBytes(), Base64.NO_WRAP));
                    }
                    get.addHeader("X-Mrd-User-Attributes", new String(s));
                }
            }
            return get;
        }

        protected SpotContentStub[] readStream(InputStream stream) {
            XmlPullParser parser = Xml.newPullParser();
            int validStubNum = 0;
            // At most one stub per requested id fits. The array is trimmed to the stubs actually
            // completed.
            SpotContentStub[] workResult = new SpotContentStub[_indices.length];
            
            try {
                parser.setInput(stream, "UTF-8");
                // Any parse error, including more content elements than requested ids, empties the
                // whole result, even stubs already completed.
                validStubNum = parseXMLIntoStubs(parser, workResult);
            } catch (Exception e) {
                e.printStackTrace();
                validStubNum = 0;
            }

            if (_indices.length > validStubNum) {
                SpotContentStub[] tmp = new SpotContentStub[validStubNum];
                System.arraycopy(workResult, 0, tmp, 0, validStubNum);
                workResult = tmp;
            }
            return workResult;
        }

        private int parseXMLIntoStubs(XmlPullParser parser, SpotContentStub[] workResult)
            throws XmlPullParserException, IOException
        {
            SpotContentStub workStub = null;
            int validStubNum = 0;
            int eventType = parser.getEventType();
            // depth indexes nest[]. Nesting deeper than 8 elements throws, which empties the
            // result.
            int depth = -1;
            String[] nest = new String[8];
            String imgBaseURL = null;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (Config.LOG_LEVEL_ > 2) Log.v("mrd", "xml eventType:" + eventType);
                if(eventType == XmlPullParser.START_TAG) {
                    depth++;
                    nest[depth] = parser.getName();
                    if (nest[depth].equals("content")) {
                        // A content element nested inside another is ignored; its children still
                        // update the outer stub.
                        if (workStub == null) {
                            workStub = new SpotContentStub();
                            workStub.idx_ = Integer.parseInt(getAttrInParserForName(parser, "idx"));
                            workStub.key_ = getAttrInParserForName(parser, "key");
                            if (Config.LOG_LEVEL_ > 0) Log.v("mrd", " new content key:" + workStub.key_ + ",idx:" + workStub.idx_);
                        }
                    } else if (nest[depth].equals("imgbase")) {
                        // imgbase must come before the relative path elements that are prefixed
                        // with it.
                        imgBaseURL = getAttrInParserForName(parser, "href");
                    } else if (nest[depth].equals("effect")) {
                        String cls = getAttrInParserForName(parser, "class");
                        String target = getAttrInParserForName(parser, "for");
                        if ((cls.equals("paper_rollup") && (target.equals("spot")))) {
                            workStub.hasEffect_ = true;
                        }
                    } else if (nest[depth].equals("path")) {
                        String name = getAttrInParserForName(parser, "name");
                        // The value is taken from the parser event that follows the start tag.
                        parser.next();
                        String value = parser.getText();
                        // URLは絶対URL(http://で始る)と相対URLの両方がありうる
                        String ibase;
                        // Absolute http and https URLs are used as they are. Anything else is
                        // appended to imgbase: "a/" and "b.png" give "a/b.png".
                        if (value.indexOf("http://") == 0 || value.indexOf("https://") == 0)
                            ibase = "";
                        else
                            ibase = imgBaseURL;

                        // "r300x250" sets the dialog image and "imgSmall" the spot image; other
                        // names are ignored.
                        if (name.equals("r300x250")) {
                            workStub.expandURL_ = ibase + value;
                        } else if (name.equals("imgSmall")) {
                            workStub.spotURL_ = ibase + value;
                        }
                    } else if (nest[depth].equals("text")) {
                        String name = getAttrInParserForName(parser, "name");
                        parser.next();
                        String value = parser.getText();
                        if (name.equals("title")) {
                            workStub.title_ = value;
                        } else if (name.equals("alt")) {
                            workStub.alt_ = value;
                        }
                    }
                }else if(eventType == XmlPullParser.END_TAG) {
                    if (nest[depth].equals("content")) {
                        if (workStub != null) {
                            // The stub starts its image download as soon as its element closes,
                            // while parsing continues.
                            workResult[validStubNum++] = workStub;
                            workStub.startSending();
                            workStub = null;
                        }
                    }
                    nest[depth] = null;
                    depth--;
                }
                eventType = parser.next();
            }
            return validStubNum;
        }
        
        private static String getAttrInParserForName(XmlPullParser parser, String name)
        {
            int num = parser.getAttributeCount();
            for (int i = 0; i < num; i++) {
                String attrName = parser.getAttributeName(i);
                if (name.equals(attrName)) {
                    return parser.getAttributeValue(i);
                }
            }
            return null;
        }
    }

    private static class SpotContentStub extends HttpAgent<SpotContent> {
        int idx_;
        String title_;
        String alt_;
        String spotURL_;
        boolean hasEffect_ = false;
        String expandURL_ = null;
        String key_;
        SpotContent cachedResult_;

        /**
         * Shared by all loaders and guarded by synchronizing on the map itself.
         */
        static final WeakHashMap<String, SpotContent> _sharedContentCache = new WeakHashMap<String, SpotContent>(15);
        
        public void startSending() {
            SpotContent content;
            synchronized (SpotContentStub._sharedContentCache) {
                // On a cache hit no request is made, and getResult returns the cached content.
                content = SpotContentStub._sharedContentCache.get(key_ + "X");
            }
            if (content != null) {
                cachedResult_ = content;
                return;
            }

            // Without a spot image URL nothing is requested, and getResult returns null.
            if (spotURL_ == null)
                return;
            super.startSending();
        }

        public SpotContent getResult() {
            if (cachedResult_ != null)
                return cachedResult_;

            if (spotURL_ == null)
                return null;
            
            SpotContent result = super.getResult();
            if (result == null)
                return null;
            // Only successful results are cached.
            cachedResult_ = result;
            synchronized (SpotContentStub._sharedContentCache) {
                SpotContentStub._sharedContentCache.put(key_ + "X", cachedResult_);
               }
            
            return cachedResult_;
        }
        
        public String getURLString()
        {
            return spotURL_;
        }

        protected SpotContent readContentFromResponse(HttpResponse response)
            throws IllegalStateException, IOException, RuntimeException
        {
            // Only the first Content-Type header counts; with none, the result is null.
            Header[] headers = response.getHeaders("Content-Type");

            if (headers == null || headers.length == 0)
                return null;
            
            String contentType = headers[0].getValue();
            InputStream instream = response.getEntity().getContent();
            if (contentType.startsWith("image/gif")) {
                return _readStreamAsGifAnim(instream);
            } else {
                return _readStreamAsBitmap(instream);
            }
        }
        
        protected SpotContent _readStreamAsBitmap(InputStream stream) {
            android.graphics.BitmapFactory.Options opts =
                new android.graphics.BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.outHeight = 114;
            opts.outWidth = 114;
            Rect rect = new Rect(0, 0, 0, 0);

            // Wrapped in an 8192-byte buffer unless already buffered.
            if (!(stream instanceof BufferedInputStream)) {
                stream = new BufferedInputStream(stream, 8192);
            }
            Bitmap bmp = BitmapFactory.decodeStream(stream, rect, opts);
            if (bmp == null)
                return null;
            
            SpotContent result = new SpotContent();
            // A still image becomes a single frame with time 1000.
            result.addImage(bmp, 1000);
            result.setTitle(title_);
            result.setExpandAltText(alt_);
            result.setExpandURL(expandURL_);
            result.setHasEffect(hasEffect_);
            result.setKey(key_);
            return result;
        }

        protected SpotContent _readStreamAsGifAnim(InputStream stream) {
            final GifDecoder gd = new GifDecoder();
            int loadResult = gd.read(stream);
            // Any decoder status other than 0 gives null.
            if (loadResult != GifDecoder.STATUS_OK)
                return null;

            SpotContent result = new SpotContent();
            final int frameCount = gd.getFrameCount();
            int total_frame_time = 0;
            for (int i = 0; i < frameCount; i++) {
                Bitmap bmp = gd.getFrame(i);
                int frame_time = gd.getDelay(i);
                // Frame times are cumulative here: delays of 100, 200 and 100 ms give 100, 300 and
                // 400.
                total_frame_time += frame_time;
                result.addImage(bmp, total_frame_time);
            }
            result.setLoopCount(gd.getLoopCount());
            result.setTitle(title_);
            result.setExpandAltText(alt_);
            result.setExpandURL(expandURL_);
            result.setHasEffect(hasEffect_);
            result.setKey(key_);
            return result;
        }
    }

    private static class DialogImageLoader extends HttpAgent<DialogImageContent> {
        String imageURL_;
        int _index;
        private SpotContent _contentBeforeWaitingDialogImageResponse;
        private _HandlerWithIndex _handlex;
        private Dialog _targetDialog;
        @Override
        public void startSending() {
            if (imageURL_ == null)
                return;
            super.startSending();
        }
        public String getURLString()
        {
            return imageURL_;
        }
        
        protected DialogImageContent readContentFromResponse(HttpResponse response)
            throws IllegalStateException, IOException, RuntimeException
        {
            Header[] headers = response.getHeaders("Content-Type");

            if (headers == null || headers.length == 0)
                return null;
            
            String contentType = headers[0].getValue();
            InputStream instream = response.getEntity().getContent();
            if (contentType.startsWith("image/gif")) {
                return _readStreamAsGifAnim(instream);
            } else {
                return _readStreamAsBitmap(instream);
            }
        }
        
        protected DialogImageContent _readStreamAsBitmap(InputStream stream) {
            android.graphics.BitmapFactory.Options opts =
                new android.graphics.BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            opts.outHeight = 600;
            opts.outWidth = 500;
            Rect rect = new Rect(0, 0, 0, 0);

            if (!(stream instanceof BufferedInputStream)) {
                stream = new BufferedInputStream(stream, 8192);
            }
            Bitmap bmp = BitmapFactory.decodeStream(stream, rect, opts);
            if (bmp == null)
                return null;
            
            DialogImageContent result = new DialogImageContent();
            result.addImage(bmp, 1000);
            return result;
        }

        protected DialogImageContent _readStreamAsGifAnim(InputStream stream) {
            final GifDecoder gd = new GifDecoder();
            int loadResult = gd.read(stream);
            if (loadResult != GifDecoder.STATUS_OK)
                return null;

            DialogImageContent result = new DialogImageContent();
            final int frameCount = gd.getFrameCount();
            for (int i = 0; i < frameCount; i++) {
                Bitmap bmp = gd.getFrame(i);
                int frame_time = gd.getDelay(i);
                // Unlike spot content, each frame keeps its own delay: 100, 200 and 100 stay 100,
                // 200 and 100.
                result.addImage(bmp, frame_time);
            }
            result.setLoopCount(gd.getLoopCount());
            return result;
        }
    };

    private static class ClickAgent extends HttpAgent<String> implements Runnable {
        private SpotLoader _parent;
        private int _index;
        private Runnable _onEndAction;
        private SpotContent _contentBeforeWaitingClickResponse;
        private SpotLoader._HandlerWithIndex _handlex;
        private Spot _spot;
        /**
         * Create URL for receiving click result.
         */
        public String getURLString()
        {
            final StringBuilder s;
            s = new StringBuilder();
            s.append(this.baseURL()).append(_parent._mediaCode).append("/click.cgi?ucd=");
            s.append(SpotLoader._sessionKey).append("&idx=").append(_index);
            return s.toString();
        }

        protected boolean isStatusLineValid(StatusLine statusLine) {
            // Only a 301 or 302 redirect counts as success; its Location header holds the landing
            // URL.
            int sl = statusLine.getStatusCode();
            return (sl == 301 || sl == 302);
        }
        
        protected boolean shouldRedirectAutomatically() {
            // リダイレクション先を受け取りたいので自動的にトラバースさせない
            // で、Locationヘッダに入ったリダイレクション先を自分で受け取る
            return false;
        }

        protected String readContentFromResponse(HttpResponse response) {
            // The value of "Location" header contains the direction of click.
            Header[] headers = response.getHeaders("Location");
            if (headers == null || headers.length == 0)
                return null;
            String lpURL = headers[0].getValue();
            return lpURL;
        }

        public void run() {
            // Removes this agent's own entry from _activeTasks, so stopLoading no longer cancels
            // it.
            this._parent.subtaskStarted(this);
            this.startSending();
            
            String lpURL = this.getResult();

            if (Config.LOG_LEVEL_ > 0)
                Log.v("mrd", "clickent(" + this.getURLString() + ") \n lpURL: " + lpURL);
            if (lpURL != null) {
                this._parent.clickAgentDidReceiveLpUrl(lpURL, this);
            } else {
                this._parent.clickAgentDidFailToReceiveLpUrl(this);
            }
        }
    };
    
    interface DialogClickAgentResultListener {
        void didReceiveResult();
        void didFailToLoad();
    };

    private static class DialogClickAgent extends HttpAgent<String> implements Runnable 
    {
        private SpotLoader _parent;
        private String _lpURL;
        private Spot _spot;
        private SpotContent _content;
        /**
         * Create URL for receiving click result.
         */
        public String getURLString()
        {
            final StringBuilder s;
            s = new StringBuilder();
            // Without content, the key parameter is left out.
            if (_content != null) {
                s.append(this.baseURL()).append(_parent._mediaCode).append("/click2nd.cgi?ucd=");
                s.append(SpotLoader._sessionKey).append("&key=").append(this._content.getKey());
            } else {
                s.append(this.baseURL()).append(_parent._mediaCode).append("/click2nd.cgi?ucd=");
                s.append(SpotLoader._sessionKey);
            }
            return s.toString();
        }

        protected String readStream(InputStream stream) {
            String retval = null;
            byte[] buffer = new byte[200];
            
            try {
                int size = stream.read(buffer);
                retval = new String(buffer, 0, size);
            } catch (IOException e) {
                e.printStackTrace();
                retval = null;
            } finally {
                try {
                    stream.close();
                } catch (IOException ignore) {
                }
            }
            return retval;
        }

        public void run() {
            // The response is not checked; the landing URL opens whatever the result.
            this.startSending();
            this.getResult();
            this._parent.dialogClickAgentDidReceiveResult(this._lpURL, this);
        }
    };
    
    private static class DialogClickPendingProcessHolder {
        private Runnable _pendingProcess;
    };

    public static String optoutInformationUrl()
    {
        return "http://public.adsdk.example/optout/";
    }

    // ----------------------------------------------------------------
    // Interface Definition
    // ----------------------------------------------------------------
    
    
	/**
	 * Interface Definition for {@code SpotLoader.URLOpener} class which defines
	 * how application will open lp-url. For instance, by default, 
	 * SpotLoader will use standard activity to open that URL by creating new intent.
	 * Users can create their own instance by implementing this interface, 
	 * and can surpass it to SpotLoader for specifying how it can open a 
	 * url string.
	 * @see SpotLoader#setURLOpener(SpotLoader.URLOpener)
	 * @see SpotLoader#getURLOpener()
	 */
	public static interface URLOpener {
		/**
		 * Request to open the given {@code url}.
		 * @param url The string of URL.
		 */
		public void openURL(String url);
	}

    public static interface WillHandleTapOnSpotListener
    {
        /**
         * Invoke to notify when tap on spot occurs before displaying dialog.
         *
         * @param spot The materialized Spot
         * @return true if SpotLoader should handle the touch.
         *         false otherwise.
         */
        public boolean willHandleTapOnSpot(Spot spot);
    };

    public static interface WillOpenURLListener
    {
        /**
         * Invoke to notify when click result is available and an action for
         * open URL raises. The URL may be LP or EX-URL.
         *
         * @param url a String which is the URL to open. The type of URL should
         *            be checked before changing base operation.
         * @param spot the spot which triggers opening URL. it might be usufl
         *             for changing behavior for opening URL.
         * @return true opening URL is allowed. false otherwise.
         */
        public boolean willOpenURL(String url, Spot spot);
    };

    public static interface WillOpenURLAfterOpenDialogListener
    {
        /**
         * Invoke to notify when click result is available and an action for
         * open URL raises. The URL may be LP or EX-URL.
         *
         * @param url a String which is the URL to open. The type of URL should
         *            be checked before changing base operation.
         * @param spot the spot which triggers opening URL. it might be usufl
         *             for changing behavior for opening URL.
         * @return true opening URL is allowed. false otherwise.
         */
        public boolean willOpenURLAfterOpenDialog(String url, Spot spot);
    };

    public static interface DialogDidCreatedListener
    {
        /**
         * Invoke to notify when dialog is created after click spot.
         * The parameter dlg is the raw object of Dialog. It will be nicer
         * for altering something or additional behavior if will change look
         * of that dialog.
         *
         * @param dlg The raw Dialog object.
         * @param spot The Spot that trigger dialog before it will display.
         */
        public void dialogDidCreated(Dialog dlg, Spot spot);
    };
    
    public static interface DialogDidShowListener
    {
        /**
         * Invoke to notify when dialog is shown after click spot.
         * The parameter dlg is the raw object of Dialog. It will be nicer
         * for altering something or additional behavior if will change look
         * of that dialog.
         *
         * @param dlg The raw Dialog object.
         * @param spot The Spot that trigger dialog after displaying.
         */
        public void dialogDidShow(Dialog dlg, Spot spot);
    };

    public static interface WillHandleDialogClickedListener
    {
        /**
         * Invoke to notify if tap on dialog occurs before opening URL.
         *
         * @param dlg The raw object of Dialog.
         * @param spot The Spot that trigger displaying before.
         */
        public void willHandleDialogClicked(Dialog dlg, Spot spot);
    };

    public static interface WillHandleDialogCloseButtonClickedListener
    {
        /**
         * Invoke to notify if tap on close-button occurs before closing dialog
         *
         * @param dlg The raw object of Dialog.
         * @param spot The Spot that trigger displaying before.
         */
        public void willHandleDialogCloseButtonClicked(Dialog dlg, Spot spot);
    };

    /**
     * An implementation of URLOpener for normal usage.
     * SpotLoader will build an intent from the url and start an activity for it.
	 * @see SpotLoader#setURLOpener(SpotLoader.URLOpener)
	 * @see SpotLoader#getURLOpener()
     */
    protected static class URLOpenerImpl implements URLOpener
    {
    	private final SpotLoader _loader;
    	protected URLOpenerImpl(SpotLoader loader) {
    		this._loader = loader;
    	}
    	
    	public void openURL(String url)
    	{
            try {
                // parseUri accepts "intent:" URIs as well as plain URLs. Adding BROWSABLE and
                // clearing the component and selector keeps such an intent from naming a specific
                // activity. NEW_TASK is required because the activity is started from the
                // application context.
                Intent intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _loader._appContext.startActivity(intent);
            } catch (URISyntaxException e) {
                Log.i("mrd", "Could not opwn url:" + e.getMessage());
            }
    	}
    }
    
    // ----------------------------------------------------------------
    // Method for Events that is invoked inside SpotLoader.
    // ----------------------------------------------------------------

    
    /**
     * Return the activity with which this SpotLoader was constructed.
     *
     * @return current activity.
     */
    protected Activity getActivity()
    {
        return _activity;
    }
    
    protected Spot getActiveDialogTouchedSpot() {
        return _activeDialogTouchedSpot;
    }

    protected boolean willHandleTapOnSpot(Spot spot)
    {
        // A listener exception is logged and counted as true, the same as having no listener.
        if (_willHandleTapOnSpotListener != null) {
            try {
                return _willHandleTapOnSpotListener.willHandleTapOnSpot(spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    protected boolean willOpenURL(String url, Spot spot)
    {
        if (_willOpenURLListener != null) {
            try {
                return _willOpenURLListener.willOpenURL(url, spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    protected boolean willOpenURLAfterOpenDialog(String url, Spot spot)
    {
        if (_willOpenURLAfterOpenDialogListener != null) {
            try {
                return _willOpenURLAfterOpenDialogListener.willOpenURLAfterOpenDialog(url, spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    protected void dialogDidCreated(Dialog dlg, Spot spot)
    {
        if (_dialogDidCreatedListener != null) {
            try {
                _dialogDidCreatedListener.dialogDidCreated(dlg, spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void dialogDidShow(Dialog dlg, Spot spot)
    {
        if (_dialogDidShowListener != null) {
            try {
                _dialogDidShowListener.dialogDidShow(dlg, spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected void dialogImageWasClicked(Dialog dlg, View clickedView, Spot spot)
    {
        if (_willHandleDialogClickedListener != null) {
            try {
                _willHandleDialogClickedListener.willHandleDialogClicked(dlg, spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        
        processTouchDialog(spot);
    }

    protected void dialogCloseButtonWasClicked(Dialog dlg, View clickedView, Spot spot)
    {
        if (_willHandleDialogCloseButtonClickedListener != null) {
            try {
                _willHandleDialogCloseButtonClickedListener.willHandleDialogCloseButtonClicked(dlg, spot);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // State is cleared before dismissing, so refresh_main resumes and no later dialog tap uses
        // the old landing URL.
        _activeDialog = null;
        _activeDialogLpURL = null;
        dlg.dismiss();
    }

    public void closeDialog()
    {
        Dialog dlg = _activeDialog;
        if (dlg == null)
            return;
        // A dialog that is no longer showing leaves _activeDialog set; refresh_main checks
        // isShowing, so it still resumes.
        if (! dlg.isShowing())
            return;
        
        _activeDialog = null;
        _activeDialogLpURL = null;
        dlg.dismiss();
    }

    /**
     * Open URL specified as opt out URL.
     */
    protected void openOptoutInfoPage()
    {
        // Ignored while a click request is pending.
        if (hasActiveTouchProcess())
            return;

        final String optoutURL = SpotLoader.optoutInformationUrl();
        _appHandler.post(new Runnable() {
                public void run() {
                    if (Config.LOG_LEVEL_ > 0)
                        Log.v("mrd", "now open url: " + optoutURL);
                    try {
                        _urlOpener.openURL(optoutURL);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        });
    }
    

    // ----------------------------------------------------------------
    // Internal methods
    // ----------------------------------------------------------------

    private void refresh_main() {
        if (Config.LOG_LEVEL_ > 2) Log.v("mrd", "refresh_main: " + this);

        // セッション取得
        if (SpotLoader._sessionKey == null) {
            // GooglePlayServices非接続であれば接続する
            if (SpotLoader._shouldLimitAdTracking == null &&
                this._numRetryLoadPlayServices <= 4   // さすがに5回繰り返せばいいでしょう
                && AdvertisingIdLoader.initPlayServicesEnabled(_appContext)) {
                // Reached only while no ad tracking answer is known, fewer than five attempts have
                // been made (counter 0 to 4), and Play Services was reported available. Otherwise
                // the session request goes ahead with whatever is known.
                long currentTime = System.currentTimeMillis();
                if (_nextRetryLoadPlayServices <= currentTime) {
                    AdvertisingIdLoader adIdLoader = new AdvertisingIdLoader(this._appContext);
                    Thread th = new Thread(adIdLoader);
                    th.start();
                    try {
                        // Waits up to 10 seconds for the lookup, blocking the shared worker thread
                        // meanwhile.
                        th.join(10000);
                    } catch (InterruptedException e) {
                        th.interrupt();
                        // 再取得の時間を空けるようにする
                        long retryTime = (1 << this._numRetryLoadPlayServices) * 1000L;
                        // Backoff is 1 << attempts seconds, capped at the refresh interval.
                        // Attempts 0 to 4 give 1, 2, 4, 8 and 16 s; with a 10 s interval the last
                        // becomes 10 s.
                        retryTime = retryTime <= (_refreshInterval * 1000L) ? retryTime : (_refreshInterval * 1000L);
                        this._nextRetryLoadPlayServices = currentTime + retryTime;
                        this._numRetryLoadPlayServices++;
                        return;
                    }
                    if (th.isAlive())
                        th.interrupt();
                    Boolean isLAT = adIdLoader.shouldLimitAdTracking();
                    // Null means the lookup failed or timed out. The next try waits out the
                    // backoff.
                    if (isLAT == null) {
                        // 再取得の時間を空けるようにする
                        long retryTime = (1 << this._numRetryLoadPlayServices) * 1000L;
                        retryTime = retryTime <= (_refreshInterval * 1000L) ? retryTime : (_refreshInterval * 1000L);
                        this._nextRetryLoadPlayServices = currentTime + retryTime;
                        this._numRetryLoadPlayServices++;
                        return;
                    }
                    // Stored in statics, so once this succeeds no loader repeats the lookup.
                    SpotLoader._shouldLimitAdTracking = isLAT;
                    SpotLoader._advertisingId = adIdLoader.getAdvertisingId();
                } else {
                    if (Config.LOG_LEVEL_ > 0)
                        Log.v("mrd", "skipped:(_nextRetryLoadPlayServices:"
                              + _nextRetryLoadPlayServices);
                    return;
                }
            }
            
            long currentTime = System.currentTimeMillis();
            // Session key retries keep their own counter and backoff, computed the same way.
            if (_nextRetryLoadSessionKey > currentTime) {
                if (Config.LOG_LEVEL_ > 0) 
                    Log.v("mrd", "skipped:(_nextRetryLoadSessionKey:"
                          + _nextRetryLoadSessionKey);
                return;
            }

            SessKeyLoader loader = new SessKeyLoader();
            if (Config.LOG_LEVEL_ > 0) Log.v("mrd", "start loading session key");
            loader.startSending();
            String sessID = loader.getResult();
            if (sessID == null) {
                // リトライ制御
                long retryTime = (1 << this._numRetryLoadSessionKey) * 1000L;
                // For example, the third failure (counter 2) waits 4 s. From the sixth failure
                // (counter 5) on, the default 30 s interval caps the wait at 30 s.
                retryTime = retryTime <= (_refreshInterval * 1000L) ? retryTime : (_refreshInterval * 1000L);
                this._nextRetryLoadSessionKey = currentTime + retryTime;
                // Spots are told of failure from the fifth consecutive failure (counter 4) onward;
                // retries continue after that.
                if (this._numRetryLoadSessionKey > 3) {
                    failedToLoadAll();
                }
                this._numRetryLoadSessionKey++;
                return;
            }
            // The key is static and shared by all loaders. Once it is set, this whole block is
            // skipped.
            SpotLoader._sessionKey = sessID;
        }

        // これ以降のためにnowを確定
        long now = System.currentTimeMillis();

        // 前回の更新からリフレッシュ時間が立ってなかったらリクエスト無視
        if (! ((_lastRefreshed + (_refreshInterval * 1000)) <= now)) {
            // No request is sent until the refresh interval has passed since the last one. With 30
            // s and a load at t, the next happens on the first tick at or after t + 30000 ms. A
            // _lastRefreshed of 0 always passes.
            if (Config.LOG_LEVEL_ > 0) 
                Log.v("mrd", "skipped:(lastRefreshed:"
                    + _lastRefreshed +
                    ", interval:" +
                    _refreshInterval + "000, now:" + now);
            return;
        }
        
        // スクリーンが開いていない場合は更新しない
        if (!(_isAppScreenOpen())) {
            if (Config.LOG_LEVEL_ > 0) 
                Log.v("mrd", "skipped. Screen is locked");
            return;
        }
        
        // ダイアログが表示されている場合は更新しない
        if (_activeDialog != null && _activeDialog.isShowing()) {
            if (Config.LOG_LEVEL_ > 0) 
                Log.v("mrd", "skipped. Dialog is Showing");
            return;
        }
        
        // Set after the skip checks, so a locked screen or a showing dialog retries on the next
        // tick. Set before the request, so a failed or empty request still waits a full interval.
        _lastRefreshed = now;
        // キーを見て必要があればロード
        if (Config.LOG_LEVEL_ > 0) Log.v("mrd", "sess key:" + SpotLoader._sessionKey);
        // Uses next-phase ids, so the content currently shown stays valid until its replacement
        // arrives.
        final int[] handlerIndices = getHandlerIndices();
        if (handlerIndices == null || handlerIndices.length == 0) {
            if (Config.LOG_LEVEL_ > 0) 
                Log.v("mrd", "skipped. empty handlerIndices");
            return;
        }
        try {
            if (Config.LOG_LEVEL_ > 0) 
                Log.v("mrd", "indices:" + Arrays.toString(handlerIndices));
            final BannerListLoader loader;
            loader = new BannerListLoader(handlerIndices, this._mediaCode);
            loader._parent = this;
            loader.startSending();
            final SpotLoader      parent = this;
            if (Config.LOG_LEVEL_ > 0)  Log.v("mrd", "send started: loader=" + this);
            // Blocks this worker until the list arrives. Each returned stub has already started
            // its image download.
            SpotContentStub[] stubs = loader.getResult();
            if (Config.LOG_LEVEL_ > 0)  Log.v("mrd", "stubs:" + Arrays.toString(stubs));
            if (stubs != null) {
                for (int i = 0; i < stubs.length; i++) {
                    if (stubs[i] != null) {
                        final SpotContentStub currentStub = stubs[i];
                        // Each image wait is its own task on the single worker, so the waits run
                        // one by one after this method returns. subtaskStarted drops the task's
                        // entry once its result is in.
                        Runnable task = new Runnable() {
                                public void run() {
                                    SpotContent result = currentStub.getResult();
                                    parent.subtaskStarted(this);
                                    parent.contentLoaded(currentStub.idx_, result);
                                }
                            };
                        Future<?> future = _sharedScheduler.submit(task);
                        _activeTasks.put(task, future);
                    }
                }
            }
        } catch (Exception e) {
            if (Config.LOG_LEVEL_ > 0) {
                Log.w("mrd", "Exception:" + e);
                e.printStackTrace();
            }
            // Any failure building or sending the list request tells all spots that loading
            // failed.
            failedToLoadAll();
        }
    }

    /**
     * Can app show screen for User
     */
    private boolean _isAppScreenOpen() {
        // Refreshes only while the screen is on and not behind the keyguard.
        if (! _powerManager.isScreenOn()) { // ディスプレイがonかどうか
            return false;
        }
        if (_keyguardManager.inKeyguardRestrictedInputMode()) {
            // ディスプレイON時かつkeyguardがロックもしくはセキュリティ設定あり
            return false;
        } else {
            // ディスプレイON時かつkeyguardが解除された場合
            return true;
        }
    }

    /**
     * Get an array of the handlers' indices for the next phase.
     * 
     */
    protected synchronized int[] getHandlerIndices()
    {
        int[] indices;
        indices = new int[_handlersMap.size()];
        int i = 0;
        for (_HandlerWithIndex hwi: _handlersMap.values()) {
            indices[i] = hwi.getIndexNextPhase();
            i++;
        }
        return indices;
    }

    
    /**
     * Send activation with {@code idx} and {@code content}
     * inside this callback. Invoked typically by well-made 
     * HTTP content loader.
     * @param idx Index which indicates content is assigned
     * @param content
     */
    protected void contentLoaded(int idx, SpotContent content)
    {
        if (Config.LOG_LEVEL_ > 0) 
            Log.i("mrd", "Content loaded for idx:" + idx + ", content:" + content);
        _HandlerWithIndex hwi = null;
        synchronized (this) {
            // Matches on the next-phase id, because requests are sent with those ids.
            for (_HandlerWithIndex h: _handlersMap.values()) {
                if (h.getIndexNextPhase() == idx) {
                    hwi = h;
                    break;
                }
            }
            if (hwi != null) {
                // The phase flips only when content for the next-phase id arrives. A response for
                // an id that is no longer the next phase matches no spot and is dropped.
                hwi.switchPhase();
                hwi.setContent(content);
                // The landing URL and the dialog image belonged to the previous content, so they
                // are cleared to force fresh ones on the next tap.
                hwi._lpURL = null;
                hwi._dialogImageContent = null;
            }
        }
        // Handler callbacks run on the worker thread, outside the loader lock. A handler exception
        // is logged and does not stop the loader.
        try {
            if (hwi != null) {
                if (content != null)
                    hwi.handler.spotLoaderDidReceiveContent(this, content);
                else
                    hwi.handler.spotLoaderDidFailToLoad(this);
            }
        } catch (Exception ex) {
            Log.w("mrd", "Exception occured during process handler:");
            Log.w("mrd", "" + ex);
            Log.w("mrd", "" + Arrays.toString(ex.getStackTrace()));
        }
    }
    
    /**
     * Notify all spots that loading failed.
     */
    protected void failedToLoadAll()
    {
        if (Config.LOG_LEVEL_ > 0) 
            Log.i("mrd", "Failed to load content all");
        clearContentAll(true);
    }
    
    /**
     * Clear content for all spots, or notify them of failure
     * if {@code failed} is true.
     */
    protected void clearContentAll(boolean failed)
    {
        IdentityHashMap<Spot, _HandlerWithIndex> copy = null;
        synchronized (this) {
            // Handlers are notified from a copy, outside the lock, so a handler may add or remove
            // spots during its callback.
            copy = new IdentityHashMap<Spot, _HandlerWithIndex>(_handlersMap);
        }
        // notify all handlers
        for (_HandlerWithIndex hwi: copy.values()) {
            try {
                if (failed)
                    hwi.handler.spotLoaderDidFailToLoad(this);
                else
                    hwi.handler.spotLoaderClearContent(this);
            } catch (Exception ex) {
                Log.w("mrd", "Exception occured during process handler:");
                Log.w("mrd", "" + Arrays.toString(ex.getStackTrace()));

            }
        }
    }

    void setDialogClickAgentResultListenr(DialogClickAgentResultListener l)
    {
        _dialogClikentListener = l;
    }

    void setDialogImageLoaderResultListener(DialogImageLoaderResultListener l)
    {
        _dialogImgLoaderListener = l;
    }

    interface DialogImageLoaderResultListener {
        void didReceiveResult(DialogImageContent result);
    };

    // ----------------------------------------------------------------
    // Event handlers
    // ----------------------------------------------------------------

    public void setWillHandleTapOnSpotListener(WillHandleTapOnSpotListener l) {
        _willHandleTapOnSpotListener = l;
    }
    
    public void setWillOpenURLListener(WillOpenURLListener l) {
        _willOpenURLListener = l;
    }

    public void setWillOpenURLAfterOpenDialogListener(WillOpenURLAfterOpenDialogListener l) {
        _willOpenURLAfterOpenDialogListener = l;
    }

    public void setDialogDidCreatedListener(DialogDidCreatedListener l) {
        _dialogDidCreatedListener = l;
    }

    public void setDialogDidShowListener(DialogDidShowListener l) {
        _dialogDidShowListener = l;
    }
    
    public void setWillHandleDialogClickedListener(WillHandleDialogClickedListener l) {
        _willHandleDialogClickedListener = l;
    }

    public void setWillHandleDialogCloseButtonClickedListener(WillHandleDialogCloseButtonClickedListener l) {
        _willHandleDialogCloseButtonClickedListener = l;
    }
    
    /**
     * Notify the click result.
     * @param inputURL The URL to open when clicked.
     * @param clikent
     */
    private void clickAgentDidReceiveLpUrl(String inputURL, final ClickAgent clikent) {
        final String url = inputURL; 
        final String interURL = wrapLpURL(url);
        if (Config.LOG_LEVEL_ > 0) Log.v("mrd", "interURL: " + interURL);
        final Runnable onEndAction = clikent._onEndAction;
        final SpotLoader loader = this;
        _appHandler.post(new Runnable() {
                public void run() {
                    if (Config.LOG_LEVEL_ > 0)
                        Log.v("mrd", "now open url: " + interURL);
                    try {
                        // Everything in this runnable runs on the main thread.
                        if (clikent._contentBeforeWaitingClickResponse.getExpandURL() != null) {
                            synchronized (loader) {
                                // The landing URL is cached only if the spot still has the same
                                // content in the same phase as at tap time. A refresh that arrived
                                // in between makes the result stale.
                                if (clikent._contentBeforeWaitingClickResponse == clikent._handlex._content &&
                                    (clikent._index == clikent._handlex.getIndexCurrentPhase())) {
                                    clikent._handlex._lpURL = url;
                                }
                            }
                        }
                        if (onEndAction != null)
                            onEndAction.run();
                        // Content without an expand URL has no dialog, so its landing page opens
                        // now through the jump URL, if the listener allows it.
                        if (clikent._contentBeforeWaitingClickResponse.getExpandURL() == null &&
                            willOpenURL(url, clikent._spot))
                            _urlOpener.openURL(interURL);

                        // セッション追加
                        CvStorage.addSession(_sessionKey, _appContext);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
        });
        // Records the landing URL first, then runs any deferred dialog tap on this worker thread,
        // so that tap sees the new _activeDialogLpURL.
        synchronized (_dialogClickPendingProcess) {
            if (_activeDialog != null)
                _activeDialogLpURL = url;
            _pendingClickResult = null;
            if (_dialogClickPendingProcess._pendingProcess != null) {
                _dialogClickPendingProcess._pendingProcess.run();
                _dialogClickPendingProcess._pendingProcess = null;
            }
        }
    }
    
    /**
     * Notify error for the result of click.
     * @param clikent
     */
    private void clickAgentDidFailToReceiveLpUrl(final ClickAgent clikent) {
        // After a failed click request the end action still runs, on the main thread.
        if (clikent._onEndAction != null)
            _appHandler.post(clikent._onEndAction);

        synchronized (_dialogClickPendingProcess) {
            // Clearing the landing URL makes a deferred dialog tap report failure to the listener
            // instead of opening anything.
            _activeDialogLpURL = null;
            _pendingClickResult = null;
            if (_dialogClickPendingProcess._pendingProcess != null) {
                _dialogClickPendingProcess._pendingProcess.run();
                _dialogClickPendingProcess._pendingProcess = null;
            }
        }
    }

    private void dialogClickAgentDidReceiveResult(String inURL, final DialogClickAgent clikent) {
        final String url = inURL;
        final String interURL = wrapLpURL(url);

        // Called on the worker thread, before the URL is opened.
        if (_dialogClikentListener != null)
            _dialogClikentListener.didReceiveResult();

        _appHandler.post(new Runnable() {
            public void run() { 
                if (Config.LOG_LEVEL_ > 0)
                    Log.v("mrd", "now open url: " + interURL);
                try {
                    Dialog dlg = _activeDialog;
                    // The dialog is closed before the URL opens.
                    if (dlg != null && dlg.isShowing()) {
                        // ダイアログを閉じる
                        dlg.dismiss();
                        _activeDialog = null;
                    }
                    
                    if (willOpenURLAfterOpenDialog(url, clikent._spot))
                        _urlOpener.openURL(interURL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }
    
    private void dialogImageLoaded(DialogImageContent content,
                                   final DialogImageLoader imgLoader) {
        final DialogImageContent finalContent = content;
        final SpotLoader loader = this;
        _appHandler.post(new Runnable() {
            public void run() { 
                // A result for a dialog that was closed or replaced in the meantime is dropped
                // entirely.
                if (imgLoader._targetDialog == _activeDialog) {
                    synchronized (loader) {
                        // The image is cached only if the spot's content and phase are unchanged
                        // since the tap. It is handed to the listener either way.
                        if (imgLoader._contentBeforeWaitingDialogImageResponse == imgLoader._handlex._content &&
                            (imgLoader._index == imgLoader._handlex.getIndexCurrentPhase())) {
                            imgLoader._handlex._dialogImageContent = finalContent;
                        }
                    }
                    if (_dialogImgLoaderListener != null) {
                        _dialogImgLoaderListener.didReceiveResult(finalContent);
                    }
                }
            }
        });
        _activeDialogImageRunnable = null;
    }

    private String wrapLpURL(String inputURL) {
        // Uri.encode percent-encodes the whole landing URL so it survives as a single query value:
        // "a/b?c=1" becomes "a%2Fb%3Fc%3D1".
        String encURL = Uri.encode(inputURL);
        return HttpAgent.baseURL() + _mediaCode + "/jump.cgi?url=" + encURL + "&bt=g&ucd=" + SpotLoader._sessionKey;
    }

    private void subtaskStarted(Runnable runner) {
        this._activeTasks.remove(runner);
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees the indices of spots still registered when the loader is collected. The
        // System.gc() retry in putSpot depends on this.
        for (SpotLoader._HandlerWithIndex hwi: _handlersMap.values()) {
            SpotLoader._releaseIndex(hwi.getIndex());
        }
        super.finalize();
    }

    
    // ----------------------------------------------------------------
    // Internal classes
    // ----------------------------------------------------------------
    
    /**
     * This internal class is used for holding a mapping between a
     * {@code Spot} number and its original
     * {@code Spot}. A instance of this 
     * class controlls the relation between Spot and corresponding 
     * banner images, and this data structure is created when spot is 
     * assigned to this loader.
     * 
     * One index is used in two phases, {@code _index} and
     * {@code _index + 50}, meaning the current and the next phase.
     * They are switched when new content for the next phase arrives.
     */
    private static class _HandlerWithIndex {
        private final int _index;
        private boolean _isIndexShifted;
        final Spot handler;
        private SpotContent _content;
        private String _lpURL = null;
        private DialogImageContent _dialogImageContent;

        public _HandlerWithIndex(Spot handler, int index) {
            _index = index;
            this.handler = handler;
        }
        public int getIndex() {
            return _index;
        }
        public void switchPhase() {
            _isIndexShifted = ! _isIndexShifted;
        }
        /**
         * Each spot alternates between two ids, _index and _index + 50. For _index 7: before the
         * first switch the current id is 7 and the next is 57; after one switch the current is 57
         * and the next is 7. All ids stay within 0..99.
         */
        public int getIndexCurrentPhase() {
            return _isIndexShifted ? _index + SpotLoader._MAX_INDEX + 1 : _index;
        }
        public int getIndexNextPhase() {
            return _isIndexShifted ? _index : _index + SpotLoader._MAX_INDEX + 1;
        }
        public void setContent(SpotContent c) {
            _content = c;
        }
    };
}
