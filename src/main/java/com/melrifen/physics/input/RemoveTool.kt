/*
 * Once started, it shows the toolbar and pauses the game. Each press then looks up a fixture at
 * the touch and either destroys its body, when the eraser button is checked, or hands it to the
 * drag controller.
 */
package com.melrifen.physics.input

import app.timeline.ActionUtils
import com.melrifen.physics.ObjectList
import com.melrifen.physics.PhysicsGameScreen
import com.badlogic.gdx.physics.box2d.Body
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton

class RemoveTool(game: PhysicsGameScreen) : TouchHandler(game), BodyTouchListener {

    override fun onPress() {
        val b: Body? = ObjectList.queryFixture(game.world, worldPoint, 0.1f)?.body
        // A press where no fixture is found does nothing.
        if (b != null) {
            if ((game.ui.toolbar.eraser.actor as ImageButton).isChecked) // eraser tool
                game.world.destroyBody(b)
            else // drag tool
                game.controller.dragController.startDrag(worldPoint, b)
        }
    }

    override fun onStart() {
        super.onStart()
        ActionUtils.show(game.ui, game.ui.toolbar)
        game.setPaused(true)
    }
}
