/*
 * Builders for the consent screen's widget tree. Each builder makes a widget from the skin and a
 * named style, adds it to its table and passes the new cell to init. The BaseScreen builder makes
 * the top table detached; from there on, calls inside an init land on the innermost table, so
 * nesting in the code mirrors nesting on screen.
 */
package com.melrifen.physics

import com.badlogic.gdx.scenes.scene2d.ui.Cell
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import ui.widgets.SkinHolder

/*
 * The small builder DSL the consent screen is written in. Each builder called on a table makes a
 * widget from the skin and style given, adds it to that table as the next cell of its current row,
 * runs init on the widget with that cell, and returns the widget.
 */

/** The skin the consent screen is built with: the one the loading screen installed. */
val defaultSkin: Skin
    get() = SkinHolder.skin

/**
 * A new table for a screen, not yet added anywhere, set up by init. Inside a table's init the
 * table builder below, which adds to that table, is the one called.
 */
fun BaseScreen.table(skin: Skin, init: Table.() -> Unit): Table = Table(skin).apply(init)

/** Adds a new table to this one. */
fun Table.table(skin: Skin, init: Table.(Cell<Table>) -> Unit): Table {
    // The table is added before init runs, so init can set up both the new table's contents and
    // its cell in the parent.
    val table = Table(skin)
    table.init(add(table))
    return table
}

/** Adds an image showing the drawable named drawable of this table's skin. */
fun Table.imageView(drawable: String): Image {
    // Takes no skin argument: the drawable is looked up in this table's own skin, so the table
    // must have been made with one.
    val image = Image(skin.getDrawable(drawable))
    add(image)
    return image
}

/** Adds a label in the skin's label style named style. */
fun Table.label(text: CharSequence, skin: Skin, style: String, init: Label.(Cell<Label>) -> Unit = {}): Label {
    // Builders without an init argument add the widget with its cell left as it is.
    val label = Label(text, skin, style)
    label.init(add(label))
    return label
}

/** Adds a link: text in the skin's text-button style named style. */
fun Table.link(text: String, skin: Skin, style: String, init: TextLink.(Cell<TextLink>) -> Unit = {}): TextLink {
    val link = TextLink(text, skin, style)
    link.init(add(link))
    return link
}

/**
 * Adds a button in the skin's image-text-button style named style: a check image, checked while
 * the button is, beside the text.
 */
fun Table.button(text: String, skin: Skin, style: String, init: ImageTextButton.(Cell<ImageTextButton>) -> Unit = {}): ImageTextButton {
    val button = ImageTextButton(text, skin, style)
    button.init(add(button))
    return button
}

/** The cell of the button's check image. */
val ImageTextButton.checkboxImageCell: Cell<*>
    get() = imageCell

/**
 * A text button drawn as a link. align places its text: wrapped lines are aligned the same way.
 */
class TextLink(text: String, skin: Skin, style: String) : TextButton(text, skin, style) {
    /**
     * Renamed on the JVM so the accessors do not clash with the getAlign that the button inherits
     * from Table.
     */
    @get:JvmName("getTextAlign")
    @set:JvmName("setTextAlign")
    var align: Int
        get() = label.labelAlign
        set(value) {
            label.setAlignment(value)
        }
}
