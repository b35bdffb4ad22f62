/*
 * Gathers small helpers for a libGDX scene2d game: building and chaining actions, styling labels,
 * fonts, sprites and skin drawables, reflection wrappers that report failures as
 * ReflectionException, and a few index, character and resource utilities. Most helpers are
 * top-level extension functions that change the receiver and return it, so calls can be chained.
 * The ActionUtils object at the end forwards to them under other names. The drawable and sprite
 * helpers that take no Skin argument read the skin returned by SkinHolder.current() at call time,
 * so that skin must be in place before they run.
 */
package app.timeline

import com.melrifen.physics.LabelCountAction
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.graphics.g2d.Sprite
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.math.Interpolation
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Skin
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.reflect.ReflectionException
import ui.widgets.SkinHolder
import java.io.Closeable
import java.net.URLEncoder
import kotlin.jvm.javaObjectType
import kotlin.reflect.KClass

fun labelCountAction(start: Int, end: Int, duration: Float, interpolation: Interpolation, mask: Int): LabelCountAction {
    // The default interpolation is always used in place of the argument.
    val interpolation = Interpolation.linear;
    // Actions.action takes the instance from libGDX's pool for LabelCountAction, so start, end,
    // duration and interpolation are assigned explicitly rather than relying on constructor
    // defaults.
    val action = Actions.action(LabelCountAction::class.java);
    action.start = start;
    action.end = end;
    action.duration = duration;
    action.interpolation = interpolation;
    return action;
}


fun openEmail(email: String, subject: String, body: String) {
    // Every exception thrown by the encoding or by openURI is caught and ignored, and the result
    // of openURI is not read, so the caller cannot tell whether a mail client opened.
    try {
        // URLEncoder uses form encoding, where a space becomes a plus sign, while mailto expects
        // %20. A literal plus in the text is already encoded as %2B, so only spaces are changed:
        // "Hi there+1" becomes "Hi%20there%2B1".
        val encodedSubject = URLEncoder.encode(subject, "UTF-8").replace("+", "%20")
        val encodedBody = URLEncoder.encode(body, "UTF-8").replace("+", "%20")
        // The address is inserted as given, without encoding.
        val uri = "mailto:$email?subject=$encodedSubject&body=$encodedBody"

        Gdx.net.openURI(uri)
    } catch (ex: Exception) {}
}


public fun Label.fontScale(fontScale: Float): Label {
    // One factor is applied to both axes, so the text keeps its proportions.
    this.setFontScale(fontScale, fontScale)
    return this
}

public fun Label.scaleToThird (mask: Int): Label {
    this.setFontScale(0.33333334f, 0.33333334f); return this
}

public fun Label.withColor(newColor: Color): Label {
    this.setColor(newColor)
    return this
}

public fun Label.centerText(mask: Int): Label {
    // The first argument places the text block inside the label and the second aligns each line
    // within that block, so multi-line text is centered both ways.
    this.setAlignment(Align.center, Align.center); return this
}

public fun Group.childAt(index: Int): Actor {
    // Reads the group's child array directly, so an index outside 0 until children.size throws
    // rather than returning null.
    return this.children[index]
}

public fun Skin.addTintedDrawable(name: String, parent: String, color: Color) {
    // Registering under the Drawable type lets later getDrawable(name) calls on this skin return
    // the tinted copy, while the parent drawable stays as it was.
    this.add(name, newDrawable(parent, color), Drawable::class.java)
}

public fun drawable(name: String): Drawable {
    // Each call asks SkinHolder.current() afresh, so the lookup follows whichever skin is current
    // at that moment.
    return SkinHolder.current().getDrawable(name)
}

public fun drawable(name: String, color: Color): Drawable {
    return SkinHolder.current().newDrawable(name, color)
}

fun spriteOf(name: String): Sprite {
    return SkinHolder.current().getSprite(name)
}

fun sizedSprite(
    name: String,
    width: Float,
    height: Float = width,
    color: Color = Color.WHITE
): Sprite {
    val result = spriteOf(name)
    result.setSize(width, height)
    // Called after setSize so the origin sits at the middle of the new size, and rotation and
    // scaling pivot around the sprite's center.
    result.setOriginCenter()
    result.color = color
    return result
}

fun colorFromLong(rgba: Long): Color {
    // toInt keeps only the low 32 bits, which Color reads as RGBA8888: 0xFF0000FFL gives opaque
    // red, and any bits above bit 31 are dropped.
    return Color (rgba.toInt())
}

fun Drawable.tinted(color: Color): Drawable {
    // Only these two drawable kinds are tinted, each into a new drawable; any other Drawable is
    // returned unchanged and untinted.
    return (this as? TextureRegionDrawable)?.tint(color)
        ?: (this as? NinePatchDrawable)?.tint(color)
        ?: this
}

fun BitmapFont.widenGlyphs(mask: Int): BitmapFont {
    // glyphs is an array of pages, and both a page and a slot within a page can be null, so both
    // levels are skipped when empty.
    val glyphPages = this.data.glyphs
    for (page in glyphPages) {
        if (page == null) continue
        for (glyph in page) {
            if (glyph == null) continue
            // Changes the glyph in place, so every later layout with this font spaces characters
            // further apart, and calling the function twice adds 6.
            glyph.xadvance += 3
        }
    }
    return this
}

// The color argument is not used; the patch is always tinted white.
fun Skin.shiftedNinePatch(name: String, size: Float, color: Color, mask: Int): Drawable {
    // Exactly one side gets padding: size 4 gives bottom 4 and top 0, size -4 gives bottom 0 and
    // top 4, and 0 leaves both at 0.
    val bottomPadding = if (size > 0) size else 0f
    val topPadding = if (size < 0) -size else 0f

    val baseDrawable = (getDrawable(
        name
    ))

    val ninepatchOrNull = ((baseDrawable as? NinePatchDrawable)?.patch)

    // A plain region is wrapped in a NinePatch with no split lines; any other drawable kind fails
    // this cast with ClassCastException.
    val ninepatch = ninepatchOrNull ?: NinePatch((baseDrawable as TextureRegionDrawable).region)

    // Padding is set on this copy, so the skin's own patch, and everything else drawn with it,
    // stays unchanged.
    val shiftedPatch = NinePatch(ninepatch)

    shiftedPatch.padBottom = bottomPadding
    shiftedPatch.padTop = topPadding
    shiftedPatch.color.set(Color.WHITE)

    return NinePatchDrawable(shiftedPatch)
}
fun Skin.flipped( drawable: Drawable, x: Boolean, y: Boolean): Drawable {
    // flip toggles the region's flip state, so it is applied to a new TextureRegion; flipping the
    // drawable's own region would also flip it wherever else it is drawn. A drawable that is not a
    // TextureRegionDrawable fails the cast.
    val flippedRegion =
        TextureRegion((drawable as TextureRegionDrawable).region)
    flippedRegion.flip(x, y)
    return TextureRegionDrawable(flippedRegion)
}

/**
 * Both forms ask the skin for a new tinted drawable: this one looks the source up by name, the
 * next one starts from a drawable already in hand.
 */
fun Skin.tintedDrawable(name: String, color: Color): Drawable = newDrawable(name, color)
public fun Skin.tintDrawable(drawable: Drawable, color: Color): Drawable = newDrawable(drawable, color)

fun BitmapFont.BitmapFontData.copyFontData(): BitmapFont.BitmapFontData {
    val result = BitmapFont.BitmapFontData()

    // Pages are assigned by reference, so the copy and the source share the same Glyph objects,
    // and a change to one glyph shows in both.
    for (page in this.glyphs.indices) { // pages
        result.glyphs[page] = this.glyphs[page]
    }

    // Copy every non-final field.
    for (field in (fieldsOf(BitmapFont.BitmapFontData::class.java).filter { !it.isFinal })) {
        // Only fields declared by BitmapFontData itself are visited, and each value is copied by
        // reference; final fields keep the values the new instance was constructed with.
        field.set(result, field.get(this))
    }

    return result
}
fun floatFromBits(bits: Int): Float {
    return Float.fromBits(bits and -0x1000001)
}

fun classForName(name: String): Class<Any> {
    return try {
        // The unchecked cast lets callers treat the result as Class<Any>; a missing class is
        // rethrown as libGDX's ReflectionException with the original exception as cause.
        Class.forName(name) as Class<Any>
    } catch (ex: ClassNotFoundException) {
        throw ReflectionException("Class not found: $name", ex)
    }
}


@Throws(ReflectionException::class)
fun <T> instantiate(type: Class<T>): T {
    return try {
        // Only InstantiationException and IllegalAccessException are wrapped; an exception thrown
        // by the class's no-argument constructor itself passes out of newInstance unwrapped.
        type.newInstance()
    } catch (ex: InstantiationException) {
        throw ReflectionException("Could not instantiate instance of class: " + type.name, ex)
    } catch (ex: IllegalAccessException) {
        throw ReflectionException("Could not instantiate instance of class: " + type.name, ex)
    }

}

@Throws(ReflectionException::class)
fun constructorOf(type: Class<*>, vararg parameterTypes: Class<*>): com.badlogic.gdx.utils.reflect.Constructor {
    return try {
        // Security and missing-constructor failures are converted to ReflectionException, with the
        // original exception as cause.
        com.badlogic.gdx.utils.reflect.ClassReflection.getConstructor(type, *parameterTypes)
    } catch (ex: SecurityException) {
        throw ReflectionException("Security violation occurred while getting constructor for class: '" + type.name + "'.", ex)
    } catch (ex: NoSuchMethodException) {
        throw ReflectionException("Constructor not found for class: " + type.name, ex)
    }

}

@Throws(ReflectionException::class)
fun declaredConstructorOf(type: Class<*>, vararg parameterTypes: Class<*>): com.badlogic.gdx.utils.reflect.Constructor{
    return try {
        // Unlike constructorOf, this looks among declared constructors, which include non-public
        // ones.
        com.badlogic.gdx.utils.reflect.ClassReflection.getDeclaredConstructor(type, *parameterTypes)
    } catch (ex: SecurityException) {
        throw ReflectionException("Security violation while getting constructor for class: " + type.name, ex)
    } catch (ex: NoSuchMethodException) {
        throw ReflectionException("Constructor not found for class: " + type.name, ex)
    }

}

fun fieldsOf(type: Class<*>): Array<com.badlogic.gdx.utils.reflect.Field> {
    // Returns only the fields the class itself declares, not inherited ones, which limits what
    // copyFontData copies.
    return com.badlogic.gdx.utils.reflect.ClassReflection.getDeclaredFields(type)
}

/**
 * Kotlin's lazy runs the initializer at most once, on first access to value, and synchronizes that
 * first access by default.
 */
fun <T> createLazy(initializer: () -> T) = lazy(initializer)

fun <A, B> pairOf(first: A, second: B) = Pair(first, second)

fun <T> listOfElements(vararg elements: T): List<T> {
    return if (elements.size > 0) elements.asList() else emptyList<T>()
}

private fun positiveMod(value: Int, divider: Int): Int {
    // Kotlin's % keeps the sign of the dividend, so -7 % 3 is -1, and adding the divider turns it
    // into 2. A divider of 0 throws ArithmeticException.
    val result = value % divider
    return if (result >= 0) result else result + divider
}

/**
 * Gives how far leftIndex is ahead of rightIndex on a ring of len slots: for len 5, left 1 and
 * right 4, 1 - 4 = -3 wraps to 2. Each index is reduced first, so negative or oversized indices
 * work as well.
 */
fun wrappedDifference(leftIndex: Int, rightIndex: Int, len: Int): Int =
    positiveMod(
        positiveMod(leftIndex, len) -
                positiveMod(rightIndex, len),
        len
    )
/**
 * A null closeable is ignored. With no pending exception a failure from close propagates;
 * otherwise it is attached to the pending exception as suppressed, so that exception stays the one
 * the caller rethrows.
 */
fun closeWith(closeable: Closeable?, exception: Throwable?): Unit {
    when {
        closeable == null -> {}
        exception == null -> closeable.close()
        else ->
            try {
                closeable.close()
            } catch (closeException: Throwable) {
                exception.addSuppressed(closeException)
            }
    }
}

fun <T : Any> KClass<T>.toJavaObjectClass(): Class<T> = this.javaObjectType
fun charsEqual(ch1: Char, ch2: Char, ignoreCase: Boolean): Boolean =
    if (ch1 == ch2) {
        true
    } else if (!ignoreCase) {
        false
    } else {
        // Both case mappings are compared, so a pair that matches under only one of them still
        // counts as equal.
        ch1.toUpperCase() == ch2.toUpperCase() ||
                ch1.toLowerCase() == ch2.toLowerCase()
    }
inline fun Actor.withAction(action: Action): Actor {
    this.addAction(action)
    return this

}

/**
 * Actions.sequence returns a new SequenceAction holding both actions, and appendAction adds
 * further steps to that same instance.
 */
inline infix fun Action.sequenceWith(action: Action): SequenceAction {
    return Actions.sequence(this, action)

}

inline infix fun SequenceAction.appendAction(action: Action): SequenceAction {
    this.addAction(action)
    return this
}

inline fun Action.parallelWith(action: Action): ParallelAction {
    return Actions.parallel(this, action)

}

inline fun ParallelAction.addParallel(action: Action): ParallelAction {
    this.addAction(action)
    return this
}

inline operator fun Stage.contains(actor: Actor): Boolean {
    // As an operator this allows "actor in stage"; actor.stage is set for actors nested anywhere
    // under the stage, not only for direct children.
    return actor.stage == this

}

inline fun Stage.addActorToStage(actor: Actor): Stage {
    this.addActor(actor)
    return this
}

fun Stage.addToRoot(actor: Actor): Stage {
    this.root.addActor(actor)
    return this
}
fun Color.copyWithAlpha(
    red :Float? = null,
    green:Float? = null,
    blue :Float? = null,
    alpha:Float? = null
): Color {
// A null argument keeps this color's component and the result is a new Color:
// white.copyWithAlpha(alpha = 0.5f) gives (1, 1, 1, 0.5) and leaves white unchanged.
return Color(red ?: this.r, green ?: this.g, blue ?: this.b, alpha?: this.a)

}

/**
 * The helpers above, under the names the game calls them by.
 */
object ActionUtils {
    /** A copy of the named skin drawable, tinted. */
    fun tint(skin: Skin, name: String, color: Color): Drawable = skin.tintedDrawable(name, color)

    /**
     * Only alpha is replaced; red, green and blue come from the given color.
     */
    fun copyColor(color: Color, alpha: Float): Color = color.copyWithAlpha(alpha = alpha)

    fun colorOf(rgba: Long): Color = colorFromLong(rgba)

    fun flip(skin: Skin, drawable: Drawable, x: Boolean, y: Boolean): Drawable = skin.flipped(drawable, x, y)

    fun copyData(data: BitmapFont.BitmapFontData): BitmapFont.BitmapFontData = data.copyFontData()

    fun withTint(drawable: Drawable, color: Color): Drawable = drawable.tinted(color)

    /** The named nine-patch with its content shifted up (positive size) or down (negative). */
    fun shifted(skin: Skin, name: String, size: Float): Drawable = skin.shiftedNinePatch(name, size, Color.WHITE, 0)

    fun fontScale(label: Label, fontScale: Float): Label = label.fontScale(fontScale)

    /** Scales the label's font to a third. */
    fun scaleToThird(label: Label, mask: Int): Label = label.scaleToThird(mask)

    fun fontColor(label: Label, color: Color): Label = label.withColor(color)

    fun sprite(name: String): Sprite = spriteOf(name)

    fun sprite(name: String, width: Float, height: Float = width, color: Color = Color.WHITE): Sprite =
        sizedSprite(name, width, height, color)

    fun sendEmail(email: String, subject: String, body: String) = openEmail(email, subject, body)

    fun addAction(actor: Actor, action: Action): Actor = actor.withAction(action)

    fun sequence(first: Action, second: Action): SequenceAction = first.sequenceWith(second)

    fun parallel(first: Action, second: Action): ParallelAction = first.parallelWith(second)

    fun child(group: Group, index: Int): Actor = group.childAt(index)

    /** True when the actor is on the stage. */
    fun isShown(stage: Stage, actor: Actor): Boolean = actor in stage

    fun show(stage: Stage, actor: Actor): Stage = stage.addActorToStage(actor)

    /** Takes the actor off the stage. */
    fun hideActor(stage: Stage, actor: Actor): Stage {
        // An actor that belongs to another stage, or to none, is left untouched.
        if (actor in stage) actor.remove()
        return stage
    }

    fun addRoot(stage: Stage, actor: Actor): Stage = stage.addToRoot(actor)

    /** Widens every glyph of the font; returns the font. */
    fun prepareFont(font: BitmapFont, mask: Int): BitmapFont = font.widenGlyphs(mask)

    fun tintDrawable(skin: Skin, drawable: Drawable, color: Color): Drawable = skin.tintDrawable(drawable, color)

    /** A copy of the named drawable of the current skin, tinted. */
    fun tintedDrawable(name: String, color: Color): Drawable = drawable(name, color)

    fun addTinted(skin: Skin, name: String, parent: String, color: Color) = skin.addTintedDrawable(name, parent, color)
}
