/*
 * Receiver of numbered messages carried as pooled strings; SceneController.getPacketHandler
 * returns the session task's handler as this type.
 */
package app.applet;

import neat.pool.PooledString;

public interface PacketHandler {

  public void onPacket(int num, PooledString message);

}
