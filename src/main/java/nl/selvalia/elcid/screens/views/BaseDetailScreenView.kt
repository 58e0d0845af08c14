/*
 * Builds a detail screen in code with Anko. A scrolling column holds a header image, with a hidden
 * YouTube icon centered on it and a dark shade across its top, followed by an empty header
 * container and a body text view. A hidden sticky button sits below the scroll area, and a
 * progress wheel and a toolbar container are layered over the content. Scroll changes go to
 * FadingToolbarHelper, and header height changes reach it through a posted update once layout is
 * done. The toolbar container takes its top padding from the status bar view's height, while the
 * status bar view itself stays hidden.
 */
package nl.selvalia.elcid.screens.views

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso

import nl.selvalia.elcid.R
import nl.selvalia.elcid.customviews.AspectRatioImageView
import nl.selvalia.elcid.customviews.ObservableScrollView
import nl.selvalia.elcid.customviews.ProgressWheel
import nl.selvalia.elcid.extensions.attrDimen
import nl.selvalia.elcid.extensions.fallback
import nl.selvalia.elcid.extensions.fitCenterCrop
import nl.selvalia.elcid.extensions.lparamsMargin
import nl.selvalia.elcid.extensions.progressWheel
import nl.selvalia.elcid.extensions.setLineSpacingMult
import nl.selvalia.elcid.utils.FadingToolbarHelper

import org.jetbrains.anko.UI
import org.jetbrains.anko.appcompat.v7.toolbar
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.themedButton
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

open class BaseDetailScreenView(context: Context) : BaseDrawerScreenView(context) {

    lateinit var youtubeButton: ImageView
    lateinit var headerContainer: LinearLayout
    lateinit var textView: TextView
    lateinit var stickyButton: Button
    lateinit var toolbarContainer: ViewGroup

    private lateinit var progressWheel: ProgressWheel
    private lateinit var headerImage: AspectRatioImageView
    private lateinit var scrollView: ObservableScrollView
    /**
     * Created lazily on first use, which is the listener registration in init once
     * toolbarContainer has been assigned. Any earlier access would throw, because toolbarContainer
     * is lateinit.
     */
    val toolbarHelper by lazy {
        FadingToolbarHelper(toolbarContainer, context.dip(176))
    }

    fun loadHeaderImageUrl(url: String) {
        // A blank URL such as "" or "   " is turned into null before loading, so no request is
        // built from an empty path.
        Picasso.get().load(url.let { if (it.isBlank()) null else url })
            .fallback(R.drawable.placeholder_image)
            .fitCenterCrop().into(headerImage)
    }

    /**
     * The wheel starts spinning before it is made visible, and hideLoader undoes both steps in
     * reverse order.
     */
    fun showLoader() {
        progressWheel.spin()
        progressWheel.visibility = View.VISIBLE
    }

    fun hideLoader() {
        progressWheel.stopSpinning()
        progressWheel.visibility = View.GONE
    }

    init {
        // Builds the whole tree and hands the resulting root view to the base class's setupView.
        super.setupView(context.UI {
            frameLayout {
                verticalLayout {
                    // Its layout params are a height of 0 with weight 1, so the scroll area takes
                    // whatever height the sticky button leaves free.
                    scrollView = ankoView({ ObservableScrollView(it) }, theme = 0) {
                        verticalLayout {
                            frameLayout {
                                headerImage = ankoView({ AspectRatioImageView(it) }, theme = 0) {
                                    aspectRatio = 1.44f
                                    backgroundResource = R.drawable.placeholder_image
                                }
                                .lparams(matchParent, wrapContent)

                                youtubeButton = imageView().apply {
                                    backgroundResource = R.drawable.ic_youtube_button
                                    // INVISIBLE rather than GONE keeps the icon's space in the
                                    // header, so showing it later does not shift other views.
                                    visibility = View.INVISIBLE
                                }.lparams(wrapContent, wrapContent) {
                                    gravity = Gravity.CENTER
                                }

                                view().apply {
                                    // Shade at the top of the header, fading from 30% black to transparent
                                    background = GradientDrawable(
                                        GradientDrawable.Orientation.TOP_BOTTOM,
                                        intArrayOf(
                                            Color.argb((255 * 0.3f).toInt(), 0, 0, 0),
                                            Color.argb(0, 0, 0, 0)
                                        )
                                    )
                                }.lparams(matchParent, ctx.dip(80)) {
                                    gravity = Gravity.TOP
                                }
                            }.lparams(matchParent, wrapContent)

                            // Left empty here and exposed publicly, so callers can add their own
                            // header views between the image and the text.
                            headerContainer = verticalLayout {

                            }.lparams(matchParent, wrapContent)

                            textView = textView {
                                horizontalPadding = ctx.dip(20)
                                textSize = 15f
                                textColorResource = R.color.textColor
                                setLineSpacingMult(1.3f)
                            }.lparams(matchParent, wrapContent) {
                                bottomMargin = ctx.dip(20)
                            }

                        }.lparamsMargin(matchParent)
                    }
                    .lparams(matchParent, 0, 1f)

                    // Placed outside the scroll view so it stays fixed at the bottom. It starts
                    // GONE, and the scroll area fills its space until it is shown.
                    stickyButton = themedButton(R.style.LargeButton) {
                        visibility = View.GONE
                    }.lparams(matchParent, wrapContent) {
                        gravity = Gravity.CENTER_HORIZONTAL
                        horizontalMargin = ctx.dip(20)
                        topMargin = ctx.dip(5)
                        bottomMargin = ctx.dip(20)
                        clipToPadding = false
                    }

                }.lparams(matchParent, matchParent)

                // Added after the column in the same frame layout, so it is drawn on top of the
                // content.
                progressWheel = progressWheel {
                    visibility = View.GONE
                }

                // Added last so it overlays both the scroll content and the progress wheel. Its
                // top padding is set in updateStatusBarView.
                toolbarContainer = frameLayout {

                    toolbar {
                        id = R.id.toolbar
                        backgroundResource = R.drawable.background_gradient
                        setTitleTextColor(Color.WHITE)
                        setBackgroundColor(Color.TRANSPARENT)
                    }.lparamsMargin(matchParent, context.attrDimen(R.attr.actionBarSize))
                }.lparams(matchParent, wrapContent)

            }.lparamsMargin(matchParent, matchParent)
        }.view)

        // Hidden because the toolbar container pads itself by the status bar height instead.
        statusBarView.visibility = View.GONE
        scrollView.setOnScrollChangedListener(toolbarHelper)
        // Reacts only when the height changes. For example, a move from top 0 and bottom 400 to
        // top 10 and bottom 410 keeps a height of 400, so nothing is sent to the helper.
        headerImage.addOnLayoutChangeListener { _, _, top, _, bottom, _, oldTop, _, oldBottom ->
            if (top - bottom != oldTop - oldBottom) {
                // Posting defers the update until the current layout pass has finished, so
                // headerImage.height and scrollView.scrollY hold their new values.
                handler.post {
                    toolbarHelper.updateHeaderHeight(headerImage.height, scrollView.scrollY)
                }
            }
        }
    }

    override fun updateStatusBarView(windowInsets: WindowInsets?) {
        super.updateStatusBarView(windowInsets)
        // Runs after the base method, so it reads the status bar view's height as the base method
        // left it.
        toolbarContainer.topPadding = statusBarView.layoutParams.height
    }

}
