/* Stand-in for the camera wrapper's Facing (com.cymezo.cameraview, a camera device): which camera is used. */
package com.cymezo.cameraview.controls

enum class Facing {
    BACK, FRONT
}
