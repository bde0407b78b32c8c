/*
 * Shows a list of ornament GalleryAssets as GalleryOrnamentCellView cells in a RecyclerView. Each
 * cell is drawn in one of three states, based on whether its id appears in the provider's meta
 * gallery and whether it equals selectedAssetId. updateAssets loads the list for one ornament type
 * along with the selected id. notifyAssetsInserted announces items appended to that list, and a
 * tap on a cell passes its asset id to assetSelectListener. Every method first offers its call to
 * PatchProxy through the shared 支Asm redirect and runs its own body only when the proxy does not
 * handle it.
 */
package com.beldanex.fans.uiwidget.dialog

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.alipay.instantrun.ChangeQuickRedirect
import com.alipay.instantrun.PatchProxy
import com.beldanex.fans.biz.tab3.DataProvider
import com.beldanex.fans.biz.tab3.GalleryAsset
import com.beldanex.fans.biz.tab3.GalleryAssetKind
import com.beldanex.fans.biz.tab3.GalleryOrnamentAssetCollection
import com.beldanex.fans.biz.tab3.GalleryOrnamentCellView
import com.beldanex.kui.DensityUtils
import com.beldanex.fans.foundation.logger.SpmTracker

class CellViewAdapter constructor(val assetProvider: DataProvider?) : RecyclerView.Adapter<CellViewAdapter.ViewHolder>() {
    /**
     * Receives the tapped cell's asset id; a cell stays unclickable for one second after each tap,
     * so rapid repeat taps on it do not reach this callback.
     */
    var assetSelectListener: ((String) -> Unit)? = null
    /**
     * Backs every adapter position; updateAssets replaces it wholesale, and callers can append to
     * it before calling notifyAssetsInserted.
     */
    var assets: ArrayList<GalleryAsset> = arrayListOf()
    /**
     * Compared against each asset id during binding; setting it notifies nothing, so visible cells
     * keep their old state until they are rebound.
     */
    var selectedAssetId: String = ""
        set(value) {
            // When a redirect is installed and the proxy reports support, the proxy's call
            // replaces this body, so the setter returns early and the field keeps its old value.
            if (支Asm != null) {
                val proxy = PatchProxy.proxy(
                        arrayOf(value),
                        this,
                        支Asm,
                        false,
                        "10452",
                        arrayOf(String::class.java),
                        Void.TYPE
                )
                if (proxy.isSupported) {
                    return
                }
            }
            field = value
        }

    class ViewHolder(val cellView: View) : RecyclerView.ViewHolder(cellView)

    override fun getItemCount(): Int {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf(),
                    this,
                    支Asm,
                    false,
                    "10455",
                    emptyArray<Class<*>>(),
                    Int::class.javaPrimitiveType
            )
            if (proxy.isSupported) {
                // A supported proxy supplies the count instead of assets.size.
                return proxy.result as Int
            }
        }
        return this.assets.size
    }

    companion object {
        // Hot-patch redirect, set by the instant-run patch framework
        @JvmField
        var 支Asm: ChangeQuickRedirect? = null

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf(holder, position),
                    this,
                    支Asm,
                    false,
                    "10454",
                    arrayOf(ViewHolder::class.java, Int::class.javaPrimitiveType),
                    Void.TYPE
            )
            if (proxy.isSupported) {
                return
            }
        }

        // Position indexes straight into assets, so assets must not shrink without the adapter
        // being notified.
        val asset = this.assets[position]
        // Cell size is 120 x 170 dp converted to pixels, while the 15 left margin is passed as raw
        // pixels.
        val layoutParams = LinearLayout.LayoutParams(DensityUtils.dp(120), DensityUtils.dp(170))
        layoutParams.setMargins(15, 0, 0, 0)
        val view = holder.itemView as GalleryOrnamentCellView

        view.layoutParams = layoutParams
        view.updateTitle(asset.title())

        // The asset matches when any meta-gallery entry has the same id; a null provider, gallery
        // or asset list leaves ownerAsset null and selects the third state.
        val ownerAsset = assetProvider?.metaGallery()?.assets()?.find { it.assetId() == asset.assetId() }
        if (ownerAsset != null) {
            // In the gallery but not selected: unselected, unhighlighted, with a gray size-14
            // label that ends in '>'; when selected, the cell is highlighted and the label drops
            // the '>'.
            if (ownerAsset.assetId() != selectedAssetId) {
                view.setSelection(false, "")
                view.setHighlight(false)
                view.setStatueView("使用中>", 14f, Color.GRAY)
            } else {
                view.setSelection(true, "")
                view.setHighlight(true)
                view.setStatueView("使用中", 14f, Color.GRAY)
            }
        } else {
            // Not in the gallery: plain cell with a size-16 label in #FCE2B9.
            view.setSelection(false, "")
            view.setHighlight(false)
            view.setStatueView("替换", 16f, Color.parseColor("#FCE2B9"))
        }
        view.hideNewTag()

        view.setThumbnailImageUrl(asset.thumbnailUrl())
        // A new listener is set on every bind, so a recycled view always reports the asset it
        // currently shows.
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (支Asm != null) {
                    val proxy = PatchProxy.proxy(
                            arrayOf(v),
                            this,
                            支Asm,
                            false,
                            "10458",
                            arrayOf(View::class.java),
                            Void.TYPE
                    )
                    if (proxy.isSupported) {
                        return
                    }
                }
                // Block repeated taps until the delayed re-enable below runs
                view.isClickable = false
                // The id is the one captured at bind time, and the listener runs before the event
                // is logged.
                assetSelectListener?.invoke(asset.assetId())
                val spmParams = mapOf("decoration_id" to asset.assetId())
                SpmTracker.click(v,"a2811.b57393.c344989.d402497",spmParams)
                // Re-enables clicks after 1000 ms; taps during that window are dropped because the
                // view is not clickable.
                view.postDelayed(object :Runnable{
                    override fun run() {
                        if (支Asm != null) {
                            val proxy = PatchProxy.proxy(
                                    arrayOf(),
                                    this,
                                    支Asm,
                                    false,
                                    "10459",
                                    emptyArray<Class<*>>(),
                                    Void.TYPE
                            )
                            if (proxy.isSupported) {
                                return
                            }
                        }
                        view.isClickable = true
                    }

                },1000)


            }

        })
        // Runs on every bind, so a cell that scrolls back into view records its decoration id
        // again.
        val spmParams = mapOf("decoration_id" to asset.assetId())
        SpmTracker.expose(view,"a2811.b57393.c344989.d402497",spmParams)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf(parent, viewType),
                    this,
                    支Asm,
                    false,
                    "10453",
                    arrayOf(ViewGroup::class.java, Int::class.javaPrimitiveType),
                    ViewHolder::class.java
            )
            if (proxy.isSupported) {
                return proxy.result as ViewHolder
            }
        }

        val context = parent.context
        // Cells are built in code from the parent's context; onBindViewHolder relies on itemView
        // being this type when it casts.
        val view = GalleryOrnamentCellView(context)
        return ViewHolder(view)
    }


    /**
     * inserted is the old list size, which is also the first new position; for example, growing
     * assets from 10 to 15 and passing 10 notifies 5 items starting at 10.
     */
    fun notifyAssetsInserted(inserted: Int) {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf(inserted),
                    this,
                    支Asm,
                    false,
                    "10456",
                    arrayOf(Int::class.javaPrimitiveType),
                    Void.TYPE
            )
            if (proxy.isSupported) {
                return
            }
        }

        notifyItemRangeInserted(inserted, this.assets.size - inserted)
    }

    fun updateAssets(ornamentType: String, selectAssetId: String) {
        if (支Asm != null) {
            val proxy = PatchProxy.proxy(
                    arrayOf(ornamentType, selectAssetId),
                    this,
                    支Asm,
                    false,
                    "10457",
                    arrayOf(String::class.java, String::class.java),
                    Void.TYPE
            )
            if (proxy.isSupported) {
                return
            }
        }

        // Requires a non-null assetProvider whose ORNAMENT collection is a
        // GalleryOrnamentAssetCollection, because otherwise the cast throws.
        val collection = assetProvider?.collection(GalleryAssetKind.ORNAMENT)
        val group = (collection as GalleryOrnamentAssetCollection).assetsByType()[ornamentType]
        // An unknown ornament type gives an empty list; neither change notifies the adapter, so
        // the caller must trigger a refresh.
        this.assets = group ?: arrayListOf()
        selectedAssetId = selectAssetId

    }


}
