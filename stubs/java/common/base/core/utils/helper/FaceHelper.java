/*
 * Stand-in for the game engine's face helper (common.base.core.utils.helper.FaceHelper, shipped with the Unity
 * export; no registry serves it). Its caller sends each face to the avatar's canvas itself and stores it here:
 * the helper keeps the avatar's current face in the app's preferences ("face" file, "face" key).
 */
package common.base.core.utils.helper;

import android.content.Context;

public class FaceHelper {

    public static void setFace(Context context, String face) {
        context.getSharedPreferences("face", Context.MODE_PRIVATE).edit().putString("face", face).apply();
    }
}
