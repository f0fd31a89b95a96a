/*
 * Builds the VIP Plus tab below the base tab's product area. From top to bottom it holds a hidden
 * coupon banner, a hidden app list, the product view, and a section containing two title images,
 * an inline pack navigation bar and one view per privilege pack. A second copy of the navigation
 * bar sits pinned over the tab. Each scroll runs onScroll, which reports exposure, shows or hides
 * the pinned bar and keeps both bars on the pack currently in view. The report-id sets make each
 * statistics event fire at most once per instance.
 */
package com.tencent.ep.vipui.impl.vipcenterpage.tab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.framework.core.common.util.PushLogger;
import com.tencent.gallerymanager.util.DensityUtil;
import com.tencent.base.ui.widget.exposure.ExposureChecker;
import com.tencent.ep.vipui.res.VipDrawableIds;
import com.tencent.ep.vipui.BuildConfig;
import com.tencent.ep.vipui.api.SkinManager;
import vip.pay.core.StatHelper;
import com.tencent.base.vip.core.model.AppModel;
import com.tencent.base.vip.core.model.PrivilegeModel;
import com.tencent.ep.vip.api.privilegenew.PrivilegePack;
import com.tencent.ep.vip.api.privilegenew.PrivilegeRight;
import com.tencent.ep.vip.api.privilegenew.PrivilegeSet;
import com.tencent.ep.vipui.api.page.VIPCenterPage;
import com.tencent.ep.vipui.api.page.VIPCenterServices;
import com.tencent.ep.vipui.api.privilegenew.GiftGridNPrivilegePackView;
import com.tencent.ep.vipui.api.privilegenew.PrivilegeActionListener;
import com.tencent.ep.vipui.api.privilegenew.PrivilegePackView;
import com.tencent.ep.vipui.api.upgrade.CouponBanner;
import com.tencent.ep.vipui.impl.privilegenew.PrivilegeNavView;
import com.tencent.ep.vipui.impl.vipcenterpage.SensorType;
import com.tencent.ep.vipui.impl.vipcenterpage.VIPPlusAppDetailView;
import com.tencent.ep.vipui.impl.vipcenterpage.VIPPlusAppListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VIPPlusTabView extends BaseTabView
{
    public static final String TAG = "VIP-" + VIPPlusTabView.class.getSimpleName();
    private LinearLayout appListContainer;
    private LinearLayout packContainer;
    private VIPPlusAppListView appListView;
    private CouponBanner couponBanner;
    /**
     * Holds the privilege ids already reported as shown. It is keyed only by privilege id, so a
     * privilege shared by two apps is reported once.
     */
    private Set<Integer> reportedPrivilegeIds;
    /**
     * Holds the app ids whose privilege area has been reported as exposed.
     */
    private Set<Integer> reportedAppIds;
    /**
     * Holds the app ids whose button has already been reported in its collapsed state (a false
     * tag). The matching set below covers the expanded state, so each app can report one exposure
     * for each button state.
     */
    private Set<Integer> reportedCollapsedButtonAppIds;
    private Set<Integer> reportedExpandedButtonAppIds;
    private VIPCenterServices.DownloadService downloadService;
    private PrivilegeNavView privilegeNavView;
    private VIPCenterPage.VIPPlusPrivilegeListener privilegeListener;
    private PrivilegeNavView stickyNavView;
    /**
     * Holds the list last passed to setPrivilegePacks. Nav-bar positions index into it, and it is
     * sent whole to the detail page.
     */
    private List<PrivilegePack> privilegePacks;
    /**
     * Holds the pack views in the same order as privilegePacks, each tagged with its pack. It is
     * rebuilt on every setPrivilegePacks call.
     */
    private List<PrivilegePackView> packViews = new ArrayList<>();
    private List<VIPPlusAppDetailView> cacheViews;
    private List<VIPPlusAppDetailView> showViews;
    /**
     * Holds the page-level event ids that bindTab has already reported.
     */
    private Set<Integer> reportedEventIds = new HashSet<>();

    public VIPPlusTabView( @NonNull Activity activity )
    {
        super( activity );
        initView( activity );
    }

    public VIPPlusTabView( @NonNull Activity activity, @Nullable AttributeSet attrs )
    {
        super( activity, attrs );
        initView( activity );
    }

    public VIPPlusTabView( @NonNull Activity activity, @Nullable AttributeSet attrs, int defStyleAttr )
    {
        super( activity, attrs, defStyleAttr );
        initView( activity );
    }

    /**
     * Walks showViews and checks each app against scrollView with ExposureChecker. While the
     * privilege area is exposed, it reports the app once and then each of its shown privileges
     * once. Separately, it reports a visible button once per app for each tag state. Because this
     * runs on every scroll, the sets are what stop an event from repeating.
     */
    private void reportExposure()
    {

        for ( VIPPlusAppDetailView appDetailView : showViews )
        {
            long startTs = System.currentTimeMillis();
            if ( ExposureChecker.isExposed( appDetailView.getPrivilegeViewArea(), scrollView ) )
            {
                startTs = System.currentTimeMillis();
                AppModel model = appDetailView.getAppModel();
                if ( !reportedAppIds.contains( model.appId ) )
                {
                    ArrayList<String> params = new ArrayList<>();
                    params.add( payListener.getViewSource() );
                    // apps 3 and 30 report under their own event ids
                    int eventId = 276313;
                    // Example: an app with appId 30 reports event 276331, and any other id except
                    // 3 keeps 276313. The two privilege and button branches below choose their ids
                    // the same way.
                    if ( model.appId == 3 )
                    {
                        eventId = 276322;
                    }
                    else if ( model.appId == 30 )
                    {
                        eventId = 276331;
                    }
                    StatHelper.reportParams( eventId,
                            params );
                    reportedAppIds.add( model.appId );
                }
                startTs = System.currentTimeMillis();
                for ( PrivilegeModel showPrivilegeModel : appDetailView.getShowPrivilegeModels() )
                {
                    if ( reportedPrivilegeIds.contains( showPrivilegeModel.id ) )
                    {
                        continue;
                    }
                    // Each privilege event carries the view source followed by the privilege name.
                    ArrayList params = new ArrayList<>();
                    params.add( payListener.getViewSource() );
                    params.add( showPrivilegeModel.name );
                    int eventId = 276314;
                    if ( model.appId == 3 )
                    {
                        eventId = 276323;
                    }
                    else if ( model.appId == 30 )
                    {
                        eventId = 276332;
                    }
                    StatHelper.reportParams( eventId,
                            params );
                    if ( BuildConfig.DEBUG )
                    {
                        PushLogger.log( TAG, "EMID_Secure_PremiumCenter_VipPlus_SecureCard_Privilege_Show:" + params.toString() );
                    }
                    reportedPrivilegeIds.add( showPrivilegeModel.id );
                }
                startTs = System.currentTimeMillis();
            }

            // The button's tag must hold a Boolean that marks the expanded or collapsed state; a
            // null tag would fail on unboxing. The set lookup comes before the exposure check, so
            // the exposure test is skipped once that state has been reported.
            if ( appDetailView.getButton().getVisibility() == View.VISIBLE )
            {
                AppModel model = appDetailView.getAppModel();
                if ( ( Boolean ) appDetailView.getButton().getTag() )
                {
                    if ( !reportedExpandedButtonAppIds.contains( model.appId ) &&
                            ExposureChecker.isExposed( appDetailView.getButton(), scrollView ) )
                    {
                        ArrayList<String> params = new ArrayList<>();
                        params.add( payListener.getViewSource() );
                        int eventId = 276320;
                        if ( model.appId == 3 )
                        {
                            eventId = 276329;
                        }
                        else if ( model.appId == 30 )
                        {
                            eventId = 276338;
                        }
                        StatHelper.reportParams(
                                eventId, params );
                        reportedExpandedButtonAppIds.add( model.appId );
                        if ( BuildConfig.DEBUG )
                        {
                            PushLogger.log( TAG, eventId );
                        }
                    }
                }
                if ( !( Boolean ) appDetailView.getButton().getTag() )
                {
                    if ( !reportedCollapsedButtonAppIds.contains( model.appId ) &&
                            ExposureChecker.isExposed( appDetailView.getButton(), scrollView ) )
                    {
                        ArrayList<String> params = new ArrayList<>();
                        params.add( payListener.getViewSource() );
                        int eventId = 276318;
                        if ( model.appId == 3 )
                        {
                            eventId = 276327;
                        }
                        else if ( model.appId == 30 )
                        {
                            eventId = 276336;
                        }
                        StatHelper.reportParams(
                                eventId, params );
                        reportedCollapsedButtonAppIds.add( model.appId );
                        if ( BuildConfig.DEBUG )
                        {
                            PushLogger.log( TAG, eventId );
                        }
                    }
                }
            }
        }
    }


    /**
     * Finds the pack view whose tagged pack id equals the id at position in privilegePacks, then
     * scrolls so the top of that pack sits just below a bar the height of the inline nav. Example:
     * a pack top of 1200 with a 150px nav gives a smooth scroll to 1050. If no tag matches, it
     * does not scroll.
     */
    private void scrollToPack( PrivilegeNavView navView, int position )
    {

        for ( int i = 0; i < packViews.size(); i++ )
        {
            View packView = packViews.get( i );
            if ( ( ( PrivilegePack ) ( packView.getTag() ) ).id == privilegePacks.get( position ).id )
            {
                int packTop = getTopInScroll( packView ) - privilegeNavView.getHeight();
                this.scrollView.smoothScrollTo( 0, packTop );
                break;
            }
        }
    }

    /**
     * Relies on the inherited activity, productContainer and productView being set by the base
     * constructor, and the report sets are created here before any scroll can use them. Views are
     * added to productContainer in order, so the coupon banner comes first and the pack section
     * comes last.
     */
    private void initView( Activity activity )
    {
        couponBanner = new CouponBanner( activity );
        couponBanner.setVisibility( GONE );
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutParams.leftMargin = DensityUtil.dpToPx( this.activity, 16 );
        layoutParams.rightMargin = DensityUtil.dpToPx( this.activity, 16 );
        productContainer.addView( couponBanner, layoutParams );
        appListView = new VIPPlusAppListView( this.activity );
        appListView.setVisibility( GONE );
        productContainer.addView( appListView );
        productView.setViewLocation( VIPCenterPage.VIP_PLUS_LOCATION );
        LinearLayout.LayoutParams productViewParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        productViewParams.bottomMargin = DensityUtil.dpToPx( this.activity, 10 );
        productContainer.addView( productView, productViewParams );

        // The FrameLayout puts the fixed 120dp background behind the list column. The background
        // is added first, so it is drawn underneath the column.
        FrameLayout frameLayout = new FrameLayout( this.activity );
        LinearLayout.LayoutParams frameLayoutParams = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
        productContainer.addView( frameLayout,
                frameLayoutParams );
        ImageView bg = new ImageView( this.activity );
        bg.setScaleType( ImageView.ScaleType.FIT_XY );
        bg.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_app_list_bg ) );
        frameLayout.addView( bg, new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx( this.activity, 120 ) ) );

        appListContainer = new LinearLayout( this.activity );
        appListContainer.setOrientation( LinearLayout.VERTICAL );
        frameLayout.addView( appListContainer );

        ImageView title = new ImageView( this.activity );
        title.setImageDrawable( SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_vipplus_app_list_title ) );
        LinearLayout.LayoutParams layoutParams1 =
                new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layoutParams1.topMargin = DensityUtil.dpToPx( this.activity, 16 );
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        appListContainer.addView( title, layoutParams1 );

        ImageView title2 = new ImageView( this.activity );
        title2.setImageDrawable(
                SkinManager.getInstance().getSkinContext().getResources().getDrawable( VipDrawableIds.epvip_vipplus_app_list_title_app_list ) );
        LinearLayout.LayoutParams layoutParams2 =
                new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT );
        layoutParams2.topMargin = DensityUtil.dpToPx( this.activity, 12 );
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL;
        appListContainer.addView( title2, layoutParams2 );

        privilegeNavView = new PrivilegeNavView( this.activity );
        appListContainer.addView( privilegeNavView );

        // copy of the nav bar pinned at the top once the inline one scrolls away
        stickyNavView = new PrivilegeNavView( this.activity );
        stickyNavView.setBackgroundColor( Color.parseColor( "#FFFFFF" ) );
        stickyNavView.setVisibility( GONE );
        // The pinned bar is added to this view with RelativeLayout params, and bindTab casts them
        // back to change the top margin. The 56dp default is the margin used when no top offset is
        // given.
        RelativeLayout.LayoutParams layoutParams3 =
                new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
        layoutParams3.topMargin = DensityUtil.dpToPx( this.activity, 56 );
        addView( stickyNavView, layoutParams3 );

        packContainer = new LinearLayout( this.activity );
        packContainer.setOrientation( LinearLayout.VERTICAL );

        appListContainer.addView( packContainer );

        cacheViews = new ArrayList<>();
        showViews = new ArrayList<>();
        reportedPrivilegeIds = new HashSet<>();
        reportedAppIds = new HashSet<>();
        reportedCollapsedButtonAppIds = new HashSet<>();
        reportedExpandedButtonAppIds = new HashSet<>();
    }

    /**
     * Adds the view's own top to the top of each ancestor until it reaches the direct child of a
     * ScrollView, which gives the view's y position inside the scroll content. Example: tops of
     * 40, 900 and 600 give 1540. The view must be attached under a ScrollView, or the climb fails
     * once the parent is no longer a View.
     */
    public int getTopInScroll( View view )
    {
        int top = 0;
        View view1 = view;
        top += view1.getTop();
        while ( !( view1.getParent() instanceof ScrollView ) )
        {
            view1 = ( View ) view1.getParent();
            top += view1.getTop();
        }
        return top;
    }

    /**
     * A null list returns at once and keeps the current packs and views. Otherwise both nav bars
     * get the same list and a handler that scrolls to the tapped pack. The pack views are then
     * rebuilt from scratch, so calling this again does not add duplicates.
     */
    public void setPrivilegePacks( List<PrivilegePack> privilegePacks )
    {
        if ( privilegePacks == null )
        {
            return;
        }
        this.privilegePacks = privilegePacks;
        if ( BuildConfig.DEBUG )
        {
            PushLogger.log( TAG, "showViews:" + showViews.size() );
            PushLogger.log( TAG, "cacheViews:" + cacheViews.size() );
        }
        if ( this.privilegePacks != null )
        {
            privilegeNavView.setPacks( privilegePacks, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                {
                    scrollToPack( privilegeNavView, position );
                }
            } );
            stickyNavView.setPacks( privilegePacks, new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                {
                    scrollToPack( stickyNavView, position );
                }
            } );
            packContainer.removeAllViews();
            packViews.clear();
            for ( final PrivilegePack privilegePack : this.privilegePacks )
            {
                // Packs whose type is "Privilege_LifePackage" use the gift-grid view instead, and
                // the plain view built first is discarded. type must not be null. Life-package
                // data is copied only at this point, so the listener must be set before this call
                // for that data to appear.
                PrivilegePackView packView = new PrivilegePackView( activity );
                if ( privilegePack.type.equals( "Privilege_LifePackage" ) )
                {
                    packView = new GiftGridNPrivilegePackView( activity );
                    if ( privilegeListener != null && privilegeListener.getLifePackageData() != null )
                    {
                        ( ( GiftGridNPrivilegePackView ) packView ).setLifePackageData( privilegeListener.getLifePackageData() );
                    }
                }
                // The tag is how scrollToPack matches a nav position to its view.
                packView.setTag( privilegePack );
                packView.bindPack( privilegePack, new PrivilegeActionListener()
                {
                    // Tapping a set or a right notifies the listener first and then opens the
                    // detail page only when the set has detail. The page receives the view source,
                    // the tapped item and the full pack list.
                    @Override
                    public void onSetClick( PrivilegeSet privilegeSet )
                    {
                        if ( BuildConfig.DEBUG )
                        {
                            PushLogger.log( TAG, "点击了:" + privilegeSet.title );
                        }
                        if ( privilegeListener != null )
                        {
                            privilegeListener.onPrivilegeClick( privilegePack, privilegeSet, null );
                        }
                        if ( !privilegeSet.hasDetail() )
                        {
                            return;
                        }
                        Intent extraIntent = new Intent();
                        extraIntent.putExtra( "PDPK_VT", 2 );
                        extraIntent.putExtra( "PDPK_VS", payListener.getViewSource() );
                        extraIntent.putExtra( "PDPK_SM", 1 );
                        extraIntent.putExtra( "PDPK_TS", privilegeSet );
                        extraIntent.putParcelableArrayListExtra( "PDPK_PL", ( ArrayList ) VIPPlusTabView.this.privilegePacks );
                        SkinManager.getInstance().pageRouterHolder.getRouter().openPage( activity, 1, extraIntent );
                    }

                    @Override
                    public void onRightClick( PrivilegeSet privilegeSet, PrivilegeRight privilegeRight )
                    {
                        if ( BuildConfig.DEBUG )
                        {
                            PushLogger.log( TAG, "点击了:" + privilegeRight.title );
                        }
                        if ( privilegeListener != null )
                        {
                            privilegeListener.onPrivilegeClick( privilegePack, privilegeSet, privilegeRight );
                        }
                        if ( !privilegeSet.hasDetail() )
                        {
                            return;
                        }
                        Intent extraIntent = new Intent();
                        extraIntent.putExtra( "PDPK_VT", 2 );
                        extraIntent.putExtra( "PDPK_VS", payListener.getViewSource() );
                        extraIntent.putExtra( "PDPK_SM", 1 );
                        extraIntent.putExtra( "PDPK_TR", privilegeRight );
                        extraIntent.putParcelableArrayListExtra( "PDPK_PL", ( ArrayList ) VIPPlusTabView.this.privilegePacks );
                        SkinManager.getInstance().pageRouterHolder.getRouter().openPage( activity, 1, extraIntent );
                    }

                    @Override
                    public void onPackClick( PrivilegePack pack )
                    {
                        if ( BuildConfig.DEBUG )
                        {
                            PushLogger.log( TAG, "点击了:" + pack.title );
                        }
                        Intent extraIntent = new Intent();
                        extraIntent.putExtra( "PDPK_VT", 2 );
                        extraIntent.putExtra( "PDPK_VS", payListener.getViewSource() );
                        extraIntent.putExtra( "PDPK_SM", 1 );
                        extraIntent.putExtra( "PDPK_TP", pack );
                        extraIntent.putParcelableArrayListExtra( "PDPK_PL", ( ArrayList ) VIPPlusTabView.this.privilegePacks );
                        SkinManager.getInstance().pageRouterHolder.getRouter().openPage( activity, 1, extraIntent );
                        if ( privilegeListener != null )
                        {
                            privilegeListener.onPrivilegeClick( pack, null, null );
                        }
                    }
                } );

                LinearLayout.LayoutParams layoutParams =
                        new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT );
                layoutParams.rightMargin = DensityUtil.dpToPx( activity, 6 );
                layoutParams.leftMargin = DensityUtil.dpToPx( activity, 6 );
                packContainer.addView( packView, layoutParams );
                packViews.add( packView );
            }
            // Adds 100dp of space after the last pack, so the content can scroll past the last
            // pack's bottom.
            View bottomPlaceHolderView = new View( activity );
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, DensityUtil.dpToPx( activity, 100 ) );
            packContainer.addView( bottomPlaceHolderView, layoutParams );
        }
        // Collapses the app list whenever the bound tab data marks its app-list state as valid.
        if ( tabData.appListState.valid )
        {
            appListView.setExpand( false );
        }
    }

    @Override
    public void onScroll( int top )
    {
        super.onScroll( top );
        reportExposure();
        if ( BuildConfig.DEBUG )
        {
            PushLogger.log( TAG, "scrollY:" + top );
            PushLogger.log( TAG, "navY:" + getTopInScroll( privilegeNavView ) );
        }

        if ( top >= getTopInScroll( privilegeNavView ) )
        {
            stickyNavView.setVisibility( VISIBLE );
        }
        else
        {
            stickyNavView.setVisibility( GONE );
        }

        // select the last pack whose top has passed under the sticky nav bar
        for ( int i = packViews.size() - 1; i >= 0; i-- )
        {
            PrivilegePackView packView = packViews.get( i );
            int packTop = getTopInScroll( packView );
            int scrollViewHeight = scrollView.getHeight();
            int packHeight = packView.getHeight();
            if ( BuildConfig.DEBUG )
            {
                PushLogger.log( TAG, "i:" + i );
                PushLogger.log( TAG, "top:" + packTop );
                PushLogger.log( TAG, "scrollViewHeight:" + scrollViewHeight );
                PushLogger.log( TAG, "packHeight:" + packHeight );

            }
            // Selects the last pack when the viewport bottom plus 20dp passes that pack's bottom.
            // This lets the last pack be selected even when its top cannot reach the bar. Example:
            // top 1000, viewport 800, last pack top 1300 and height 600 gives 1820 against 1900,
            // so it is not selected.
            if ( i == packViews.size() - 1 &&
                    scrollViewHeight + top + DensityUtil.dpToPx( activity, 20 ) > packTop + packHeight )
            {
                privilegeNavView.setSelectedIndex( i );
                stickyNavView.setSelectedIndex( i );
                break;
            }
            // Example: a scroll top of 1000 and a bar height of 120 give 1120. Scanning from the
            // end, a pack at 1300 fails and a pack at 1100 is selected. If no pack qualifies, the
            // previous selection stays.
            if ( top + stickyNavView.getHeight() >= packTop )
            {
                privilegeNavView.setSelectedIndex( i );
                stickyNavView.setSelectedIndex( i );
                break;
            }
        }
    }

    @Override
    public void onResume( boolean newVisibleState )
    {
        lifecycleHelper.resume();
    }

    public void setAppListExpand( boolean expand )
    {
        appListView.setExpand( expand );

    }

    public void setDownloadService( VIPCenterServices.DownloadService downloadService )
    {
        this.downloadService = downloadService;
    }

    public void setVIPPlusPrivilegeListener( VIPCenterPage.VIPPlusPrivilegeListener privilegeNewListener )
    {
        this.privilegeListener = privilegeNewListener;
    }

    @Override
    public void bindTab( SensorType data, boolean forceRefresh )
    {
        super.bindTab( data, forceRefresh );
        if ( data.topOffset > 0 )
        {
            RelativeLayout.LayoutParams layoutParams =
                    ( RelativeLayout.LayoutParams ) stickyNavView.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dpToPx( this.activity, 56 ) + data.topOffset;
            stickyNavView.setLayoutParams( layoutParams );
        }
        // Page events are reported only on a normal bind outside show mode 6, and each event fires
        // at most once per instance through reportedEventIds. The app-list validity chooses one of
        // two events, and the last event is reported in either case.
        if ( !forceRefresh && showMode != 6 )
        {
            ArrayList<String> params = new ArrayList<>();
            params.add( payListener.getViewSource() );
            // each event is reported only once per view
            if ( data.appListState.valid )
            {
                if ( !reportedEventIds
                        .contains( 276291 ) )
                {
                    StatHelper.reportParams( 276291,
                            params );
                    reportedEventIds.add( 276291 );
                }
            }
            else
            {
                if ( !reportedEventIds
                        .contains( 276292 ) )
                {
                    StatisticsReporter
                            .report( 276292,
                                    params );
                    reportedEventIds
                            .add( 276292 );
                }
            }
            if ( !reportedEventIds.contains( 276293 ) )
            {
                StatHelper.reportParams( 276293,
                        params );
                reportedEventIds.add( 276293 );
            }

        }
    }
}
