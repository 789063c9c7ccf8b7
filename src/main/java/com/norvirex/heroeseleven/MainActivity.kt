/*
 * Hosts the app's main screen: a side drawer with a user header and links, a bottom navigation
 * bar, and a pager holding four tab fragments that is kept in step with the bar. onCreate first
 * routes any notification extras, then builds the drawer, the trust-icon click and the pager, and
 * finally runs the version and what's-new checks. Bottom-bar and drawer selections set the pager's
 * current item. Each page change moves the bottom-bar check mark and loads the matches, wallet or
 * profile tab the first time it is shown, caching that fragment in a field. Logout clears stored
 * user data and preferences before returning to sign-up.
 */
package com.norvirex.heroeseleven

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.norvirex.android.view.CircleImageView
import com.norvirex.android.view.CustomViewPager
import com.norvirex.android.view.TextView
import com.norvirex.heroeseleven.activity.ContactUsActivityKt
import com.norvirex.heroeseleven.activity.WhatsNewActivity
import com.norvirex.heroeseleven.adapter.CommonPagerAdapter
import com.norvirex.heroeseleven.api.ApiCallManager
import com.norvirex.heroeseleven.api.CallbackAdapter
import com.norvirex.heroeseleven.api.request.UpdatePushToken
import com.norvirex.heroeseleven.api.response.BaseResponse
import com.norvirex.heroeseleven.api.response.ErrorResponse
import com.norvirex.heroeseleven.database.NorviRexContract
import com.norvirex.heroeseleven.dialog.SignUpBonusDialogKt
import com.norvirex.heroeseleven.fragment.HomeFragmentKt
import com.norvirex.heroeseleven.fragment.MyMatchesFragmentKt
import com.norvirex.heroeseleven.fragment.MyProfileFragmentKt
import com.norvirex.heroeseleven.fragment.MyWalletFragmentKt
import com.norvirex.heroeseleven.login.CompleteProfileActivity
import com.norvirex.heroeseleven.login.SignUpActivity
import com.norvirex.heroeseleven.util.AppConstants
import com.norvirex.heroeseleven.util.PreferenceUtil
import com.norvirex.heroeseleven.util.Utils
import com.norvirex.heroeseleven.util.showBottomSuccessBar
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.JsonObject
import com.orhanobut.logger.Logger

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Holds the pages in a fixed order: home 0, matches 1, wallet 2, profile 3. The indices used
     * in onNavigationItemSelected, redirectToDefaultPosition and initFragment all depend on this
     * order.
     */
    private var adapter: CommonPagerAdapter? = null

    /**
     * Bottom-bar item checked last. onPageSelected unchecks it before initFragment checks the item
     * for the new page.
     */
    var prevMenuItem: MenuItem? = null
    /**
     * Cached tab fragments. A non-null value means that tab's first data load has already been
     * triggered, so initFragment skips it. onActivityResult nulls the wallet field to force a
     * reload.
     */
    internal var myMatchesFragmentKt: MyMatchesFragmentKt? = null
    internal var myWalletFragmentKt: MyWalletFragmentKt? = null
    internal var myProfileFragmentKt: MyProfileFragmentKt? = null

    /**
     * Header views taken from the drawer's header layout in initNavigationBar. They are filled
     * with either the guest texts or the current user's photo, name and mobile.
     */
    internal var imgUser: CircleImageView? = null
    internal var rltHeader: LinearLayout? = null
    internal var tvUsername: TextView? = null
    internal var tvMobile: TextView? = null
    /**
     * Set to true just before the app-version request is sent, and back to false when its callback
     * runs, whatever the outcome.
     */
    private var isUpdateAppVersion: Boolean = false
    /**
     * Filled from the "positionName" extra in setUpViewPager. Only "MY_WALLET" changes the
     * starting page.
     */
    private var defaultPositionName: String = ""
    /**
     * These three values come from launch extras in initNavigationBar and keep their defaults when
     * the extra is absent. checkWhatsNew uses them to decide on the sign-up bonus dialog, and
     * openWhatsNewActivity reads newUser.
     */
    private var newUser: Boolean = false
    private var isSignupBonusEnable: Int? = 0
    private var signupBonusAmount: Int? = 0
    /**
     * Request code passed when WhatsNewActivity is started for a result.
     */
    private val RQ_WHATS_NEW = 99

    /**
     * The order matters: initNavigationBar must run before checkWhatsNew, because it sets newUser
     * and the bonus fields that checkWhatsNew reads. setUpViewPager must run after
     * initNavigationBar, because its page listener works with the bottom bar.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkNotificationIntent()
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        initNavigationBar()
        bindWidgetEventHandler()
        setUpViewPager()
        checkWhatsNew()
    }

    /**
     * Reads the "type" and "match_id" extras and passes them to Utils.startNotificationActivity.
     * If that returns an intent, it is started on top of this screen. Any exception is printed and
     * swallowed, so bad extras cannot stop onCreate.
     */
    private fun checkNotificationIntent() {
        try {
            Logger.d("getIntent().getExtras() onCreate -----")

            if (intent.extras != null) {
                Logger.d("getIntent().getExtras() " + intent.extras)

                val extras = intent.extras!!
                val matchId = extras.getString("match_id")
                //open the screen for this notification, if any
                val pushIntent = Utils.startNotificationActivity(
                    this,
                    extras.getString("type"),
                    matchId,
                    true,
                    true
                )
                // Clears shown notifications whenever the launch intent carries extras, whether or
                // not a target screen was found.
                Utils.removeNotifications(this)
                if (pushIntent != null) {
                    startActivity(pushIntent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun setUpViewPager() {
        // The extra is read only when present; otherwise defaultPositionName stays empty and the
        // delayed step below selects page 0.
        if (intent != null && intent.hasExtra("positionName")) {
            defaultPositionName = intent.extras?.getString("positionName", "").toString()
        }
        // Pages are added one by one, and the order of these calls fixes the indices used by the
        // navigation handlers.
        adapter = CommonPagerAdapter(supportFragmentManager)
        adapter?.apply {
            addFragment(HomeFragmentKt(), getString(R.string.home))
        }

        adapter?.apply {
            addFragment(MyMatchesFragmentKt(), getString(R.string.my_matches))
        }

        adapter?.apply {
            addFragment(MyWalletFragmentKt(), getString(R.string.my_teams_count))
        }

        adapter?.apply {
            addFragment(MyProfileFragmentKt(), getString(R.string.my_teams_count))
        }



        // Sets the offscreen limit to the page count (four), so the ViewPager keeps every page
        // alive. getFragment then keeps returning the same instances that the cached fields point
        // to.
        findViewById<CustomViewPager>(R.id.viewPager).offscreenPageLimit = adapter!!.count
        findViewById<CustomViewPager>(R.id.viewPager).adapter = adapter

        findViewById<CustomViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            // On the first selection prevMenuItem is still null, so bottom item 0 is unchecked
            // instead. initFragment then checks the item for the new position.
            override fun onPageSelected(position: Int) {

                if (prevMenuItem != null) {
                    prevMenuItem?.isChecked = false
                } else {
                    val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigation)
                    val menuItem = bottomNavigationView.menu.getItem(0)
                    menuItem.isChecked = false
                }

                initFragment(position)

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        // Chooses the starting page 500 ms after setup. A blank name selects home; any other name
        // goes through redirectToDefaultPosition.
        Handler().postDelayed(Runnable {
            if (defaultPositionName.isNullOrBlank()) {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
            } else {
                redirectToDefaultPosition()
            }
        }, 500)
        findViewById<CustomViewPager>(R.id.viewPager).setPagingEnabled(false)
    }


    /**
     * Maps the name to a page index. Only "MY_WALLET" (index 2) is handled; any other non-blank
     * name leaves the pager where it is.
     */
    private fun redirectToDefaultPosition() {
        when (defaultPositionName) {
            "MY_WALLET" -> {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 2
            }
        }
    }

    /**
     * Checks the bottom-bar item at the same index as the page, so the position must be within the
     * menu's item count. Home has no branch here. Each other tab's loader runs once: for example,
     * opening the wallet twice calls getWalletInfo once, until onActivityResult resets
     * myWalletFragmentKt.
     */
    private fun initFragment(position: Int) {
        val fragment = adapter?.getFragment(position)
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigation)
        val menuItem = bottomNavigationView.menu.getItem(position)
        menuItem.isChecked = true
        prevMenuItem = findViewById<BottomNavigationView>(R.id.bottomNavigation).menu.getItem(position)

        if (fragment is MyMatchesFragmentKt) {
            if (myMatchesFragmentKt == null) {
                // The matches tab is loaded with argument 0 the first time it is shown.
                myMatchesFragmentKt = adapter!!.getFragment(position) as MyMatchesFragmentKt?
                myMatchesFragmentKt?.initFragment(0)
            }

        } else if (fragment is MyWalletFragmentKt) {
            if (myWalletFragmentKt == null) {
                myWalletFragmentKt = adapter!!.getFragment(position) as MyWalletFragmentKt?
                myWalletFragmentKt?.getWalletInfo()
            }

        } else if (fragment is MyProfileFragmentKt) {
            if (myProfileFragmentKt == null) {
                myProfileFragmentKt = adapter!!.getFragment(position) as MyProfileFragmentKt?
                myProfileFragmentKt?.getUserProfile()
            }

        }
    }

    /**
     * Each extra is read only when present. Otherwise newUser stays false and both bonus fields
     * stay 0, which keeps the bonus dialog from showing.
     */
    private fun initNavigationBar() {
        if (intent.hasExtra("new_user")) {
            newUser = intent.getBooleanExtra("new_user", false)
        }
        if (intent.hasExtra("is_sign_up_bonus")) {
            isSignupBonusEnable = intent.getIntExtra("is_sign_up_bonus", 0)
        }
        if (intent.hasExtra("sign_up_bonus_amount")) {
            signupBonusAmount = intent.getIntExtra("sign_up_bonus_amount", 0)
        }
        //init bottom menu and its selection event
        findViewById<BottomNavigationView>(R.id.bottomNavigation).setOnNavigationItemSelectedListener(this)

        // Links the drawer to the toolbar's navigation icon. syncState runs after the toggle is
        // added as a drawer listener, so the icon matches the drawer's current state.
        val toggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.drawerLayout), findViewById<Toolbar>(R.id.toolbar),
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )

        val header = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        // Pads the header down by the status bar height so its content starts below the status
        // bar.
        header.setPadding(0, Utils.getStatusBarHeight(this), 0, 0)

        // The toolbar icon opens the drawer when it is hidden and closes it when any part of it is
        // visible.
        toggle.setToolbarNavigationClickListener {
            if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerVisible(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
            } else {
                findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(GravityCompat.START)
            }
        }
        findViewById<DrawerLayout>(R.id.drawerLayout).addDrawerListener(toggle)
        toggle.syncState()

        //set navigation listener
        findViewById<NavigationView>(R.id.navigationView).setNavigationItemSelectedListener(this)

        //bind header view
        imgUser = header.findViewById<View>(R.id.imgVUser) as CircleImageView
        rltHeader = header.findViewById<View>(R.id.layHeader) as LinearLayout
        tvUsername = header.findViewById<View>(R.id.tvUname) as TextView
        tvMobile = header.findViewById<View>(R.id.tvUserPhone) as TextView
        // The current user is read once here to fill the header for signed-in users.
        val currentUser = NorviRex.getApp().currentUser
        // For signed-in users, tapping the header row opens CompleteProfileActivity with the
        // stored phone and country code, and with new_user set to false. Guests get no action from
        // this row.
        rltHeader?.setOnClickListener {
            if (!NorviRex.getApp().isGuestUser) {
                val i = Intent(this@MainActivity, CompleteProfileActivity::class.java)
                i.putExtra("phone_no", NorviRex.getApp().currentUser.mobile)
                i.putExtra("country_code", NorviRex.getApp().currentUser.countryCode)
                i.putExtra("new_user", false)
                startActivity(i)
                Utils.activityChangeAnimationSlide(this@MainActivity, true)
            }

        }

        // Guests see the welcome and sign-in texts. Tapping anywhere on the header starts
        // SignUpActivity and finishes this screen.
        if (NorviRex.getApp().isGuestUser) {
            tvUsername?.text = getString(R.string.welcome_guest)
            tvMobile?.text = getString(R.string.sign_in)

            header.setOnClickListener {
                val i = Intent(this@MainActivity, SignUpActivity::class.java)
                startActivity(i)
                finish()
                Utils.activityChangeAnimationSlide(this@MainActivity, true)
            }

        } else {
            // Loads the signed-in user's photo into the header's round image.
            Utils.setImageFromUrl(
                this,
                currentUser.photo,
                imgUser,
                false,
                false,
                -1,
                false,
                null,
                "s",
                "user/"
            )
            tvUsername?.text = currentUser.name
            tvMobile?.text = currentUser.mobile
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Returning true shows the inflated menu.
        return true
    }

    /**
     * handle click events
     * */
    private fun bindWidgetEventHandler() {
        // The trust icon opens the same page as the drawer's navWhyNorviRex item.
        findViewById<AppCompatImageView>(R.id.tvTrustIcon).setOnClickListener {
            Utils.openInAppBrowser(
                this,
                "https://play.example" + getString(R.string.why_norvirex11_url)
            )
        }
    }

    /**
     * Back closes an open drawer first and leaves the screen only when the drawer is closed.
     */
    override fun onBackPressed() {
        if (findViewById<DrawerLayout>(R.id.drawerLayout).isDrawerOpen(GravityCompat.START)) {
            findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Handles both the bottom bar and the drawer, since this activity is registered as the
     * listener for both. Tab items set the pager index; the page listener then updates the check
     * mark and loads data. The drawer is closed after every item, and returning true lets the
     * selection be shown.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_home -> {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 0
            }
            R.id.action_my_matches -> {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 1
            }

            R.id.action_my_wallet -> {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 2
            }

            R.id.action_profile -> {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 3
            }
            R.id.navTermsAndConditions -> {
                Utils.openInAppBrowser(
                    this,
                    "https://play.example" + getString(R.string.term_of_service_url)
                )
            }

            R.id.navWhyNorviRex -> {
                Utils.openInAppBrowser(
                    this,
                    "https://play.example" + getString(R.string.why_norvirex11_url)
                )
            }
            R.id.navPrivacyPolicy -> {
                Utils.openInAppBrowser(
                    this,
                    "https://main.example/privacypolicy?type=m"
                )
            }
            R.id.navContact -> {
                val i = Intent(this, ContactUsActivityKt::class.java)
                startActivity(i)
                Utils.activityChangeAnimationSlide(this, true)
            }
            R.id.navShareApp -> {
                Utils.startShare(
                    this, null,
                    "text/plain", getString(R.string.share_the_app),
                    getString(R.string.share_app_text), false, "", ""
                )
            }

            // Goes to the same page as the bottom bar's wallet item.
            R.id.navMyWallet -> {
                findViewById<CustomViewPager>(R.id.viewPager).currentItem = 2
            }
            R.id.navFaqs -> {
                Utils.openInAppBrowser(this, "https://play.example/faq")
            }
            // Logout runs only on the positive button; the negative button just dismisses the
            // dialog.
            R.id.navLogout -> {
                val logoutListener = DialogInterface.OnClickListener { dialog, which ->
                    when (which) {
                        DialogInterface.BUTTON_POSITIVE -> {
                            dialog.dismiss()
                            logoutUser()
                        }
                        DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                    }
                }
                Utils.showAlert(
                    this,
                    getString(R.string.logout_title),
                    getString(R.string.logout_msg),
                    getString(R.string.yes),
                    getString(R.string.no),
                    logoutListener,
                    true
                )
            }
            R.id.navPointSystem -> {
                Utils.openInAppBrowser(this, "https://play.example/points-system")
            }
        }

        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(GravityCompat.START)
        return true
    }


    /**
     * logout user
     */
   private fun logoutUser() {
        // The user reference is taken before the local user rows are deleted, and the rows are
        // removed in both branches below.
        val currentUser = NorviRex.getApp().currentUser
        NorviRex.getApp().database.deleteUserMaster(NorviRex.getApp().currentUser)
        NorviRex.getApp().database.deleteTableData(NorviRexContract.UserMaster.TABLE)
        // With no current user, preferences are cleared and sign-up starts in a fresh task with no
        // server call.
        if (currentUser == null) {
            PreferenceUtil.getInstance(
                this@MainActivity,
                AppConstants.APP_PREF
            ).clearAll()

            val i = Intent(this@MainActivity, SignUpActivity::class.java)
            i.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(i)
            finish()
        } else {
            // A progress dialog is shown while sign_out runs with the device id and the user's
            // access token.
            val dialog = Utils.showProgress(
                this@MainActivity,
                getString(R.string.logging_out), false
            )
            ApiCallManager.enqueue("sign_out",
                NorviRex.apiClient.signOut(
                    Utils.udid(
                        this@MainActivity
                    ),
                    currentUser.accessToken
                ),
                object : CallbackAdapter() {
                    override fun onApiResponse(
                        err: ErrorResponse?,
                        response: BaseResponse?
                    ) {
                        // Cleanup runs whether or not err is set, so the local logout goes ahead
                        // even when the server call fails.
                        Utils.hideProgress(dialog)
                        PreferenceUtil.getInstance(
                            this@MainActivity,
                            AppConstants.APP_PREF
                        )
                            .clearAll()
                        // Clears the stored profile image path kept in the separate camera
                        // preferences.
                        PreferenceUtil.getInstance(this@MainActivity, AppConstants.CAMERA_PREF)
                            .putString(AppConstants.KEY_PROFILE_IMAGE_PATH, "")
                        // Leaves an empty stored version. On the next start, checkWhatsNew sees ""
                        // not equal to the build version, so it calls updateAppVersion and takes
                        // the empty-version branch.
                        PreferenceUtil.getInstance(this@MainActivity, AppConstants.APP_PREF).putString("key_app_version", "")
                        PreferenceUtil.getInstance(this@MainActivity, AppConstants.APP_PREF)
                            .removePreference("sync_date_time")

                        NorviRex.getApp().logoutCurrentUser()
                        val i = Intent(this@MainActivity, SignUpActivity::class.java)
                        i.flags =
                            Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        // No finish call follows; the clear-task flag removes this activity.
                        startActivity(i)
                    }
                })

        }

    }

    /**
     * Applies the same notification routing as checkNotificationIntent to the intent delivered
     * here. getIntent() is not replaced, so later reads of intent still see the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Logger.d("getIntent().getExtras() onNewIntent----")
        try {
            if (intent.extras != null) {
                Logger.d("getIntent().getExtras() " + intent.extras)

                val extras = intent.extras!!
                val matchId = extras.getString("match_id")
                //open the screen for this notification, if any
                val pushIntent = Utils.startNotificationActivity(
                    this,
                    extras.getString("type"),
                    matchId,
                    true,
                    true
                )
                Utils.removeNotifications(this)
                if (pushIntent != null) {
                    startActivity(pushIntent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * update FCM token to server
     */
    fun updatePushToken() {
        var token:String? = null
        try {
            token = FirebaseInstanceId.getInstance().token
            Logger.d("token >> " + token!!)

            if (Utils.isEmptyString(token)) {
                return
            }
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Logger.d("getInstanceId failed" + task.exception)
                        return@OnCompleteListener
                    }
                    // The token sent is the one from the completed task, not the one read above.
                    token = task.result?.token
                    Logger.d("token >> $token")
                    val updateTokenRequest = UpdatePushToken(token)

                    ApiCallManager.enqueue(
                        "update_push_token",
                        NorviRex.apiClient.updatePushToken(
                            Utils.udid(this),
                            NorviRex.getApp().accessToken,
                            updateTokenRequest
                        ),
                        object : CallbackAdapter() {
                            override fun onApiResponse(
                                err: ErrorResponse?,
                                response: BaseResponse?
                            ) {
                                if (err != null) {
                                    Logger.e("update_push_token err $err")
                                    return
                                }
                                // The response data is logged only when it is a JsonObject.
                                val jsonObject: JsonObject? = response?.data as? JsonObject
                                if (jsonObject != null) {
                                    Logger.d("update_push_token succ $jsonObject")
                                }
                            }
                        }
                    )
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * check for app update and new features
     */
    private fun checkWhatsNew() {
        val appVersion = PreferenceUtil.getInstance(
            this,
            AppConstants.APP_PREF
        ).getString("key_app_version")
        Logger.e("appVersion>> $appVersion")
        Logger.e("BuildConfig.VERSION_NAME >> ${BuildConfig.VERSION_NAME}")


        // The push token is sent only for non-guests.
        if (!NorviRex.getApp().isGuestUser) {
            updatePushToken()
        }
        //if app version update then call api
        if (!appVersion.equals(BuildConfig.VERSION_NAME, ignoreCase = true)) {
            isUpdateAppVersion = true
            updateAppVersion()
        }

        //check what's new features exist OR not
        if (!Utils.isEmptyString( appVersion)) {
            var oldVersionDouble = 0.0
            var newversionDouble = 0.0
            try {
                // A version without a dot is parsed whole, so "5" gives 5.0.
                if (appVersion.contains(".")) {
                    val outerSplit =
                        appVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    oldVersionDouble = (outerSplit[0] + "." + outerSplit[1]).toDouble()
                } else {
                    oldVersionDouble =  appVersion.toDouble()
                }
                if (BuildConfig.VERSION_NAME.contains(".")) {
                    val outerSplit = BuildConfig.VERSION_NAME.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                        .toTypedArray()
                    newversionDouble = (outerSplit[0] + "." + outerSplit[1]).toDouble()
                } else {
                    newversionDouble = BuildConfig.VERSION_NAME.toDouble()
                }

                Logger.d(" last  " + oldVersionDouble)
                Logger.d(" NEW  " + newversionDouble)

            } catch (e: Exception) {
                e.printStackTrace()
                if (!NorviRex.getApp().isGuestUser) {
                    PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                        .putString("key_app_version", BuildConfig.VERSION_NAME)
                }
                openWhatsNewActivity()
            }

            // The version is stored only for non-guests. For guests nothing is saved, so later
            // starts take the empty-version branch again.
            if (oldVersionDouble == newversionDouble) {
                if (!NorviRex.getApp().isGuestUser) {
                    PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                        .putString("key_app_version", BuildConfig.VERSION_NAME)
                }
            } else {
                if (!NorviRex.getApp().isGuestUser) {
                    PreferenceUtil.getInstance(this, AppConstants.APP_PREF)
                        .putString("key_app_version", BuildConfig.VERSION_NAME)
                }
                openWhatsNewActivity()
            }


        } else {
            if (!NorviRex.getApp().isGuestUser) {
                PreferenceUtil.getInstance(this, AppConstants.APP_PREF).putString("key_app_version", BuildConfig.VERSION_NAME)
            }
            openWhatsNewActivity()
        }

        //show signup bonus alert
        if (newUser) {
            // The bonus dialog needs new_user set, is_sign_up_bonus equal to 1 and an amount above
            // 0. It appears 900 ms later, after the 500 ms page selection.
            if (isSignupBonusEnable == 1 && (signupBonusAmount ?: 0) > 0) {
                Handler().postDelayed(Runnable {
                    val alert =
                        SignUpBonusDialogKt.newInstance(
                            signupBonusAmount
                        )
                    if (alert != null) {
                        alert.show(supportFragmentManager, "fragment_alert")
                    }
                }, 900)
            }
        }
    }

    /**
     * open what's new activity
     */
    private fun openWhatsNewActivity() {
        // New users never get the what's-new screen. Every path above that calls this method is
        // silent for them.
        if (!newUser) {
            val i = Intent(this@MainActivity, WhatsNewActivity::class.java)
            i.putExtra("new_user", newUser)
            startActivityForResult(i, RQ_WHATS_NEW)
            Utils.activityChangeAnimationBottom(this@MainActivity, true)
        }
    }

    /**
     * Sends the build version name with the device id and access token. The response only resets
     * the flag and is logged.
     */
    private fun updateAppVersion() {
        ApiCallManager.enqueue("update-app-version",
            NorviRex.apiClient.updateAppVersion(
                Utils.udid(this), NorviRex.getApp().accessToken, Utils.udid(
                    this@MainActivity
                ), BuildConfig.VERSION_NAME
            ),
            object : CallbackAdapter() {
                override fun onApiResponse(
                    err: ErrorResponse?,
                    response: BaseResponse?
                ) {
                    isUpdateAppVersion = false
                    if (err != null) {
                        Logger.e("update-app-version err $err")
                        return
                    }
                    val jsonObject: JsonObject? = response?.data as? JsonObject

                    if (jsonObject != null) {
                        Logger.e("update-app-version succ $jsonObject")
                    }

                }
            })
    }

    /**
     * Handles only RESULT_OK for the wallet's add-cash and verify-account codes. It shows a
     * success bar, then clears the wallet cache and re-runs initFragment for the current page. The
     * wallet reloads at once if it is showing, otherwise the next time it is selected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MyWalletFragmentKt.REQUEST_ADD_CASH) {
                val msg = getString(R.string.add_cash_success_msg)
                showBottomSuccessBar(this, msg)
                myWalletFragmentKt = null
                initFragment(findViewById<CustomViewPager>(R.id.viewPager).currentItem)
            } else if (requestCode == MyWalletFragmentKt.REQUEST_VERIFY_ACCOUNT) {
                val msg = getString(R.string.account_verified_successfully)
                showBottomSuccessBar(this, msg)

                myWalletFragmentKt = null
                initFragment(findViewById<CustomViewPager>(R.id.viewPager).currentItem)
            }
        }
    }
}
