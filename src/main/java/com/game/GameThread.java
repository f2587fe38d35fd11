/*
 * A background loader thread that loops until CGame.loadProgress reaches 100. While gameState is
 * 1, it keeps calling CGame.updateLoading. Otherwise it resets the engine, then prepares, loads
 * and initialises the current level, and sets loadProgress to 100 so the loop ends.
 */
package com.game;

class GameThread extends Thread {
    GameThread() {
    }

    @Override
    public void run() {
        try {
            while (CGame.loadProgress < 100) {
                if (CGame.gameState == 1) {
                    CGame.updateLoading();
                } else {
                    Engine.reset();
                    CGame.prepareLevel(CGame.levelIndex, CGame.levelStage);
                    CGame.loadLevel(CGame.levelIndex);
                    CGame.initLevel(CGame.levelIndex);
                    CGame.loadProgress = 100;
                    CGame.loadTimer = 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
