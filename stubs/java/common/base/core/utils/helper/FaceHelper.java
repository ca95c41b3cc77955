/*
 * Stand-in for the game engine's face helper (common.base.core.utils.helper.FaceHelper, shipped with the Unity
 * export; no registry serves it): hands the face to the avatar's canvas through the engine's message call.
 */
package common.base.core.utils.helper;

import android.content.Context;

import com.unity3d.player.UnityPlayer;

public class FaceHelper {

    public static void setFace(Context context, String face) {
        UnityPlayer.UnitySendMessage("Canvas", "ChangeFace", face);
    }
}
