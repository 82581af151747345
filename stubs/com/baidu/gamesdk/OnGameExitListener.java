// Stand-in for the Baidu game SDK (a sign-in and billing service, not rebuilt): told when the
// player confirms the exit screen.
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
