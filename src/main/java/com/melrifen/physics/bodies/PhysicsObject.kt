/*
 * Base for the game's Box2D bodies: it keeps the placement and size used to create a body, and
 * once addToWorld has made it, the other methods act on that body. Subclasses override
 * buildFixtures, draw, syncModel, onHit and getScaleFactor. The companion holds one body
 * definition, one shape of each kind and scratch vectors shared by all instances, so a shape from
 * a maker must be used before that maker is called again. Resizing rewrites the fixture shapes
 * through scaleFixtures, then updates width and height to match.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.graphics.g3d.ModelInstance
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.physics.box2d.BodyDef
import com.badlogic.gdx.physics.box2d.CircleShape
import com.badlogic.gdx.physics.box2d.EdgeShape
import com.badlogic.gdx.physics.box2d.Fixture
import com.badlogic.gdx.physics.box2d.PolygonShape
import com.badlogic.gdx.physics.box2d.Shape
import com.badlogic.gdx.physics.box2d.World
import kotlin.math.roundToInt

open class PhysicsObject  constructor(
    var x: Float = 0.0F,
    var y: Float = 0.0F,
    internal var angle: Float = 0.0F,
    var width: Float = 0.0F,
    var height: Float = 0.0F,
    private val type: BodyDef.BodyType = BodyDef.BodyType.KinematicBody,
    var nested: Boolean = false,
    private val sensor: Boolean = false,
    private val shapeType: Shape.Type = Shape.Type.Polygon,
    var density: Float = 0.05F,
    @Transient val modelInstance: ModelInstance? = null
) {
    @JvmField
    @Transient
    var visible = true
    @JvmField
    var id: String
    /**
     * Only addToWorld assigns it, and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Transient
    lateinit var body: Body

    /**
     * The angle is kept in degrees here and converted to radians for Box2D. buildFixtures comes
     * last because createFixture and setFilter need the body.
     */
    open fun addToWorld(world: World) {
        bodyDef.type = type
        bodyDef.position[x] = y
        bodyDef.angle = MathUtils.degreesToRadians * angle
        body = world.createBody(bodyDef)
        body.userData = this
        buildFixtures()
    }

    open fun buildFixtures() {
        // Edge gives a horizontal segment of length width at height y, Circle a circle of radius
        // width / 2 on the body origin, and any other type a centred width by height box.
        when (shapeType) {
            Shape.Type.Edge -> createFixture(
                makeEdge(x - width / 2, y, x + width / 2, y),
                sensor = sensor
            )
            Shape.Type.Circle -> createFixture(
                makeCircle(width / 2, 0f, 0f),
                sensor = sensor
            )
            else -> createFixture(
                makePolygon(width, height),
                sensor = sensor
            )
        }
    }

    fun createFixture(
        shape: Shape, density: Float = this.density, sensor: Boolean = false,
        userData: Any? = null, restitution: Float = 0F
    ): Fixture {
        val fixture = body.createFixture(shape, density)
        fixture.setSensor(sensor)
        fixture.setUserData(userData)
        fixture.restitution = restitution
        return fixture
    }

    /**
     * Same as [createFixture], with the fixture's user data as [user]; the bodies and the edit
     * handles attach their fixtures with it.
     */
    fun attachFixture(
        shape: Shape, density: Float = this.density, sensor: Boolean = false,
        user: Any? = null, restitution: Float = 0F
    ): Fixture = createFixture(shape, density, sensor, user, restitution)

    fun makeCircle(radius: Float, x: Float, y: Float): CircleShape {
        // Refills the shared circle, so the returned shape changes on the next call.
        val circleShape = Companion.circle
        circleShape.setRadius(radius)
        circleShape.setPosition(Companion.center.set(x, y))
        return circleShape
    }

    open fun onHit(game: PhysicsGameScreen, strength: Float) {}

    open fun draw(batch: Batch, delta: Float) {}

    /**
     * Depth reuses height, and delta is not used.
     */
    open fun syncModel(modelInstance: ModelInstance, delta: Float) {
        modelInstance.transform.setToTranslation(body.position.x, body.position.y, 0f)
            .rotate(0F, 0f, 1F, body.angle * MathUtils.radiansToDegrees)
            .scale(width, height, height)
    }

    open fun getScaleFactor(scaleX: Float): Float {
        return scaleX
    }

    open fun setPosition(x: Float, y: Float) {
        this.x = x
        this.y = y
        body.setTransform(x, y, body.angle)
    }

    fun translate(offset: Vector2) {
        body.setTransform(body.position.add(offset), body.angle)
    }

    /**
     * Width takes scale, while height takes getScaleFactor(scale), which is scale unless a
     * subclass overrides it.
     */
    open fun scaleUniform(scale: Float) {
        scaleFixtures(body, scale, getScaleFactor(scale))
        width *= scale
        height *= getScaleFactor(scale)
    }

    open fun stretch(scale: Float, edge: Int) {
        var factorX = 1f
        var factorY = 1f
        // Even edges stretch along x and odd ones along y, while a negative odd edge matches
        // neither, so nothing changes. Edge 0 with scale 1.5 turns a 4-wide box 6 wide.
        if (edge % 2 == 0) factorX = scale else if (edge % 2 == 1) factorY = scale
        scaleFixtures(body, factorX, factorY)
        width *= factorX
        height *= factorY
    }

    open fun setAngle(radians: Float) {
        body.setTransform(body.position, radians)
        // Adding ten turns before the remainder keeps negative angles down to -3600 degrees
        // positive, giving whole degrees from 0 to 360. For example, -pi/2 is -90 degrees, and
        // 3510 rem 360 = 270.
        angle = (360 * 10 + body.angle * MathUtils.radiansToDegrees)
            .rem(360f  ).roundToInt().toFloat()
    }

    fun setFilter(maskBits: Short, categoryBits: Short) {
        // Only the first fixture is changed, and writing the filter back is what applies it.
        val filter = body.fixtureList[0].filterData
        filter.maskBits = maskBits
        filter.categoryBits = categoryBits
        body.fixtureList[0].filterData = filter
    }

    companion object {
        private val bodyDef = BodyDef()
        private val circle = CircleShape()
        private val edge = EdgeShape()
        val poly = PolygonShape()
        private val center = Vector2()
        private val scratchFloats = FloatArray(16)
        private val scratchVecA = Vector2()
        val scratchVecB = Vector2()
        /** Scratch vector for callers outside this class, such as the joint definitions. */
        val scratchVec = Vector2()
        fun makePolygon(
            width: Float, height: Float = width,
            x: Float = 0f, y: Float = 0f, angle: Float = 0f
        ): PolygonShape {
            // setAsBox takes half extents, so a 4 by 0.25 box spans -2..2 and -0.125..0.125 around
            // (x, y), turned by angle in radians.
            poly.setAsBox(width * .5f, height * .5f, Companion.center.set(x, y), angle)
            return poly
        }

        /** Same as [makePolygon]; several bodies build their boxes under this name. */
        fun makeBox(
            width: Float, height: Float = width,
            x: Float = 0f, y: Float = 0f, angle: Float = 0f
        ): PolygonShape = makePolygon(width, height, x, y, angle)

        fun makeEdge(x1: Float, y1: Float, x2: Float, y2: Float): EdgeShape {
            edge.set(x1, y1, x2, y2)
            return edge
        }

        /** @param scaleX as a factor
         */
        private fun scaleFixtures(body: Body, scaleX: Float, scaleY: Float) {
            // Vertices are body-local, so shapes scale about the body origin. Polygons scale
            // vertex by vertex, circles by scaleX only and edges at both ends, and other shape
            // types stay as they are.
            for (fixture in body.fixtureList) {
                val shape = fixture.shape
                if (shape is PolygonShape) {
                    val vertexCount = shape.vertexCount
                    for (i in 0 until vertexCount) {
                        shape.getVertex(i, scratchVecB)
                        // Vertices are packed as x, y pairs, and the 16 floats hold up to eight
                        // vertices.
                        scratchFloats[i shl 1] = scratchVecB.x * scaleX
                        scratchFloats[(i shl 1) + 1] = scratchVecB.y * scaleY
                    }
                    shape.set(scratchFloats, 0, shape.vertexCount shl 1)
                } else if (shape is CircleShape) {
                    shape.radius = shape.radius * scaleX
                } else if (shape is EdgeShape) {
                    shape.getVertex1(scratchVecA)
                    scratchVecA.x *= scaleX
                    scratchVecA.y *= scaleY
                    shape.getVertex2(scratchVecB)
                    scratchVecB.x *= scaleX
                    scratchVecB.y *= scaleY
                    shape.set(scratchVecA.x, scratchVecA.y, scratchVecB.x, scratchVecB.y)
                }
            }
        }
    }

    init {
        // The id is only as distinct as the hash code the class provides.
        id = hashCode().toString()
    }
}
