// Stand-in for Unity's player (the host program, not to be had here): what the game would receive
// through UnitySendMessage is written as one log line (tag "Unity", text "object method payload").
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String payload) {
        Log.i("Unity", gameObject + " " + method + " " + payload);
    }
}
