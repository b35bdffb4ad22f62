/*
 * Configures a libGDX Json instance for reading and writing scene data. Colors are stored as hex
 * strings, and short tags stand in for full class names. Every body and joint definition that can
 * appear in a saved scene needs a tag here. The tag string, not the class name, is what ends up in
 * the data, so changing a tag stops older data from resolving to its class.
 */
package com.melrifen.physics.bodies

import com.melrifen.physics.joints.DistanceJointDefinition
import com.melrifen.physics.joints.PrismaticJointDefinition
import com.melrifen.physics.joints.RevoluteJointDefinition
import com.melrifen.physics.joints.RopeJointDefinition
import com.melrifen.physics.joints.SuspensionJointDef
import com.melrifen.physics.joints.WeldJointDefinition
import com.melrifen.physics.joints.WheelJointDefinition
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonValue

internal class PhysicsJson : Json() {
    init {
        setSerializer(Color::class.java, object : Json.Serializer<Color> {
            override fun write(json: Json, color: Color, knownType: Class<*>) {
                // Color's string form is its hex RRGGBBAA digits. The "#" prefix is written in
                // front, and Color.valueOf accepts the prefix when reading the value back.
                val s = "#" + color
                json.writeValue(s as Any, s.javaClass, null)
            }


            override fun read(json: Json, jsonData: JsonValue, type: Class<*>): Color {
                return Color.valueOf(jsonData.asString())
            }
        })
        // With prototypes disabled, every field is written even when it equals the class default.
        // Without this, fields left at default values would be omitted from the output.
        setUsePrototypes(false)
        // Several tags differ from their class names, for example "Ball" reads as TeleportBall and
        // "Target" as FlashingBumper.
        addClassTag("Ball", TeleportBall::class.java)
        addClassTag("Beam", WoodWall::class.java)
        addClassTag("Target", FlashingBumper::class.java)
        addClassTag("Floor", Floor::class.java)
        addClassTag("Area", DashedArea::class.java)
        addClassTag("Star", Star::class.java)
        addClassTag("Teleport", Whirligig::class.java)
        addClassTag("Circle", Spinner::class.java)
        addClassTag("Platform", Platform::class.java)
        addClassTag("Cube", Cube::class.java)
        addClassTag("Text", TextLabel::class.java)
        addClassTag("Picture", Picture::class.java)
        addClassTag("Hand", Hand::class.java)
        // Joint definitions use a "Joint." prefix on their tags so they stay separate from body
        // tags.
        addClassTag("Joint.Rope", RopeJointDefinition::class.java)
        addClassTag("Joint.Distance", DistanceJointDefinition::class.java)
        addClassTag("Joint.Weld", WeldJointDefinition::class.java)
        addClassTag("Joint.Revolute", RevoluteJointDefinition::class.java)
        addClassTag("Joint.Prismatic", PrismaticJointDefinition::class.java)
        addClassTag("Joint.Wheel", SuspensionJointDef::class.java)
        addClassTag("Joint.Motor", WheelJointDefinition::class.java)
    }
}
