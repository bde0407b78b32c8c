/*
 * The 3D gallery space's 2D overlay over the engine view (FansEngineFragment's main_layout_fun): the
 * top bar with close, the owner's info, heat and orientation; the entry column (daily settle, ID
 * card, bulletins, the map/board/notice/share menus) and the bulletin strip; the pedestal panel
 * shown near a showcase (look at its collectible, use a heat-up card); the decorate/display tools
 * and the like button; and, in modify (2) and preview (3) modes, cancel and save. Each button has
 * its own click listener; the menu types reach the fragment through menuClickListener, and a mode
 * change is echoed through the mode listener. Like, share, heat-up card and follow call the
 * gallery room's RPCs.
 */
package com.beldanex.fans.biz.tab3

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.beldanex.fans.R
import com.beldanex.fans.basic.util.LikeResult
import com.beldanex.fans.basic.util.ScreenUtils
import com.beldanex.fans.basic.util.ViewUtils
import com.beldanex.fans.foundation.exception.BusinessLogicException
import com.beldanex.fans.foundation.exception.NetworkUnavailableException
import com.beldanex.fans.pagerouter.PageRouteManager
import com.beldanex.fans.uiwidget.dialog.FansConfirmDialog
import com.beldanex.fans.uiwidget.dialog.FansDialog
import com.beldanex.fans.util.ServiceLocator
import com.beldanex.fans.util.ToastUtil2
import com.beldanex.kui.LoadingDialog
import com.beldanex.kui.MenuBar
import com.beldanex.kui.Sheet
import com.beldanex.fans.framework.NativeResult
import com.pelrilia.antchain.mymobileprod.common.service.facade.result.MobileBaseResult
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.GalleryRoomService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.UserRelationService
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.relation.MobileFollowRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileGalleryRoomShareRequest
import com.pelrilia.antchain.mymobileprod.common.service.facade.scope.social.request.room.MobileThumbGalleryRequest
import databinding.GalleryMainCoverBinding
import errorhandling.ErrorConverter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryMainCoverLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    val binding: GalleryMainCoverBinding by lazy(BindingInitializer(this))

    /** Gets the type of each tap ("mnDecorate", "btnLike", "btnSaveDecorate", ...). */
    @set:JvmName("assignMenuClickListener")
    var menuClickListener: (String) -> Unit = LamClickLambda

    private var onModeChangeListener: (Int) -> Unit = OnModeChangeLambda

    /** Taps on both menu bars; the engine's "Share" goes through it as well. */
    val menuBarItemClick: MenuBar.OnMenuClickListener = MenuItemClickListener(this)

    var gallery: MetaGallery? = null
        private set

    var bulletinView: BulletinView? = null
    var hotDupingStateText: TextView? = null
    var lastShareStartTime = 0L
    var unUsedHeatUpCard = 0

    /** Index of the showcase the player stands at, -1 when at none. */
    var showCaseIndex = -1
    private var sheetClosing = false
    private var decorateSheet: Sheet? = null
    private var popupContainer: FrameLayout? = null

    /**
     * 0 normal, 2 modify, 3 preview. Modify and preview show only cancel and save; the listener
     * hears each change.
     */
    var mode: Int = 0
        set(value) {
            val changed = field != value
            field = value
            applyMode()
            if (changed) {
                onModeChangeListener(value)
            }
        }

    val isOwner: Boolean
        get() = gallery?.metaData?.isOwn == true

    val isLandscape: Boolean
        get() = ScreenUtils.isLandscape(context)

    val hostActivity: FragmentActivity?
        get() = ViewUtils.getActivity(this) as? FragmentActivity

    init {
        View.inflate(context, R.layout.gallery_main_cover, this)
        hotDupingStateText = binding.hotDupingState
        binding.btnClose.setOnClickListener(CloseClickListener(binding.btnClose, this))
        binding.btnOrientation.setOnClickListener(OrientationClickListener(binding.btnOrientation, this))
        binding.settleRoute.setOnClickListener(RouteClickListener(binding.settleRoute, this))
        binding.idCard.setOnClickListener(IdCardClickListener(binding.idCard, this))
        binding.bulletinEntry.setOnClickListener(ShowBulletinsClickListener(binding.bulletinEntry, this))
        binding.likeButton.setOnClickListener(LikeClickListener(binding.likeButton, this))
        binding.btnLookCollection.setOnClickListener(PedestalLookClickListener(binding.btnLookCollection, this))
        binding.btnHeatUp.setOnClickListener(PedestalHeatUpClickListener(binding.btnHeatUp, this))
        binding.btnCancelDecorate.setOnClickListener(ModifyCancelClickListener(binding.btnCancelDecorate, this))
        binding.btnSaveDecorate.setOnClickListener(ModifySaveClickListener(binding.btnSaveDecorate, this))
        binding.tipsView.closeListener = OnClickListener { dismissTipsView() }
        binding.entryMenuBar.onMenuClickListener = menuBarItemClick
        binding.entryMenuBar.setList(listOf(menu("mnMap", R.string.gallery_space_menu_map),
            menu("mnBoard", R.string.gallery_space_menu_board), menu("mnNotice", R.string.gallery_space_menu_notice),
            menu("mnShare", R.string.gallery_space_menu_share)))
        binding.toolMenuBar.onMenuClickListener = menuBarItemClick
        binding.toolMenuBar.setList(listOf(menu("mnDecorate", R.string.gallery_space_menu_decorate),
            menu("mnDisplay", R.string.gallery_space_menu_display)))
        applyMode()
    }

    private fun menu(id: String, title: Int) =
        MenuBar.Menu(id, R.layout.view_menu_item_gallery_right, R.drawable.ic_space_cover_button).apply {
            this.title = context.getString(title)
        }

    fun setMenuClickListener(listener: (String) -> Unit) {
        menuClickListener = listener
    }

    fun setOnModeChangeListener(listener: (Int) -> Unit) {
        onModeChangeListener = listener
    }

    /** Where the bulletin strip floats (the fragment's top container). */
    fun setPopupContainer(container: FrameLayout) {
        popupContainer = container
    }

    /** The decoration sheet the fragment made; the pedestal panel stays away while it shows. */
    fun setDecorateSheet(sheet: Sheet) {
        decorateSheet = sheet
    }

    fun setSheetClosing(closing: Boolean) {
        sheetClosing = closing
    }

    fun isSheetClosing(): Boolean = sheetClosing

    private fun applyMode() {
        val editing = mode == 2 || mode == 3
        binding.normalGroup.visibility = if (editing) GONE else VISIBLE
        binding.modifyGroup.visibility = if (editing) VISIBLE else GONE
        bulletinView?.visibility = if (editing) GONE else VISIBLE
    }

    /** Shows the loaded gallery: likes, heat, owner, the owner's tools and the bulletins. */
    fun setData(gallery: MetaGallery) {
        this.gallery = gallery
        val detail = gallery.metaData
        unUsedHeatUpCard = gallery.heatUpCardCount
        binding.likeButton.isLiked = detail?.isThumbUp == true
        binding.likeButton.numberOfLikes = detail?.thumbNumStr.orEmpty()
        detail?.galleryRoomModel?.let { binding.heatView.setHeatContent(it.heatScoreStr.orEmpty(), it.heatScore ?: 0) }
        gallery.getOwner()?.let { owner ->
            binding.userView.nickname = owner.nickname
            binding.userView.level = owner.level
            binding.userView.setAvatar(owner.avatarUrl, owner.avatarType == "nft")
            if (!isOwner) {
                binding.userView.followView.isFollow = owner.isFollowed
            }
        }
        binding.toolMenuBar.visibility = if (isOwner) VISIBLE else GONE
        binding.settleRoute.visibility = if (isOwner) VISIBLE else GONE
        binding.idCard.visibility = if (gallery.isIDCardShow) VISIBLE else GONE
        // An owner whose showcases are all empty is pointed at the display menu.
        if (isOwner && gallery.getCardItems().all { it.getCollectible() == null }) {
            binding.tipsView.tips = context.getString(R.string.gallery_space_display_tip)
            binding.tipsView.visibility = VISIBLE
        }
        val messages = detail?.eventModel?.takeIf { it.showEvent == true }?.eventList.orEmpty()
            .mapNotNull { it.scrollingText?.takeIf { text -> text.isNotEmpty() } }
        binding.bulletinEntry.visibility = if (messages.isEmpty()) GONE else VISIBLE
        if (messages.isNotEmpty() && bulletinView == null) {
            // Shown transparent; the first messages fade it in.
            bulletinView = BulletinView(context).also {
                it.alpha = 0f
                it.bulletinListener = BulletinViewCallback(messages, this)
                (popupContainer ?: binding.bulletinContainer).addView(it)
                it.start()
            }
            applyMode()
        }
    }

    fun dismissTipsView() {
        binding.tipsView.visibility = GONE
    }

    /** The fragment saves its state: the bulletins stop polling. */
    fun onContainerSaveInstanceState() {
        bulletinView?.stop()
    }

    fun findHeatUpCard(index: Int): GalleryCardItem? = gallery?.getCardItems()?.firstOrNull { it.index == index }

    /** The player came to a showcase: its panel shows; the owner may heat a filled one up. */
    fun nearPedestal(pedestalId: String?) {
        val card = gallery?.getCardItems()?.firstOrNull { it.cardId == pedestalId } ?: return
        showCaseIndex = card.index
        if (decorateSheet?.isShowing != true) {
            showPedestal(card)
        }
    }

    fun leavePedestal() {
        showCaseIndex = -1
        binding.pedestalPanel.visibility = GONE
    }

    private fun showPedestal(card: GalleryCardItem) {
        binding.pedestalPanel.visibility = VISIBLE
        binding.btnHeatUp.visibility = if (isOwner && card.getCollectible() != null) VISIBLE else GONE
        hotDupingStateText?.text = card.displayText()
        hotDupingStateText?.visibility = if (card.displayText().isEmpty()) GONE else VISIBLE
    }

    /** The collectibles were arranged: the tip goes and the current showcase's panel is renewed. */
    fun displayFinished() {
        dismissTipsView()
        findHeatUpCard(showCaseIndex)?.let { showPedestal(it) }
    }

    /** Likes the gallery; the result (count, reward card) or the error is shown. */
    fun onLikeClicked() {
        val roomId = gallery?.roomId ?: return
        val activity = hostActivity ?: return
        activity.lifecycleScope.launch {
            try {
                val result = withContext(Dispatchers.IO) { thumb(roomId) }
                showLikeResult(this@GalleryMainCoverLayout, result)
            } catch (e: NetworkUnavailableException) {
                handleLikeNetworkError(e, this@GalleryMainCoverLayout)
            } catch (e: Exception) {
                handleLikeError(e, this@GalleryMainCoverLayout)
            }
        }
    }

    /** A reward card comes with its title, tip and reputation; without one the tip is the message. */
    private fun thumb(roomId: String): Pair<LikeResult<Boolean, String, String, String>, String> {
        val result = roomCall("thumbGalleryRoom") {
            thumbGalleryRoom(MobileThumbGalleryRequest().apply { this.roomId = roomId })
        }
        val card = !result.plusCardStr.isNullOrEmpty()
        return Pair(LikeResult(card, (if (card) result.plusCardStr else result.plusCardTipsStr).orEmpty(),
            result.plusCardTipsStr.orEmpty(), result.reputationStr.orEmpty()), result.thumbNumStr.orEmpty())
    }

    /** Fetches the share card of the room and its link, then shares them. */
    fun onShareClicked() {
        val roomId = gallery?.roomId ?: return
        val activity = hostActivity ?: return
        val progress = Ref.ObjectRef<LoadingDialog?>()
        val netWorkError = Ref.ObjectRef<String?>()
        val img = Ref.ObjectRef<String?>()
        val shareLink = Ref.ObjectRef<String?>()
        val title = Ref.ObjectRef<String?>()
        val subTitle = Ref.ObjectRef<String?>()
        progress.element = LoadingDialog(activity).apply { show() }
        activity.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val result = roomCall("shareGalleryRoom") {
                        shareGalleryRoom(MobileGalleryRoomShareRequest().apply { this.roomId = roomId })
                    }
                    img.element = result.imgUrl
                    title.element = result.title
                    subTitle.element = result.subTitle
                    shareLink.element = PageRouteManager.getShortUrl(SHARE_DOWNLOAD_URL +
                        Uri.encode("beldanex://page" + PageRouteManager.URL_PATH_SPACE + "?galleryId=" + roomId))
                } catch (e: NetworkUnavailableException) {
                    netWorkError.element = e.message ?: context.getString(R.string.gallery_space_network_error)
                } catch (e: Exception) {
                    // No image or link: the share ends with the busy toast.
                }
            }
            shareGallery(progress, netWorkError, img, shareLink, title, subTitle, roomId)
        }
    }

    /** Asks before using one of the owner's heat-up cards on the current showcase. */
    fun showUseDupingCardDialog() {
        val activity = hostActivity ?: return
        val card = findHeatUpCard(showCaseIndex) ?: return
        if (unUsedHeatUpCard <= 0) {
            ToastUtil2.showToast(context.getString(R.string.gallery_space_no_duping_card))
            return
        }
        val dialog = FansDialog.FansDialogBuilder<FansConfirmDialog>(FansConfirmDialog::class.java, activity)
            .setPageName("useDupingCard").setTag("useDupingCard").build()
        dialog.setDesStr(context.getString(R.string.gallery_space_use_duping_card, unUsedHeatUpCard))
            .setCancelClick { dialog.dismiss() }
            .setConfirmClick {
                dialog.dismiss()
                activity.lifecycleScope.launch(Dispatchers.IO) { loadDupingCard(this@GalleryMainCoverLayout, card) }
            }
            .show()
    }

    /** The engine's "Follow": the visitor follows the gallery's owner. */
    fun followPlayer(fragment: FansEngineFragment) {
        val owner = gallery?.getOwner() ?: return
        fragment.lifecycleScope.launch {
            try {
                withContext(Dispatchers.IO) {
                    val request = MobileFollowRequest().apply {
                        targetUid = owner.uid
                        followSource = "GALLERY_ROOM"
                    }
                    checked("follow") { ServiceLocator.get(UserRelationService::class.java).follow(request) }
                }
                owner.isFollowed = true
                binding.userView.followView.isFollow = true
            } catch (e: NetworkUnavailableException) {
                ToastUtil2.showNetworkError(e.message)
            } catch (e: Exception) {
                ToastUtil2.showError(e.message)
            }
        }
    }

    private fun <R : MobileBaseResult> roomCall(operation: String, call: GalleryRoomService.() -> R?): R =
        checked(operation) { ServiceLocator.get(GalleryRoomService::class.java).call() }

    /** Runs an RPC; a failed request or a status other than 10000 throws. */
    private fun <R : MobileBaseResult> checked(operation: String, call: () -> R?): R {
        val result = try {
            call()
        } catch (e: Exception) {
            throw ErrorConverter.convert("tab3", operation, e)
        }
        if (result == null || result.bizStatusCode != NativeResult.BIZ_STATUS_CODE_SUCCESS) {
            throw BusinessLogicException(result?.bizStatusCode ?: -1, result?.bizStatusMessage)
        }
        return result
    }

    companion object {
        /** The app's download page, which opens the link in fansurl once the app is installed. */
        private const val SHARE_DOWNLOAD_URL = "https://m.fansapp.example/download.html?fansurl="
    }
}
