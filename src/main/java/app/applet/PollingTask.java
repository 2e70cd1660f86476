/*
 * Runnable whose run loops forever, pausing 1000 ms through TaskRunner.pause and then yielding the
 * thread on each pass.
 */
package app.applet;

import neat.pool.TaskRunner;

class PollingTask implements Runnable {

  private final EngineApplet owner;

  public void run() {
    while (true) {
      TaskRunner.pause(1000L);
      Thread.yield();
    }
  }

  PollingTask(EngineApplet owner) {
    this.owner = owner;
  }
}
