/*
 * Builds every level button and page dot once, in the constructor. The pages sit side by side in a
 * horizontal ScrollPane, each as wide as the stage. onShow refreshes the locked and checked states
 * and picks the page of the current level. onResize lays out and scrolls to that page, and
 * onRender snaps to the nearest page whenever no drag or fling is under way. The shared page field
 * links dot clicks, showing, resizing and snapping.
 */
package com.melrifen.physics.levels

import com.melrifen.physics.BaseScreen
import com.melrifen.physics.PhysicsGameScreen
import com.melrifen.physics.launcher.PhysicsGame
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.Input
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.utils.viewport.Viewport
import ui.widgets.SkinHolder

/**
 * One numbered button per level of the set, in pages that scroll sideways, with a dot per page
 * below them. Levels past the unlocked count are disabled and completed ones are checked. A
 * button starts its level; back returns to the screen this one was opened from.
 */
class LevelSelectScreen(private val game: PhysicsGameScreen) : BaseScreen() {

    /**
     * The stage handles the back keys; onResize makes it the input processor.
     */
    private val stage = LevelSelectStage(this, PhysicsGame.defaultViewport)
    private val levels: LevelSelect = game.level.levelSelect

    /**
     * Button i - 1 starts level i.
     */
    private val buttons = ArrayList<Button>()
    /**
     * One dot per page; the dot for the current page is drawn opaque.
     */
    private val dots = ArrayList<ImageButton>()
    /**
     * A single row holding one table per page.
     */
    private val pages = Table(SkinHolder.skin)
    private val scroll = ScrollPane(pages, SkinHolder.skin)

    /**
     * The page shown, or to be shown once the pages are laid out.
     */
    private var page = 0

    init {
        // The game starts at the level saved last, so the main menu's play button finds it loaded.
        game.level.loadLevel(reload = false)

        val root = Table(SkinHolder.skin)
        root.setFillParent(true)

        val header = Table(SkinHolder.skin)
        root.add(header).expandX().fillX().pad(16f)
        val back = ImageButton(SkinHolder.skin, "prev")
        header.add(back).size(120f)
        back.addListener(object : ClickListener() {
            override fun clicked(event: InputEvent, x: Float, y: Float) {
                goBack()
            }
        })
        val title = Label("LEVELS", SkinHolder.skin, "default")
        header.add(title).expandX()
        // An empty cell as wide as the back button keeps the title centred.
        header.add().size(120f)

        root.row().expand().fill()
        root.add(scroll)
        // Scrolling is allowed sideways only.
        scroll.setScrollingDisabled(false, true)
        // No overscroll, so the pane stops at the first and last page.
        scroll.setOverscroll(false, false)

        val dotsTable = Table(SkinHolder.skin)
        root.row()
        root.add(dotsTable).pad(16f)

        // Ceiling division: 33 levels give (33 + 15) / 16 = 3 pages.
        val pageCount = (levels.count + PER_PAGE - 1) / PER_PAGE
        for (page in 0 until pageCount) {
            val pageTable = Table(SkinHolder.skin)
            pageTable.defaults().size(BUTTON_SIZE).pad(12f)
            val first = page * PER_PAGE + 1
            // The last page may be short: for the third of 3 pages, first = 33 and last = min(33,
            // 48) = 33.
            val last = Math.min(levels.count, first + PER_PAGE - 1)
            for (number in first..last) {
                val button = Button(SkinHolder.skin, "button-levels")
                val label = Label(number.toString(), SkinHolder.skin, "default")
                label.setFontScale(0.6f)
                button.add(label)
                button.addListener(LevelClickListener(this, number))
                pageTable.add(button)
                // A new row starts after every fourth button, so a full page is 4 rows of 4.
                if ((number - first) % COLUMNS == COLUMNS - 1) pageTable.row()
                buttons.add(button)
            }
            // Pages align to the top, so a short last page does not centre vertically.
            pages.add(pageTable).top()

            val dot = ImageButton(SkinHolder.skin, "paged-scroll")
            dotsTable.add(dot).pad(8f)
            dot.addListener(object : ClickListener() {
                override fun clicked(event: InputEvent, x: Float, y: Float) {
                    // page here is the loop's own page index, and the field is set through
                    // this@LevelSelectScreen. The scroll offset is that index times one page
                    // width.
                    scroll.scrollX = page * scroll.width
                    this@LevelSelectScreen.page = page
                }
            })
            dots.add(dot)
        }

        stage.addActor(root)
    }

    /**
     * The nearest page to the scroll offset. Before layout the width is 0, and page 0 is used to
     * avoid dividing by zero.
     */
    private val currentPage: Int
        get() = if (scroll.width > 0f) Math.round(scroll.scrollX / scroll.width) else 0

    /**
     * Marks the levels as unlocked and completed now, and turns to the page of the level played
     * last.
     */
    override fun onShow() {
        for (i in buttons.indices) {
            val number = i + 1
            buttons[i].isDisabled = levels.isLocked(number)
            buttons[i].isChecked = levels.isCompleted(number)
        }
        // Example: level 20 of 33 gives (min(20, 33) − 1) / 16 = 1, the second page. A level
        // number of 0 is clamped to page 0.
        page = Math.max(Math.min(game.level.levelNumber, levels.count) - 1, 0) / PER_PAGE
    }

    override fun onRender(delta: Float) {
        // Once a drag or fling ends, the pane settles on the nearest page.
        if (!scroll.isPanning && !scroll.isFlinging && !scroll.isDragging) {
            page = currentPage
            val target = page * scroll.width
            // Written only when it differs, so a settled pane is not reset every frame.
            if (scroll.scrollX != target) scroll.scrollX = target
        }
        for (i in dots.indices) {
            // The current page's dot is fully opaque; the others are at 40%.
            dots[i].color.a = if (i == page) 1f else 0.4f
        }
        stage.act(delta)
        stage.draw()
    }

    override fun onResize(width: Int, height: Int) {
        // Layout must come first so scroll.width is known before the offset is computed from it.
        layoutPages()
        scroll.scrollX = page * scroll.width
        scroll.updateVisualScroll()
        // The stage takes input whenever the screen is resized.
        Gdx.input.inputProcessor = stage
    }

    /**
     * Each page is as wide as the stage, so that one shows at a time.
     */
    private fun layoutPages() {
        // Fixing each page cell to the stage width makes exactly one page fill the pane.
        for (cell in pages.cells) cell.width(stage.width)
        pages.invalidateHierarchy()
        // Laying out the root tables now gives the scroll pane its size in this call, not on the
        // next frame.
        stage.root.children.forEach { (it as? Table)?.layout() }
        scroll.layout()
    }

    /**
     * Starts the given level.
     */
    fun startLevel(number: Int) {
        // The chosen level is loaded and unpaused before the game screen is pushed, so it starts
        // running at once.
        game.level.loadLevel(number)
        game.isPaused = false
        pushScreen(game)
    }

    /**
     * Goes back to the main menu.
     */
    fun showHome() {
        goBack()
    }

    class LevelClickListener(private val screen: LevelSelectScreen, private val number: Int) : ClickListener() {
        override fun clicked(event: InputEvent, x: Float, y: Float) {
            // A disabled button still reports clicks to added listeners, so locked levels are
            // ignored here.
            if (!(event.listenerActor as Button).isDisabled) {
                screen.startLevel(number)
            }
        }
    }

    /**
     * Back, backspace and escape leave the screen.
     */
    class LevelSelectStage(private val screen: LevelSelectScreen, viewport: Viewport) : Stage(viewport) {
        override fun keyDown(keyCode: Int): Boolean {
            if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.BACKSPACE || keyCode == Input.Keys.ESCAPE) {
                // The same as the header's back button.
                screen.goBack()
                return true
            }
            return super.keyDown(keyCode)
        }
    }

    companion object {
        /**
         * Four columns of four rows make the PER_PAGE value of 16.
         */
        private const val COLUMNS = 4
        private const val PER_PAGE = 16
        private const val BUTTON_SIZE = 140f
    }
}
