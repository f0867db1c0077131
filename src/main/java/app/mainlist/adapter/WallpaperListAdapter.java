/*
 * Feeds a RecyclerView of wallpaper cards. Each bound CoverViewHolder gets its wallpaper, text
 * fields, click wiring and cover bitmap, and online items (type 1) and built-in items (type 2) are
 * styled differently. Background work for widget and slide-animation drawables runs on the
 * WidgetDownloader executor and returns through the main-looper BitmapDispatchHandler. There each
 * result is dropped unless the holder still shows the same wallpaper, is bound and is not
 * released. Attach, detach and recycle callbacks keep mAttachedHolders and mBindHolders in step,
 * and each attach queues a second cover request 100 ms later. The list is either replaced
 * wholesale by setList or diffed by updateList, which then scrolls back to a chosen item or to the
 * previous top item.
 */
package app.mainlist.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.aod.ImageLoader;
import app.aod.WebViewUtil;

import app.cover.CoverViewHolder;
import app.log.DebugLog;
import app.util.DeviceUtil;
import app.magazine.MagazineDescUtil;
import app.util2.SwitchUtil;
import app.webview.PreloadManager;

import com.transsion.lockscreen.common.bean.MgzWallpaper;
import com.transsion.lockscreen.widget.LeftSlideWidgetManager;
import com.transsion.lockscreen.widget.WidgetBean;
import com.transsion.lockscreen.wps.builtin.bean.BuiltinWp;
import com.transsion.lockscreen.wps.online.bean.OnlineWp;
import com.transsion.magazineservice.R;
import com.transsion.magazineservice.creative.OnlineSyncUtil;
import com.transsion.magazineservice.widget.WidgetDownloader;

import java.util.ArrayList;
import java.util.List;

public class WallpaperListAdapter extends RecyclerView.Adapter<CoverViewHolder> {

    private static final String TAG = "MainAdapter";

    private final Context mContext;
    /**
     * Read once from the device at construction and passed to every holder created, whatever its
     * view type.
     */
    private final int mDescLayoutType;
    private ItemActionListener mActionListener;
    private AttachListener mAttachListener;
    private WidgetLoadListener mWidgetLoadListener;
    /**
     * Backing list read by position during binding and view-type lookup; it is public and is also
     * returned by getList, so any outside change must be followed by a notify call or RecyclerView
     * and the list disagree.
     */
    public List<MgzWallpaper> mList = new ArrayList<>();
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Main-looper handler used both to post background results back to the UI thread and to carry
     * the delayed attach messages; clearing it in setActionListenerNoop cancels all of these at
     * once.
     */
    private final BitmapDispatchHandler mMainHandler;
    /**
     * Set by requestSlideAnimOnNextLoad and consumed once by playSlideAnim; volatile so a write
     * made on one thread is seen by a thread that reads it.
     */
    private volatile boolean mPendingPlayCurrentSlideAnim = false;
    /**
     * Holders currently in the window, in attach order; index 0 is treated as the current item by
     * playPendingSlideAnim and dispatchDiffUpdate.
     */
    private final ArrayList<CoverViewHolder> mAttachedHolders = new ArrayList<>();
    /**
     * Holders are added on each bind and removed on recycle; the contents are used here only for
     * log output.
     */
    ArrayList<CoverViewHolder> mBindHolders = new ArrayList<>();
    /**
     * True until the first bind after construction or setList; that bind loads its cover
     * synchronously, and later binds load asynchronously.
     */
    private boolean firstBind = true;

    /**
     * Callbacks for taps on a card; the adapter invokes them from click listeners on the main
     * thread, and only after checking that the listener is non-null.
     */
    public interface ItemActionListener {
        void onItemTapped(CoverViewHolder holder);   // 用户点击item
        void onActionTapped(CoverViewHolder holder, View actionView);
        void onPreviewTapped(CoverViewHolder holder);
        void onWidgetTapped(CoverViewHolder coverViewHolder, WidgetBean widgetBean);
    }

    public void setActionListener(ItemActionListener actionListener) {
        mActionListener = actionListener;
    }

    /**
     * Detaches all three listeners and drops every pending message and posted runnable on the
     * handler, so queued widget binds, slide animations and delayed attach bitmap requests never
     * run.
     */
    public void setActionListenerNoop() {
        mActionListener = null;
        mAttachListener = null;
        mWidgetLoadListener = null;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    public void setAttachListener(AttachListener attachListener) {
        this.mAttachListener = attachListener;
    }

    public void setWidgetListener(WidgetLoadListener widgetListener) {
        mWidgetLoadListener = widgetListener;
    }

    /**
     * The state argument is 0 on attach and 1 on detach.
     */
    public interface AttachListener {
        void onHolderAttachChanged(CoverViewHolder holder, int state);
    }

    public interface WidgetLoadListener {
        void onWidgetLoaded(WidgetBean widgetBean);
    }
    
    /**
     * The layout manager is kept for scrolling after list updates; the handler is bound to the
     * main looper whichever thread constructs the adapter.
     */
    public WallpaperListAdapter(Context context, RecyclerView.LayoutManager layoutManager) {
        mContext = context;
        mMainHandler = new BitmapDispatchHandler();
        mLayoutManager = layoutManager;
        mDescLayoutType = DeviceUtil.getDescLayoutType(context);
    }
    
    /**
     * Arms a one-shot slide animation; it plays only when playSlideAnim later finds exactly one
     * attached holder.
     */
    public void requestSlideAnimOnNextLoad() {
        DebugLog.debug(TAG, "requestPlaySlideAnimOnNextLoad");
        mPendingPlayCurrentSlideAnim = true;
    }

    /**
     * Tries the armed animation on the first attached holder, and returns quietly if nothing is
     * armed, no holder is attached or that holder has no wallpaper yet.
     */
    public void playPendingSlideAnim() {
        if (!mPendingPlayCurrentSlideAnim) return;
        if (mAttachedHolders.isEmpty()) return;

        CoverViewHolder holder = mAttachedHolders.get(0);
        MgzWallpaper wallpaper = holder.wallpaper;
        if (wallpaper == null) return;
        playSlideAnim(holder, wallpaper);
    }

    public void playSlideAnim(CoverViewHolder holder, MgzWallpaper wallpaper) {
        // The flag is cleared before the background load starts, so repeated calls within one
        // request start at most one load; while two holders are attached nothing plays and the
        // request stays armed.
        if (!mPendingPlayCurrentSlideAnim || holder.isReleased()) return;
        if (mAttachedHolders.size() != 1) return;

        mPendingPlayCurrentSlideAnim = false;
        DebugLog.debug(TAG, "loadWidgetAsync: playCurrentSlideAnim, mAttachedHolders.size = " + mAttachedHolders.size());
        WidgetDownloader.Companion.getExecutor().execute(() -> loadWidgetSlideAnim(holder, wallpaper));
    }

    /**
     * Runs on the executor, fetching the animated drawable off the main thread and logging how
     * long that took; it gives up unless the result is an AnimatedImageDrawable.
     */
    private void loadWidgetSlideAnim(CoverViewHolder holder, MgzWallpaper wallpaper) {
        long start = System.currentTimeMillis();
        Drawable drawable = LeftSlideWidgetManager.INSTANCE.getCurrentAnimatedDrawable();
        long cost = System.currentTimeMillis() - start;
        DebugLog.debug(TAG, "loadWidgetAsync: playCurrentSlideAnim cost=" + cost + "ms");
        if (!(drawable instanceof AnimatedImageDrawable)) return;

        AnimatedImageDrawable animatedDrawable = (AnimatedImageDrawable) drawable;

        mMainHandler.post(() -> playSlideAnimOnHolder(holder, wallpaper, animatedDrawable));
    }

    /**
     * Runs back on the main thread. The three guards drop the result if, while the load ran, the
     * holder was rebound to another wallpaper (a reference comparison), recycled or released.
     * Calling stop before start means a drawable that is already running is started again.
     */
    private static void playSlideAnimOnHolder(CoverViewHolder holder, MgzWallpaper wallpaper, AnimatedImageDrawable drawable) {
        if (holder.wallpaper != wallpaper) return;
        if (!holder.bound) return;
        if (holder.isReleased()) return;

        holder.setWidgetDrawable(drawable);
        drawable.stop();
        drawable.start();
    }

    /**
     * Hides the widget when the widget switch is off; otherwise only online wallpapers (type 1)
     * load one, and a holder with no wallpaper is left untouched.
     */
    public void refreshWidget(CoverViewHolder holder) {
        if (!SwitchUtil.isRibbonShowWidget(mContext)) {
            holder.setWidgetVisible(false);
            return;
        }

        MgzWallpaper wallpaper = holder.wallpaper;
        if (wallpaper == null) return;
        if (wallpaper.type != 1) return;

        loadWidgetAsync(holder, wallpaper);
    }
    
    private void loadWidgetAsync(CoverViewHolder holder, MgzWallpaper wallpaper) {
        WidgetDownloader.Companion.getExecutor().execute(() -> loadWidget(holder, wallpaper));
    }
    
    /**
     * Runs on the executor thread and needs a current widget with a non-empty local path and a
     * non-null drawable; otherwise it ends without touching the holder.
     */
    private void loadWidget(CoverViewHolder holder, MgzWallpaper wallpaper) {
        LeftSlideWidgetManager widgetManager = LeftSlideWidgetManager.INSTANCE;
        WidgetBean widgetBean = widgetManager.getCurrentWidget();
        if (widgetBean == null || TextUtils.isEmpty(widgetBean.getLocalPath())) return;

        Drawable drawable = widgetManager.getCurrentDrawable();
        if (drawable == null) return;

        mMainHandler.post(() -> {
            bindWidget(holder, wallpaper, widgetBean, drawable);
        });
    }
    
    /**
     * Applies the same staleness guards as the slide animation. The widget listener fires before
     * the name and drawable are set. The click listener is installed only if an action listener
     * exists at this moment and the holder has a widgetView, and it is set on widgetClickView.
     */
    private void bindWidget(CoverViewHolder holder, MgzWallpaper wallpaper, WidgetBean widgetBean, Drawable drawable) {
        if (holder.wallpaper != wallpaper) return;
        if (!holder.bound) return;
        if (holder.isReleased()) return;

        holder.setWidgetVisible(true);
        if (mWidgetLoadListener != null) {
            mWidgetLoadListener.onWidgetLoaded(widgetBean);
        }
        holder.setWidgetName(widgetBean.getDisplayName());
        holder.setWidgetDrawable(drawable);

        if (mActionListener != null && holder.widgetView != null) {
            holder.widgetClickView.setOnClickListener(v -> onWidgetClick(holder, widgetBean, v));
        }
    }
    
    private void onHeaderClick(CoverViewHolder holder, View v) {
        if (mActionListener != null) {
            mActionListener.onPreviewTapped(holder);
        }
    }
    
    /**
     * Reports the settings view as the action view, while onOtherClick reports otherView through
     * the same callback, so the listener tells the two apart by the view it receives.
     */
    private void onSettingClick(CoverViewHolder holder, View v) {
        if (mActionListener != null) {
            mActionListener.onActionTapped(holder, holder.settingView);
        }
    }

    /**
     * Asynchronous load. An empty path returns without calling the consumer, and a null bitmap
     * from the loader is dropped, so the consumer only sees non-null bitmaps.
     */
    private static void requestBitmap(String wallpaperPath, int screen, Consumer<Bitmap> consumer) {
        if (TextUtils.isEmpty(wallpaperPath)) return;

        ImageLoader.getInstance().loadImageAsync(wallpaperPath, screen, new ImageLoader.LoadListener<Bitmap>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    consumer.accept(bitmap);
                }
            }
        });
    }

    /**
     * Same contract as requestBitmap but through the loader's synchronous call; it is used for the
     * first bind after construction or a list reset.
     */
    private static void requestBitmapNow(String wallpaperPath, int screen, Consumer<Bitmap> consumer) {
        if (TextUtils.isEmpty(wallpaperPath)) return;

        ImageLoader.getInstance().loadImageSync(wallpaperPath, screen, new ImageLoader.LoadListener<Bitmap>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(Bitmap bitmap) {
                if (bitmap != null) {
                    consumer.accept(bitmap);
                }
            }
        });
    }
    
    private void onOtherClick(CoverViewHolder holder, View v) {
        if (mActionListener != null) {
            mActionListener.onActionTapped(holder, holder.otherView);
        }
    }

    /**
     * Taps on the action view open the preview, like header taps, rather than going to
     * onActionTapped.
     */
    private void onActionClick(CoverViewHolder holder, View v) {
        if (mActionListener != null) {
            mActionListener.onPreviewTapped(holder);
        }
    }

    private void onItemClick(CoverViewHolder holder, View v) {
        if (mActionListener != null) {
            mActionListener.onItemTapped(holder);
        }
    }

    private void onWidgetClick(CoverViewHolder holder, WidgetBean widgetBean, View v) {
        if (mActionListener != null) {
            mActionListener.onWidgetTapped(holder, widgetBean);
        }
    }
    
    /**
     * Every view type inflates the same layout, so the type from getItemViewType only separates
     * RecyclerView's recycling pools.
     */
    @Override
    public CoverViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DebugLog.debugLines(TAG, "onCreateViewHolder",
                "viewType:" + viewType);

        return switch (viewType) {
            default ->
                    new CoverViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_main_default, parent, false), mContext, mDescLayoutType);
        };
    }
    
    /**
     * Each bind resets the holder's state, wires its clicks, fills its text according to wallpaper
     * type and requests the cover bitmap.
     */
    @Override
    public void onBindViewHolder(@NonNull CoverViewHolder holder, int position) {

        // Added on every bind, including a rebind of a holder that was not recycled in between;
        // removal happens only in onHolderRecycled.
        mBindHolders.add(holder);
        holder.containerView.setVisibility(View.VISIBLE);
        MgzWallpaper wallpaper = mList.get(position);
        holder.wallpaper = wallpaper;
        DebugLog.debugLines(TAG, "onBindViewHolder",
                "pos:" + position,
                "wp:" + wallpaper.getId() + " type:" + wallpaper.type,
                "binds:" + printHolders(mBindHolders)
        );

        // Marks the item as shown; setList and resetAllTempPv set it back to 0.
        wallpaper.setTempPv(1);

        // The bound flag and the wallpaper reference are what the background callbacks check
        // before touching the holder.
        holder.bound = true;
        holder.slideState = 0;

        // These three are wired unconditionally because each handler checks mActionListener at
        // click time. The header and action views below are wired only if a listener is set at
        // bind time, so a listener set later reaches them only after the next bind.
        holder.coverView.setOnClickListener(v -> this.onItemClick(holder, v));
        holder.settingView.setOnClickListener(v -> this.onSettingClick(holder, v));
        holder.otherView.setOnClickListener(v -> this.onOtherClick(holder, v));

        if (mActionListener != null) {
            holder.headerView.setOnClickListener(v -> this.onHeaderClick(holder, v));
            if (holder.actionView != null) {
                holder.actionView.setOnClickListener(v -> this.onActionClick(holder, v));
            }
        }

        // 2 为内置壁纸，1 为在线壁纸
        if (wallpaper.type == 2) {
            // Built-in items clear every online field, so a reused holder shows no leftover
            // author, caption, CTA or widget from a previous online item.
            holder.setAuthor("");
            holder.setCaption("");
            holder.setWidgetVisible(false);
            holder.setDescVisible(false);
            holder.setLabelVisible(false);
            holder.setCaptionDescVisible(false);
            holder.setCaptionDividerVisible(false);
            holder.setConnectVisible(true);
            holder.setCta("", "", "");

            BuiltinWp builtinWp = (BuiltinWp) wallpaper;

            // Built-in descriptions pass through MagazineDescUtil and always use layout 3, because
            // resolveDescLayout returns 3 for type 2.
            String content = MagazineDescUtil.getDesc(mContext, wallpaper.type, builtinWp.getDescription());
            int layoutType = resolveDescLayout(wallpaper.type, "");
            holder.setDescription(content, layoutType);

        }else if(wallpaper.type == 1) {
            OnlineWp onlineWp = (OnlineWp) wallpaper;
            String caption = onlineWp.getCaption();
            holder.setAuthor(onlineWp.getAuthor());
            holder.setCaption(caption);


            String cta = onlineWp.getCtaText();
            holder.setCta(cta, onlineWp.getCtaRgb(), onlineWp.getMagazine_url());

            String description = onlineWp.getContent();
            // Layout, visibility and the connect view all hinge on the caption. With an empty
            // caption and description "abc", this gives layout 3, shows the plain description and
            // the connect view, and hides the caption description and divider. With caption "x"
            // and the same description, it gives layout 2, shows the caption description and
            // divider, and hides the plain description and connect view.
            int layoutTypeOnline = resolveDescLayout(wallpaper.type, caption);
            holder.setDescription(description, layoutTypeOnline);
            holder.setLabelVisible(false);
            holder.setDescVisible(!TextUtils.isEmpty(description) && TextUtils.isEmpty(caption));
            holder.setCaptionDescVisible(!TextUtils.isEmpty(description) && !TextUtils.isEmpty(caption));
            holder.setCaptionDividerVisible(!TextUtils.isEmpty(description) && !TextUtils.isEmpty(caption));
            
            holder.setConnectVisible(TextUtils.isEmpty(caption));
            holder.setWidgetVisible(false);

            // Web preloading is decided by the wallpaper's source; createPreloadData receives the
            // original magazine URL together with that URL after the pre-cache and version
            // parameters are appended.
            if(OnlineSyncUtil.isNeedPreCacheWeb( wallpaper.getSource())) {
                String url  = onlineWp.getMagazine_url_original();
                PreloadManager.preloadData(PreloadManager.createPreloadData(url, WebViewUtil.appendVersionParam(OnlineSyncUtil.appendPreCacheUrl(url, wallpaper.getSource()))));
            }

            //根据当前的背景颜色去设置高亮的背景色
            Drawable headerDrawable = holder.headerView.getBackground();
            String bgRgb = onlineWp.getBgRgb();
            // Only a StateListDrawable header with at least two states is tinted. The drawable at
            // state index 1 gets the card's bgRgb colour with DST_OVER, which paints the colour
            // behind that drawable's existing pixels.
            if(headerDrawable instanceof StateListDrawable && !TextUtils.isEmpty(bgRgb)) {
                StateListDrawable stateListDrawable = (StateListDrawable) headerDrawable;
                if(stateListDrawable.getStateCount() > 1) {
                    Drawable selectedDraw = stateListDrawable.getStateDrawable(1);
                    try {
                        // Color.parseColor throws IllegalArgumentException for text it cannot
                        // read, such as a hex value without '#'; that case only logs and leaves
                        // the drawable untinted.
                        int color = Color.parseColor( bgRgb);
                        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.DST_OVER);
                        if(selectedDraw != null) {
                            selectedDraw.setColorFilter(filter);
                        }
                    } catch (IllegalArgumentException e) {
                        DebugLog.debug(TAG, "unparsable bgRgb: " + bgRgb);
                    }
                }
            }
        }

        String pictureLoadPath = wallpaper.wallpaperPath;

        // The first bind blocks until the loader's synchronous call returns, while later binds
        // load in the background; both paths hand the bitmap to setCoverBitmap and request screen
        // value 2.
        if (firstBind) {
            firstBind = false;

            requestBitmapNow(pictureLoadPath, 2, bitmap -> applyBitmapToHolder(holder, pictureLoadPath, bitmap));
        } else {
            requestBitmap(pictureLoadPath, 2, bitmap -> applyCachedBitmapToHolder(holder, pictureLoadPath, bitmap));
        }
    }

    private static void applyBitmapToHolder(CoverViewHolder holder, String pictureLoadPath, Bitmap bitmap) {
        holder.setCoverBitmap(pictureLoadPath, bitmap);
    }

    private static void applyCachedBitmapToHolder(CoverViewHolder holder, String pictureLoadPath, Bitmap bitmap) {
        holder.setCoverBitmap(pictureLoadPath, bitmap);
    }

    /**
     * Formats ids between brackets, each followed by a space. Ids 5 and 7 plus a holder with no
     * wallpaper give "[ 5 7 null ]", and a null list gives "[ ]".
     */
    public static String printHolders(ArrayList<CoverViewHolder> holders) {
        StringBuilder builder = new StringBuilder();
        builder.append("[ ");
        if (holders != null) {
            holders.forEach(bindHolder -> appendHolderId(builder, bindHolder));
        }
        return builder.append("]").toString();
    }

    private static void appendHolderId(StringBuilder builder, CoverViewHolder holder) {
        MgzWallpaper wallpaper = holder.wallpaper;
        builder.append(wallpaper != null ? wallpaper.getId() : "null");
        builder.append(" ");
    }

    /**
     * Type 2 maps to 3; type 1 maps to 3 without a caption and to 2 with one; any other type maps
     * to 2.
     */
    private int resolveDescLayout(int type, String caption) {
        if (type == 2) {
            return 3;
        }
        if (type == 1) {
            return TextUtils.isEmpty(caption) ? 3 : 2;
        }
        return 2;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull CoverViewHolder holder) {
        onHolderAttached(holder);
    }

    /**
     * Public so callers can replay an attach. It queues a message carrying the holder, which the
     * handler turns into a second cover request 100 ms later, then records the holder and reports
     * state 0.
     */
    public void onHolderAttached(CoverViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // 创建一个 Message 并通知 Handler
        Message messageAttach = mMainHandler.obtainMessage();

        messageAttach.obj = holder;
        // The message is not removed on detach, so it can still fire after the holder has left the
        // window.
        mMainHandler.sendMessageDelayed(messageAttach, 100);

        DebugLog.debugLines(TAG, "onViewAttachedToWindow",
                "wp:" + holder.wallpaper.getId(),
                "bindingPos:" + holder.getBindingAdapterPosition(),
                "layoutPos:" + holder.getLayoutPosition(),
                "absolutePos:" + holder.getAbsoluteAdapterPosition()
        );

        // The attached flag and mAttachedHolders are updated before the listener runs, so the
        // listener already sees the new state.
        holder.attached = true;
        mAttachedHolders.add(holder);
        if (mAttachListener != null) {
            mAttachListener.onHolderAttachChanged(holder, 0);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull CoverViewHolder holder) {
        onHolderDetached(holder);
    }

    /**
     * Mirror of onHolderAttached without the message; reports state 1 after removing the holder
     * from mAttachedHolders.
     */
    public void onHolderDetached(CoverViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        DebugLog.debugLines(TAG, "onViewDetachedFromWindow",
                "wp:" + holder.wallpaper.getId(),
                "bindingPos:" + holder.getBindingAdapterPosition(),
                "layoutPos:" + holder.getLayoutPosition(),
                "absolutePos:" + holder.getAbsoluteAdapterPosition()
        );

        holder.attached = false;
        mAttachedHolders.remove(holder);
        if (mAttachListener != null) {
            mAttachListener.onHolderAttachChanged(holder, 1);
        }
    }

    @Override
    public void onViewRecycled(@NonNull CoverViewHolder holder) {
        onHolderRecycled(holder);
    }

    /**
     * Clearing bound turns any posted widget bind or slide animation for this holder into a no-op,
     * and the cover view's bitmap is set to null.
     */
    public void onHolderRecycled(CoverViewHolder holder) {
        super.onViewRecycled(holder);

        mBindHolders.remove(holder);
        DebugLog.debugLines(TAG, "onViewRecycled",
                "pos:" + holder.getBindingAdapterPosition(),
                "wp:" + holder.wallpaper.getId() + " type:" + holder.wallpaper.type,
                "binds:" + printHolders(mBindHolders)
        );

        holder.bound = false;

        holder.slideState = 0;
        holder.coverView.setImageBitmap(null);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        DebugLog.debugLines(TAG, "onAttachedToRecyclerView");
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        DebugLog.debugLines(TAG, "onDetachedFromRecyclerView");
    }

    /**
     * Main-looper handler whose constructor is private, so only the enclosing adapter creates one.
     * Messages carry a CoverViewHolder in obj, while posted runnables run through Handler's
     * default dispatch and skip handleMessage.
     */
    public static class BitmapDispatchHandler extends Handler {
        private BitmapDispatchHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            CoverViewHolder holder = (CoverViewHolder) msg.obj;
            if (holder == null) return;

            // The wallpaper and path are read when the message is delivered, so a holder rebound
            // during the 100 ms delay loads its new wallpaper's path, with screen value 1.
            MgzWallpaper wallpaper = holder.wallpaper;
            if (wallpaper == null) return;

            String path = wallpaper.wallpaperPath;
            requestBitmap(path, 1, bitmap -> bindBitmap(holder, path, bitmap));
        }

        private static void bindBitmap(CoverViewHolder holder, String path, Bitmap bitmap) {
            holder.setCoverBitmap(path, bitmap);
        }
    }

    /**
     * Sets the temp pv of every item in the given list to 0.
     */
    public void resetAllTempPv(boolean isActivityStoped, List<MgzWallpaper> list) {
        list.forEach(timelineTabEntity -> resetTempPv(timelineTabEntity));
    }

    private static void resetTempPv(MgzWallpaper timelineTabEntity) {
        timelineTabEntity.setTempPv(0);
    }
    
    /**
     * Diff callback over two lists held by reference, so the old list must stay unchanged until
     * calculateDiff returns.
     */
    private static class WallpaperDiffCallback extends DiffUtil.Callback {
        private final List<MgzWallpaper> oldList;
        private final List<MgzWallpaper> newList;

        WallpaperDiffCallback(List<MgzWallpaper> oldList, List<MgzWallpaper> newList) {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int getOldListSize() {
            return oldList.size();
        }

        @Override
        public int getNewListSize() {
            return newList.size();
        }

        /**
         * Two online items match only when their source types are equal; then normal-type items
         * match by id and the rest by equals. Every other pair, including an online item against a
         * built-in one, matches by id.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            MgzWallpaper o_wp = oldList.get(oldItemPosition);
            MgzWallpaper n_wp = newList.get(newItemPosition);
            if (o_wp instanceof OnlineWp && n_wp instanceof OnlineWp) {
                if (((OnlineWp) o_wp).getSourceType() != ((OnlineWp) n_wp).getSourceType()) {
                    return false;
                }
                if (((OnlineWp) o_wp).isNormalType()) {
                    return TextUtils.equals(o_wp.getId(), n_wp.getId());
                }

                return o_wp.equals(n_wp);
            }
            return TextUtils.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
        }

        /**
         * Content is compared by id alone, so an item whose id is unchanged produces no change
         * notification even if its other fields differ.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return TextUtils.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
        }
    }
    
    /**
     * Returns the live backing list, not a copy.
     */
    public List<MgzWallpaper> getList() {
        return mList;
    }

    /**
     * Returns the live attached-holder list, not a copy.
     */
    public ArrayList<CoverViewHolder> getAttachedHolders() {
        return mAttachedHolders;
    }
    
    public int getItemSize() {
        return mList.size();
    }
    
    /**
     * Diff-based replace that keeps the visible position; the second argument is an item id to
     * scroll to, or null.
     */
    public void updateList(List<MgzWallpaper> newList, String wallpaperPath) {
        DebugLog.debugLines(TAG, "updateList", "size:" + newList.size() + OnlineWp.printIds(newList));
        dispatchDiffUpdate(newList, wallpaperPath);
    }
    
    /**
     * Full replace: resets temp pv on the outgoing items, re-arms the synchronous first bind,
     * notifies a full change and jumps to the top when the new list is non-empty.
     */
    public void setList(List<MgzWallpaper> newList) {
        DebugLog.debugLines(TAG, "setList", "in :" + newList.size() + OnlineWp.printIds(newList) );
       resetAllTempPv(true, mList);
        firstBind = true;
        mList.clear();
        mList.addAll(newList);
        notifyDataSetChanged();
        
        if (!newList.isEmpty()) {
            mLayoutManager.scrollToPosition(0);
        }
        
    }
    
    /**
     * Remembers the top attached item before the swap, computes the diff, swaps the contents of
     * mList, dispatches the diff and then scrolls.
     */
    private void dispatchDiffUpdate(List<MgzWallpaper> newList, String wallpaperPath) {
        DebugLog.debugLines(TAG, "dispatchDiffUpdate start");
        CoverViewHolder topHolder = mAttachedHolders.isEmpty() ? null : mAttachedHolders.get(0);
        MgzWallpaper currentItem = topHolder != null ? topHolder.wallpaper : null;

        // 创建一个新的可修改列表，复制 newList 的内容
        List<MgzWallpaper> newList1 = new ArrayList<>(newList);

        // calculateDiff must run before mList.clear because the callback holds mList itself as its
        // old list; clearing first would diff against an empty list.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new WallpaperDiffCallback(mList, newList1));
        mList.clear();
        mList.addAll(newList1);

        // Dispatched after the swap, so RecyclerView's follow-up getItemCount and bind calls
        // already see the new contents.
        diffResult.dispatchUpdatesTo(this);

        DebugLog.debugLines(TAG, "dispatchDiffUpdate fallbackId = " +wallpaperPath);
        // wallpaperPath is matched against item ids and takes priority over the remembered top
        // item. With ids [a, b, c] and wallpaperPath "c", this scrolls to 2; with null and a top
        // item whose id is b, it scrolls to 1; no match leaves the scroll position alone.
        if (wallpaperPath != null) {
            for (int i = 0; i < mList.size(); i++) {
                MgzWallpaper item = mList.get(i);

                if (TextUtils.equals(item.getId(), wallpaperPath)) {
                    DebugLog.debugLines(TAG, "dispatchDiffUpdate fallback position = " + i);
                    mLayoutManager.scrollToPosition(i);
                    break;
                }
            }
        } else if (currentItem != null) {
            DebugLog.debugLines(TAG, "dispatchDiffUpdate currentItem id = " + currentItem.getId() + " ,currentItem type = " + currentItem.getType());
            String currentId = currentItem.getId();
            for (int i = 0; i < mList.size(); i++) {
                MgzWallpaper item = mList.get(i);
                if (TextUtils.equals(item.getId(), currentId)) {
                    DebugLog.debugLines(TAG, "dispatchDiffUpdate position = " + i);
                    mLayoutManager.scrollToPosition(i);
                    break;
                }
            }
        }
        DebugLog.debugLines(TAG, "dispatchDiffUpdate done", "result:" + mList.size() + OnlineWp.printIds(mList));
    }

    
    @Override
    public int getItemCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the item's own desc layout type, which is separate from
        // mDescLayoutType.
        return mList.get(position).getDescLayoutType();
    }
}
