/*
 * Opens one magazine volume and shows it either as a web page or as a set of images. The mode
 * depends on whether the type extra is "h5". Launch data comes from the intent, or from saved
 * state after recreation. loadMagazine asks the QA manager for the volume, and xListener receives
 * the answer and attaches the matching fragment into R.id.magazinecontent. The fragments call back
 * through the host interfaces for the data, the URL, photo taps and favorite clicks. Favorite
 * requests are serialized by favorPending, which the favor callbacks clear whether or not the
 * request succeeded.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.quickaction.ActionItem;
import com.jalvidor.base.thirdpart.quickaction.QuickAction;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.MagazineReadEn;
import com.jalvidor.base.ui.fragment.MagazineReadFragment;
import com.jalvidor.base.ui.fragment.MagazineReadH5Fragment;
import com.jalvidor.base.ui.fragment.MagazineReadImageFragment;

public class MagazineReadActivity extends TitlebarActivity implements MagazineReadH5Fragment.MagazineReadH5Host, MagazineReadImageFragment.MagazineReadDelegate, MagazineReadFragment.MagazineReadListener {

    private final static String EXTRA_TITLE = "EXTRA_TITLE";
    private final static String EXTRA_MAGAZINE_ID = "EXTRA_MAGAZINE_ID";
    private final static String EXTRA_MAGAZINE_SUBITEM = "EXTRA_MAGAZINE_SUBITEM";
    private final static String EXTRA_TYPE = "EXTRA_TYPE";
    private final static String EXTRA_URL = "EXTRA_URL";

    private final static String DATA_READEN = "DATA_READEN";

    String title;
    long magazineId;
    long subitemId;
    String type;
    String url;
    boolean isH5;
    public MagazineReadEn magazine;
    EmptyEmbeddedContainer emptyContainer;

    View titleLayout;

    MagazineReadH5Fragment h5Fragment;
    MagazineReadImageFragment imageFragment;
    private QuickAction quickAction = null;//菜单按钮弹出菜单
    /**
     * Packs every launch value into extras under the EXTRA_* keys that onResolveIntent reads back;
     * the two ids are stored as longs.
     */
    public static void start(Context context, String title, long magazineId, long subItemId, String type, String url){
        Intent intent = new Intent();
        intent.setClass(context, MagazineReadActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_MAGAZINE_SUBITEM, subItemId);
        intent.putExtra(EXTRA_MAGAZINE_ID, magazineId);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_read_act);
        // On recreation the fragment manager has already re-added the old fragment, so only its
        // reference is picked up here; no new fragment is built unless a fresh load reaches
        // xListener.
        if (savedInstanceState != null) {
            Object restored = getSupportFragmentManager().findFragmentById(R.id.magazinecontent);
            if (restored instanceof MagazineReadH5Fragment) {
                h5Fragment = (MagazineReadH5Fragment) restored;
            } else if (restored instanceof MagazineReadImageFragment) {
                imageFragment = (MagazineReadImageFragment) restored;
            }
        }
        // Registered before loadMagazine so the volume response cannot arrive unobserved;
        // onDestroy removes it again.
        appRuntime.addObserver(xListener);

        // initViews reads title and isH5, so both must already be filled from the intent or
        // saved state.
        initViews();
        loadMagazine();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        appRuntime.removeObserver(xListener);
    }

    @Override
    protected void onResolveIntent(Intent intent){
        title = getIntent().getStringExtra(EXTRA_TITLE);
        // A missing id reads as -1.
        magazineId = getIntent().getLongExtra(EXTRA_MAGAZINE_ID, -1);
        subitemId = getIntent().getLongExtra(EXTRA_MAGAZINE_SUBITEM, -1);
        type = getIntent().getStringExtra(EXTRA_TYPE);
        url = getIntent().getStringExtra(EXTRA_URL);
        // Only the exact string "h5" selects web mode; any other type uses the image fragment.
        isH5 = type.equals("h5");
    }

    @Override
    protected void onSaveData(Bundle savedInstanceState){
        savedInstanceState.putString(EXTRA_TITLE, title);
        savedInstanceState.putLong(EXTRA_MAGAZINE_ID, magazineId);
        savedInstanceState.putLong(EXTRA_MAGAZINE_SUBITEM, subitemId);
        savedInstanceState.putString(EXTRA_TYPE, type);
        savedInstanceState.putString(EXTRA_URL, url);
        // Keeping the loaded volume lets loadMagazine return it after recreation instead of
        // requesting it again.
        savedInstanceState.putParcelable(DATA_READEN, magazine);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState){
        title = savedInstanceState.getString(EXTRA_TITLE);
        magazineId = savedInstanceState.getLong(EXTRA_MAGAZINE_ID);
        subitemId = savedInstanceState.getLong(EXTRA_MAGAZINE_SUBITEM);
        type = savedInstanceState.getString(EXTRA_TYPE);
        url = savedInstanceState.getString(EXTRA_URL);
        isH5 = type.equals("h5");
        magazine = savedInstanceState.getParcelable(DATA_READEN);
    }

    protected void initViews() {

        final ImageView rightButton = (ImageView) findViewById(R.id.right_btn);

        setTitle(title);
        // Only web mode gets the right titlebar button, which opens the browser menu.
        if(isH5) {
            setTitlebarShowTextOrDrawable(2, 2);
            setTitlebarDrawable(2, R.drawable.magazine_more, 0);
            setTitlebarClickListener(2, new ViewFilter() {
                @Override
                public boolean acceptView(View view) {
                    //显示浏览器菜单
                    showMoreMenu(rightButton);
                    return true;
                }
            });
        }
        emptyContainer = (EmptyEmbeddedContainer)findViewById(R.id.empty_container);
        // Retry reissues the same request with the same magazineId and subitemId.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadMagazine();
            }
        });
        titleLayout = findViewById(R.id.title_rl);

        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
    }
    /**
     * Builds a fresh popup with one entry on every call and keeps it in quickAction, so the click
     * handler dismisses the popup that is currently shown.
     */
    private void showMoreMenu(View anchor) {
        quickAction = new QuickAction(this, anchor);
        quickAction.setAnimationType(QuickAction.ANIM_MENU_REFLECT);
        quickAction.setItemWidth(getResources().getDimensionPixelOffset(R.dimen.history_qa_more));
        int margin = getResources().getDimensionPixelOffset(R.dimen.history_pop_margin);

        quickAction.setYOffset(margin);
        ActionItem item = new ActionItem();
        item.setTitle(getString(R.string.openByBrowser)); // 浏览器打开
        item.setTextColor(getResources().getColor(R.color.magazine_browser_selector));
        item.setIcon(getResources().getDrawable(R.drawable.magazine_browser_more));
        item.setOnClickListener(new View.OnClickListener() { // 通过浏览器打开
            @Override
            public void onClick(View v) {
                quickAction.dismiss();
                // An empty URL just closes the menu; otherwise the URL is handed to any app that
                // handles ACTION_VIEW.
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(url);
                intent.setData(content_url);
                startActivity(intent);
            }
        });

        quickAction.addActionItem(item);
        quickAction.show();
    }


    /**
     * Returns the cached volume when one exists and sends no request. Otherwise it asks the
     * manager and returns the field as it stands; the data arrives later through
     * onMagazineVolumeDetail, which fills magazine.
     */
    MagazineReadEn loadMagazine(){
        if (magazine != null) {
            return magazine;
        }
        QaManager am = (QaManager) appRuntime.getManager(3);
        am.getMagazineRead(magazineId, subitemId);
        return magazine;
    }

    @Override
    public void onPhotoTap() {
        // hidden is true when the title bar is currently showing, meaning the tap should hide it;
        // the image controls follow the same flag only in image mode.
        boolean hidden = titleLayout.getVisibility() == View.VISIBLE;
        imageFragment.animateView(this, titleLayout, hidden, true);
        if (!isH5) {
            imageFragment.toggleControls(hidden, true);
        }
    }

    boolean favorPending = false;

    /**
     * cancel true removes the favorite and false adds it. While one request is pending, further
     * calls are ignored until a favor callback clears the flag.
     */
    void toggleFavor(boolean cancel) {
        if (favorPending){
            return;
        }
        favorPending = true;
        if (!cancel){
            QaManager am = (QaManager) appRuntime.getManager(3);
            am.addMagazineFavor(subitemId);
        } else {
            QaManager am = (QaManager) appRuntime.getManager(3);
            am.cancelMagazineFavor(subitemId);
        }
    }
    
    private ResponseDispatcher xListener = new ResponseDispatcher() {
        @Override
        public void onMagazineVolumeDetail(boolean success, long magazine_id, long subitem_id, MagazineReadEn readEn) {
            // A failed call or a null result shows the retry view. A good result is stored even
            // when it then ends in the no-data view.
            if(success && readEn!=null){
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                MagazineReadActivity.this.magazine = readEn;
                if(isH5){
                    // Web mode needs a URL; image mode needs at least one image. Otherwise the
                    // no-data view is shown and no fragment is attached.
                    if(TextUtils.isEmpty(url)) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                        return;
                    }
                    h5Fragment = new MagazineReadH5Fragment();
                    // replace drops any fragment already in the container, so a repeated load
                    // leaves a single fragment.
                    getSupportFragmentManager().beginTransaction().replace(R.id.magazinecontent, h5Fragment).commit();
                } else {
                    if(magazine.getImgs() == null || magazine.getImgs().size() == 0) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                        return;
                    }
                    imageFragment = new MagazineReadImageFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.magazinecontent, imageFragment).commit();
                }
            }else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }

        @Override
        public void onMagazineFavorAdded(boolean success, long subitemId) {
            // Cleared before the success check, so a failed request still allows the next click.
            favorPending = false;
            if (success) {
                // isFavor 1 means favorited; onFavorClick reads it to decide whether the next
                // click adds or cancels.
                magazine.setIsFavor(1);
                if(isH5) {
                    h5Fragment.setFavorImage(true);
                }else{
                    imageFragment.setFavorState(true);
                }
            }
        }

        @Override
        public void onMagazineFavorCancelled(boolean success, long subitemId) {
            favorPending = false;
            if (success) {
                // Mirrors onMagazineFavorAdded with isFavor 0 and an empty favor icon.
                magazine.setIsFavor(0);
                if(isH5) {
                    h5Fragment.setFavorImage(false);
                }else{
                    imageFragment.setFavorState(false);
                }
            }
        }
    };
    @Override
    public MagazineReadEn getMagazine() {
        return loadMagazine();
    }

    @Override
    public void onFavorClick() {
        // A favorited volume (isFavor == 1) is cancelled on click, and any other value triggers an
        // add.
        toggleFavor(magazine.getIsFavor() == 1);
    }

    @Override
    public long getVolumeId() {
        // The fragments receive the subitem id as the volume id, the same id the favor requests
        // use.
        return subitemId;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public void showContent() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
    }

}
